package com.mathworks.mde.dataimport;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bridge between the import wizard UI and its MATLAB-side listeners. Java-to-MATLAB requests go
 * out as events to registered listeners, and MATLAB-to-Java reports are forwarded to the wizard
 * contents. Events raised before registrationCompleted() are held in per-type queues and replayed
 * once it is called.
 */
public class ImportProxy {

    /**
     * Public constant, not read anywhere in this class.
     */
    public static final int NUMERIC_PREVIEW_LIMIT = 256;
    /**
     * Public constant, not read anywhere in this class.
     */
    public static final int COLON = -1;

    // Listeners and their notification lists for matlab-to-java events
    private final List<FilePreviewListener> fFilePreviewListeners = new ArrayList<FilePreviewListener>(2);
    /**
     * The variable-list, variable-list-delimiter and variable-preview events all go to this one
     * list, so a single VariableListListener receives all three kinds.
     */
    private final List<VariableListListener> fVariableListListeners = new ArrayList<VariableListListener>(2);
    /**
     * Finish and cancel events share this list.
     */
    private final List<ImportCompletionListener> fImportCompletionListeners = new ArrayList<ImportCompletionListener>(2);
    private final List<MultimediaListener> fMultimediaListeners = new ArrayList<MultimediaListener>(2);

    // Reference to the wizard contents bean
    private ImportWizardContents fIWC;

    // Notification Queues - for queueing java-to-matlab notifications
    // on contained entities (during intial startup of the component on
    // a matlab thread, these events can happen before the listeners
    // have been registered using addXXXListener.  To prevent
    // notifications from getting lost because some listeners may not
    // be registered at the time of the event, place ALL notifications
    // in a queue until all registrations are complete (using
    // registrationCompleted()).
    private final List<FilePreviewEvent> fFilePreviewListenersQ = new ArrayList<FilePreviewEvent>();
    /**
     * Preview requests raised before registration wait here. They are replayed second, after file
     * previews.
     */
    private final List<VariablePreviewEvent> fVariablePreviewListenersQ = new ArrayList<VariablePreviewEvent>();
    private final List<VariableListEvent> fVariableListListenersQ = new ArrayList<VariableListEvent>();
    private final List<VariableListDelimiterEvent> fVariableListDelimiterListenersQ = new ArrayList<VariableListDelimiterEvent>();
    private final List<FinishEvent> fFinishListenersQ = new ArrayList<FinishEvent>();
    private final List<CancelEvent> fCancelListenersQ = new ArrayList<CancelEvent>();
    private final List<MultimediaEvent> fMultimediaListenersQ = new ArrayList<MultimediaEvent>();
    /**
     * Stays false until registrationCompleted() runs, and no code here sets it back. While false,
     * every fire method queues its event instead of delivering it.
     */
    private boolean fRegistrationCompleted;

    // Can be used to check for stray callbacks after cleanup has started
    private boolean fCleanupInitiated = false;

    /**
     * Removes the file preview listener.
     * Use the removeXXXListener methods in order to register with this
     * class to receive events that are generated on the java side.
     *
     * @param aListener - the responder to register
     *
     * @see ImportProxyBeanInfo
     */
    public void removeFilePreviewListener(FilePreviewListener aListener) {
        // Each listener list is guarded by its own monitor. The fire methods, except finish and
        // cancel, iterate without taking it, so changing a list while an event is being delivered
        // can throw ConcurrentModificationException.
        synchronized (fFilePreviewListeners) {
            // The contains check makes removing an unregistered listener a no-op.
            if (fFilePreviewListeners.contains(aListener)) fFilePreviewListeners.remove(aListener);
        }
    }

    /**
     * Adds the file preview listener.
     * Use the addXXXListener methods in order to register with this
     * class to receive events that are generated on the java side.
     *
     * @param aListener - the responder to register
     *
     * @see ImportProxyBeanInfo
     */
    public void addFilePreviewListener(FilePreviewListener aListener) {
        synchronized (fFilePreviewListeners) {
            // Adding the same listener twice keeps only one copy, so each listener gets an event
            // at most once.
            if (!fFilePreviewListeners.contains(aListener)) fFilePreviewListeners.add(aListener);
        }
    }

