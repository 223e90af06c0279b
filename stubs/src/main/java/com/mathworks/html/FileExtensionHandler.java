// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Hands files and web locations with the given extensions to a file opener instead of showing them. */
public class FileExtensionHandler implements LightweightRequestHandler {

    public interface FileOpener {
        void openFile(File file);

        void openWebUrl(WebUrl url);
    }

    private static FileOpener sDefaultOpener;
    private final List<String> fExtensions;

    public FileExtensionHandler(String[] extensions) {
        fExtensions = Arrays.asList(extensions);
    }

    public static void setDefaultFileOpener(FileOpener opener) {
        sDefaultOpener = opener;
    }

    public boolean handled(Url url) {
        if (sDefaultOpener == null || url == null) {
            return false;
        }
        String base = url.getBaseUrl();
        int dot = base.lastIndexOf('.');
        String ext = dot >= 0 && dot > base.lastIndexOf('/') ? base.substring(dot + 1).toLowerCase(Locale.ENGLISH) : "";
        if (!fExtensions.contains(ext)) {
            return false;
        }
        if (url instanceof FileUrl) {
            sDefaultOpener.openFile(((FileUrl) url).getFile());
            return true;
        } else if (url instanceof WebUrl) {
            sDefaultOpener.openWebUrl((WebUrl) url);
            return true;
        }
        return false;
    }
}
