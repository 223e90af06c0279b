/*
 * Turns a list of demos.xml files and an array of products into InstalledToolbox objects. The
 * constructor copies the files and indexes products by the folder that holds each product's file.
 * A first pass pairs each demos.xml with the nearest enclosing product folder, removing that
 * product from the index so that it is used only once. A second pass builds doc-only toolboxes for
 * the products left unmatched. Any toolbox whose construction throws is skipped, and the message
 * is printed only when logging is on.
 */
package com.mathworks.mlwidgets.help.addon;

import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.services.Prefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class InstalledToolboxFinder {
    private final Collection<File> fAllDemoXmlFiles;
    private final Map<File, Product> fToolboxDirProductMap;
    /**
     * Reset to false in the static block whenever the class loads, so logging is off unless
     * setLogging is called later.
     */
    private static boolean sLogging = false;
    static {
        // Deletes the stored preference if present; logging here is never read from preferences.
        removeLoggingPref();
        setLogging(sLogging);
    }

    InstalledToolboxFinder(final Collection<File> demoXmlFiles, final Product[] products) {
        // Null or empty input becomes an empty list, so the first pass simply does nothing.
        fAllDemoXmlFiles = loadAllDemoXmlFiles(demoXmlFiles);
        fToolboxDirProductMap = loadToolboxDirProductMap(products);
    }

    private static Collection<File> loadAllDemoXmlFiles(final Collection<File> demoXmlFiles) {
        final Collection<File> allDemoXmlFiles = new ArrayList<File>();
        if ((demoXmlFiles != null) && !demoXmlFiles.isEmpty()) {
            allDemoXmlFiles.addAll(demoXmlFiles);
        }
        return allDemoXmlFiles;
    }

    /**
     * Keys are parent folders of each product's file; two products in the same folder leave only
     * the later one. Products with a null or empty file name are left out, so they never reach
     * either pass.
     */
    private static Map<File, Product> loadToolboxDirProductMap(final Product[] products) {
        final Map<File, Product> toolboxDirProductMap = new HashMap<File, Product>();
        if ((products != null) && products.length > 0) {
            for (Product product : products) {
                final String filename = product.getFilename();
                if ((filename != null) && !filename.isEmpty()) {
                    final File installDir = new File(filename).getParentFile();
                    toolboxDirProductMap.put(installDir, product);
                }
            }
        }
        return toolboxDirProductMap;
    }

    /**
     * Runs both passes again on every call; each call produces a new collection.
     */
    public Collection<InstalledToolbox> getInstalledToolboxes() {
        final Collection<InstalledToolbox> installedToolboxes = findInstalledToolboxes();
        return Collections.unmodifiableCollection(installedToolboxes);
    }

    private Collection<InstalledToolbox> findInstalledToolboxes() {
        final Collection<InstalledToolbox> installedToolboxes = new ArrayList<InstalledToolbox>();
        // Demo-xml driven; matched products are removed from the product map
        for (File file : fAllDemoXmlFiles) {
            final Product product = findProductForDemoXmlFile(file);
            if (product == null) {
                final InstalledToolbox installedToolbox = buildInstalledToolbox(file);
                if (installedToolbox != null) {
                    installedToolboxes.add(installedToolbox);
                }
            }
            else {
                final InstalledToolbox installedToolbox = buildInstalledToolbox(product, file);
                if (installedToolbox != null) {
                    installedToolboxes.add(installedToolbox);
                }
            }
        }
        // Toolbox-directory driven, for the remaining products without a demos.xml file
        final Collection<Product> products = fToolboxDirProductMap.values();
        // Only products that no demos.xml claimed remain in the index here, and they get no
        // EXAMPLE entry.
        for (Product product : products) {
            final InstalledToolbox installedToolbox = buildInstalledToolbox(product, null);
            if (installedToolbox != null) {
                installedToolboxes.add(installedToolbox);
            }
        }
        return installedToolboxes;
    }

    private InstalledToolbox buildInstalledToolbox(final Product product, final File demosXml) {
        final String helpToc = product.getHelpLoc();
        final String fullName = product.getFullName();
        final String installDir = product.getFilename();
        if (demosXml == null) {
            return buildInstalledToolbox(helpToc, fullName, installDir);
        }
        return buildInstalledToolbox(helpToc, fullName, installDir, demosXml);
    }

    /**
     * Climbs from the demos.xml folder toward the file system root, so a demos.xml deep inside a
     * product folder still matches. Keys are compared with File.equals, which compares path text,
     * so a relative path and an absolute path for the same folder do not match.
     */
    private Product findProductForDemoXmlFile(final File demoXmlFile) {
        File installDir = demoXmlFile.getParentFile();
        while (installDir != null) {
            if (fToolboxDirProductMap.containsKey(installDir)) {
                // remove both returns the product and consumes it, so a second demos.xml under the
                // same folder is built from its own file instead.
                return fToolboxDirProductMap.remove(installDir);
            }
            installDir = installDir.getParentFile();
        }
        return null;
    }

    /**
     * Each wrapper turns the factory's checked exceptions and IllegalStateException into a null
     * result, which findInstalledToolboxes skips.
     */
    private InstalledToolbox buildInstalledToolbox(final File demosXml) {
        try {
            return InstalledToolbox.buildInstalledToolbox(demosXml);
        }
        catch (IOException | SAXException | ParserConfigurationException | IllegalStateException e) {
            log(e);
            return null;
        }
    }

    private InstalledToolbox buildInstalledToolbox(final String helpToc, final String fullName, final String installDir,
                                                   final File demosXml) {
        try {
            return InstalledToolbox.buildInstalledToolbox(helpToc, fullName, installDir, demosXml);
        }
        catch (IOException | SAXException | ParserConfigurationException | IllegalStateException e) {
            log(e);
            return null;
        }
    }

    private InstalledToolbox buildInstalledToolbox(final String helpToc, final String fullName, final String installDir) {
        try {
            return InstalledToolbox.buildInstalledToolbox(helpToc, fullName, installDir);
        }
        catch (IOException | SAXException | ParserConfigurationException | IllegalStateException e) {
            log(e);
            return null;
        }
    }

    public static void setLogging(final boolean isLogging) {
        sLogging = isLogging;
    }

    /**
     * Prints to standard error only the exception message, without the stack trace.
     */
    private static void log(final Throwable t) {
        if (sLogging) {
            System.err.println(InstalledToolboxFinder.class.getSimpleName() + " caught exception building InstalledToolbox. " +
                               t.getMessage());
        }
    }

    private static void removeLoggingPref() {
        final String prefName = "HelpLoggingFor3pDoc";
        if (Prefs.exists(prefName)) {
            Prefs.remove(prefName);
        }
    }
}
