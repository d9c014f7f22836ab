/*
 * Runs the client as an applet inside a frame, feeding its parameters from a table through a stub.
 * The test checks that the applet logs in, prints its version listing and embeds its view inside
 * the applet. It also checks that the applet takes the foreground colour and reads tiles. It then
 * calls start and init again and requires that the host still has seen only one connection.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import start.Appx;
import start.Host;

/** Appx as an applet. */
public class AppletTest {

    /**
     * Writes a blank 4 by 4 PNG into target and returns its path, giving the tile parameters real
     * image files to load.
     */
    private static String tile(String name) throws Exception {
        File file = new File("target", name);
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    @Test
    public void embeddedAppletLogsInAndStartsOnce() throws Exception {
        final Host host = new Host(new String[] {"-data=stubs/sample"});
        final Hashtable params = new Hashtable();
        params.put("host", "localhost");
        params.put("port", "" + host.port);
        params.put("user", "U");
        params.put("password", "P");
        params.put("embed", "");
        params.put("fg", "#ff0000");
        params.put("tile1", tile("applet-tile1.png"));
        params.put("tile3", tile("applet-tile3.png"));
        params.put("cache", "target/applet-cache");
        params.put("what", "");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Stderr is captured before init, so the version listing printed at startup can be found.
        System.setErr(new PrintStream(err, true));
        Appx applet = new Appx();
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                // The stub serves parameters only; the document base, code base and applet context
                // are null.
                return null;
            }

            public URL getCodeBase() {
                return null;
            }

            public String getParameter(String name) {
                return (String) params.get(name);
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        JFrame frame = new JFrame("applet");
        frame.getContentPane().add(applet);
        frame.setSize(800, 600);
        frame.setVisible(true);
        applet.init();
        applet.start();
        host.waitFor("LOGIN version=0 user=U");

        assertTrue(err.toString().indexOf("Class Versions:") >= 0);
        CharView view = Host.findView();
        assertTrue(SwingUtilities.isDescendingFrom(view, applet));
        // "#ff0000" from the fg parameter must become Color.red.
        assertEquals(Color.red, view.colorStdFg);
        // tile3 is not read without a tile2
        assertEquals(1, view.tiles.size());

        applet.start();
        applet.init();
        // The pause gives a second connection, if any, time to show up in the host's output before
        // it is counted.
        Thread.sleep(1000);
        assertEquals(1, host.count("connection from"));
        assertTrue(Appx.connected);
    }
}
