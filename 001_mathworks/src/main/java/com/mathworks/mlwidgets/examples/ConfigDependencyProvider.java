/*
 * Supplies the product, release, locale, entitlement and domain strings that gallery URLs need.
 */
package com.mathworks.mlwidgets.examples;

public interface ConfigDependencyProvider {
    String getProductList();
    String getMatlabRelease();
    String getLocale();
    String getEntitlementId();
    String getExampleGalleryDomain();
}
