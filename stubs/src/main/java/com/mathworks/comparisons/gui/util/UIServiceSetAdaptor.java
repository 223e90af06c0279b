// Stand-in for the comparison framework's UI services (com.mathworks.comparisons.gui.util), written from its callers.
package com.mathworks.comparisons.gui.util;

import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.comparisons.main.ComparisonServiceSet;

import java.util.concurrent.Executor;

/**
 * Returns the executor given at construction as the UI executor.
 */
public class UIServiceSetAdaptor implements UIServiceSet {
    private final ComparisonServiceSet services;
    private final Executor uiExecutor;

    public UIServiceSetAdaptor(ComparisonServiceSet services, Executor uiExecutor) {
        this.services = services;
        this.uiExecutor = uiExecutor;
    }

    @Override
    public Executor getUIExecutor() { return uiExecutor; }
}
