package com.mathworks.mde.editor;

import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.mde.editor.debug.ToolstripRefreshListenerManager;
import com.mathworks.mde.editor.debug.ToolstripRefresher;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.util.Disposable;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This notifies interested listeners when any button in the toolstrip belonging to a particular
 * context is hovered over. It listens to toolstrip refresh and adds mouse listeners to all the
 * buttons in that context. The hover listeners will be notified of the name of the hovered button.
 */
public class EditorToolstripHoverNotifier implements ToolstripRefreshListenerManager.RefreshListener {

    private String fUniqueId;
    /**
     * The empty string means no button is hovered, so a button whose name is "" is never tracked
     * as hovered.
     */
    private String fHoverButton = "";
    private String fTabName;
    private List<String> fSectionNames = new ArrayList<>();
    /**
     * Each button's adapter is kept so that exact instance can be detached on the next refresh.
     */
    private Map<Component, MouseAdapter> fButtonListeners = new HashMap<>();
    /**
     * A listener added twice is held once. Notification order is not defined.
     */
    private Set<EditorToolstripHoverListener> fToolstripHoverListeners = new HashSet<>();
    private Disposable fCleanupDisposable;

    /**
     * Constructor.
     *
     * @param toolstripRefresher the refresher which provides access to toolstrip refresh listener
     *                           manager.
     * @param uniqueId unique id for the editor context
     * @param tabName name of the tab in which the buttons are present
     * @param sectionNames list of names of sections identifying the buttons.
     */
    public EditorToolstripHoverNotifier(final ToolstripRefresher toolstripRefresher,
                                        final String uniqueId,
                                        String tabName,
                                        List<String> sectionNames) {
        fUniqueId = uniqueId;
        fTabName = tabName;
        // Copied, so later changes to the caller's list do not change which sections are scanned.
        for(String section : sectionNames)
        {
            fSectionNames.add(section);
        }

        // Both registrations stay in place until dispose runs. Another notifier with the same id
        // replaces this one in the manager.
        EditorToolstripHoverManager.getInstance().registerNotifier(this, fUniqueId);
        toolstripRefresher.getToolstripRefreshListenerManager().addRefreshListener(this);
        this.fCleanupDisposable = new Disposable() {
            @Override
            public void dispose() {
                EditorToolstripHoverManager.getInstance().unregisterNotifier(fUniqueId);
                toolstripRefresher.getToolstripRefreshListenerManager().removeRefreshListener(EditorToolstripHoverNotifier.this);
            }
        };
    }

    /**
     * Add an EditorToolstripHoverListener to listen to editor context toolstrip button hovers.
     * @param listener the hover listener
     */
    public final void addHoverListener(EditorToolstripHoverListener listener) {
        fToolstripHoverListeners.add(listener);
    }

