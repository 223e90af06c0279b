// Stand-in for the Glazed Lists Swing search matcher editor (ca.odell.glazedlists.swing), which the Maven Central release keeps under matchers without dispose().
package ca.odell.glazedlists.swing;

public class SearchEngineTextMatcherEditor<E> extends ca.odell.glazedlists.matchers.SearchEngineTextMatcherEditor<E> {
    public SearchEngineTextMatcherEditor() { }

    public SearchEngineTextMatcherEditor(ca.odell.glazedlists.TextFilterator<? super E> filterator) { super(filterator); }

    /** Stops filtering: the editor matches everything from now on. */
    public void dispose() { refilter(""); }
}
