/*
 * Handles browser requests for the "overload" protocol by looking up reference pages for a term,
 * grouping them by doc set and passing the result to the page as JSON. The runnable's constructor
 * parses the command, fetches reference data through HelpTopic and drops duplicate entries, all on
 * the thread that handles the request. Its run method, on a new thread, builds the JSON and calls
 * the page's populateOverloadStrings script. The runnable's fields carry the lookup results from
 * the constructor to run.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.HelpPathBuilder;
import com.mathworks.helpsearch.UrlStringHelpPathBuilder;
import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.json.JsonString;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceDataJsonEntity;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolRequestHandler;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.Url;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A helper class for the "overload:" protocol
 *
 */
public class OverloadFunctionsRequestHandler extends CustomProtocolRequestHandler {

    private static final String URL_PREFIX = "overload";
    /**
     * Only these reference data fields are written into each list entry.
     */
    private static final Collection<ReferenceDataJsonEntity.Field> FIELDS = EnumSet.of(ReferenceDataJsonEntity.Field.ENTITY_NAME,
            ReferenceDataJsonEntity.Field.ENTITY_TYPE, ReferenceDataJsonEntity.Field.SUMMARY,
            ReferenceDataJsonEntity.Field.DESCRIPTION, ReferenceDataJsonEntity.Field.PATH);
    private static final HelpPathBuilder<String> HELP_PATH_BUILDER = new UrlStringHelpPathBuilder();
    /**
     * Both patterns come from localized strings and are formatted in run with the topic as their
     * only argument.
     */
    private static final MessageFormat MESSAGE_BAR_INFO = new MessageFormat(HelpUtils.getLocalizedString("doccenter.overloads.messagebar"));
    private static final MessageFormat OVERLOAD_DIALOG_TITLE = new MessageFormat(HelpUtils.getLocalizedString("doccenter.overloads.dialog.title"));
    private final DocConfig<? extends Url> fDocConfig;
    private final HtmlComponent fHtmlComponent;

    public OverloadFunctionsRequestHandler(HtmlComponent browser, DocConfig<? extends Url> docConfig) {
        super(URL_PREFIX);
        fDocConfig = docConfig;
        fHtmlComponent = browser;
    }

    @Override
    protected void handleMatchedRequest(BrowserRequest request, CustomProtocolUrl u) {
        // The runnable's constructor does the reference lookup and consolidation here on the
        // calling thread; only JSON building and script execution run on the new thread.
        new Thread(new OverloadFunctionSearchdRunnable(u)).start();
    }

    private class OverloadFunctionSearchdRunnable implements Runnable {

        private RefTopic iHelpTopic;
        private List<ReferenceData> iRefData;
        private final List<ReferenceData> iAllRefData;
        private final String iMethodOrProperty;

        public OverloadFunctionSearchdRunnable(CustomProtocolUrl u) {
            String command = u.getCommand();
            // The command splits at its last space, so the reference part may itself contain
            // spaces. For "plot  true", i is 5, the reference is "plot " trimmed to "plot", and
            // the flag is "true". With no space, i is -1 and substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            int i = command.lastIndexOf(" ");
            List<String> search = new ArrayList<String>(Arrays.asList(command.substring(0, i).trim(), command.substring(i + 1)));

            String reference = search.get(0);
            // The raw token goes back to the page as is. Boolean.parseBoolean treats anything
            // other than "true", in any case, as false.
            iMethodOrProperty = search.get(1);

            // This call sets iHelpTopic and iRefData, so it must come before consolidateRefData,
            // which iterates iRefData and needs it to be non-null. The boolean result is ignored.
            findReferencePages(reference, Boolean.parseBoolean(iMethodOrProperty));
            iAllRefData = consolidateRefData(iRefData);
        }

        @Override
        public void run() {
            JsonObject object = new JsonObject();
            object.addJsonProperty("list", buildReferenceResultsJson(iAllRefData));
            object.addJsonProperty("term", new JsonString(iHelpTopic.getTopic()));
            object.addJsonProperty("methodorproperty", new JsonString(iMethodOrProperty));
            object.addJsonProperty("overloadmessagebarinfo", new JsonString(MESSAGE_BAR_INFO.format(new String[]{iHelpTopic.getTopic()})));
            object.addJsonProperty("overloaddialogtitle", new JsonString(OVERLOAD_DIALOG_TITLE.format(new String[]{iHelpTopic.getTopic()})));
            object.addJsonProperty("docroot", new JsonString(HelpPrefs.getDocCenterRoot()));
            sendJsonToJavaScriptFunction("populateOverloadStrings", object);
        }

