package com.mathworks.mlwidgets.configeditor.data;

import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.plugin.ConfigurationPluginUtils;
import com.mathworks.mlwidgets.configeditor.plugin.PublishConfigurationPlugin;

import java.io.File;

/**
 * Represents a publish configuration.  Primarily encapsulates the runtime configuration of
 * a file and the file's associated {@link DerivedPublishOptions}.
 *
 */
public class PublishConfiguration extends RunConfiguration {
    private DerivedPublishOptions fPublishOptions;

    /**
     * Defines how the publish configuration will be instantiated, as well as its name for internationalization
     * purposes.
     */
    public static final AbstractFileConfiguration.Type<PublishConfiguration> TYPE =
        new AbstractFileConfiguration.Type<PublishConfiguration>() {
            @Override
            public String getName(){
                return "publish_configuration";
            }

            public PublishConfiguration create(final File targetFileOfConfiguration) {
                // The configuration name is passed to the constructor's tooltip parameter; the
                // name and the tooltip start out as the same string.
                final String configurationName = ConfigurationNameUtils.generateConfigurationName(targetFileOfConfiguration);
                final String matlabExpressionForTheFile =
                    ConfigurationUtils.generateDefaultMatlabExpression(targetFileOfConfiguration);
                // Each new configuration copies the plugin's current default options into its own
                // DerivedPublishOptions, so later edits to one configuration do not go back
                // through this factory's defaults.
                final BasePublishOptions defaults = ((PublishConfigurationPlugin)ConfigurationPluginUtils.
                    getPluginManager().getPlugin(PublishConfiguration.TYPE)).getDefaultPublishOptions();
                return new PublishConfiguration(configurationName,
                                                targetFileOfConfiguration,
                                                matlabExpressionForTheFile,
                                                new DerivedPublishOptions(defaults));
            }
        };

    /**
     * Instantiate a new PublishConfiguration object.
     *
     * @param tooltip the tooltip of the configuration
     * @param targetFile the file that the configuration will be associated with
     * @param matlabExpression the MATLAB expression to be executed when the configuration is run
     * @param publishOptions the options to be applied to any publish results derived from the
     *        configuration
     */
    public PublishConfiguration(final String tooltip,
                                final File targetFile,
                                final String matlabExpression,
                                final DerivedPublishOptions publishOptions) {
        super(tooltip, targetFile, matlabExpression);
        // The options object is stored as given, not copied, so the caller and this configuration
        // share one instance.
        fPublishOptions = publishOptions;
    }


    @Override
    public AbstractFileConfiguration.Type getType() {
        return TYPE;
    }


    /**
     * Returns the publish options stored in this object.
     *
     * @return the publish options
     */
    public DerivedPublishOptions getPublishOptions() {
        return fPublishOptions;
    }
}
