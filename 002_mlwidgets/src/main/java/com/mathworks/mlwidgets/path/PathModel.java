/*
 * Serves as the one-column list model of the path browser, showing a snapshot of
 * MatlabPath.getPath(). Edits such as prepend, append, delete, reorder, revert and restore are
 * requested from MatlabPath with a ChangeCallback. The model refreshes when MatlabPath fires
 * PATH_CHANGE to its inner listener, which re-reads the path and fires a recordlist event. Saving
 * calls savepath through feval; SaveCallback passes the outcome to evaluateSaveResults, which
 * resets the baseline on success or offers to save to another file. Progress reaches registered
 * listeners as action commands such as BUSY_CURSOR, FREE_CURSOR, DISABLE_SAVE and
 * CHANGE_NOTIFICATION_WARNING. Owners must call removeAllListeners when finished, because the
 * constructor registers with MatlabPath.
 */
package com.mathworks.mlwidgets.path;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.util.MatlabFileIconUtils;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.recordlist.AbstractRecordlistModel;
import com.mathworks.widgets.recordlist.IDeletionObserver;
import com.mathworks.widgets.recordlist.IRecordDeleter;
import com.mathworks.widgets.recordlist.IRecordIconProvider;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is the model for the path browser list.  It extends
 * AbstractRecordlistModel.
 */
