// Stand-in for the platform's add-on manager (com.mathworks.addons_common), written from its callers.
package com.mathworks.addons_common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The add-on kinds and what is installed of each: the folders under the user's add-ons folder (system property "addons.dir", else ~/.mwdesktop/addons/<kind>). */
public enum AddOnManagerImplementers {
    INSTANCE;

    /** The installed add-ons of one kind. */
    public static class Implementer {
        private final String fKind;

        Implementer(String kind) { fKind = kind; }

        public InstalledAddon[] getInstalled() {
            String base = System.getProperty("addons.dir", System.getProperty("user.home") + File.separator + ".mwdesktop" + File.separator + "addons");
            File[] dirs = new File(base, fKind).listFiles(File::isDirectory);
            List<InstalledAddon> out = new ArrayList<InstalledAddon>();
            if (dirs != null) for (File d : dirs) out.add(new InstalledAddon(d.getName()));
            return out.toArray(new InstalledAddon[0]);
        }
    }

    public Implementer getImplementerFor(String kind) {
        return new Implementer(kind);
    }
}
