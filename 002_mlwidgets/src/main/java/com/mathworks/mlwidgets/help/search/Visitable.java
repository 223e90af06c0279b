/*
 * Lets a visitor dispatch on a node's concrete type through accept.
 */
package com.mathworks.mlwidgets.help.search;

public interface Visitable {

    public void accept(SearchVisitor visitor) throws SearchException;

}
