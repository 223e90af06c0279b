/*
 * Base for editor data-service features that recompute their data from a document's parsed tree
 * after every change. On each change, the document listener reads the state version, fetches the
 * MTree through EDSDocumentUtils and passes it to the subclass's processTree. The resulting map is
 * then broadcast under the feature id with that version. dispose unregisters the listener and
 * drops the document from the utility cache.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.Map;

public abstract class AbstractEditorFeature
    extends EditorFeature
{
    AbstractEditorFeature(EditorDataServiceBroadcast broadcast,
                          Document document)
    {
        fDocument = document;
        fEditorDataServiceBroadcast = broadcast;
        fDocumentListener = new Document.DocumentListener() {
            public void changed()
               { handleDocumentChanged(); }
        };
        fDocument.addDocumentChangeListener(fDocumentListener);
    }

    private void handleDocumentChanged()
    {
        // The version is read before parsing, so the broadcast data carries the state it was
        // computed from.
        final int version = fDocument.getState();
        final MTree tree = EDSDocumentUtils.getMTree(fDocument);
        final Map<String, Object> binding = processTree(tree);
        fEditorDataServiceBroadcast.updateFeatureData(getFeatureId(), binding, version);
    }

    abstract Map<String, Object> processTree(MTree tree);

    public void dispose()
    {
        fDocument.removeDocumentChangeListener(fDocumentListener);
        EDSDocumentUtils.removeFromCache(fDocument);
    }

    protected final Document fDocument;

    protected final Document.DocumentListener fDocumentListener;

    protected final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
}
