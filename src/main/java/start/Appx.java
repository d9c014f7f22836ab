/*
 * Gathers startup settings for AppxMain, either from applet parameters or from command-line
 * arguments, into the shared AppxMain.params table, then starts AppxMain. As an applet, init
 * builds the table on a helper thread and waits for it, then calls getStarted(this). start later
 * runs AppxMain.start once on a detached thread, and the static connected flag blocks any repeat.
 * As an application, main builds the table from args, calls getStarted(null) and then start on the
 * calling thread. Both paths write to the static mainAppx and AppxMain.params, so whichever runs
 * last replaces the earlier values.
 */
package start;

import debug.AppxDebug;

import java.util.Hashtable;

import javax.swing.JApplet;

import view.AltGrPatch;
import view.AppxMain;

/**
 * Appx applet/application entry point.
 * Collects the applet parameters or command line arguments into
 * AppxMain.params and starts AppxMain.
 *
 * @version $Revision: 1.1.2.6 $
 */
public final class Appx extends JApplet implements Runnable {

    /** SCM configuration management "what string" class revision stamp */
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/start/Appx.java,v 1.1.2.6 2001/11/26 15:33:09 dev Exp $";

    /** Whether the applet has already been started. */
    public static boolean connected = false;
    /** AppxMain in this applet. */
    public static AppxMain mainAppx;
    public static Object waiter = new Object();

    /**
     * Prints a header line and then revision stamp strings to standard error, starting with this
     * class's own what_str. It is reached from the "what" applet parameter or any "-what"
     * argument. It writes nothing into AppxMain.params and does not stop startup.
     */
    public static void dumpWhatStrings() {
        // print the SCM configuration management "what string" class revision
        // stamp
        System.err.println("Class Versions:");
        // The first stamp comes from the field so it always matches this class; the remaining
        // stamps are fixed literals printed in this order.
        System.err.println(what_str);
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxMain.java,v 1.18.2.12 2002/01/22 19:16:39 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/joe/view/UserDialog.java,v 1.1 2002/01/25 15:51:33 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/IOHandler.java,v 1.48.2.13 2001/12/12 14:48:30 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TAttach.java,v 1.5.2.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TCommand.java,v 1.5.2.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TFinish.java,v 1.5.2.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TInit.java,v 1.6.2.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TKeymap.java,v 1.5.2.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TLoadUrl.java,v 1.6.2.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TLogin.java,v 1.10.2.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TPing.java,v 1.5.2.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TShow.java,v 1.8.2.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateAttribute.java,v 1.6.2.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateScreen.java,v 1.5.2.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/Transaction.java,v 1.7.2.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/Compressor.java,v 1.5.2.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MBox.java,v 1.17.2.2 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MDataBlock.java,v 1.4.10.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MDisplay.java,v 1.19.2.4 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MFunction.java,v 1.3.10.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MKeymap.java,v 1.5.8.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MLogin.java,v 1.6.10.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MRCBlock.java,v 1.5.2.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MStatus.java,v 1.4.10.1 2001/11/26 15:33:08 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/Message.java,v 1.3.10.1 2001/11/26 15:33:09 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/debug/AppxDebug.java,v 1.12.2.6 2002/01/22 19:16:39 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/doc/Document.java,v 1.61.2.12 2001/12/12 14:48:30 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/joe/view/AppxTokenScan.java,v 1.1.2.1 2002/07/22 19:50:20 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxButton.java,v 1.29.2.3 2001/11/26 15:33:10 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxFocus.java,v 1.9.2.3 2001/11/26 15:33:10 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxScrollbar.java,v 1.14.2.2 2001/11/26 15:33:10 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/joe/view/CharView.java,v 1.5 2002/07/08 21:22:04 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/joe/view/Display.java,v 1.3 2002/03/18 22:02:22 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/ImgPanel.java,v 1.16.2.1 2001/11/26 15:33:13 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/JFLabel3D.java,v 1.11.2.2 2001/11/26 15:33:13 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/JStatusBar.java,v 1.11.2.3 2002/01/22 19:16:41 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/joe/view/MenuButton.java,v 1.1 2002/01/25 15:51:33 dev Exp $");
        System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/ViewLayout.java,v 1.11.2.1 2001/11/26 15:33:13 dev Exp $");
    }

