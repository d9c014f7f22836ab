package view;

/**
 * The tab state shared by the AppxControlItems.
 */
public class AppxControlItemObj {
    private int tabable = 0;

    public int getTabable(Display parent) {
        return tabable;
    }

    public void setTabable(int tab) {
        tabable = tab;
    }

    public void setTabable(boolean tab) {
        tabable = tab ? 1 : 0;
    }
}
