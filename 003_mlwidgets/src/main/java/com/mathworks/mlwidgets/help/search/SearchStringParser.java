package com.mathworks.mlwidgets.help.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides static methods for building {@code SearchCriteria} and
 * {@code SearchExpression} instances, and other search params, from search strings which
 * permit user input of those values.
 *
 * This class implements backwards compatibility handling to parse specific results.
 * To do this, we search the string for a boolean operator ('AND', 'OR', 'NOT') and
 * handle these operators in the appropriate places.
 */
public class SearchStringParser {
    private SearchStringParser() {
    }

    private final static String AND = "AND";
    private final static String OR = "OR";
    private final static String NOT = "NOT";

    /**
     * The set of common words which we ignore in searches.
     */
    private static final Set<String> sCommonWords = new HashSet<String>();

    static {
        // Lookups lowercase the term before checking this set, so the entries must be lowercase to
        // ever match.
        sCommonWords.addAll(Arrays.asList(SearchConstants.COMMON_WORDS));
    }

    /**
     * Full width space.
     */
    private static final char JAPANESE_FULL_WIDTH_CHAR = '\u3000';

    /**
     * Optional "field:" prefix. Group 2 captures everything before the colon that is not
     * whitespace or a colon, and it may be empty, as in ":word".
     */
    private static final String FIND_SEARCH_FIELD_REGEXP = "(?:([^:\\s]*):)?";
    /**
     * Alternatives are tried in order: a parenthesized run with no nested parens, then a quoted
     * run with at least one character, then any non-space run. An unbalanced quote therefore falls
     * to \S+ and keeps its quote character.
     */
    private static final String SEARCH_TERM_REGEXP = "(\\([^\\(\\)]+\\)|\"[^\"]+\"|\\S+)";

    /** Pattern used to find search terms (words, quotation marks enclosed phrases or parenthesized expressions). */
    private static final Pattern SEARCH_TERM_PATTERN = Pattern.compile(SEARCH_TERM_REGEXP);

    /**
     * Pattern used to find search expressions -- comprised of optional leading +- ,folowed by an
     * optional field name, followed by a search term (word, quotation mark enclosed phrase or a
     * parenthesized expression. Note that an optional closing paren is removed here to handle the unusual
     * case where parens are used to denote a single search term that should only be matched against
     * certain fields.
     */
    private static final Pattern SEARCH_EXPRESSION_PATTERN = Pattern.compile("(?:([+-])\\()?" + FIND_SEARCH_FIELD_REGEXP + SEARCH_TERM_REGEXP + "\\)?");

    /**
      * Pattern used to parse a search field specification -- comprised of an optional leading
     * +- and a field name, optionally followed by a comma and a number (field weight)
     */
    private static final Pattern SEARCH_FIELD_PATTERN = Pattern.compile(";?([+-]?)(\\w+)(?:,([\\d\\.]+))?");

    /**
     * Builds the search criteria specified by the given string.
     * @param aSearchString the search string.
     * @return the search criteria specified by the given string.
     * @throws SearchStringParseException if a valid {@code SearchCriteria} instance cannot be created.
     */
    public static SearchCriteria buildSearchCriteria(final String aSearchString) throws SearchStringParseException {
        SearchExpression expr = buildExpression(aSearchString);
        return new SearchCriteria(expr);
    }

    /**
     * Returns a search criteria in which the given string denotes a documentation search.
     * @param aSearchString the search string.
     * @return a search criteria in which the given string denotes a documentation search.
     * @throws SearchStringParseException if a valid {@code SearchCriteria} can not be created.
     */
    public static SearchCriteria buildDocSearchCriteria(final String aSearchString) throws SearchStringParseException {
        return buildSearchCriteria(aSearchString, new SearchFieldProvider() {
            @Override
            public SearchField getSearchField(String aFieldName) {
                return DocSearchField.getFieldByName(aFieldName);
            }
        });
    }

