package com.mathworks.mlwidgets.configeditor.data;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;

import java.io.File;
import java.rmi.server.UID;

/**
 * Represents a configuration for a file.  The configuration includes information on the MATLAB code to run
 * and options on how to run it.
 * 
 */
public class RunConfiguration extends AbstractFileConfiguration {

    /**
     * Singleton instance. Defines how the run configuration will be instantiated, as well as its name for
     * internationalization purposes.
     */
    public static final AbstractFileConfiguration.Type<RunConfiguration> TYPE =
        new AbstractFileConfiguration.Type<RunConfiguration>() {
            @Override
            public String getName(){
                return "run_configuration";
            }
            
            public RunConfiguration create(final File targetFileOfConfiguration) {
                final String configurationName = ConfigurationNameUtils.generateConfigurationName(targetFileOfConfiguration);
                final String matlabExpressionForTheFile = 
                    ConfigurationUtils.generateDefaultMatlabExpression(targetFileOfConfiguration);
                return new RunConfiguration(configurationName, targetFileOfConfiguration, matlabExpressionForTheFile);
            }
        };
    
    public static final String MATLAB_EXPRESSION_PROP = "matlab.expression";
    
    private String fMatlabExpression;

    /**
     * Instantiates a new RunConfiguration object.
     * 
     * A UID will be generated for this configuration when it is instantiated.
     *
     * @param tooltip the tooltip of the configuration
     * @param targetFile the file that the configuration will be associated with
     * @param matlabExpression the MATLAB expression to be executed when the configuration is run
     */
    public RunConfiguration(final String tooltip, final File targetFile, final String matlabExpression) {
        // Each call creates a new UID, so two configurations for the same file and expression stay
        // different.
        this(tooltip, targetFile, matlabExpression, new UID().toString());
    }

    public RunConfiguration(final String tooltip, final File targetFile,
                            final String matlabExpression, final String uid) {
        super(tooltip, targetFile, uid);
        // The check runs before the field is set, so a null expression leaves no partly built
        // object.
        checkMATLABExpression(matlabExpression);
        fMatlabExpression = matlabExpression;
    }

    /**
     * Returns the type of this configuration object.
     *
     * @return static TYPE object associated with the configuration class
     */
    @Override
    public AbstractFileConfiguration.Type getType() {
        return TYPE;
    }
    
    @Override
    public String toString() {
        // NOTE: do not rely upon the format of this output
        StringBuilder sb = new StringBuilder();
        sb.append(getName()).
           append(", ").
           append(getAssociatedPathAndFileName());
        return sb.toString();
    }    
    
    /**
     * @return true if this configuration is an m-file which still exists on the file system; otherwise
     *         false 
     */
    public boolean isFileValid() {
        // True only if the path is an existing regular file and its name is recognized as a MATLAB
        // file; directories and deleted files are false.
        return getAssociatedFile().isFile()
            && MLFileUtils.isMFile(getAssociatedFile().getName());
    }
    
    private void checkMATLABExpression(final String matlabExpression) {
        if (matlabExpression == null) {
            throw new IllegalArgumentException(
                    "The Run Configurations MATLAB expression cannot be null.");
        }
    }

    /**
     * Returns the MATLAB expression contained in this object.
     *
     * @return the matlab expression
     */
    public String getMatlabExpression() {
        return fMatlabExpression;
    }

    /**
     * Changes the MATLAB expression contained in this RunConfiguration object.
     * @throws IllegalArgumentException if matlabExpression is null
     *
     * @param matlabExpression the new MATLAB expression
     */
    public void setMatlabExpression(final String matlabExpression) {
        checkMATLABExpression(matlabExpression);
        
        final String previousValue = fMatlabExpression;
        fMatlabExpression = matlabExpression;
        
        // The event is fired after the field changes, so listeners that read the getter see the
        // new expression.
        getSupport().firePropertyChange(
                MATLAB_EXPRESSION_PROP, previousValue, fMatlabExpression);
    }
}
