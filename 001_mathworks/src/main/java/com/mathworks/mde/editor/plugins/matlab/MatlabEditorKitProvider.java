/*
 * Supplies the MATLAB code editor kit: isApplicable accepts only a TextFileBackingStore whose
 * preferred content type, queried with the MLanguage MIME type, equals that MIME type; getType
 * reports the same MIME type and getEditorKit returns a new EditorMKit per call.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.editor.EditorKitProvider;
import com.mathworks.mde.editor.EditorMKit;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import com.mathworks.widgets.text.mcode.MLanguage;

import javax.swing.text.EditorKit;

public class MatlabEditorKitProvider implements EditorKitProvider {
    public boolean isApplicable(BackingStore<?> backingStore) {
        return (backingStore instanceof TextFileBackingStore) &&
                MLanguage.INSTANCE.getMimeType().equals(backingStore.getPreferredContentType(MLanguage.INSTANCE.getMimeType()));
    }

    @Override
    public String getType() {
        return MLanguage.INSTANCE.getMimeType();
    }

    public EditorKit getEditorKit(BackingStore<?> backingStore) {
        return new EditorMKit();
    }
}
