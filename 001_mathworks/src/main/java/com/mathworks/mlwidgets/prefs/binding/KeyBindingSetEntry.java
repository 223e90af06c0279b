package com.mathworks.mlwidgets.prefs.binding;

import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.ActionDataID;
import com.mathworks.mwswing.binding.Context;
import com.mathworks.mwswing.binding.CustomKeyBindingSet;
import com.mathworks.mwswing.binding.CustomKeyBindingSetUtils;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingSet;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.services.binding.KeyBindingPreferences;
import com.mathworks.services.binding.MatlabKeyBindingPreferenceUtils;
import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides a representation of a key binding set that is listed in the key bindings panel.
 *
 * Each entry is either a custom key binding set tied to a .xml file on disk, or a modified
 * default key binding set that is stored in the preferences.
 */
class KeyBindingSetEntry
{
    /**
     * The set as it stood at the last store point; fSetToModify is compared against it to detect
     * unsaved changes.
     */
    private KeyBindingSet                  fOriginalSet;
    private CustomKeyBindingSet            fSetToModify;
    /**
     * True when the entry started as a modified default or any edit was made to a set created from
     * a default; it decides whether saving writes the set to prefs or clears it from them.
     */
    private boolean                        fIsModifiedDefaultOrUserMadeChanges;
    private final boolean                  fCreatedFromDefaultSet;
    /**
     * Kept by restoreModifiedDefaultSet so that the next save can remove the discarded modified
     * set from the manager and prefs; cleared once that save has run.
     */
    private CustomKeyBindingSet            fObsoleteModifiedDefaultSet;
    private KeyBindingSet                  fObsoleteParentSet;
    private final KeyBindingManager        fManager;
    private final KeyBindingPreferences    fPrefSetter;
    private CustomKeyBindingSet.ChangeListener fChangeListener;

    KeyBindingSetEntry(KeyBindingManager keyBindingMgr,
                       KeyBindingPreferences setter,
                       KeyBindingSet previousSetToModify,
                       boolean createdFromDefaultSet,
                       CustomKeyBindingSet.ChangeListener changeListener)
    {
        fManager = keyBindingMgr;
        fPrefSetter = setter;
        fCreatedFromDefaultSet = createdFromDefaultSet;
        fChangeListener = changeListener;
        createSetInProgress(previousSetToModify);
    }

    /**
     * Sets the original set and creates a modifiable copy of it. Must be used to instantiate
     * the modified set.
     */
    private void createSetInProgress(KeyBindingSet set)
    {
        // The listener is detached from the previous copy, so one entry never has the listener
        // registered on two sets at once and stale copies stop reporting changes.
        if (fSetToModify != null) {
            fSetToModify.removeChangeListener(fChangeListener);
        }
        fOriginalSet = set;
        fIsModifiedDefaultOrUserMadeChanges = fOriginalSet.isModifiedDefault();
        // The copy keeps the original's ID and uses the original as its parent, so getParent() on
        // the copy leads back to the set it was made from.
        fSetToModify = new CustomKeyBindingSet(fOriginalSet.getID(), set, set.getName());
        fSetToModify.addChangeListener(fChangeListener);
    }

    /**
     * Restores a modified default set. The entry is re-created from the parent default set;
     * the modified set and its original are kept so they can be removed on save.
     */
    void restoreModifiedDefaultSet()
    {
        assert fCreatedFromDefaultSet : "Can only be called with sets that are created from default sets";
        assert isModifiedDefaultSetEntry() : "Can only restore modified default sets";
        // Only the first restore records the obsolete sets; a second restore before saving must
        // not overwrite them with the already-restored parent.
        if (fObsoleteModifiedDefaultSet == null) {
            fObsoleteModifiedDefaultSet = fSetToModify;
        }
        if (fObsoleteParentSet == null) {
            fObsoleteParentSet = fOriginalSet;
        }
        KeyBindingSet parentSet = ((CustomKeyBindingSet) fObsoleteParentSet).getParent();
        createSetInProgress(parentSet);
    }

