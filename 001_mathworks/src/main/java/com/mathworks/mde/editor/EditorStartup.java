/*
 * Class loading registers a file-system listener that resets a file's type when the file is
 * created or changed. When MATLAB is available, it also registers a debug observer that opens
 * files at debug stops and tracks debug mode; a "shutdown" event removes that observer. Debug
 * state sits in static fields read through getInDebugMode and wasDebugActivated. Once the observer
 * has had a debug-mode notification, debugStopFromCCode stops opening files itself and leaves
 * stops to the observer.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.util.FileSystemAdapter;
import com.mathworks.util.FileSystemListener;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;
import com.mathworks.widgets.desk.Desktop;

import java.io.File;

public class EditorStartup {
  /**
   * Assigned exactly once, in the static initializer.
   */
  private static final FileSystemListener sFileSystemListener;

    // set once the debug observer has received a debug-mode notification
    private static volatile boolean sDBStopRegistered = false;
    private static volatile boolean sDebugging = false;
    private static boolean sDebugActivate = false;
    /**
     * Kept so the shutdown handler can remove the same instance it registered.
     */
    private static MatlabDebugObserver sDebugObserver = null;

    public static void addDebugObserver(final MatlabDebugObserver observer) {
        MatlabDebugServices.addDefaultObserverListener(observer);
    }

    public static void removeDebugObserver(final MatlabDebugObserver observer) {
        MatlabDebugServices.removeDefaultObserverListener(observer);
    }

    static {
        // make it so file type get set correctly according to this installation of MATLAB
        sFileSystemListener = createFileSystemListenerThatReassociatesFileWithOwningApplication();
        FileSystemUtils.getFileSystemNotifier().addFileSystemListener(sFileSystemListener);
        if (EditorUtils.isMatlabAvailable()) {
            sDebugObserver = new EditorStartupDebugObserver();
            addDebugObserver(sDebugObserver);
            // On shutdown the observer is unregistered and the field is cleared, so it receives no
            // further debug callbacks.
            GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
                public void actionPerformed(String command) {
                    removeDebugObserver(sDebugObserver);
                    sDebugObserver = null;
                }
            });
        }
    }

  private EditorStartup() { }

  /**
   * The parent desktop is the MATLAB desktop singleton.
   */
  static Desktop getParentDesktop() {
    return MLDesktop.getInstance();
  }

  public static boolean getInDebugMode() {
    return sDebugging;
  }
  
  private static void setInDebugMode(boolean debugging) {
    sDebugging = debugging;
  }

  static boolean wasDebugActivated() {
    return sDebugActivate;
  }

  private static void debugStopFromCCode(final String fullFileName,
                                         final int line,
                                         final boolean activate) {
    // The flag is recorded before the early return, so wasDebugActivated reflects the latest call
    // even when that call opens no file.
    sDebugActivate = activate;
    if (sDBStopRegistered || !MatlabDebugServices.isGraphicalDebuggingEnabled()) { // early out!
      return;
    }
    // Debug mode is set before the file opens, so code that runs during opening already sees
    // getInDebugMode as true.
    setInDebugMode(true);
    DebugFileOpeningService.openFile(fullFileName, line);
  }

  static String intlString(String resourceName) {
    return EditorUtils.lookup(resourceName);
  }

  /**
   * Returns a fixed list of fully qualified names of editor, widget and NetBeans editor classes.
   */
  public static String[] getClassNames() {
    return new String[] {
      "com.mathworks.mde.editor.EditorSyntaxTextPane",
      "com.mathworks.mde.editor.EditorViewClient",
      "com.mathworks.mde.editor.plugins.matlab.MatlabBreakpointMarginImpl",
      "com.mathworks.mde.editor.ExecutionArrowDisplay",
      "com.mathworks.mde.editor.EditorView",
      "com.mathworks.mde.editor.codepad.Codepad",
      "com.mathworks.mlwidgets.configeditor.plugin.ConfigurationPluginUtils",
      "com.mathworks.mlwidgets.stack.StackComboBox",
      "com.mathworks.widgets.SyntaxTextPane",
      "com.mathworks.widgets.text.PrintableDocument",
      "com.mathworks.widgets.text.TextDragAndDrop",
      "com.mathworks.widgets.text.MWKit",
      "com.mathworks.widgets.text.MWEditorUI",
      "com.mathworks.widgets.text.MWStatusBar",
      "com.mathworks.widgets.text.MWToolTipSupport",
      "com.mathworks.widgets.text.mcode.MFormatter",
      "com.mathworks.widgets.text.mcode.CmdManager",
      "com.mathworks.widgets.text.matlab.MatlabSyntaxSupport",
      "com.mathworks.mwswing.undo.MUndoManager",
      "org.netbeans.editor.ActionFactory",
      "org.netbeans.editor.BaseKit",
      "org.netbeans.editor.AcceptorFactory",
      "org.netbeans.editor.FinderFactory",
      "org.netbeans.editor.Registry",
      "org.netbeans.editor.LineRootElement",
      "org.netbeans.editor.MarkChain",
      "org.netbeans.editor.FindSupport",
      "org.netbeans.editor.ext.ExtKit",
      "org.netbeans.editor.MultiKeymap",
      "org.netbeans.editor.LeafView",
      "org.netbeans.editor.SettingsUtil",
      "org.netbeans.editor.Analyzer",
      "org.netbeans.editor.FontMetricsCache",
      "org.netbeans.editor.Annotations",
      "org.netbeans.editor.ext.plain.PlainSyntax",
      "org.netbeans.editor.DrawEngine",
      "org.netbeans.editor.DrawEngineLineView",
      "org.netbeans.editor.DrawLayerList",
      "org.netbeans.editor.GapStart",
      "org.netbeans.editor.DocumentContent",
      "org.netbeans.editor.FixLineSyntaxState",
      "com.mathworks.widgets.Tokenizer",
      "com.mathworks.widgets.text.matlab.MatlabSyntax",
      "com.mathworks.widgets.text.mcode.MLexer",
      "com.mathworks.widgets.text.matlab.MatlabState",
      "com.mathworks.widgets.text.matlab.MatlabTokenInfo",
      "com.mathworks.mlservices.MLEditorServices",
      "com.mathworks.widgets.datamodel.AbstractBackingStore",
      "com.mathworks.widgets.datamodel.TextFileBackingStore",
      "com.mathworks.widgets.SyntaxTextPaneUtilities",
      "com.mathworks.mde.editor.TextFileUiInfoProvider",
      "com.mathworks.widgets.text.mcode.MFoldManagerFactory",
      "org.netbeans.spi.editor.fold.FoldManager",
      "org.netbeans.editor.JumpList",
      "com.mathworks.widgets.text.MWDrawLayerFactory",
      "com.mathworks.widgets.text.mcode.MEditorUI",
      "com.mathworks.widgets.LightButton",
      "com.mathworks.widgets.tooltip.BalloonToolTip",
      "com.mathworks.widgets.text.mcode.MLint",
      "com.mathworks.widgets.tooltip.MBalloonTip",
      "com.mathworks.widgets.text.matlab.MatlabCaret",
      "com.mathworks.mde.editor.MatlabEditor",
      "com.mathworks.widgets.text.mcode.MFoldInfoCollector"
    };
  }

  private static FileSystemListener createFileSystemListenerThatReassociatesFileWithOwningApplication() {
    return new FileSystemAdapter() {
      // Only create and change events reset the file type; all other events keep the adapter's
      // default handling.
      public void fileCreated(File file) { MLFileUtils.resetFileType(file); }
      public void fileChanged(File file) { MLFileUtils.resetFileType(file); }
    };
  }

    private static class EditorStartupDebugObserver extends MatlabDebugAdapter {
        @Override
        public void doDBStop(final String fullFileName,
                 final int line) {
            // A stop opens the file only when MATLAB is not in keyboard mode.
            if (!MatlabDebugServices.isMatlabKeyboardMode()) {
                DebugFileOpeningService.openFile(fullFileName, line);
            }
        }

        @Override
        public void doDbupDbdownChange(final String fullFileName,
                       final int line) {
            // Moving up or down the call stack always opens the file at the new frame's line.
            DebugFileOpeningService.openFile(fullFileName, line);
        }

        @Override
        public void doDebugMode(final boolean debugMode) {
            // This flag is set on the first notification and nothing shown ever clears it, so from
            // then on debugStopFromCCode returns early.
            sDBStopRegistered = true;
            setInDebugMode(debugMode);
        }
    }
}
