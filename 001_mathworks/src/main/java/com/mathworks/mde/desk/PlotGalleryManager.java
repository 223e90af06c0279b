package com.mathworks.mde.desk;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.desktop.client.Client;
import com.mathworks.mlwidgets.graphics.PlotActionHandler;
import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.Previewer;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.widgets.desk.DTOccupant;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Manages description-related items in the Plots gallery, owned by some DTPlotable client.
 */
public class PlotGalleryManager {
    protected final PlotActionHandler fplotActionHandler;
    protected final MLDesktop fDesktop;
    protected final DTOccupant fOwner;

    /**
     * 
     * Type of message shown on the toolstrip overlay 
     */
    protected static enum MessageType { 
        NO_SELECTION, 
        NO_PLOTS, 
        SELECTION_OVERFLOW 
    };
    
    private ToolstripSection fPlotSection;
    /**
     * Holds three label slots, indexes 0 to 2, filled by setVariableLabel.
     */
    private JLabel[] fVariableLabel = new TSLabel[3];
    private Font fPlainLabelFont;
    private Font fItalicLabelFont;
    private JButton fSwapVariablesButton;
    private GalleryView fGalleryView;
    private MessageType fCurrentMessageType;
    private String[] fLastVariables;
    private String[] fLastClasses;
    private PlotableClientBase fVariableSelectionSource;
    private String fEmptyMessage = MLDesktop.sMLRes.getString("message.SelectVariable");
    private String[] fSwappedVariables;
    
    /**
     * Maximum number of selected variables.
     */
    public static int SELECTEDVARIABLEMAXIMUM = 1000;
    
    /**
    * Construct an PlotGalleryManager without a Owner
    * @param desktop the main MLDesktop object
    * @param plotAction handler to share with the client  
    */
    public PlotGalleryManager(final MLDesktop desktop,
                              final PlotActionHandler plotAction) {
        this(desktop, plotAction, null);
    }
    
    /**
    * Construct an PlotGalleryManager can have a non null owner
    * @param desktop the main MLDesktop object
    * @param plotAction handler to share with the client
    * @param owner of the Toolstrip objects used for plotting 
    */

    public PlotGalleryManager(final MLDesktop desktop,
            final PlotActionHandler plotAction,
            final DTOccupant owner) {
        fDesktop = desktop;
        fplotActionHandler = plotAction;
        fOwner = owner;
    }

    /**
     * Set the gallery view component for the plots gallery
     * @param galleryView the view component from the toolstrip gallery
     */
    public void setGalleryView(GalleryView galleryView) {
        fGalleryView = galleryView;
        updateOverlayMessage();
    }
    
    /**
     * Set the tool strip section containing the plot objects
     * @param section the tool strip section contain plot objects
     */
    public void setPlotSection(ToolstripSection section) {
        fPlotSection = section;
    }
    
    /**
     * Set title label for one of the 3 possible selected variables
     * @param variableLabel the toolstrip label that is part of the gallery for display selected variable names
     * @param labelNumber the number (0-2) of the label being set
     */
    void setVariableLabel(JLabel variableLabel, int labelNumber) {
        // labelNumber must be 0 to 2, or this throws ArrayIndexOutOfBoundsException. Fonts are
        // taken from the first label set, and the italic font is derived from it.
        fVariableLabel[labelNumber] = variableLabel;
        if (fPlainLabelFont == null) {
            fPlainLabelFont = variableLabel.getFont();
        }
        if (fItalicLabelFont == null) {
            fItalicLabelFont = variableLabel.getFont().deriveFont(Font.ITALIC);
        }
        if (haveAllVariableFields()) {
            updateVariableFields();
        }
    }
    
