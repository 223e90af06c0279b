// Stand-in for the platform's file-system access layer for the Current Folder (com.mathworks.cfbutils), written from its callers.
package com.mathworks.cfbutils;

/** Receives the entries of a folder listing; returning false stops the listing. */
public interface StatEntryReceiver {
    boolean receive(StatEntry entry);
}
