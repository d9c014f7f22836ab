/*
 * Draws a titled frame over a rectangle of display cells. Its location and preferred size come
 * from the cell bounds and a pixel offset through AppxControlUtils, and the border's title holds
 * the control's text. Without a background colour it paints nothing itself, so whatever lies under
 * it shows through.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

/**
 * Implements a titled box around an area of cells
 */
public class AppxBox extends JComponent implements AppxControl {
    private Rectangle bounds;
    /**
     * A zero offset makes the location and size come from the cells alone.
     */
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private Display parent;
    private TitledBorder border;

    public AppxBox(Display disp, int x, int y, int width, int height) {
        parent = disp;
        setCellBounds(x, y, width, height);
        // Starts with an empty title; setAppxText fills it in.
        border = BorderFactory.createTitledBorder("");
        setBorder(border);
    }

    /** fg colours the frame line and title, a null bg leaves the box clear. */
    public void setColors(Color fg, Color bg) {
        if (fg != null) {
            // Replaces the frame line inside the titled border and gives the title the same
            // colour.
            border.setBorder(BorderFactory.createLineBorder(fg));
            border.setTitleColor(fg);
        }
        if (bg != null) {
            setBackground(bg);
            setOpaque(true);
        }
    }

    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            // Fills the whole component; Swing paints the border after paintComponent, on top of
            // this fill.
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    public String getAppxText() {
        return border.getTitle();
    }

    public void setAppxText(String str) {
        border.setTitle(str);
    }

    public Rectangle getCellBounds() {
        return bounds;
    }

    public void setCellBounds(int x, int y, int width, int height) {
        bounds = new Rectangle(x, y, width, height);
    }

    public Rectangle getOffset() {
        return offset;
    }

    public void setOffset(Rectangle rect) {
        // Keeps a copy, so later changes to the caller's rectangle do not move the box; a null
        // resets the offset to zero.
        offset = (rect == null) ? new Rectangle(0, 0, 0, 0) : new Rectangle(rect);
    }

    public Point getLocation() {
        // Gives the computed cell position, not the component's actual position. With x = 3, a
        // char width of 8 and offset.x = 2, x is 3*8+2 = 26.
        return AppxControlUtils.cellLocation(parent, bounds, offset);
    }

    public Dimension getPreferredSize() {
        // With a width of 10 cells, a char width of 8 and offset.width = -4, the width is 10*8-4 =
        // 76.
        return AppxControlUtils.cellSize(parent, bounds, offset);
    }
}
