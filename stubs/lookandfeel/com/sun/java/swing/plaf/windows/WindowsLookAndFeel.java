/*
 * Stand-in for the Windows look and feel, which the JDK ships on Windows only.
 * It is the cross-platform (Metal) look under the Windows name, so that
 * AppxLookAndFeel builds and installs here; its icons/ are blank placeholders.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {

    public String getName() {
        return "Windows";
    }

    public String getID() {
        return "Windows";
    }

    public String getDescription() {
        return "Stand-in for the Windows look and feel";
    }

    /** As on a platform other than Windows. */
    public boolean isSupportedLookAndFeel() {
        return false;
    }
}
