package com.mathworks.mlwidgets.explorer.actions;

import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.DocumentTable;
import com.mathworks.util.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Tracks the bindings that {@link com.mathworks.matlab.api.explorer.ActionProvider}s register for one
 * {@link com.mathworks.matlab.api.explorer.ActionDefinition}.
 *
 * Each provider gets its own {@link ProviderConfiguration}, kept in registration order. For a given
 * document, the settings are taken from the first registered provider that applies to the document
 * and has the setting.
 *
 * @see com.mathworks.matlab.api.explorer.ActionProvider
 * @see com.mathworks.matlab.api.explorer.ActionDefinition
 * @see com.mathworks.matlab.api.explorer.ActionConfiguration
 */
final class ActionConfigurationImpl
{
    /** The action definition of interest. */
    private final ActionDefinition fDefinition;

    /** Associated document table (may be null). */
    private final DocumentTable fTable;

    /** Per-provider configuration, in registration order. */
    private final Map<ActionProvider, ProviderConfiguration> fProviderConfigurations;

    /**
     * Constructor.
     *
     * @param definition action definition
     * @param table associated document table (may be null)
     */
    ActionConfigurationImpl(final ActionDefinition definition, final DocumentTable table)
    {
        fDefinition = definition;
        fTable = table;
        // LinkedHashMap keeps providers in registration order, which flattenConfigurationChain
        // relies on so that the earliest registered applicable provider wins each setting.
        fProviderConfigurations = new LinkedHashMap<ActionProvider, ProviderConfiguration>();
    }

    public ActionDefinition getDefinition()
    {
        return fDefinition;
    }

    /**
     * Gets binding for a given action provider
     * @param provider The provider to bind to
     * @return ActionConfiguration
     */
    synchronized ActionConfiguration getBinding(final ActionProvider provider)
    {
        // A provider registered a second time reuses its existing configuration, so later setters
        // overwrite its earlier settings instead of adding a second entry.
        ProviderConfiguration providerConfig = fProviderConfigurations.get(provider);
        if (providerConfig == null) {
            providerConfig = new ProviderConfiguration(provider);
            fProviderConfigurations.put(provider, providerConfig);
        }
        return new ProviderBinding(providerConfig);
    }

    synchronized ActionDefinition lookupAction(final CoreActionID id)
    {
        // The CoreActionID's string form must match a CoreActionDefinition constant name exactly;
        // valueOf throws IllegalArgumentException otherwise.
        return CoreActionDefinition.valueOf(id.toString()).getDefinition();
    }

