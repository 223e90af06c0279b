/*
 * Provides a keyboard-shortcut entry field, based on the JIDE ShortcutField, that accepts up to
 * three keystrokes and shows them through KeyStrokeUtils. typeKeyBinding loads an existing binding
 * and sets the allowed keystroke count to that binding's length. While it does this, focus
 * requests on the inner text field are ignored. The inner CustomOverlayTextField sends each key
 * event to the TabActionHandler first, records Ctrl+Tab as a keystroke instead of moving focus,
 * and claims Tab for itself. A right mouse click opens the field's context menu.
 */
package com.mathworks.mlwidgets.prefs.binding;

import com.jidesoft.shortcut.KeyboardShortcut;
import com.jidesoft.shortcut.ShortcutField;
import com.jidesoft.swing.OverlayTextField;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.ControlKeyOverride;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.PopupListener;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Displays revised keyboard shortcut field.
 */
public class CustomShortcutField extends ShortcutField
{
    static final String SHORTCUT_FIELD_ACC_NAME = "Field for typing keyboard shortcut";
    /**
     * True only while typeKeyBinding runs; during that time requestFocus on the inner text field
     * is ignored.
     */
    private boolean fIgnoreFocusRequest = false;
    private final TabActionHandler fTabActionHandler;

    public CustomShortcutField(KeyStrokeList binding,
                               TabActionHandler tabActionHandler)
    {
        super(1);
        fTabActionHandler = tabActionHandler;
        setIcon(MiscellaneousIcon.KEYBOARD_KEY_WITH_DROPDOWN.getIcon());
        getAccessibleContext().setAccessibleName(SHORTCUT_FIELD_ACC_NAME);
        // Three is also the largest multi-stroke binding typeKeyBinding accepts, per its
        // assertion.
        setMaximumAllowedKeystrokes(3);
        getTextField().setOpaque(false);
        typeKeyBinding(binding);
    }


    protected void initComponent()
    {
        // Captures the context-menu keystroke before super.initComponent runs and restores it
        // afterward, so whatever the superclass sets there is replaced.
        KeyStroke contextMenuKeyStroke = getContextMenuKeyStroke();
        super.initComponent();
        setContextMenuKeyStroke(contextMenuKeyStroke);
    }


    public void setNextFocusableComponent(Component aComponent)
    {
        super.setNextFocusableComponent(aComponent);
        // Gives the inner text field the same next component, so focus traversal that starts
        // inside the text field goes to the same place.
        getTextField().setNextFocusableComponent(aComponent);
    }


    protected JTextField createTextField()
    {
        return new CustomOverlayTextField();
    }


    /**
     * {@inheritDoc}
     */
    protected KeyboardShortcut createKeyboardShortcut()
    {
        return new CustomKeyboardShortcut();
    }


    /**
     * Clears the field, sets the allowed count to the binding's length, and then adds each
     * keystroke. A single-stroke binding allows 1 and a two-stroke binding allows 2. A null
     * binding leaves the field empty and keeps the previous allowed count.
     */
    void typeKeyBinding(KeyStrokeList binding)
    {
        fIgnoreFocusRequest = true;
        clearShortcut();
        if (binding != null) {
            if (!binding.isMultiStroke()) {
                setAllowedKeystrokes(1);
            }
            else {
                assert binding.getKeyStrokes().size() <= 3 : "GUI doesn't support multi-stroke keybindings with more than 3 strokes";
                setAllowedKeystrokes(binding.getKeyStrokes().size());
            }
            // Raw cast so that each element can be treated as a KeyStroke.
            for (KeyStroke keyStroke : (List<KeyStroke>) (List) binding.getKeyStrokes()) {
                addKeyStroke(keyStroke);
            }
        }
        fIgnoreFocusRequest = false;
    }


    private class CustomOverlayTextField extends OverlayTextField implements ControlKeyOverride
    {
        private CustomOverlayTextField()
        {
            // By default, ctrl-tab to switch to next to the next component
            // when a field is active, so disabling this for ctrl-tab and instead passing this event
            // to the field itself
            final String customCtrlTab = "custom-ctrl-tab";
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
                                                                            KeyEvent.CTRL_MASK),
                                                     customCtrlTab);
            getActionMap().put(customCtrlTab, new MJAbstractAction()
            {
                public void actionPerformed(final ActionEvent event)
                {
                    final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
                                                                       KeyEvent.CTRL_MASK);
                    // Records Ctrl+Tab as part of the shortcut being typed.
                    addKeyStroke(keyStroke);
                }
            });
            setColumns(10);
            addMouseListener(new PopupListener()
            {
                public void showPopup(final MouseEvent event)
                {
                    // Opens the outer field's context menu on a popup mouse gesture.
                    CustomShortcutField.this.showContextMenu();
                }
            });
        }


        public void requestFocus()
        {
            // Skipped while a binding is being loaded programmatically.
            if (!fIgnoreFocusRequest) {
                super.requestFocus();
            }
        }


        protected void processKeyEvent(final KeyEvent e)
        {
            // The handler sees each key event first; if it consumes the event, the field's normal
            // key processing is skipped.
            fTabActionHandler.handleKeyEvent(e);
            if (!e.isConsumed()) {
                super.processKeyEvent(e);
            }
        }


        public boolean wantKey(final KeyStroke keyStroke,
                               final Component component)
        {
            // Claims only the Tab key, and only when it is aimed at this text field; every other
            // key or component returns false.
            return (component == this && keyStroke.getKeyCode() == KeyEvent.VK_TAB);
        }
    }

    private static class CustomKeyboardShortcut extends KeyboardShortcut
    {
        public String toString()
        {
            // Shows the keystrokes in the same format KeyStrokeUtils uses for the conflict table.
            return KeyStrokeUtils.translateKeyStrokes(new KeyStrokeList(getKeyStrokes()));
        }
    }
}
