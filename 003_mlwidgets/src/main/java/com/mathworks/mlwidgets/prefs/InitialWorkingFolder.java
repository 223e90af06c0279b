package com.mathworks.mlwidgets.prefs;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class records the last working folder of MATLAB whenever it changes
 * and stores it to the settings (persistent) database.
 */
public class InitialWorkingFolder {
    
    /**
     * Child node of matlab that holds LastFolderPath.
     */
    private final static String WORKING_FOLDER_NODE = "workingfolder"; //$NON-NLS-1$

    public final static SettingPath matlabNode = new
        SettingPath(new String[] { "matlab" });  //$NON-NLS-1$

    static {
        // The listener is registered once, when the class is first initialized.
        addFolderChangeListener();
    }

    private InitialWorkingFolder() {
    }

    /**
     * Public and unguarded, so each explicit call adds another listener.
     */
    public static void addFolderChangeListener () {
        // Folder changes are only tracked when not in standalone mode.
		if (!Matlab.isStandaloneMode())
		{
			MatlabPath.addActionListener(new ActionListener()
			{
				public void actionPerformed (ActionEvent e)
				{
					// Other path events are ignored; only changes of the current folder are
					// stored.
					if (e.getActionCommand().equals("CWD_CHANGE")) { //$NON-NLS-1$
						setStringSettingValue(matlabNode, "LastFolderPath", MatlabPath.getCWD());
					}
				}
			});
		}
	}
		
    private static void setStringSettingValue (SettingPath settingPath, String idString, String value) {
        try {
            SettingPath mode = new SettingPath (settingPath, WORKING_FOLDER_NODE );
        
            Setting<String> stringValue =  new Setting<String>(mode,String.class,idString);
            stringValue.set(value);
        } catch (SettingException ex) {
            // Setting failures propagate out of the listener as unchecked exceptions.
            throw new RuntimeException (ex);
        }
    }
}