    /**
     * Set the button that swaps two selected variables
     */
    @SuppressWarnings("serial")
    void setSwapVariablesButton(JButton swapButton) {
        // Starts hidden; updateVariableFields shows it only when exactly two variables are
        // selected.
        swapButton.setAction(new SwapVariablesAction());
        swapButton.setVisible(false);
        fSwapVariablesButton = swapButton;
        if (haveAllVariableFields()) {
            updateVariableFields();
        }
    }

    /**
     * Label updates are put off until all three labels and the swap button exist, since
     * updateVariableFields uses every one of them.
     */
    private boolean haveAllVariableFields() {
        return fVariableLabel[0] != null
                && fVariableLabel[1] != null
                && fVariableLabel[2] != null
                && fSwapVariablesButton != null;
    }
    
    /**
     * Updates the titles of selected variables in the toolstrip gallery
     */
    private void updateVariableFields() {
        // fLastClasses is assumed to be at least as long as fLastVariables. Example: with 5 names,
        // labels show the first two names, then the MoreVariables text for 3.
        int numVariables = fLastVariables == null ? 0 : fLastVariables.length;
        String[] labelText = new String[3];
        String[] labelIcon = new String[3];
        boolean[] labelIsVariable = new boolean[3];
        boolean showSwap = false;
        // A label is a variable label unless marked otherwise below; non-variable labels get no
        // icon and use the italic font.
        labelIsVariable[2] = labelIsVariable[1] = labelIsVariable[0] = true;
        switch (numVariables) {
        case 0: // No variables selected
            labelText[1] = MLDesktop.sMLRes.getString("message.NoVariableSelected");
            labelIsVariable[1] = false;
            break;
        case 1: // Single variable selected
            labelText[1] = fLastVariables[0];
            labelIcon[1] = fLastClasses[0];
            break;
        // The middle slot is left empty, so the two names appear apart with the swap button
        // between them.
        case 2: // Dual variables selected; offer swap button
            labelText[0] = fLastVariables[0];
            labelText[2] = fLastVariables[1];
            labelIcon[0] = fLastClasses[0];
            labelIcon[2] = fLastClasses[1];
            showSwap = true;
            break;
        case 3: // Three variables selected
            labelText[0] = fLastVariables[0];
            labelText[1] = fLastVariables[1];
            labelText[2] = fLastVariables[2];
            labelIcon[0] = fLastClasses[0];
            labelIcon[1] = fLastClasses[1];
            labelIcon[2] = fLastClasses[2];
            break;
        default: // Many variables selected, show text
            labelText[0] = fLastVariables[0];
            labelText[1] = fLastVariables[1];
            labelIcon[0] = fLastClasses[0];
            labelIcon[1] = fLastClasses[1];
            labelText[2] = MessageFormat.format(MLDesktop.sMLRes.getString("message.MoreVariables"),
                                                new String[]{ Integer.toString(numVariables-2)});
            labelIsVariable[2] = false;
            break;
        }

        // Labels with no text are hidden instead of being cleared.
        for (int i = 0; i < 3; i++) {
            if (labelText[i] == null) {
                fVariableLabel[i].setVisible(false);
            } else {
                fVariableLabel[i].setText(labelText[i]);
                if (labelIsVariable[i]) {
                    fVariableLabel[i].setIcon(WorkspaceIcon.getIcon(labelIcon[i]));
                    fVariableLabel[i].setFont(fPlainLabelFont);
                } else {
                    fVariableLabel[i].setIcon(null);
                    fVariableLabel[i].setFont(fItalicLabelFont);
                }
                fVariableLabel[i].setVisible(true);
            }
        }
        fSwapVariablesButton.setVisible(showSwap);
    }
    
    /**
     * Action performed when the user clicks on the overlaid message.
     */
    @SuppressWarnings("serial")
    private class SelectOwnerAction extends MJAbstractAction implements Previewer {

        private SelectOwnerAction(final String text, final String tooltip) {
            super(text);
            // fOwner must not be null here; showOverlayMessage only builds this action when an
            // owner exists.
            setComponentName("OverlayedSelect" + fOwner.getName());
            setTip(tooltip);
            putValue("previewer", this);
        }

