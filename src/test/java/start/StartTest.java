package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

import view.AppxLookAndFeel;
import view.CharView;

/** Command-line start and login (jobs 1, 4 and 12). */
public class StartTest {

    @Test
    public void loginOpensTheWindow() throws Exception {
        Host host = new Host(new String[] {"-user=U", "-password=P"});
        File cache = new File("target/start-cache");
        Appx.main(new String[] {"-host=localhost", "-port=" + host.port, "-user=U", "-password=P",
            "-application=AP", "-database=DB", "-ptype=PT", "-process=PR",
            "-cache=" + cache.getPath()});
        assertEquals("LOGIN version=0 user=U application=AP database=DB ptype=PT process=PR",
            host.waitFor("LOGIN"));

        CharView view = Host.findView();
        JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(view);
        assertEquals("APPX - localhost:" + host.port, frame.getTitle());
        assertTrue(frame.isVisible());
        assertTrue(view.guiEnabled);
        assertTrue(new File(cache, ".appx/cache/localhost/tokens").isDirectory());
        assertTrue(new File(cache, ".appx/cache/localhost/resources").isDirectory());

        // the default look installs AppxLookAndFeel with its file icons
        assertTrue(UIManager.getLookAndFeel() instanceof AppxLookAndFeel);
        assertEquals(16, ((ImageIcon) UIManager.getIcon("FileView.fileIcon")).getIconWidth());
    }
}
