/*
 * Starts the client from command-line options against a scripted host and checks where each option
 * ends up. The LOGIN line carries application, database, ptype and process, and the frame title
 * names host and port. The font options set the view font and a widget font two points smaller.
 * -hideToolbar hides the toolbar, and the cache directory gains token and resource folders for the
 * host. The default look and feel is installed with 16-pixel file icons.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

import view.AppxLookAndFeel;
import view.CharView;

/** Command-line start, login and the default look. */
public class StartTest {

    @Test
    public void loginOpensTheWindow() throws Exception {
        Host host = new Host(new String[] {"-user=U", "-password=P"});
        File cache = new File("target/start-cache");
        Appx.main(new String[] {"-host=localhost", "-port=" + host.port, "-user=U", "-password=P",
            "-application=AP", "-database=DB", "-ptype=PT", "-process=PR",
            "-cache=" + cache.getPath(), "-font=prop", "-initialFontSize=20", "-widgetFontAdjust=-2",
            "-hideToolbar"});
        // waitFor returns the last LOGIN line, so the whole line is compared, field order
        // included.
        assertEquals("LOGIN version=0 user=U application=AP database=DB ptype=PT process=PR",
            host.waitFor("LOGIN"));

        CharView view = Host.findView();
        JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(view);
        assertEquals("APPX - localhost:" + host.port, frame.getTitle());
        assertTrue(frame.isVisible());
        assertTrue(view.guiEnabled);
        assertEquals("Lucida Console", view.getViewFont().getName());
        assertEquals(20, view.getViewFont().getSize());
        // Initial size 20 with widgetFontAdjust -2 gives a label font of 18.
        assertEquals(18, ((Component) view.getDisplay().makeControl("label", 1, 1, 5, 1,
            new Rectangle(), "x")).getFont().getSize());
        assertFalse(view.toolBar.isVisible());
        assertNotNull(frame.getJMenuBar());
        // Cache folders are grouped by host name, here localhost.
        assertTrue(new File(cache, ".appx/cache/localhost/tokens").isDirectory());
        assertTrue(new File(cache, ".appx/cache/localhost/resources").isDirectory());

        // the default look installs AppxLookAndFeel with its file icons
        assertTrue(UIManager.getLookAndFeel() instanceof AppxLookAndFeel);
        assertEquals(16, ((ImageIcon) UIManager.getIcon("FileView.fileIcon")).getIconWidth());
    }
}
