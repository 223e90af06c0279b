package com.mathworks.mlwidgets.prefs;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.util.ShutdownRuntimeException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class records the MATLAB current folder as the last folder path setting.
 */
public class InitialWorkingFolder {

    /**
     * Root settings node; the listener writes under its "workingfolder" child, so renaming either
     * part moves where the last folder is stored.
     */
    public static final SettingPath matlabNode = new SettingPath(new String[] { "matlab"});
    
    static {
        // Registration runs once, on class load, so merely referencing this class starts recording
        // folder changes.
        addFolderChangeListener();
    }

    private InitialWorkingFolder() {
    }

    /**
     * This method adds a matlabFolder changed listener and if so changed listens to folder changes
     * and then stores it in the settings
     */
    public static void addFolderChangeListener() {
        // In standalone mode no listener is added, so the last folder setting is never updated
        // there.
        if (!com.mathworks.jmi.Matlab.isStandaloneMode()) {
            ActionListener matlabFolderListener = new ActionListener() {
                public void actionPerformed(final ActionEvent event) {
                    // Only CWD_CHANGE events are recorded; the folder is read again from
                    // MatlabPath rather than taken from the event.
                    if (event.getActionCommand().equals("CWD_CHANGE")) {
                        final String matlabFolderPath = com.mathworks.jmi.MatlabPath.getCWD();
                        
                        //If we are not in standalone startup mode then must record last folder path preference!!!
                        setStringSettingValue(matlabNode, "LastFolderPath", matlabFolderPath);
                    }
                }
            };

            //listen to work folder changes
            com.mathworks.jmi.MatlabPath.addActionListener(matlabFolderListener);
        }
    }

    /**
     * Writes a String setting at prefFileNode/workingfolder/key. A SettingException is rethrown
     * unchecked, while a ShutdownRuntimeException is swallowed so a write during shutdown does not
     * fail.
     */
    private static void setStringSettingValue(final SettingPath prefFileNode, final String key, final String value) {
        try {
            final SettingPath settingsPath = new SettingPath(prefFileNode, new String[] { "workingfolder" });
            final Setting theSetting = new Setting(settingsPath, String.class, key);
            theSetting.set(value);
        } catch (final SettingException se) {
            throw new RuntimeException(se);
        } catch (final ShutdownRuntimeException e) {
            //ignore this exception
        }
    }
}
