package com.mathworks.mlwidgets.help;

import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.util.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * This Class contains static methods that help with DemoInfoItems 
 */

public class DemoInfoUtils
{
     /** 
     * Convert demos_ml_code_url from relative path to absolute path
     */
    public static String getAbsolutePath(String xmlFilename, String urlPath) {
        // Uses only the language part of the default locale, e.g. "ja" rather than "ja_JP".
        String locale = Locale.getDefault().getLanguage();
        return getAbsolutePath(xmlFilename, urlPath, locale);

    }

     /** 
     * Convert demos_ml_code_url from relative path to absolute path
     * if the url points to the demos_ml_code directory, then try to get the
     * locale version of that file.
     */
    public static String getAbsolutePath(String xmlFilename, String urlPath, String locale)
    {
        String newPath = urlPath;
        // A null xmlFilename returns urlPath unchanged; a null urlPath with a non-null xmlFilename
        // throws.
        if (xmlFilename != null)
        {
            // Doc-root and http URLs are already absolute and pass through untouched.
            if ( (newPath.startsWith("$docroot")) ||
                 (newPath.startsWith("http://")) ||
                 (newPath.startsWith("https://")) )
            {
                // do not change path
                return newPath;
            }
            File xmlFile = new File(xmlFilename);
            String newPathBase = xmlFile.getParent();

            // strip a trailing locale folder from the base path
            if (!locale.equals("en"))
            {
                // Example: base "/d/ja" with locale "ja" becomes "/d", so the localized-file
                // lookup starts from the unlocalized folder.
                if (newPathBase.endsWith(File.separator+locale))
                {
                    newPathBase = newPathBase.substring(0,newPathBase.length() - (locale.length()+File.separator.length()));
                }
            }

            String anchor = "";
            String filePart = HTMLUtils.getFilenameFromURL(urlPath);
            // An anchor is only kept when the URL has more than a bare file name; it is
            // re-appended after localization.
            if (!urlPath.equals(filePart))
            {
                int hashPos = urlPath.lastIndexOf("#");
                if (hashPos != -1)
                {
                    anchor = urlPath.substring(hashPos);
                }
            }
            // Any directory part of urlPath is dropped; the file is resolved next to the xml file.
            newPath = FileUtils.getLocalizedFilename(newPathBase+File.separator+filePart);
            newPath = newPath.concat(anchor);
        }
        return newPath;
    }
    
    /**
     * Check if the user wants to see the product that the demo defines.
     */
    public static boolean shouldShowDemo(DemoInfoItem demoItem)
    {
        String productName = getDemoProductFullName(demoItem);
        return shouldShowDemoProduct(productName);
    }

    /**
     * Check if the user wants to see the product named.
     */
    public static boolean shouldShowDemoProduct(String productName)
    {
        // check if the user wants to see it.
        if (HelpPrefs.getProductFilterEnabled())
        {
            // With filtering on, a product not known to be shown is hidden.
            return HelpInfo.shouldShowProduct(productName, false /* don't assume shown */);
        }
        else
        {
            return true;
        }
    }

    /**
     * Return the filename of the demo item if available, if not available
     * return null.
     *
     */
    public static String getFileToIndex(DemoInfoItem demo, boolean demoTestMode)
    {
        String type = demo.getType();
        String result;
        // An empty type means the item may be callback-only; a null type would be treated as
        // non-empty here.
        if ( !("".equals(type)) )
        {
            // Test mode forces Japanese lookup regardless of the default locale.
            String filename = (demoTestMode) ? demo.getFilename("ja") : demo.getFilename();
            if (!"".equals(filename))
            {
                result = filename;
            }
            else
            {
                // For M-file demos without a file, the published HTML is indexed:
                // demosroot/html/<source>.html.
                if ("M-file".equals(type))
                {
                    //It must be an M-file or m-file (script).  Take the .m and
                    //replace it with .html.
                    String docFile = getDemosroot(demo.getXmlFilename(),demoTestMode)+"/html/"+demo.getSource()+".html";
                    result = getLocalizedFile(docFile,demoTestMode).getAbsolutePath();
                }
                else
                {
                    if ( (!"".equals(demo.getSource())) )
                    {
                        String simpleName = demo.getSource();
                        String mflename = getDemosroot(demo.getXmlFilename(),demoTestMode)+"/"+simpleName+".m";
                        // A .m file is preferred over a .mdl file of the same name.
                        File mfile = getLocalizedFile(mflename,demoTestMode);
                        if ( mfile.exists() )
                        {
                            result = mfile.getAbsolutePath();
                        }
                        else
                        {
                            //no m file, check for a model file.
                            String mdlfilename = getDemosroot(demo.getXmlFilename(),demoTestMode)+"/"+simpleName+".mdl";
                            File mdlfile = getLocalizedFile(mdlfilename,demoTestMode);
                            if ( mdlfile.exists() )
                            {
                                result = mdlfile.getAbsolutePath();
                            }
                            else
                            {
                                result = null;
                            }
                        }
                    }
                    else
                    {
                        result = null;
                    }
                }
            }
        }
        else
        {
            // Callback-only items have nothing to index.
            if ( (!"".equals(demo.getCallback())) )
            {
                //It is ONLY A CALLBACK
                result = null;
            }
            else
            {
                if ( (!"".equals(demo.getFilename())) )
                {
                    // the callback is empty, the type is empty
                    result = demo.getFilename();
                }
                else
                {
                    result = null;
                }
            }
        }
        return result;
    }

    private static String getDemosroot(String demosXmlFilename, boolean demoTestMode)
    {
        // drop the trailing 10 characters (separator and xml file name)
        String demosdir = demosXmlFilename.substring(0,demosXmlFilename.length()-10);
        if (demoTestMode)
        {
            // Strips a trailing "ja" folder so test-mode lookups add it back in one place.
            if (demosdir.endsWith("\\ja") || demosdir.endsWith("/ja"))
            {
                demosdir = demosdir.substring(0,demosdir.length()-3);
            }
        }
        return demosdir;
    }

    /**
     * In a normal configuration this methods returns the file passed in.
     * if run in the special "demo test mode" then we replace the relative path
     * with "ja" as the parent.  e.g. "/x/ja/filename.html"
     * if the japanese file does not exits, then the original file is returned.
     */
    public static File getLocalizedFile(String filename, boolean demoTestMode)
    {
        if (!demoTestMode)
        {
            return new File(filename);
        }
        else
        {
            File file = new File(filename);
            String localName = file.getName();
            // Looks for the same name inside a "ja" subfolder of the file's folder, e.g.
            // "/x/f.html" to "/x/ja/f.html".
            File dir = new File( file.getParentFile(), "ja");
            File localFile = new File(dir, localName);
            if (localFile.exists())
            {
                return localFile;
            }
            else
            {
                return file;
            }
        }
    }

    /**
     * @return The full product name for the demo.
     */
    public static String getDemoProductFullName(DemoInfoItem demoItem) {
        return getDemoProductFullName(demoItem.getProduct(), demoItem.getProductType());
    }

    /**
     * @return The product name combined with the product type, or the plain product name if no type is given.
     */    
    public static String getDemoProductFullName(String product, String productType) {
        // A null type returns the bare product name; an empty type is still passed to
        // ProductInfoUtils.
        if(productType == null) {
            return product;
        }
        return ProductInfoUtils.getFullProductName(product, productType);
    }
}
