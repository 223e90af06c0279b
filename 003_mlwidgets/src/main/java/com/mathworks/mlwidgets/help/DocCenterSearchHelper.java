/*
 * Keeps one search helper for the documentation center and rebuilds it whenever the documentation
 * root or the set of selected products differs from the values it was built with. getInstance
 * compares MLHelpServices.getDocRoot() and HelpPrefs.getSelectedBaseCodes() against the last known
 * values. A difference leads through populate, which unregisters the old preference listener,
 * constructs a new helper that registers a fresh one, and records root, helper and products
 * together. That listener forces a rebuild whenever any of five help preferences changes, and all
 * this state is static and updated under the class lock.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.HelpBrowserSearchHelper;
import com.mathworks.help.helpui.LocaleHelper;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DocCenterSearchHelper extends HelpBrowserSearchHelper {

    private static PrefListener sDocCenterPrefsListener;

    private static String sLastKnownDocRoot;

    private static DocCenterSearchHelper sSingleton;

    private static Collection<String> sLastKnownSelectedProducts;
    
    private DocCenterSearchHelper(String docCenterRoot, Collection<String> selectedProducts) {
        super(docCenterRoot, new MatlabLocaleHelper(), selectedProducts);
        // Registration happens in the constructor, so each new helper replaces the static listener
        // field; populate must remove the previous listener before constructing.
        addListeners();
    }

    private void addListeners(){
        sDocCenterPrefsListener = new DocCenterPrefsListener();
        HelpPrefs.addPrefsListeners(sDocCenterPrefsListener, "HelpDocCenterLocation",
                "HelpShowUninstalledProducts", "HelpSelectedInstalledProducts",
                "HelpSelectedUninstalledProducts", "HelpDocLanguage");
    }

    private static void removeListeners(){
        if (sDocCenterPrefsListener != null) {
            HelpPrefs.removePrefsListeners(sDocCenterPrefsListener, "HelpDocCenterLocation",
                    "HelpShowUninstalledProducts", "HelpSelectedInstalledProducts",
                    "HelpSelectedUninstalledProducts", "HelpDocLanguage");
            
        }
    }

    public static synchronized DocCenterSearchHelper getInstance() {
        final String documentationPath = MLHelpServices.getDocRoot();
        if (sLastKnownDocRoot == null || !sLastKnownDocRoot.equals(documentationPath)) {
            return getInstance(true);
        } else {
            final Collection<String> selectedProducts = HelpPrefs.getSelectedBaseCodes();
            // A null product record means no helper has been built yet, which forces a rebuild.
            if (sLastKnownSelectedProducts == null || selectedProductsHaveChanged(selectedProducts)) {
                return getInstance(true);
            } else {
                return getInstance(false);
            }
        }
    }

    private static synchronized DocCenterSearchHelper getInstance(boolean refreshNeeded) {
        if (refreshNeeded) {
            final String documentationPath = MLHelpServices.getDocRoot();
            final Collection<String> selectedProducts = HelpPrefs.getSelectedBaseCodes();
            populate(documentationPath, selectedProducts);
        }
        return sSingleton;
    }

    private static boolean selectedProductsHaveChanged(Collection<String> newSelectedProducts) {
        final Set<String> newSelectedProductsSet = new HashSet<String>(newSelectedProducts);
        final Set<String> oldSelectedProductsSet = new HashSet<String>(sLastKnownSelectedProducts);

        // Compares as sets, so order and duplicates are ignored: old [a, b] against new [b, a, a]
        // gives sizes 2 and 2 with full containment, so no rebuild.
        return (oldSelectedProductsSet.size() != newSelectedProductsSet.size()) || !oldSelectedProductsSet.containsAll(newSelectedProductsSet);
    }
    
    private static synchronized void setInstance(String docRoot, DocCenterSearchHelper singleton, Collection<String> selectedProducts) {
        sLastKnownDocRoot = docRoot;
        sSingleton = singleton;
        // The collection is stored as passed and later compared against fresh reads of the
        // preference.
        sLastKnownSelectedProducts = selectedProducts;
    }

    private static void populate(String docRoot, Collection<String> selectedProducts) {

        removeListeners();

        setInstance(docRoot, new DocCenterSearchHelper(docRoot, selectedProducts), selectedProducts);
    }

    private static class MatlabLocaleHelper implements LocaleHelper {

        public Locale getHelpLocale() { return HelpUtils.getLanguageLocale().getLocale(); }

    }

    private class DocCenterPrefsListener implements PrefListener {

        public void prefChanged(PrefEvent event) {
            // Forces a rebuild regardless of which preference changed or how.
            getInstance(true);
        }


    }
}
