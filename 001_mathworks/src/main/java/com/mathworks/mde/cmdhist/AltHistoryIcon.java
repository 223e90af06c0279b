/*
 * Names eight icons, four plain images and their four selected variants, and ties each to a PNG
 * file name so the image can be loaded for a constant on request.
 */
package com.mathworks.mde.cmdhist;

import com.mathworks.common.icons.IconContainer;
import com.mathworks.common.icons.IconEnumerationUtils;

import javax.swing.ImageIcon;

enum AltHistoryIcon
    implements IconContainer
{
    //
    // == Type declarations ================================================
    //
    
    CASE_SENSITIVE("case_sensitive.png"),
    CASE_SENSITIVE_SELECTED("case_sensitive_selected.png"),
    MATCH_ANYWHERE("match_anywhere.png"),
    MATCH_ANYWHERE_SELECTED("match_anywhere_selected.png"),
    MATCH_BEGINNING("match_beginning.png"), 
    MATCH_BEGINNING_SELECTED("match_beginning_selected.png"),
    FILTER("filter.png"),
    FILTER_SELECTED("filter_selected.png");

    //
    // == Private data members =============================================
    //
    
    private final String fName;
    
    //
    // == Constructors =====================================================
    //
    
    AltHistoryIcon(final String name)
    {
        fName = name;
    }
    
    //
    // == Other methods ====================================================
    //

    /** Returns the icon associated with this enumerated value. */
    public ImageIcon getIcon()
    {
        // Each call goes back to IconEnumerationUtils with the shared resource folder, this
        // constant's file name and the class loader of this enum, so the file must sit in that
        // folder on the same class path.
        return IconEnumerationUtils.getIcon("/com/mathworks/mde/cmdhist/resources",  //NOI18N
                                            fName,
                                            AltHistoryIcon.class.getClassLoader());
    }
}
