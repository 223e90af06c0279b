/*
 * Builds the search expression for finding functions and methods in the reference data, choosing
 * one of three shapes by where dots occur in the query. A query with no dot joins name matches
 * with a summary-text match: prefix and look-ahead wildcards when generalSearch is set, or an
 * exact phrase otherwise. A query with a dot that is not at the end needs either a look-ahead
 * match or a trailing-wildcard package match, and a query ending in a dot needs the
 * trailing-wildcard match. Each name match is a pair of SHOULD_OCCUR alternatives, one per entity
 * type, on the case-sensitive or case-insensitive entity-info field.
 */
package com.mathworks.mde.functionbrowser;

import com.mathworks.helpsearch.ReferenceSearchField;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceEntity;
import com.mathworks.helpsearch.reference.ReferenceEntityNameComparator;
import com.mathworks.helpsearch.reference.ReferenceRequest;
import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.CompoundSearchExpression;
import com.mathworks.search.ExactPhraseSearchExpression;
import com.mathworks.search.PartialWordSearchExpression;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchStringParseException;
import com.mathworks.search.SearchStringParser;
import com.mathworks.search.WildcardSearchExpression;

import java.util.LinkedList;
import java.util.List;

public class FunctionMethodSearchRequest extends ReferenceRequest {
    /**
     * Appended to the query to turn an entity name into a trailing wildcard.
     */
    private static final char WILD_CARD_STR = '*';
    private final static String DOT_STR = ".";
    /**
     * Used by the look-ahead rule, so the query must be followed by something, a dot and something
     * more: query 'ab' becomes an entity built from 'ab*.*'.
     */
    private final static String PACKAGE_LOOK_AHEAD_WILD_CARD = "*" + DOT_STR + "*";


    /**
     * PREFIX_MATCH has no case of its own in buildEntityInfoExpression and falls to the default
     * partial-word expression.
     */
    private enum PackageClassSearchRules {
        PREFIX_MATCH, EXACT_MATCH, PACKAGE_OR_CLASS_MATCH, PACKAGE_LOOK_AHEAD_MATCH
    }

    /**
     * Each name expression holds one alternative per entry here, so two.
     */
    private final static RefEntityType[] SEARCH_TYPES = {
            RefEntityType.FUNCTION, RefEntityType.METHOD
    };
    /**
     * Built once in the constructor and returned unchanged by getBaseExpression.
     */
    private final SearchExpression fBaseExpression;

    /**
     * Constructs a request. 
     * 
     * @param queryString the input string to find reference data.
     * 
     * @throws SearchStringParseException if queryString is invalid
     */
    public FunctionMethodSearchRequest(String queryString, boolean generalSearch) throws SearchStringParseException {
        // Defaults to a case-insensitive search.
        this(queryString, generalSearch, false);
    }
    
    /**
     * Constructs a request. 
     * 
     * @param queryString the input string to find reference data.
     * 
     * @throws SearchStringParseException if queryString is invalid
     */
    public FunctionMethodSearchRequest(String queryString, boolean generalSearch, boolean isCaseSensitive) throws SearchStringParseException {
        // queryString must not be null, since buildBasicExpression calls contains on it.
        addReferenceTypes(SEARCH_TYPES);
        // Results are ordered by a comparator keyed on the raw query.
        setResultComparator( new ReferenceEntityNameComparator(queryString));
        // The parse exception can only come from the dot-free paths, which are the only ones that
        // call SearchStringParser.
        fBaseExpression = buildBasicExpression(queryString, generalSearch, isCaseSensitive);
    }

    /*
     * Returns the base search expression
     */
    public SearchExpression getBaseExpression() {

        return fBaseExpression;
    }

