/*
 * Collects toolstrip toolsets contributed by installed toolboxes, plus the user-apps toolset, into
 * lists that a loader later copies into the toolstrip registry. The default constructor scans
 * MATLAB path entries under matlabroot/toolbox for a DesktopToolset.xml in each entry's resources
 * folder; the test constructor reads one such file from a given folder. Each file is parsed and
 * skipped if its toolset name is already known. Otherwise it is paired with a product name and
 * version from a Contents.m file or from MATLAB itself, and added together with any recent-file
 * and preference-panel tools it declares.
 */
package com.mathworks.mde.desk;

import com.mathworks.appmanagement.AppManagementApi;
import com.mathworks.appmanagement.AppManagementApiBuilder;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.apps.UserAppGuide;
import com.mathworks.mlwidgets.toolstrip.MatlabToolSet;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.resources_folder.ResourcesFolderUtils;
import com.mathworks.toolstrip.accessories.ToolTipContentProvider;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.PreferencePanel;
import com.mathworks.widgets.desk.RecentFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.jetbrains.annotations.NotNull;

/**
 * Gathers and provides the tools which are contributed to the desktop by toolboxes.
 */
public class ContributedTools
{
    /**
     * The contents and toolset lists stay index-aligned, because addToolSet and the user-apps step
     * always append to both together.
     */
    private List<TSToolSetContents> fContentList = new ArrayList<>();
    private List<TSToolSet> fToolSetList = new ArrayList<>();
    private List<RecentFiles.Tool> fRecentFileTools = new ArrayList<>();
    private List<PreferencePanel.Tool> fPreferencePanel = new ArrayList<>();
    private TSToolSet fUserAppsToolSet;

    private static final String TOOL_SET_FILE_NAME = "DesktopToolset.xml";
    private static final String CONTENTS_PATH_ATTRIBUTE = "contents_path";

    /**
     * Only the given folder itself is searched, not a resources subfolder; a missing file leaves
     * every list empty and the user-apps toolset null.
     */
    ContributedTools(String testPath)
    {
        File toolsetFile = new File(testPath, TOOL_SET_FILE_NAME);
        if (!toolsetFile.exists())
        {
            return;
        }
        addToolSet(toolsetFile, toolsetFile.getParentFile());
    }

    ContributedTools()
    {
        String mwtoolboxPath = new File(Matlab.matlabRoot(), "toolbox").getAbsolutePath();
        // The path API returns a raw list, so it is cast through the raw List type and the
        // unchecked warning is suppressed.
        @SuppressWarnings("unchecked") List<MatlabPath.PathEntry> entries = (List<MatlabPath.PathEntry>) (List) MatlabPath.getPathEntries();
        for (MatlabPath.PathEntry pathEntry : entries)
        {
            // Only add toolsets from toolboxes under the MATLAB toolbox directory
            File candidate = pathEntry.getCurrentlyResolvedPath();
            // A plain string prefix test: with root /m, the entry /m/toolbox/signal passes and
            // /home/u/tools is skipped.
            if (!candidate.getAbsolutePath().startsWith(mwtoolboxPath))
            {
                continue;
            }

            File toolsetFile = constructToolSetFileName(candidate);
            if (!toolsetFile.exists())
            {
                continue;
            }

            addToolSet(toolsetFile, candidate);
        }

        // The user-apps toolset is appended after all toolbox toolsets and skips the
        // duplicate-name check that addToolSet applies.
        AppManagementApi appManagementApi = AppManagementApiBuilder.getAppManagementApi();

        fUserAppsToolSet = appManagementApi.getToolSet();
        // Installed apps are loaded and the guide configured before the toolset's contents are
        // stored below.
        appManagementApi.loadInstalledApps();
        UserAppGuide.configure();

        fContentList.add(fUserAppsToolSet.getContents());
        fToolSetList.add(fUserAppsToolSet);
    }

    private @NotNull File constructToolSetFileName(@NotNull File pathEntry)
    {
        // Gives <entry>/<resources folder name>/DesktopToolset.xml.
        File resourcesFolder = new File(pathEntry, ResourcesFolderUtils.getResourcesFolderName().toString());
        return new File(resourcesFolder, TOOL_SET_FILE_NAME);
    }

