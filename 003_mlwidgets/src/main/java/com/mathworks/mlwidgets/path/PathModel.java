package com.mathworks.mlwidgets.path;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.jmi.MatlabPath.PathEntry;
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
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Record list model of the MATLAB path.
 * 
 */
public class PathModel extends AbstractRecordlistModel implements IRecordIconProvider, IRecordDeleter {
    /**
     * Used for savepath calls; saveAs recreates it if it has been cleared.
     */
    private Matlab fMatlab=null;

    // The local action listener
    private ActionListener  fLocalActionListener = null;

    // Local Constants
    private static final int ICON_WIDTH = 16;
    /**
     * Shared empty argument list, so that savepath is called with no arguments when no file is
     * named.
     */
    private static final Object[] EOA = new Object[0];

    // Centralized, cached location in memory for the path
    private List<PathEntry> fCurrentPath = null;
    private List<PathEntry> fOrigPath = null;

    private boolean fShowConfirmations = true;

    /**
     * Guards replacement of fCurrentPath in setPathBrowserPath and is handed to the record list
     * through getSemaphore.
     */
    protected final Object fSemaphore = new Object();
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.path.resources.RES_PathBrowser");
    private PathModelActionListener fPathModelActionListener;

    public PathModel() {
        super();

        // Establish a connection to MATLAB
        fMatlab = new Matlab();

        // Load the path up front so that record counts and values are available before any change
        // event arrives.
        fCurrentPath = MatlabPath.getPathEntries();
        fOrigPath = fCurrentPath;

        // Create a listener so we get path change event
        fPathModelActionListener = new PathModelActionListener();
        // This registration stays in place until removeAllListeners is called, so the owning
        // component must call it when it is done with the model.
        MatlabPath.addActionListener(fPathModelActionListener);
    }

    
    /**
     * Refreshes the cached path whenever MATLAB reports a path change. Commands other than
     * PATH_CHANGE are ignored.
     */
    private class PathModelActionListener implements ActionListener { 
        public void actionPerformed( ActionEvent e ) {
            if (e.getActionCommand().equals("PATH_CHANGE")) {
                fCurrentPath = MatlabPath.getPathEntries();
                // The path loaded at construction is the baseline for reverting, and it is
                // kept until a save succeeds.
                if (fOrigPath==null) {
                    fOrigPath = fCurrentPath;
                }
                setPathBrowserPath();
            }
        }
    }

    /**
     * Called by owning component to ensure all listeners are removed.
     */
    public void removeAllListeners() {
        // Detaches this model from MatlabPath. Listeners added through addActionListener are left
        // in place.
        MatlabPath.removeActionListener(fPathModelActionListener);
    }

    /**
     * {@inheritDoc}
     */
    public String getFieldName(final int fieldIndex) {
        // The model has a single field, so the same name is returned for every index.
        return "Directory";
    }
    
    /**
     * {@inheritDoc}
     */
    public int getRecordCount() {
        return fCurrentPath.size();
    }
    
    /**
     * {@inheritDoc}
     */
    public Object getValueAt(final int rectangleId,final int fieldIndex) {
        // Rows map one to one onto fCurrentPath, and the field index is ignored because there is
        // only one column.
        return fCurrentPath.get(rectangleId).getDisplayValue();
    }

    /**
     * {@inheritDoc}
     */
    public int getFieldCount() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    public Class<String> getFieldClass(final int fieldIndex) {
        return String.class;
    }

    /**
     * {@inheritDoc}
     */
    public int getPrimaryFieldIndex() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public int getPresortFieldOrder() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public int getPresortFieldIndex() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public Object getSemaphore() {
        return fSemaphore;
    }

    /**
     * {@inheritDoc}
     */
    public Icon getRecordIcon(final int rectangleId) {
        // The icon is looked up from the resolved directory rather than the displayed text.
        return MatlabFileIconUtils
                .getFileIcon(fCurrentPath.get(rectangleId)
                        .getCurrentlyResolvedPath(), true);
    }

    /**
     * {@inheritDoc}
     */
    public int getMaxIconHeight(){
        // Icons are square, so the width constant also serves as the height.
        return ICON_WIDTH;
    }

    /**
     * {@inheritDoc}
     */
    public boolean areRecordsDeletable(int [] rectangles){
        // Any non-empty selection may be deleted. Index checks are done later in getPathSubset.
        return rectangles.length>0;
    }
    
