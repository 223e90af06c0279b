package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlComponent;
import com.mathworks.html.SaveFileSelector;
import com.mathworks.html.Url;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;

import java.io.File;

import javax.swing.SwingUtilities;

class MatlabSaveFileSelector implements SaveFileSelector{
    private final HtmlComponent fParent;

    MatlabSaveFileSelector(HtmlComponent parent)
    {
        fParent = parent;
    }

    /**
     * Returns null unless the user approves the dialog.
     */
    public File selectFile()
    {
        String saveFilename = getDefaultFilenameForSaveAs();
        MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform(MatlabPath.getCWD());
        // Preselects the proposed name in the current MATLAB folder.
        fc.setSelectedFile(new File(saveFilename));
        FileExtensionFilter extensionFilter = new FileExtensionFilter(HTMLUtils.sRes.getString("filetype.html"),
                new String[]{"html", "htm"}, true);
        fc.addChoosableFileFilter(extensionFilter);
        fc.showSaveDialog(SwingUtilities.windowForComponent(fParent.getComponent()));

        // State 0 means the user approved the selection
        if (fc.getState() == MJFileChooserPerPlatform.APPROVE_OPTION) {
            return fc.getSelectedFile();
        }

        return null;
    }

    private String getDefaultFilenameForSaveAs(){
        String saveAsFilename = null;

        // Generate default filename based on URL for files, or title for dynamically set HTML text
        String url = fParent.getCurrentLocation();

        if (url != null) {
            if (!url.startsWith("text:")) {

                // This is *not* dynamically set HTML text. Try to use the url file portion
                try {
                    String[] filenameChunks = Url.parse(url).getBaseUrl().split("/");
                    return filenameChunks[filenameChunks.length - 1];
                } catch (Exception e) {
                    // Could not parse base url.  Ignore and generate name from title instead
                }
            } else {
                // This is dynamically set HTML text.  Generate name from title.
                String title = fParent.getTitle();
                if (title != null){
                    saveAsFilename = title + ".html";
                }
            }
        }

        // Reached for a null location, a base URL that fails to parse, or text content without a
        // title. Falls back to the title, then to "newfile.html".
        if (saveAsFilename == null  || saveAsFilename.length() == 0) {
            String title = fParent.getTitle();
            if (title != null) {
                saveAsFilename = title + ".html";
            } else {
                // No other options...
                saveAsFilename = "newfile.html";
            }
        }

        return saveAsFilename;
    }
}
