/*
 * Starts a client session. getStarted reads settings from the shared params table into static
 * fields, builds the Document, CharView and IOHandler, and styles the view. start then logs in at
 * once when a user and password are both known; otherwise it opens a UserDialog that is given this
 * object. connect logs in through the IOHandler, prepares the cache folders and the title, and
 * launches a low-priority thread running run. That thread serves host traffic until the link ends,
 * then hides the view and ends the program or the applet.
 */
package view;

import comm.IOHandler;

import debug.AppxDebug;

import doc.Document;
import doc.Globals;
import doc.Secure;

import java.io.File;
import java.util.Hashtable;

import javax.swing.JApplet;

import start.Appx;

/**
 * Main Appx View class
 * Sets up the view and the communications handler
 */
public class AppxMain implements Runnable {
public static final String what_str =
"@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxMain.java,v 1.18.2.12 2002/01/22 19:16:39 devuser Exp $";

    /**
     * Name-to-value table read by getParameter and written by putParameter. It must be filled
     * before getStarted runs; a missing name yields null.
     */
    public static Hashtable params;

    /**
     * Connection settings filled by getStarted and read by connect, formatTitle and setCachePath.
     * Port 0 means unset and becomes 8060 in connect.
     */
    protected static String path = null;
    protected static String user = null;
    protected static String pass = null;
    protected static int    port = 0;
    protected static String host = null;
    protected static String look = "appx";
    protected static String mode = null;
    /**
     * Screen size in characters used to build the Document. It stays 21 by 80 when the parameters
     * are absent or not numbers.
     */
    protected static int    rows = 21;
    protected static int    cols = 80;
    protected static String spid = null;
    protected static int    vers = 0;

    protected static JApplet applet;

    private UserDialog loginBox;

    private static String browser = null;
    private static String startAP = null;
    private static String startDB = null;
    private static String startTY = null;
    private static String startPR = null;

    private Document document;
    private IOHandler io;
    private CharView view;
    private Thread handlerThread;
    private ThreadGroup tGroup;
    private Thread guiThread;
    private Thread comThread;

    /**
     * Login and set up the communications link to the host
     */
    public boolean connect(UserDialog ud) {
        
        if (port == 0)
            port = 8060;
        view.setStatusText("Logging into host "+host+":"+Integer.toString(port));
        view.repaint();
        int retCode = io.connect(host,port,user,pass,
            startAP, startDB, startTY, startPR, false, ud);
        // A return code of 0 means the login worked. Any other code becomes a status message, and
        // connect returns false before any handler thread is started.
        if (retCode != 0) {
            view.setStatusText(io.xlateMessage(retCode)); 
            return false;
        }
        // Both the cache paths and the title use the host, so they come after the login has
        // succeeded.
        setCachePath();
        view.setTitle(formatTitle());
        // The handler thread is created once per object, in the thread group saved by start, so a
        // later connect reuses the running loop.
        if (handlerThread == null) {
            handlerThread = new Thread(tGroup,this,"CommHandler");
            handlerThread.setPriority(Thread.MIN_PRIORITY);
            handlerThread.start();
        }
        view.guiEnabled = true;
        if (applet == null) {
            view.requestFocus();
            view.repaint();
        } else {
            applet.requestFocus();
            applet.repaint();
        }
        return(true);
    }

    /**
     * Routine used to substitute variables into the window title
     * from the applet parameters
     */
    public static String formatTitle() {
        // Without a title parameter the result is just APPX. Otherwise each placeholder is matched
        // ignoring case, so the default "APPX - $(HOST):$(PORT)" with host srv and port 8060
        // becomes "APPX - srv:8060". Only the first occurrence of each placeholder is replaced,
        // and a null value or a zero port becomes a single space.
        String title = getParameter("title");

        if (title == null) {
            return("APPX");
        }

        title = replace(title, "$(host)", host);
        title = replace(title, "$(user)", user);
        title = replace(title, "$(pathname)", path);
        title = replace(title, "$(pid)", spid);
        title = replace(title, "$(port)",
            ((port == 0) ? null: (""+port)));
        return title;
    }

    public static String getParameter(String name) {
        return (String)params.get(name);
    }

