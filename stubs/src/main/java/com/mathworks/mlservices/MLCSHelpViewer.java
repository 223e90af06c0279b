// Stand-in for the desktop services layer's help entry points (com.mathworks.mlservices), written from their callers.
package com.mathworks.mlservices;

/** The context-sensitive help viewer that the registrar com.mathworks.mde.help.CSHelpViewerRegistrar hands out. */
public interface MLCSHelpViewer {
    String getCSHLocation();

    String getHtmlText();

    void displayTopic(String location, String definitionPath);

    void displayTopic(Object parent, String location, String definitionPath);

    void setLocation(int x, int y);

    void setSize(int width, int height);

    void close();
}
