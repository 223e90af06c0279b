/*
 * Shows a frame listing plot types through a PlotCatalogPanel and runs the selected plot on the
 * plotted variables, in the current figure or a new one. One shared instance is created lazily by
 * getInstance and cleared by dispose; setSuppressDocForTesting also disposes it so the next
 * getInstance rebuilds it. The Plot button, a double-click on an enabled list row, and the
 * new-figure button all route through doPlotCommand. That method logs the action and calls
 * PlotInfo.execute or executeInNewFigure with this frame. Selection changes re-enable both plot
 * buttons, and a MATLAB event of type 1 cleans up the panel.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Pops up a dialog which allows users to choose which plot to use.
 */
public class PlotCatalog extends MJFrame implements MatlabListener, ListSelectionListener
{
    /** Default size of the dialog. */
    protected static Dimension DEFAULT_SIZE = new Dimension(750, 650);

    /** Default minimum size of the dialog. */
    protected static Dimension MINIMUM_SIZE = new Dimension(440, 250);

    /** Singleton instance. */
    protected static PlotCatalog SINGLETON = null;

    /** Handles most of the work in the catalog. */
    protected PlotCatalogPanel fPlotCatalogPanel = PlotCatalogPanel.createPlotCatalogPanel();

    /** Plot button. */
    private MJButton fPlotButton;

    /** Plot button that opens a new figure. */
    private MJButton fPlotNewFigureButton;
    
    /**
     * Read through isSuppressDocForTesting; changing it discards the current frame so the new
     * value takes effect on rebuild.
     */
    private static boolean sSuppressDoc = false;
    
    /**
     * These strings serve both as component names and as the identifier logged with each plot
     * action.
     */
    private static final String PLOTBUTTON_NEWFIGURE = "PlotNew.Button";
    private static final String PLOTBUTTON_NAME      = "Plot.Button";

    /**
     * @return The singleton instance of this class.
     */
    public static PlotCatalog getInstance()
    {
        // Built on first call and reused until dispose sets SINGLETON back to null.
        if (SINGLETON == null)
        {
            SINGLETON = new PlotCatalog();
        }
        return SINGLETON;
    }

    public static void setSuppressDocForTesting(boolean b)
    {
        // No-op when the status is unchanged, so the existing frame survives.
        if (b == sSuppressDoc) return;
        
        sSuppressDoc = b;  // Set "suppress" status
        
        // Dispose singleton instance so next getInstance will recreate PlotCatalog
        // with the new status
        if (SINGLETON != null)
        {
            // dispose also cleans up the panel and clears SINGLETON.
            SINGLETON.dispose();
            SINGLETON = null;
        }
    }
    
    public static boolean isSuppressDocForTesting()
    {
        return sSuppressDoc;
    }

    
    PlotCatalogPanel getPlotCatalogPanel()
    {
        return fPlotCatalogPanel;
    }
    
