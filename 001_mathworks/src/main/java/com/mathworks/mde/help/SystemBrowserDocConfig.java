/*
 * Builds the URL navigation rules for documentation opened in the system browser, using the
 * documentation set's language and the current product filter.
 */
package com.mathworks.mde.help;

import com.mathworks.helpsearch.product.DocAddOn;
import com.mathworks.help.helpui.DocAddOnDocUrlRule;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.LanguageDocUrlRule;
import com.mathworks.help.helpui.ProductFilterDocUrlRule;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.mlwidgets.help.MLDocConfigBase;
import com.mathworks.mlwidgets.help.MLProductFilter;
import com.mathworks.mlwidgets.help.docconfig.WebDocConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
  * A DocConfig whose URL navigation rules apply the documentation language,
  * the product filter and the selected add-ons.
  */
class SystemBrowserDocConfig extends WebDocConfig
{

    public Collection<DocUrlNavigationRule> getDocUrlNavigationRules()
    {
        // A new list is built on each call, so changes to the filter are picked up the next time
        // rules are requested.
        Collection<DocUrlNavigationRule> rules = new ArrayList<DocUrlNavigationRule>();
        
        DocLanguage docLanguage = getDocumentationSet().getLanguage();
        rules.add(new LanguageDocUrlRule(docLanguage));
        
        MLProductFilter filter = getProductFilter();
        
        Collection<String> baseCodes = filter.getSelectedBaseCodes();
        rules.add(new ProductFilterDocUrlRule(baseCodes));
        
        // The add-on rule is added only when at least one add-on is selected; the language rule
        // and the product-filter rule are always present, in that order.
        Collection<DocAddOn> addOnProductNames = MLDocConfigBase.getSelectedAddOns(filter);
        if ((addOnProductNames != null) && (!addOnProductNames.isEmpty())) {
            rules.add(new DocAddOnDocUrlRule(addOnProductNames));
        }

        // Callers get a read-only view and cannot add or remove rules.
        return Collections.unmodifiableCollection(rules);
    }
}
