// Stand-in for the desktop services layer's execution registrar (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

/** Supplies the execution service; the Command Window registers one. */
public interface MLExecuteRegistrar {
    MLExecute getMLExecute();
}
