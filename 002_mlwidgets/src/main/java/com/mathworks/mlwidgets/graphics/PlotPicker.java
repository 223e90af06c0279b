package com.mathworks.mlwidgets.graphics;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.widgets.PickerButton;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A dropdown widget for selecting plot types.  The dropdown shows the plot
 * types applicable to the selected data, plus a catalog item which opens
 * the plot catalog.
 */
public class PlotPicker extends PickerButton {

    /**
     * Icons are created once per plot type and reused; the "unknown" key holds the catalog item's
     * icon.
     */
    private final Map<String, Icon> fIconsForPlotTypes = new HashMap<String, Icon>();
    private static final String CATALOG_ITEM =
            PlotWidgetsResources.getBundle().getString("PlotPicker.catalogitem");
    private final CatalogAction fMorePlotsAction = new CatalogAction();
    /** Plot catalog dialog. */
    private PlotCatalog fMorePlotsDlg = null;
    /** Last plot command to be used from this tool. */
    private PlotCommandDescriptor fLastCommand = null;

    /**
     * Constructor.
     */
    public PlotPicker() {
        // Create the empty state for the button, since we don't want to
        // populate it until we know what's selected.
        super(new String[0], new AbstractAction[0],
                new Icon[]{new PlotTypeCombo.BlankIcon(20, 16)},
                PlotWidgetsResources.getBundle().getString("PlotPicker.tooltip"));
        setDisabledToolTipText(PlotWidgetsResources.getBundle().getString("PlotPicker.tooltip"));
        // Built here so the PLOT icon is cached before any data arrives and the big button shows
        // it while disabled.
        Icon defaultSmallIcon = findIconForPlotType(PlotCommandDescriptor.PLOT);
        // The no-op action lets the big button exist before any variables are set;
        // setEnabledLocally(false) below keeps it inert.
        AbstractAction defaultAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // dummy, to disable button
            }
        };
        setupBigButton(PlotWidgetsResources.getBundle().getString("PlotPicker.tooltip"),
                defaultSmallIcon, defaultAction);
        setEnabledLocally(false);
    }

    /**
     * Passed to PlotMetadata.possibleCommandsForData, so a change only takes effect on the next
     * setPlottedVars call.
     */
    private boolean fShowingSelectedLabel = false;

    public boolean isShowingSelectedLabel() {
        return fShowingSelectedLabel;
    }

    public void setShowingSelectedLabel(boolean showing) {
        fShowingSelectedLabel = showing;
    }

    private String[] fPlottedVars = null;

    public String[] getPlottedVars() {
        return fPlottedVars;
    }

    /**
     * Set the list of vars to be plotted, along with info about those vars.
     */
    public void setPlottedVars(String[] varNames, String[] classes,
                               String[] sizes) {
        // Stored before validation, so the catalog action sees these names even when the button
        // ends up disabled.
        fPlottedVars = varNames;
        if (fPlottedVars == null || fPlottedVars.length == 0) {
            setEnabledLocally(false);
        } else {
            PlotArgDescriptor[] data = PlotArgDescriptor.createFromVarInfo(
                    varNames, classes, sizes);
            // A null result disables the picker and leaves the previous menu and big button
            // untouched.
            if (data == null) {  // something very wrong
                setEnabledLocally(false);
                return;
            }
            setEnabledLocally(true);
            PlotCommandDescriptor[] commands = PlotMetadata.
                    possibleCommandsForData(data, isShowingSelectedLabel());

            // Create the menu within the picker button.
            removeAllMenuItems();
            for (PlotCommandDescriptor command : commands) {
                addMenuItem(command.getLabel(),
                        findIconForPlotType(command.getType()),
                        new PlotCommandAction(command));
            }
            // The catalog item is always added last, after every applicable command, even when
            // there are none.
            addMenuItem(CATALOG_ITEM,
                    findIconForPlotType("unknown"),
                    fMorePlotsAction);

            // Choose the default action.
            if (commands.length == 0) {
                // Special case -- if there are no plots at all,
                // then the default action should be to open the catalog.
                setupBigButton(CATALOG_ITEM,
                        findIconForPlotType("unknown"),
                        fMorePlotsAction);
                setDropDownToolTipText(CATALOG_ITEM);
            } else {
                // Default to the first command.  However, if the user has
                // already selected another command, respect that choice if
                // it is still applicable.  A single-argument plot also
                // carries over to the multiple-series plot.
                PlotCommandDescriptor defaultCmd = commands[0];
                // fLastCommand is set only when a PlotCommandAction runs, so on first use the
                // first command wins.
                if (fLastCommand != null) {
                    String lastType = fLastCommand.getType();
                    for (PlotCommandDescriptor cmd : commands) {
                        String type = cmd.getType();
                        assert type != null :
                                "PlotCommandDescriptor should have a non-null type.";
                        // A plain PLOT whose label has no comma, one data argument, maps to
                        // PLOT_N_SERIES; a label like "plot(x,y)" does not carry over that way.
                        if (type.equals(lastType) || (
                                fLastCommand.getLabel().indexOf(',') == -1 &&
                                        lastType.equals(PlotCommandDescriptor.PLOT) &&
                                        type.equals(PlotCommandDescriptor.PLOT_N_SERIES))) {
                            defaultCmd = cmd;
                            // The first match in commands order wins.
                            break;
                        }
                    }
                }
                setupBigButton(defaultCmd.getLabel(),
                        findIconForPlotType(defaultCmd.getType()),
                        new PlotCommandAction(defaultCmd));
                // Set the tooltip to the same value as the item we chose:
                setDropDownToolTipText(defaultCmd.getLabel());
            }
        }
    }

    /**
     * Action for running a plot command.
     */
    private class PlotCommandAction extends AbstractAction {
        private PlotCommandDescriptor fCmdDesc;

        PlotCommandAction(PlotCommandDescriptor desc) {
            // The MATLAB command string doubles as the action name.
            super(desc.getMatlabCmd());
            fCmdDesc = desc;
        }

        public void actionPerformed(ActionEvent e) {
            // Recorded before execution so the next setPlottedVars can keep this choice as the
            // default.
            fLastCommand = fCmdDesc;
            MLExecuteServices.executeCommand(fCmdDesc.getMatlabCmd());
        }
    }

    /**
     * Action for displaying the catalog.
     */
    private class CatalogAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            // The catalog dialog is fetched lazily on first use and then reused.
            if (fMorePlotsDlg == null) {
                fMorePlotsDlg = PlotCatalog.getInstance();
            }
            // Refreshed on every open so the catalog reflects the current selection, possibly
            // null.
            fMorePlotsDlg.setPlottedVars(fPlottedVars);
            fMorePlotsDlg.setVisible(true);
        }
    }

    /**
     * Determine which icon to use for a PlotCommandDescriptor.
     */
    private Icon findIconForPlotType(String plotType) {
        Icon result;
        if (fIconsForPlotTypes.containsKey(plotType)) {
            result = fIconsForPlotTypes.get(plotType);
        } else {
            // "unknown" is not a plot type and is resolved from a bundled image instead of plot
            // metadata.
            if (plotType.equals("unknown")) {
                result = new ImageIcon(makeImageURL("plotpicker-unknown.gif"));
            } else {
                PlotSignature sig =
                        PlotMetadata.getPlotSignature(plotType);
                // Assumes getPlotSignature returns a signature for every type the metadata
                // reports.
                result = new ImageIcon(sig.getSmallIconURL());
            }
            // Cached even for signatures with a null icon URL, so the lookup is made once per
            // type.
            fIconsForPlotTypes.put(plotType, result);
        }
        return result;
    }

    /**
     * Construct the URL for an image loaded from our resource bundle.
     */
    private static URL makeImageURL(String imageFilename) {
        // The leading slash makes the path absolute on the classpath; a missing file yields a null
        // URL.
        return PlotPicker.class.getResource
                ("/com/mathworks/mlwidgets/graphics/resources/" + imageFilename);
    }

    /**
     * The name of this tool.
     */
    public static String getDisplayName() {
        return PlotWidgetsResources.getBundle().getString("PlotPicker.tooltip");
    }

    /**
     * The default icon for this tool.
     */
    public static ImageIcon getDefaultIcon() {
        return new ImageIcon(makeImageURL("plotpicker-plot.gif"));
    }
}