    /**
     * Delivers the event to current listeners, or queues it before registration. The queue add is
     * not synchronized on the queue, unlike the replay in registrationCompleted().
     */
    protected void fireFilePreviewEvent(FilePreviewEvent aEvent) {
        if (fRegistrationCompleted) {
            Iterator it = fFilePreviewListeners.iterator();
            while (it.hasNext()) {
                ((FilePreviewListener) it.next()).filePreviewEvent(aEvent);
            }
        } else {
            fFilePreviewListenersQ.add(aEvent);
        }
    }

    /**
     * Removes the variable-list listener.
     * Use the removeXXXListener methods in order to register with this
     * class to receive events that are generated on the java side.
     *
     * @param aListener - the responder to register
     *
     * @see ImportProxyBeanInfo
     */
    public synchronized void removeVariableListListener(VariableListListener aListener) {
        // This method holds both the proxy monitor and the list monitor. The matching add method
        // holds only the list monitor.
        synchronized (fVariableListListeners) {
            if (fVariableListListeners.contains(aListener)) fVariableListListeners.remove(aListener);
        }
    }

    /**
     * Adds the variable-list listener.
     * Use the addXXXListener methods in order to register with this
     * class to receive events that are generated on the java side.
     *
     * @param aListener - the responder to register
     *
     * @see ImportProxyBeanInfo
     */
    public void addVariableListListener(VariableListListener aListener) {
        synchronized (fVariableListListeners) {
            if (!fVariableListListeners.contains(aListener)) fVariableListListeners.add(aListener);
        }
    }

    protected void fireVariableListEvent(VariableListEvent aEvent) {
        if (fRegistrationCompleted) {
            Iterator it = fVariableListListeners.iterator();
            while (it.hasNext()) {
                ((VariableListListener) it.next()).variableListEvent(aEvent);
            }
        } else {
            fVariableListListenersQ.add(aEvent);
        }
    }

    /**
     * Uses the same VariableListListener list as fireVariableListEvent but calls
     * variableListDelimiterEvent.
     */
    protected void fireVariableListDelimiterEvent(VariableListDelimiterEvent aEvent) {
        if (fRegistrationCompleted) {
            Iterator it = fVariableListListeners.iterator();
            while (it.hasNext()) {
                ((VariableListListener) it.next()).variableListDelimiterEvent(aEvent);
            }
        } else {
            fVariableListDelimiterListenersQ.add(aEvent);
        }
    }

    /**
     * Uses the same VariableListListener list but calls variablePreviewEvent.
     */
    protected void fireVariablePreviewEvent(VariablePreviewEvent aEvent) {
        if (fRegistrationCompleted) {
            Iterator it = fVariableListListeners.iterator();
            while (it.hasNext()) {
                ((VariableListListener) it.next()).variablePreviewEvent(aEvent);
            }
        } else {
            fVariablePreviewListenersQ.add(aEvent);
        }
    }