    /**
     * Discards changes since the last store. This method re-instantiates the current set being
     * modified using the last store point as its parent.
     */
    void discardChangesFromParent()
    {
        // After a restore, the discard goes back to the modified default recorded before the
        // restore, not to the parent default that the restore switched to.
        KeyBindingSet setToRestore = fObsoleteParentSet == null ? fOriginalSet : fObsoleteParentSet;
        fObsoleteModifiedDefaultSet = null;
        fObsoleteParentSet = null;
        createSetInProgress(setToRestore);
    }

    /**
     * Stores the current set to memory and to disk. If the set is a modified default set it is saved
     * to the prefs. If it is custom set, the set is saved to a path based on the set's file path.
     */
    void saveKeyBindingSet() throws Exception
    {
        // This cleanup runs before the modified check, because a pending restore alone counts as a
        // user change in setHasBeenModifiedByUser.
        if (obsoleteDefaultSetExists()) {
            assert fCreatedFromDefaultSet : "We should only have an obsolete modified set if it was originally a modified default";
            assert fObsoleteParentSet != null : "If an obsolete modified set exists, we must also have stored an obsolete parent set";
            // Remove the obsolete modified set that has been discarded
            fManager.removeCustomKeyBindingSet(fObsoleteModifiedDefaultSet.getID());
            fPrefSetter.clearModifiedDefaultSetFromPrefs(fSetToModify.getParent());
            fObsoleteModifiedDefaultSet = null;
            fObsoleteParentSet = null;
        }
        // Without changes only the current-set selection is persisted; no set is written.
        if (!setHasBeenModifiedByUser()) {
            setAsCurrentSet();
        } else {
            if (fCreatedFromDefaultSet) {
                if (fIsModifiedDefaultOrUserMadeChanges) {
                    String originalID = fSetToModify.getID();
                    // Store the current set in prefs and get the set as in the manager
                    CustomKeyBindingSet storedSet = fPrefSetter.addModifiedDefaultSetToPrefs(fSetToModify, fSetToModify.getParent());
                    // The stored set may carry the same ID as the working copy, so the old entry
                    // is removed first to leave one set per ID in the manager.
                    if (fManager.containsCustomKeyBindingSet(originalID)) {
                        fManager.removeCustomKeyBindingSet(originalID);
                    }

                    fManager.addCustomKeyBindingSet(storedSet);
                    fManager.setCurrentKeyBindingSet(storedSet.getID());
                    // The stored set becomes the new baseline, so setHasBeenModifiedByUser reports
                    // false straight after saving.
                    createSetInProgress(storedSet);
                } else {
                    // A set created from a default with no modified flag has been reverted to its
                    // default, so any modified version in prefs is dropped.
                    fPrefSetter.clearModifiedDefaultSetFromPrefs(fSetToModify.getParent());
                    fManager.setCurrentKeyBindingSet(fSetToModify.getParent().getID());
                }
            } else {
                // Existing custom set
                String existingFilePath = checkCustomSetCanBeWritten();

                // Write the new set to the location
                File fileToSave = new File(existingFilePath);
                // The file is written before the manager is updated; if writing throws, the
                // manager still holds the previous set.
                CustomKeyBindingSetUtils.writeToFile(fileToSave, fSetToModify);
                // For custom sets the ID is the file path, so it is also the key to remove from
                // the manager.
                fManager.removeCustomKeyBindingSet(existingFilePath);
                fManager.addCustomKeyBindingSet(fSetToModify);
                fManager.setCurrentKeyBindingSet(fSetToModify.getID());
                createSetInProgress(fSetToModify);
            }
            fPrefSetter.storeCurrentSetInPrefs(fManager.getCurrentKeyBindingSet());
        }
    }

    void setAsCurrentSet()
    {
        // Sets the working copy's ID as current and persists that choice; only valid when nothing
        // is pending.
        assert !setHasBeenModifiedByUser() : "The set being reverted to should have no unsaved changes.";
        // Reverting to the original set
        fManager.setCurrentKeyBindingSet(fSetToModify.getID());
        fPrefSetter.storeCurrentSetInPrefs(fManager.getCurrentKeyBindingSet());
    }

    /**
     * Checks whether an obsolete modified default set has been kept by a restore and is still
     * in the manager.
     */
    private boolean obsoleteDefaultSetExists()
    {
        return (fObsoleteModifiedDefaultSet != null) && fManager.containsCustomKeyBindingSet(fObsoleteModifiedDefaultSet.getID());
    }

