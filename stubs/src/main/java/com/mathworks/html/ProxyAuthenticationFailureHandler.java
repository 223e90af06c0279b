// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.awt.Component;

/** Asked for new credentials when a proxy refuses the ones it was given; answers through the listener (null: cancelled). */
public interface ProxyAuthenticationFailureHandler {
    void onFailure(Component browserComponent, ProxySettings settings, HtmlDataListener<ProxyCredentials> listener);
}
