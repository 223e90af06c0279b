// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.ClosableToolTipData;

/** The tooltip (made when shown) and colour style that an affordance gives an item. */
public class DisplayEffects {
    private final String fColumnKey;
    private final ReturnRunnable<ClosableToolTipData> fToolTip;
    private final ColorStyle fColorStyle;

    public DisplayEffects(String columnKey, ReturnRunnable<ClosableToolTipData> toolTip, ColorStyle colorStyle) {
        fColumnKey = columnKey;
        fToolTip = toolTip;
        fColorStyle = colorStyle == null ? ColorStyle.NORMAL : colorStyle;
    }

    public DisplayEffects(ReturnRunnable<ClosableToolTipData> toolTip, ColorStyle colorStyle) {
        this(null, toolTip, colorStyle);
    }

    public DisplayEffects(final ClosableToolTipData toolTip, ColorStyle colorStyle) {
        this(null, new ReturnRunnable<ClosableToolTipData>() {
            public ClosableToolTipData run() {
                return toolTip;
            }
        }, colorStyle);
    }


    public ClosableToolTipData getToolTipData() {
        return fToolTip == null ? null : fToolTip.run();
    }

    public ColorStyle getColorStyle() {
        return fColorStyle;
    }
}
