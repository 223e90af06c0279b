package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.mlwidgets.html.LanguageLocale;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a {@link LocalizationModel} to be used at startup, using the information provided by the user. In particular, if a doc location is
 * passed, then it respects the handling of forced English.
 */
public class StartupLocalizationModelBuilder extends AbstractLocalizationModelBuilder
{
    private final DocLocation fDocLocation;
    private final Locale      fDocLocale;

    /**
     * @param docLocation the initial documentation location
     * @param docLocale the locale
     */
    StartupLocalizationModelBuilder(DocLocation docLocation,
                                    Locale docLocale)
    {
        fDocLocation = docLocation;
        fDocLocale = docLocale;
    }

    /**
     * ONLY FOR SUBCLASSES TO USE!!
     *
     * @param languageLocale the language locale
     * @param docLocation the initial documentation location
     * @param docLocale the locale
     */
    protected StartupLocalizationModelBuilder(@NotNull LanguageLocale languageLocale,
                                              DocLocation docLocation,
                                              Locale docLocale)
    {
        super(languageLocale);
        fDocLocation = docLocation;
        fDocLocale = docLocale;
    }

    /**
     * Generates a LocalizationModel based on which parameters were passed.
     *
     * If a DocLocation is given, it validates it and adjusts it if necessary, otherwise it creates a default DocLocation.
     *
     * If a Locale is given, it determines if that locale is allowed with the given DocLocation. If it is not, falls back to default locale.
     *
     *          A: Both locale and location were passed,
     *          B: Only locale was passed,
     *          C: Only location was passed,
     *          D: Neither was passed.
     */
    @Override
    public LocalizationModel buildModel()
    {
        // Determine if a doc location and/or a DocLang locale were passed.
        if (fDocLocation == null && fDocLocale == null)
        {
            // Both are null: use default language locale and default doc root.
            return createDefaultLocalizationModel();
        }
        else if (fDocLocation != null && fDocLocale != null)
        {
            // Both are non-null.

            LanguageLocale requestedLanguage = LanguageLocale.fromLocale(fDocLocale);

            // Case A is tried in up to four steps: the given location with the requested language,
            // the requested language's default location, the given location with the default help
            // language, then the full default model. Each step runs only if the one before threw
            // IllegalArgumentException.
            try
            {
                // Case A: Validate the doc location.
                return validateLanguageLocale(requestedLanguage, fDocLocation, true);
            }
            catch (IllegalArgumentException e)
            {
                // Invalid doc location.  Try to construct a doc location for the requested language.
                try
                {
                    // getDefaultDocLocation may itself throw IllegalArgumentException; that is
                    // caught by the same handler as a failed validation.
                    return validateLanguageLocale(requestedLanguage, DocLocaleValidator.getDefaultDocLocation(requestedLanguage), true);
                }
                catch (IllegalArgumentException ex)
                {
                    // Specified DocLang locale can't be validated; use the default help language.
                    try
                    {
                        // Forced English is not enforced here, so the default help language is
                        // kept even where the location would force English.
                        return validateLanguageLocale(getDefaultLanguageLocaleForHelp(), fDocLocation, false);
                    }
                    catch (IllegalArgumentException ex2)
                    {
                        // Last ditch: use the default localization model.
                        return createDefaultLocalizationModel();
                    }
                }
            }
        }
        else if (fDocLocation == null)
        {
            // Doc location is null; construct it based on the given DocLang locale.
            LanguageLocale languageLocale = LanguageLocale.fromLocale(fDocLocale);
            // Case B: the location is derived from the locale, so a failure here falls straight
            // back to the default model without a second attempt.
            try
            {
                return validateLanguageLocale(languageLocale, DocLocaleValidator.getDefaultDocLocation(languageLocale), true);
            }
            catch (IllegalArgumentException ex)
            {
                // The doc location couldn't be generated or validated; use default doc location and language.
                return createDefaultLocalizationModel();
            }
        }
        else // doc location is non-null and locale is null
        {
            // Case C: If a doc location was passed along, use it with default language locale for help.
            try
            {
                // Forced English is not enforced on this first try; only the English fallback
                // below enforces it.
                return validateLanguageLocale(getDefaultLanguageLocaleForHelp(), fDocLocation, false);
            }
            catch (IllegalArgumentException ex)
            {
                // Use the doc location with English.
                try
                {
                    // Enforcing forced English with ENGLISH as the requested language still yields
                    // an English model, so the flag only matters if the validator treats English
                    // itself as forced.
                    return validateLanguageLocale(LanguageLocale.ENGLISH, fDocLocation, true);
                }
                catch (IllegalArgumentException e)
                {
                    // Last ditch: use the default localization model.
                    return createDefaultLocalizationModel();
                }
            }
        }
    }

