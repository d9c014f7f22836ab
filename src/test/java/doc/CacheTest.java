/*
 * Integration tests of the token and resource caches against a stub Host listening on a local
 * port. The first two start the whole client with Appx.main, wait for a control to appear, and
 * check its contents and the files written under the chosen cache folder. The others build an
 * IOHandler over fresh folders in target/cache-rules and check when a cache file is reused and
 * when the host is asked again. The host's request counts are the evidence of each cache hit or
 * miss.
 */
package doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.swing.ImageIcon;

import org.junit.Test;

import comm.IOHandler;
import start.Appx;
import start.Host;
import view.AppxField;
import view.AppxLabel;
import view.AppxMain;
import view.CharView;
import view.Display;

/** The resource and token caches. */
public class CacheTest {

    /**
     * listFiles returns null for a plain or missing file, which ends the recursion. Failed deletes
     * are ignored.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    /** Logs in with a fresh cache and waits for the control at the cell. */
    private static Object login(Host host, String cache, final int col, final int row) throws Exception {
        Appx.main(new String[] {"-host=localhost", "-port=" + host.port, "-user=U", "-password=P",
            "-cache=" + cache});
        final Display d = Host.findView().getDisplay();
        // A one-element array lets the anonymous class hand its result back out.
        final Object[] found = new Object[1];
        new Host.Until() {
            protected boolean done() {
                // Probes 2 pixels inside the cell's top-left corner. The screen arrives
                // asynchronously, so the lookup is the condition handed to Host.Until.
                found[0] = d.getSelectableObject(new Point(col * d.charWidth() + 2, row * d.charHeight() + 2));
                return found[0] != null;
            }
        }.check("control at " + col + "," + row);
        return found[0];
    }

