// Stand-in for the platform's data model API (com.mathworks.matlab.api.datamodel): told when a backing store saved or loaded.
package com.mathworks.matlab.api.datamodel;

public interface BackingStoreEventListener<T> {
    void backingStoreSaved(BackingStore<T> store);
    void backingStoreLoaded(BackingStore<T> store);
}
