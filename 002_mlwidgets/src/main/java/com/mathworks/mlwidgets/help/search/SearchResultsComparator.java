package com.mathworks.mlwidgets.help.search;

import java.util.Comparator;

/**
 * Base class for comparing search results. This is an abstract class which wraps over
 * Java's generic Comparator interface, in order to allow strongly typed comparisons.
 * Implementations must implement only the one typed compare(SearchResult, SearchResult) 
 * method. 
 */
public abstract class SearchResultsComparator implements Comparator {

	/** 
	 * Compares objects. Must only be called on DocSearchResult objects.
	 */
	public final int compare (Object o1, Object o2) {
		// Both arguments are cast to DocSearchResult, so any other SearchResult subtype throws
		// ClassCastException.
		return compare((DocSearchResult) o1, (DocSearchResult) o2);
	}

	/**
	 * The type safe implementation of the comparison method. Implementers of the
	 * comparator must implement only this method.
	 */
	protected abstract int compare (SearchResult d1, SearchResult d2);

}
