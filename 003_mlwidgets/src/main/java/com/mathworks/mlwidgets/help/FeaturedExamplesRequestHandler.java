/*
 * Answers custom-protocol requests whose command lists handleFeaturedExamples by calling that
 * JavaScript function in the HTML component with a JSON array of products. The work runs on a new
 * thread. Products selected by the product filter are kept only if an examples.html file exists in
 * their local doc set, and they are sorted with MatlabeticalProductComparator. Each kept product
 * becomes an object with its display name, the examples page path relative to the doc root, and
 * its short name. The filter, local config and doc root all come from the DocConfig given at
 * construction.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.MatlabeticalProductComparator;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolRequestHandler;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeaturedExamplesRequestHandler extends CustomProtocolRequestHandler
{
    private static final String URL_PREFIX = "featuredexamples";
    private static final String JS_FUNCTION = "handleFeaturedExamples";
    private static final String EXAMPLES_FILE_NAME = "examples.html";
    
    private final HtmlComponent fHtmlComponent;
    private final ProductFilter fProductFilter;
    private final DocConfig<FileUrl> fLocalConfig;
    /**
     * The same doc root as the local config, typed for general URLs; it builds the help-location
     * URLs from which example paths are derived.
     */
    private final DocRoot<? extends Url> fDocUrlBuilder;

    public FeaturedExamplesRequestHandler(final HtmlComponent component, DocConfig<FileUrl> docConfig)
    {
        super(URL_PREFIX);
        fHtmlComponent = component;
        fLocalConfig = docConfig;
        // The product filter is read once here and reused for every request.
        fProductFilter = docConfig.getProductFilter();
        fDocUrlBuilder = (DocRoot<? extends Url>)docConfig.getDocRoot();
    }
    
    protected void handleMatchedRequest(BrowserRequest request, final CustomProtocolUrl url)
    {
        Runnable loader = new Runnable()
        {
            public void run()
            {
                // The command is split on '|' and must contain this exact element. Example:
                // "init|handleFeaturedExamples" triggers the call, while "handleFeaturedExamplesX"
                // does not.
                ArrayList<String> commands = new ArrayList<String>(
                    Arrays.asList(url.getCommand().split("\\|")));
                if (commands.contains(JS_FUNCTION))
                {
                    final Iterable<DocProduct> products = getFilteredProducts(
                        new MatlabeticalProductComparator());
                    String db = getProductJsonArray(products);
                    // Produces a call of the form handleFeaturedExamples([...]); run from the
                    // background thread.
                    fHtmlComponent.executeScript(String.format("%s(%s);", JS_FUNCTION, db));
                }
            }
        };
        
        new Thread(loader).start();
    }
    
    private Iterable<DocProduct> getFilteredProducts(final Comparator<DocSetItem> comparator)
    {
        // Filters first, then sorts a copy, and returns it read-only so callers cannot reorder it.
        final Collection<DocProduct> filteredItems = fProductFilter.getSelectedProducts();
        final List<DocProduct> exampleList = new ArrayList<DocProduct>();
        for (final DocProduct item : filteredItems)
        {
            if (hasExamples(item))
            {
                exampleList.add(item);
            }
        }
        final List<DocProduct> sorted = new ArrayList<DocProduct>(exampleList);
        Collections.sort(sorted, comparator);
        return Collections.unmodifiableList(sorted);
    }
    
    private boolean hasExamples(final DocSetItem product)
    {
        // The check is against the local file system, through the file behind the doc set item's
        // examples.html URL.
        FileUrl url = fLocalConfig.getDocRoot().buildDocSetItemUrl(product, EXAMPLES_FILE_NAME);
        final File file = url.getFile();
        return file.exists();
    }
    
    private String getProductJsonArray(final Iterable<DocProduct> products)
    {
        final JsonArray jsonArray = new JsonArray();
        for (DocSetItem product : products)
        {
            jsonArray.addEntity(getJsonEntity(product));
        }
        return jsonArray.getJsonString();
    }
    
    private JsonEntity getJsonEntity(final DocSetItem prodInfo)
    {
        String name = prodInfo.getDisplayName();
        // May be null when the built URL is not a file URL, cannot be parsed, or does not resolve
        // to a page of a doc set item.
        String url = getRelativePathToExamples(prodInfo);
        String shortName = prodInfo.getShortName();
        
        final JsonObject object = new JsonObject();
        object.addStringProperty("displayname", name);
        object.addStringProperty("helplocation", url);
        object.addStringProperty("shortname", shortName);
        
        return object;
    }
    
    private String getRelativePathToExamples(final DocSetItem item)
    {
        final HelpLocation helpLocation = item.getHelpLocation();
        final String url = getAbsolutePathToExamples(helpLocation, EXAMPLES_FILE_NAME);
        return getRelativeUrlString(url);
    }
    
    private String getAbsolutePathToExamples(HelpLocation helpLocation, String pageName)
    {
        final Url fileUrl = fDocUrlBuilder.buildHelpLocationUrl(helpLocation);
        // The page name is appended to the help location's URL to form the absolute examples
        // address.
        return fileUrl.toUrlBuilder().append(pageName).toString();
    }

    private String getRelativeUrlString(final String absoluteUrlPath)
    {
        final RelativeUrl relativeUrl = getRelativeUrl(absoluteUrlPath);
        if (relativeUrl != null) {
            return relativeUrl.getRelativePath();
        } 
        return null;
    }

    private RelativeUrl getRelativeUrl(final String absoluteUrlPath)
    {
        try
        {
            final Url url = Url.parse(absoluteUrlPath);
            // Only file URLs can be resolved against the local doc set; other types, and malformed
            // strings, give null.
            if (url.getType() != Url.UrlType.FILE)
            {
                return null;
            }
            return getRelativeUrl((FileUrl)url);
        }
        catch (MalformedURLException malformedUrlEx)
        {
            return null;
        }
    }
    
    private RelativeUrl getRelativeUrl(final FileUrl url)
    {
        // The local config's parser maps the file URL to a doc page; only a page that belongs to a
        // doc set item yields a path relative to the doc root.
        final DocPage page = fLocalConfig.getDocUrlParser().resolve(url);
        if (page != null && page.getDocSetItem() != null)
        {
            return page.getRelativeUrlFromDocRoot();
        }
        else
        {
            return null;
        }
    }
}