    private static String read(File f) throws Exception {
        // Bytes are decoded with the platform charset, which is enough to compare two files as
        // equal text.
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void imageComesFromTheHostThenFromTheCache() throws Exception {
        delete(new File("target/image-cache"));
        Host host = new Host(new String[] {"-data=stubs/sample"});
        AppxLabel image = (AppxLabel) login(host, "target/image-cache", 45, 2);
        Display d = Host.findView().getDisplay();
        ImageIcon icon = (ImageIcon) image.getIcon();
        // The control is 8 cells by 4, so the icon must be scaled to 8 * charWidth by 4 *
        // charHeight.
        assertEquals(8 * d.charWidth(), icon.getIconWidth());
        assertEquals(4 * d.charHeight(), icon.getIconHeight());
        BufferedImage img = (BufferedImage) icon.getImage();
        // The alpha is masked off. Red near the left edge and blue near the right show that the
        // image was not mirrored.
        assertEquals(0xff0000, img.getRGB(2, 2) & 0xffffff);
        assertEquals(0x0000ff, img.getRGB(icon.getIconWidth() - 2, 2) & 0xffffff);
        // The cached copy is named after the id plus the signature and must match the host's file
        // exactly.
        assertEquals(read(new File("stubs/sample/resources/logo")),
            read(new File("target/image-cache/.appx/cache/localhost/resources/logo.1")));
        assertEquals(1, host.count("RESOURCE_REQUEST id=logo sig=1 group=0"));

        // after a restart the image comes from the cache folder
        Host again = new Host(new String[] {"-data=stubs/sample"});
        login(again, "target/image-cache", 45, 2);
        // A new Host starts counting from zero, so no requests means the image came from the cache
        // folder.
        assertEquals(0, again.count("RESOURCE_REQUEST"));
    }

    @Test
    public void tokenFieldListsTheHostValues() throws Exception {
        delete(new File("target/token-cache"));
        Host host = new Host(new String[] {"-data=stubs/sample"});
        AppxField field = (AppxField) login(host, "target/token-cache", 12, 4);
        assertEquals(3, field.getItemCount());
        assertEquals("Red", field.getItemAt(0));
        assertEquals("Blue", field.getItemAt(2));
        assertFalse(field.isResizable());
        // The cache file holds a header line, including the value count, followed by one value per
        // line.
        assertEquals("ap,1,colors,abc1,3\nRed\nGreen\nBlue\n",
            read(new File("target/token-cache/.appx/cache/localhost/tokens/ap1colors")));
    }

    /** A link that serves requests only, with the caches in target/cache-rules. */
    private static IOHandler link(Host host) throws Exception {
        File dir = new File("target/cache-rules");
        delete(dir);
        new File(dir, "tokens").mkdirs();
        new File(dir, "resources").mkdirs();
        // Both caches point into the test folder, and params is emptied so no earlier test's
        // parameters leak in.
        Globals.getGlobals().setTokenCachePath(dir.getPath() + "/tokens/");
        Globals.getGlobals().setResourceCachePath(dir.getPath() + "/resources/");
        AppxMain.params = new Hashtable();
        Document doc = new Document(80, 21);
        IOHandler io = new IOHandler(doc, new CharView(doc, null, "Courier"), 0);
        // The test expects a connect result of 0 from this login.
        assertEquals(0, io.connect("localhost", host.port, "U", "P", null, null, null, null, false, null));
        return io;
    }

    private static void write(String name, String text) throws Exception {
        FileWriter w = new FileWriter("target/cache-rules/tokens/" + name);
        w.write(text);
        w.close();
    }

    @Test
    public void tokenCacheFilesAreTrustedOnlyWhenWholeAndCurrent() throws Exception {
        File data = new File("target/cache-rules-data/tokens");
        data.mkdirs();
        Files.copy(new File("stubs/sample/tokens/7").toPath(), new File(data, "7").toPath(),
            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Host host = new Host(new String[] {"-data=target/cache-rules-data"});
        IOHandler io = link(host);

        // The header's fourth field is "other", not the requested "abc1", so the file is ignored
        // and the host is asked once.
        write("ap1colors", "ap,1,colors,other,3\nx\ny\nz\n");
        TokenCacheEntry entry = new TokenCache(io).getTokenEntry("7,AP,1,colors,abc1");
        assertEquals("Red", entry.getElementData(0));
        host.waitFor("TOKEN_REQUEST group=7", 1);

        // The header promises 3 values but only 1 follows, so the file is incomplete and the host
        // is asked a second time.
        write("ap1colors", "ap,1,colors,abc1,3\nRed\n");
        entry = new TokenCache(io).getTokenEntry("7,AP,1,colors,abc1");
        assertEquals(3, entry.getElementCount());
        host.waitFor("TOKEN_REQUEST group=7", 2);

        // This file is whole and current, so it is used and the count stays at 2. The key says
        // ABC1 while the header says abc1, so the test expects that comparison to ignore case.
        write("ap1colors", "ap,1,colors,abc1,2\nCyan\nMagenta\n");
        entry = new TokenCache(io).getTokenEntry("7,AP,1,colors,ABC1");
        assertEquals("Magenta", entry.getElementData(1));
        assertEquals(2, host.count("TOKEN_REQUEST group=7"));

        // a group that the host lacks: no values, no file
        entry = new TokenCache(io).getTokenEntry("9,AP,1,other,s");
        assertEquals(0, entry.getElementCount());
        assertFalse(new File("target/cache-rules/tokens/ap1other").exists());
    }

    @Test
    public void resourcesAreAskedForAgainUnderANewSignature() throws Exception {
        Host host = new Host(new String[] {"-data=stubs/sample"});
        IOHandler io = link(host);
        CharView view = new CharView(new Document(80, 21), null, "Courier");
        assertNotNull(new ResourceCache(io, null).getImageResource(view, "logo,1,0", 16, 8, 's'));
        // A second, separate cache instance still answers without a new request, at the requested
        // width of 16.
        assertEquals(16, new ResourceCache(io, null).getImageResource(view, "logo,1,0", 16, 8, 's').getWidth(null));
        assertEquals(1, host.count("RESOURCE_REQUEST"));
        // Signature 2 does not match the cached logo.1, so the host is asked again.
        new ResourceCache(io, null).getImageResource(view, "logo,2,0", 16, 8, 's');
        host.waitFor("RESOURCE_REQUEST", 2);
        // An id the host does not have gives null instead of an exception.
        assertNull(new ResourceCache(io, null).getResource("none,1,0"));
    }
}
