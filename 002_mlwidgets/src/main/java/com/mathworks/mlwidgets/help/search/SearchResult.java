/*
 * One search hit, exposing its title and its product name.
 */
package com.mathworks.mlwidgets.help.search;

public interface SearchResult {

    public String getTitle();

    public String getProduct();


}
