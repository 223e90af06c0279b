/*
 * Builds and caches, in static fields, the help locations of installed products, and answers
 * lookups from them by full name, short name, path position, URL prefix or help folder. On first
 * use, the static initializer builds the cache through getInstalledProducts and
 * resetInstalledProducts. It also registers a listener that rebuilds the cache whenever the
 * product information changes and then fires an ActionEvent to every registered listener. Each
 * item comes from one of three sources: the two special folders under the doc root (release notes
 * and install), products that report a help location, and their help add-ons. Most public lookups
 * first rebuild the cache if sHelpInfo is null and return null when nothing matches.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mlwidgets.help.search.SearchException;
import com.mathworks.mlwidgets.util.productinfo.HelpAddonItem;
import com.mathworks.mlwidgets.util.productinfo.InfoListener;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains installed-product information for the product filtering capabilities of the
 * Help browser.
 */

public class HelpInfo
{
  /**
   * Supplies the display names of the release-notes and installer items. It must be set before the
   * static block runs, and its textual position guarantees that.
   */
  static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_HelpInfo");

  /**
   * A null value means the cache has not been built, and getInstalledProducts uses it as that
   * trigger. The array holds every product in the group, including those without help, so its
   * length can exceed the number of product items.
   */
  private static Product [] sProducts = null;
  /**
   * Keyed by the path position from ProductInfoUtils. Only real products go in here; the special
   * folders and add-ons are never added.
   */
  private static Map<Integer, HelpInfoItem> sProductHashtable; // HelpInfo Hashtable    
  /**
   * Lookups try the primary short-name map first, so an alternate name never hides a product whose
   * real short name matches. A later put with the same key replaces the earlier item.
   */
  private static Map<String,HelpInfoItem> sProductsByShortName, sProductsByAltShortName;
  private static Map<String,HelpInfoItem> sProductsByName;

  /**
   * Holds items in build order: release notes, install, then each product followed by its
   * non-product-level add-ons. That order decides which item wins in the prefix-matching lookups.
   */
  private static HelpInfoItem [] sHelpInfo;
  private static List<ActionListener> sListeners; // listener list for HelpInfoChangedEvents
  /**
   * Set only when at least one add-on exists. While it is false, every item in sHelpInfo is top
   * level.
   */
  private static boolean sAddonsExist = false;

  /**
   * Caches the top-level filter of sHelpInfo. A rebuild resets it to null so that it is
   * recomputed.
   */
  private static HelpInfoItem[] sToplevelProducts = null;
  /**
   * Captures the folder right after the first whole-word "toolbox" segment, with either slash
   * kind. For example, "/r/toolbox/shared/foo/info.xml" gives "shared", and "mytoolbox/x/" does
   * not match. It is declared above the static block because field initializers run in textual
   * order, and the first build uses it.
   */
  private static final Pattern sToolboxPattern = Pattern.compile("\\btoolbox[\\\\/]([^\\\\/]*)[\\\\/]");
    

  static {
    // Runs after every field initializer above. sProducts is therefore still null here and the
    // cache is built.
    getInstalledProducts();
    // Each later change in product information rebuilds the cache and notifies the listeners
    // through HelpInfoListener.
    ProductInfoUtils.registerInfoListener(new HelpInfoListener());
  }
    
  /**
   * No-args constructor
   */
  private HelpInfo() {} // disable ctor

  /**
   * Reads the map directly with no lazy build. It returns null for an unknown position or a
   * non-product item.
   */
  public static HelpInfoItem getHelpInfoItemAtPathPos(int pathPos) {
    return sProductHashtable.get(pathPos);
  }

