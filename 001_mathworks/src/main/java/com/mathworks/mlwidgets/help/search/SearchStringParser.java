package com.mathworks.mlwidgets.help.search;

import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.CompoundSearchExpression;
import com.mathworks.search.ExactPhraseSearchExpression;
import com.mathworks.search.PartialWordSearchExpression;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchField;
import com.mathworks.search.SearchStringParseException;
import com.mathworks.search.SimpleSearchExpression;
import com.mathworks.search.UnarySearchExpression;
import com.mathworks.search.WeightedSearchField;
import com.mathworks.search.WildcardSearchExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds {@link SearchExpression}s and {@link SearchCriteria} objects corresponding to a search
 * string, by parsing it/broking it up into seach terms.
 */
public class SearchStringParser {

    private static final String AND = "AND";
    private static final String OR = "OR";
    private static final String NOT = "NOT";
    
    /**
     * U+3000 is the ideographic space. adjustSearchString turns it into an ASCII space so that \S+
     * in SEARCH_TERM_PATTERN splits on it as it does on ordinary whitespace.
     */
    private static final char JAPANESE_FULL_WIDTH_CHAR = 0x3000;

    // All characters other than spaces and colons, followed by a colon
    private static final String FIND_SEARCH_FIELD_REGEXP = "(?:([^:\\s]*):)?";
    /**
     * Alternatives are tried in order. A parenthesised group with no nested parentheses, or a
     * double-quoted phrase, is kept as one term, and anything else splits on whitespace. An
     * unclosed quote therefore falls through to \S+ and is caught later as MISMATCHED_QUOTES.
     */
    private static final String SEARCH_TERM_REGEXP = "(\\([^\\(\\)]+\\)|\"[^\"]+\"|\\S+)";
    private static final Pattern SEARCH_TERM_PATTERN = Pattern.compile(SEARCH_TERM_REGEXP);

    /*
     * (?:([+-])\()?
     * Either a very pattern of the form "(SEARCH TERM(s) PATTERN)", where group 1 will be
     * + or -, or nothing.
     * 
     * (?:([^:\s]*):)?
     * Zero or 1 search fields - start with anything but whitespace and colons, end with a colon.
     * 
     * (\([^\(\)]+\)|"[^"]+"|\S+)
     * This is SEARCH_TERM_REGEXP.
     * 
     * \)?
     * Either ")" or nothing.
     */
    private static final Pattern SEARCH_EXPRESSION_PATTERN = Pattern
            .compile("(?:([+-])\\()?" + FIND_SEARCH_FIELD_REGEXP + SEARCH_TERM_REGEXP + "\\)?");
    
    // ";?([+-]?)(\w+)(?:,([\d\.]+))?"
    // An optional semi-colon, an optional plus/minus, a word, and an optional comma-separated weight
    private static final Pattern SEARCH_FIELD_PATTERN = Pattern
            .compile(";?([+-]?)(\\w+)(?:,([\\d\\.]+))?");

    /**
     * The entries are compared against terms lower-cased, so a matching term is skipped in any
     * case unless it is quoted or part of a phrase.
     */
    private static final Set<String> sCommonWords = new HashSet<String>();
    static {
        sCommonWords.addAll(Arrays.asList(SearchConstants.COMMON_WORDS));
    }

    private SearchStringParser() {
    }

    /**
     * Build a {@link SearchCriteria} out of the given search string.
     * 
     * @param searchString
     *            The bit the user typed into the Search field
     * @return A {@link SearchCriteria}
     * @throws SearchStringParseException
     *             If the string was invalid: it had too few, too many, or no... known search fields
     *             or search terms.
     */
    public static SearchCriteria buildSearchCriteria(String searchString)
            throws SearchStringParseException {
        SearchExpression expression = buildExpression(searchString);
        return new SearchCriteria(expression);
    }

    public static SearchCriteria buildDocSearchCriteria(String searchString)
            throws SearchStringParseException {
        SearchFieldProvider searchFieldProvider = new SearchFieldProvider() {
            public SearchField getSearchField(String fieldName) {
                return DocSearchField.getFieldByName(fieldName);
            }
        };

        return buildSearchCriteria(searchString, searchFieldProvider);
    }

