package com.mathworks.mlwidgets.help;

/**
 * Filter over code specification strings, paired with the path accepted strings map to.
 */
public interface LocalizationFilter {

    /**
     * Checks whether the given string is accepted by this filter.
     * @param codeSpec the string to be tested
     * @return true if the given string is accepted.
     */
    boolean accept(String codeSpec);

    String getAcceptedPath();
}
