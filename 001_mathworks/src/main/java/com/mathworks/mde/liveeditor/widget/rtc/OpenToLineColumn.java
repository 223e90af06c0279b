/*
 * Asks the browser editor to move to a position by publishing small maps on per-editor channels.
 * It sends line and column either to the code channel or to the document channel. When centering
 * is requested, it instead sends a GoToLine action with the line as argument to the editor API
 * channel. It only publishes and never waits for a reply.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.messageservice.MessageServiceFactory;

import java.util.HashMap;
import java.util.Map;

class OpenToLineColumn {
    private final String fCodeLineNamespace;
    private final String fDocumentLineNamespace;
    private final String fEditorApiServiceNamespace;

    private static final String OPEN_TO_CODE_LINE_COLUMN_PREFIX = "/liveeditor/opentolinecolumn/code/";
    private static final String OPEN_TO_DOCUMENT_LINE_COLUMN_PREFIX = "/liveeditor/opentolinecolumn/document/";
    private static final String EDITOR_API_SERVICE_PREFIX = "/api/editor/request/";
    private static final String LINE = "line";
    private static final String COLUMN = "column";
    private static final String ACTION = "action";
    private static final String GO_TO_LINE_ACTION = "GoToLine";
    private static final String ARGUMENTS = "arguments";

    OpenToLineColumn( String editorId ) {
        fCodeLineNamespace = OPEN_TO_CODE_LINE_COLUMN_PREFIX + editorId;
        fDocumentLineNamespace = OPEN_TO_DOCUMENT_LINE_COLUMN_PREFIX + editorId;
        fEditorApiServiceNamespace = EDITOR_API_SERVICE_PREFIX + editorId;
    }

    public void opentoCodeLineColumn( int line, int column ) {
        opentoLineColumn(fCodeLineNamespace, line, column);
    }

    public void opentoDocumentLineColumn( int line, int column ) {
        opentoLineColumn(fDocumentLineNamespace, line, column);
    }

    public void opentoCodeLine( int line, boolean scrollToCenter ) {
        final Map map = new HashMap();
        if (scrollToCenter) {
            map.put(ACTION, GO_TO_LINE_ACTION);
            map.put(ARGUMENTS, line);
            MessageServiceFactory.getMessageService().publish(fEditorApiServiceNamespace, map);
        } else {
            opentoCodeLineColumn( line, 1);
        }
    }

    /**
     * Line and column are boxed as Integer values in the published map.
     */
    private void opentoLineColumn( String namespace, int line, int column ) {
        Map map = new HashMap();
        map.put(LINE, line);
        map.put(COLUMN, column);
        MessageServiceFactory.getMessageService().publish(namespace, map);
    }
}
