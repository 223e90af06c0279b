/*
 * Maps an access-level string to one of three levels, each tied to an icon image on the classpath.
 */
package com.mathworks.mlwidgets.array.mcos;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public enum Access {
    PUBLIC("property_public.png"),
    PROTECTED("property_protected.png"),
    PRIVATE("property_private.png");
    
    private String fResourceLocation;
    private static final String RESDIR =
    "/com/mathworks/mlwidgets/array/resources/";

    private Access(String resourceLocation) {
        fResourceLocation = resourceLocation;
    }

    public static Access getInstance(String access) {
        if ("public".equals(access)) {
            return PUBLIC;
        }
        if ("protected".equals(access)) {
            return PROTECTED;
        }
        // Any other string, including null, falls through to PRIVATE.
        return PRIVATE;
    }

    /**
     * Builds a new ImageIcon on each call, from the resource directory joined with this level's
     * file name.
     */
    public Icon getIcon() {
        return new ImageIcon(Access.class.getResource(RESDIR +
                                                      fResourceLocation));
    }
}
