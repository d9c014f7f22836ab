/*
 * Customises the Windows look and feel. After the inherited defaults are built, it replaces the
 * file chooser and file view icons with GIF resources.
 */
package view;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;

/**
 * Implements the Appx look and feel
 */
public class AppxLookAndFeel extends WindowsLookAndFeel {
    public AppxLookAndFeel() {
        super();
    }

    /**
     * Reports support on every platform, so this look and feel can be installed outside Windows.
     */
    public boolean isSupportedLookAndFeel() {
        return true;
    }

    protected void initComponentDefaults(UIDefaults table) {
        // The table must be filled first so the icon entries set below overwrite the inherited
        // values for the same keys.
        super.initComponentDefaults(table);

        changeDefault(table, "FileChooser.newFolderIcon",
                "icons/NewFolder.gif");
        changeDefault(table, "FileChooser.upFolderIcon",
                "icons/UpFolder.gif");
        changeDefault(table, "FileChooser.homeFolderIcon",
                "icons/HomeFolder.gif");
        changeDefault(table, "FileChooser.detailsViewIcon",
                "icons/DetailsView.gif");
        changeDefault(table, "FileChooser.listViewIcon",
                "icons/ListView.gif");
        changeDefault(table, "FileView.directoryIcon",
                "icons/Directory.gif");
        changeDefault(table, "FileView.fileIcon",
                "icons/File.gif");
        changeDefault(table, "FileView.computerIcon",
                "icons/Computer.gif");
        changeDefault(table, "FileView.hardDriveIcon",
                "icons/HardDrive.gif");
        changeDefault(table, "FileView.floppyDriveIcon",
                "icons/FloppyDrive.gif");
    }

    private void changeDefault(UIDefaults table, String key, String value) {
        // Drops any inherited value for the key before the new icon is stored under it.
        table.remove(key);
        // makeIcon loads the path lazily as a resource relative to the WindowsLookAndFeel class,
        // so these GIFs must sit under that package.
        table.put(key, LookAndFeel.makeIcon(WindowsLookAndFeel.class, value));
    }
}
