/*
 * Four property access levels, each returning its matching property icon through getIcon, so a
 * property's get or set access can be shown as an icon.
 */
package com.mathworks.mlwidgets.array.mcos;

import com.mathworks.common.icons.VariableIcon;

import javax.swing.Icon;

public enum Access {
    PUBLIC {
        @Override
        public Icon getIcon() {
            return VariableIcon.PROPERTY_PUBLIC.getIcon();
        }
    }, PROTECTED {
        @Override
        public Icon getIcon() {
            return VariableIcon.PROPERTY_PROTECTED.getIcon();
        }
    }, PRIVATE {
        @Override
        public Icon getIcon() {
            return VariableIcon.PROPERTY_PRIVATE.getIcon();
        }
    }, ACCESSLIST {
        @Override
        public Icon getIcon() {
            return VariableIcon.PROPERTY_ACESSLIST.getIcon();
        }
    };
    
    /**
     * Every constant overrides this, so a new constant added without a body fails to compile.
     */
    public abstract Icon getIcon();
}
