// Stand-in for the platform's icon sets (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/** Icons of this set: each a blank placeholder, sized by the number at the end of its name (16 when none). */
public class ReportIcon implements IconContainer {
    public static final ReportIcon CONTENTS = new ReportIcon("CONTENTS");
    public static final ReportIcon DEPENDENCY = new ReportIcon("DEPENDENCY");
    public static final ReportIcon HELP = new ReportIcon("HELP");
    public static final ReportIcon MLINT = new ReportIcon("MLINT");
    public static final ReportIcon PROFILER = new ReportIcon("PROFILER");
    public static final ReportIcon TODO = new ReportIcon("TODO");

    private final String fName;
    private ImageIcon fIcon;

    private ReportIcon(String name) {
        fName = name;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconEnumerationUtils.placeholder(fName);
        }
        return fIcon;
    }
}
