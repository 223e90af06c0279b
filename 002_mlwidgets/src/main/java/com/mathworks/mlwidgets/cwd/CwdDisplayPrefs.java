package com.mathworks.mlwidgets.cwd;

import com.mathworks.services.Prefs;

public class CwdDisplayPrefs {
    // Preference that is used to save this number
    public static final String NUM_DIRECTORIES_TO_SAVE = "DocumentsHistorySize";

    // Cache the number to save
    private static int sNumDirToSave = Prefs.getIntegerPref(NUM_DIRECTORIES_TO_SAVE, 20);

    public static void setNumDirToSave(int nNumDirToSave)
    {
        // The cache is updated before the preference is stored, so saveHistory sees the new limit
        // right away.
        sNumDirToSave = nNumDirToSave;
        // Save the number to the Prefs
        Prefs.setIntegerPref(NUM_DIRECTORIES_TO_SAVE, nNumDirToSave);
    }

    public static int getNumDirectoriesToSave()
    {
        return sNumDirToSave;
    }

}
