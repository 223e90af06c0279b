package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceDataRetriever;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.reference.ExplicitRefTypesStrategy;
import com.mathworks.mlwidgets.help.reference.InferRefTypesStrategy;
import com.mathworks.mlwidgets.help.reference.RefEntityLookupStrategy;
import com.mathworks.mlwidgets.help.reference.RefEntityMappingStrategy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract superclass for retrieving reference topic (either HTML <code>String</code> or
 * doc command argument) content - either for all relevant products (such as
 * <code>open</code>) or for a particular doc set.
 */
public abstract class RefTopic
{
    public enum ProductPriority
    {
        SPECIFIED_PRODUCT_ONLY,
        SPECIFIED_PRODUCT_FIRST,
        NATURAL_ORDER
    }

    /**
     * Matches "product/topic" or "(product)/topic"; group 1 is the product short name, group 2 the
     * rest, which may itself contain slashes.
     */
    private static final Pattern TOPIC_PRODUCT_PATTERN = Pattern.compile("^\\(?([^/)]+)\\)?/(.+)$");
    private static final String MUPAD_SHORTNAME = "mupad";

    private final HelpTopicParams fParams;
    private final DocConfig<? extends Url> fDocConfig;
    private boolean fPreferMappedEntities = false;

    private RefEntityLookupStrategy fRefTypeStrategy;
    private String fHelpText;
    private String fDocCommandArg;

    /**
     * Create a new lookup for the given topic.
     */
    public RefTopic(String topic)
    {
        this(DocCenterDocConfig.getInstance(), topic);
    }

    /**
     * Create a new lookup for the given topic and reference entity type.
     */
    public RefTopic(final String topic, final RefEntityType entityType)
    {
        this(topic);
        useRefEntityTypes(entityType);
    }

    /**
     * Create a new lookup in the specified doc config for the given topic.
     */
    public RefTopic(final DocConfig<? extends Url> docConfig, String topic)
    {
        fDocConfig = docConfig;
        fParams = parseTopic(fDocConfig.getDocumentationSet(), topic);
    }

    private static HelpTopicParams parseTopic(final DocumentationSet docSet, final String topic) {
        final Matcher matcher = TOPIC_PRODUCT_PATTERN.matcher(topic);
        if (matcher.matches()) {
            final String productShortName = matcher.group(1);
            DocSetItem docSetItem = docSet.getDocSetItemByShortName(productShortName);
            // "mupad" is accepted even when no doc set item has that short name, in which case the
            // item stays null.
            if (docSetItem != null || productShortName.equals(MUPAD_SHORTNAME)) {
                final boolean isMupad = productShortName.equals(MUPAD_SHORTNAME);
                final String topicName = matcher.group(2);
                return new HelpTopicParams(topicName,
                                           docSetItem,
                                           matcher.start(1) > 0 ? ProductPriority.SPECIFIED_PRODUCT_FIRST : ProductPriority.SPECIFIED_PRODUCT_ONLY,
                                           isMupad);
            }
        }
        // Anything else, including a prefix that names no known product, keeps the full topic text
        // and searches in natural order.
        return new HelpTopicParams(topic, null, ProductPriority.NATURAL_ORDER, false);
    }

    static class HelpTopicParams {
        private final String iTopic;
        private final DocSetItem iDocSetItem;
        private final ProductPriority iProductPriority;
        private final boolean iMupad;

        private HelpTopicParams(String topic, DocSetItem docSetItem, ProductPriority productPriority, boolean isMupad) {
            // The topic is normalised here, so every getter and strategy sees the dotted form.
            iTopic = handleSpecialSymbolOnly(topic);
            iDocSetItem= docSetItem;
            iProductPriority = productPriority;
            iMupad = isMupad;
        }

        String getTopic() { return iTopic; }
        DocSetItem getDocSetItem() { return iDocSetItem; }
        ProductPriority getProductPriority() { return iProductPriority; }
        boolean isMupad() { return iMupad; }
    }

