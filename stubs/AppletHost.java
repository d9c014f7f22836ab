/*
 * Stand-in for a browser's applet host, which this JDK no longer has. It
 * runs the applet as a browser would: a frame, an AppletStub whose
 * parameters come from name=value arguments, then init() and start().
 *   java -cp target/client.jar stubs/AppletHost.java host=localhost port=8060 user=U password=P embed=
 * code= names the applet class (start.Appx); width= and height= size the frame.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletHost {
    public static void main(String[] args) throws Exception {
        final Hashtable<String, String> params = new Hashtable<>();
        for (String a : args) {
            int eq = a.indexOf('=');
            if (eq > 0) {
                params.put(a.substring(0, eq), a.substring(eq + 1));
            }
        }
        final JFrame frame = new JFrame("Applet host");
        final Applet applet = (Applet) Class.forName(params.getOrDefault("code", "start.Appx"))
            .getDeclaredConstructor().newInstance();
        final URL base = new File(".").toURI().toURL();
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return base;
            }

            public URL getCodeBase() {
                return base;
            }

            public String getParameter(String name) {
                return params.get(name);
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
                frame.setSize(width, height);
            }
        });
        frame.getContentPane().add(applet);
        frame.setSize(Integer.parseInt(params.getOrDefault("width", "640")),
            Integer.parseInt(params.getOrDefault("height", "480")));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
        applet.init();
        applet.start();
    }
}
