/*
 * Classifies a MATLAB code file by its first line that is neither blank nor a '%' comment. A line
 * starting with "function" gives FUNCTION, one starting with "classdef" gives CLASS, and any other
 * line gives SCRIPT. Empty or comment-only files and read failures also give SCRIPT.
 */
package com.mathworks.mlwidgets.explorer.providers;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class MFileTypeFinder {
    private MFileTypeFinder() {
    }

    public static MFileType findMFileType(File target) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(MLFileUtils.getNonLockingInputStream(target)));
            String line;
            while ((line = reader.readLine()) != null) {
                // For example, lines "  % help", "", "classdef Foo" skip the first two and return
                // CLASS on the third. Only the trimmed line start is checked.
                if (line.trim().length() != 0 && !line.trim().startsWith("%")) {
                    if (line.trim().startsWith("function")) {
                        return MFileType.FUNCTION;
                    } else if (line.trim().startsWith("classdef")) {
                        return MFileType.CLASS;
                    } else {
                        return MFileType.SCRIPT;
                    }
                }
            }
        } catch (IOException e) {
            // A read error is logged only while the file still exists. A file that has vanished
            // quietly counts as a script.
            if (target.exists()) {
                Log.logException(e);
            }
            return MFileType.SCRIPT;
        } finally {
            // The reader is closed on every path, including the early returns from inside the
            // loop.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                if (target.exists()) {
                    Log.logException(e);
                }
            }
        }

        return MFileType.SCRIPT;
    }
}
