/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.mlwidgets.configeditor.plugin;

class RunConfigurationPlugin$1 {}
