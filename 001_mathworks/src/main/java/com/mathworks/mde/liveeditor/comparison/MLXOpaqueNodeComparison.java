package com.mathworks.mde.liveeditor.comparison;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mathworks.comparisons.compare.concr.BinaryComparison;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.source.impl.ZipEntrySource;
import com.mathworks.comparisons.util.Side;
import com.mathworks.mde.liveeditor.comparison.utilities.MLXComparisonUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;

public class MLXOpaqueNodeComparison {
    final private ListenableFuture<Boolean> identical;

    /**
     * Compares two opaque XML nodes.
     *
     * Each opaque node has a relationship ID which the given document relationship
     * maps resolve to the path of the stored object inside the file. The objects
     * at those paths are compared in binary form.
     *
     * @param difference
     *		The difference being compared.
     * @param leftFile
     *		The left file containing the stored objects.
     * @param rightFile
     *		The right file containing the stored objects.
     * @param leftDocumentRelationshipMap
     *		Mapping of the left relationship IDs to object paths.
     * @param rightDocumentRelationshipMap
     *		Mapping of the right relationship IDs to object paths.
     */
    public MLXOpaqueNodeComparison(TwoSourceDifference<LightweightNode> difference, final File leftFile, final File rightFile, final HashMap<String, String> leftDocumentRelationshipMap, final HashMap<String, String> rightDocumentRelationshipMap) {
        final LightweightNode leftNode = difference.getSnippet(Side.LEFT);
        final LightweightNode rightNode = difference.getSnippet(Side.RIGHT);
        // Wrapped in a future so callers get a ListenableFuture, but run is called right away, so
        // the result is ready once the constructor returns.
        ListenableFutureTask<Boolean> mlxOpaqueNodeComparisonTask = ListenableFutureTask.create(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                // Two missing nodes are treated as identical; a single missing node is a difference.
                if (leftNode == null && rightNode == null) {
                    return true;
                } else if (leftNode == null ^ rightNode == null) {
                    return false;
                }

                ZipEntrySource leftSource = createOpaqueNodeSource(leftNode, leftDocumentRelationshipMap, leftFile);
                ZipEntrySource rightSource = createOpaqueNodeSource(rightNode, rightDocumentRelationshipMap, rightFile);

                // Nodes without a relationshipId attribute cannot be compared by content; two such
                // nodes count as identical.
                if (leftSource == null && rightSource == null) {
                    return true;
                } else if (leftSource == null ^ rightSource == null) {
                    return false;
                }

                return BinaryComparison.compare(leftSource, rightSource);
            }
        });

        // Runs synchronously on the constructing thread; any exception is kept in the future and
        // surfaces from get, not here.
        mlxOpaqueNodeComparisonTask.run();
        this.identical = mlxOpaqueNodeComparisonTask;
    }

    private ZipEntrySource createOpaqueNodeSource(LightweightNode node, HashMap<String, String> documentRelationshipMap, File file) {
        // Assumes the node has a w:customXmlPr child; otherwise the loop throws
        // NullPointerException inside the task.
        LightweightNode customXmlPr = node.getChild("w:customXmlPr");
        String relationshipId = null;

        for (LightweightNode attribute: (List<LightweightNode>) (List) customXmlPr.getChildren()) {
            if (attribute.getTagName().equals("w:attr")) {
                // A w:attr without w:name throws here; only the first relationshipId is used.
                if(MLXComparisonUtils.getAttributeValue(attribute, "w:name").equals("relationshipId")) {
                    relationshipId = MLXComparisonUtils.getAttributeValue(attribute, "w:val");
                    break;
                }
            }
        }

        if (relationshipId == null) {
            return null;
        }

        // If the id is absent from the map, getPathFromRoot gets null and throws.
        String fullFilePath = getPathFromRoot(documentRelationshipMap.get(relationshipId));
        ZipEntry zipEntry = new ZipEntry(fullFilePath);
        // Zip entry is built by name only; the entry is located in the file later by the source.
        return new ZipEntrySource(file, file.getName(), zipEntry);
    }

    private String getPathFromRoot(String fileName) {
        // Drops everything up to the first slash, e.g. "/media/image1.png" gives
        // "media/image1.png"; with no slash, indexOf is -1 and the whole name is kept.
        return fileName.substring(fileName.indexOf("/") + 1);
    }

    /**
     * Returns a ListenableFuture containing the result of the binary comparison of
     * two difference XML nodes.
     *
     * @return
     *		A ListenableFuture containing the result of the comparison.
     */
    public ListenableFuture<Boolean> isIdentical() {
        return identical;
    }

}