    /**
     * Read the Contents.m file from this directory.
     */
    private @NotNull ToolBoxInfo readToolBoxContents(@NotNull File folder)
    {
        File contentsFile = new File(folder, "Contents.m");
        if (contentsFile.exists())
        {
            // Any failure here is swallowed and falls through to an empty ToolBoxInfo, for example
            // a missing line or a second line with fewer than two tokens.
            try (BufferedReader br = new BufferedReader(new FileReader(contentsFile)))
            {
                // First line of Contents.m holds the toolbox name
                String name = trimComment(br.readLine());
                // Second token of the second line holds the version
                StringTokenizer st = new StringTokenizer(trimComment(br.readLine()));
                // Skips the first token, so a second line "% Version 1.2 beta" yields the version
                // "1.2".
                st.nextToken();
                String version = st.nextToken();

                // The folder name, not the Contents.m title, becomes the folder field.
                return new ToolBoxInfo(folder.getName(), name, version);
            }
            catch (Exception ignore)
            {
            }
        }
        else
        {
            Log.log("Didn't find Contents.m file in [" + folder.toString() + "]\n");
        }
        // Reached when the file is missing or could not be parsed; all three fields are then null.
        return new ToolBoxInfo(null, null, null);
    }

    /**
     * Create toolbox info for MATLAB built-in tools.
     */
    private @NotNull ToolBoxInfo matlabToolBoxContents(@NotNull File folder)
    {
        // Only the version comes from the running MATLAB; the name is fixed and the folder name
        // fills the first field.
        String version = NativeMatlab.GetMatlabVersion();
        String name = "MATLAB";
        String descr = folder.getName();
        return new ToolBoxInfo(descr, name, version);
    }

    /**
     * Return the text after the comment character (%), trimmed; otherwise the line unchanged.
     */
    private @NotNull String trimComment(String line)
    {
        int index = line.indexOf('%');
        // A line whose only '%' is its last character comes back unchanged, '%' included; "% Foo
        // Toolbox" becomes "Foo Toolbox". A null line throws.
        if (index >= 0 && index < line.length() - 1)
        {
            return line.substring(index + 1).trim();
        }
        return line;
    }

    private void addToolSet(@NotNull File toolSetFile, @NotNull File dir)
    {
        try (FileInputStream inputStream = new FileInputStream(toolSetFile))
        {
            SimpleElement toolSetEl = SimpleDOMUtils.read(inputStream);
            // Receives the path entry folder, which for scanned toolboxes is the parent of the
            // resources folder that holds the XML.
            TSToolSetContents toolSetContents = new TSToolSetContents(toolSetEl, dir.getAbsolutePath());
            // The first file with a given name wins; a later duplicate is logged and adds nothing,
            // not even recent-file or preference tools.
            if (hasToolSet(toolSetContents.getName()))
            {
                Log.log("Toolset with name [" + toolSetContents.getName() + "] already exists.");
                return;
            }
            // The contents.m file is not necessarily in this folder - it can be specified with 'contents_path'
            File contentsDir = dir;
            String contentsPath = toolSetEl.getAttribute(CONTENTS_PATH_ATTRIBUTE);
            if (contentsPath != null)
            {
                contentsDir = new File(dir, contentsPath);
            }
            // A contents path ending in "none" gives no info, one ending in "matlab"
            // gives the info of MATLAB built-in tools.
            ToolBoxInfo toolBoxInfo;
            // A suffix test on the whole path string, so any path whose last letters are "none" or
            // "matlab" matches.
            if (contentsDir.toString().endsWith("none"))
            {
                toolBoxInfo = new ToolBoxInfo(null, null, null);
            }
            else if (contentsDir.toString().endsWith("matlab"))
            {
                toolBoxInfo = matlabToolBoxContents(contentsDir);
            }
            else
            {
                toolBoxInfo = readToolBoxContents(contentsDir);
            }
            ToolBoxToolSet toolSet = new ToolBoxToolSet(toolSetContents, toolBoxInfo);
            fContentList.add(toolSetContents);
            fToolSetList.add(toolSet);
            fRecentFileTools.addAll(RecentFiles.getTools(toolSetEl));
            fPreferencePanel.addAll(PreferencePanel.getTools(toolSetEl));
        }
        catch (Exception e)
        {
            // Any failure is logged and the file is skipped; a failure before the additions at the
            // end leaves every list unchanged.
            Log.logException(e);
        }
    }

