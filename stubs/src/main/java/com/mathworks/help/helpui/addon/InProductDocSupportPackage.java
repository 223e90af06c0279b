// Stand-in for the platform's com.mathworks.help.helpui.addon class InProductDocSupportPackage, written from its callers.
package com.mathworks.help.helpui.addon;

public class InProductDocSupportPackage implements com.mathworks.help.helpui.addon.InProductDocAddOn {
    public InProductDocSupportPackage() {}
    public InProductDocSupportPackage(com.mathworks.helpsearch.product.DocumentationSet docSet, java.lang.String shortName, java.lang.String displayName, java.lang.String legalName, com.mathworks.helpsearch.HelpLocation helpLocation, com.mathworks.helpsearch.product.DocProduct product, java.util.Collection<java.io.File> icons, java.io.File helpPathFile) {}
}
