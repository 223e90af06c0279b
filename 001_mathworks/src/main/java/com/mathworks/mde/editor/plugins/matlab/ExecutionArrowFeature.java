/*
 * Publishes the debugger's execution-arrow line positions for one document to the editor data
 * service. A MatlabExecutionDisplayAdapter bound to the document's file supplies each line's debug
 * state. getExecutionArrowData turns that state into three lists of zero-based line indices, and
 * updateExecutionArrowData broadcasts them under this feature's id. Data is sent at construction,
 * whenever the adapter asks for a repaint, and whenever the document changes. A file-path change
 * disposes the adapter and builds a new one for the new path, and dispose detaches the adapter and
 * both document listeners.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.matlab.api.debug.ExecutionDisplayAdapter;
import com.mathworks.matlab.api.debug.LineDebugState;
import com.mathworks.mde.editor.MatlabExecutionDisplayAdapter;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecutionArrowFeature extends EditorFeature {
    private final Document fDocument;
    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    private final Document.DocumentListener fDocumentChangeListener;
    private final Document.FilepathListener fFilePathChangeListener;
    /**
     * Path of the file the current adapter watches; it is replaced on each file-path change.
     */
    private String fFileName = "";
    private ExecutionDisplayAdapter.RepaintListener fRepaintListener;
    private MatlabExecutionDisplayAdapter fDisplayAdaptor;

    public ExecutionArrowFeature(final EditorDataServiceBroadcast broadcast,
                                 final Document document){
        // The adapter is set up and the first data is broadcast before the document listeners are
        // registered, so fDisplayAdaptor is already non-null when a document change calls
        // updateExecutionArrowData.
        fDocumentChangeListener = createDocumentChangeListener();
        fFilePathChangeListener = createFilePathChangeListener();
        fEditorDataServiceBroadcast = broadcast;
        fDocument = document;
        //set up the adapter for the document's current file
        initializeExecutionArrowListener(fDocument);
        fDocument.addDocumentChangeListener(fDocumentChangeListener);
        fDocument.addFilepathChangeListener(fFilePathChangeListener);
    }

    void updateExecutionArrowData(final MatlabExecutionDisplayAdapter adapter){
        // The line count is read on every call, so edits that add or remove lines change how many
        // lines are scanned.
        final Map arrowData = getExecutionArrowData(adapter, fDocument.getNumberOfLines());
        fEditorDataServiceBroadcast.updateFeatureData(this.getFeatureId(),arrowData);
    }

    public static Map<String, Object> getExecutionArrowData(final MatlabExecutionDisplayAdapter adapter,
                                                          final int numberOfLines){
        final List<Integer> topOfStackDebugStateLines = new ArrayList<>();
        final List<Integer> inStackDebugStateLines = new ArrayList<>();
        final List<Integer> exitingStackDebugStateLines = new ArrayList<>();
        for (int i = 1; i <= numberOfLines; i++) {
            final Collection debugState = adapter.getLineDebugState(i);
            int line0=i-1;
            if (debugState.contains(LineDebugState.TOP_OF_STACK)){
                topOfStackDebugStateLines.add(line0);
            }
            if (debugState.contains(LineDebugState.IN_STACK)) {
                inStackDebugStateLines.add(line0);
            }
            if (debugState.contains(LineDebugState.EXITING_STACK)){
                exitingStackDebugStateLines.add(line0);
            }
        }

        final Map<String,Object> dataStorage = new HashMap<>();
        // Keys are the enum constants' toString values, and all three keys are present even when
        // their lists are empty.
        dataStorage.put(LineDebugState.TOP_OF_STACK.toString(), topOfStackDebugStateLines);
        dataStorage.put(LineDebugState.IN_STACK.toString(), inStackDebugStateLines);
        dataStorage.put(LineDebugState.EXITING_STACK.toString(),exitingStackDebugStateLines);
        return dataStorage;
    }

    public void initializeExecutionArrowListener(final Document fDocument){
        // The parameter shadows the field of the same name; both callers pass the field itself.
        this.fFileName = fDocument.getFilepath();
        this.initializeExecutionAdaptor();
    }

    private void initializeExecutionAdaptor() {
        this.fDisplayAdaptor = new MatlabExecutionDisplayAdapter(new File(this.fFileName));
        this.fRepaintListener = createRepaintListener(fDisplayAdaptor);
        this.fDisplayAdaptor.addListener(fRepaintListener);
        this.updateExecutionArrowData(fDisplayAdaptor);
    }

    private ExecutionDisplayAdapter.RepaintListener createRepaintListener(final MatlabExecutionDisplayAdapter adapter){
        return new ExecutionDisplayAdapter.RepaintListener(){
            @Override
            public void repaintNeeded() {
                updateExecutionArrowData(adapter);
            }
        };
    }

    private Document.DocumentListener  createDocumentChangeListener(){
        return new Document.DocumentListener() {
            @Override
            public void changed() {
                 updateExecutionArrowData(fDisplayAdaptor);
            }
        };
    }

    private Document.FilepathListener createFilePathChangeListener(){
        return new Document.FilepathListener() {
            @Override
            public void changed() {

                // The old adapter is unhooked and disposed before a new one is created for the new
                // path, which also broadcasts fresh data.
                if (fDisplayAdaptor != null) {
                    fDisplayAdaptor.removeListener(fRepaintListener);
                    fDisplayAdaptor.dispose();
                }
                initializeExecutionArrowListener(fDocument);
            }
        };
    }
    @Override
    public String getFeatureId() {
        // Id under which updateExecutionArrowData publishes the arrow data.
        return "matlab.debug.executionarrow";
    }

    public void dispose(){
        if (this.fDisplayAdaptor != null) {
            this.fDisplayAdaptor.removeListener(fRepaintListener);
            this.fDisplayAdaptor.dispose();
        }
        this.fDocument.removeDocumentChangeListener(this.fDocumentChangeListener);
        this.fDocument.removeFilepathChangeListener(this.fFilePathChangeListener);
    }


}
