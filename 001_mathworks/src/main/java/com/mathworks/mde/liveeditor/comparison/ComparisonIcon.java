/*
 * Lists the comparison icons, each holding a local name. getIcon resolves that name through
 * IconEnumerationUtils against the fixed comparison icon resource folder.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.common.icons.IconContainer;
import com.mathworks.common.icons.IconEnumerationUtils;

import javax.swing.ImageIcon;

/**
 * Icons used by LiveEditor comparison.
 */
public enum ComparisonIcon implements IconContainer {
    ACCEPT("merge_24"),
    UNDO("undo_24"),
    /**
     * The lone semicolon ends the constant list so that fields and methods can follow.
     */
    ;
    
    private final String localName;
    
    private static final String ICONS = "/com/mathworks/mde/liveeditor/comparison/resources/icons/";
    
    ComparisonIcon(final String localName) {
        this.localName = localName;
    }
    
    @Override
    public ImageIcon getIcon() {
        return IconEnumerationUtils.getIcon(ICONS, localName, true);
    }
}
