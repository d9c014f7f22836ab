/*
 * Holds the trace switch and copies the standard error stream into a log file. startSystemLog
 * opens the file and swaps System.err for a stream that writes each byte to both the console and
 * the file. stopSystemLog puts the saved console stream back and closes the file. Both methods are
 * synchronized and check logFile, so a second start does nothing, and a stop with no start does
 * nothing.
 */
package debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Debug switches and the system log.
 * startSystemLog copies everything written to stderr into
 * <user.home>/.appx/appx.log as well; stopSystemLog closes that file.
 */
public class AppxDebug {

    /** Non-zero turns on the link trace. Set from the debug parameter. */
    public static int debugMask = 0;

    private static PrintStream origErr = null;
    private static FileOutputStream logFile = null;

    public static synchronized void startSystemLog() {
        if (logFile != null) {
            return;
        }
        try {
            // If user.home is refused and comes back null, File uses ".appx" alone, relative to
            // the working directory.
            File dir = new File(doc.Secure.getSystemProperty("user.home"), ".appx");
            dir.mkdirs();
            // Opening the file this way truncates the previous log on each start.
            logFile = new FileOutputStream(new File(dir, "appx.log"));
        } catch (Exception e) {
            System.err.println("startSystemLog failed: " + e);
            return;
        }
        origErr = System.err;
        final PrintStream console = origErr;
        final OutputStream log = logFile;
        // The final true makes the new PrintStream flush on println, so each line reaches the file
        // at once.
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b) throws IOException {
                console.write(b);
                log.write(b);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                console.write(b, off, len);
                log.write(b, off, len);
            }

            public void flush() throws IOException {
                console.flush();
                log.flush();
            }
        }, true));
    }

    public static synchronized void stopSystemLog() {
        if (logFile == null) {
            return;
        }
        // Flushed before the swap so that text still buffered reaches both the console and the
        // file.
        System.err.flush();
        System.setErr(origErr);
        try {
            logFile.close();
        } catch (IOException e) {
        }
        // Reset so that a later start opens the file again.
        logFile = null;
    }
}