    /**
     * Returns a search criteria in which the given string denotes a demo search.
     * @param aSearchString the search string.
     * @return a search criteria in which the given string denotes a demo search.
     * @throws SearchStringParseException if a valid {@code SearchCriteria} can not be created.
     */
    public static SearchCriteria buildDemoSearchCriteria(final String aSearchString) throws SearchStringParseException {
        return buildSearchCriteria(aSearchString, new SearchFieldProvider() {
            @Override
            public SearchField getSearchField(String aFieldName) {
                return DemoSearchField.getFieldByName(aFieldName);
            }
        });
    }

    /**
     * Returns the search criteria constructed from aSearchString.
     * @param aSearchString - the given search String
     * @param aRankFactorProvider the provider used to look up search fields by name.
     * @return - the search criteria
     * @throws SearchStringParseException if the search string can not be parsed.
     */
    public static SearchCriteria buildSearchCriteria(final String aSearchString,
                                                     final SearchFieldProvider aRankFactorProvider) throws SearchStringParseException {
        // Each match yields one sub-expression with its own operator and fields. Group 1 is only
        // set for the "+(" or "-(" form, so a bare word gets SHOULD_OCCUR.
        Matcher m = SEARCH_EXPRESSION_PATTERN.matcher(aSearchString);
        List<SearchExpression> exprList = new ArrayList<SearchExpression>();
        while (m.find()) {
            BooleanSearchOperator op = getBooleanSearchOperator(m.group(1));
            WeightedSearchField[] fields = getSearchFields(m.group(2), aRankFactorProvider);
            // Strips one pair of enclosing parens, so "(a b)" becomes "a b" before it is parsed as
            // its own expression.
            String text = m.group(3).replaceAll("^\\((.*)\\)$", "$1");
            exprList.add(buildExpression(text, op, fields));
        }
        // An empty input yields a compound with no children rather than null.
        if (exprList.size() == 1) {
            return new SearchCriteria(exprList.get(0));
        }
        return new SearchCriteria(new CompoundSearchExpression(exprList));
    }

    /**
     * Builds the given searchString into a search expression with the given boolean operator and
     * search fields.
     * @param aSearchString - given searchString expression
     * @param aDefaultOperator - default boolean operator
     * @param aSearchFields - given search fields
     * @return - the SearchExpression
     * @throws SearchStringParseException if the search string can not be parsed.
     */
    public static SearchExpression buildExpression(final String aSearchString,
                                                   final BooleanSearchOperator aDefaultOperator,
                                                   final SearchField... aSearchFields) throws SearchStringParseException {
        // The whole string becomes one expression, and the operator and fields are then applied to
        // its root only.
        final SearchExpression expr = buildExpression(aSearchString);
        expr.setBooleanOperator(aDefaultOperator);
        if (aSearchFields != null) {
            for (final SearchField field : aSearchFields) {
                expr.addSearchField(field);
            }
        }
        return expr;
    }

    /**
     * Builds the given searchString into a search expression with the given boolean operator and
     * search fields and their weights.
     * @param aSearchString - given searchString expression
     * @param aDefaultOperator - default boolean operator
     * @param aSearchFields - given search fields
     * @return - the SearchExpression
     * @throws SearchStringParseException if the search string can not be parsed.
     */
    public static SearchExpression buildExpression(final String aSearchString,
                                                   final BooleanSearchOperator aDefaultOperator,
                                                   final WeightedSearchField... aSearchFields) throws SearchStringParseException {
        final SearchExpression expr = buildExpression(aSearchString);
        expr.setBooleanOperator(aDefaultOperator);
        if (aSearchFields != null) {
            for (final WeightedSearchField field : aSearchFields) {
                expr.addSearchField(field);
            }
        }
        return expr;
    }