public class PathModel extends AbstractRecordlistModel
    implements IRecordIconProvider,
    IRecordDeleter
{

    /**
     * Created in the constructor and recreated by saveAs if ever null; used only for the savepath
     * call.
     */
    private Matlab fMatlab = null;
    private ActionListener fLocalActionListener = null;
    /**
     * Reported by getMaxIconHeight as the icon height.
     */
    private static final int ICON_WIDTH = 16;
    /**
     * Argument list for savepath when no file name is given.
     */
    private static final Object[] EOA = new Object[]{};
    /**
     * Snapshot that every row accessor reads; it is replaced on PATH_CHANGE and in
     * setPathBrowserPath.
     */
    private String[] fCurrentPath = null;
    /**
     * Baseline used by revertAllChanges and isOriginalPath. It is captured at construction
     * and is replaced after each successful save.
     */
    private String[] fOrigPath = null;
    /**
     * When false, the restore confirmation is skipped (treated as Yes) and the invalid-entry
     * dialog is suppressed.
     */
    private boolean fShowConfirmations = true;

    /**
     * Held only while setPathBrowserPath replaces fCurrentPath; handed out through getSemaphore.
     */
    protected Object fSemaphore = new Object();

    /**
     * Refreshes since the path last equalled the baseline: setPathBrowserPath resets it to 0 and
     * then adds one, so a refresh that lands on the baseline leaves it at 1.
     */
    private int fRefreshCount;

    private static ResourceBundle fRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.path.resources.RES_PathBrowser");
    private PathModelActionListener fPathModelActionListener;

    public PathModel() {
        super();
        fRefreshCount = 0;
        fMatlab = new Matlab();
        fCurrentPath = MatlabPath.getPath();
        fOrigPath = fCurrentPath;
        fPathModelActionListener = new PathModelActionListener();
        // This registration outlives the model until removeAllListeners is called.
        MatlabPath.addActionListener(fPathModelActionListener);
    }

    private class PathModelActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("PATH_CHANGE")) { //NOI18N
                fCurrentPath = MatlabPath.getPath();
                // The baseline is captured at construction; this only fills it if still unset.
                if (fOrigPath == null) {
                    fOrigPath = fCurrentPath;
                }
                // Re-reads the path and notifies the list views.
                setPathBrowserPath();
            }
        }
    }

    /**
     * This must be called when this class is done being used so that
     * the action listener can be removed.
     */
    public void removeAllListeners() {
        MatlabPath.removeActionListener( fPathModelActionListener );
    }

    public String getFieldName(int i) {
        return "Directory"; //NOI18N
    }

    public int getRecordCount() {
        return fCurrentPath.length;
    }

    public Object getValueAt(int row, int column) {
        // The column is ignored because the model has a single field.
        return fCurrentPath[row];
    }

    public int getFieldCount() {
        return 1;
    }

    public Class getFieldClass(int field) {
        return String.class;
    }

    public int getPrimaryFieldIndex() {
        return 0;
    }

    public int getPresortFieldOrder() {
        return 0;
    }

    public int getPresortFieldIndex() {
        return 0;
    }

    public Object getSemaphore() {
        return fSemaphore;
    }

    public javax.swing.Icon getRecordIcon(int recordIndex) {
        return MatlabFileIconUtils.getFileIcon(new File(fCurrentPath[recordIndex]), true);
    }

    public int getMaxIconHeight() {
        return ICON_WIDTH;
    }

    public boolean areRecordsDeletable(int[] indices) {
        // Any non-empty selection may be deleted.
        return indices.length > 0;
    }

    public void deleteRecords(int[] indices,
                              IDeletionObserver deletionObserver) {
        int tid = deletionObserver.deletionStarted(indices);
        // Removal is requested only when deletionStarted returns 0, but deletionCompleted is
        // called for every tid.
        if (tid == 0) {
            MatlabPath.remove(pathList(indices), new ChangeCallback());
        }
        deletionObserver.deletionCompleted(tid, fRes.getString("listbox.delete.message"));
    }

    /**
     * Maps row indices to entries; an index past the end yields null, e.g. a 3-entry path with
     * indices {1, 5} gives {path[1], null}.
     */
    private String[] pathList(int[] indices) {
        String[] rawPath = fCurrentPath;
        int rawLen = rawPath.length;
        String[] newList = new String[indices.length];
        for (int i=0; i < indices.length; i++) {
            if (indices[i] < rawLen) {
                newList[i] = rawPath[indices[i]];
            } else {
                newList[i] = null;
            }
        }
        return newList;
    }

    protected void setPathBrowserPath() {
        // Only the assignment is locked; the event and the count update run outside the lock.
        synchronized(fSemaphore) {
            fCurrentPath = MatlabPath.getPath();
        }
        fireRecordlistModelEvent(new RecordlistModelEvent());
        if (isOriginalPath()) fRefreshCount = 0;
        fRefreshCount++;
    }

    /**
     * Check if all directories to be added are valid
     * @param dirs the array of strings corresponding to directories which are to be added
     **/
    private static boolean allValid(String[] dirs) {
        // Stops at the first invalid entry; an empty array counts as valid.
        boolean allValid = true;
        for (int ctr = 0; ctr < dirs.length; ctr++) {
            if (!MatlabPath.isValidPathEntry(dirs[ctr])) {
                allValid = false;
                break;
            }
        }
        return allValid;
    }

    public void prepend(String[] dirs) {
        if (allValid(dirs)) {
            // Readies the browser's selection tracker before the new entries arrive.
            PathBrowser.prepSelectionTrackerForCreate();
            MatlabPath.prepend(dirs, new ChangeCallback());
        } else {
            displayChangeNotPossibleDialog();
        }
    }

    public void prependRecursively(String[] dirs) {
        if (allValid(dirs)) {
            PathBrowser.prepSelectionTrackerForCreate();
            MatlabPath.prependRecursively(dirs, new ChangeCallback());
        } else {
            displayChangeNotPossibleDialog();
        }
    }

    public void prepend(){
        // Takes the selected rows' entries and passes them back to MatlabPath.prepend; unlike
        // prepend(String[]), the selection tracker is not prepared.
        int[] indices = PathBrowser.getPathSelectedIndices();
        String[] dirNames = new String[indices.length];
        for (int ctr = 0; ctr < indices.length; ctr++) {
            dirNames[ctr] = (String) this.getValueAt(indices[ctr], 0);
        }
        if (allValid(dirNames)) {
            MatlabPath.prepend(dirNames, new ChangeCallback());
        } else {
            displayChangeNotPossibleDialog();
        }
    }


    public void prependRecursively(){
        int[] indices = PathBrowser.getPathSelectedIndices();
        String[] dirNames = new String[indices.length];
        for (int ctr = 0; ctr < indices.length; ctr++) {
            dirNames[ctr] = (String) this.getValueAt(indices[ctr], 0);
        }
        if (allValid(dirNames)) {
            MatlabPath.prependRecursively(dirNames, new ChangeCallback());
        } else {
            displayChangeNotPossibleDialog();
        }
    }


    public void append() {
        int[] indices = PathBrowser.getPathSelectedIndices();
        String[] dirNames = new String[indices.length];
        for (int ctr = 0; ctr < indices.length; ctr++) {
        dirNames[ctr] = (String) this.getValueAt(indices[ctr], 0);
        }
        if (allValid(dirNames)) {
            MatlabPath.append(dirNames, new ChangeCallback());
        } else {
            displayChangeNotPossibleDialog();
        }
    }

    private static void setPath(String[] curPath,
                                int[] newIndices,
                                CompletionObserver completionObserver) {

        // Applies a permutation: newIndices must hold each position of curPath once, e.g. {a,b,c}
        // with {1,0,2} gives {b,a,c}.
        String[] newPath = new String[curPath.length];
        for (int ctr = 0; ctr < curPath.length; ctr++) {
            newPath[ctr] = curPath[newIndices[ctr]];
        }
        MatlabPath.setPath(newPath, completionObserver);
    }

    public void promote() {
        // Swaps each selected row with the row above, in selection order, so ascending adjacent
        // rows move up together: rows {1,2} of 4 go [0,1,2,3] to [1,0,2,3] to [1,2,0,3], i.e.
        // b,c,a,d. Row 0 must not be selected, since its index minus one is -1.
        int[] indices = PathBrowser.getPathSelectedIndices();
        int[] newIndices = new int[getRecordCount()];
        for (int ctr = 0; ctr < getRecordCount(); ctr++) {
            newIndices[ctr] = ctr;
        }
        for (int ctr = 0; ctr < indices.length; ctr++) {
            int temp = newIndices[indices[ctr]];
            newIndices[indices[ctr]] = newIndices[indices[ctr]-1];
            newIndices[indices[ctr]-1] = temp;
        }
        setPath(MatlabPath.getPath(), newIndices, new ChangeCallback());
    }

    public void demote() {
        // Works from the last selected row backward so adjacent rows move down together: rows
        // {1,2} of 4 go [0,1,3,2] then [0,3,1,2], i.e. a,d,b,c. The last row must not be selected.
        int[] indices = PathBrowser.getPathSelectedIndices();
        int[] newIndices = new int[getRecordCount()];
        for (int ctr = 0; ctr < getRecordCount(); ctr++) {
            newIndices[ctr] = ctr;
        }
        for (int ctr = indices.length-1; ctr >= 0; ctr--) {
            int temp = newIndices[indices[ctr]];
            newIndices[indices[ctr]] = newIndices[indices[ctr]+1];
            newIndices[indices[ctr]+1] = temp;
        }
        setPath(MatlabPath.getPath(), newIndices, new ChangeCallback());
    }

    public void revertAllChanges() {
        // Goes back to the path captured at construction or at the last successful save.
        MatlabPath.setPath(fOrigPath, new ChangeCallback());
    }

    private class ChangeCallback implements CompletionObserver {
        /**
         * Always frees the cursor, then raises a warning command if PathUtils reports a
         * change-notification warning in the result.
         */
        public void completed(int i, Object obj) {
            fireAction("FREE_CURSOR"); //NOI18N
            if ( PathUtils.changeNotificationWarningThrown(obj)) {
                fireAction("CHANGE_NOTIFICATION_WARNING"); //NOI18N
            }
        }
    }

    private class SaveCallback implements CompletionObserver {
        private ChangeListener listener;

        SaveCallback(ChangeListener listener) {
            this.listener = listener;
        }

        public void completed(int i, Object obj) {
            // obj is a double or boolean array.
            // A non-zero or 'true' value means the path could not be saved;
            // zero or 'false' means no error.
            double saveResult = 0;
            if(obj instanceof double[]) {
                double[] res = (double[]) obj;
                // Any non-zero first value counts as failure, e.g. {2.0} gives 1.0; a result of
                // neither type, null included, leaves 0 and is handled as success.
                saveResult = (res[0] == 0.0) ? 0.0 : 1.0;
            }
            if(obj instanceof boolean[]) {
                boolean[] res = (boolean[]) obj;
                saveResult = (res[0]) ? 1.0 : 0.0;
            }
            // The listener is passed on so that a retry through saveAs notifies the same listener.
            PathModel.this.evaluateSaveResults(saveResult, listener);
            fireAction("FREE_CURSOR"); //NOI18N
        }
    }

    private void evaluateSaveResults(double saveResult, ChangeListener listener)
    {
        if (saveResult == 0.0) {
            // The saved snapshot becomes the baseline, so isOriginalPath turns true and
            // revertAllChanges returns here.
            fOrigPath = fCurrentPath;
            fireAction("DISABLE_SAVE"); //NOI18N
            if (listener != null) {
            listener.stateChanged(new ChangeEvent(this));
            }
        } else if (saveResult == 1.0) {
        //Saving failed; offer to save to another file
        String[] buttons = new String[3];
        buttons[0] = fRes.getString("listbox.dialog.save.alternate.yes");
        buttons[1] = fRes.getString("listbox.dialog.save.alternate.no");
        buttons[2] = fRes.getString("listbox.dialog.save.alternate.help");
        // showOptionDialog returns the chosen button's index, which the switch compares with
        // YES_OPTION, NO_OPTION and CANCEL_OPTION (0, 1 and 2 in JOptionPane); closing the dialog
        // falls to default.
        int selectedButton = MJOptionPane.showOptionDialog(PathBrowser.getFrame(),
                            fRes.getString("listbox.dialog.save.alternate.message"),
                            fRes.getString("listbox.dialog.generic.title"),
                            MJOptionPane.DEFAULT_OPTION,
                            MJOptionPane.QUESTION_MESSAGE,
                            null,
                            buttons,
                            buttons[0]);
        switch (selectedButton) {
            case MJOptionPane.YES_OPTION:
                // Opens a save chooser in the current folder with pathdef.m preselected; an
                // approved file starts a new save, which can bring this dialog back if it fails
                // too.
                MJFileChooser fileChooser = new MJFileChooser(MatlabPath.getCWD());
                fileChooser.setDialogType(MJFileChooser.SAVE_DIALOG);
                fileChooser.setDialogTitle(fRes.getString("listbox.dialog.select.title"));
                fileChooser.setSelectedFile(new File("pathdef.m"));  //NOI18N
                int result = fileChooser.showSaveDialog(PathBrowser.getFrame());
                if(result == MJFileChooser.APPROVE_OPTION) {
                    if (fileChooser.getSelectedFile() != null) {
                    File selectedFile = fileChooser.getSelectedFile();
                    String fileName = selectedFile.getName();
                    File fileDir = new File(selectedFile.getParent());
                    File pathFile;
                    // An empty name falls back to pathdef.m in the chosen folder.
                    if (fileName == null || fileName.length() == 0) {
                        pathFile = new File(fileDir, "pathdef.m"); //NOI18N
                    } else {
                        pathFile = new File(fileDir, fileName);
                    }
                    // The absolute path is converted by FileUtils.fromJavaPath before it is handed
                    // to savepath.
                    String freeJavaFileName = FileUtils.fromJavaPath(pathFile.getAbsolutePath());
                    saveAs(freeJavaFileName, listener);
                    }
                }
                break;
            case MJOptionPane.NO_OPTION:
                fireAction("FREE_CURSOR"); //NOI18N
                break;
            case MJOptionPane.CANCEL_OPTION:
                // The Help button opens the documentation topic on saving the path; nothing is
                // saved.
                MLHelpServices.displayTopic(
                    MLHelpServices.getMapfileName("matlab", "matlab_env"), //NOI18N
                    "matlab_env_savepath"); //NOI18N
                break;
            default:
            }
        }
    }

    public void saveAs(String fileName){
        saveAs(fileName, null);
    }

    public void saveAs(String fileName, ChangeListener listener){
        Object[] args;
        if (fileName != null) {
            args = new Object[]{fileName};
        } else {
            // A null name calls savepath with no arguments.
            args = EOA;
        }
        if (fMatlab == null) {
            fMatlab = new Matlab();
        }
        // Paired with the FREE_CURSOR that SaveCallback fires when savepath completes.
        fireAction("BUSY_CURSOR"); //NOI18N
        // Requests one output, which SaveCallback reads as element 0.
        fMatlab.feval("savepath", args, 1, new SaveCallback(listener)); //NOI18N
    }

    public void restoreDefaultPath() {
        // Defaults to Yes so that disabled confirmations restore at once.
        int response = MJOptionPane.YES_OPTION;
        if (fShowConfirmations) {
            response =
                MJOptionPane.showConfirmDialog(PathBrowser.getFrame(),
                    fRes.getString("listbox.dialog.restore.message"),
                    fRes.getString("listbox.dialog.generic.title"),
                    MJOptionPane.YES_NO_OPTION,
                    MJOptionPane.PLAIN_MESSAGE);
        }
        if (response == MJOptionPane.YES_OPTION) {
            MatlabPath.restoreDefaultPath(new ChangeCallback());
        } else {
            fireAction("FREE_CURSOR"); //NOI18N
        }
    }

    private void displayChangeNotPossibleDialog() {
        // The cursor is freed even when the dialog is suppressed.
        fireAction("FREE_CURSOR"); //NOI18N
        if (fShowConfirmations){
            PathUtils.showInvalidPathEntryDialog(PathBrowser.getFrame(), fRes.getString("listbox.dialog.generic.title"));
        }
    }

    boolean isOriginalPath() {
        // Starting at -1 makes a null baseline or a length mismatch return false; two empty paths
        // also return false, since the loop never runs.
        int lastComp = -1;
        if (fOrigPath != null && fOrigPath.length == fCurrentPath.length) {
            for (int ctr = 0; ctr < fOrigPath.length; ctr++) {
                // Case-sensitive, position-by-position comparison that stops at the first
                // difference.
                lastComp = fOrigPath[ctr].compareTo(fCurrentPath[ctr]);
                if (lastComp != 0) break;
            }
        }
        return lastComp == 0;
    }

    void fireAction(String cmdName){
        // Dispatches synchronously to the listener chain on the calling thread.
        processActionEvent(new ActionEvent(this , 0 , cmdName ) );
    }

    public synchronized void addActionListener(ActionListener al){
        // AWTEventMulticaster builds a new chain on every add or remove, and adding a null
        // listener leaves the chain unchanged.
        fLocalActionListener = AWTEventMulticaster.add( fLocalActionListener , al);
    }

    public synchronized void removeActionListener( ActionListener al ){
        fLocalActionListener = AWTEventMulticaster.remove( fLocalActionListener , al );
    }

    public void processActionEvent( ActionEvent event ){
        if ( fLocalActionListener != null ){
            fLocalActionListener.actionPerformed( event );
        }
    }

    public void setShowConfirm(boolean showConfirm) {
        this.fShowConfirmations = showConfirm;
    }

    int getRefreshCount () {
        return this.fRefreshCount;
    }
}
