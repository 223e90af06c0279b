/*
 * Keeps one shared Swing timer that, at the interval stored in the autosave preferences, asks each
 * registered AutoSaveImplementor to autosave and records the files it reports. Registration and
 * removal must happen on the event dispatch thread, and the Swing timer also fires its action
 * there. A preference listener rereads the interval and the on/off switch, then starts, stops or
 * restarts the timer and tells every implementor that the options changed. When an implementor is
 * removed, the files recorded for it are deleted if the delete-files preference is set.
 */
package com.mathworks.mde.autosave;

import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Calls <code>AutoSaveImplementor.autoSave()</code> at a user settable frequency on every registered <code>AutoSaveImplementor</code>.
 */
public class AutoSaveTimer {
    
    /**
     * Created with a zero delay; readFromPreferences sets the real delay before the timer can
     * start.
     */
    private final Timer fTimer;

    private static final int MILLISECONDS_IN_A_MINUTE = 60000;
    /**
     * Loaded from the resource bundle when the class initialises, and shown as status text while
     * each implementor saves.
     */
    private static final String SAVING = AutoSaveUtils.intlString("editorAutoSave.Saving");

    // For each AutoSaveImplementor, a set of files that have been autosaved.
    private final Map<AutoSaveImplementor, Set<File>> fAutoSaveImplementorsToSavedFileSets = new HashMap<AutoSaveImplementor, Set<File>>() ;
    /**
     * Registered implementors; add and remove keep the keys of the file-set map in step with this
     * set.
     */
    private final Set<AutoSaveImplementor> fAutoSaveImplementors = new HashSet<AutoSaveImplementor>();

    /**
     * Declared after the other static fields, so they are already set when the constructor runs.
     */
    private static final AutoSaveTimer INSTANCE = new AutoSaveTimer();
    
    /**
     * The timer must exist before readFromPreferences, which sets its delay and may start it. With
     * autosave on, the timer may run with no implementors, and its ticks then do nothing.
     */
    private AutoSaveTimer() {
        fTimer = new Timer(0, createTimerActionListener());
        readFromPreferences();
        AutoSaveUtils.registerForAutosavePreferences(createPrefsListener());
    }

    public static AutoSaveTimer getInstance() {
        return INSTANCE;
    }
    
    /**
     * Registering an implementor that is already present replaces its recorded file set with an
     * empty one. The timer starts here only if it is stopped and autosave is on.
     */
    public void addAutoSaveImplementor(AutoSaveImplementor autoSaveImplementor){
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Must be called on AWT-event thread.");
        }
        fAutoSaveImplementors.add(autoSaveImplementor);
        fAutoSaveImplementorsToSavedFileSets.put(autoSaveImplementor, new HashSet<File>());
        if (shouldStartTimer()){ 
            fTimer.start();
        }
    }
    
    /**
     * The recorded files are taken out of the map before the optional deletion, so they are
     * forgotten whether or not they get deleted. The timer stops once no implementor is left.
     */
    public void removeAutoSaveImplementor(AutoSaveImplementor autoSaveImplementor){
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Must be called on AWT-event thread.");
        }
        if (!fAutoSaveImplementors.contains(autoSaveImplementor)) {
            throw new IllegalStateException("The given AutoSaveImplementor was never registered.");
        }
        // If we are deleting files post-close, do it now.
        Set<File> savedFiles = fAutoSaveImplementorsToSavedFileSets.remove(autoSaveImplementor) ;
        if (AutoSaveUtils.isAutoSaveDeleteFilesOn()) {
            for (File file : savedFiles) {
                try {
                    file.delete() ;
                } catch (Exception x) { // Unlikely for a File.delete(), but...
                    Log.logException(x);
                }
            }
        }
        // Now we can unregister the implementor.
        fAutoSaveImplementors.remove(autoSaveImplementor);
        if (getAutoSaveImplementorCount() == 0) {
            fTimer.stop();
        }
    }

    /**
     * A read-only view that reflects later registrations and removals; any attempt to change the
     * set through it throws.
     */
    public Set<AutoSaveImplementor> getAutoSaveImplementors() {
        return Collections.unmodifiableSet(fAutoSaveImplementors);
    }
    
    private void readFromPreferences(){
        // Minutes convert to milliseconds, e.g. 5 → 300000 and 1.5 → 90000; the cast truncates any
        // fraction of a millisecond.
        setTimerInterval((int)((float)AutoSaveUtils.getAutoSaveIntervalInMinutes() * (float)MILLISECONDS_IN_A_MINUTE));
        // Start and stop are each conditional, so an unchanged on/off setting leaves the timer as
        // it is; an interval change is handled by setTimerInterval.
        if (shouldStartTimer()) {
            fTimer.start();
        } else if (shouldStopTimer()) {
            fTimer.stop();
        }
        tellAutoSaveImplementorsThatAutoSaveOptionsChanged();
    }
    
    private boolean shouldStartTimer(){
        return !fTimer.isRunning() && AutoSaveUtils.isAutoSaveOn();
    }
    
    private boolean shouldStopTimer(){
        return fTimer.isRunning() && !AutoSaveUtils.isAutoSaveOn();
    }
    
    /**
     * Both delays are set so that the first tick after a start waits a full interval rather than
     * zero. restart makes a running timer use the new value at once instead of after its current
     * wait.
     */
    private void setTimerInterval(int milliseconds) {
        boolean wasRunning = fTimer.isRunning();
        fTimer.setDelay(milliseconds);
        fTimer.setInitialDelay(milliseconds);
        if (wasRunning) {
            fTimer.restart();
        }
    }
    
    private PrefListener createPrefsListener() {
        return new PrefListener() {
            public void prefChanged(PrefEvent event) {
                readFromPreferences();
            }
        }; 
    }
    
    public int getAutoSaveImplementorCount() {
        return fAutoSaveImplementors.size();
    }
    
    private void tellAutoSaveImplementorsThatAutoSaveOptionsChanged() {
        // Iterates over a copy, so an implementor can register or unregister from its callback
        // without disturbing the loop.
        for (AutoSaveImplementor autoSaver : fAutoSaveImplementors.toArray(new AutoSaveImplementor[fAutoSaveImplementors.size()])) {
            autoSaver.autoSaveOptionsChanged();
        }
    }
    
    private void tellAutoSaveImplementorsToAutoSave(){
        for (AutoSaveImplementor implementor : fAutoSaveImplementors.toArray(new AutoSaveImplementor[fAutoSaveImplementors.size()])) {
            // The finally clears the status text even if autoSave throws. The exception then
            // leaves the loop, so the remaining implementors wait for the next tick.
            try {
                implementor.setStatusText(SAVING);
                File file = implementor.autoSave();
                // A null result records nothing, so no file from this tick is deleted on removal.
                if (file != null)
                    fAutoSaveImplementorsToSavedFileSets.get(implementor).add(file) ; 
                }
            finally {
                implementor.setStatusText(null);
            }
        }
    }
    
    private ActionListener createTimerActionListener() {
        return new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
                tellAutoSaveImplementorsToAutoSave();
            }
        };
    }
    
}
