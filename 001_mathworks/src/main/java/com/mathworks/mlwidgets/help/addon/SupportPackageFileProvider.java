package com.mathworks.mlwidgets.help.addon;

import com.mathworks.mlwidgets.help.AddOnFileProvider;

import java.io.File;
import java.util.Collection;

/**
 * Provides the help files of a support package.
 */
public interface SupportPackageFileProvider extends AddOnFileProvider{
    
    /**
     * @return the collection of support package files.
     */
    public Collection<File> getAddOnFiles();
    
}
