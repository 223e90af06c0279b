/*
 * Walks a search expression tree and builds a query string for online search, holding the latest
 * piece in fSearchString. Each visit overwrites that field with its expression's text, prefixed
 * with "-" when the operator is MUST_NOT_OCCUR. The compound visit recurses into its children with
 * this same visitor and reads the field after each accept, so the full result is read through
 * getSearchString once the root's accept returns.
 */
package com.mathworks.mlwidgets.help.search;

import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.CompoundSearchExpression;
import com.mathworks.search.ExactPhraseSearchExpression;
import com.mathworks.search.PartialWordSearchExpression;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchVisitor;
import com.mathworks.search.SimpleSearchExpression;
import com.mathworks.search.WildcardSearchExpression;

import java.util.Iterator;

/**
 * Generates an online search string
 * 
 */
public class OnlineSearchStringVisitor implements SearchVisitor {

    // URL-encoded '*'
    private static final String _PERCENT_2A = "%2a";
    private static final String _OPEN_PAREN = "(";
    private static final String _COMMA = ",";
    private static final String _CLOSE_PAREN = ")";

    private String fSearchString;

    public void visit(final SimpleSearchExpression expression) {
        setSearchString(expression.getSearchString(), expression.getBooleanOperator());
    }

    public void visit(final PartialWordSearchExpression expression) {
        setSearchString(expression.getSearchString() + _PERCENT_2A, expression.getBooleanOperator());
    }

    /**
     * Only the text before the first '*' is kept, followed by the encoded star: "sig*nal*" becomes
     * "sig%2a", and a string with no '*' passes unchanged.
     */
    public void visit(final WildcardSearchExpression expression) {
        String searchString = expression.getSearchString();
        final int index = searchString.indexOf('*');
        if (index > -1) {
            searchString = searchString.substring(0, index) + _PERCENT_2A;
        }
        setSearchString(searchString, expression.getBooleanOperator());

    }

    public void visit(final ExactPhraseSearchExpression expression) {
        // Each whitespace run becomes one hyphen, so "fast fourier" becomes "fast-fourier".
        setSearchString(expression.getSearchString().replaceAll("\\s+", "-"), expression.getBooleanOperator());

    }

    public void visit(final CompoundSearchExpression expression) throws SearchException {

        StringBuilder searchString = new StringBuilder(_OPEN_PAREN);
        final Iterator<SearchExpression> iter = expression.getExpressions().iterator();
        while (iter.hasNext()) {
            final SearchExpression nextExp = iter.next();
            nextExp.accept(this);
            // The field must be read right after accept because the next child overwrites it;
            // children a and b, with b excluded, give "(a,-b)".
            searchString.append(getSearchString());
            if (iter.hasNext()) {
                searchString.append(_COMMA);
            }
        }
        searchString.append(_CLOSE_PAREN);
        setSearchString(searchString.toString(), expression.getBooleanOperator());

    }

    public String getSearchString() {
        return fSearchString;
    }

    private void setSearchString(final String searchString, final BooleanSearchOperator booleanOperator) {
        if (booleanOperator.equals(BooleanSearchOperator.MUST_NOT_OCCUR)) {
            fSearchString = "-" + searchString;
        } else {
            fSearchString = searchString;
        }
    }

}
