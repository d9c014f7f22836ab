/*
 * Builds the main window: a strip of toolbars on top, the Display cell grid in the centre and a
 * status label below, placed either in a JFrame of its own or in the applet's content pane. It
 * also holds the colours, splash and tile images and the cursor cell, which Display reads directly
 * while painting and while building controls. Toolbar buttons and the painter's keys all pass
 * through optionListener to accessServer, which sends the option number with the cursor cell
 * through the IOHandler. For that reason setIOHandler must be called before any option can be
 * sent.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import comm.IOHandler;
import comm.msg.MGuiEditCmd;

import doc.Document;
import doc.Globals;
import doc.LocalPrint;

/**
 * The main view: a menu bar, the toolbar area, the Display and a status
 * line, in a frame of its own or inside the applet when embedded.
 */
public class CharView extends JPanel {
    /** Set once logged in; until then the display shows the splash. */
    public boolean guiEnabled = false;
    /** The screen painter's Show Object Bounds. */
    public boolean showImgEditorControls = false;
    /** The resource folder of the art. */
    public String theme = "images/";
    /** Holds defaultToolBar, or the painter's toolbars. */
    public JPanel toolBar;
    /**
     * Created by the constructor under the name "Default" and put into toolBar as that panel's
     * first child.
     */
    public JToolBar defaultToolBar;

    /**
     * These colours are package-private because Display reads them while it paints and builds
     * controls. A null value means that colour is not applied: colorStdBg null leaves cells
     * unfilled, and null button colours keep the look-and-feel defaults.
     */
    Color colorStdFg = Color.black;
    Color colorStdBg = null;
    Color colorBoldFg = new Color(0, 0, 128);
    Color colorEditBg = Color.white;
    Color colorFrameFg = Color.black;
    Color colorFrameBg = null;
    Color colorButtonFg = null;
    Color colorButtonBg = null;
    Color colorWindowBg = Color.lightGray;

    /**
     * Drawn by Display only while guiEnabled is false, and placed according to splashMode.
     */
    Image splash = null;
    String splashMode = "center";
    /**
     * Each tile is drawn on every paint once guiEnabled is set, in list order and by baseMode, so
     * a later tile covers an earlier one.
     */
    Vector tiles = new Vector();
    String baseMode = "tile";
    /**
     * Cell coordinates, not pixels. putCursor clamps them into the grid; they are sent with every
     * option and outlined by Display.
     */
    int cursorRow = 0;
    int cursorCol = 0;

    private Document document;
    private IOHandler io;
    private Display display;
    private ImgEditorPane editorPane;
    private JLabel status;
    /**
     * Stays null when the view is embedded in an applet, and each method that touches the window
     * checks for that.
     */
    private JFrame frame = null;
    private JApplet applet;
    private Font viewFont;
    private boolean webLook = false;
    private int imageScaleQuality = 1;
    private String shellCmd;
    private String optKey;

