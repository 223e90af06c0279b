/*
 * Builds one row of a Swing popup list as a panel that shows a label, which can carry a checkbox
 * or radio icon or header styling, with an optional description line beneath it. A click on the
 * label either toggles selection or, for an editable item clicked to the right of the icon area,
 * swaps the label for a text field so the name can be typed. Enter or focus loss commits through
 * saveAndDisableEditor, and Escape cancels; empty text reverts unless blanks are allowed. The
 * description has its own label, field and editor methods that work the same way. Selection, hover
 * ("temporary") selection, name, description and edit-state changes go out to four listener lists.
 * In custom-checkbox mode the icon label and a read-only text field both stay on screen, and
 * editing toggles the field's editability instead of swapping components.
 */
package com.mathworks.mlwidgets.importtool.popuplist;

import com.mathworks.mlwidgets.importtool.ImportToolUtils;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.util.IconUtils;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

public class EditablePopupListItem extends MJPanel {

  /**
   * Loaded once when the class initialises, through getResourceIcon, so they are scaled when
   * resolution scaling is on; checkbox and radio labels switch between these pairs when selection
   * changes.
   */
  static final ImageIcon radioUnselected = getResourceIcon("radio-unchecked.png");
  static final ImageIcon radioSelected = getResourceIcon("radio-checked.png");

  static final ImageIcon checkUnselected = getResourceIcon("checkbox-unchecked.png");
  static final ImageIcon checkSelected = getResourceIcon("checkbox-checked.png");

  /**
   * Hover handlers choose among these: the text cursor over the editable part of a label, the
   * default cursor elsewhere, and the wait cursor whenever fWaitCursorEnabled is set, which
   * overrides both.
   */
  public static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
  public static final Cursor EDIT_CURSOR = new Cursor(Cursor.TEXT_CURSOR);
  public static final Cursor WAIT_CURSOR = new Cursor(Cursor.WAIT_CURSOR);

  public static final Color DEFAULT_BLUE = new Color(0xC5C5C5);
  public static final Color TITLE_COLOR = new Color(17, 74, 125);
  public static final Color DESCRIPTION_COLOR = new Color(64, 64, 64);
  public static final Color SELECTED_PLAIN_COLOR = new Color(187, 230, 255);
  /**
   * Alpha 75 of 255 makes the hover overlay translucent, so the text and icon already painted
   * beneath it stay visible.
   */
  public static final Color TEMPORARY_SELECTED_COLOR = new Color(0, 0, 255, 75);
  public static final Color LINE_HEADER_COLOR = Color.GRAY;

  /**
   * In CJK locales every font is the system UI font; otherwise Arial is sized through
   * ResolutionUtils.scaleSize, and the italic variant marks the text field while a name is being
   * edited.
   */
  public static final Font TITLE_FONT = LanguageUtils.isCJK() ? FontUtils.getSystemUIFont() : new Font("Arial", Font.PLAIN, ResolutionUtils.scaleSize(12));
  public static final Font EDIT_TITLE_FONT = LanguageUtils.isCJK() ? FontUtils.getSystemUIFont() : new Font("Arial", Font.ITALIC, ResolutionUtils.scaleSize(12));
  public static final Font HEADER_FONT = LanguageUtils.isCJK() ? FontUtils.getSystemUIFont() : new Font("Arial", Font.BOLD, ResolutionUtils.scaleSize(11));
  public static final Font DESCRIPTION_FONT = LanguageUtils.isCJK() ? FontUtils.getSystemUIFont() : new Font("Arial", Font.PLAIN, ResolutionUtils.scaleSize(10));
  public static final Font LINE_HEADER_FONT = LanguageUtils.isCJK() ? FontUtils.getSystemUIFont() : new Font("Arial", Font.PLAIN, ResolutionUtils.scaleSize(10));

  // Background of the Item, as it was originally set.
  private Color fDefaultColor;

  /**
   * Indicates whether the temporary selection color should be "active"; that is, the user is hovering directly over the
   * list item with their mouse.
   */
  private boolean fTemporarilySelected;

  /**
   * Guards against re-entrant saving of the name or description editor.
   */
  protected boolean fIsAdjusting = false;

  /**
   * Determines the type of item this is.
   */
  public enum ITEM_TYPE {PLAIN, CHECKBOX, RADIOBUTTON, HEADER, LINE_HEADER}

  /**
   * enableEditor, saveAndDisableEditor and cancelAndDisableEditor report EDITING, SAVED and
   * CANCELED to edit listeners; the description editor methods report the DESCRIPTION_ values the
   * same way.
   */
  public enum EditState {EDITING, SAVED, CANCELED, DESCRIPTION_EDITING, DESCRIPTION_SAVED, DESCRIPTION_CANCELED}

  /**
   * Decides the icon, colours, font and paint style; HEADER and LINE_HEADER items are never
   * editable, never report selected, and their clicks fire no selection event.
   */
  private ITEM_TYPE fType;

  /**
   * Each of the five types assigns this in the constructor, and later code such as setupSize,
   * hasFocus and setEnabled dereferences it without a null check.
   */
  private EditablePopupListItemLabel fLabel;
  /**
   * Outside custom-checkbox mode this field is a child of the panel only while the name is being
   * edited, and isEditing relies on that; in custom-checkbox mode it stays in CENTER all the time.
   */
  private MJTextField fTextField;
  /**
   * Both description components exist only while the description is non-null; setDescription
   * builds new ones on each non-null call and nulls them when given null.
   */
  private EditablePopupListItemLabel fDescriptionLabel;
  private MJTextField fDescriptionTextField;

  // use of fValue is left unspecified for clients to use as they see fit (for example,
  // we may store the checked index in the fValue)
  private Object fValue;

  /**
   * The last committed name; cancel restores the field and label to it, and saveAndDisableEditor
   * returns it as the old name.
   */
  private String fCurrentDisplayName;
  private String fDescription;

  /**
   * Forced to false for header types both here and in setEditable.
   */
  private boolean fIsEditable;
  /**
   * Starts equal to fIsEditable; when true, pressing the description label opens its editor
   * instead of toggling selection.
   */
  private boolean fDescriptionEditable;
  private boolean fIsSelected;
  /**
   * When false, committing an empty name or description cancels the edit instead of saving it.
   */
  private boolean fAllowBlanks;
  private boolean fBlankOnEdit; // If set to true, clicking on an item to edit will clear its text box instead of keeping the string already in there.

