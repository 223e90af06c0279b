/*
 * Holds two process-wide switches that decide whether custom keyboard shortcuts apply: one for mlx
 * files and one for all other files. An editor's file is routed to one of them by its backing
 * store's extension.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mde.liveeditor.widget.rtc.AbstractDocumentBackingStore;

public class CustomKeyboardShortcutsFeatureSwitch {

    

    private static boolean featureOnForM = true;
    /**
     * The mlx switch starts off while the other switch starts on, so until enable or enableMlx is
     * called only non-mlx files get custom shortcuts.
     */
    private static boolean featureOnForMlx = false;

    public static void enable(boolean isEnable) {
        featureOnForM = isEnable;
        featureOnForMlx = isEnable;
    }

    public static void enableM(boolean isEnable) {
        featureOnForM = isEnable;
    }

    public static void enableMlx(boolean isEnable) {
        featureOnForMlx = isEnable;
    }

    public static boolean isFeatureOnForM() {
        return featureOnForM;
    }

    public static boolean isFeatureOnForMlx() {
        return featureOnForMlx;
    }

    public static boolean isFeatureOnForFile(AbstractDocumentBackingStore documentBackingStore) {
        // Only an exact, case-sensitive "mlx" picks the mlx switch; any other extension, such as
        // "m" or "MLX", falls to the M switch.
        if (documentBackingStore.getFileExtension().equals("mlx")) {
            return isFeatureOnForMlx();
        } else {
            return isFeatureOnForM();
        }
    }
    
    public static boolean isFeatureOnForLiveEditor(LiveEditor liveEditor) {
      return isFeatureOnForFile((AbstractDocumentBackingStore) liveEditor.getBackingStore());
    }
}
