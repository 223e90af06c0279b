// Stand-in for the comparison framework's package reader (com.mathworks.comparisons.opc), written from its callers.
package com.mathworks.comparisons.opc;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/** Reads the parts of a package file (a zip with XML parts). */
public interface OPCReader {
    Collection<Part> getParts();

    interface Factory {
        OPCReader create(File file) throws IOException;
    }
}
