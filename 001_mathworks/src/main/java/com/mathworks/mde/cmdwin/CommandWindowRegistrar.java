/*
 * Acts as both the registrar and the command window service it returns. hasFocus asks the view
 * singleton, and isJavaCWInitialized reports a static flag that initialize() sets and nothing here
 * clears.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mlservices.MLCommandWindow;
import com.mathworks.mlservices.MLCommandWindowRegistrar;

public final class CommandWindowRegistrar implements MLCommandWindowRegistrar, MLCommandWindow {
    private static boolean sIsInitialized = false;
    
    public CommandWindowRegistrar() {
    }

    public MLCommandWindow getMLCommandWindow() {
        return this;
    }
    
    public boolean hasFocus() {
        return XCmdWndView.getInstance().hasFocus();
    }
    public boolean isJavaCWInitialized() {
        return sIsInitialized;
    }
    
    static void initialize() {
        sIsInitialized = true;
    }
    
}
