// Stand-in for the platform's data model API (com.mathworks.matlab.api.datamodel): where a document's data is kept and saved.
package com.mathworks.matlab.api.datamodel;

public interface BackingStore<T> {
    void load(T data) throws Exception;
    void save(T data) throws Exception;
    boolean negotiateSave(T data, java.awt.Component parent) throws Exception;
    boolean negotiateSaveAs(T data, java.awt.Component parent) throws Exception;
    void negotiateBackup(T data, java.awt.Component parent) throws Exception;
    boolean shouldSaveOnClose(T data);
    boolean isPersistenceLocationSet();
    boolean isReadOnly();
    boolean isOutOfSync();
    void sync();
    StorageLocation getStorageLocation();
    String getPreferredContentType(String defaultContentType);
    void addBackingStoreEventListener(BackingStoreEventListener<T> listener);
    void removeBackingStoreEventListener(BackingStoreEventListener<T> listener);
    void addPropertyChangeListener(String property, java.beans.PropertyChangeListener listener);
    void removePropertyChangeListener(java.beans.PropertyChangeListener listener);
}
