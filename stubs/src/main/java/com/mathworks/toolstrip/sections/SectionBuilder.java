// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.sections;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import com.mathworks.toolstrip.ToolstripSection;

/** Builds a toolstrip section one component at a time. */
public class SectionBuilder {
    private final ToolstripSection fSection;

    public SectionBuilder(String name, String title) { fSection = new ToolstripSection(name, title); }

    public SectionBuilder add(JComponent component) { fSection.add(component); return this; }
    public SectionBuilder separator() { fSection.add(new JSeparator(JSeparator.VERTICAL)); return this; }
    public ToolstripSection build() { return fSection; }
}
