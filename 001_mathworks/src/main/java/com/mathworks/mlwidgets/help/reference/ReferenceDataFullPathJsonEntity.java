package com.mathworks.mlwidgets.help.reference;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceDataJsonEntity;
import com.mathworks.html.Url;
import com.mathworks.search.TextHighlighter;

import java.util.Collection;

/**
 * A reference data entity that also returns a full path representation of the
 * document result
 * 
 */
public class ReferenceDataFullPathJsonEntity extends ReferenceDataJsonEntity {
    private final DocConfig<? extends Url> fDocConfig;

    /**
     * Constructs an entity with highlighting.
     * 
     * @param docConfig
     *            the {@link DocConfig} for the doc set where the reference data
     *            originated.
     * @param refData
     *            the reference data that will be returned.
     * @param highlighter
     *            the {@link TextHighlighter} used for highlighting.
     * @param fields
     *            the requested data fields.
     */
    public ReferenceDataFullPathJsonEntity(DocConfig<? extends Url> docConfig, ReferenceData refData, TextHighlighter highlighter,
        Collection<ReferenceDataJsonEntity.Field> fields) {
        super(refData, highlighter, fields);
        fDocConfig = docConfig;
    }

    @Override
    protected JsonObject buildJsonEntity() {
        final JsonObject jsonEntity = super.buildJsonEntity();
        final DocSetItem docSetItem = getReferenceData().getDocSetItem();
        final String relativePath = getReferenceData().getRelativePath();
        final DocPage docPage = new DocPage(docSetItem, relativePath);

        // Adds a "full_path" property next to the base properties, built from the doc root and the
        // page's doc set and relative path. The doc config must match the doc set the data came
        // from, or the URL points at the wrong root.
        jsonEntity.addStringProperty("full_path", fDocConfig.getDocRoot().buildDocPageUrl(docPage).toString());
        return jsonEntity;
    }
}
