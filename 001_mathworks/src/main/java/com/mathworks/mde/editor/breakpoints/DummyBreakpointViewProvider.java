/*
 * Hands out one BreakpointView.Background per key, drawn on the text pane given at construction.
 * Each view is built on the first getView call for its key and is cached until clearView drops it.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.matlab.api.debug.ViewProvider;
import com.mathworks.matlab.api.debug.ViewProviderKey;
import com.mathworks.widgets.editor.breakpoints.BreakpointView;
import com.mathworks.widgets.text.STPInterface;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

public class DummyBreakpointViewProvider implements ViewProvider {
    /**
     * Lookups go through the key's equals and hashCode, so equal keys share one view.
     */
    private final Map<ViewProviderKey, Component> fMap = new HashMap<ViewProviderKey, Component>();
    private final STPInterface fSyntaxTextPane;

    public DummyBreakpointViewProvider(STPInterface textPane) {
        fSyntaxTextPane = textPane;
    }

    public Component getView(ViewProviderKey viewProviderKey) {
        Component view = fMap.get(viewProviderKey);
        // On a cache miss a new view is built and stored, so a later call with an equal key
        // returns this same component.
        if (view == null) {
            view = new BreakpointView.Background(fSyntaxTextPane);
            fMap.put(viewProviderKey, view);
        }
        return view;
    }

    public Component clearView(ViewProviderKey viewProviderKey) {
        // Returns the dropped component, or null if the key had none; the next getView for that
        // key then builds a fresh view.
        return fMap.remove(viewProviderKey);
    }
}
