/*
 * Stores and reads the editor's autosave settings through Prefs, each under the key "Editor"
 * followed by a setting name, with a default used when the key is unset. From those settings it
 * derives the autosave name for a file. Either the last extension is replaced by the replace
 * extension, or the append extension is added to the whole name. The result goes in the file's own
 * directory or in the configured autosave directory. It also supplies localized strings from a
 * resource bundle and registers one listener for most of the setting keys, which AutoSaveTimer
 * uses to react to changes.
 */
package com.mathworks.mde.autosave;

import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.ResourceBundle;

/**
 * Miscellaneous utility methods
 */

public class AutoSaveUtils {
    /**
     * Used only to turn a millisecond interval into minutes.
     */
    private static final  int MILLISECONDS_IN_A_MINUTE = 60000;
    // Prefix of all editor preference keys.
    private static final  String EDITOR_PREFS_PREFIX = "Editor";
    /**
     * Setting names; each is prefixed with EDITOR_PREFS_PREFIX to form the Prefs key, e.g.
     * "EditorAutoSaveOn".
     */
    private static final  String AUTO_SAVE_ON = "AutoSaveOn";
    private static final  String AUTO_SAVE_INT = "AutoSaveInt";
    private static final  String AUTO_SAVE_UNTITLED = "AutoSaveUntitled";
    private static final  String AUTO_SAVE_SAME_DIRECTORY="AutoSaveSameDirectory";
    private static final  String AUTO_SAVE_REPLACE_EXTENSION="AutoSaveReplaceExtension";
    private static final  String AUTO_SAVE_DIRECTORY="AutoSaveDirectory";
    private static final  String AUTO_SAVE_REPLACE_EXT="AutoSaveReplaceExt";
    private static final  String AUTO_SAVE_APPEND_EXT="AutoSaveAppendExt";
    private static final  String AUTO_SAVE_DELETE_FILES="AutoSaveDeleteFiles2";
    /**
     * Loaded when the class initialises: a missing bundle makes class initialisation fail, and a
     * missing key makes getString throw MissingResourceException.
     */
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mde.autosave.resources.RES_autosave");
    
    /**
     * No instances; every member is static.
     */
    private AutoSaveUtils(){
    }

    /**
     * Writes each setting in turn. The on flag is written last, so it is stored only after the
     * interval and naming settings it governs.
     */
    static void  setAutoSaveOptions(final boolean isAutoSaveOn,
        final double interval,
        final boolean isUntitledOn,
        final boolean isSameDirectory,
        final String saveDir,
        final boolean extReplaced,
        final String replaceExt,
        final String appendExt,
        final boolean isDeleteFilesOn){

        setAutoSaveIntervalInMinutes(interval);
        setAutoSaveUntitled(isUntitledOn);
        setAutoSaveSameDirectory(isSameDirectory);
        setAutoSaveDirectory(saveDir);
        setAutoSaveExtensionReplaced(extReplaced);
        setAutoSaveReplaceExt(replaceExt);
        setAutoSaveAppendExt(appendExt);
        setAutoSaveDeleteFiles(isDeleteFilesOn);
        setAutoSaveOn(isAutoSaveOn);
     }
    /**
     * Autosave counts as on when the key has never been set.
     */
    public static boolean isAutoSaveOn() {
        return Prefs.getBooleanPref(EDITOR_PREFS_PREFIX+AUTO_SAVE_ON, true);    
    }
    
    public static void setAutoSaveOn(boolean isOn){
        Prefs.setBooleanPref(EDITOR_PREFS_PREFIX+AUTO_SAVE_ON, isOn);  
    }
    
    /**
     * When the key is unset, the int default of 5 is widened to 5.0 minutes.
     */
    public static double getAutoSaveIntervalInMinutes() {
        return Prefs.getDoublePref(EDITOR_PREFS_PREFIX+AUTO_SAVE_INT, DEFAULT_AUTO_SAVE_INTERVAL);    
    }
    
