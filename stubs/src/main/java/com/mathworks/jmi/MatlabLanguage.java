// Stand-in for the host engine's language facts (com.mathworks.jmi.MatlabLanguage): keywords and valid names.
package com.mathworks.jmi;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class MatlabLanguage {
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "break", "case", "catch", "classdef", "continue", "else", "elseif", "end", "for", "function",
            "global", "if", "otherwise", "parfor", "persistent", "return", "spmd", "switch", "try", "while"));
    private static final int NAME_LENGTH_MAX = 63;

    private MatlabLanguage() {
    }

    public static boolean isKeyword(String word) {
        return KEYWORDS.contains(word);
    }

    /** A letter, then letters, digits or underscores, at most 63 characters, and not a keyword. */
    public static boolean isValidVariableName(String name) {
        return name != null && name.length() <= NAME_LENGTH_MAX && name.matches("[A-Za-z][A-Za-z0-9_]*")
                && !isKeyword(name);
    }
}
