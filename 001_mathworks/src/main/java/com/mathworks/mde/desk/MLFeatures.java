/*
 * Answers which optional products are installed and licensed, caching each answer in a Boolean
 * that stays null until first asked. Callers that need the distributed computing answer before
 * MATLAB is ready register a Listener, and setMatlabReady later hands each one the answer and
 * precomputes the Simulink project check.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLLicenseChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class MLFeatures {
    
    static MLFeatures sInstance = null;
    
    private Boolean fHasDistributedComputingToolbox = null;
    private Boolean fHasCompilerPlugin = null;
    private Boolean fHasCodeGenerationPlugin = null;
    private Boolean fHasSimulinkProjectPlugin = null;
    
    private boolean fIsMatlabReady = false;
    private List<Listener> fDCTListeners = null;
    
    /**
     * Creates the shared instance on the first call; later calls return the same object.
     */
    static MLFeatures getInstance() {
        if (sInstance == null) {
            sInstance = new MLFeatures();
        }
        return sInstance;
    }
    
    boolean hasDistributedComputingToolbox() {
        if (fHasDistributedComputingToolbox == null) {
            fHasDistributedComputingToolbox = hasLicense("Distrib_Computing_Toolbox");
        }
        return fHasDistributedComputingToolbox;
    }

    /**
     * Before setMatlabReady the listener is only queued; afterwards it is called at once with the
     * cached answer.
     */
    void hasDistributedComputingToolbox(Listener dctListener) {
        if (fIsMatlabReady) {
            dctListener.setDCTAvailability(hasDistributedComputingToolbox());
        } else {
            if (fDCTListeners == null) {
                fDCTListeners = new ArrayList<Listener>();
            }
            fDCTListeners.add(dctListener);
        }
    }
    
    boolean hasCompilerPlugin() {
        if (fHasCompilerPlugin == null) {
            fHasCompilerPlugin = hasDeployToolPlugin("Compiler", "compiler", "desktop");
        }
        return fHasCompilerPlugin;
    }
    
    boolean hasCodeGenerationPlugin() {
        if (fHasCodeGenerationPlugin == null) {
            // True if any of the three product and folder pairs is present and licensed; || stops
            // at the first match, so later checks are skipped.
            fHasCodeGenerationPlugin = 
                hasDeployToolPlugin("MATLAB_Coder", "coder", "coder") ||
                hasDeployToolPlugin("RTW_Embedded_Coder", "coder", "coder") ||
                hasDeployToolPlugin("MATLAB_Coder", "hdlcoder", "hdlcoder");                
        }
        return fHasCodeGenerationPlugin;
    }
    
    boolean hasSimulinkProjectPlugin() {
        if (fHasSimulinkProjectPlugin == null) {
            fHasSimulinkProjectPlugin = Matlab.isSimulinkAvailable() && hasLicense("SIMULINK");
        }
        return fHasSimulinkProjectPlugin;
    }
    
    void setMatlabReady() {

        fIsMatlabReady = true;
        
        if (fDCTListeners != null) {
            for (Listener fListener : fDCTListeners) {
                fListener.setDCTAvailability(hasDistributedComputingToolbox());
            }
            // Dropping the list sends later listeners down the immediate path above.
            fDCTListeners = null;
        }
        
        // Compute the Simulink project availability up front
        hasSimulinkProjectPlugin();
    }
    
    private boolean hasDeployToolPlugin(String licenseName, String toolDir, String pluginDir) {
        // Needs both the plugin file and the license: for ("Compiler", "compiler", "desktop") the
        // file is <matlabroot>/toolbox/compiler/plugins/desktop/plugin.xml, and the license is
        // checked only if that file exists.
        File p_file = new File(Matlab.matlabRoot(), "toolbox/" + toolDir + "/plugins/" + pluginDir + "/plugin.xml");
        return p_file.exists() && hasLicense(licenseName);
    }
    
    private boolean hasLicense(String licenseName) {
        return MLLicenseChecker.hasLicense(licenseName);
    }
    
    interface Listener {
        void setDCTAvailability(boolean hasDCT);
    }
    
}
