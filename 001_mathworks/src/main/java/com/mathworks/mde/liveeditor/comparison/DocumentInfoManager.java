package com.mathworks.mde.liveeditor.comparison;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public class DocumentInfoManager implements Serializable {

    /**
     * Lookup relies on Document's own equals and hashCode.
     */
    private final Map<Document, DocumentInfo> documentInfoMap = new HashMap<>();

    private DocumentInfo getDocumentInfo(Document document) {
        DocumentInfo documentInfo = documentInfoMap.get(document);

        if (documentInfo == null) {
            documentInfo = new DocumentInfo();
            documentInfoMap.put(document, documentInfo);
        }

        return documentInfo;
    }

    public Integer getCurrentCodeLineId(Document document) {
        return getDocumentInfo(document).getCurrentCodeLine();
    }

    public void incrementCodeLineId(Document document) {
        getDocumentInfo(document).incrementCodeLineId();
    }


    public Integer getCurrentDocLineId(Document document) {
        return getDocumentInfo(document).getCurrentDocLine();
    }

    public void incrementDocLineId(Document document) {
        getDocumentInfo(document).incrementDocLineId();
    }

    private class DocumentInfo {

        Integer currentDocLineId = 1;
        Integer currentCodeLineId = 0;

        public Integer getCurrentDocLine() {
            return currentDocLineId;
        }

        public Integer getCurrentCodeLine() {
            return currentCodeLineId;
        }

        public void incrementDocLineId() {
            currentDocLineId++;
        }

        public void incrementCodeLineId() {
            currentCodeLineId++;
        }
    }
}
