/*
 * Declares one visit overload per search-term type, called back from each term's accept so that a
 * visitor handles every node type without casts. Implementations walk composite nodes themselves,
 * and a new term type needs a new overload here and in every implementation.
 */
package com.mathworks.mlwidgets.help.search;

public interface SearchVisitor {

    public void visit(SimpleSearchTerm simpleSearchTerm) throws SearchException;

    public void visit(PartialWordSearchTerm partialWordSearchTerm) throws SearchException;

    public void visit(WildcardSearchTerm wildcardSearchTerm) throws SearchException;

    public void visit(ExactPhraseSearchTerm exactPhraseSearchTerm) throws SearchException;

    public void visit(ReferencePageSearchTerm referencePageSearchTerm) throws SearchException;

    public void visit(MandatorySearchTerm mandatorySearchTerm) throws SearchException;

    public void visit(OrSearchTerm orSearchTerm) throws SearchException;

    public void visit(SearchExpression searchExpression) throws SearchException;

}
