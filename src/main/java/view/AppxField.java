package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;

import doc.TokenCacheEntry;

/**
 * Implements an input field. A token field offers the values of its token
 * group instead and keeps its size in the screen painter.
 */
public class AppxField extends JComboBox implements AppxControl {
    private Rectangle bounds;
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private Display parent;
    private boolean token = false;

    public AppxField(Display disp, int x, int y, int width, int height) {
        parent = disp;
        setCellBounds(x, y, width, height);
        setEditable(true);
        // a plain field has no list to open
        for (int i = 0; i < getComponentCount(); i++) {
            if (getComponent(i) instanceof JButton) {
                getComponent(i).setVisible(false);
            }
        }
    }

    /** Offers the values of the entry; the field then takes no typed text. */
    public void setTokens(TokenCacheEntry entry) {
        token = true;
        setEditable(false);
        for (int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setVisible(true);
        }
        Enumeration values = entry.getTokenElements();
        while (values.hasMoreElements()) {
            addItem(values.nextElement());
        }
    }

    /** A plain field's text fills the field: its hidden list button keeps no room. */
    public void doLayout() {
        super.doLayout();
        if (!token) {
            Insets in = getInsets();
            getEditor().getEditorComponent().setBounds(in.left, in.top,
                getWidth() - in.left - in.right, getHeight() - in.top - in.bottom);
        }
    }

    public boolean isResizable() {
        return !token;
    }

    public void setEditBackground(Color color) {
        if (color != null) {
            setBackground(color);
            getEditor().getEditorComponent().setBackground(color);
        }
    }

    public String getAppxText() {
        return (String) getEditor().getItem();
    }

    public void setAppxText(String str) {
        setSelectedItem(str);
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
        offset = (rect == null) ? new Rectangle(0, 0, 0, 0) : new Rectangle(rect);
    }

    public Point getLocation() {
        return AppxControlUtils.cellLocation(parent, bounds, offset);
    }

    public Dimension getPreferredSize() {
        return AppxControlUtils.cellSize(parent, bounds, offset);
    }
}