  public static HelpInfoItem getHelpInfoItemByName(String pName) {
    if (pName == null) return null;
    return sProductsByName.get(pName);
  }
  /**
   * Tries the real short name first, then the alternates such as the toolbox folder name or
   * "local" and "techdoc" for MATLAB.
   */
  public static HelpInfoItem getHelpInfoItemByShortName(String pShortName) {
    if (pShortName == null) return null;
    HelpInfoItem item = sProductsByShortName.get(pShortName);
    if (item == null) {
      item = sProductsByAltShortName.get(pShortName);
    }
    return item;
  }

    
  /**
   * Shares the class lock with removal and notifyListeners, so the list never changes in the
   * middle of a dispatch.
   */
  public static synchronized void addHelpInfoChangedListener(ActionListener pListener )
  {
    // Add listener to list of listeners.
    // Create listener list only when needed.
    if (sListeners == null)
      sListeners = new ArrayList<ActionListener>();
    sListeners.add(pListener);
  }

  public static synchronized void removeHelpInfoChangedListener(ActionListener pListener )
  {
    // remove listener from list
    if (sListeners != null)
      sListeners.remove(pListener);
  }

    
  /**
   * Replaces every map with an empty one before filling it, so a lookup made during a rebuild sees
   * only the items added so far. Items are registered in list order, and a later duplicate name
   * overwrites an earlier one in the maps while both stay in sHelpInfo.
   */
  static void resetInstalledProducts() {
    List productList = new Vector();
    String helpLoc;
    sProductHashtable = new Hashtable<Integer, HelpInfoItem>();
    sProductsByName = new Hashtable<String, HelpInfoItem>();
    sProductsByShortName = new Hashtable<String, HelpInfoItem>();
    sProductsByAltShortName = new Hashtable<String, HelpInfoItem>();
    sToplevelProducts = null;

    // create special HelpInfo items for relnotes and install
    helpLoc = MLHelpServices.getDocRoot() + File.separator + "base" + File.separator + "relnotes";
    // In Japanese mode, the English folder is used when the localized folder is missing.
    if (HelpUtils.isJapanese())
      helpLoc = getEnglishHelpLocation(helpLoc);

    // The release-notes item exists only when its folder is on disk. Its short name is the last
    // path segment, "relnotes", and it gets no path position.
    if ((new File(helpLoc)).exists()) {
      HelpInfoItem releaseNotes = new HelpInfoItem(sRes.getString("product.relnotes"),helpLoc,null, "matlab");
      releaseNotes.setHasRefPages(false);
      productList.add(releaseNotes);
      sProductsByName.put(releaseNotes.getProductName(),
                          releaseNotes);
      sProductsByShortName.put(releaseNotes.getShortName(),
                               releaseNotes);
    }

    // The same steps follow for the install folder, whose short name becomes "install".
    helpLoc = MLHelpServices.getDocRoot() + File.separator + "base" + File.separator + "install";
    if (HelpUtils.isJapanese())
      helpLoc = getEnglishHelpLocation(helpLoc);
    if ((new File(helpLoc)).exists()) {
      HelpInfoItem installNotes = new HelpInfoItem(sRes.getString("product.installer"),helpLoc,null, "matlab");
      installNotes.setHasRefPages(false);
      productList.add(installNotes);
      sProductsByName.put(installNotes.getProductName(),
                          installNotes);
      sProductsByShortName.put(installNotes.getShortName(),
                               installNotes);
    }

    // now get normal products
    sProducts = ProductInfoUtils.getAllProductsInMatlabSimulinkGroupInfo();
    // examine the list of installed products and their help addons
    sAddonsExist = false;
    for (Product product : sProducts) {
      helpLoc = product.getHelpLoc();
      // Products with an empty help location produce no item at all, although they still count in
      // sProducts.
      if (helpLoc.length() != 0) { // only add HelpInfoItems with real help
        if (HelpUtils.isJapanese()) {
          helpLoc = getEnglishHelpLocation(helpLoc);
        }
        // create the top-level help item
        HelpInfoItem pHelpInfoItem = new HelpInfoItem(product.getFullName(),helpLoc,
                                                      product.getHelpIconLoc(),
                                                      product.getCategory(),
                                                      ProductInfoUtils.getPathPosition(product));
        productList.add(pHelpInfoItem);
        // Only real products get a position key. Add-ons inherit their parent's position through
        // HelpInfoItem.getPathPosition.
        sProductHashtable.put(ProductInfoUtils.getPathPosition(product), pHelpInfoItem);
        sProductsByName.put(pHelpInfoItem.getProductName(),
                            pHelpInfoItem); 
        sProductsByShortName.put(pHelpInfoItem.getShortName(),
                                 pHelpInfoItem);
        // Alternate names go in a separate map, so they act only as a fallback after the real
        // short names.
        for (String altShortName : getAltShortNames(pHelpInfoItem, product)) {
          sProductsByAltShortName.put(altShortName, pHelpInfoItem);
        }
        // MATLAB's short name is "matlab"; also accept "local" and "techdoc"
        // as alternate short names for it.
        if (pHelpInfoItem.getShortName().equals("matlab")) {
          sProductsByAltShortName.put("local", pHelpInfoItem);
          sProductsByAltShortName.put("techdoc", pHelpInfoItem);
        }
              
        // A null add-on array skips this block entirely. An empty array still replaces the
        // parent's add-on list but leaves sAddonsExist unchanged.
        HelpAddonItem[] helpAddons = product.getHelpAddonItems();
        if (helpAddons != null) {
          HelpInfoItem[] addonhiis = new HelpInfoItem[helpAddons.length];
          // also examine the help addons
          for (int j=0;j<helpAddons.length; j++) {
                        
            // create a HelpInfoItem for each add-on
            addonhiis[j] = new HelpInfoItem(helpAddons[j].getName(),helpAddons[j].getLocation(),
                                            null,helpAddons[j].getCategory());
            // there could be top level and non-top level links
            addonhiis[j].setToplevel(helpAddons[j].isProductLevel());
            // only call setParent on non-top level links
            if (! helpAddons[j].isProductLevel()) {
              // Only non-product-level add-ons get a parent and join sHelpInfo and the name maps.
              // Product-level ones live only in the parent's add-on array.
              addonhiis[j].setParent(pHelpInfoItem);
              productList.add(addonhiis[j]);
              sProductsByName.put(addonhiis[j].getProductName(),addonhiis[j]);
              sProductsByShortName.put(addonhiis[j].getShortName(),addonhiis[j]);
            }
            // Set for any add-on, product level or not. This switches getToplevelProductHelpInfo
            // to filtering.
            sAddonsExist = true;
                      
          }
          // add the HelpInfoItems for the addons to the parent object
          pHelpInfoItem.addHelpAddons(addonhiis);
        }
      }
    }
    // Published last, so the lazy-build checks on sHelpInfo see the finished array.
    sHelpInfo = (HelpInfoItem [])productList.toArray(new HelpInfoItem [productList.size()]);
  }

