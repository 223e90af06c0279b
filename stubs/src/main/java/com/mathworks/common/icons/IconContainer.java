// Stand-in for the platform's icon sets (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

public interface IconContainer {
    javax.swing.Icon getIcon();
}
