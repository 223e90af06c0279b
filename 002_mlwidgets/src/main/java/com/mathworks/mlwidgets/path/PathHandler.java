/*
 * Builds a default search path from the .phl list files under the installation root and applies it
 * by evaluating a path('...') command. restoreDefaultPath passes the result of
 * getDefaultPathArgument to setPath. getDefaultPathArgument calls getAllData, which finds the .phl
 * files, sorts them into five groups by file-name prefix and reads each group in turn; it then
 * calls removeDups on the result. The root folder and the two folders derived from it are cached
 * after the first scan. The five file lists are rebuilt on every scan, and readPhlFile resolves
 * entries against the cached root, so getAllData must set the root before any file is read.
 */
package com.mathworks.mlwidgets.path;

import com.mathworks.jmi.Matlab;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Path related utility class for PathBrowser use.
 */
public class PathHandler {

    /**
     * Set on the first getAllData call, together with the toolbox and toolbox/local/path folders
     * derived from it; readPhlFile resolves every .phl line against this root.
     */
    private static String sMatlabroot = null;
    private static File   sToolboxDir = null;
    private static File   sPathDir    = null;

    private static boolean sInstalled = false;

    /**
     * Groups filled by getPhlFiles; getAllData concatenates them in this order (matlab, simulink,
     * stateflow, rtw, all others), which fixes the order of the resulting path.
     */
    private static Vector sMatlabPhls   = null;
    private static Vector sSimulinkPhls = null;
    private static Vector sStateflowPhls = null;
    private static Vector sRtwPhls = null;
    private static Vector sToolboxPhls = null;

    private static int PATH_ARGUMENT = 1;
    private static Matlab fMatlab = null;

    /**
     * If Matlab is available, set path to the given string Argument
     * @return success.
     */
    static boolean setPath(String thePathArgument) {
        boolean success = false;
        if (Matlab.isMatlabAvailable()) {
            // Returns false without evaluating anything when no session is available or the
            // argument is null or empty, as happens when getAllData found no session.
            if (thePathArgument != null && !thePathArgument.equals("")) {
                if (fMatlab == null) {
                    fMatlab = new Matlab();
                }
                StringBuffer pathOptions = new StringBuffer();
                pathOptions.append("path('");
                // The argument goes through quoteSingleQuotes before it is placed between the
                // single quotes of path('...').
                pathOptions.append(StringUtils.quoteSingleQuotes(thePathArgument));
                pathOptions.append("');");
                fMatlab.evalNoOutput(pathOptions.toString());
                // Success means only that the command was handed to evalNoOutput; its outcome is
                // not inspected.
                success = true;
            }
        }
        return success;
    }

    /**
     * Set the path to the Matlab/toolbox default.
     * @return success.
     */
    public static boolean restoreDefaultPath() {
        // Yields false whenever getDefaultPathArgument returns null.
        return setPath(getDefaultPathArgument());
    }

    /**
     * Helper function to return String.
     * @return String argument for default path.
     */
    private static String getDefaultPathArgument() {
        String thePathArgument = null;
        StringBuffer origSettings = getAllData();
        if (origSettings != null) {
            // Converts the newline-terminated entries into one path.separator-joined string with
            // repeats dropped.
            origSettings = removeDups(origSettings);
            thePathArgument = origSettings.toString();
        }
        return thePathArgument;
    }

    /**
     * Get the path information from the PHL files and StringBuffer it up.
     * @return StringBuffer with entire path contents.
     */
    private static StringBuffer getAllData () {
        StringBuffer allData = null;

        if (Matlab.isMatlabAvailable()) {
            if (sMatlabroot == null) {
                sMatlabroot = Matlab.matlabRoot();
                sToolboxDir = new File(sMatlabroot, "toolbox");
                sPathDir = new File(new File(sToolboxDir, "local"), "path");
            }
            // The lists are replaced on every call so that a second restore does not re-read files
            // found by an earlier scan.
            sMatlabPhls = new Vector(25);
            sSimulinkPhls = new Vector(10);
            sStateflowPhls = new Vector(10);
            sRtwPhls = new Vector(10);
            sToolboxPhls = new Vector(10);
            // When toolbox/local/path exists only its .phl files are used; otherwise each
            // immediate subfolder of toolbox is searched.
            if (sPathDir.exists())
            {
                getPhlFiles(sPathDir);
            } else {
                getDeepPhlFiles(sToolboxDir);
            }
            allData = new StringBuffer();

            for (int i=0; i < sMatlabPhls.size(); i++) {
                allData.append(readPhlFile((File)sMatlabPhls.elementAt(i)));
            }

            for (int i=0; i < sSimulinkPhls.size(); i++) {
                allData.append(readPhlFile((File)sSimulinkPhls.elementAt(i)));
            }

            for (int i=0; i < sStateflowPhls.size(); i++) {
                allData.append(readPhlFile((File)sStateflowPhls.elementAt(i)));
            }

            for (int i=0; i < sRtwPhls.size(); i++) {
                allData.append(readPhlFile((File)sRtwPhls.elementAt(i)));
            }
            for (int i=0; i < sToolboxPhls.size(); i++) {
                allData.append(readPhlFile((File)sToolboxPhls.elementAt(i)));
            }
        }
        return allData;
    }