    /**
     * Collect the parameters we need from the environment
     */
    public void getStarted(JApplet app) {
	try {
            String tmpMask = getParameter("debug");
            if (tmpMask != null) {
                // A leading 0x or 0X selects hex and a leading 0 selects octal: "0x1F" parses as
                // 31 and "017" as 15. A bare "0x" leaves an empty string, which fails parsing and
                // only prints a message.
                int radix = 10;
                // A lone "0" is plain decimal zero
                if (tmpMask.startsWith("0") && tmpMask.length() > 1) {
                    tmpMask = tmpMask.substring(1);
                    if (tmpMask.charAt(0) == 'x' || tmpMask.charAt(0) == 'X') {
                        tmpMask = tmpMask.substring(1);
                        radix = 16;
                    } else {
                        radix = 8;
                    }
                }
                AppxDebug.debugMask = Integer.parseInt(tmpMask, radix);
                System.err.println("debugMask="+AppxDebug.debugMask);
            }
	} catch (NumberFormatException e) {
            System.err.println("set debugMask failed: "+getParameter("debug"));
	}
	try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric value, so
            // each missing setting keeps its default.
            Globals.getGlobals().setRepaintLevel(Integer.parseInt(getParameter("repaintLevel")));
        } catch (NumberFormatException e) {
        }
	try {
            Globals.getGlobals().setInitFontSize(Integer.parseInt(getParameter("initialFontSize")));
        } catch (NumberFormatException e) {
        }
	try {
            Globals.getGlobals().setWidgetFontAdjust(Integer.parseInt(getParameter("widgetFontAdjust")));
        } catch (NumberFormatException e) {
        }
        try {
            port = Integer.parseInt(getParameter("port"));
        } catch (NumberFormatException e) {
        }
        try {
            rows = Integer.parseInt(getParameter("rows"));
        } catch (NumberFormatException e) {
        }
        try {
            cols = Integer.parseInt(getParameter("cols"));
        } catch (NumberFormatException e) {
        }
        try {
            vers = Integer.parseInt(getParameter("version"));
        } catch (NumberFormatException e) {
        }
        applet = app;
        host = getParameter("host");
        user = getParameter("user");
        pass = getParameter("password");
        String tempLook = getParameter("look");
        if (tempLook != null) {
            look = tempLook;
        }
        mode = getParameter("mode");
        if (mode == null) {
            mode = "both";
        }
        path = getParameter("pathname");
        // Local mode fills in fixed login values and uses the pathname as the user, so start logs
        // in without showing the dialog.
        if (mode.equals("local")) {
            user = getParameter("pathname");
            pass = "any";
            host = "invoke";
            port = 8060;
        }
        startAP = getParameter("application");
        startDB = getParameter("database");
        startTY = getParameter("ptype");
        startPR = getParameter("process");

        document = new Document(cols,rows);
	
	// Supplies a title template before any title is formatted.
	if (getParameter("title") == null)
	    putParameter("title", "APPX - $(HOST):$(PORT)");

        // The font parameter maps "fixed" to Courier and "prop" to Lucida Console. Any other name
        // is used as given, and no parameter means Courier.
        String tmpFontName = getParameter("font");
        if (tmpFontName != null) {
            if (tmpFontName.equals("fixed"))
                tmpFontName = "Courier";
            else if (tmpFontName.equals("prop"))
                tmpFontName = "Lucida Console";
        } else {
            tmpFontName = "Courier";
        }
        // Any value for embed, even an empty one, selects the embedded view constructor.
        if (getParameter("embed") != null) {
	    view = new CharView(document, app, true, tmpFontName);
        } else {
	    view = new CharView(document, app, tmpFontName);
	}
        io = new IOHandler(document, view, vers);
        setLook(look);
	
        if (getParameter("datescan") != null) {
            System.err.println("Enabling Date Chooser");
            document.addForceFeature(16384);
        }

	if ( !(getParameter("scaling") == null) && getParameter("scaling").equalsIgnoreCase("smooth"))
	    view.setImageScaleQuality(2);

        String basemode = getParameter("bmode");
        if (basemode != null)
            view.setBaseMode(basemode);
        String splash = getParameter("splash");
	if (splash != null)
	    view.setSplash(splash);
	else
	    view.setSplash(view.theme + "splash.jpg");

	String smode = getParameter("smode");

	if (smode != null)
	    view.setSplashMode(smode);

	view.clearTiles();
	// Tiles are loaded as tile1, tile2 and so on, each falling back to the theme's tileN.jpg,
	// until addTile returns false.
	int count = 1;
	String tileName = getParameter("tile" + count);
	if (tileName == null)
	    tileName = view.theme + "tile" + count + ".jpg";
	while (view.addTile(tileName)) {
            count++;
	    tileName = getParameter("tile" + count);
	    if (tileName == null)
		tileName = view.theme + "tile" + count + ".jpg";
	}

