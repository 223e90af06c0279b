package com.mathworks.mlwidgets.configeditor.ui;

import java.awt.Font;

import javax.swing.Icon;

/**
 * Provides support for RunConfigurationEditor's UI needs.
 *
 * @param <E>
 *            the type of object that is of interest to the
 *            RunConfigurationEditor.
 */
public interface UiSupport<E> {

    /**
     * Provides a friendly name for display of the provided object and the types
     * that are derived from it.
     * 
     * @param o
     *            a thing of interest to RunConfigurationplugins.
     * @return a display name for the given object.
     */
    String getDisplayName(E o);

    /**
     * Provides the icon to be displayed next to this representation in the
     * Configuration Explorer and in the Editor's "Type" combo box.
     * 
     * @param o
     *            the object for which an icon is to be returned.
     * @return an icon.
     */
    Icon getIcon(E o);

    /**
     * Provides the font to be used by the Configuration Explorer for the given
     * object.
     * 
     * @param defaultFont
     *            a default font
     * @param o
     *            the given object
     * @return the font that the Configuration Explorer should use when
     *         rendering this type.
     */
    Font getFont(Font defaultFont, E o);

    /**
     * Provides an action string for this representation in the Configuration
     * Explorer's context menu pop-up.
     * 
     * @return action string used by the menu item within the Configuration
     *         Explorer's context menu pop-up
     */
    String getActionString();

    /**
     * A friendly name for creating an object of this type.
     * 
     * @return a User-friendly name for creating an object of this type
     */
    String getActionName();

    /**
     * An error message for when a name has an incorrect extension.
     * 
     * @return an error message for a mismatch
     */
    String getIncorrectExtensionErrorMessage();

    /**
     * An error message for when a name is improper.
     * 
     * @return an error message for a mismatch
     */
    String getInvalidNameErrorMessage();

    /**
     * Provides tooltip text to be used by the Configuration Explorer for the
     * given object.
     * <p>
     * This allows clients to provide a more descriptive tooltip to be used as a
     * hint to the Configuration than a mere call to the object's
     * toString().
     * 
     * @param currentObject
     *            the given object
     * @return tooltip text to be used by the Configuration Explorer to describe
     *         this type.
     */
    String getTooltip(E currentObject);

    /**
     * Creates the UI for editing an object of this type.
     * 
     * @return a new instance of an implementation of a
     *         ComponentDetailsEditor
     */
    ComponentDetailsEditor<E> createEditorComponent();

    /**
     * A string uniquely identifying the help topic associated with this
     * type.
     * 
     * @return the ID string for Help associated with this type.
     */
    String getHelpKey();
}
