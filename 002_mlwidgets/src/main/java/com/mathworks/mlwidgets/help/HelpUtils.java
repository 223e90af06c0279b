/*
 * Finds help files on disk. Map files are tried in three places. Input files prefer a student
 * variant in the student edition, and a Japanese help tree falls back to the standard one. The
 * class also gives a locale flag, fixed at class load, and strings from a resource bundle.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * @hidden  
 */
public class HelpUtils {
    
    /**
     * Read once when the class loads, so a later Locale.setDefault has no effect here.
     */
    private static boolean sIsJapanese = Locale.getDefault().getLanguage().equals("ja");      
    
    private final static String RESDIR = "com.mathworks.mlwidgets.help.resources.";
    
    static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR+"RES_HelpInfo");    
    
    
    /**
     * Example with prefix P and name "foo": first P+"foo.map", then P+"foo/foo.map", then
     * docroot+"/mapfiles/foo.map". The last candidate is returned even if that file does not
     * exist.
     */
    public static String getMapfileName( String pProductShortName, String pFileName ) {
        String locationPrefix = HelpInfo.getHelpLocationForShortName( pProductShortName );
		String result = locationPrefix + pFileName + ".map";
		
		// look for the mapfile at help/toolbox/<product>/<map>.map
		if ( ! new File( result ).exists() ) {
		    result = locationPrefix + pFileName + "/" + pFileName + ".map";
		}
		
		// fall back on the help/mapfiles directory
		if ( ! new File( result ).exists() ) {
		    result = MLHelpServices.getDocRoot() + "/mapfiles/" + pFileName + ".map";
		}
               
		return result;
    }
    
    public static boolean isJapanese() {
        return sIsJapanese;
    }
    
    /**
     * Returns null when no candidate exists. The Japanese retry swaps only the first "/jhelp/" for
     * "/help/" and runs only if the first lookup found nothing.
     */
    public static String getInputFilename(String pLocationPrefix,
        String pInputFileName, String pStudentInputFileName) {
        String result = getRegularOrStudentInputFilename(
            pLocationPrefix + pInputFileName,
            pLocationPrefix + pStudentInputFileName);
        if (isJapanese() && result == null &&
            pLocationPrefix.indexOf("/jhelp/") != -1) {
            String replaceStr =
                pLocationPrefix.replaceFirst("/jhelp/", "/help/");
            result = getRegularOrStudentInputFilename(
                replaceStr + pInputFileName,
                replaceStr + pStudentInputFileName);
        }
        return result;
    }
    
    /**
     * The student file wins only in the student edition and only if it exists. Otherwise the
     * regular file is used if present, or null is returned.
     */
    private static String getRegularOrStudentInputFilename(
        String pInputFileName, String pStudentInputFileName) {
        String result = null;
        if (Matlab.isStudentVersion() && pStudentInputFileName != null) {
            if (new File(pStudentInputFileName).exists()) {
                result = pStudentInputFileName;
            }
        }
        if (result == null) {
            if (new File(pInputFileName).exists()) {
                result = pInputFileName;
            }
        }
        return result;
    }
    
    public static String getLocalizedString(String pKey) {
        // ResourceBundle.getString throws MissingResourceException for an unknown key.
        return sRes.getString(pKey);
    }

}
