// Stand-in for the platform's com.mathworks.product.dao.config.file class AbstractFileDaoConfig, written from its callers.
package com.mathworks.product.dao.config.file;

public class AbstractFileDaoConfig {
    public AbstractFileDaoConfig() {}
    public AbstractFileDaoConfig(java.lang.String root) {}
}
