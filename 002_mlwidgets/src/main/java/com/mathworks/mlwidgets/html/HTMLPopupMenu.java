/*
 * Popup menu that gives keyboard focus back to the renderer passed at construction whenever the
 * menu is taken off the screen.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJPopupMenu;

public class HTMLPopupMenu extends MJPopupMenu 
{
   private HTMLRendererSupport fBrowser;

   public HTMLPopupMenu(final HTMLRendererSupport browser) 
   {
      this.fBrowser = browser;
   }

   public void removeNotify() 
   {
      super.removeNotify();
      fBrowser.requestFocusInWindow();
   }

}