    private boolean hasToolSet(@NotNull String toolSetName)
    {
        for (TSToolSetContents sets : fContentList)
        {
            if (toolSetName.equals(sets.getName()))
            {
                return true;
            }
        }
        return false;
    }

    List<TSToolSetContents> getContentList()
    {
        // Read-only views over the live lists, so later additions still show through.
        return Collections.unmodifiableList(fContentList);
    }

    List<TSToolSet> getToolSetList()
    {
        return Collections.unmodifiableList(fToolSetList);
    }

    TSToolSet getUserAppsToolSet()
    {
        return fUserAppsToolSet;
    }

    /**
     * Unlike the two getters above, these return the lists themselves.
     */
    List<RecentFiles.Tool> getRecentFileTools()
    {
        return fRecentFileTools;
    }

    List<PreferencePanel.Tool> getPreferencePanels()
    {
        return fPreferencePanel;
    }

    /**
     * Product details for one toolset; any field may be null when no Contents.m was found or could
     * be read.
     */
    static class ToolBoxInfo
    {
        final String fFolder;
        final String fName;
        final String fVersion;

        private ToolBoxInfo(String folder, String name, String version)
        {
            fFolder = folder;
            fName = name;
            fVersion = version;
        }
    }

    static class ToolBoxToolSet extends MatlabToolSet
    {
        private ToolBoxToolSet(TSToolSetContents contents)
        {
            super(contents);
            init();
        }

        private ToolBoxToolSet(TSToolSetContents contents, ToolBoxInfo info)
        {
            // The name and version may be null; the tooltip then leaves out the product line or
            // the version.
            super(contents, info.fName, info.fVersion);
            init();
        }

        @Override
        public Action getAction(final String toolName)
        {
            Action action = super.getAction(toolName);
            // The action comes back unchanged when there is none or a tooltip provider is already
            // present, so repeated lookups never replace it.
            if (action == null || action instanceof ToolTipContentProvider ||
                action.getValue("tool-tip-content-provider") != null)
            {
                return action;
            }

            ToolTipContentProvider tooltip = new ToolTipContentProvider()
            {
                @Override
                public JComponent getToolTipContent()
                {
                    // Built each time the tooltip is shown. For example, label Plot, description
                    // Draw, product Foo and version 2 give "Plot\nDraw\nFoo 2".
                    TSToolSetContents.Tool tool = getContents().getTool(toolName);
                    StringBuilder sb = new StringBuilder();
                    String name = tool.getLabel();
                    sb.append(name);
                    sb.append('\n');
                    sb.append(tool.getDescription());
                    if (getProductName() != null)
                    {
                        sb.append('\n');
                        sb.append(getProductName());
                        if(getProductVersion() != null)
                            sb.append(" " + getProductVersion());
                    }

                    MJTextPane textPane = new MJTextPane();
                    textPane.setEditable(false);
                    textPane.setBackground(UIManager.getColor("ToolTip.background"));
                    textPane.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
                    textPane.setText(sb.toString());
                    SimpleAttributeSet atts = new SimpleAttributeSet();
                    StyleConstants.setBold(atts, true);
                    // Bolds the first name.length() characters, which is exactly the label at the
                    // start of the text.
                    textPane.getStyledDocument().setCharacterAttributes(0, name.length(), atts, false);

                    return textPane;
                }
            };
            // Stored on the action itself, so the check above finds it on the next call for this
            // tool.
            action.putValue("tool-tip-content-provider", tooltip);

            return action;
        }
    }
}