    String checkCustomSetCanBeWritten() throws IOException
    {
        // For custom sets the ID doubles as the file path; sets created from a default skip the
        // file checks and return their ID.
        String setFilePath = fOriginalSet.getID();
        if (!fCreatedFromDefaultSet) {
            assert fOriginalSet instanceof CustomKeyBindingSet;
            File outputFile = new File(fOriginalSet.getID());
            // The file must already exist; this check never creates a new file, only allows
            // overwriting one.
            if (!outputFile.exists() || !outputFile.canWrite()) {
                throw new IOException(MessageFormat.format(KeyBindingPanelUtils.lookup("customSet.writeError"),
                                                           outputFile.getPath()));
            }
        }
        return setFilePath;
    }

    /**
     * Only applicable for custom sets.
     *
     * Deletes the file of the current set.
     */
    String deleteCustomSet() throws IOException
    {
        assert !fCreatedFromDefaultSet;
        assert fOriginalSet instanceof CustomKeyBindingSet;
        String setFilePath = fOriginalSet.getID();

        // Delete set from file system
        File fileToDelete = new File(setFilePath);
        // A file that is already gone is not an error; only a failed delete of an existing file
        // throws.
        if (fileToDelete.exists() && !fileToDelete.delete()) {
            throw new IOException(MessageFormat.format(KeyBindingPanelUtils.lookup("customSet.deleteError"),
                                                       fileToDelete.getPath()));
        }
        return setFilePath;
    }

    File getFile()
    {
        File fileToSaveTo;
        if (!fCreatedFromDefaultSet) {
            fileToSaveTo = new File(fSetToModify.getID());
        } else {
            // The parent default's ID forms the suggested name; for example, ID "Windows" gives
            // "CustomWindowsSet.xml" in the preferences folder.
            String suggestedName = "Custom" + fSetToModify.getParent().getID() + "Set.xml";
            fileToSaveTo = MatlabKeyBindingPreferenceUtils.resolveToPrefDir(suggestedName);
        }
        assert fileToSaveTo.isAbsolute() : "The path returned for the File dialog when save is pressed should be absolute: " + fileToSaveTo.getPath();
        return fileToSaveTo;
    }

    @Override
    public String toString()
    {
        return getUserVisibleName(60);
    }

    public String getUserVisibleName(int maxLength)
    {
        String nameToShow;
        if (fCreatedFromDefaultSet) {
            // Use the name of the set that is edited
            nameToShow = fSetToModify.getParent().getName();
            if (fIsModifiedDefaultOrUserMadeChanges) {
                nameToShow = KeyBindingPanelUtils.markAsModified(nameToShow);
            }
        } else {
            // Custom set names are file paths, so they are shortened to maxLength for display.
            nameToShow = FileUtils.truncatePathname(fSetToModify.getName(), maxLength, 4);
        }
        return nameToShow;
    }

    boolean isModifiedDefaultSetEntry() { return fIsModifiedDefaultOrUserMadeChanges;}

    boolean wasCreatedFromDefaultSet() { return fCreatedFromDefaultSet; }

    /** A set of the platform that is neither a default set nor a custom set of the user (no file). */
    boolean isPlatformLegacySet() { return !fCreatedFromDefaultSet && !(fOriginalSet instanceof CustomKeyBindingSet); }

    boolean setHasBeenModifiedByUser()
    {
        // A restore that has not been saved yet counts as a change even when the working copy
        // matches its original.
        return obsoleteDefaultSetExists() || !fSetToModify.isInfoEqual(fOriginalSet);
    }

    CustomKeyBindingSet getModifiableSet()
    {
        return fSetToModify;
    }

    List<KeyStrokeList> getActionGlobalKeyBindings(ActionData activeDataID)
    {
        return KeyBindingPanelUtils.removeHiddenEntries(fSetToModify.getActionGlobalKeyBindings(activeDataID));
    }

    List<KeyStrokeList> getNonGlobalKeyBindings(Context context, ActionDataID activeDataID)
    {
        return KeyBindingPanelUtils.removeHiddenEntries(fSetToModify.getNonGlobalKeyBindings(context, activeDataID));
    }

