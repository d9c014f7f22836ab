package doc;

import java.io.File;

/**
 * Access to what a security manager may refuse (an applet in a browser).
 * A refusal gives null, or does nothing.
 */
public class Secure {

    public static String getSystemProperty(String name) {
        try {
            return System.getProperty(name);
        } catch (SecurityException e) {
            return null;
        }
    }

    public static void createDirs(String path) {
        try {
            new File(path).mkdirs();
        } catch (SecurityException e) {
        }
    }
}
