package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;

import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Encapsulates the criteria used to generate a list of search results.
 */
public class SearchCriteria implements Predicate<Document>{
    private final String fSimplePattern;
    private final List<Pattern> fPatterns = new Vector<Pattern>();

    /**
     * Contructor. Accepts <code>pattern</code>, a 'glob' style pattern (using '*' wildcard).
     * A pattern without '*' matches names containing it.
     * @param pattern search pattern.
     */
    public SearchCriteria(final String pattern){
        // A null pattern leaves no compiled patterns, so accept matches everything and
        // getSimplePattern returns null.
        if (pattern != null){
            StringBuffer regex = new StringBuffer();
            StringBuilder simple = new StringBuilder();
            int p = 0;
            while (p < pattern.length()){
                // Splits on '*'. Literal runs are quoted with \Q..\E so characters such as '.' or
                // '(' match literally.
                final int p1 = pattern.indexOf('*', p);
                if (p1 == p){
                    regex.append(".*");
                    simple.append("*");
                    p ++; // eat it
                } else if (p1 == -1){
                    regex.append("\\Q"); // quote remaining symbols
                    regex.append(pattern.substring(p));
                    regex.append("\\E");
                    simple.append(pattern.substring(p));
                    p = pattern.length();
                } else {
                    regex.append("\\Q"); // quote symbols up to the wildcard
                    regex.append(pattern.substring(p, p1));
                    regex.append("\\E.*");
                    simple.append(pattern.substring(p, p1));
                    simple.append("*");
                    p = p1 + 1;
                }
            }
            // Without a wildcard, the match is a substring match. For example, "abc" becomes regex
            // .*\Qabc\E.* and simple pattern *abc*.
            if (!pattern.contains("*")){
                final StringBuffer tmp = new StringBuffer();
                tmp.append(".*");
                tmp.append(regex);
                tmp.append(".*");
                regex = tmp;
                simple.insert(0, '*');
                simple.append('*');
            } else if (PlatformInfo.isWindows() && pattern.equals("*.*")){
                // hack for windows - it handle *.* as if it was *
                final StringBuffer tmpRegex = new StringBuffer();
                tmpRegex.append(".*");
                regex = tmpRegex;
            }
            fSimplePattern = simple.toString();
            // Matching is case-insensitive and must cover the whole name.
            fPatterns.add(Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE));
        } else {
            fSimplePattern = null;
        }
    }

    /** Accept document if pattern matches to document's name */
    public boolean accept(final Document document){
        // An empty pattern list means no criteria, so every document is accepted.
        if (fPatterns.isEmpty()) return true;
        for (Pattern pattern : fPatterns) {
            if (pattern.matcher(document.getName()).matches()) {
                return true;
            }
        }
        return false;
    }

    /** @return simple pattern (e.g. "foo*ba*r") */
    public String getSimplePattern() {
        return fSimplePattern;
    }
}
