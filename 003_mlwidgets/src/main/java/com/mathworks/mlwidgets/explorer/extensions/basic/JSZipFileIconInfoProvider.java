/*
 * Gives zip files a dedicated icon, but only when the JS current-folder setting is on or
 * MatlabPlatformUtil reports MATLAB Online. isApplicable reads the IsJSCurrentFolderInstance
 * setting again on every call, stores it in a field and then checks the zip extension.
 * configureDecorations installs the icon retriever for entries that passed.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.currentfolder.model.cfbicons.CfbIcons;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.util.DeferrableRetriever;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;

import javax.swing.Icon;

public final class JSZipFileIconInfoProvider implements FileInfoProvider {

    ExtensionRegistry extensions;

    /**
     * Starts false and is overwritten by each isApplicable call, so it holds the setting as of the
     * most recent check.
     */
    Boolean isJsCfbFeatureOn = false;
    public boolean isApplicable(FileSystemEntry file) {
        // If the setting is missing or has the wrong type, the exception is logged and the result
        // is false, even when the online check alone would have matched.
        try {
            SettingPath cfbSettingNode = new SettingPath(new SettingPath(), new String[]{"matlab", "desktop", "currentfolder"});
            Setting<Boolean> isJSCurrentFolderInstance = new Setting<Boolean>(cfbSettingNode, "IsJSCurrentFolderInstance");
            isJsCfbFeatureOn = isJSCurrentFolderInstance.get();
            if(isJsCfbFeatureOn || MatlabPlatformUtil.isMatlabOnline()) {
                // The extension check covers only "zip", so jar files and other archives keep
                // their usual icon.
                if (file.getLocation().checkExtension(new String[]{"zip"})) {
                    return true;
                }
            }
        } catch (SettingNotFoundException | SettingTypeException e) {
            Log.logException(e);
        }
        return false;
    }

    public void configureDecorations(FileSystemEntry file, FileDecorators decorators, FileDecorations decorations) {
        decorators.set(CoreFileDecoration.ICON, new DeferrableRetriever<Icon>() {
            // The icon is delivered at once through out and defer is never called, so there is no
            // deferred loading.
            public void run(ParameterRunnable<Icon> out, Runnable defer) {
                out.run(CfbIcons.JS_CFB_ZIP_FILE_GIF_16.getIcon());
            }
        });
    }
}
