/*
 * Runs a toolbar-style widget: a main button that runs the current default plot action and a
 * narrow dropdown button that opens a window of plot choices for the selected variables. A host
 * passes selections to setPlottedVars, which defers to utSetPlottedVars on the event thread; that
 * method feeds the lazily created PlotPickerPanel. This object is registered as that panel's
 * selection listener, and selectionComplete maps the outcome to an EnableState and a main-button
 * action. Static state is shared by all instances: a weak list of pickers for layout refreshes,
 * one desktop window closer that saves the layout, and a cold-start flag.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTWindowCloser;
import com.mathworks.mwswing.desk.DTWindowRegistry;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

public class PlotPicker extends MJPanel implements IPlotSelectionListener, IPlotPickerTableListener, PlotPickerOpener, ActionListener {
    public static enum EnableState { ENABLED, NOSELECTION, NOVALIDPLOTS};
    static Color DEFAULT_BACKGROUND_COLOR = new Color(0xf9,0xf9,0xf9);

    /**
     * Weak references let pickers be garbage collected while listed; the copy-on-write list lets
     * tableLayoutChanged iterate while constructors add entries.
     */
    private static CopyOnWriteArrayList<WeakReference> sPlotPickers = new CopyOnWriteArrayList<WeakReference>();

    /**
     * One closer serves every instance; only the first constructor creates and registers it.
     */
    private static DTWindowCloser sDTWindowCloser;
    private PlotCatalog fMorePlotsDlg = null;
    /**
     * Null until createPlotPickerPanel runs, so callers that use it directly need the panel to
     * exist first.
     */
    private PlotPickerPanel fPlotPickerPanel;
    WindowDropdownButton fDropdownBtn;
    private final MJButton fMainBtn;

    /**
     * The action the main button runs through actionPerformed. It is either
     * ShowEmptyPlotPickerWindow or a PlotCommandAction for the default plot.
     */
    private AbstractAction fBigButtonAction;
    /**
     * Saved when entering NOSELECTION or NOVALIDPLOTS and put back when the state returns to
     * ENABLED.
     */
    private String fMainBtnTooltip, fDropdownBtnTooltip;
    private IPlotPickerDisplayTrigger fPlotPickerRequester;
    private JComponent fHost;
    /**
     * Created on the first empty selection and reused after that, always bound to the same panel.
     */
    private DelayedUpdater fSelectionLatch;
    /**
     * Captured in the constructor on Mac so toggleAppearance can put the native borders back after
     * hover changes.
     */
    private Border fNativeMACMainButtonBorder;
    private Border fNativeMACDropDownButtonBorder;

    private static final String resStr =
        "com.mathworks.mlwidgets.graphics.resources.RES_PlotPicker";
    private static ResourceBundle resources =  ResourceBundle.getBundle(resStr);

    /**
     * Static, so only the first setPlottedVars call across all instances disables the buttons.
     */
    private static boolean sColdStartFlag = true;

    public static String[] getClassNames() {
        String[] names = new String[0];
        return names;
    }

    /**
     * Idempotent: the panel is built once and this picker is registered as its table and selection
     * listener exactly once.
     */
    private void createPlotPickerPanel() {
        if (fPlotPickerPanel == null) {
            fPlotPickerPanel = new PlotPickerPanel();
            fPlotPickerPanel.addPlotPickerTableListener(this);
            fPlotPickerPanel.addPlotSelectionListener(this);
        }
    }

    JComponent getHost() {
        return fHost;
    }
    /**
     * Precondition: the host's window ancestor must be a Frame, or the cast throws. Both buttons
     * are passed to the dialog as excluded click targets.
     */
    PlotPickerDialog createPlotPickerDialog() {
        createPlotPickerPanel();
        fHost.requestFocus();
        PlotPickerDialog dlg = new PlotPickerDialog(fPlotPickerPanel, new CatalogPanel(new CatalogAction()), (Frame)SwingUtilities.getWindowAncestor(fHost));
        Component[] excludedTargets = new Component[2];
        excludedTargets[0] = fMainBtn;
        excludedTargets[1] = fDropdownBtn;
        dlg.setExcludedClickTargets(excludedTargets);
        dlg.setParentComponent(fHost);
        return dlg;
    }

    public PlotPicker(JComponent host) {
        super(new BorderLayout());
        fHost = host;
        fMainBtn = new MJButton();
        fMainBtn.setName("plot-picker-action");
        fMainBtn.setHorizontalAlignment(SwingConstants.LEFT);
        fMainBtn.setBorderPainted(false);
        fMainBtn.setOpaque(false);
        fMainBtn.setIcon(new ImageIcon(PlotPicker.class.getResource("resources/browse_plots.png")));
        fMainBtn.setText(getResourceString("PlotPicker", "SelectToPlot"));
        // Sets a 50-pixel minimum width only when the preferred width is larger, so the layout can
        // shrink a long label down to 50 pixels.
        if (MIN_BUTTON_WIDTH < fMainBtn.getPreferredSize().width) {
            fMainBtn.setMinimumSize(new java.awt.Dimension(MIN_BUTTON_WIDTH, 1));
        }

        fDropdownBtn = new WindowDropdownButton(this);
        fDropdownBtn.setBorderPainted(false);
        // The dropdown is only as wide as its arrow icon and keeps its default height.
        fDropdownBtn.setPreferredSize(new Dimension(fDropdownBtn.getIcon().getIconWidth(),  fDropdownBtn.getPreferredSize().height));
        fDropdownBtn.setName("plot-picker");
        fDropdownBtn.setOpaque(false);

        // Read before setUpButtonLayout runs configureButton, so the native Mac borders are saved
        // as built.
        if (PlatformInfo.isMacintosh()) {
            fNativeMACMainButtonBorder = fMainBtn.getBorder();
            fNativeMACDropDownButtonBorder = fDropdownBtn.getBorder();
        }

        // Starts in NOSELECTION, so a click before any selection opens the empty picker window.
        setEnabledState(EnableState.NOSELECTION, new String[0]);
        setUpButtonLayout();
        // Removing before adding keeps this listener from being attached twice. selectionComplete
        // repeats the same pattern.
        fMainBtn.removeActionListener(this);
        fMainBtn.addActionListener(this);

        sPlotPickers.add(new WeakReference(this));
        // On desktop close, the layout is written to XML only if the plot hierarchy root has been
        // built.
        if (sDTWindowCloser == null) {
            sDTWindowCloser = new DTWindowCloser() {
                public boolean canClose() {
                    return true;
                }

                public void close() {
                    if (ModelStateFactory.sPlotPickerRoot != null) {
                        PlotPickerXMLParser.writeLayoutToXML(ModelStateFactory.sPlotPickerRoot);
                    }
                }
            };
            DTWindowRegistry.getInstance().addCloser(sDTWindowCloser);
        }

        // Caps the width at 200 pixels and keeps the current maximum height.
        setMaximumSize(new Dimension(200, (int)getMaximumSize().getHeight()));
        // The negative empty insets pull the content outward by 2 pixels vertically and 1
        // horizontally, over the gray line. toggleAppearance puts back this same border on mouse
        // exit.
        if (! PlatformInfo.isMacintosh())
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray), BorderFactory.createEmptyBorder(-2,-1,-2,-1)));
    }

    /**
     * Registering with the requester lets it call openPlotPicker on this picker.
     */
    public PlotPicker(JComponent host, IPlotPickerDisplayTrigger requester) {
        this(host);
        fPlotPickerRequester = requester;
        fPlotPickerRequester.addPlotPickerOpener(this);
    }

    /**
     * Detaches from the panel and the requester. The weak entry in sPlotPickers stays until the
     * picker is collected.
     */
    public void cleanup() {
        if (fPlotPickerPanel != null)
            fPlotPickerPanel.cleanup();
        if (fPlotPickerRequester != null)
            fPlotPickerRequester.removePlotPickerOpener(this);
        fPlotPickerRequester = null;
    }

    public WindowDropdownButton getWindowDropdownButton() {
        return fDropdownBtn;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (fBigButtonAction != null)
            fBigButtonAction.actionPerformed(e);
    }

    /**
     * Builds the key as objectId + "." + key. For example, ("PlotPicker", "SelectToPlot") looks up
     * "PlotPicker.SelectToPlot". ResourceBundle.getString throws MissingResourceException for an
     * absent key.
     */
    static String getResourceString(String objectId, String key) {
        return resources.getString( objectId + "." + key );
    }

    /**
     * A null action leaves the current button state unchanged. Reads fPlotPickerPanel, so the
     * panel must already exist.
     */
    private void setDefaultPlotAction(PlotAction action, String[] varNames) {
        if (action == null)
            return;

        fBigButtonAction = new PlotCommandAction(action);
        String simpleCommandLabel = fPlotPickerPanel.getCustomLabelForPlotAction(action);
        // A custom label from the panel wins. A null or whitespace-only one falls back to the
        // action's label for the variable names.
        if (simpleCommandLabel == null || simpleCommandLabel.trim().length() == 0) {
            simpleCommandLabel = action.getPlotLabel(varNames);
        }

        // Only the tooltips get the mnemonic-free label. The button text and accessible name keep
        // the raw label.
        String cleanLabel = MJUtilities.exciseMnemonic(simpleCommandLabel);
        fMainBtn.setToolTipText(cleanLabel);
        fDropdownBtn.setToolTipText(cleanLabel);
        fMainBtn.setIcon(action.getSmallIcon());
        fMainBtn.getAccessibleContext().setAccessibleName(simpleCommandLabel);
        fMainBtn.setText(simpleCommandLabel);
    }

    // Utility methods

    private void setUpButtonLayout() {
        fMainBtn.setName("Big Picker Button");
        this.add(fMainBtn, BorderLayout.CENTER);
        this.add(fDropdownBtn, BorderLayout.EAST);
        fDropdownBtn.setComponentToAlignWith(this);

        // configureButton can change the button text for toolbar use, so the text is saved and put
        // back after it.
        String baseText = fMainBtn.getText(); // save off the text for use later

        MJToolBar.configureButton(fMainBtn);
        fMainBtn.setText(baseText);

        MJToolBar.configureButton(fDropdownBtn);
        if (PlatformInfo.isMacintosh()) {
            fMainBtn.setMargin(new Insets(0, 5, 0, 0));
        } else {
            fMainBtn.setMargin(new Insets(0, 0, 0, 0));
        }

        MouseAdapter adapt = new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                // Hover styling applies only while the main button is enabled, but leaving always
                // resets it.
                if (fMainBtn.isEnabled()){
                    toggleAppearance(true);
                }
            }
            public void mouseExited(MouseEvent e) {
                toggleAppearance(false);
            }
        };
        fMainBtn.addMouseListener(adapt);
        fDropdownBtn.addMouseListener(adapt);
    }

    /**
     * Sets the tooltips, icon, text and click action for a state. For NOVALIDPLOTS with names
     * {"x","y"}, the text and both tooltips become the NoValidPlots string + " x,y". ENABLED only
     * puts the saved tooltips back; setDefaultPlotAction sets the text and icon.
     */
    private void setEnabledState(EnableState state, String[] varNames) {
        // The rehash flag overrides the requested state and disables the dropdown.
        if (PlotAction.sNeedPathRehash) {
            fMainBtn.setText("Please rehash path & restart");
            fMainBtn.setIcon(new ImageIcon(PlotPicker.class.getResource("resources/browse_plots.png")));
            fBigButtonAction = new ShowEmptyPlotPickerWindow();
            fDropdownBtn.setEnabled(false);
        } else if ((state == EnableState.NOSELECTION) || PlotAction.sNeedPathRehash) {
            fMainBtnTooltip = fMainBtn.getToolTipText();
            fDropdownBtnTooltip = fDropdownBtn.getToolTipText();
            fMainBtn.setToolTipText(getResourceString("PlotPicker", "MakeSelect"));
            fDropdownBtn.setToolTipText(getResourceString("PlotPicker", "MakeSelect"));
            fMainBtn.setIcon(new ImageIcon(PlotPicker.class.getResource("resources/browse_plots.png")));
            fMainBtn.setText(getResourceString("PlotPicker", "SelectToPlot"));
            fBigButtonAction  = new ShowEmptyPlotPickerWindow();
        } else if (state == EnableState.NOVALIDPLOTS) {
            fMainBtnTooltip = fMainBtn.getToolTipText();
            fDropdownBtnTooltip = fDropdownBtn.getToolTipText();
            String tooltip;
            if (varNames == null || varNames.length == 0) {
               tooltip = getResourceString("PlotPicker", "NoValidPlots");
            } else {
               tooltip = getResourceString("PlotPicker", "NoValidPlots") + " " + varNames[0];
               for (int i=1; i < varNames.length; i++)
                  tooltip = tooltip + "," + varNames[i];
            }
            fMainBtn.setToolTipText(tooltip);
            fDropdownBtn.setToolTipText(tooltip);
            fMainBtn.setIcon(new ImageIcon(PlotPicker.class.getResource("resources/browse_plots.png")));
            fMainBtn.setText(tooltip);
            fBigButtonAction  = new ShowEmptyPlotPickerWindow();

        } else {
            fMainBtn.setToolTipText(fMainBtnTooltip);
            fDropdownBtn.setToolTipText(fDropdownBtnTooltip);
        }

    }

    /**
     * A true argument means the pointer is over a button. With the XP look this drives rollover;
     * otherwise it turns off the fly-over look while hovering. Off Mac, the line border is dropped
     * while hovering and put back on exit.
     */
    private void toggleAppearance(boolean toggle) {
        if (PlatformInfo.useWindowsXPAppearance()) {
            fMainBtn.getModel().setRollover(toggle);
            fDropdownBtn.getModel().setRollover(toggle);
        } else {
            fMainBtn.setFlyOverAppearance(!toggle);
            fDropdownBtn.setFlyOverAppearance(!toggle);
        }
        if (PlatformInfo.isMacintosh()) {
            fMainBtn.setBorder(fNativeMACMainButtonBorder);
            fDropdownBtn.setBorder(fNativeMACDropDownButtonBorder);
            fMainBtn.setMargin(new Insets(0,5,0,0));
        } else {
            if (toggle) this.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
            else this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray), BorderFactory.createEmptyBorder(-2,-1,-2,-1)));
        }
    }


   private static final int MIN_BUTTON_WIDTH = 50;
   /**
    * Turns the buttons and dropdown back on after utSetPlottedVars or a cold start turned them
    * off, then maps the event ID to a state. Only a successful selection installs the panel's
    * default action.
    */
   public void selectionComplete(PlotActionEvent actionEvent) {
       fMainBtn.removeActionListener(this);
       fMainBtn.addActionListener(this);
       fDropdownBtn.setEnabled(true);
       fMainBtn.setEnabled(true);
       fDropdownBtn.setActive(true);
       if (actionEvent.getID() == PlotActionEvent.SELECTION_FAILED) {
           setEnabledState(EnableState.NOVALIDPLOTS,actionEvent.getSelectedVars());
       } else if (actionEvent.getID() == PlotActionEvent.NOSELECTION){
           setEnabledState(EnableState.NOSELECTION,actionEvent.getSelectedVars());
       } else if (actionEvent.getID() == PlotActionEvent.SELECTION_SUCEEDED) {
           setEnabledState(EnableState.ENABLED,actionEvent.getSelectedVars());
           setDefaultPlotAction(fPlotPickerPanel.getDefaultAction(), actionEvent.getSelectedVars());
       }
   }

   /**
   *  Makes an invoked plot action the default action of the main button.
   */
   public void invoked(AWTEvent actionEvent) {
       // Events whose source is not a PlotAction are ignored.
       if (actionEvent.getSource() instanceof PlotAction) {
           setDefaultPlotAction((PlotAction)actionEvent.getSource(), getPlottedVars());
       }
   }

   /**
    * Refreshes the panel model of every other live picker that has built a panel. Cleared
    * references and this picker are skipped.
    */
   public void tableLayoutChanged(AWTEvent actionEvent) {
       GraphingActionFactory.fireGraphingActionsChanged();
       Iterator<WeakReference> it = sPlotPickers.iterator();
       while (it.hasNext()) {
           WeakReference ref = it.next();
           PlotPicker picker = (PlotPicker)ref.get();
           if (picker != null && picker != this) {
               if (picker.fPlotPickerPanel != null)
                  picker.fPlotPickerPanel.refreshModel();
           }
       }
   }

   /**
   * Builds the plot hierarchy on a background thread.
   */
  static {
      // Runs once when the class loads. The hierarchy is built on a separate thread only when
      // MATLAB is available, and that thread is never joined.
      if (Matlab.isMatlabAvailable()) {
          Thread creator = new Thread(new Runnable() {
              public void run() {
                  ModelStateFactory.createPlotHiearchy();
              }
          });
          creator.start();
      }
  }
  private boolean fShowingSelectedLabel = false;

  public boolean isShowingSelectedLabel() {
      return fShowingSelectedLabel;
  }

  public void setShowingSelectedLabel(boolean showingSelectedLabel) {
      fShowingSelectedLabel = showingSelectedLabel;
  }

  /**
   * Returns an empty array until the panel has been created.
   */
  public String[] getPlottedVars() {
      if (fPlotPickerPanel != null)
         return fPlotPickerPanel.getSelectedVarNames();
      else
          return new String[0];
  }

  /**
   * Safe to call off the event thread because the work is posted through invokeLater. The
   * cold-start disable lasts until selectionComplete turns the buttons back on.
   */
  public void setPlottedVars(final String[] varNames) {
      if (sColdStartFlag) {
          sColdStartFlag = false;
          fMainBtn.setEnabled(false);
          fDropdownBtn.setEnabled(false);
      }
      SwingUtilities.invokeLater(new Runnable() {
          public void run() {
              utSetPlottedVars(varNames);
          }
      });
      }

  // must run ui-thread
      private void utSetPlottedVars(String[] varNames) {
          createPlotPickerPanel();
          // While the dropdown shows its content, the names are not passed to the panel; only the
          // ENABLED tooltips are put back.
          if (fDropdownBtn.isShowingContent()) {
              setEnabledState(EnableState.ENABLED, varNames);
          } else if (varNames == null || varNames.length == 0) {
              // deselect events can come very fast, so the update is latched
              // and applied after a 200ms delay
              if (fSelectionLatch == null) {
                  // Created lazily and bound to the current panel, which createPlotPickerPanel has
                  // already ensured exists.
                  fSelectionLatch = new DelayedUpdater(fPlotPickerPanel);
              }
              fSelectionLatch.setVarNames(varNames);
              // Restarting resets the 200ms delay. A burst of deselections therefore applies only
              // the last names, once 200ms pass without another one.
              fSelectionLatch.restart();
          } else if (fSelectionLatch != null && fSelectionLatch.isRunning()) {
              // still in the post-selection delay. Absorb the reselection.
              fSelectionLatch.setVarNames(varNames);
          } else if (fPlotPickerPanel.setVarNames(varNames)) {
              // When the panel takes the new names, the main button loses its listener and the
              // dropdown goes inactive until selectionComplete restores both.
              fMainBtn.removeActionListener(this);
              fDropdownBtn.setActive(false);
          }
      }

  /**
   * Wraps one PlotAction and uses its function name as the action name.
   */
  private class PlotCommandAction extends AbstractAction {
         private PlotAction iCmdDesc;

         PlotCommandAction(PlotAction cmdDesc)  {
        super(cmdDesc.getFunctionName());
            iCmdDesc = cmdDesc;
     }

    public void actionPerformed(ActionEvent actionEvent) {
        // Plots the panel's selection at click time, not the names from when the action was made.
        iCmdDesc.execute(fPlotPickerPanel.getSelectedVarNames(), false, actionEvent.getSource());
    }
  }



   /**
    * Opens this plot picker's dropdown window.
    */
   private class ShowEmptyPlotPickerWindow extends AbstractAction {
       public void actionPerformed(ActionEvent e) {
           // The dropdown window opens with whatever content the panel currently holds.
           fDropdownBtn.doPostMenu();
       }
   }

   /**
    * Requests focus on the host first, then opens the dropdown once after 200ms, because the timer
    * does not repeat.
    */
   public void openPlotPicker() {
       fHost.requestFocus();
       Timer posterTimer = new Timer(200, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fDropdownBtn.doPostMenu();
            }
       });
       posterTimer.setRepeats(false);
       posterTimer.start();
   }

   /**
    * Fetches the catalog singleton once, then hands it the current selection on every use before
    * showing it.
    */
   private class CatalogAction extends AbstractAction {
       public void actionPerformed(ActionEvent e) {
           if (fMorePlotsDlg ==  null) {
               fMorePlotsDlg = PlotCatalog.getInstance();
           }
           fMorePlotsDlg.setPlottedVars(fPlotPickerPanel.getSelectedVarNames());
               fMorePlotsDlg.setVisible(true);
       }
   }

   private static URL makeImageURL(String shortName) {
      // An absolute classpath path, so the lookup does not depend on this class's package.
      String location = "/com/mathworks/mlwidgets/graphics/resources/" + shortName;
      return PlotPicker.class.getResource(location);
   }

   /**
    * Plot picker display name
    */
   public static String getDisplayName(){
       ResourceBundle bundle =  PlotWidgetsResources.getBundle();
       return bundle.getString("PlotPicker.tooltip");
   }

   /**
    * Plot picker icon
    */
   public static ImageIcon getDefaultIcon(){
       return new ImageIcon(makeImageURL("plotpicker-plot.gif"));
   }

   /**
    * A one-shot 200ms timer that passes the latest latched names to the panel when it fires.
    */
   private static class DelayedUpdater extends Timer {
       private String[] iLatchVarNames = new String[0];
       private final PlotPickerPanel iPlotPickerPanel;

    DelayedUpdater(PlotPickerPanel panel) {
        super(200, null);
       // The listener reads the fields only when the timer fires, so assigning the panel after
       // adding it is fine.
       addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                iPlotPickerPanel.setVarNames(iLatchVarNames);
            }
       });
       iPlotPickerPanel = panel;
       setRepeats(false);
    }

    /**
     * Replaces the names the next firing will apply. It does not restart the timer, so a
     * reselection during the delay is absorbed.
     */
    void setVarNames(String[] latchVarNames) {
        iLatchVarNames = latchVarNames;
    }
   }
}
