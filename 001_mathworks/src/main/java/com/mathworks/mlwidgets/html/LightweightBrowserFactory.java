package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.LightweightBrowser;

/**
 * A factory for creating lightweight HTML browsers. WARNING: this class is deprecated – use the
 * LightweightBrowserBuilder class instead.
 */
@Deprecated
public class LightweightBrowserFactory
{
   private LightweightBrowserFactory()
   {
   }

   /**
    * Creates a lightweight browser. WARNING: this method is deprecated, use the LightweightBrowserBuilder instead.
    * @return a LightweightBrowser
    * @deprecated use new LightweightBrowserBuilder().buildBrowser().
    */
   @Deprecated
   public static LightweightBrowser createLightweightBrowser() throws BrowserCreationException
   {
      // Same as new LightweightBrowserBuilder().buildBrowser(), so the type comes from the
      // settings for a null context name.
      return LightweightBrowserBuilder.buildDefaultBrowser();
   }
}