    /**
     * Notifies the bean that all listeners have registered.
     * It is important that this method be called at the conclusion of
     * registering this class's import listeners.  This is used to ensure
     * that events are dispatched even before listeners were registered
     * with this class.
     *
     * @see ImportProxyBeanInfo
     */
    public void registrationCompleted() {

        // The flag is set before the queues are drained, so the fire calls during replay deliver
        // directly instead of re-queueing. Setting it after the loops would add to the queues
        // being iterated and throw ConcurrentModificationException.
        fRegistrationCompleted = true;

        // Send any filePreview events that were generated before any
        // listeners were registered
        synchronized (fFilePreviewListenersQ) {
            // Replay order is: file preview, variable preview, variable list, delimiter, finish,
            // cancel, multimedia. Order within each queue is kept, but order between event types
            // is not. For example, a cancel queued before a file preview is still delivered after
            // it.
            if (!fFilePreviewListenersQ.isEmpty()) {
                Iterator it = fFilePreviewListenersQ.iterator();
                while (it.hasNext()) fireFilePreviewEvent((FilePreviewEvent) it.next());
                fFilePreviewListenersQ.clear();
            }
        }

        // Send any variablePreview event in the queue
        synchronized (fVariablePreviewListenersQ) {
            if (!fVariablePreviewListenersQ.isEmpty()) {
                Iterator it = fVariablePreviewListenersQ.iterator();
                while (it.hasNext()) fireVariablePreviewEvent((VariablePreviewEvent) it.next());
                fVariablePreviewListenersQ.clear();
            }
        }

        // Send any pre-registration variable list event
        synchronized (fVariableListListenersQ) {
            if (!fVariableListListenersQ.isEmpty()) {
                Iterator it = fVariableListListenersQ.iterator();
                while (it.hasNext()) fireVariableListEvent((VariableListEvent) it.next());
                fVariableListListenersQ.clear();
            }
        }

        // Send any pre-registration variable list delimiter event
        synchronized (fVariableListDelimiterListenersQ) {
            if (!fVariableListDelimiterListenersQ.isEmpty()) {
                Iterator it = fVariableListDelimiterListenersQ.iterator();
                while (it.hasNext())
                    fireVariableListDelimiterEvent((VariableListDelimiterEvent) it.next());
                fVariableListDelimiterListenersQ.clear();
            }
        }

        // Send any pre-registration finish events
        synchronized (fFinishListenersQ) {
            if (!fFinishListenersQ.isEmpty()) {
                Iterator it = fFinishListenersQ.iterator();
                while (it.hasNext()) fireFinishEvent((FinishEvent) it.next());
                fFinishListenersQ.clear();
            }
        }

        // Send any pre-registration cancel events
        synchronized (fCancelListenersQ) {
            if (!fCancelListenersQ.isEmpty()) {
                Iterator it = fCancelListenersQ.iterator();
                while (it.hasNext()) fireCancelEvent((CancelEvent) it.next());
                fCancelListenersQ.clear();
            }
        }

        // Multimedia events raised before registration are replayed last.
        synchronized (fMultimediaListenersQ) {
            if (!fMultimediaListenersQ.isEmpty()) {
                Iterator it = fMultimediaListenersQ.iterator();
                while (it.hasNext()) fireMultimediaEvent((MultimediaEvent) it.next());
                fMultimediaListenersQ.clear();
            }
        }
    }

    /**
     * Removes the import completion listener.
     * Use the removeXXXListener methods in order to register with this
     * class to receive events that are generated on the java side.
     *
     * @see ImportProxyBeanInfo
     */
    public void removeImportCompletionListener(ImportCompletionListener aListener) {
        synchronized (fImportCompletionListeners) {
            if (fImportCompletionListeners.contains(aListener)) fImportCompletionListeners.remove(aListener);
        }
    }

    /**
     * Adds the import completion listener.
     * Use the addXXXListener methods in order to register with this
     * class to receive events that are generated on the java side.
     *
     * @see ImportProxyBeanInfo
     */
    public void addImportCompletionListener(ImportCompletionListener aListener) {
        synchronized (fImportCompletionListeners) {
            if (!fImportCompletionListeners.contains(aListener)) fImportCompletionListeners.add(aListener);
        }
    }

    /**
     * Unlike most fire methods, this one holds the completion-listener monitor while delivering. A
     * listener that adds or removes a completion listener during the callback runs on the same
     * thread and re-enters that monitor.
     */
    protected void fireFinishEvent(FinishEvent aEvent) {
        if (fRegistrationCompleted) {
            synchronized (fImportCompletionListeners) {
                Iterator it = fImportCompletionListeners.iterator();
                while (it.hasNext()) ((ImportCompletionListener) it.next()).finishEvent(aEvent);
            }
        } else {
            fFinishListenersQ.add(aEvent);
        }
    }

    /**
     * Cancel shares the completion listeners and their locking with finish.
     */
    protected void fireCancelEvent(CancelEvent aEvent) {
        if (fRegistrationCompleted) {
            synchronized (fImportCompletionListeners) {
                Iterator it = fImportCompletionListeners.iterator();
                while (it.hasNext()) ((ImportCompletionListener) it.next()).cancelEvent(aEvent);
            }
        } else {
            fCancelListenersQ.add(aEvent);
        }
    }


    // ***** Constructors *****

    ImportProxy(ImportWizardContents aIWC) {
        // The wizard contents passed here receive every report* call until cleanup() sets the
        // reference to null.
        fIWC = aIWC;
        fRegistrationCompleted = false;
    }


    // ***** Java -> Matlab Notifications *****

    /**
     * Notifies the underlying import wizard that file preview was requested.
     *
     * @see ImportWizardContents
     */
    void requestFilePreview(File aFile) {
        fireFilePreviewEvent(new FilePreviewEvent(this, aFile));
    }

