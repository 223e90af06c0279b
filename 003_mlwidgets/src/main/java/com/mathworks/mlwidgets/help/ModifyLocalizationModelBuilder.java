package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.mlwidgets.html.LanguageLocale;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the ability to create a model object that supports the actions for modifying the localization options that
 * are user settable.
 */
public class ModifyLocalizationModelBuilder extends AbstractLocalizationModelBuilder {
    private final DocLocation fDocLocation;
    private final LanguageLocale fLanguageLocale;

    public ModifyLocalizationModelBuilder(final @NotNull DocLocation docLocation,
                                          final @NotNull LanguageLocale selectedLanguageLocale) {
        fDocLocation = docLocation;
        fLanguageLocale = selectedLanguageLocale;
    }

    protected ModifyLocalizationModelBuilder(final @NotNull LanguageLocale defaultLanguageLocale,
                                             final @NotNull DocLocation docLocation,
                                             final @NotNull LanguageLocale selectedLanguageLocale) {
        super(defaultLanguageLocale);
        fDocLocation = docLocation;
        fLanguageLocale = selectedLanguageLocale;
    }

    /**
     * Builds a new model given the passed in preferred document location and language.  If the combination is
     * not allowed, an IllegalArgumentException is thrown.
     *
     * @return a @LocalizationModel
     */
    @Override
    public LocalizationModel buildModel() {
        
        //if the location and language combination isn't valid, then fail
        if (!buildDocLocaleValidator(fDocLocation, fLanguageLocale.getLocale()).isAllowed(fLanguageLocale)) {
            throw new IllegalArgumentException("LanguageLocale " + fLanguageLocale.toString() + " is not allowed for " +
                                                       fDocLocation.toString() + ".");
        }
        final Locale currentLocale = getDefaultLanguageLocaleForHelp().getLocale();
        
        // When English is forced, the model stores ENGLISH as the language and keeps the help
        // default locale, not the selected one.
        if (buildDocLocaleValidator(fDocLocation, currentLocale).isLocaleForcedEnglish(fLanguageLocale.getLocale())) {
            final LanguageLocale englishLanguageLocale = LanguageLocale.fromLocale(currentLocale);
            return new LocalizationModel(fDocLocation, LanguageLocale.ENGLISH,
                                         englishLanguageLocale.getLocale());
        } else {
            return new LocalizationModel(fDocLocation, fLanguageLocale);
        }
    }

    /**
     * A protected factory, so subclasses can supply a different validator.
     */
    protected DocLocaleValidator buildDocLocaleValidator(@NotNull final DocLocation docLocation,
                                                         @NotNull final Locale fallbackLocale) {
        return new DocLocaleValidator(docLocation, fallbackLocale);
    }
    
}
