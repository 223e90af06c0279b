/*
 * Leaves URLs unchanged in apply and strips any webdocurl query parameter in remove, whatever the
 * URL type.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

public class WebDocUrlDocUrlRule implements DocUrlNavigationRule {

    private static final String PARAM_NAME = "webdocurl";

    public <T extends Url> void apply(UrlBuilder<T> urlBuilder, DocUrlType docUrlType) {}

    public <T extends Url> void remove(UrlBuilder<T> builder, DocUrlType docUrlType) {
        builder.removeParameter(PARAM_NAME);
    }
}
