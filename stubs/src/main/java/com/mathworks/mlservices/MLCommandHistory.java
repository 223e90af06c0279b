// Stand-in for the desktop services layer's Command History service (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

public interface MLCommandHistory {
    String[] getAllHistory();

    String[] getSessionHistory();

    void removeAll();

    void save();

    void add(String command);
}
