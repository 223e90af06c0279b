/*
 * Reads the UseJavaScriptHelpBrowser boolean from the matlab.help settings node, and resets the
 * help services whenever that setting changes. Each setting lookup first asks a DependencyProvider
 * whether MATLAB is available. Without MATLAB the setting stays null, the settings collection
 * stays empty, no listeners are attached and the getter returns false. The constructor creates the
 * setting, adds it to fSettings and only then registers the reset listeners, so the collection
 * must be filled before addSettingsListeners runs. More listeners can be attached later through
 * the overload that takes a SettingAdapter.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;

import java.util.Collection;
import java.util.HashSet;

public class DocConnectorPrefs
{
    private static final String USE_JS_HELP_BROWSER = "UseJavaScriptHelpBrowser";
    
    private final DependencyProvider fDependencyProvider;
    private final Setting<Boolean> fUseJavaScriptHelpBrowser;
    /**
     * Holds only the settings that were actually created; every listener method iterates this
     * collection.
     */
    private final Collection<Setting<?>> fSettings = new HashSet<>();
    
    public DocConnectorPrefs()
    {
        this(new DefaultDependencyProvider());
    }
    
    private DocConnectorPrefs(DependencyProvider fDependencyProvider)
    {
        this.fDependencyProvider = fDependencyProvider;
        // A SettingException while creating the setting becomes an IllegalArgumentException, which
        // aborts construction.
        fUseJavaScriptHelpBrowser = getSetting(USE_JS_HELP_BROWSER);
        
        if (fUseJavaScriptHelpBrowser != null)
        {
            fSettings.add(fUseJavaScriptHelpBrowser);
        }
        
        addSettingsListeners();
    }
    
    private Setting<Boolean> getSetting(String name)
    {
        if (fDependencyProvider.isMatlabAvailable())
        {
            try
            {
                SettingPath path = getSettingPath();
                
                if (path == null)
                {
                    return null;
                }
                
                return new Setting<Boolean>(path, Boolean.class, name);
            }
            catch (SettingException e)
            {                
                throw new IllegalArgumentException(e);
            }
        }
        
        return null; 
    }
    
    private SettingPath getSettingPath()
    {
        if (fDependencyProvider.isMatlabAvailable())
        {
            try
            {
                // Builds the path root, then "matlab", then "help", where the setting is read.
                return new SettingPath(new SettingPath(), "matlab", "help");
            }
            catch (SettingException e)
            {                
                throw new IllegalArgumentException(e);
            }
        }
        
        return null;
    }
    
    public boolean getIsUsingJavaScriptHelpBrowser()
    {
        if (!fDependencyProvider.isMatlabAvailable())
        {
            // Without MATLAB, the JavaScript browser is never reported as in use.
            return false;
        }
        
        try
        {
            // If the setting is null, the resulting NullPointerException lands in the catch, like
            // any failed read, and the method falls through to return true.
            return fUseJavaScriptHelpBrowser.get();
        }
        catch (Throwable t)
        {
            /* use modern by default */
        }
        
        return true;
    }
    
    private static class DefaultDependencyProvider implements DependencyProvider
    {       
        @Override
        public boolean isMatlabAvailable()
        {
            return Matlab.isMatlabAvailable();
        }
    }
    
    private class JsHelpBrowserSettingListener extends SettingAdapter
    {
        private final Setting<?> iSetting;
        
        private JsHelpBrowserSettingListener(Setting<?> setting)
        {
            iSetting = setting;
        }
        
        public void settingChanged(SettingChangeEvent event)
        {
            // Any change resets the help services, whatever the new value is.
            MLHelpServices.reset();
        }
    }
    
    public void addSettingsListeners()
    {
        try
        {
            for (Setting<?> setting : fSettings)
            {
                // Each call adds one new listener per setting, so calling this public method again
                // after construction registers duplicate reset listeners.
                setting.addListener(new JsHelpBrowserSettingListener(setting));
            }
        }
        catch (SettingNotFoundException e)
        {
            // no-op, server settings is not available
        }
    }
    
    public void addSettingsListeners(SettingAdapter listener)
    {
        try
        {
            for (Setting<?> setting : fSettings)
            {
                // The same listener object is attached to every collected setting; with no
                // settings, nothing is attached.
                setting.addListener(listener);
            }
        }
        catch (SettingNotFoundException e)
        {
            // no-op, server settings is not available
        }
    }

    /**
     * Abstraction over MATLAB availability. The public constructor always supplies
     * DefaultDependencyProvider.
     */
    public interface DependencyProvider
    {
        public boolean isMatlabAvailable();
    }
}
