/*
 * Navigation rule that sets or removes a "searchsource" URL parameter. Its value is the
 * space-separated identifiers of the product search source types. When
 * ServicePreferenceHandler.isBleveEnabled is true, the sources are MATH_WORKS, plus CUSTOM_DOC if
 * the shared DocCenterDocConfig instance enables custom doc search. Otherwise they come from the
 * search config of the config given to the constructor. When there are no sources, apply leaves
 * the URL unchanged and remove does nothing.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.help.helpui.ProductSearchSourceType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.mlwidgets.help.messages.ServicePreferenceHandler;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

public class SearchSourceDocUrlNavigationRule implements DocUrlNavigationRule
{
    private static final String PARAM_NAME = "searchsource";
	private final DocConfig<? extends Url> fDocConfig;

    public SearchSourceDocUrlNavigationRule(final DocConfig<? extends Url> docConfig)
    {
        fDocConfig = docConfig;
    }
    
    protected Collection<ProductSearchSourceType> getProductSearchSourceTypes() {
    	if (ServicePreferenceHandler.isBleveEnabled()) {
    		// EnumSet iterates in declaration order, so the identifiers appear in the enum's
    		// order.
    		final Set<ProductSearchSourceType> sourceTypes = EnumSet.of(ProductSearchSourceType.MATH_WORKS);
    		if (DocCenterDocConfig.getInstance().isCustomDocSearchEnabled()) {
    			sourceTypes.add(ProductSearchSourceType.CUSTOM_DOC);
    		}
    		return sourceTypes;
    	} else {
    		return fDocConfig.getSearchConfig().getProductSearchSourceTypes();
    	}
    }

    protected String getSearchSourceParamValue()
    {
        final Collection<ProductSearchSourceType> productSearchSourceTypes = getProductSearchSourceTypes();
        // A null or empty collection yields null, which tells apply and remove to leave the URL
        // alone.
        if (productSearchSourceTypes == null || productSearchSourceTypes.isEmpty()) {
            return null;
        }
        else {
            final StringBuilder paramValue = new StringBuilder();
            for (ProductSearchSourceType type : productSearchSourceTypes) {
                paramValue.append(type.getIdentifier()).append(' ');
            }
            // Each identifier is followed by a space, and trim drops the last one, so two sources
            // give "id1 id2".
            return paramValue.toString().trim();
        }
    }

    @Override
    public <T extends Url> void apply(final UrlBuilder<T> url, final DocUrlType docUrlType)
    {
        final String value = getSearchSourceParamValue();
        if (value != null) {
            url.setParameter(PARAM_NAME, value);
        }
    }

    @Override
    public <T extends Url> void remove(final UrlBuilder<T> url, final DocUrlType docUrlType)
    {
        // The value is computed again here, so if the sources have become empty since apply ran,
        // the parameter is left in place.
        if (getSearchSourceParamValue() != null) {
            url.removeParameter(PARAM_NAME);
        }
    }
}
