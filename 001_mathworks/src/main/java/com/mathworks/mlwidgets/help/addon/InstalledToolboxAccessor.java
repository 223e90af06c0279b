/*
 * Hands out one shared accessor object and lists the third-party toolboxes that do not belong to
 * add-on documentation. The accessor listens for changes to the demo path, to product info and to
 * the DocLocation help setting, and any such change marks it invalid. The next getInstance call
 * then unregisters the stale object's listeners and builds a new one. getInstalledToolboxes itself
 * is static: it scans demo files and product info afresh on every call, through
 * InstalledToolboxFinder, and then drops toolboxes whose doc root sits under a given add-on help
 * folder.
 */
package com.mathworks.mlwidgets.help.addon;

import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.util.productinfo.InfoListener;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class InstalledToolboxAccessor {
    // Singleton, instantiated on demand
    private static InstalledToolboxAccessor sInstance = null;
    private final InfoListener fProductInfoListener;
    private final SettingListener fHelpSettingListener;
    private final ActionListener fDemoListener;
    /**
     * Cleared by any of the three listeners; it never returns to true, because a fresh instance
     * replaces the cleared one.
     */
    private boolean fValid = true;

    private InstalledToolboxAccessor() {
        fDemoListener = new DemoListener();
        DemoPath.addActionListener(fDemoListener);
        fProductInfoListener = new ProductInfoListener();
        ProductInfoUtils.registerInfoListener(fProductInfoListener);
        fHelpSettingListener = new HelpSettingsListener();
        HelpPrefs.addHelpSettingsListeners(fHelpSettingListener, "DocLocation");
    }

    /**
     * Synchronized on the class, so that concurrent callers cannot both build an instance and
     * leave extra listeners registered.
     */
    public synchronized static InstalledToolboxAccessor getInstance() {
        if (!isValidInstance()) {
            createInstance();
        }
        return sInstance;
    }

    public synchronized static void invalidateCache() {
        if (sInstance != null) {
            sInstance.invalidate();
        }
    }

    private static boolean isValidInstance() {
        return sInstance != null && sInstance.fValid;
    }

    private static void createInstance() {
        // The old instance's listeners are removed before it is replaced, so that invalidated
        // instances do not stay registered with the three sources.
        if (sInstance != null) {
            removeListeners();
        }
        sInstance = new InstalledToolboxAccessor();
    }

    private static void removeListeners() {
        ProductInfoUtils.unregisterInfoListener(sInstance.fProductInfoListener);
        HelpPrefs.removeHelpSettingsListeners(sInstance.fHelpSettingListener, "DocLocation");
        DemoPath.removeActionListener(sInstance.fDemoListener);
    }

    // Returns all installed third-party toolboxes, filtering out those under AddOn doc roots
    public static Collection<InstalledToolbox> getInstalledToolboxes(final Collection<File> addOnDocRoots) {
        final Collection<File> demosXmlFiles = DemoPath.getDemoFiles();
        final Product[] productInfo = ProductInfoUtils.getAllProductsInMatlabSimulinkGroupInfo();
        final InstalledToolboxFinder toolboxFinder = new InstalledToolboxFinder(demosXmlFiles, productInfo);
        final Collection<InstalledToolbox> installedToolboxes = toolboxFinder.getInstalledToolboxes();
        return Collections.unmodifiableCollection(getToolboxesNotUnderAddOnDocRoots(installedToolboxes, addOnDocRoots));
    }

    private static Collection<InstalledToolbox> getToolboxesNotUnderAddOnDocRoots(
        final Iterable<InstalledToolbox> installedToolboxes, final Collection<File> addOnDocRoots) {
        final Collection<InstalledToolbox> filteredToolboxes = new ArrayList<InstalledToolbox>();
        for (InstalledToolbox toolbox : installedToolboxes) {
            if (!isFileUnderAlternateDocRoot(toolbox.getLocalDocRoot(), addOnDocRoots)) {
                filteredToolboxes.add(toolbox);
            }
        }
        return filteredToolboxes;
    }

    /**
     * Walks up from the file, or from its parent when it is not a directory, and asks at each
     * level whether a sibling "help" folder exists and is one of the add-on roots. For
     * /a/b/help/ug it checks /a/b/help/ug/help, then /a/b/help/help, then /a/b/help. Matching uses
     * File.equals, so the roots must be spelled the same way as these built paths.
     */
    private static boolean isFileUnderAlternateDocRoot(File file, final Collection<File> addOnDocRoots) {
        if (!file.isDirectory()) {
            file = file.getParentFile();
        }
        while (file != null) {
            final File helpDir = new File(file, "help");
            if (helpDir.exists() && addOnDocRoots.contains(helpDir)) {
                return true;
            }
            file = file.getParentFile();
        }
        return false;
    }

    private class ProductInfoListener implements InfoListener {
        @Override
        public void infoChanged(Product[] products) {
            invalidate();
        }
    }

    private class HelpSettingsListener extends SettingAdapter {
        @Override
        public void settingChanged(SettingChangeEvent event) {
            InstalledToolboxAccessor.this.invalidate();
        }
    }

    private class DemoListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent event) {
            InstalledToolboxAccessor.this.invalidate();
        }
    }

    /**
     * Synchronized on the instance, not the class; it only clears the flag, and rebuilding waits
     * for the next getInstance.
     */
    private synchronized void invalidate() {
        fValid = false;
    }
}
