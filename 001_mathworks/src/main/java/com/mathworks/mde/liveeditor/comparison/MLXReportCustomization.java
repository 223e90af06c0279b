/*
 * Shows a live code comparison in an embedded lightweight browser inside the comparison report.
 * createCentralComponent builds the panel and browser, and it must run before load. load builds a
 * page URL from the encoded left and right file paths, their id query strings and the merge-mode
 * flag, loads it into the browser, and then rebinds the action manager to the two sources. The
 * toolstrip swaps the comparison and view tabs for live code tabs, and disableControls switches
 * off the manager's actions on the Swing thread. The constructor builds a close veto, which
 * canClose consults.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.event.ComparisonEventDispatcher;
import com.mathworks.comparisons.gui.report.DoNothingUICloseVetoFactory;
import com.mathworks.comparisons.gui.report.LegendType;
import com.mathworks.comparisons.gui.report.ReportListener;
import com.mathworks.comparisons.gui.report.UICloseVeto;
import com.mathworks.comparisons.gui.report.UICloseVetoFactory;
import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfiguration;
import com.mathworks.comparisons.scm.SourceControlMergeDataUtils;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.comparisons.util.ChangeNotifier;
import com.mathworks.comparisons.util.ImmutableChangeNotifier;
import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.liveeditor.comparison.utilities.MLXComparisonUtils;
import com.mathworks.mlwidgets.html.LightweightBrowserBuilder;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.ComparisonReportListener;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.util.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class MLXReportCustomization implements XMLComparisonReportCustomization<XMLComparison> {

    private final ComparisonEventDispatcher localEventDispatcher;
    private final Executor localExecutor;
    private final LiveCodeComparisonActionManager localActionManager;
    private MJPanel centralComparisonPanel;
    private LightweightBrowser browser;
    /**
     * Static, so it holds the URL of the latest load by any instance, and getLoadedUrl can read it
     * without an instance; it is null until the first load.
     */
    private static String url; // Stores the loaded URL.
    /**
     * Static and overwritten by every constructor, so the most recently built instance decides for
     * all instances whether load prints the URL and whether generateUrl uses the debug page.
     */
    private static boolean enableDebug = false;
    private final String debugPagePath =
        "toolbox/matlab/comparisontools/diffmerge/index-debug.html";
    private final String indexPagePath =
        "toolbox/matlab/comparisontools/diffmerge/index.html";
    private final MergeModeNotifier localMergeModeNotifier;
    private static final AtomicReference<UICloseVetoFactory> UI_CLOSE_VETO_FACTORY =
        new AtomicReference<>();
    private final AtomicReference<UICloseVeto> localUICloseVeto =
        new AtomicReference<>(null);
    private final MLXComparisonSource localRightSource;
    private final ComparisonParameterSet comparisonParameters;

    public MLXReportCustomization(final ComparisonEventDispatcher eventDispatcher,
                                  final Executor executor,
                                  final Boolean debug,
                                  MergeModeNotifier mergeModeNotifier,
                                  LiveCodeComparisonActionManager actionManager,
                                  MLXComparisonSource rightSource, ComparisonParameterSet comparisonParameters) {
        localMergeModeNotifier = mergeModeNotifier;
        localEventDispatcher = eventDispatcher;
        localExecutor = executor;
        localActionManager = actionManager;
        localRightSource = rightSource;
        this.comparisonParameters = comparisonParameters;
        // debug is unboxed here, so it must not be null.
        enableDebug = debug;
        UICloseVetoFactory uiCloseVetoFactory = UI_CLOSE_VETO_FACTORY.get();

        // When no shared factory is set, comparison parameters carrying source control merge data
        // get a do-nothing veto factory; otherwise the veto gets the right source through a
        // retriever, along with the merge-mode notifier.
        if (uiCloseVetoFactory == null) {
            if (SourceControlMergeDataUtils.hasMergeData(this.comparisonParameters)) {
                uiCloseVetoFactory = new DoNothingUICloseVetoFactory();
            } else {
                uiCloseVetoFactory = new DirtyLiveCodeFileUICloseVetoFactory(
                    new Retriever<MLXComparisonSource>() {
                        @Override
                        public MLXComparisonSource get() {
                            return localRightSource;
                        }
                    }, localMergeModeNotifier);
            }
        }
        // The component is handed over through a retriever, so the veto reads the panel when it
        // asks, not now; before createCentralComponent runs, the retriever returns null.
        localUICloseVeto.set(uiCloseVetoFactory.create(null, new Retriever<JComponent>() {
            @Override
            public JComponent get() {
                return getCentralComponent();
            }
        }));
    }

    @Override
    public void addListener(ComparisonReportListener listener) {
        //Dummy
    }

    @Override
    public void reportClosing() {
        // browser is only assigned in createCentralComponent, so that must have run before the
        // report closes.
        localActionManager.dispose();
        browser.dispose();
    }

    @Override
    public void setXMLComparison(XMLComparison xmlComparison) {
        //Dummy
    }

    @Override
    public JComponent getCentralComponent() {
        return centralComparisonPanel;
    }

    @Override
    public Component createCentralComponent() {
        centralComparisonPanel = new MJPanel(new BorderLayout(5, 5));
        centralComparisonPanel.setName("Main Panel");
        createBrowser();
        centralComparisonPanel.add(browser.getComponent(), BorderLayout.CENTER);
        return centralComparisonPanel;
    }

    @Override
    public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration configuration) {
        // The VIEW tab is fetched before it is removed so its settings can seed the live code view
        // tab; the two new tabs are appended in this order.
        configuration.removeTab("COMPARISON");
        ToolstripTabConfiguration  viewTab = configuration.getTabConfiguration("VIEW");
        configuration.removeTab("VIEW");
        configuration.addTab(new LiveCodeComparisonTabConfigurationFactory(localMergeModeNotifier).createConfiguration());
        configuration.addTab(new LiveCodeComparisonViewTabConfigurationFactory(viewTab).createConfiguration());

        return configuration;
    }

    @Override
    public ChangeNotifier<LegendType> getLegendType() {
        return new ImmutableChangeNotifier<>(LegendType.NONE);
    }

    @Override
    public ReportListener getReportListener() {
        return null;
    }

    @Override
    public void disableControls() {
        // Queued on the Swing event thread, so the actions are switched off after the current
        // event finishes, not on the caller's thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setEnabled(false);
            }
        });
    }

    @Override
    public void enableControls() {
        //Dummy
    }

    @Override
    public void dispose() {
        //Dummy
    }
    public boolean canClose() {
        return localUICloseVeto.get().canClose();
    }

    private void setEnabled(final boolean enable) {
        final Collection<? extends Action> actions = localActionManager.getActions();
        for (Action action : actions) {
            action.setEnabled(enable);
        }
    }
	
    /**
     * If building fails, the exception is printed and browser keeps its previous value, which is
     * null on the first call.
     */
    private void createBrowser() {
        try {
            browser = LightweightBrowserBuilder.buildDefaultBrowser();
        } catch (BrowserCreationException bce) {
            System.out.println(bce.getStackTrace());
        }
    }

    /**
     * Returns the source's readable file location as an ampersand-led query parameter; for example
     * leftFile and /tmp/a b.mlx give &leftFile=%2Ftmp%2Fa%20b.mlx.
     */
    private String getFileQueryStringForSource(final ComparisonSource comparisonSource, final String propertyName) {
        final File file = comparisonSource.getPropertyValue(CSPropertyReadableLocation.getInstance());
        return "&" + propertyName + "=" + getEncodedFilePath(file.getAbsolutePath());
    }

    /**
     * The URL is built and stored before the page loads, and the action data service is reset to
     * these same two sources afterwards.
     */
    public void load(MLXComparisonSource leftMLXComparisonSource,
                     MLXComparisonSource rightMLXComparisonSource) {
        final String leftFileQueryString = getFileQueryStringForSource(leftMLXComparisonSource, "leftFile");
        final String rightFileQueryString = getFileQueryStringForSource(rightMLXComparisonSource, "rightFile");
        url = generateUrl(leftFileQueryString,
            MLXComparisonUtils.getIdQueryString(leftMLXComparisonSource, "leftId"),
            rightFileQueryString,
            MLXComparisonUtils.getIdQueryString(rightMLXComparisonSource, "rightId"));
        if (enableDebug) {
            System.out.println(url);
        }
        browser.load(url);
        localActionManager.resetActionDataService(leftMLXComparisonSource, rightMLXComparisonSource);
        // Deferred so the focus request runs on the event thread after the events already queued.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                /**
                 * Explicitly requesting focus for the browser.
                 */
                browser.getComponent().requestFocusInWindow();
            }
        });
    }

    public static String getLoadedUrl() {
        return url;
    }

    private String generateUrl(String leftFileQueryString, String leftNodeIdQueryString,
                               String rightFileQueryString, String rightNodeIdQueryString) {
        String url;
        String currentName = enableDebug ? debugPagePath : indexPagePath;
        // Pieces are joined in the order left id, left file, right id, right file; the file pieces
        // each begin with an ampersand.
        url = currentName + "?" + leftNodeIdQueryString + leftFileQueryString + rightNodeIdQueryString + rightFileQueryString;
        Boolean mergeMode = localMergeModeNotifier.isMergeMode();
        // Boolean.toString yields true or false, so the query ends with &inMergeMode=true or
        // &inMergeMode=false before the whole string goes to Connector.getUrl.
        url = url + "&inMergeMode=" + mergeMode.toString();
        return Connector.getUrl(url);
    }

    /**
     * URL-encodes the file path, writing spaces as %20 instead of '+'.
     */
    private String getEncodedFilePath(final String file) {
        // Starts empty so that if encoding throws, the exception is logged and an empty path is
        // returned; UTF-8 is a charset every Java platform must support.
        String encodedFile = "";
        try {
            encodedFile = URLEncoder.encode(file, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.logException(e);
        }
        // The regex escapes the plus sign. A literal plus in a file name is already encoded as
        // %2B, so only plus signs that stand for spaces are replaced.
        return encodedFile.replaceAll("\\+", "%20");
    }

}
