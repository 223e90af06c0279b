package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.correction.SuggestionEvent;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mwswing.AttributedCharacters;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.TextPrintPanel;
import com.mathworks.widgets.incSearch.IncSearchData;
import com.mathworks.widgets.text.print.PrintableTextDocument;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.nio.CharBuffer;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.GapContent;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;

/**
 * Represents and controls the text of the <code>CommandWindow</code>.
 * Output is buffered and inserted before the prompt through
 * <code>insertChars</code>, which relies upon the AbstractDocument
 * subclass to provide proper offsets.
 */
public class CmdWinDocument extends PlainDocument implements PrintableTextDocument {   
    //---------------------------------------------------------------------
    // Utility Classes
    //---------------------------------------------------------------------
    private static final AbstractDocument.Content sContent = new CWContent();

    private static class CWContent extends GapContent {
        /**
         * Inserts a string of characters at a position within this document.
         *
         * @param where the starting position >= 0
         * @param chars the characters to insert
         * @exception BadLocationException  if the specified position is invalid.
         * @see Content#insertString
         */
        void insertChars(int where, char[] chars, int nchars)
                throws BadLocationException {
            
            // Inserts at or past the last position are refused, because the content's final
            // character must stay at the end.
            if (where >= length()) {
                throw new BadLocationException("Invalid insert", length());
            }
            replace(where, 0, chars, nchars);
        }
        
        /**
         * Replaces a sequence of characters with a new sequence
         * of characters.
         *
         * @param where the starting position >= 0
         * @param nitems the number of characters to replace >= 0
         * @param chars the new items to insert
         * @see Content#insertString
         */
        void replace(int where, int nitems, char[] chars, int newNitems) {
            super.replace(where, nitems, chars, newNitems);
        }
    } //End private static class CWContent
    
    final static String SYNTAX_TOKENS = "SyntaxTokens";
    final static String LINK_START_TOKENS = "LinkStartTokens";
    final static String BOLD_START_TOKENS = "BoldStartTokens";
    final static String HTML_LINK_TOKENS = "HtmlLink";
    
