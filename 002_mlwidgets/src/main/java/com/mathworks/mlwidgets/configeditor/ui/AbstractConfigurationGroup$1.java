/*
 * Declares an empty package-private class in the ui package.
 */
package com.mathworks.mlwidgets.configeditor.ui;

class AbstractConfigurationGroup$1 {}
