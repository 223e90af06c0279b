/*
 * Extends the base-codes URL parameter with a 3p code when classic doc exists and the preference
 * to show 3p doc in the help browser is off.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.ProductFilterDocUrlRule;

import java.util.Collection;

/**
 * An extension of the general ProductFilterDocUrlRule.
 */
public class MLProductFilterDocUrlRule extends ProductFilterDocUrlRule {
	public MLProductFilterDocUrlRule(final Collection<String> baseCodes) {
		super(baseCodes);
	}
	
	//Add 3P baseCode if Classic doc available
    @Override
    protected String getBaseCodesParamValue() {
    	if (hasClassicDoc()) {
    		String superValue = super.getBaseCodesParamValue();
    		// A null parent value gives "3p"; a parent value "a b" gives "a b 3p".
    		return superValue == null ? "3p" : superValue + " 3p";
        }
        
        return super.getBaseCodesParamValue();
	}
	
	protected boolean hasClassicDoc() {
		return !HelpPrefs.isShow3pDocInHelpBrowser() && DocCenterUtils.hasClassicDoc();
	}
}
