/*
 * Shows text or an image as a JLabel placed on a character-cell grid. The Display-taking
 * constructor or initControl sets the parent, offset and cell bounds. After that, getLocation and
 * getPreferredSize turn cell coordinates into pixels, nudging the result when the view uses the
 * web look or the cell lies in a scroller. updateOptions copies the visible properties of another
 * AppxLabel onto this one.
 */
package view;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Implements a label or a static image display element
 */

public class AppxLabel extends JLabel
                       implements AppxControl, AppxControlCache {
    /**
     * Cell position and size. It is null until initControl or setCellBounds runs, and
     * setCellLocation and setCellSize do nothing while it is null.
     */
    private Rectangle bounds;
    private Rectangle offset;
    private Display parent;
    private int tilingMode;

    public void addScanButton(boolean add) {}

    public boolean containsCell(int x, int y) {
        if (bounds.contains(new Point(x, y))) {
            return (true);
        } else {
            return (false);
        }
    }

    public String getAppxText() {
        return getText();
    }

    public Rectangle getCellBounds() {
        return bounds;
    }

    public Point getLocation() {
        // In the web look or inside a scroller the label moves 2 pixels left and 3 down. For
        // column 5 with 8-pixel characters, x becomes 38 instead of 40.
        if (parent.getView().isWebLook() ||
                parent.scrollerContains(bounds.x, bounds.y)) {
            return new Point(bounds.x*parent.charWidth() - 2 + offset.x,
                bounds.y*parent.charHeight() + 3 + offset.y);
        } else {
            return new Point(bounds.x*parent.charWidth() + offset.x,
                bounds.y*parent.charHeight() + offset.y);
        }
    }

    public Rectangle getOffset() {
        return offset;
    }

    public Dimension getPreferredSize() {
        // The same case makes the label 4 pixels wider and 2 shorter, to match the shift in
        // getLocation.
        if (parent.getView().isWebLook() ||
                parent.scrollerContains(bounds.x, bounds.y)) {
            return new Dimension(bounds.width*parent.charWidth() + 4 + offset.width,
                bounds.height*parent.charHeight() - 2 + offset.height);
        } else {
            return new Dimension(bounds.width*parent.charWidth() + offset.width,
                bounds.height*parent.charHeight() + offset.height);
        }
    }

    public int getTilingMode() {
        return tilingMode;
    }

    /**
     * Gives a label built with the no-argument constructor what it needs. Without this, parent,
     * bounds and offset stay null and the layout methods throw NullPointerException.
     */
    public void initControl(Display disp, int x, int y, int width, int height, boolean ucs) {
        parent = disp;
        setCellBounds(x,y,width,height);
        offset = new Rectangle(0, 0, 0, 0);
        tilingMode = 0;
    }

    public boolean isResizable() {
        return true;
    }

    public boolean isTouched() {
        return false;
    }    

    public AppxLabel(Display disp) {
        parent = disp;
        offset = new Rectangle(0, 0, 0, 0);
    }

    public AppxLabel() {
    }

    public void setAppxText(String str) {
        setText(str);
    }

    public void setCellBounds(int x, int y, int width, int height) {
        bounds = new Rectangle(x, y, width, height);
    }

    /**
     * Coordinates are relative to the parent's cell bounds: x = 2 under a parent at column 10
     * stores 12.
     */
    public void setCellLocation(int x, int y) {
        if (bounds != null) {
            bounds.x = x + parent.getCellBounds().x;
            bounds.y = y + parent.getCellBounds().y;
        }
    }

    public void setCellSize(int width, int height) {
        if (bounds != null) {
            bounds.width = width;
            bounds.height = height;
        }
    }

    /**
     * Replaces the main icon rather than keeping a separate disabled one.
     */
    public void setDisabledIcon(Icon icon) {
        setIcon(icon);
    }

    /**
     * Ignored, so enabling or disabling leaves the label as it is.
     */
    public void setEnabled(boolean b) {}

    /**
     * Shrinks the requested size to 80 percent, truncated: 12 gives 9.
     */
    public void setFontSize(int s) {
        Font f = getFont();
        setFont(new Font(f.getName(), f.getStyle(), (int)(s*0.80)));
    }

    /**
     * Writes into the existing offset rectangle, so offset must already exist.
     */
    public void setOffset(int x, int y, int width, int height) {
        offset.x = x;
        offset.y = y;
        offset.width = width;
        offset.height = height;
    }

    /**
     * Copies the fields instead of keeping the caller's rectangle. Null resets the offset to
     * zeros.
     */
    public void setOffset(Rectangle rect) {
        if (rect == null) {
            setOffset(0, 0, 0, 0);
        } else {
            setOffset(rect.x, rect.y, rect.width, rect.height);
        }
    }

    public void setResizable(boolean b) {}

    public void setTilingMode(int tileMode) {
        tilingMode = tileMode;
    }

    public void setTouched(boolean newTouched) {}

    public void setWallpaperImage(Image i) {
        setIcon(new ImageIcon(i));
    }

    public void updateOptions(AppxControlCache options) {
        AppxLabel op = (AppxLabel)options;

        setOpaque(op.isOpaque());
        setToolTipText(op.getToolTipText());
        setBackground(op.getBackground());
        setForeground(op.getForeground());
        setFont(op.getFont());
        // Because setDisabledIcon replaces the main icon, the setIcon call after it decides which
        // icon is kept.
        setDisabledIcon(op.getDisabledIcon());
        setIcon(op.getIcon());
        setText(op.getText());
        setBorder(op.getBorder());
        setEnabled(op.isEnabled());
        setHorizontalAlignment(op.getHorizontalAlignment());
        setVerticalAlignment(op.getVerticalAlignment());
        setHorizontalTextPosition(op.getHorizontalTextPosition());
        setVerticalTextPosition(op.getVerticalTextPosition());
        setOffset(op.getOffset());
    }

    /**
     * Does the same copy as the cache overload, reached through the AppxControl interface. A
     * control that is not an AppxLabel fails the cast.
     */
    public void updateOptions(AppxControl options) {
        AppxLabel op = (AppxLabel)options;

        setOpaque(op.isOpaque());
        setToolTipText(op.getToolTipText());
        setBackground(op.getBackground());
        setForeground(op.getForeground());
        setFont(op.getFont());
        setDisabledIcon(op.getDisabledIcon());
        setIcon(op.getIcon());
        setText(op.getText());
        setBorder(op.getBorder());
        setEnabled(op.isEnabled());
        setHorizontalAlignment(op.getHorizontalAlignment());
        setVerticalAlignment(op.getVerticalAlignment());
        setHorizontalTextPosition(op.getHorizontalTextPosition());
        setVerticalTextPosition(op.getVerticalTextPosition());
        setOffset(op.getOffset());
    }
}
