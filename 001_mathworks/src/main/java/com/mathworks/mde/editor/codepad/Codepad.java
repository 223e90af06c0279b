package com.mathworks.mde.editor.codepad;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.highlighting.EditorHighlighter;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorOptions;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.editor.EditorViewUtils;
import com.mathworks.mde.editor.PopupAction;
import com.mathworks.mde.editor.RedrawTimer;
import com.mathworks.mde.liveeditor.OpenAsLiveCode;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.MatlabHyperlinkStatusBarHandler;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ScrollablePopupList;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.ArrayUtils;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.AnnouncementBanner;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.editor.LiveCodeUtils;
import com.mathworks.widgets.editor.highlights.AbstractEditorHighlighter;
import com.mathworks.widgets.editor.highlights.HighlighterManager;
import com.mathworks.widgets.text.DocumentUtils;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.cell.BaseDocumentCellInfo;
import com.mathworks.widgets.text.mcode.codepad.CodepadOptions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.Writer;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseDocumentEvent;
import org.netbeans.editor.FinderFactory;
import org.netbeans.editor.JumpList;
import org.netbeans.editor.Utilities;

/**
 * This class manages everything related to Codepad behavior in the editor.
 *
 */

public class Codepad
{
    private static final String TAG = "%%";

    // %%% inserts a title with no cell divider
    private static final String TAG_WITHOUT_CELL_BREAK = "%%%";

    private static final String DESCRIPTIVE_START = "% ";

    public static final String ITALIC_INSERT_TEXT = "ITALIC TEXT";

    public static final String BOLD_INSERT_TEXT = "BOLD TEXT";

    public static final String MONO_INSERT_TEXT = "MONOSPACED TEXT";

    public static final String HYPERLINKED_TEXT_BEGINNING = "http://www.vendor.example ";

    public static final String HYPERLINKED_TEXT_END = "Vendor";

    public static final String TITLE_AND_DESCRIPTION = "SECTION TITLE\n% DESCRIPTIVE TEXT";

    public static final String DOCUMENT_TITLE = "DOCUMENT TITLE\n% INTRODUCTORY TEXT";

    public static final String PREFORMATTED_TEXT = "PREFORMATTED\n%  TEXT";

    public static final String SAMPLE_CODE ="for x = 1:10\n%       disp(x)\n%   end";

    public static final String BULLETED_LIST = "ITEM1\n% * ITEM2";

    public static final String TEX_EQ ="e^{\\pi i} + 1 = 0";

    public static final String HTML_MARKUP ="<table border=1><tr><td>one</td><td>two</td></tr></table>";

    public static final String IMAGE = "FILENAME.PNG";

    public static final String LATEX_MARKUP = "\\begin{tabular}{|c|c|} \\hline\n% $n$ & $n!$ \\\\ \\hline\n"
                                               + "% 1 & 1 \\\\\n% 2 & 2 \\\\\n% 3 & 6 \\\\ \\hline\n% \\end{tabular}";

    public static final String INLINE_MATH_TEXT = "x^2+e^{\\pi i}";

    public static final String NUMBERED_LIST = "ITEM1\n% # ITEM2";

    public static final String FORCE_SNAPSHOT_TEXT = "snapnow;";

    public static final String GOTO_SECTION_PREFIX = "goto_section";

    static final NumberFormat NUMERIC_FORMAT;
    static {
        // Always US format, so the decimal separator is "." whatever the user's locale. Grouping
        // is off, so 12345.6 is written back as "12345.6", not "12,345.6", which would no longer
        // parse as one MATLAB number.
        NUMERIC_FORMAT = NumberFormat.getNumberInstance(Locale.US);
        // At most 5 fraction digits are printed. For example, 3 * 1.1 = 3.3000000000000003 is
        // written back as "3.3".
        NUMERIC_FORMAT.setMaximumFractionDigits(5);
        NUMERIC_FORMAT.setGroupingUsed(false);
    }

    private STPInterface fSyntaxTextPane;

    private CodepadContainer fContainer;

    private CodepadActionManager fActionManager;

    private PrefListener fPrefListener;

    private TaggedLineManager fLineManager;

    private int fDocumentState = 0;

    private DocumentListener fDocumentListener;

    static final double DEFAULT_INC = 1.0;

    static final double DEFAULT_MULT = 1.1;

    public static final String CODEPAD_MODE_PREF = "CodepadModeOn2";

    private static List<Codepad> sCodepadList = new ArrayList<Codepad>();

    private static final boolean DEFAULT_CODEPAD_ON = true;

    private static boolean sCodepadOn = Prefs.getBooleanPref(CODEPAD_MODE_PREF, DEFAULT_CODEPAD_ON);

    private MouseWheelListener fMouseWheelListener;

    private Component fHyperlinkDemoComp;

    // A unique token inserted in the document so that the selection offset can be set once it is modified.
    private static final String SELECTION_MARK = "$%^";

    // Codepad property for a text component to link to the current Codepad.
    public static final String CODEPAD_PROPERTY = "Codepad";

    // The editor's session id, passed when invoking the runtime to evaluate the code
    private final String editorUid = "SectionEval".concat(UUID.randomUUID().toString().substring(0, 8));

    private static final String[] HYPERLINK_ALT_TEXT = {EditorUtils.lookup("Codepad.DemoMessage.acc.RapidIteration"),
                                                        EditorUtils.lookup("Codepad.DemoMessage.acc.Publishing"),
                                                        EditorUtils.lookup("Codepad.DemoMessage.acc.Help"),
                                                        EditorUtils.lookup("Codepad.DemoMessage.acc.LiveScript"),
                                                        EditorUtils.lookup("Codepad.DemoMessage.acc.LiveFunction"),
                                                        EditorUtils.lookup("Codepad.DemoMessage.acc.LearnMore")};

    private HighlighterManager fHighlighterManager;

    private MatlabExecutor fMvmExecutor = MvmFactory.getCurrentMVM().getExecutor();

    private boolean fShowBanner;

    /**
     * Creates the Codepad object and sets up the internal state. Highlighting and
     * dividing of areas commences upon activation.
     * @param pane
     * @param actionManager
     * @param container
     */
    public Codepad(STPInterface pane, CodepadActionManager actionManager, CodepadContainer container) {
        assert (container != null) : "container should not be null";
        assert (actionManager != null) : "actionManager should not be null";
        assert (pane != null) : "textPane should not be null";
        fContainer = container;
        fSyntaxTextPane = pane;
        fActionManager = actionManager;

        Observer codepadActionsObserver = new Observer() {
            public void update(Observable o, Object arg) {
                ActionEvent actionEvent = (ActionEvent) arg;
                int actionId = actionEvent.getID();
                if(actionId == CodepadAction.CODEPAD_EVALUATE_FILE.getId()) {
                    evalForActiveFile(false, true);
                }
                else if(actionId == CodepadAction.CODEPAD_NEXT_CELL.getId()) {
                    nextCell();
                }
                else if(actionId == CodepadAction.CODEPAD_PREVIOUS_CELL.getId()) {
                    prevCell();
                }
                else if(actionId == CodepadAction.CODEPAD_PLUS.getId()) {
                    incrementNumber();
                }
                else if(actionId == CodepadAction.CODEPAD_MINUS.getId()) {
                    decrementNumber();
                }
                else if(actionId == CodepadAction.CODEPAD_MULTIPLY.getId()) {
                    multiplyNumber();
                }
                else if(actionId == CodepadAction.CODEPAD_DIVIDE.getId()) {
                    divideNumber();
                }
                else if(actionId == CodepadAction.CODEPAD_INCREASE_ADD.getId()) {
                    fActionManager.increaseAddInc();
                }
                else if(actionId == CodepadAction.CODEPAD_DECREASE_ADD.getId()) {
                    fActionManager.decreaseAddInc();
                }
                else if(actionId == CodepadAction.CODEPAD_INCREASE_MULT.getId()) {
                    fActionManager.increaseMultInc();
                }
                else if(actionId == CodepadAction.CODEPAD_DECREASE_MULT.getId()) {
                    fActionManager.decreaseMultInc();
                }
                else if(actionId == CodepadAction.CODEPAD_ADD_DIVIDER.getId()) {
                    addCellDivider(fSyntaxTextPane);
                }
                else if(actionId == CodepadAction.CODEPAD_CREATE_CELL.getId()) {
                    defineCellSelection(fSyntaxTextPane, fLineManager);
                }
                else if(actionId == CodepadAction.CODEPAD_SHOW_CELL_TITLES.getId()) {
                    showCellTitles((Component) actionEvent.getSource());
                }
                else if(actionId == CodepadAction.CODEPAD_CREATE_TITLE.getId()) {
                    insertCellTitle(fSyntaxTextPane, fLineManager);
                }
                else if(actionId == CodepadAction.CODEPAD_CREATE_TITLE_NO_CELL_BREAK.getId()) {
                    insertSectionTitleWithoutCell(fSyntaxTextPane);
                }
                else if(actionId == CodepadAction.CODEPAD_DOCUMENT_TITLE.getId()) {
                    insertDocumentTitle(fSyntaxTextPane, fLineManager);
                }
                else if(actionId == CodepadAction.CODEPAD_FORCE_SNAPSHOT.getId()) {
                    insertForceSnapshot(fSyntaxTextPane);
                }
                else if(actionId == CodepadAction.CODEPAD_HYPERLINK.getId()) {
                    insertHyperlink(fSyntaxTextPane, fLineManager);
                }
                else if(actionId == CodepadAction.CODEPAD_BOLD_TEXT.getId()) {
                    insertBoldText(fSyntaxTextPane, fLineManager);
                }
                else if(actionId == CodepadAction.CODEPAD_ITALIC_TEXT.getId()) {
                    insertItalicText(fSyntaxTextPane, fLineManager);
                }
                else if(actionId == CodepadAction.CODEPAD_MONO_TEXT.getId()) {
                    insertMonospacedText(fSyntaxTextPane, fLineManager);
                }
                else if(actionId == CodepadAction.CODEPAD_BULLET_LIST.getId()) {
                    insertBulletedList(fSyntaxTextPane, fLineManager);
                }
                else if(actionId == CodepadAction.CODEPAD_PREFORMATTED.getId()) {
                    insertPreformattedText(fSyntaxTextPane, fLineManager);
                }
                else if(actionId == CodepadAction.CODEPAD_SAMPLE_CODE.getId()) {
                    insertSampleCode(fSyntaxTextPane, fLineManager);
                }
                else if(actionId == CodepadAction.CODEPAD_TEX_EQUATION.getId()) {
                    insertTexEquation(fSyntaxTextPane, fLineManager);
                }
                else if(actionId == CodepadAction.CODEPAD_HTML_MARKUP.getId()) {
                    insertHtmlMarkup(fSyntaxTextPane, fLineManager);
                }
                else if(actionId == CodepadAction.CODEPAD_IMAGE.getId()) {
                    insertImage(fSyntaxTextPane, fLineManager);
                }
                else if(actionId == CodepadAction.CODEPAD_LATEX_MARKUP.getId()) {
                    insertLatexMarkup(fSyntaxTextPane, fLineManager);
                }
                else if(actionId == CodepadAction.CODEPAD_LATEX_INLINE_MATH.getId()) {
                    insertInlineMath(fSyntaxTextPane, fLineManager);
                }
                else if(actionId == CodepadAction.CODEPAD_NUMBERED_LIST.getId()) {
                    insertNumberedList(fSyntaxTextPane, fLineManager);
                }
                else if(actionId == CodepadAction.CODEPAD_DEMO.getId()) {
                    showCellModeDemos((Component) actionEvent.getSource());
                }
            }
        };
        fActionManager.observeCodepadActions(codepadActionsObserver);

        // and, of course, need to update the buttons
        fActionManager.enableCodepadActions(sCodepadOn, !fSyntaxTextPane.isSelectionEmpty(), atNumericValue(fSyntaxTextPane));

        // set up a listener for changes in the Prefs that affect us
        fPrefListener = new CodepadPrefListener();
        // The constructor subscribes to these four keys. CodepadPrefListener acts on three of
        // them, and banner visibility is redrawn on EditorShowOpenAsLiveScriptBanner.
        Prefs.addListener(fPrefListener, "EditorCodepadHighVisible");
        Prefs.addListener(fPrefListener, "EditorCodeBlockDividers");
        Prefs.addListener(fPrefListener, "EditorCodepadDefaultOutputFormat");
        Prefs.addListener(fPrefListener, "EditorShowOpenAsLiveScriptBanner");

        // Every live Codepad is in this static list so that mode toggles, banner closing and
        // drawAreas can reach all editors. cleanup must remove it.
        sCodepadList.add(this);

        //Get the highlighter manager
        assert fSyntaxTextPane.getEditorUI() instanceof MWEditorUI : "Codepad should only be installed in MATLAB Code based Editors which are backed by an MWEditorUI";
        fHighlighterManager = ((MWEditorUI) fSyntaxTextPane.getEditorUI()).getHighlighterManager();
        // Repainting is driven by drawAreas and the redraw timer instead of by each highlighter
        // change.
        fHighlighterManager.setAutomaticallyRepainting(false);

        // Set up the linemanager
        fLineManager = getLineManager(fSyntaxTextPane, fActionManager, fHighlighterManager);
        boolean highlightedLinesOrCells = fLineManager.getHighlightedLines().length > 0 || fLineManager.getNumCells() > 1;
        // The banner is only a candidate for scripts that already use sections: some highlighted
        // lines or more than one cell.
        fShowBanner = (getFileType((BaseDocument) fSyntaxTextPane.getDocument()).equals(LiveCodeUtils.SCRIPT) &&
                       highlightedLinesOrCells);

        // and run a first pass at drawing above and below the lines
        drawAreas(fLineManager, fSyntaxTextPane);

        // create and hook in the mouse wheel listener
        fMouseWheelListener = new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {

                // if codepad not on, or if ctrl isn't pressed, just pass on the event
                if (!sCodepadOn || (!e.isControlDown() || e.isAltDown())) {
                    // forward the event up to the parent of the source component
                    Component source = (Component) e.getSource();
                    Component parent = source.getParent();
                    int id = MouseEvent.MOUSE_WHEEL;
                    long when = e.getWhen();
                    int modifiers = e.getModifiers();

                    Point where = e.getPoint();
                    where = SwingUtilities.convertPoint(source, where, parent);

                    int x = where.x;
                    int y = where.y;
                    int clickCount = e.getClickCount();
                    boolean popupTrigger = e.isPopupTrigger();
                    int scrollType = e.getScrollType();
                    int scrollAmount = e.getScrollAmount();
                    int wheelRotation = e.getWheelRotation();
                    MouseWheelEvent scrollEvent = new MouseWheelEvent(parent, id, when, modifiers, x, y,
                                                                      clickCount, popupTrigger, scrollType, scrollAmount,
                                                                      wheelRotation);
                    parent.dispatchEvent(scrollEvent);
                }

                // if control is pressed in the editor, consume, process and return
                if (sCodepadOn && e.isControlDown() && !e.isAltDown()) {
                    e.consume();
                    // Ctrl+Shift+wheel changes the add step size instead of the number.
                    if (e.isControlDown() && e.isShiftDown()) {
                        // change step values
                        if (e.getWheelRotation() == 1) {
                            fActionManager.decreaseAddInc();
                        }
                        else if (e.getWheelRotation() == -1) {
                            fActionManager.increaseAddInc();
                        }
                    }
                    else if (e.getWheelRotation() == 1) {
                        decrementNumber();
                    }
                    else if (e.getWheelRotation() == -1) {
                        incrementNumber();
                    }
                }
            }
        };
        fSyntaxTextPane.addMouseWheelListener(fMouseWheelListener);

