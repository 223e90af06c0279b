/*
 * Holds one help entry, whether a product, a special folder or an add-on, with its normalized help
 * folder, derived short name, URL prefix and selection state. A child add-on takes its path
 * position and selection from its parent. Items sort by product name.
 */
package com.mathworks.mlwidgets.help;

import java.io.File;

public class HelpInfoItem implements Comparable
{
  private String fProductName;
  private String fHelpLoc;
  private String fHelpIconLoc;
  private String fShortName;
  private String fUrlPrefix;
  private String fAlternateUrlPrefix;
  private String fCategory;
  private boolean fSelected;
  /**
   * Items are top level unless setToplevel clears the flag.
   */
  private boolean fIsToplevel = true;
  private HelpInfoItem [] fHelpAddons = null;
  private HelpInfoItem fParent = null;
  private int fPathPos;
  private boolean fHasRefPages = true;

  public HelpInfoItem (String pProductName, String pHelpLoc, String pHelpIconLoc, String pCategory)
  {
    this(pProductName,pHelpLoc,pHelpIconLoc,pCategory,0);
  }

  public HelpInfoItem (String pProductName, String pHelpLoc, String pHelpIconLoc, String pCategory, int pPathPos)
  {
    // Converts backslashes to forward slashes before the short name is taken, so both separators
    // work.
    fHelpLoc = pHelpLoc.replace('\\','/');
    fHelpIconLoc = pHelpIconLoc;
    // Computed before the trailing slash is added. For example, "C:\doc\techdoc" gives "techdoc",
    // which becomes "matlab". An input that already ends in a slash gives an empty short name.
    fShortName = fHelpLoc.substring(fHelpLoc.lastIndexOf("/")+1);

    if (!fHelpLoc.endsWith("/")) fHelpLoc = fHelpLoc + "/";

    if (fShortName.equals("techdoc"))
      fShortName = "matlab";

    fCategory = pCategory;

    fProductName = pProductName;

    // precompute the URL prefix
    fUrlPrefix = getPrefix(fHelpLoc);
    // The alternate prefix is set only in Japanese mode for a location containing "jhelp";
    // otherwise it stays null.
    if (HelpUtils.isJapanese() && fHelpLoc.indexOf("jhelp") != -1)
      fAlternateUrlPrefix = getPrefix(HelpUtils.getEnglishFallback(fHelpLoc));
    // get the selection state from the prefs
    fSelected = HelpPrefs.isInstalledProductSelected(fProductName);

    fPathPos = pPathPos;
  }

  private String getPrefix(String pHelpLoc) {
    String prefix = null;
    File jarfile = new File(pHelpLoc + "help.jar");
    if (jarfile.exists()) {
      String jarfilepath = "///" + pHelpLoc + "help.jar";
      prefix = "jar:file:" + jarfilepath + "!/";
    } else {
      prefix = pHelpLoc;
    }
    return prefix;
  }

  /**
   * A child add-on reports its parent's position, and top-level add-ons keep 0.
   */
  public int getPathPosition() {
    if (fParent != null) 
      return fParent.getPathPosition();
    else
      return fPathPos;
  }

  public void addHelpAddons(HelpInfoItem[] hiia) {
    fHelpAddons = hiia;
  }

  public HelpInfoItem[] getHelpAddons() {
    return fHelpAddons;
  }

  public void setParent(HelpInfoItem pParent) {
    fParent = pParent;
  }

  public void setToplevel(boolean psl) {
    fIsToplevel = psl;
  }

  public boolean isToplevel() {
    return fIsToplevel;
  }

  /**
   * Walks up the parent chain using equals, which is Object identity here.
   */
  public boolean isDescendentOf (HelpInfoItem pParent) {
    return (fParent != null && (fParent.equals(pParent) || fParent.isDescendentOf(pParent)));
  }

  public boolean isAncestorOf (HelpInfoItem pChild) {
    return pChild.isDescendentOf(this);
  }
    
  public void setSelected(boolean pSelected)
  {
    fSelected = pSelected;
  }

  /**
   * A non-top-level child with a parent ignores its own flag and follows the parent.
   */
  public boolean isSelected()
  {
    boolean returnVal = fSelected;
    if (!isToplevel() && fParent != null) {
      // if this is a child, we are only selected
      // if the parent is selected
      returnVal = fParent.isSelected();
    }
    return returnVal;
  }
    
  public String getCategory()
  {
    return fCategory;
  }

  public String getProductName()
  {
    return fProductName;
  }

  public String getHelpLoc()
  {
    return fHelpLoc;
  }

  public String getHelpIconLoc()
  {
    if ( (fHelpIconLoc != null) && (fHelpIconLoc.length() > 0) )
      return fHelpIconLoc;
    else
      {
        String iconLoc = "$toolbox/matlab/icons/book_mat.png";
        // Chooses a default icon from the category, case-insensitively.
        if (getCategory().toLowerCase().equals("blockset") || getCategory().toLowerCase().equals("simulink"))
          iconLoc = "$toolbox/matlab/icons/book_sim.png";
        else if (getCategory().toLowerCase().equals("links_targets"))
          iconLoc = "$toolbox/matlab/icons/book_link.png";

        return iconLoc;
      }
  }

  public String getUrlPrefix()
  {
    return fUrlPrefix;
  }

  public String getAlternateUrlPrefix()
  {
    return fAlternateUrlPrefix;
  }

  public String getShortName() {
    return fShortName;
  }

  public boolean hasRefPages()
  {
    return fHasRefPages;
  }
  void setHasRefPages(boolean pHasRefPages)
  {
    fHasRefPages = pHasRefPages;
  }

  /**
   * Orders by product name only. Equality is not overridden, so two items with the same name
   * compare as 0 yet stay unequal.
   */
  public int compareTo(Object pObj)
  {
    HelpInfoItem other = (HelpInfoItem)pObj;

    return getProductName().compareTo(other.getProductName());

  }
    
}
