package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.ClosableToolTipData;
import com.mathworks.widgets.grouptable.Affordance;
import com.mathworks.widgets.grouptable.ColorStyle;
import com.mathworks.widgets.grouptable.DisplayEffects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tooltip which is associated with a given decoration.
 */
public class DecorationToolTip<T>
    implements Affordance<FileSystemEntry>
{
    /**
     * Displays a decoration's value as a tooltip, found through either an expansion provider or
     * the extension registry.
     */
    private final FileDecoration<T> fDecoration;
    private final ExtensionRegistry fExtensions;
    private final FileSystemExpansionProvider fExpansionProvider;
    private final String fColumnKey;
    private final MulticastChangeListener fChangeListeners;
    private final ColorStyle fColorStyle;

    /**
     * Constructs a tooltip for the given decoration.
     * 
     * @param extensions the extension registry.
     * @param decoration the decoration.
     */
    public DecorationToolTip(final ExtensionRegistry extensions, final FileDecoration<T> decoration)
    {
        // Registry only, no column and no provider; the assertion in the main constructor needs
        // exactly one source.
        this(null, decoration, null, extensions);
    }

    /**
     * Constructs a tooltip for the given decoration, and an expansion provider.
     * 
     * @param decoration the decoration.
     * @param provider the expansion provider.
     */
    public DecorationToolTip(final FileDecoration<T> decoration,
                             final FileSystemExpansionProvider provider)
    {
        // Provider only, so the decoration is read from the provider and not looked up
        // synchronously.
        this(null, decoration, provider, null);
    }

    /**
     * Constructs a tooltip associated with the given column and decoration.
     * 
     * @param extensions the extension registry.
     * @param columnKey the column.
     * @param decoration the decoration.
     */
    public DecorationToolTip(final ExtensionRegistry extensions,
                             final String columnKey,
                             final FileDecoration<T> decoration)
    {
        this(columnKey, decoration, null, extensions);
    }

    /**
     * Constructs a tooltip associated with the given column and decoration, and expansion
     * provider.
     * 
     * @param columnKey the column.
     * @param decoration the decoration.
     * @param provider the expansion provider.
     */
    public DecorationToolTip(final String columnKey,
                             final FileDecoration<T> decoration,
                             final FileSystemExpansionProvider provider)
    {
        this(columnKey, decoration, provider, null);
    }

    /**
     * Constructs a tooltip associated with the given column, decoration, provider and
     * extension registry.
     * 
     * @param columnKey the column.
     * @param decoration the decoration.
     * @param provider the expansion provider.
     * @param extensions the extension registry.
     */
    public DecorationToolTip(final String columnKey,
                             final FileDecoration<T> decoration,
                             final FileSystemExpansionProvider provider,
                             final ExtensionRegistry extensions)
    {
        // Default color style NORMAL.
        this(columnKey, decoration, provider, extensions, ColorStyle.NORMAL);
    }

    /**
     * Constructs a tooltip associated with the given column, decoration, expansion
     * provider, extension registry and color style.
     * 
     * @param columnKey the column.
     * @param decoration the decoration.
     * @param expansionProvider the expansion provider.
     * @param extensions the extension registry.
     * @param colorStyle the color style to use for the tooltip.
     */
    public DecorationToolTip(final String columnKey,
                             final FileDecoration<T> decoration,
                             final FileSystemExpansionProvider expansionProvider,
                             final ExtensionRegistry extensions,
                             final ColorStyle colorStyle)
    {
        // Exactly one of these must be null
        assert (extensions != null) ^ (expansionProvider != null);

        // Exactly one of fExtensions and fExpansionProvider is non-null, which decides how
        // DecorationRetriever looks up the value.
        fExtensions = extensions;
        fColumnKey = columnKey;
        fDecoration = decoration;
        fExpansionProvider = expansionProvider;
        fColorStyle = colorStyle;
        fChangeListeners = new MulticastChangeListener();
    }

    /**
     * {@inheritDoc}
     */
    public Map<FileSystemEntry, DisplayEffects> getDisplayEffects(final List<FileSystemEntry> entries)
    {
        // One entry per input entry; each gets a lazy retriever so the decoration is only fetched
        // when the tooltip is shown.
        final Map<FileSystemEntry, DisplayEffects> effects = new HashMap<FileSystemEntry, DisplayEffects>();
        for (final FileSystemEntry entry : entries) {
            // fColumnKey may be null when built by the constructors that take no column.
            effects.put(entry, new DisplayEffects(fColumnKey, new DecorationRetriever(entry), fColorStyle));
        }
        return effects;
    }

    /**
     * Call to notify that the underlying decoration data has changed.
     */
    public void notifyDataChanged()
    {
        // Listeners are expected to rebuild the display effects once the decoration data changes.
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }

    /**
     * {@inheritDoc}
     */
    public void addChangeListener(final ChangeListener listener)
    {
        fChangeListeners.addChangeListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void removeChangeListener(final ChangeListener listener)
    {
        fChangeListeners.removeChangeListener(listener);
    }

    /**
     * Fetches one file's decoration when the tooltip is needed, not when the display effects are
     * built.
     */
    private class DecorationRetriever
        implements ReturnRunnable<ClosableToolTipData>
    {
        private final FileSystemEntry iFile;

        DecorationRetriever(final FileSystemEntry file)
        {
            iFile = file;
        }

        public ClosableToolTipData run()
        {
            final T decoration;

            // The provider is preferred when set; otherwise the registry lookup is used, which
            // blocks until a value is ready.
            if (fExpansionProvider != null) {
                decoration = fExpansionProvider.getDecoration(iFile, fDecoration);
            }
            else {
                decoration = UiFileSystemUtils.getDecorationSynchronously(iFile,
                                                                          fDecoration,
                                                                          fExtensions);
            }

            // A null decoration gives no tooltip, rather than the text "null".
            return decoration == null ? null : new ClosableToolTipData(decoration.toString());
        }
    }
}