	view.setColorStdFg(getParameter("colorStdFg"));
	view.setColorStdBg(getParameter("colorStdBg"));
	view.setColorBoldFg(getParameter("colorBoldFg"));
	view.setColorEditBg(getParameter("colorEditBg"));
	view.setColorFrameFg(getParameter("colorFrameFg"));
	view.setColorFrameBg(getParameter("colorFrameBg"));
	view.setColorButtonFg(getParameter("colorButtonFg"));
	view.setColorButtonBg(getParameter("colorButtonBg"));
	view.setColorWindowBg(getParameter("colorWindowBg"));
	view.setColorAppletBg(getParameter("colorAppletBg"));

        view.setShellCmd(getParameter("shell"));
        view.setOptKey(getParameter("optkey"));
        view.setVisible(true);

        guiThread = Thread.currentThread();
    }

    public String getStatusText() {
        return (view != null) ? view.getStatusText() : "";
    }

    public AppxMain(JApplet app) {
        applet = app;
    }

    public AppxMain() {
    }

    public static void putParameter(String name, String value) {
        params.put(name, value);
    }

    /**
     * Replaces an occurence of a name in a string with a provided replacement
     * This routine is used when formatting window titles, replacing things like
     * $(PORT) with the actual port number
     */
    private static String replace(
        String searchTarget, String searchString, String newString)
    {
        // Matching ignores case through lowercased copies; the text around the match is cut from
        // the original string.
        int index = searchTarget.toLowerCase().indexOf(searchString.toLowerCase());
        if (index < 0) {
            return searchTarget;
        }
        String leftPart = (index > 0) ? searchTarget.substring(0,index) : "";
        // A null replacement becomes one space so the placeholder still disappears.
        String replacement = (newString != null) ? newString : " ";
        String rightPart = ((index+searchString.length()) < searchTarget.length())
            ? searchTarget.substring(index+searchString.length())
            : "";
        return (leftPart+replacement+rightPart);
    }

    /**
     * Runs the server loop, then shuts down the view when the link ends
     */
    public void run() {
        comThread = Thread.currentThread();
        // Blocks in serverLoop until the host link ends; the shutdown steps after it run only
        // then.
        io.serverLoop();
        view.setVisible(false);
	AppxDebug.stopSystemLog();

        // A standalone run ends the JVM. Inside an applet, the applet is stopped and
        // Appx.connected is cleared instead.
        if (applet == null) {
            view = null;
            System.exit(0);
        } else {
            view = null;
            applet.stop();
            Appx.connected = false;
        }
    }

    /** 
     * Set up the cache directories for the resources and tokens
     */
    private void setCachePath() {
	// First try for a cache override
	String cachePathPrefix = Secure.getSystemProperty("user.home");
	// The cache parameter overrides the home folder, and /tmp is used when neither is set. With
	// home /home/u and host srv on a system using /, tokens go to /home/u/.appx/cache/srv/tokens/.
	if (getParameter("cache") != null)
	    cachePathPrefix = getParameter("cache");

	if (cachePathPrefix == null)
	    cachePathPrefix = "/tmp";

        Globals.getGlobals().setCachePath(cachePathPrefix + File.separator + ".appx" +
	    File.separator + "cache" + File.separator + host + File.separator);

	Globals.getGlobals().setTokenCachePath(Globals.getGlobals().getCachePath() + "tokens" + File.separator);
	Globals.getGlobals().setResourceCachePath(Globals.getGlobals().getCachePath() + "resources" + File.separator);

	System.err.println("------ cachePath ------> "+Globals.getGlobals().getCachePath());

        // If it doesn't exist create it.
	Secure.createDirs(Globals.getGlobals().getCachePath());
	Secure.createDirs(Globals.getGlobals().getTokenCachePath());
	Secure.createDirs(Globals.getGlobals().getResourceCachePath());
    }

    public void setLook(String newLook) {
        // Stores the look even before the view exists; once the view exists it is updated at the
        // same time.
        look = newLook;
        if (view != null) {
            view.setLook(newLook);
        }
    }

    public static void setServerPid(String pid) {
        spid = pid;
    }

    public void start() {
        // An open connection means there is nothing to do, so a repeated start does not log in
        // twice.
        if ((io != null) && io.connected()) {
            return;
        }
        tGroup = Thread.currentThread().getThreadGroup();

        // With both credentials known the login runs at once; otherwise the dialog collects them.
        if (user != null && pass != null) {
            connect(null);
        } else {
            loginBox = new UserDialog(this, look, mode);
        }
    }
}