    public static SearchCriteria buildDemoSearchCriteria(String searchString)
            throws SearchStringParseException {
        SearchFieldProvider searchFieldProvider = new SearchFieldProvider() {
            public SearchField getSearchField(String fieldName) {
                return DemoSearchField.getFieldByName(fieldName);
            }
        };

        return buildSearchCriteria(searchString, searchFieldProvider);
    }

    /**
     * Builds a {@link SearchCriteria} based on the given search string, using the given search
     * field provider.  This applies the following formatting rules:
     * 
     * A weight may be specified for a search field as follows:
     *  ";TOKEN_FIELD,<weight>".
     *  
     * A required field may be specified as follows:
     *  ";+TOKEN_FIELD"
     *  
     * A subtractive (i.e. a search results must /not/ have this field) may be specified as follows:
     *  ";-TOKEN_FIELD"
     * 
     * @param searchString The "raw" search string.
     * @param provider Provides a {@link SearchField} for a String in the search string that is
     * deemed to be a search field name.
     * @throws SearchStringParseException
     */
    public static SearchCriteria buildSearchCriteria(String searchString, SearchFieldProvider provider)
            throws SearchStringParseException {
        // Every match yields one expression. Group 1 is the "+(" or "-(" prefix, group 2 the field
        // list before the colon, and group 3 the term.
        Matcher m = SEARCH_EXPRESSION_PATTERN.matcher(searchString);

        List<SearchExpression> expressions = new ArrayList<SearchExpression>();
        while (m.find()) {
            BooleanSearchOperator compoundModifer = getBooleanSearchOperator(m.group(1));
            WeightedSearchField[] searchFields = getSearchFields(m.group(2), provider);
            // Outer parentheses are stripped so that "+(a b)" parses its inner text "a b" as a
            // full search string. The cast selects the SearchField... overload, so
            // WeightedSearchField is used here only as a SearchField.
            expressions.add(buildExpression(m.group(3).replaceAll("^\\((.*)\\)$", "$1"),
                    compoundModifer, (SearchField[]) searchFields));
        }

        // A single match is used directly rather than being wrapped. With no matches, an empty
        // CompoundSearchExpression is built.
        if (expressions.size() == 1) {
            return new SearchCriteria(expressions.get(0));
        } else {
            return new SearchCriteria(new CompoundSearchExpression(expressions));
        }
    }

    /**
     * Builds a single {@link SearchExpression} for a particular search string. Multiple
     * SearchExpression objects may be built from the same string; {@link CompoundSearchExpression}
     * then combines them into a single one.
     * 
     * @param searchString
     *            The bit the user typed into the Search field
     * @param searchFields
     *            The specific {@link SearchField}s to apply this expression to.
     * @return A SearchExpression
     * @throws SearchStringParseException
     *             If the string was invalid: it had too few, too many, or no... known search fields
     *             or search terms.
     */
    public static SearchExpression buildExpression(String searchString,
            BooleanSearchOperator compoundModifier, SearchField... searchFields)
            throws SearchStringParseException {
        // Operator and fields are applied to the top-level expression only, and they overwrite
        // whatever operator buildExpression(String) set on it.
        SearchExpression expression = buildExpression(searchString);
        expression.setBooleanOperator(compoundModifier);
        if (searchFields != null) {
            for (SearchField field : searchFields) {
                expression.addSearchField(field);
            }
        }

        return expression;
    }

    /**
     * See {@link #buildExpression(String, BooleanSearchOperator, SearchField[])}, but this also
     * supports setting per-field boost values.
     * 
     * @param searchString
     *            The bit the user typed into the Search field
     * @param compoundModifier
     *            Specifies whether matching against any given field in the created expression is
     *            required.
     * @param searchFields
     *            The specific search fields names to apply this expression to, along with any
     *            boosts.
     * @return See the other buildExpression signature.
     * @throws SearchStringParseException
     */
    public static SearchExpression buildExpression(String searchString,
            BooleanSearchOperator compoundModifier, WeightedSearchField... searchFields)
            throws SearchStringParseException {
        SearchExpression expression = buildExpression(searchString);
        expression.setBooleanOperator(compoundModifier);

        if (searchFields != null) {
            for (WeightedSearchField searchField : searchFields) {
                expression.addSearchField((SearchField) searchField);
            }
        }

        return expression;
    }

