/*
 * Builds the plain help text for the first ReferenceData of a RefTopic: a header of topic, purpose
 * line and description wrapped at 80 columns, then the indented syntax lines, then a "see also"
 * list. wrapLinks packs the see-also labels onto lines by counting the columns left. When hotLink
 * is set, each label becomes an HTML anchor to the URL its doc page builds under the doc-center
 * root. getHelpText returns an empty string when the topic has no reference data.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.SeeAlsoLink;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.html.Url;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.WordUtils;

/**
 * Creates the plain help text for a reference topic.
 */
class HelpTextBuilder {

    /**
     * Used both by WordUtils for the description and by wrapLinks for the see-also lines.
     */
    private static final int LINE_WIDTH = 80;
    private static final String INDENT = "    ";
    private static final String LINK_DELIMITER = ", ";
    private static final String SEE_ALSO_MESSAGE = HelpUtils.getLocalizedString("helpcmd.seealso.message") + " ";

    private final String fHelpTopic;
    private final ReferenceData fItem;
    private final DocRoot<? extends Url> fDocRoot = DocCenterDocConfig.getInstance().getDocRoot();
    private final boolean fHotLink;

    HelpTextBuilder(final RefTopic topic, final boolean hotLink) {
        this.fHelpTopic = topic.getTopic();
        this.fHotLink = hotLink;
        final List<ReferenceData> results = topic.getReferenceData();
        // Only the first result is used; an empty list leaves fItem null, which getHelpText turns
        // into "".
        this.fItem = results.isEmpty() ? null : results.get(0);
    }

    public String getHelpText() {
        if(fItem == null) return "";

        final StringBuilder sb = new StringBuilder();

        appendHeader(sb);
        appendSyntaxLines(sb);
        appendSeeAlsos(sb);
        return sb.toString();
    }

    private void appendHeader(final StringBuilder sb) {
        sb.append(fHelpTopic)//
          .append(" - ")//
          .append(fItem.getPurposeLine());
        sb.append("\n\n");
        // The break string is a newline plus INDENT, so continuation lines are indented; the first
        // line gets its INDENT from the append below.
        final String indentedWrappedDescription = WordUtils.wrap(fItem.getDescription(), LINE_WIDTH, '\n' + INDENT, false);
        sb.append(INDENT)//
          .append(indentedWrappedDescription)//
          .append('\n');

    }

    private void appendSyntaxLines(final StringBuilder sb) {
        final List<String> syntaxLines = fItem.getSyntaxLines();
        if(!syntaxLines.isEmpty()){
            for(final String sytaxLine : syntaxLines){
                sb.append('\n')//
                  .append(INDENT)//
                  .append(sytaxLine);
            }
            sb.append('\n');
        }
    }

    private void appendSeeAlsos(final StringBuilder sb) {
        List<SeeAlsoLink> seeAlsoLinks = fItem.getSeeAlsoLinks();
        if(!seeAlsoLinks.isEmpty()){
            sb.append(wrapLinks(createSeeAlsoLinkMap(seeAlsoLinks),
                                '\n' + INDENT + SEE_ALSO_MESSAGE,
                                INDENT + INDENT));
            sb.append('\n');
        }
    }

    private static Map<DocPage, String> createSeeAlsoLinkMap(final List<SeeAlsoLink> seeAlsoItems) {
        // LinkedHashMap keeps the see-also order; a repeated DocPage keeps its first position but
        // takes the later label.
        final Map<DocPage, String> seeAlsoLinkMap = new LinkedHashMap<DocPage, String>();
        for (SeeAlsoLink seeAlso : seeAlsoItems) {
            seeAlsoLinkMap.put(new DocPage(seeAlso.getDocSetItem(), seeAlso.getRelativePath()),
                                           seeAlso.getLabel());
        }
        return seeAlsoLinkMap;
    }

    private String wrapLinks(final Map<DocPage, String> links, final String prefix, final String wrapIndent) {

        StringBuilder sb = new StringBuilder();

        // Columns are counted from label lengths only, not the anchor markup. Example: with a
        // 20-character prefix 60 remain; after a 10-character label and the 2-character delimiter
        // 48 remain, so a 50-character label starts a new line indented 8 spaces, leaving 72
        // columns.
        int remainingChars = LINE_WIDTH - prefix.length();
        for(final Map.Entry<DocPage, String> entry : links.entrySet()){
            final String label = entry.getValue();

            //Append delimiter
            if(sb.length() > 0) {
                sb.append(LINK_DELIMITER);
                remainingChars -= LINK_DELIMITER.length();
            }

            if(label.length() > remainingChars){
                sb.append('\n').append(wrapIndent);
                remainingChars = LINE_WIDTH - wrapIndent.length();
            }
            sb.append(createHyperlink(fDocRoot.buildDocPageUrl(entry.getKey()), label));
            remainingChars -= label.length();
        }

        // The prefix is inserted only after the loop, but its length was already subtracted at the
        // start, so the first line still fits.
        sb.insert(0, prefix);
        return sb.toString();
    }

    private String createHyperlink(final Url url, final String label){
        return fHotLink ? String.format("<a href=\"%s\">%s</a>", url.toString(), label) : label;
    }
}
