/*
 * Lays out the name and MATLAB expression editor for a run configuration, using the name field and
 * expression component supplied by the abstract base editor. The name sits in row 2, the
 * expression label in row 4, and the expression display in row 6, which spans all six columns and
 * takes the spare height. The last column and the last row are fixed in pixels from values
 * computed elsewhere.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mwswing.MJLabel;

/**
 * Class for Editing details of a RunConfiguration
 * 
 */
public class RunConfigurationDetailsEditor extends
        AbstractRunConfigurationDetailsEditor<RunConfiguration> {

    @Override
    protected void initLayout() {
        MJLabel jlName = new MJLabel(ConfigurationUtils.lookup("runConfiguration.name.label")); //$NON-NLS-1$
        MJLabel jlMatlabExpression = new MJLabel(ConfigurationUtils.lookup("details.matlabExpression.label")); //$NON-NLS-1$

        // The trailing pixel column reserves room for the code-analysis bar and its spacer. For
        // example, a width of 20 makes the column spec end in d, 20px, and the sub-panel height
        // fixes the final row the same way.
        FormLayout layout = new FormLayout("d, 3dlu, d:grow, 2dlu, d, " + getMLintBarWidthIncludingSpacer_px() + "px", //$NON-NLS-1$ //$NON-NLS-2$
                "2dlu, d, 10dlu, d, 3dlu, d:grow, 2dlu, " + ConfigurationEditor.getSubPanelHeight() + "px"); //$NON-NLS-1$ //$NON-NLS-2$

        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, fEditorComponent);

        builder.add(jlName, cc.xywh(1, 2, 1, 1, "l, c")); //$NON-NLS-1$
        // The name field spans columns 3 and 4; column 5 stays empty in this layout.
        builder.add(fName, cc.xywh(3, 2, 2, 1, "fill, center")); //$NON-NLS-1$
        builder.add(jlMatlabExpression, cc.xywh(1, 4, 2, 1, "l, t")); //$NON-NLS-1$
        builder.add(fMatlabExpression.getDisplayComponent(), cc.xywh(1, 6, 6, 1, "fill, fill")); //$NON-NLS-1$
    }
}
