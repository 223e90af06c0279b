package com.mathworks.mlwidgets.help;

import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

public class DemoInfoUtils {

    private DemoInfoUtils() {
    }

    /* Return the given demo URL with the folder of the doc help file inserted as its full path. */
    public static String getAbsolutePath(String docHelpFile, String demoUrl) {
        return getAbsolutePath(docHelpFile, demoUrl, HelpUtils.getDemosDirectoryName());
    }

    public static String getAbsolutePath(String docHelpFile, String demoUrl, String locale) {
        return getAbsolutePath(docHelpFile, demoUrl, new String[] { locale });
    }

    public static boolean shouldShowDemoProduct(String productName) {
        return !HelpPrefs.isDocCenterProductFilterEnabled() || HelpPrefs.isInstalledProductSelected(productName);
    }

    public static String getDemoProductFullName(String product, String productType) {
        if (productType == null) {
            return product;
        }
        return ProductInfoUtils.appendCategoryToProductName(product, productType);
    }

    /**
     * Returns the file whose text is indexed for a demo: its page, else for an M-file demo the
     * published page of its source, else its .m or .mdl source; null for a demo run by callback.
     */
    public static String getFileToIndex(DemoInfoItem demo, boolean demoTestMode) {
        String type = demo.getType();
        if ("".equals(type)) {
            return "".equals(demo.getCallback()) && !"".equals(demo.getFilename()) ? demo.getFilename() : null;
        }
        String filename = demoTestMode ? demo.getFilename("ja") : demo.getFilename();
        if (!"".equals(filename)) {
            return filename;
        }
        String demosRoot = getDemosroot(demo.getXmlFilename(), demoTestMode);
        if ("M-file".equals(type)) {
            return getLocalizedFile(demosRoot + "/html/" + demo.getSource() + ".html", demoTestMode).getAbsolutePath();
        }
        if ("".equals(demo.getSource())) {
            return null;
        }
        for (String extension : new String[] { ".m", ".mdl" }) {
            File file = getLocalizedFile(demosRoot + "/" + demo.getSource() + extension, demoTestMode);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /* The folder of a demos.xml file, without a trailing "ja" folder in test mode. */
    private static String getDemosroot(String demosXmlFilename, boolean demoTestMode) {
        String demosdir = demosXmlFilename.substring(0, demosXmlFilename.length() - "/demos.xml".length());
        if (demoTestMode && (demosdir.endsWith("\\ja") || demosdir.endsWith("/ja"))) {
            demosdir = demosdir.substring(0, demosdir.length() - 3);
        }
        return demosdir;
    }

    /* In test mode, the file of the same name in a "ja" subfolder when there is one. */
    private static File getLocalizedFile(String filename, boolean demoTestMode) {
        File file = new File(filename);
        if (demoTestMode) {
            File localFile = new File(new File(file.getParentFile(), "ja"), file.getName());
            if (localFile.exists()) {
                return localFile;
            }
        }
        return file;
    }

    public static String getAbsolutePath(String docHelpFile, String demoUrl, String[] languageDirNames) {
        String path = demoUrl;
        if (docHelpFile != null) {
            // $docroot denotes a location inside the installed doc
            if (path.startsWith("$docroot")) {
                return path;
            }
            
            /* web URLs are returned unchanged */
            if (path.startsWith("http://") || path.startsWith("https://")) {
                return path;
            }

            String currentDocumentPath = new File(docHelpFile).getParent();
            // A trailing language folder is stripped first so the localized lookup below can add
            // the right one back.
            if (languageDirNames != null) {
                currentDocumentPath = removeLanguageDirNameFromPath(currentDocumentPath, languageDirNames);
            }
            String filepart = "";
            // Parses URL to see if it has an internal link.
            final String filename = HTMLUtils.getFilenameFromURL(path);
            if (!path.equals(filename)) {
                // There seems to be an internal link in the demoUrl.
                final int startOfTag = path.lastIndexOf('#');
                if (startOfTag != -1) {
                    filepart = path.substring(startOfTag);
                }
            }
            
            // possible substitute for localized folder
            path = getLocalizedDemoFilename(currentDocumentPath + File.separator + filename).concat(filepart);
        }
        return path;
    }

    private static String removeLanguageDirNameFromPath(String currentDocumentPath,
                                                        String[] languageDirNames) {
        for (String languageDirName : languageDirNames) {
            // Matches only when the language name is the last folder, with either separator; e.g.
            // "/a/b/en" gives "/a/b".
            Pattern pattern = Pattern.compile("(.*)[\\\\/]" + Pattern.quote(languageDirName) + "$");
            Matcher matcher = pattern.matcher(currentDocumentPath);
            if (matcher.matches()) {
                return matcher.group(1);
            }
        }
        return currentDocumentPath;
    }

    // return localized demo path (i.e., CurrentPath/en/DemoFile.html)
    public static String getLocalizedDemoFilename(String filename) {
        return getLocalizedDemoFilename(filename, HelpUtils.getDemosDirectoryName());
    }

    // return localized demo path (i.e., CurrentPath/en/DemoFile.html)
    public static String getLocalizedDemoFilename(String oldFn, String[] languageDirNames) {
        if (languageDirNames != null) {
            // Language folders are tried in order and the first existing file wins; if none exists
            // the original name is returned.
            for (String languageDirName : languageDirNames) {
                File oldFile = new File(oldFn);
                String newFn = oldFile.getParent();
                newFn = FilenameUtils.separatorsToSystem(newFn + "/" + languageDirName + "/" + oldFile.getName());
                File fileFn = new File(newFn);
                if (fileFn.exists()) {
                    return fileFn.getPath();
                }
            }
        }
        return oldFn;
    }
    
    public static String getDemosroot(final String fn, final String[] languageDirNames) {
        // Assumes fn ends with "/demos.xml"; e.g. "/x/en/demos.xml" gives "/x/en", then the
        // language folder is stripped.
        String demosroot = fn.substring(0,fn.length() - "/demos.xml".length());
        if (languageDirNames != null) {
            return removeLanguageDirNameFromPath(demosroot, languageDirNames);
        }
        else {
            return demosroot;
        }
    }
}
