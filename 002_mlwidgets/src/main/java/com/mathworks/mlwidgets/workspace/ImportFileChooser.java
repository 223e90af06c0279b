/*
 * Builds one shared file chooser for importing data, once, when the class loads. It starts in the
 * current MATLAB directory, takes its title from the workspace resources, and offers a combined
 * filter followed by one filter per format group. The static methods show that chooser as an open
 * dialog over the frame that holds a given component, and then read the selected file and state
 * back from it. Because the chooser is static and shared, every caller sees the selection and
 * state left by the last dialog shown, so show the dialog before reading them.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;

import java.awt.Component;
import java.io.File;

import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public class ImportFileChooser {
    private static MJFileChooserPerPlatform sMJFCPP = null;

    static {

        // Passing false leaves this description bare, without an extension list. Its extensions
        // are exactly the union of the groups below, so a new format must be added both here and
        // to a group.
        ImportFileFilter recognized_extensions = new ImportFileFilter("Recognized Data Files",
                        new String[] { ".gif", ".cur", ".hdf", ".ico", ".jpg", ".jpeg", ".mat", ".avi", ".png", ".au", ".snd", ".wav", ".csv", ".xls", ".wk1", ".tif", ".tiff", ".txt", ".dat", ".dlm", ".tab", ".bmp", ".pcx" },
                        false);

        ImportFileFilter[] accepted_extensions = new ImportFileFilter[] {
                        new ImportFileFilter("CompuServe Graphics Interchange", new String[] { ".gif" }),
                        new ImportFileFilter("Cursor Format", new String[] { ".cur" }),
                        new ImportFileFilter("HDF or HDF-EOS", new String[] { ".hdf" }),
                        new ImportFileFilter("Icon Format", new String[] { ".ico" }),
                        new ImportFileFilter("JPEG Compilant", new String[] { ".jpg", ".jpeg" }),
                        new ImportFileFilter("MATLAB Data File", new String[] { ".mat" }),
                        new ImportFileFilter("Movie", new String[] { ".avi" }),
                        new ImportFileFilter("Portable Network Graphics", new String[] { ".png" }),
                        new ImportFileFilter("Sound", new String[] { ".au", ".snd", ".wav" }), 
                        new ImportFileFilter("Spreadsheet", new String[] { ".csv", ".xls", ".wk1" }),
                        new ImportFileFilter("Tagged Image File Format", new String[] { ".tif", ".tiff" }),
                        new ImportFileFilter("Text", new String[] { ".txt", ".dat", ".dlm", ".tab" }), 
                        new ImportFileFilter("Windows or OS/2 Bitmap", new String[] { ".bmp" }),
                        new ImportFileFilter("Zsoft Paintbrush", new String[] { ".pcx" }) };

        // The start directory is the working directory at the moment the class is first loaded,
        // not when each dialog opens.
        sMJFCPP = new MJFileChooserPerPlatform(MatlabPath.getCWD());
        sMJFCPP.setDialogTitle(WorkspaceResources.getResource( "dialog.import.title" ));

        // The combined filter is added first so that it comes before the per-format filters in the
        // chooser's list.
        sMJFCPP.addChoosableFileFilter(recognized_extensions);
        for (ImportFileFilter accepted_extension : accepted_extensions)
        {
            sMJFCPP.addChoosableFileFilter(accepted_extension);
        }
    }

    /**
     * Each instance holds one description and its extensions, and serves them both as a Swing
     * filter and as glob patterns.
     */
    private static class ImportFileFilter extends FileFilter implements
                    FilePatternFilter {

        private String fDescription;

        private String[] fExtensions;

        private boolean fShow;

        private ImportFileFilter(String aDescription, String[] aExtensions)
        {
            this(aDescription, aExtensions, true);
        }

        private ImportFileFilter(String aDescription, String[] aExtensions,
                        boolean aShowParens)
        {
            fDescription = aDescription;
            fExtensions = aExtensions;
            fShow = aShowParens;
        }

        public boolean accept(File aFile)
        {
            // Directories always pass so that the user can still browse into folders while a
            // filter is active.
            if (aFile.isDirectory())
            {
                return true;
            }
            else
            {
                boolean ok = false;
                String fName = aFile.getName();

                for (String fExtension : fExtensions)
                {
                    // The match is a case-sensitive suffix test, so "photo.JPG" fails ".jpg". With
                    // an empty extension array, ok stays false.
                    ok |= fName.endsWith(fExtension);
                }
                return ok;
            }
        }

        public String getDescription()
        {
            if (!fShow)
            {
                return fDescription;
            }
            else
            {
                String extensionStr;
                // With one extension the text is e.g. "Movie (*.avi)"; with several the entries
                // are joined by commas, e.g. "Sound (*.au, *.snd, *.wav)".
                if (this.fExtensions.length == 1)
                {
                    extensionStr = '*' + this.fExtensions[0];
                }
                else
                {
                    StringBuilder ext = new StringBuilder();
                    for (int i = 0; i < this.fExtensions.length; i++)
                    {
                        ext.append('*').append(this.fExtensions[i]);
                        if (i < this.fExtensions.length - 1)
                        {
                            ext.append(", ");
                        }
                    }
                    extensionStr = ext.toString();
                }
                return fDescription + " (" + extensionStr + ')';
            }
        }

        /**
         * Prefixes each extension with '*', so the Text filter yields {"*.txt", "*.dat", "*.dlm",
         * "*.tab"}.
         */
        public String[] getPatterns()
        {
            int l = this.fExtensions.length;
            String[] patts = new String[l];
            for (int i = 0; i < l; i++)
            {
                patts[i] = '*' + this.fExtensions[i];
            }
            return patts;
        }
    }

    /** Not instantiable. */
    private ImportFileChooser()
    {
    }

    /**
     * @deprecated Use
     *             {@link #showImportFileDialog(Component)} instead
     */
    @Deprecated
    public static void showImportFileDialog(Component aParent,
                                            ChangeListener aListener)
    {
        // Same as the single-argument overload, but passes the listener to the chooser along with
        // the dialog.
        sMJFCPP.showOpenDialog(MJFrame.getFrame(aParent), aListener);
    }

    public static void showImportFileDialog(Component aParent)
    {
        // The parent component is resolved to its enclosing frame before the dialog is shown.
        sMJFCPP.showOpenDialog(MJFrame.getFrame(aParent));
    }

    public static File getSelectedFile()
    {
        // Reads from the shared chooser, so the result belongs to whichever dialog was shown last.
        return sMJFCPP.getSelectedFile();
    }

    public static int getState()
    {
        return sMJFCPP.getState();
    }
}
