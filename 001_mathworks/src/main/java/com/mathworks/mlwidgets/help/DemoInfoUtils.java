package com.mathworks.mlwidgets.help;

import com.mathworks.mlwidgets.html.HTMLUtils;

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

    public static String getAbsolutePath(String docHelpFile, String demoUrl, String[] languageDirNames) {
        String path = demoUrl;
        if (docHelpFile != null) {
            // $docroot denotes a location inside the installed doc
            if (path.startsWith("$docroot")) {
                return path;
            }
            
            /* web URLs are returned unchanged */
            if (path.startsWith("http://")) {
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