    /**
     * Validates and returns a LocalizationModel using the requested language.
     *
     * @param requestedLanguage the language to validate
     * @param requestedDocLocation the doc location to validate against
     * @param enforceForcedLocale whether a forced English locale is applied
     * @return a LocalizationModel for the requested language and the validated doc location.
     * @throws IllegalArgumentException if the language is not allowed for the doc location
     */
    private LocalizationModel validateLanguageLocale(@NotNull LanguageLocale requestedLanguage,
                                                     @NotNull DocLocation requestedDocLocation,
                                                     @NotNull Boolean enforceForcedLocale)
            throws IllegalArgumentException
    {
        // The inner overload reports a disallowed language with null; this wrapper turns that into
        // IllegalArgumentException so buildModel can chain its fallbacks with try/catch.
        LocalizationModel model = validateLanguageLocale(buildDocLocaleValidator(requestedDocLocation), requestedLanguage, enforceForcedLocale);
        if (model == null)
        {
            throw new IllegalArgumentException("LanguageLocale " + requestedLanguage.toString()
                    + " is not allowed for " + requestedDocLocation.toString() + ".");
        }
        return model;
    }

    /**
     * @param docLocation DocLocation requested
     * @return A DocLocaleValidator that checks language locales based on the doc location passed
     */
    protected DocLocaleValidator buildDocLocaleValidator(@NotNull DocLocation docLocation) {
        // The validator always receives the default help language's locale, whatever language is
        // being requested.
        return new DocLocaleValidator(docLocation, getDefaultLanguageLocaleForHelp().getLocale());
    }

    /**
     * Validates and returns a LocalizationModel using the requested language.
     *
     * @param validator the validator for the doc location
     * @param requestedLanguage the language to validate
     * @param enforceForcedLocale whether a forced English locale is applied
     * @return a LocalizationModel for the requested language, or null if the language is not allowed.
     */
    private LocalizationModel validateLanguageLocale(@NotNull DocLocaleValidator validator,
                                                     @NotNull LanguageLocale requestedLanguage,
                                                     @NotNull Boolean enforceForcedLocale)
    {
        if (validator.isAllowed(requestedLanguage))
        {
            // A forced-English result keeps the default help locale as a third argument, so the
            // model records English as the language while still carrying the help locale.
            if (enforceForcedLocale && validator.isLocaleForcedEnglish(requestedLanguage.getLocale()))
            {
                // The requested language is forced to English for this doc location.
                return new LocalizationModel(validator.getDocLocation(), LanguageLocale.ENGLISH,
                                           getDefaultLanguageLocaleForHelp().getLocale());
            }
            else
            {
                return new LocalizationModel(validator.getDocLocation(), requestedLanguage);
            }
        }
        else
        {
            // Null means the language is not allowed; callers must check for it.
            return null;
        }
    }
    
    /**
     * Creates a LocalizationModel using defaultLanguage.
     */
    private LocalizationModel createDefaultLocalizationModel()
    {
        // createDefaultLocalizationModel has no catch of its own, so anything thrown here
        // propagates out of buildModel.
        LanguageLocale defaultLanguageLocale = getDefaultLanguageLocaleForHelp();
        DocLocation docLocation = DocLocaleValidator.getDefaultDocLocation(defaultLanguageLocale);

        return new LocalizationModel(docLocation, defaultLanguageLocale);
    }
}
