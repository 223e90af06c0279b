package com.mathworks.mlwidgets.help;

import java.io.File;
import java.util.Collection;

/**
 * Provides the demos.xml files to insert into the doc map.
 *
 * This class provides a set of demos.xml files that should be inserted into the doc map.  Generally,
 * these files are the subset of the demos.xml files found on the search path.  These files are
 * scanned for demos that are then inserted into the doc map so that they are searchable from Doc
 * Center.
 */
public interface DemosXmlFileProvider {

    /**
     * Gets the demos.xml files that should be inserted into the doc map.
     */
    public Collection<File> getDemoFiles();

}
