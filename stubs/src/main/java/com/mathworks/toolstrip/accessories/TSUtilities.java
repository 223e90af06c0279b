// Stand-in for the platform's accessories classes (com.mathworks.toolstrip.accessories), written from their callers.
package com.mathworks.toolstrip.accessories;

public class TSUtilities {
    public static void showPopupMenu(java.awt.event.MouseEvent event, com.mathworks.mwswing.MJLabel label, com.mathworks.mwswing.MJPopupMenu menu) {  }
}
