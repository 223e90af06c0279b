/*
 * A format combo box tied to the Array Editor default-format preference: it starts from the stored
 * default, follows changes to the preference key, and savePreference maps the selected index to
 * FormatIdentifier, so item order must match that enum's order.
 */
package com.mathworks.mde.array;

import com.mathworks.mlwidgets.array.FormatComboBox;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

class FormatPrefComboBox
    extends FormatComboBox
{
    FormatPrefComboBox()
    {
        super(ArrayEditorPrefs.getDefaultFormat());
        Prefs.addListener(new PL (), ArrayEditorPrefs.getDefaultFormatKey());
    }

    public void savePreference()
    {
        ArrayEditorPrefs.setDefaultFormat(FormatIdentifier.values()[getSelectedIndex()]);
    }

    private class PL
        implements PrefListener
    {
        public void prefChanged(final PrefEvent prefEvent)
        {
            final int idx = ArrayEditorPrefs.getDefaultFormat().ordinal();
            // Only a differing index is set, so the selection changes only when needed.
            if(idx != getSelectedIndex())
            {
                setSelectedIndex(idx);
            }
        }
    }
}
