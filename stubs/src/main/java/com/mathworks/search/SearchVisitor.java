// Stand-in for the platform's search library (com.mathworks.search), written from its callers.
package com.mathworks.search;

/** Visits the nodes of a parsed search expression. */
public interface SearchVisitor {
    void visit(SimpleSearchExpression expression) throws SearchException;

    void visit(PartialWordSearchExpression expression) throws SearchException;

    void visit(WildcardSearchExpression expression) throws SearchException;

    void visit(ExactPhraseSearchExpression expression) throws SearchException;

    void visit(CompoundSearchExpression expression) throws SearchException;
}
