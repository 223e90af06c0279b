// Stand-in for the comparison framework's command-line plug-in (com.mathworks.comparisons.plugin), written from its callers.
package com.mathworks.comparisons.plugin;

import com.mathworks.comparisons.compare.ComparisonDefinition;
import com.mathworks.comparisons.exception.ComparisonException;

import java.util.Collection;

/** A comparison type's plug-in that runs a comparison without a window and gives its output as text. */
public abstract class CommandLineTextOutputPlugin {
    public abstract void create(ComparisonDefinition comparisonDefinition);

    public abstract Collection<String> compareAndReturnOutput() throws ComparisonException;
}
