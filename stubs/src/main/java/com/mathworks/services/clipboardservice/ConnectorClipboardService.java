// Stand-in for the platform's clipboardservice classes (com.mathworks.services.clipboardservice), written from their callers.
package com.mathworks.services.clipboardservice;

public class ConnectorClipboardService {
    public static java.io.File getClipboardTempDir() { return null; }
    public static void getInstance() {  }
}