  /**
   * Returns up to two names. For "/r/toolbox/shared/foo/info.xml" and the short name "bar", it
   * gives {"foo", "shared"}. A name equal to the short name is dropped, and the set merges the two
   * when they are the same.
   */
  private static Set<String> getAltShortNames(HelpInfoItem pHelpInfoItem, Product product) {
    // Put as Strings any "alternative" short names by which we can identify the product.  These are:
    // Directory containing the product info file
    // Toolbox in which the product is found
    Set<String> altShortNames = new HashSet<String>();
    String infoFilename = product.getFilename();
    if (infoFilename != null) {
      // Toolboxdir: the dir immediately above the product info file
      File infoFile = new File(infoFilename);
      File parentDir = infoFile.getParentFile();
      if (parentDir != null) {
        String toolboxdir = parentDir.getName();
        // Skips the parent folder name when it equals the short name, since the primary map
        // already resolves it.
        if (toolboxdir != null && !pHelpInfoItem.getShortName().equals(toolboxdir)) {
          altShortNames.add(toolboxdir);
        }
      }
      // Toolbox
      Matcher matcher = sToolboxPattern.matcher(infoFilename);
      if (matcher.find()) {
        String toolbox = matcher.group(1);
        if (!pHelpInfoItem.getShortName().equals(toolbox)) {
          altShortNames.add(toolbox);
        }
      }
    }

    return altShortNames;
  }
    
