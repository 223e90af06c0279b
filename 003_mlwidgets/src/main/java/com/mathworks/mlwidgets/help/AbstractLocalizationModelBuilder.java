/*
 * Base for localization model builders that holds the default help language locale. The
 * no-argument constructor takes it from a new DocCenterLocale, the other from its caller, and
 * subclasses read it through the getter.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.mlwidgets.html.LanguageLocale;

import org.jetbrains.annotations.NotNull;

abstract class AbstractLocalizationModelBuilder
	implements LocalizationModelBuilder
{
	private final LanguageLocale fDefaultLanguageLocaleForHelp;

	AbstractLocalizationModelBuilder()
	{
		this(new DocCenterLocale().getDefaultLanguageLocaleForHelp());
	}

	AbstractLocalizationModelBuilder(@NotNull LanguageLocale defaultLanguageLocaleForHelp)
	{
		fDefaultLanguageLocaleForHelp = defaultLanguageLocaleForHelp;
	}


	protected LanguageLocale getDefaultLanguageLocaleForHelp()
	{
		return fDefaultLanguageLocaleForHelp;
	}
}
