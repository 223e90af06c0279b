// Stand-in for the desktop services layer's Command History registrar (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

public interface MLCommandHistoryRegistrar {
    MLCommandHistory getCommandHistory();
}
