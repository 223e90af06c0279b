// Stand-in for the platform's list classes (com.jidesoft.list), written from their callers.
package com.jidesoft.list;

public class QuickListFilterField {
    public void setIcon(java.lang.Object icon) {  }
}
