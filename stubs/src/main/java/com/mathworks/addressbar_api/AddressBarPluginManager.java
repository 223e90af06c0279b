// Stand-in for the platform's address-bar plug-in API (com.mathworks.addressbar_api), written from its callers.
package com.mathworks.addressbar_api;

import com.mathworks.jmi.MLFileIconUtils;

import java.awt.Image;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The address-bar plug-ins: each maps its root folder to a friendly name and icon. No plug-in is
 * installed in this desktop, so paths map to themselves and folders get their system icon.
 */
public final class AddressBarPluginManager {
    private static final AddressBarPluginManager sInstance = new AddressBarPluginManager();

    private final List<AddressBarAPI> fPlugins = new ArrayList<AddressBarAPI>();

    private AddressBarPluginManager() {
    }

    public static AddressBarPluginManager getInstance() {
        return sInstance;
    }

    public synchronized List<AddressBarAPI> getCustomRoots() {
        return new ArrayList<AddressBarAPI>(fPlugins);
    }

    private synchronized AddressBarAPI findRoot(Path path) {
        for (AddressBarAPI plugin : fPlugins) {
            if (plugin.isEnabled() && path.startsWith(plugin.getLocation())) {
                return plugin;
            }
        }
        return null;
    }

    public Icon getLocationIcon(Path path) {
        return getLocationIcon(path, false);
    }

    /** The plug-in's icon for its root (or, with subfolders, anything below it); else the folder's icon. */
    public Icon getLocationIcon(Path path, boolean includeSubfolders) {
        AddressBarAPI root = findRoot(path);
        if (root != null && root.hasIcon() && (includeSubfolders || path.equals(root.getLocation()))) {
            Image image = root.getIcon();
            return new ImageIcon(image);
        }
        return MLFileIconUtils.getFileIcon(path.toFile(), true);
    }

    /** The path with a plug-in root replaced by its friendly name. */
    public Path mapRealPathToFriendlyPath(Path realPath) {
        AddressBarAPI root = findRoot(realPath);
        if (root == null) {
            return realPath;
        }
        Path friendly = realPath.getFileSystem().getPath(root.getDisplayName());
        return friendly.resolve(root.getLocation().relativize(realPath));
    }

    /** The path with a friendly root name replaced by the real folder. */
    public synchronized Path mapFriendlyPathToRealPath(Path friendlyPath) {
        for (AddressBarAPI plugin : fPlugins) {
            Path name = friendlyPath.getFileSystem().getPath(plugin.getDisplayName());
            if (plugin.isEnabled() && friendlyPath.startsWith(name)) {
                return plugin.getLocation().resolve(name.relativize(friendlyPath).toString());
            }
        }
        return friendlyPath;
    }
}
