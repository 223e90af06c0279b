package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Custom MATLAB UI class for Open Dialog used for Import of data files.
 * <p>
 * A set of dialog specific settings are implemented for this UI.
 */
public class ImportFileChooser {
    private static ImportFileFilter sAllRecognizedTypes;
    private static ImportFileFilter[] sFilters = new ImportFileFilter[0];
    private static MJFileChooserPerPlatform sMJFCPP;
    private static boolean sIsInitialized = false;

    private ImportFileChooser() {
    }

    /**
     * Falls back to an empty start directory when MATLAB is unavailable.
     */
    private static void initialize() {
        //Get the current working directory
        String cwd = "";
        if (Matlab.isMatlabAvailable()) {
            cwd = MatlabPath.getCWD();
        }

        MJFileChooserPerPlatform lFC = new MJFileChooserPerPlatform(cwd);
        lFC.setDialogTitle(WorkspaceResources.getResource("dialog.import.title"));
        
        sMJFCPP = lFC;
        sIsInitialized = true;
    }

    /**
     * File filter that matches files by extension and can list the
     * extensions in its description.
     */
    private static class ImportFileFilter extends FileFilter implements FilePatternFilter {
        private String fDescription;
        private String[] fExtensions;
        private boolean fShow;

        private ImportFileFilter(String description, String[] extension) {
            this(description, extension, true);
        }

        private ImportFileFilter(String description, String[] extension, boolean show) {
            fDescription = description;
            fExtensions = extension;
            fShow = show;
        }

        public boolean accept(File f) {
            if (f.isDirectory())
                return true;
            boolean res = false;
            String lFName = f.getName();

            // Matches by plain name suffix and is case-sensitive; directories always pass so the
            // user can navigate.
            for (String s : fExtensions)
                res |= lFName.endsWith(s);

            return res;
        }

        public String getDescription() {
            // do not display the extensions when they are not to be shown
            if (!fShow)
                return fDescription;

            // display extension under format specification
            // display only the one extension...
            String extensionString;
            // One extension shows as "Label (*.ext)", several as "Label (*.a, *.b)".
            if (fExtensions.length == 1) {
                extensionString = '*' + fExtensions[0];
            }
            // ...or all of them if not just one
            else {
                StringBuilder extensions = new StringBuilder();
                for (int i = 0, n = fExtensions.length; i < n; i++) {
                    extensions.append('*').append(fExtensions[i]);
                    if (i < n - 1)
                        extensions.append(", ");
                }
                extensionString = extensions.toString();
            }
            StringBuilder description = new StringBuilder();
            description.append(fDescription).append(" (").append(extensionString).append(')');
            return description.toString();
        }

        public String[] getPatterns() {
            int nExts = fExtensions.length;
            String[] patterns = new String[nExts];
            for (int i = 0; i < nExts; ++i)
                patterns[i] = '*' + fExtensions[i];
            return patterns;
        }
    }

    /** call to set up the drop-down values */
    public static void setupExtensionsForDropDown(String allRecognizedLabel, Object[] labels, Object[] extensions) {
        // create the set of extensions, loop over sets of extensions...
        List<String> extensionList = new ArrayList<String>();
        if (extensions != null && extensions.length > 0) {
            // Skips the last extension set, so the all-recognized filter covers every set except
            // the final one.
            for (int i = 0; i < extensions.length - 1; i++) {
                String[] someExtensions = (String[]) extensions[i];
                Collections.addAll(extensionList, someExtensions);
            }
        }

        // ...then convert to array
        String[] allRecognizedExt = extensionList.toArray(new String[extensionList.size()]);
        sAllRecognizedTypes = new ImportFileFilter(allRecognizedLabel, allRecognizedExt, false);

        // Returns null when labels or extensions are null, and the loop below would then throw;
        // extensions must have at least as many entries as labels.
        sFilters = createImportFileFiltersForExtensions(labels, extensions);

        if (!sIsInitialized || sMJFCPP == null) 
            initialize();

        // Replaces any earlier filters so repeated setup calls do not accumulate duplicates.
        sMJFCPP.getChoosableFileFilterList().clear();
        sMJFCPP.addChoosableFileFilter((FileFilter) sAllRecognizedTypes);

        for (ImportFileFilter filter : sFilters) {
            sMJFCPP.addChoosableFileFilter((FileFilter) filter);
        }
    }

    private static ImportFileFilter[] createImportFileFiltersForExtensions(Object[] labels, Object[] extensions) {
        ImportFileFilter[] result = null;
        if (labels != null && extensions != null) {
            result = new ImportFileFilter[labels.length];
            for (int i = 0; i < labels.length; i++) {
                result[i] = new ImportFileFilter((String) labels[i], (String[]) extensions[i]);
            }
        }
        return result;
    }

    /** Process extension strings to get from ArrayList to list display. */
    @SuppressWarnings("unused")
    private static String extStringProcess(String[] originalStrings) {
        String listString = "";
        if (originalStrings != null) {
            final String COMMA_SPACE = ", ";
            String commaSpace = COMMA_SPACE;
            for (int i = 0; i < originalStrings.length; i++) {
                if (i == originalStrings.length - 1)
                    commaSpace = "";
                listString = listString.concat('"' + originalStrings[i] + '"' + commaSpace);
            } // end for
        }
        return listString;

    }

    /** 
     * Show the import dialog, or initialize the chooser if it is not yet set up.
     */
    public static void showImportFileDialog(final Component ownerCompNEED_NOT_BE_NULL) {
        // The first call only creates the chooser and shows no dialog; the dialog appears on later
        // calls.
        if ((!sIsInitialized) || (sMJFCPP == null)) {
            initialize();
        } else {
            //Set the current dir
            sMJFCPP.setCurrentDirectory(new File(MatlabPath.getCWD()));
            sMJFCPP.showOpenDialog(MJFrame.getFrame(ownerCompNEED_NOT_BE_NULL));
        }
    }
    
    public static File getSelectedFile() {
        // Initializes on demand so this never fails when called before any dialog was shown.
        if ((!sIsInitialized) || (sMJFCPP == null)) {
            initialize();
        }

        return sMJFCPP.getSelectedFile();
    }
    
    public static int getState() {
        if ((!sIsInitialized) || (sMJFCPP == null)) {
            initialize();
        }

        return sMJFCPP.getState();
    }
}
