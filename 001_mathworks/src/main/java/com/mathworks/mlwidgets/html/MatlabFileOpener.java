/*
 * Opens files and web URLs for FileExtensionHandler by calling MATLAB functions through MatlabMCR:
 * web with -browser for URLs, and open for files.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.FileExtensionHandler;
import com.mathworks.html.WebUrl;
import com.mathworks.jmi.MatlabMCR;

import java.io.File;
import java.io.IOException;

class MatlabFileOpener implements FileExtensionHandler.FileOpener {
    public void openWebUrl(WebUrl url) {
        // Specify -browser so the URL is opened in the system browser.
        Object[] params = {url.toString(), "-browser"};
        new MatlabMCR().fevalConsoleOutput("web", params);
    }

    public void openFile(File file){
        Object[] params = createFileParams(file);
        new MatlabMCR().fevalConsoleOutput("open", params);
    }

    private static Object[] createFileParams(File file){
        try {
            return new Object[] { file.getCanonicalPath() };
        }
        catch (IOException e) {
            return new Object[] { file.getAbsolutePath() };
        }
    }
}