  /**
   * Returns sHelpInfo itself when no add-ons exist, because in that case every item is top level.
   * Otherwise it builds the filtered array once and reuses it until the next rebuild. For example,
   * [relnotes, install, A, A's child add-on] gives a three-element array.
   */
  public static HelpInfoItem [] getToplevelProductHelpInfo() {
    if (sHelpInfo == null) {
      getInstalledProducts();
    }
    if (sAddonsExist) {
      if (sToplevelProducts == null) {
        // determine number of top level elements to store in other array
        int count = 0;
        // The first pass only counts, so the second pass can fill an array of exactly that size.
        for (HelpInfoItem hii : sHelpInfo) {
          if (hii.isToplevel()) count++;
        }
        sToplevelProducts = new HelpInfoItem[count];
        // write top level elements to array
        int i = 0;
        for (HelpInfoItem hii : sHelpInfo) {
          if (hii.isToplevel()) {
            sToplevelProducts[i++] = hii;
          }
        }
      }
      return sToplevelProducts;
    }
    return sHelpInfo;
  }
  
  /**
   * Changes the path only in Japanese mode, when the given folder is missing and the English
   * fallback folder exists. In every other case it returns the input unchanged.
   */
  private static String getEnglishHelpLocation(String pHelpLoc) {
    if (HelpUtils.isJapanese()) {
      File fff = new File(pHelpLoc);
      if (!fff.exists()) {
        String possEng = HelpUtils.getEnglishFallback(pHelpLoc);
        fff = new File(possEng);
        if (fff.exists()) {
          pHelpLoc = possEng;
        }
      }
    }
    return pHelpLoc;
  }

  public static HelpInfoItem [] getInstalledProductHelpInfo() {
    if (sHelpInfo == null) getInstalledProducts();
    return sHelpInfo;
  } 

  /**
   * Counts every product from ProductInfoUtils, including those without help. It returns 0 before
   * the first build.
   */
  public static int getNumProductsInstalled() {
    if (sProducts == null) return 0;
    return sProducts.length;
  }
  public static String getProductShortName( String pProductName ) {
    if (sHelpInfo == null) getInstalledProducts();
    if (sHelpInfo != null) {
      HelpInfoItem helpInfoItem = getHelpInfoItemByName(pProductName);
      if (helpInfoItem != null) {
        return helpInfoItem.getShortName();
      }
    }
    return null;
  }
    
  public static boolean shouldShowProduct(String pProductName)
  {
    return shouldShowProduct(pProductName,true);
  }

  /**
   * Returns true for every product when the filter preference is off or no cache exists. An
   * unknown name yields pDefaultValue, and a known item reports isSelected, which for a child
   * add-on follows its parent.
   */
  public static boolean shouldShowProduct(String pProductName, boolean pDefaultValue)
  {        
    if (sHelpInfo == null) getInstalledProducts();
    if (!HelpPrefs.isDocCenterProductFilterEnabled() || sHelpInfo == null)
      return true;
    HelpInfoItem helpInfoItem = getHelpInfoItemByName(pProductName);
    if (helpInfoItem != null) {
      return helpInfoItem.isSelected();      
    } else {
      // unknown product: use the caller's default
      return pDefaultValue;
    }
  }

  public static String getRelativePath(String pURL)
  {
    if (sHelpInfo == null) getInstalledProducts();
    if (sHelpInfo != null) {
      for (HelpInfoItem hii : sHelpInfo) {
        String prefix = hii.getUrlPrefix();
        if (StringUtils.startsWith(pURL,prefix,0,PlatformInfo.isUnix()))
          {
            return pURL.substring(prefix.length()); 
          } 
      }
    }
    return null;
  }
    
