/*
 * Checks a proposed file name against the characters the current platform forbids, returning a
 * localized error message on the first bad character, or null when the name passes.
 */
package com.mathworks.mlwidgets.util;

import com.mathworks.util.PlatformInfo;

import java.util.ResourceBundle;

public class UIFileUtils {

	//resource 
	private static ResourceBundle sRes 
	= ResourceBundle.getBundle("com.mathworks.mlwidgets.util.resources.RES_UIFileUtils");

	public static String validateNameChars(String sFileName){

		if (PlatformInfo.isWindows()){
            String invalidChars="\"*:<>?\\|";
            for (int i = 0; i<sFileName.length(); i++){
                if (invalidChars.indexOf(sFileName.charAt(i)) >= 0){
                    return sRes.getString("error.invalidchar.win");
                }
            }

        }else if (PlatformInfo.isUnix() || PlatformInfo.isMacintosh() || PlatformInfo.isLinux()){
            if (sFileName.contains("/")){
                return sRes.getString("error.invalidchar.unix");

            }
        }
		// Null means the name is valid; a platform matched by neither branch also gets null, so
		// any name passes there.
		return null;
		
	}
}