    /**
     * Replace the reference type strategy (for this specific request) with one that attempts to guess the ref type,
     * favoring either methods and properties (if {@code methodOrProperty} is {@code true}) or all others ref types
     * (if false) in the case of ambiguous topic names (e.g. {@code jobs}, which could either be a method or a property,
     * or {@code importdata}, which could be either a method or a function.
     *
     * @return {@code this} for method chaining
     */
    public RefTopic methodOrProperty(final boolean methodOrProperty)
    {
        fRefTypeStrategy = new InferRefTypesStrategy(fParams.getTopic(), fParams.getDocSetItem(), methodOrProperty, fParams.isMupad());
        return this;
    }

    /**
     * Configure help text to be fetched for only the specified reference type group.
     * Replace the reference type strategy (for this specific request)
     * with one that looks up only the specified ref type group. Will not attempt to guess the ref type if an
     * ambiguous topic name is used (e.g. {@code jobs}, which could either be a method or a property).
     *
     * @return {@code this} for method chaining
     */
    public RefTopic useRefTypeGroup(final RefTypeGroup typeGroup)
    {
        return useRefEntityTypes(typeGroup.getTypes());
    }

    /**
     * Configure help text to be fetched for only the specified reference entity types.
     * Replace the reference type strategy (for this specific request)
     * with one that looks up only the specified ref entity type(s). Will not attempt to guess the ref type if an
     * ambiguous topic name is used (e.g. {@code jobs}, which could either be a method or a property).
     *
     * @return {@code this} for method chaining
     */
    public RefTopic useRefEntityTypes(RefEntityType... types)
    {
        return useRefEntityTypes(Arrays.asList(types));
    }

    /**
     * Configure help text to be fetched for only the specified reference entity types.
     * Replace the reference type strategy (for this specific request)
     * with one that looks up only the specified ref entity type(s). Will not attempt to guess the ref type if an
     * ambiguous topic name is used (e.g. {@code jobs}, which could either be a method or a property).
     *
     * @return {@code this} for method chaining
     */
    public RefTopic useRefEntityTypes(Collection<RefEntityType> types)
    {
        fRefTypeStrategy = new ExplicitRefTypesStrategy(fParams.getTopic(), fParams.getDocSetItem(), types);
        return this;
    }

    /**
     * Prefer using informal topic names where they exist regardless of where in an HTML page the explicit ID tag is.
     *
     * @return {@code this} for method chaining
     */
    public RefTopic preferInformalTopics(final boolean preferEntity)
    {
        fPreferMappedEntities  = preferEntity;
        return this;
    }

    /**
     * Gets the <code>ReferenceData</code> objects used by this <code>RefTopic</code>
     * instance to determine and build return values.
     *
     * @return a List of <code>ReferenceData</code> objects.
     */
    public List<ReferenceData> getReferenceData()
    {
        return getReferenceData(fParams.getProductPriority());
    }

    /**
     * Gets the product priority parsed from the topic.
     *
     * @return the product priority
     */
    public ProductPriority getProductPriority()
    {
        return fParams.getProductPriority();
    }

    /**
     * Gets the <code>ReferenceData</code> objects used by this <code>RefTopic</code>
     * instance to determine and build return values.
     *
     * @return a List of <code>ReferenceData</code> objects.
     */
    private List<ReferenceData> getReferenceData(ProductPriority productPriority)
    {
        // Other products are included unless only the specified product is wanted
        final boolean onlySpecifiedProduct = productPriority == ProductPriority.SPECIFIED_PRODUCT_ONLY;
        // For SPECIFIED_PRODUCT_FIRST and NATURAL_ORDER other products are fetched too; only
        // SPECIFIED_PRODUCT_ONLY narrows the lookup.
        List<ReferenceData> refData = getReferenceData(!onlySpecifiedProduct);

        // Move info for the specified product to front of list if it exists
        if(productPriority == ProductPriority.SPECIFIED_PRODUCT_FIRST) {
            DocSetItem docSetItem = fParams.getDocSetItem();
            // Works on a copy so the list returned by the subclass is not reordered in place; only
            // the first matching entry is moved to the front.
            final List<ReferenceData> result = new ArrayList<ReferenceData>(refData);
            for(ReferenceData data : refData) {
                // The doc set item may be null for a mupad topic, in which case equals never
                // matches and the order is unchanged.
                if(data.getDocSetItem().equals(docSetItem)) {
                    result.remove(data);
                    result.add(0, data);
                    break;
                }
            }
            return result;
        }

        return refData;
    }

