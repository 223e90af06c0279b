// Stand-in for the platform's Current Folder extension registry factory (com.mathworks.currentfolder.model.registry), written from its callers.
package com.mathworks.currentfolder.model.registry;

public final class ExtensionRegistryFactory {
}
