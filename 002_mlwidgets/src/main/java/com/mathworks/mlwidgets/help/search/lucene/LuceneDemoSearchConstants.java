/*
 * Names shared by the demo indexer and searchers. The field constants name Lucene document fields,
 * the two metadata keys label values that apply to the whole index, and INDEX_DIRECTORY is the
 * index folder created beside the demos XML.
 */
package com.mathworks.mlwidgets.help.search.lucene;

interface LuceneDemoSearchConstants {
    static final String BODY_FIELD= "body";
    static final String TYPE_FIELD= "type";
    static final String FILENAME_FIELD= "filename";
    static final String SOURCE_FIELD= "source";
    static final String CALLBACK_FIELD= "callback";
    static final String TEXT_DESCRIPTION_FIELD= "textDescription";
    static final String LABEL_FIELD= "label";
    static final String PRODUCT_FIELD= "product";
    static final String PRODUCT_TYPE_FIELD= "producttype";
    static final String INDEX_DIRECTORY= "demosearch";
    static final String PRODUCT_METADATA= "productname";
    static final String PRODUCT_TYPE_METADATA= "producttype";
}