    /**
     * Notifies the underlying import wizard that the variable list was requested.
     *
     * @see ImportWizardContents
     */
    void requestVariableList(String aFileName) {
        fireVariableListEvent(new VariableListEvent(this, aFileName));
    }

    /**
     * Notifies the underlying import wizard that the variable list using a delimiter was requested.
     *
     * @see ImportWizardContents
     */
    void requestVariableListDelimiter(String aFileName, int aColumn) {
        fireVariableListDelimiterEvent(new VariableListDelimiterEvent(this, aFileName, aColumn));
    }

    /**
     * Notifies the underlying import wizard that all import operations have been requested.
     *
     * @see ImportWizardContents
     */
    void requestFinish(int aFileType, String aFileName, String[] aOldNames, String[] aNewNames, String[] aClassNames, boolean aCreateNewVariables) {
        // The event constructor takes the file name before the file type, which is the reverse of
        // this method's parameter order.
        fireFinishEvent(new FinishEvent(this, aFileName, aFileType, aOldNames, aNewNames, aClassNames, aCreateNewVariables));
    }

    /**
     * Notifies the underlying import wizard that the import operation has been cancelled.
     *
     * @see ImportWizardContents
     */
    void requestCancel() {
        fireCancelEvent(new CancelEvent(this));
    }


    // ***** Matlab -> Java Notifications *****

    /**
     * Reports the text contents of the file before Matlab attempts to import it
     *
     * @see ImportWizardContents
     */
    public void reportFilePreview(String aFileName,
                                  int aFileType,
                                  String aPreviewMessage,
                                  String[] aContents) {
        // Reports can arrive after cleanup() has nulled fIWC. This check drops them instead of
        // throwing NullPointerException.
        if (!fCleanupInitiated)
            fIWC.setPreviewTextContents(aFileName, aFileType, aPreviewMessage, aContents);
    }

    /**
     * Reports the variables to be imported to the 'General' tab.
     *
     * @see ImportWizardContents
     */
    public void reportVariableList(int aFileType,
                                   String[] aVariableNames,
                                   String[] aVariableSizes,
                                   long[] aVariableBytes,
                                   String[] aVariableClasses,
                                   String[] aGeneratedNames,
                                   String[] aFieldNames,
                                   String[] aFieldSizes,
                                   String[] aFieldClasses,
                                   String aWorkspaceName) {
        if (!fCleanupInitiated)
            fIWC.setPreviewTabList(aFileType, aVariableNames, aVariableSizes, aVariableBytes, aVariableClasses, aGeneratedNames, aFieldNames, aFieldSizes, aFieldClasses, aWorkspaceName);
    }

    /**
     * Reports the variables to be imported to a delimiter tab.
     *
     * @see ImportWizardContents
     */
    public void reportVariableListDelimiter(String[] aVariableNames,
                                            String[] aVariableSizes,
                                            long[] aVariableBytes,
                                            String[] aVariableClasses,
                                            String[] aGeneratedNames,
                                            String[] aFieldNames,
                                            String[] aFieldSizes,
                                            String[] aFieldClasses) {
        if (!fCleanupInitiated)
            fIWC.setPreviewTabListDelimiter(aVariableNames, aVariableSizes, aVariableBytes, aVariableClasses, aGeneratedNames, aFieldNames, aFieldSizes, aFieldClasses);
    }

    /**
     * Reports the to-be-imported string contents of a preview tab's table cell
     *
     * @see ImportWizardContents
     */
    public void reportVariablePreview(IVariableContentsOwner aTable,
                                      String aName,
                                      int aWidth,
                                      int aHeight,
                                      String aClass,
                                      String aValues,
                                      String aRealOrImage) {
        // Calls a static method and does not use fIWC, but still honours cleanup. aRealOrImage is
        // not passed on.
        if (!fCleanupInitiated)
            ImportWizardContents.addVariablePreviewData(aTable,
                                                        new ValueSpecification(aName, aWidth, aHeight, aClass),
                                                        aValues);
    }

    /**
     * Reports the to-be-imported double contents of a preview tab's table cell
     *
     * @see ImportWizardContents
     */
    public void reportVariablePreview(IVariableContentsOwner aTable,
                                      String aName,
                                      int aWidth,
                                      int aHeight,
                                      String aClass,
                                      double[][] aRealValues,
                                      double[][] aImageValues) {
        // Double overload. The real and imaginary matrices are passed on as given.
        if (!fCleanupInitiated)
            ImportWizardContents.addVariablePreviewData(aTable,
                                                        new ValueSpecification(aName, aWidth, aHeight, aClass),
                                                        aRealValues,
                                                        aImageValues);
    }