    /**
     * Builds the given searchString into a search expression.
     * @param aSearchString - given searchString expression
     * @return - the SearchExpression
     * @throws SearchStringParseException if the search string can not be parsed.
     */
    public static SearchExpression buildExpression(final String aSearchString) throws SearchStringParseException {
        // Operators are recognized only in uppercase. "and", "or" and "not" are treated as
        // ordinary words unless they appear in the common-word list.
        final String searchString = adjustSearchString(aSearchString);

        // savedLeafExpressions holds the most recent term until we know whether OR follows it.
        // savedCompound collects the operands of an OR chain. For example, "a OR b c" gives (a|b)
        // as MUST, then c.
        List<SearchExpression> topLevelExprList = new ArrayList<SearchExpression>();
        UnarySearchExpression[] savedLeafExpressions = null;
        CompoundSearchExpression savedCompound = null;
        boolean wasNOT = false;
        boolean savedWasNOT = false;
        boolean wasOR = false;
        Matcher searchTermMatch = SEARCH_TERM_PATTERN.matcher(searchString);
        while (searchTermMatch.find()) {

            String currentPart = searchTermMatch.group();

            // NOT applies only to the next real term, because wasNOT is cleared after any non-NOT
            // token.
            if (currentPart.equals(NOT)) {
                // If a NOT group, just keep track of the fact,
                // for use when we create the leaf expressions.
                wasNOT = true;
            } else {

                // If this is an OR group ....
                if (currentPart.equals(OR)) {
                    // ... add the savedLeafExpressions to the savedCompound
                    // expression, if we haven't already created a savedCompound
                    // expression, create it.
                    if (savedCompound == null) {
                        savedCompound = new CompoundSearchExpression();
                    }
                    // The left operand of OR moves into the compound. It is not cleared here; it
                    // is replaced when the next term arrives (the non-OR branch) or cleared after
                    // the right operand is added (the OR branch).
                    if (savedLeafExpressions != null) {
                        for (UnarySearchExpression expr : savedLeafExpressions) {
                            if (!savedWasNOT) {
                                expr.setBooleanOperator(BooleanSearchOperator.SHOULD_OCCUR);
                            }
                            savedCompound.addExpression(expr);
                        }
                    }
                } else {

                    // If we it's not an AND group, and it's not a common word ...
                    if (!(currentPart.equals(AND) || sCommonWords.contains(currentPart.toLowerCase()))) {

                        // Create the leaf expressions.
                        UnarySearchExpression[] leafExpressions = buildUnaryExpressions(currentPart, wasNOT);

                        // If we weren't just in an OR group ...
                        if (!wasOR) {
                            // ... we are are AND group, and we know that the saved
                            // compound and leaf expressions concern words which must occur.
                            if (savedCompound != null) {
                                // Reaching a new term without OR closes the OR group, and the
                                // whole group is then required.
                                savedCompound.setBooleanOperator(BooleanSearchOperator.MUST_OCCUR);
                                topLevelExprList.add(savedCompound);
                                savedCompound = null;
                            }
                            // The previous plain term is now known not to be an OR operand, so it
                            // is committed.
                            if (savedLeafExpressions != null) {
                                topLevelExprList.addAll(Arrays.asList(savedLeafExpressions));
                            }
                            // Don't add these yet -- they could have
                            // an OR group appended to them.
                            savedLeafExpressions = leafExpressions;
                            savedWasNOT = wasNOT;
                        } else {
                            // If we're just in an OR group ...
                            if (savedCompound != null) {
                                // Add the leaf expressions to the current compound expression.
                                for (UnarySearchExpression expr : leafExpressions) {
                                    expr.setBooleanOperator(BooleanSearchOperator.SHOULD_OCCUR);
                                    savedCompound.addExpression(expr);
                                }
                                // After "a OR b", the leaves of a and b both belong to the
                                // compound. Clearing here keeps b from also being added at top
                                // level.
                                savedLeafExpressions = null;
                            }
                        }
                    }
                }

                // Reached for OR, AND, common words and terms alike, so NOT followed by OR or AND
                // is dropped.
                wasNOT = false;
            }

            // AND and common words also reset wasOR, so "a OR the b" treats b as a new AND term.
            wasOR = currentPart.equals(OR);
        }

        // Add the final savedCompound and savedLeafExpressions, if there are any.
        if (savedCompound != null) {
            topLevelExprList.add(savedCompound);
        }
        if (savedLeafExpressions != null) {
            topLevelExprList.addAll(Arrays.asList(savedLeafExpressions));
        }

        // If the list just contains one expression, just return that,
        // otherwise create an overarching compound expression from
        // the list of expressions
        SearchExpression expr;
        // An empty or all-common-word input gives an empty compound.
        if (topLevelExprList.size() == 1) {
            expr = topLevelExprList.get(0);
        } else {
            expr = new CompoundSearchExpression(topLevelExprList);
        }

        return expr;
    }