  // Flag used to allow client to specify whether they want item to respond to mouse hover or not
  private boolean fHighlightOnHoverEnabled;
  // Indicates whether wait cursor is enabled or not
  private boolean fWaitCursorEnabled;

  /**
   * Each list is notified in the order listeners were added; duplicates are kept because add does
   * no check, and remove drops only the first match.
   */
  private ArrayList<EditablePopupListItemSelectionListener> fSelectionListeners;
  private ArrayList<EditablePopupListItemNameListener> fNameListeners;
  private ArrayList<EditablePopupListItemDescriptionListener> fDescriptionListeners;
  private ArrayList<EditablePopupListItemEditListener> fEditListeners;
  /**
   * Optional extra component placed at EAST by setActionComponent; hovering it keeps the row
   * temporarily selected.
   */
  private Component fActionComponent;
  /**
   * Once disableToolTips clears this, later name updates set tooltips to null; the tooltips set in
   * the constructor stay until the next update.
   */
  private boolean fShowToolTip;

  /**
   * Kept in fields so cleanup can detach exactly these instances from the text fields.
   */
  private KeyAdapter fKeyListener;
  private KeyAdapter fDescKeyListener;
  private FocusAdapter fFocusListener;
  private ActionListener fActionListener;
  private FocusAdapter fDescFocusListener;
  private ActionListener fDescActionListener;
  private MouseAdapter fMouseListener;

  /**
   * Selects the custom-checkbox layout: an icon-only label at WEST and a permanent text field at
   * CENTER.
   */
  private boolean fIsCustomCBField;

  /**
   * The name passed to the constructor; enableTextField clears the field when it still shows this
   * text, so the initial name acts like a placeholder.
   */
  private String fOriginalText;

  /**
   * Delegates with no description, so no description row is built.
   */
  public EditablePopupListItem(String displayName, Object value, ITEM_TYPE type, boolean editable) {
    this(displayName, value, null, type, editable);
  }

  /**
   * Delegates with custom-checkbox mode off.
   */
  public EditablePopupListItem(String displayName, Object value, String description, ITEM_TYPE type, boolean editable) {
    this(displayName, value, description, type, editable, false);
  }

  /**
   * Order matters here: fTextField is created before the type branch because createCheckBoxLabel
   * styles it in custom mode, and fLabel must exist before setupSize and setDescription, which
   * read its size and background.
   */
  public EditablePopupListItem(String displayName, Object value, String description, ITEM_TYPE type, boolean editable, boolean isCustomCBField) {
    fWaitCursorEnabled = false;
    fTemporarilySelected = false;
    fIsEditable = false;
    fDescriptionEditable = false;
    fIsSelected = false;
    fAllowBlanks = false;
    fBlankOnEdit = false;
    fHighlightOnHoverEnabled = true;

    fSelectionListeners = new ArrayList<EditablePopupListItemSelectionListener>();
    fNameListeners = new ArrayList<EditablePopupListItemNameListener>();
    fDescriptionListeners = new ArrayList<EditablePopupListItemDescriptionListener>();
    fEditListeners = new ArrayList<EditablePopupListItemEditListener>();

    fActionComponent = null;
    fShowToolTip = true;
    fCurrentDisplayName = displayName;
    fOriginalText = displayName;
    fValue = value;
    fType = type;

    // The bitwise & on booleans gives the same result as &&, but it evaluates both sides.
    fIsEditable = editable & (fType != ITEM_TYPE.HEADER && fType != ITEM_TYPE.LINE_HEADER);

    // The description starts out exactly as editable as the name.
    fDescriptionEditable = fIsEditable;
    fDescription = description;
    fIsCustomCBField = isCustomCBField;

    setName("ListItem");
    setLayout(new BorderLayout());

    // CustomEditableTextField turns off select-all-on-focus, so the caret and selection set by
    // enableTextField or enableEditor are not replaced when the field gains focus.
    fTextField = new CustomEditableTextField(displayName);
    fTextField.setName("ListItemTextField");
    fTextField.setEditable(true);
    fTextField.setEnabled(true);
    fTextField.setFocusable(true);
    fTextField.setFont(EDIT_TITLE_FONT);

    // A PLAIN item in custom mode gets the checkbox layout with an unchecked icon, but its type
    // stays PLAIN, so clicks change its background rather than its icon.
    if (fType == ITEM_TYPE.PLAIN) {
      if(isCustomCBField) {
        createCheckBoxLabel(displayName, checkUnselected);
      } else {
        fLabel = new EditablePopupListItemLabel(displayName, null, SwingConstants.LEFT);
        setAllBackgrounds(Color.WHITE);
        fLabel.setForeground(TITLE_COLOR);
        fLabel.setFont(TITLE_FONT);
        fLabel.setOpaque(true);
      }
    } else if (fType == ITEM_TYPE.CHECKBOX) {
      createCheckBoxLabel(displayName, checkUnselected);
    } else if (fType == ITEM_TYPE.RADIOBUTTON) {
      fLabel = new EditablePopupListItemLabel(displayName, radioUnselected, SwingConstants.LEFT);
      setAllBackgrounds(Color.WHITE);
      fLabel.setForeground(TITLE_COLOR);
      fLabel.setFont(TITLE_FONT);
      fLabel.setOpaque(true);
    } else if (fType == ITEM_TYPE.HEADER) {
      fLabel = new EditablePopupListItemLabel(displayName, null, SwingConstants.LEFT);
      setAllBackgrounds(DEFAULT_BLUE);
      fLabel.setForeground(Color.WHITE);
      fLabel.setFont(HEADER_FONT);
      fLabel.setOpaque(true);
    } else if (fType == ITEM_TYPE.LINE_HEADER) {
      fLabel = new EditablePopupListItemLabel(displayName, null, SwingConstants.LEFT);
      setAllBackgrounds(Color.WHITE);
      fLabel.setForeground(LINE_HEADER_COLOR);
      fLabel.setFont(LINE_HEADER_FONT);
      fLabel.setOpaque(true);
    }

    // padding around the label
    fLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    fLabel.setName("ListItemLabel");
    addLabelAndTextField();

    // tool tips show the full display name
    fLabel.setToolTipText(displayName);
    setToolTipText(displayName);

    // Sizes the row for the name alone; a non-null description makes setDescription call setupSize
    // again with the description's height added.
    setupSize();

    // add description if given
    setDescription(fDescription);

    // Need to add a mouse listener here for click listeners
    fLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (!isEnabled()) {
          return;
        }

        // The radio icon's width serves as the icon area for every type: an editable item clicked
        // at an x beyond that width starts editing, and a click inside it toggles selection.
        if (fIsEditable && e.getPoint().x > radioSelected.getIconWidth()) {
          enableEditor();
        } else {

          // If it's a radio button, can't unselected it.
          if (fIsSelected && fType == ITEM_TYPE.RADIOBUTTON)
            return;

          if (fIsSelected) {
            fIsSelected = false;
            if (fType == ITEM_TYPE.CHECKBOX)
              fLabel.setIcon(checkUnselected);
            else if (fType == ITEM_TYPE.PLAIN)
              setAllBackgrounds(Color.WHITE);
          } else {
            fIsSelected = true;
            if (fType == ITEM_TYPE.CHECKBOX)
              fLabel.setIcon(checkSelected);
            else if (fType == ITEM_TYPE.RADIOBUTTON)
              fLabel.setIcon(radioSelected);
            else if (fType == ITEM_TYPE.PLAIN)
              setAllBackgrounds(SELECTED_PLAIN_COLOR);
          }

          // Force focus on the fLabel of this item
          // so the save and disable gets called on focus loss
          fLabel.requestFocusInWindow();

          // Header clicks still flip fIsSelected internally, but no event fires and isSelected
          // keeps returning false for them.
          if (fType != ITEM_TYPE.HEADER && fType != ITEM_TYPE.LINE_HEADER)
            fireSelectionChangedEvent();
        }

        validate();
        repaint();
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        if (!isEnabled()) {
          return;
        }

        // fire off the temporary selection
        setTemporarilySelected(true);

        if (!fWaitCursorEnabled) {
          if ((fIsEditable && e.getPoint().x > radioSelected.getIconWidth())) {
            setCursor(EDIT_CURSOR);

            // The label's background is captured once, on the first hover, and never refreshed.
            // The test is an identity comparison, so only the Color.WHITE instance itself turns
            // the label light gray; any other colour, even an equal white, turns it white.
            if (fDefaultColor == null) {
              fDefaultColor = fLabel.getBackground();
            }
            fLabel.setBackground((fDefaultColor == Color.WHITE) ? Color.LIGHT_GRAY : Color.WHITE);
          } else {
            setCursor(DEFAULT_CURSOR);
          }
        } else {
          setCursor(WAIT_CURSOR);
        }

        fLabel.repaint();
      }

