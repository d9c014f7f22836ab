/*
 * Checks that, with the printing library loadable, the load check, the print setup dialog, the
 * shell open call and the print call with copy options each report success.
 */
package doc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The printing library stand-in on java.library.path. */
public class LocalPrintLibraryTest {

    @Test
    public void nativeCallsRun() {
        assertTrue(LocalPrint.isWinprintdllLoaded());
        assertTrue(LocalPrint.showPrintSetupDialog());
        assertTrue(LocalPrint.shellexec(new String[] {"report.pdf"}));
        assertTrue(LocalPrint.winprint(new String[] {"print-me.txt", "-disposition=scratch", "-copies=2"}));
    }
}
