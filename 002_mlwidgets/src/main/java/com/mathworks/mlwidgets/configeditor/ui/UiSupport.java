/*
 * Declares what a UI needs per object type E: display name, icon, font, tooltip, details editor,
 * action name and help key.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import java.awt.Font;

import javax.swing.Icon;

public interface UiSupport<E> {
    String getDisplayName(E obj);

    Icon getIcon(E obj);

    Font getFont(Font x, E obj);

    String getActionName();

    String getTooltip(E obj);

    ComponentDetailsEditor<E> createEditorComponent();

    String getHelpKey();
}
