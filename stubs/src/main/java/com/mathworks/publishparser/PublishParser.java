// Stand-in for the platform's publishparser classes (com.mathworks.publishparser), written from their callers.
package com.mathworks.publishparser;

import com.mathworks.services.mlx.OpcUtils;
import com.mathworks.services.opc.OpcPackage;
import com.mathworks.services.opc.OpcPart;
import com.mathworks.services.opc.OpcRelationship;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns code with publishing markup into a live script: a "%% title" line starts a section with
 * that heading (a "%%" line alone is a section break), the "% text" lines right after it are text
 * paragraphs, every other line is a code paragraph. A final line break ends the last line (it adds no empty one).
 */
public class PublishParser {
    public static com.mathworks.services.opc.OpcPackage convertMToRichScript(java.io.File folder, java.lang.String contents) {
        return toPackage(convertMToRichScript(folder.getPath(), contents));
    }

    public static com.mathworks.services.opc.OpcPackage convertMToRichScript(java.io.File file) throws IOException {
        return convertMToRichScript(file.getParentFile(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** The document part's XML text for the code. */
    public static java.lang.String convertMToRichScript(java.lang.String folder, java.lang.String contents) {
        StringBuilder body = new StringBuilder();
        boolean inText = false;
        for (String line : contents.replaceFirst("\\r?\\n\\z", "").split("\\r?\\n", -1)) {
            String trimmed = line.trim();
            if (trimmed.startsWith("%%") && !trimmed.startsWith("%%%")) {
                inText = true;
                String title = trimmed.substring(2).trim();
                body.append(title.isEmpty() ? "<w:p><w:pPr><w:sectPr/></w:pPr></w:p>" : paragraph("heading", title));
            } else if (inText && trimmed.startsWith("%") && !trimmed.startsWith("%{")) {
                String text = trimmed.substring(1);
                body.append(paragraph("text", text.startsWith(" ") ? text.substring(1) : text));
            } else {
                inText = false;
                body.append(paragraph("code", line));
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                + body + "</w:body></w:document>";
    }

    private static String paragraph(String style, String text) {
        return "<w:p><w:pPr><w:pStyle w:val=\"" + style + "\"/></w:pPr><w:r><w:t xml:space=\"preserve\">"
                + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</w:t></w:r></w:p>";
    }

    /** A package of one document part with that XML text, related to the package as its main document. */
    public static OpcPackage toPackage(String documentXml) {
        List<OpcPart> parts = new ArrayList<>();
        parts.add(new OpcPart(OpcUtils.getDocumentPartUri(), new ArrayList<>(), documentXml.getBytes(StandardCharsets.UTF_8)));
        List<OpcRelationship> relationships = new ArrayList<>();
        relationships.add(new OpcRelationship("rId1", OpcUtils.getDocumentPartUri().substring(1),
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument"));
        return new OpcPackage(parts, relationships);
    }
}
