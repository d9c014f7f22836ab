/*
 * Paints the character grid and hosts the controls of the current screen, with cell size taken
 * from the view's font: the width of 'M' by the line height. Painting draws the window colour,
 * then the splash before login, or after login the tiles, each character in its cell and the
 * cursor outline. Controls keep explicit pixel bounds under a null layout. makeControl turns a
 * cell position plus an offset in hundredths of a cell into pixels, and setScreen swaps the whole
 * set at once. Lookups search the controls list, where a higher index is higher on the screen.
 */
package view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

import doc.Document;
import doc.Globals;

/**
 * The cell grid of the view: paints the document's rows and holds the
 * controls of the current screen.
 */
public class Display extends JPanel {
    private CharView view;
    private Document document;
    /** The controls in screen order; a later one lies above an earlier one. */
    private Vector controls = new Vector();
    /** Cell rectangles of the scroll regions. */
    private Vector scrollers = new Vector();

    public Display(CharView v, Document doc) {
        // With a null layout, the bounds set in setScreen are final; no layout manager moves the
        // controls.
        super(null);
        view = v;
        document = doc;
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                view.mouseClicked(e);
            }
        });
    }

    public CharView getView() {
        return view;
    }

    private FontMetrics metrics() {
        return getFontMetrics(view.getViewFont());
    }

    /**
     * Every column is the width of 'M', so the grid assumes a fixed-width font; narrower
     * characters sit left-aligned in M-wide cells.
     */
    public int charWidth() {
        return metrics().charWidth('M');
    }

    public int charHeight() {
        // getHeight is ascent plus descent plus leading, which is the row pitch used everywhere.
        return metrics().getHeight();
    }

    public Rectangle getCellBounds() {
        return new Rectangle(0, 0, document.getCols(), document.getRows());
    }

    public int checkCellCol(int col) {
        // Clamps to [0, cols-1]. With cols = 0, min gives -1 and max lifts it to 0.
        return Math.max(0, Math.min(col, document.getCols() - 1));
    }

    public int checkCellRow(int row) {
        return Math.max(0, Math.min(row, document.getRows() - 1));
    }

    /**
     * The rectangles hold cells, so x and y must be in cell units too. An empty list returns
     * false.
     */
    public boolean scrollerContains(int x, int y) {
        for (int i = 0; i < scrollers.size(); i++) {
            if (((Rectangle) scrollers.elementAt(i)).contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /** The topmost control at the point, or null. */
    public AppxControl getSelectableObject(Point p) {
        // Searching from the end returns the control painted on top when several overlap the
        // point.
        for (int i = controls.size() - 1; i >= 0; i--) {
            if (((Component) controls.elementAt(i)).getBounds().contains(p)) {
                return (AppxControl) controls.elementAt(i);
            }
        }
        return null;
    }

    /** The control at exactly these pixel bounds, or null. */
    public AppxControl getSelectableObject(Rectangle r) {
        // All four values must match, so a rectangle off by one pixel finds nothing.
        for (int i = controls.size() - 1; i >= 0; i--) {
            if (((Component) controls.elementAt(i)).getBounds().equals(r)) {
                return (AppxControl) controls.elementAt(i);
            }
        }
        return null;
    }

    /** The controls inside the lasso, or touching it when greedy. */
    public Vector getSelectableObjects(Rectangle lasso, boolean greedy) {
        // Greedy accepts any overlap, otherwise the control must lie wholly inside the lasso.
        // Results keep screen order.
        Vector found = new Vector();
        for (int i = 0; i < controls.size(); i++) {
            Rectangle b = ((Component) controls.elementAt(i)).getBounds();
            if (greedy ? lasso.intersects(b) : lasso.contains(b)) {
                found.addElement(controls.elementAt(i));
            }
        }
        return found;
    }

    public Dimension getPreferredSize() {
        // For example, 80 columns at 8 pixels wide plus zero insets gives a width of 640.
        Insets in = getInsets();
        return new Dimension(document.getCols() * charWidth() + in.left + in.right,
            document.getRows() * charHeight() + in.top + in.bottom);
    }

    /**
     * Builds the control for one screen item. The offset is in hundredths
     * of a cell. A kind that is no control gives null.
     */
    public AppxControl makeControl(String kind, int x, int y, int width, int height,
                                   Rectangle offs, String text) {
        int cw = charWidth();
        int ch = charHeight();
        // Integer division truncates: with cw = 8, an offset of 50 hundredths gives 4 pixels, and
        // a width of 150 gives 12.
        Rectangle px = new Rectangle(offs.x * cw / 100, offs.y * ch / 100,
            offs.width * cw / 100, offs.height * ch / 100);
        Font font = view.getViewFont();
        // Controls use the view font's name and style, resized by the global widget adjustment,
        // which may be negative.
        Font ctlFont = new Font(font.getName(), font.getStyle(),
            font.getSize() + Globals.getGlobals().getWidgetFontAdjust());
        if (kind.equals("label") || kind.equals("image")) {
            AppxLabel label = new AppxLabel(this);
            label.initControl(this, x, y, width, height, false);
            label.setOffset(px);
            label.setFont(ctlFont);
            label.setForeground(view.colorBoldFg);
            if (kind.equals("image")) {
                // The image is requested at the control's full pixel size, cells plus offset
                // width, for example 8 cells of 8 pixels plus 4 gives 68. A null result leaves the
                // label without wallpaper.
                Image img = view.getIOHandler().getResourceCache().getImageResource(view, text,
                    width * cw + px.width, height * ch + px.height, 's');
                if (img != null) {
                    label.setWallpaperImage(img);
                }
            } else {
                label.setText(text);
            }
            return label;
        } else if (kind.equals("html")) {
            AppxHtmlArea area = new AppxHtmlArea(this, x, y, width, height);
            area.setOffset(px);
            // The area listens to focus on its own inner editor pane, the component that actually
            // receives the keyboard.
            area.getEditorPane().addFocusListener(area);
            area.setText(text);
            return area;
        } else if (kind.equals("field") || kind.equals("token")) {
            AppxField field = new AppxField(this, x, y, width, height);
            field.setOffset(px);
            field.setFont(ctlFont);
            field.setEditBackground(view.colorEditBg);
            if (kind.equals("token")) {
                // For a token field, text is a token cache key, not the value to display.
                field.setTokens(view.getIOHandler().getTokenCache().getTokenEntry(text));
            } else {
                field.setAppxText(text);
            }
            return field;
        } else if (kind.equals("box")) {
            AppxBox box = new AppxBox(this, x, y, width, height);
            box.setOffset(px);
            box.setFont(ctlFont);
            box.setColors(view.colorFrameFg, view.colorFrameBg);
            box.setAppxText(text);
            return box;
        } else if (kind.equals("nongui")) {
            // Unlike the other kinds, this one gets no offset, font or colours.
            return new AppxNonGuiElement(this, x, y, width, height);
        }
        return null;
    }

    /**
     * Replaces the screen: the document's rows, the controls and the scroll
     * regions. The first child, the screen painter, stays on top.
     */
    public void setScreen(String[] rows, Vector newControls, Vector newScrollers) {
        // The rows are stored first, so the repaint at the end shows the new text together with
        // the new controls.
        document.setRows(rows);
        // Only the listed controls are removed; the painter pane is not in the list and stays as
        // child 0.
        for (int i = 0; i < controls.size(); i++) {
            remove((Component) controls.elementAt(i));
        }
        controls = newControls;
        scrollers = newScrollers;
        Insets in = getInsets();
        for (int i = 0; i < controls.size(); i++) {
            AppxControl ctl = (AppxControl) controls.elementAt(i);
            // Swing paints child 0 on top. Inserting each control at 1 pushes earlier ones down:
            // for A then B, B ends at 1 above A at 2, and the painter stays above both.
            add((Component) ctl, 1);
            Point loc = ctl.getLocation();
            Dimension size = ctl.getPreferredSize();
            ((JComponent) ctl).setBounds(loc.x + in.left, loc.y + in.top,
                size.width, size.height);
        }
        validate();
        repaint();
    }

    /**
     * Draws art by mode: scale fills the area, tile repeats the image,
     * anything else centers it.
     */
    private void drawArt(Graphics g, Image img, String mode) {
        // A width or height that is not yet known is reported as -1, and such an image is skipped
        // instead of drawn wrongly.
        int iw = img.getWidth(null);
        int ih = img.getHeight(null);
        if ((iw <= 0) || (ih <= 0)) {
            return;
        }
        if ("scale".equalsIgnoreCase(mode)) {
            g.drawImage(img, 0, 0, getWidth(), getHeight(), null);
        } else if ("tile".equalsIgnoreCase(mode)) {
            // Tiling starts at the top left. Copies that run over the right or bottom edge are
            // clipped by the graphics.
            for (int y = 0; y < getHeight(); y += ih) {
                for (int x = 0; x < getWidth(); x += iw) {
                    g.drawImage(img, x, y, null);
                }
            }
        } else {
            // An image larger than the panel gets negative coordinates, so it is cropped equally
            // on both sides.
            g.drawImage(img, (getWidth() - iw) / 2, (getHeight() - ih) / 2, null);
        }
    }

    protected void paintComponent(Graphics g) {
        g.setColor(view.colorWindowBg);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Before login, only the background and the splash appear: no tiles, text or cursor.
        if (!view.guiEnabled) {
            if (view.splash != null) {
                drawArt(g, view.splash, view.splashMode);
            }
            return;
        }
        for (int i = 0; i < view.tiles.size(); i++) {
            drawArt(g, (Image) view.tiles.elementAt(i), view.baseMode);
        }
        Insets in = getInsets();
        int cw = charWidth();
        int ch = charHeight();
        g.setFont(view.getViewFont());
        int ascent = g.getFontMetrics().getAscent();
        // Each character is drawn alone at its cell's origin, so columns line up whatever the
        // font's advances. Rows shorter than the grid leave the rest as background, and text
        // beyond cols is cut off.
        for (int row = 0; row < document.getRows(); row++) {
            String text = document.getRow(row);
            for (int col = 0; col < text.length() && col < document.getCols(); col++) {
                int x = in.left + col * cw;
                int y = in.top + row * ch;
                // The cell background is filled only for cells that have a character, spaces
                // included.
                if (view.colorStdBg != null) {
                    g.setColor(view.colorStdBg);
                    g.fillRect(x, y, cw, ch);
                }
                if (text.charAt(col) != ' ') {
                    g.setColor(view.colorStdFg);
                    g.drawString(text.substring(col, col + 1), x, y + ascent);
                }
            }
        }
        g.setColor(view.colorStdFg);
        // Subtracting one keeps the outline inside the cell, since drawRect covers width plus one
        // pixel.
        g.drawRect(in.left + view.cursorCol * cw, in.top + view.cursorRow * ch, cw - 1, ch - 1);
    }

    /** Outlines every control while the painter's Show Object Bounds is on. */
    protected void paintChildren(Graphics g) {
        // The outlines are drawn after the children, so they stay visible over every control.
        super.paintChildren(g);
        if (view.showImgEditorControls) {
            g.setColor(Color.orange);
            for (int i = 0; i < controls.size(); i++) {
                Rectangle b = ((Component) controls.elementAt(i)).getBounds();
                g.drawRect(b.x, b.y, b.width - 1, b.height - 1);
            }
        }
    }
}