    /**
     * Full-width spaces are not matched by \S/\s in Java's default mode, so without this step a
     * Japanese phrase would be read as one token.
     */
    private static String adjustSearchString(String aSearchString) {
        String searchString = aSearchString;
        // Replace Japanese full width space with
        // normal space so that string is correctly parsed
        if (aSearchString.indexOf(JAPANESE_FULL_WIDTH_CHAR) > -1) {
            searchString = searchString.replace(JAPANESE_FULL_WIDTH_CHAR, ' ');
        }
        return searchString;
    }

    /**
     * Returns one or more leaves for a token. A phrase with a wildcard is split into one leaf per
     * word, all with the same operator.
     */
    private static UnarySearchExpression[] buildUnaryExpressions(final String aSearchTerm,
                                                                 final boolean aIsNot) throws SearchStringParseException {
        BooleanSearchOperator op =
                aIsNot ? BooleanSearchOperator.MUST_NOT_OCCUR : BooleanSearchOperator.MUST_OCCUR;
        String cleanSearchTerm = aSearchTerm;

        // If we have an exact phrase, strip the quotation marks.
        if (cleanSearchTerm.length() > 1
                && cleanSearchTerm.startsWith("\"")
                && cleanSearchTerm.endsWith("\"")) {
            if (cleanSearchTerm.indexOf('*') > -1) {
                throw new SearchStringParseException(SearchStringParseException.WILDCARD_IN_EXACT_PHRASE);
            }
            cleanSearchTerm = cleanSearchTerm.substring(1, cleanSearchTerm.length() - 1);
        }

        // If the metacharacter is found inside the quotation marks,
        // throw an exception.
        if (cleanSearchTerm.indexOf('"') > -1) {
            throw new SearchStringParseException(SearchStringParseException.MISMATCHED_QUOTES);
        }

        // Clean up any illegals characters.
        cleanSearchTerm = cleanSearchTerm.replaceAll("[^\\p{L}\\p{N}\\*]+", " ").trim();

        if (cleanSearchTerm.length() == 0) {
            throw new SearchStringParseException(SearchStringParseException.TOO_FEW_CHARS);
        }

        // If there are spaces, we have an exact phrase.
        if (cleanSearchTerm.indexOf(' ') > -1) {
            if (cleanSearchTerm.indexOf('*') > -1) {
                // If we have an exact phrase containing wildcards,
                // we just turn it into multiple unary searches.
                final String[] words = cleanSearchTerm.split("\\s");
                UnarySearchExpression[] exprs = new UnarySearchExpression[words.length];
                for (int i = 0; i < words.length; i++) {
                    exprs[i] = buildUnaryExpressions(words[i], aIsNot)[0];
                }
                return exprs;
            } else {
                return new UnarySearchExpression[] { new ExactPhraseSearchExpression(cleanSearchTerm, op) };
            }
        } else if (cleanSearchTerm.indexOf('*') > -1) {
            return new UnarySearchExpression[] { handleWildcardExpression(cleanSearchTerm, op) };
        } else {
            // Create a simple search expression for
            // the single word.
            return new UnarySearchExpression[] {
                    new SimpleSearchExpression(cleanSearchTerm, op) };
        }
    }

