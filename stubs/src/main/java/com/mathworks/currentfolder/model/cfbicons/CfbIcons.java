// Stand-in for the platform's Current Folder icons (com.mathworks.currentfolder.model.cfbicons), written from its callers.
package com.mathworks.currentfolder.model.cfbicons;

public final class CfbIcons {
}
