/*
 * Captures, at construction, the help preferences and the installed package and toolbox accessors
 * that a doc config depends on. The values are read once and never refreshed, so later preference
 * changes show up only in a newly built instance. DocCenterDocConfig bases its equals and hashCode
 * on these params, so two configs are equal exactly when their snapshots match field by field.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.mlwidgets.help.addon.InstalledPackageAccessor;
import com.mathworks.mlwidgets.help.addon.InstalledToolboxAccessor;

import java.io.File;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * DocCenterDocConfigParams contains the local parameters from help preferences and installed support packages and
 * toolboxes that are used by DocCenterDocConfig.
 */
class DocCenterDocConfigParams {
    private final String fRelease;

    /**
     * Built from the preference string; File.equals compares pathnames and not the file they point
     * to, so two spellings of one folder make params unequal.
     */
    private final File fDocContentRoot;
    private final File fDocDataRoot;
    /**
     * Derived from the doc locale preference, not stored as the raw locale.
     */
    private final DocLanguage fDocLanguage;
    private final String fDocCenterWebRoot;

    private final ProductFilterModel fProductFilterModel;

    /**
     * Compared by the accessor's own equals, so two params are equal only if those accessors
     * compare equal.
     */
    private final InstalledPackageAccessor fInstalledPackageAccessor;
    private final InstalledToolboxAccessor fInstalledToolboxAccessor;

    /**
     * Reads each source in turn; calling it twice may give unequal results if a preference changes
     * between the calls.
     */
    DocCenterDocConfigParams() {
        // Doc preference values
        fRelease = HelpPrefs.getDocRelease();
        fDocContentRoot = new File(HelpPrefs.getDocRoot());
        fDocDataRoot = new File(HelpPrefs.getDocDataRoot());
        fDocLanguage = HelpBrowserUtils.getDocLanguageForLocale(DocCenterLocalizationPrefs.getDocLocale());
        fDocCenterWebRoot = HelpPrefs.getDocCenterWebRoot();

        // Product filter preference
        fProductFilterModel = DocCenterProductPrefs.getProductFilterModel();

        // Installed support packages and toolboxes
        fInstalledPackageAccessor = InstalledPackageAccessor.getInstance();
        fInstalledToolboxAccessor = InstalledToolboxAccessor.getInstance();
    }

    String getRelease() {
        return fRelease;
    }

    File getDocContentRoot() {
        return fDocContentRoot;
    }

    File getDocDataRoot() {
        return fDocDataRoot;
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

    InstalledToolboxAccessor getInstalledToolboxAccessor() {
        return fInstalledToolboxAccessor;
    }

    @Override
    public int hashCode() {
        // Uses the same eight fields as equals, so equal params always have equal hash codes; the
        // order of appends only changes the hash value.
        return new HashCodeBuilder(17, 31).append(fRelease).append(fDocDataRoot).append(fDocContentRoot).append(fDocLanguage).append(fDocCenterWebRoot).append(
                fProductFilterModel).append(fInstalledPackageAccessor).append(fInstalledToolboxAccessor).toHashCode();
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails this instanceof test and so yields false before the identity
        // check.
        if (!(o instanceof DocCenterDocConfigParams)) {
            return false;
        }

        if (o == this) {
            return true;
        }

        DocCenterDocConfigParams other = (DocCenterDocConfigParams) o;
        // Every field must match; with the same release but a different doc language, for example,
        // the params and their configs are unequal.
        return new EqualsBuilder()
            .append(fDocDataRoot, other.fDocDataRoot)
            .append(fDocContentRoot, other.fDocContentRoot)
            .append(fDocLanguage, other.fDocLanguage)
            .append(fDocCenterWebRoot, other.fDocCenterWebRoot)
            .append(fProductFilterModel, other.fProductFilterModel)
            .append(fRelease, other.fRelease)
            .append(fInstalledPackageAccessor, other.fInstalledPackageAccessor)
            .append(fInstalledToolboxAccessor, other.fInstalledToolboxAccessor)
            .isEquals();
    }

}
