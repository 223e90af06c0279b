/*
 * Classifies an M-file by reading its text, parsing it with MTree, and translating the parser's
 * file type through a static table filled at class load.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.io.IOException;
import java.util.HashMap;

public class MFileTypeFinder {
    private MFileTypeFinder() {
    }

    /**
     * Maps four MTree.FileType values one-to-one onto MFileType.
     */
    private static HashMap<MTree.FileType, MFileType> map = new HashMap<MTree.FileType, MFileType>();

    static {
        map.put(MTree.FileType.ScriptFile, MFileType.SCRIPT);
        map.put(MTree.FileType.FunctionFile, MFileType.FUNCTION);
        map.put(MTree.FileType.ClassDefinitionFile, MFileType.CLASS);
        map.put(MTree.FileType.Unknown, MFileType.UNKNOWN);
    }

    public static MFileType findMFileType(final FileSystemEntry fileSystemEntry) {
        try {
            // Reads and parses the whole file on each call; nothing is cached here.
            final String text = FileSystemUtils.readText(fileSystemEntry);
            final MTree parse = MTree.parse(text);
            final MTree.FileType fileType = parse.getFileType();
            return map.get(fileType);
        } catch (IOException err) {
            return MFileType.UNKNOWN;
        }
    }
}