    synchronized boolean isEnabled(final ActionInput input)
    {
        // One checker is shared across all documents in this call so each provider/document
        // applicability test is evaluated at most once.
        final ApplicableChecker checker = new ApplicableChecker();
        for (final Document doc : getDocumentList(input)) {
            final ProviderConfiguration config = flattenConfigurationChain(checker, doc);
            if (isEnabled(checker, config, input)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if any of the currently selected documents support being
     * represented on the table context menu.
     * @return true iff any selected documents can be represented on the table context menu by the action
     */
    synchronized boolean isVisibleOnContextMenu(final ActionInput input)
    {
        final ApplicableChecker checker = new ApplicableChecker();
        for (final Document doc : getDocumentList(input)) {
            final ProviderConfiguration config = flattenConfigurationChain(checker, doc);
            if (isVisibleOnContextMenu(checker, config, input)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Attempt to create a menu component from a {@link com.mathworks.matlab.api.explorer.ActionComponentProvider}.
     * @return The menu component, if any.  Returns null if no menu-component provider applies for this action.
     */
    synchronized JComponent getMenuComponentFromProvider(final ActionInput input)
    {
        final ApplicableChecker checker = new ApplicableChecker();
        for (final Document doc : getDocumentList(input)) {
            final ProviderConfiguration config = flattenConfigurationChain(checker, doc);
            // A document with no applicable provider ends the search for every document, even if a
            // later document has one.
            if (config == null) return null; // No applicable provider; give up entirely.
            final ActionComponentProvider componentProvider = config.getMenuComponentProvider();
            if (componentProvider != null && isVisibleOnContextMenu(checker, config, input)) {
                return componentProvider.getComponent(getRelevantInput(input, checker, config.getProvider()));
            }
        }
        return null;
    }

    synchronized Status run(final ActionInput input)
    {
        final ApplicableChecker checker = new ApplicableChecker();
        // Caches the enabled result per code object, so documents that resolve to the same code
        // are checked once; the first document's result decides for all of them.
        final Map<StatusRunnable<ActionInput>, Boolean> enabledMap = new HashMap<StatusRunnable<ActionInput>, Boolean>();
        final Runner runner = new Runner();

        for (final Document doc : getDocumentList(input)) {
            final ProviderConfiguration config = flattenConfigurationChain(checker, doc);
            if (config != null && config.getCode() != null) { // Only documents with an applicable provider that has code
                final StatusRunnable<ActionInput> code = config.getCode();
                if (!enabledMap.containsKey(code)) {
                    final boolean enabled = isEnabled(checker, config, input);
                    enabledMap.put(code, enabled);
                }
                // Documents are grouped by code so each distinct code runs once with its whole
                // document list.
                if (enabledMap.get(code)) {
                    runner.add(doc, config.getCode());
                }
            }
        }
        return runner.run(input);
    }

    private static List<Document> getDocumentList(final ActionInput input)
    {
        final List<Document> docList = input.getSelection();
        // An empty selection becomes a single null entry so the loops still run once, letting
        // providers that accept no document apply. This mutates the copy returned by getSelection,
        // not the input's own list.
        if (docList.isEmpty()) docList.add(null);
        return docList;
    }

    private synchronized ProviderConfiguration flattenConfigurationChain(final ApplicableChecker checker, final Document doc)
    {
        /* Walk in registration order; the first applicable provider with a setting wins. */
        Predicate<ActionInput> enabled = null;
        Predicate<ActionInput> visibleOnContextMenu = null;
        ActionProvider chainKey = null;
        StatusRunnable<ActionInput> code = null;
        SelectionMode selectionMode = null;
        ActionComponentProvider componentProvider = null;
        for (Map.Entry<ActionProvider, ProviderConfiguration> current : fProviderConfigurations.entrySet()) {
            final ActionProvider key = current.getKey();
            final ProviderConfiguration provider = current.getValue();
            // Each setting is resolved independently, so the enabled predicate, visibility
            // predicate and code may come from different providers. The null checks come first so
            // isApplicable is only called when the setting could still be taken.
            if (enabled == null && provider.getEnabled() != null && checker.isApplicable(key, doc)) {
                enabled = provider.getEnabled();
            }
            if (visibleOnContextMenu == null && provider.getVisibleOnContextMenu() != null && checker.isApplicable(key, doc)) {
                visibleOnContextMenu = provider.getVisibleOnContextMenu();
            }
            // Selection mode, code, component provider and owning provider are taken together from
            // one provider, because the mode is set alongside code or component provider.
            if (selectionMode == null && provider.getSelectionMode() != null && checker.isApplicable(key, doc)) {
                selectionMode = provider.getSelectionMode();
                code = provider.getCode();
                componentProvider = provider.getMenuComponentProvider();
                chainKey = key;
            }
        }
        // Returns null when no applicable provider supplied code or a component provider, even if
        // predicates were found.
        if (code == null && componentProvider == null) return null;
        return new ProviderConfiguration(chainKey, selectionMode, code, componentProvider, enabled, visibleOnContextMenu);
    }

    private static boolean isEnabled(final ApplicableChecker checker, final ProviderConfiguration chainedConfig, final ActionInput input)
    {
        if (chainedConfig == null) {
            return false;
        }
        // Predicates only see the documents the owning provider applies to, not the full
        // selection.
        final ActionInput relevantInput = getRelevantInput(input, checker, chainedConfig.getProvider());
        final SelectionMode selectionMode = chainedConfig.getSelectionMode();
        final Predicate<ActionInput> enabled = chainedConfig.getEnabled();
        // A missing enabled predicate means enabled whenever the selection mode allows invocation.
        return selectionMode.allowInvocation(relevantInput) &&
            (enabled == null || enabled.accept(relevantInput));
    }

    /**
     * True iff the action may be represented on the table context menu (doesn't have to be enabled). False if the
     * action may not be represented on the table context menu. If no visibility predicate is
     * supplied, the default visibility is the same as the enabled state.
     *
     * @param checker              an {@link ApplicableChecker} instance, which we reuse for performance
     * @param chainedConfig        a chained Configuration (may be null), as returned by {@link #flattenConfigurationChain(ApplicableChecker, Document)}
     * @param input                action input
     * @return                     whether a visible menu item may be constructed on a document table context menu.
     */
    private static boolean isVisibleOnContextMenu(final ApplicableChecker checker, final ProviderConfiguration chainedConfig, final ActionInput input)
    {
        if (chainedConfig == null) {
            return false;
        }
        final ActionInput relevantInput = getRelevantInput(input, checker, chainedConfig.getProvider());
        final SelectionMode selectionMode = chainedConfig.getSelectionMode();
        final Predicate<ActionInput> visibleOnContextMenu = chainedConfig.getVisibleOnContextMenu();
        // Without a visibility predicate, visibility falls back to the enabled state; with one,
        // the enabled state is not consulted.
        return selectionMode.allowOnContextMenu(relevantInput) &&
            ((visibleOnContextMenu != null && visibleOnContextMenu.accept(relevantInput)) ||
                (visibleOnContextMenu == null && isEnabled(checker, chainedConfig, relevantInput)));
    }

    private static ActionInput getRelevantInput(final ActionInput input, final ApplicableChecker checker, final ActionProvider provider)
    {
        final List<Document> nonApplicableDocuments = new ArrayList<Document>();
        for (final Document doc : input.getSelection()) {
            if (!checker.isApplicable(provider, doc)) {
                nonApplicableDocuments.add(doc);
            }
        }
        // The input must be an ActionInputImpl; any other ActionInput implementation fails with
        // ClassCastException here.
        return ((ActionInputImpl) input).without(nonApplicableDocuments);
    }

    /**
     * {@link com.mathworks.matlab.api.explorer.ActionConfiguration} bound to one provider's configuration.
     */
    @SuppressWarnings("unchecked")
    private class ProviderBinding implements ActionConfiguration
    {
        private final ProviderConfiguration iConfiguration;

        ProviderBinding(final ProviderConfiguration config)
        {
            iConfiguration = config;
        }

        public ActionDefinition getDefinition()
        {
            return fDefinition;
        }

        public void setEnabled(final Predicate<ActionInput> enabled)
        {
            iConfiguration.setEnabled(enabled);
        }

        public void setVisibleOnContextMenu(final Predicate<ActionInput> visibleOnContextMenu)
        {
            iConfiguration.setVisibleOnContextMenu(visibleOnContextMenu);
        }

        public void setCode(final SelectionMode selectionMode, final StatusRunnable<ActionInput> code)
        {
            iConfiguration.setCode(selectionMode, code);
        }

        public void setMenuComponentProvider(final SelectionMode selectionMode, final ActionComponentProvider componentProvider)
        {
            iConfiguration.setMenuComponentProvider(selectionMode, componentProvider);
        }
    }

    /**
     * Settings registered by one {@link com.mathworks.matlab.api.explorer.ActionProvider} for a particular
     * {@link com.mathworks.matlab.api.explorer.ActionDefinition}: selection mode,
     * enabled and visibility predicates, execution code and menu component provider.
     */
    private static class ProviderConfiguration
    {
        private final ActionProvider fProvider;

        private Predicate<ActionInput> fEnabled;
        private Predicate<ActionInput> fVisible;
        private StatusRunnable<ActionInput> fCode;
        private ActionComponentProvider fMenuComponentProvider;

        private SelectionMode fSelectionMode;

        ProviderConfiguration(final ActionProvider provider)
        {
            fProvider = provider;
        }

        ProviderConfiguration(final ActionProvider provider, final SelectionMode selectionMode, final StatusRunnable<ActionInput> code,
            final ActionComponentProvider componentProvider, final Predicate<ActionInput> enabled, final Predicate<ActionInput>  visible)
        {
            fProvider = provider;
            fSelectionMode = selectionMode;
            fEnabled = enabled;
            fVisible = visible;
            fCode = code;
            fMenuComponentProvider = componentProvider;
        }

        ActionProvider getProvider()
        {
            return fProvider;
        }

        void setEnabled(final Predicate<ActionInput> predicate)
        {
            fEnabled = predicate;
        }

        void setVisibleOnContextMenu(final Predicate<ActionInput> visible)
        {
            fVisible = visible;
        }

        /**
         * Code and menu component provider share one selection mode, so whichever setter runs last
         * decides the mode for both.
         */
        void setCode(final SelectionMode selectionMode, final StatusRunnable<ActionInput> code)
        {
            fSelectionMode = selectionMode;
            fCode = code;
        }

        void setMenuComponentProvider(final SelectionMode selectionMode, final ActionComponentProvider componentProvider)
        {
            fSelectionMode = selectionMode;
            fMenuComponentProvider = componentProvider;
        }

        ActionComponentProvider getMenuComponentProvider()
        {
            return fMenuComponentProvider;
        }

        Predicate<ActionInput> getEnabled()
        {
            return fEnabled;
        }

        Predicate<ActionInput> getVisibleOnContextMenu()
        {
            return fVisible;
        }

        SelectionMode getSelectionMode()
        {
            return fSelectionMode;
        }

        StatusRunnable<ActionInput> getCode()
        {
            return fCode;
        }
    }

    /**
     * Caches, per {@link com.mathworks.matlab.api.explorer.ActionProvider} and
     * {@link com.mathworks.matlab.api.explorer.Document}, whether the provider applies to the document,
     * so that it is not re-evaluated while searching the {@link ProviderConfiguration}s.
     * A null document never applies to a {@link com.mathworks.matlab.api.explorer.FileInfoProvider}.
     */
    private static class ApplicableChecker
    {
        /** Cached applicability, keyed by provider and then by document. */
        private Map<ActionProvider, Map<Document, Boolean>> fMap;

        private ApplicableChecker()
        {
            fMap = new HashMap<ActionProvider, Map<Document, Boolean>>();
        }

        /**
         * @param provider current provider
         * @param doc      current document
         * @return true iff the provider is applicable for that document
         */
        public synchronized boolean isApplicable(final ActionProvider provider, final Document doc)
        {
            /* Check/populate the map (this is the only time it may change). */
            Map<Document, Boolean> docMap = fMap.get(provider);
            if (docMap == null) {
                docMap = new HashMap<Document, Boolean>();
                fMap.put(provider, docMap);
            }
            Boolean isApplicable = docMap.get(doc);
            if (isApplicable == null) {
                /* Do the evaluation now. */
                if (doc == null && provider instanceof FileInfoProvider) {
                    isApplicable = false;
                } else {
                    // A null document is passed to the provider as a null file, except for
                    // FileInfoProviders, which are short-circuited above.
                    isApplicable = provider.isApplicable(doc == null ? null : doc.getFileWithAttributes());
                }
                // Both true and false results are cached, so a null lookup means only "not yet
                // evaluated".
                docMap.put(doc, isApplicable);
            }
            return isApplicable;
        }
    }

    private class Runner
    {
        private final Map<StatusRunnable<ActionInput>, List<Document>> fMap = new HashMap<StatusRunnable<ActionInput>, List<Document>>();

        void add(final Document doc, final StatusRunnable<ActionInput> code)
        {
            List<Document> fileList = fMap.get(code);
            if (fileList == null) {
                fileList = new LinkedList<Document>();
                fMap.put(code, fileList);
            }
            fileList.add(doc);
        }

        Status run(final ActionInput input)
        {
            final List<Status> docs = new ArrayList<Status>();
            for (Map.Entry<StatusRunnable<ActionInput>, List<Document>> entry : fMap.entrySet()) {
                final List<Document> docList = entry.getValue();
                // Undoes the null placeholder from getDocumentList so code run with no selection
                // receives an empty list.
                if (docList.size() == 1 && docList.get(0) == null) {
                    docList.clear(); // Special treatment of no-input case
                }
                final ActionInputImpl theInput = new ActionInputImpl((ActionInputImpl) input, docList);
                final Status status = entry.getKey().run(theInput);
                // Only statuses still in progress are collected into the combined Status; finished
                // or successfully cancelled ones are dropped.
                if (!status.isCompleted() && !status.isSuccessfullyCanceled()) {
                    docs.add(status);
                }
            }
            final Status status = new Status(docs);
            /* Register with the table's work monitor. */
            if (fTable != null) {
                fTable.addToWorkMonitor(status);
            }
            return status;
        }
    }
}
