// Stand-in for the comparison framework's tool set factory (com.mathworks.comparisons.report.toolstrip), written from its callers.
package com.mathworks.comparisons.report.toolstrip;

import com.mathworks.toolstrip.factory.TSToolSet;

public interface ToolSetFactory {
    TSToolSet createToolSet();
}
