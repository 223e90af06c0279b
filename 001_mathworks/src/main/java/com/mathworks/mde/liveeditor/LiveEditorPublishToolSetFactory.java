/*
 * Builds the toolstrip tool set for the Publish tab. The constructor creates a TSToolSet from
 * layout contents read once from an XML resource, then fills it in a fixed order: the shared save
 * action, the section and markup buttons, then the publish menu. Each button id is paired with an
 * action looked up by key in the ActionManager and wrapped by getChildJSAction. dispose releases
 * the save-action registration made during construction.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mde.editor.codepad.PublishMenu;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Disposable;

import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * Implements the toolset for the Publish tab.
 *
 *
 */
public class LiveEditorPublishToolSetFactory extends AbstractLiveEditorToolSet {
    private final ActionManager fActionManager;
    private LiveEditorClient fLiveEditorClient;
    private Disposable fSaveActionDisposable;
    
    /**
     * Read once when the class loads and shared by every instance.
     */
    private static final TSToolSetContents CONTENTS = getContents();

    private static final String SAVE_ALL_ID = "save_all";
    private static final String SAVE_BACKUP_ID = "save_backup";

    // Creates a TSToolSet with built-in save actions.
    LiveEditorPublishToolSetFactory(ActionManager actionManager, LiveEditorClient liveEditorClient, final DirtyStateSupport dirtyStateSupport) {
        // The action manager and tool set must be assigned first, because every populate call
        // below reads them.
        fActionManager = actionManager;
        fToolSet = new TSToolSet(CONTENTS);
        fLiveEditorClient = liveEditorClient;
        // Keeps the returned Disposable so dispose can undo the save-action setup.
        populateFileSection(dirtyStateSupport, fToolSet, actionManager);
        populateSectionSection();
        populateInlineMarkupSection();
        populateBlockMarkupSection();
        populatePublishSection();
    }
    
    public TSToolSet getToolSet() {
        return fToolSet;
    }

    private static TSToolSetContents getContents() {
        // Resolves the resource relative to LiveEditorToolSetFactory's package, not this class.
        return TSToolSetContents.readToolSetContents(LiveEditorToolSetFactory.class, "resources/PublishToolset.xml");

    }
    
    private void populateFileSection(final DirtyStateSupport dirtyStateSupport, TSToolSet toolset, ActionManager manager) {
        fSaveActionDisposable = LiveEditorToolSetFactory.populateSaveAction(dirtyStateSupport, toolset, manager);
    }
    
    private void populateSectionSection() {
        // Each id names a tool in the toolset XML; the second argument is the ActionManager key
        // for its action.
        populateToolSetWithAction("insert_section", "rtc_insert_section_markup");
        populateToolSetWithAction("section_title", "rtc_insert_section_title_markup");
    }
    
    private void populateInlineMarkupSection() {
        populateToolSetWithAction("bold_text", "rtc_insert_bold_markup");
        populateToolSetWithAction("italic_text", "rtc_insert_italic_markup");
        populateToolSetWithAction("monospaced_text", "rtc_insert_monospace_markup");
        populateToolSetWithAction("hyperlink_text", "rtc_insert_hyperlink_markup");
        populateToolSetWithAction("inline_math", "rtc_insert_inline_latex_markup");
    }
    
    private void populateBlockMarkupSection() {
        populateToolSetWithAction("bulleted_list", "rtc_insert_bulleted_list_markup");
        populateToolSetWithAction("numbered_list", "rtc_insert_numbered_list_markup");
        populateToolSetWithAction("image", "rtc_insert_image_markup");
        populateToolSetWithAction("preformatted_text", "rtc_insert_preformatted_text_markup");
        populateToolSetWithAction("sample_code", "rtc_insert_preformatted_code_markup");
        populateToolSetWithAction("block_math", "rtc_insert_display_latex_markup");
    }
    
    private void populatePublishSection() {
        // PublishMenu adds its own tools to fToolSet using the same client and action manager.
        new PublishMenu(fLiveEditorClient, fToolSet, fActionManager).populate();
    }
    
    private void populateToolSetWithAction(String id, String actionKey) {
        populateToolSetWithAction(id, fActionManager.getAction(actionKey));
    }
    
    private void populateToolSetWithAction(String id, MJAbstractAction action) {
        // The action is wrapped by getChildJSAction before the tool set configures and adds it
        // under the id.
        fToolSet.configureAndAdd(id, getChildJSAction(action));
    }
    
    public TSTabConfiguration getTabConfig() {
        try {
            // Parses PublishTab.xml again on each call; parse and I/O errors are rethrown
            // unchecked, so callers see a RuntimeException.
            return new TSTabConfiguration(SimpleDOMUtils.read(LiveEditorToolstripTabFactory.class.getResource("resources/PublishTab.xml")));
        } catch (DataFormatException | IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    protected void dispose() {
        super.dispose();
        // Nulling the field after disposing means a second dispose call skips this block.
        if (fSaveActionDisposable != null) {
            fSaveActionDisposable.dispose();
            fSaveActionDisposable = null;
        }
    }
}
