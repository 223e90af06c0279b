// Stand-in for the XML comparison host's driver base (com.mathworks.toolbox.rptgenxmlcomp.plugin), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.event.ComparisonEventDispatcher;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.compare.concr.ComparisonUtilities;
import com.mathworks.comparisons.param.parameter.CParameterUIExecutor;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * The host's side of a comparison type's driver: the driver makes the comparison and the report's
 * customization; the host gives it the data type, the temporary folder, the event dispatcher and the
 * executor for user-interface work.
 */
public abstract class AbstractComparisonDriver implements SwingDTClientPlugin {
    private final ComparisonData data;
    private final ComparisonDataType dataType;
    private final ComparisonEventDispatcher eventDispatcher = new ComparisonEventDispatcher();
    private volatile boolean finished;

    protected AbstractComparisonDriver(ComparisonData data, ComparisonDataType dataType) {
        this.data = data;
        this.dataType = dataType;
    }

    protected abstract XMLComparison createComparison() throws ComparisonException;

    protected abstract XMLComparisonReportCustomization buildDecorator(ExecutorService executorService);

    protected abstract String getProgressComparingMessage();

    private XMLComparisonReportCustomization<XMLComparison> report;

    /**
     * Runs the comparison as the host does: the report's customization and its central component,
     * then the comparison, whose end the driver is told of. Returns the component to show.
     */
    @SuppressWarnings("unchecked")
    public java.awt.Component start() throws ComparisonException {
        ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "Comparison report");
            t.setDaemon(true);
            return t;
        });
        report = (XMLComparisonReportCustomization<XMLComparison>) buildDecorator(executor);
        java.awt.Component component = report.createCentralComponent();
        XMLComparison comparison = createComparison();
        report.setXMLComparison(comparison);
        comparison.startComparison();
        fireComparisonFinished();
        return component;
    }

    /** The report's window closes: the report ends (the host then disposes of the driver). */
    public void closeReport() {
        if (report != null) {
            report.reportClosing();
            report.dispose();
        }
    }

    /** Called when the comparison's result is shown. */
    protected void fireComparisonFinished() {
        finished = true;
    }

    protected File getTempDir() {
        ComparisonServiceSet services = ComparisonUtilities.getServiceSet(data);
        return services.getTempDir();
    }

    protected ComparisonDataType getComparisonDataType() {
        return dataType;
    }

    protected ComparisonEventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    protected Executor getUIExecutor() {
        return CParameterUIExecutor.getUIExecutor(data);
    }

    @Override
    public boolean canClose() {
        return true;
    }
}
