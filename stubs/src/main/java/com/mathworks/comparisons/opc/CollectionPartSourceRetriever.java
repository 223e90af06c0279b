// Stand-in for the comparison framework's part retriever (com.mathworks.comparisons.opc), written from its callers.
package com.mathworks.comparisons.opc;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/** The parts of a source's package file, read by the reader that the factory makes. */
public class CollectionPartSourceRetriever {
    private final OPCReader.Factory readerFactory;

    public CollectionPartSourceRetriever(OPCReader.Factory readerFactory) {
        this.readerFactory = readerFactory;
    }

    public Collection<PartComparisonSource> getParts(ComparisonSource source) throws IOException {
        final File file = source.getPropertyValue(CSPropertyReadableLocation.getInstance());
        Collection<PartComparisonSource> result = new ArrayList<PartComparisonSource>();
        for (final Part part : readerFactory.create(file).getParts()) {
            result.add(new PartComparisonSource() {
                @Override
                public Part getPart() { return part; }

                @Override
                public File getFile() { return file; }
            });
        }
        return result;
    }
}
