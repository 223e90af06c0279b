// Stand-in for the platform's com.mathworks.helpsearch.product class DocThirdParty, written from its callers.
package com.mathworks.helpsearch.product;

public class DocThirdParty {
    public static com.mathworks.helpsearch.product.DocCustomToolbox build(com.mathworks.helpsearch.product.DocumentationSet a0, java.lang.String a1, java.util.Map<com.mathworks.helpsearch.product.ToolboxContentType,com.mathworks.helpsearch.product.ToolboxHelpLocationData> a2, java.lang.String a3) { return null; }
    public static java.lang.Object prependThirdPartyPrefix(java.lang.String a0) { return null; }
    public static class HelpLocationData extends com.mathworks.helpsearch.product.ToolboxHelpLocationData {
        public HelpLocationData() {}
        public HelpLocationData(java.io.File a0, java.lang.String a1) {}
    }
}
