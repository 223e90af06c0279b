package com.mathworks.mlwidgets.help.search;

/**
 * Visitor for search expressions.
 */
public interface SearchVisitor {

    /**
     * Visits a {@code SimpleSearchExpression}.
     * @param aSimpleSearchExpression the simple search expression.
     * @throws SearchException if the simple search expression can not be handled.
     */

    public void visit(final SimpleSearchExpression aSimpleSearchExpression) throws SearchException;

    /**
     * Visits a {@code PartialWordSearchExpression}.
     * @param aPartialWordSearchExpression the partial search expression.
     * @throws SearchException if the partial search expression can not be handled.
     */
    public void visit(final PartialWordSearchExpression aPartialWordSearchExpression) throws SearchException;

    /**
     * Visits a {@code WildcardSearchExpression}.
     * @param aWildcardSearchExpression the wildcard search expression.
     * @throws SearchException if the wildcard search expression can not be handled.
     */
    public void visit(final WildcardSearchExpression aWildcardSearchExpression) throws SearchException;

    /**
     * Visits a {@code ExactPhraseSearchExpression}.
     * @param aExactPhraseSearchExpression the exact phrase search expression.
     * @throws SearchException if the exact phrase expression can not be handled.
     */
    public void visit(final ExactPhraseSearchExpression aExactPhraseSearchExpression) throws SearchException;

    /**
     * Visits a {@code CompoundSearchExpression}.
     * @param aCompoundSearchExpression the compound search expression.
     * @throws SearchException if the compound search expression can not be handled.
     */
    public void visit(final CompoundSearchExpression aCompoundSearchExpression) throws SearchException;

}
