// Stand-in for the comparison framework's text comparison (com.mathworks.comparisons.compare.concr), written from its callers.
package com.mathworks.comparisons.compare.concr;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;

/** A comparison of two sources as text. */
public class TextComparison implements SwingDTClientPlugin {
    private final ComparisonData data;

    public TextComparison(ComparisonData data) {
        this.data = data;
    }

    @Override
    public boolean canClose() {
        return true;
    }
}
