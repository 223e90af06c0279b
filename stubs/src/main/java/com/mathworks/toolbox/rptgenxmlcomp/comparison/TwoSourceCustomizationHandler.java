// Stand-in for the XML comparison host's two-way customization handler (com.mathworks.toolbox.rptgenxmlcomp.comparison), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TwoSourceCustomizationHandler implements CustomizationHandler<TwoSourceDifference<LightweightNode>> {
    private final ComparisonDataType dataType;
    private final List<Object> dataTypes = new ArrayList<Object>();

    public TwoSourceCustomizationHandler(ComparisonDataType dataType) {
        this.dataType = dataType;
    }

    @Override
    public void addDataTypes(Collection<?> types) {
        dataTypes.addAll(types);
    }
}
