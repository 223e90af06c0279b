package com.mathworks.mlwidgets.configeditor.data;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.widgets.Tokenizer;
import com.mathworks.widgets.TokenizerFactory;
import com.mathworks.widgets.text.mcode.MTokenContext;
import com.mathworks.widgets.text.mcode.MTokenManager;

import java.io.File;
import java.rmi.server.UID;

/**
 * The file configuration to which a MATLAB expression is related.
 */
public class RunConfiguration extends AbstractFileConfiguration {
    /**
     * Property name used for the change event fired by setMatlabExpression.
     */
    public static final String MATLAB_EXPRESSION_PROP = "matlab.expression";

    public static final Type<RunConfiguration> TYPE = new Type<RunConfiguration>() {

        public String getName() {
            return "run_configuration";
        }

        /**
         * Create a RunConfiguration with a generated name and default
         * MATLAB expression.
         * @param pAssociatedFile the file this configuration is associated with.
         * @return the created RunConfiguration.
         * @throws IllegalArgumentException if any of the arguments are incorrect.
         */
        public RunConfiguration create(final File pAssociatedFile) {
            // Both the name and the default expression are derived from the associated file.
            final String defaultConfigName =
                ConfigurationNameUtils.generateConfigurationName(pAssociatedFile);
            return new RunConfiguration(defaultConfigName,
                                        pAssociatedFile,
                                        ConfigurationUtils.generateDefaultMatlabExpression(pAssociatedFile));
        }
    };

    private String fMatlabExpression;

    /**
     * Create a RunConfiguration with a specified name, associated file and
     * MATLAB expression.
     *
     * @param pName the name of the configuration.
     * @param pAssociatedFile the file this configuration is associated with.
     * @param pMATLABExpression the MATLAB expression to associate with this configuration.
     * @throws IllegalArgumentException if any of the arguments are incorrect.
     */
    public RunConfiguration(final String pName,
                            final File pAssociatedFile,
                            final String pMATLABExpression) {
        // A fresh java.rmi.server.UID string gives each new configuration a distinct identifier.
        // Use the four-argument constructor to keep an existing identifier.
        this(pName,
             pAssociatedFile,
             pMATLABExpression,
             new UID().toString());
    }

    /**
     * Create a RunConfiguration with a specified name, associated file, MATLAB
     * expression, and unique identifier.
     *
     * @param pName the name of the configuration.
     * @param pAssociatedFile the file this configuration is associated with.
     * @param pMATLABExpression the MATLAB expression to associate with this configuration.
     * @param pUniqueIdentifier the distinct string to associate with this configuration.
     * @throws IllegalArgumentException if any of the arguments are incorrect.
     */
    public RunConfiguration(final String pName,
                            final File pAssociatedFile,
                            final String pMATLABExpression,
                            final String pUniqueIdentifier) {
        super(pName,
              pAssociatedFile,
              pUniqueIdentifier);
        // The superclass is built first, then a null expression is rejected with
        // IllegalArgumentException. An empty string is accepted.
        checkMATLABExpression(pMATLABExpression);
        fMatlabExpression = pMATLABExpression;
    }

    /**
     * @return RunConfiguration.TYPE
     */
    public Type getType() {
        return TYPE;
    }

    /**
     * The toString value of the RunConfiguration is the configuration name
     * followed by ", " and the associated path and file name.
     * @return a string representation of the RunConfiguration.
     */
    public String toString() {
        return getName() + ", " + getAssociatedPathAndFileName();
    }

    /**
     * Valid only if the associated path is an existing regular file whose name MLFileUtils
     * recognises as a MATLAB file.
     */
    public boolean isFileValid() {
        return getAssociatedFile().isFile() && MLFileUtils.isMFile(getAssociatedFile().getName());
    }

    private void checkMATLABExpression(final String pProposedMATLABExpression) {
        if (pProposedMATLABExpression == null) {
            throw new IllegalArgumentException("The Run Configurations MATLAB expression cannot be null.");
        }
    }

    public String getMatlabExpression() {
        return fMatlabExpression;
    }

    /**
     * Leading comment, whitespace and newline tokens are ignored from the
     * MATLAB expression before it is run.
     * @return The MATLAB expression starting at its first token that is not a
     *         comment, whitespace or newline, trimmed; an empty string if
     *         there is no such token.  For instance for the string:
     *         "%{\n \n \nsecond expr \n \n \n%} \n \n \nfirst expression"
     *         this method returns:
     *         "first expression"
     */
    public String getMatlabExpressionToRun(){
        Tokenizer.TokenInfo firstTokenInfo = null;
        // The search stops at the first token that is not a comment, whitespace or newline.
        // Newlines are compared by numeric ID.
        for(Tokenizer.TokenInfo lCurrentTokenInfo : TokenizerFactory.getMTokenizer().tokenize(fMatlabExpression)){
            if(! MTokenManager.getInstance().isCommentToken(lCurrentTokenInfo.getTokenID()) &&
               ! MTokenManager.getInstance().getWhitespaceToken().equals(lCurrentTokenInfo.getTokenID()) &&
               lCurrentTokenInfo.getTokenID().getNumericID() != MTokenContext.NEWLINE.getNumericID()
            ){
                firstTokenInfo = lCurrentTokenInfo;
                break;
            }
        }
        // The token offset indexes into fMatlabExpression, so everything from that token onward is
        // kept, including later comments. trim then removes the trailing whitespace. An expression
        // that is only comments or blank gives "".
        return firstTokenInfo == null ? "" : fMatlabExpression.substring(firstTokenInfo.getOffset()).trim();
    }

    /**
     * Same null rule as the constructor. The check runs before the field changes, so a rejected
     * value leaves the old expression and fires no event.
     */
    public void setMatlabExpression(final String pMatlabExpression) {
        checkMATLABExpression(pMatlabExpression);
        final String oldMATLABExpression = fMatlabExpression;
        fMatlabExpression = pMatlabExpression;
        getSupport().firePropertyChange(MATLAB_EXPRESSION_PROP,
                                        oldMATLABExpression,
                                        fMatlabExpression);
    }
}
