/*
 * Builds the codepad toolstrip tab for an editor. The tab layout and the tool contents are read
 * once from XML resources into static fields, and the nested Registrar adds both to a toolstrip
 * registry. Each instance fills a new TSToolSet with actions from the editor's
 * CodepadActionManager. The constructor adds them in a fixed order: save, sections, inline markup,
 * block markup, then the publish tool with its dropdown. Callers read the tab config and the tool
 * sets, and call dispose to release what the save action setup returned.
 */
package com.mathworks.mde.editor.codepad;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorToolstripTabContributor;
import com.mathworks.mde.editor.ActionManager;
import com.mathworks.mde.editor.EditorToolSetFactory;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Disposable;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.ToolstripInfoRegistrar;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.apache.commons.lang.Validate;

public class CodepadToolSetFactory
{
    /**
     * Both fields are loaded once, at class initialization. Each is null if its resource can't be
     * read or parsed, because the reader methods log the error and return null.
     */
    private static final TSTabConfiguration TAB_CONFIG = readTabConfiguration();
    private static final TSToolSetContents CONTENTS = readToolSetContents();

    private final Editor fEditor;
    private final ActionManager fActionManager;
    private TSToolSet fToolSet;
    private CodepadActionManager fCodepad;
    private Disposable fSaveActionDisposable;

    /**
     * Adds the shared tab configuration and tool set contents to the registry, then passes the
     * same tab configuration to EditorUtils along with the PUBLISH tab kind.
     */
    public static class Registrar implements ToolstripInfoRegistrar
    {
        @Override
        public void registerToolstripInfo(TSRegistry registry)
        {
            registry.addTabConfiguration(TAB_CONFIG);
            registry.addToolSetContents(CONTENTS);
            EditorUtils.registerEditorTabContributorToolsets(registry, TAB_CONFIG, EditorToolstripTabContributor.Tab.PUBLISH);
        }
    }

    public CodepadToolSetFactory(Editor editor, ActionManager actionManager)
    {
        Validate.notNull(editor, "'editor' cannot be null");
        Validate.notNull(actionManager, "'actionManager' cannot be null");

        fEditor = editor;
        fActionManager = actionManager;

        // fCodepad and fToolSet must be set before the populate calls below, since each of those
        // reads them. Every instance builds its tool set from the same static contents.
        fCodepad = CodepadActionManager.getCodepadActionManager(fEditor);
        fToolSet = new TSToolSet(CONTENTS);

        populateFileSection();
        populateSectionSection();
        populateInlineMarkupSection();
        populateBlockMarkupSection();
        populatePublishSection();
    }

    private void populateFileSection()
    {
        // The returned Disposable is kept so that dispose() can release it. It is the only
        // resource this class disposes.
        fSaveActionDisposable = EditorToolSetFactory.populateSaveAction(fEditor, fToolSet, fActionManager);
    }


    /**
     * Each string key names a tool in fToolSet, and configureAndAdd binds a ChildAction wrapping
     * the matching codepad action to it. The two markup sections below follow the same pattern.
     */
    private void populateSectionSection()
    {
        // Sections
        fToolSet.configureAndAdd("insert_section", new ChildAction(fCodepad.getAddDividerAction()));
        fToolSet.configureAndAdd("section_title", new ChildAction(fCodepad.getSectionTitleAction()));
    }

    private void populateInlineMarkupSection()
    {
        // Inline Markup
        fToolSet.configureAndAdd("bold_text", new ChildAction(fCodepad.getBoldTextAction()));
        fToolSet.configureAndAdd("italic_text", new ChildAction(fCodepad.getItalicTextAction()));
        fToolSet.configureAndAdd("monospaced_text", new ChildAction(fCodepad.getMonospacedTextAction()));
        fToolSet.configureAndAdd("hyperlink_text", new ChildAction(fCodepad.getHyperlinkTextAction()));
        fToolSet.configureAndAdd("inline_math", new ChildAction(fCodepad.getLatexInlineMathAction()));
    }

    private void populateBlockMarkupSection()
    {
        // Block Markup
        fToolSet.configureAndAdd("preformatted_text", new ChildAction(fCodepad.getPreformattedTextAction()));
        fToolSet.configureAndAdd("sample_code", new ChildAction(fCodepad.getSampleCodeAction()));
        fToolSet.configureAndAdd("image", new ChildAction(fCodepad.getImageAction()));
        fToolSet.configureAndAdd("bulleted_list", new ChildAction(fCodepad.getBulletedListAction()));
        fToolSet.configureAndAdd("numbered_list", new ChildAction(fCodepad.getNumberedListAction()));
        fToolSet.configureAndAdd("block_math", new ChildAction(fCodepad.getLatexDisplayMath()));
    }

    private void populatePublishSection()
    {
        // Uses the two-argument PublishMenu constructor, so no live editor ActionManager is
        // passed. The publish tool therefore gets the MATLAB publish action plus a dropdown of the
        // file's publish configurations.
        PublishMenu publishMenu = new PublishMenu(fEditor, fToolSet);
        publishMenu.populate();
    }

    public TSTabConfiguration getTabConfig()
    {
        return TAB_CONFIG;
    }

    public TSToolSet[] getToolSets()
    {
        // Returns a new one-element array on each call.
        return new TSToolSet[]{fToolSet};
    }

    public void dispose()
    {
        fSaveActionDisposable.dispose();
    }

    /**
     * Reads CodepadTab.xml relative to this class's package. Either failure is logged and null is
     * returned instead of throwing, so class initialization still completes.
     */
    private static TSTabConfiguration readTabConfiguration()
    {
        try
        {
            return new TSTabConfiguration(SimpleDOMUtils.read(CodepadToolSetFactory.class.getResource("resources/CodepadTab.xml")));
        }
        catch (DataFormatException ex)
        {
            Log.logException(ex);
        }
        catch (IOException ex)
        {
            Log.logException(ex);
        }
        return null;
    }

    /**
     * Works like readTabConfiguration, but for CodepadToolset.xml, and takes its key bindings from
     * the MATLAB key binding manager.
     */
    private static TSToolSetContents readToolSetContents()
    {
        try
        {
            return new TSToolSetContents(
                    SimpleDOMUtils.read(CodepadToolSetFactory.class.getResource("resources/CodepadToolset.xml")),
                    MatlabKeyBindings.getManager());
        }
        catch (DataFormatException ex)
        {
            Log.logException(ex);
        }
        catch (IOException ex)
        {
            Log.logException(ex);
        }
        return null;
    }
}