  /**
   * Uses the same first-match prefix scan as getRelativePath but returns the item's product name.
   */
  public static String getProductNameForFilename(String pPath) {
    if (sHelpInfo == null) getInstalledProducts();
    if (sHelpInfo != null) {
      for (HelpInfoItem hii : sHelpInfo) {
        if (StringUtils.startsWith(pPath,hii.getUrlPrefix(),0,PlatformInfo.isUnix()))
          {
            return hii.getProductName();
          }
      }
    }
    return null;
  }

  public static String getPrefixForProductShortName ( String pProductShortName ) {
    if (sHelpInfo == null) getInstalledProducts();
    if (sHelpInfo != null) {
      HelpInfoItem helpInfoItem = getHelpInfoItemByShortName(pProductShortName);
      if (helpInfoItem != null) {
        return helpInfoItem.getUrlPrefix();
      }
    }
    return null;
  }

  public static String getPrefixForProductName ( String pProductName ) {
    if (sHelpInfo == null) getInstalledProducts();
    if (sHelpInfo != null) {
      HelpInfoItem helpInfoItem = getHelpInfoItemByName(pProductName);
      if (helpInfoItem != null) {
        return helpInfoItem.getUrlPrefix();
      }
    }
    return null;
  }

  public static String getHelpLocation(String pProductName) {
    if (sHelpInfo == null) getInstalledProducts();
    if (sHelpInfo != null) {
      HelpInfoItem helpInfoItem = getHelpInfoItemByName(pProductName);
      if (helpInfoItem != null) {
        return helpInfoItem.getHelpLoc();
      }
    }
    return null;
  }

  public static String getHelpLocationForShortName(String pProductShortName) {
      if (sHelpInfo == null) getInstalledProducts();
      if (sHelpInfo != null) {
          HelpInfoItem helpInfoItem = getHelpInfoItemByShortName(pProductShortName);
          if (helpInfoItem != null) {
              return helpInfoItem.getHelpLoc();
          }
      }
      return null;
  }

  /**
   * Uses exact string equality, and stored locations use forward slashes with a trailing slash. A
   * caller must therefore pass "C:/doc/foo/" and not "C:\doc\foo".
   */
  public static String getProductNameForHelpLocation(String pHelpLocation) {
    if (sHelpInfo == null) getInstalledProducts();
    if (sHelpInfo != null) {
      for (HelpInfoItem hii : sHelpInfo) {
        if (hii != null) {
          if (hii.getHelpLoc().equals(pHelpLocation))
            return hii.getProductName();
        }
      }
    }

    return null;
  }

  /**
   * Appends the given name, not the stored short name. For example, the prefix "/doc/signal/" and
   * "signal" give "/doc/signal/signal_product_page.html".
   */
  public static String getProductPageForShortName(String pFakeProductName) {
    String prefix = getPrefixForProductShortName(pFakeProductName);
    if (prefix != null) {
      return prefix + pFakeProductName + "_product_page.html";
    } else
      return null;
  }

  /**
   * Splits at the first slash, so "signal/fft" searches "fft" within the short name "signal". A
   * query without a slash searches with a null short name.
   */
  public static String getDocCommandArg(String pConceptualQuery, boolean pInMatlab) {
    int indexOfSlash = pConceptualQuery.indexOf('/');
    String refString = indexOfSlash > -1 ? pConceptualQuery.substring(indexOfSlash+1) : pConceptualQuery;
    String shortName = indexOfSlash > -1 ? pConceptualQuery.substring(0,indexOfSlash) : null;

    if (DocSearchEngine.getInstance().canFindReferencePages()) {
      String result = null;
      try {
        result = DocSearchEngine.getInstance().findDocCommandArg(refString, shortName, pInMatlab);
      } catch (SearchException e) {
        // search failed: no result
      }
      // Returns null when the search engine cannot find reference pages or when the search throws
      // SearchException.
      return result;
    } else {
      return null;
    }
  }


