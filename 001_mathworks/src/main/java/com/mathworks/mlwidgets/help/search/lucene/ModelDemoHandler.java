/*
 * Gets a model demo's source text by delegating to MLFileUtils.getMdlDesc, passing the charset
 * through, or null when none is given.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.jmi.MLFileUtils;

public class ModelDemoHandler implements DemoHandler {

    @Override
    public String getDemoSource(String filename) throws DocumentHandlerException {
        return MLFileUtils.getMdlDesc(filename, true, null);
    }

    @Override
    public String getDemoSource(String filename, String charset) throws DocumentHandlerException {
        return MLFileUtils.getMdlDesc(filename, true, charset);
    }
}
