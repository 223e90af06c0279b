/*
 * Holds one node of the demo tree, either a section or a demo entry, with its own child list and a
 * link to its parent. getProductType and getProduct fall back to the parent when this node has no
 * value, so a node can inherit them from further up the chain. getFilename resolves the relative
 * filename against the XML file's folder through DemoInfoUtils. The icon is loaded from disk as
 * soon as setIconName is called.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.jmi.Matlab;

import java.awt.MediaTracker;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;

public class DemoTreeItem implements com.mathworks.mlwidgets.help.DemoInfoItem 
{
    private String fType;
    private String fRelativeFilename;
    private String fFilename;
    private String fXmlFilename;
    private String fSource;
    private String fCallback;
    private String fTextDescription;
    private String fLabel;
    private String fProduct;
    private ImageIcon fIcon;
    private final static String sUnknownImagePath = "$toolbox/matlab/icons/unknownicon.gif";
    private DemoTreeItem fParent;
    private String fProductType;

    /**
     * Stays null until the first child is added, so getChildren returns null for a leaf.
     */
    private List<DemoTreeItem> fChildren;

    protected void setType(String type) {
        fType = type;
    }
    public String getType() {
        return fType;
    }
    protected void setProductType(String product) {
        fProductType = product;
    }
    /**
     * A null or blank type defers to the parent. For example, "  " under a parent typed "Toolbox"
     * returns "Toolbox", while a root with no type returns "".
     */
    public String getProductType() {
        if ( fProductType == null || fProductType.trim().length() == 0 ) {
            if (getParent() != null) {
                return getParent().getProductType();
            }
            else {
                return "";
            }
        } else {
            return fProductType;
        }
    }    
    public void setRelativeFilename(String filename) {
        fRelativeFilename = filename;
    }
    public String getRelativeFilename() {
        return fRelativeFilename;
    }
    public final String getFilename() 
    {
        final String currentLocale = Locale.getDefault().getLanguage();
        return getFilename(currentLocale);
    }
    public final String getFilename(final String locale)
    {
        // A null or empty relative filename is returned unchanged and never resolved.
        if(getRelativeFilename() == null || getRelativeFilename().length() == 0)
        {
            return getRelativeFilename();
        } 
        else 
        {
                // The first resolved path is cached, so later calls return it whatever locale they
                // pass; calling getFilename("ja") after getFilename() returns the first result.
                if (fFilename == null)
                {
                    fFilename = DemoInfoUtils.getAbsolutePath(getXmlFilename(), getRelativeFilename(), locale);
                }
                return fFilename;
        }
    }
    
    protected void setXmlFilename(String filename) {
        fXmlFilename = filename;
    }
    public String getXmlFilename() {
        return fXmlFilename;
    }
    
    protected void setSource(String source) {
        fSource = source;
    }
    public String getSource() {
        return fSource;
    }
    
    protected void setCallback(String callback) {
        fCallback = callback;
    }
    public String getCallback() {
        return fCallback;
    }
    protected void setTextDescription(String description) {
        fTextDescription = description;
    }
    public String getTextDescription() {
        return fTextDescription;
    }
    protected void setLabel(String label) {
        fLabel = label;
    }
    public String getLabel() {
        return fLabel;
    }
    protected void setProduct(String product) {
        fProduct = product;
    }
    public String getProduct() {
        // Only null defers to the parent here; an empty string is returned as is.
        if (fProduct == null) {
            if (getParent() != null) {
                return getParent().getProduct();
            } else {
                return null;
            }
        } else {
            return fProduct;
        }
    }
    
    protected void setIconName(String icon) {
        fIcon = loadIcon(icon);
    }
    public ImageIcon getIcon() {
        return fIcon;
    }
    
    /**
     * Also appends this item to the parent's child list. A null parent throws
     * NullPointerException.
     */
    public void setParent(DemoTreeItem parent) {
        fParent = parent;
        fParent.addChild(this);
    }
    public DemoTreeItem getParent() {
        return fParent;
    }

    private void addChild(DemoTreeItem child) {
        if (fChildren == null) {
            fChildren = new ArrayList<>();
        }
        fChildren.add(child);
    }
    public List getChildren() { 
        return fChildren;
    }
    
    public String toString() { 
        return getLabel(); 
    } 
    /**
     * A name starting with "$toolbox" has every '$' turned into '/' and the MATLAB root prefixed,
     * so "$toolbox/matlab/icons/foldericon.gif" becomes root +
     * "/toolbox/matlab/icons/foldericon.gif". A fixed default root is used when MATLAB is
     * unavailable, and a null name yields no icon.
     */
    private ImageIcon loadIcon(final String iconName) {
        String matlabRoot = "S:/A/matlab";
        if (Matlab.isMatlabAvailable()) {
            matlabRoot = Matlab.matlabRoot();
        }
        String correctName = iconName;
        if (correctName == null) {
           return null;
        }
        if (correctName.startsWith("$toolbox")) {
            correctName = matlabRoot+iconName.replace('$','/');
        }
        ImageIcon result = new ImageIcon(correctName);
        // An incomplete load falls back to the unknown icon under the same root. The status of
        // that second load is not checked.
        if (result.getImageLoadStatus() != MediaTracker.COMPLETE) {
           correctName = sUnknownImagePath.replace('$','/');
           correctName = matlabRoot+correctName;
           result = new ImageIcon(correctName);
        }
        return result;
    }
}
