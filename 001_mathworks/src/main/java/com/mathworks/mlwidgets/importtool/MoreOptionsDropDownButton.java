/*
 * Builds the gear-icon drop-down of import options: a checkbox for treating repeated delimiters as
 * one, a period/comma radio pair for the decimal separator, and a string/char radio pair for the
 * text type. Each section is added only when its constructor flag is true. The shorter
 * constructors chain into the five-argument one, which creates the items, keeps them in fields and
 * adds them in a fixed order. Callers reach the items through the getters and attach selection
 * listeners; setDecimalSeparator and setCoalesceDelimiters change what is shown with those
 * listeners detached, so no setting change is fired. The text-type default may be chosen later,
 * asynchronously, from a MATLAB call.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupButton;
import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupListItem;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.border.LineBorder;

/**
 * Subclass of {@link EditablePopupButton} offering the delimiter, decimal
 * separator and text type options.
 */
public class MoreOptionsDropDownButton extends EditablePopupButton {

    /**
     * The delimiter and decimal items are created whether or not their section is added, so their
     * getters and setters always have an item to work on; the two text-type fields stay null
     * unless anyTextType was true.
     */
    private EditablePopupListItem fCoalesceDelimitersItem;
    private EditablePopupListItem fDecimalSeparatorPeriodItem;
    private EditablePopupListItem fDecimalSeparatorCommaItem;
    private EditablePopupListItem fTextTypeStringItem;
    private EditablePopupListItem fTextTypeCharArrayItem;

    /**
     * Argument type for setDecimalSeparator; any value other than PERIOD is shown as comma.
     */
    public static enum DECIMAL_SEPARATOR {
        PERIOD,
        COMMA
    }

    /**
     * Takes the label from the toolstrip.moreoptions resource and reaches the main constructor
     * with the component name MoreOptionsButton.
     */
    public MoreOptionsDropDownButton(boolean anyCoalesceRules, boolean anyDecimalRules, boolean anyTextType) {
        this(ImportToolUtils.getResourceString("toolstrip.moreoptions"), anyCoalesceRules, anyDecimalRules, anyTextType);

    }

    public MoreOptionsDropDownButton(String label, boolean anyCoalesceRules, boolean anyDecimalRules, boolean anyTextType) {
        this(label, anyCoalesceRules, anyDecimalRules, anyTextType, "MoreOptionsButton");
    }

