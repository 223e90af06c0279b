// Stand-in for the comparison framework's plug-in (com.mathworks.comparisons.plugin), written from its callers.
package com.mathworks.comparisons.plugin;

import java.util.List;

/** A plug-in of the comparisons: it offers implementations of components (e.g. comparison types). */
public interface ComparisonPlugin {
    enum Component {
        COMPARISONTYPE
    }

    List<Object> getComponentImplementations(Component component);
}
