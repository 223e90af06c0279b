// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.storm;

/** One location in a viewport's history. */
public class HistoryEntry {

    private final String fLocation;

    HistoryEntry(String location) {
        fLocation = location;
    }

    public String getURL() {
        return fLocation;
    }
}
