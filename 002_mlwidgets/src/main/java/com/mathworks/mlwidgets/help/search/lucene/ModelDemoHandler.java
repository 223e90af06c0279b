/*
 * Gets a model demo's description from MLFileUtils.getMdlDesc with true; the one-argument form
 * passes null as the doc index file name.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.jmi.MLFileUtils;

public class ModelDemoHandler implements DemoHandler {
    public String getDemoSource(String modelDemoPath) throws DocumentHandlerException {
        return MLFileUtils.getMdlDesc(modelDemoPath, true, null);
    }

    public String getDemoSource(String modelDemoPath, String docIndexFileName) throws DocumentHandlerException {
        return MLFileUtils.getMdlDesc(modelDemoPath, true, docIndexFileName);
    }
}
