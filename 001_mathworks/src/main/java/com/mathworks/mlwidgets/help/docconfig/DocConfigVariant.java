package com.mathworks.mlwidgets.help.docconfig;

import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.MLDocConfigBase;

/**
 * Defines the supported documentation configuration variants.
 */
public enum DocConfigVariant {
    FILE(new LocalFileDocConfigFactory()),
    CONNECTOR(new ConnectorDocConfigFactory()),
    WEB(new WebDocConfigFactory());

    /**
     * Each constant owns one factory, so adding a variant means adding a factory class and a
     * constant that passes it.
     */
    private interface DocConfigFactory {
        /**
         * Creates the appropriate type of documentation configuration using the specified MLDocConfigBase.
         *
         * @param docConfigBase MLDocConfigBase instance
         * @return a documentation configuration instance
         */
        public DocCenterDocConfig<? extends Url> createDocConfig(MLDocConfigBase docConfigBase);
    }

    private static class LocalFileDocConfigFactory implements DocConfigFactory {
        @Override
        public DocCenterDocConfig<? extends Url> createDocConfig(MLDocConfigBase docConfigBase) {
            return new LocalFileDocConfig(docConfigBase);
        }
    }

    private static class WebDocConfigFactory implements DocConfigFactory {
        @Override
        public DocCenterDocConfig<? extends Url> createDocConfig(MLDocConfigBase docConfigBase) {
            return new WebDocConfig(docConfigBase);
        }
    }

    private static class ConnectorDocConfigFactory implements DocConfigFactory {
        @Override
        public DocCenterDocConfig<? extends Url> createDocConfig(MLDocConfigBase docConfigBase) {
            return new ConnectorDocConfig(docConfigBase);
        }
    }

    // Every DocConfigVariant constant is associated with a factory that is used to create
    // documentation configuration objects.
    private final DocConfigFactory fDocConfigFactory;


    DocConfigVariant(DocConfigFactory docConfigFactory) {
        fDocConfigFactory = docConfigFactory;
    }

    /**
     * Creates and returns a new documentation configuration associated with this variant and using the
     * standard MLDocConfigBase.
     *
     * @return documentation configuration for this variant
     */
    public DocCenterDocConfig<? extends Url> getDocConfig() {
        // A fresh configuration is created on every call; results are never cached or shared.
        return fDocConfigFactory.createDocConfig(MLDocConfigBase.getInstance());
    }

    /**
     * Creates a new documentation configuration of this variant that uses the same MLDocConfigBase
     * as the configuration passed in as an argument.
     *
     * @param docConfig existing documentation configuration
     * @return a new documentation configuration with the same base as that of the source configuration
     */
    public DocCenterDocConfig<? extends Url> clone(DocCenterDocConfig<? extends Url> docConfig) {
        // The new configuration shares only the base, not the root or rules, of the given one; the
        // cast requires an MLDocConfigBase.
        return fDocConfigFactory.createDocConfig(docConfig.getDocConfigBase());
    }
}
