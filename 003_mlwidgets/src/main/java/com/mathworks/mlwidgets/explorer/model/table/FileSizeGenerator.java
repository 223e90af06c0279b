package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.util.Converter;

import java.text.DecimalFormat;

/**
 * The text of the size column: the file's display size in bytes, KB, MB or GB; empty for folders
 * and for entries without a size. The size comes from the table's expansion provider when there
 * is one, else from the extensions directly.
 */
final class FileSizeGenerator implements Converter<FileSystemEntry, String> {
    /**
     * Each unit is 1024 times the one before. TB is the last, so larger sizes stay in TB.
     */
    private static final String[] UNITS = {"bytes", "KB", "MB", "GB", "TB"};

    private final FileSystemExpansionProvider fProvider;
    private final ExtensionRegistry fExtensions;

    FileSizeGenerator(final FileSystemExpansionProvider provider, final ExtensionRegistry extensions) {
        fProvider = provider;
        fExtensions = extensions;
    }

    @Override
    public String convert(final FileSystemEntry entry) {
        if (entry.isFolder()) {
            return "";
        }
        // null means no size is known, which shows as empty.
        final Long size = fProvider != null ? fProvider.getDecoration(entry, CoreFileDecoration.DISPLAY_SIZE)
                : UiFileSystemUtils.getDecorationSynchronously(entry, CoreFileDecoration.DISPLAY_SIZE, fExtensions);
        return size == null ? "" : format(size.longValue());
    }

    static String format(final long bytes) {
        double value = bytes;
        int unit = 0;
        // For example, 1023 gives 1023 bytes, 1536 gives 1.5 KB and 1048576 gives 1 MB. A negative
        // size never enters the loop.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Bytes print as the plain long with no grouping. Other units keep at most one decimal and
        // group digits in the default locale's style.
        return unit == 0 ? bytes + " " + UNITS[0] : new DecimalFormat("#,##0.#").format(value) + " " + UNITS[unit];
    }
}
