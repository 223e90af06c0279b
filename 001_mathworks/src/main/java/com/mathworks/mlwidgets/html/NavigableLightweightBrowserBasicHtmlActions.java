/*
 * Builds the map of standard browser actions for a NavigableLightweightBrowser: back, forward,
 * reload, copy and print, plus view source, find and save as when they are configured. Each action
 * passes through an ActionAdapter before it is stored. The five fixed actions are created lazily
 * on the first call to getBasicActions or removeNavigationActions. The three optional ones appear
 * only after their setter gets a non-null handler, and disappear when it gets null. Callers
 * receive a read-only view of the live map, so later setter calls show through it. Fetching page
 * source and saving run on new threads, and any dialog is posted back to the Swing event thread.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.DefaultHtmlActionLabels;
import com.mathworks.html.FindInPageHandler;
import com.mathworks.html.HtmlActionGroups;
import com.mathworks.html.HtmlActions;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.NavigableLightweightBrowser;
import com.mathworks.html.SaveFileSelector;
import com.mathworks.html.SelectedTextUtils;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.Url;
import com.mathworks.html.ViewSourceHandler;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class NavigableLightweightBrowserBasicHtmlActions implements HtmlActions {

    private final NavigableLightweightBrowser fBrowser;

    /**
     * An EnumMap keeps its entries in the declaration order of StandardHtmlActionId, whatever
     * order they are added in.
     */
    private final Map<StandardHtmlActionId, Action> fBasicActions = new EnumMap<StandardHtmlActionId, Action>(StandardHtmlActionId.class);
    private final static DefaultHtmlActionLabels HTML_ACTION_LABELS = new DefaultHtmlActionLabels();

    /**
     * Hook for wrapping or replacing each action before it is stored. Its result, not the original
     * action, is what getBasicActions returns.
     */
    public interface ActionAdapter<U extends Action> {
        U adaptAction(StandardHtmlActionId standardId, Action action);
    }
    private final ActionAdapter<? extends Action> fActionAdapter;

    /**
     * Set once the five fixed actions are added. Later calls therefore neither recreate them nor
     * restore navigation actions that were removed.
     */
    private boolean fPopulated = false;

    /**
     * Creates an action factory with an ActionAdapter that returns each action unchanged
     */
    NavigableLightweightBrowserBasicHtmlActions(NavigableLightweightBrowser browser) {
        this(browser, new DefaultActionAdapter());
    }

    NavigableLightweightBrowserBasicHtmlActions(NavigableLightweightBrowser iBrowser, ActionAdapter<? extends Action> iActionAdapter) {
        fBrowser = iBrowser;
        fActionAdapter = iActionAdapter;
    }

    void setViewSourceHandler(ViewSourceHandler aViewSourceHandler){
        if (aViewSourceHandler == null) {
            fBasicActions.remove(StandardHtmlActionId.VIEW_SOURCE);
        } else {
            // Each non-null handler gets a fresh action wrapping it, which replaces any earlier
            // action under the same id. A null handler drops the id from the map.
            addBasicAction(StandardHtmlActionId.VIEW_SOURCE, new ViewSourceAction(aViewSourceHandler));
        }
    }
    
    void setFindInPageHandler(FindInPageHandler aFindInPageHandler){
        if (aFindInPageHandler == null){
            fBasicActions.remove(StandardHtmlActionId.FIND);
        } else {
            addBasicAction(StandardHtmlActionId.FIND, getFindAction(aFindInPageHandler));
        }
    }

    void setSaveFileSelector(SaveFileSelector cal){
        if (cal == null){
            fBasicActions.remove(StandardHtmlActionId.SAVE_AS);
        } else {
            addBasicAction(StandardHtmlActionId.SAVE_AS, new SaveAction(cal));
        }
    }

    public Map<StandardHtmlActionId, ? extends Action> getBasicActions() {
        return Collections.unmodifiableMap(populateBasicActions());
    }

    /**
     * Returns the same map instance on every call. The setters may add optional actions before or
     * after this runs, because populating touches only the five fixed keys.
     */
    private synchronized Map<StandardHtmlActionId, Action> populateBasicActions(){
        if (!fPopulated){
            addBasicAction(StandardHtmlActionId.GO_BACK, new GoBackAction());
            addBasicAction(StandardHtmlActionId.GO_FORWARD, new GoForwardAction());
            addBasicAction(StandardHtmlActionId.RELOAD, new ReloadAction());
            addBasicAction(StandardHtmlActionId.COPY, new CopyAction());
            addBasicAction(StandardHtmlActionId.PRINT, new PrintAction());
            // View Source, Find and Save As are added by their setters.
            fPopulated = true;
        }
        return fBasicActions;
    }

    public void removeNavigationActions(){
        // Populating first matters: without it, a later getBasicActions call would add the removed
        // actions back.
        populateBasicActions();

        fBasicActions.remove(StandardHtmlActionId.GO_BACK);
        fBasicActions.remove(StandardHtmlActionId.GO_FORWARD);
        fBasicActions.remove(StandardHtmlActionId.RELOAD);
    }

    @Override
    public HtmlActionGroups getCustomActionGroups() {
        HtmlActionGroups custom = new HtmlActionGroups();
        // A new group object is built on each call, holding a new-browser action group tied to
        // this browser.
        custom.addCustomActionGroup(new LightweightBrowserNewBrowserActionGroup(fBrowser));
        return custom;
    }

    /**
     * Holds no resources of its own, so the map and its actions are left as they are.
     */
    public void dispose() {
        
    }

    private class GoBackAction extends AbstractAction {

        private GoBackAction() {
            super(HTML_ACTION_LABELS.getLabel(StandardHtmlActionId.GO_BACK));
            // Back and forward start disabled, and nothing in this class enables them.
            this.setEnabled(false);
        }

        public void actionPerformed(ActionEvent event) {
            fBrowser.getHistoryNavigator().goBack();
        }
    }

    private class GoForwardAction extends AbstractAction {

        private GoForwardAction() {
            super(HTML_ACTION_LABELS.getLabel(StandardHtmlActionId.GO_FORWARD));
            this.setEnabled(false);
        }

        public void actionPerformed(ActionEvent event) {
             fBrowser.getHistoryNavigator().goForward();
        }
    }

    private class ReloadAction extends AbstractAction {

        private ReloadAction() {
            super(HTML_ACTION_LABELS.getLabel(StandardHtmlActionId.RELOAD));
        }

        public void actionPerformed(ActionEvent event) {
            fBrowser.getHistoryNavigator().reload();
        }
    }

    private class CopyAction extends AbstractAction {

        private CopyAction() {
            super(HTML_ACTION_LABELS.getLabel(StandardHtmlActionId.COPY));
        }

        public void actionPerformed(ActionEvent event) {
            // Unlike MatlabSelectedTextAction, the text is copied as received, without trimming or
            // a null check.
            SelectedTextUtils.getSelectedTextForEvent(event, fBrowser, new HtmlDataListener<String>() {

                public void dataRetrieved(String selectedText) {
                    try {
                        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                        StringSelection data = new StringSelection(selectedText);
                        cb.setContents(data, null);
                    } catch (IllegalStateException e) {
                        // the clipboard may be busy; the copy is silently skipped
                    }
                }
            });
        }
    }

    private class ViewSourceAction extends AbstractAction {
        private final ViewSourceHandler iHandler;

        private ViewSourceAction(ViewSourceHandler aHandler) {
            super(HTML_ACTION_LABELS.getLabel(StandardHtmlActionId.VIEW_SOURCE));
            iHandler = aHandler;
        }

        public void actionPerformed(ActionEvent e) {
            // A daemon worker thread reads the current location and requests the HTML text from
            // the page info handler. The viewer is then opened through invokeLater on the event
            // thread. Because the thread is a daemon, a pending fetch does not keep the JVM alive.
            Thread runner = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Url location = fBrowser.getHistoryNavigator().getCurrentLocation();
                    fBrowser.getCurrentPageInfoHandler().getHtmlText(new HtmlDataListener<String>() {
                        @Override
                        public void dataRetrieved(final String data) {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    iHandler.doViewSource(location.toString(), data);
                                }
                            });
                        }
                    });
                }
            });
            runner.setDaemon(true);
            runner.start();
        }
    }
    
    private static class FindAction extends AbstractAction {

        private final FindInPageHandler iFindInPageHandler;

        private FindAction(FindInPageHandler aHandler) {
            super(HTML_ACTION_LABELS.getLabel(StandardHtmlActionId.FIND));
            iFindInPageHandler = aHandler;
        }

        public void actionPerformed(ActionEvent e) {
            iFindInPageHandler.openFindInPage();
        }
    }

    /**
     * Public, so a find action can be built for a handler from outside this factory. The action
     * built here is not passed through the ActionAdapter; that happens only when it is added
     * through setFindInPageHandler.
     */
    public static Action getFindAction(FindInPageHandler findInPageHandler) {
        return new FindAction(findInPageHandler);
    }
    
    private void addBasicAction(StandardHtmlActionId actionId, Action action) {
        addActionToMap(fBasicActions, actionId, action);
    }
    
    private void addActionToMap(Map<StandardHtmlActionId, Action> actions, StandardHtmlActionId actionId, Action action) {
        // Every stored action, fixed or optional, goes through the adapter, and put replaces any
        // existing action with the same id.
        Action adaptedAction = fActionAdapter.adaptAction(actionId, action);
        actions.put(actionId, adaptedAction);
    }

    private static class DefaultActionAdapter implements ActionAdapter<Action> {

        /**
         * Do-nothing method. Returns the action
         * @param standardId identifier of this action
         * @param action the action
         * @return action
         */
        public Action adaptAction(StandardHtmlActionId standardId, Action action) {
            return action;
        }
    }

    private class PrintAction extends AbstractAction {

        private PrintAction() {
            super(HTML_ACTION_LABELS.getLabel(StandardHtmlActionId.PRINT));
        }

        public void actionPerformed(ActionEvent event) {
            fBrowser.getBrowserSupportedCommand().print();
        }
    }

    private class SaveAction extends AbstractAction {
        private final SaveFileSelector iFileSelector;

        private SaveAction(SaveFileSelector cal){
            super(HTML_ACTION_LABELS.getLabel(StandardHtmlActionId.SAVE_AS));
            iFileSelector = cal;
        }

        public void actionPerformed(ActionEvent event) {
            final File file = iFileSelector.selectFile();
            // A null selection ends the action without saving anything.
            if (file != null){
                // The save runs on its own thread, which, unlike the view-source worker, is not
                // marked as a daemon. An IOException is reported through showFailureDialog on the
                // event thread.
                Thread runner = new Thread(new SaveRunnable(file));
                runner.start();
            }
        }

        private class SaveRunnable implements Runnable {

            private File iFile;

            private SaveRunnable(File aFile){
                iFile = aFile;
            }

            public void run() {
                try {
                    fBrowser.getBrowserSupportedCommand().saveAs(iFile);
                } catch (IOException e) {
                    // this should allow us to do GUI manipulation from this worker thread
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            showFailureDialog();
                        }
                    });
                }
            }

            private void showFailureDialog(){
                // The message comes from the html package's resource bundle, and the dialog is
                // parented to the browser's component.
                String errorMessage = ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel").getString("error.save_file");
                JOptionPane.showMessageDialog(fBrowser.getComponent(), errorMessage);
            }
        }
    }


}
