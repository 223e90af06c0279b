/*
 * Supplies gallery URL inputs from preferences, help settings, the default locale and NativeLmgr;
 * each call re-reads its source rather than caching.
 */
package com.mathworks.mlwidgets.examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.product.util.ProductIdentifier;
import com.mathworks.services.lmgr.JNIException;
import com.mathworks.services.lmgr.NativeLmgr;

import java.io.File;
import java.util.Collection;
import java.util.Locale;

public class WebappConfigDependencyProvider implements ConfigDependencyProvider {
    private static final String ALL_PRODUCTS = "all";

    @Override
    public String getProductList() {
        // The show-installed preference chooses between a list of installed base codes and "all".
        return ExamplePrefs.getExampleGalleryShowInstalledPref() ? getInstalledProducts() : ALL_PRODUCTS;
    }

    @Override
    public String getMatlabRelease() {
        return HelpPrefs.getDocRelease();
    }

    @Override
    public String getLocale() {
        // toLanguageTag gives the BCP 47 form, such as "en-US" rather than "en_US".
        return Locale.getDefault().toLanguageTag();
    }

    @Override
    public String getEntitlementId() {
        // Stays empty when Matlab.isMatlabAvailable is false or the native read throws
        // JNIException.
        String entitlementId = "";
        if(Matlab.isMatlabAvailable()) {
            File matlabRoot = new File(Matlab.matlabRoot());
            Platform platform = Platform.getPlatform();
            // The folder comes from the lower-cased enum name, so GLNXA64 gives "bin/glnxa64/"
            // under the install root.
            String path = String.format("bin/%s/", platform.toString().toLowerCase(Locale.ENGLISH));
            File matlabBin = new File(matlabRoot, path);
            try {
                NativeLmgr nativeLmgr = new NativeLmgr(matlabBin.getAbsolutePath());
                entitlementId = nativeLmgr.getEntitlementId();
            } catch (JNIException e) {
                //entitlement id could not be read; leave it empty
            }
        }
        return entitlementId;
    }

    @Override
    public String getExampleGalleryDomain() {
        return ExamplePrefs.getExampleGalleryDomain();
    }

    private static String getInstalledProducts() {
        Collection<ProductIdentifier> userInstalledProducts = HelpPrefs.getInstalledProducts();
        StringBuilder productList = new StringBuilder();
        for (ProductIdentifier pi : userInstalledProducts) {
            productList.append(pi.getBaseCode());
            // Every code, the last included, is followed by a space, so codes A and B give "A B ".
            productList.append(' ');
        }
        return productList.toString();
    }
}
