package com.mathworks.mlwidgets.array;

import com.mathworks.toolstrip.factory.TSToolSet;

import java.util.List;

public class FormatToolsetSupplierFactory {

    /**
     * An enum of the formats supported by the variable to consider adding a
     * format button to the toolset for, NUMERIC should always be present in the
     * list if the format button should be included
     */
    public enum FormatSupported {
        /**
         * NUMERIC must be listed for the numeric format button when a provider specifies its
         * formats.
         */
        NUMERIC, DATETIME
    }

    /**
     * Adds the appropriate ToolSetSupplier(s) to toolset for the supported
     * formats of the variable and the provider.
     *
     * @param toolset the toolset
     * @param provider the value provider encapsulating the value
     * @param title the title passed to the datetime format supplier
     */
    public static void createSupplier(TSToolSet toolset, ValueEditorProvider provider, String title) {
        List<FormatSupported> formatsSupported = null;
        if (provider instanceof VariableFormatSpecifier) {
            formatsSupported = ((VariableFormatSpecifier) provider).getSupportedFormats();
        }

        // Create the NUMERIC format button when no formats are specified
        // or NUMERIC is one of them
        if (formatsSupported == null || formatsSupported.contains(FormatSupported.NUMERIC)) {
            final FormatToolsetSupplier nts = new FormatToolsetSupplier(provider, provider.getFormattableDisplay());
            toolset.addSupplier("format", nts);
        }

        // If the VariableFormatSpecifier provided a list of supported formats
        // and DATETIME is one of them add the DATETIME format button
        if (formatsSupported != null && formatsSupported.contains(FormatSupported.DATETIME)) {
            final DatetimeFormatToolsetSupplier dts = new DatetimeFormatToolsetSupplier((VariableFormatSpecifier) provider, title);
            toolset.addSupplier("datetimeFormat", dts);
        }
    }
}
