// Stand-in for the XML comparison host's customization handler (com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization;

import java.util.Collection;

/** Holds the data types that customize how differences of kind T show. */
public interface CustomizationHandler<T> {
    void addDataTypes(Collection<?> dataTypes);
}
