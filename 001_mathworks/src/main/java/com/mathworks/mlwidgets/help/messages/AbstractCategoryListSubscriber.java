/*
 * Answers browser category-list requests by URL-decoding every value in the request's data map,
 * building a category JSON service through the subclass hook, and publishing that service's JSON
 * as the response. handle drives the flow: correctMap first, then queryForTreeNode, which reads
 * the product and category keys, adds the connector configuration's product filter when one is
 * set, and asks the service for JSON. An IOException from the query, or any failure inside
 * getJson, still yields a reply in the form of an empty JSON object. Subclasses choose the item
 * type and the service, and getDocRoot gives them the connector's static help base URL.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.SearchConfig;
import com.mathworks.helpsearch.categories.CategoryJsonService;
import com.mathworks.helpsearch.categories.CategoryLeafItem;
import com.mathworks.helpsearch.categories.CategoryListParameters;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.WebUrl;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mlwidgets.help.docconfig.ConnectorDocConfig;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

abstract class AbstractCategoryListSubscriber<T extends CategoryLeafItem>
        implements BrowserMessageHandler {
    @Override
    public void handle(final HtmlRequestMessage htmlRequestMessage, final BrowserMessageResponseListener browserMessageResponseListener) {
        // Values arrive URL-encoded, so they are decoded first; the product and category lookups
        // and the parameters object then see plain text, e.g. "a%20b" becomes "a b".
        Map<String, String> dataMap = correctMap(htmlRequestMessage.getDataMap());
        try {
            browserMessageResponseListener.publishResponse(htmlRequestMessage, queryForTreeNode(dataMap));
        } catch (IOException e) {
            // Even on IOException the requester receives a reply, an empty JSON object.
            browserMessageResponseListener.publishResponse(htmlRequestMessage, new JsonObject());
        }
    }

    private static Map<String, String> correctMap(Map<String, String> originalMap) {
        // LinkedHashMap keeps the keys in the same order the original map iterated them.
        Map<String, String> correctedMap = new LinkedHashMap<String, String>();
        Iterator<Map.Entry<String, String>> iter2 = originalMap.entrySet().iterator();
        while (iter2.hasNext()) {
            Map.Entry<String, String> dataEntry = iter2.next();
            correctedMap.put(dataEntry.getKey(), correctValue(dataEntry.getValue()));
        }
        return correctedMap;
    }

    private static String correctValue(String encoded) {
        try {
            // A malformed escape such as "%zz" or a null value throws, and the raw value is kept
            // instead of dropping the entry.
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (Exception e) {
            return encoded;
        }
    }

    private JsonEntity queryForTreeNode(Map<String, String> dataMap) throws IOException {
        // A missing key gives a null product or category; CategoryListParameters also receives the
        // whole decoded map.
        String product = getProperty(dataMap, "product", null);
        String category = getProperty(dataMap, "category", null);

        // A fresh connector configuration per request supplies the documentation set, search
        // config and product filter.
        DocConfig docConfig = new ConnectorDocConfig();

        CategoryJsonService service = getService(docConfig.getDocumentationSet(), docConfig.getSearchConfig(), dataMap);
        // The filter is passed to the service only when the configuration has one.
        if (docConfig.getProductFilter() != null) {
            service.addProductFilter(docConfig.getProductFilter());
        }
        CategoryListParameters parameters = new CategoryListParameters(product, category, dataMap);
        try {
            return service.getJson(parameters);
        }catch (Exception e) {
            return new JsonObject();  //return an empty object on exception
        }
    }

    /**
     * Subclass hook that builds the service for this request; it gets the decoded data map so it
     * can read extra keys.
     */
    protected abstract CategoryJsonService<T> getService(DocumentationSet documentationSet, SearchConfig searchConfig, Map<String, String> dataMap);

    private static String getProperty(Map<String, String> map, String key, String defaultValue) {
        // The default is used only when the key is absent; a key present with a null value yields
        // null.
        return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    protected static String getDocRoot() {
        try {
            WebUrl docRootUrl = new WebUrl(Connector.getUrl("static/help/"));
            return docRootUrl.getBaseUrl();
        }
        catch (MalformedURLException e)
        {
            String docUrlString = Connector.getUrl("static/help/");
            int indexOfQuestionMark = docUrlString.indexOf('?');
            if (indexOfQuestionMark > 0)
            {
                docUrlString = docUrlString.substring(0, indexOfQuestionMark);
            }
            return docUrlString;
        }
    }
}
