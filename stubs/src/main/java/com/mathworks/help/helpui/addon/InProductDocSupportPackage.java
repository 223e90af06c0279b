// Stand-in for the platform's com.mathworks.help.helpui.addon class InProductDocSupportPackage, written from its callers.
package com.mathworks.help.helpui.addon;

public class InProductDocSupportPackage implements com.mathworks.help.helpui.addon.InProductDocAddOn {
    public InProductDocSupportPackage() {}
    public InProductDocSupportPackage(com.mathworks.helpsearch.product.DocumentationSet a0, java.lang.String a1, java.lang.String a2, java.lang.String a3, com.mathworks.helpsearch.HelpLocation a4, com.mathworks.helpsearch.product.DocProduct a5, java.util.Collection<java.io.File> a6, java.io.File a7) {}
}
