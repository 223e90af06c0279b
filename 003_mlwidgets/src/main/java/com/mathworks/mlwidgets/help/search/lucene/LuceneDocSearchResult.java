/*
 * Presents one stored Lucene document as a documentation search hit, reading each field from the
 * document when asked. Product, URL prefix and score are not in the document: the package sets
 * them after construction. Results order by score from highest to lowest.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.mlwidgets.help.search.DocPageType;
import com.mathworks.mlwidgets.help.search.DocSearchField;
import com.mathworks.mlwidgets.help.search.DocSearchResult;
import com.mathworks.mlwidgets.help.search.RankedSearchResult;
import com.mathworks.mlwidgets.help.search.ResultType;

import org.apache.lucene.document.Document;

public class LuceneDocSearchResult implements DocSearchResult {

    private Document fDocument;
    private String fProduct;
    private String fUrlPrefix;
    private float fScore;

    LuceneDocSearchResult(Document doc) {
        fDocument = doc;
    }

    public String getTitle() {
        return fDocument.get(DocSearchField.TITLE.getFieldName());
    }

    public String getSection() {
        return fDocument.get(DocSearchField.SECTION.getFieldName());
    }

    public boolean isReferencePage() {
        String val = fDocument.get(DocSearchField.REFERENCE_PAGE.getFieldName());
        // A page counts as a reference page only when the field is present and differs from the
        // not-reference marker, so a missing field means not a reference page.
        return (val != null && !val.equals(DocPageType.NOT_REFERENCE_PAGE.getIndexString()));
    }

    public String getRefPageSummary() {
        return fDocument.get(DocSearchField.REFPAGE_SUMMARY.getFieldName());
    }

    public String getRefPageFunction(){
        return fDocument.get(DocSearchField.REFPAGE_FUNCTION_NAME.getFieldName());
    }

    private String getRelativePath() {
        String path = fDocument.get(DocSearchField.RELATIVE_PATH.getFieldName());
        String anchor = fDocument.get(DocSearchField.ANCHOR.getFieldName());
        // With an anchor, "#anchor" is appended to the path; for example "a/b.html" with anchor
        // "top" gives "a/b.html#top".
        if (anchor != null) {
            return path + "#" + anchor; //NON-NLS
        }
        else return path;
    }

    private String getUrlPrefix(){
        return fUrlPrefix;
    }

    void setUrlPrefix(String urlPrefix){
        fUrlPrefix = urlPrefix;
    }

    public String getFullUrl() {
        // Joins the prefix set when the result was built with the relative path, including any
        // anchor.
        return getUrlPrefix() + getRelativePath();
    }

    public String getFilename() {
        return fDocument.get(DocSearchField.FILENAME.getFieldName());
    }

    public String getProduct(){
        return fProduct;
    }

    void setProduct(String product){
        fProduct = product;
    }

    public String getBody(){
        return fDocument.get(DocSearchField.BODY.getFieldName());
    }

    public ResultType getResultType(){
        String resultType = fDocument.get(DocSearchField.RESULT_TYPE.getFieldName());
        if (resultType != null){
            // A missing result-type field gives null without calling fromKey.
            return ResultType.fromKey(resultType);
        }
        return null;
    }

    public float getScore() {
        return fScore;
    }

    void setScore(float score){
        fScore = score;
    }

    public String getFileEncoding() {
        return fDocument.get(DocSearchField.CHARSET.getFieldName());
    }

    public RefEntityType getReferenceEntityType() {
        return null;
    }

    public String getReferenceEntity() {
        return null;
    }

    public int compareTo(RankedSearchResult result) {
        // Compares the other result's score with this one's, which reverses natural order so a
        // sort puts higher scores first; scores 0.4 and 0.9 sort as 0.9, 0.4.
        return new Float(result.getScore()).compareTo(getScore());
    }
}
