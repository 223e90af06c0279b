/*
 * Runs a comparison of two live code sources and relays the results to a JavaScript UI through a
 * message service. createComparison builds rich documents for the left and right sources, wires
 * the channel subscribers and creates the MLXComparison, while buildDecorator stacks report
 * decorators chosen by whether source-control merge data is present. Results go out only after
 * both the backend has finished and the frontend has signalled that its channel is ready, tracked
 * by two flags updated in synchronized methods. Merge mode changes, whether from merge data or
 * from a UI message, run on the executor handed to buildDecorator and drive the shared
 * MergeModeNotifier.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.compare.concr.ComparisonUtilities;
import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventDispatcher;
import com.mathworks.comparisons.event.data.CEventDataRegenerateToolstrip;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.comparisons.gui.util.UIServiceSetAdaptor;
import com.mathworks.comparisons.log.SingletonComparisonLogger;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.DelegatingMergeListener;
import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.CParameterUIExecutor;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.scm.SourceControlMergeDataUtils;
import com.mathworks.mde.liveeditor.comparison.utilities.MLXComparisonUtils;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonStatus;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLCompFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.AbstractComparisonDriver;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

/**
 * Top-level object which ties things together. The purpose of this driver is to launch a comparison and create a GUI with controls that
 * send a message to JS to display comparison results on the UI.
 */
public class TwoSourceMLXComparisonDriver extends AbstractComparisonDriver {
    // Stuff for comparison
    private final AtomicReference<ComparisonEventDispatcher> localEventDispatcher = new AtomicReference<ComparisonEventDispatcher>();
    private final ComparisonData comparisonData;
    private final ComparisonParameterSet comparisonParameters;
    private final ComparisonServiceSet comparisonServiceSet;
    /**
     * Assigned in buildDecorator; startMerge and completeMerge post work to it, so neither can run
     * before buildDecorator has.
     */
    private ExecutorService localExecutorService;
    /**
     * Replaced on every createComparison and read from the backend-ready handler and dispose, so
     * it is volatile.
     */
    private volatile MLXComparison mlxComparison;
    /**
     * Filled when the backend becomes ready and consumed by sendComparisonResults.
     */
    private volatile Collection<MLXComparisonMessage> messagesToSend;
    private final LiveCodeComparisonActionManager actionManager = new LiveCodeComparisonActionManager();
    /**
     * Its target is set to the right-hand source in createComparison.
     */
    private final LiveCodeMergeSaveHandler saveHandler = new LiveCodeMergeSaveHandler();
    private final UIServiceSet uiServiceSet;
    // Stuff for communicating with JS
    private MLXComparisonSource leftMLXSource, rightMLXSource;
    private MLXReportCustomization mlxReportCustomization;
    private MLXComparisonMessageService mlxComparisonMessageService;
    /**
     * Kept in a field so the channel-ready subscriber can remove itself after its first message.
     */
    private Subscriber subscriber;
    // Stuff to assist with timing issues
    private boolean BACKEND_READY = false;
    private boolean FRONTEND_READY = false;
    // Stuff for merge
    private final MergeModeNotifier mergeModeNotifier = new MergeModeNotifier(false);
    /**
     * Starts empty and is wrapped by a DelegatingMergeListener in the constructor, so whatever
     * listener is placed in it receives the notifier's callbacks.
     */
    private final AtomicReference<MergeModeNotifier.Listener> mergeModelListener = new AtomicReference<MergeModeNotifier.Listener>(null);
    /**
     * Keys read from the data map of a merge-mode message from the UI.
     */
    private static final String IN_MERGE_MODE_KEY = "isInMergeMode";
    private final String SHOULD_SAVE_KEY = "shouldSave";
    /**
     * Both static flags apply to every driver; they are read when decorators are built and when
     * results are sent.
     */
    private static boolean DEBUG = false;
    private static boolean ENABLE_EXPORT = false;
    private static final ResourceBundle BUNDLE = ResourceBundle
            .getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");