    private static SearchExpression buildBasicExpression(String queryStr, boolean generalSearch, boolean isCaseSensitive) throws SearchStringParseException {
        SearchExpression expr;

        // Examples of the three paths: 'plot' has no dot, 'pkg.fn' has a dot that is not at the
        // end, and 'pkg.' ends with a dot.
        if (!queryStr.contains(DOT_STR)) {
            CompoundSearchExpression compound = new CompoundSearchExpression();
            if (generalSearch) {
                buildWildcardGeneralSearchExpression(queryStr,isCaseSensitive, compound);
            } else {
                buildNonWildCardSearchExpression(queryStr, isCaseSensitive, compound);
            }
            // The compound is marked MUST_OCCUR, while each child added to it was built as
            // SHOULD_OCCUR.
            compound.setBooleanOperator(BooleanSearchOperator.MUST_OCCUR);
            expr = compound;
        } else if (queryStr.lastIndexOf(DOT_STR) != queryStr.length() - 1) {
            //if the search string is within a package and does not end with a dot
            expr = buildWildcardInPackageSearchExpression(queryStr, isCaseSensitive);
        } else {
            // Reached only when the last dot is the final character of the query.
            expr = buildInPackageSearchExpression(queryStr, isCaseSensitive);
        }

        return expr;
    }


    private static SearchExpression buildInPackageSearchExpression (String queryStr, boolean isCaseSensitive) {
        return buildSearchExpression(queryStr, isCaseSensitive, PackageClassSearchRules.PACKAGE_OR_CLASS_MATCH, BooleanSearchOperator.MUST_OCCUR);
    }

    /**
     * Query 'pkg.fn' yields two alternatives, entities built from 'pkg.fn*.*' and from 'pkg.fn*',
     * and the compound of both is marked MUST_OCCUR.
     */
    private static SearchExpression buildWildcardInPackageSearchExpression (String queryStr, boolean isCaseSensitive) {
        SearchExpression packageDll = buildSearchExpression(queryStr, isCaseSensitive, PackageClassSearchRules.PACKAGE_LOOK_AHEAD_MATCH, BooleanSearchOperator.SHOULD_OCCUR);
        SearchExpression packageClass = buildSearchExpression(queryStr, isCaseSensitive, PackageClassSearchRules.PACKAGE_OR_CLASS_MATCH, BooleanSearchOperator.SHOULD_OCCUR);
        SearchExpression expr = new CompoundSearchExpression(new SearchExpression[]{packageDll, packageClass});
        expr.setBooleanOperator(BooleanSearchOperator.MUST_OCCUR);

        return expr;
    }

    /**
     * Pairs an exact phrase on the entity index with the query parsed as ordinary search text
     * against the summary field; both are optional.
     */
    private static void buildNonWildCardSearchExpression(String queryStr, boolean isCaseSensitive, CompoundSearchExpression compound) throws SearchStringParseException {
        SearchExpression exactMatchExp = buildSearchExpression(queryStr, isCaseSensitive, PackageClassSearchRules.EXACT_MATCH, BooleanSearchOperator.SHOULD_OCCUR);
        // the summary expression is needed to match the summary of functions
        SearchExpression summaryExp = SearchStringParser.buildExpression(queryStr);
        summaryExp.addSearchField(ReferenceSearchField.SUMMARY);
        summaryExp.setBooleanOperator(BooleanSearchOperator.SHOULD_OCCUR);

        compound.addExpression(exactMatchExp);
        compound.addExpression(summaryExp);
    }

    /**
     * The prefix alternative reaches the default partial-word case, and the look-ahead alternative
     * adds '*.*' to the query.
     */
    private static void buildWildcardGeneralSearchExpression(String queryStr, boolean isCaseSensitive, CompoundSearchExpression compound) throws SearchStringParseException {
        SearchExpression course = buildSearchExpression(queryStr, isCaseSensitive, PackageClassSearchRules.PREFIX_MATCH, BooleanSearchOperator.SHOULD_OCCUR);
        SearchExpression summary = buildSearchExpression(queryStr, isCaseSensitive, PackageClassSearchRules.PACKAGE_LOOK_AHEAD_MATCH, BooleanSearchOperator.SHOULD_OCCUR);

        // the summary expression is needed to match the summary of functions
        // adding wildcard to match starting of words inside summary field
        SearchExpression summaryExp = SearchStringParser.buildExpression(queryStr + WILD_CARD_STR);
        // The summary text was parsed with a trailing '*', so 'plo' becomes 'plo*'; only this
        // expression is limited to the summary field.
        summaryExp.addSearchField(ReferenceSearchField.SUMMARY);
        summaryExp.setBooleanOperator(BooleanSearchOperator.SHOULD_OCCUR);

        compound.addExpression(course);
        compound.addExpression(summary);
        compound.addExpression(summaryExp);
    }

