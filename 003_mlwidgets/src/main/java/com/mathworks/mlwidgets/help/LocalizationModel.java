package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.mlwidgets.html.LanguageLocale;

import java.util.Locale;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * Describes the documentation location and the locales used for a user.
 *
 * Designed to contain enough information so as to identify the
 * language to be displayed when the user requests documentation.
 *
 */
public class LocalizationModel {

    private final DocLocation fDocLocation;
    /** LanguageLocale corresponds to logical language/country. */
    private final LanguageLocale fLanguageLocale;
    /**
     * LandingPageLocale corresponds to user's local language/country.
     */
    private final Locale fLandingPageLocale;

    /**
     * Constructs a localization model for the case where the logical language
     * for the user is equivalent to their native language.
     *
     * @param docLocation to describe where the documentation is located.
     * @param languageLocale encapsulates the locale that the user
     * would like to see the documentation in.
     */
    LocalizationModel(@NotNull DocLocation docLocation, @NotNull LanguageLocale languageLocale) {
        // Landing page locale defaults to the language locale, so isForceEnglish is false for this
        // model.
        this(docLocation, languageLocale, languageLocale.getLocale());
    }

    /**
     * Constructs a localization model for user whose native language is
     * different from their logical language.
     *
     * The logical language corresponds to the user's preferred language.
     * The native language corresponds to the user's native language.
     *
     * @param docLocation describes where the documentation is located
     * @param languageLocale describes the user's preferred language/country
     * @param landingPageLocale describes the user's native language.
     */
    LocalizationModel(@NotNull DocLocation docLocation, @NotNull LanguageLocale languageLocale, @NotNull Locale landingPageLocale) {
        this.fDocLocation = docLocation;
        this.fLanguageLocale = languageLocale;
        this.fLandingPageLocale = landingPageLocale;
    }

    DocLocation getDocLocation() {
        return fDocLocation;
    }

    LanguageLocale getLanguageLocale() {
        return fLanguageLocale;
    }

    Locale getLocale() {
        return fLanguageLocale.getLocale();
    }

    Locale getLandingPageLocale() {
        return fLandingPageLocale;
    }

    /**
     * Returns true if logical language and native language are different.
     */
    boolean isForceEnglish() {
        final Locale docLanguageLocale = getLocale();
        return !fLandingPageLocale.equals(docLanguageLocale);
    }

    /**
     * Uses the same three fields as equals, so equal models hash alike.
     */
    public int hashCode() {
        return new HashCodeBuilder(17,31).
            append(fDocLocation).
            append(fLanguageLocale).
            append(fLandingPageLocale).
            toHashCode();
    }

    public boolean equals(Object obj) {
        // Comes before the identity check and also rejects null.
        if (!(obj instanceof LocalizationModel)) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        LocalizationModel other = (LocalizationModel)obj;
        return new EqualsBuilder().
            append(fDocLocation, other.fDocLocation).
            append(fLanguageLocale, other.fLanguageLocale).
            append(fLandingPageLocale, other.fLandingPageLocale).
            isEquals();
    }

    /**
     * Assumes all three fields are non-null, as the constructor annotations require.
     */
    public String toString() {
        final StringBuilder retval = new StringBuilder();
        retval.append("DocLocation: ").
                append(fDocLocation.toString()).
                append(" LanguageLocale: ").
                append(fLanguageLocale.toString()).
                append(" LandingPageLocale: ").
                append(fLandingPageLocale.toString());
        return retval.toString();
    }
}
