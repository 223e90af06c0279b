package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.data.DatetimeArray;

import java.util.List;

/**
 * A factory for producing the panel to view a calendarDuration array.
 *
 */
public class CalendarDurationEditorProvider extends DatetimeEditorProvider {

    /**
     * Creates an <code>VariableEditorProvider</code> which provides a viewer
     * for calendarDuration arrays.
     *
     * @param model the model which manages the data.
     * @param table the viewer which displays the data.
     * @param panel the GUI component used to view a calendarDuration
     * array.
     */
    public CalendarDurationEditorProvider(final TabularObjectTableModel model, final CalendarDurationTable table,
                           final AbstractTypedEditor panel) {
        super(model, table, panel);
    }

    /**
     * Creates an editor for calendarDuration arrays.
     *
     * @param data the variable whose values will be viewed.
     * @return the calendarDuration array editor for the indicated
     * variable.
     */
    public static CalendarDurationEditorProvider createCalDurProvider(final WorkspaceVariable data) {
        // Reuses the categorical proxy, bound to the variable's workspace, to fetch data for
        // calendarDuration.
        final CategoricalVariableProxy proxy = new CategoricalVariableProxy(
                        data.getWorkspaceID());
        final String calDurationString = "calendarDuration";
        // DatetimeArray serves as the data class here, and the MATLAB class name is what tells
        // calendarDuration apart from datetime.
        final DatetimeDurationTableModel model = new DatetimeDurationTableModel(data, proxy, DatetimeArray.class, calDurationString);
        final CalendarDurationTable table = new CalendarDurationTable(model);
        final AbstractTypedEditor panel = new CommonVariablePanel(table);

        return createCalDurProvider(model, table, panel);
    }

    private static CalendarDurationEditorProvider createCalDurProvider(final DatetimeDurationTableModel model,
                                                                final CalendarDurationTable table,
                                                                final AbstractTypedEditor panel) {
        // The component name lets this panel be found by name.
        panel.setName("CalendarDurationPanel");
        return new CalendarDurationEditorProvider(model, table, panel);
    }


    /**
     * CalendarDuration has no format support
     *
     */
    @Override
    public List<FormatToolsetSupplierFactory.FormatSupported> getSupportedFormats() {
        // Returns null rather than an empty list, so callers must handle null.
        return null;
    }
}
