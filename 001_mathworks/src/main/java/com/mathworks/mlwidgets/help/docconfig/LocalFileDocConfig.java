package com.mathworks.mlwidgets.help.docconfig;

import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlResolver;
import com.mathworks.help.helpui.FileDocRoot;
import com.mathworks.help.helpui.LanguageDocUrlRule;
import com.mathworks.help.helpui.LocalAddOnDocUrlResolver;
import com.mathworks.help.helpui.LocalCustomToolboxDocUrlResolver;
import com.mathworks.help.helpui.LocalDocUrlResolver;
import com.mathworks.help.helpui.LocalizationDocUrlRule;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.MLDocConfigBase;
import com.mathworks.mlwidgets.help.OverloadFunctionNavigationRule;
import com.mathworks.mlwidgets.help.SearchParametersDocUrlRule;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

/**
 * Documentation configuration for documentation stored in local files.
 */
public class LocalFileDocConfig extends DocCenterDocConfig<FileUrl> {

    /**
     * Constructs a {@code LocalFileDocConfig} for the single instance of
     * {@code MLDocConfigBase} available in MATLAB.
     */
    public LocalFileDocConfig() {
        this(MLDocConfigBase.getInstance());
    }

    /**
     * Creates a {@code LocalFileDocConfig} that shares the {@code DocConfigBase} of the
     * specified documentation configuration.
     *
     * @param documentationConfig documentation configuration whose base is to be used
     */
    public LocalFileDocConfig(DocCenterDocConfig<? extends Url> documentationConfig) {
        this(documentationConfig.getDocConfigBase());
    }

    /**
     * Creates a {@code LocalFileDocConfig} based on a specified {@code MLDocConfigBase}.
     *
     * @param docConfigBase documentation configuration base
     */
    public LocalFileDocConfig(MLDocConfigBase docConfigBase) {
        // The root is computed before delegating because a constructor cannot run code ahead of
        // this(...).
        this(docConfigBase, buildDocRoot(docConfigBase));
    }

    /**
     * Internal private constructor.
     *
     * @param docConfigBase documentation configuration base
     * @param docRoot       file documentation root
     */
    private LocalFileDocConfig(MLDocConfigBase docConfigBase, DocRoot<FileUrl> docRoot) {
        super(docConfigBase, docRoot);
    }

    /**
     * Creates a {@code LocalFileDocConfig} rooted at the documentation content directory.
     *
     * @return a {@code LocalFileDocConfig} rooted at the documentation content directory
     */
    public static LocalFileDocConfig getDocContentRootConfig() {
        // Unlike the normal constructors, this root points at the doc content directory rather
        // than the doc set directory.
        final MLDocConfigBase docConfigBase = MLDocConfigBase.getInstance();
        // The root's locale follows the documentation set language, so localized pages resolve
        // under it.
        final Locale locale = docConfigBase.getDocumentationSet().getLanguage().getLocale();
        final FileUrl docContentRowUrl = new FileUrl(docConfigBase.getDocContentDir());
        final DocRoot<FileUrl> docContentRoot = new FileDocRoot(docContentRowUrl, locale);
        return new LocalFileDocConfig(docConfigBase, docContentRoot);
    }

    /**
     * Returns the local file system documentation content directory.
     *
     * @return the local file system documentation content directory
     */
    public File getDocContentRoot() {
        // The cast assumes the base is an MLDocConfigBase, which every constructor of this class
        // guarantees.
        return getDocConfigBase().getDocContentDir();
    }

    /**
     * Returns an unmodifiable collection of DocUrlResolver objects suitable for local file docs.
     *
     * @return an unmodifiable collection of DocUrlResolver objects used by this documentation configuration
     */
    @Override
    protected Collection<DocUrlResolver> getDocUrlResolvers() {
        // No null check on the root here: a file root is always built by buildDocRoot or
        // getDocContentRootConfig.
        final DocRoot docRoot = getDocRoot();
        final DocumentationSet documentationSet = getDocumentationSet();
        final Collection<DocUrlNavigationRule> navigationRules = getDocUrlNavigationRules();
        final Collection<DocUrlResolver> docUrlResolvers = new ArrayList<DocUrlResolver>();
        docUrlResolvers.add(new LocalDocUrlResolver(documentationSet, navigationRules, docRoot));
        // The add-on resolver takes no root, so add-on pages resolve independently of the doc set
        // directory.
        docUrlResolvers.add(new LocalAddOnDocUrlResolver(documentationSet, navigationRules));
        docUrlResolvers.add(new LocalCustomToolboxDocUrlResolver(documentationSet, navigationRules, docRoot));
        return Collections.unmodifiableCollection(docUrlResolvers);
    }

    /**
     * Builds and returns a DocRoot given the specified MLDocConfigBase.
     *
     * @param docConfigBase documentation configuration base
     * @return a DocRoot given the specified DocConfigBase
     */
    private static DocRoot<FileUrl> buildDocRoot(MLDocConfigBase docConfigBase) {
        final Locale locale = docConfigBase.getDocumentationSet().getLanguage().getLocale();
        // The doc set directory is used here, which differs from the content directory used by
        // getDocContentRootConfig.
        final FileUrl docContentRowUrl = new FileUrl(docConfigBase.getDocSetDir());
        return new FileDocRoot(docContentRowUrl, locale);
    }

    /**
     * Returns a collection containing the default set of DocUrlNavigationRule objects for the
     * local file documentation configuration.
     *
     * @return an unmodifiable collection of DocUrlNavigationRule objects
     */
    @Override
    public Collection<DocUrlNavigationRule> getDocUrlNavigationRules() {
        final Collection<DocUrlNavigationRule> rules = new ArrayList<DocUrlNavigationRule>();
        // The language rule and the localization rule both derive from the same documentation set
        // language, so they stay consistent.
        final DocLanguage language = getDocumentationSet().getLanguage();
        rules.add(new LanguageDocUrlRule(language));
        rules.add(new LocalizationDocUrlRule(language.getLocale()));
        rules.add(new SearchParametersDocUrlRule());
        rules.add(new OverloadFunctionNavigationRule());
        return Collections.unmodifiableCollection(rules);
    }
}