    public static void setAutoSaveIntervalInMinutes(double intervalInMinutes){
        Prefs.setDoublePref(EDITOR_PREFS_PREFIX+AUTO_SAVE_INT, intervalInMinutes);    
    }
    
    public static void setAutoSaveIntervalInMilliseconds(double intervalInMilliseconds){
        // Stored in minutes, e.g. 90000 ms becomes 1.5.
        setAutoSaveIntervalInMinutes(intervalInMilliseconds / MILLISECONDS_IN_A_MINUTE);    
    }
    
    public static boolean isAutoSaveUntitledOn() {
        return Prefs.getBooleanPref(EDITOR_PREFS_PREFIX+AUTO_SAVE_UNTITLED, false);    
    }   
    
    public static void setAutoSaveUntitled(boolean isUntitledOn) {
        Prefs.setBooleanPref(EDITOR_PREFS_PREFIX+AUTO_SAVE_UNTITLED, isUntitledOn);    
    }
    
    public static boolean isAutoSaveSameDirectory(){
        return Prefs.getBooleanPref(EDITOR_PREFS_PREFIX+AUTO_SAVE_SAME_DIRECTORY, DEFAULT_SAME_DIR);    
    }

    public static void setAutoSaveSameDirectory(boolean isSameDir){
        Prefs.setBooleanPref(EDITOR_PREFS_PREFIX+AUTO_SAVE_SAME_DIRECTORY, isSameDir);    
    }
        
    public static String getAutoSaveDirectory() {
        return Prefs.getStringPref(EDITOR_PREFS_PREFIX+AUTO_SAVE_DIRECTORY, DEFAULT_AUTO_SAVE_DIR);    
    }

    public static void setAutoSaveDirectory(String autoSaveDir) {
        Prefs.setStringPref(EDITOR_PREFS_PREFIX+AUTO_SAVE_DIRECTORY, autoSaveDir);    
    }
    
    /**
     * Package-private like its append-extension counterpart. The matching setters are private and
     * are reached only through setAutoSaveOptions and restoreDefaultValues.
     */
    static boolean isAutoSaveExtensionReplaced() {
        return Prefs.getBooleanPref(EDITOR_PREFS_PREFIX+AUTO_SAVE_REPLACE_EXTENSION, DEFAULT_EXTENSION_REPLACED);    
    }

    private static void setAutoSaveExtensionReplaced(boolean value) {
        Prefs.setBooleanPref(EDITOR_PREFS_PREFIX+AUTO_SAVE_REPLACE_EXTENSION, value);    
    }
        
    public static String getAutoSaveReplaceExt() {
        return Prefs.getStringPref(EDITOR_PREFS_PREFIX+AUTO_SAVE_REPLACE_EXT, DEFAULT_REPLACE_EXT);    
    }

    public static void setAutoSaveReplaceExt(String replaceExt) {
        Prefs.setStringPref(EDITOR_PREFS_PREFIX+AUTO_SAVE_REPLACE_EXT, replaceExt);    
    }

    static String getAutoSaveAppendExt() {
        return Prefs.getStringPref(EDITOR_PREFS_PREFIX+AUTO_SAVE_APPEND_EXT, DEFAULT_APPEND_EXT);    
    }

    private static void setAutoSaveAppendExt(String appendExt) {
        Prefs.setStringPref(EDITOR_PREFS_PREFIX+AUTO_SAVE_APPEND_EXT, appendExt);    
    }
 
    public static boolean isAutoSaveDeleteFilesOn() {
        return Prefs.getBooleanPref(EDITOR_PREFS_PREFIX+AUTO_SAVE_DELETE_FILES, DEFAULT_DELETE_ON_EXIT);    
    }

    public static void setAutoSaveDeleteFiles(boolean value) {
        Prefs.setBooleanPref(EDITOR_PREFS_PREFIX+AUTO_SAVE_DELETE_FILES, value);    
    }