    private static void getDeepPhlFiles(File theParent) {
        // Each name is resolved against sToolboxDir, not theParent, so this gives the intended
        // files only when called with sToolboxDir, as getAllData does.
        String[] tb_dirs = theParent.list();
        for (int i = 0; i < tb_dirs.length; i++) {
            File tb_dir = new File(sToolboxDir, tb_dirs[i]);
            if (tb_dir.isDirectory()) {
                getPhlFiles(tb_dir);
            }
        }
    }

    private static void getPhlFiles(File theParent) {
        String[] phlFiles = theParent.list();
        for (int i = 0; i < phlFiles.length; i++) {
            // Only names ending in .phl are taken; e.g. "simulink.phl" goes to the Simulink group
            // and "signal.phl" to the general group. Order within a group follows File.list, which
            // guarantees no order.
            if (phlFiles[i].endsWith(".phl")) {
                File phlFile = new File(theParent, phlFiles[i]);
                // Prefix tests are case-sensitive and tried in this order, so the first matching
                // prefix decides the group.
                if (phlFiles[i].startsWith("matlab")) {
                    sMatlabPhls.addElement(phlFile);
                } else {
                    if (phlFiles[i].startsWith("simulink")) {
                        sSimulinkPhls.addElement(phlFile);
                    } else {
                        if (phlFiles[i].startsWith("stateflow")) {
                            sStateflowPhls.addElement(phlFile);
                        } else {
                            if (phlFiles[i].startsWith("rtw")) {
                                sRtwPhls.addElement(phlFile);
                            } else {
                                sToolboxPhls.addElement(phlFile);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Read the passed in .phl file entries and make a big StringBuffer out of them
     * @param phlFile, helper for reading .phl files.
     * @return big string buffer.
     */
    private static String readPhlFile(File phlFile) {
        StringBuffer origPath = new StringBuffer();

        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(phlFile));
        } catch (FileNotFoundException fnfe) {}

        // A file that cannot be opened contributes an empty string instead of failing the whole
        // scan.
        if (in == null) {
            return origPath.toString();
        }

        try {
            String line;
            while ((line = in.readLine())  != null) {
                line = line.trim();
                if (PlatformInfo.isWindows()) {
                    // On Windows forward slashes become backslashes before the line is resolved
                    // relative to the root.
                    line = line.replace('/', '\\');
                }
                File dir = new File(sMatlabroot, line);
                // The empty-string test matters because an empty line resolves to the root itself,
                // which is a directory and would otherwise be added.
                if (dir.isDirectory() && !line.equals("")) {
                    // Every kept entry is absolute and ends with '\n', the delimiter removeDups
                    // splits on.
                    origPath.append(dir.getAbsolutePath() + "\n");
                }
            }
            if (in != null) {
                in.close();
            }
        } catch (IOException ioe) {}
        return(origPath.toString());
    }

    /**
     * Destructive duplicate entry routine.
     * @param origSettings, helper for removing duplicate path entries from given string.
     * @return StringBuffer with dups removed.
     **/
    private static StringBuffer removeDups(StringBuffer origSettings)
    {
        // The character count bounds the entry count, because each entry uses at least its
        // terminating newline.
        String[] pathEntries = new String[origSettings.length()];
        StringBuffer cleanList = new StringBuffer();

        int pointer = 0;
        int numberOfEntries = 0;
        String allSettings = origSettings.toString();
        // Splits on '\n'; any text after the last newline is not kept.
        int nlIndex = allSettings.indexOf('\n', 0);
        while (nlIndex != -1) {
            pathEntries[numberOfEntries++] = allSettings.substring(pointer, nlIndex);
            pointer = nlIndex + 1;
            nlIndex = allSettings.indexOf('\n', pointer);
        }

        // Turns the count into the index of the last entry, which is why the loops use <=; empty
        // input gives -1 and an empty result.
        numberOfEntries--;

        // Pairwise, case-insensitive scan: the first occurrence survives and later ones are
        // nulled, e.g. "C:\a" then "c:\A" keeps only "C:\a".
        for (int index1 = 0; index1 <= numberOfEntries; index1++) {
            if (pathEntries[index1] != null) {
                for (int index2 = index1 + 1;
                    index2 <= numberOfEntries;
                    index2++) {
                    if (pathEntries[index1].equalsIgnoreCase(pathEntries[index2])) {
                        pathEntries[index2] = null;
                    }
                }
            }
        }

        for (int index = 0; index <= numberOfEntries; index++) {
            if (pathEntries[index] != null) {
                // Every surviving entry, the last one included, is followed by path.separator,
                // e.g. "a;b;" on Windows.
                cleanList.append(pathEntries[index] +
                    System.getProperty("path.separator"));
            }
        }

        return(cleanList);
    }
}
