package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

/** Combo box listing the names of all FormatIdentifier values.
 *
 */
public class FormatComboBox extends MJComboBox
{
    /** Primary constructor.
     * @param format Default (initial) FormatIdentifier
     */
    public FormatComboBox(FormatIdentifier format)
    {
        super();

        // Items are added in declaration order, so each combo index equals the identifier's
        // ordinal.
        FormatIdentifier[] fiList = FormatIdentifier.values();
        for (final FormatIdentifier value: fiList)
            addItem(value.getName());

        // Relies on that index-to-ordinal match; a null format throws here.
        setSelectedIndex(format.ordinal());
    }
}