    /**
     * Remove an EditorToolstripHoverListener
     * @param listener the hover listener
     */
    public final void removeHoverListener(EditorToolstripHoverListener listener) {
        fToolstripHoverListeners.remove(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleRefresh(ToolstripRefresher toolstripRefresher,
                              List<ToolstripTab> toolstripTabs,
                              EditorToolstripOptions options) {
        // Send a hover-away before the rebuild, because a button may be replaced and never deliver
        // its EXITED event.
        if (!fHoverButton.isEmpty()) {
            // i.e;  we had a button hover state
            handleMouseExit(fHoverButton);
        }
        // Remove before adding, so a button kept across refreshes does not get a second adapter.
        removeAllButtonListeners();
        addAllButtonListeners(toolstripTabs);
    }

    private void addAllButtonListeners(List<ToolstripTab> tabs) {
        for (Component button : getButtons(tabs)) {
            // The button name is captured now; a later rename is only seen after the next refresh.
            MouseAdapter mouseAdapter = new ToolstripButtonMouseAdapter(button.getName());
            button.addMouseListener(mouseAdapter);
            fButtonListeners.put(button, mouseAdapter);
        }
    }

    private void removeAllButtonListeners() {
        for(Component button : fButtonListeners.keySet()) {
            button.removeMouseListener(fButtonListeners.get(button));
        }
        fButtonListeners.clear();
    }

    protected List<Component> getButtons(List<ToolstripTab> tabs) {
        List<Component> result = new ArrayList<>();
        // A null tab list or a missing tab gives an empty list, which leaves no buttons listened
        // to.
        if (tabs == null) {
            return result;
        }

        ToolstripTab tab = getTabOfInterest(tabs);
        if (tab == null) {
            return result;
        }

        for (String name : fSectionNames) {
            result.addAll(getButtonsInSection(tab, name));
        }

        return result;
    }

    private static List<Component> getButtonsInSection(ToolstripTab tab, String sectionName) {
        List<Component> buttons = new ArrayList<>();
        final ToolstripSection section = tab.getModel().get(sectionName);
        if (section == null) {
            return buttons;
        }
        // Assumes a two-level layout of section, then panels, then buttons. Every panel must be a
        // Container, and all of its children are taken, not just buttons.
        Component[] panels = section.getComponent().getComponents();
        for (Component panel : panels) {
            Container cPanel = (Container) panel;
            Collections.addAll(buttons, cPanel.getComponents());
        }
        return buttons;
    }

    private ToolstripTab getTabOfInterest(List<ToolstripTab> tabs) {
        for (ToolstripTab tab : tabs) {
            if (tab.getName().equals(fTabName)) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Handle hover over the button in a specific context.
     *
     * @param actionId action id for the hovered button.
     */
    private void handleMouseEnter(String actionId){
        // Enter can arrive before the previous button's exit, so the previous hover is closed
        // first. Listeners always see hover-away before the next hover-over.
        if (!fHoverButton.isEmpty() && (!fHoverButton.equals(actionId))) {
            // Receiving ENTERED before an EXITED for the previous button sometimes. To handle the
            // inexact order of the events, just call handleMouseExit here.
            handleMouseExit(fHoverButton);
        }
        fHoverButton = actionId;
        notifyHoverOver(actionId);
    }

    /**
     * Handle hover away from a button in a specific context.
     *
     * @param actionId action id for the button
     */
    private void handleMouseExit(String actionId){
        notifyHoverAway(actionId);
        // Any exit clears the hover state, even one naming a different button than fHoverButton.
        fHoverButton = "";
    }

    /**
     * Notify listeners about hover on button.
     *
     * @param actionId action id for the button
     */
    private void notifyHoverOver(String actionId) {
        for (EditorToolstripHoverListener toolstripHoverListener : fToolstripHoverListeners) {
            toolstripHoverListener.onToolstripHoverOver(actionId);
        }
    }

    /**
     * Notify listeners about hover away from button.
     *
     * @param actionId action id for the button
     */
    private void notifyHoverAway(String actionId) {
        for (EditorToolstripHoverListener toolstripHoverListener : fToolstripHoverListeners) {
            toolstripHoverListener.onToolstripHoverAway(actionId);
        }
    }

    /**
     * Unregisters from the manager and the refresher first, so no later refresh re-attaches
     * listeners. Listeners are dropped without a final hover-away.
     */
    public void dispose() {
        this.fCleanupDisposable.dispose();
        this.fCleanupDisposable = null;
        removeAllButtonListeners();
        fToolstripHoverListeners.clear();
    }

    private class ToolstripButtonMouseAdapter extends MouseAdapter {
        private String fButtonName;

        private ToolstripButtonMouseAdapter(String buttonName) {
            fButtonName = buttonName;
        }

        @Override
        public void mouseEntered(MouseEvent event) {
            handleMouseEnter(fButtonName);
        }

        @Override
        public void mouseExited(MouseEvent event) {
            handleMouseExit(fButtonName);
        }
    }
}