    /**
     * Precondition: the term contains '*' and no spaces.
     */
    private static UnarySearchExpression handleWildcardExpression(final String aSearchTerm,
                                         final BooleanSearchOperator aOp) throws SearchStringParseException {

        if (aSearchTerm.charAt(0) == '*') {
            throw new SearchStringParseException(SearchStringParseException.STARTS_WITH_WILDCARD);
        }

        // The regexp matches sequences of a non-wildcard followed
        // by zero or more wildcards; at least two non-wildcard
        // characters are required.
        if (!aSearchTerm.matches("([^" + '*' + "]\\" + '*' + "*){2,}")) {
            throw new SearchStringParseException(SearchStringParseException.TOO_FEW_NONWILDCARD_CHARS);
        }

        UnarySearchExpression expr;

        // Check to see whether it's a "partial word search"
        if (aSearchTerm.indexOf('*') == aSearchTerm.length() - 1) {
            String token = aSearchTerm.substring(0, aSearchTerm.length() - 1);
            expr = new PartialWordSearchExpression(token, aOp);
        } else {
            // A wildcard search (can include '*' anywhere in
            // the string).
            expr = new WildcardSearchExpression(aSearchTerm, aOp);
        }

        return expr;
    }

    /**
     * Returns null when there is no field prefix or no usable names, so callers add no fields. An
     * unknown name or an unparseable weight aborts the whole parse.
     */
    private static WeightedSearchField[] getSearchFields(final String aFieldString, final SearchFieldProvider aFieldProvider) throws SearchStringParseException {
        if (aFieldString != null) {
            List<WeightedSearchField> fieldList = new ArrayList<WeightedSearchField>();
            Matcher m = SEARCH_FIELD_PATTERN.matcher(aFieldString);
            while (m.find()) {

                String fieldName = m.group(2);

                // The pattern also finds zero-length matches, such as ";" alone, which are skipped
                // here.
                if (fieldName != null && fieldName.length() > 0) {

                    SearchField field = aFieldProvider.getSearchField(fieldName);
                    if (field != null) {
                        BooleanSearchOperator op = getBooleanSearchOperator(m.group(1));

                        // A missing weight defaults to 1.
                        float weight = 1;
                        String s = m.group(3);
                        if (s != null) {
                            try {
                                weight = Float.parseFloat(s);
                            } catch (Exception e) {
                                throw new SearchStringParseException(SearchStringParseException.ILLEGAL_FIELD_WEIGHT, e);
                            }
                        }
                        fieldList.add(new WeightedSearchField(field, weight, op));
                    } else {
                        throw new SearchStringParseException(SearchStringParseException.UNKNOWN_SEARCH_FIELD);
                    }
                }
            }

            if (!fieldList.isEmpty()) {
                return fieldList.toArray(new WeightedSearchField[fieldList.size()]);
            }
        }
        return null;
    }

    /**
     * Null, empty, or any character other than '+' or '-' gives SHOULD_OCCUR.
     */
    private static BooleanSearchOperator getBooleanSearchOperator(final String aOpString) {
        BooleanSearchOperator op = BooleanSearchOperator.SHOULD_OCCUR;
        if (aOpString != null && aOpString.length() == 1) {
            switch (aOpString.charAt(0)) {
                case '+':
                    op = BooleanSearchOperator.MUST_OCCUR;
                    break;
                case '-':
                    op = BooleanSearchOperator.MUST_NOT_OCCUR;
                    break;
            }
        }
        return op;
    }

    /**
     * The search field provider is used for creating fields based on their names.
     */
    public interface SearchFieldProvider {
        /**
         * Returns the search field matching the given string.
         * @param aFieldName the name of the field.
         * @return the search field matching the given string or null if no such field
         * can be found.
         */
        SearchField getSearchField(String aFieldName);

    }

}
