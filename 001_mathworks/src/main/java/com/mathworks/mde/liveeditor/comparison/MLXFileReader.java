/*
 * Turns an MLX file into a flat collection of comparison parts by reading it as an OPC package and
 * recording each package part's name as both its ID and its path. The Factory is the route that
 * fills a reader: it constructs one and then clears and reads its parts, so a reader built with
 * the constructor alone reports no parts. A separate static helper rereads the package to collect
 * the relationships of its document part. Read failures surface as an IOException carrying a
 * localized message with the file's absolute path.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.opc.OPCReader;
import com.mathworks.comparisons.opc.Part;
import com.mathworks.comparisons.opc.PartBuilder;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.mlx.OpcUtils;
import com.mathworks.services.opc.OpcPackage;
import com.mathworks.services.opc.OpcPart;
import com.mathworks.services.opc.OpcRelationship;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang.Validate;

public class MLXFileReader implements OPCReader 
{
    private final File mlxFile;

    private final Collection<Part> parts = new ArrayList<>();

    // Resource bundle.
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");

    /**
     * Get the relationships corresponding to the package's document part. 
     */
    @SuppressWarnings("unchecked")
    public static Collection<OpcRelationship> getDocumentRelationships(final File mlxFile)
        throws IOException
    {
        final Collection<OpcRelationship> relationships = new ArrayList<>();
        final OpcPackage dataPackage = doRead(mlxFile);
        // The List<OpcPart> cast adapts the untyped getParts result. Non-OpcPart elements would fail
        // here.
        for (final OpcPart part : (List<OpcPart>) dataPackage.getParts()) {
            final String partName = part.getPartName();
            // Only the part whose name equals the document part URI contributes, so the result is
            // empty when no part matches; each of its relationships is cast to OpcRelationship.
            if (partName.equals(OpcUtils.getDocumentPartUri())) {
                for (final Object rel : part.getRelationships()) {
                    relationships.add((OpcRelationship)rel);
                }
            }
        }
        return relationships;
    }

/**
 * Construct a reader to extract the contents of an MLX file. 
 */
    public MLXFileReader(final File mlxFile)
    {
        // Validate.notNull throws IllegalArgumentException for a null file, so later reads never
        // receive null.
        Validate.notNull(mlxFile);
        this.mlxFile = mlxFile;
    }
    
    @Override
    public Collection<Part> getParts() 
    {
        // Returns a copy, so callers cannot change the reader's own list.
        return new ArrayList<>(parts);
    }

    public static class Factory implements OPCReader.Factory 
    {
        @Override
        public OPCReader create(final File file) throws IOException 
        {
            final MLXFileReader reader = new MLXFileReader(file);
            reader.processFile();
            return reader;
        }
    }

    private void processFile() throws IOException
    {
        // Clearing first means a repeated run replaces the parts rather than appending duplicates.
        clearParts();
        readParts();
    }

    private void clearParts()
    {
        parts.clear();
    }

    @SuppressWarnings("unchecked")
    private void readParts() throws IOException
    {
        final OpcPackage dataPackage = doRead(mlxFile);
        for (final OpcPart part : (List<OpcPart>) dataPackage.getParts()) {
            final PartBuilder partBuilder = new PartBuilder();
            // Parts are listed flat, each with an empty parent.
            partBuilder.setParent("");
            partBuilder.setID(part.getPartName());
            partBuilder.setPath(part.getPartName());
            
            parts.add(partBuilder.build());
        }
    }

    private static OpcPackage doRead(final File mlxFile)
        throws IOException
    {
        OpcPackage dataPackage = null;
        try {
            dataPackage = MlxFileUtils.read(mlxFile);
        }
        catch (final Exception e) {
            throw new IOException(
                MessageFormat.format(BUNDLE.getString("error.loading"), mlxFile.getAbsolutePath()), e);
        }
        return dataPackage;
    }
}
