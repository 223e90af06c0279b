/*
 * Lazily computes and caches data about one file: an MTree parse tree, plus a short and a detailed
 * description read through MLFileUtils. Each getter computes its value on the first call and keeps
 * it, but a null result is not cached and is computed again on the next call. loadDetailPanelData
 * warms the tree and the short description. Both descriptions have a leading file name stripped by
 * trimFileName.
 */
package com.mathworks.mlwidgets.explorer.providers;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.explorer.ExtraInfo;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.widgets.text.mcode.MTree;

import java.io.File;
import java.io.IOException;

/**
 * Provider of additional information about files and folders being browsed in the Current Folder browser.
 */
public final class H1ExtraInfo implements ExtraInfo {

    private final File fFile;
    /**
     * A null cached value means it has not been computed yet, or its last computation returned
     * null.
     */
    private MTree fMTree;
    private String fDesc;
    private String fDetailDesc;

    public H1ExtraInfo(final File file) {
        fFile = file;
    }

    public MTree getMTree() throws IOException {
        if (fMTree == null) {
            fMTree = MTree.parse(fFile);
        }
        return fMTree;
    }

    public String getFileDescription() throws IOException {
        if (fDesc == null) {
            fDesc = trimFileName(MLFileUtils.getH1Line(fFile));
        }
        return fDesc;
    }

    public String getDetailedDescription() throws IOException {
        if (fDetailDesc == null) {
            fDetailDesc = trimFileName(MLFileUtils.getMDesc(fFile));
        }
        return fDetailDesc;
    }

    /**
     * Ignores the values and only fills the caches; the detailed description is left to load on
     * demand.
     */
    public Status loadDetailPanelData() throws IOException {
        getMTree();
        getFileDescription();
        return Status.COMPLETED;
    }

    private String trimFileName(final String description) {
        if (description == null) {
            return null;
        }
        final String trimed = description.trim();
        // The match ignores case. For example, with foo.m, the text "FOO.M does x" becomes "does
        // x".
        if (trimed.toUpperCase().startsWith(fFile.getName().toUpperCase())) {
            return trimed.substring(fFile.getName().length()).trim();
        }
        // Requiring iStr > 0 means a name with no dot, or with only a leading dot, skips the
        // extension-less check.
        final int iStr = fFile.getName().lastIndexOf('.');
        if (iStr > 0) {
            final String fileNamePlain = fFile.getName().substring(0, iStr);
            // With foo.m, "foo computes" becomes "computes". "foo(x) computes" keeps its original
            // text, because the rest after the name starts with "(".
            if (trimed.toUpperCase().startsWith(fileNamePlain.toUpperCase()) && !trimed.substring(fileNamePlain.length()).trim().startsWith("(")) {
                return trimed.substring(fileNamePlain.length()).trim();
            }
        }
        // Returns the untrimmed original rather than the whitespace-trimmed copy.
        return description;
    }

}
