package com.mathworks.mlwidgets.array;

import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.plaf.ToolstripIcons;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.spreadsheet.SpreadsheetResultObservable;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.BevelBorder;

/**
 * Displays a drop down button with a menu that displays a list of
 * numerical formats.  The label on the button shows the current
 * format, and the menu shows a list of premade formats along with
 * examples of the formats.   Selecting an item from the list sets
 * the format of the associated display to correspond with the
 * selected item.
 * <p/>
 * Mouse, mouse motion and key listeners are attached to the popup list.
 * Traversing with the arrow keys moves one item at a time in the list
 * and previews that format on the underlying FormattableDisplay.
 * <p/>
 * While the mouse cursor hovers over an item, the formattable display's
 * format is changed to reflect the mouse over item.  When the mouse moves
 * out of the list items, the format reverts to the current, selected
 * format.  This lets the user see the result of a given format before
 * making the actual format selection which is handled as a separate
 * listener.
 * <p/>
 * The preferred size width is rounded up to the width of the most verbose
 * menu list item, so the button does not change size with the format.
 */
public class FormatToolsetSupplier extends AbstractFormatToolsetSupplier implements TSToolSet.ToolSupplier, PopupListener, ListActionListener {

    /**
     * The provider; the tool is enabled when it is a ValueEditorProvider
     * with a formattable display.
     */
    private Object fActionProvider  = null;

    /**
     * Dereferenced without null checks in preview and selection handlers, which assume the display
     * given at construction is non-null.
     */
    private FormattableDisplay fDisplay = null;

    // Ordered list of combo box ids
    private final Collection<String> fIDStrings = new Vector<>();
    /**
     * Parallel to fIDStrings: the same index gives the format whose display name is there; both
     * are rebuilt every time the popup opens.
     */
    private final List<FormatIdentifier> fIDs = new Vector<>();

    // Current format's full name (as displayed in title)
    private String                   fCurrItem = "Short";

    // Format of the display when this supplier was created
    private FormatIdentifier         fPreferencesFormat = null;

    // Last selected format
    private FormatIdentifier         fCurrentFormat     = null;

    // Dynamically changing format based on traversal of popuplist
    private FormatIdentifier         fTempDisplayFormat = null;

    /**
     * Constructor.
     *
     * @param actionProvider the provider; the tool is enabled when it is a
     *                       ValueEditorProvider with a formattable display.
     * @param formattable The display having or managing a numeric format.
     */
    FormatToolsetSupplier(final Object actionProvider, final FormattableDisplay formattable) {
        fActionProvider = actionProvider;
        fDisplay = formattable;
        if (formattable != null) {
            final FormatIdentifier format = formattable.getFormat();
            fTempDisplayFormat = format;
            fCurrentFormat = fTempDisplayFormat;
            fPreferencesFormat = fCurrentFormat;
            fCurrItem = getDisplayName(fPreferencesFormat);

            // If necessary, override default width from super class in
            // order to prevent from running off the Toolstrip
            if ((fPreferencesFormat == FormatIdentifier.SHORT_G) ||
                (fPreferencesFormat == FormatIdentifier.LONG_G)) {
                fPreferredSize = getPrefSizeForCurrFormats(210, fPreferredSize);
            }
        }
    }

    public JComponent createTool(TSToolSet.ToolLocation unused) {
        final String title = ArrayUtils.getResource("numericFormat.tooltip");
        final TSDropDownButton button = new NumberFormatDropDownButton(title);
        button.setToolTipText(title.replaceAll("&", ""));
        // In order to prevent from running off the Toolstrip, the preferred
        // size must be rounded up to relative to the most verbose item in
        // the list, not necessarily the current, selected item
        fPreferredSize = getPrefSizeForCurrFormats(getLongestFormatWidth(button, fPreferencesFormat), fPreferredSize);
        button.setPopupListener(this);
        button.setPreferredSize(fPreferredSize);
        button.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        // Only enable the button when the provider is a ValueEditorProvider
        // that supplies a formattable display.
        boolean impliesFormatControl = false;
        // The instanceof test already fails on null; the null check is redundant but harmless.
        if ((fActionProvider != null) &&
            (fActionProvider instanceof ValueEditorProvider) && (((ValueEditorProvider) fActionProvider).getFormattableDisplay() != null)) {
            impliesFormatControl = true;
        }
        button.setEnabled(impliesFormatControl);
        return button;
    }

