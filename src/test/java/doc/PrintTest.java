/*
 * Drives printing without the native printing library. In the first test, a scripted host sends
 * open and print requests over a live login, and the test watches captured stderr and a spool
 * directory. In the second, the first menu item of a standalone view's frame is clicked and the
 * status message it leaves is read. Each wait goes through Host.Until, so the condition is
 * re-checked on the event thread until it holds or 20 s pass.
 */
package doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import start.Appx;
import start.Host;
import view.CharView;

/** Printing and documents, here without the printing library. */
public class PrintTest {

    @Test
    public void hostRequestsReachThePrintCommand() throws Exception {
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Stderr is captured before the client starts, so the open request's trace line can be
        // found later; autoflush makes each print visible at once.
        System.setErr(new PrintStream(err, true));
        // APPX_SPOOL must be set in the environment; with it unset, getenv returns null and the
        // File constructor throws NullPointerException.
        final File spool = new File(System.getenv("APPX_SPOOL"));
        final File file = new File("target/print-me.txt");
        FileWriter w = new FileWriter(file);
        w.write("hello\n");
        w.close();
        Host host = new Host(new String[] {});
        Appx.main(new String[] {"-host=localhost", "-port=" + host.port, "-user=U", "-password=P",
            "-cache=target/print-cache"});
        host.waitFor("LOGIN");

        // without the library OPEN only says what it was asked, and the link goes on
        host.send("open report.pdf");
        new Host.Until() {
            protected boolean done() {
                return err.toString().indexOf("LocalPrint.startWindowsDocument()=[report.pdf]") >= 0;
            }
        }.check("open");
        // No shellexec trace means the open request never reached the library call.
        assertTrue(err.toString().indexOf(".shellexec()") < 0);
        // Removing a copy left by an earlier run keeps the isFile check below from passing before
        // this print request is handled.
        new File(spool, "print-me.txt").delete();
        host.send("print " + file.getAbsolutePath() + " -copies=2");
        new Host.Until() {
            protected boolean done() {
                File log = new File(spool, "appx_print.log");
                try {
                    return new File(spool, "print-me.txt").isFile() && log.isFile()
                        && new String(Files.readAllBytes(log.toPath())).indexOf("options: -copies=2") >= 0;
                } catch (Exception e) {
                    // A read that fails, for example while the log is still being written, counts
                    // as not done yet, so polling goes on.
                    return false;
                }
            }
        }.check("the spooled copy");
    }

    @Test
    public void printSetupWithoutTheLibraryLeavesAMessage() throws Exception {
        assertFalse(LocalPrint.isWinprintdllLoaded());
        // AppxMain.params is static and shared, so it is reset to an empty table before the view
        // is built.
        view.AppxMain.params = new java.util.Hashtable();
        final CharView view = new CharView(new Document(80, 21), null, "Courier");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JFrame) SwingUtilities.getWindowAncestor(view)).getJMenuBar().getMenu(0).getItem(0).doClick();
            }
        });
        assertEquals("Print Setup could not run: the printing library is not loaded", view.getStatusText());
    }
}