    /**
     * Translates the given buffer to its associated auto save file.  For
     * untitled buffers, <code>bufferName</code>
     * is the buffer's name and <code>saveDirectory</code> is the desktop's home
     * directory.  Returns <code>null</code> if auto saving untitled buffers is
     * turned off.
     *
     * <p>
     * It is assumed that <code>bufferName</code> is a filename.
     *
     * @param bufferName the name of the file.  This should not contain a path (only the filename)
     * @param saveDirectory where the original file resides for <b>titled</b> buffers or the MATLAB home
     * directory for <b>untitled</b> buffers.
     * @return the associated autosave file.
     */
    public static File translateBufferToAutoSaveFile(String bufferName, String saveDirectory){
        // Returns null when saveDirectory is null or saving untitled buffers is off. Otherwise the
        // name from getAutoSaveFilename is placed in a directory, e.g. buffer "Untitled.m" in
        // replace mode with the default extension gives "Untitled.asv".
        File autoSaveFile = null;
        // Preconditions.
        if (saveDirectory != null && AutoSaveUtils.isAutoSaveUntitledOn()) {
            String autoSaveFilename = getAutoSaveFilename(bufferName);
            // Same-directory mode uses saveDirectory; otherwise saveDirectory is ignored and the
            // stored autosave directory is used.
            String autoSaveDir = AutoSaveUtils.isAutoSaveSameDirectory() ? 
                                 saveDirectory : AutoSaveUtils.getAutoSaveDirectory();
            autoSaveFile = new File(autoSaveDir, autoSaveFilename);
        } else {
            autoSaveFile = null;
        }
        return autoSaveFile;
    }
    
    /**
     * Given a filename and a directory, translates the bufferName to the
     * associated autoSaveFilename.  If both are the same, returns null.
     *
     @see #isAutoSaveFilename
     */
     public static File translateToAutoSaveFile(String filename, String directory) {
        // Checked only when assertions are enabled; otherwise a null directory makes File resolve
        // the filename on its own.
        assert directory != null;
        File originalFile = new File(directory, filename);
        String autoSaveFilename = getAutoSaveFilename(filename);
        String saveDir = AutoSaveUtils.isAutoSaveSameDirectory() ? 
                         directory : AutoSaveUtils.getAutoSaveDirectory();
        File autoSaveFile = new File(saveDir, autoSaveFilename);
        // Null means the autosave name would overwrite the original, e.g. in replace mode with the
        // default extension, "x.asv" in the same directory maps to "x.asv" itself.
        return originalFile.equals(autoSaveFile) ? null : autoSaveFile;
    } 
    
     /**
      * Uses current prefs to determine what the autosave filename
      * should be.
      */
    private static String getAutoSaveFilename(String filename) {
        assert filename != null;
        String autoSaveFilename;
        // In replace mode "foo.m" → "foo.asv", "a.b.c" → "a.b.asv", and a name with no dot such as
        // "README" → "README.asv". Append mode keeps the whole name: "foo.m" → "foo.m~" with the
        // default append extension.
        if (isAutoSaveExtensionReplaced()) {
            // Remove the dot-ext from the filename.
            int index = filename.lastIndexOf(".");
            if (index != -1)
                filename = filename.substring(0, index);
            autoSaveFilename = filename + "." + getAutoSaveReplaceExt();
        } else {    
            autoSaveFilename = filename + getAutoSaveAppendExt();
        }
        return autoSaveFilename;
    }

    public static String getUnableToMakeAutosaveDirMessage() {
        return sRes.getString("msg.AutoSaveMakeDirs");
    }


    /**
     * Package-private lookup into the same bundle; AutoSaveTimer uses it for its status text.
     */
    static String intlString(String key) {
        return sRes.getString(key);
    }

    /**
     * Gated on the autosave on flag rather than the untitled flag, and returns null when autosave
     * is off. Unlike the File-returning methods, it builds a path string and adds a separator when
     * the directory lacks one, e.g. "/home/u" and "foo.m" give "/home/u/foo.asv" in same-directory
     * replace mode.
     */
    public static String getAutoSaveFilename(String dir, String filename){
        String filePath=null;
        if (isAutoSaveOn()) {
            String autoSaveFilename = getAutoSaveFilename(filename);
            String parentDir = isAutoSaveSameDirectory() ?
                dir : getAutoSaveDirectory();
            if (!parentDir.endsWith(File.separator))
                parentDir = parentDir + File.separator;
            filePath = parentDir + autoSaveFilename;
        }
        return filePath;
    }