  /**
   * Returns the full URL of the first match, or null when there are no matches.
   */
  public static String getReferencePageUrl(String pFunctionName, boolean pInMatlab) {
    String returnStr = null;
    ReferencePageInfo [] refPages = getAllReferencePageUrls(pFunctionName,pInMatlab);
    if (refPages != null && refPages.length > 0)
      returnStr = refPages[0].getFullUrl();
    return returnStr;
  }

  // returns a list of all reference page URLs for the pFunctionName passed in
  public static ReferencePageInfo [] getAllReferencePageUrls(String pConceptualQuery, boolean pInMatlab) {
    int indexOfSlash = pConceptualQuery.indexOf('/');
    String refString = indexOfSlash > -1 ? pConceptualQuery.substring(indexOfSlash+1) : pConceptualQuery;
    String shortName = indexOfSlash > -1 ? pConceptualQuery.substring(0,indexOfSlash) : null;

    if (DocSearchEngine.getInstance().canFindReferencePages()) {
      ReferencePageInfo [] result = null;
      try {
        result = DocSearchEngine.getInstance().findReferencePages(refString, shortName, pInMatlab);
      } catch (SearchException e) {
        return null;
      }
            
      // An empty result is turned into null, so callers only need to check for null.
      if (result != null && result.length > 0)  {
        return result;
      } else {
        return null;
      }
    } else {
      // With assertions enabled, this throws AssertionError when the engine cannot search
      // reference pages; otherwise the method returns null.
      assert(false);
      return null;
    }
  }

  // Returns just the first reference page URL found
  public static String getReferencePageUrl(String pFunctionName) {
    return getReferencePageUrl(pFunctionName,false);
  } 

  /**
   * Compares canonical paths, so different spellings of the same folder match, such as one with or
   * without a trailing slash. A target that does not exist returns false without scanning.
   */
  public static boolean isInstalledProductHelpLocation(String pHelpLocation) {
    HelpInfoItem [] products = getInstalledProductHelpInfo();
    File target = new File(pHelpLocation);
    if (target.exists()) {
      for (HelpInfoItem hii : products) {
        File hiiFile = new File(hii.getHelpLoc());

        // An IOException for one item skips only that item.
        try { if (hiiFile.getCanonicalPath().equals(target.getCanonicalPath())) return true; } catch (IOException ioe) { }
      }
    }
    return false;
  }

  /**
   * Builds the cache only when sProducts is null.
   */
  private static Product[] getInstalledProducts() {
    if (sProducts == null) resetInstalledProducts();
    return sProducts;
  }

  private static class HelpInfoListener implements InfoListener
  {
    public void infoChanged(final Product[] pUpdatedProductInfo)
    {
      // Rebuilds before notifying, so listeners read the new data. The updated product array
      // passed in is not used; the rebuild queries ProductInfoUtils again.
      resetInstalledProducts();
      notifyListeners(this);
    }
  }

  /**
   * Rebuilds the installed product information and tells the listeners.
   */
  static void resetProductsAndNotify()
  {
    resetInstalledProducts();
    // Uses the class object as the event source, while the change listener uses itself.
    notifyListeners(HelpInfo.class);
  }

  public static synchronized void notifyListeners (Object pSource)
  {
    // Note this is a *CLASS-LEVEL* method
    if (sListeners != null)
    {
      // Iterates over a copy so a listener can add or remove listeners during dispatch without a
      // ConcurrentModificationException. Each listener gets a new event with id 0 and an empty
      // command.
      ArrayList<ActionListener> localListenerList = new ArrayList<ActionListener>(sListeners);

      Iterator<ActionListener> iterator = localListenerList.iterator();
      while(iterator.hasNext())
        iterator.next().
          actionPerformed( new ActionEvent(pSource, 0,""));
    }
  }

}