    public TwoSourceMLXComparisonDriver(final ComparisonData comparisonData, final ComparisonDataType type) {
        super(comparisonData, type);
        this.comparisonData = comparisonData;
        this.comparisonServiceSet = ComparisonUtilities.getServiceSet(comparisonData);
        this.comparisonParameters = comparisonData.getComparisonParameters();
        localEventDispatcher.set(new ComparisonEventDispatcher());
        uiServiceSet = new UIServiceSetAdaptor(comparisonServiceSet, CParameterUIExecutor.getUIExecutor(comparisonData));

        // The delegating listener is registered first, then a listener that redraws the toolstrip.
        mergeModeNotifier.addListener(new DelegatingMergeListener(mergeModelListener));
        mergeModeNotifier.addListener(new MergeModeNotifier.Listener() {
            // Entering merge mode changes the available controls, so the toolstrip is rebuilt.
            public void startMerge() {
                regenerateToolstrip();
            }

            public void completeMerge(final boolean userMadeEditChoice) {

            }

            // The toolstrip is rebuilt again only once the merge has fully completed;
            // completeMerge itself does nothing here.
            public void mergeCompleted() {
                regenerateToolstrip();
            }

            private void regenerateToolstrip() {
                getEventDispatcher().fireComparisonEvent(new ComparisonEvent(this, CEventDataRegenerateToolstrip.getInstance()));
            }
        });

        // Create the message service before the comparison is launched.
        createComparisonMessageService();
    }

    /**
     * The base finish notification is held back here; sendComparisonResults fires it through
     * fireComparisonFinishedEvent once both sides are ready.
     */
    @Override
    protected void fireComparisonFinished() {
        // Deferred until the results have been sent to the UI
        handleBackendReadyState();
    }

    @Override
    protected XMLComparison createComparison() throws ComparisonException {
        // Resetting both flags makes a rerun wait for fresh results and a fresh frontend ready
        // signal.
        BACKEND_READY = false;
        FRONTEND_READY = false;
        // Sources are read again from index 0 and 1 of the comparison data on each run.
        updateLeftRightSources();
        createRichDocumentForSources();

        // Channel strings carry the left and right source ids, tying the channels to this pair of
        // sources.
        mlxComparisonMessageService.customizeChannelStrings(MLXComparisonUtils.getIdQueryString(leftMLXSource, "leftId"),
                MLXComparisonUtils.getIdQueryString(rightMLXSource, "rightId"));
        actionManager.resetActionDataService(leftMLXSource, rightMLXSource);
        saveHandler.setSourceToSave(rightMLXSource);

        // Stored before it is registered so that its handler can refer to the field and
        // unsubscribe.
        subscriber = createReadingRequestSubscriber();
        mlxComparisonMessageService.addChannelReadySubscriber(subscriber);
        mlxComparisonMessageService.addMergeModeSubscriber(createMergeModeSubscriber());

        try {
            // Any IOException raised while building the comparison is rethrown as an
            // XMLComparisonException.
            mlxComparison = MLXComparisonUtils.createMLXComparison(leftMLXSource, rightMLXSource, getTempDir(),
                    getComparisonDataType(), comparisonData.getComparisonParameters(), new XMLCompFilterState(), comparisonServiceSet);
            // mlxReportCustomization is assigned only in buildDecorator, so that method must have
            // run before this line.
            mlxReportCustomization.load(leftMLXSource, rightMLXSource);
            return mlxComparison;
        } catch (IOException e) {
            throw new XMLComparisonException(e);

        }
    }

