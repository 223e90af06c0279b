/*
 * Mutable record that collects the pieces of one help page while it is parsed: title, section,
 * body, reference-page summary, section headings, anchor and flags. The title, summary and
 * headings grow through append calls. isReadyToIndex returns true only once the title, body and
 * section are all non-empty.
 */
package com.mathworks.mlwidgets.help.search.lucene;

class DocumentInfo {
    private StringBuffer fTitle;
    private String fSection;
    private String fBody;
    private StringBuffer fRefPageSummary;
    private StringBuffer fSectionHeadings;
    private boolean fReference;
    private String fAnchor;
    private boolean fStudent= false;

    /**
     * Returns the title
     */
    String getTitle() {
        return (fTitle == null)? null : fTitle.toString();
    }

    /**
     * The first append creates the buffer, so appending to an unset title behaves like setTitle.
     */
    void appendToTitle(String title) {
        if (fTitle == null) {
            setTitle(title);
        }
        else {
            fTitle.append(title);
        }
    }

    /**
     * Replaces any text appended so far.
     */
    void setTitle(String title) {
        fTitle= new StringBuffer(title);
    }

    String getSection() {
        return fSection;
    }

    void setSection(String section) {
        fSection= section;
    }

    String getBody() {
        return fBody;
    }

    void setBody(String body) {
        fBody= body;
    }

    public String getRefPageSummary() {
        return (fRefPageSummary != null)?
            fRefPageSummary.toString() :
            null;
    }

    /**
     * Pieces are concatenated with no separator, unlike section headings.
     */
    void appendToRefPageSummary(String summary) {
        if (fRefPageSummary == null) {
            fRefPageSummary= new StringBuffer();
        }
        fRefPageSummary.append(summary);
    }

    boolean isReferencePage() {
        return fReference;
    }

    void setReferencePage(boolean reference) {
        fReference= reference;
    }

    /**
     * Returns the title, or one comma-separated entry of it, whose lowercase form plus ".html"
     * matches the filename when case is ignored. For the title "plot, plot3" and the filename
     * "PLOT3.html" the result is "plot3". A page that is not a reference page, or a title with no
     * match, gives null.
     */
    String getFunctionName(String filename) {
        if (isReferencePage()) {
            String title= getTitle().trim();
            if (title.indexOf(',') < 0) {
                if (filename.equalsIgnoreCase(title.toLowerCase() + ".html")) {
                    return title;
                }
            }
            else {
                String[] functionNames= title.split(",");
                for (String functionName : functionNames) {
                    functionName= functionName.trim();
                    if (filename.equalsIgnoreCase(
                            functionName.toLowerCase() + ".html")) {
                        return functionName;
                    }
                }
            }
        }

        return null;
    }

    String getAnchor() {
        return fAnchor;
    }

    void setAnchor(String anchor) {
        fAnchor= anchor;
    }

    boolean isStudent() {
        return fStudent;
    }

    void setStudent(boolean student) {
        fStudent= student;
    }

    /**
     * Headings are joined with single spaces, so neighbouring headings stay separate words.
     */
    void addSectionHeading(String e) {
        if (fSectionHeadings == null) {
            fSectionHeadings= new StringBuffer(e);
        }
        else {
            fSectionHeadings.append(" ").append(e);
        }
    }

    /**
     * Returns an empty string, not null, when no heading was added.
     */
    String getSectionHeadings() {
        return (fSectionHeadings != null)?
            fSectionHeadings.toString() :
            "";
    }

    boolean isReadyToIndex() {
        return (fTitle != null && fTitle.length() > 0 &&
                fBody != null && fBody.length() > 0 &&
                fSection != null && fSection.length() > 0);
    }
}