    /**
     * Wraps one entity-info expression per SEARCH_TYPES entry, each SHOULD_OCCUR, in a compound
     * that takes the caller's operator.
     */
    private static SearchExpression buildSearchExpression(final String query, boolean isCaseSensitive, final PackageClassSearchRules packageMatch, final BooleanSearchOperator boolExpr) {
        final List<SearchExpression> objectExprArr = new LinkedList<SearchExpression>();

        for (final RefEntityType type : SEARCH_TYPES) {
            objectExprArr.add(buildSingleEntityInfoExpression(query, packageMatch, type, BooleanSearchOperator.SHOULD_OCCUR, isCaseSensitive));
        }
        final SearchExpression methFuncExpr = new CompoundSearchExpression(objectExprArr);
        methFuncExpr.setBooleanOperator(boolExpr);

        return methFuncExpr;
    }

    /**
     * Adds the entity-info field chosen by case sensitivity; summary expressions never pass
     * through here, so case sensitivity affects only name matching.
     */
    private static SearchExpression buildSingleEntityInfoExpression(final String query, final PackageClassSearchRules rule, final RefEntityType type, final BooleanSearchOperator operator, boolean isCaseSensitive) {
        final SearchExpression methFuncExpr = buildEntityInfoExpression(query, rule, type, operator);
        methFuncExpr.addSearchField(getEntityInfoField(isCaseSensitive));

        return methFuncExpr;
    }

    private static SearchExpression buildEntityInfoExpression(final String query, final PackageClassSearchRules rule,
                                                              final RefEntityType type, final BooleanSearchOperator operator) {
        // The query is wrapped in a ReferenceEntity of the given type, and its full index string
        // is what gets matched, not the raw query.
        final ReferenceEntity funcEntity = new ReferenceEntity(type, query);
        final String funcIndexString = funcEntity.getFullIndexString();
        final SearchExpression searchExpression;

        switch (rule) {
        case EXACT_MATCH: {
            searchExpression = new ExactPhraseSearchExpression(funcIndexString, operator);
            break;
        }
        case PACKAGE_OR_CLASS_MATCH: {

            // The wildcard is added to the query before the entity is built, so it ends up inside
            // the entity's index string.
            final ReferenceEntity wildFuncEntity = new ReferenceEntity(type, query + WILD_CARD_STR);
            final String wildFuncIndexString = wildFuncEntity.getFullIndexString();
            searchExpression = new WildcardSearchExpression(wildFuncIndexString, operator);

            break;
        }
        case PACKAGE_LOOK_AHEAD_MATCH: {
            final ReferenceEntity wildFuncEntity = new ReferenceEntity(type, query + PACKAGE_LOOK_AHEAD_WILD_CARD);
            final String wildFuncIndexString = wildFuncEntity.getFullIndexString();
            searchExpression = new WildcardSearchExpression(wildFuncIndexString, operator);

            break;
        }
        // PREFIX_MATCH ends up here as a partial-word match on the index string.
        default: {
            searchExpression = new PartialWordSearchExpression(funcIndexString, operator);
            break;
        }
        }

        return searchExpression;
    }

    /**
     * ENTITY_INFO_CASE is used for case-sensitive searches and ENTITY_INFO otherwise.
     */
    private static ReferenceSearchField getEntityInfoField(boolean isCaseSensitive) {
        return isCaseSensitive ? ReferenceSearchField.ENTITY_INFO_CASE : ReferenceSearchField.ENTITY_INFO;
    }
}