        public void actionPerformed(ActionEvent e) {
            handleMessageAction();
        }

        public void showPreview() {
            fOwner.setConsideringSelection(true);
        }

        public void hidePreview() {
            fOwner.setConsideringSelection(false);
        }
    }
    
    /**
     * Does nothing here; subclasses override it to react to a click on the overlay.
     */
    protected void handleMessageAction() {
    
    }
    
    /**
     * Action to swap the variables when two are selected.
     */
    @SuppressWarnings("serial")
    private class SwapVariablesAction extends MJAbstractAction {

        SwapVariablesAction() {
            super("", IconEnumerationUtils.getIcon("swap_variables.png"));
            setTip(MLDesktop.sMLRes.getString("Tool.swap_variables.Description"));
        }
        
        public void actionPerformed(ActionEvent e) {
            // Remembers the order shown before the swap, so reorderVariables can reverse the
            // selection when it comes back in that order.
            if (fLastVariables != null && fLastVariables.length == 2 && fVariableSelectionSource != null) {
                fSwappedVariables = new String[] {fLastVariables[0], fLastVariables[1]};
                fVariableSelectionSource.setVariablesToPlot(new String[] {fLastVariables[1], fLastVariables[0]}, new String[] {fLastClasses[1], fLastClasses[0]});
            }
        }
    }
    
    /**
     * Set the empty message text to be used by the gallery manager.
     */
    protected void setEmptyVariableMessage(String message) {
        fEmptyMessage = message;
    }
    
    protected String getEmptyVariableMessage() {
        return fEmptyMessage;
    }
    
    /**
     * Returns the select owner action tip text.
     */
    protected String getSelectOwnerTip() {
        return null;
    }
    
    /**
     * Returns the variables of the last swap.
     */
    public  String[] getSwappedVariables() {
        return fSwappedVariables;
    }
    
    /**
     * Sets the variables swapped.
     */
    public void setSwappedVariables(String[] variables) {
        fSwappedVariables = variables;
    }
    
    /**
     * Takes the new set of variables to plot and returns the reordered 
     * set based on the last variable swap. A new array is created if the
     * new variables match the last swap. The last swap is forgotten when
     * a non-null selection other than a two-variable one is made while a
     * swap is remembered, or when no swap is remembered.
     */
    public String[] reorderVariables(String[] newVariables) {
        // Example: with a remembered swap {a,b}, a new selection {a,b} returns {b,a}. A
        // three-variable selection clears the memory, while a null selection keeps it.
        if (newVariables == null || fSwappedVariables == null || newVariables.length != 2) {
            if (newVariables != null) {
                fSwappedVariables = null;
            }
            return newVariables;
        }
        if (Arrays.deepEquals(fSwappedVariables, newVariables)) {
            return new String[] {newVariables[1], newVariables[0]};
        }
        return newVariables;
    }
    
