/*
 * Presents one demo hit by reading stored fields, such as label, source, callback and product,
 * from a Lucene Document by name. The demos XML file name is not read from the document;
 * LuceneDemoSearchResults sets it after construction from the searcher that found the hit.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.search.DemoSearchResult;

import org.apache.lucene.document.Document;

public class LuceneDemoSearchResult extends DemoSearchResult implements LuceneDemoSearchConstants {
    
    private Document fDocument;
    private String fXmlFilename;
    
    LuceneDemoSearchResult(Document document) {
        fDocument = document;
    }

    public String getType() {
        return fDocument.get("type");
    }
    
    protected String getRelativeFilename() {
        return fDocument.get("filename");
    }
    
    /**
     * Null until setXmlFilename has been called.
     */
    public String getXmlFilename() {
        return fXmlFilename;
    }
    
    public void setXmlFilename(String filename) {
        fXmlFilename = filename;
    }
    
    public String getSource() {
        return fDocument.get("source");
    }
    
    public String getCallback() {
        return fDocument.get("callback");
    }
    
    public String getTextDescription() {
        return fDocument.get("textDescription");
    }
    
    public String getLabel() {
        return fDocument.get("label");
    }
    
    public String getProduct() {
        return fDocument.get("product");
    }
    
    public String getProductType() {
        return fDocument.get("producttype");
    }
}
