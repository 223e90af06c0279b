/*
 * Answers featuredexamples custom-protocol requests by building, on a new thread, the JSON list of
 * products that have examples and passing it to a page script. The command part of the URL is
 * split on '|', and the JSON is built only when one piece is exactly handleFeaturedExamples. The
 * result runs as handleFeaturedExamples(json); in the HTML component, with the JSON taken from a
 * FeaturedExamplesData built from the same doc config.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolRequestHandler;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.Url;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles <code>featuredexamples</code> requests. When the request commands contain
 * <code>handleFeaturedExamples</code>, the JSON array of products with examples is passed to the
 * JavaScript function <code>handleFeaturedExamples(jsonArray);</code>
 */
public class FeaturedExamplesRequestHandler extends CustomProtocolRequestHandler {

    private static final String URL_PREFIX = "featuredexamples";
    private static final String JS_FUNCTION = "handleFeaturedExamples";

    private final FeaturedExamplesData fFeaturedExamplesData;
    private final HtmlComponent fHtmlComponent;
    private final ProductFilter fProductFilter;
    private final DocConfig<FileUrl> fLocalConfig;
    private final DocRoot<? extends Url> fDocUrlBuilder;

    public FeaturedExamplesRequestHandler(final HtmlComponent htmlComponent, final DocCenterDocConfig<FileUrl> docConfig) {
        super(URL_PREFIX);
        fHtmlComponent = htmlComponent;
        fLocalConfig = docConfig;
        fProductFilter = docConfig.getProductFilter();
        fDocUrlBuilder = docConfig.getDocRoot();
        fFeaturedExamplesData = new FeaturedExamplesData(docConfig);  
    }

    @Override
    protected void handleMatchedRequest(final BrowserRequest request, final CustomProtocolUrl url) {
        Runnable runAsync= new Runnable(){
            public void run() {
                // Commands are separated by '|'
                String commands = url.getCommand();
                // For the command init|handleFeaturedExamples, the pieces are init and
                // handleFeaturedExamples, which matches. A piece with extra spaces or different
                // case would not match.
                List<String> command = new ArrayList<String>(Arrays.asList(commands.split("\\|")));
                if (command.contains(JS_FUNCTION)) {
                    String jsonString = fFeaturedExamplesData.getProductJsonArray();
                    // The JSON array is spliced in as a script literal, e.g.
                    // handleFeaturedExamples([{...}]);.
                    fHtmlComponent.executeScript(String.format("%s(%s);", JS_FUNCTION, jsonString));
                }
            }
        };
        (new Thread(runAsync)).start();
    }
}