    /**
     * Returns a size wide enough for the given text and icon width plus
     * padding, or the current size if that is already wide enough.
     *
     * @param textAndIconWidth the width to use for the text and icon of the
     *                         format
     * @param currPreferredSize the current preferred size
     * @return the preferred size to set for the toolitem
     */
    private Dimension getPrefSizeForCurrFormats(final int textAndIconWidth, final Dimension currPreferredSize) {
        final Dimension desiredPreferredSize;

        // Current, selected
        final int baseOffset = ResolutionUtils.scaleSize(30);
        // Padding is scaled for the screen resolution, e.g. 30 pixels at 100% scaling.
        final int selectedWidth = textAndIconWidth + baseOffset;

        // Ensure new width is bigger than previous one, otherwise, don't
        // change the width
        if (selectedWidth > currPreferredSize.width) {
            desiredPreferredSize = new Dimension(selectedWidth, fDefaultHeight);
        } else {
            desiredPreferredSize = currPreferredSize;
        }
        return desiredPreferredSize;
    }

    /**
     * Returns the longest width of a given format.
     * Used to select the preferred drop down button width so that it doesn't get cropped.
     */
    private static int getLongestFormatWidth(final TSDropDownButton button, final FormatIdentifier preferencesFormat) {
        int maxWidth = 0;

        final Font buttonFont = button.getFont();
        if (buttonFont != null) {
            final FontMetrics fontMetrics = button.getFontMetrics(buttonFont);

            // Always consider the preferences format, even if it has no
            // sample in the menu list
            if (preferencesFormat != null) {
                maxWidth = fontMetrics.stringWidth(getDisplayName(preferencesFormat));
            }

            // Consider all non-null samples
            for (FormatIdentifier id : FormatIdentifier.values()) {
                final String sample = getSampleForFormat(id);
                if (sample != null) {
                    int width = fontMetrics.stringWidth(getDisplayName(id));
                    if (width > maxWidth) {
                        maxWidth = width;
                    }
                }
            }
        }
        return maxWidth;
    }

    void showMousedOverFormat(final MouseEvent e) {
        // Reset format
        final int index = ((PopupList) e.getSource()).locationToIndex(e.getPoint());
        // The index can point past fIDs when the pointer is outside the items; in that case the
        // preview reverts.
        if (index < fIDs.size()) {
            if (fTempDisplayFormat != fIDs.get(index)) {
                fTempDisplayFormat = fIDs.get(index);
                fDisplay.setFormat(fTempDisplayFormat);
            }
        } else {
            // Don't know what item the mouse is over so, revert to
            // the last known selected format item
            revertToCurrentFormat();
        }

    }

    void revertToCurrentFormat() {
        fDisplay.setFormat(fCurrentFormat);
        fTempDisplayFormat = fCurrentFormat;
    }

    void handleKeyPress(final boolean forward, final KeyEvent e) {
        int currIndex = 0;
        if (e.getSource() instanceof PopupList) {
            currIndex = ((PopupList) e.getSource()).getSelectedIndex();
        }
        final int offset = forward ? 1 : -1;

        // With nothing selected, moving back starts from 0 and so wraps to the last item, while
        // moving forward lands on item 1.
        if ((currIndex == -1) && !forward) {
            currIndex = 0;
        }
        int newIndex = currIndex + offset;

        // Wraps around in both directions, e.g. forward from the last item goes to 0.
        if (forward && (newIndex == fIDs.size())) {
            newIndex = 0;
        } else if (!forward && (newIndex < 0)) {
            newIndex = fIDs.size() - 1;
        }
        fTempDisplayFormat = fIDs.get(newIndex);
        fDisplay.setFormat(fTempDisplayFormat);
    }

    /**
     * Extension that paints the current format name on the button.  This is
     * updated each time the component is repainted.
     */
    private class NumberFormatDropDownButton extends FormatDropDownButton {

        NumberFormatDropDownButton(final String title) {
            super(title);
        }

        /**
         * Draws the current format name on top of the button.
         */
        @Override
        protected void paintComponent(final Graphics g) {
            super.paintComponent(g);
            final Graphics2D g2D = ((Graphics2D) g);
            // Drawn at a fixed, resolution-scaled offset of about 5 by 15 pixels, on top of the
            // superclass painting.
            g2D.drawString(fCurrItem, ResolutionUtils.scaleSize(5), ResolutionUtils.scaleSize(15));
        }
    }

    /**
     * Display the DropDown popup.
     *
     * @param button The toolstrip component
     * @param popup  The popup display callback.
     */
    public void onPopupEvent(final JComponent button, final PopupCallback popup) {
        popup.show(createList());
    }

