/*
 * Parses a topic string that may start with a product short name, such as "signal/filter" or
 * "(signal)/filter", into a topic, a doc set item, a product priority and a MuPAD flag. Chained
 * setters then choose how reference entity types are looked up, and subclasses fetch the matching
 * reference data through the abstract getReferenceData(boolean). The public getReferenceData
 * reorders the results according to the parsed priority. Help text and the doc command argument
 * are each built once and cached under the object's lock. The strategy setters must run before
 * getRefTypeStrategy is read, because the strategy is taken from the field at that moment.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceDataRetriever;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.reference.ClassMemberStrategy;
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

public abstract class RefTopic
{
    public enum ProductPriority {
        SPECIFIED_PRODUCT_ONLY,
        SPECIFIED_PRODUCT_FIRST,
        NATURAL_ORDER;
    }

    private static final String MUPAD_SHORTNAME = "mupad";
    /**
     * Group 1 is the product name, which holds no slash or closing parenthesis and may be wrapped
     * in parentheses. Group 2 is everything after the first slash; for "(signal)/filter" group 1
     * is "signal", starting at index 1, and group 2 is "filter".
     */
    private static final Pattern TOPIC_PRODUCT_PATTERN = Pattern.compile("^\\(?([^/)]+)\\)?/(.+)$");
    /**
     * Matches topics made only of backslash, slash, greater-than and dot characters, which are
     * then kept exactly as typed.
     */
    private static final String SLASH_DOT_ONLY = "^[\\\\/>.]+$";

    private final HelpTopicParams fParams;
    private final DocConfig<? extends Url> fDocConfig;

    private RefEntityLookupStrategy fRefTypeStrategy;
    /**
     * Passed to RefEntityMappingStrategy in getRefTypeStrategy and set by preferInformalTopics; it
     * is false until that setter is called.
     */
    private boolean fPreferMappedEntities;

    /**
     * Both caches stay null until the first call of their getter.
     */
    private String fHelpText;
    private String fDocCommandArg;

    public RefTopic(final String fullyQualifiedTopic)
    {
        this(DocCenterDocConfig.getInstance(), fullyQualifiedTopic);
    }

    public RefTopic(final String fullyQualifiedTopic, final RefEntityType type)
    {
        this(fullyQualifiedTopic);
        // Any later strategy setter replaces this explicit type list, because the last setter
        // called wins.
        useRefEntityTypes(type);
    }

    public RefTopic(final DocConfig<? extends Url> docConfig, final String fullyQualifiedTopic)
    {
        fPreferMappedEntities = false;
        fDocConfig = docConfig;
        fParams = parseTopic(fDocConfig.getDocumentationSet(), fullyQualifiedTopic);
    }

    /**
     * The prefix is stripped only when it names a known doc set item or is "mupad". Otherwise the
     * whole string stays the topic with a null item and NATURAL_ORDER; for example, an unknown
     * prefix in "foo/bar" gives the topic "foo.bar" after normalization.
     */
    private static HelpTopicParams parseTopic(final DocumentationSet docSet, final String fullyQualifiedTopic) {
        String topic = fullyQualifiedTopic;
        DocSetItem docSetItem = null;
        ProductPriority productPriority = ProductPriority.NATURAL_ORDER;
        boolean mupad = false;

        final Matcher m = TOPIC_PRODUCT_PATTERN.matcher(fullyQualifiedTopic);
        if (m.matches()) {
            final String product = m.group(1);
            docSetItem = docSet.getDocSetItemByShortName(product);
            // For "mupad" with no matching doc set item, the item stays null but the MuPAD flag
            // and the priority are still set.
            if (docSetItem != null || product.equals(MUPAD_SHORTNAME)) {
                mupad = product.equals(MUPAD_SHORTNAME);
                topic = m.group(2);
                // Group 1 starts after index 0 only when a leading "(" was consumed, so "(p)/t"
                // gives SPECIFIED_PRODUCT_FIRST and "p/t" gives SPECIFIED_PRODUCT_ONLY.
                final boolean productFirst = m.start(1) > 0;
                productPriority = productFirst ?
                                  ProductPriority.SPECIFIED_PRODUCT_FIRST :
                                  ProductPriority.SPECIFIED_PRODUCT_ONLY;
            }
        }
        return new HelpTopicParams(topic, docSetItem, productPriority, mupad);
    }

    static class HelpTopicParams
    {
        private final String iTopic;
        private final DocSetItem iDocSetItem;
        private final ProductPriority iProductPriority;
        private final boolean iMupad;

        private HelpTopicParams(final String topic, final DocSetItem docSetItem, final ProductPriority productPriority, final boolean mupad)
        {
            // Slashes, backslashes and ">" become dots, so "a/b>c" is stored as "a.b.c".
            iTopic = handleSpecialSymbolOnly(topic);
            iDocSetItem = docSetItem;
            iProductPriority = productPriority;
            iMupad = mupad;
        }

        String getTopic()
        {
            return iTopic;
        }

        DocSetItem getDocSetItem()
        {
            return iDocSetItem;
        }

        ProductPriority getProductPriority()
        {
            return iProductPriority;
        }

        boolean isMupad()
        {
            return iMupad;
        }
    }

    public RefTopic methodOrProperty(final boolean hasClass)
    {
        // MuPAD topics never use the class member strategy, even when hasClass is true.
        if (hasClass && !fParams.isMupad()) {
            fRefTypeStrategy = new ClassMemberStrategy(fParams.getTopic(), fParams.getDocSetItem());
        }
        else {
            fRefTypeStrategy = new InferRefTypesStrategy(fParams.getTopic(), fParams.getDocSetItem(), fParams.isMupad());
        }

        return this;
    }

    public RefTopic useRefTypeGroup(final RefTypeGroup group)
    {
        return useRefEntityTypes(group.getTypes());
    }

    public RefTopic useRefEntityTypes(final RefEntityType... types)
    {
        return useRefEntityTypes(Arrays.asList(types));
    }

    public RefTopic useRefEntityTypes(final Collection<RefEntityType> types)
    {
        fRefTypeStrategy = new ExplicitRefTypesStrategy(fParams.getTopic(), fParams.getDocSetItem(), types);
        return this;
    }

    public RefTopic preferInformalTopics(boolean prefer) {
        fPreferMappedEntities = prefer;
        return this;
    }

    public List<ReferenceData> getReferenceData()
    {
        return getReferenceData(fParams.getProductPriority());
    }

    public ProductPriority getProductPriority()
    {
        return fParams.getProductPriority();
    }

    private List<ReferenceData> getReferenceData(final ProductPriority productPriority)
    {
        // Other products are requested for FIRST and NATURAL_ORDER and excluded only for
        // SPECIFIED_PRODUCT_ONLY.
        final List<ReferenceData> refData = getReferenceData(productPriority != ProductPriority.SPECIFIED_PRODUCT_ONLY);

        if (productPriority == ProductPriority.SPECIFIED_PRODUCT_FIRST) {
            final DocSetItem productItem = fParams.getDocSetItem();
            // The loop iterates refData while editing this copy, and the break means only the
            // first matching entry moves; for example, [A(x), B(p), C(p)] with product p becomes
            // [B, A, C].
            final List<ReferenceData> sortedRefData = new ArrayList<ReferenceData>(refData);

            for (ReferenceData rd : refData) {
                if (rd.getDocSetItem().equals(productItem)) {
                    sortedRefData.remove(rd);
                    sortedRefData.add(0, rd);
                    break;
                }
            }

            return sortedRefData;
        }

        return refData;
    }

    public String getProductShortName()
    {
        final DocSetItem docSetItem = fParams.getDocSetItem();
        return docSetItem == null ? null : docSetItem.getShortName();
    }

    public String getTopic()
    {
        return fParams.getTopic();
    }

    public synchronized String getHelpText(final boolean allotsDetails)
    {
        // The allotsDetails flag of the first call decides the cached text, and later calls return
        // that text whatever flag they pass.
        if (fHelpText == null) {
            fHelpText = new HelpTextBuilder(this, allotsDetails).getHelpText();
        }
        return fHelpText;
    }

    public synchronized String getDocCommandArgument()
    {
        if (fDocCommandArg == null) {
            // Always built from results in natural order, whatever priority the topic string set.
            fDocCommandArg = DocCommandArgumentBuilder.buildDocCommandArgument(getReferenceData(ProductPriority.NATURAL_ORDER),
                                                                               getProductShortName(),
                                                                               getTopic());
        }
        return fDocCommandArg;
    }

    abstract List<ReferenceData> getReferenceData(boolean nonSelectedProducts);

    protected RefEntityLookupStrategy getRefTypeStrategy() {
        // When no setter has run, an inferring strategy is created. Either way, a new mapping
        // wrapper is built on each call.
        final RefEntityLookupStrategy strategy =
                fRefTypeStrategy == null ?
                        new InferRefTypesStrategy(fParams.getTopic(), fParams.getDocSetItem(), fParams.isMupad()) :
                        fRefTypeStrategy;
        return new RefEntityMappingStrategy(strategy, fPreferMappedEntities);
    }

    protected ReferenceDataRetriever getReferenceDataRetriever()
    {
        return DocCenterReferenceRetrievalStrategy.createDataRetriever(fDocConfig);
    }

    private static String handleSpecialSymbolOnly(final String topic) {
        if (topic.matches(SLASH_DOT_ONLY)) {
            return topic;
        }
        else {
            return topic.replaceAll("[\\\\/>]", ".");
        }
    }

    /**
     * Exceptions thrown by close are swallowed, so callers can use this in a finally block without
     * further handling.
     */
    protected static void cleanup(final ReferenceDataRetriever rf)
    {
        try {
            rf.close();
        }
        catch (final IOException ignored) {
        }
    }

    protected DocConfig<? extends Url> getDocConfig() {
        return fDocConfig;
    }

    protected HelpTopicParams getParams() {
        return fParams;
    }
}
