// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.pilots.html4;

import com.mathworks.html.EditorPaneBrowser;
import com.mathworks.html.FindOption;
import java.util.EnumSet;

/** Finds text in a page, forward or backward from the last match. */
public class Search {

    private final EditorPaneBrowser fBrowser;
    private String fText = "";
    private boolean fMatchCase;
    private boolean fWholeWord;

    Search(EditorPaneBrowser browser) {
        fBrowser = browser;
    }

    public void setSearchText(String text) {
        fText = text;
    }

    public void setSearchPosToStart() {
        fBrowser.moveToStart();
    }

    public void setMatchCase(boolean matchCase) {
        fMatchCase = matchCase;
    }

    public void setWholeWordSearch(boolean wholeWord) {
        fWholeWord = wholeWord;
    }

    public boolean findNext() {
        return fBrowser.find(fText, options(false));
    }

    public boolean findPrevious() {
        return fBrowser.find(fText, options(true));
    }

    private EnumSet<FindOption> options(boolean backwards) {
        EnumSet<FindOption> o = EnumSet.noneOf(FindOption.class);
        if (fMatchCase) {
            o.add(FindOption.MATCH_CASE);
        }
        if (fWholeWord) {
            o.add(FindOption.WHOLE_WORDS);
        }
        if (backwards) {
            o.add(FindOption.SEARCH_BACKWARDS);
        }
        return o;
    }
}
