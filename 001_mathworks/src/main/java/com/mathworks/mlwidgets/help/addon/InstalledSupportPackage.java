package com.mathworks.mlwidgets.help.addon;

import com.mathworks.help.helpui.DocSetItemProperties;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.HybridHelpLocation;
import com.mathworks.helpsearch.RelativeHelpLocation;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class InstalledSupportPackage extends InstalledDocSetItem {

    private final String fLegalName;
    private final String fBaseProduct;
    
    /**
     * The constructor is private; instances come only from buildSupportPackage.
     */
    private InstalledSupportPackage(HelpLocation aHelpLoc, String aDisplayName, String aShortName, String aLegalName, String aBaseProduct, File aLocalDocRoot) {
        super(aShortName, aDisplayName, aHelpLoc, aLocalDocRoot);
        
        fLegalName = aLegalName;
        fBaseProduct = aBaseProduct;
    }
    
    /**
     * Throws IllegalStateException when the directory and path from doc root do not line up.
     */
    static InstalledSupportPackage buildSupportPackage(final DocSetItemProperties aDocSetItemProperties, final String aPropertyFileDirectory) throws IllegalStateException {
        final String displayName = aDocSetItemProperties.getDisplayName();
        final String shortName = aDocSetItemProperties.getShortName(); 
        final String legalName = aDocSetItemProperties.getLegalName();
        final String baseProduct = aDocSetItemProperties.getBaseProductShortName();
        final String pathFromDocRoot = aDocSetItemProperties.getPathFromDocRoot();
        final File docRoot = getSupportPackageDocRoot(aPropertyFileDirectory, pathFromDocRoot);
        
        final HelpLocation helpLocation = getHelpLocation(docRoot, pathFromDocRoot);
        
        return new InstalledSupportPackage(helpLocation, displayName, shortName, legalName, baseProduct, docRoot);
    }

    private static HelpLocation getHelpLocation(final File aDocRoot, final String aPathFromDocRoot) {
        // Always true when reached through buildSupportPackage, since getSupportPackageDocRoot
        // never returns null and throws on a null path.
        assert(aDocRoot != null && aPathFromDocRoot != null);
        
        final RelativeHelpLocation relativeHelpLocation = new RelativeHelpLocation(aPathFromDocRoot);
        return new HybridHelpLocation(aDocRoot, relativeHelpLocation);
    }
    
    /**
     * The documentation root is computed from the doccenter.properties file location 
     * and the path from the doc root found inside the doccenter.properties file.
     * @param aPropertyFileDir 
     * @param aPathFromDocRoot
     * @throws IllegalStateException
     */
    private static File getSupportPackageDocRoot(final String aPropertyFileDir, final String aPathFromDocRoot) throws IllegalStateException  {
        if (aPropertyFileDir == null || aPathFromDocRoot == null) {
            throw new IllegalStateException("Cannot create a support package with null directory and/or null path from doc root.");
        }
        
        // Start with the directory containing the doccenter.properties file.
        File docRootGuess = new File(aPropertyFileDir);
        
        // Remove any leading "/" from the path for cross-platform splitting.
        final String[] pathFromDocRootElements = aPathFromDocRoot.replaceFirst("^[\\\\/]", "").split("[\\\\/]", -1);
        
        // Reverse the elements so the top-level directory will be the last in the array.
        Collections.reverse(Arrays.asList(pathFromDocRootElements));
        
        for (String pathElement : pathFromDocRootElements) {
            // Empty parts from doubled or trailing separators are skipped and do not climb a
            // level.
            if (!pathElement.isEmpty()) {
                
                // For each element in the path, verify that it matches the docRootGuess filename:
                //  e.g. path from doc root is "/SupportPackage/helptarget" and
                //  we start with "/.../aMatlabRoot/help/SupportPackage/helptarget",
                //  we verify that "helptarget" == "helptarget" then we move to 
                //  "/.../aMatlabRoot/help/SupportPackage". 
                //  Next, we verify that "SupportPackage" == "SupportPackage" and move to
                //  "/.../aMatlabRoot/help". Note that the leading path element may or may
                //  not be an empty string depending on the path from the doc root.
                if (docRootGuess.getName().equalsIgnoreCase(pathElement)) {
                    // Climbing above the filesystem root gives null, and the next getName on it
                    // would throw NullPointerException.
                    docRootGuess = docRootGuess.getParentFile();
                }
                else {
                    throw new IllegalStateException("Support package directory does not match path from doc root for directory " + aPropertyFileDir + " path " + aPathFromDocRoot);
                }
            }
        }
        
        // With an empty path from doc root, the properties directory itself is the doc root.
        return docRootGuess;
    }
    
    public String getLegalName() {
        return fLegalName;
    }
    
    public String getBaseProduct() {
        return fBaseProduct;
    }
}
