/*
 * Records explorer tree extensions: per-item mouse and key listeners, plus several ordered lists
 * of extension objects. Adds and removes change these collections directly. For daemons,
 * auto-expanders and file mappers they are also reported to a ContextProvider, which ignores every
 * call until setContextProvider installs another one. Getters hand out copies, so callers can
 * iterate while the scope keeps changing. removeAll subtracts everything another scope holds, so a
 * shared scope can drop what a smaller scope contributed.
 */
package com.mathworks.mlwidgets.explorertree;

import com.mathworks.mlwidgets.explorertree.transfer.ExplorerTreeTransferHandler;
import com.mathworks.util.Wrapper;
import com.mathworks.mlwidgets.explorer.model.actions.DynamicMenuContributor;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ExplorerTreeExtensionScope {
    /**
     * Keys are compared by identity, because these are IdentityHashMaps. Two items that are equal
     * but distinct objects therefore get separate entries. The item-only maps and the descendant
     * maps are filled by separate methods and never mixed.
     */
    private final Map<ExplorerTreeItem, Set<MouseListener>> fItemMouseListeners;
    private final Map<ExplorerTreeItem, Set<MouseListener>> fDescendantMouseListeners;
    private final Map<ExplorerTreeItem, Set<KeyListener>> fItemKeyListeners;
    private final Map<ExplorerTreeItem, Set<KeyListener>> fDescendantKeyListeners;
    /**
     * File detail providers, context menu contributors, effects, transfer handlers and action
     * providers are kept in order of addition and are never reported to the context provider.
     */
    private final List<FileDetailProvider> fFileDetailProviders;
    private final List<AutoExpander> fAutoExpanders;
    private final List<ExpansionBlocker> fExpansionBlockers;
    private final List<DynamicMenuContributor<ExplorerTreeItem>> fContextMenuContributors;
    private final List<ExplorerTreeItemEffect> fEffects;
    private final List<ExplorerTreeTransferHandler> fTransferHandlers;
    private final List<ExplorerTreeDaemon> fDaemons;
    private final List<ExplorerTreeFileMapper> fFileMappers;
    private final List<ExplorerTreeActionProvider> fActionProviders;
    /**
     * Receives the register and unregister calls for daemons, auto-expanders and file mappers, and
     * the file-mapped item calls. It is not final because setContextProvider can replace it.
     */
    private ContextProvider fContextProvider;

    public ExplorerTreeExtensionScope() {
        fItemMouseListeners = new IdentityHashMap<>();
        fDescendantMouseListeners = new IdentityHashMap<>();
        fItemKeyListeners = new IdentityHashMap<>();
        fDescendantKeyListeners = new IdentityHashMap<>();

        // Each list is wrapped by Collections.synchronizedList, so a single add, remove or copy is
        // atomic. The lists keep duplicates, and remove drops only the first equal element.
        fAutoExpanders = Collections.synchronizedList(new LinkedList<AutoExpander>());
        fExpansionBlockers = Collections.synchronizedList(new LinkedList<ExpansionBlocker>());
        fContextMenuContributors = Collections.synchronizedList(new LinkedList<DynamicMenuContributor<ExplorerTreeItem>>());
        fEffects = Collections.synchronizedList(new LinkedList<ExplorerTreeItemEffect>());
        fTransferHandlers = Collections.synchronizedList(new LinkedList<ExplorerTreeTransferHandler>());
        fDaemons = Collections.synchronizedList(new LinkedList<ExplorerTreeDaemon>());
        fFileDetailProviders = Collections.synchronizedList(new LinkedList<FileDetailProvider>());
        fFileMappers = Collections.synchronizedList(new LinkedList<ExplorerTreeFileMapper>());
        fActionProviders = Collections.synchronizedList(new LinkedList<ExplorerTreeActionProvider>());

        // The default provider ignores every call. Until setContextProvider runs, adding a daemon,
        // auto-expander or file mapper only records it in the list, and the file-mapped item
        // methods have no effect.
        fContextProvider = new ContextProvider() {
            public void registerDaemon(ExplorerTreeDaemon daemon) {
            }

            public void unregisterDaemon(ExplorerTreeDaemon daemon) {
            }

            public void registerAutoExpander(AutoExpander expander) {
            }

            public void unregisterAutoExpander(AutoExpander expander) {
            }

            public void registerExpansionBlocker(ExpansionBlocker blocker) {
            }

            public void unregisterExpansionBlocker(ExpansionBlocker blocker) {
            }

            public void registerFileMapper(ExplorerTreeFileMapper mapper) {
            }

            public void unregisterFileMapper(ExplorerTreeFileMapper mapper) {
            }

            public <T> void addFileMappedItem(ExplorerTreeFileMapper mapper,
                                              File file,
                                              Wrapper<T, ExplorerTreeItem> getter,
                                              T object) {
            }

            public <T> void removeFileMappedItem(ExplorerTreeFileMapper mapper,
                                                 File file,
                                                 Wrapper<T, ExplorerTreeItem> getter,
                                                 T object) {
            }

            public <T> void refreshFileMappedItem(ExplorerTreeFileMapper mapper,
                                                  File file,
                                                  Wrapper<T, ExplorerTreeItem> getter,
                                                  T object) {
            }

            public <T> void editFileMappedItem(Wrapper<T, ExplorerTreeItem> getter,
                                               T object,
                                               ExplorerTreeItem item) {
            }
        };
    }

    /**
     * Objects added before this call were registered only with the earlier provider, and the new
     * provider is not told about them. Set the provider before adding daemons, auto-expanders or
     * file mappers.
     */
    void setContextProvider(ContextProvider provider) {
        fContextProvider = provider;
    }

    /**
     * Removes from this scope every element the other scope holds, one remove per element. Because
     * lists keep duplicates, an expander present twice here and once in other is left here once.
     * Auto-expanders, daemons and file mappers are also unregistered from this scope's provider.
     * The other scope is only read: through its copying getters and directly through its listener
     * maps.
     */
    void removeAll(ExplorerTreeExtensionScope other) {
        for (AutoExpander expander : other.getAutoExpanders()) {
            removeAutoExpander(expander);
        }
        for (ExpansionBlocker blocker : other.getExpansionBlockers()) {
            removeExpansionBlocker(blocker);
        }
        for (DynamicMenuContributor<ExplorerTreeItem> contributor : other.getContextMenuContributors()) {
            removeContextMenuContributor(contributor);
        }
        for (ExplorerTreeItemEffect effect : other.getEffects()) {
            removeItemEffect(effect);
        }
        for (ExplorerTreeTransferHandler transferHandler : other.getTransferHandlers()) {
            removeTransferHandler(transferHandler);
        }
        for (ExplorerTreeDaemon daemon : other.getDaemons()) {
            removeDaemon(daemon);
        }
        for (FileDetailProvider provider : other.getFileDetailProviders()) {
            removeFileDetailProvider(provider);
        }
        for (ExplorerTreeFileMapper mapper : other.getFileMappers()) {
            removeFileMapper(mapper);
        }
        for (ExplorerTreeActionProvider action : other.getActionProviders()) {
            removeActionProvider(action);
        }
        // Listener maps are subtracted item by item. removeListeners also drops any item whose set
        // becomes empty.
        removeListeners(fItemMouseListeners, other.fItemMouseListeners);
        removeListeners(fItemKeyListeners, other.fItemKeyListeners);
        removeListeners(fDescendantMouseListeners, other.fDescendantMouseListeners);
        removeListeners(fDescendantKeyListeners, other.fDescendantKeyListeners);
    }

    void addDescendantMouseListener(ExplorerTreeItem item,
                                    MouseListener listener) {
        addListener(item, fDescendantMouseListeners, listener);
    }

    void addItemMouseListener(ExplorerTreeItem item,
                              MouseListener listener) {
        addListener(item, fItemMouseListeners, listener);
    }

    /**
     * Returns a new map with the same item keys and the same live sets. The map itself can be
     * changed freely, but adding to or removing from a set changes this scope's set.
     */
    public Map<ExplorerTreeItem, Set<MouseListener>> getItemMouseListeners() {
        return new IdentityHashMap<>(fItemMouseListeners);
    }

    void removeItemMouseListener(ExplorerTreeItem item,
                                 MouseListener listener) {
        removeListener(item, fItemMouseListeners, listener);
    }

    void removeDescendantMouseListener(ExplorerTreeItem item,
                                       MouseListener listener) {
        removeListener(item, fDescendantMouseListeners, listener);
    }

    public Map<ExplorerTreeItem, Set<MouseListener>> getDescendantMouseListeners() {
        return new IdentityHashMap<>(fDescendantMouseListeners);
    }

    void addDescendantKeyListener(ExplorerTreeItem item,
                                  KeyListener listener) {
        addListener(item, fDescendantKeyListeners, listener);
    }

    public Map<ExplorerTreeItem, Set<KeyListener>> getDescendantKeyListeners() {
        return new IdentityHashMap<>(fDescendantKeyListeners);
    }

    void addItemKeyListener(ExplorerTreeItem item,
                            KeyListener listener) {
        addListener(item, fItemKeyListeners, listener);
    }

    public Map<ExplorerTreeItem, Set<KeyListener>> getItemKeyListeners() {
        return new IdentityHashMap<>(fItemKeyListeners);
    }

    void removeDescendantKeyListener(ExplorerTreeItem item,
                                     KeyListener listener) {
        removeListener(item, fDescendantKeyListeners, listener);
    }

    void removeItemKeyListener(ExplorerTreeItem item,
                               KeyListener listener) {
        removeListener(item, fItemKeyListeners, listener);
    }

    /**
     * The set for an item is created on its first listener as a synchronized HashSet. Adding the
     * same listener to one item twice stores it once.
     */
    private <T extends EventListener> void addListener(ExplorerTreeItem item,
                                                       Map<ExplorerTreeItem, Set<T>> listeners,
                                                       T listener) {
        Set<T> listenerList = listeners.get(item);
        if (listenerList == null) {
            listenerList = Collections.synchronizedSet(new HashSet<T>());
            listeners.put(item, listenerList);
        }
        listenerList.add(listener);
    }

    /**
     * Removing from an item that has no set does nothing. A set emptied here stays in the map,
     * unlike in removeListeners.
     */
    private <T extends EventListener> void removeListener(ExplorerTreeItem item,
                                                          Map<ExplorerTreeItem, Set<T>> listeners,
                                                          T listener) {
        Set<T> list = listeners.get(item);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * For every item in the second map, removes all of its listeners from the first map's set for
     * that item, then drops the item if that set is now empty. Example: the first map holds A with
     * {m1, m2} and the second holds A with {m1}, so A is left with {m2}. Had the second held {m1,
     * m2}, A would be removed from the first map. Items found in only one map are untouched.
     */
    private <T extends EventListener> void removeListeners(Map<ExplorerTreeItem, Set<T>> local,
                                                           Map<ExplorerTreeItem, Set<T>> global) {
        for (ExplorerTreeItem item : global.keySet()) {
            Set<T> localList = local.get(item);
            Set<T> globalList = global.get(item);
            if (localList != null && globalList != null) {
                localList.removeAll(globalList);
                if (localList.size() == 0) {
                    local.remove(item);
                }
            }
        }
    }

    void addFileDetailProvider(FileDetailProvider provider) {
        fFileDetailProviders.add(provider);
    }

    void removeFileDetailProvider(FileDetailProvider provider) {
        fFileDetailProviders.remove(provider);
    }

    /**
     * Returns a Vector copied under the list's lock, so later changes to the scope do not show in
     * it.
     */
    public Collection<FileDetailProvider> getFileDetailProviders() {
        return new Vector<>(fFileDetailProviders);
    }

    /**
     * The list is updated before the provider is called, so a provider that reads getAutoExpanders
     * from its register callback already sees the new expander.
     */
    void addAutoExpander(AutoExpander expander) {
        fAutoExpanders.add(expander);
        fContextProvider.registerAutoExpander(expander);
    }

    void removeAutoExpander(AutoExpander expander) {
        fAutoExpanders.remove(expander);
        fContextProvider.unregisterAutoExpander(expander);
    }

    public Collection<AutoExpander> getAutoExpanders() {
        return new Vector<>(fAutoExpanders);
    }

    /**
     * Unlike auto-expanders, expansion blockers are only stored; the provider is never told about
     * them.
     */
    public void addExpansionBlocker(ExpansionBlocker blocker) {
        fExpansionBlockers.add(blocker);
    }

    public void removeExpansionBlocker(ExpansionBlocker blocker) {
        fExpansionBlockers.remove(blocker);
    }

    public Collection<ExpansionBlocker> getExpansionBlockers() {
        return new Vector<>(fExpansionBlockers);
    }

    void addContextMenuContributor(DynamicMenuContributor<ExplorerTreeItem> contributor) {
        fContextMenuContributors.add(contributor);
    }

    void removeContextMenuContributor(DynamicMenuContributor<ExplorerTreeItem> contributor) {
        fContextMenuContributors.remove(contributor);
    }

    public List<DynamicMenuContributor<ExplorerTreeItem>> getContextMenuContributors() {
        return new Vector<>(fContextMenuContributors);
    }

    void addItemEffect(ExplorerTreeItemEffect effect) {
        fEffects.add(effect);
    }

    void removeItemEffect(ExplorerTreeItemEffect effect) {
        fEffects.remove(effect);
    }

    public Collection<ExplorerTreeItemEffect> getEffects() {
        return new Vector<>(fEffects);
    }

    void addTransferHandler(ExplorerTreeTransferHandler handler) {
        fTransferHandlers.add(handler);
    }

    void removeTransferHandler(ExplorerTreeTransferHandler handler) {
        fTransferHandlers.remove(handler);
    }

    public Collection<ExplorerTreeTransferHandler> getTransferHandlers() {
        return new Vector<>(fTransferHandlers);
    }

    void addDaemon(ExplorerTreeDaemon daemon) {
        fDaemons.add(daemon);
        fContextProvider.registerDaemon(daemon);
    }

    /**
     * The provider's unregister is called whether or not the daemon was found in the list.
     */
    void removeDaemon(ExplorerTreeDaemon daemon) {
        fDaemons.remove(daemon);
        fContextProvider.unregisterDaemon(daemon);
    }

    public Collection<ExplorerTreeDaemon> getDaemons() {
        return new Vector<>(fDaemons);
    }

    void addFileMapper(ExplorerTreeFileMapper mapper) {
        fFileMappers.add(mapper);
        fContextProvider.registerFileMapper(mapper);
    }

    void removeFileMapper(ExplorerTreeFileMapper mapper) {
        fFileMappers.remove(mapper);
        fContextProvider.unregisterFileMapper(mapper);
    }

    public List<ExplorerTreeFileMapper> getFileMappers() {
        return new Vector<>(fFileMappers);
    }

    <T> void addFileMappedItem(ExplorerTreeFileMapper mapper,
                               File file,
                               Wrapper<T, ExplorerTreeItem> getter,
                               T object) {
        // Forwards straight to the provider. The scope keeps no record of mapped items, so with
        // the default provider these calls do nothing.
        fContextProvider.addFileMappedItem(mapper, file, getter, object);
    }

    <T> void removeFileMappedItem(ExplorerTreeFileMapper mapper,
                                  File file,
                                  Wrapper<T, ExplorerTreeItem> getter,
                                  T object) {
        fContextProvider.removeFileMappedItem(mapper, file, getter, object);
    }

    <T> void refreshFileMappedItem(ExplorerTreeFileMapper mapper,
                                   File file,
                                   Wrapper<T, ExplorerTreeItem> getter,
                                   T object) {
        fContextProvider.refreshFileMappedItem(mapper, file, getter, object);
    }

    <T> void editFileMappedItem(Wrapper<T, ExplorerTreeItem> getter,
                                T originalObject,
                                ExplorerTreeItem newItem) {
        // Passes the getter, the object as it was before the edit, and the item to show for it.
        // Unlike the other three calls, no mapper or file is given.
        fContextProvider.editFileMappedItem(getter, originalObject, newItem);
    }

    void addActionProvider(ExplorerTreeActionProvider provider) {
        fActionProviders.add(provider);
    }

    void removeActionProvider(ExplorerTreeActionProvider action) {
        fActionProviders.remove(action);
    }

    public List<ExplorerTreeActionProvider> getActionProviders() {
        return new Vector<>(fActionProviders);
    }

    /**
     * Only daemon, auto-expander and file mapper registrations and the four file-mapped item calls
     * pass through this interface. Every other extension kind stays inside the scope.
     */
    interface ContextProvider {
        void registerDaemon(ExplorerTreeDaemon daemon);

        void unregisterDaemon(ExplorerTreeDaemon daemon);

        void registerAutoExpander(AutoExpander autoExpander);

        void unregisterAutoExpander(AutoExpander autoExpander);

        void registerFileMapper(ExplorerTreeFileMapper mapper);

        void unregisterFileMapper(ExplorerTreeFileMapper mapper);

        <T> void addFileMappedItem(ExplorerTreeFileMapper mapper,
                               File file,
                               Wrapper<T, ExplorerTreeItem> getter,
                               T object);

        <T> void removeFileMappedItem(ExplorerTreeFileMapper mapper,
                                      File file,
                                      Wrapper<T, ExplorerTreeItem> getter,
                                      T object);

        <T> void editFileMappedItem(Wrapper<T, ExplorerTreeItem> getter,
                                    T originalObject,
                                    ExplorerTreeItem newItem);

        <T> void refreshFileMappedItem(ExplorerTreeFileMapper mapper,
                                   File file,
                                   Wrapper<T, ExplorerTreeItem> getter,
                                   T object);
    }
}
