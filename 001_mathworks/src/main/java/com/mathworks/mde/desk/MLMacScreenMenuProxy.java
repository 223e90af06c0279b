/*
 * Fills the Mac screen menu proxy with the entries of the toolstrip's New tool, turning each
 * action into a MenuItemProxy in the inherited fItemMap. The first proxy built walks the home tool
 * set's new tool into two static parallel lists of names and actions that every later proxy
 * reuses. It also registers a registry listener that appends the Simulink entries when a Simulink
 * or Stateflow tool set is added and pushes them into every live proxy. Proxies are tracked
 * through weak references, and stale ones are pruned each time a proxy is created.
 */
package com.mathworks.mde.desk;

import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.MacScreenMenuProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;

public class MLMacScreenMenuProxy extends MacScreenMenuProxy {

    // Names of the new actions and, at the same index, their actions.
    // Separator entries have a null action.
    private static List<String> sNewActionNames;
    private static List<Action> sNewActions;
    /**
     * Every proxy created, held weakly so that this static list alone does not keep them
     * reachable.
     */
    private static List<WeakReference<MLMacScreenMenuProxy>> sProxies =
        new ArrayList<WeakReference<MLMacScreenMenuProxy>>();


    MLMacScreenMenuProxy(DTFrame frame) {
        super(frame);

        // Build the list of new actions the first time around
        if (sNewActionNames == null) {
            sNewActionNames = new ArrayList<String>();
            sNewActions = new ArrayList<Action>();

            // Find the new tool from the home tool set
            final TSToolSetContents homeToolSetContents = 
                frame.getDesktop().getToolstripRegistry().getToolSetContents("home_toolset");
            // Returning here leaves both lists empty but non-null, so later proxies skip the build
            // and get no new items; this proxy is also left out of sProxies.
            if (homeToolSetContents == null) {
                Log.log("home_toolset contents unavailable in MLMacScreenMenuProxy constructor");
                return;
            }

            final TSToolSetContents.Tool newTool = homeToolSetContents.getTool("new");
            if (newTool == null) {
                Log.log("home_toolset new unavailable in MLMacScreenMenuProxy constructor");
                return;
            }

            // Collect the actions of the new tool
            final TSRegistry registry = frame.getDesktop().getToolstripRegistry();
            gatherActions(newTool, registry, sNewActionNames, sNewActions);

            // Listen for new tool sets
            registry.addListener(new TSRegistry.Listener() {
                    public void registryUpdated(TSRegistry.UpdateEvent event){
                        if (event.getType() == TSRegistry.UpdateType.ADDED_TOOL_SET) {
                            final String addedToolSetName = 
                                ((TSToolSet)event.getChanged()).getName();
                            if ("simulink_toolset".equals(addedToolSetName) ||
                                "stateflow_toolset".equals(addedToolSetName)) {

                                // Simulink or Stateflow tool set has been added on the fly
                                // Do this before looping through proxies and adding actions
                                final TSToolSetContents.Tool toolboxMenuItem = 
                                    homeToolSetContents.getTool("new_simulink");
                                if (toolboxMenuItem != null) {
                                    // The old size marks where appended entries begin: with 5
                                    // entries before and 8 after, indexes 5 to 7 go to each live
                                    // proxy; if nothing was appended, no proxy is touched.
                                    final int s = sNewActionNames.size();
                                    gatherActions(toolboxMenuItem, registry, sNewActionNames, sNewActions);
                                    if (sNewActionNames.size() > s) {
                                        for (Iterator proxies = sProxies.iterator(); proxies.hasNext();) {
                                            final WeakReference wr = (WeakReference) proxies.next();
                                            final MLMacScreenMenuProxy proxy = (MLMacScreenMenuProxy)wr.get();
                                            if (proxy != null) {
                                                for (int i = s; i < sNewActionNames.size(); i++) {
                                                    final Action action = sNewActions.get(i);
                                                    if (action != null) {
                                                        proxy.fItemMap.put(sNewActionNames.get(i), 
                                                                           new MenuItemProxy(action));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
        }


        // The new actions need to be added to each proxy's item map
        for (int i = 0; i < sNewActionNames.size(); i++) {
            final Action action = sNewActions.get(i);
            if (action != null) {
                fItemMap.put(sNewActionNames.get(i), new MenuItemProxy(action));
            }
        }

        // Clean up stale weak references to MLMacScreenMenuProxies and register this instance
        for (final Iterator iterator = sProxies.iterator(); iterator.hasNext();) {
            if (((WeakReference)iterator.next()).get() == null) {
                iterator.remove();
            }
        }
        sProxies.add(new WeakReference<MLMacScreenMenuProxy>(this));
    }
    
    /**
     * Returns the shared names in list order, separator entries included, as a new array.
     */
    public String[] getNewActionNames() {
        return sNewActionNames.toArray(new String[sNewActionNames.size()]);
    } 

    
    /**
     * Depth-first walk that appends to names and actions together, keeping their indexes aligned.
     * A group with children adds "separator:" plus its label once, a leaf separator adds a plain
     * "separator" every time it is met, and a leaf whose tool set has an action adds
     * "toolSet:tool" unless that name is already listed. A leaf whose tool set or action is
     * missing adds nothing more.
     */
    private static void gatherActions(final TSToolSetContents.Tool tool, final TSRegistry registry, 
                                      final List<String> actionNames, final List<Action> actions) {
        if (tool.hasChildren()) {
            if (tool.getType() == TSToolSetContents.ToolType.GROUP) {
                final String separator = "separator:" + tool.getLabel();
                if (!actionNames.contains(separator)) {
                    actionNames.add(separator);    
                    actions.add(null);
                }
            }
            for (final TSToolSetContents.Tool child : (List<TSToolSetContents.Tool>) (List) tool.getChildren()) {
                gatherActions(child, registry, actionNames, actions);
            }
        } else {
            // A separator leaf still falls through to the tool set lookup below.
            if (tool.getType() == TSToolSetContents.ToolType.SEPARATOR) {
                actionNames.add("separator");
                actions.add(null);
            }
            final TSToolSet toolSet = registry.getToolSet(tool.getToolSetName());
            if (toolSet != null) {
                final Action action = toolSet.getAction(tool.getName());
                if (action != null) {
                    final String actionName = toolSet.getName() + ":" + tool.getName();
                    // If action already exists at this level, ignore the duplicate
                    if (!actionNames.contains(actionName)) {                    
                        actionNames.add(actionName);
                        actions.add(action);
                    }
                }
            }
        }
    }


}