    /**
     * Construct the SearchExpression corresponding to the search string the user typed.
     * Boolean modifiers like AND, OR, and NOT are handled here, so we might construct this thing
     * from several {@link UnarySearchExpression}s.
     * 
     * @param searchString
     *            The bit the user typed into the Search field
     * @return A single SearchExpression constructed out of the given string
     * @throws SearchStringParseException
     *             If the string was invalid: it had too few, too many, or no... known search fields
     *             or search terms.
     */
    public static SearchExpression buildExpression(String searchString)
            throws SearchStringParseException {
        // This has to run before matching, or full-width spaces would stay inside a single \S+
        // term.
        searchString = adjustSearchString(searchString);
        
        Matcher termMatcher = SEARCH_TERM_PATTERN.matcher(searchString);
        List<SearchExpression> nonOrExpr = new ArrayList<SearchExpression>();
        UnarySearchExpression[] lastExpr = null;
        CompoundSearchExpression orExpr = null;
        boolean not = false, lastNot = false, orPrev = false;

        while (termMatcher.find()) {
            String term = termMatcher.group();
            boolean orThis = false;

            // NOT applies only to the next term that builds an expression. An OR in between leaves
            // it pending, and AND or a common word clears it.
            if (term.equals(NOT)) {
                not = true;
            } else {
                if (term.equals(OR)) {
                    orThis = true;
                    if (orExpr == null) {
                        orExpr = new CompoundSearchExpression();
                    }

                    // The previous term or terms move into the OR group as SHOULD_OCCUR, unless a
                    // NOT excluded them. lastExpr is not cleared here, but the term after OR takes
                    // the orPrev branch, which sets lastExpr to null before it could be added again.
                    if (lastExpr != null) {
                        // Assume the last thing we built up was meant to be OR-ed with
                        // what comes after this term.
                        for (UnarySearchExpression expr : lastExpr) {
                            if (!lastNot) {
                                expr.setBooleanOperator(BooleanSearchOperator.SHOULD_OCCUR);
                            }
                            orExpr.addExpression(expr);
                        }
                    }

                } else if (!(term.equals(AND) || sCommonWords.contains(term.toLowerCase()))) {
                    UnarySearchExpression[] newExpr = buildUnaryExpressions(term, not);

                    
                    // For "a b OR c d", the results are a, then the group (b OR c) as MUST_OCCUR,
                    // then d.
                    if (!orPrev) {
                        // Whatever precedes this term will be on the last Search Expression,
                        // forming a kind of compound expression so that we search for documents
                        // containing all of the words, not necessarily only the given term.

                        if (orExpr != null) {
                            // E.g., "bird OR monkey Sheep chicken OR horse", is an instance where
                            // we have last NON-OR expression and this new one.
                            orExpr.setBooleanOperator(BooleanSearchOperator.MUST_OCCUR);
                            nonOrExpr.add(orExpr);
                            orExpr = null; // We'll use this later for more OR expressions
                        }

                        if (lastExpr != null) {
                            // lastExpr is an array: a term with several wildcards yields
                            // several expressions.
                            nonOrExpr.addAll(Arrays.asList(lastExpr));
                        }

                        lastExpr = newExpr;
                        lastNot = not;

                    } else { // OR expression; build unary on the sub-expression
                        // orExpr is always non-null here, because orPrev is only set by an OR
                        // token, which also creates orExpr.
                        if (orExpr != null) {
                            for (UnarySearchExpression expr : newExpr) {
                                expr.setBooleanOperator(BooleanSearchOperator.SHOULD_OCCUR);
                                orExpr.addExpression(expr);
                            }
                        }

                        lastExpr = null; // Since we handled the ORed stuff
                    }
                }

                not = false; // Must have not'd what came right after.
            }

            // orPrev only affects the token that comes right after an OR. "a OR OR b" still ORs b,
            // because the second OR keeps orPrev true.
            orPrev = orThis;
        } // while matcher.find(), i.e. do the next token

        // Now finish up by building everything we have...

        if (orExpr != null) {
            nonOrExpr.add(orExpr);
        }

        if (lastExpr != null) {
            nonOrExpr.addAll(Arrays.asList(lastExpr));
        }

        // An empty or all-ignored string returns an empty CompoundSearchExpression, not an
        // exception.
        if (nonOrExpr.size() == 1) {
            return nonOrExpr.get(0);
        } else {
            return new CompoundSearchExpression(nonOrExpr);
        }
    }
    