    boolean followsGlobalContext(Context context, ActionDataID activeDataID)
    {
        return fSetToModify.followsGlobalContext(context, activeDataID);
    }

    boolean getFollowsComponentContext(Context context, ActionDataID activeDataID)
    {
        return fSetToModify.getFollowsComponentContext(context, activeDataID);
    }

    void changeFollowsGlobal(Context context, ActionDataID activeDataID, boolean followsGlobalKeyBindings)
    {
        markAsModifiedIfNecessary();
        fSetToModify.changeFollowsGlobal(context, activeDataID, followsGlobalKeyBindings);
    }

    void removeGlobalBinding(KeyStrokeList keyStrokeList, ActionData activeDataID)
    {
        markAsModifiedIfNecessary();
        fSetToModify.removeGlobalBinding(keyStrokeList, activeDataID);
    }

    void removeCustomKeyBinding(KeyStrokeList keyStrokeList, Context context, ActionDataID activeDataID)
    {
        markAsModifiedIfNecessary();
        fSetToModify.removeCustomKeyBinding(keyStrokeList, context, activeDataID);
    }

    void addGlobalBinding(ActionData activeDataID, KeyStrokeList keyStrokeList)
    {
        markAsModifiedIfNecessary();
        fSetToModify.addGlobalBindingToExistingEntries(activeDataID, keyStrokeList.toKeyStrokeArray());
    }

    void prioritizeGlobalBindings(ActionData activeDataID, List<KeyStrokeList> keyStrokes)
    {
        // Entries are only marked modified when the order actually changed, so reordering to the
        // same order leaves the entry clean.
        boolean hasPrioritized = fSetToModify.prioritizeGlobalBindings(activeDataID, transformToVisibleEntries(keyStrokes));
        if (hasPrioritized) {
            markAsModifiedIfNecessary();
        }
    }

    void prioritizeCustomBindings(Context context, ActionData activeDataID, List<KeyStrokeList> keyStrokes)
    {
        boolean hasPrioritized = fSetToModify.prioritizeCustomBindings(context, activeDataID, transformToVisibleEntries(keyStrokes));
        if (hasPrioritized) {
            markAsModifiedIfNecessary();
        }
    }

    private static List<KeyStrokeList> transformToVisibleEntries(List<KeyStrokeList> keyStrokes)
    {
        // Expand each binding into all of its variations, then drop the hidden ones
        List<KeyStrokeList> transformed = new ArrayList<KeyStrokeList>();
        for (KeyStrokeList keyStroke : keyStrokes) {
            // The list shown in the panel has hidden variations removed, so the same expansion is
            // applied before passing it as the new order.
            KeyStrokeUtils.addAllBindingVariations(keyStroke, transformed);
        }
        return KeyBindingPanelUtils.removeHiddenEntries(transformed);
    }

    void addCustomKeyBinding(Context context, ActionDataID activeDataID, KeyStrokeList keyStrokeList)
    {
        markAsModifiedIfNecessary();
        fSetToModify.addCustomKeyBinding(context, activeDataID, keyStrokeList.toKeyStrokeArray());
    }

    void removeKeyBindingFromContext(ActionData activeDataID, Context context, KeyStrokeList keyStrokeList)
    {
        markAsModifiedIfNecessary();
        List<KeyStrokeList> nonGlobalBindings = fSetToModify.getNonGlobalKeyBindings(context, activeDataID);
        // The custom binding is removed only when present in this context; the global binding is
        // removed in every case.
        if (nonGlobalBindings.contains(keyStrokeList)) {
            removeCustomKeyBinding(keyStrokeList, context, activeDataID);
        }
        removeGlobalBinding(keyStrokeList, activeDataID);
    }

    private void markAsModifiedIfNecessary()
    {
        // Custom sets detect changes by comparison alone; the flag is used only for sets made from
        // a default.
        if (fCreatedFromDefaultSet) {
            fIsModifiedDefaultOrUserMadeChanges = true;
        }
    }

    void suspendEventFiring()
    {
        fSetToModify.suspendEventFiring();
    }

    void resumeEventFiring()
    {
        fSetToModify.resumeEventFiring();
    }
}
