/*
 * Takes a snapshot of the help preferences when it is constructed: release, local doc root, doc
 * language, web root, product filter model, landing-page language, and the installed package and
 * toolbox accessors. The values never change after construction. DocCenterDocConfig builds a fresh
 * instance on each request and compares it with the stored one through equals, so a preference
 * change is detected by value. It then rebuilds the shared config base only when something
 * differs.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.mlwidgets.help.addon.InstalledPackageAccessor;
import com.mathworks.mlwidgets.help.addon.InstalledToolboxAccessor;

import java.io.File;

/**
 * The user-preference-specific stuff used by a DocCenterDocConfig.
 */
class DocCenterDocConfigParams {
    private final String fRelease;
    private final File fLocalDocRoot;
    private final DocLanguage fDocLanguage;
    private final String fDocCenterWebRoot;
    private final ProductFilterModel fProductFilterModel;
    private final DocLanguage fLandingPageDocLanguage;
    private final InstalledPackageAccessor fInstalledPackageAccessor;
    private final InstalledToolboxAccessor fInstalledToolboxAccessor;

    /**
     * Reads pref-store to create doc config params which correspond to user preference settings.
     */
    DocCenterDocConfigParams() {
        fRelease = HelpPrefs.getDocRelease();
        fLocalDocRoot = new File(HelpPrefs.getDocRoot());

        final LocalizationModel localizationModel = DocCenterLocalizationPrefs.getLocalizationModel();

        fDocLanguage = HelpBrowserUtils.getDocLanguageForLocale(localizationModel.getLocale());
        // The landing page uses its own locale only when English is forced; otherwise it reuses
        // the main doc language.
        fLandingPageDocLanguage = localizationModel.isForceEnglish() ? HelpBrowserUtils.getDocLanguageForLocale(localizationModel.getLandingPageLocale()) : fDocLanguage;
        fDocCenterWebRoot = HelpPrefs.getDocCenterWebRoot();
        fProductFilterModel = DocCenterProductPrefs.getProductFilterModel();
        // The accessors are compared by identity, so a different instance from getInstance makes
        // two snapshots unequal.
        fInstalledPackageAccessor = InstalledPackageAccessor.getInstance();
        fInstalledToolboxAccessor = InstalledToolboxAccessor.getInstance();
    }

    String getRelease() {
        return fRelease;
    }

    File getLocalDocRoot() {
        return fLocalDocRoot;
    }

    DocLanguage getDocLanguage() {
        return fDocLanguage;
    }

    String getDocCenterWebRoot() {
        return fDocCenterWebRoot;
    }

    ProductFilterModel getProductFilterModel() {
        return fProductFilterModel;
    }

    DocLanguage getLandingPageDocLanguage() {
        return fLandingPageDocLanguage;
    }


    InstalledToolboxAccessor getInstalledToolboxAccessor() {
        return fInstalledToolboxAccessor;
    }

    /**
     * This is a sum of the field hash codes, so equal params always hash alike, as equals
     * requires.
     */
    @Override
    public int hashCode() {
        return fRelease.hashCode() + fLocalDocRoot.hashCode() + fDocLanguage.hashCode() + fDocCenterWebRoot.hashCode()
                + fProductFilterModel.hashCode() + fLandingPageDocLanguage.hashCode()
                + fInstalledPackageAccessor.hashCode() + fInstalledToolboxAccessor.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        final boolean result;

        if (obj instanceof DocCenterDocConfigParams) {
            final DocCenterDocConfigParams other = (DocCenterDocConfigParams) obj;
            // The languages and accessors are compared with ==, while the file, strings and filter
            // model use equals. The package accessor is read directly from the other object's
            // field.
            result = fLocalDocRoot.equals(other.getLocalDocRoot()) && fDocLanguage == other.getDocLanguage()
                    && fDocCenterWebRoot.equals(other.getDocCenterWebRoot())
                    && fProductFilterModel.equals(other.getProductFilterModel())
                    && fRelease.equals(other.getRelease())
                    && fLandingPageDocLanguage == other.getLandingPageDocLanguage()
                    && fInstalledPackageAccessor == other.fInstalledPackageAccessor
                    && fInstalledToolboxAccessor == other.fInstalledToolboxAccessor;

        } else {
            // Null or any other type is never equal.
            result = false;
        }

        return result;
    }

}