        /**
         * Returns true only when at least one reference entry was found.
         */
        private boolean findReferencePages(String reference, boolean isMethodOrProperty) {
            iHelpTopic = new HelpTopic(fDocConfig, reference).methodOrProperty(isMethodOrProperty);
            iRefData = iHelpTopic.getReferenceData();

            return iRefData == null || iRefData.isEmpty() ? false : true;
        }
    }

    /**
     * Produces one JSON object per doc set, in first-seen order, each holding its own functionlist
     * array.
     */
    private static JsonArray buildReferenceResultsJson(List<ReferenceData> allRefData) {
        Map<DocSetItem, List<ReferenceData>> refDataByProduct = groupRefDataByProduct(allRefData);
        JsonArray jsonDocSets = new JsonArray();

        for (Map.Entry<DocSetItem, List<ReferenceData>> docSetData : refDataByProduct.entrySet()) {
            DocSetItem docSetItem = docSetData.getKey();
            List<ReferenceData> docSetRefData = docSetData.getValue();
            JsonObject jsonProduct = createProductJson(docSetItem);
            jsonProduct.addJsonProperty("functionlist", buildReferenceListJson(docSetRefData));
            jsonDocSets.addEntity(jsonProduct);
        }

        return jsonDocSets;
    }

    private static JsonArray buildReferenceListJson(List<ReferenceData> referenceData) {
        JsonArray jsonArray = new JsonArray();
        for (ReferenceData refData : referenceData) {
            jsonArray.addEntity(new ReferenceDataJsonEntity(refData, null, FIELDS));
        }
        return jsonArray;
    }

    private static JsonObject createProductJson(DocSetItem docSet) {
        JsonObject product = new JsonObject();
        product.addStringProperty("displayname", docSet.getDisplayName());
        product.addStringProperty("shortname", docSet.getShortName());
        HelpLocation helpLoc = docSet.getHelpLocation();
        // The empty relative path yields the doc set's base help location, and the landing page
        // overload appends that set's landing page to it.
        product.addStringProperty("helplocation", helpLoc.buildHelpPath("", HELP_PATH_BUILDER));
        product.addStringProperty("landingpage", helpLoc.buildHelpPath("", HELP_PATH_BUILDER, docSet.getLandingPage()));
        return product;
    }

    /**
     * The LinkedHashMap keeps doc sets in the order they first appear in the input. Grouping
     * depends on DocSetItem's equals and hashCode.
     */
    private static Map<DocSetItem, List<ReferenceData>> groupRefDataByProduct(List<ReferenceData> allRefData) {
        Map<DocSetItem, List<ReferenceData>> refByProduct = new LinkedHashMap<DocSetItem, List<ReferenceData>>();

        for (ReferenceData refData : allRefData) {
            DocSetItem docSet = refData.getDocSetItem();
            List<ReferenceData> refForProduct = refByProduct.get(docSet);

            if (refForProduct == null) {
                refForProduct = new LinkedList<ReferenceData>();
                refByProduct.put(docSet, refForProduct);
            }

            refForProduct.add(refData);
        }

        return refByProduct;
    }

    /*
     * Consolidate ref data so that we display less items where it is obvious
     * that one item is superior to another. Currently, if we find two ref data
     * items with the same short name (product) and same relative path, then
     * prefer the one whose topic does not contain a dot.
     */
    private static List<ReferenceData> consolidateRefData(List<ReferenceData> data) {
        // The key joins the product short name and the relative path. For example, "matlab" and
        // "ref/plot.html" give "matlab - ref/plot.html". The first entry for a key is kept unless
        // a later one has no dot in its topic while the stored one does. A replacement keeps the
        // key's original position, because put on an existing key does not reorder a
        // LinkedHashMap.
        Map<String, ReferenceData> allRefData = new LinkedHashMap<String, ReferenceData>();
        for (ReferenceData refData : data) {
            String relPath = refData.getRelativePath();
            String shortName = refData.getDocSetItem().getShortName();
            String key = shortName + " - " + relPath;
            if (!allRefData.containsKey(key)) {
                allRefData.put(key, refData);
            } else if (isRefTopicContainsDot(allRefData.get(key)) && !isRefTopicContainsDot(refData)) {
                allRefData.put(key, refData);
            }
        }

        return new ArrayList<ReferenceData>(allRefData.values());
    }

    private static boolean isRefTopicContainsDot(ReferenceData data) {
        return (data.getTopic().contains("."));
    }

    private void sendJsonToJavaScriptFunction(String javaScriptFunction, JsonEntity json) {
        // The JSON text is inserted directly as the function's argument, for example
        // populateOverloadStrings({"list":[...],...});.
        String js = String.format("%s(%s);", javaScriptFunction, json.getJsonString());
        fHtmlComponent.executeScript(js);
    }
}