    public MoreOptionsDropDownButton(String label, boolean anyCoalesceRules, boolean anyDecimalRules, boolean anyTextType, String componentNames) {
        super(label, false);
        this.getItemList().setName("MoreOptionsWindow");
        this.setComponentNames(componentNames);
        // A fully transparent one-pixel border reserves the space the hover border takes, so the
        // icon and label do not shift when the alpha rises to 50 on mouse entry.
        setBorder(new LineBorder(new Color(0, 0, 0, 0), 1, true));
        setOpaque(false);
        // The gear image is looked up on the class path and scaled smoothly to a 16 by 16 box
        // sized through ResolutionUtils.
        URL iconUrl = getClass().getResource("/com/mathworks/mlwidgets/importtool/resources/gear.png");
        Image icon = (new ImageIcon(iconUrl)).getImage();
        icon = icon.getScaledInstance(ResolutionUtils.scaleSize(16), ResolutionUtils.scaleSize(16), Image.SCALE_SMOOTH);
        setIcon(new ImageIcon(icon));

        // Shows the faint hover border on entry and restores the transparent one on exit.
        MouseAdapter mouseHandler = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                MoreOptionsDropDownButton.this.setBorder(new LineBorder(new Color(0, 0, 0, 50), 1, true));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                MoreOptionsDropDownButton.this.setBorder(new LineBorder(new Color(0, 0, 0, 0), 1, true));
            }
        };

        this.addMouseListener(mouseHandler);
        // Hover is tracked on the label and icon label as well as on the button itself, so
        // entering or leaving any of the three updates the border.
        this.getLabel().addMouseListener(mouseHandler);
        this.getIconLabel().addMouseListener(mouseHandler);

        // Delimiter rules
        EditablePopupListItem coalesceHeaderItem = new EditablePopupListItem(
                ImportToolUtils.getResourceString("moreoptions.ignoreRepeatedDelimiters"), "", null,
                EditablePopupListItem.ITEM_TYPE.HEADER,
                false);
        fCoalesceDelimitersItem = new EditablePopupListItem(
                ImportToolUtils.getResourceString("moreoptions.coalesceDelimiters"), "", null,
                EditablePopupListItem.ITEM_TYPE.CHECKBOX,
                false);
        fCoalesceDelimitersItem.setName("MoreOptionsItem:CoalesceRepeatedDelimiters");


        // Decimal options
        EditablePopupListItem decimalHeaderItem = new EditablePopupListItem(
                ImportToolUtils.getResourceString("moreoptions.decimalSeparator"), "", null,
                EditablePopupListItem.ITEM_TYPE.HEADER,
                false);
        fDecimalSeparatorPeriodItem = new EditablePopupListItem(
                ImportToolUtils.getResourceString("moreoptions.period"), "p", null,
                EditablePopupListItem.ITEM_TYPE.RADIOBUTTON,
                false);
        fDecimalSeparatorPeriodItem.setName("MoreOptionsItem:DecimalSeparatorPeriod");
        fDecimalSeparatorCommaItem = new EditablePopupListItem(
                ImportToolUtils.getResourceString("moreoptions.comma"), "c", null,
                EditablePopupListItem.ITEM_TYPE.RADIOBUTTON,
                false);
        fDecimalSeparatorCommaItem.setName("MoreOptionsItem:DecimalSeparatorComma");
        // Period is selected before any section is added, so it is the default even when
        // anyDecimalRules is false and the pair is never displayed.
        fDecimalSeparatorPeriodItem.setSelected(true); // set default selection


        // add items to button in the right order
        if (anyCoalesceRules) {
            addItem(coalesceHeaderItem);
            addItem(fCoalesceDelimitersItem);
        }
        if (anyDecimalRules) {
            addItem(decimalHeaderItem);
            addItem(fDecimalSeparatorPeriodItem);
            addItem(fDecimalSeparatorCommaItem);
            // Both items are registered under the one group name DECIMAL_SEPARATORS, after they
            // have been added to the list.
            this.getItemList().setRadioButtonGroup(fDecimalSeparatorCommaItem, "DECIMAL_SEPARATORS");
            this.getItemList().setRadioButtonGroup(fDecimalSeparatorPeriodItem, "DECIMAL_SEPARATORS");
        }
        if (anyTextType) {
            addItem(new EditablePopupListItem(ImportToolUtils.getResourceString("toolstrip.textType"), "", null,
                                              EditablePopupListItem.ITEM_TYPE.HEADER,
                                              false));
            // The text-type items exist only when this branch runs, so getTextTypeStringItem and
            // getTextTypeCharArrayItem return null otherwise.
            fTextTypeStringItem = new EditablePopupListItem(ImportToolUtils.getResourceString("moreoptions.stringarray"), "string", null,
                                                            EditablePopupListItem.ITEM_TYPE.RADIOBUTTON,
                                                            false);
            fTextTypeStringItem.setName("MoreOptionsItem:TextTypeStrings");
            addItem(fTextTypeStringItem);
            fTextTypeCharArrayItem = new EditablePopupListItem(ImportToolUtils.getResourceString("moreoptions.chararray"), "char", null,
                                                               EditablePopupListItem.ITEM_TYPE.RADIOBUTTON,
                                                               false);
            fTextTypeCharArrayItem.setName("MoreOptionsItem:TextTypeChar");
            addItem(fTextTypeCharArrayItem);

            // Determine which text type (char or string) is default
            selectDefaultTextType();

            // Grouping comes after the default is chosen; with MATLAB available, the worker's
            // selection may arrive after the constructor has returned.
            this.getItemList().setRadioButtonGroup(fTextTypeCharArrayItem, "TEXTTYPE");
            this.getItemList().setRadioButtonGroup(fTextTypeStringItem, "TEXTTYPE");
        }


        this.setBackground(Color.LIGHT_GRAY);

    }

    public EditablePopupListItem getCoalesceDelimitersItem() {
        return fCoalesceDelimitersItem;
    }

    public EditablePopupListItem getDecimalSeparatorPeriodItem() {
        return fDecimalSeparatorPeriodItem;
    }

    public EditablePopupListItem getDecimalSeparatorCommaItem() {
        return fDecimalSeparatorCommaItem;
    }

    public EditablePopupListItem getTextTypeStringItem() {
        return fTextTypeStringItem;
    }

    public EditablePopupListItem getTextTypeCharArrayItem() {
        return fTextTypeCharArrayItem;
    }

    /**
     * This does not actually set the separator selected in the settings, it
     * just updates the UI.
     *
     * @param separator The separator to show as selected
     */
    public void setDecimalSeparator(DECIMAL_SEPARATOR separator) {

        // Remove the active selected listeners so they are not
        // fired by us updating the UI, these listeners update the actual
        // setting of the separator.
        List<EditablePopupListSelectionListener> currentListeners = new ArrayList<EditablePopupListSelectionListener>(this.getSelectionListeners());
        // A copy of the listener list is walked, so removing listeners does not change the
        // collection being iterated; the same copy then re-adds them in their original order.
        for (EditablePopupListSelectionListener listener : currentListeners) {
            this.removeSelectionListener(listener);
        }

        // Set UI
        if (separator == DECIMAL_SEPARATOR.PERIOD) {
            // Each branch sets both items, one true and one false, so the shown state does not
            // depend on the group's own handling.
            fDecimalSeparatorPeriodItem.setSelected(true);
            fDecimalSeparatorCommaItem.setSelected(false);
        } else {
            fDecimalSeparatorCommaItem.setSelected(true);
            fDecimalSeparatorPeriodItem.setSelected(false);
        }

        // Reattach listeners
        for (EditablePopupListSelectionListener listener : currentListeners) {
            this.addSelectionListener(listener);
        }
    }

    /**
     * This does not actually set the coalesce setting, it just updates the UI.
     *
     * @param coalesce The new setting
     */
    public void setCoalesceDelimiters(boolean coalesce) {
        // Remove listeners
        List<EditablePopupListSelectionListener> currentListeners = new ArrayList<EditablePopupListSelectionListener>(this.getSelectionListeners());
        // Same detach, set and reattach sequence as setDecimalSeparator, so toggling the checkbox
        // here fires no selection listener.
        for (EditablePopupListSelectionListener listener : currentListeners) {
            this.removeSelectionListener(listener);
        }

        // Set UI
        fCoalesceDelimitersItem.setSelected(coalesce);

        // Reattach listeners
        for (EditablePopupListSelectionListener listener : currentListeners) {
            this.addSelectionListener(listener);
        }
    }

    private void selectDefaultTextType() {
        // Without MATLAB the string item is selected at once; otherwise the choice waits for
        // getSetTextType.
        if (Matlab.isMatlabAvailable()) {
            MatlabWorker<String> worker = new MatlabWorker<String>() {
                @Override
                public String runOnMatlabThread() {
                    // Run the getSetTextType function on the MATLAB thread
                    String textType = null;
                    // An exception from the feval is printed and leaves textType null, which the
                    // UI step then treats like "string".
                    try {
                        textType = (String) Matlab.mtFeval("internal.matlab.importtool.server.ImportUtils.getSetTextType",
                                                           new Object[]{},
                                                           1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return textType;
                }

                @Override
                public void runOnAWTEventDispatchThread(String textType) {
                    // Update UI if we got a textType back from function
                    if (textType != null && !textType.equals("string")) {
                        fTextTypeCharArrayItem.setSelected(true);
                    } else {
                        fTextTypeStringItem.setSelected(true);
                    }
                }
            };
            worker.start();
        } else {
            fTextTypeStringItem.setSelected(true);
        }
    }

}
