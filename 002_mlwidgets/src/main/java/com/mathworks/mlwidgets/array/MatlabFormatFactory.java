package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.data.PolymorphicNumberFormat;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

/**
 * <B>
 * NOTE: The formatting done by this class is no longer supported. Code 
 * should use the equivalent classes provided by the spreadsheet formatting 
 * library.
 * </B>
 * <p>
 * Contains a simple factory method for obtaining PolymorphicNumberFormat
 * instances.
 */
@Deprecated 
public final class MatlabFormatFactory {
    // Only EDIT affects the returned format.
    public static final FormatSpecifier SHORT = new FormatSpecifier();
    /**
     * These are identity markers only; callers compare them by reference.
     */
    public static final ModeSpecifier VIEW = new ModeSpecifier();
    public static final ModeSpecifier EDIT = new ModeSpecifier();

    private MatlabFormatFactory() {
    }

    /**
     * Returns an instance of PolymorphicNumberFormat ready for use by a value editor or renderer.
     *
     * @param mode variableentry (edit) or display (view).
     * @param fmtSpec ignored.
     * @return PolymorphicNumberFormat - the formatter for the instance.
     */
    @Deprecated
    public static PolymorphicNumberFormat getInstance( MatlabFormatFactory.ModeSpecifier mode,
                                                       MatlabFormatFactory.FormatSpecifier fmtSpec ) {
        // fmtSpec is never read; every instance starts from SHORT.
        FormatIdentifier baseFormat = FormatIdentifier.SHORT;
        // Compared by reference, so only the EDIT constant itself selects the editor format.
        if ( mode == EDIT ) {
            baseFormat = baseFormat.getEditorIdentifier();
        }
        return PolymorphicNumberFormat.getInstance(baseFormat);
    }

    private static class FormatSpecifier {}
    private static class ModeSpecifier {}
}
