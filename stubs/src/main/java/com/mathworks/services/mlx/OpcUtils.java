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

    public static java.lang.String getMATLABCode(com.mathworks.services.opc.OpcPackage a0) { return null; }
}