    /**
     * Gets the short name of the product for which help text will primarily be returned.
     * Note that help text may be returned for other product(s) as well if no text exists
     * for this product.
     *
     * @return the product short name
     */
    public String getProductShortName()
    {
        final DocSetItem docSetItem = fParams.getDocSetItem();
        return docSetItem == null ? null : docSetItem.getShortName();
    }

    /**
     * Gets the topic.
     *
     * @return the topic
     */
    public String getTopic()
    {
        return fParams.getTopic();
    }

    /**
     * Gets the help text for the given topic, built once and cached.
     *
     * @return the help text
     */
    public synchronized String getHelpText(boolean includeDetails)
    {
        // Cached after the first call, so includeDetails from later calls is ignored once text has
        // been built.
        if (fHelpText == null) {
            fHelpText = new HelpTextBuilder(this, includeDetails).getHelpText();
        }
        return fHelpText;
    }

    /**
     * Gets the doc command argument for the given topic.
     *
     * @return the doc command argument
     */
    public synchronized String getDocCommandArgument()
    {
        if (fDocCommandArg == null) {
            // Always uses natural order, regardless of the priority parsed from the topic, and is
            // cached on first call.
            fDocCommandArg = DocCommandArgumentBuilder.buildDocCommandArgument(getReferenceData(ProductPriority.NATURAL_ORDER),
                                                                               getProductShortName(), getTopic());
        }
        return fDocCommandArg;
    }

    /**
     * Retrieve the reference data.
     *
     * @param includeOtherProducts whether or not data should be fetched for products other
     * than the specified product
     * @return a List of <code>ReferenceData</code> objects.
     */
    abstract List<ReferenceData> getReferenceData(boolean includeOtherProducts);

    protected RefEntityLookupStrategy getRefTypeStrategy()
    {
        // Without an explicit strategy, types are inferred favouring non-method, non-property
        // types for ambiguous names.
        RefEntityLookupStrategy strategy = fRefTypeStrategy == null
                                           ? new InferRefTypesStrategy(fParams.getTopic(), fParams.getDocSetItem(), false, fParams.isMupad())
                                           : fRefTypeStrategy;
        return new RefEntityMappingStrategy(strategy, fPreferMappedEntities);
    }

    protected ReferenceDataRetriever getReferenceDataRetriever()
    {
        return DocCenterReferenceRetrievalStrategy.createDataRetriever(fDocConfig);
    }

    private static String handleSpecialSymbolOnly(String topic)
    {
        // A topic made only of backslashes, slashes, '>' and dots is kept as is, so e.g. "/" is
        // not turned into ".".
        boolean specialSymbolOnly = topic.matches("^[\\\\/>.]+$");
        if (!specialSymbolOnly) {
            // Replace any slashes or '>' in the topic query with '.'
            topic = topic.replaceAll("[\\\\/>]", ".");
        }
        return topic;
    }

    /**
     * Closing errors are swallowed so cleanup never throws.
     */
    protected static void cleanup(ReferenceDataRetriever retriever)
    {
        try {
            retriever.close();
        } catch (IOException ignored) {
            // ignored
        }
    }

    protected DocConfig<? extends Url> getDocConfig()
    {
        return fDocConfig;
    }

    protected HelpTopicParams getParams()
    {
        return fParams;
    }
}