    /**
     * Applet init.
     */
    public void init2() {
        // The AltGrPatch instance is built only for whatever its constructor does and is not kept.
        // Here it is created before AppxMain, matching the order used in main.
        new AltGrPatch(); // install AltGr key patch

        // set up application appx
        mainAppx = new AppxMain();

        // build applet parameter list
        AppxMain.params = new Hashtable();
        // add in applet parameter list
        String param;
        // For the four flag parameters, datescan, hideMenubar, hideToolbar and embed, only
        // presence counts. Any value, even an empty one, is stored as "true". For example,
        // datescan="no" still yields datescan=true.
        if ((param = getParameter("datescan")) != null) {
            AppxMain.params.put("datescan", "true");
        }
        if ((param = getParameter("hideMenubar")) != null) {
            AppxMain.params.put("hideMenubar", "true");
        }
        if ((param = getParameter("hideToolbar")) != null) {
            AppxMain.params.put("hideToolbar", "true");
        }
        if ((param = getParameter("embed")) != null) {
            AppxMain.params.put("embed", "true");
        }
        // Value parameters are copied unchanged under the same key, and absent ones are left out
        // of the table. AppxMain therefore has to treat a missing key as "not set".
        if ((param = getParameter("title")) != null) {
            AppxMain.params.put("title", param);
        }
        if ((param = getParameter("cache")) != null) {
            AppxMain.params.put("cache", param);
        }

        if ((param = getParameter("mode")) != null) {
            AppxMain.params.put("mode", param);
        }

        if ((param = getParameter("font")) != null) {
            AppxMain.params.put("font", param);
        }
        if ((param = getParameter("scaling")) != null) {
            AppxMain.params.put("scaling", param);
        }
        if ((param = getParameter("pathname")) != null) {
            AppxMain.params.put("pathname", param);
        }
        // "what" is not stored. If it is present, the revision stamps are dumped at once, in the
        // middle of building the table, and the remaining parameters are still read.
        if ((param = getParameter("what")) != null) {
            dumpWhatStrings();
        }
        if ((param = getParameter("port")) != null) {
            AppxMain.params.put("port", param);
        }

        if ((param = getParameter("initialFontSize")) != null) {
            AppxMain.params.put("initialFontSize", param);
        }
        if ((param = getParameter("widgetFontAdjust")) != null) {
            AppxMain.params.put("widgetFontAdjust", param);
        }
        if ((param = getParameter("repaintLevel")) != null) {
            AppxMain.params.put("repaintLevel", param);
        }
        if ((param = getParameter("host")) != null) {
            AppxMain.params.put("host", param);
        }
        if ((param = getParameter("version")) != null) {
            AppxMain.params.put("version", param);
        }
        if ((param = getParameter("user")) != null) {
            AppxMain.params.put("user", param);
        }
        if ((param = getParameter("password")) != null) {
            AppxMain.params.put("password", param);
        }
        if ((param = getParameter("look")) != null) {
            AppxMain.params.put("look", param);
        }
        if ((param = getParameter("application")) != null) {
            AppxMain.params.put("application", param);
        }
        if ((param = getParameter("database")) != null) {
            AppxMain.params.put("database", param);
        }
        if ((param = getParameter("ptype")) != null) {
            AppxMain.params.put("ptype", param);
        }
        if ((param = getParameter("process")) != null) {
            AppxMain.params.put("process", param);
        }
        // The colour parameters are stored under different keys than they are read by. For
        // example, fg becomes colorStdFg and appletBg becomes colorAppletBg. main uses the same
        // mapping for "-fg=" and the others, so AppxMain sees the same keys from either entry
        // point.
        if ((param = getParameter("fg")) != null) {
            AppxMain.params.put("colorStdFg", param);
        }
        if ((param = getParameter("bg")) != null) {
            AppxMain.params.put("colorStdBg", param);
        }
        if ((param = getParameter("boldFg")) != null) {
            AppxMain.params.put("colorBoldFg", param);
        }
        if ((param = getParameter("editBg")) != null) {
            AppxMain.params.put("colorEditBg", param);
        }
        if ((param = getParameter("frameBg")) != null) {
            AppxMain.params.put("colorFrameBg", param);
        }
        if ((param = getParameter("windowBg")) != null) {
            AppxMain.params.put("colorWindowBg", param);
        }
        if ((param = getParameter("frameFg")) != null) {
            AppxMain.params.put("colorFrameFg", param);
        }
        if ((param = getParameter("buttonBg")) != null) {
            AppxMain.params.put("colorButtonBg", param);
        }
        if ((param = getParameter("buttonFg")) != null) {
            AppxMain.params.put("colorButtonFg", param);
        }
        if ((param = getParameter("appletBg")) != null) {
            AppxMain.params.put("colorAppletBg", param);
        }

        if ((param = getParameter("rows")) != null) {
            AppxMain.params.put("rows", param);
        }
        if ((param = getParameter("cols")) != null) {
            AppxMain.params.put("cols", param);
        }
        if ((param = getParameter("shell")) != null) {
            AppxMain.params.put("shell", param);
        }
        if ((param = getParameter("optkey")) != null) {
            AppxMain.params.put("optkey", param);
        }
        if ((param = getParameter("debug")) != null) {
            AppxMain.params.put("debug", param);
        }
        if ((param = getParameter("bmode")) != null) {
            AppxMain.params.put("bmode", param);
        }
        if ((param = getParameter("splash")) != null) {
            AppxMain.params.put("splash", param);
        }
        if ((param = getParameter("smode")) != null) {
            AppxMain.params.put("smode", param);
        }
        // Reads tile1, tile2 and so on in sequence and stops at the first missing number. With
        // tile1, tile2 and tile4 given, only tile1 and tile2 are stored, because tile3 is null and
        // ends the loop.
        int count = 1;
        while ((param = getParameter("tile" + count)) != null) {
            AppxMain.params.put("tile" + count, param);
            count++;
        }

        // tell application to start
        mainAppx.getStarted(this);
    }

