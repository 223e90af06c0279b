// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import com.mathworks.util.Predicate;

import java.util.regex.Pattern;

/**
 * A file-name search: a glob pattern ('*' and '?'); text without a wildcard matches any name that
 * contains it.
 */
public class SearchCriteria implements Predicate<FileSystemEntry> {
    private final String fSearchText;
    private final String fSimplePattern;
    private final Pattern fPattern;

    public SearchCriteria(String searchText) {
        fSearchText = searchText == null ? "" : searchText.trim();
        fSimplePattern = fSearchText.isEmpty() ? "*" : fSearchText.contains("*") || fSearchText.contains("?") ? fSearchText : "*" + fSearchText + "*";
        StringBuilder regex = new StringBuilder();
        for (char c : fSimplePattern.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        fPattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
    }

    public String getSearchText() {
        return fSearchText;
    }

    public String getSimplePattern() {
        return fSimplePattern;
    }

    @Override
    public boolean accept(FileSystemEntry entry) {
        return fPattern.matcher(entry.getName()).matches();
    }

    @Override
    public String toString() {
        return fSearchText;
    }
}
