// Stand-in for the platform's mlx classes (com.mathworks.services.mlx), written from their callers.
package com.mathworks.services.mlx;

public class OpcUtils {
    /** The name of the main document part of a live script package. */
    public static String getDocumentPartUri() { return "/matlab/document.xml"; }

    /** A live function package whose document holds the code, one code paragraph per line. */
    public static com.mathworks.services.opc.OpcPackage createLiveFunctionFileWithTemplate(String code) {
        StringBuilder body = new StringBuilder();
        for (String line : code.split("\\r?\\n", -1)) {
            String text = line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            body.append("<w:p><w:pPr><w:pStyle w:val=\"code\"/></w:pPr><w:r><w:t xml:space=\"preserve\">").append(text).append("</w:t></w:r></w:p>");
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>" + body + "</w:body></w:document>";
        java.util.List<com.mathworks.services.opc.OpcPart> parts = new java.util.ArrayList<>();
        parts.add(new com.mathworks.services.opc.OpcPart(getDocumentPartUri(), new java.util.ArrayList<>(), xml.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        return new com.mathworks.services.opc.OpcPackage(parts, new java.util.ArrayList<>());
    }

    /**
     * The code form of a live script: its code paragraphs as they are, a heading as a "%% title"
     * line, a section break (a paragraph holding w:sectPr) as a "%%" line and a text paragraph as a
     * "% text" line (a "%%" line first where text follows code), the
     * form that PublishParser.convertMToRichScript reads back.
     */
    public static java.lang.String getMATLABCode(com.mathworks.services.opc.OpcPackage opcPackage) {
        com.mathworks.services.opc.OpcPart document = opcPackage.getPart(getDocumentPartUri());
        byte[] xml = document == null ? null : document.getContent();
        return xml == null ? "" : toCode(new String(xml, java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The code form (see getMATLABCode) of a document part's XML text. */
    public static String toCode(String documentXml) {
        StringBuilder code = new StringBuilder();
        String previous = "code";
        java.util.regex.Matcher p = java.util.regex.Pattern.compile("<w:p\\b[^>]*?(?:/>|>(.*?)</w:p>)", java.util.regex.Pattern.DOTALL).matcher(documentXml);
        while (p.find()) {
            String body = p.group(1) == null ? "" : p.group(1);
            java.util.regex.Matcher style = java.util.regex.Pattern.compile("<w:pStyle w:val=\"([^\"]*)\"").matcher(body);
            String kind = style.find() ? style.group(1) : "text";
            StringBuilder text = new StringBuilder();
            java.util.regex.Matcher t = java.util.regex.Pattern.compile("<w:t\\b[^>]*?(?:/>|>(.*?)</w:t>)", java.util.regex.Pattern.DOTALL).matcher(body);
            while (t.find()) {
                if (t.group(1) != null) text.append(t.group(1));
            }
            String line = text.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&apos;", "'").replace("&amp;", "&");
            if (code.length() > 0) code.append('\n');
            if (body.contains("<w:sectPr") && line.isEmpty()) {
                code.append("%%");
                kind = "break";
            } else if (kind.equals("code")) {
                code.append(line);
            } else if (kind.equals("heading") || kind.equals("title")) {
                code.append("%% ").append(line);
            } else {
                if (previous.equals("code")) code.append("%%\n");
                code.append(line.isEmpty() ? "%" : "% " + line);
                kind = "text";
            }
            previous = kind;
        }
        return code.toString();
    }

}
