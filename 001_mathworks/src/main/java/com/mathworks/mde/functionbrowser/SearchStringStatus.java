package com.mathworks.mde.functionbrowser;

/**
 * Classification of a function browser search string.
 */
/*package*/ enum SearchStringStatus {
	/**
	 * Only WILDCARDABLE may receive wildcard expansion.
	 */
	WILDCARDABLE,
	NO_WORD_CHARS,
	TOO_FEW_CHARS,
	NON_WILDCARDABLE_CHARS,
	EXACT_PHRASE;
}
