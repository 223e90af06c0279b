package com.mathworks.mlwidgets.html;

import com.mathworks.html.NavigableLightweightBrowser;
import com.mathworks.html.SaveFileSelector;
import com.mathworks.html.Url;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * An implementation of SaveFileSelector for lightweight browser implementations
 * that shows a file chooser starting in the MATLAB current folder.
 */
public class NavigableLightweightBrowserMatlabSaveFileSelector implements SaveFileSelector {

    private final NavigableLightweightBrowser fNavigableLightweightBrowser;

    /**
     * @param navigableLightweightBrowser the NavigableLightweightBrowser we're saving for
     */
    public NavigableLightweightBrowserMatlabSaveFileSelector(final NavigableLightweightBrowser navigableLightweightBrowser) {
        this.fNavigableLightweightBrowser = navigableLightweightBrowser;
    }


    /**
     * Prompts the user to select a file.
     *
     * @return The file the user wants to save under.
     */
    @Override
    public File selectFile() {
        final String defaultFilenameForSaveAs = getDefaultFilenameForSaveAs();

        // The chooser starts in the MATLAB current folder, with the last segment of the page URL
        // proposed as the file name.
        final MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform(MatlabPath.getCWD());
        fc.setSelectedFile(new File(defaultFilenameForSaveAs));
        fc.addChoosableFileFilter(new FileExtensionFilter(HTMLUtils.sRes.getString("filetype.html"), //$NON-NLS-1$
                new String[]{"html", "htm"}, //$NON-NLS-1$ //$NON-NLS-2$
                true));
        fc.showSaveDialog(SwingUtilities.windowForComponent(fNavigableLightweightBrowser.getComponent()));
        // Returns null when the user cancels or the dialog closes without approval.
        if (fc.getState() == JFileChooser.APPROVE_OPTION) {
            return fc.getSelectedFile();
        } else {
            return null;
        }
    }

    private String getDefaultFilenameForSaveAs() {
        String filename = null;
        final String currentLocation = fNavigableLightweightBrowser.getHistoryNavigator().getCurrentLocation().toString();
        if (currentLocation != null) {
            // "text:" locations have no file name to borrow, so they get a fixed default.
            if (!currentLocation.startsWith("text:")) { //$NON-NLS-1$
                try {
                    final Url url = Url.parse(currentLocation);
                    String shortName = url.getBaseUrl();
                    final String[] tokens = shortName.split("/"); //$NON-NLS-1$
                    // For example, a base URL ending in "/doc/index.html" gives "index.html". A
                    // URL ending in "/" gives an empty string, returned as-is.
                    return tokens[tokens.length - 1];
                } catch (Exception ignore) {
                    // Do nothing, we're computing a default value here.
                }
            } else {
                filename = "default.html"; //$NON-NLS-1$
            }
        }
        // Also reached when URL parsing throws, leaving filename null.
        if (filename == null || filename.length() == 0) {
            filename = "newfile.html"; //$NON-NLS-1$
        }
        return filename;
    }
}
