// Stand-in for the platform's com.mathworks.search class SearchStringParser, written from its callers.
package com.mathworks.search;

public class SearchStringParser {

    /** The expression of a typed search: each word must occur (quoted text as a phrase; * and ? as wildcards). */
    public static SearchExpression buildExpression(String text) throws SearchStringParseException {
        if (text == null || text.trim().isEmpty()) throw new SearchStringParseException("Empty search");
        java.util.List<SearchExpression> parts = new java.util.ArrayList<SearchExpression>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(text);
        while (m.find()) {
            if (m.group(1) != null) parts.add(new ExactPhraseSearchExpression(m.group(1), BooleanSearchOperator.MUST_OCCUR));
            else if (m.group(2).contains("*") || m.group(2).contains("?")) parts.add(new WildcardSearchExpression(m.group(2), BooleanSearchOperator.MUST_OCCUR));
            else parts.add(new SimpleSearchExpression(m.group(2), BooleanSearchOperator.MUST_OCCUR));
        }
        return parts.size() == 1 ? parts.get(0) : new CompoundSearchExpression(parts);
    }
}
