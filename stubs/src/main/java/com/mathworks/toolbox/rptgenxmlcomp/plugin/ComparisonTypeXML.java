// Stand-in for the XML comparison host's XML comparison type (com.mathworks.toolbox.rptgenxmlcomp.plugin), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/** A comparison type for XML files of a kind (told by the determinant checks), with its rules and its factory. */
public class ComparisonTypeXML implements ComparisonType {
    private final ComparisonDataType dataType;
    private final String description;
    private final Collection<ComparisonTypeDeterminantCheckerPair<?>> checkers;
    private final ComparisonRulesProvider rulesProvider;
    private final ComparisonFactory comparisonFactory;

    private ComparisonTypeXML(Builder builder) {
        dataType = builder.dataType;
        description = builder.description;
        checkers = new ArrayList<ComparisonTypeDeterminantCheckerPair<?>>(builder.checkers);
        rulesProvider = builder.rulesProvider;
        comparisonFactory = builder.comparisonFactory;
    }

    public String getDescription() { return description; }

    public ComparisonDataType getDataType() { return dataType; }

    public ComparisonRulesProvider getRulesProvider() { return rulesProvider; }

    public ComparisonFactory getComparisonFactory() { return comparisonFactory; }

    /** Whether the file is of this type: every determinant check passes. */
    public boolean handles(File file) {
        for (ComparisonTypeDeterminantCheckerPair<?> checker : checkers) {
            if (!checker.applies(file)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public <T> T getPlugin(Class<T> pluginClass) {
        return null;
    }

    public static class Builder {
        private ComparisonDataType dataType;
        private String description;
        private Collection<ComparisonTypeDeterminantCheckerPair<?>> checkers = new ArrayList<ComparisonTypeDeterminantCheckerPair<?>>();
        private ComparisonRulesProvider rulesProvider;
        private ComparisonFactory comparisonFactory;

        public Builder setDataType(ComparisonDataType dataType) { this.dataType = dataType; return this; }

        public Builder setDescription(String description) { this.description = description; return this; }

        public Builder setDeterminantCheckers(Collection<ComparisonTypeDeterminantCheckerPair<?>> checkers) { this.checkers = checkers; return this; }

        public Builder setRulesProvider(ComparisonRulesProvider rulesProvider) { this.rulesProvider = rulesProvider; return this; }

        public Builder setComparisonFactory(ComparisonFactory comparisonFactory) { this.comparisonFactory = comparisonFactory; return this; }

        public ComparisonTypeXML build() { return new ComparisonTypeXML(this); }
    }
}
