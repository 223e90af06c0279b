package com.mathworks.mlwidgets.html;

/**
 * Listener used to determine the real filename of a link target
 * when the file is actually in a jar.
 */
public interface JarFileLinkListener
{
    /**
     * Retrieve the real filename for the link target.
     * @return the real filename.
     */
    String getRealFilename(String anchorText, String contextParam);
}
