package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

/**
 * Rule for adding or removing the 'linkclickhandle' GET parameter on URLs being navigated to in the documentation,
 * depending on whether the content is shown as CSH or via help.
 */
public class CshLinkHandleDocUrlRule implements DocUrlNavigationRule {

    private static final String CSH_PARAM_NAME = "linkclickhandle";
    private static final String CSH_PARAM_VALUE = "csh";

    public enum HelpCshLinkClickHandleType {
        CSH,
        HELP
    }

    private final HelpCshLinkClickHandleType fHelpCshLinkClickHandleType;

    public CshLinkHandleDocUrlRule(HelpCshLinkClickHandleType aHelpCshLinkClickHandleType){
        this.fHelpCshLinkClickHandleType = aHelpCshLinkClickHandleType;
    }

    /**
     * CSH mode sets linkclickhandle=csh. HELP mode removes any existing linkclickhandle parameter.
     */
    public <T extends Url> void apply(UrlBuilder<T> aUrlBuilder, DocUrlType aDocUrlType) {
        switch(fHelpCshLinkClickHandleType) {
            case CSH: aUrlBuilder.setParameter(CSH_PARAM_NAME, CSH_PARAM_VALUE); break;
            case HELP: aUrlBuilder.removeParameter(CSH_PARAM_NAME); break;
        }
    }

    /**
     * Removes the parameter in either mode, so it undoes apply for both.
     */
    public <T extends Url> void remove(UrlBuilder<T> aUrlBuilder, DocUrlType aDocUrlType) {
        aUrlBuilder.removeParameter(CSH_PARAM_NAME);
    }
}
