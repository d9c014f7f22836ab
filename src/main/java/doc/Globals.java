/*
 * Keeps one shared instance of the client's settings: repaint level, font size, control font
 * adjustment and three cache directory paths, reached through getGlobals. The values are plain
 * fields that are set and read without any checks.
 */
package doc;

/**
 * The values shared by the whole client, set from the parameters.
 */
public class Globals {

    /**
     * Created when the class loads, so getGlobals never returns null.
     */
    private static Globals globals = new Globals();

    private int repaintLevel = 0;
    private int initFontSize = 12;
    private int widgetFontAdjust = 0;
    /**
     * The paths start as null. With a null resource cache path, ResourceCacheEntry's File resolves
     * its name against the working directory.
     */
    private String cachePath;
    private String tokenCachePath;
    private String resourceCachePath;

    public static Globals getGlobals() {
        return globals;
    }

    public void setRepaintLevel(int level) {
        repaintLevel = level;
    }

    /** The font size of the view. */
    public int getInitFontSize() {
        return initFontSize;
    }

    public void setInitFontSize(int size) {
        initFontSize = size;
    }

    /** Added to the font size of the controls. */
    public int getWidgetFontAdjust() {
        return widgetFontAdjust;
    }

    public void setWidgetFontAdjust(int adjust) {
        widgetFontAdjust = adjust;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String path) {
        cachePath = path;
    }

    public String getTokenCachePath() {
        return tokenCachePath;
    }

    public void setTokenCachePath(String path) {
        tokenCachePath = path;
    }

    public String getResourceCachePath() {
        return resourceCachePath;
    }

    public void setResourceCachePath(String path) {
        resourceCachePath = path;
    }
}
