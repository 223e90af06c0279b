package com.mathworks.mlwidgets.explorer.providers;

import com.mathworks.matlab.api.explorer.FileInfo;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileWithAttributes;

/**
 * The default information display provider if no other providers are applicable. This class
 * simply returns an empty FileInfo.
 */
public final class DefaultInfoProvider implements FileInfoProvider
{
    public boolean isApplicable(FileWithAttributes file)
    {
        return true;
    }

    public FileInfo getFileInfo(FileWithAttributes file)
    {
        // An empty info with no content, so any file gets a result when no other provider applies.
        return new FileInfo(null, null);
    }
}