    /**
     * Constructor.
     */
    private PlotCatalog()
    {
        super(PlotWidgetsResources.getBundle().getString("PlotCatalog.title"));
        
        // Set name for unit tests
        setName("Plot Catalog");

        fPlotButton = new MJButton(PlotWidgetsResources.getBundle().getString("PlotCatalog.button.plot"));
        // Makes Enter in the frame plot into the current figure.
        getRootPane().setDefaultButton(fPlotButton);
        fPlotButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // false selects the current figure rather than a new one.
                    doPlotCommand(false);
                }
            });
        fPlotButton.setName(PLOTBUTTON_NAME);  // For unit tests
        
        fPlotNewFigureButton = new MJButton(PlotWidgetsResources.getBundle().getString("PlotCatalog.button.plotnew"));
        fPlotNewFigureButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    doPlotCommand(true);
                }
            });
        fPlotNewFigureButton.setName(PLOTBUTTON_NEWFIGURE);  // For unit tests

        MJButton fCloseButton = new MJButton(PlotWidgetsResources.getBundle().getString("PlotCatalog.button.close"));
        fCloseButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Only hides the frame; the panel and its state remain, so a later getInstance
                    // returns this same frame.
                    setVisible(false);
                }
            });
        fCloseButton.setName("Close.Button");  // For unit tests
           
        // register double-click listener to plot
        fPlotCatalogPanel.fPlotTypeList.addMouseListener(new MouseAdapter()
                {
                    public void mouseClicked(final MouseEvent e) 
                    {
                        // Plots only on a double-click, and only when the clicked row's plot is
                        // enabled.
                        if (e.getClickCount() == 2)
                            if (fPlotCatalogPanel.isClickedPlotEnabled(e))
                                doPlotCommand(false);
                    }
                });        

        MJPanel southPanel = new MJPanel(new BorderLayout());

        // One row of three equal cells with 5-pixel gaps, docked at the east edge of the south
        // panel.
        MJPanel fButtonPanel = new MJPanel(new GridLayout(1, 3, 5, 5));
        fButtonPanel.add(fPlotButton);
        fButtonPanel.add(fPlotNewFigureButton);
        fButtonPanel.add(fCloseButton);
        southPanel.add(fButtonPanel, BorderLayout.EAST);

        MJPanel mainPanel = new MJPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        mainPanel.setLayout(new BorderLayout(10, 10));
        mainPanel.add(fPlotCatalogPanel, BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);

        this.getContentPane().add(mainPanel);
        // pack lays out the children first, then setSize replaces the packed size with the
        // default.
        this.pack();
        this.setSize(DEFAULT_SIZE);
        this.setMinimumSize(MINIMUM_SIZE);

        fPlotCatalogPanel.addListSelectionListener(this);
        // The panel's slider position is set from the same default size used for the frame.
        fPlotCatalogPanel.setDefaultSliderLocation(DEFAULT_SIZE);

        // Registers this frame so MATLAB events reach matlabEvent.
        Matlab.addListener(this);
    }

    /**
     * Sets the plotted variables.
     */
    public void setPlottedVars(String[] plottedVars)
    {
        fPlotCatalogPanel.setPlottedVars(plottedVars);
    }


    /**
     * Execute the plot command for the currently selected plot.
     */
    protected void doPlotCommand(boolean newFigure)
    {
        // With no current selection, neither button does anything.
        PlotInfo selectedPlotInfo = fPlotCatalogPanel.getCurrentPlotInfo();
        if (selectedPlotInfo != null)
        {
            // GUI plots always go through execute, even when a new figure was requested, and are
            // logged under the Plot button name.
            if (newFigure && !selectedPlotInfo.isGUI())
            {
                fPlotCatalogPanel.logDDUXData(PLOTBUTTON_NEWFIGURE, selectedPlotInfo.getFunctionName());
                selectedPlotInfo.executeInNewFigure(fPlotCatalogPanel.fPlottedVars, this);
            }
            else
            {
                fPlotCatalogPanel.logDDUXData(PLOTBUTTON_NAME, selectedPlotInfo.getFunctionName());
                selectedPlotInfo.execute(fPlotCatalogPanel.fPlottedVars, this);
            }
        }
    }

    /**
     * Shows an error dialog only for a non-empty String result that does not contain "Warning".
     * Null, non-String, empty and warning results are ignored, so "Warning: ..." shows nothing
     * while any other message is shown.
     */
    CompletionObserver plotCmdObserver = new CompletionObserver()
        {
            public void completed(int arg0, Object arg1)
            {
              if ( (arg1 != null   ) &&
                   (arg1 instanceof String   ) &&
                   (!((String) arg1).equals("")   ) &&
                   (((String)arg1).indexOf("Warning")==-1))
              {
                JOptionPane.showMessageDialog(PlotCatalog.this, (String) arg1, PlotWidgetsResources.getBundle().getString("PlotCatalog.error"), JOptionPane.ERROR_MESSAGE);
              }
            }
        };


    /**
     * When the selection changes, change the enable status of the plot button and the
     * "new figure" button.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        // Skips intermediate adjusting events. Once the selection settles, both plot buttons
        // follow the enabled state of the current plot.
        if (!e.getValueIsAdjusting())
        {
            fPlotNewFigureButton.setEnabled(fPlotCatalogPanel.isCurrentPlotEnabled());
            fPlotButton.setEnabled(fPlotCatalogPanel.isCurrentPlotEnabled());
        }
    }

    /**
     * Dispose of this dialog.
     */
    public void dispose()
    {
        // Cleans the panel and clears the singleton before the frame is released, so getInstance
        // builds a fresh frame next time.
        fPlotCatalogPanel.cleanup();
        SINGLETON = null;
        super.dispose();
    }

    /** MatlabListener. */
    public void matlabEvent(MatlabEvent event)
    {
        // Event type 1: clean up the catalog panel
        if (1 == event.getEventType() &&
            fPlotCatalogPanel != null)
        {
            fPlotCatalogPanel.cleanup();
        }
    }
}
