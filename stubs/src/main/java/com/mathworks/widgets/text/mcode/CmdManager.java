// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class CmdManager {
    public CmdManager() { }
    public CmdManager(com.mathworks.widgets.SyntaxTextPaneMultiView view) { }
    public int getNumAnonymousFunctions(int lineNumber) { return 0; }
}