    private static String adjustSearchString(String searchString) {
        String newText = searchString;
        
        int japaneseFullWidthSpace = newText.indexOf(JAPANESE_FULL_WIDTH_CHAR);
        if (japaneseFullWidthSpace > -1) {
            newText = newText.replace(JAPANESE_FULL_WIDTH_CHAR, ' ');
        }
        
        return newText;
    }

    /**
     * This gets called for each term, which are delimited by whitespace, plus the handling of
     * quoted phrases. We might get back more than one {@link UnarySearchExpression} if the term
     * contains several words and wildcards.
     */
    private static UnarySearchExpression[] buildUnaryExpressions(String term, boolean not)
            throws SearchStringParseException {

        UnarySearchExpression[] newExprs;

        BooleanSearchOperator defaultBooleanSearchOperator = not ? BooleanSearchOperator.MUST_NOT_OCCUR
                : BooleanSearchOperator.MUST_OCCUR;
        String searchText = term;

        // The length must be greater than 1 so that a lone quote character is not stripped to an
        // empty string. A wildcard is rejected only when the whole term is quoted.
        if ((searchText.length() > 1) && searchText.startsWith("\"") && searchText.endsWith("\"")) {
            if (searchText.indexOf('*') > -1) {
                throw new SearchStringParseException(SearchStringParseException.Type.WILDCARD_IN_EXACT_PHRASE);
            }
            searchText = searchText.substring(1, searchText.length() - 1);
        }

        // Couldn't find anything obviously wrong -- do this check
        // for mismatched/too many quotes.
        if (searchText.indexOf('\"') > -1) {
            throw new SearchStringParseException(SearchStringParseException.Type.MISMATCHED_QUOTES);
        }

        // Every run of characters that is not a letter, digit or '*' becomes a single space. For
        // example, "foo-bar" becomes "foo bar", which is then searched as an exact phrase.
        searchText = searchText.replaceAll("[^\\p{L}\\p{N}\\*]+", " ").trim();

        if (searchText.length() == 0) {
            throw new SearchStringParseException(SearchStringParseException.Type.TOO_FEW_CHARS);
        } else if (searchText.indexOf(' ') > -1) {
            // A phrase that contains a wildcard is split into single words joined by AND. Each
            // word is checked by the recursive call, which can throw for something like "a*".
            if (searchText.indexOf('*') > -1) {
                // Search for each word separately.
                String[] quoteStrippedTokens = searchText.split("\\s");
                newExprs = new UnarySearchExpression[quoteStrippedTokens.length];
                for (int j = 0; j < quoteStrippedTokens.length; j++) {
                    newExprs[j] = buildUnaryExpressions(quoteStrippedTokens[j], not)[0];
                }
            } else {
                newExprs = new UnarySearchExpression[] { new ExactPhraseSearchExpression(searchText,
                        defaultBooleanSearchOperator) };
            }
        } else {
            if (searchText.indexOf('*') > -1) {
                UnarySearchExpression expr = handleWildcardExpression(searchText,
                        defaultBooleanSearchOperator);
                newExprs = new UnarySearchExpression[] { expr };
            } else {
                newExprs = new UnarySearchExpression[] { new SimpleSearchExpression(searchText,
                        defaultBooleanSearchOperator) };
            }
        }

        return newExprs;
    }