    /**
     * {@inheritDoc}
     */
    public void deleteRecords(int [] rectangles,IDeletionObserver deletionObserver){
        
        // The removal is only requested when the observer returns token 0, but deletionCompleted
        // is reported either way with the same token.
        int token = deletionObserver.deletionStarted(rectangles);
        if(token==0) {
            // The entries are resolved from the cached path now, because the list of PathEntry
            // objects is what gets removed rather than the indices.
            MatlabPath.remove(getPathSubset(rectangles), new ChangeCallback());
       }
        deletionObserver.deletionCompleted(token, fRes.getString("listbox.delete.message"));
    }

    /**
     * Creates a subset list of PathEntries from the fCurrentPath identified by the given indices
     * @param indices the indices of the path entries to include in the list
     * @return the list of path entries
     */
    private List<PathEntry> getPathSubset(final int [] indices) {
            // Indices at or beyond the cached size are skipped, so a stale selection yields a
            // shorter list instead of throwing.
            final int size = fCurrentPath.size();
            final List<PathEntry> list = new ArrayList<PathEntry>(indices.length);
            for (int index : indices) {
                if (index<size) {
                    list.add(fCurrentPath.get(index));
                }
            } 
            return list;
    }


    /**
     * Reloads the cached path from MATLAB and notifies the record list listeners.
     */
    private void setPathBrowserPath() {
        // Update path browser's model.
        synchronized(fSemaphore) {
            // Swapped under the semaphore so that readers synchronizing on it never see a
            // half-updated reference. The event is fired outside the lock.
            fCurrentPath = MatlabPath.getPathEntries();
        }
        fireRecordlistModelEvent(new RecordlistModelEvent());
    }

