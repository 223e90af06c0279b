// Stand-in for the commercial alert popup (com.jidesoft.alert), a plain stand-in written from its callers: jide-oss's popup, shown without animation.
package com.jidesoft.alert;

/**
 * Animations are only stored here, whereas JIDE's Alert plays them.
 */
public class Alert extends com.jidesoft.popup.JidePopup {
    private com.jidesoft.animation.CustomAnimation fShowAnimation, fHideAnimation;

    public void setShowAnimation(com.jidesoft.animation.CustomAnimation a) { fShowAnimation = a; }
    public void setHideAnimation(com.jidesoft.animation.CustomAnimation a) { fHideAnimation = a; }
}