    /**
     * Called when plottable variables are selected.
     */
    void variableSelectionUpdated(String[] variables, String[] classes) {
        // Reorder the variables to match the last swap
        variables = reorderVariables(variables);
        // Stores the reordered names, but the classes stay in the order they were given, so after
        // a reorder they may not line up with the names.
        fLastVariables = variables;
        fLastClasses = classes;
        
        if (haveAllVariableFields()) {
            updateVariableFields();
        }
        
        // No variables selected
        final boolean defaultOrientation =
            fLastVariables == null || fLastVariables.length == 0;
        
        // Null or empty selections restore the default section title and pass no update listener.
        if (defaultOrientation) {
            if (fPlotSection != null) {
                // Because no variable(s) are selected, do not indicate the selected variables
                // in the alternate title; use the regular default title
                fPlotSection.setAttribute(ToolstripSection.ALTERNATE_TITLE, null);
            }
        } else {
            if (fPlotSection != null) {
                // Indicate the selected variables in the section title, if present
                StringBuilder sb = new StringBuilder();
                // The section must have a TITLE attribute, or this throws NullPointerException.
                // createArgumentString's first and last characters are removed, leaving only the
                // list of variables.
                sb.append(fPlotSection.getAttribute(Client.TITLE).toUpperCase(Locale.getDefault()));
                sb.append(": ");
                String variableString = PlotActionHandler.createArgumentString(fLastVariables);
                sb.append(variableString.substring(1, variableString.length()-1));
                fPlotSection.setAttribute(ToolstripSection.ALTERNATE_TITLE, sb.toString());
            }
        }
        
        // Updated now for the selection state, and again from the listener once the plot count is
        // known.
        updateOverlayMessage();
        
        fplotActionHandler.setVariablesToPlot(variables, defaultOrientation ? null : new PlotActionHandler.PlotUpdateListener() {
                    public void plotsUpdated(int plotsCount) {
                        updateOverlayMessage();
                    }    
                });
    }
    
    
    /**
     * Assumes all labels, the button and the plot section are set, because none are checked for
     * null. Clears the handler's variables so no plots stay available.
     */
    void variableSelectionOverflow() {
        // Set the selected variable overflow name in gallery
        fSwapVariablesButton.setVisible(false);
        fVariableLabel[0].setVisible(false);
        fVariableLabel[1].setText(MLDesktop.sMLRes.getString("message.SelectionOverflowShort"));
        fVariableLabel[1].setIcon(null);
        fVariableLabel[1].setFont(fItalicLabelFont);
        fVariableLabel[1].setVisible(true);
        fVariableLabel[2].setVisible(false);
        fPlotSection.setAttribute(ToolstripSection.ALTERNATE_TITLE, MLDesktop.sMLRes.getString("message.SelectionOverflow"));
        // Disable all of the plotActions
        showOverlayMessage(MessageType.SELECTION_OVERFLOW);
        fplotActionHandler.setVariablesToPlot(null, null);
    }
    
    /**
     * Set the variable selection source.
     */
    void setVariableSelectionSource(PlotableClientBase source) {
        fVariableSelectionSource = source;
    }
    /**
     * Shows the "no selection" message when no variables are selected, the
     * "no plots" message when there are no plots for the selection, and
     * otherwise clears the overlay.
     */
    private void updateOverlayMessage() {
        if (fLastVariables == null || fLastVariables.length == 0) {
            showOverlayMessage(MessageType.NO_SELECTION);
        } else if (!fplotActionHandler.hasPlotsForVariables()) {
            showOverlayMessage(MessageType.NO_PLOTS);
        } else {
            showOverlayMessage(null);
        }
    }

    /**
     * Does nothing until a gallery view is set; setGalleryView later applies the current state. A
     * message type that is already showing is not reapplied.
     */
    private void showOverlayMessage(MessageType messageType) {
        if (fGalleryView == null) {
            return;
        }
        if (fCurrentMessageType != messageType) {
            if (messageType == null) {
                fGalleryView.setOverlayAction(null);
            } else {
                switch (messageType) {
                case NO_SELECTION:
                    if (fOwner != null) {
                        fGalleryView.setOverlayAction(new SelectOwnerAction(getEmptyVariableMessage(), getSelectOwnerTip()));
                    } else {
                        fGalleryView.setOverlayText(getEmptyVariableMessage());
                    }
                    break;
                case NO_PLOTS:
                    fGalleryView.setOverlayText(MLDesktop.sMLRes.getString("message.NoPlotsForSelection"));
                    break;
                case SELECTION_OVERFLOW:
                    fGalleryView.setOverlayText(MLDesktop.sMLRes.getString("message.NoPlotsForSelectionOverflow"));
                    break;
                }
            }

            fCurrentMessageType = messageType;
        }
    }
}