    /**
     * Returns whether an array of strings are path-entry-compatible.
     * @param dirs[] array of directories to verify
     * @return <code>true</code> if all entries are path-compatible.
     */
    private static boolean allValid(final String[] dirs) {
        // Every entry must pass. A single invalid entry rejects the whole batch, and an empty
        // array passes.
        for (String entry : dirs) {
            if (!MatlabPath.isValidPathEntry(entry)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Method that takes an array of Strings and adds them to the path.
     * @param dirs[] array of directories to add to front of MATLAB path
     */
    public void prepend(final String[] dirs) {
        // Nothing is changed unless all entries are valid. Otherwise only the dialog is shown and
        // the cursor is freed.
        if (allValid(dirs)) {
            MatlabPath.prepend(dirs, new ChangeCallback());
        } else {
            displayChangeNotPossibleDialog();            
        }
    }

    /**
     * Method that takes an array of Strings recursively and adds them to the path.
     * @param dirs[] array of directories to add
     */
    public void prependRecursively(final String[] dirs) {
        if (allValid(dirs)) {
            MatlabPath.prependRecursively(dirs, new ChangeCallback());
        } else {
            displayChangeNotPossibleDialog();
        }
    }
    
    /**
     * Method that takes an array of Strings and adds them to the path.
     * @param dirs[] array of directories to add to end of MATLAB path
     */
    public void append(final String[] dirs) {
        if (allValid(dirs)) {
            MatlabPath.append(dirs, new ChangeCallback());
        } else {
            displayChangeNotPossibleDialog();            
        }
    }

    /**
     * Helper that reorders the list according to the given order and sets it as the path.
     * @param list the list to rearrange, not <code>null</code>
     * @param order the order to end up with, not <code>null</code>, and the same size as list
     * @param callback that will be invoked when the change is done evaluated
     */
    private static void rearrangePath(final List<PathEntry> list,
            final int[] order, final CompletionObserver callback) {
        // Builds the result as reordered[i] = list[order[i]], so order says which old position
        // lands at each new position. order needs at least list.size() elements.
        final List<PathEntry> reordered = new ArrayList<PathEntry>(list.size());
        for (int i = 0; i < list.size(); i++) {
            reordered.add(list.get(order[i]));
        }
        MatlabPath.setPath(reordered, callback);
    }

    /**
     * Method that "promotes" all of the passed in records to a higher priority in the path.
     * @param indices the indices of the selected records
     */
    public void promote(final int [] indices) {
        // Start from the identity order, then swap each selected position with the one above it.
        final int[] order = new int[getRecordCount()];        
        for (int i=0; i<getRecordCount(); i++) {
            order[i] = i;
        }
        // Indices are processed first to last, so a block of adjacent selections moves up
        // together. For example, {1,2} on [0,1,2] becomes [1,0,2] and then [1,2,0].
        for (int i=0; i<indices.length; i++) {
            final int temp=order[indices[i]];
            order[indices[i]]=order[indices[i]-1];
            order[indices[i]-1]=temp;
        }        
        // The path is reordered freshly from MATLAB, but order was sized from the cached
        // fCurrentPath. The two must have the same length.
        rearrangePath(MatlabPath.getPathEntries(), order, new ChangeCallback());
    }
    
    /**
     * Method that "demotes" all of the passed in records to a lower priority in the path.
     * @param indices the indices of the selected records
     */
    public void demote(final int [] indices) {
        // First establish the order of indices
        final int[] order = new int[getRecordCount()];
        for (int i=0; i<getRecordCount(); i++) {
            order[i] = i;
        }
        // Processed last to first, so adjacent selections move down together. For example, {2,3}
        // on five entries gives [0,1,2,4,3] and then [0,1,4,2,3].
        for (int i=indices.length-1; i>=0; i-- ) {
            final int temp=order[indices[i]];
            order[indices[i]]=order[indices[i]+1];
            order[indices[i]+1]=temp;
        }
        rearrangePath(MatlabPath.getPathEntries(), order, new ChangeCallback());
    }

    /**
     * Restore the path to its original condition.
     */
    public void revertAllChanges() {
        // This will restore the path's saved state as well as restore 
        // the path as it was the last time saved.
        MatlabPath.setPath(fOrigPath, new ChangeCallback());
    }

    /**
     * Shared completion handler for path edits. It always releases the busy cursor, and
     * additionally signals when MATLAB reports a change-notification warning.
     */
    private class ChangeCallback implements CompletionObserver {
        
        /**
         * {@inheritDoc}
         */
        public void completed(int requestId, Object error) {
            fireAction("FREE_CURSOR");
            if (PathUtils.changeNotificationWarningThrown(error)) {
               fireAction("CHANGE_NOTIFICATION_WARNING");
            }
        }
    }

    /**
     * Interprets the savepath result. Any result other than a double[] or boolean[] counts as
     * failure.
     */
    private class SaveCallback implements CompletionObserver {
        
        private ChangeListener iListener;

        /**
         * Creates a {@link SaveCallback}
         * @param listener the {@link ChangeListener} to notify after a successful save, may be <code>null</code>
         */
        SaveCallback(final ChangeListener listener) {
            this.iListener=listener;
        }
        
        /**
         * {@inheritDoc}
         */
        public void completed(int requestId, Object error) {
            boolean failure=true;
            if (error instanceof double[]) {
                // A nonzero first element means failure, and so does true in a boolean array.
                failure = ((double[]) error)[0] != 0;
            }
            if (error instanceof boolean[]) {
                failure = ((boolean[]) error)[0];
            }
            // The save results are evaluated before the cursor is freed, so that failure dialogs
            // appear while the cursor is still busy.
            evaluateSaveResults(failure, iListener);
            fireAction("FREE_CURSOR");
        }
    }
    
    private void evaluateSaveResults(final boolean failure, final ChangeListener iListener){
        
        if(!failure) {
            // A successful save makes the current path the new baseline, so isOriginalPath becomes
            // true and revert returns to this point.
            fOrigPath = fCurrentPath;  // Reset our starting point
            fireAction("DISABLE_SAVE"); // Fire disable save button event
            if (iListener!=null) {
                iListener.stateChanged(new ChangeEvent(this));
            }
        } else {
            // MATLAB file system failure.  Warn user.
            String[] artLayoutOptions = {
                    fRes.getString("listbox.dialog.save.alternate.yes"),
                    fRes.getString("listbox.dialog.save.alternate.no"),
                    fRes.getString("listbox.dialog.save.alternate.help")
                    };
            int artLayoutReturnVal = MJOptionPane.showOptionDialog(
                    PathBrowser.getFrame(),fRes.getString("listbox.dialog.save.alternate.message"),
                    fRes.getString("listbox.dialog.generic.title"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, artLayoutOptions, artLayoutOptions[0]);
            
            // The indices follow the order of artLayoutOptions: 0 is yes, 1 is no and 2 is help.
            // Closing the dialog returns another value and does nothing.
            switch (artLayoutReturnVal) {
            case 0:
                // User selected YES => bring up the save dialog
                MJFileChooser chooseMPath = new MJFileChooser(MatlabPath.getCWD());
                chooseMPath.setDialogType(JFileChooser.SAVE_DIALOG);
                chooseMPath.setDialogTitle(fRes.getString("listbox.dialog.select.title"));
                chooseMPath.setSelectedFile(new File("pathdef.m"));
                int pathBrowserReturn = chooseMPath.showSaveDialog(PathBrowser.getFrame());
                File newPath = null;
                if (pathBrowserReturn == JFileChooser.APPROVE_OPTION &&
                        chooseMPath.getSelectedFile() != null) {
                    File oldPath = chooseMPath.getSelectedFile();
                    String oldFile = oldPath.getName();
                    // An empty file name falls back to pathdef.m in the chosen directory.
                    File oldDir   = new File(oldPath.getParent());
                    if (oldFile == null || oldFile.length() == 0) {
                        newPath = new File(oldDir, "pathdef.m");
                    } else {
                        newPath = new File(oldDir, oldFile);
                    }
                    // The retry goes through saveAs again. Its callback can reopen this dialog if
                    // the second save also fails.
                    saveAs(FileUtils.fromJavaPath(newPath.getAbsolutePath()), iListener);
                }
                break;
            case 1:
                // User selected NO
                fireAction("FREE_CURSOR");
                break;
            case 2:
                // Help. Bring up SAVEPATH help topic.
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_savepath");
                break;
            }
        }
    }

    /**
     * Saves the path to a called out file
     * @param fileMPath path to save to
     */
    public void saveAs(final String fileMPath) {
        saveAs(fileMPath, null);
    }
    /**
     * Saves the path to a called out file
     * @param fileMPath path to save to
     */
    public void saveAs(final String fileMPath, final ChangeListener listener) {
        // A null fileMPath means savepath is called with no arguments.
        Object[] args = null;
        if (fileMPath != null) {
            args=new Object[1];
            args[0]=fileMPath;
        } else {
            args=EOA;
        }

        if (fMatlab==null) {
            fMatlab=new Matlab();
        }
         // Fire busy cursor event
        fireAction("BUSY_CURSOR");
        // One output is requested. Its value reaches SaveCallback as the error argument that is
        // interpreted as success or failure.
        fMatlab.feval("savepath",
                          args, 1, new SaveCallback(listener) );
    }
    
    /**
     * Restore the default path.
     */
    public void restoreDefaultPath() {
        
        	
        // When confirmations are off, the restore proceeds as if the user had confirmed.
        int ret = JOptionPane.OK_OPTION;
        if(fShowConfirmations) {
            ret = MJOptionPane.showConfirmDialog(PathBrowser.getFrame(),
                                      fRes.getString("listbox.dialog.restore.message"),fRes.getString("listbox.dialog.generic.title"),JOptionPane.YES_NO_OPTION,JOptionPane.PLAIN_MESSAGE);
        }
        
		// YES_NO_OPTION returns YES_OPTION, which has the same value as OK_OPTION, so choosing yes
		// triggers the restore.
		if(ret == JOptionPane.OK_OPTION) {
		    MatlabPath.restoreDefaultPath(new ChangeCallback());
		} else {
		    fireAction("FREE_CURSOR");
        }
	  }
		
    /**
     * Frees the cursor and, if confirmations are shown, tells the user
     * that the path entries are invalid.
     */
    private void displayChangeNotPossibleDialog() { 
        // Fire free cursor event
        fireAction("FREE_CURSOR");
        // Even with confirmations off, the cursor is still released.
        if(fShowConfirmations) {
            PathUtils.showInvalidPathEntryDialog(PathBrowser.getFrame(),
                    fRes.getString("listbox.dialog.generic.title"));
        }
    }

    boolean isOriginalPath() {
        return fOrigPath.equals(fCurrentPath);
    }

    /**
     * Fires an action event to the registered action listeners.
     * @param command The action command or key.
     */
    private void fireAction(final String command) {
        processActionEvent( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, command ) );
    }


    /**
     * Adds an action listener.  The listener will receive the action events
     * fired by this model.
     *
     * @param listener  The listener to receive events.
     */
    public synchronized void addActionListener(ActionListener listener) {
        // AWTEventMulticaster chains the listeners, so each add or remove returns a new head that
        // must be stored back.
        fLocalActionListener = AWTEventMulticaster.add(fLocalActionListener,listener);
     }

    /**
     * Removes an action listener.
     * <p>
     * @param l  The listener to remove.
     */
     public synchronized void removeActionListener(ActionListener l) {
         fLocalActionListener = AWTEventMulticaster.remove(fLocalActionListener, l);
     }

    /**
     * Notifies all registered action listeners of the given event.
     *
     * @param e: The actionEvent to be fired.
     */
    public synchronized void processActionEvent(ActionEvent e) {
        // Runs the listeners synchronously on the calling thread while holding this model's lock.
        if ( fLocalActionListener != null ) {
            fLocalActionListener.actionPerformed(e);
        }
    }

    /**
     * Sets whether or not this model will display confirm/error dialogs to the user
     * @param showConfirm whether or not to display dialogs
     */
    public void setShowConfirm(final boolean showConfirm) {
        fShowConfirmations=showConfirm;
    }


    
}
