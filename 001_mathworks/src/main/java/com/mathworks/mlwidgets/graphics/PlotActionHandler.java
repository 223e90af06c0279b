/*
 * Runs the plot gallery: it builds a toolstrip action for each contributed plot and checks in
 * MATLAB which plots suit the selected variables. Plot contents may arrive after handlers exist,
 * so static state holds the contributions, and handlers built earlier wait in a queue until
 * setContributedToolSetContents hands the contents to them. A selection change is queued onto the
 * event thread and coalesced there. An interruptible worker then judges each plot on the MATLAB
 * thread and returns to the event thread to enable actions, count applicable plots and switch the
 * gallery filter. The filter bar's radio buttons mirror whether the gallery shows only applicable
 * plots or all plots.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.help.helpui.ddux.DduxHelpPageViewContext;
import com.mathworks.html.Url;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.actionbrowser.ActionBrowserUtils;
import com.mathworks.mlwidgets.actionbrowser.FunctionReferenceUtils;
import com.mathworks.mlwidgets.actionbrowser.HelpOnSelectionProvider;
import com.mathworks.mlwidgets.help.ddux.DduxLoggingProvider;
import com.mathworks.mlwidgets.help.ddux.HelpDduxLoggingProvider;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.accessories.ToolTipContentProvider;
import com.mathworks.toolstrip.components.gallery.model.FilteredGalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.popupview.GalleryPopup;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;
import com.mathworks.util.Predicate;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class PlotActionHandler {
   public static final String TOOL_SET_NAME = "plot_toolset";
   public static final String PLOT_GALLERY_NAME = "plots";
   private TSToolSet fRootToolSet;
   private Collection<TSToolSet> fPlotToolSets = new ArrayList<TSToolSet>();
   private Map<String, PlotInfo> fPlotInfoMap = new HashMap<String, PlotInfo>();
   private String[] fVariableNames;
   private int fApplicablePlotCount;
   private VariableUpdateEvent fVariableUpdateEvent;
   private boolean fIsUpdatePending;
   private PlotUpdateListener fPendingListener;
   private Predicate<Item> fFilter;
   private GalleryView fGalleryView;
   /**
    * Read by PlotAction.actionPerformed, but GUI plots always go through execute whatever this
    * flag holds.
    */
   private boolean fReuseFigure = true; //If true, then a plot is created in the current figure. If false, then a new figure is created.
   private MJAbstractAction fShowPlotsForAction = new ShowPlotsForAction();
   private MJAbstractAction fShowAllAction = new ShowAllAction();
   /**
    * Hands the names to judge from the event thread to the MATLAB thread; when the worker is busy
    * it is overwritten, so a restarted run sees the latest selection.
    */
   private AtomicReference<String[]> fNamesToEvaluate = new AtomicReference<String[]>(null);
   private InterruptibleMatlabWorker fWorker;
   private final DduxLoggingProvider fDduxLoggingProvider;

   /**
    * Shared by all handlers: the last root contents given to the public constructor become the
    * default for the package-private one.
    */
   private static TSToolSetContents sRootContents = null;
   private static Collection<TSToolSetContents> sPlotToolSetContentsCollection = null;
   private static TSRegistry sRegistry;
   /**
    * Handlers built before the plot contributions arrive; setContributedToolSetContents drains and
    * clears this list.
    */
   private static List<PlotActionHandler> sHandlersWaitingForPlots = new ArrayList<PlotActionHandler>();

   PlotActionHandler() {
      this(sRootContents);
   }

   public PlotActionHandler(TSToolSetContents rootContents) {
      // Overwrites the shared default, so a later no-argument constructor reuses these contents.
      sRootContents = rootContents;
      fRootToolSet = new TSToolSet(rootContents);
      // Without contributions yet, this handler is queued and gets its plot tool sets later, when
      // setContributedToolSetContents runs.
      if (sPlotToolSetContentsCollection == null) {
         sHandlersWaitingForPlots.add(this);
      } else {
         addPlotToolSets(sPlotToolSetContentsCollection);
      }

      // The gallery component is created later by the toolstrip, so the view is captured here
      // rather than in the constructor.
      fRootToolSet.addDecorator(PLOT_GALLERY_NAME, new TSToolSet.ToolDecorator() {
         public void decorateTool(JComponent c, TSToolSet.ToolLocation loc) {
            fGalleryView = (GalleryView)c;
            if (sPlotToolSetContentsCollection != null) {
               populateGallery();
            } else {
               // Until the plots arrive, the existing model is wrapped so filter calls still work,
               // and the view shows as busy; populateGallery later replaces both.
               fGalleryView.setModel(new FilteredGalleryModel(fGalleryView.getModel()));
               fGalleryView.setBusy(true);
            }

            fGalleryView.getOptions().setPopupExtenson(createFilterBar());

            fGalleryView.addPopupListener(new GalleryPopup.Listener() {
               public void galleryPopupShown(GalleryPopup p) {
               }

               // Closing the popup returns to the filtered view whenever some plot applies, even
               // if the user picked "all plots" while it was open.
               public void galleryPopupHidden(GalleryPopup p) {
                  if (fApplicablePlotCount > 0) {
                     showPlotsForSelection();
                  }
                  updateShowActions();
               }
            });
         }
      });

      fDduxLoggingProvider = new HelpDduxLoggingProvider(DduxHelpPageViewContext.PLOT_PICKER);
   }

   /**
    * Loads each waiting handler in the order it was queued; handlers built afterwards read the
    * static fields directly in their constructor.
    */
   public static void setContributedToolSetContents(Collection<TSToolSetContents> plotToolSetContents, TSRegistry registry) {
      sPlotToolSetContentsCollection = plotToolSetContents;
      sRegistry = registry;
      for (PlotActionHandler iHandler : sHandlersWaitingForPlots) {
         iHandler.addPlotToolSets(sPlotToolSetContentsCollection);
      }
      sHandlersWaitingForPlots.clear();
   }

   /**
    * Builds text of the form "name\ndescription " and bolds only the first name.length()
    * characters, so the function name stands out above the description.
    */
   public static JComponent buildTooltip(PlotInfo info) {
      StringBuilder sb = new StringBuilder();
      String name = info.getFunctionName();
      sb.append(name);
      String desc = info.getDescription();
      sb.append('\n');
      sb.append(desc);
      sb.append(" ");

      MJTextPane comp = new MJTextPane();
      comp.setName("PlotActionHandler:buildTooltip");
      comp.setEditable(false);
      comp.setBackground(UIManager.getColor("ToolTip.background"));
      comp.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
      comp.setText(sb.toString());

      SimpleAttributeSet boldStyle = new SimpleAttributeSet();
      StyleConstants.setBold(boldStyle, true);
      comp.getStyledDocument().setCharacterAttributes(0, name.length(), boldStyle, false);

      return comp;
   }
   
   /**
    * Only tools whose extension is a PlotToolSetHandler.Extension become PlotActions. Two tools
    * with the same ID leave the later one in fPlotInfoMap. The gallery is rebuilt after all sets
    * are added.
    */
   private void addPlotToolSets(Collection<TSToolSetContents> plotToolSetContentsCollection) {
      for (TSToolSetContents contents : plotToolSetContentsCollection) {
         TSToolSet set = new TSToolSet(contents);
         for (TSToolSetContents.Tool tool : contents.getTools()) {
            if (tool.getExtension() instanceof PlotToolSetHandler.Extension) {
               PlotInfo info = getPlotInfoFromTool(tool);
               fPlotInfoMap.put(info.getID(), info);
               PlotAction action = new PlotAction(info);
               set.configureAndAdd(info.getID(), action);
            }
         }

         fPlotToolSets.add(set);
      }

      populateGallery();
   }

   private PlotInfo getPlotInfoFromTool(TSToolSetContents.Tool tool) {
      // The icon must be an IconSet, because only its largest icon is kept in the PlotInfo.
      assert tool.getIcon() instanceof IconSet : "even a single icon provided icon must be added to IconSet";
      PlotToolSetHandler.Extension ext = (PlotToolSetHandler.Extension)tool.getExtension();
      return new PlotInfo(tool.getName(),
                          tool.getDescription(),
                          ((IconSet)tool.getIcon()).getLargestIcon(),
                          ext.shortDescription,
                          ext.function,
                          ext.visibilityFunc,
                          ext.action,
                          ext.rule,
                          ext.labelFunc,
                          ext.productHelp,
                          ext.refPagePath,
                          ext.methodOf,
                          ext.allowSwap,
                          ext.gui);
   }
   
   /**
    * Does nothing until the decorator has captured the gallery view. The new model covers the root
    * set and every plot set via getToolSetMap, and is wrapped for filtering.
    */
   private void populateGallery() {
      if (fGalleryView != null) {
         TSToolPath pickHovered = (TSToolPath) fGalleryView.getClientProperty("tool path");
         fGalleryView.setBusy(false);
         fGalleryView.setModel(new FilteredGalleryModel(TSFactory.createGalleryModel(fRootToolSet.getContents().getTool(PLOT_GALLERY_NAME), pickHovered, getToolSetMap(), sRegistry, false)));
      }
   }

   public TSToolSet getPlotToolSet() {
      return fRootToolSet;
   }
   
   /**
    * Returns a new list each call, with the plot sets first and the root set last.
    */
   public Collection<TSToolSet> getToolSets() {
      List<TSToolSet> allSets = new ArrayList<TSToolSet>(fPlotToolSets);
      allSets.add(fRootToolSet);
      return allSets;
   }

   /**
    * Keys are tool set names, so a plot set named like the root set, or like another set, replaces
    * it in the map.
    */
   private Map<String, TSToolSet> getToolSetMap() {
      Map<String,TSToolSet> toolSetMap = new HashMap<String,TSToolSet>();
      toolSetMap.put(fRootToolSet.getName(), fRootToolSet);
      for (TSToolSet set : fPlotToolSets) {
         toolSetMap.put(set.getName(), set);
      }
      return toolSetMap;
   }

   public Map<String, PlotInfo> getPlotInfoMap() {
      return fPlotInfoMap;
   }

   /**
    * Gathers the labels of the columns of every gallery tool in the root set, in the order first
    * seen, with each label once.
    */
   public List<String> getCategoryList() {
      List<String> categoryList = new ArrayList<String>();
      for (TSToolSetContents.Tool contents : fRootToolSet.getContents().getTools()) {
         if (contents.getType() == TSToolSetContents.ToolType.GALLERY) {
            for (TSToolSetContents.Tool col : contents.getChildren()) {
               if (!categoryList.contains(col.getLabel())) {
                  categoryList.add(col.getLabel());
               }
            }
         }
      }
      return categoryList;
   }

   /**
    * Columns that share a label across galleries are merged; for example, two "Lines" columns with
    * children a and b give "Lines" -> [a, b].
    */
   public Map<String, List<String>> getCategoryElements() {
      Map<String,List<String>> categoryElements = new HashMap<String,List<String>>();
      for (TSToolSetContents.Tool contents : fRootToolSet.getContents().getTools()) {
         if (contents.getType() == TSToolSetContents.ToolType.GALLERY) {
            for (TSToolSetContents.Tool col : contents.getChildren()) {
               List<String> elements = new ArrayList<String>();
               for (TSToolSetContents.Tool child : col.getChildren()) {
                  elements.add(child.getName());
               }
               if (categoryElements.containsKey(col.getLabel())) {
                  List<String> currentList = categoryElements.get(col.getLabel());
                  currentList.addAll(elements);
                  categoryElements.put(col.getLabel(), currentList);
               } else {
                  categoryElements.put(col.getLabel(), elements);
               }
            }
         }
      }
      return categoryElements;
   }
   
   public boolean hasPlotsForVariables() {
      return fApplicablePlotCount > 0;
   }

   public void setReuseFigure(boolean reuseFigure) {
      fReuseFigure = reuseFigure;
   }

   public boolean willReuseFigure() {
      return fReuseFigure;
   }

   /**
    * Carries per-plot applicability for the current selection: whether the plot fits the names as
    * given, whether it fits them in reverse order, and whether the user asked to swap them.
    */
   class PlotAction extends MJAbstractAction implements ToolTipContentProvider, TSContextMenuContributor {
      private PlotInfo iPlotInfo;
      private boolean iApplicableToSelection;
      private boolean iApplicableIfSwapped;
      private boolean iSwapVariables;
      private MJAbstractAction iSwapAction;

      private PlotAction(PlotInfo plotInfo) {
         iPlotInfo = plotInfo;
         setEnabled(false);
         // These keys let the toolstrip ask this action for tooltip content and context-menu
         // entries, and show the swap action as an auxiliary button.
         putValue("tool-tip-content-provider", this);
         putValue("toolstrip-context-menu-contributor", this);

         iSwapAction = new SwapVariablesAction(this);
         iSwapAction.setEnabled(false);
         putValue("auxiliary-action", iSwapAction);
      }

      void setApplicableToSelection(boolean flag) {
         iApplicableToSelection = flag;
      }

      void setApplicableToSelectionIfSwapped(boolean flag) {
         iApplicableIfSwapped = flag;
      }

      void setSwapVariables(boolean swap) {
         iSwapVariables = swap;
      }

      PlotInfo getPlotInfo() {
         return iPlotInfo;
      }

      /**
       * Swapping only applies to exactly two names. It happens when the user chose it, or when
       * only the reversed order fits; for example, {"x","y"} with iApplicableToSelection false and
       * iApplicableIfSwapped true is run as y, x.
       */
      public void actionPerformed(ActionEvent e) {
         if (fVariableNames != null) {
            boolean doSwap = fVariableNames.length == 2 && (iSwapVariables || (iApplicableIfSwapped && !iApplicableToSelection));
            if (fReuseFigure || iPlotInfo.isGUI()) {
               iPlotInfo.execute(fVariableNames, doSwap, e.getSource());
            } else {
               iPlotInfo.executeInNewFigure(fVariableNames, doSwap, e.getSource());
            }
         }
      }

      void toggleSwap() {
         iSwapVariables = !iSwapVariables;
         iSwapAction.setSelected(iSwapVariables);
      }

      /**
       * Enabled if either order of the selection fits. Swap is offered only for plots that allow
       * it, have an empty short description and have exactly two names selected, the same rule
       * evaluatePlotApplicability uses.
       */
      void update() {
         setEnabled(iApplicableToSelection || iApplicableIfSwapped);
         iSwapAction.setEnabled(iPlotInfo.allowSwap() &&
            (iPlotInfo.getShortDescription() == null || iPlotInfo.getShortDescription().length() == 0) && areTwoSelected(fVariableNames));
         putValue("extended-label", iSwapVariables ? iPlotInfo.getSwappedPlotLabel(fVariableNames) : iPlotInfo.getPlotLabel(fVariableNames));
      }

      public JComponent getToolTipContent() {
         return buildTooltip(iPlotInfo);
      }

      /**
       * Each item goes in at index 0, so the menu ends up as Insert, then the optional swap check
       * box, then the separator, then the existing entries.
       */
      public void contributeToToolstripContextMenu(JPopupMenu menu, MouseEvent e) {
         menu.insert(new JPopupMenu.Separator(), 0);
         if (iPlotInfo.allowSwap() && areTwoSelected(fVariableNames)) {
            ChildAction swap = new ChildAction(iSwapAction);
            swap.putValue(Action.NAME, ModelStateFactory.getResourceString("PlotToolSet", "ReverseVariables"));
            swap.putValue(Action.SMALL_ICON, ChildAction.NULL_VALUE);
            menu.insert(new MJCheckBoxMenuItem(swap), 0);
         }

         // The swap choice is fixed when the menu is built; toggling swap later does not change
         // this Insert item.
         InsertAction insert = new InsertAction(iPlotInfo, iSwapVariables);
         insert.setEnabled(isEnabled());
         menu.insert(insert, 0);
      }
   }

   /**
    * Inserts the plot using the handler's current variable names, in the order chosen when the
    * menu was built.
    */
   private class InsertAction extends MJAbstractAction {
      private final PlotInfo iPlotInfo;
      private final boolean iSwapVariables;

      private InsertAction(PlotInfo plotInfo, boolean swapVariables) {
         super(ModelStateFactory.getResourceString("PlotPickerTreeTable", "Insert"));
         iPlotInfo = plotInfo;
         iSwapVariables = swapVariables;
         setComponentName("Insert");
      }
      public void actionPerformed(ActionEvent e) {
         iPlotInfo.insert(fVariableNames, iSwapVariables);
      }
   }

   private static boolean areTwoSelected(String[] names) {
      return names != null && names.length == 2;
   }

   /**
    * Forwards help requests to ActionBrowserUtils with null for both trailing arguments.
    */
   private static class HelpProvider implements HelpOnSelectionProvider {
      @Override
      public void showHelpOnSelection(URL url, Rectangle rect) {
         ActionBrowserUtils.showHelpOnSelection(url, rect, null, null);
      }

      @Override
      public void showHelpOnSelection(String topic, Rectangle rect) {
         ActionBrowserUtils.showHelpOnSelection(topic, rect, null, null);
      }
   }

   /**
    * Toggle button shown beside a plot; each click flips that plot's swap choice and refreshes its
    * label.
    */
   private class SwapVariablesAction extends MJAbstractAction {

      private final PlotAction iPlotAction;

      SwapVariablesAction(PlotAction plotAction) {
         super("", IconEnumerationUtils.getIcon("/com/mathworks/mlwidgets/graphics/resources/swap_xy.png", PlotActionHandler.class.getClassLoader()));
         iPlotAction = plotAction;
         setSelected(iPlotAction.iSwapVariables);
         setComponentName("SwapXYFor" + iPlotAction.getPlotInfo().getID());
      }

      public void actionPerformed(ActionEvent e) {
         iPlotAction.toggleSwap();
         iPlotAction.update();
      }
   }

   /**
    * Both flags are volatile because the event thread sets them and the MATLAB thread reads the
    * interrupt flag.
    */
   abstract static class InterruptibleMatlabWorker extends MatlabWorker<Object> {
      private volatile boolean iInterruptSet = false;
      private volatile boolean iIsRunning = false;

      void interrupt() {
         iInterruptSet = true;
      }
      void reset() {
         iInterruptSet = false;
         iIsRunning = false;
      }
      boolean isInterrupted() {
         return iInterruptSet;
      }
      boolean isRunning() {
         return iIsRunning;
      }
      /**
       * Starting clears any earlier interrupt, so a rerun that was queued as pending is not
       * cancelled by the interrupt that queued it.
       */
      public void start() {
         iIsRunning = true;
         iInterruptSet = false;
         super.start();
      }
   }

   /**
    * Its fields are overwritten by setVariablesToPlot while it waits in the queue, so one run
    * handles only the latest selection and listener.
    */
   private class VariableUpdateEvent implements Runnable {
      private String[] iVariableNames;
      private PlotUpdateListener iListener;
      VariableUpdateEvent(String[] variableNames, PlotUpdateListener listener) {
         iVariableNames = variableNames;
         iListener = listener;
      }
      public void run() {
         // A queued listener is dropped here; updatePlotActions records the one this event
         // carries.
         fPendingListener = null;
         if (!isSelectionEmpty(iVariableNames)) {
            fGalleryView.setBusy(true);
         }
         setVariableNames(iVariableNames);
         updatePlotActions(iListener);
         // Cleared last, so the next setVariablesToPlot call posts a new event instead of changing
         // this finished one.
         fVariableUpdateEvent = null;
      }
   }

   private static boolean isSelectionEmpty(String[] selection) {
      return selection == null || selection.length == 0;
   }

   private void setVariableNames(String[] variableNames) {
      fVariableNames = variableNames;
   }

   /**
    * Runs on the event thread. It builds the worker on first use. If the worker is busy, it stores
    * the new names and listener, interrupts it and marks a rerun as pending, which the worker's
    * event-thread callback starts.
    */
   private void updatePlotActions(final PlotUpdateListener listener) {
      boolean isWorkerRunning = false;
      if (fWorker == null) {
         fWorker = new InterruptibleMatlabWorker() {
            public void runOnAWTEventDispatchThread(Object result) {
               // A newer selection arrived while this run was working, so the run starts again and
               // reads the names stored in fNamesToEvaluate.
               if (fIsUpdatePending) {
                  fIsUpdatePending = false;
                  this.start();
               } else {
                  // Results are applied only when the run finished and was not interrupted;
                  // fPendingListener is the listener of the latest request.
                  if (((Boolean)result) && !this.isInterrupted()) {
                     updateActions(fPendingListener);
                  }
                  this.reset();
               }
            }

            public Object runOnMatlabThread() {
               try {
                  return evaluatePlotApplicability(fNamesToEvaluate.get());
               } catch (Exception e) {
                  Log.log(e.toString());
                  return false;
               }
            }
         };
      } else if (fWorker.isRunning()) {
         fNamesToEvaluate.set(fVariableNames);
         fWorker.interrupt();
         fPendingListener = listener;
         fIsUpdatePending = true;
         isWorkerRunning = true;
      }

      // An empty or null selection needs no MATLAB call: every plot is cleared at once. Clearing
      // the pending flag means a busy worker finishes without restarting, and its interrupted
      // result is ignored.
      if (isSelectionEmpty(fVariableNames)) {
         disallowAllPlots(listener);
         updateActions(fPendingListener);
         fIsUpdatePending = false;
      } else {
         if (!isWorkerRunning) {
            fNamesToEvaluate.set(fVariableNames);
            fPendingListener = listener;
            fWorker.start();
         }
      }
   }

   /**
    * Runs on the MATLAB thread. It checks for an interrupt before queuing and again before and
    * after evaluating, so a stale selection does not overwrite newer results.
    */
   private boolean evaluatePlotApplicability(String[] variableNames) {
      if (fWorker.isInterrupted()) {
         return false;
      }

      PlotActionEvaluator eval = new PlotActionEvaluator();
      eval.setSelectedVariables(PlotInfo.getArgumentCellArray(variableNames));
      // The second evaluator sees the two names in reverse order, for example {"x","y"} becomes
      // {"y","x"}; it is given items only for plots that may swap.
      PlotActionEvaluator swapEval = new PlotActionEvaluator();
      boolean twoVars = variableNames != null && variableNames.length == 2;
      if (twoVars) {
        swapEval.setSelectedVariables(PlotInfo.getArgumentCellArray(new String[] { variableNames[1], variableNames[0] } ));
      }

      PlotActionIterator iter = new PlotActionIterator();
      while (iter.hasNext()) {
         final PlotAction action = iter.next();
         final PlotInfo plotInfo = action.getPlotInfo();
         eval.addEvalItem(new CompletionObserver() {
            @Override
            public void completed(int i, Object o) {
               // A plot counts as applicable only when its check completed with status 0 and
               // returned true.
               action.setApplicableToSelection(i == 0 && ((Boolean)o).booleanValue());
            }
         }, plotInfo.getMatlabEvalFunction());
         if (plotInfo.allowSwap() && twoVars &&
             (plotInfo.getShortDescription() == null || plotInfo.getShortDescription().length() == 0)) {
            swapEval.addEvalItem(new CompletionObserver() {
               public void completed(int i, Object o) {
                  action.setApplicableToSelectionIfSwapped(i == 0 && ((Boolean)o).booleanValue());
               }
            }, plotInfo.getMatlabEvalFunction());
         } else {
            // Plots that cannot be swapped are marked unfit when reversed, so a value from a
            // previous selection cannot carry over.
            action.setApplicableToSelectionIfSwapped(false);
         }
      }

      if (fWorker.isInterrupted()) {
         return false;
      }

      eval.eval();
      if (twoVars) {
         swapEval.eval();
      }

      return !fWorker.isInterrupted();
   }

   /**
    * Used for an empty selection: the count becomes zero and the listener hears 0 at once.
    */
   private void disallowAllPlots(PlotUpdateListener listener) {
      PlotActionIterator iter = new PlotActionIterator();
      while (iter.hasNext()) {
         PlotAction action = iter.next();
         action.setApplicableToSelection(false);
         action.setApplicableToSelectionIfSwapped(false);
      }
      fApplicablePlotCount = 0;

      if (listener != null) {
         listener.plotsUpdated(0);
      }
   }

   /**
    * Each plot's swap choice is reset, so a new selection starts in the given order; the count
    * covers actions enabled in either order.
    */
   private void updateActions(PlotUpdateListener listener) {
      assert EventQueue.isDispatchThread();
      fApplicablePlotCount = 0;
      PlotActionIterator iter = new PlotActionIterator();
      while (iter.hasNext()) {
         PlotAction action = iter.next();
         action.setSwapVariables(false);
         action.update();
         if (action.isEnabled()) {
            fApplicablePlotCount++;
         }
      }

      fGalleryView.setBusy(false);
      // With applicable plots and a filter already set, only the filter is refreshed, and not
      // while the popup is open. With no filter set, the filtered view is turned on. With nothing
      // applicable, all plots are shown.
      if (!isSelectionEmpty(fVariableNames) && fApplicablePlotCount != 0) {
         if (fFilter != null && fGalleryView.getModel() instanceof FilteredGalleryModel) {
            if (fGalleryView.getPopup() == null) {
               ((FilteredGalleryModel)fGalleryView.getModel()).updateFilter();
            }
         } else {
            showPlotsForSelection();
         }
      } else {
         showAllPlots();
      }

      updateShowActions();

      if (listener != null) {
         listener.plotsUpdated(fApplicablePlotCount);
      }
   }

   /**
    * Visits each distinct PlotAction among the actions of the root and plot tool sets; they sit in
    * a HashSet, so the order is not fixed.
    */
   private class PlotActionIterator implements Iterator<PlotAction> {
      private Set<Map.Entry<String,Action>> iAllToolSet;
      private Iterator<Map.Entry<String,Action>> iIterator;
      private PlotAction iNextAction;

      private PlotActionIterator() {
         iAllToolSet = new HashSet<Map.Entry<String, Action>>(fRootToolSet.getActions());
         for (TSToolSet pts : fPlotToolSets) {
            iAllToolSet.addAll(pts.getActions());
         }
         iIterator = iAllToolSet.iterator();
      }

      public PlotAction next() throws NoSuchElementException {
         if (iNextAction != null) {
            PlotAction retVal = iNextAction;
            iNextAction = null;
            return retVal;
         } else {
            return findNextBoundAction();
         }
      }

      /**
       * Fetches ahead into iNextAction, so calling hasNext twice does not skip an action.
       */
      public boolean hasNext() {
         if (iNextAction != null) {
            return true;
         } else if (!iIterator.hasNext()) {
            return false;
         } else {
            iNextAction = findNextBoundAction();
            return iNextAction != null;
         }
      }

      public void remove() {
         throw new UnsupportedOperationException();
      }

      /**
       * Skips entries whose action is not a PlotAction and returns null when none remain; next
       * then returns null rather than throwing.
       */
      private PlotAction findNextBoundAction() throws NoSuchElementException {
         while (iIterator.hasNext()) {
            Map.Entry<String,Action> entry = iIterator.next();
            if (entry.getValue() instanceof PlotAction) {
               return (PlotAction)entry.getValue();
            }
         }
         return null;
      }
   }

   /**
    * A non-null fFilter marks filtered mode; both toggles act only when the model can filter.
    */
   private void showAllPlots() {
      if (fFilter != null && fGalleryView.getModel() instanceof FilteredGalleryModel) {
         ((FilteredGalleryModel)fGalleryView.getModel()).setFilter(null);
         fFilter = null;
      }
   }

   private void showPlotsForSelection() {
      if (fFilter == null && fGalleryView.getModel() instanceof FilteredGalleryModel) {
         fFilter = new ApplicablePlotFilter();
         ((FilteredGalleryModel)fGalleryView.getModel()).setFilter(fFilter);
      }
   }

   private void updateShowActions() {
      fShowPlotsForAction.setSelected(fFilter != null);
      fShowAllAction.setSelected(fFilter == null);
      fShowPlotsForAction.setEnabled(fApplicablePlotCount > 0);
      fShowPlotsForAction.putValue(Action.NAME, getShowLabelFor(fVariableNames));
   }

   /**
    * Shows only gallery items whose action is enabled, which updateActions sets to mean "fits the
    * selection".
    */
   private static class ApplicablePlotFilter implements Predicate<Item> {
      public boolean accept(Item item) {
         return item.isEnabled();
      }
   }

   /**
    * Gets the number of plots applicable to the new selection, or 0 when it is empty.
    */
   public interface PlotUpdateListener {
      void plotsUpdated(int intCount);
   }

   private class ShowPlotsForAction extends MJAbstractAction {
      ShowPlotsForAction() {
         // Built during field initialisation, while fVariableNames is still null, so the first
         // label is the generic "plots for selection" text.
         super(getShowLabelFor(fVariableNames));
         setTip(ModelStateFactory.getResourceString("PlotToolSet", "PlotsForTip"));
         setEnabled(false);
         setSelected(false);
      }
      public void actionPerformed(ActionEvent e) {
         showPlotsForSelection();
         updateShowActions();
      }
   }

   private class ShowAllAction extends MJAbstractAction {
      ShowAllAction() {
         super(ModelStateFactory.getResourceString("PlotPickerPanel", "AllPlots"));
         setTip(ModelStateFactory.getResourceString("PlotToolSet", "AllPlotsTip"));
         setSelected(true);
      }
      public void actionPerformed(ActionEvent e) {
         showAllPlots();
         updateShowActions();
      }
   }

   /**
    * With names present, the label is HTML made from the localized prefix and the colored name
    * list.
    */
   static String getShowLabelFor(String[] names) {
      String label;
      if (isSelectionEmpty(names)) {
         label = ModelStateFactory.getResourceString("PlotToolSet", "PlotsForSelection");
      } else {
         label = "<html>" + ModelStateFactory.getResourceString("PlotPickerPanel", "PlotsFor") + " " + createVarArgs(names, true) + "</html>";
      }
      return label;
   }

   /**
    * Names are joined with commas, and markup colors the whole list; for example, {"a","b"} with
    * markup gives " <font color=#4187D3>a,b</font>".
    */
   private static String createVarArgs(String[] names, boolean withMarkup) {
      if (names == null || names.length == 0) {
         return "";
      } else {
         String first = withMarkup ? (" <font color=#4187D3>" + names[0]) : names[0];
         if (names.length == 1) {
            return first;
         } else {
            StringBuilder builder = new StringBuilder();
            builder.append(first);
            for (int n = 1; n < names.length; n++) {
               builder.append(",");
               builder.append(names[n]);
            }
            if (withMarkup) {
               builder.append("</font>");
            }
            return builder.toString();
         }
      }
   }

   private class CatalogAction extends MJAbstractAction {
      private CatalogAction() {
         super(ModelStateFactory.getResourceString("CatalogPanel", "Catalog"));
         setTip(ModelStateFactory.getResourceString("CatalogPanel", "OpenCatalog"));
      }

      public void actionPerformed(ActionEvent e) {
         PlotCatalog.getInstance().setPlottedVars(fVariableNames);
         PlotCatalog.getInstance().setVisible(true);
      }
   }

   private JComponent createFilterBar() {
      Box filterBar = Box.createHorizontalBox();
      MJRadioButton selectionButton = new MJRadioButton(fShowPlotsForAction);
      // Caps the selection button at twice its minimum width, so a long variable list in its label
      // cannot widen the bar without limit.
      int maxWidth = 2 * selectionButton.getMinimumSize().width;
      selectionButton.setMaximumSize(new Dimension(maxWidth, selectionButton.getMinimumSize().height));
      selectionButton.setName("ShowPlotsForSelectionRadioButton");
      selectionButton.setFocusable(false);
      filterBar.add(selectionButton);
      MJRadioButton showAllButton = new MJRadioButton(fShowAllAction);
      showAllButton.setName("ShowAllPlotsRadioButton");
      showAllButton.setFocusable(false);
      filterBar.add(showAllButton);
      // The glue pushes the catalog button to the right edge.
      filterBar.add(Box.createHorizontalGlue());
      MJButton catalogButton = new MJButton(new CatalogAction());
      catalogButton.setName("ShowCatalogButton");
      catalogButton.setFocusable(false);
      catalogButton.setFocusTraversable(false);
      filterBar.add(catalogButton);
      return filterBar;
   }

   public void setVariablesToPlot(String[] variableNames) {
      setVariablesToPlot(variableNames, null);
   }

   /**
    * Safe to call often: while an update event is still queued, later calls only replace its names
    * and listener, so one event-thread update runs for a burst of changes.
    */
   public void setVariablesToPlot(String[] variableNames, PlotUpdateListener listener) {
      if (fVariableUpdateEvent == null) {
         fVariableUpdateEvent = new VariableUpdateEvent(variableNames, listener);
         EventQueue.invokeLater(fVariableUpdateEvent);
      } else {
         fVariableUpdateEvent.iVariableNames = variableNames;
         fVariableUpdateEvent.iListener = listener;
      }
   }

   public static String createArgumentString(String[] variableNames) {
      return PlotInfo.createArgumentString(variableNames);
   }

   /**
    * Uses product help when both the product ID and page path are set. Otherwise it takes the
    * first reference page found for the function name, or null if there is no name or no page.
    */
   static Url getURLForAction(PlotInfo info, boolean includeSuper) {
      String productID = info.getProductHelp();
      String pagePath = info.getRefPagePath();
      if (productID != null && pagePath != null) {
         Url helpUrl = FunctionReferenceUtils.getFullUrlForProduct(productID, pagePath, includeSuper);
         return helpUrl == null ? null : helpUrl;
      }
      // use function ref. browser helper for functions.
      String fn = info.getFunctionName();
      if (fn == null || fn.length() == 0) {
         return null;
      } else {
         List<Url> helpUrls = FunctionReferenceUtils.getAllReferencePageUrls(fn, false, includeSuper);
         return helpUrls == null || helpUrls.isEmpty() ? null : helpUrls.get(0);
      }
   }
}
