/*
 * Builds the JSON that a doc page uses to list every overload of a help term. handleHelpTopic
 * looks up reference data through HelpTopic and sanitizes it. It then merges entries that share a
 * product and relative path, and groups the survivors by DocSetItem in ProductNameComparator
 * order. Each group becomes a product object that carries display name, short name, help location
 * and landing page, plus a "functionlist" of reference entities built against the doc config's
 * root. Localized message-bar and dialog strings, formatted with the topic, are added alongside
 * the list.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.HelpPathBuilder;
import com.mathworks.helpsearch.UrlStringHelpPathBuilder;
import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.json.JsonString;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.ProductNameComparator;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceDataJsonEntity;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.messages.OverloadMessageBarRefDataUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OverloadFunctionJsonRetriever {

    /**
     * Shared builder that turns a HelpLocation into a path string for the product's "helplocation"
     * and "landingpage" values.
     */
    private static final HelpPathBuilder<String> HELP_PATH_BUILDER = new UrlStringHelpPathBuilder();

    /**
     * The subset of fields each reference entity serializes: name, type, summary, description and
     * path.
     */
    private static final Collection<ReferenceDataJsonEntity.Field> FIELDS = EnumSet.of(ReferenceDataJsonEntity.Field.ENTITY_NAME,
        ReferenceDataJsonEntity.Field.ENTITY_TYPE, ReferenceDataJsonEntity.Field.SUMMARY,
        ReferenceDataJsonEntity.Field.DESCRIPTION, ReferenceDataJsonEntity.Field.PATH);

    /**
     * Patterns are loaded once when the class initializes; each format call passes the topic as
     * the only argument.
     */
    private static final MessageFormat MESSAGE_BAR_INFO = new MessageFormat(HelpUtils.getLocalizedString(
        "doccenter.overloads.messagebar"));
    private static final MessageFormat OVERLOAD_DIALOG_TITLE = new MessageFormat(HelpUtils.getLocalizedString(
        "doccenter.overloads.dialog.title"));
    private static final String OVERLOAD_DIALOG_CLOSE_BUTTON = HelpUtils.getLocalizedString(
        "doccenter.overloads.dialog.closebutton");

    private final DocConfig<? extends Url> fDocConfig;

    public OverloadFunctionJsonRetriever(final DocConfig<? extends Url> docConfig) {
        fDocConfig = docConfig;
    }

    public JsonObject handleHelpTopic(final String term,
                                             final boolean methodorproperty) {
        // The boolean chooses method-or-property lookup on the topic before its reference data is
        // read.
        final RefTopic helptopic = new HelpTopic(fDocConfig, term).methodOrProperty(methodorproperty);
        // The return value is discarded; the topic object itself is then passed to the sanitizer.
        helptopic.getReferenceData();
        final List<ReferenceData> consolidatedRefData = consolidateRefData(
            OverloadMessageBarRefDataUtils.sanitizeClassTopicReferenceData(helptopic));

        final JsonObject jsonObject = new JsonObject();
        final JsonArray overloadsJson = buildReferenceResultsJson(consolidatedRefData);
        jsonObject.addJsonProperty("list", overloadsJson);
        jsonObject.addJsonProperty("term", new JsonString(helptopic.getTopic()));
        // Sent as the string "true" or "false", not as a JSON boolean.
        jsonObject.addJsonProperty("methodorproperty", new JsonString(Boolean.toString(methodorproperty)));
        jsonObject.addJsonProperty("overloadmessagebarinfo", new JsonString(MESSAGE_BAR_INFO.format(
            new Object[] { helptopic.getTopic() })));
        jsonObject.addJsonProperty("overloaddialogtitle", new JsonString(OVERLOAD_DIALOG_TITLE.format(
            new Object[] { helptopic.getTopic() })));
        jsonObject.addJsonProperty("overloaddialogclosebutton", new JsonString(OVERLOAD_DIALOG_CLOSE_BUTTON));

        return jsonObject;
    }

    private JsonArray buildReferenceResultsJson(final List<ReferenceData> referenceData) {
        // Partition the results by DocSetItem so each entry carries its product information
        // together with a "functionlist" of its reference entries.
        final Map<DocSetItem, List<ReferenceData>> byProduct = groupRefDataByProduct(referenceData);

        final JsonArray docs = new JsonArray();
        for (final Map.Entry<DocSetItem, List<ReferenceData>> entry : byProduct.entrySet()) {
            final DocSetItem product = entry.getKey();
            final List<ReferenceData> values = entry.getValue();

            final JsonObject doc = createProductJson(product);
            doc.addJsonProperty("functionlist", buildReferenceListJson(values));
            docs.addEntity(doc);
        }

        return docs;
    }

    private JsonArray buildReferenceListJson(final List<ReferenceData> values) {
        final JsonArray functionlist = new JsonArray();
        for (final ReferenceData referenceData : values) {
            // Each entity resolves its path against the doc config's current doc root.
            final DocRoot root = fDocConfig.getDocRoot();
            // The third argument is null; only the fields in FIELDS are emitted.
            final ReferenceDataJsonEntity entity = new ReferenceDataJsonEntity(root, referenceData,
                null, FIELDS);
            functionlist.addEntity(entity);
        }
        return functionlist;
    }

    private static JsonObject createProductJson(final DocSetItem product) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addStringProperty("displayname", product.getDisplayName());
        jsonObject.addStringProperty("shortname", product.getShortName());
        final HelpLocation helpLocation = product.getHelpLocation();
        // An empty relative path yields the product's base help location, while the next call
        // appends the landing page.
        jsonObject.addStringProperty("helplocation", helpLocation.buildHelpPath("",
            HELP_PATH_BUILDER));
        jsonObject.addStringProperty("landingpage", helpLocation.buildHelpPath("",
            HELP_PATH_BUILDER, product.getLandingPage()));
        return jsonObject;
    }

    private static Map<DocSetItem, List<ReferenceData>> groupRefDataByProduct(
        final List<ReferenceData> allData) {
        // Products that ProductNameComparator treats as equal share one key and so one list.
        final Map<DocSetItem, List<ReferenceData>> map = new TreeMap<DocSetItem, List<ReferenceData>>(
            new ProductNameComparator());

        for (final ReferenceData refData : allData) {
            final DocSetItem product = refData.getDocSetItem();
            List<ReferenceData> refDataList = map.get(product);
            // The list is created the first time a product is seen. Entries keep their input order
            // within each product.
            if (refDataList == null) {
                refDataList = new LinkedList<ReferenceData>();
                map.put(product, refDataList);
            }
            refDataList.add(refData);
        }
        // Callers get a read-only view of the grouping.
        return Collections.unmodifiableMap(map);
    }

    /**
     * Removes duplicates that point to the same page of the same product. The key joins the short
     * name and relative path, for example "matlab - ref/plot.html". LinkedHashMap keeps first-seen
     * key order, and replacing a value keeps its position.
     */
    public static List<ReferenceData> consolidateRefData(final List<ReferenceData> referenceData) {
        // We need to define a map that preserves order
        final Map<String, ReferenceData> referenceDataConsolidated = new LinkedHashMap<String, ReferenceData>();
        // Keep only one entry per product and relative path.
        for (ReferenceData refData : referenceData) {
            final String relativePath = refData.getRelativePath();
            final String key =
                refData.getDocSetItem().getShortName() + " - " + relativePath;
            if (!referenceDataConsolidated.containsKey(key)) {
                referenceDataConsolidated.put(key, refData);
            } else {
                // For the same path, prefer an entry whose topic name has no dot
                // over one whose topic name has a dot.
                final ReferenceData m = referenceDataConsolidated.get(key);
                // Example: "Foo.plot" is stored first and "plot" arrives with the same key; the
                // first contains a dot and the second does not, so "plot" replaces it. Two dotted
                // or two undotted names keep the earlier one.
                if (isRefTopicContainsDot(m) && !isRefTopicContainsDot(refData)) {
                    referenceDataConsolidated.put(key, refData);
                }
            }
        }
        return new ArrayList<ReferenceData>(referenceDataConsolidated.values());
    }

    /**
     * Tests the reference entity's name, not the topic string passed to handleHelpTopic.
     */
    private static boolean isRefTopicContainsDot(ReferenceData refData) {
        return refData.getRefEntity().getName().contains(".");
    }
}
