package com.mathworks.mde.cmdwin;

import com.mathworks.widgets.desk.DTClientBase;

import java.awt.BorderLayout;

/**
 * The Command Window desktop client: the view in its scroll pane with the function browser
 * button beside it, and the status bar for incremental search. There is one, made on first use;
 * the desktop creates it from the layout through getInstance().
 */
public final class CmdWin extends DTClientBase {

    private static CmdWin sInstance;

    private final CmdWinStatusBar fStatusBar;

    private CmdWin() {
        setName("CommandWindow");
        setLayout(new BorderLayout());
        XCmdWndView view = XCmdWndView.getInstance();
        // The view takes the Command Window's editor kit, which loads its key bindings.
        view.setEditorKit(CmdWinEditorKit.getInstance());
        fStatusBar = new CmdWinStatusBar(view);
        // The view and the client hold the same status bar object.
        view.setStatusBar(fStatusBar);
        view.getScrollPane().setRowHeaderView(view.getFunctionBrowserRowHeader());
        add(view.getScrollPane(), BorderLayout.CENTER);
        setStatusBar(fStatusBar);
        // The services that other tools reach through mlservices exist from here on.
        CmdWinExecuteServices.createServices();
        CommandWindowRegistrar.initialize();
    }

    /**
     * Synchronized so that two threads asking at once make only one window, and with it only one
     * set of services and one registration.
     */
    public static synchronized CmdWin getInstance() {
        if (sInstance == null) {
            sInstance = new CmdWin();
        }
        return sInstance;
    }

    /**
     * Makes the Command Window if it does not exist yet, because it goes through getInstance().
     */
    static CmdWinStatusBar getStatusBar() {
        return getInstance().fStatusBar;
    }
}
