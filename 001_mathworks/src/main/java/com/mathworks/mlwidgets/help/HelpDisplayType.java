/*
 * Two ways help can be displayed: context-sensitive and regular.
 */
package com.mathworks.mlwidgets.help;

public enum HelpDisplayType {

    CONTEXT_SENSITIVE_HELP,

    HELP;
}
