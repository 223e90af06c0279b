// Stand-in for the platform's com.mathworks.helpsearch class FileHelpPathBuilder, written from its callers.
package com.mathworks.helpsearch;

public class FileHelpPathBuilder extends com.mathworks.helpsearch.HelpPathBuilder<java.io.File> {
}
