/*
 * Replies to a product filter request with four JSON-array strings from ProductFilterData: product
 * short names, product navigation list, add-ons and third-party toolboxes. The request contents
 * are not read.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.ProductFilterData;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

public class ProductFilterHandler implements BrowserMessageHandler

{

    @Override
    public void handle(HtmlRequestMessage request, BrowserMessageResponseListener responseListener)
    {
        responseListener.publishResponse(request, getProductFilterJson());
    }

    protected JsonObject getProductFilterJson()
    {
        // A new ProductFilterData is built from the connector config on each request, so each
        // reply reflects that config at call time.
        ProductFilterData productFilterData = new ProductFilterData(DocCenterDocConfig.getConnectorConfig());

        String shortNameData = productFilterData.getShortNameJsonArray();
        String productLists  = productFilterData.getProductJsonArray();
        String addOnData = productFilterData.getAddOnJsonArray();
        String toolboxData = productFilterData.getThirdPartyJsonArray(false);   

        JsonObject responseData = new JsonObject();
        // Each array arrives as a string and is stored as a string property under its list key.
        responseData.addStringProperty("prodlist", shortNameData);
        responseData.addStringProperty("prodnavlist", productLists);
        responseData.addStringProperty("addonlist", addOnData);
        responseData.addStringProperty("toolboxlist", toolboxData);
        
        return responseData;
    }

}