    /**
     * Reports the to-be-imported integer contents of a preview tab's table cell
     *
     * @see ImportWizardContents
     */
    public void reportVariablePreview(IVariableContentsOwner aTable,
                                      String aName,
                                      int aWidth,
                                      int aHeight,
                                      String aClass,
                                      int[][] aRealValues,
                                      int[][] aImageValues) {
        // Integer overload of the same preview report.
        if (!fCleanupInitiated)
            ImportWizardContents.addVariablePreviewData(aTable,
                                                        new ValueSpecification(aName, aWidth, aHeight, aClass),
                                                        aRealValues,
                                                        aImageValues);
    }


    // ***** General Accessors *****

    /**
     * Requests that the underlying import wizard get data from a preview tab's table cell
     */
    void requestVariablePreviewData(IVariableContentsOwner aTableModel,
                                    ValueSpecification aValueSpecification) {
        fireVariablePreviewEvent(new VariablePreviewEvent(this, aTableModel, aValueSpecification));
    }

    /**
     * Removes the multimedia listener.
     * Use the removeXXXListener methods in order to register with this
     * class to receive events that are generated on the java side.
     *
     * @see ImportProxyBeanInfo
     */
    public void removeMultimediaListener(MultimediaListener aListener) {
        synchronized (fMultimediaListeners) {
            if (fMultimediaListeners.contains(aListener)) fMultimediaListeners.remove(aListener);
        }
    }

    /**
     * Adds the multimedia listener.
     * Use the addXXXListener methods in order to register with this
     * class to receive events that are generated on the java side.
     *
     * @see ImportProxyBeanInfo
     */
    public void addMultimediaListener(MultimediaListener aListener) {
        synchronized (fMultimediaListeners) {
            if (!fMultimediaListeners.contains(aListener)) fMultimediaListeners.add(aListener);
        }
    }

    protected void fireMultimediaEvent(MultimediaEvent aEvent) {
        if (fRegistrationCompleted) {
            Iterator it = fMultimediaListeners.iterator();
            while (it.hasNext()) {
                ((MultimediaListener) it.next()).multimediaEvent(aEvent);
            }
        } else {
            fMultimediaListenersQ.add(aEvent);
        }
    }

    /**
     * Notifies the underlying import wizard that image preview was requested.
     *
     * @see ImportWizardContents
     */
    void requestImagePreview(File aFile) {
        // The third argument is the media kind code used for images. Movie and sound use different
        // codes.
        fireMultimediaEvent(new MultimediaEvent(this,
                                                aFile,
                                                2));
    }

    /**
     * Notifies the underlying import wizard that movie preview was requested.
     *
     * @see ImportWizardContents
     */
    void requestMoviePreview(File aFile) {
        // Media kind code for movies.
        fireMultimediaEvent(new MultimediaEvent(this,
                                                aFile,
                                                1));
    }

    /**
     * Notifies the underlying import wizard that sound preview was requested.
     *
     * @see ImportWizardContents
     */
    void requestSoundPreview(File aFile) {
        // Media kind code for sounds.
        fireMultimediaEvent(new MultimediaEvent(this,
                                                aFile,
                                                3));
    }

    /**
     * Performs cleanup operations on this class.
     *
     * @see ImportWizardContents
     */
    public void cleanup() {

        // Used to check for stray callbacks during/after cleanup.
        fCleanupInitiated = true;

        // Clear out all listeners not yet cleaned
        fFilePreviewListeners.clear();
        // Clears the lists without taking their monitors.
        fVariableListListeners.clear();
        fImportCompletionListeners.clear();
        fMultimediaListeners.clear();

        // Clear out all listener queues
        fFilePreviewListenersQ.clear();
        // Clearing the queues drops any events still waiting, so nothing is replayed if
        // registrationCompleted() is called later.
        fVariablePreviewListenersQ.clear();
        fVariableListListenersQ.clear();
        fVariableListDelimiterListenersQ.clear();
        fFinishListenersQ.clear();
        fCancelListenersQ.clear();
        fMultimediaListenersQ.clear();

        // Clean up references to the import wizard reference.
        fIWC = null;
    }
}
