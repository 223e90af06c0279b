/*
 * A node of a parsed search that visitors can walk and that reports negation.
 */
package com.mathworks.mlwidgets.help.search;

public interface SearchTerm extends Visitable {

    public boolean isNegated();

}
