// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import com.mathworks.mwswing.IconSet;

/** The named layouts the user can switch to. */
public class DTLayoutLibrary {
    private final Desktop fDesktop;
    private final List<Object[]> fFactoryLayouts = new ArrayList<Object[]>();

    public DTLayoutLibrary(Desktop desktop) { fDesktop = desktop; }

    public void addFactoryLayout(String label, String name, URL layout, IconSet icons) {
        fFactoryLayouts.add(new Object[]{label, name, layout, icons});
    }

    public List<String> getFactoryLayoutNames() {
        List<String> names = new ArrayList<String>();
        for (Object[] o : fFactoryLayouts) names.add((String) o[1]);
        return names;
    }

    /** Applies the named factory layout; false when the library has no such layout. */
    public boolean restoreFactoryLayout(String name) {
        for (Object[] o : fFactoryLayouts) {
            if (o[1].equals(name) && o[2] != null) {
                try (java.io.InputStream in = ((URL) o[2]).openStream()) {
                    fDesktop.restoreLayout(in);
                    return true;
                } catch (java.io.IOException e) {
                    return false;
                }
            }
        }
        return false;
    }
}