    @Override
    protected XMLComparisonReportCustomization buildDecorator(final ExecutorService localExecutorService) {
        this.localExecutorService = localExecutorService;
        // The right-hand source, index 1, is the one handed to the decorators and save handler.
        final MLXComparisonSource source = (MLXComparisonSource) comparisonData.getComparisonSources().get(1);
        final boolean hasMergeData = SourceControlMergeDataUtils.hasMergeData(comparisonParameters);

        // With merge data the report opens directly in merge mode; startMerge uses the executor
        // assigned just above.
        if (hasMergeData) {
            startMerge();
        }

        mlxReportCustomization = new MLXReportCustomization(getEventDispatcher(), getUIExecutor(), DEBUG,
                mergeModeNotifier,
                actionManager, source, comparisonParameters);

        MLXReportCustomizationDecorator currentDecorator;

        // The navigable report is always the innermost layer. Without merge data and with export
        // off, the chain is Navigable, then Mergeable, then Revertable, then Finishable as the
        // outermost.
        currentDecorator = new MLXNavigableReport(mlxReportCustomization, localExecutorService,
                mergeModeNotifier, actionManager, getEventDispatcher(), comparisonParameters);

        if (!hasMergeData) {
            if (ENABLE_EXPORT) {
                currentDecorator = new MLXExportableReport(currentDecorator, mergeModeNotifier, actionManager,
                        mlxComparisonMessageService);
            }
            currentDecorator = new MLXMergeableReport(currentDecorator, localExecutorService, mergeModeNotifier,
                    actionManager);
            currentDecorator = new MLXRevertableReport(currentDecorator, mergeModeNotifier, actionManager);
            currentDecorator = new MLXFinishableReport(currentDecorator, localExecutorService, mergeModeNotifier,
                    actionManager, getEventDispatcher(), source, saveHandler);
        } else {
            // With merge data only revert and close controls are layered on, and closing goes
            // through the save handler.
            currentDecorator = new MLXRevertableReport(currentDecorator, mergeModeNotifier, actionManager);
            currentDecorator = new MLXCloseableReport(currentDecorator, mergeModeNotifier, actionManager,
                    comparisonParameters, uiServiceSet, source, saveHandler);
        }

        return currentDecorator;
    }

    @Override
    protected String getProgressComparingMessage() {
        return BUNDLE.getString("MLXComparison.progress.comparing");
    }

    /**
     * Clear resources tied to this driver.
     */
    public void dispose() {
        // Each resource is checked for null because dispose may run before a comparison has been
        // created.
        if (comparisonServiceSet != null) {
            comparisonServiceSet.dispose();

        }
        if (mlxComparison != null) {
            mlxComparison.dispose();
        }

        if (mlxComparisonMessageService != null) {
            mlxComparisonMessageService.dispose();

        }
    }

    @Override
    public boolean canClose() {
        boolean closable = true;
        // The report customization gets a veto, and the base class must also agree.
        if (mlxReportCustomization != null) {
            closable = mlxReportCustomization.canClose();
        }
        return closable && super.canClose();
    }

    private void createComparisonMessageService() {
        // Sources are read here too, before the message service exists; its channel strings are
        // set later in createComparison.
        updateLeftRightSources();
        mlxComparisonMessageService = new MLXComparisonMessageService();
    }

    private void updateLeftRightSources() {
        // Both entries must be MLXComparisonSource instances, and at least two sources must be
        // present, or the cast or get throws.
        leftMLXSource = (MLXComparisonSource) comparisonData.getComparisonSources().get(0);
        rightMLXSource = (MLXComparisonSource) comparisonData.getComparisonSources().get(1);
    }

    private void createRichDocumentForSources() {
        leftMLXSource.createRichDocument();
        rightMLXSource.createRichDocument();
    }

    public static void setDebug(final boolean debug) {
        DEBUG = debug;
    }

    public static void setEnableExport(final boolean enableExport) {
        ENABLE_EXPORT = enableExport;
    }

