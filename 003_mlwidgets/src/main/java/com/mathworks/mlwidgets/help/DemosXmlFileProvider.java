package com.mathworks.mlwidgets.help;

import java.io.File;
import java.util.Collection;

/**
 * An object which can provide a {@link Collection} of {@link File}
 * objects, each of which is a {@code demos.xml} file.
 *
 */
public interface DemosXmlFileProvider extends AddOnFileProvider {
    
    /**
     * Returns the {@code demos.xml} files.
     *
     * @return a collection of {@code demos.xml} {@link File} objects.
     */
    Collection<File> getDemoFiles();
}
