package com.mathworks.mlwidgets.help;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolRequestHandler;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Handles requests submitted using the "productfilter:///" protocol. Method "handleMatchedRequest" is called when a request with "productfilter" protocol is navigated. The command of the request names
 * the javascript functions to call, and each named function is called with the matching product filter data.
 */
public class ProductFilterRequestHandler extends CustomProtocolRequestHandler {
    private static final String URL_PREFIX = "productfilter";
    private static final String PRODUCTS_JS_FUNCTION = "handleSelectedProducts";
    private static final String ADDONS_JS_FUNCTION = "handleSelectedAddOns";
    private static final String CUSTOM_TOOLBOX_JS_FUNCTION = "handleCustomToolboxes";

    private final HtmlComponent fHtmlComponent;
    private final ProductFilterData fProductFilterData;

    public ProductFilterRequestHandler(final HtmlComponent htmlComponent, final DocCenterDocConfig<FileUrl> docConfig) {
        super(URL_PREFIX);
        fHtmlComponent = htmlComponent;
        fProductFilterData = new ProductFilterData(docConfig);
    }

    protected void handleMatchedRequest(final BrowserRequest request, final CustomProtocolUrl url) {
        final Runnable handleSelectedProducts = new Runnable() {
            public void run()
            {
                // The command is split on "?" so only the part before any query string names the
                // functions; a command with no "?" yields a single field holding the whole
                // command.
                final Collection<String> commandFieldSet = new ArrayList<String>(Arrays.asList(url.getCommand().split("\\?")));
                // Values for querying the help center javascript model are appended to the URL as a query string.  Separate
                // the query and the function name.
                final Collection<String> javascriptFunction = new ArrayList<String>(Arrays.asList(commandFieldSet.iterator().next().split("\\|")));

                // The three checks are independent and run in this fixed order, whatever order the
                // names appear in the command.
                if (javascriptFunction.contains(PRODUCTS_JS_FUNCTION)) {
                    /*
                    * Build the Javascript Arrays of shortnames and products
                    */
                    final String shortNames = fProductFilterData.getShortNameJsonArray();
                    // The second argument is the product array, passed after the short names; the
                    // JavaScript function depends on that order.
                    final String versionNumbers = fProductFilterData.getProductJsonArray();

                    // Build up the parameter list to pass in to the Javascript function
                    final String argList = String.format("%s,%s", shortNames, versionNumbers);

                    // Execute the JavaScript function with the arguments
                    final String scriptCmd = String.format("%s(%s);", PRODUCTS_JS_FUNCTION, argList);
                    fHtmlComponent.executeScript(scriptCmd);
                }

                if (javascriptFunction.contains(ADDONS_JS_FUNCTION)) {
                    final String selectedAddons = fProductFilterData.getAddOnJsonArray();

                    // Build up the parameter list to pass in to the Javascript function
                    final String argList = String.format("%s", selectedAddons);

                    // Execute the JavaScript function with the arguments
                    final String scriptCmd = String.format("%s(%s);", ADDONS_JS_FUNCTION, argList);
                    fHtmlComponent.executeScript(scriptCmd);
                }

                if (javascriptFunction.contains(CUSTOM_TOOLBOX_JS_FUNCTION)) {
                    final String thirdPartyJsonArray = fProductFilterData.getThirdPartyJsonArray();

                    // Build up the parameter list to pass in to the Javascript function
                    final String argList = String.format("%s", thirdPartyJsonArray);

                    // Execute the JavaScript function with the arguments
                    final String scriptCmd = String.format("%s(%s);", CUSTOM_TOOLBOX_JS_FUNCTION, argList);
                    fHtmlComponent.executeScript(scriptCmd);
                }
            }
        };
        // The work runs on a new thread, so handleMatchedRequest returns before any script has
        // executed.
        new Thread(handleSelectedProducts).start();

    }
}
