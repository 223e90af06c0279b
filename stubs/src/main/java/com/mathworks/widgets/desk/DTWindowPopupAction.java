// Stand-in for the platform's DTWindowPopupAction (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

public class DTWindowPopupAction {
}
