package com.mathworks.mlwidgets.util.productinfo;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.jmi.Matlab;

import java.awt.MediaTracker;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This class represents an icon which belongs to a {@link ProductItem}.
 * 
 */
public class ProductIcon {
	private final static String UNKNOWN = "UNKNOWN";
    /**
     * Shared cache keyed by resolved path, or by UNKNOWN for the fallback icon; failed loads are
     * not cached.
     */
    private static Map<String, Icon> sIconMap = new HashMap<String, Icon>();
    
    private static MatlabDependencyProvider sDependencyProvider = new DefaultDependencyProvider();
    
    /***********************************************************************************************
     * CONSTRUCTOR
     **********************************************************************************************/
    private ProductIcon() { }

    /**
     * Gets an icon for the specified icon name.
     */
    public static Icon getIcon(String iconName) {
    	return getIcon(iconName, getDependencyProvider().matlabRoot());
    }

    /**
     * Gets an icon for the specified icon name; a full path to the icon is
     * expected in order for a match to be found.
     */
    public static ImageIcon getIcon(String iconName, String matlabRootPath) {
    	ImageIcon icon = findIcon(iconName, matlabRootPath);
    	if (icon == null) {
    		icon = getUnknownIcon();
    	}
        return icon;
    }
    
    private static ImageIcon findIcon(String iconName, String matlabRootPath) {
        iconName = resolveImageName(iconName);
        // Cache hits skip both common-icon lookup and disk loads.
        if (sIconMap.containsKey(iconName))
            return (ImageIcon) sIconMap.get(iconName);
        
        // Takes the text after the last slash or backslash, so both separator styles work; a name
        // with no separator is used whole.
        String shortname = iconName.substring(Math.max(iconName.lastIndexOf('/'), iconName.lastIndexOf('\\'))+1);
        ImageIcon toReturn;
        if (IconEnumerationUtils.isValidCommonKey(shortname)) {
        	toReturn = IconEnumerationUtils.findCommonIcon(shortname);
        	sIconMap.put(iconName, toReturn);
        }
        else {
        	toReturn = new ImageIcon(iconName);
        	if (toReturn.getImageLoadStatus() != MediaTracker.COMPLETE){
                //try absolute path (but relative to MATLABROOT)
                String abspathname = matlabRootPath + "/" + iconName;
                toReturn = new ImageIcon(abspathname);
                if (toReturn.getImageLoadStatus() == MediaTracker.COMPLETE) {
                	// Cached under the combined path, not the requested name, so the same request
                	// reloads from disk each time.
                	sIconMap.put(abspathname, toReturn);
                }
                else {
                	// Returning null lets getIcon substitute the unknown icon; the description is
                	// not set.
                	return null;
                }
            } else {
                sIconMap.put(iconName, toReturn);
            }
        }

        // The short name becomes the icon description, also on cache-missed common icons.
        toReturn.setDescription(shortname);

        return toReturn;
    }
    
    private static String resolveImageName(String iconName) {
        String rv = iconName;
        
        // Strips one trailing slash or backslash before adding the platform separator, so the root
        // never ends with a doubled separator.
        String mlroot = getDependencyProvider().matlabRoot().replaceFirst("[\\\\/]$", "") + File.separator;
        
        //$toolbox is an alias for the real toolbox directory
        if (rv.startsWith("$toolbox")) {
        	// Drops only the dollar sign, so "$toolbox/x" becomes root plus "toolbox/x".
        	rv = mlroot + rv.substring(1);
		}
        
        if (rv.startsWith("$matlabroot")) {
            // Removes the "$matlabroot" prefix and one following separator before joining onto the
            // root.
            String relpath = rv.replaceFirst("^\\$matlabroot[\\/]", "");
            rv = mlroot + relpath;
        }
        
        return rv;
    }
    
    /**
     * Loads and gets the "Unknown" icon
     * @return an icon representing the "Unknown" icon
     */
    public static ImageIcon getUnknownIcon() {
        if (sIconMap.containsKey(UNKNOWN))
            return (ImageIcon) sIconMap.get(UNKNOWN);
        String unknownImagePath = getDependencyProvider().getUnknownImagePath();
        
        // If the unknown image itself fails to load, null is cached under UNKNOWN and returned on
        // every later call.
        ImageIcon toReturn = findIcon(unknownImagePath, getDependencyProvider().matlabRoot());
        sIconMap.put(UNKNOWN, toReturn);
        return toReturn;
    }
    
    public static interface MatlabDependencyProvider {
    	/**
    	 * Gets the MATLAB root path.
    	 * @return a String containing MATLAB root
    	 */
    	public abstract String matlabRoot();
    	/**
    	 * Gets the path to the unknown MATLAB icon.
    	 * @return a String containing the unknown icon path
    	 */
    	public abstract String getUnknownImagePath();
    }
    
    public static class DefaultDependencyProvider implements MatlabDependencyProvider {
    	private static final String UNKNOWN_IMAGE_PATH = "$toolbox/matlab/icons/unknownicon.gif";

		public String matlabRoot() {
			return Matlab.matlabRoot();
		}

		public String getUnknownImagePath() {
			return UNKNOWN_IMAGE_PATH;
		}
    	
    }
    
    /**
     * Replaces how the root and fallback path are obtained; the icon cache is not cleared here.
     */
    static void setDependencyProvider(MatlabDependencyProvider provider)  {
    	sDependencyProvider = provider;
    }
    
    private static MatlabDependencyProvider getDependencyProvider() {
    	return sDependencyProvider;
    }

    private static void clear() {
    	sIconMap.clear();
    }
}