    /**
     * Parses the action command as an int, so every button or key routed here needs a numeric
     * command string. setupButton sets it with Integer.toString(cmd); a non-numeric command would
     * throw NumberFormatException.
     */
    private ActionListener optionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            accessServer(Integer.parseInt(e.getActionCommand()));
        }
    };

    /**
     * Passes embed as false, so this constructor always builds a separate frame, even when an
     * applet is given.
     */
    public CharView(Document doc, JApplet app, String fontName) {
        this(doc, app, false, fontName);
    }

    public CharView(Document doc, JApplet app, boolean embed, String fontName) {
        super(new BorderLayout());
        document = doc;
        applet = app;
        // Display measures its cells with this font, so its size here sets the size of the whole
        // grid.
        viewFont = new Font(fontName, Font.PLAIN, Globals.getGlobals().getInitFontSize());

        // The painter pane is added before any control, which makes it the display's child 0;
        // setScreen relies on that slot by inserting controls from index 1.
        display = new Display(this, doc);
        editorPane = new ImgEditorPane(this);
        display.add(editorPane);
        // Left alignment with zero gaps lets the default toolbar and the painter's toolbars sit
        // flush against each other.
        toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        defaultToolBar = createToolbar("Default");
        toolBar.add(defaultToolBar);
        status = new JLabel(" ");
        add(toolBar, BorderLayout.NORTH);
        add(display, BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        // Only the presence of the parameter is checked, so any value, including an empty one,
        // hides the toolbars.
        if (AppxMain.getParameter("hideToolbar") != null) {
            toolBar.setVisible(false);
        }
        // The painter's ESC (Save & Exit) and Ctrl+F8 (Cancel), when its pane leaves them unused.
        ActionListener editorKeys = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The event's action command, "274" or "278", becomes the option number in
                // optionListener. While the pane is hidden, the keys do nothing.
                if (!editorPane.isHidden()) {
                    optionListener.actionPerformed(e);
                }
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes the keys fire wherever the focus lies inside the window,
        // not only on this panel.
        registerKeyboardAction(editorKeys, "274", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                               WHEN_IN_FOCUSED_WINDOW);
        registerKeyboardAction(editorKeys, "278",
                               KeyStroke.getKeyStroke(KeyEvent.VK_F8, InputEvent.CTRL_MASK),
                               WHEN_IN_FOCUSED_WINDOW);

        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        JMenuItem printSetup = new JMenuItem("Print Setup...");
        printSetup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A false result is reported on the status line instead of opening a dialog.
                if (!LocalPrint.showPrintSetupDialog()) {
                    setStatusText("Print Setup could not run: the printing library is not loaded");
                }
            }
        });
        fileMenu.add(printSetup);
        menuBar.add(fileMenu);
        // The menu bar is attached only when hideMenubar is absent, whatever its value.
        boolean showMenu = (AppxMain.getParameter("hideMenubar") == null);

        // Embedding needs both the flag and an applet; with embed true but no applet, the else
        // branch still builds a frame.
        if (embed && (app != null)) {
            if (showMenu) {
                app.setJMenuBar(menuBar);
            }
            app.getContentPane().add(this, BorderLayout.CENTER);
        } else {
            frame = new JFrame("APPX");
            if (showMenu) {
                frame.setJMenuBar(menuBar);
            }
            frame.getContentPane().add(this, BorderLayout.CENTER);
            // Standalone, closing the frame ends the VM; with an applet present, it only disposes
            // the frame.
            frame.setDefaultCloseOperation((app == null) ? JFrame.EXIT_ON_CLOSE
                                                         : JFrame.DISPOSE_ON_CLOSE);
        }
    }

    public void setIOHandler(IOHandler handler) {
        io = handler;
    }

    public IOHandler getIOHandler() {
        return io;
    }

    public Display getDisplay() {
        return display;
    }

    public ImgEditorPane getEditorPane() {
        return editorPane;
    }

    public Font getViewFont() {
        return viewFont;
    }

    /**
     * The frame is packed each time it is shown, so it takes the preferred sizes, including
     * Display's grid size. Embedded, the applet is validated to lay the panel out again.
     */
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (frame != null) {
            if (b) {
                frame.pack();
            }
            frame.setVisible(b);
        } else if (applet != null) {
            applet.validate();
        }
    }

    /**
     * Has no effect when embedded, because an applet has no title bar of its own.
     */
    public void setTitle(String title) {
        if (frame != null) {
            frame.setTitle(title);
        }
    }

    public void setStatusText(String text) {
        status.setText(text);
    }

    public String getStatusText() {
        return status.getText();
    }

    /** appx installs AppxLookAndFeel, web marks the web look, any other the cross-platform look. */
    public void setLook(String look) {
        // webLook is set before the try, so it holds even when installing the look and feel fails.
        // "web" itself installs the cross-platform look.
        webLook = "web".equals(look);
        try {
            if ("appx".equals(look)) {
                UIManager.setLookAndFeel(new AppxLookAndFeel());
            } else {
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            }
        } catch (Exception e) {
            // A failure is only logged, and the previous look and feel stays installed.
            System.err.println("setLook(" + look + ") failed: " + e);
        }
        // Embedded, only this panel's tree is updated, because the applet's own components are not
        // reached through a frame.
        SwingUtilities.updateComponentTreeUI((frame != null) ? frame : this);
    }

    public boolean isWebLook() {
        return webLook;
    }

    public boolean checkForFeature(int feature) {
        return document.checkForFeature(feature);
    }

    public void setImageScaleQuality(int quality) {
        imageScaleQuality = quality;
    }

    public int getImageScaleQuality() {
        return imageScaleQuality;
    }

    /**
     * Loads an image from the class path, a URL or a file; null when it
     * cannot be read.
     */
    public Image loadImage(String name) {
        URL url = null;
        try {
            if (name.indexOf(':') > 1) {
                url = new URL(name);
            }
        } catch (Exception e) {
        }
        if (url == null) {
            url = CharView.class.getClassLoader().getResource(name);
        }
        try {
            if ((url == null) && new File(name).isFile()) {
                url = new File(name).toURI().toURL();
            }
        } catch (Exception e) {
        }
        if (url == null) {
            return null;
        }
        // ImageIcon waits for the image through a MediaTracker, so the load status is final here.
        // ERRORED or ABORTED gives null.
        ImageIcon icon = new ImageIcon(url);
        if (icon.getImageLoadStatus() != MediaTracker.COMPLETE) {
            return null;
        }
        return icon.getImage();
    }

    public void setBaseMode(String mode) {
        baseMode = mode;
    }

    public void setSplash(String name) {
        // An unreadable name leaves splash null, and Display then paints only the background.
        splash = loadImage(name);
    }

    public void setSplashMode(String mode) {
        splashMode = mode;
    }

    public void clearTiles() {
        tiles.removeAllElements();
    }

    /** Returns false when the tile cannot be loaded. */
    public boolean addTile(String name) {
        Image img = loadImage(name);
        if (img == null) {
            return false;
        }
        tiles.addElement(img);
        return true;
    }

    /** A missing or unreadable colour keeps the old one. */
    private static Color parseColor(String value, Color old) {
        if (value == null) {
            return old;
        }
        try {
            return Color.decode(value.trim());
        } catch (NumberFormatException e) {
            System.err.println("bad colour: " + value);
            return old;
        }
    }

    public void setColorStdFg(String c) {
        colorStdFg = parseColor(c, colorStdFg);
    }

    public void setColorStdBg(String c) {
        colorStdBg = parseColor(c, colorStdBg);
    }

    public void setColorBoldFg(String c) {
        colorBoldFg = parseColor(c, colorBoldFg);
    }

    public void setColorEditBg(String c) {
        colorEditBg = parseColor(c, colorEditBg);
    }

    public void setColorFrameFg(String c) {
        colorFrameFg = parseColor(c, colorFrameFg);
    }

    public void setColorFrameBg(String c) {
        colorFrameBg = parseColor(c, colorFrameBg);
    }

    public void setColorButtonFg(String c) {
        colorButtonFg = parseColor(c, colorButtonFg);
    }

    public void setColorButtonBg(String c) {
        colorButtonBg = parseColor(c, colorButtonBg);
    }

    public void setColorWindowBg(String c) {
        colorWindowBg = parseColor(c, colorWindowBg);
    }

    public void setColorAppletBg(String c) {
        // Without an applet this does nothing. The applet's current background is the fallback for
        // a bad value.
        if (applet != null) {
            applet.getContentPane().setBackground(
                parseColor(c, applet.getContentPane().getBackground()));
        }
    }

    public void setShellCmd(String cmd) {
        shellCmd = cmd;
    }

    public void setOptKey(String key) {
        optKey = key;
    }

    /** Moves the view cursor to a cell. */
    public void putCursor(int col, int row) {
        // Clamping keeps the cursor on the grid: on an 80 by 21 document, col 100 becomes 79 and
        // row -3 becomes 0.
        cursorCol = display.checkCellCol(col);
        cursorRow = display.checkCellRow(row);
        display.repaint();
    }

    /** Moves the cursor to the clicked cell. */
    public void mouseClicked(MouseEvent e) {
        // Pixels become cells by integer division: x = 37 with a cell width of 8 gives column 4.
        // requestFocus then sends keystrokes to this view.
        putCursor(e.getX() / display.charWidth(), e.getY() / display.charHeight());
        requestFocus();
    }

    /** Sends an option to the host, with the view cursor. */
    public void accessServer(int option) {
        // Needs setIOHandler first, because io starts out null. The row is sent before the column.
        io.sendOption(option, cursorRow, cursorCol);
    }

    public void sendGuiEditCmd(MGuiEditCmd cmd) {
        io.sendEditCmd(cmd);
    }

    /** Shows the screen painter over the display, or hides it. */
    public void showEditor(boolean show) {
        if (show) {
            // The pane gets the display's pixel bounds and its cell grid, 0,0 to cols by rows, so
            // it can map between the two.
            editorPane.showPane(display, display.getBounds(), display.getCellBounds());
            // The painter's toolbars are taller: the window grows to keep the whole screen.
            if (frame != null) {
                // Each dimension only grows: a 700x500 frame that prefers 640x560 becomes 700x560.
                Dimension size = frame.getSize();
                Dimension want = frame.getPreferredSize();
                frame.setSize(Math.max(size.width, want.width), Math.max(size.height, want.height));
            }
        } else {
            editorPane.hidePane();
        }
        // The pane may change which toolbars are inside toolBar, so the strip is laid out and
        // painted again.
        toolBar.revalidate();
        toolBar.repaint();
        display.repaint();
    }

    public JToolBar createToolbar(String name) {
        JToolBar bar = new JToolBar(name);
        bar.setFloatable(false);
        return bar;
    }

    public void addSeparator(JToolBar bar, boolean wide) {
        bar.addSeparator();
    }

    /** A button that sends cmd as an option to the host. */
    public JButton addToToolBar(JToolBar bar, String tip, String icon, int cmd) {
        // A null listener makes setupButton fall back to optionListener.
        return addToToolBar(bar, tip, icon, cmd, null);
    }

    public JButton addToToolBar(JToolBar bar, String tip, String icon, int cmd,
                                ActionListener listener) {
        JButton button = new JButton();
        setupButton(bar, button, tip, icon, cmd, listener);
        return button;
    }

    public JToggleButton addToggleToToolBar(JToolBar bar, ButtonGroup group, String tip,
                                            String icon, int cmd, ActionListener listener) {
        JToggleButton button = new JToggleButton();
        // A ButtonGroup makes the toggles exclusive; with a null group, the toggle works on its
        // own.
        if (group != null) {
            group.add(button);
        }
        setupButton(bar, button, tip, icon, cmd, listener);
        return button;
    }

    /** Without a listener the button sends cmd with accessServer. */
    private void setupButton(JToolBar bar, AbstractButton button, String tip, String icon,
                             int cmd, ActionListener listener) {
        button.setToolTipText(tip);
        // When the icon cannot be loaded, the button is left with only its tooltip and no text.
        Image img = loadImage(icon);
        if (img != null) {
            button.setIcon(new ImageIcon(img));
        }
        // This string is the number that optionListener parses and sends as the option.
        button.setActionCommand(Integer.toString(cmd));
        button.addActionListener((listener != null) ? listener : optionListener);
        // Clicking the button does not take the focus away from the display, so the keyboard keeps
        // working on the grid.
        button.setRequestFocusEnabled(false);
        button.setMargin(new Insets(1, 1, 1, 1));
        // Button colours are applied only when the button is created, so buttons built before a
        // setColorButton call keep their earlier look.
        if (colorButtonFg != null) {
            button.setForeground(colorButtonFg);
        }
        if (colorButtonBg != null) {
            button.setBackground(colorButtonBg);
        }
        bar.add(button);
    }
}
