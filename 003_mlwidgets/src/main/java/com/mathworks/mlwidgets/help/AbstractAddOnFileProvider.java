/*
 * Lists the MATLAB search path directories that count as add-ons, resolving each entry and
 * dropping those in the installation's toolbox tree or documentation. getSearchPath returns null,
 * not a list, when MATLAB is unavailable or reading the path throws, so null means an unknown set.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocUrlParser;
import com.mathworks.html.ChildUrlRelativizer;
import com.mathworks.html.FileUrl;
import com.mathworks.html.UrlBuilder;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAddOnFileProvider implements AddOnFileProvider {
    public List<File> getSearchPath() {
        if (Matlab.isMatlabAvailable()) {
            try {
                final List<MatlabPath.PathEntry> pathEntries = MatlabPath.getSearchPathEntries();
                final List<File> addOnsContent = new ArrayList<File>();

                for (MatlabPath.PathEntry entry : pathEntries) {
                    File entryFile = entry.getCurrentlyResolvedPath();

                    // Entries are kept in search-path order; a null resolved path passes the
                    // filter and is added as null.
                    if (!isPathUnderToolboxOrHelp(entryFile)) {
                        addOnsContent.add(entryFile);
                    }
                }
                return addOnsContent;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null; // An unknown/undetermined list of add-ons.
        }
    }

    /**
     * True on the first match of three tests: a child of matlabroot/toolbox, a URL the doc parser
     * resolves, or a location under a support package help root; false for null, no MATLAB or no
     * root.
     */
    private static boolean isPathUnderToolboxOrHelp(File pathEntry) {
        // Do not return add-ons under docroot or toolbox

        if (pathEntry != null && Matlab.isMatlabAvailable()) {
            final String matlabRoot = Matlab.matlabRoot();
            if (matlabRoot == null) {
                return false;
            }

            final FileUrl entryUrl = new FileUrl(pathEntry);
            final FileUrl toolboxRootUrl = UrlBuilder.fromFile(new File(matlabRoot)).append(new String[]{"toolbox"}).toUrl();
            final ChildUrlRelativizer toolboxRelativizer = new ChildUrlRelativizer(toolboxRootUrl);

            if (toolboxRelativizer.isChild(entryUrl)) {
                return true;
            }
            
            DocUrlParser docUrlParser = DocCenterDocConfig.getInstance().getDocUrlParser();
            if(docUrlParser.resolve(entryUrl) != null){
                return true;
            }
            
            if(isFileUnderSupportPackage(pathEntry, docUrlParser)){
                return true;
            }
        }
        return false;
    }
    
    private static boolean isFileUnderSupportPackage(File pathEntry, DocUrlParser docUrlParser){
        File currFile = pathEntry;
        if(!currFile.isDirectory()){
           currFile = currFile.getParentFile();
        }
        // Walks up from the entry's directory, testing whether its help subfolder is an alternate
        // doc root; for /a/b/f.m it checks /a/b/help, /a/help and /help, then stops at the
        // filesystem root.
        while(currFile != null) {
            File checkRoot = new File(currFile, "help");
            if( !docUrlParser.isAlternateDocRoot(checkRoot)){
                currFile = currFile.getParentFile();
            }else{
                return true;
            }
        }
        
        return false;
    }
}