    /**
     * Returns a PopupList along with the additional menu items.
     *
     * @return the popup list
     */
    private PopupList createList() {
        final List<ListItem> listItems = new ArrayList<>();
        // Cleared and refilled in menu order so list indices line up with fIDs when items are
        // selected.
        fIDs.clear();
        fIDStrings.clear();
        fTempDisplayFormat = fCurrentFormat;
        // The preferences format may not be one of the standard menu
        // items; detect this and add it to the list
        boolean preferencesFormatInMenuList = false;
        for (final FormatIdentifier id : FormatIdentifier.values()) {
            final String sample = getSampleForFormat(id);
            if (sample != null) {
                addFormatItemToList(listItems, id, sample);
                if (id == fPreferencesFormat) {
                    preferencesFormatInMenuList = true;
                }
            }
        }
        // A preferences format that has no standard sample is appended last so it can still be
        // chosen again.
        if (!preferencesFormatInMenuList) {
            // Preferences are not represented in the menu list, so add
            // an item for that format
            final String currSample = getSampleForNonStandardFormat(fPreferencesFormat);
            addFormatItemToList(listItems, fPreferencesFormat, currSample);
        }
        final PopupList list = new PopupList(listItems.toArray(new ListItem[listItems.size()]));
        list.setName("numericFormat");
        list.setListStyle(ListStyle.SINGLE_LINE_DESCRIPTION);
        list.addListActionListener(this);
        list.addMouseListener(this);
        list.addMouseMotionListener(this);
        list.addKeyListener(this);

        notifyMenuOpening();

        return list;
    }

    /**
     * Notify the spreadsheet's observers that this menu is now showing.
     */
    private void notifyMenuOpening() {
        try {
            // Find the spreadsheet table class and read its observable
            // field by reflection
            Class displayClass = fDisplay.getClass();
            // Walks up superclasses by name; if none matches, getSuperclass eventually returns
            // null and the exception is swallowed below.
            while (!displayClass.getName().contains("SpreadsheetTable")) {
                displayClass = displayClass.getSuperclass();
            }
            final Field field = displayClass.getDeclaredField("fObservable");
            field.setAccessible(true);
            ((SpreadsheetResultObservable) field.get(fDisplay)).notifyRegisteredObservers("NumericFormat: Done");
        } catch (Exception e) {
            // Notification is best effort
        }
    }

    /**
     * Add a list item for the specified format id and sample output.
     *
     * @param listItems List of list items
     * @param formatID  The format identifier
     * @param sample    The sample value
     */
    private void addFormatItemToList(final Collection<ListItem> listItems,
                                     final FormatIdentifier formatID,
                                     final String sample) {
        final String name = getDisplayName(formatID);
        // Only the item matching fCurrItem by name gets the check icon; the rest get a spacer so
        // the text stays aligned.
        listItems.add(ListItem.newItem(name, sample, name,
                      name.equals(fCurrItem)
                      ? ToolstripIcons.CHECKBOX_CHECKED_POPUPLIST.getIcon()
                      : fSpacerIcon));
        fIDStrings.add(name);
        fIDs.add(formatID);
    }

    // Given the specified format identifier, return the
    // display value from the resource bundle.
    private static String getDisplayName(final FormatIdentifier formatID) {
        // The resource key takes the enum's string form, with spaces replaced by dashes.
        return ArrayUtils.getResource(("numericFormat." + formatID).replace(' ', '-'));
    }

    public void listItemSelected(final ListActionEvent event) {
        fCurrItem = event.getListItem().getName();
        // Correlate item selected with the identifier - update the 
        // format
        int index = 0;
        // Looks up the format by the position of the matching name in fIDStrings; if there is no
        // match the format is left unchanged.
        for (final String idString : fIDStrings) {
            if (idString.equals(fCurrItem)) {
                fCurrentFormat = fIDs.get(index);
                fDisplay.setFormat(fCurrentFormat);
                break;
            }
            index++;
        }
    }

    /**
     * Return a sample display which is also used in identifying whether or not
     * this format should be displayed in the menu list.  Only some options are
     * available.
     *
     * @param formatID the format identifier
     * @return the sample string or null if not provided.
     */
    private static String getSampleForFormat(final FormatIdentifier formatID) {
        String sample = null;
        switch (formatID) {
        // Only these six formats are standard menu items; a null sample also keeps a format out of
        // the width calculation.
        case SHORT:
        case LONG:
        case SHORT_E:
        case LONG_E:
        case SHORT_ENG:
        case LONG_ENG:
            sample = formatID.getSample();
            break;
        default:
            break;
        }
        return sample;
    }

    /**
     * Return a sample for other formats that are not part of the usual
     * label-sample pairs.
     *
     * @param formatID   the format identifier
     * @return the sample string or null if not provided.
     */
    private static String getSampleForNonStandardFormat(final FormatIdentifier formatID) {
        String sample = null;
        switch (formatID) {
        // These formats appear only when they are the preferences format.
        case SHORT_G:
        case LONG_G:
        case PLUS:
        case BANK:
        case RATIONAL:
            sample = formatID.getSample();
            break;
        default:
            break;
        }
        return sample;
    }

}
