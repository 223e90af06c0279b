// Stand-in for the platform's menus classes (com.mathworks.matlab.api.menus), written from their callers.
package com.mathworks.matlab.api.menus;

public interface MenuContributor<T> {
    default void contribute(com.mathworks.matlab.api.editor.Editor editor, com.mathworks.matlab.api.menus.MenuContext context) {  }
    default void contributeToContextMenu(com.mathworks.matlab.api.editor.Editor editor, com.mathworks.matlab.api.menus.MenuBuilder builder) {  }
    java.lang.Class<com.mathworks.matlab.api.editor.Editor> getContributionTarget();
}
