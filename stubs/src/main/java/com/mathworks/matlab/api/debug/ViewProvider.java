// Stand-in for the platform's debugger API (com.mathworks.matlab.api.debug): makes the margin view shown beside a text view.
package com.mathworks.matlab.api.debug;

public interface ViewProvider {
    java.awt.Component getView(ViewProviderKey key);
    java.awt.Component clearView(ViewProviderKey key);
}