    /**
     * Applet init shim. Prevents a repeated init from reinitializing the app.
     */
    public void init() {
        // connected is only set by start, so init builds a fresh table and a new AppxMain on every
        // call made before start has run. After start, init does nothing at all.
        if (!connected) {
            Thread initThread = new Thread() {
                public void run() {
                    init2();
                }
            };
            // The helper thread runs init2, and join makes init wait until init2, including
            // getStarted(this), has returned. The table is therefore complete before the browser
            // goes on to call start.
            initThread.start();
            try {
                // An interrupt during join is swallowed. In that case init can return while init2
                // is still running on the helper thread.
                initThread.join();
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Each argument is tested against the prefixes in order, the first match wins, and unmatched
     * arguments are ignored. A repeated option overwrites the earlier value because it reuses the
     * same Hashtable key.
     */
    public static void main(String[] args) {
        new AltGrPatch(); // install AltGr key patch

        // The system log starts before anything else inside the try. Any exception thrown here or
        // during parsing or startup lands in the catch below, and main then returns without a
        // retry.
        try {
            // start logging
            AppxDebug.startSystemLog();
            // set up application appx
            mainAppx = new AppxMain();

            // build application parameter list
            AppxMain.params = new Hashtable();
            // add in application parameter list
            for (int i = 0; i < args.length; i++) {
                // Matches any argument that begins with "-what", such as "-whatever", because
                // startsWith is used. The stamps are dumped as soon as the argument is seen, and
                // parsing continues.
                if (args[i].startsWith("-what")) {
                    dumpWhatStrings();
                } else if (args[i].startsWith("-datescan")) {
                    // The flag options take no "=value". As in init2, their presence alone stores
                    // "true".
                    AppxMain.params.put("datescan", "true");
                } else if (args[i].startsWith("-hideMenubar")) {
                    AppxMain.params.put("hideMenubar", "true");
                } else if (args[i].startsWith("-hideToolbar")) {
                    AppxMain.params.put("hideToolbar", "true");
                } else if (args[i].startsWith("-embed")) {
                    AppxMain.params.put("embed", "true");
                } else if (args[i].startsWith("-title=")) {
                    // Each substring offset equals the length of its prefix, "=" included, so only
                    // the value is kept. For example, "-title=Main" starts with the 7-character
                    // "-title=" and stores "Main". "-title=" with nothing after it stores an empty
                    // string.
                    AppxMain.params.put("title", args[i].substring(7));
                } else if (args[i].startsWith("-cache=")) {
                    AppxMain.params.put("cache", args[i].substring(7));
                } else if (args[i].startsWith("-mode=")) {
                    AppxMain.params.put("mode", args[i].substring(6));
                } else if (args[i].startsWith("-font=")) {
                    AppxMain.params.put("font", args[i].substring(6));
                } else if (args[i].startsWith("-scaling=")) {
                    AppxMain.params.put("scaling", args[i].substring(9));
                } else if (args[i].startsWith("-pathname=")) {
                    AppxMain.params.put("pathname", args[i].substring(10));
                } else if (args[i].startsWith("-host=")) {
                    AppxMain.params.put("host", args[i].substring(6));
                } else if (args[i].startsWith("-port=")) {
                    AppxMain.params.put("port", args[i].substring(6));
                } else if (args[i].startsWith("-initialFontSize=")) {
                    AppxMain.params.put("initialFontSize", args[i].substring(
                            17));
                } else if (args[i].startsWith("-widgetFontAdjust=")) {
                    AppxMain.params.put("widgetFontAdjust", args[i].substring(
                            18));
                } else if (args[i].startsWith("-repaintLevel=")) {
                    AppxMain.params.put("repaintLevel", args[i].substring(14));
                } else if (args[i].startsWith("-version=")) {
                    AppxMain.params.put("version", args[i].substring(9));
                } else if (args[i].startsWith("-user=")) {
                    AppxMain.params.put("user", args[i].substring(6));
                } else if (args[i].startsWith("-password=")) {
                    AppxMain.params.put("password", args[i].substring(10));
                } else if (args[i].startsWith("-look=")) {
                    AppxMain.params.put("look", args[i].substring(6));
                } else if (args[i].startsWith("-browser=")) {
                    // "browser" can only be set from the command line. init2 reads no applet
                    // parameter for it.
                    AppxMain.params.put("browser", args[i].substring(9));
                } else if (args[i].startsWith("-application=")) {
                    AppxMain.params.put("application", args[i].substring(13));
                } else if (args[i].startsWith("-database=")) {
                    AppxMain.params.put("database", args[i].substring(10));
                } else if (args[i].startsWith("-process=")) {
                    AppxMain.params.put("process", args[i].substring(9));
                } else if (args[i].startsWith("-ptype=")) {
                    AppxMain.params.put("ptype", args[i].substring(7));
                } else if (args[i].startsWith("-fg=")) {
                    AppxMain.params.put("colorStdFg", args[i].substring(4));
                } else if (args[i].startsWith("-bg=")) {
                    AppxMain.params.put("colorStdBg", args[i].substring(4));
                } else if (args[i].startsWith("-boldFg=")) {
                    AppxMain.params.put("colorBoldFg", args[i].substring(8));
                } else if (args[i].startsWith("-editBg=")) {
                    AppxMain.params.put("colorEditBg", args[i].substring(8));
                } else if (args[i].startsWith("-frameFg=")) {
                    AppxMain.params.put("colorFrameFg", args[i].substring(9));
                } else if (args[i].startsWith("-frameBg=")) {
                    AppxMain.params.put("colorFrameBg", args[i].substring(9));
                } else if (args[i].startsWith("-windowBg=")) {
                    AppxMain.params.put("colorWindowBg", args[i].substring(10));
                } else if (args[i].startsWith("-appletBg=")) {
                    AppxMain.params.put("colorAppletBg", args[i].substring(10));
                } else if (args[i].startsWith("-buttonFg=")) {
                    AppxMain.params.put("colorButtonFg", args[i].substring(10));
                } else if (args[i].startsWith("-buttonBg=")) {
                    AppxMain.params.put("colorButtonBg", args[i].substring(10));
                } else if (args[i].startsWith("-debug=")) {
                    AppxMain.params.put("debug", args[i].substring(7));
                } else if (args[i].startsWith("-bmode=")) {
                    AppxMain.params.put("bmode", args[i].substring(7));
                } else if (args[i].startsWith("-splash=")) {
                    AppxMain.params.put("splash", args[i].substring(8));
                } else if (args[i].startsWith("-smode=")) {
                    AppxMain.params.put("smode", args[i].substring(7));
                } else if (args[i].startsWith("-rows=")) {
                    AppxMain.params.put("rows", args[i].substring(6));
                } else if (args[i].startsWith("-cols=")) {
                    AppxMain.params.put("cols", args[i].substring(6));
                } else if (args[i].startsWith("-shell=")) {
                    AppxMain.params.put("shell", args[i].substring(7));
                } else if (args[i].startsWith("-optkey=")) {
                    AppxMain.params.put("optkey", args[i].substring(8));
                } else if (args[i].startsWith("-tile")) {
                    // The key is the text between the leading "-" and the first "=", and the value
                    // is everything after that "=". For example, "-tile3=abc" stores tile3=abc.
                    // Unlike the applet loop, tile numbers need not be consecutive. An argument
                    // starting with "-tile" that has no "=" makes indexOf return -1, so
                    // substring(1, -1) throws and the catch ends startup.
                    AppxMain.params.put(args[i].substring(1, args[i].indexOf(
                            '=')), args[i].substring(args[i].indexOf('=') + 1));
                }
            }
            // tell application to start
            mainAppx.getStarted(null);
            // For the application path, start runs directly on the main thread right after
            // getStarted(null). The connected flag and the detached thread used by the applet
            // start method are not involved.
            mainAppx.start();
        } catch (Exception ex) {
            // The exception is reported on standard error with its stack trace. It is not
            // rethrown, so main returns normally.
            System.err.println("Appx.main() exception=" + ex);
            ex.printStackTrace();
        }
    }

    /**
    * Thread run override - detached.
    */
    public void run() {
        // Runs on the thread created in start, so AppxMain.start does not block the caller of the
        // applet start method.
        start2();
    }

    /**
     * Assumes mainAppx was set by init2. If start is reached before init has built it, mainAppx is
     * still null and this call throws on the runner thread.
     */
    public void start2() {
        // tell application to start
        mainAppx.start();
    }

    /**
     * Applet start shim.
     * Prevents a repeated start from starting the app again.
     */
    public void start() {
        // connected is set before the thread is created, so any later call to start or init
        // returns at once. The flag is static, so it covers every Appx instance loaded with this
        // class.
        if (!connected) {
            connected = true;
            // The thread is handed this applet as its Runnable and is never kept or joined, so
            // start returns while AppxMain.start is still running.
            Thread runner = new Thread(this);
            runner.start();
        }
    }

}

// end of source file
