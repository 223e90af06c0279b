package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionInputSource;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.StateChangeNotifier;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.util.Converter;
import com.mathworks.util.ExtendedIterable;
import com.mathworks.util.LazyFilter;
import com.mathworks.util.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public final class ActionConfigurationImpl {

  private final ActionDefinition fDefinition;
  private final ActionInputSource fSource;
  private final Map<ActionProvider, ProviderConfiguration> fProviderConfigurations;

    /**
     * Initializes the action definition and the action input source.
     * @param definition the action definition to use during the configuration.
     * @param source the action input source to use during the configuration.
     */
    ActionConfigurationImpl(final ActionDefinition definition, final ActionInputSource source) {
        fDefinition = definition;
        fSource = source;
        fProviderConfigurations = new LinkedHashMap<>();
    }

    /**
     * Gets the action definitions.
     * @return the action definitions
     */
    public ActionDefinition getDefinition() {
        return fDefinition;
    }

    /**
     * Returns a fresh binding on each call, but a provider gets only one configuration, so
     * repeated bindings for the same provider share and overwrite the same settings. The
     * provider's first call fixes its priority.
     */
    synchronized ActionConfiguration getBinding(ActionProvider provider) {
        ProviderConfiguration config = fProviderConfigurations.get(provider);
        if (config == null) {
            config = new ProviderConfiguration(provider);
            fProviderConfigurations.put(provider, config);
        }
        return new ProviderBinding(config);
    }

    /**
     * The returned notifier reads the provider configurations when install or uninstall is called,
     * not when it is created. Providers without a notifier are skipped.
     */
    synchronized StateChangeNotifier getStateChangeNotifier() {
        return new StateChangeNotifier() {
            @Override
            public void install(ChangeListener changeListener) {
                for (ProviderConfiguration config : fProviderConfigurations.values()) {
                    if (config.getStateChangeNotifier() != null) {
                        config.getStateChangeNotifier().install(changeListener);
                    }
                }
            }

            @Override
            public void uninstall() {
                for (ProviderConfiguration config : fProviderConfigurations.values()) {
                    if (config.getStateChangeNotifier() != null) {
                        config.getStateChangeNotifier().uninstall();
                    }
                }
            }
        };
    }

    synchronized ActionDefinition lookupAction(CoreActionID actionID) {
        // Relies on each core action ID's string form naming a CoreActionDefinition constant;
        // valueOf throws IllegalArgumentException when it does not.
        return CoreActionDefinition.valueOf(actionID.toString()).getDefinition();
    }

  /**
     * Gets the menu label.
     * @param context the component context.
     * @return the label.
     */
    public synchronized String getLabel(final ActionInput context) {
        // The first provider with a label that applies to the whole selection wins, following
        // registration order. Null means no provider set a label that applies.
        for (final ProviderConfiguration configuration : fProviderConfigurations.values()) {
            if (configuration.getLabel(context) != null
                    && isApplicableToAll(configuration.getProvider(), context)) {
                return configuration.getLabel(context);
            }
        }
        return null;
    }

    /**
     * Gets the menu section.
     * @param context the component context.
     * @return the section.
     */
    public synchronized MenuSection getMenuSection(final ActionInput context) {
        // Resolved the same way as getLabel: the first provider with a section that applies to the
        // whole selection wins.
        for (final ProviderConfiguration configuration : fProviderConfigurations.values()) {
            if (configuration.getSection() != null
                    && isApplicableToAll(configuration.getProvider(), context)) {
                return configuration.getSection();
            }
        }
        return null;
    }

    /**
     * Determines whether the action is enabled.
     * @param applicableChecker checks whether a provider applies to an entry
     * @param input information about the component that this provider is applied to.
     * @return true if the action is enabled; false otherwise.
     */
    public synchronized boolean isEnabled(final ApplicableChecker applicableChecker, final ActionInput input) {
        final List<FileSystemEntry> items = getDocumentList(input);

        // The action is enabled if any single item resolves to an enabled configuration; one
        // enabled item is enough.
        for (FileSystemEntry item : items) {
            ProviderConfiguration configuration = flattenConfigurationChain(applicableChecker, item);
            if (isEnabled(applicableChecker, configuration, input)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines whether the action is visible on a context menu.
     * @param input context for an action
     * @return true if the action is visible on a context menu; false otherwise.
     */
    public synchronized boolean isVisibleOnContextMenu(final ApplicableChecker applicableChecker, final ActionInput input) {
        final List<FileSystemEntry> items = getDocumentList(input);

        for (FileSystemEntry item : items) {
            ProviderConfiguration configuration = flattenConfigurationChain(applicableChecker, item);
            if (isVisibleOnContextMenu(applicableChecker, configuration, input)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fetches external components for putting onto context menus
     * @param input the information on the selection that the action should behave on.
     * @return a component to be added to the context menu.
     */
    synchronized JComponent getMenuComponentFromProvider(ActionInput input) {
        final ApplicableChecker applicableChecker = new ApplicableChecker();
        final List<FileSystemEntry> items = getDocumentList(input);

        // Returns the component of the first item whose resolved configuration has one and is
        // visible; later items are ignored.
        for (FileSystemEntry item : items) {
            ProviderConfiguration configuration = flattenConfigurationChain(applicableChecker, item);
            if (configuration != null) {
                final ActionComponentProvider componentProvider = configuration.getMenuComponentProvider();
                if (componentProvider != null && isVisibleOnContextMenu(applicableChecker, configuration, input)) {
                    return componentProvider.getComponent(getRelevantInput(input, applicableChecker,
                            configuration.getProvider()));
                }
            }
        }

        return null;
    }

    /**
     * Runs the action.
     * @param input the information on the selection that the action should behave on.
     * @return the status after the action completes.
     */
    public synchronized Status run(ActionInput input) {
        final ApplicableChecker applicableChecker = new ApplicableChecker();
        final Runner runner = new Runner();

        final List<FileSystemEntry> items = getDocumentList(input);

        // Items that resolve to the same runnable are grouped, so each distinct runnable runs once
        // with all of its items.
        for (FileSystemEntry item : items) {
            ProviderConfiguration chain = flattenConfigurationChain(applicableChecker, item);

            if (chain != null && chain.getCode() != null && isEnabled(applicableChecker, chain, input)) {
                runner.add(item, chain.getCode());
            }
        }

        return runner.run(input);
    }

    private static List<FileSystemEntry> getDocumentList(final ActionInput input) {
        List<FileSystemEntry> items = input.getSelection();
        if (items.isEmpty()) {
            // An empty selection becomes a single null entry so the per-item loops in isEnabled,
            // isVisibleOnContextMenu, getMenuComponentFromProvider and run still run once, against
            // the folder itself; Runner.run turns that lone null back into an empty selection.
            items.add(null);
        }
        return items;
    }

    private synchronized ProviderConfiguration flattenConfigurationChain(final ApplicableChecker applicableChecker, final FileSystemEntry item) {

        Predicate<ActionInput> enabled = null;
        Predicate<ActionInput> visible = null;
        StatusRunnable<ActionInput> code = null;
        ActionComponentProvider componentProvider = null;
        SelectionMode mode = null;
        ActionProvider topProvider = null;

        // Iteration follows registration order (the map is a LinkedHashMap), so the first provider
        // to call getBinding wins each property it sets and is applicable for.
        for (Map.Entry<ActionProvider, ProviderConfiguration> entry : fProviderConfigurations.entrySet()) {
            ActionProvider provider = entry.getKey();
            boolean applicable = applicableChecker.isApplicable(provider, item);
            ProviderConfiguration providerConfig = entry.getValue();

            // The applicable test is evaluated for every provider, even when all slots are already
            // filled, because the checker is shared across items and calls.
            if (enabled == null && providerConfig.getEnabled() != null && applicable) {
                enabled = providerConfig.getEnabled();
            }

            if (visible == null && providerConfig.getVisibleOnContextMenu() != null && applicable) {
                visible =  providerConfig.getVisibleOnContextMenu();
            }


            // Selection mode, code, component provider and owning provider are taken together from
            // the first applicable provider that set a mode, so code never runs under another
            // provider's mode. Enabled and visible predicates are picked independently and may
            // come from different providers.
            if (mode == null && providerConfig.getSelectionMode() != null && applicable) {
                // Use atomic combination
                mode = providerConfig.getSelectionMode();
                code = providerConfig.getCode();
                componentProvider = providerConfig.getMenuComponentProvider();
                topProvider = provider;
            }
        }

        // No applicable provider supplied code or a component for this item, so the item
        // contributes nothing; callers treat null as "not enabled" and "not visible".
        if (code == null && componentProvider == null) {
            return null;
        }

        return new ProviderConfiguration(topProvider, mode, code, componentProvider, enabled, visible);
    }

    private boolean isEnabled(ApplicableChecker applicableChecker, ProviderConfiguration config, ActionInput input) {
        if (config == null) {
            return false;
        }
        // The flattened configuration always has a mode here, because flattenConfigurationChain
        // fills code and component provider only together with a non-null mode.
        SelectionMode selectionMode = config.getSelectionMode();
        Predicate<ActionInput> enabledPredicate = config.getEnabled();

        // The selection mode is checked against the lazily filtered selection first; the enabled
        // predicate, which needs a fully built input, is only evaluated when the mode allows
        // invocation.
        return selectionMode.allowInvocation(getLazyRelevantInput(input, applicableChecker, config.getProvider())) &&
                (enabledPredicate == null || enabledPredicate.accept(getRelevantInput(input, applicableChecker, config.getProvider())));
    }

    private boolean isVisibleOnContextMenu(ApplicableChecker applicableChecker, ProviderConfiguration config, ActionInput input) {
        if (config == null) {
            return false;
        }
        ExtendedIterable<FileSystemEntry> lazyRelevant = getLazyRelevantInput(input, applicableChecker, config.getProvider());
        SelectionMode selectionMode = config.getSelectionMode();
        Predicate<ActionInput> visible = config.getVisibleOnContextMenu();

        // The selection mode can veto the context menu outright, whatever the visible predicate
        // says.
        if (!selectionMode.allowOnContextMenu(lazyRelevant)) {
            return false;
        }

        if (visible != null && visible.accept(getRelevantInput(input, applicableChecker, config.getProvider()))) {
            return true;
        }

        // Without a visible predicate, visibility falls back to being enabled, but only when the
        // mode also allows invocation. A visible predicate that rejects hides the entry; it does
        // not fall through to this check.
        if (visible == null && selectionMode.allowInvocation(lazyRelevant)) {
            // The input passed here has already been narrowed to the entries this provider applies
            // to, and isEnabled narrows it again for the same provider.
            return isEnabled(applicableChecker, config, getRelevantInput(input, applicableChecker, config.getProvider()));
        }

        return false;
    }

    /**
     * Materializes the lazy filter into a list so the input source can build an input that holds
     * only the entries this provider applies to.
     */
    private ActionInput getRelevantInput(ActionInput input, ApplicableChecker checker, ActionProvider provider) {
        List<FileSystemEntry> relevantSelection = new ArrayList<>();
        ExtendedIterable<FileSystemEntry> relevant = getLazyRelevantInput(input, checker, provider);
        for (FileSystemEntry next : relevant) {
            relevantSelection.add(next);
        }
        return fSource.createInput(relevantSelection);
    }

    private static ExtendedIterable<FileSystemEntry> getLazyRelevantInput(final ActionInput input,
                                                                          final ApplicableChecker checker,
                                                                          final ActionProvider provider) {
        // The filter is lazy, so applicability is only checked as the selection mode walks the
        // entries.
        return (ExtendedIterable<FileSystemEntry>) new LazyFilter<FileSystemEntry>(input.getSelection(), new Predicate<FileSystemEntry>() {
            @Override
            public boolean accept(FileSystemEntry entry) {
                return checker.isApplicable(provider, entry);
            }
        });
    }

  /**
   * Unlike the checker-based paths, this asks the provider directly and requires every selected
   * entry to match. An empty selection passes.
   */
  private static boolean isApplicableToAll(final ActionProvider action,
                                           final ActionInput context) {
      for (FileSystemEntry item : context.getSelection()) {
          if (!action.isApplicable(item)) {
              return false;
          }
      }
      return true;
  }

  private class ProviderBinding implements ActionConfiguration {
    private final ProviderConfiguration iConfiguration;

    ProviderBinding(ProviderConfiguration iConfiguration)
    {
      this.iConfiguration = iConfiguration;
    }

    @Override
    public ActionDefinition getDefinition() {
      return fDefinition;
    }

      /**
       * Sets a custom label for an action.
       * @param label the label will be used in the menu bar and context menu.
     */
      public void setLabel(final String label) {
          iConfiguration.setLabel(label);
      }

      /**
       * Sets a custom label for an action that is based on selections.
       * @param label the label logic take an input and returns the custom label.
     */
      @Override
      public void setLabel(final Converter<ActionInput, String> label) {
          iConfiguration.setLabel(label);
      }

      /**
       * Gets the menu label.
       * @param context the component context.
     * @return the label.
       */
      public String getLabel(final ActionInput context) {
          final String label = iConfiguration.getLabel(context);
          // When this provider has no label of its own, the label comes from the action
          // definition, so this never returns null unless the definition's label is null.
          return label == null ? fDefinition.getLabel() : label;
      }

      /**
       * Sets the display section in the toolbar and context menu.
       */
      @Override
      public void setSection(final MenuSection section) {
          iConfiguration.setSection(section);
      }

      /**
       * Sets logic used to determine whether the action is enabled. Note that {@link #setCode(SelectionMode, StatusRunnable)}
       * determines which selections cause the code to be enabled.
       * @param enabled the logic testing whether the action should be enabled given the state of the application.
       */
      @Override
      public void setEnabled(final Predicate<ActionInput> enabled) {
          iConfiguration.setEnabled(enabled);
      }

      /**
       * Sets logic used to determine whether the action appears on the context menu. Note that {@link #setCode(SelectionMode, StatusRunnable)}
       * determines which selections cause the code to be enabled. This method determines whether the action is visible
       * on the context menu.
       * @param enabled the logic determining whehter the action should appear on the context menu.
       */
      @Override
      public void setVisibleOnContextMenu(final Predicate<ActionInput> enabled) {
          iConfiguration.setVisibleOnContextMenu(enabled);
      }

      /**
     * Configures the action to perform using a runnable.
     *
     * @param mode   the selection mode allowed by the provider.
     * @param action the runnable to be executed.
       */
      @Override
      public void setCode(final SelectionMode mode, final StatusRunnable<ActionInput> action) {
          iConfiguration.setCode(mode, action);
      }

      /**
       * Sets a provider for a component to be added to the context menu
       * @param mode the selection mode allowed by the provider
       * @param componentProvider the provider for the component
       */
      @Override
      public void setMenuComponentProvider(final SelectionMode mode, final ActionComponentProvider componentProvider) {
          iConfiguration.setMenuComponentProvider(mode, componentProvider);
      }

      /**
       * Each call uses a new checker, so applicability results are not shared between separate
       * queries.
       */
      public boolean isEnabled(final ActionInput context) {
          return ActionConfigurationImpl.this.isEnabled(new ApplicableChecker(), context);
      }

      public boolean isVisibleOnContextMenu(ActionInput context) {
          return ActionConfigurationImpl.this.isVisibleOnContextMenu(new ApplicableChecker(), context);
      }

      /**
       * Sets a custom state change notifier
       */
      public void setStateChangeNotifier(final StateChangeNotifier notifier) {
          iConfiguration.setStatechangeNotifier(notifier);
      }
  }

    /**
     * This holds one provider's settings, and is also used as the merged result built by
     * flattenConfigurationChain. Later setters overwrite earlier ones.
     */
    private static class ProviderConfiguration {
        private final ActionProvider fProvider;
        private Converter<ActionInput, String> fLabelLogic;
        private MenuSection fSection;
        private Predicate<ActionInput> fEnabled;
        private Predicate<ActionInput> fVisible;
        private StatusRunnable<ActionInput> fCode;
        private ActionComponentProvider fMenuComponentProvider;
        private SelectionMode fSelectionMode;
        private StateChangeNotifier fStateChangeNotifier;

        ProviderConfiguration(final ActionProvider provider) {
            fProvider = provider;
        }

        ProviderConfiguration(final ActionProvider provider, final SelectionMode mode, final StatusRunnable<ActionInput> code,
                              final ActionComponentProvider menuComponentProvider,
                              final Predicate<ActionInput> enabled, final Predicate<ActionInput> visible) {
            fProvider = provider;
            fSelectionMode = mode;
            fEnabled = enabled;
            fVisible = visible;
            fCode = code;
            fMenuComponentProvider = menuComponentProvider;
        }

        ActionProvider getProvider() {
            return fProvider;
        }

        void setLabel(final String label) {
            // A fixed label is wrapped as a converter that ignores the input, so getLabel treats
            // both setLabel forms the same way.
            fLabelLogic = new Converter<ActionInput, String>() {
                @Override
                public String convert(final ActionInput context) {
                    return label;
                }
            };
        }

        void setLabel(final Converter<ActionInput, String> label) {
            fLabelLogic = label;
        }

        String getLabel(final ActionInput context) {
            return fLabelLogic == null ? null : fLabelLogic.convert(context);
        }

        void setSection(final MenuSection section) {
            fSection = section;
        }

        MenuSection getSection() {
            return fSection;
        }

        void setEnabled(final Predicate<ActionInput> enabled) {
            fEnabled = enabled;
        }

        void setVisibleOnContextMenu(final Predicate<ActionInput> visible) {
            fVisible = visible;
        }

        void setCode(final SelectionMode mode, final StatusRunnable<ActionInput> action) {
            fSelectionMode = mode;
            fCode = action;
        }

        /**
         * This shares the selection mode with setCode: whichever is called last sets the mode used
         * for both the code and the component.
         */
        void setMenuComponentProvider(final SelectionMode mode, final ActionComponentProvider componentProvider) {
            fSelectionMode = mode;
            fMenuComponentProvider = componentProvider;
        }

        void setStatechangeNotifier(final StateChangeNotifier stateChangeNotifier) {
            fStateChangeNotifier = stateChangeNotifier;
        }

        ActionComponentProvider getMenuComponentProvider() {
            return fMenuComponentProvider;
        }

        Predicate<ActionInput> getEnabled() {
            return fEnabled;
        }

        Predicate<ActionInput> getVisibleOnContextMenu() {
            return fVisible;
        }

        SelectionMode getSelectionMode() {
            return fSelectionMode;
        }

        StatusRunnable<ActionInput> getCode() {
            return fCode;
        }

        StateChangeNotifier getStateChangeNotifier() {
            return fStateChangeNotifier;
        }

    }

  private class Runner {
    /**
     * Keyed by runnable identity, so two providers that share one runnable instance are merged
     * into a single run.
     */
    private final Map<StatusRunnable<ActionInput>, List<FileSystemEntry>> fMap =
        new HashMap<>();

    void add(final FileSystemEntry item,
             final StatusRunnable<ActionInput> code) {
        List<FileSystemEntry> items = fMap.get(code);
        if (items == null) {
            items = new LinkedList<>();
            fMap.put(code, items);
        }
        items.add(item);
    }

    Status run(final ActionInput input) {
        final List<Status> statuses = new ArrayList<>();
        for (final Map.Entry<StatusRunnable<ActionInput>, List<FileSystemEntry>>
                entry : fMap.entrySet()) {
            // If there is only one node and it is the root then it is a null node.
            // We need to convert it to an empty list for the input object because
            // there is actually nothing in the list as root is not real.
            List<FileSystemEntry> realSelection = entry.getValue();
            // Undoes the null placeholder added by getDocumentList: a list holding exactly one
            // null means nothing was selected, so the runnable receives an empty selection instead
            // of a null entry.
            if(realSelection.size() == 1 && realSelection.get(0) == null) {
                realSelection.clear();
            }

            final ActionInput entryInput = fSource.createInput(realSelection);
            final Status status = entry.getKey().run(entryInput);
            // Completed and successfully cancelled results are left out, so the combined status
            // gathers only runs that did neither.
            if (!status.isCompleted() && !status.isSuccessfullyCanceled()) {
                statuses.add(status);
            }
        }
        final Status status = new Status(statuses);
        // Listeners are notified once per run, after all runnables have finished, even when
        // nothing ran.
        fSource.notifyActionPerformed(fDefinition, status);
        return status;
    }
  }
}
