package com.mathworks.mde.cmdwin;

import com.mathworks.mwswing.text.DocumentReader;
import com.mathworks.mwswing.text.DocumentSearch;
import com.mathworks.mwswing.text.StrikeThroughPainter;
import com.mathworks.mwswing.text.UnderlinePainter;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.Assert;
import com.mathworks.widgets.TokenizerFactory;
import com.mathworks.widgets.tokenmatch.TokenMatchPopup;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * <p>TokenMatcher matches tokens (opening characters) against mates (closing
 * characters). Matching occurs when a token is coming from text entry
 * or from arrow keys.</p>
 *
 * <p>TokenMatcher only identifies and marks matching statements.
 */
public class TokenMatcher implements KeyListener, MouseListener,
                                     PropertyChangeListener
{
    /** Triggers */
    public static final int ENTRY = 1;
    public static final int ARROW = 2;

    /**
     * Shared options read from the preferences when the class loads; each instance also creates
     * its own fOptions.
     */
    protected static Options sDefaultMatcherOptions = new Options();

    /**
     * Values match the action codes in mark(): 3 highlights the mate only, 1 underlines both, 2
     * highlights both.
     */
    public static final int sMatchActions[] = { 3, 1,
                                                2 };
    /**
     * Mismatch codes used in mark(): 6 does nothing, 5 strikes the token through, 4 beeps.
     */
    public static final int sMismatchActions[] = { 6, 5, 4 };

    // A mate could be found but a match wasn't found.
    public static final int NOMATCH = -1;
    // Entry, but not to be marked
    public static final int NOMARK = -2;

    /** Match behavior options. */
    protected Options fOptions;

    protected boolean fEnabled;

    protected char[] fOpenChars;
    protected char[] fCloseChars;

    protected JTextComponent fComponent;

    protected Document fDocument;

    protected DocumentReader fReader;
    protected DocumentSearch fSearch;

    protected SearchData fKeyPressedData;
    protected SearchData fKeyTypedData;

    protected Object fTokenHighlightKey;
    protected Object fMateHighlightKey;

    private CmdWinDocument fDoc;

    protected static Highlighter.HighlightPainter sUnderlinePainter = new UnderlinePainter(
            ColorPrefs.getTextColor() );
    protected static Highlighter.HighlightPainter sStrikePainter = new StrikeThroughPainter(
            ColorPrefs.getTextColor() );
    static {
        // make sure TokenMatchPopup is initialized before its
        // highlight color is read
        TokenMatchPopup.getInstance();
    }
    /**
     * Must stay after the static block above, so the popup is initialized before its highlight
     * colour is read.
     */
    protected static Highlighter.HighlightPainter sHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter( TokenMatchPopup.getHighlightBackgroundColor() );

    /**
     * <p>Constructs a TokenMatcher that scans from tokens to mates in
     * the given document and highlights mates in the given component.
     * The component can be changed later using the
     * attachTo method.</p>
     */
    public TokenMatcher( JTextComponent c, CmdWinDocument doc )
    {
        super();
        fOptions = new Options();
       // Refreshes only this instance's fOptions when a delimiter-matching preference changes.
       KeyboardPrefs.registerForDelimMatchingPrefs(new PrefListener() {
           public void prefChanged(final PrefEvent prefEvent) {
               if (KeyboardPrefs.didDelimMatchingPrefChange(prefEvent)) {
                   fOptions.setOptionsFromPrefs();
               }
           }
       });
       ColorPrefs.addColorListener( "ColorsText", new PrefListener() {
               public void prefChanged(PrefEvent pe) {
                   // The painters are static, so a text colour change affects every matcher;
                   // highlights that are already drawn keep the old painter.
                   sUnderlinePainter = new UnderlinePainter( ColorPrefs.getTextColor() );
                   sStrikePainter = new StrikeThroughPainter( ColorPrefs.getTextColor() );
               }
           } );

        fSearch = new DocumentSearch();
        fReader = new DocumentReader();
        fKeyPressedData = new SearchData();
        fKeyTypedData = new SearchData();
        fDoc = doc;

        attachTo( c );

        // Index i of fOpenChars pairs with index i of fCloseChars; chooseMate relies on this
        // alignment.
        fOpenChars = new char[] {'(', '[', '{'};
        fCloseChars = new char[] {')', ']', '}'};
    }

    /**
     * Disables matching when the specified value is false.
     */
    public void setEnabled( boolean val )
    {
        fEnabled = val;
    }


    /**
     * <p>Attaches the TokenMatcher to the given component to
     * highlight matches on behalf of the component. Responds to
     * document changes by updating the document.</p>
     */
    public void attachTo( JTextComponent c )
    {
        // disconnect from the old doc
        if ( fComponent != null )
        { detachFrom( fComponent ); }

        // connect to the new doc
        fComponent = c;
        // attachTo must run only after fReader and fSearch have been created, since it points them
        // at the new document.
        fDocument = fComponent.getDocument();
        fReader.setDocument( fDocument );
        fSearch.setDocument( fDocument );

        fComponent.addKeyListener( this );
        fComponent.addMouseListener( this );
        fComponent.addPropertyChangeListener( this );
    }


    /**
     * Stops highlighting for the given component. If
     * the component is not the token matcher's component, this
     * method call has no effect. If it is, the matcher will highlight
     * matches for the next component set using attachTo method.
     */
    public void detachFrom( JTextComponent c )
    {
        // Ignores components other than the attached one, so a stale detach cannot drop the
        // current listeners.
        if ( fComponent != c )
        { return; }

        // remove ourselves
        fComponent.removeKeyListener( this );
        fComponent.removeMouseListener( this );
        fComponent.removePropertyChangeListener( this );

        fComponent = null;
    }

    public JTextComponent getComponent()
    {
        return fComponent;
    }

    /**
     * <p>Returns the TokenMatcher's match behavior options.</p>
     */
    public Options getOptions()
    {
        return fOptions;
    }


    /**
     * <p>Acts on key typed events. Looks up the matching character
     * if key pressed is a token. If a match is found, schedules the
     * matching character to be marked.
     */
    public void keyTyped( KeyEvent event )
    {
        if ( fOptions.fMatchOnEntry && fEnabled )
        {

            fKeyTypedData.reset();

            // is it a token?
            fKeyTypedData.token = event.getKeyChar();
            fKeyTypedData.chooseMate();

            // A mate of 0 means the typed character is not a bracket.
            if ( fKeyTypedData.mate != 0 )
            {
                // Do it after the key event is handled so we don't mark
                // the document text before it gets inserted.
                SwingUtilities.invokeLater(
                    new DeferredMarker( ENTRY, fComponent.getCaretPosition() ) );
            }
        }
    }


    class DeferredMarker implements Runnable
    {
        private int fTrigger;
        private int fTokenPos;


        public DeferredMarker( int trigger, int position )
        {
            fTrigger = trigger;
            fTokenPos = position;
        }


        public void run()
        {
            // Reads the shared fKeyTypedData when it runs, so a later keystroke can change the
            // data before this runs.
            mark( fTrigger, fTokenPos, fKeyTypedData );
        }
    }


    /**
     * Acts on key pressed events. Marks a token/mate pair if an arrow
     * key takes the caret from one to the other.
     */
    public void keyPressed( KeyEvent event )
    {
        // Clear old highlights in case they're obscuring text.
        clearHighlights();

        int keyCode = event.getKeyCode();

        if ( fOptions.fMatchOnArrow && fEnabled )
        {
            if ( ( keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_LEFT ) )
            {
                // What is the char to the right or to the left of the caret?
                int caretPos = fComponent.getCaretPosition();
                int docLength = fDocument.getLength();

                int tokenPos = -1;
                // Right arrow checks the character after the caret and left arrow the one before
                // it; at either end of the document there is nothing to check.
                if ( keyCode == KeyEvent.VK_RIGHT && caretPos < docLength )
                { tokenPos = caretPos; } else
                    if ( keyCode == KeyEvent.VK_LEFT && caretPos > 0 )
                    { tokenPos = caretPos - 1; } else
                        { return; }

                fKeyPressedData.reset();

                // is it a token?
                fReader.setPosition( tokenPos );
                try
                {
                    // On a read error the token stays 0, so chooseMate finds no mate and nothing
                    // is marked.
                    fKeyPressedData.token = (char)fReader.read();
                } catch ( IOException e )
                    { }

                fKeyPressedData.chooseMate();

                if ( fKeyPressedData.mate != 0 )
                {
                    mark( ARROW, tokenPos, fKeyPressedData );
                }
            }
        }
    }


    public void keyReleased( KeyEvent event )
    { }


    /**
     * Double-clicking a token selects the text between it and its mate.
     */
    public void mouseClicked( MouseEvent event )
    {
        // double-click?
        if ( event.getClickCount() == 2 &&
             fEnabled )
        {
            // Find out if we have a token
            int pos = fComponent.viewToModel( event.getPoint() );
            // Uses its own SearchData so a double-click does not overwrite the key data that a
            // deferred marker may still need.
            SearchData clickData = new SearchData();

            // is it a token?
            fReader.setPosition( pos );
            try
            {
                clickData.token = (char)fReader.read();
            } catch ( IOException e )
                { }

            clickData.chooseMate();

            // If we have a token, select the text between it and its mate.
            if ( clickData.mate != 0 )
            {
                try
                {
                    int mate = findMate( pos, clickData );
                    if ( mate != NOMATCH && mate != NOMARK )
                    {
                        // select between two tokens
                        if ( mate > pos )
                        {
                            // Selects only the text between the brackets, not the brackets
                            // themselves; for brackets at 3 and 8, offsets 4 to 8 are selected.
                            fComponent.setSelectionStart( pos + 1 );
                            fComponent.setSelectionEnd( mate );
                        } else
                        {
                            fComponent.setSelectionStart( mate + 1 );
                            fComponent.setSelectionEnd( pos );
                        }
                    }
                } catch ( BadLocationException e )
                { // Ignore
                }
            }

        }
    }


    public void mousePressed( MouseEvent event )
    { }


    public void mouseReleased( MouseEvent event )
    { }


    public void mouseEntered( MouseEvent event )
    { }


    public void mouseExited( MouseEvent event )
    { }


    /**
     * Marks the token's mate based on the given options and triggers.
     */
    private void mark( int trigger,
                       int tokenPos,
                       SearchData data )
    {
        try
        {
            int mate = findMate( tokenPos, data );

            // Clear any old highlights so we don't leave a trail.
            clearHighlights();

            // Apply any new highlights
            Highlighter highlighter = fComponent.getHighlighter();
            Highlighter.HighlightPainter mateHighlightPainter = null;
            Highlighter.HighlightPainter tokenHighlightPainter = null;

            // The mate may be NOMARK when the style is not to be marked;
            // that is not a real mismatch.
            if ( mate != NOMATCH && mate != NOMARK )
            {
                int matchAction;
                if ( trigger == ENTRY )
                { matchAction = fOptions.fEntryMatchAction; } else
                    { matchAction = fOptions.fArrowMatchAction; }

                // Asks the popup to show the mate; the flag passed is true only for the underline
                // action.
                TokenMatchPopup.getInstance().startTimerAndShowPopupIfNecessary(fComponent, new int[] { mate, mate + 1 },
                                                                                matchAction == 1,
                                                                                -1, new CmdWindowTokenMatchListener( mate ), TokenizerFactory.getMTokenizer());

                switch ( matchAction )
                {
                    case 1: // underline token and mate
                        tokenHighlightPainter = sUnderlinePainter;
                        mateHighlightPainter = sUnderlinePainter;
                        break;
                    case 2: // highlight token and mate
                        tokenHighlightPainter = sHighlightPainter;
                        mateHighlightPainter = sHighlightPainter;
                        break;
                    case 3: // highlight mate only
                        mateHighlightPainter = sHighlightPainter;
                        break;
                    default:
                        break;
                }
            } else
                {
                    // A forward search started by typing an opening bracket normally finds no mate
                    // yet, so that case is not treated as a mismatch.
                    if ( ( mate != NOMARK ) && !( data.direction > 0 && trigger == ENTRY ) )
                    {
                        int mismatchAction;
                        if ( trigger == ENTRY )
                        {
                            mismatchAction = fOptions.fEntryMismatchAction;
                        } else
                            { mismatchAction = fOptions.fArrowMismatchAction; }

                        switch ( mismatchAction )
                        {
                            case 4: // beep
                                Toolkit.getDefaultToolkit().beep();
                                break;

                            case 5: // strike through the token
                                tokenHighlightPainter = sStrikePainter;
                                TokenMatchPopup.getInstance().startTimer( fComponent, new CmdWindowTokenMatchListener( tokenPos ) );
                                break;

                            default:
                                // Do nothing for other actions
                                break;
                        }
                    }
                }

            if ( tokenHighlightPainter != null )
            {
                fTokenHighlightKey = highlighter.addHighlight( tokenPos,
                                                               tokenPos + 1,
                                                               tokenHighlightPainter );
            }

            if ( mateHighlightPainter != null )
            {
                fMateHighlightKey = highlighter.addHighlight( mate,
                                                              mate + 1,
                                                              mateHighlightPainter );
            }


        }
        catch ( BadLocationException e )
        {
            // A bad offset part-way through leaves no half-applied highlights.
            clearHighlights();
        }
    }


    private void clearHighlights()
    {
        Highlighter highlighter = fComponent.getHighlighter();

        if ( fTokenHighlightKey != null )
        {
            highlighter.removeHighlight( fTokenHighlightKey );
            fTokenHighlightKey = null;
        }

        if ( fMateHighlightKey != null )
        {
            highlighter.removeHighlight( fMateHighlightKey );
            fMateHighlightKey = null;
        }
    }


    /**
     * <p>Updates position data to reflect a new document when
     * a new document is swapped in.</p>
     */
    public void propertyChange( PropertyChangeEvent e )
    {
        if ( e.getPropertyName().equals( "document" ) )
        {
            fDocument = fComponent.getDocument();
            fReader.setDocument( fDocument );
            fSearch.setDocument( fDocument );
        }
    }


    /**
     * <p>Returns the syntactic style of the character at offset.</p>
     *
     * <p>This version uses the syntax tokens stored on the
     * document's elements.</p>
     *
     */
    protected int getStyle( int offset )
    {
        Element root = fDoc.getDefaultRootElement();

        Assert._assert( root != null );

        Element line = root.getElement( root.getElementIndex( offset ) );
        offset -= line.getStartOffset();

        if ( line instanceof AbstractDocument.LeafElement )
        {
            AbstractDocument.LeafElement leaf = (AbstractDocument.LeafElement)line;

            String tokenID = null;
            Object ret = leaf.getAttribute( "SyntaxTokens" );

            if ( ret != null ) {
                // SyntaxTokens holds two parallel arrays: start offsets in ascending order and
                // token ids; the last start at or before offset gives the token.
                int[] offsets = (int[])((Object[])ret)[0];
                String[] ids = (String[])((Object[])ret)[1];

                for ( int i = 0; i < offsets.length; ++i ) {
                    if ( offsets[i] <= offset ) {
                        tokenID = ids[i];
                    } else {
                        break;
                    }
                }
            }

            // Tokens in these categories are never matched.
            if ( tokenID != null
                    && ( tokenID.indexOf( ColorPrefs.M_CATEGORIES[1] ) != -1
                    || tokenID.indexOf( ColorPrefs.M_CATEGORIES[2] ) != -1
                    || tokenID.indexOf( ColorPrefs.M_CATEGORIES[3] ) != -1 ) )
            {
                // NOMARK covers brackets in token categories 1 to 3 of M_CATEGORIES.
                return NOMARK;
            } else
                { return (tokenID == null) ? 0 : tokenID.hashCode(); }
        } else
            // Any other kind of element is not marked
            { return NOMARK; }
    }


    /**
     * Finds the position of mate based on search data supplied.
     */
    protected int findMate( int pos,
                            SearchData data )
            throws BadLocationException
    {
        int mate = NOMATCH;

        // set search region
        if ( data.direction > 0 )
        {
            // we're searching forward
            int docEnd = fDocument.getLength();

            // A token at or next to the end has nothing after it to search.
            if ( pos >= docEnd - 1 )
            { return NOMATCH; }

            data.start = pos + 1;
            data.end = docEnd;
        } else
            {
                // searching backward
                if ( pos < 1 )
                { return NOMATCH; }

                data.start = pos - 1;
                data.end = 0;
            }

        data.style = getStyle( pos );
        // Counts unmatched tokens: another copy of the token adds one and the mate takes one away;
        // the match is where the count reaches zero.
        int matchcnt = 1;

        mate = data.start;
        if ( data.style != NOMARK )
        {
            // scan in the search direction
            while ( mate >= 0 )
            {
                // findAnyOf looks for either the token or the mate, so nested pairs are counted.
                mate = fSearch.findAnyOf( data.pair, mate, data.end );

                if ( mate == -1 )
                { break; }

                // try to match only static portions of code
                if ( getStyle( mate ) == data.style )
                {
                    // the right style means a real match
                    // has been found and matchcnt can be adjusted
                    fReader.setPosition( mate );
                    char ch;

                    try
                    {
                        ch = (char)fReader.read();
                    }
                    catch ( IOException e )
                    {
                        mate = -1;
                        break;
                    }

                    if ( ch == data.mate )
                    { matchcnt--; } else
                        { matchcnt++; }

                    if ( matchcnt == 0 )
                    { // match found
                        break;
                    }
                }

                // Steps past the bracket just found so the next search does not find it again.
                mate += data.direction;
            }
        } else
            {
                // NOMARK prevents any further paint action
                mate = NOMARK;
            }


        // If the mate is before the prompt but the caret is after the prompt
        // and no continuation is expected, do not highlight
        if ( mate != NOMATCH && mate != NOMARK)
        {
            // Does not let a match reach back past the prompt into earlier output, unless a
            // continued statement is being entered.
            if ( pos > fDoc.getPromptOffset() && mate < fDoc.getPromptOffset() )
            {
                if (!CmdWinMLIF.isWaitingForContinuation()) {
                    mate = NOMATCH;
                }
            }
        }

        return mate;
    }


    protected class SearchData
    {
        char token;
        char mate;
        char[] pair;
        int direction;
        int start;
        int end;
        int style;


        SearchData()
        {
            pair = new char[2];
        }


        void reset()
        {
            mate = 0;
            token = 0;
            end = -1;
            start = -1;
            style = 0;
        }


        void chooseMate()
        {
            int i;
            // On a non-bracket token, mate stays 0 and direction keeps its old value, because
            // reset() does not clear it.
            for ( i = 0; i < fOpenChars.length; i++ )
            {
                if ( token == fOpenChars[i] )
                {
                    mate = fCloseChars[i];
                    direction = 1;
                    break;
                } else
                    if ( token == fCloseChars[i] )
                    {
                        mate = fOpenChars[i];
                        direction = -1;
                        break;
                    }
            }

            pair[0] = token;
            pair[1] = mate;
        }
    }


    /* Debug Helpers */
    private int testFindMate( char token, int pos )
            throws BadLocationException
    {
        fKeyTypedData.reset();
        fKeyTypedData.token = token;
        fKeyTypedData.chooseMate();
        return findMate( pos, fKeyTypedData );
    }


    public static class Options
    {
        public boolean fMatchOnEntry;
        public int fEntryMatchAction;
        public int fEntryMismatchAction;

        public boolean fMatchOnArrow;
        public int fArrowMatchAction;
        public int fArrowMismatchAction;


        public Options()
        {
            setOptionsFromPrefs();
        }


        public void setOptionsFromPrefs()
        {
            fArrowMatchAction = KeyboardPrefs.getDelimMatchTypeWhileMousing();
            fArrowMismatchAction = KeyboardPrefs.getDelimMismatchTypeWhileMousing();

            fEntryMatchAction = KeyboardPrefs.getDelimMatchTypeWhileTyping();
            fEntryMismatchAction = KeyboardPrefs.getDelimMismatchTypeWhileTyping();

            fMatchOnArrow = KeyboardPrefs.isDelimMatchingWhileMousing();
            fMatchOnEntry = KeyboardPrefs.isDelimMatchingWhileTyping();
        }
    }

    /**
     * Provide methods to deal with token match popup.
     */
    private class CmdWindowTokenMatchListener implements TokenMatchPopup.TokenMatchListener
    {
        private int iMatePos = 0;

        /**
         * The position is selected and scrolled to when the popup is clicked; for a mismatch it is
         * the token's position.
         */
        CmdWindowTokenMatchListener( int matePos )
        {
            iMatePos = matePos;
        }

        public void clearMatchIndications(Rectangle glyphAnchorPointRect)
        {
            clearHighlights();
        }

        public void userClickedOnPopup()
        {
            // When the user clicks on the popup, select the mate's text.
            fComponent.select( iMatePos, iMatePos + 1 );
            XCmdWndView comp = (XCmdWndView)fComponent;
            // scroll to the mate's offset
            comp.scrollToOffset( iMatePos );
        }
    }
}