        fDocumentListener = new DocumentListener() {
            // Any insert or removal bumps the counter. Attribute-only changes do not.
            public void insertUpdate(DocumentEvent e) {
                fDocumentState++;
            }

            public void removeUpdate(DocumentEvent e) {
                fDocumentState++;
            }

            public void changedUpdate(DocumentEvent e) {
            }
        };
        fSyntaxTextPane.getDocument().addDocumentListener(fDocumentListener);
    }

    /**
     * To be called after finishing with this object.
     * After calling this, it is no longer valid to perform any operations on this object.
     */
    public void cleanup() {

        // remove the demo message if necessary
        updateCellModeMessage(false);

        // unhook mouse wheel listener
        fSyntaxTextPane.removeMouseWheelListener(fMouseWheelListener);

        // Listeners are removed before the fields are nulled. After cleanup, any call that reads
        // fSyntaxTextPane or fLineManager throws a NullPointerException.
        fSyntaxTextPane.getDocument().removeDocumentListener(fDocumentListener);

        sCodepadList.remove(this);

        // Unhook the Prefs Listeners
        Prefs.removeListener(fPrefListener);

        // Do the same for the linemanager and its listeners
        fLineManager.cleanup();
        fSyntaxTextPane = null;
        fLineManager = null;
        fContainer = null;
        fActionManager = null;
    }

    /**
     * Toggle the codepad mode between edit and normal.
     */
    public static void toggleCodepadMode() {
        // The mode is global. The flag, the action manager, the pref and every open Codepad are
        // updated together.
        sCodepadOn = !sCodepadOn;
        CodepadActionManager.codepadModeToggled(sCodepadOn);

        // Set the new state in Prefs so it gets persisted
        Prefs.setBooleanPref(CODEPAD_MODE_PREF, sCodepadOn);

        // Do housekeeping on other open editors
        for (Codepad codepad : sCodepadList) {
            codepad.codepadModeToggled();
        }
    }

    /**
     * returns true if codepad is currently enabled
     *
     * @return true if codepad is currently enabled
     */
    public static boolean isCodepadEnabled() {
        return sCodepadOn;
    }

    /**
     * Public method for retrieving the syntaxTextPane.
     *
     * @return syntax text pane
     */
    public STPInterface getSyntaxTextPane() {
        return fSyntaxTextPane;
    }

    /**
     * Evaluates the whole file.
     *
     * @param shortName the simple file name
     * @param longName the full path + file name
     */
    public void evalAll(String shortName, String longName) {
        //get the whole document
        String code = fSyntaxTextPane.getText();

        //read code from the entire file
        int[] lineRange = new int[2];
        lineRange[0] = 0;
        lineRange[1] = fSyntaxTextPane.getNumLines() - 1;
        // The runtime takes a 1-based start offset, hence 1 here and getStartPosition() + 1 for a
        // cell. The length is the whole text, so the full file is evaluated.
        evalPortionOfFile(1, code.length(), lineRange, false, shortName, longName);
    }

    /**
     * Evaluates portion of the file selected in the file currently
     * active in the editor.
     *
     * @param advance if true, advance caret to the next cell
     * @param evaluateWholeFile if true, evaluate the whole file instead of the current cell
     */
    public void evalForActiveFile(boolean advance, boolean evaluateWholeFile) {
        Editor activeEditor = MLEditorServices.getEditorApplication().getActiveEditor();
        String shortName = activeEditor.getShortName();
        String longName = activeEditor.getLongName();

        if (evaluateWholeFile) {
            evalAll(shortName, longName);
        } else {
            evalCurrentCell(advance, shortName, longName);
        }
    }

    /**
     * Evaluate the current cell for the named file.
     * @param advance Move the focus to the next cell after evaluating the current cell?
     * @param shortName The editor's short name
     * @param longName The full path to the file being edited
     */
    public void evalCurrentCell(boolean advance, String shortName, String longName) {
        BaseDocumentCellInfo.BaseDocumentCell cell = fLineManager.getCellAtCaretPosition();
        if (cell == null) {
            return;
        }
        // The start is shifted to 1-based to match evalAll. The line range is only used by
        // advanceIfNecessary to find where the next cell begins.
        evalPortionOfFile(cell.getStartPosition() + 1, cell.getLength(), fLineManager.getLineRange(), advance,
                          shortName, longName);
    }

    private void evalPortionOfFile(int start, int length, final int[] lineRange,
                                   boolean advance, String shortName, String longName) {
        advanceIfNecessary(fContainer, lineRange, advance);

        // Fetch the code text and use it for the MTree to get the file type.
        String code = fSyntaxTextPane.getText();
        MTree.FileType fileType = MTree.parse(fSyntaxTextPane.getText()).getFileType();

        // Remove the file name leaving only the folder location.
        String folder = longName.substring(0, longName.length() - shortName.length());
        // Pass back the fileType if we have it.
        final Object[] arguments = new Object[]{shortName, folder, code, start, length,
                fDocumentState, editorUid, fileType.toString()};
        final MatlabFevalRequest feval = new MatlabFevalRequest("matlab.internal.editor.evaluateCode", 0,
                                                                (Writer) null, (Writer) null, arguments);
        // Breakpoints are disabled for section evaluation unless the debug override is set.
        feval.setDisableBreakpoints(!MatlabDebugServices.isMWDebugOverride());

        // Send the command to the MVM executor.
        fMvmExecutor.submit(feval);
    }

    private static void advanceIfNecessary(final CodepadContainer container, final int[] lineRange,
                                           final boolean advance) {
        // if we eval'd a cell, then try to advance the caret to next cell
        // but doing it later keeps shading on the cell for now
        Runnable runnable = new Runnable() {
            public void run() {
                if (advance) {
                    try {
                        // Advancing is skipped when the evaluated cell ends on the last line,
                        // since there is no next cell to move to.
                        if (lineRange[1] < container.getSyntaxTextPane().getNumLines() - 1) {
                            scrollDownToShowCell(lineRange[1] + 1, container.getSyntaxTextPane(), container.getCodepad().fLineManager);
                        }
                    }
                    catch (BadLocationException e) {
                        Log.logException(e);
                    }
                }
            }
        };
        // Deferred to a later EDT pass so the evaluated cell keeps its shading until the current
        // event finishes.
        SwingUtilities.invokeLater(runnable);
    }

    public CodepadActionManager getActionManager() {
        assert (fActionManager != null) : "ActionManager requested after having been cleaned up";
        return fActionManager;
    }

    /**
     * Does what it says, it toggles the codepad mode. Should not be called directly,
     * but instead should be called via the presence of codepad status of the active editor. See
     * the toggleCodepadMode() method.
     */
    private void codepadModeToggled() {
        fActionManager.enableCodepadActions(sCodepadOn, !fSyntaxTextPane.isSelectionEmpty(), atNumericValue(fSyntaxTextPane));
        fLineManager.codepadModeToggled();
        if (!sCodepadOn) {
            updateCellModeMessage(false);
        }
    }

    /**
     * Returns true if and only if the file type is supported as live code and the editor is set to display the
     * open-as-live-script banner.
     */
    private Boolean shouldShowOpenAsLiveScriptBanner(String content) {
        // Once false, fShowBanner never becomes true again for this Codepad. A file that stops
        // being a supported live-code type keeps the banner off.
        fShowBanner = fShowBanner && LiveCodeUtils.isFileTypeSupported(content);

        return fShowBanner && EditorOptions.getShowOpenAsLiveScriptBanner();
    }

    private static String getFileType(BaseDocument doc) {
        final MTree mTree = MDocumentUtils.getMTree(doc);
        return mTree.getFileType().toString();


    }

    /*
     * Used to force a redraw so that anything which affects the highlighted rows
     * can just call this without needing to recompute which lines need to be highlighted.
     */
    private static void drawAreas(final TaggedLineManager lm, STPInterface pane) {
        int[] linesToHighlight = lm.getHighlightedLines();

        // While recalculation is disabled the highlighted rows are left as they are, but the base
        // highlighter, bold title lines and dividers below are still refreshed.
        if (!lm.isHighlightRecalcDisabled()) {
            if (lm.getShowHighlightedLines()) {
                pane.setHighlightedLines(linesToHighlight);

                if (isCodepadEnabled()) {
                    for (Codepad codepad : sCodepadList) {
                        // Finds the Codepad owning this pane so its banner can be shown or hidden.
                        // Static callers have only the pane.
                        if (codepad.fSyntaxTextPane == pane) {
                            codepad.updateCellModeMessage(codepad.shouldShowOpenAsLiveScriptBanner(getFileType(
                                    (BaseDocument) pane.getDocument())));
                            break;
                        }
                    }
                }

            } else {
                pane.setHighlightedLines(null);
            }
        }

        final EditorHighlighter baseHighlighter = createBaseHighlighter(pane, linesToHighlight);
        lm.getHighlighterManager().setBaseHighlighter(baseHighlighter);

        pane.setBoldLines(lm.getLinesWithTitles());
        if (lm.getShowCellDividers()) {
            int[] starts = lm.getAllCellStartsAndEnds();
            // The array alternates start, end, start, end. Only odd indexes are ends, and each is
            // moved one line down so the divider is drawn below the last line of the cell rather
            // than above it. For example, [0,4,5,9] becomes [0,5,5,10].
            for(int i = 1; i < starts.length; i+=2) { //Start at index 1 to skip the cell starts and only shift the cell ends
                starts[i] += 1; //Draw the cell divider to the end of the line
            }
            pane.setDrawAboveLines(starts);
        }
        else {
            pane.setDrawAboveLines(null);
        }

    }

    private static EditorHighlighter createBaseHighlighter(STPInterface pane, int[] linesToHighlight) {
        //Create the base highlighter for this codepad
        final EditorHighlighter baseHighlighter = new AbstractEditorHighlighter(CodepadOptions.getHighlightingColor()){
            public void initialize() {

            }

            protected void doDispose() {

            }
        };
        BaseDocument doc = (BaseDocument) pane.getDocument();
        baseHighlighter.setDocument(doc);
        // No region is added when highlighting is off or no lines are given. The highlighter is
        // still installed, just empty.
        if (CodepadOptions.isCodepadHighlightingOn() && (linesToHighlight != null) && (linesToHighlight.length > 0)) {
            //Convert the lines to offsets before passing to the highlighter.
            final int highlightStart = Utilities.getRowStartFromLineOffset(doc, linesToHighlight[0]);
            final int highlightEnd = Utilities.getRowStartFromLineOffset(doc, linesToHighlight[linesToHighlight.length - 1]);
            baseHighlighter.addRegion(highlightStart, highlightEnd);
        }
        return baseHighlighter;
    }

    /**
     * Adding happens only when no banner exists and removal only when one does, so repeated calls
     * with the same flag do nothing.
     */
    private void updateCellModeMessage(boolean showMessage) {
        final JComponent evc = fContainer.getComponent();
        if (showMessage && fHyperlinkDemoComp == null) {

            String cellModeDemoTitle = EditorUtils.lookup("Codepad.DemoMessage.OpenAsBanner.Title.Script");

            String cellModeDemoSummary = EditorUtils.lookup("Codepad.DemoMessage.OpenAsBanner.Text.Script");

            String cantSeeDemoButtonText =
                    EditorUtils.lookup("Codepad.DemoMessage.OpenAsBanner.OpenAsButton.Script");

            ActionListener cantSeeDemoAction = new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    final Editor activeEditor = MLEditorServices.getEditorApplication().getActiveEditor();
                    if (activeEditor.negotiateSave()) {
                        try {
                            OpenAsLiveCode.getInstance().openAsLiveCode(MatlabDesktopServices.getDesktop().getMainFrame(), ((FileStorageLocation) activeEditor.getStorageLocation()).getFile());
                        } catch (Exception ex) {
                            Log.logException(ex);
                        }
                    }
                }
            };

            // create hyperlink for learning more about cell mode
            String hyperlinkTextLearnMore = createHyperlink(DemoAction.ABOUT_LIVE_EDITOR,
                                                               "Codepad.DemoMessage.OpenAsBanner.LearnMoreLink");

            // create HTML text
            StringBuilder htmlTextBuilder = new StringBuilder();
            htmlTextBuilder.append(hyperlinkTextLearnMore);

            String htmlText = htmlTextBuilder.toString();

            // handler that creates new DemoAction and fires it when someone clicks on the link
            HyperlinkTextLabel.HyperlinkHandler linkHandler = new HyperlinkTextLabel.HyperlinkHandler() {
                public void processHyperlink(String hrefValue) {
                    // The href carries the DemoAction constant as text, so it must be one of 0..5.
                    new DemoAction(evc, Integer.valueOf(hrefValue)).actionPerformed(null);
                }
            };

            // create label
            HyperlinkTextLabel hyperlinkTextLabel = new HyperlinkTextLabel(htmlText, linkHandler);

            hyperlinkTextLabel.setStatusBarHandler(new MatlabHyperlinkStatusBarHandler() {
                protected String getStatusText(String s) {
                    // The same href index picks the status-bar text. The order of
                    // HYPERLINK_ALT_TEXT must match the DemoAction constants 0..5.
                    return HYPERLINK_ALT_TEXT[Integer.valueOf(s).intValue()];
                }
            });

            AnnouncementBanner banner = new AnnouncementBanner(cellModeDemoTitle, cellModeDemoSummary, hyperlinkTextLabel.getComponent(), new ImageIcon(Codepad.class.getResource("resources/live_editor_icon_44x48.png")), cantSeeDemoButtonText, cantSeeDemoAction, new DemoPanelClosedListener());

            fHyperlinkDemoComp = banner.getComponent();
            evc.add(fHyperlinkDemoComp, BorderLayout.NORTH);
            evc.revalidate();
        } else if (!showMessage && fHyperlinkDemoComp != null) {
            evc.remove(fHyperlinkDemoComp);
            fHyperlinkDemoComp = null;
            evc.revalidate();
        }
    }

    private String createHyperlink(int demoAction, String key) {
        return MessageFormat.format("<a href=\"{0}\" alt=\"{1}\">{2}</a>", demoAction,
                                    HYPERLINK_ALT_TEXT[demoAction],
                                    EditorUtils.lookup(key));
    }

    private static class DemoPanelClosedListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Closing the banner in one editor turns the option off and removes the banner from
            // every open editor.
            EditorOptions.setShowOpenAsLiveScriptBanner(false);
            for (Codepad codepad : sCodepadList) {
                codepad.updateCellModeMessage(false);
            }
        }
    }

    private static void addDivider(final int lineNum, final boolean atStart,
                                   STPInterface pane, String text, String newBlock) throws BadLocationException {
        String tag = TAG;
        addSectionHeading(lineNum, atStart, pane, text, newBlock, tag);
    }

    private static void addSectionHeading(final int lineNum,
                                          final boolean atStart,
                                          STPInterface pane,
                                          String text, String newBlock,
                                          String tag) throws BadLocationException {
        boolean nullText = ((text == null) || (text.length() == 0));
        boolean nullNewBlock = ((newBlock == null) || (newBlock.length() == 0));
        int insert, caret;
        // At the start, the heading goes before the line's text and the caret stays at that start.
        // Otherwise it goes at the line end and the caret lands past the terminator, on the new
        // line.
        if (atStart) {
            // insert at start of line
            insert = pane.getLineStart(lineNum);
            caret = insert;
        }
        else {
            insert = pane.getLineEndNoEOL(lineNum);
            caret = insert + pane.getTerminator().length();
        }

        // Produces "%% title" for a titled heading, followed by any newBlock text.
        if (!nullText) {
            tag += (" " + text);
        }
        if (!nullNewBlock) {
            tag += newBlock;
        }
        pane.insert(insert, tag);

        // try to get it to return to caret properly
        int cellEndEnd = insert + tag.length();
        if (atStart) {
            // At the start, the terminator goes after the heading so the original line text moves
            // down one line.
            insert += tag.length();
        }
        else {
            cellEndEnd += pane.getTerminator().length();
        }

        pane.insert(insert, pane.getTerminator());

        // make a place where we'll return the caret
        Position cellEnd = pane.getDocument().createPosition(cellEndEnd);
        pane.setCaretPosition(caret);

        ActionEvent event = new ActionEvent(pane.getActiveTextComponent(), 0, null);
        pane.getSmartIndentAction().actionPerformed(event);
        int blockStart = caret;
        String initialWhitespace = DocumentUtils.getInitialWhitespaceOnLine((BaseDocument) pane.getDocument(),
                                                                            blockStart);

        int current = pane.getLineFromPos(blockStart);
        int end = pane.getLineFromPos(cellEnd.getOffset());

        // Copies the heading line's indent onto each following line of the inserted block. This
        // keeps multi-line newBlock text aligned under the divider.
        if (initialWhitespace.length() > 0) {
            while (current < end) {
                pane.insert(pane.getLineStart(++current), initialWhitespace);
            }
        }

        pane.setCaretPosition(cellEnd.getOffset());

        // A bare "%%" gets a trailing space with the caret after it, ready for a title.
        if (TAG.equals(tag) && nullText && nullNewBlock) {
            // add a space after a bare divider
            pane.insert(pane.getCaretPosition(), " ");
        }
    }

    /**
     * Inserts a cell divider (user shortcut) at the line of the selection start: above the line if the
     * selection starts within its initial whitespace, below it otherwise.
     */
    private static void addCellDivider(final STPInterface pane) {
        try {
            final int start = pane.getSelectionStart();
            final int startLineNum = pane.getLineFromPos(start);
            pane.startBlockEdit();
            // test for being at the beginning or end of the line
            boolean withinWhitespace = DocumentUtils.isWithinInitialWhitespace((BaseDocument) pane.getDocument(), start);
            if (withinWhitespace) {
                addDivider(startLineNum, true, pane, null, null);
            }
            else {
                addDivider(startLineNum, false, pane, null, null);
            }
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
        finally {
            pane.endBlockEdit();
        }
    }

    /**
     * Makes sure that user's selection for cell range creation represents a cell range.
     * Only allows a cell start that is alone on the line to be preceded by no-cell text.
     */
    private static void defineCellSelection(STPInterface pane, TaggedLineManager lineManager) {
        try {
            // Element 0 is the line of the selection start and element 1 the line of the selection
            // end. All cell checks work on these two lines.
            int[] lineStartAndEnd = new int[]{pane.getLineFromPos(pane.getSelectionStart()), pane.getLineFromPos(pane.getSelectionEnd())};
            boolean cellStart = lineManager.isCellStart(lineStartAndEnd[0], false);
            boolean cellEnd = lineManager.isCellEnd(lineStartAndEnd[1]);
            pane.startBlockEdit();
            // see if we need to drop an end
            boolean onlySingleCellWithoutTitle = cellStart && !lineManager.isCellStart(lineStartAndEnd[0], true) && (lineManager.getNumCells() == 1); // only cell without %%
            if (!cellEnd || onlySingleCellWithoutTitle) {
                // place where there's no text or new text
                int pos = pane.getSelectionEnd();
                // if hits line start, then place sub-line-start for divider
                if (pos == pane.getLineStart(lineStartAndEnd[1])) {
                    addDivider(lineStartAndEnd[1], true, pane, null, null);
                }
                else {
                    addDivider(lineStartAndEnd[1], false, pane, null, null);
                }
            }
            if (cellStart && !onlySingleCellWithoutTitle) {
                // if there's already a cell there, put caret at end
                pane.setCaretPosition(pane.getLineEndNoEOL(lineStartAndEnd[0]));
            }
            else {
                // if there's no cell there, add one and put caret between dividers
                // places a title right at beginning of line to handle where it's placed before non-allowable text
                addDivider(lineStartAndEnd[0], true, pane, null, null);
            }
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
        finally {
            pane.endBlockEdit();
        }
    }

    /**
     * Adds descriptive text after the selected line's cell marker, taking care to insert any needed marker.
     */
    private static void insertCellTitle(STPInterface pane, TaggedLineManager lineManager) {
        try {
            pane.startBlockEdit();
            String cellTitle = SELECTION_MARK + TITLE_AND_DESCRIPTION + SELECTION_MARK;
            // test for being at the beginning or end of the line
            int offset = pane.getSelectionStart();
            int lineNum = pane.getLineFromPos(offset);
            boolean cellStart = lineManager.isCellStart(lineNum, true);

            // make sure we're right after the % or there will be a space
            if (cellStart) {
                String line = pane.getLineTextNoEOL(lineNum);
                int beginning = pane.getLineStart(lineNum);
                // Offset of the existing "%%" within the line. indexOf finds the first occurrence.
                int percentPercent = beginning + line.indexOf(TAG);
                // Guarantees a space after "%%" so the title starts at "%% ".
                if (line.indexOf(TAG + " ") == -1) {
                    pane.insert(percentPercent + TAG.length(), " ");
                }

                // compute the caret
                int caret = (TAG + " ").length() + percentPercent;
                // The title goes at the caret if the caret is already past "%% ". It is never
                // placed before it.
                caret = Math.max(offset, caret);

                // insert the text
                pane.insert(caret, cellTitle);
                selectMarkedTextAndSmartIndent(pane, caret);
            }
            else {
                addDivider(lineNum, DocumentUtils.isWithinInitialWhitespace((BaseDocument) pane.getDocument(), offset), pane, cellTitle, null);
                selectMarkedText(pane, offset);
            }
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
        finally {
            pane.endBlockEdit();
        }
    }

    /**
     * Inserts section title at the line start + %%% defined by TAG_WITHOUT_CELL_BREAK
     */
    private static void insertSectionTitleWithoutCell(STPInterface pane) {
        try {
            pane.startBlockEdit();
            String newText = SELECTION_MARK + TITLE_AND_DESCRIPTION + SELECTION_MARK;
            int offset = pane.getSelectionStart();
            int lineNum = pane.getLineFromPos(offset);
            String line = pane.getLineTextNoEOL(lineNum);
            // if the line is whitespace or caret is at the line start, insert at start
            boolean insertAtStart = (line == null) || isWhitespace(line) || (offset == pane.getLineStart(lineNum));
            addSectionHeading(lineNum, insertAtStart, pane, newText, null, TAG_WITHOUT_CELL_BREAK);
            selectMarkedText(pane, offset);
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
        finally {
            pane.endBlockEdit();
        }
    }

    /**
     * Inserts descriptive text at the beginning of the document with a cell marker after.
     * If the first cell already starts before the text cell, adds a blank third line with cell marker.
     */
    private static void insertDocumentTitle(STPInterface pane, TaggedLineManager lineManager) {
        // insert the title text at the beginning of the document
        try {
            pane.startBlockEdit();
            pane.insert(0, TAG + " " + SELECTION_MARK + DOCUMENT_TITLE + SELECTION_MARK + "\n");
            // add an empty cell marker if needed
            // a cell is needed if no cell marker fits within the first two lines
            boolean addEmptyCell = false;
            // Searches from offset 2, inside the just-inserted first line, so the title line
            // itself is not counted as the next cell.
            int nextCellStart = lineManager.getNextCellStart(TAG.length());
            if (nextCellStart == -1) {
                addEmptyCell = true;
            }
            else {
                // Lines 0 and 1 hold the new title and its text. Any non-blank line from 2 up to
                // the next cell start means that content would become part of the title cell, so a
                // bare "%%" is added to separate it.
                for (int i = 2; (i < nextCellStart) && !addEmptyCell; i++) {
                    addEmptyCell = !isWhitespace(pane.getLineText(i));
                }
            }
            if (addEmptyCell) {
                // The offset equals the length of the two inserted lines, so "%%" goes right after
                // them.
                pane.insert((TAG + " " + SELECTION_MARK + DOCUMENT_TITLE + SELECTION_MARK + "\n").length(), TAG + "\n");
            }

            //Next, select it
            selectMarkedText(pane, 0);
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
        finally {
            pane.endBlockEdit();
        }
    }

    /**
     * Inserts the default preformatted text code at beginning of offset line
     */
    private static void insertPreformattedText(STPInterface pane, TaggedLineManager lineManager) {
        insertBlockTextMarkup(pane, lineManager, "%  ", PREFORMATTED_TEXT);
    }

    /**
     * Inserts sample code at beginning of the offset line
     */
    private static void insertSampleCode(STPInterface pane, TaggedLineManager lineManager) {
        insertBlockTextMarkup(pane, lineManager, "%   ", SAMPLE_CODE);
    }

    private static void insertBlockTextMarkup(STPInterface pane, TaggedLineManager lineManager, String prefix, String text) {
        insertBlockTextMarkup(pane, lineManager, prefix, "", text);
    }

    private static void insertBlockTextMarkup(STPInterface pane, TaggedLineManager lineManager, String prefix, String postfix, String placeholderText) {
        final String prefixPlaceholder = SELECTION_MARK + placeholderText + SELECTION_MARK;
        try {
            pane.startBlockEdit();
            // get offset for dealing with multiple lines
            int caretOffset = pane.getSelectionStart();

            int caretLine = pane.getLineFromPos(caretOffset);
            int insertAt;
            String completeText;
            // Inside a run of "% " comment lines, or on a titled cell start, the block joins the
            // current cell. Otherwise a new "%%" section is created for it.
            if (isInFormattedBlock(pane, caretOffset, lineManager.getPrevCellStart(caretOffset)) || lineManager.isCellStart(caretLine, true)) { // if there's a divider before the caret, it doesn't work without an extra line
                // if text type boundary, then drop in
                String endWithNewlineIfNeeded = "";
                // With the caret in the leading whitespace of a non-title line, the block goes
                // above that line and ends with a newline to keep the line separate.
                if (!lineManager.isCellStart(caretLine, true) && DocumentUtils.isWithinInitialWhitespace((BaseDocument) pane.getDocument(), caretOffset)) {
                    insertAt = pane.getLineStart(caretLine);
                    endWithNewlineIfNeeded = "\n";
                }
                else {
                    insertAt = pane.getLineEndNoEOL(caretLine);
                    pane.insert(insertAt, "\n");
                    insertAt++;
                }

                //Determine the whitespace from the previous line:
                int prevLine = pane.getLineFromPos(insertAt) - 1;
                // Relies on there being a line above insertAt. At a line end, one was just
                // created. In the whitespace case, the formatted block's lines come first.
                assert prevLine >= 0: "There will be a previous line because we either inserted one above" +
                        "or we are NOT on a tag line and therefore we know that a previous tag line exists.";

                int prevLineOffset = pane.getLineStart(prevLine);

                String leadingWhitespace = DocumentUtils.getInitialWhitespaceOnLine((BaseDocument) pane.getDocument(), prevLineOffset);

                // Blank "% " lines surround the block so it renders as its own paragraph.
                completeText = "% \n" + prefix + prefixPlaceholder + postfix + "\n" + "% ";
                // Each line gets the previous line's indent. For example, "% \n% x" with "  "
                // becomes "  % \n  % x".
                completeText = getExpandedText(completeText, leadingWhitespace);
                completeText = completeText + endWithNewlineIfNeeded;
                pane.insert(insertAt, completeText);
            }
            else {
                // otherwise, add in a new section
                completeText = "\n% \n" + prefix + prefixPlaceholder + postfix + "\n" + "% ";
                addDivider(caretLine, DocumentUtils.isWithinInitialWhitespace((BaseDocument) pane.getDocument(), caretOffset), pane, null, completeText);
                insertAt = caretOffset;
            }

            selectMarkedText(pane, insertAt);
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
        finally {
            pane.endBlockEdit();
        }
    }

    private static void selectMarkedTextAndSmartIndent(STPInterface pane, int caret) throws BadLocationException {
        selectMarkedText(pane, caret);
        pane.getSmartIndentAction().actionPerformed(new ActionEvent(pane.getActiveTextComponent(), 0, null));
    }

    private static void selectMarkedText(STPInterface pane, int caret) throws BadLocationException {
        //Next, select it
        BaseDocument document = ((BaseDocument)pane.getDocument());

        FinderFactory.StringFwdFinder stringFwdFinder = new FinderFactory.StringFwdFinder(SELECTION_MARK, false);
        int firstCaretPosition = document.find(stringFwdFinder, caret, document.getLength());
        assert firstCaretPosition != -1 : "Did not find first instance of marker";
        // The search resumes one past the first mark so that the same "$%^" is not found twice.
        int secondCaretPosition = document.find(stringFwdFinder, firstCaretPosition + 1, document.getLength());
        assert secondCaretPosition != -1 : "Did not find second instance of marker";

        // Do the selection.
        pane.select(firstCaretPosition, secondCaretPosition);

        // Remove the remaining selection marks.
        pane.delete(secondCaretPosition, secondCaretPosition + SELECTION_MARK.length());
        // Once both marks are gone, the selection covers exactly the placeholder text that sat
        // between them.
        pane.delete(firstCaretPosition, firstCaretPosition + SELECTION_MARK.length());
    }

    private static String getExpandedText(String text, String leadingWhitespace) {
        // split drops trailing empty strings, so a text ending in "\n" loses that newline. The
        // templates used here end in "% ".
        String[] lines = text.split("\n");
        String ret = "";
        for(int i =0; i != lines.length; i++) {
            ret += leadingWhitespace + lines[i];
            if (i != (lines.length - 1)) {
                ret += "\n";
            }
        }
        return ret;
    }

    /**
     * puts all the current output into a single snapshot
     */
    private static void insertForceSnapshot(STPInterface pane) {
        int caret = pane.getCaretPosition();

        // try to place at end of line
        try {
            int caretLine = pane.getLineFromPos(caret);
            // The snapshot always goes on a new line after the current line's text. If the lookup
            // fails, the raw caret offset is used.
            caret = pane.getLineEndNoEOL(caretLine);
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }

        try {
            pane.startBlockEdit();
            // Only "snapnow;" sits between the marks. The leading newline lies inside the first
            // mark, so only the command is selected afterwards.
            pane.insert(caret, SELECTION_MARK + "\n" + FORCE_SNAPSHOT_TEXT + SELECTION_MARK);
            //Next, select it
            selectMarkedTextAndSmartIndent(pane, caret);
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
        finally {
            pane.endBlockEdit();
        }
    }

    /**
     * Either inserts or changes status for an element; pos is at beginning of link
     */
    private static void insertHyperlink(STPInterface pane, TaggedLineManager lineManager) {
        final String text = HYPERLINKED_TEXT_BEGINNING + HYPERLINKED_TEXT_END;
        final String prefix = " <";
        // With a selection, the URL goes before the user's text, which becomes the link label.
        // Without one, the placeholder supplies both the URL and the label.
        final String selectedPrefix = " <" + HYPERLINKED_TEXT_BEGINNING;
        final String postfix ="> ";
        insertTextMarkup(prefix, selectedPrefix, postfix, text, pane, lineManager);
    }

    /**
     * Either inserts or changes status for an element; pos is at beginning of link
     */
    private static void insertItalicText(STPInterface pane, TaggedLineManager lineManager) {
        final String text = ITALIC_INSERT_TEXT;
        insertTextMarkup(" _", "_ ", text, pane, lineManager);
    }

    private static void insertBoldText(STPInterface pane, TaggedLineManager lineManager) {
        final String text = BOLD_INSERT_TEXT;
        insertTextMarkup(" *", "* ", text, pane, lineManager);
    }

    private static void insertMonospacedText(STPInterface pane, TaggedLineManager lineManager) {
        final String text = MONO_INSERT_TEXT;
        insertTextMarkup(" |", "| ", text, pane, lineManager);
    }

    /**
     * This markup is for text that is not on it's own line.  It wraps highlighted text in the characters
     * specified and inserts the place holder text when nothing is selected.
     */
    private static void insertTextMarkup(String possiblePrefix, String selectedPrefix, String possiblePostfix, final String placeholderText, STPInterface pane, TaggedLineManager lineManager) {
        final boolean selectionPresent = !pane.isSelectionEmpty();
        // The marks sit inside the markup characters, so after insertion only the text between
        // them is selected.
        String prefix = selectionPresent ? selectedPrefix + SELECTION_MARK : possiblePrefix + SELECTION_MARK;
        String postfix = SELECTION_MARK + possiblePostfix;

        try {
            pane.startBlockEdit();

            // get offset for dealing with multiple lines
            int caretOffset = pane.getSelectionStart();
            int caretEndOffset = pane.getSelectionEnd();

            int caretLine = pane.getLineFromPos(caretOffset);

            // Make sure this works with initial whitespace
            if (isInFormattedBlock(pane, caretOffset, lineManager.getPrevCellStart(caretOffset))) {
                //We want to be after the initial whitespace and after the % sign.
                int firstNonWhitespacePos = pane.getFirstNonWhitespace(caretLine) + "% ".length();

                //Bounded by the end of the line.  If there is not enough room for the % and the space, then it will not be present
                firstNonWhitespacePos = Math.min(firstNonWhitespacePos, pane.getLineEndNoEOL(caretLine));

                caretOffset = Math.max(caretOffset, firstNonWhitespacePos);
            }

            //Shift the start and end to exclude whitespace.
            while((caretOffset < caretEndOffset) && Character.isWhitespace(pane.getCharAt(caretOffset))) {
                caretOffset++;
            }
            while((caretEndOffset > caretOffset) && Character.isWhitespace(pane.getCharAt(caretEndOffset - 1))) {
                caretEndOffset--;
            }

            // Make sure this works with initial whitespace
            if (isInFormattedBlock(pane, caretEndOffset, lineManager.getPrevCellStart(caretEndOffset))) {
                //We want to be after the initial whitespace and after the % sign.
                int firstNonWhitespacePos = pane.getFirstNonWhitespace(caretLine) + "% ".length();

                caretEndOffset = Math.max(caretEndOffset, firstNonWhitespacePos);
            }

            //If the text already follows whitespace, drop the leading space of the prefix.
            if (prefix.startsWith(" ") && caretOffset > 0 && Character.isWhitespace(pane.getCharAt(caretOffset - 1))) {
                prefix = prefix.substring(1);
            }
            //If the text is already followed by whitespace, drop the trailing space of the postfix.
            if (postfix.endsWith(" ") && caretEndOffset < pane.getLength() && Character.isWhitespace(pane.getCharAt(caretEndOffset))) {
                postfix = postfix.substring(0, postfix.length() - 1);
            }

            //Update the selection - this is the simplest way to mark that selection for when we select the text
            //again after insertion
            pane.setSelectionStart(caretOffset);
            pane.setSelectionEnd(caretEndOffset);

            int caretLineForStart = pane.getLineFromPos(caretOffset);
            int startCellStart = lineManager.getPrevCellStart(caretOffset);
            int endCellStart = lineManager.getPrevCellStart(caretEndOffset);
            final int markStart = caretOffset;

            // The selection lies within one cell and both ends are in formatted comment text, so
            // wrapping in place is enough.
            if (startCellStart == endCellStart && isInFormattedBlock(pane, markStart, startCellStart) && isInFormattedBlock(pane, caretEndOffset, endCellStart)) {

                //We are already in a paragraph.
                if (selectionPresent) {
                    pane.insert(markStart, prefix);
                    // The end offset is shifted by the prefix just inserted before it.
                    pane.insert(caretEndOffset + prefix.length(), postfix);
                } else {
                    pane.insert(markStart, prefix + placeholderText + postfix);
                }
            } else {
                //We need to create a new paragraph and move the selection into that paragraph.

                //Are we already indented per the norm for paragraphs?
                if (isInFormattedBlock(pane, markStart, lineManager.getPrevCellStart(markStart))) {
                    //Place the caret at the start of the first text block.
                    pane.setSelectionStart(markStart);
                    pane.insert(markStart, prefix);
                } else {
                    // A new "%%\n% " paragraph already supplies the space, so the prefix's own
                    // leading space is dropped.
                    if (prefix.startsWith(" ")) {
                        prefix = prefix.substring(1);
                    }
                    String insertTxt = "%%\n%";
                    insertTxt += " " + prefix;

                    String lineText = pane.getLineTextNoEOL(caretLineForStart);

                    // if not at line start and the selection does not cover the line, start on a new line
                    if (!lineText.equals("") &&
                        ((pane.getSelectedText() != null) || (pane.getSelectionStart() != pane.getLineStart(caretLineForStart))) &&
                        ((pane.getSelectedText() == null) || (pane.getSelectedText().indexOf(lineText) == -1))) {
                        pane.insert(markStart, "\n");
                        caretOffset++;
                    }
                    EditorViewUtils.insertAndSmartIndent(pane, insertTxt, caretOffset);
                }

                //Make all subsequent lines a text paragraph:
                for (int line = pane.getLineFromPos(pane.getSelectionStart()) + 1; line <= pane.getLineFromPos(pane.getSelectionEnd());) {
                    int lineStart = pane.getLineStart(line);
                    int firstNonSpace = pane.getFirstNonWhitespace(line);
                    int insert = Math.max(lineStart, firstNonSpace);

                    // don't put a tag if the line begins with a % already
                    if (!isInFormattedBlock(pane, insert, lineManager.getPrevCellStart(insert))) {
                        pane.insert(insert, "% ");
                    }
                    line++;
                }
                // add for boundaries too
                String finalPostfix = selectionPresent ? postfix : placeholderText + postfix;
                pane.insert(pane.getSelectionEnd(), finalPostfix);
            }
            // The search starts at markStart, which lies before every inserted mark, so both marks
            // are found.
            selectMarkedText(pane, markStart);

        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
        finally {
            pane.endBlockEdit();
        }
    }

    /**
     * Exactly like insertTextMarkup(prefix, selectedPrefix, postfix, placeholder, pane, lineManager) with prefix == selectedPrefix
     */
    private static void insertTextMarkup(String prefix, String postfix, final String placeholderText, STPInterface pane, TaggedLineManager lineManager) {
        insertTextMarkup(prefix, prefix, postfix, placeholderText, pane, lineManager);
    }

    private static void insertBulletedList(STPInterface pane, TaggedLineManager lineManager) {
        insertBlockTextMarkup(pane, lineManager, "% * ", BULLETED_LIST);
    }

    private static void insertTexEquation(STPInterface pane, TaggedLineManager lineManager) {
        insertBlockTextMarkup(pane, lineManager, "% $$", "$$", TEX_EQ);
    }

    private static void insertHtmlMarkup(STPInterface pane, TaggedLineManager lineManager) {
        insertBlockTextMarkup(pane, lineManager, "% <html>\n% ", "\n% </html>", HTML_MARKUP);
    }

    private static void insertImage(STPInterface pane, TaggedLineManager lineManager) {
        insertBlockTextMarkup(pane, lineManager, "% <<", ">>", IMAGE);
    }

    private static void insertLatexMarkup(STPInterface pane, TaggedLineManager lineManager) {
        insertBlockTextMarkup(pane, lineManager, "% <latex>\n% ", "\n% </latex>", LATEX_MARKUP);
    }

    private static void insertInlineMath(STPInterface pane, TaggedLineManager lineManager) {
        insertTextMarkup(" $", "$ ", INLINE_MATH_TEXT, pane, lineManager);
    }

    private static void insertNumberedList(STPInterface pane, TaggedLineManager lineManager) {
        insertBlockTextMarkup(pane, lineManager, "% # ", NUMBERED_LIST);
    }

    /**
     * Place caret at start of current cell and roll down the page or place caret at start of next cell;
     * whichever is farther down the page.
     */
    private void nextCell() {
        try {
            int caret = fSyntaxTextPane.getCaretPosition();
            int lineNumOfCell = fLineManager.getNextCellStart(caret);
            // scroll down a whole page if possible
            scrollDownToShowCell(lineNumOfCell, fSyntaxTextPane, fLineManager);
        }
        catch (BadLocationException ble) {
            Log.logException(ble);
        }
    }

    /**
     * Scrolls toward bottom of document past the current cell and attempts to get the cell at the offset line
     * as near to the bottom of the page as possible.  Will place caret at end of document if no place to scroll.
     *
     * @param lineNumOfCell offested from beginning of document; -1 is invalid, and returns silently
     */
    private static void scrollDownToShowCell(int lineNumOfCell, STPInterface pane, TaggedLineManager lineManager) throws BadLocationException {
        // -1 means no cell. Lines past the end are ignored too.
        if ((lineNumOfCell == -1) || (lineNumOfCell >= pane.getNumLines())) {
            return;
        }

        // From here the value is a document offset, not a line number. It becomes the caret
        // position and the top edge of the scroll.
        lineNumOfCell = DocumentUtils.getLineStartAfterWhitespace((BaseDocument) pane.getDocument(), lineNumOfCell);

        // scroll down a whole page if possible; to bottom of document if not
        int nextCellLine = lineManager.getNextCellStart(lineNumOfCell);

        // drop-out handling is to do whole file if no next cell
        if ((nextCellLine == -1) || (nextCellLine >= pane.getNumLines())) {
            // With no following cell, the region runs to the last line.
            nextCellLine = pane.getNumLines() - 1;
        }

        int startPos = lineNumOfCell;
        int endPos = pane.getLineStart(nextCellLine);

        scroll(false, startPos, endPos, pane);
    }

    /**
     * Place caret at start of current cell and roll up the page or place caret at start of last cell;
     * whichever is farther up the page.  If current cell doesn't begin the page but the page is scrolled
     * fully down, the last cell is selected.  The last cell is as big as possible without exceeding the page,
     * with preference for leaving it just barely above the bottom of the page
     */
    private void prevCell() {
        try {
            // find cell edges
            int caret = fSyntaxTextPane.getCaretPosition();

            int boundedCell = fLineManager.getPrevCellStart(caret);
            int lineNumOfCell = -1;
            if (boundedCell >= 0) {
                lineNumOfCell = DocumentUtils.getLineStartAfterWhitespace((BaseDocument) fSyntaxTextPane.getDocument(), boundedCell);
                // deal with situation where bounded cell edge is at caret
                if (lineNumOfCell == caret) {
                    lineNumOfCell = -1;
                    // back off
                    if (caret >= 1) {
                        boundedCell = fLineManager.getPrevCellStart(caret - 1);
                        if (boundedCell >= 0) {
                            lineNumOfCell = DocumentUtils.getLineStartAfterWhitespace((BaseDocument) fSyntaxTextPane.getDocument(), boundedCell);
                        }
                        else if (fSyntaxTextPane.getLineStart(0) != caret) {
                            lineNumOfCell = DocumentUtils.getLineStartAfterWhitespace((BaseDocument) fSyntaxTextPane.getDocument(), 0);
                        }
                    }
                }
            }
            else if (fSyntaxTextPane.getLineStart(0) != caret) {
                lineNumOfCell = DocumentUtils.getLineStartAfterWhitespace((BaseDocument) fSyntaxTextPane.getDocument(), 0);
            }
            if (lineNumOfCell == -1) {
                // end of cells
                return;
            }

            // scroll down a whole page if possible; to bottom of document if not
            int nextCellLine = fLineManager.getNextCellStart(lineNumOfCell);
            // drop-out handling is to do whole file if no next cell
            if ((nextCellLine == -1) || (nextCellLine >= fSyntaxTextPane.getNumLines())) {
                nextCellLine = fSyntaxTextPane.getNumLines() - 1;
            }

            int startPos = lineNumOfCell;
            int endPos = fSyntaxTextPane.getLineStart(nextCellLine);
            scroll(true, startPos, endPos, fSyntaxTextPane);
        }
        catch (BadLocationException ble) {
            Log.logException(ble);
        }
    }

    // positions start and end boundaries as "top edge" and "bottom edge" of scroll window
    private static void scroll(boolean moveUp, int startPos, int endPos, STPInterface syntaxTextPane) {
        final int percFromTop;
        // The default puts the caret one line height from the top. For example, a 15 px line in a
        // 600 px view gives 2 percent.
        int perc = (int) (100.0 * syntaxTextPane.getLineHeight() / syntaxTextPane.getExtentBounds().getHeight());
        try {
            Rectangle startPosition = syntaxTextPane.modelToView(startPos);
            Rectangle endPosition = syntaxTextPane.modelToView(endPos);
            Rectangle cellPlace = new Rectangle(startPosition.createUnion(endPosition).getBounds());
            Rectangle vBounds = syntaxTextPane.getExtentBounds();
            // If the whole cell already fits in the view, only the caret moves and no scrolling
            // happens.
            if (vBounds.contains(cellPlace)) {
                syntaxTextPane.setCaretPosition(startPos);
                JumpList.checkAddEntry(syntaxTextPane.getActiveTextComponent());
                return;
            }
            else {
                if (cellPlace.height < vBounds.height) {
                    if (moveUp) {
                        // Moving up, a cell smaller than the view is placed so that it ends near
                        // the bottom. For example, a 300 px cell in a 600 px view puts the caret
                        // at 50 percent.
                        perc = (int) (100.0 * (1.0 - cellPlace.getHeight() / vBounds.getHeight()));
                    }
                }
            }
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
        syntaxTextPane.setCaretPosition(startPos);
        JumpList.checkAddEntry(syntaxTextPane.getActiveTextComponent());

        percFromTop = perc;
        Runnable cursorScrollRunnable = new Runnable() {
            public void run() {
                syntaxTextPane.setCursorPercentFromTop(percFromTop);
            }
        };
        // The scroll runs after the caret move has been processed.
        SwingUtilities.invokeLater(cursorScrollRunnable);
    }

    /**
     * creates a popup with the demo options on it
     */
    private static void showCellModeDemos(Component showPoint) {
        Action[] actions = new Action[]{new DemoAction(showPoint, DemoAction.RAPID_ITERATION),
                                        new DemoAction(showPoint, DemoAction.PUBLISH),
                                        new DemoAction(showPoint, DemoAction.DOCUMENTATION)};
        // now that we've added the actions, show them
        ScrollablePopupList popup = new ScrollablePopupList(actions);
        popup.showPopup(showPoint, 0, showPoint.getHeight());
    }

    public static class DemoAction extends MJAbstractAction implements CompletionObserver {
        private final Component iErrorComp;
        private final int iType;
        public static final int RAPID_ITERATION = 0;
        public static final int PUBLISH = 1;
        public static final int DOCUMENTATION = 2;
        public static final int LIVE_SCRIPT = 3;
        public static final int LIVE_FUNCTION = 4;
        public static final int ABOUT_LIVE_EDITOR = 5;

        // Constructor
        public DemoAction(Component errorComp, int type) {
            // Only the six constants are accepted. They are also indexes into HYPERLINK_ALT_TEXT.
            assert ((type == RAPID_ITERATION) ||
                    (type == PUBLISH) ||
                    (type == DOCUMENTATION) ||
                    (type == LIVE_SCRIPT) ||
                    (type == LIVE_FUNCTION) ||
                    (type == ABOUT_LIVE_EDITOR));

            iType = type;
            if (iType == RAPID_ITERATION) {
                setName(EditorUtils.lookup("toolbar.CodepadDemoRapidIteration"));
            } else if (iType == PUBLISH) {
                setName(EditorUtils.lookup("toolbar.CodepadDemoPublish"));
            } else if (iType == DOCUMENTATION) {
                setName(EditorUtils.lookup("toolbar.CodepadDemoDoc"));
            } else if (iType == LIVE_SCRIPT) {
                setName(EditorUtils.lookup("toolbar.CodepadLiveScript"));
            } else if (iType == LIVE_FUNCTION) {
                setName(EditorUtils.lookup("toolbar.CodepadLiveFunction"));
            } else if (iType == ABOUT_LIVE_EDITOR) {
                setName(EditorUtils.lookup("toolbar.CodepadAboutLiveEditor"));
            }

            if (iType == RAPID_ITERATION || iType == PUBLISH) {
                setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/demotypeVideoSm.gif")));
            } else {
                setButtonOnlyIcon(CommonIcon.HELP.getIcon());
            }

            // save the error component
            iErrorComp = errorComp;
        }

        public void actionPerformed(ActionEvent e) {
            if (iType == RAPID_ITERATION) {
                EditorUtils.getMatlab().evalConsoleOutput("web('http://www.vendor.example/videos/rapid-code-iteration-using-cells-101579.html','-browser')", this);
            } else if (iType == PUBLISH) {
                EditorUtils.getMatlab().evalConsoleOutput("web('http://www.vendor.example/videos/publishing-matlab-code-from-the-editor-101570.html','-browser')", this);
            } else if (iType == DOCUMENTATION) {

                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "helptargets"), "matlabenvironment_cellmodeintro");
            } else if (iType == LIVE_SCRIPT) {
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "helptargets"), "create_live_scripts");
            } else if (iType == LIVE_FUNCTION) {
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "helptargets"), "create_live_functions");
            } else if (iType == ABOUT_LIVE_EDITOR){
                EditorUtils.getMatlab().evalConsoleOutput("web('https://www.vendor.example/products/matlab/live-editor.html?s_tid=pl_ml_editor_banner01','-browser')", this);
            }
        }

        public void completed(int status, Object data) {
            // if there was an error
            if (Matlab.getExecutionStatus(status) != 0 && data instanceof String) {
                // show the error message
                DialogFactory.showErrorMessage(iErrorComp, ((String)data));
            }
        }
    }

    /**
     * Shows all the CellTitles This is used to display the CellTitle as popup menu items
     * @param showPoint The component that the popup was created on
     */
    private void showCellTitles(Component showPoint) {
        int[] possibleCellStartLines = getExplicitCellStartLines();
        Object[] cellTitles = getCellTitles(possibleCellStartLines);
        PopupCallback callback = new PopupCallback();
        Action[] actions;
        if (cellTitles.length == 0) {
            // With no titled cells, the popup shows a single entry using the callback's default
            // label.
            actions = new Action[]{new PopupAction(callback)};
        } else {
            //Add additional Actions to the list:
            actions = new Action[cellTitles.length];
            for(int i = 0; i < cellTitles.length; i++)
            {
                String cellTitle = cellTitles[i].toString();
                actions[i] = new PopupAction(callback, cellTitle, GOTO_SECTION_PREFIX + ":" + cellTitle, possibleCellStartLines[i]);
            }
        }
        // now that we've added the actions, show them
        ScrollablePopupList poplist = new ScrollablePopupList(actions);
        poplist.showPopup(showPoint, 0, showPoint.getHeight());
    }

    /**
     * Generates a list of {@link PopupAction} for each cell & section in the current document
     * @return A list of popup actions
     */
    public List<Action> getGoToCellActions() {
        int[] possibleCellStartLines = getExplicitCellStartLines();
        Object[] cellTitles = getCellTitles(possibleCellStartLines);
        List<Action> results = new ArrayList<Action>();
        PopupCallback callback = new PopupCallback();
        for(int i =0; i < cellTitles.length; i++)
        {
            String cellTitle = cellTitles[i].toString();
            results.add(new PopupAction(callback, cellTitle, GOTO_SECTION_PREFIX + ":" + cellTitle, possibleCellStartLines[i]));
        }
        return results;
    }

    /**
     * Callback interface for {@link PopupAction}
     */
    private class PopupCallback implements PopupAction.Callback{
        /**
         * Goes to the specified line.
         *
         * @param lineNumber A line number
         */
        public void gotoLine(int lineNumber) {
            // Popup lines are zero-based document lines. goToLine receives them plus one.
            fContainer.goToLine(lineNumber+1);
        }

        /**
         * Should request focus to the underlying Component
         */
        public void requestFocusInPane() {
            fSyntaxTextPane.requestFocus();
        }

        /**
         * @return Label to use, if there is no other label.
         */
        public String getDefaultLabel() {
            return EditorUtils.lookup("toolbar.CodepadNoCells");
        }
    }

    public int[] getExplicitCellStartLines() {
        return fLineManager.getLinesWithTitles();
    }

    public Object[] getCellTitles(int[] startLines) {
        List<Object> titleList = new ArrayList<Object>();
        //Get and set the title for each of the cells and store
        int numCells = 1;
        // numCells counts only untitled cells, so the untitled ones are numbered 1, 2, ...
        // regardless of titled cells between them.
        for (int i = 0; i != startLines.length; i++) { // form title out of first line with words after %%
            String cellLine;
            try {
                cellLine = fSyntaxTextPane.getLineText(startLines[i]).trim();
                boolean added = false;
                // "%%" followed by non-blank text uses that text. A bare "%%" or a "%%%" line
                // whose remainder is empty gets an untitled name.
                if (cellLine.startsWith(TAG + " ")) { // prefer use of descriptive title text
                    String title = cellLine.substring(TAG.length()).trim();
                    added = title.length() > 0;
                    if (added) {
                        titleList.add((title));
                    }
                }
                if (!added) {
                    // add the untitled cell object
                    titleList.add(getUntitledCellObject(numCells++));
                }
            }
            catch (BadLocationException e) {
                Log.logException(e);
            }
        }
        return titleList.toArray();
    }

    /**
     * Creates an Untitled Cell Object for the given cell number
     *
     * @param cellNum A cell number.
     * @return An untitled Cell Object
     */
    private static Object getUntitledCellObject(int cellNum) {
        String name = MessageFormat.format(EditorUtils.lookup("codepad.untitledName"), cellNum);
        return new UntitledCellObject(name, cellNum);
    }

    // used for the title of an untitled cell - a display name and a number decided by order;
    // iIndex stores the untitled section number
    private static class UntitledCellObject implements Comparable {
        private String iName;

        private int iIndex;

        UntitledCellObject(String name, int index) {
            iName = name;
            iIndex = index;
        }

        public String toString() {
            return iName;
        }

        public int compareTo(Object o) {
            if (o instanceof String) {
                return toString().compareTo((String) o);
            }
            else if (o instanceof UntitledCellObject) {
                // Untitled cells order by number. Comparison with a String uses the display name.
                return iIndex - ((UntitledCellObject) o).iIndex;
            }
            return 0;
        }

        public boolean equals(Object o) {
            if (o instanceof UntitledCellObject) {
                return iName.equals(((UntitledCellObject) o).iName) && (iIndex == ((UntitledCellObject) o).iIndex);
            }
            else {
                return super.equals(o);
            }
        }


        public int hashCode() {
            // Hashes only the name. This is consistent with equals, since equal objects have equal
            // names.
            return this.iName.hashCode();
        }
    }

    private static boolean isWhitespace(final String text) {
        return StringUtils.isWhitespace(text);
    }

    /**
     * returns whether the caret is at a numeric value
     */
    public static boolean atNumericValue(STPInterface pane) {
        return numericSelection(false, pane);
    }

    /**
     * looks to see if the selection is numeric; if 'select', then makes this the new selection
     */
    private static boolean numericSelection(boolean select, STPInterface pane) {
        int start = pane.getSelectionStart();
        int end = pane.getSelectionEnd();
        final int pDocLen = pane.getLength();
        try {
            // scan for the beginning and ending of a selection
            while (end < pDocLen && isNumeric(pane.getTextStartEnd(start, end + 1))) {
                end++;
            }
            // Then grows leftward the same way. A caret placed inside "12.5" still yields the full
            // "12.5".
            while (start > 0 && isNumeric(pane.getTextStartEnd(start - 1, end))) {
                start--;
            }
            if (start == end) {
                return false;
            }
            String number = pane.getTextStartEnd(start, end);
            // A lone "." passes isNumeric so the scan can cross decimal points. It is rejected
            // here as a final value.
            if (number.equals(".") || !isNumeric(number)) {
                return false;
            }
            if (select) {
                pane.select(start, end);
            }
            return true;
        }
        catch (BadLocationException ble) {
            return false;
        }
    }

    /**
     * does the non-locale-specific numeric test
     */
    private static boolean isNumeric(String text) {
        // "." alone counts as numeric so the scan in numericSelection can extend through "3."
        // toward "3.5".
        if (text.equals(".")) {
            return true;
        }
        ParsePosition parsePosition = new ParsePosition(0);
        Number number = NUMERIC_FORMAT.parse(text, parsePosition);
        // Only a parse that consumes the entire text counts. "12a" parses 12 but stops at index 2,
        // so it is not numeric.
        return (number != null) && (parsePosition.getIndex() == text.length());
    }

    /**
     * Increments the selected number
     */
    private void incrementNumber() {
        if (numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_ADD);
        }
    }

    /**
     * Decrements the selected number
     */
    private void decrementNumber() {
        if (numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_SUBTRACT);
        }
    }

    /**
     * Multiplies the selected number
     */
    private void multiplyNumber() {
        if (numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_MULTIPLY);
        }
    }

    /**
     * Divides the selected number
     */
    private void divideNumber() {
        if (numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_DIVIDE);
        }
    }

    /**
     * does the work of modifying the offset number
     * operations: KeyEvent.VK_ADD, KeyEvent.VK_SUBTRACT, KeyEvent.VK_MULTIPLY, KeyEvent.VK_DIVIDE
     */
    private void tweakNumber(int operation) {
        String numericText = fSyntaxTextPane.getSelectedText();
        double number;
        try {
            // The selection was just set by numericSelection(true, ...), so it is a run the
            // US-format parser accepts.
            number = NUMERIC_FORMAT.parse(numericText).doubleValue();
        }
        catch (ParseException pe) {
            return;
        }
        try {
            double incr;
            if ((operation == KeyEvent.VK_ADD) || (operation == KeyEvent.VK_SUBTRACT)) {
                incr = fActionManager.getIncrementValue();
            }
            else {
                incr = fActionManager.getMultiplyValue();
            }

            // do the operation
            if ((operation == KeyEvent.VK_ADD) || (operation == KeyEvent.VK_SUBTRACT)) {
                if (operation == KeyEvent.VK_ADD) {
                    number += incr;
                }
                else {
                    number -= incr;
                }
            }
            else {
                if (operation == KeyEvent.VK_MULTIPLY) {
                    number *= incr;
                }
                else {
                    number /= incr;
                }
            }

            // put the new number back in
            int selectionStart = fSyntaxTextPane.getSelectionStart();
            String formattedNumber = NUMERIC_FORMAT.format(number);
            fSyntaxTextPane.startBlockEdit();
            try {
                // Replace and reselect happen in one block edit, so undo restores the original
                // number in one step. The new selection covers the new text so repeated presses
                // keep tweaking the same number.
                fSyntaxTextPane.replace(selectionStart, fSyntaxTextPane.getSelectionEnd(), formattedNumber);
                fSyntaxTextPane.select(selectionStart, selectionStart + formattedNumber.length());
            }
            finally {
                fSyntaxTextPane.endBlockEdit();
            }

            // re-evaluate the current cell
            evalForActiveFile(false, false);
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    private void setShowHighlightedLines(boolean showHighlightedLines) {
        fLineManager.setShowHighlightedLines(showHighlightedLines);
    }

    private void setShowCellDividers(boolean showCellDividers) {
        fLineManager.setShowCellDividers(showCellDividers);
    }

    private static boolean isInFormattedBlock(STPInterface pane, final int startPos, final int prevCellStart) {
        try {
            int line = pane.getLineFromPos(startPos);
            // Checks every line from just after the previous cell start through the position's
            // line. With prevCellStart -1 the check starts at line 0.
            int first = prevCellStart + 1;
            //Make sure all the lines between the prevCellStart and this line are preformatted
            if (first > line) {
                return false;
            }
            for(int i = first; i <= line; i++) {
                String currentLine = pane.getLineText(i).trim();
                //Make sure the line starts with "% " or "%"
                if(!currentLine.startsWith("% ") && !currentLine.equals("%")) {
                    return false;
                }
            }
            //If all the lines were properly commented - return true.
            return true;
        } catch(final BadLocationException ble) {
            Log.logException(ble);
            return false;
        }
    }

    public static TaggedLineManager getLineManager(STPInterface pane, @Nullable CodepadActionManager codepadActionManager) {
        // This overload builds its own HighlighterManager for panes that have no Codepad.
        return getLineManager(pane, codepadActionManager, new HighlighterManager((BaseDocument) pane.getDocument()));
    }

    private static TaggedLineManager getLineManager(STPInterface pane, @Nullable CodepadActionManager codepadActionManager, final HighlighterManager highlighterManager) {
        return new TaggedLineManager(pane, codepadActionManager, CodepadOptions.isCodepadHighlightingOn(), CodepadOptions.isCodeDividersOn(), highlighterManager);
    }

    /**
     * The heart of this class - this manages the lines and offsets that the codepad mode is
     * tracking.  It tracks changes to the document, including undo/redo, and fastTyping.  It
     * also handles the caret movement in codepad mode.
     */
    public static class TaggedLineManager {
        private boolean fShowHighlightedLines;

        private boolean fShowCellDividers;

        private DocumentListener fDocumentListener;

        private CodepadCaretListener fCaretListener;

        private boolean fDisableHighlightRecalc;

        private STPInterface fPane;

        private CodepadActionManager fActionManager;

        private BaseDocumentCellInfo fCellInfo;
        private final HighlighterManager fHighlighterManager;
        private final RedrawTimer fUpdateTimer = new RedrawTimer(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                doRedraw();
            }
        });

        public EditorHighlighter.HighlighterUpdateListener fHighlighterUpdateListener;

        private TaggedLineManager(STPInterface pane, CodepadActionManager actionManager, boolean showHighlightedLines, boolean showCellDividers, final HighlighterManager highlighterManager) {
            fDocumentListener = new CodepadDocumentListener();
            fCaretListener = new CodepadCaretListener();
            fPane = pane;
            fActionManager = actionManager;

            fShowHighlightedLines = showHighlightedLines;
            fShowCellDividers = showCellDividers;

            fHighlighterManager = highlighterManager;
            fHighlighterUpdateListener = new EditorHighlighter.HighlighterUpdateListener() {
                public void highlightsUpdated() {
                    //Ask the RedrawTimer to fire as soon as it can
                    fUpdateTimer.fire();
                }
            };
            fHighlighterManager.addHighlighterUpdateListener(fHighlighterUpdateListener);

            // Listeners and cell info exist only while Codepad is on. They are created and dropped
            // by codepadTurnedOn and codepadTurnedOff.
            if (sCodepadOn) {
                codepadTurnedOn();
            }
        }

        private void updateEvaluateButtonsState() {
            // run this on the event dispatch thread to ensure thread safety for updating
            // the UI based to the backing data.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    if (fActionManager != null && fCellInfo != null) {
                        fActionManager.updateEvaluateCellActions(sCodepadOn);
                    }
                }
            });
        }

        /**
         * @return The HighlighterManager
         */
        public HighlighterManager getHighlighterManager() {
            return fHighlighterManager;
        }

        /**
         * Removes all listeners and releases the pane and the highlighter manager.
         * Should only be called once to tear the system down.
         */
        void cleanup() {
            // Stops the timer and detaches listeners before the pane reference is dropped, so no
            // redraw fires against a null pane.
            codepadTurnedOff();
            fPane = null;
            fActionManager = null;
            fHighlighterManager.dispose();
        }

        private void doRedraw() {
            drawAreas(this, fPane);
            if (sCodepadOn) {
                // Keeps the cached current cell in step with the caret after each redraw.
                assert(fCellInfo != null): "Should have a valid cell info object";
                if (isCaretValid()) {
                    // Called only to keep the current cell info up to date
                    fCellInfo.storeCurrentCell(fPane.getCaretPosition());
                }
            }
        }

        private void codepadTurnedOn() {
            fPane.getDocument().addDocumentListener(fDocumentListener);
            fPane.addCaretListener(fCaretListener);
            // A fresh cell info object is built on every turn-on, so it reflects edits made while
            // the mode was off.
            fCellInfo = new BaseDocumentCellInfo((BaseDocument) fPane.getDocument());
        }

        private void codepadTurnedOff() {
            fUpdateTimer.stop();
            fPane.getDocument().removeDocumentListener(fDocumentListener);
            fPane.removeCaretListener(fCaretListener);
            fCellInfo = null;
        }

        private void codepadModeToggled() {
            if (sCodepadOn) {
                codepadTurnedOn();
            } else {
                codepadTurnedOff();
            }
            drawAreas(this, fPane);
        }

        void setDisableHighlightRecalc(final boolean disableHightRecalc) {
            fDisableHighlightRecalc = disableHightRecalc;
        }

        boolean isHighlightRecalcDisabled() {
            return fDisableHighlightRecalc;
        }

        int[] getHighlightedLines() {
            if (!sCodepadOn) {
                // Off mode highlights nothing. The same applies to the other getters below, which
                // return empty arrays.
                return ArrayUtils.EmptyPrimitives.INT;
            }
            assertCodepadOn();
            // A document that is one implicit cell, with no dividers, has no highlighted range.
            int[] lineRange = fCellInfo.isOneImplicitCell() ? null : getLineRange();
            return (lineRange != null) ? createLinesFromRange(lineRange[0], lineRange[1]) : ArrayUtils.EmptyPrimitives.INT;
        }

        void setShowHighlightedLines(boolean showHighlightedLines) {
            final boolean oldValue = fShowHighlightedLines;
            fShowHighlightedLines = showHighlightedLines;
            updateAreasIfChanged(oldValue, showHighlightedLines);
        }

        void setShowCellDividers(boolean showCellDividers) {
            final boolean oldValue = fShowCellDividers;
            fShowCellDividers = showCellDividers;
            updateAreasIfChanged(oldValue, showCellDividers);
        }

        private void updateAreasIfChanged(final boolean oldValue, final boolean newValue) {
            if(oldValue != newValue) {
                drawAreas(this, fPane);
            }
        }

        boolean getShowHighlightedLines() {
            return fShowHighlightedLines;
        }

        boolean getShowCellDividers() {
            return fShowCellDividers;
        }

        /**
         * @param line The line to test.
         * @param withTitle Whether to only consider cell starts with titles.
         * @return If the line is a start for a block of text
         */
        public boolean isCellStart(int line, boolean withTitle) {
            assertCodepadOn();
            int[] lines = withTitle ? getLinesWithTitles() : getCellStartLines();
            // Binary search assumes the start and title line arrays are sorted ascending.
            return Arrays.binarySearch(lines, line) >= 0;
        }

        /**
         * @param line The line to test.
         * @return If the line is an end for a block of text
         */
        public boolean isCellEnd(int line) {
            assertCodepadOn();
            int offset = Utilities.getRowStartFromLineOffset(fCellInfo.getDocument(), line);
            int[] cellStarts = fCellInfo.getStartAndEndOfCell(offset);
            // True only when the cell containing the line ends on that same line.
            return cellStarts != null && cellStarts[1] == line;
        }


        /**
         * @param caretPosition
         * The offset of the document to return a previous cell.
         * @return The line number for the start of the previous cell.
         * -1 if there is no such cell.
         */
        public int getPrevCellStart(int caretPosition) {
            assertCodepadOn();
            return fCellInfo.getPrevCellStartLine(caretPosition);
        }

        /**
         * @param caretPosition the offset of the document to return a next cell.
         * @return The next block start that occurs after the caretPosition. - Return < 0 if no such block exists
         */
        public int getNextCellStart(int caretPosition) {
            assertCodepadOn();
            return fCellInfo.getNextCellStartLine(caretPosition);
        }

        private void assertCodepadOn() {
            assert (sCodepadOn) : "Should only be called if Codepad is on.";
            assert(fCellInfo != null): "Should have a valid cell info object";
        }

        public int getNumCells() {
            return getCellStartLines().length;
        }

        int[] getCellStartLines() {
            return sCodepadOn ? fCellInfo.getAllCellStarts() : ArrayUtils.EmptyPrimitives.INT;
        }

        int[] getAllCellStartsAndEnds() {
            return sCodepadOn ? fCellInfo.getAllCellStartsAndEnds() : ArrayUtils.EmptyPrimitives.INT;
        }

        int[] getLinesWithTitles() {
            return sCodepadOn ? fCellInfo.getTitleLines() : ArrayUtils.EmptyPrimitives.INT;
        }

        void forceHighlightedLinesChange(int[] lineRange) {
            if (lineRange != null) {
                // Update the subset of highlighted lines
                if (getShowHighlightedLines()) {
                    // Both ends are clamped to the last line, so a range made stale by deletions
                    // does not exceed the document.
                    final int start = Math.min(lineRange[0], fPane.getNumLines() - 1);
                    final int end = Math.min(lineRange[1], fPane.getNumLines() - 1);
                    fPane.setHighlightedLines(createLinesFromRange(start, end));
                }
            }
        }

        private static int[] createLinesFromRange(final int lowerLimit, final int upperLimit) {
            // Inclusive range. For example, 3..5 gives [3,4,5]. An upper limit below the lower
            // limit would give a negative array size.
            int[] range = new int[upperLimit - lowerLimit + 1];
            for(int i = 0; i < range.length; i++) {
                range[i] = i + lowerLimit;
            }
            return range;
        }

        /**
         * Returns the line range for the current cell
         */
        public int[] getLineRange() {
            assertCodepadOn();
            return isCaretValid() ? fCellInfo.getStartAndEndOfCell(fPane.getCaretPosition()) : null;
        }

        /**
         * Returns text of the current cell
         */
        private String getCellTextAtCaretPosition() {
            return isCaretValid() ? fCellInfo.getCellTextAtCaret(fPane.getCaretPosition()) : null;
        }

        /**
         * Returns the current cell object
         */
        private BaseDocumentCellInfo.BaseDocumentCell getCellAtCaretPosition () {
            return isCaretValid() ? fCellInfo.getCellAtCaret(fPane.getCaretPosition()) : null;
        }


        private boolean isCaretValid() {
            return fPane.getCaret() != null;
        }

        /**
         * Listens as things are added and removed so it can fix the line numbers for cell boundaries.
         * Marks things as dirty so that we know to recompute the cell positions and/or update the highlighting
         * positions.
         * Also updates the buttons state because running MATLAB code has possibly changed.
         */
        private class CodepadDocumentListener implements DocumentListener {
            public void insertUpdate(DocumentEvent e) {
                // An inserted newline moves cell boundaries, so the redraw fires at once. Other
                // typing waits for the timer delay.
                if(e instanceof BaseDocumentEvent && ((BaseDocumentEvent)e).getText().contains("\n")) {
                    //doRedraw immediately to ensure that there is a smooth animation
                    fUpdateTimer.fire();
                } else {
                    //Ask the RedrawTimer to redraw at a specified delay from now
                    fUpdateTimer.restart();
                }
            }

            public void removeUpdate(DocumentEvent e) {
                //Ask the RedrawTimer to redraw at a specified delay from now
                fUpdateTimer.restart();
            }

            public void changedUpdate(DocumentEvent e) {
                updateEvaluateButtonsState();
            }
        }

        private class CodepadCaretListener implements CaretListener {
            public void caretUpdate(CaretEvent e) {
                if (fActionManager != null) {
                    fActionManager.enableCodepadSelectionDependentActions(!fPane.isSelectionEmpty());
                    fActionManager.enableCodepadValueActions(atNumericValue(fPane));
                }
                assertCodepadOn();

                //If the new caret location is outside the range of the current cell, we should update the highlights
                if (!fCellInfo.isCellSameAsLast(fPane.getCaretPosition())) {
                    fUpdateTimer.fire();
                }
            }
        }
    }

    /**
     * Class to hook into changes in the Prefs
     */
    private class CodepadPrefListener implements PrefListener {
        public void prefChanged(PrefEvent evt) {
            final String key = evt.getPrefKey();
            // always run on the EDT because we affect the editor directly
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    if (key.equals("EditorCodeBlockDividers")) {
                        setShowCellDividers(CodepadOptions.isCodeDividersOn());
                    } else if (key.equals("EditorCodepadHighVisible")) {
                        setShowHighlightedLines(CodepadOptions.isCodepadHighlightingOn());
                    } else if (key.equals("EditorShowOpenAsLiveScriptBanner")) {
                        // Redrawing re-runs the banner decision with the new pref value.
                        drawAreas(fLineManager, fSyntaxTextPane);
                    }
                }
            });
        }
    }

}