      @Override
      public void mouseExited(MouseEvent e) {
        if (!isEnabled()) {
          return;
        }

        setTemporarilySelected(false);

        if (fDefaultColor == null) {
          fDefaultColor = fLabel.getBackground();
        }

        // Non-plain items go back to the captured colour. Plain items copy the panel's background
        // onto the label, because setAllBackgrounds stores the selected colour on the panel, so a
        // selected row keeps its highlight after hover.
        if (fType != ITEM_TYPE.PLAIN)
          setAllBackgrounds(fDefaultColor);
        else
          fLabel.setBackground(getBackground());

        if (!fWaitCursorEnabled) {
          setCursor(DEFAULT_CURSOR);
        } else {
          setCursor(WAIT_CURSOR);
        }

        fLabel.repaint();
      }
    });

    // Enter commits the name and then selects the item; setSelected fires a selection event even
    // if the item was already selected.
    fActionListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        saveAndDisableEditor();
        setSelected(true);
      }
    };
    fTextField.addActionListener(fActionListener);

    // After cancelling, name listeners get equal old and new names, so they learn that editing
    // ended without a change.
    fKeyListener = new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          cancelAndDisableEditor();
          fireNameChangedEvent(fCurrentDisplayName, fCurrentDisplayName);
        }
      }
    };

    fTextField.addKeyListener(fKeyListener);

    // Registered only in custom mode, where a click on the read-only field is what makes it
    // editable.
    fMouseListener = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        enableTextField();
      }
    };

    if(fIsCustomCBField) {
      fTextField.addMouseListener(fMouseListener);
    }

    // Losing focus commits through the same path as Enter; fIsAdjusting absorbs the focus loss
    // that can happen while saveAndDisableEditor itself swaps components.
    fFocusListener = new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent focusEvent) {
        saveAndDisableEditor();
      }
    };
    fTextField.addFocusListener(fFocusListener);
  }

  /**
   * Starts editing in custom mode: the field becomes editable, italic and black, with the caret at
   * the start and focus requested. If it still shows the constructor name it is cleared; otherwise
   * its text is selected. For example, an item made as "Custom" opens empty, but after "abc" is
   * saved it opens with "abc" selected.
   */
  protected void enableTextField() {
    fTextField.setEditable(true);
    fTextField.setFont(EDIT_TITLE_FONT);
    fTextField.setForeground(Color.BLACK);
    fTextField.setCaretPosition(0);
    fTextField.getCaret().setVisible(true);
    fTextField.requestFocus();
    if(fTextField.getText().equals(fOriginalText)) {
      fTextField.setText("");
    } else {
      fTextField.selectAll();
    }
  }

  /**
   * In custom mode the label carries only the icon, and the read-only text field shows the name
   * styled like a label. Otherwise the label carries both the icon and the name.
   */
  protected void createCheckBoxLabel(String displayName, Icon displayIcon) {
    if(fIsCustomCBField) {
      fLabel = new EditablePopupListItemLabel("", displayIcon, SwingConstants.LEFT);
      fTextField.setEditable(false);
      fTextField.setBackground(Color.WHITE);
      fTextField.setBorder(BorderFactory.createEmptyBorder(5, 1,  5, 1));
      fTextField.setFont(TITLE_FONT);
      fTextField.setForeground(TITLE_COLOR);
    } else {
      fLabel = new EditablePopupListItemLabel(displayName, displayIcon, SwingConstants.LEFT);
    }
    setAllBackgrounds(Color.WHITE);
    fLabel.setForeground(TITLE_COLOR);
    fLabel.setFont(TITLE_FONT);
    fLabel.setOpaque(true);
  }

  /**
   * Custom mode adds both components permanently; otherwise only the label is added, and the field
   * is swapped in while editing.
   */
  protected void addLabelAndTextField() {
    if(fIsCustomCBField) {
      add(fLabel, BorderLayout.WEST);
      add(fTextField, BorderLayout.CENTER);
    } else {
      add(fLabel, BorderLayout.CENTER);
    }
  }

  /**
   * Detaches the listeners stored in fields; the description listeners are detached only when a
   * description field exists, which is the only case in which they were created.
   */
  public void cleanup() {
    if (fTextField != null) {
      fTextField.removeKeyListener(fKeyListener);
      fTextField.removeFocusListener(fFocusListener);
      fTextField.removeActionListener(fActionListener);
      fTextField.removeMouseListener(fMouseListener);
    }
    if (fDescriptionTextField != null) {
      fDescriptionTextField.removeKeyListener(fDescKeyListener);
      fDescriptionTextField.removeFocusListener(fDescFocusListener);
      fDescriptionTextField.removeActionListener(fDescActionListener);
    }
  }

  /**
   * Tests whether fTextField is a direct child. In custom mode it always is, so this returns true
   * there even when the field is read-only.
   */
  public boolean isEditing() {
    // Check to see if the text field is a child of this panel.
    if (getComponentCount() > 0) {
      Component[] children = getComponents();
      for (Component child : children) {
        if (child.equals(fTextField)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Takes the name from the label's text before blanking the label. It then shows the current
   * name, or an empty field when fBlankOnEdit is set, with all text selected so typing replaces
   * it.
   */
  private void enableEditor() {
    removeLabel();

    fCurrentDisplayName = fLabel.getText();

    setLabelText("");
    fLabel.setToolTipText(fShowToolTip ? "" : null);
    addTextField();

    if (fBlankOnEdit) {
      fTextField.setText("");
    } else {
      fTextField.setText(fCurrentDisplayName);
    }

    fTextField.selectAll();
    fTextField.requestFocusInWindow();
    // Both focus requests are made; requestFocusInWindow alone may not move focus when the window
    // is not active.
    fTextField.requestFocus();

    validate();
    repaint();

    // Fired after the field is in place, so listeners already see the editing layout.
    fireEditStateChanged(EditState.EDITING);
  }

  /**
   * A no-op in custom mode, where the field is already in CENTER.
   */
  protected void addTextField() {
    if(!fIsCustomCBField) {
      add(fTextField, BorderLayout.CENTER);
    }
  }

  /**
   * A no-op in custom mode, where the icon label must stay at WEST.
   */
  protected void removeLabel() {
    if(!fIsCustomCBField) {
      remove(fLabel);
    }
  }

  /**
   * Does nothing unless isEditing is true. It restores the field and label to fCurrentDisplayName,
   * then removes and re-adds the label so it takes the CENTER slot back from the field.
   */
  public void cancelAndDisableEditor() {
    if (!isEditing()) {
      return;
    }

    fTextField.setText(fCurrentDisplayName);

    setLabelText(fCurrentDisplayName);
    fLabel.setToolTipText(fShowToolTip ? fCurrentDisplayName : null);

    removeTextField();
    removeLabel();
    addLabel();

    validate();
    repaint();

    fireEditStateChanged(EditState.CANCELED);
  }

  /**
   * A no-op in custom mode, where the label never leaves WEST.
   */
  protected void addLabel() {
    if(!fIsCustomCBField) {
      add(fLabel, BorderLayout.CENTER);
    }
  }

  /**
   * Custom mode keeps the field in place and only makes it read-only, hides the caret and restores
   * the label-like font and colour.
   */
  protected void removeTextField() {
    if(!fIsCustomCBField) {
      remove(fTextField);
    } else {
      fTextField.setEditable(false);
      fTextField.getCaret().setVisible(false);
      fTextField.setFont(TITLE_FONT);
      fTextField.setForeground(TITLE_COLOR);
    }
  }

  /**
   * In custom mode the label holds only the icon, so its text is left empty.
   */
  protected void setLabelText(String text) {
    if(!fIsCustomCBField) {
      fLabel.setText(text);
    }
  }

  /**
   * Returns the previous name. fIsAdjusting blocks re-entry, because removing the focused field
   * can fire focusLost, which calls back in here mid-save. With blanks disallowed, empty text
   * cancels and returns the unchanged name. For example, "Var1" edited to "x" returns "Var1" and
   * fires SAVED, then nameChanged("Var1", "x").
   */
  public String saveAndDisableEditor() {
    if (fIsAdjusting) {
      return fCurrentDisplayName;
    }

    fIsAdjusting = true;

    if (fTextField.getText().length() == 0 && !fAllowBlanks) {
      cancelAndDisableEditor();
      fIsAdjusting = false;
      return fCurrentDisplayName;
    }

    String oldName = fCurrentDisplayName;

    fCurrentDisplayName = fTextField.getText();
    setLabelText(fCurrentDisplayName);
    fLabel.setToolTipText(fShowToolTip ? fCurrentDisplayName : null);

    // Label out, field out, then label back in, so the label ends up in CENTER however the
    // components were arranged before.
    removeLabel();
    removeTextField();
    addLabel();

    validate();
    repaint();

    // Cleared before the events fire, so a listener may start and save another edit.
    fIsAdjusting = false;

    fireEditStateChanged(EditState.SAVED);
    fireNameChangedEvent(oldName, fCurrentDisplayName);

    return oldName;
  }

  /**
   * Programmatic entry to editing; ignored for items that are not editable, which always includes
   * headers.
   */
  public void edit() {
    if (fIsEditable) {
      enableEditor();
    }
  }

  /**
   * Fires and repaints even when the value is unchanged; the repaint adds or removes the overlay
   * in both paintComponent methods.
   */
  public void setTemporarilySelected(boolean fTemporarilySelected) {
    this.fTemporarilySelected = fTemporarilySelected;
    fireTemporarySelectionChangedEvent();

    repaint();
  }

  public boolean isTemporarilySelected() {
    return fTemporarilySelected;
  }

  /**
   * Precondition: a non-null description, since the label and field are dereferenced;
   * editDescription calls this without checking. It swaps the label for the field at SOUTH and
   * selects the text.
   */
  private void enableDescriptionEditor() {
    remove(fDescriptionLabel);

    fDescription = fDescriptionLabel.getText();

    add(fDescriptionTextField, BorderLayout.SOUTH);

    if (fBlankOnEdit) {
      fDescriptionTextField.setText("");
    } else {
      fDescriptionTextField.setText(fDescription);
    }
    fDescriptionTextField.selectAll();
    fDescriptionTextField.requestFocusInWindow();
    fDescriptionTextField.requestFocus();

    fireEditStateChanged(EditState.DESCRIPTION_EDITING);
  }

  /**
   * Unlike the name version, this has no editing check; it always restores the saved description
   * and puts the label back at SOUTH.
   */
  private void cancelAndDisableDescriptionEditor() {
    fDescriptionTextField.setText(fDescription);
    fDescriptionLabel.setText(fDescription);

    remove(fDescriptionTextField);
    add(fDescriptionLabel, BorderLayout.SOUTH);

    validate();
    repaint();

    fireEditStateChanged(EditState.DESCRIPTION_CANCELED);
  }

  /**
   * Shares fIsAdjusting with the name editor, so a name save and a description save cannot
   * interleave. Enter reaches here from both the key listener and the action listener.
   */
  private String saveAndDisableDescriptionEditor() {
    if (fIsAdjusting) {
      return fDescription;
    }

    fIsAdjusting = true;

    if (fDescriptionTextField.getText().length() == 0 && !fAllowBlanks) {
      cancelAndDisableDescriptionEditor();
      fIsAdjusting = false;
      return fDescription;

    }

    String oldDescription = fDescription;

    fDescription = fDescriptionTextField.getText();
    fDescriptionLabel.setText(fDescription);

    remove(fDescriptionTextField);
    add(fDescriptionLabel, BorderLayout.SOUTH);

    validate();
    repaint();

    fIsAdjusting = false;

    fireEditStateChanged(EditState.DESCRIPTION_SAVED);
    fireDescriptionChangedEvent(oldDescription, fDescription);

    return oldDescription;
  }

  public void editDescription() {
    enableDescriptionEditor();
  }

  /**
   * Index loops read size() on every pass, so a listener that adds or removes listeners during
   * notification changes which others are called.
   */
  private void fireSelectionChangedEvent() {
    for (int i = 0; i < fSelectionListeners.size(); i++) {
      (fSelectionListeners.get(i)).selectionChanged(this);
    }
  }

  private void fireTemporarySelectionChangedEvent() {
    for (int i = 0; i < fSelectionListeners.size(); i++) {
      (fSelectionListeners.get(i)).temporarySelectionChanged(this);
    }
  }

  private void fireNameChangedEvent(String oldName, String newName) {
    for (int i = 0; i < fNameListeners.size(); i++) {
      (fNameListeners.get(i)).nameChanged(this, oldName, newName);
    }
  }

  private void fireDescriptionChangedEvent(String oldDescription, String newDescription) {
    for (int i = 0; i < fDescriptionListeners.size(); i++) {
      (fDescriptionListeners.get(i)).descriptionChanged(this, oldDescription, newDescription);
    }
  }

  /**
   * Reports each EditState to edit listeners in registration order.
   */
  private void fireEditStateChanged(EditState state) {
    for (int i = 0; i < fEditListeners.size(); i++) {
      (fEditListeners.get(i)).editStateChanged(this, state);
    }
  }

  /**
   * No null or duplicate check; a listener added twice is notified twice.
   */
  public void addSelectionListener(EditablePopupListItemSelectionListener listener) {
    fSelectionListeners.add(listener);
  }

  public void removeSelectionListener(EditablePopupListItemSelectionListener listener) {
    fSelectionListeners.remove(listener);
  }

  public void addNameListener(EditablePopupListItemNameListener listener) {
    fNameListeners.add(listener);
  }

  public void removeNameListener(EditablePopupListItemNameListener listener) {
    fNameListeners.remove(listener);
  }

  public void addDescriptionListener(EditablePopupListItemDescriptionListener listener) {
    fDescriptionListeners.add(listener);
  }

  public void removeDescriptionListener(EditablePopupListItemDescriptionListener listener) {
    fDescriptionListeners.remove(listener);
  }

  public void addEditListener(EditablePopupListItemEditListener listener) {
    fEditListeners.add(listener);
  }

  public void removeEditListener(EditablePopupListItemEditListener listener) {
    fEditListeners.remove(listener);
  }

  /**
   * Receives both real selection toggles and hover changes, through separate methods.
   */
  public interface EditablePopupListItemSelectionListener {
    void selectionChanged(EditablePopupListItem source);

    void temporarySelectionChanged(EditablePopupListItem source);
  }

  public interface EditablePopupListItemNameListener {
    void nameChanged(EditablePopupListItem source, String oldName, String newName);
  }

  public interface EditablePopupListItemDescriptionListener {
    void descriptionChanged(EditablePopupListItem source, String oldDescription, String newDescription);
  }

  public interface EditablePopupListItemEditListener {
    void editStateChanged(EditablePopupListItem source, EditState state);
  }

  public MJLabel getLabel() {
    return fLabel;
  }

  public MJLabel getDescriptionLabel() {
    return fDescriptionLabel;
  }

  public MJTextField getTextField() {
    return fTextField;
  }

  public MJTextField getDescriptionTextField() {
    return fDescriptionTextField;
  }

  public ITEM_TYPE getType() {
    return fType;
  }

  /**
   * Only replaces the field. The icon, colours and fonts chosen in the constructor stay, while
   * painting, selection and editability checks read the new type at once.
   */
  public void setType(ITEM_TYPE type) {
    this.fType = type;
  }

  public String getDisplayName() {
    return fCurrentDisplayName;
  }

  /**
   * Updates the label (except in custom mode), both tooltips, the edit field and the size, and
   * fires nameChanged even if the name is unchanged. fOriginalText is not updated, so in custom
   * mode the new name is selected, not cleared, on the next enableTextField.
   */
  public void setDisplayName(String displayName) {
    String oldDisplayName = fCurrentDisplayName;
    fCurrentDisplayName = displayName;

    setLabelText(fCurrentDisplayName);
    setToolTipText(fShowToolTip ? fCurrentDisplayName : null);

    fLabel.setToolTipText(fShowToolTip ? fCurrentDisplayName : null);

    fTextField.setText(fCurrentDisplayName);

    setupSize();

    fireNameChangedEvent(oldDisplayName, fCurrentDisplayName);
  }

  public Object getValue() {
    return fValue;
  }

  public void setValue(Object value) {
    fValue = value;
  }

  public String getDescription() {
    return fDescription;
  }

  /**
   * Fires the change event before any components are built. A non-null value creates a new label
   * and field at SOUTH with a background copied from the name label so the row looks uniform, and
   * wires up their mouse, key, action and focus listeners.
   */
  public void setDescription(String description) {
    String fOldDescription = fDescription;
    fDescription = description;

    fireDescriptionChangedEvent(fOldDescription, fDescription);

    if (fDescription != null) {
      fDescriptionLabel = new EditablePopupListItemLabel(fDescription, null, SwingConstants.LEFT);
      fDescriptionLabel.setToolTipText(description);

      setAllBackgrounds((fLabel != null ? fLabel.getBackground() : Color.WHITE));

      fDescriptionLabel.setForeground(DESCRIPTION_COLOR);
      fDescriptionLabel.setFont(DESCRIPTION_FONT);
      fDescriptionLabel.setOpaque(true);

      fDescriptionTextField = new MJTextField(fDescription);
      fDescriptionTextField.setEditable(true);
      fDescriptionTextField.setEnabled(true);
      fDescriptionTextField.setFocusable(true);
      fDescriptionTextField.setFont(DESCRIPTION_FONT);

      fDescriptionLabel.setName("ListItemDescriptionLabel");
      fDescriptionTextField.setName("ListItemDescriptionTextField");

      add(fDescriptionLabel, BorderLayout.SOUTH);
      setupSize();

      // Need to add a mouse listener here for click listeners
      fDescriptionLabel.addMouseListener(new MouseAdapter() {
        // Reacts on press rather than click. It opens the description editor when the description
        // is editable; otherwise it toggles selection exactly as a click on the name label does.
        @Override
        public void mousePressed(MouseEvent e) {
          if (fDescriptionEditable) {
            enableDescriptionEditor();
          } else {
            // If it's a radio button, can't unselected it.
            if (fIsSelected && fType == ITEM_TYPE.RADIOBUTTON)
              return;

            if (fIsSelected) {
              fIsSelected = false;
              if (fType == ITEM_TYPE.CHECKBOX)
                fLabel.setIcon(checkUnselected);
              else if (fType == ITEM_TYPE.PLAIN)
                setAllBackgrounds(Color.WHITE);
            } else {
              fIsSelected = true;
              if (fType == ITEM_TYPE.CHECKBOX)
                fLabel.setIcon(checkSelected);
              else if (fType == ITEM_TYPE.RADIOBUTTON)
                fLabel.setIcon(radioSelected);
              else if (fType == ITEM_TYPE.PLAIN)
                setAllBackgrounds(SELECTED_PLAIN_COLOR);
            }

            // Force focus on the fLabel of this item
            // so the save and disable gets called on focus loss
            fLabel.requestFocusInWindow();

            if (fType != ITEM_TYPE.HEADER && fType != ITEM_TYPE.LINE_HEADER)
              fireSelectionChangedEvent();
          }

          validate();
          repaint();
        }

        @Override
        public void mouseEntered(MouseEvent e) {
          if (!fWaitCursorEnabled) {
            // Uses the same lazily captured fDefaultColor and the same white/light-gray flip as
            // the name label, so whichever label is hovered first sets it for both.
            if ((fDescriptionEditable && e.getPoint().x > radioSelected.getIconWidth())) {
              setCursor(EDIT_CURSOR);

              if (fDefaultColor == null) {
                fDefaultColor = fDescriptionLabel.getBackground();
              }

              fDescriptionLabel.setBackground((fDefaultColor == Color.WHITE) ? Color.LIGHT_GRAY : Color.WHITE);
              fDescriptionLabel.repaint();
            } else {
              setCursor(DEFAULT_CURSOR);
            }
          } else {
            setCursor(WAIT_CURSOR);
          }
        }

        @Override
        public void mouseExited(MouseEvent e) {
          if (fDefaultColor == null) {
            fDefaultColor = fDescriptionLabel.getBackground();
          }

          fDescriptionLabel.setBackground(fDefaultColor);
          if (!fWaitCursorEnabled) {
            setCursor(DEFAULT_CURSOR);
          } else {
            setCursor(WAIT_CURSOR);
          }

          fDescriptionLabel.repaint();
        }
      });

      // Escape cancels and reports equal old and new descriptions; Enter commits.
      fDescKeyListener = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            cancelAndDisableDescriptionEditor();
            fireDescriptionChangedEvent(fDescription, fDescription);
          } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            saveAndDisableDescriptionEditor();
          }
        }
      };
      fDescriptionTextField.addKeyListener(fDescKeyListener);

      fDescActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          saveAndDisableDescriptionEditor();
        }
      };
      fDescriptionTextField.addActionListener(fDescActionListener);

      // Focus loss commits, as for the name field.
      fDescFocusListener = new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent focusEvent) {
          saveAndDisableDescriptionEditor();
        }
      };
      fDescriptionTextField.addFocusListener(fDescFocusListener);
    } else {
      // A null description removes any existing components and nulls both references, so setupSize
      // and setEnabled skip them afterwards.
      if (fDescriptionLabel != null) {
        remove(fDescriptionLabel);
      }

      if (fDescriptionTextField != null) {
        remove(fDescriptionTextField);
      }

      fDescriptionLabel = null;
      fDescriptionTextField = null;
    }

    validate();
    repaint();
  }

  /**
   * Width is the largest of the current preferred width, the label and the description; height is
   * the label (or the text field when editable) plus the description. After the first call
   * getPreferredSize returns the value set here, so width never shrinks: 120 stays 120 after a
   * rename to a 60-pixel name.
   */
  private void setupSize() {
    int fDescriptionWidth = 0;
    int fDescriptionHeight = 0;

    if (fDescription != null && fDescriptionLabel != null && fDescriptionTextField != null) {
      fDescriptionWidth = fDescriptionLabel.getPreferredSize().width;
      fDescriptionHeight = fDescriptionLabel.getPreferredSize().height;

      // Uses the text field's size instead of the label's when the description is editable, since
      // the field replaces the label while editing.
      if (fDescriptionEditable) {
        fDescriptionWidth = fDescriptionTextField.getPreferredSize().width;
        fDescriptionHeight = fDescriptionTextField.getPreferredSize().height;
      }
    }

    int width = Math.max(getPreferredSize().width, Math.max(fLabel.getPreferredSize().width, fDescriptionWidth));
    int height = fLabel.getPreferredSize().height + fDescriptionHeight;

    // The name field replaces the label while editing, so an editable row is sized for the field.
    if (fIsEditable) {
      width = Math.max(getPreferredSize().width, Math.max(fTextField.getPreferredSize().width, fDescriptionWidth));
      height = fTextField.getPreferredSize().height + fDescriptionHeight;
    }

    setPreferredSize(new Dimension(width, height));
  }

  public boolean isEditable() {
    return fIsEditable;
  }

  /**
   * Headers stay non-editable; fDescriptionEditable is not changed here.
   */
  public void setEditable(boolean isEditable) {
    fIsEditable = isEditable & (fType != ITEM_TYPE.HEADER && fType != ITEM_TYPE.LINE_HEADER);
  }

  public boolean isDescriptionEditable() {
    return fDescriptionEditable;
  }

  public void setDescriptionEditable(boolean fDescriptionEditable) {
    this.fDescriptionEditable = fDescriptionEditable;
  }

  /**
   * Headers always report unselected, whatever fIsSelected holds.
   */
  public boolean isSelected() {
    if (fType == ITEM_TYPE.HEADER || fType == ITEM_TYPE.LINE_HEADER)
      return false;
    return fIsSelected;
  }

  /**
   * Unlike a click, this can unselect a radio item, and it fires a selection event for every type,
   * headers included, even when the value is unchanged.
   */
  public void setSelected(boolean isSelected) {
    fIsSelected = isSelected;

    if (!fIsSelected) {
      if (fType == ITEM_TYPE.CHECKBOX)
        fLabel.setIcon(checkUnselected);
      else if (fType == ITEM_TYPE.RADIOBUTTON)
        fLabel.setIcon(radioUnselected);
      else if (fType == ITEM_TYPE.PLAIN)
        setAllBackgrounds(Color.WHITE);
    } else {
      if (fType == ITEM_TYPE.CHECKBOX)
        fLabel.setIcon(checkSelected);
      else if (fType == ITEM_TYPE.RADIOBUTTON)
        fLabel.setIcon(radioSelected);
      else if (fType == ITEM_TYPE.PLAIN)
        setAllBackgrounds(SELECTED_PLAIN_COLOR);
    }

    fireSelectionChangedEvent();
  }

  /**
   * Colours the panel, the name label and the description label, but not the text fields.
   */
  private void setAllBackgrounds(Color c) {
    setBackground(c);

    if (fLabel != null) {
      fLabel.setBackground(c);
    }

    if (fDescriptionLabel != null) {
      fDescriptionLabel.setBackground(c);
    }
  }

  public boolean getAllowBlanks() {
    return fAllowBlanks;
  }

  public void setAllowBlanks(boolean allowBlanks) {
    this.fAllowBlanks = allowBlanks;
  }

  public boolean getBlankOnEdit() {
    return fBlankOnEdit;
  }

  public void setBlankOnEdit(boolean blankOnEdit) {
    this.fBlankOnEdit = blankOnEdit;
  }

  /**
   * Changes only the field's text; it becomes the name only if a later save commits it.
   */
  public void setEditText(String text) {
    this.fTextField.setText(text);
    this.fTextField.repaint();
  }

  /**
   * Requires a non-null description, since the description field is dereferenced.
   */
  public void setDescriptionEditText(String text) {
    this.fDescriptionTextField.setText(text);
    this.fDescriptionTextField.repaint();
  }

  /**
   * Resolves the resource through ImportToolUtils's class loader, using an absolute path under the
   * toolstrip resources folder, and scales width and height with scaleSize when scaling is on.
   */
  static ImageIcon getResourceIcon(String name) {
    String imageRoot = "/com/mathworks/toolstrip/resources/";
    ImageIcon image = new ImageIcon(ImportToolUtils.class.getResource(imageRoot + name ));
    if (ResolutionUtils.scalingEnabled()) {
      image = IconUtils.createScaledIcon(image, ResolutionUtils.scaleSize(image.getIconWidth()), ResolutionUtils.scaleSize(image.getIconHeight()));
    }
    return image;
  }

  public Component getActionComponent() {
    return fActionComponent;
  }

  /**
   * Created by a field initialiser before the constructor body runs. Hovering the action component
   * keeps the row highlighted as if the row itself were hovered.
   */
  private MouseAdapter fActionMouseAdapter = new MouseAdapter() {

    @Override
    public void mouseEntered(MouseEvent e) {
      setTemporarilySelected(true);
    }

    @Override
    public void mouseExited(MouseEvent e) {
      setTemporarilySelected(false);
    }
  };

  /**
   * Removes the previous component and its hover adapter before adding the new one at EAST;
   * passing null just removes the old one.
   */
  public void setActionComponent(Component c) {
    if (fActionComponent != null) {
      remove(fActionComponent);
      fActionComponent.removeMouseListener(fActionMouseAdapter);
    }

    fActionComponent = c;

    if (fActionComponent != null) {
      add(fActionComponent, BorderLayout.EAST);
      fActionComponent.addMouseListener(fActionMouseAdapter);
    }

    validate();
    repaint();
  }

  /**
   * Non-short-circuit OR over the panel, the label and the name field; the description field is
   * not counted.
   */
  @Override
  public boolean hasFocus() {
    return super.hasFocus() | fLabel.hasFocus() | fTextField.hasFocus();
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
  }

  public boolean isHighlightOnHoverEnabled() {
    return fHighlightOnHoverEnabled;
  }

  /**
   * Only gates the painted overlay; hovering still fires temporarySelectionChanged.
   */
  public void setHighlightOnHoverEnabled(boolean hoverOnly) {
    this.fHighlightOnHoverEnabled = hoverOnly;
  }

  /**
   * A null cursor makes the panel use its parent's cursor again; the hover handlers also read this
   * flag to keep the wait cursor.
   */
  public void setWaitCursorEnabled(boolean waitCursorEnabled) {
    fWaitCursorEnabled = waitCursorEnabled;
    if (fWaitCursorEnabled) {
      setCursor(WAIT_CURSOR);
    } else {
      setCursor(null);
    }
  }

  public boolean isWaitCursorEnabled() {
    return fWaitCursorEnabled;
  }

  /**
   * Two items are equal when their names match and their values are both null or equal. A String
   * matches the name or the value's toString(), so an item named "Double" with value 2 equals both
   * "Double" and "2". Any other object is compared with the value.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof EditablePopupListItem) {
      EditablePopupListItem e = (EditablePopupListItem) o;
      if (e.getDisplayName().equals(this.getDisplayName())) {
        if (e.getValue() == null && this.getValue() == null)
          return true;
        if (e.getValue() != null && this.getValue() != null && e.getValue().equals(this.getValue()))
          return true;
      }
    } else if (o instanceof String) {
      String s = (String) o;
      return ((this.getDisplayName() != null && this.getDisplayName().equals(s))) || (this.getValue() != null && this.getValue().toString().equals(s));
    } else {
      if (this.getValue() != null)
        return this.getValue().equals(o);
    }

    return false;
  }

  /**
   * Propagates to every child; the name label's mouse handlers return early while the item is
   * disabled.
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    fLabel.setEnabled(enabled);
    fTextField.setEnabled(enabled);
    if(fDescriptionLabel != null) {
        fDescriptionLabel.setEnabled(enabled);
    }
    if(fDescriptionTextField != null) {
        fDescriptionTextField.setEnabled(enabled);
    }
  }

  /**
   * Affects only later name updates; tooltips already set stay until then.
   */
  public void disableToolTips() {
    fShowToolTip = false;
  }

  /**
   * Paints the translucent hover overlay over the panel background for non-editable, non-header
   * items with hover highlighting on. Children paint afterwards, and the opaque label covers this
   * overlay, which is why the label draws its own.
   */
  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);

    // draw over default background
    if (fTemporarilySelected && (!fIsEditable) && fHighlightOnHoverEnabled && (fType != ITEM_TYPE.HEADER) && (fType != ITEM_TYPE.LINE_HEADER)) {
      Graphics2D g2d = (Graphics2D) g;
      int width = getWidth();
      int height = getHeight();

      g2d.setColor(TEMPORARY_SELECTED_COLOR);
      g2d.fillRect(0, 0, width, height);
    }
  }

  /**
   * Inner label whose painting depends on the enclosing item's fType and hover state.
   */
  class EditablePopupListItemLabel extends MJLabel {
    public EditablePopupListItemLabel(String text, Icon icon, int horizontalAlignment) {
      super(text, icon, horizontalAlignment);
    }

    @Override
    protected void paintComponent(Graphics g) {
      Graphics2D g2d = (Graphics2D) g;
      int width = getWidth();
      int height = getHeight();

      // Fills a vertical gradient and a bottom rule, then turns opacity off for
      // super.paintComponent so the standard background fill does not paint over the gradient, and
      // turns it back on afterwards.
      if (fType == ITEM_TYPE.HEADER) {
        g2d.setPaint(new GradientPaint(0, 0, new Color(42, 93, 147), 0, height, new Color(9, 58, 111)));
        g2d.fillRect(0, 0, width, height);

        g2d.setColor(DEFAULT_BLUE);
        g2d.drawLine(0, height - 1, width, height - 1);

        setOpaque(false);

        super.paintComponent(g);

        setOpaque(true);
      } else if (fType == ITEM_TYPE.LINE_HEADER) {
        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, width, height);

        g2d.setColor(getForeground());
        g2d.setFont(getFont());

        int txtHeight = getFontMetrics(getFont()).getHeight();
        int txtWidth = getFontMetrics(getFont()).stringWidth(getText());

        g2d.drawString(getText(), 5, (height / 2) + (height - txtHeight) / 4);
        g2d.drawLine(10 + txtWidth, height / 2, width - 5, height / 2);
      } else {
        // Normal painting followed by the same translucent overlay as the panel, since the opaque
        // label hides the panel's overlay.
        g.setFont(getFont());
        super.paintComponent(g);

        if (fTemporarilySelected && (!fIsEditable) && fHighlightOnHoverEnabled) {
          g2d.setColor(TEMPORARY_SELECTED_COLOR);
          g2d.fillRect(0, 0, width, height);
        }
      }
    }
  }

  /**
   * Turns off select-all-on-focus when constructed; the selection overrides only pass through to
   * the superclass.
   */
  private class CustomEditableTextField extends MJTextField {

    private CustomEditableTextField(String text) {
      super(text);
      setSelectAllOnFocus(false);
    }

    @Override
    public void setSelectAllOnFocus(boolean selectAllOnFocus) {
      super.setSelectAllOnFocus(selectAllOnFocus);
    }

    @Override
    public void setSelectionStart(int selectionStart) {
      super.setSelectionStart(selectionStart);
    }

    @Override
    public void setSelectionEnd(int selectionEnd) {
      super.setSelectionEnd(selectionEnd);
    }

    @Override
    public void select(int selectionStart, int selectionEnd) {
      super.select(selectionStart, selectionEnd);
    }

    @Override
    public void selectAll() {
      super.selectAll();
    }
  }
}