    /**
     * Returns true if the given filename is an autosave filename.
     *
     @see #translateToAutoSaveFile
     */
    public static boolean isAutoSaveFilename(String filename) {
        // Checks only the suffix. In replace mode "foo.asv" matches but "fooasv" does not, because
        // the dot is required; in append mode any name ending in the append extension matches.
        if (AutoSaveUtils.isAutoSaveExtensionReplaced()) {
            return filename.endsWith("." + AutoSaveUtils.getAutoSaveReplaceExt());
        } else {
            return filename.endsWith(AutoSaveUtils.getAutoSaveAppendExt());
        }
    }

    /**
     * One listener is added for each of eight keys. The delete-files key is not among them;
     * AutoSaveTimer reads that key directly when an implementor is removed.
     */
    static void registerForAutosavePreferences(PrefListener prefsListener) {
        Prefs.addListener(prefsListener, EDITOR_PREFS_PREFIX+AUTO_SAVE_ON);
        Prefs.addListener(prefsListener, EDITOR_PREFS_PREFIX+AUTO_SAVE_INT);
        Prefs.addListener(prefsListener, EDITOR_PREFS_PREFIX+AUTO_SAVE_UNTITLED);
        Prefs.addListener(prefsListener, EDITOR_PREFS_PREFIX+AUTO_SAVE_SAME_DIRECTORY);
        Prefs.addListener(prefsListener, EDITOR_PREFS_PREFIX+AUTO_SAVE_DIRECTORY);
        Prefs.addListener(prefsListener, EDITOR_PREFS_PREFIX+AUTO_SAVE_REPLACE_EXTENSION);
        Prefs.addListener(prefsListener, EDITOR_PREFS_PREFIX+AUTO_SAVE_REPLACE_EXT);
        Prefs.addListener(prefsListener, EDITOR_PREFS_PREFIX+AUTO_SAVE_APPEND_EXT);
    }
    /* Defaults */
    private static final boolean DEFAULT_AUTO_SAVE_ON=true;
    private static final int DEFAULT_AUTO_SAVE_INTERVAL=5;
    private static final String DEFAULT_REPLACE_EXT="asv";
    private static final String DEFAULT_APPEND_EXT="~";
    private static final boolean DEFAULT_SAVE_UNTITLED_ON=false;
    // Always "true" (replace extension with .ext) on any operating system except Unix where its "false" (append '~' to tail).
    private static final boolean DEFAULT_EXTENSION_REPLACED=!PlatformInfo.isUnix();
    private static final boolean DEFAULT_SAME_DIR=true;
    private static final String DEFAULT_AUTO_SAVE_DIR="";
    /**
     * Default for the delete-files key read by isAutoSaveDeleteFilesOn.
     */
    private static final boolean DEFAULT_DELETE_ON_EXIT=true;
    
    /**
     * Obviously, to be used with extreme caution.
     */
    public static void restoreDefaultValues(){
        // Writes the same defaults the getters fall back on, with the on flag last as in
        // setAutoSaveOptions; untitled saving is reset with a literal false.
        setAutoSaveUntitled(false);
        setAutoSaveExtensionReplaced(DEFAULT_EXTENSION_REPLACED);
        setAutoSaveReplaceExt(DEFAULT_REPLACE_EXT);
        setAutoSaveAppendExt(DEFAULT_APPEND_EXT);
        setAutoSaveSameDirectory(DEFAULT_SAME_DIR);
        setAutoSaveDirectory(DEFAULT_AUTO_SAVE_DIR);
        setAutoSaveIntervalInMinutes(DEFAULT_AUTO_SAVE_INTERVAL);
        setAutoSaveDeleteFiles(DEFAULT_DELETE_ON_EXIT);
        setAutoSaveOn(DEFAULT_AUTO_SAVE_ON);
    }
}
