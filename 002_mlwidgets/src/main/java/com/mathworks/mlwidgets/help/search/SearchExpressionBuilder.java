/*
 * Parses a raw help-search string into a SearchExpression and stores it, plus any product filter,
 * on the given SearchCriteria. buildExpression scans tokens left to right. product: and ref:
 * tokens are handled at once, and NOT, OR and AND only set flags. Every other word that is not a
 * common word goes through buildUnaryTerms, which checks quoting and wildcards and picks the
 * concrete term class. The last plain term is held back until the next token shows whether it
 * joins an OR group, so the expression keeps typed order except for ref: terms, which are added as
 * soon as they are seen and can land before a held-back term.
 */
package com.mathworks.mlwidgets.help.search;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SearchExpressionBuilder implements SearchConstants  {


    /**
     * Operator matching is case-sensitive: only the upper-case AND, OR and NOT act as operators,
     * and other casings fall through to the plain-word path.
     */
    private static final String AND = "AND";
    private static final String OR = "OR";
    private static final String NOT = "NOT";
    /**
     * Both prefixes are matched case-insensitively, so "Product:" or "REF:" also work.
     */
    private static final String PRODUCT_PREFIX = "product:";
    private static final String REF_PAGE_PREFIX = "ref:";

    //search strings are from whitespace to whitespace or to the next quote
    //note that with whitespace the string must be in quotes!
    //parenthesis are not handled by this algorithm
    private static final Pattern sPattern = Pattern.compile("(\".+?\"|\\S+)");
    /**
     * Each token is lower-cased before lookup here; a match is not built as a term but still
     * clears the pending NOT and OR state.
     */
    private static Set<String> sCommonWords = new HashSet<String>();

    static {
        for (String COMMON_WORD : COMMON_WORDS) {
            sCommonWords.add(COMMON_WORD);
        }
    }


    static void buildExpression(String searchString, SearchCriteria searchCriteria)
            throws SearchStringParseException {
        SearchExpression searchExpression = new SearchExpression();
        // A token that starts with a quote but has no closing quote, such as "ab, fails the quoted
        // alternative and is matched as a plain run instead, so it later fails as mismatched
        // quotes.
        Matcher matcher = sPattern.matcher(searchString);

        //assume you can't or a not
        //or 2 nots next to each other
        //not at end of string
        //no nots in an orsearch term
        //a not just applies to the first item following it
        UnarySearchTerm[] unarySearchTerms = null;
        // Pending OR group; it stays open while tokens alternate with OR and is flushed to the
        // expression by the next plain term not preceded by OR, or at the end.
        OrSearchTerm orSearchTerm = null;
        // Set by NOT and cleared only in the plain-term branch, so product: and ref: tokens leave
        // it set; "NOT ref:x foo" gives a negated foo.
        boolean isNegated = false;
        // True only when the previous token was exactly OR, because it is reassigned after every
        // token.
        boolean isOr = false;
        while (matcher.find()) {

            String matchingString = matcher.group();
            if (matchingString.toLowerCase().startsWith(PRODUCT_PREFIX)) {
                String productString = matchingString.substring(PRODUCT_PREFIX.length());
                if (productString.length() > 0) {
                    // The text after the prefix is split on commas, e.g. "product:a,b" gives
                    // {"a","b"}; a bare "product:" is ignored. This happens at once, so the
                    // products stay on searchCriteria even if a later token throws.
                    searchCriteria.setProducts(productString.split(","));
                }

            } else if (matchingString.toLowerCase().startsWith(REF_PAGE_PREFIX)) {
                String functionName = matchingString.substring(REF_PAGE_PREFIX.length());
                // The function name skips buildUnaryTerms, so it keeps its case and punctuation,
                // and it goes straight into the expression ahead of any term still held in
                // unarySearchTerms.
                searchExpression.addSearchTerm(new ReferencePageSearchTerm(functionName));

            } else if (matchingString.equals(NOT)) {
                isNegated = true;
            } else {

                // For "a OR b": a is held, OR moves it into the group, and b then joins the group
                // because isOr is true.
                if (matchingString.equals(OR)) {
                    if (orSearchTerm == null) {
                        orSearchTerm = new OrSearchTerm();
                    }
                    // Moves the held-back term into the OR group and clears it, so a held term is
                    // not added again later.
                    if (unarySearchTerms != null) {
                        for (UnarySearchTerm unarySearchTerm : unarySearchTerms) {
                            orSearchTerm.addComponent(unarySearchTerm);
                        }
                        unarySearchTerms = null;
                    }
                } else if (!matchingString.equals(AND) && !sCommonWords.contains(matchingString.toLowerCase())) {
                    // May throw SearchStringParseException, which ends the whole parse before
                    // setExpression is reached.
                    UnarySearchTerm[] searchTerms = buildUnaryTerms(matchingString, isNegated);

                    // When the term does not follow OR, the open group and the held term are
                    // flushed, and the new terms are held in case an OR comes next. For "a b OR
                    // c": a is held, b flushes a and is held, OR moves b into a group, and c joins
                    // it, giving a, (b OR c).
                    if (!isOr) {
                        if (orSearchTerm != null) {
                            searchExpression.addSearchTerm(orSearchTerm);
                            orSearchTerm = null;
                        }
                        if (unarySearchTerms != null) {
                            for (UnarySearchTerm unarySearchTerm : unarySearchTerms) {
                                searchExpression.addSearchTerm(unarySearchTerm);
                            }
                        }
                        unarySearchTerms = searchTerms;
                    } else {
                        // isOr means an OR token just ran and created the group, so the new terms
                        // join it and nothing is held.
                        if (orSearchTerm != null) {
                            for (UnarySearchTerm searchTerm : searchTerms) {
                                orSearchTerm.addComponent(searchTerm);
                            }
                            unarySearchTerms = null;
                        }
                    }
                }
                // This also runs for OR, AND and common words, so any of them between NOT and a
                // term drops the negation; "NOT AND foo" gives an un-negated foo.
                isNegated = false;
            }
            isOr = matchingString.equals(OR);
        }

        // A group still open at the end, as from "a OR b", is added before any held terms.
        if (orSearchTerm != null) {
            searchExpression.addSearchTerm(orSearchTerm);
        }

        if (unarySearchTerms != null) {
            for (UnarySearchTerm unarySearchTerm : unarySearchTerms) {
                searchExpression.addSearchTerm(unarySearchTerm);
            }
        }
        searchCriteria.setExpression(searchExpression);
    }

    /**
     * Turns one token into unary terms: "plo*" gives a PartialWordSearchTerm "plo", "pl*t" a
     * WildcardSearchTerm, and "\"signal processing\"" an ExactPhraseSearchTerm. An array is
     * returned because an unquoted token with separators and a star splits into several terms.
     */
    private static UnarySearchTerm[] buildUnaryTerms(String matchingString, boolean isNegated)
            throws SearchStringParseException {
        // The length check sends a lone quote character on to the mismatched-quotes check instead
        // of stripping it as both the opening and the closing quote.
        if (matchingString.length() > 1
                && matchingString.startsWith("\"") && matchingString.endsWith("\"")) {

            if (matchingString.indexOf('*') > -1) {
                throw new SearchStringParseException(SearchStringParseException.WILDCARD_IN_EXACT_PHRASE);
            }
            // An empty pair "" strips to nothing and then fails with TOO_FEW_CHARS.
            matchingString = matchingString.substring(1, matchingString.length() - 1);
        }
        // A quote left at this point, as in ab"c, means the quotes did not pair up.
        if (matchingString.indexOf('"') > -1) {
            throw new SearchStringParseException(SearchStringParseException.MISMATCHED_QUOTES);
        }

        //replace everything except letters, numbers and wildcards with spaces
        matchingString = matchingString.replaceAll("[^\\p{L}\\p{N}\\*]+", " ").trim();
        // For example "+++" leaves nothing here.
        if (matchingString.length() == 0) {
            throw new SearchStringParseException(SearchStringParseException.TOO_FEW_CHARS);
        }

        if (matchingString.indexOf(' ') > -1) {

            // Only unquoted tokens reach this with a star, since quoted ones were rejected above.
            // Each word is parsed on its own: "foo-ba*" gives a Simple "foo" and a PartialWord
            // "ba". The pieces hold no spaces because runs were collapsed and trimmed, so each
            // recursive call returns one term, which is why [0] is taken.
            if (matchingString.indexOf('*') > -1) {
                String[] strings = matchingString.split("\\s");
                UnarySearchTerm[] searchTerms = new UnarySearchTerm[strings.length];
                for (int i = 0; i < strings.length; i++) {
                    searchTerms[i] = buildUnaryTerms(strings[i], isNegated)[0];
                }
                return searchTerms;

            } else {
                ExactPhraseSearchTerm exactPhraseSearchTerm = new ExactPhraseSearchTerm(
                        matchingString, isNegated);
                return new UnarySearchTerm[]{exactPhraseSearchTerm};
            }

        } else if (matchingString.indexOf('*') > -1) {

            if (matchingString.charAt(0) == '*') {
                throw new SearchStringParseException(SearchStringParseException.STARTS_WITH_WILDCARD);
            }
            // Counting stops at 2 because only "at least two non-star characters" matters; "a*"
            // and "a**" have one and are rejected.
            int count = 0;
            char[] chars = matchingString.toCharArray();
            for (int i = 0; i < chars.length && count < 2; i++) {
                if (chars[i] != '*') {
                    count++;
                }
            }

            if (count < 2) {
                throw new SearchStringParseException(SearchStringParseException.TOO_FEW_NONWILDCARD_CHARS);

            } else {

                // indexOf finds the first star, so this holds only when a single star is the last
                // character; "ab**" has its first star at 2 and becomes a WildcardSearchTerm.
                if (matchingString.indexOf('*') == matchingString.length() - 1) {
                    String text = matchingString.substring(0, matchingString.length() - 1);
                    return new UnarySearchTerm[]{new PartialWordSearchTerm(text, isNegated)};
                } else {
                    return new UnarySearchTerm[]{new WildcardSearchTerm(matchingString, isNegated)};
                }
            }
        } else {
            return new UnarySearchTerm[]{new SimpleSearchTerm(matchingString, isNegated)};
        }
    }
}
