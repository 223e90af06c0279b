// Stand-in for the comparison framework's close veto factory (com.mathworks.comparisons.gui.report), written from its callers.
package com.mathworks.comparisons.gui.report;

import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import javax.swing.JComponent;

public interface UICloseVetoFactory {
    UICloseVeto create(UIServiceSet uiServiceSet, Retriever<JComponent> componentRetriever);
}