    /**
     * Create subscriber that will respond to a reading request from JS by
     * sending most recent comparison data.
     */
    private Subscriber createReadingRequestSubscriber() {
        return new Subscriber() {
            public void handle(Message m) {
                // Acts as a one-shot: it unsubscribes on the first ready message, so later
                // messages do not resend results.
                mlxComparisonMessageService.removeSubscriber(subscriber);
                handleFrontendReadyState();
            }
        };
    }

    /**
     * This method sends messages that update the UI once it's determined that
     * the backend of the comparison is complete AND the frontend is ready to
     * receive messages.
     */
    private synchronized void handleBackendReadyState() {
        // Nothing happens unless the comparison reports READY; BACKEND_READY then stays false for
        // this run.
        if (mlxComparison != null && mlxComparison.getComparisonStatus() == XMLComparisonStatus.READY) {
            try {
                // The interpreter turns the finished comparison into the UI messages; a failure is
                // logged and the flag below is still set.
                messagesToSend = new TwoSourceMLXResultsInterpreter(mlxComparison).createMessages();
            } catch (InterruptedException | ExecutionException e) {
                SingletonComparisonLogger.getInstance().log(Level.SEVERE, e);
            }
            BACKEND_READY = true;
            // If the frontend signalled first, this call is the one that sends the results.
            if (FRONTEND_READY) {
                sendComparisonResults();
            }
        }
    }

    private synchronized void handleFrontendReadyState() {
        // Whichever of the two handlers runs second triggers the send; both hold this object's
        // lock, so the flags are checked consistently.
        FRONTEND_READY = true;
        if (BACKEND_READY) {
            sendComparisonResults();
        }
    }

    /**
     * Publishes the comparison results to the UI and enables the controls.
     */
    private void sendComparisonResults() {
        // Indices are adjusted in place on the stored messages before publishing.
        makeIndicesZeroBased(messagesToSend);
        publishMessagesToUi(messagesToSend);
        if (DEBUG) {
            publishMessagesToCommandLine(messagesToSend);
        }
        // Controls are enabled only after the results have been published.
        mlxReportCustomization.enableControls();
        fireComparisonFinishedEvent();
    }

    private void fireComparisonFinishedEvent() {
        // Calls the base method directly, bypassing the override above that would route back into
        // handleBackendReadyState.
        super.fireComparisonFinished();
    }

    /**
     * Converts the line indices of the messages to zero-based indexing for display in the UI.
     */
    private void makeIndicesZeroBased(final Collection<MLXComparisonMessage> messagesToSend) {
        for (final MLXComparisonMessage m : messagesToSend) {
            m.makeLineIndicesZeroBased();
        }
    }

    private void publishMessagesToUi(final Collection<MLXComparisonMessage> messagesToSend) {
        mlxComparisonMessageService.publish(messagesToSend);
    }

    private void publishMessagesToCommandLine(final Collection<MLXComparisonMessage> messagesToSend) {
        for (final MLXComparisonMessage m : messagesToSend) {
            // Null entries are skipped when printing debug output.
            if (m != null) {
                m.print();
            }

        }

    }

    private Subscriber createMergeModeSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(final Message message) {
                HashMap data = (HashMap) message.getData();
                // A missing merge-mode key unboxes null and throws a NullPointerException.
                if ((Boolean) data.get(IN_MERGE_MODE_KEY)) {
                    startMerge();
                } else {
                    final Boolean shouldSave = (Boolean) data.get(SHOULD_SAVE_KEY);
                    // shouldSave is passed through as-is and may be null if the key is absent.
                    completeMerge(shouldSave);
                }
            }
        };
    }

    private void startMerge() {
        // Merge-mode changes run on the comparison's executor rather than on the calling thread.
        localExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                mergeModeNotifier.startMerge();
            }
        });
    }

    private void completeMerge(final Boolean save) {
        localExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mergeModeNotifier.completeMerge(save);
                } catch (final ComparisonException e) {
                    // A failed merge completion is printed, not rethrown, since it runs on the
                    // executor.
                    e.printStackTrace();
                }
            }
        });
    }
}
