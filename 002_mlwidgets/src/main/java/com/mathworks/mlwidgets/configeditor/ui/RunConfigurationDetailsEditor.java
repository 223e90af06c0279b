/*
 * Lays out the run configuration editor panel: a name label and field on top, and an expression
 * label above the expression display, which spans all six columns and takes the spare height.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mwswing.MJLabel;

public class RunConfigurationDetailsEditor extends AbstractRunConfigurationDetailsEditor<RunConfiguration> {
    @Override
    protected void initLayout() {
        MJLabel fNameLabel = new MJLabel(ConfigurationUtils.lookup("runConfiguration.name.label"));
        MJLabel fMatlabExpressionLabel = new MJLabel(ConfigurationUtils.lookup("details.matlabExpression.label"));

        // The columns end with a pixel width for the lint bar plus spacer; the last row reserves
        // the sub-panel height in pixels and holds nothing here.
        FormLayout layout = new FormLayout("d 3dlu d:grow 2dlu d " + getMLintBarWidthIncludingSpacer_px() +  "px", /*  column */ 
                                           "2dlu d 10dlu d 3dlu d:grow 2dlu " + ConfigurationEditor.getSubPanelHeight() + "px"); /* row */  
        CellConstraints cc = new CellConstraints();

        PanelBuilder builder = new PanelBuilder(layout, fEditorComponent);

        builder.add(fNameLabel, cc.xywh(1,2,1,1, "left, center"));
        // The name field spans columns 3 and 4, the growing column and its gap.
        builder.add(fName, cc.xywh(3,2,2,1, "fill, center"));

        builder.add(fMatlabExpressionLabel, cc.xywh(1,4,2,1, "left, top"));
        builder.add(fMatlabExpression.getDisplayComponent(), cc.xywh(1,6,6,1, "fill, fill"));
    }
}
