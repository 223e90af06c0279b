/*
 * Walks a parsed search and collects the words it looks for, skipping negated terms. Each visit
 * replaces fSearchKeywords with a new collection for the node just visited. The expression and
 * OR-group visits call accept on each child and read getSearchKeywords right after it, merging
 * that child's list into their own. Callers visit the root SearchExpression and then read the
 * result.
 */
package com.mathworks.mlwidgets.help.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Retrieves the list of keywords used in a search - i.e. everything
 * except clauses that are negated
 */
public class SearchKeywordsVisitor implements SearchVisitor {

    /**
     * Null until a visit assigns it; reference-page visits leave it unchanged.
     */
    private Collection fSearchKeywords;

    public void visit(SimpleSearchTerm simpleSearchTerm) {
        visitUnaryTerm(simpleSearchTerm);
    }

    /**
     * The partial-word term stores its text without the star, so the star is added back, e.g.
     * "plo" becomes "plo*".
     */
    public void visit(PartialWordSearchTerm partialWordSearchTerm) {
        fSearchKeywords = new ArrayList();
        if (!partialWordSearchTerm.isNegated()) {
            fSearchKeywords.add(partialWordSearchTerm.getSearchString() + "*");
        }
    }

    public void visit(WildcardSearchTerm wildcardSearchTerm) {
        visitUnaryTerm(wildcardSearchTerm);
    }

    public void visit(ExactPhraseSearchTerm exactPhraseSearchTerm) {
        visitUnaryTerm(exactPhraseSearchTerm);
    }

    public void visit(ReferencePageSearchTerm referencePageSearchTerm) throws SearchException {
        //reference page terms contribute no keywords
    }

    public void visit(MandatorySearchTerm mandatorySearchTerm) {
        visitUnaryTerm(mandatorySearchTerm);
    }

    public void visit(OrSearchTerm orSearchTerm) throws SearchException {
        Collection keywords = new ArrayList();
        List components = orSearchTerm.getComponents();
        for (Iterator iterator = components.iterator(); iterator.hasNext();) {
            SearchTerm searchTerm = (SearchTerm) iterator.next();
            searchTerm.accept(this);
            // This relies on each component's visit assigning a collection, which the unary visits
            // here always do; a negated component adds an empty one.
            keywords.addAll(getSearchKeywords());
        }
        //Ignore if 1 or more components of an orSearchTerm are negated
        //TODO: If all items are negated, the whole clause should be treated as negated
        fSearchKeywords = keywords;
    }

    public void visit(SearchExpression searchExpression) throws SearchException {
        Collection keywords = new ArrayList();
        List terms = searchExpression.getSearchTerms();
        for (Iterator iterator = terms.iterator(); iterator.hasNext();) {
            SearchTerm searchTerm = (SearchTerm) iterator.next();
            searchTerm.accept(this);
            Collection componentKeywords = getSearchKeywords();
            // Null only when a reference-page term is the first thing visited, before any visit
            // has assigned the field.
            if (componentKeywords != null) {
                keywords.addAll(componentKeywords);
            }
        }
        fSearchKeywords = keywords;
    }

    private void visitUnaryTerm(UnarySearchTerm unarySearchTerm) {
        fSearchKeywords = new ArrayList();
        if (!unarySearchTerm.isNegated()) {
            fSearchKeywords.add(unarySearchTerm.getSearchString());
        }
    }

    public Collection getSearchKeywords() {
        return fSearchKeywords;
    }

    String[] getSearchKeywordsArray() {
        // Needs a prior visit that assigned the collection; the elements are the strings added
        // above.
        return (String[]) fSearchKeywords.toArray(new String[0]);
    }

}