    //---------------------------------------------------------------------
    // Instance Fields.
    //---------------------------------------------------------------------

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
    private int fPromptOffset = -1;
    private Prompt fInUsePrompt = Prompt.NULL_PROMPT;
    private String fInUsePromptText = fInUsePrompt.toString();
    private Prompt fPrompt = Prompt.NULL_PROMPT;
    private boolean fUserInitialized = false;
    private static final Pattern REXEXP_HYPERLINK_START = Pattern.compile("<(a\\s+href\\s*=\\s*\"([^\"]*)\"([^>]*)|strong)>");
    private static final Pattern REXEXP_STRONG_ATTRIBUTE = Pattern.compile("\\bstyle\\s*=\\s*\"[^\"]*\\bfont-weight\\s*:\\s*bold\\b[^\"]*\"");
    private static final Pattern REGEXP_WARNING_START = Pattern.compile("\\[\b");
    private static final Pattern REGEXP_WARNING_END = Pattern.compile("\\]\b");
    private boolean fTruncated = false;
    private int fUnmatchedLTPos = -1;
    private int fContinueOffset = -1;
    private boolean fAbortedWarning = false;
    private int fUnmatchedWarningStartSentinel = -1;
    private boolean fCommandsIsSuggestion = false;
    private MvmListener<SuggestionEvent> fSuggestionEventListener = new MvmListener<SuggestionEvent>() {
        public void mvmChanged(final SuggestionEvent event) {
            if (isCmdWinDocumentValid() && !event.isSuppressCommandLineOutputEnabled()) {
                final String suggestion = event.getSuggestion();
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            String s = sRes.getString("cwts.DidYouMean") + '\n';
                            CmdWinDocument.this.insertBeforePrompt(s.toCharArray(), s.length(), false);
                            CmdWinDocument.this.insertAtPrompt(suggestion);
                            fCommandsIsSuggestion = true;
                        } catch (BadLocationException e) {
                            Log.logException(e);
                        }
                    }    
                });
            }
        }
    };
    
    private boolean isCmdWinDocumentValid() {
        return CmdWinUndoManager.hasInstance();
    }

    //Print state used to keep track of printing info
    private static boolean sBeforePrompt = false;
    private static int sPrintRangeStart = 0;
    private static int sPrintRangeEnd = 0;
    private static int sLastPrintEndPos = 0;
    private static boolean sPrintingDone = true;
    private static int sPrintLineCount = 1;
    private static int sPrintCurrentLine = 1;
    private static Segment sPrintingSegment;

    //Incremental Search State
    private int fLastIncLength = 0;
    private boolean fFirstInc = true;
    private int fFirstIncPos = -1;
    private boolean fWrapped = false;

    private boolean fShouldSyntaxColorize = false;

    private static int sMaxLines = 5000;

    private static int sMaxLineLength = 25000;

    private static final char[] sEmpty = new char[0];

    /**
     * Constructs a CmdWinDocument.
     * <br>
     * @param content GapContent that document is based on.
     */
    private CmdWinDocument( AbstractDocument.Content content) {
        super(content);
        final String property = System.getProperty("mathworks.cmdwin.maxlinelen");
        if (property != null) {
            sMaxLineLength = new Integer(property).intValue();
        }

        /*
         * Update the attributes as needed.
         */
        addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent event) {
                // Edits made while sBeforePrompt is set are ended here, so they do not stay as
                // undoable edits.
                if (sBeforePrompt) {
                    ((AbstractDocument.DefaultDocumentEvent) event).die();
                }
            }
    
            public void removeUpdate(DocumentEvent event) {
                insertUpdate(event);
            }
    
            public void changedUpdate(DocumentEvent event) {
                insertUpdate(event);
            }
        });

        try {
            final Setting typoSetting = CmdWinPrefs.getTypoSetting();
            if (((Boolean)typoSetting.get()).booleanValue()) {
                subscribeTypos();
            }
            
            typoSetting.addListener(new SettingAdapter() {
                public void settingChanged(final SettingChangeEvent changeEvent) {
                    try {
                        if (CmdWinPrefs.getTypoSetting().get().booleanValue()) {
                            subscribeTypos();
                        } else {
                            unsubscribeTypos();
                        }
                    } catch (SettingException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }
    
    private void subscribeTypos() {
        try {
            MvmContext.get().getEventMgr().addMvmListener(fSuggestionEventListener, SuggestionEvent.class);
        } catch (IllegalStateException e) {
        }
    }

    private void unsubscribeTypos() {
        try {
            MvmContext.get().getEventMgr().removeMvmListener(fSuggestionEventListener, SuggestionEvent.class);
        } catch (IllegalStateException e) {
        }
    }
    
    /**
     * Add attributes to a set of <code>Elements</code>.
     * <br>
     * @param start Starting offset
     * @param end Ending offset
     * @param attrs Attribute array, each element is:
     *              <col><td>int[] starting location</td>
     *                   <td>String[] color</td></table>
     * @param clear clear previous attributes if true
     */
    private void addAttributesToElements( int start,
                                          int end,
                                          Object[] attrs,
                                          boolean clear ) {

        addAttributesToElements(start, end, attrs, null, null, null, clear);

    }

    /**
     * Add attributes to a set of <code>Elements</code>.  Assumes that the start and
     * end offsets fall on a line boundary.
     * <br>
     * @param start Starting offset
     * @param end Ending offset
     * @param attrs Attribute array, each element is:
     *              <col><td>int[] starting location</td>
     *                   <td>String[] color</td></table>
     * @param linkAttrs Attribute array, each element is:
     *              <col><td>int[] starting location of link underline</td>
     *                   <td>String[] link address description</td></table>
     * @param boldAttrs Attribute array, each element is:
     *              <col><td>int[] starting location of boldface</td>
     *                   <td>String[] link address description</td></table>
     * @param htmlLinkAttrs Attribute array, each element is:
     *              <col><td>int[] starting location</td>
     *                   <td>String[] link address description</td></table>
     * @param clear clear previous attributes if true
     */
    private void addAttributesToElements( int start,
                                          int end,
                                          Object[] attrs,
                                          int[] linkAttrs,
                                          int[] boldAttrs,
                                          Object[] htmlLinkAttrs,
                                          boolean clear ) {

        writeLock();

        try {
            Element curElem = null;

            Element defaultRootElement = getDefaultRootElement();
            assert defaultRootElement != null: "The root element of the document cannot be null";
            int startLineIndex = defaultRootElement.getElementIndex(start);
            int endLineIndex = defaultRootElement.getElementIndex(end);

            int lineStart = defaultRootElement.getElement(startLineIndex).getStartOffset();
            int promptOffset = getPromptOffset();
            int lineOffset = promptOffset - lineStart;

            if ((attrs != null)) {

                //Adjust offsets if the lineStart is same as prompt line
                int promptLineIndex = defaultRootElement.getElementIndex(promptOffset);
                int [] tokenStartPositions = (int [])attrs[0];
                if (promptLineIndex == startLineIndex) {
                    for (int z = 0; z < tokenStartPositions.length; z++) {
                        //Figure len and pos of prefix
                        if( tokenStartPositions[z] + start > promptOffset){
                            // On the prompt line, token positions after the prompt are moved past
                            // the prompt text so coloring starts after it.
                            tokenStartPositions[z] += getInUsePromptLength() + lineOffset;
                        }
                        //Adjust offsets of any link underlines
                        if ((linkAttrs != null) && (linkAttrs[z] != -1)) {
                            if(linkAttrs[z] + start > promptOffset){
                                linkAttrs[z] += getInUsePromptLength() + lineOffset;
                            }
                        }
                        //Adjust offsets of any boldface positions
                        if ((boldAttrs != null) && (boldAttrs[z] != -1)) {
                            if(boldAttrs[z] + start > promptOffset){
                                boldAttrs[z] += getInUsePromptLength() + lineOffset;
                            }
                        }
                    }
                }
            }
            for (int i = startLineIndex; i <= endLineIndex; i++) {
                curElem = defaultRootElement.getElement(i);

                if (curElem instanceof AbstractDocument.LeafElement) {

                    AbstractDocument.LeafElement leftElem =
                        (AbstractDocument.LeafElement) curElem;

                    // lineOffset not negative means the prompt is on this line; attributes before
                    // it are kept so the prompt keeps its coloring.
                    if ((clear) && (lineOffset >= 0)) {

                        //Ensure that the prompt area is preserved
                        removeAttributesAfterPosition(promptOffset, lineOffset);

                    } else if ((clear) && (lineOffset < 0)) {
                        removeAttributes(start);
                    }

                    addNewAttributesToElement(leftElem, attrs, linkAttrs, boldAttrs, htmlLinkAttrs, lineOffset);

                }
            }

        } finally {
            writeUnlock();
        }

    }

    /**
     * Add HTML link attribute to a set of <code>Elements</code>.
     * <br>
     * @param startPos Starting offset
     * @param len Length span of the HTML link region
     * @param address String describing the target of the link
     * @param isError True if the string comes from an error message; error link color will be used.
     * @param isStrong Is bold
     * @param isWarning Is warning message
     */
    private void addHtmlAttribute( int startPos,
                                   int len,
                                   String address,
                                   boolean isError,
                                   boolean isStrong,
                                   boolean isWarning ) {
        if (len == 0) {
            return;
        }

        boolean isLink = (address != null);
        String color;
        if (isError) {
            color = ERROR_ID;
        } else if (isWarning) {
            color = WARNING_ID;
        } else if (isLink) {
            color = LINK_ID;
        } else {
            color = null;
        }

        Element defaultRootElement = getDefaultRootElement();
        assert defaultRootElement != null: "The root element of the document cannot be null";
        int startLineIndex = defaultRootElement.getElementIndex(startPos);
        int endLineIndex = defaultRootElement.getElementIndex(startPos + len);

        for (int i = startLineIndex; i <= endLineIndex; i++) {
            Element curElem = defaultRootElement.getElement(i);

            int startLineStart = curElem.getStartOffset();

            int lineStart =
                defaultRootElement.getElement(startLineIndex).getStartOffset();
            int promptOffset = getPromptOffset();
            int lineOffset = promptOffset - lineStart;

            int linkOffset = (isLink || isStrong) ? (startPos - startLineStart) : -1;

            if (curElem instanceof AbstractDocument.LeafElement) {
                AbstractDocument.LeafElement leftElem =
                    (AbstractDocument.LeafElement) curElem;

                Object[] attrs = {new int[] {startPos - startLineStart, len + startPos - startLineStart},
                                  new String[] {color, null}};

                int[] linkAttrs = isLink ? new int[] {linkOffset, -1} : new int[] {-1, -1};
                int[] boldAttrs = isStrong ? new int[] {linkOffset, -1} : new int[] {-1, -1};
                String[] addresses = new String[] {address, null};
                Object[] htmlAttrs = new Object[] {attrs[0], addresses};
                addNewAttributesToElement(leftElem, attrs, linkAttrs, boldAttrs, htmlAttrs, lineOffset);
            }
        }
    }

    /**
     * Preserves the attributes of previous lines, calculating new
     * offsets for the <code>Element</code>.
     * <br>
     * @param leftElem First <code>Element</code> of the line
     * @param attrs Attribute array, each element is:
     *              <col><td>int[] starting location</td>
     *                   <td>String[] color</td></table>
     * @param linkAttrs starting locations of link underlines
     * @param boldAttrs starting locations of boldface
     * @param htmlLinks Attribute array, each element is:
     *              <col><td>int[] starting location</td>
     *                   <td>String[] link address</td></table>
     * @param lineOffset offset of the prompt relative to the line start
     */
    private void addNewAttributesToElement( AbstractDocument.LeafElement leftElem,
                                            Object[] attrs,
                                            int[] linkAttrs,
                                            int[] boldAttrs,
                                            Object[] htmlLinks,
                                            int lineOffset ) {
        //
        //Get the old attributes and remove merge them after
        //adding new ones
        //
        Object[] existingAttrs =
            (Object[]) leftElem.getAttribute(CmdWinDocument.SYNTAX_TOKENS);
        int[] existingLinkAttrs =
            (int[]) leftElem.getAttribute(CmdWinDocument.LINK_START_TOKENS);
        int[] existingBoldAttrs =
            (int[]) leftElem.getAttribute(CmdWinDocument.BOLD_START_TOKENS);
        Object[] existingHtmlLinks =
            (Object[]) leftElem.getAttribute(CmdWinDocument.HTML_LINK_TOKENS);

        leftElem.removeAttributes(leftElem.getAttributes());

        // On the prompt line (lineOffset 0) new colors replace old ones instead of merging.
        if ((existingAttrs != null) && (lineOffset != 0)) {
            attrs = CmdWinDocumentUtilities.
                        mergeColors(existingAttrs,
                                    (int[]) attrs[0], (String[]) attrs[1]);
        }

        if ((existingLinkAttrs != null)) {
            linkAttrs = CmdWinDocumentUtilities.
                            mergeUnderlines(existingLinkAttrs,
                                        linkAttrs,  (int[]) attrs[0]);
        }

        if ((existingBoldAttrs != null)) {
            boldAttrs = CmdWinDocumentUtilities.
                            mergeUnderlines(existingBoldAttrs,
                                        boldAttrs,  (int[]) attrs[0]);
        }

        if ((existingHtmlLinks != null)) {
            htmlLinks = CmdWinDocumentUtilities.
                            mergeLinkLocs(existingHtmlLinks, htmlLinks, (int[]) attrs[0]);
        }

        if ((attrs != null)) {
            leftElem.addAttribute(CmdWinDocument.SYNTAX_TOKENS, attrs);
        }

        if ((htmlLinks != null)) {
            leftElem.addAttribute(CmdWinDocument.HTML_LINK_TOKENS, htmlLinks);
        }

        if ((linkAttrs != null)) {
            leftElem.addAttribute(CmdWinDocument.LINK_START_TOKENS,
                                  linkAttrs);
        }

        if ((boldAttrs != null)) {
            leftElem.addAttribute(CmdWinDocument.BOLD_START_TOKENS,
                                  boldAttrs);
        }
    }



    //--------------------------------------------------------------------
    // Instance Methods.
    //--------------------------------------------------------------------
    /**
     * Appends a prompt at the end of the last line of the text.
     *
     * @exception BadLocationException  if the prompt cannot be inserted at
     *                                  the appropriate position.
     */
    void appendPrompt() throws BadLocationException {
        int nextPos = getPromptLineEndOffset(true);
        if (nextPos == -1) {
            throw new BadLocationException("Can't get offset for append prompt", nextPos);
        }
        insertPrompt(nextPos);
    }


    
    private static final String MATLABLINK_START = "matlab:";
    private static final String ERROR_LINK_START = "error:";
    
    //---------------------------------------------------------------------
    // Static Fields.
    //---------------------------------------------------------------------
    private static final CmdWinDocument sCWDoc = new CmdWinDocument(sContent);

    /**
     * Writes a buffer of characters to the CmdWinDocument.
     */
    private static class FlushRunnable implements Runnable {

        /**
         * The buffer for flushing information to the <code>CommandWindow</code>
         */
        private static final int FLUSH_BUFFER_SIZE = 8092;

        private final static int MAX_NUMBER_RUNNABLES = 10;

        private static enum Type {
            PLAIN,
            ERROR,
            ;
        }

        private static int sFlushRunnableInQueue = 0;
        private static FlushRunnable sFlushRunnableInstance = null;
        private static final AWTUtilities.MatlabWait waiter = new AWTUtilities.MatlabWait();

        private final char[] fBuffer;
        private int fSize = 0;
        private int fInvoke = 0;
        private final Type fType;
       
        private FlushRunnable(int size, Type type) {
            fBuffer = new char[size];
            fType = type;
        }

        private synchronized void addText(char[] buffer, int offset, int length) {
            assert (hasRoom(length));
            System.arraycopy(buffer, offset, fBuffer, fSize, length);
            fSize += length;
            invoke();
        }

        private synchronized boolean hasRoom(int len) {
            return (fSize + len <= fBuffer.length);
        }

        private void invoke() {
            // Only the first text added since the last run queues this runnable; later text joins
            // the same pending flush.
            if (fInvoke++ == 0) {
                 sFlushRunnableInQueue++;
                 /* Flush the buffer when AWT is idle. */
                 EventQueue.invokeLater(this);
            }
        }

        /**
         * By resetting sFlushRunnableInstance to null, the FlushRunnable that is
         * stored in sFlushRunnableInstance will not accept any more text. At that
         * point, a new FlushRunnable is used.
         */
        public static synchronized void finishCurrentRunnable() {
            sFlushRunnableInstance = null;
        }

        public static void addTextAndInvoke(char[] buffer, int offset, int length, boolean isErr) {
            addTextAndInvoke(buffer, offset, length, isErr ? Type.ERROR : Type.PLAIN);
        }
        public static synchronized void addTextAndInvoke(char[] buffer, int offset, int length, Type type) {
            // With more than MAX_NUMBER_RUNNABLES flushes queued, the writer waits up to 500 ms so
            // the event thread can catch up.
            if (sFlushRunnableInQueue > FlushRunnable.MAX_NUMBER_RUNNABLES) {
                try {
                    FlushRunnable.waiter.attempt(500);
                } catch (InterruptedException e) {
                }
            }
            getCurrent(type, length).addText(buffer, offset, length);
        }

        private boolean isLastCharNewLine() {
            if (fSize > 0) {
                return fBuffer[fSize - 1] == '\n';
            }
            return false;
        }

        private static synchronized FlushRunnable getCurrent(Type type, int length) {
            // A new buffer starts when the type changes, there is no room, or a truncated line
            // ended, so each flush keeps one type and a newline can clear truncation.
            if (sFlushRunnableInstance == null
                || sFlushRunnableInstance.fType != type
                || !sFlushRunnableInstance.hasRoom(length) || (sCWDoc.fTruncated && sFlushRunnableInstance.isLastCharNewLine())) {
                // A chunk bigger than FLUSH_BUFFER_SIZE gets a buffer of its own size so it always
                // fits.
                sFlushRunnableInstance = new FlushRunnable(Math.max(length, (FLUSH_BUFFER_SIZE)), type);
            }
            return sFlushRunnableInstance;
        }

        /**
         * this method is the function that writes the contents of the buffer
         * into the document.  It will handle backspace/carriage return removal.
         */
        public synchronized void run() {
            try {
                sCWDoc.insertBeforePrompt(fBuffer, fSize, fType == Type.ERROR);
            } catch(Exception e) {
                Log.logException(e);
            }
            sFlushRunnableInQueue--;
            fInvoke = 0;
            fSize = 0;
            // Waiting writers are released once the queue is back within its limit.
            if (sFlushRunnableInQueue <= FlushRunnable.MAX_NUMBER_RUNNABLES) {
                waiter.release();
            }
        }
    }

    /**
     * Write the messsage text to the <code>CommandWindow</code>.
     *
     * @param cbuff buffer of characters
     * @param offset offset point at which to insert text.
     * @param len  length of the string to be buffered.
     * @param isErr  is error text
     */
    public void flushBuffer(char[] cbuff, int offset, int len, boolean isErr) {

        if (len == 0) {
            return;
        }

        FlushRunnable.addTextAndInvoke(cbuff, offset, len, isErr);
    }

    /**
     * Closes down the text stream from MATLAB.
     */
    static void closeText() {
        FlushRunnable.finishCurrentRunnable();
    }

    /**
     * Set whether the syntax coloring is applied to the buffer.
     * @param shouldSyntaxColorize
     */
    void shouldSyntaxHighlight(boolean shouldSyntaxColorize) {
        fShouldSyntaxColorize = shouldSyntaxColorize;
    }
    
    /**
     * Empties the text from the <code>CommanWindow</code>.
     */
    void clear() {
        try{
            insertPrompt(0);
            sBeforePrompt = true;
            // Everything after the new prompt at 0 is removed, leaving only the prompt.
            remove(getInUsePromptLength(), getLength() - getInUsePromptLength());
            sBeforePrompt = false;
            fUnmatchedLTPos = -1;
            fContinueOffset = -1;
        } catch (Exception e) {
           Log.logException(e);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //                 Overrides methods of the text during MutableAttributeSet
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a leaf element of the indicated type, and initializes
     * it with the element attributes for this document.
     */
    protected Element createLeafElement(Element parent,
                                        AttributeSet a,
                                        int p0, int p1){

        //
        //Reuse the paragraph's attributes when the new leaf
        //starts at the paragraph start and lies within it
        //
        Element textElem = null;
        try {
            textElem = getParagraphElement(p0);
        } catch (Exception e) {

        }
        if ((textElem != null)) {
            // A new leaf that begins at a paragraph start and lies within it keeps that
            // paragraph's attributes.
            if  ((textElem.getStartOffset() == p0) &&
                 (textElem.getEndOffset()-1 >= p1)) {
                a = textElem.getAttributes();
            }
        }
        return super.createLeafElement(parent, a, p0, p1);
    }

    /**
     * Returns an instance of this CmdWinDocument.
     *
     * @return this CmdWinDocument
     */
    public static CmdWinDocument getInstance() {
        return sCWDoc;
    }

    /**
     * Get the prompt that is used.
     * @return The in use prompt
     * @see Prompt
     */
    public Prompt getInUsePrompt() {
        return fInUsePrompt;
    }
    
    private void updateInUsePrompt() {
        fInUsePrompt = getCurrentPrompt();
        fInUsePromptText = fInUsePrompt.toString();
    }

    /**
     * Get the length of the prompt on the last line.
     *
     * @return Length of prompt
     */
    int getInUsePromptLength() {
        return fInUsePromptText.length();
    }

    /**
     * Returns the offset at which the end of the last line
     * occurs, taking into account lines which occur after
     * the prompt line.
     * <br>
     * @param isAppend if true, the document length is returned
     * without skipping a trailing newline.
     * @return offset of the end of the last line
     */
    int getPromptLineEndOffset(boolean isAppend) {

        int endOff = getLength();
        assert endOff >= getAfterThePrompt() : "End offset (" + endOff + ") must be after the prompt, which has a length of " + getAfterThePrompt() + ".";
        if (!isAppend) {
            // With nothing after the prompt, the end of the line is the document end.
            if (endOff == getAfterThePrompt()) {
                return endOff;
            }
            Segment seg = new Segment();
            try {
                getText(endOff - 1, 1, seg);
            } catch (BadLocationException e) {
                Log.logException(e);
            }
            // A trailing newline is not counted as part of the prompt line.
            if (seg.first() == NEWLINE) {
                endOff--;
            }
        }

        return endOff;

    }

    /**
     * Insert a string of text at the prompt.
     *
     * @param str String to be inserted
     * @exception BadLocationException  if the position occurs at an invalid
     *                                   position.
     */
    void insertAtPrompt(String str) throws BadLocationException {
        insertString(getAfterThePrompt(), str, null);
    }

    private static final int NEWLINE = '\n';
    
    /**
     * Insert a character array of text at the location of the prompt.
     *
     * @param cbuff buffer of characters to insert.
     * @param nchars number of characters to insert.
     * @param isErr indicate whether the text is error text
     * @exception BadLocationException  if the location is
     * incorrectly specified.
     */
    private void insertBeforePrompt( char[] cbuff,
                                     int nchars, 
                                     boolean isErr) throws BadLocationException {
        Element defaultRootElement = getDefaultRootElement();
        assert defaultRootElement != null: "The root element of the document cannot be null";
        Element promptElem = defaultRootElement.
                             getElement(defaultRootElement.
                                     getElementIndex(getPromptOffset()));
        // Check to see how long the element already is
        if(promptElem.getEndOffset() - promptElem.getStartOffset() < sMaxLineLength) {
            fTruncated = false;
            try {
                //
                //Ensure that the current attributes do not impact the new text
                //
                int pos = getPromptOffset();
                int posInLine = getPromptPositionOnLine(pos);
                removeAttributesAfterPosition(pos, posInLine);
                insertChars(getPromptOffset(), cbuff, nchars, isErr);
                // A type-ahead prompt is put in only when the output left a partial line, text
                // follows the prompt and no real prompt is in use.
                if (getAfterThePrompt() == getLength() ||
                       getInUsePrompt() != Prompt.NULL_PROMPT || cbuff[nchars - 1] == '\n') {
                   //Can ignore prompt... Less overhead.
                } else {
                    //Started a new line, so throw in a take ahead prompt
                    setPrompt(Prompt.TYPEAHEAD_PROMPT);
                    replacePrompt();
                }
            } catch (java.lang.OutOfMemoryError e) {
                // On running out of memory the line limit halves, down to no less than 1000, the
                // oldest lines are dropped and the insert is tried again.
                if (sMaxLines <= 1000) {
                    //Do nothing.
                } else {
                    sMaxLines /= 2;
                }
                Element defaultRootElement1 = getDefaultRootElement();
                int nlines = defaultRootElement1.getElementCount();
                int linesToRemove = nlines - sMaxLines;
                integralRemoveFromFront((CWContent) getContent(), defaultRootElement1, linesToRemove);
                insertChars(getPromptOffset(), cbuff, nchars, isErr);
            } catch (BadLocationException e) {
                //Prompt offset has changed - recover by putting a new prompt at the end
                setPromptOffset(getLength());
                insertPrompt(fPromptOffset);
            }
        } else {
            //This line is already at the max number of characters.
            if (!fTruncated) {
                final String err = sRes.getString("error.maxline");
                insertChars(getPromptOffset(), err.toCharArray(), err.length(), false);
                fTruncated = true;
            }
            //If the line is over with, then prepare for the next one.
            if (cbuff[nchars - 1] == NEWLINE) {
                fTruncated = false;
                insertChars(getPromptOffset(), new char[] {NEWLINE}, 1, false);
            }
        }
    }

    /**
     * Insert a string of characters into the CmdWinDocument.
     *
     * @param offset the offset into the document to insert the content >= 0.
     *   All positions that track change at or after the given location
     *   will move.
     * @param cbuff buffer of characters to insert.
     * @param nchars number of characters to insert.
     * @param isErr indicate whether the text is error text
     *
     * @exception BadLocationException  the given insert position is not a valid
     * position within the document
     * @exception OutOfMemoryError  Thrown if the attempted insert is too large
     * for the gap size and we ran out of memory.
     */
    private void insertChars(int offset, char[] cbuff, int nchars, boolean isErr) throws BadLocationException{
        assert EventQueue.isDispatchThread() : "This method must be called on the EDT";
        writeLock();
        //Ensure that attributes don't get hosed.
        sBeforePrompt = true;
        try {
            // Output inserts reset the undo history, since undo offsets would no longer match.
            CmdWinUndoManager.getInstance().reset();
            CWContent content = (CWContent) getContent();

            content.insertChars(offset, cbuff, nchars);

            // Make an update document event.
            AbstractDocument.DefaultDocumentEvent edit =
            new AbstractDocument.DefaultDocumentEvent(offset, nchars,
                                      DocumentEvent.EventType.INSERT);
            insertUpdate(edit, null);
            edit.end();
            // Output goes in before the prompt, so the prompt moves right by the inserted length.
            setPromptOffset(getPromptOffset() + nchars);
            fireInsertUpdate(edit);
            updateAndAdjustSize(content, offset, nchars, isErr);
        } catch (BadLocationException e) {
            throw e;
        } catch (Exception e) {
           Log.logException(e);
        } finally {
            sBeforePrompt = false;
            writeUnlock();
        }
    }

    /**
     * Perform the regular insert, and then adjust attributes.
     */
    protected void insertUpdate( AbstractDocument.DefaultDocumentEvent edit, AttributeSet attributes ) {

        //Update the elements
        super.insertUpdate(edit, attributes);

        if(!sBeforePrompt && fShouldSyntaxColorize) {
            // Do appropriate updates with the Element attributes.
            syntaxUpdate();
        }
    }
    
    @Override
    protected void postRemoveUpdate(AbstractDocument.DefaultDocumentEvent event) {
        if(!sBeforePrompt && fShouldSyntaxColorize) {
            final Element defaultRootElement = getDefaultRootElement();
            final int offset = event.getOffset();
            final int startOffset = defaultRootElement.getElement(defaultRootElement.getElementIndex(offset)).getStartOffset();
            final int stylePos = getPromptOffset() - startOffset;
            removeAttributesAfterPosition(getPromptOffset(), stylePos);
            syntaxUpdate();
        }
    }

    private int getPromptPositionOnLine(int pos) {
        Element defaultRootElement = getDefaultRootElement();
        int elementIndex = defaultRootElement.getElementIndex(pos);
        int lineStart = defaultRootElement.getElement(elementIndex).getStartOffset();
        return getPromptOffset() - lineStart;
    }
    
    private void fixSpecialCharacters(CWContent content, int offset, int nchars, boolean isErr) {
        if (nchars == 0) {
           return;
        }
        
        int shiftsNeeded = 0;
        sSpecialCharacters.removeAllElements();
        sAnnotatedInfo.removeAllElements();
        
        // A warning start without its end in the previous block was left unprocessed; rescan from
        // that start so the whole warning is seen at once.
        if (fAbortedWarning) {
           nchars += offset - fUnmatchedWarningStartSentinel;
           offset = fUnmatchedWarningStartSentinel;
           fUnmatchedWarningStartSentinel = -1;
        }
        fAbortedWarning = false;
        
        // If inserting text starting in the middle of a hyper link, then
        // we'll need to start looking sooner, i.e., at the start of the link.
        // But, we don't want to look where we've already looked - so now
        // that we know how much far back to go, set the position and length
        // accordingly.
        if (fContinueOffset != offset) {
           // haven't found an unmatched left angle bracket
           fUnmatchedLTPos = -1;
        }
        int originalOffset = offset;
        // Step back to a '<' left unmatched by the previous block so a tag split across two
        // flushes is still recognized. Example: offset 120 and fUnmatchedLTPos 110 rescan 10 extra
        // characters from 110.
        if (fUnmatchedLTPos != -1) {
            nchars += offset - fUnmatchedLTPos;
            offset = fUnmatchedLTPos;
        }
        
        Segment segment = new Segment();
        try {
            content.getChars(offset, nchars, segment);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
        
        boolean startWarningFound = false;
        // The warning, link and tag matchers run over the whole backing array up to the segment
        // end, so find(offset) uses document offsets directly; segment indexes are document
        // offsets too.
        Matcher warningStartMatcher = REGEXP_WARNING_START.matcher(CharBuffer.wrap(segment.array, 0, segment.getEndIndex()));
        startWarningFound = warningStartMatcher.find(offset);
        
        boolean endWarningFound = false;
        Matcher warningEndMatcher = REGEXP_WARNING_END.matcher(CharBuffer.wrap(segment.array, 0, segment.getEndIndex()));
        if (startWarningFound) {
            endWarningFound = warningEndMatcher.find(warningStartMatcher.end());
        }
        
        boolean found = false;
        Matcher mat = REXEXP_HYPERLINK_START.matcher(CharBuffer.wrap(segment.array, 0, segment.getEndIndex()));
        found = mat.find(offset);
        
        // If inserting text starting before the left angle bracket which is the start of
        // the link appearing later in the document, then we end up falsely thinking that
        // the ending </a> tag is unmatched because we started looking on the way to the link.
        // Let's fix this up now.
        if (fUnmatchedLTPos != -1 &&
                (!found || mat.start() != fUnmatchedLTPos)) {
            offset = originalOffset;
            nchars -= offset - fUnmatchedLTPos;
        }
        

        boolean unmatchedLTLang = false; // haven't seen an unmatched opening tag
        int containerForLinks = -1; // index of the warning that may contain the following links
        char c = segment.setIndex(offset);
        while (c != CharacterIterator.DONE) {
           switch (c) {
              case '\b':
                 int bspos = segment.getIndex();
                 while (c == '\b') {
                    c = segment.next();
                    // Each backspace later removes itself and the character before it, so two
                    // characters leave the text per backspace; later offsets are shifted by that
                    // much.
                    shiftsNeeded += 2;
                 }
                 int howmany = segment.getIndex() - bspos;
                 addSpecialCharacter(SpecialType.BLSHB, bspos, howmany);
                 continue;
              case '\r':
                 int rpos = segment.getIndex();
                 while (c == '\r') {
                    c = segment.next();
                 }
                 howmany = segment.getIndex() - rpos;
                 addSpecialCharacter(SpecialType.BLSHR, rpos, howmany);
                 continue;
              case '[':
                 // Only a '[' followed by a backspace, matched by REGEXP_WARNING_START, opens a
                 // warning; other brackets are ordinary text.
                 if (startWarningFound && (segment.getIndex() == warningStartMatcher.start())) {
                     if (endWarningFound) {
                         int start = warningStartMatcher.end();
                         // subtract off 1 to compensate for up one like swing caret position
                         int end = warningEndMatcher.start() - 1;
                         startWarningFound = warningStartMatcher.find();
                         // skip this warning if the next one starts inside it
                         if (startWarningFound && warningStartMatcher.end() < end) {
                             break;
                         }
                         // start - 2 goes back over the "[" and backspace pair; shiftsNeeded maps
                         // the offset to where it lands once earlier special characters are
                         // removed.
                         AnnotatedInfo info = new AnnotatedInfo(AnnotatedOutputType.WARNING, start - 2 - shiftsNeeded, end - start + 1);
                         sAnnotatedInfo.addElement(info);  
                         containerForLinks = sAnnotatedInfo.size() - 1;
                         endWarningFound = warningEndMatcher.find();
                         c = segment.next();
                         continue;
                     } else {
                         // no closing but perhaps more comes in next block so we handle it in isUnMatched processing
                         fAbortedWarning = true; 
                         // attempt no processing this block to simplify logic and will try again in next block
                         fUnmatchedWarningStartSentinel = segment.getIndex() - shiftsNeeded; // accounting for all the shifting that we know about so far
                         //----
                         segment.last(); 	// Whatever was coming down of the output pipe, it was after this final character.
                         // end the segment here. save the rest for when we loop back with the next addition of text.
                         nchars = fUnmatchedWarningStartSentinel - offset + 1; 
                         break;
                     }
                 }
                 break;
              case '<':
                 // found a left angle bracket; need to find following
                 // right angle bracket (end of tag) using segment
                 // from offset to offset+nchars.  Then we're more
                 // safe knowing that the entire tag is present before
                 // looking for the closing tag.
                 //
                 int leftAngBrkPos = segment.getIndex();
                 int foundPos = found ? mat.start() : -1;
                 // A '<' that does not begin a <strong> or <a href=...> tag is remembered as
                 // possibly the start of a tag split across flushes, unless an unmatched tag was
                 // already recorded in this block.
                 if (leftAngBrkPos != foundPos) {
                    // found left angle bracket, but it doesn't start a
                    //   <strong> or an <a href= tag, so report
                    //   this fact to next block of text to
                    //   be inserted and reset this finding.
                    if (unmatchedLTLang) {
                       unmatchedLTLang = false;
                    } else {
                       fUnmatchedLTPos = leftAngBrkPos;
                    }
                    break;
                 }
                 String address = null;
                 boolean isStrong = false;
                 int rightAngBrkPos = mat.end(); // end is one past last matching character
                 String tag = mat.group(1);
                 isStrong = tag.equals("strong");
                 String closer;
                 if (isStrong) {
                     closer = "</strong>";
                 } else {
                     closer = "</a>";
                     address = mat.group(2);
                     // An <a> tag may also be bold through a style attribute holding font-weight
                     // bold.
                     Matcher styleMat = REXEXP_STRONG_ATTRIBUTE.matcher(mat.group(3));
                     isStrong = styleMat.find();
                 }
                 
                 // finding ending closing html tag
                 int[] pos = findPattern(closer, rightAngBrkPos, segment);
                 // Without its closing tag the link stays raw text for now and is retried from
                 // leftAngBrkPos when more text arrives.
                 if (pos[0] == -1) {
                    // set unmatched left angle bracket flag
                    unmatchedLTLang = true;
                    fUnmatchedLTPos = leftAngBrkPos;
                    break; // unmatched
                 }
                 
                 int closerPos = pos[0];
                 int closerEnd = pos[1];
                 fUnmatchedLTPos = -1;
                 
                 // now check for intervening hyperlinks inside strong
                 // strictly speaking this will find both links and strongs
                 found = mat.find();
                 // A tag opening before this closer means nested markup; the outer tag is left as
                 // plain text.
                 if (found && mat.start() < closerPos) {
                    break;
                 }
                 
                 // OK; both beginning and ending tags present in this
                 // or a previous block of text
                 int openStart = leftAngBrkPos;
                 int openLen = rightAngBrkPos - openStart;
                 addSpecialCharacter(SpecialType.HTML, openStart, openLen);
                 
                 int linkStart =  openStart;
                 int linkEnd = closerPos;
                 AnnotatedOutputType type = (isStrong ? AnnotatedOutputType.STRONG : AnnotatedOutputType.HYPERLINK);
                 // The length counts only the visible text between the opening and closing tags.
                 AnnotatedInfo info = new AnnotatedInfo(type, linkStart - shiftsNeeded, linkEnd - rightAngBrkPos);
                 info.setHyperlinkAddress(address);
                 sAnnotatedInfo.addElement(info);  
               
                 // the shifts that happen from special characters
                 // must be taken into account when iterating across
                 // the segment!!
                 int closeStart = closerPos;
                 int closeLen = closerEnd - closeStart;
                 addSpecialCharacter(SpecialType.HTML, closeStart, closeLen);
                 // Both tags are deleted later, so everything after this closer shifts left by
                 // their combined length.
                 shiftsNeeded += openLen + closeLen;
                 if (containerForLinks != -1) {
                     AnnotatedInfo container = sAnnotatedInfo.elementAt(containerForLinks);
                     // A link inside the last warning shrinks the warning by the tag characters
                     // removed from within it.
                     if (info.isContainedBy(container)) {
                         // extract oneself from our warning
                         container.setLength(container.getLength() - (openLen + closeLen));
                     } else {
                         containerForLinks = -1; // now must be separate from warning.
                     }
                 }
                 // Resume after the closing tag so its '<' is not mistaken for another opening
                 // tag.
                 c = segment.setIndex(closerEnd);
                 continue;
              default:
                 break;
           }
           c = segment.next();
        }
        
        // fContinueOffset is where the next flush is expected to start; if the next insert begins
        // anywhere else, a pending unmatched '<' from this block is forgotten.
        fContinueOffset = offset + nchars - shiftsNeeded;
        // With no special characters and no error text, nothing needs removing or coloring.
        if (sSpecialCharacters.isEmpty() && !isErr) {
           return;
        }
        
        removeSpecialCharacters(content);
        
        if (isErr) {
           // Error text spans the whole insert minus removed characters and the trailing newline,
           // so it assumes error output ends in one.
           AnnotatedInfo info = new AnnotatedInfo(AnnotatedOutputType.ERROR, offset, nchars - shiftsNeeded - 1); // clip out newline
           sAnnotatedInfo.insertElementAt(info, 0);
        }
        
        // A container (warning or error) is followed in the list by the links it holds; it is
        // colored in pieces around them, and anything not contained is pushed back for the outer
        // loop.
        ListIterator iter = sAnnotatedInfo.listIterator();
        while (iter.hasNext()) {
           AnnotatedInfo parent = (AnnotatedInfo)iter.next();
           if (parent.getType().isContainer()) {
               int start = parent.getOffset();
               int end = parent.getEndOffset();
               boolean isWarning = parent.getType().isWarning();
               int currPos = start;
               while (iter.hasNext()) {
                   AnnotatedInfo childLink = (AnnotatedInfo)iter.next();
                   if (!childLink.getType().isContainer() && childLink.isContainedBy(start, end)) {
                       if (childLink.getOffset() > currPos) {
                           addHtmlAttribute(currPos, childLink.getOffset() - currPos, null, isErr, false, isWarning);
                       }
                       addHtmlAttribute(childLink.getOffset(), childLink.getLength(), 
                                        childLink.getHyperlinkAddress(), isErr, childLink.getType().isStrong(), isWarning);
                       currPos = childLink.getOffset() + childLink.getLength();
                    
                   } else {
                       iter.previous();
                       break;
                   }
               }
               
               if (currPos < end) {
                   addHtmlAttribute(currPos, end - currPos, null, isErr, false, isWarning);
               }
           } else {
               AnnotatedInfo link = parent;
               addHtmlAttribute(link.getOffset(), link.getLength(), link.getHyperlinkAddress(), false, 
                                link.getType().isStrong(), false);
           }
        }
    }
    
    private void dumpAnnotatedInfo() {
        for (int i = 0; i < sAnnotatedInfo.size(); i++) {
           AnnotatedInfo link = sAnnotatedInfo.elementAt(i);
           AnnotatedOutputType type = link.getType();
           boolean isStrong = link.getType().isStrong();
           String typeString = (type == AnnotatedOutputType.WARNING ? "Warning " :
                   (type == AnnotatedOutputType.ERROR ? "Error " :
                       (isStrong ? "Bold " : "Hyperlink ")));
           try {
               String str = getText(link.getOffset(), link.getLength());
               Log.printLn(String.format("Element %d: type = %s; text = %s", i, typeString, str));
           } catch (Exception e) {
               Log.printLn(String.format("Problem with sAnnotatedInfo element %d of type %s", i, type));
           }
        }
    } // dumpAnnotatedInfo()

    private static enum AnnotatedOutputType {
	    STRONG, HYPERLINK, WARNING, ERROR;
        
	    boolean isContainer() { return this == WARNING || this == ERROR; }
	    boolean isWarning() { return this == WARNING; }
	    boolean isStrong() { return this == STRONG; }
    }
    
    private static class AnnotatedInfo {
    	AnnotatedOutputType fType;
    	private int fOffset;
    	private int fLength;
    	String fAddress;
    	
    	AnnotatedInfo(AnnotatedOutputType type, int offset, int length) {
    	    fType = type;
    	    fOffset = offset;
    	    fLength = length;
    	    fAddress = null;
    	}
      
        private AnnotatedOutputType getType() { return fType; }
        private int getOffset() { return fOffset; }
        private int getLength() { return fLength; }
        private void setLength(int length) { fLength = length; }
        private String getHyperlinkAddress() { return fAddress; }
        private void setHyperlinkAddress(String s) { fAddress = s; }
        private int getEndOffset() { return fOffset + fLength; }
        private boolean isContainedBy(int containerOffset, int containerEndOffset) {
            boolean contained = false;
            if (containerOffset <= getOffset() &&
                containerEndOffset >= getEndOffset()) {
                contained = true;
            }
            return contained;
        }
        private boolean isContainedBy(AnnotatedInfo container) {
            boolean contained = false;
            if (!getType().isContainer() && isContainedBy(container.getOffset(), container.getEndOffset())) {
                contained = true;
            }
            return contained;
        }
    }
    
    private static Vector<SpecialCharacter> sSpecialCharacters = new Vector<SpecialCharacter>();
    private static Vector<AnnotatedInfo> sAnnotatedInfo = new Vector<AnnotatedInfo>();
    private final static String LINK_ID = "CWLink";
    private final static String ERROR_ID = ColorPrefs.MatlabColor.CW_ERROR.getKey();
    private final static String WARNING_ID = ColorPrefs.MatlabColor.CW_WARNING.getKey();

    private static enum SpecialType {
       BLSHB, BLSHR, HTML;
    }
    
    private static class SpecialCharacter {
       private SpecialType fType;
       private int fIndex;
       private int fNumInARow;
       
       private SpecialCharacter(SpecialType type, int index, int numInARow) {
          fType = type;
          fIndex = index;
          fNumInARow = numInARow;
       }
       
       public SpecialType getType() { return fType; }
       public int getIndex() { return fIndex; }
       public int getHowManyInARow() { return fNumInARow; }
    }
    
    private void addSpecialCharacter(SpecialType type, int index, int numInARow) {
       sSpecialCharacters.addElement(new SpecialCharacter(type, index, numInARow));
    }
    
    private void removeSpecialCharacters(CWContent content) {
        ListIterator iter = sSpecialCharacters.listIterator();
        while (iter.hasNext()) {
           iter.next();
        }
        
        // Removal runs from the last special character to the first so the recorded indexes of
        // earlier ones stay valid.
        while (iter.hasPrevious()) {
           SpecialCharacter scharacter = (SpecialCharacter)iter.previous();
           SpecialType type = scharacter.getType();
           switch (type) {
              case HTML:
              case BLSHB:
                 int howmany = scharacter.getHowManyInARow();
                 int firstPos = scharacter.getIndex();
                 int lastPos = firstPos + howmany;
                 // A backspace run deletes itself plus as many characters before it; clamp at 0 at
                 // the document start. Example: 2 backspaces at 10 delete 8 to 12.
                 if (type == SpecialType.BLSHB) {
                    firstPos -= howmany;
                 }
                 if (firstPos < 0) {
                    firstPos = 0;
                 }
                 int delete = lastPos - firstPos;
                 DefaultDocumentEvent edit = new
                    DefaultDocumentEvent(firstPos, delete, DocumentEvent.EventType.REMOVE);
                 removeUpdate(edit);
                 // The prompt sits after all flushed output, so it moves left by every character
                 // deleted before it.
                 fPromptOffset -= delete;
                 content.replace(firstPos, delete, null, 0);
                 if (firstPos < fUnmatchedLTPos) {
                    fUnmatchedLTPos -= delete;
                 }
                 postRemoveUpdate(edit);
                 edit.end();
                 fireRemoveUpdate(edit);
                 continue;
              case BLSHR:
                 // Each carriage return in a run is replaced by a newline, keeping the length
                 // unchanged.
                 if (scharacter.getIndex() < content.length()) {
                    char[] newLines = new char[scharacter.getHowManyInARow()];
                    for (int i = 0; i < scharacter.getHowManyInARow(); i++) {
                       newLines[i] = '\n';
                    }
                    DefaultDocumentEvent edit1 = new
                       DefaultDocumentEvent(scharacter.getIndex(), scharacter.getHowManyInARow(), DocumentEvent.EventType.REMOVE);
                    removeUpdate(edit1);
                    content.replace(scharacter.getIndex(), scharacter.getHowManyInARow(), null, 0);
                    postRemoveUpdate(edit1);
                    edit1.end();
                    fireRemoveUpdate(edit1);
                    
                    content.replace(scharacter.getIndex(), 0, newLines, scharacter.getHowManyInARow());
                    DefaultDocumentEvent edit2 = new
                       DefaultDocumentEvent(scharacter.getIndex(), scharacter.getHowManyInARow(), DocumentEvent.EventType.INSERT);
                    insertUpdate(edit2, null);
                    edit2.end();
                    fireInsertUpdate(edit2);
                 }
                 continue;
           }
        }
    }
    
    /**
     * Inserts a prompt at the specified offset.
     *
     * @param offset offset at which to insert the prompt.
     * @exception BadLocationException when the prompt cannot be inserted.
     */
    void insertPrompt(int offset) throws BadLocationException {
        try {
            sBeforePrompt = true;
            setPromptOffset(offset);
            updateInUsePrompt();
            insertString(offset, getCurrentPrompt().toString(), null);
        } finally {
            sBeforePrompt = false;
        }
    }

    /**
     * Determine if the supplied offset is after the prompt.
     * @param offset
     * @return Whether the offset is after the prompt or not.
     */
    boolean isAfterThePrompt(int offset) {
        return (offset >= getAfterThePrompt());
    }

    /**
     * Determine if the current mouse position represents a link.
     * <br>
     * @param p Point of the mouse on the text pane
     * @return true if the point is on an HTML hyperlink
     */
    boolean isClickInHyperLink(final Point p) {
        String addr = getLinks(p);
        return (addr != null);
    }

    /**
     * Performs the action on the hyperlink at this position.
     * <br>
     * @param p Point of the mouse on the text pane
     */
    void goToHyperLink(Point p) {
        String addr = getLinks(p);

        if (p != null && addr != null) {
            final String trimmedAddr = addr.trim();
            if (trimmedAddr.startsWith(MATLABLINK_START)) {
                CmdWinMLIF.doConsoleEval(trimmedAddr.substring(MATLABLINK_START.length()).trim(), -1, false);
            } else if (trimmedAddr.startsWith(ERROR_LINK_START)) {
                openEditorAt(trimmedAddr.substring(ERROR_LINK_START.length()));
            } else {
                // Quotes are doubled so the address stays inside the MATLAB string literal
                CmdWinMLIF.doConsoleEval("web('" + trimmedAddr.replace("'", "''") + "')");
            }
        }
    }
    
    /*
     * Parses the line and column numbers out of the text of an "error:" link.
     * @param info of the form "'name.ext' ,line"  or  "'name.ext', line, col" 
     * @return line number, column number and the position of the comma ending the name
     */
    private static int[] getLineAndColNumbers(String info) {
        // the form is of the form "'name.ext' ,line #"  or  "'name.ext', line #, col #" 
        // the name is delimited by single quotes, line and col are positive (nonzero) integers
        int lastComma = info.lastIndexOf(',');
        String s = info.substring(0, lastComma);
        int nextToLastComma = s.lastIndexOf(',');      
        int lastQuote = s.lastIndexOf('\'');
        int lineAndColComma = -1;
        int lineNumEnd = -1;
        // Two numbers are present only when the second-to-last comma comes after the closing
        // quote; commas inside the quoted name are ignored.
        if (nextToLastComma != -1 && nextToLastComma >= lastQuote) {
            lineAndColComma = nextToLastComma;
            lineNumEnd = lastComma;
        } else {
            lineAndColComma = lastComma; // just line 
        }
            
        int lineNum = 1, colNum = 1;
        try {
            String lineStr = (lineNumEnd != -1) ? info.substring(lineAndColComma + 1, lineNumEnd) : info.substring(lineAndColComma + 1, info.length());
            // abs turns a negative number positive; an unparsable one keeps the default of 1.
            lineNum = java.lang.Math.abs(Integer.parseInt(lineStr.trim()));
            if (lineNumEnd != -1) {
                lineStr = info.substring(lineNumEnd + 1, info.length()); 
                colNum = java.lang.Math.abs(Integer.parseInt(lineStr.trim()));
            }
        } catch (Exception e) {
            // keep the default line (and col) numbers
        }       
        return new int[] {lineNum, colNum, lineAndColComma};
    }

    /*
     * Bring up the text editor for the requested file and go to the requested line (and col).
     * @param info of the form "'name.ext' ,line"  or  "'name.ext', line, col" 
     * line and column are positive (nonzero) integers denoting the line number of interest
     * and the name is delimited by single quotes
     */
    private void openEditorAt(String info) {
        int line, col, lastComma;
        {
            int[] vals = getLineAndColNumbers(info);
            line = vals[0];
            col = vals[1];
            lastComma = vals[2];
        }
        String name = info.substring(0, lastComma).trim();
        // name is expected to be delimited by single quotes but just in case they aren't, no problem
        if (name.startsWith("'") && name.endsWith("'") && name.length() >= 2) {
            name = name.substring(1, name.length() - 1);
        }
        // Doubled quotes inside the name stand for one quote.
        name = name.replace("''", "'");
        name = FileUtils.absolutePathname(name);
        File editorFile = new File(name);
        EditorUtils.openFileInAppropriateEditorAndGoToLine(editorFile, line, col);
    }
    
    /**
     * Helper function that determines if the point corresponds to a link.
     *
     * @param p Point to check/lookup
     * @return String containing the address, or null if the position is not a link
     */
    String getLinks(Point p) {
        Element eRoot = getDefaultRootElement();
        assert eRoot != null: "The root element of the document cannot be null";
        int prevLink = -1;
        String addr = null;

        final Point p2 = new Point(p);

        int charWidth = XCmdWndView.getInstance().getFontMetrics
                  (XCmdWndView.getInstance().getFont()).charWidth('W');   // charWidth
        int textPos = XCmdWndView.getInstance().viewToModel(p2);

        Rectangle rect;
        try {
            rect = XCmdWndView.getInstance().modelToView(textPos);
        } catch (BadLocationException e) {
            return null;
        }
        // A click more than one character width right of the nearest character is treated as not
        // on text, such as past a line end.
        int distFromStart = p2.x - rect.x;
        if (distFromStart > charWidth) {
            return null;
        }

        int index = eRoot.getElementIndex(textPos);
        final Element curElem = eRoot.getElement(index);
        if (curElem instanceof AbstractDocument.LeafElement) {
            AbstractDocument.LeafElement root = (AbstractDocument.LeafElement) curElem;
            int lineStart = root.getStartOffset();

            Object[] linkAttrs =
                (Object[]) root.
                    getAttribute(CmdWinDocument.HTML_LINK_TOKENS);
            String [] addrArray = null;
            if (linkAttrs != null) {
                addrArray = (String[]) linkAttrs[1];
            }
            int[] start = (int[]) root.
                    getAttribute(CmdWinDocument.LINK_START_TOKENS);

            Object[] attrs =
                (Object[]) root.
                    getAttribute(CmdWinDocument.SYNTAX_TOKENS);
            int [] tokenStartPositions = null;
            if (attrs != null) {
                tokenStartPositions = (int [])attrs[0];
            }

            if ((addrArray != null) && (tokenStartPositions != null)) {

                for (int z = 0; z < tokenStartPositions.length; z++) {

                    // The last token starting at or before the click decides the link; a -1 link
                    // start means the click is on plain text.
                    if ((textPos >= lineStart + tokenStartPositions[z])) {
                        prevLink = start.length > z ? start[z] : -1;
                        if(prevLink != -1){
                            addr = addrArray[z];
                        } else {
                            addr = null;
                        }
                    }
                }
            }
        }

        return addr;
    }

    /**
     * Setter for Pref maxlines
     * @param max New value for prefs.
     */
    static void setMaxLines(int max) {
        sMaxLines = max;
    }

    /**
     * Check if the position is the in or before the prompt.
     * @param currPos Document position
     * @return True if currPos is in or before the prompt
     */
    boolean isInOrBeforeThePrompt( int currPos ) {
        return (currPos < getAfterThePrompt());
    }

    /**
     * Performs an integral removal from the front of the document.
     *
     * @param content the CWContent to be used in the removal.
     * @param map the Element structure of the CommandWindow.
     * @param linesToRemove the number of lines to remove from the front of the CommandWindow.
     */
    private void integralRemoveFromFront(CWContent content, Element map, int linesToRemove) {
        // Remove whole lines only: up to the end offset of line linesToRemove - 1, so no line is
        // cut in half.
        int endLine = map.getElement(linesToRemove - 1).getEndOffset();
        DefaultDocumentEvent edit = new
            DefaultDocumentEvent(0, endLine, DocumentEvent.EventType.REMOVE);
        removeUpdate(edit);
        fPromptOffset -= endLine;
        content.replace(0, endLine, sEmpty, 0);
        postRemoveUpdate(edit);
        edit.end();
        fireRemoveUpdate(edit);
        // Offsets tracked for split tags and warnings move with the removed prefix; one that fell
        // inside it becomes -1.
        fContinueOffset -= endLine;
        if (fContinueOffset < 0) {
            fContinueOffset = -1;
        }
        fUnmatchedLTPos -= endLine;
        if (fUnmatchedLTPos < 0) {
            fUnmatchedLTPos = -1;
        }
        fUnmatchedWarningStartSentinel -= endLine;
        if (fUnmatchedWarningStartSentinel < 0) {
            fUnmatchedWarningStartSentinel = -1;
        }
    }

    /**
     * Remove the attributes from the current line.
     * <br>
     * @param currPos Document position of which line to close
     */
    private void removeAttributes(int currPos) {

        writeLock();

        try {
            Element curElem = getParagraphElement(currPos);
            assert curElem != null: "The curElem of the document cannot be null";

            if (curElem instanceof AbstractDocument.LeafElement) {

                AbstractDocument.LeafElement leftElem =
                    (AbstractDocument.LeafElement) curElem;

                if (leftElem.getAttributes() != null) {

                    leftElem.removeAttributes(leftElem.getAttributes());

                }
            }
        } finally {
            writeUnlock();
        }
    }

    /**
     * Remove the attributes in the line after a given position.
     * <br>
     * @param currPos Document position of which line to clear
     * @param lineOffset Offset in the line at which to clear the attributes
     */
    private void removeAttributesAfterPosition(int currPos, int lineOffset) {

        writeLock();

        try {

            Element curElem = getParagraphElement(currPos);
            assert curElem != null: "The curElem of the document cannot be null";

            if (curElem instanceof AbstractDocument.LeafElement) {
                AbstractDocument.LeafElement leftElem =
                    (AbstractDocument.LeafElement) curElem;

                if (leftElem.getAttributes() != null) {

                    //
                    //Get the old attributes and remove merge them after
                    //adding new ones.  This should maintain the
                    //prompt coloring information.
                    //
                    Object[] oldAttrs =
                        (Object[]) leftElem.getAttribute(SYNTAX_TOKENS);
                    int[] oldLinkAttrs =
                        (int[]) leftElem.getAttribute(LINK_START_TOKENS);
                    int[] oldBoldAttrs =
                        (int[]) leftElem.getAttribute(BOLD_START_TOKENS);
                    Object[] oldHtmlLinks =
                        (Object[]) leftElem.getAttribute(HTML_LINK_TOKENS);

                    if (oldAttrs != null) {
                        leftElem.removeAttributes(leftElem.getAttributes());

                        //
                        //Update the attrs array with the remaining values
                        //
                        int [] tokenValues = (int[]) oldAttrs[0];
                        String[] tokenNames = (String[]) oldAttrs[1];

                        int[] newTokenValues = new int[tokenValues.length];
                        String[] newTokenNames = new String[tokenNames.length];

                        int numNewTokens = 0;
                        for (int z = 0; z < tokenValues.length; z++) {
                            if (tokenValues[z] <= lineOffset) {
                                 newTokenValues[numNewTokens] = tokenValues[z];
                                 newTokenNames[numNewTokens] = tokenNames[z];

                                 numNewTokens++;
                            }
                        }
                        Object[] newAttrs = new Object[] {newTokenValues, newTokenNames};

                        if(numNewTokens != 0){
                            leftElem.addAttribute(SYNTAX_TOKENS, newAttrs);
                        }

                        if ((oldHtmlLinks != null)) {
                            leftElem.addAttribute(HTML_LINK_TOKENS, oldHtmlLinks);
                        }
                        if ((oldLinkAttrs != null)) {
                            leftElem.addAttribute(LINK_START_TOKENS,
                                                  oldLinkAttrs);
                        }
                        if ((oldBoldAttrs != null)) {
                            leftElem.addAttribute(BOLD_START_TOKENS,
                                                  oldBoldAttrs);
                        }
                    }
                }
            }
        } finally {
            writeUnlock();
        }
    }

    /**
     * Remove all text on the current line after the prompt.  Throws a
     * BadLocationException,
     *
     * @exception BadLocationException  the given insert position is not a valid
     * position within the document
     */
    public void removeCurrentPromptLine() throws BadLocationException {

        //No line
        if (getAfterThePrompt() == getPromptLineEndOffset(false)) {
            return;
        }

        //Remove sub element
        int startPos = getAfterThePrompt();
        int endPos = getPromptLineEndOffset(false);
        remove(startPos, endPos - startPos);

    }

    /*
     * Replaces prompt with current prompt.
     * !!!No Take ahead checking needed!!!
     */
    void replacePrompt() throws BadLocationException {
        int promptOffset = getPromptOffset();
        sBeforePrompt = true;
        // The old prompt text comes out and the current one goes in at the same offset.
        remove(getPromptOffset(), getInUsePromptLength());
        sBeforePrompt = false;
        setPromptOffset(promptOffset);
        insertPrompt(getPromptOffset());
        syntaxUpdate();
    }

    /**
     * Set the prompt.  Note if the prompt is null, NULL_PROMPT will be used
     * @param prompt
     */
    void setPrompt(Prompt prompt) {
        fPrompt = (prompt == null) ? Prompt.NULL_PROMPT : prompt;
    }

   /**
    * Get the current prompt. Note the current prompt won't change unless you invoke
    * setPrompt
    * @return the current prompt
    */
    Prompt getCurrentPrompt() {
       return fPrompt;
   }
    
    void getCurrentPromptLine(Segment seg) throws BadLocationException {
        getText(getAfterThePrompt(), getPromptLineEndOffset(false) - getAfterThePrompt(), seg);
    }
    
    void clearSuggestion() throws BadLocationException {
        if(fCommandsIsSuggestion) {
            removeCurrentPromptLine();
            fCommandsIsSuggestion = false;
        }
    }
    
    void clearSuggestionFlag() {
        fCommandsIsSuggestion = false;
    }
    
    /*
     * Used to set the prompt offset on externally due to ease of use of this
     * class for undoes and redoes.
     * @param offset
     * @throws BadLocationException if offset is beyond the document length
     */
    void setPromptOffset(int offset) throws BadLocationException {
        // The prompt offset may equal the document length but never go past it.
        if(offset > getLength()) {
            throw new BadLocationException("Prompt must be within document text", offset);
        }
        fPromptOffset = offset;
    }

    /**
     * Get the point where user prompt is last located (fPrompt).
     */
    int getPromptOffset() {
        return fPromptOffset;
    }

    /**
      * Set that the document has been initialized by the user.
      */
    void setUserInitialized() {
        //The document must be initialized before syntax updates will be executed
        fUserInitialized = true;
    }

    /**
     * Get the offset of the last user information point on the current line.
     * <br>
     * @return Offset of last user information point on the current line relative to the document.
     */
    int getAfterThePrompt() {
        // The first offset the user can type at is just past the prompt text.
        return getPromptOffset() + getInUsePromptLength();
    }

    /**
     * Update the syntax coloring of the prompt line if fUserInitialized is set.
     */
    void syntaxUpdate() {

        if (!fUserInitialized) {
            //Ensure that the document is initialized before
            //applying the text magicColors
            return ;
        }

        int lineStart = getAfterThePrompt();
        int lineEnd = getPromptLineEndOffset(false);
        int str_len = lineEnd - lineStart;

        // A prompt end at offset 0 or less has no line to color, so attributes there are only
        // cleared.
        if (lineStart <= 0) {
            removeAttributes(lineStart);
            return;
        }

        try {
            //Given the starting and ending offset for
            //the line in the document, get the string
            String str = getText(lineStart, str_len);

            //
            //Force the magic colors to be called on multiple lines.  This
            //has the overhead of potentially setting the same attribute
            //two or more times, depending on the number of lines returned
            //by the getText method
            //

            int startOff;
            int endOff = lineStart;
            StringTokenizer linetoks = new StringTokenizer(str, "\n", true);
            String nextLine = null;

            for (startOff = endOff; linetoks.hasMoreElements(); startOff = endOff) {

                nextLine = linetoks.nextToken();

                if (linetoks.hasMoreElements()) {
                    endOff += nextLine.length();
                } else {
                    //Last Line
                    endOff = lineEnd;
                }

                if (nextLine.equals("\n")) {
                    //Skip newlines, nothing to color
                    continue;
                }

                Object[] tokens = CmdWinSyntaxWrapper.getInstance().getTokens(nextLine, 0);

                addAttributesToElements(startOff,
                                        startOff + nextLine.length(),
                                        tokens, true);

                //Store the MATLAB lexical state for future use
                CmdWinSyntaxWrapper.saveState();
            }
            // The lexer state is kept only while MATLAB waits for a continuation line.
            if (!CmdWinMLIF.isWaitingForContinuation()) {
                CmdWinSyntaxWrapper.cleanState();
            }

        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    /**
     * Update the CmdWinDocument after insert.
     *
     * @param content the CWContent used in the insert.
     * @param offset the offset of the inserted characters.
     * @param nchars the number of characters inserted.
     * @param isErr whether the inserted text is error text.
     * @exception BadLocationException If something goes wrong.
     */
    private void updateAndAdjustSize(CWContent content, int offset, int nchars, boolean isErr) throws BadLocationException {
        fixSpecialCharacters(content, offset, nchars, isErr);
        Element map = getDefaultRootElement();
        int nlines = map.getElementCount();
        int linesToRemove;
        if (nlines > sMaxLines) {
            // only remove lines if there are more lines than allowed this
            // guarantees that we can remove a sufficent amount of lines.
            linesToRemove = nlines - sMaxLines;
            // Trimming starts only when the excess is more than a tenth of the limit, so each trim
            // removes a batch rather than one line per flush. Example: with 5000 lines allowed,
            // trimming starts past 5500.
            if ((sMaxLines / 10) < linesToRemove) {
                integralRemoveFromFront(content, map, linesToRemove);
            }
        }

        syntaxUpdate();
    }

//---------------------------------------------------------------------
// Incremental Search Methods
//---------------------------------------------------------------------

    @Deprecated
    void resetFindPos() {
    }

    /*
     * Empties the state of the current incremental search
     */
    void resetIncrementalSearch() {
        fFirstInc = true;
        fWrapped = false;
        fLastIncLength = -1;
    }

    /**
     * Search the command window for the given string.
     *
     * @param s - The string to search
     * @param flags - Bitwise OR of 1 (case sensitive),
     *                               2 (wrap search),
     *                               4 (whole words only),
     *                               8 (search backwards)
     *
     * @return true if string is found
     */
    boolean findString(String s, int flags) {
        boolean searchBackwards = (flags & 8) != 0;
        boolean wrap = (flags & 2) != 0;
        boolean wordsOnly = (flags & 4) != 0;

        int startPos = XCmdWndView.getInstance().getSelectionStart();
        int selStart = startPos;
        int selEnd = XCmdWndView.getInstance().getSelectionEnd();
        boolean selection = (selStart != selEnd);
        boolean selectionFound = false;

        String selText = XCmdWndView.getInstance().getSelectedText();
        if (selection) {
            selectionFound = selText.contains(s) || s.contains(selText);
            if (selText.equals(s)) {  // Selection is already what we want to search for
                selectionFound = false;
            }
        }

        // When the selection partly matches the search string the search starts over the
        // selection, otherwise just past it.
        if (searchBackwards && selection) {
            startPos = selStart - 1;
            if (selectionFound) {
                startPos = selEnd;
            }
        } else if (selection) {
            startPos = selEnd;
            if (selectionFound) {
                startPos = selStart;
            }
        }

        boolean alreadySearched = false;
        int index = -1;
        while (true) {

            if (!searchBackwards) {
                index = findStringInContent(s, startPos, ((flags & 1) != 0));
            } else {
                index = findStringInContentBackwards(s, startPos, ((flags & 1) != 0));
            }
            if(wordsOnly) {
                if(index != -1 && !isWholeWord(index, s.length())) {
                    if(searchBackwards) {
                        startPos = index -1;
                    } else {
                        startPos = index + s.length();
                    }
                    continue;
                }
            }
            if(index >= 0) {
                // After wrapping, a match beyond where the search began means it went all the way
                // round, so it is not reported.
                if (alreadySearched) {
                    if (!searchBackwards && index >= selStart) {  // Wrapped and after start
                        index = -1;
                    }
                    if (searchBackwards && index < selEnd) { // Wrapped and before start
                        index = -1;
                    }
                }
                if (!wrap && index >= CmdWinDocument.getInstance().getLength()) {
                    index = -1;
                }
                break;
            } else if (!wrap || alreadySearched) {
                break;
            }
            if (searchBackwards) {
                startPos = CmdWinDocument.getInstance().getLength() - 1;
            } else {
                startPos = 0;
            }
            alreadySearched = true;
        }

        if (index != -1) {
            if (searchBackwards) {
                XCmdWndView.getInstance().getCaret().setDot(index + s.length());
                XCmdWndView.getInstance().getCaret().moveDot(index);
            } else {
                XCmdWndView.getInstance().setSelectionStart(index);
                XCmdWndView.getInstance().setSelectionEnd(index + s.length());
            }

            if (alreadySearched) {
                Toolkit.getDefaultToolkit().beep();
            }
            return true;
        }

        Toolkit.getDefaultToolkit().beep();
        if (selection && !selText.equals(s)) {
            // Highlight was not matched - restore the original caret position
            XCmdWndView.getInstance().select(selStart,selStart);
        }
        return false;
    }

    /**
     * Searches content of document for the given string.
     *
     * @param s - string to search
     * @param startPos - position to start search
     * @param match - boolean of whether or not the search should be case sensitive
     *
     * @return position of the found string.  -1 if string is not found.
     */
    public int findStringInContent(String s, int startPos, boolean match) {
        if(s.length() == 0){
            return -1;
        }
        CWContent content = (CWContent) getContent();
        Segment segment = new Segment();
        try {
            content.getChars(0, content.length(), segment);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
        CharBuffer text = CharBuffer.wrap(segment.array);
        if(startPos < 0 || startPos > text.length() -1){
            return -1;
        }
        int len = s.length();
        int i = 0;
        int pos = startPos;
        int k = text.length();
        boolean done = false;
        while(!done) {
            char x = s.charAt(i);
            char y = text.charAt(pos++);
            if(!match) {
                x = Character.toLowerCase(x);
                y = Character.toLowerCase(y);
            }
            if(y == x) {
                i++;
            } else {
                // Carriage returns are skipped while matching, so a match may span them.
                if(y != '\r') {
                    if(i>0){
                        // On a mismatch scanning restarts one past where the partial match began.
                        pos -= i;  // jump back to where we started if no match
                    }
                    i=0;
                }
            }
            if(i >= len || pos >= k) {
                done = true;
            }
        }
        if(i >= len) {
            return pos-len;
        }
        return -1;
    }

    /**
     * Searches content of document in the reverse direction for the given string.
     * Note that this function will not match against \r characters.
     *
     * @param s - string to search
     * @param startPos - position to start backwards search
     * @param match - boolean of whether or not the search should be case sensitive
     *
     * @return position of the found string.  -1 if string is not found.
     */
    public int findStringInContentBackwards(String s, int startPos, boolean match) {
        if(s.length() == 0){
            return -1;
        }
        CWContent content = (CWContent) getContent();
        Segment segment = new Segment();
        try {
            content.getChars(0, content.length(), segment);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
        CharBuffer text = CharBuffer.wrap(segment.array);
        int len = s.length();
        assert startPos < text.length() : "Start Position must be less than the document length";
        if(startPos < 0 || startPos > text.length() || len==0){
            return -1;
        }
        int i = len-1;
        int pos = startPos;
        boolean done = false;
        while(!done) {
            char x = s.charAt(i);
            char y = text.charAt(pos--);
            if(!match) {
                x = Character.toLowerCase(x);
                y = Character.toLowerCase(y);
            }
            if(y == x) {
                i--;
            } else {
                if(y != '\r') {
                    if(i<len){
                        // Backward scanning likewise restarts one before the failed partial match.
                        pos += len-i-1;  // jump back to where we started if no match
                    }
                    i=len-1;
                }
            }
            if(pos < 0 || i < 0) {
                done = true;
            }
        }
        if(i < 0) {
            // pos has gone one past the first matched character, hence the +1.
            return pos+1;
        }
        return -1;
    }

    /**
     * Method to determine if a given pattern exists as a word
     * in the document: the match must start and end with word
     * characters and must not be surrounded by word characters.
     *
     * @param index: position of the possibly found word
     * @param len : length of the word to be searched
     *
     * @return true if word exists by itself in the document
     */
    private boolean isWholeWord(int index, int len){
        CWContent content = (CWContent) getContent();
        Segment segment = new Segment();
        try {
            content.getChars(0, content.length(), segment);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
        CharBuffer text = CharBuffer.wrap(segment.array);

        // Check the characters before and after the word in question
        char x;
        if(index > 0) {
            x = text.charAt(index-1);
            if(Character.isLetterOrDigit(x) || x == '_') {
                return false;
            }
        }
        x = text.charAt(index);
        if(!(Character.isLetterOrDigit(x) || x == '_')){
            return false;
        }
        x = text.charAt(index + len - 1);
        if(!(Character.isLetterOrDigit(x) || x == '_')){
            return false;
        }
        if(index + len < text.length()) {
            x = text.charAt(index + len);
            if(Character.isLetterOrDigit(x) || x == '_') {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Performs the incremental search based on what the user has typed into the text
     * window.
     * @param searchString
     * @param forward
     * @return IncSearchData
     */
    IncSearchData doIncrementalSearch(String searchString, boolean forward) {
       // Check if there is no search string
       if(searchString == null || searchString.length() == 0){
           return new IncSearchData("", false, -1, 0, forward);
       }

       if(fLastIncLength != searchString.length()) {
           fWrapped = false;
       }
       fLastIncLength = searchString.length();

       if (!forward) {
           return doIncrementalSearchBackward(searchString);
       }

       //Find beginning search position
       int selEnd = XCmdWndView.getInstance().getSelectionEnd();
       int selStart = XCmdWndView.getInstance().getSelectionStart();
       boolean selection = (selStart != selEnd);
       int startPos = selEnd;
       if (selection) {
           startPos = selStart;
       }

       if(fFirstInc) {
           fFirstIncPos = startPos;
       }
       // After wrapping, a search at the first start position begins again from the top.
       if(fWrapped && (startPos == fFirstIncPos)) {
           startPos = 0;
       }

       String testString = searchString.toLowerCase();
       // Match only case if typed search string is not all lowercase
       boolean matchCase = !testString.equals(searchString);

        int index = -1;
       index = findStringInContent(searchString, startPos, matchCase);
       // if not searched then auto wrap
       if(index == -1 && !fWrapped) {
           fWrapped = true;
           index = findStringInContent(searchString, 0, matchCase);
       }

       if(index != -1) {
           XCmdWndView.getInstance().setSelectionStart(index);
           XCmdWndView.getInstance().setSelectionEnd(index + searchString.length());
       } else {
           Toolkit.getDefaultToolkit().beep();
       }

       fFirstInc = false;

       return new IncSearchData(searchString, index != -1, index, searchString.length(), forward);
    }

    /**
     * Performs the incremental search based on what the user has typed into the text
     * window in the reverse direction.
     * @param searchString
     * @return IncSearchData
     */
    public IncSearchData doIncrementalSearchBackward(String searchString) {

        //Find beginning search position
        int selEnd = XCmdWndView.getInstance().getSelectionEnd();
        int selStart = XCmdWndView.getInstance().getSelectionStart();
        boolean selection = (selStart != selEnd);
        int startPos = selStart;
        String selection1 = XCmdWndView.getInstance().getSelectedText();
        if (selection) {
            if (searchString.startsWith(selection1)) {
                startPos = selEnd;
            } else {
                startPos = selEnd - 1;
            }
        }
        if(fFirstInc) {
            fFirstIncPos = startPos;
        }

        if (fWrapped && (startPos == fFirstIncPos)) {
            // After wrapping backward, the start moves one right so a match ending at the first
            // position can be found again, unless that is the document end.
            startPos = (fFirstIncPos + 1 == getContent().length()) ? fFirstIncPos : fFirstIncPos + 1;
        }

        String testString = searchString.toLowerCase();
        // Match only case if typed search string is not all lowercase
        boolean matchCase = !testString.equals(searchString);
        int index = -1;

        index = findStringInContentBackwards(searchString, startPos, matchCase);
        if(index == -1 && !fWrapped) {    // if not searched then auto wrap
            fWrapped = true;
            index = findStringInContentBackwards(searchString, sCWDoc.getLength() - 1, matchCase);
        }

        if(index != -1) {
            XCmdWndView.getInstance().getCaret().setDot(index + searchString.length());
            XCmdWndView.getInstance().getCaret().moveDot(index);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }

        fFirstInc = false;

        return new IncSearchData(searchString, index != -1, index, searchString.length(), false);
    }

    /*
     * Handles the event where the user is pressing Ctrl-W while
     * performing an incremental search.  Need a special case since
     * incremental search doesn't go through the regular action
     * handling mechanism.
     */
    void doIncrementalSearchCtrlW() {
        int startSelPos = XCmdWndView.getInstance().getSelectionStart();
        int currSelEnd = XCmdWndView.getInstance().getSelectionEnd();
        int newSelEnd = currSelEnd;

        if(startSelPos == getLength()) {
            Toolkit.getDefaultToolkit().beep();
        } else {
            CWContent content = (CWContent) getContent();
            Segment segment = new Segment();
            try {
                content.getChars(0, content.length(), segment);
            } catch (BadLocationException e) {
                Log.logException(e);
            }

            char[] arr = segment.array;

            newSelEnd = findWordEndRight(currSelEnd, arr);

            // When the selection already ends a word, the next word is taken.
            if (currSelEnd == newSelEnd && (currSelEnd + 1) < arr.length) {
                newSelEnd = findWordEndRight(currSelEnd + 1, arr);
            }
        }

        XCmdWndView.getInstance().setSelectionStart(startSelPos);
        XCmdWndView.getInstance().setSelectionEnd(newSelEnd);
    }

    /**
     * Finds the end of a word going right in the document.
     *
     * @param start - starting offset of scan
     * @param arr - char array to scan
     *
     * @return ending position of word to the right of start position.
     */
    protected int findWordEndRight(int  start, char[] arr){
        int pos = start;
        // A word end is a break character right after a word character; the document start counts
        // as a break.
        boolean wordBreak = ((pos == 0) || (isWordBreakChar(arr[pos-1])));
        int max = arr.length;
        while (pos < max){
            boolean breakNextChar = isWordBreakChar(arr[pos]);
            if (!wordBreak && breakNextChar){
                return pos;
            }
            wordBreak = breakNextChar;
            pos++;
        }
        return max;
    }

    /**
     * Determines if the given character marks a word break.
     *
     * @param ch Char to check
     *
     * @return true if the character is non-letter, non-digit, non-underscore,
     * and not a carriage return
     */
    protected static boolean isWordBreakChar(char ch){
        return !(Character.isLetterOrDigit(ch) || ch == '_' || ch == '\r');
    }


    //---------------------------------------------------------------------
    // Printing Methods
    //---------------------------------------------------------------------

    /**
     * Use for Junit unit testing of the printing methods
     * @param printingTextSegment
     */
    private static void setPrintingTextSegmentForTesting(Segment printingTextSegment) {
        sPrintingSegment = printingTextSegment;
    }
    
    /**
     * Use for Junit unit testing of the printing methods
     * @param start
     * @param end
     */
    private static void setPrintingTextRangeForTesting(int start, int end) {
        sPrintRangeStart = start;
        sLastPrintEndPos = sPrintRangeStart;
        sPrintingDone = false;
        sPrintLineCount = -1;
        sPrintCurrentLine = 1;
        sPrintRangeEnd = end;
    }
    
    public void startingPrinting(int start, int end) {
        sPrintRangeStart = start;
        sPrintRangeEnd = end;
        if(sPrintRangeEnd > sCWDoc.getLength()) {
            sPrintRangeEnd = sCWDoc.getLength();
        }
        sLastPrintEndPos = sPrintRangeStart;
        sPrintingDone = false;
        sPrintLineCount = -1;
        sPrintCurrentLine = 1;
        try {
            sPrintingSegment = new Segment();
            sCWDoc.getText(0,sPrintRangeEnd,sPrintingSegment);
        } catch (BadLocationException ex) {
            Log.logException(ex);
            sPrintingDone = true;
            sPrintingSegment = null;
        }
    }

    public AttributedCharacterIterator[] createPrintIterators(final int maxLines) {
        int startPos = 0;

        if (sPrintingDone) {
            sPrintingSegment = null;
            return null;
        }
        
        Collection<AttributedCharacterIterator> iterators = new LinkedList<AttributedCharacterIterator>();
        
        Font printFont = CmdWinPrefs.getPrintingBodyFont();
        int printOptions = CmdWinPrefs.getPrintOptions();
        // Bit 4 of the print options requests line numbers
        boolean printingLineNumbers = ((printOptions & 4) != 0);
        
        // Line count starts at -1 and gets one per newline plus one for the last search that
        // returns -1, so it equals the number of lines.
        if (printingLineNumbers && sPrintLineCount == -1) {
            //Get total number of lines if needed
            startPos = sPrintRangeStart;
            while (startPos != -1) {
              startPos = findPattern("\n", startPos,
                                     sPrintingSegment)[1];
              sPrintLineCount++;
            }
        }
        Integer lineCount = sPrintLineCount;
        // Line numbers are padded to the width of the largest number. Example: 120 lines gives
        // width 3, so line 7 prints as "  7 ".
        int lineNumWidth = lineCount.toString().length();
        
        sPrintingSegment.count = sPrintRangeEnd;
        char[] printingText = sPrintingSegment.array;
        
        //Handle tabs
        startPos = sPrintRangeStart;
        printingText = 
            fixTabCharactersForPrinting(printingText);
        sPrintingSegment = new Segment(printingText, 0, sPrintRangeEnd);
        sPrintingSegment.count = sPrintRangeEnd;
        int currPageNum = 0;
        int nextLineCount = 0;
        char[] blankChar = new char[] {' '};
        while (startPos != -1 &&
               currPageNum < maxLines) {
            
            int[] nextNewLine =
                    findPattern("\n", sLastPrintEndPos, sPrintingSegment);

            startPos = nextNewLine[1];
            
            if (!sPrintingDone) {
                nextLineCount = 0;
                //TODO: Remove need to create more than necessary on each line
                AttributedCharacters attrs = new AttributedCharacters();
                
                //Print line numbers if necessary
                if (printingLineNumbers) {
                    char[] lineNumChar = new char[lineNumWidth+1];
                    //Start with a string of spaces (Using Arrays.fill since it
                    //is faster than looping manually
                    Arrays.fill(lineNumChar, ' ');
                    
                    //Prefix with spaces to allow the line numbers to line up
                    lineCount = sPrintCurrentLine;
                    String lineCountStr = lineCount.toString();
                    int offset = lineNumWidth - lineCountStr.length();
                    
                    for (int z = 0; z < lineCountStr.length(); z++) { 
                        lineNumChar[offset] = lineCountStr.charAt(z);
                        offset++;
                    }
                    
                    attrs.append(lineNumChar, printFont, Color.black);
                    sPrintCurrentLine++;
                }
                
                if (nextNewLine[0] >= sPrintRangeEnd) {
                    nextNewLine[0] = sPrintRangeEnd;
                    startPos = -1;
                }
                
                if (nextNewLine[0] == -1) {
                    nextNewLine[0] = sPrintRangeEnd;
                }
                
                //Find the start of the current line in printingText
                int lastNewLineIndex = 
                        findPrecedingNewLine(sLastPrintEndPos, 
                            CharBuffer.wrap(printingText)) + 1;

                Element rootElement = getDefaultRootElement();
                assert rootElement != null: "The root element of the document cannot be null";
                int lineElement =
                      rootElement.getElementIndex(sLastPrintEndPos);

                Element curLine = rootElement.getElement(lineElement);
                
                if (curLine instanceof AbstractDocument.LeafElement) {
                    AbstractDocument.LeafElement leaf =
                        (AbstractDocument.LeafElement)curLine;
                    
                    //Overview:  Need to move the color offsets so that the
                    //content printed is the same as what is displayed in the 
                    //command window.  The color offsets of the leaf are
                    //relative to the line start, so the start of the line in
                    //printingText is added to each of them.
                    Object[] colorAttrs =
                        (Object[]) leaf.
                                getAttribute(CmdWinDocument.SYNTAX_TOKENS);
                    if (colorAttrs != null) {
                        int[] writeOffsets = 
                            (int [])colorAttrs[0];
                        int[] adjWriteOffsets = 
                            new int[writeOffsets.length];
                        System.arraycopy(writeOffsets, 0, adjWriteOffsets, 0,
                                         writeOffsets.length);
                        for (int z = 0; z < adjWriteOffsets.length; z++) {
                            adjWriteOffsets[z] += lastNewLineIndex;
                        }
                        
                        String[] colors = (String[])colorAttrs[1];
                        
                        //Skip the color phases that start before the
                        //current print position and before the line end
                        int phase = 0;
                        for (;
                             phase < colors.length - 1 &&
                             adjWriteOffsets[phase] < sLastPrintEndPos &&
                             adjWriteOffsets[phase] < nextNewLine[0];
                             phase++) {
                            
                        }
                        
                        // Only the first line of a job starts mid-line; the part before the print
                        // range is filled with spaces so columns line up.
                        if (lastNewLineIndex < sLastPrintEndPos && 
                                currPageNum == 0) {
                            //Write blank characters for the part of the
                            //line that lies before the print position
                            char[] arrayToWrite;
                            arrayToWrite = new char[sLastPrintEndPos - lastNewLineIndex];
                            Arrays.fill(arrayToWrite, ' ');
                            attrs.append(arrayToWrite, 0, arrayToWrite.length,
                                getFontForID(null, printFont), getPrintingColorFromPrefs(null));
                            nextLineCount += arrayToWrite.length;
                        }

                        //Start Coloring the line
                        
                        if (adjWriteOffsets[phase] > sLastPrintEndPos) {
                            //Write the text before the first phase in the
                            //color of the previous phase
                            String colorIDLB;
                            if(phase > 0){
                                colorIDLB = colors[phase - 1];
                            } else {
                                colorIDLB = null;
                            }

                            int endOffset =
                                    nextNewLine[0] > adjWriteOffsets[phase] ?
                                    adjWriteOffsets[phase] : nextNewLine[0];
                            
                            attrs.append(printingText, sLastPrintEndPos, 
                                         endOffset - sLastPrintEndPos,
                                         printFont, getPrintingColorFromPrefs(colorIDLB));
                            nextLineCount += endOffset - endOffset;
                        }
                        
                        for (int z = phase; z < colors.length; z++) {
                            if (z < colors.length - 1) {
                                int endOffset =
                                    nextNewLine[0] > adjWriteOffsets[z + 1] ?
                                    adjWriteOffsets[z + 1] : nextNewLine[0];
                                if (nextNewLine[0] >= adjWriteOffsets[z]) {
                                    nextLineCount += 
                                            adjWriteOffsets[z + 1] - adjWriteOffsets[z];
                                    attrs.append(printingText, adjWriteOffsets[z],
                                                 endOffset - adjWriteOffsets[z],
                                                 getFontForID(colors[z], printFont),
                                                 getPrintingColorFromPrefs(colors[z]));
                               } else {
                                    startPos = nextNewLine[1];
                                    break;
                                }
                            } else {
                                //(Special case for last), ensures new line
                                //character is not printed and that all
                                //of the remaining characters are printed
                                //up to but not including the line end
                                if (nextNewLine[0] > adjWriteOffsets[z]) {
                                    if (printingText[adjWriteOffsets[z]] == '\n'
                                       && printingText.length >= adjWriteOffsets[z] + 1) {
                                      //Last phase starts with a newline; only use the text after it
                                      if ((adjWriteOffsets[z] + 1 != nextNewLine[0]) &&
                                          (sLastPrintEndPos < nextNewLine[0])) {

                                          //If sLastPrintEndPos is greater than or
                                          //equal to adjWriteOffsets[z] + 1, then
                                          //we only need to output from sLastPrintEndPos
                                          //as that will previously have been printed
                                          int startPrintPos =
                                                sLastPrintEndPos > adjWriteOffsets[z] + 1 ?
                                                    sLastPrintEndPos : adjWriteOffsets[z] + 1;
                                                    
                                          attrs.append(printingText, startPrintPos,
                                                  nextNewLine[0] - (startPrintPos),
                                                  getFontForID(colors[z], printFont),
                                                  getPrintingColorFromPrefs(colors[z]));
                                          nextLineCount +=
                                                  nextNewLine[0] -
                                                  (adjWriteOffsets[z]+1);
                                      }
                                    } else {
                                        //Don't include newline character
                                        if (sLastPrintEndPos < nextNewLine[0]) {
                                            //There are more characters to
                                            //print up to the new line
                                            //character
                                            int startPrintPos =
                                                sLastPrintEndPos > adjWriteOffsets[z] ?
                                                    sLastPrintEndPos : adjWriteOffsets[z];
                                            attrs.append(printingText, startPrintPos,
                                                         nextNewLine[0] - startPrintPos,
                                                         getFontForID(colors[z], printFont),
                                                         getPrintingColorFromPrefs(colors[z]));
                                            
                                            nextLineCount +=
                                                nextNewLine[0] -
                                                       adjWriteOffsets[z];
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        //Just output the characters up to the newline
                        if (nextNewLine[0] > sLastPrintEndPos) {
                            attrs.append(printingText, sLastPrintEndPos,
                                         nextNewLine[0] - sLastPrintEndPos,
                                         printFont, getPrintingColorFromPrefs(null));
                            nextLineCount += nextNewLine[0] - sLastPrintEndPos;
                        }
                    }
                } else {
                    //Just output the characters up to the newline
                    attrs.append(printingText, sLastPrintEndPos,
                                 nextNewLine[0]- 1 - sLastPrintEndPos,
                                 printFont, getPrintingColorFromPrefs(null));
                    nextLineCount += nextNewLine[0] - 1 - sLastPrintEndPos;
                }
                
                //Check to see if an AttributedCharacterIterator matching this
                //block was generated.  If none were generated, then fill
                //in the blank character
                if(nextLineCount == 0){
                    attrs.append(blankChar, 0, 1, printFont,
                                 getPrintingColorFromPrefs(null));
                }
                
                iterators.add(attrs.iterator());
                
                sLastPrintEndPos = startPos;
            }
            currPageNum++;
            if(startPos == -1){
                //Normal Exit
                sPrintingDone = true;
            }
        }

        sLastPrintEndPos = startPos;
        return iterators.toArray(new AttributedCharacterIterator[iterators.size()]);
    }
    
    /**
     * Handle Tabs
     * @param s
     * @return the text with the tabs in the print range replaced by spaces
     */
    private static char[] fixTabCharactersForPrinting(char[] s) {
        int startPos = sPrintRangeStart;
        int chemLength = 0;

        com.mathworks.util.CharBuffer myBuffer = new com.mathworks.util.CharBuffer();
        myBuffer.append(s);
        CharBuffer newBuffer = CharBuffer.wrap(myBuffer.getRawBuf());
        int[] nextTab =
                com.mathworks.util.StringUtils.findPattern("\t",
                                                    startPos, newBuffer);
        if(nextTab[0] != -1){
            int lastLineOffset = findPrecedingNewLine(nextTab[0], newBuffer);

            startPos = nextTab[0];
            chemLength = CmdWinPrefs.getTabSize();
            char[] insertLength = new char[chemLength];
            Arrays.fill(insertLength, 0, chemLength, ' ');
            while(startPos != -1 && startPos < sPrintRangeEnd){

                int pos;
                if (lastLineOffset == -1) {
                    pos = 0;
                } else {
                    int linePos = nextTab[0] - lastLineOffset - 1;
                    pos = linePos;
                }

                // A tab fills out to the next multiple of the tab size. Example: size 4 at column
                // 6 adds 2 spaces.
                int add = chemLength - ((pos) - ((pos)/chemLength)*chemLength);
                myBuffer.replace(nextTab[0], nextTab[1], insertLength, 0, add);

                newBuffer = CharBuffer.wrap(myBuffer.getRawBuf());
                nextTab = com.mathworks.util.StringUtils.
                        findPattern("\t", nextTab[1], newBuffer);
                if(nextTab[0] != -1){
                    lastLineOffset = findPrecedingNewLine(nextTab[0], newBuffer);
                }
                startPos = nextTab[1];
                // The print range end grows by the spaces added less the tab removed.
                sPrintRangeEnd += add - 1;
            }
            s = newBuffer.array();
        }
        return s;
    }

  /**
   * Finds the first preceding newline character scanning from the
   * end of the buffer.  This functions assumes that the offset value
   * occurs on or after the first newline character.
   * @param offset Location of last new line character which was identified
   * @param buffer
   * @return offset of preceding new line
   */
    private static int findPrecedingNewLine(int offset, CharBuffer buffer) {
        int prevNewLineOffsetFound = -1;
        int currNewLineOffsetFound = offset;
        if (currNewLineOffsetFound > 0) {
            //Find last new line that only has a maximum offset of offset
            int[] lastNewLine = com.mathworks.util.StringUtils.findPattern("\n", offset--, buffer);

            // Walk back through the new lines
            // until the first one that occurs BEFORE offset is found.
            while (lastNewLine[0] >= currNewLineOffsetFound
                    && lastNewLine[0] != -1 && offset != -1) {

                lastNewLine = com.mathworks.util.StringUtils.findPattern("\n", offset--, buffer);
                //Store the last new line occurrence
                prevNewLineOffsetFound = lastNewLine[0];

                if (offset == -1 && lastNewLine[0] >= currNewLineOffsetFound
                        && lastNewLine[0] != -1) {
                    prevNewLineOffsetFound = -1;
                }

           }
        } else {
            //Give negative offset to indicate that no new line has been found
            prevNewLineOffsetFound = -1;
        }
        return prevNewLineOffsetFound;
    }

    private static Color getPrintingColorFromPrefs(String colorIDLB) {
        if (TextPrintPanel.isColored(CmdWinPrefs.getPrintOptions()) == false) {
            return Color.black;
        }
        
        if(colorIDLB == null){
            Color textColor = ColorPrefs.getTextColor();
            // White text would not show on paper, so it prints black.
            if(textColor.equals(Color.white)) return Color.black;
            return textColor;
        } else {
            return ColorPrefs.getColorPref(colorIDLB);
        }
    }

    private static Font getFontForID(String colorIDLB, Font basicFont) {
        if (TextPrintPanel.isStylized(CmdWinPrefs.getPrintOptions()) &&
                colorIDLB != null) {
            if (colorIDLB.endsWith(ColorPrefs.M_CATEGORIES[1])) {
                //Return italics
                return (basicFont.deriveFont(Font.ITALIC));
            } else if (colorIDLB.endsWith(ColorPrefs.M_CATEGORIES[0])) {
                //Return Bold Font
                return (basicFont.deriveFont(Font.BOLD));
            } else {
                return (basicFont);
            }
        } else {
            return basicFont;
        }
    }

    private static int[] findPattern(String pattern, int startPos, Segment s) {
        int[] offset =
          StringUtils.findPattern(pattern, startPos,
                                  CharBuffer.wrap(s.array, 0, s.getEndIndex()));
        return offset;
    }

    /**
     * Clears the state of partial tags and warnings carried between flushes.
     */
    void clearCommandWindowState() {
        fUnmatchedLTPos = -1;
        fContinueOffset = -1;
        fAbortedWarning = false;
        fUnmatchedWarningStartSentinel = -1;
    }

} //End CmdWinDocument