    private static UnarySearchExpression handleWildcardExpression(String searchText,
            BooleanSearchOperator booleanSearchOperator) throws SearchStringParseException {
        char wc = '*';
        if (searchText.charAt(0) == wc) {
            throw new SearchStringParseException(SearchStringParseException.Type.STARTS_WITH_WILDCARD);
        } else {
            // Require at least two non-wildcard characters
            String wildcardPattern = "([^" + wc + "]\\" + wc + "*){2,}";
            if (!searchText.matches(wildcardPattern)) {
                throw new SearchStringParseException(SearchStringParseException.Type.TOO_FEW_NONWILDCARD_CHARS);
            } else if (searchText.indexOf('*') == searchText.length() - 1) {
                // Only 1 wildcard, at the end: do a partial word query
                String term = searchText.substring(0, searchText.length() - 1);
                return new PartialWordSearchExpression(term, booleanSearchOperator);
            } else {
                return new WildcardSearchExpression(searchText, booleanSearchOperator);
            }
        }
    }

    private static WeightedSearchField[] getSearchFields(String searchFieldsExpression, SearchFieldProvider provider)
            throws SearchStringParseException {
        WeightedSearchField[] searchFields = null;

        if (searchFieldsExpression != null) {
            List<WeightedSearchField> searchFieldsList = new ArrayList<WeightedSearchField>();
            Matcher searchFieldMatcher = SEARCH_FIELD_PATTERN.matcher(searchFieldsExpression);

            // Field lists look like "+title,2.5;-body". Each name is checked with the provider,
            // and an unknown name fails the whole parse.
            while (searchFieldMatcher.find()) {
                String searchFieldName = searchFieldMatcher.group(2);

                if ((searchFieldName != null) && (searchFieldName.length() > 0)) {
                    SearchField field = provider.getSearchField(searchFieldName);
                    if (field == null) {
                        throw new SearchStringParseException(SearchStringParseException.Type.UNKNOWN_SEARCH_FIELD);
                    } else {
                        BooleanSearchOperator booleanSearchOperator = getBooleanSearchOperator(searchFieldMatcher.group(1));
                        // The default weight is 1.0. A value such as "1.2.3" matches [\d.]+ but
                        // does not parse, so it throws ILLEGAL_FIELD_WEIGHT.
                        float boost = 1.0f;
                        String fieldWeight = searchFieldMatcher.group(3);

                        if (fieldWeight != null) {
                            try {
                                boost = Float.parseFloat(fieldWeight);
                            } catch (Exception e) {
                                throw new SearchStringParseException(SearchStringParseException.Type.ILLEGAL_FIELD_WEIGHT, e);
                            }
                        }

                        searchFieldsList.add(new WeightedSearchField(field, boost, booleanSearchOperator));
                    }
                }
            }

            // This returns null rather than an empty array when no fields are named, so callers
            // treat it as "no field restriction".
            if (!searchFieldsList.isEmpty()) {
                searchFields = searchFieldsList.toArray(new WeightedSearchField[searchFieldsList
                        .size()]);
            }
        }

        return searchFields;
    }

    private static BooleanSearchOperator getBooleanSearchOperator(String compoundModifierName) {
        BooleanSearchOperator booleanSearchOperator = BooleanSearchOperator.SHOULD_OCCUR;

        if ((compoundModifierName != null)) {
            // Only a single '+' or '-' changes the operator. A null, empty or longer string gives
            // SHOULD_OCCUR.
            char modifierName = (compoundModifierName.length() != 1) ? 0 : compoundModifierName
                    .charAt(0);
            switch (modifierName) {
            case '+':
                booleanSearchOperator = BooleanSearchOperator.MUST_OCCUR;
                break;
            case '-':
                booleanSearchOperator = BooleanSearchOperator.MUST_NOT_OCCUR;
                break;
            default:
                break;
            }
        }

        return booleanSearchOperator;
    }

    /**
     * The provider maps a field name to a SearchField and returns null when the name is unknown,
     * which getSearchFields reports as UNKNOWN_SEARCH_FIELD.
     */
    public interface SearchFieldProvider {
        public SearchField getSearchField(String name);
    }
}
