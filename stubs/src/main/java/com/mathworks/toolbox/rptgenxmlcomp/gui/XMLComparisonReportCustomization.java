// Stand-in for the XML comparison host's report customization (com.mathworks.toolbox.rptgenxmlcomp.gui), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.gui;

import com.mathworks.comparisons.gui.report.LegendType;
import com.mathworks.comparisons.gui.report.ReportListener;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.util.ChangeNotifier;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.ComparisonReportListener;

import java.awt.Component;
import javax.swing.JComponent;

/** What a comparison type puts into the host's report: its central component, its toolstrip, its legend. */
public interface XMLComparisonReportCustomization<T extends XMLComparison> {
    void addListener(ComparisonReportListener listener);
    void reportClosing();
    void setXMLComparison(T comparison);
    JComponent getCentralComponent();
    Component createCentralComponent();
    ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration configuration);
    ChangeNotifier<LegendType> getLegendType();
    ReportListener getReportListener();
    void disableControls();
    void enableControls();
    void dispose();
}
