package com.mathworks.mlwidgets.actionbrowser;

import java.awt.Rectangle;
import java.net.URL;

/**
 *
 * Interface for displaying documentation on GUI selections, e.g. in browsers and in command window output.
 * Implementers are expected to convert GUI component mouse events to regions within a browser or text output
 * and upon determining the selected region display the documentation using the 
 * showHelpOnSelection(URL mappedHelpURL, Rectangle rectangle) and / or showHelpOnSelection(String mappedHelpTopicId, Rectangle rectangle)
 * method to select the text and display the appropriate documentation
 * Implementers will also be expected to register the appropriate menus
 *
 */

public interface HelpOnSelectionProvider{
    /**
     * Shows help for a topic id, with the selected region given in the component's coordinates.
     */
    public void showHelpOnSelection(String mappedHelpTopicId, Rectangle rectangleSelectedCoordinates);
    /**
     * Shows help for a URL, with the selected region given in the component's coordinates.
     */
    public void showHelpOnSelection(URL mappedHelpURL, Rectangle rectangleSelectedCoordinated);
}
