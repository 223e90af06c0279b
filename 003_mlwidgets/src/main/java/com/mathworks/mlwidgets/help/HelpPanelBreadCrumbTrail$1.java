/*
 * Empty package-private class with no fields, methods or behavior.
 */
package com.mathworks.mlwidgets.help;

class HelpPanelBreadCrumbTrail$1 {}
