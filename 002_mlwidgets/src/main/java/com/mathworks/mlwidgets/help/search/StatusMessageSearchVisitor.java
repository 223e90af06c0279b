/*
 * Renders a parsed search as readable status text; the expression a, (b OR c), NOT d becomes "a
 * AND (b OR c) AND NOT d". Each visit overwrites fMessage. The composite visits call accept on a
 * child and read getMessage at once, so each child's text must be taken before the next child is
 * visited. Top-level terms are joined with " AND ", and OR components with " OR " inside
 * parentheses.
 */
package com.mathworks.mlwidgets.help.search;

import java.util.Iterator;

/**
 * SearchVisitor to provide search status message.
 */
public class StatusMessageSearchVisitor implements SearchVisitor {

    private String fMessage;

    public void visit(SimpleSearchTerm simpleSearchTerm)  {
        if (simpleSearchTerm.isNegated()) {
            fMessage = "NOT " + simpleSearchTerm.getSearchString();
        } else {
            fMessage = simpleSearchTerm.getSearchString();
        }
    }

    /**
     * Partial-word terms store their text without the star, so it is put back, e.g. "plo" shows as
     * "plo*".
     */
    public void visit(PartialWordSearchTerm partialWordSearchTerm)  {
        if (partialWordSearchTerm.isNegated()) {
            fMessage = "NOT " + partialWordSearchTerm.getSearchString() + '*';
        } else {
            fMessage = partialWordSearchTerm.getSearchString() + '*';
        }
    }

    public void visit(WildcardSearchTerm wildcardSearchTerm)  {
        if (wildcardSearchTerm.isNegated()) {
            fMessage = "NOT " + wildcardSearchTerm.getSearchString();
        } else {
            fMessage = wildcardSearchTerm.getSearchString();
        }
    }

    /**
     * Phrase text is stored without quotes, so they are put back here.
     */
    public void visit(ExactPhraseSearchTerm exactPhraseSearchTerm)  {
        if (exactPhraseSearchTerm.isNegated()) {
            fMessage = "NOT \"" + exactPhraseSearchTerm.getSearchString() + '\"';
        } else {
            fMessage = '\"' + exactPhraseSearchTerm.getSearchString() + '\"';
        }
    }

    /**
     * Only the search string is shown; negation is not rendered for mandatory terms.
     */
    public void visit(MandatorySearchTerm mandatorySearchTerm)  {
        fMessage = mandatorySearchTerm.getSearchString();
    }

    public void visit(OrSearchTerm orSearchTerm) throws SearchException {
        StringBuffer buffer = new StringBuffer();
        if (orSearchTerm.isNegated()) {
            buffer.append("NOT ");
        }
        buffer.append('(');
        for (Iterator it = orSearchTerm.getComponents().iterator(); it.hasNext();) {
            // The cast needs every component to be a UnarySearchTerm, which is all
            // SearchExpressionBuilder puts into a group.
            UnarySearchTerm unarySearchTerm = (UnarySearchTerm) it.next();
            unarySearchTerm.accept(this);
            buffer.append(getMessage());
            if (it.hasNext()) {
                buffer.append(" OR ");
            }
        }
        buffer.append(')');

        fMessage = buffer.toString();
    }

    public void visit(SearchExpression searchExpression) throws SearchException {
        Iterator searchTerms = searchExpression.getSearchTerms().iterator();
        StringBuffer buffer = new StringBuffer();
        while (searchTerms.hasNext()) {
            SearchTerm searchTerm = (SearchTerm) searchTerms.next();
            searchTerm.accept(this);
            buffer.append(getMessage());
            if (searchTerms.hasNext()) {
                buffer.append(" AND ");
            }
        }
        // An expression with no terms gives an empty string, and an OR group with no components
        // gives "()".
        fMessage = buffer.toString();
    }

    public void visit(ReferencePageSearchTerm referencePageSearchTerm) throws SearchException {
        // Shows the bare function name, with no ref: prefix and no NOT.
        fMessage = referencePageSearchTerm.getFunctionName();
    }

    public String getMessage() {
        return fMessage;
    }
}
