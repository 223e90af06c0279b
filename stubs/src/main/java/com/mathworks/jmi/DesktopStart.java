// Stand-in for the host engine's start-up of the desktop: opens the desktop, then reports the Octave-backed engine ready.
package com.mathworks.jmi;

import com.mathworks.mde.desk.MLDesktop;

/**
 * What the engine does at start-up, and nothing more: on the engine thread it creates the desktop
 * and its main frame (the saved or the initial layout, with all its tools), loads the HTML panel class, then fires the
 * engine's ready event: the runnables waiting in whenMatlabReady run, and the idle/busy, prompt and
 * execution listeners hear that the engine is idle at its prompt. Octave itself starts lazily,
 * with the first command.
 */
public final class DesktopStart {
    private DesktopStart() {
    }

    public static void main(String[] args) throws Exception {
        OctaveEngine.startup();
        // The engine thread is a daemon: main waits until the frame is up (its Swing thread then keeps the program running).
        OctaveEngine.call(() -> {
            try {
                MLDesktop.getInstance().initMainFrame(false, true, true);
                // The debugger's actions are installed for the debug loops the engine enters.
                com.mathworks.mde.editor.debug.DebuggerInstaller.init();
                // The HTML panel class is loaded at start: its set-up gives the web browser its file opener (a .c or .pdf link goes to the engine's open).
                Class.forName("com.mathworks.mlwidgets.html.MJHtmlPanel");
                // The frame is built on the Swing thread; the ready event follows once that is done.
                AWTUtilities.invokeAndWait(() -> { });
            } finally {
                OctaveEngine.ready();
            }
            return null;
        });
    }
}
