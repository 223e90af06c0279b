/*
 * Wraps another comparison source so it presents itself as an MLX source, while refresh, sync,
 * out-of-sync checks and disposal are passed through to the wrapped parent. Each private getter
 * reads one property from the parent rather than holding any value of its own. getText opens the
 * parent's readable location as a rich document in a lightweight browser, pulls its content in the
 * "m" form, then disposes the browser.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.impl.ComparisonSourceImpl;
import com.mathworks.comparisons.source.property.CSPropertyAbsoluteName;
import com.mathworks.comparisons.source.property.CSPropertyInputStream;
import com.mathworks.comparisons.source.property.CSPropertyLastModifiedDate;
import com.mathworks.comparisons.source.property.CSPropertyName;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.comparisons.source.property.CSPropertyShortTitle;
import com.mathworks.comparisons.source.property.CSPropertySize;
import com.mathworks.comparisons.source.property.CSPropertyTitle;
import com.mathworks.comparisons.source.type.ComparisonSourceTypeMlx;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.mde.liveeditor.widget.rtc.CachedLightweightBrowserFactory;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocumentFactory;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

/**
 * LiveCodeSource. LiveScript specific implementation of ComparisonSource needed for
 * comparison tasks.
 */
public class LiveCodeSource extends ComparisonSourceImpl {

    /**
     * The wrapped source behind every lifecycle call and property read; set once in the
     * constructor.
     */
    private final ComparisonSource fParentSource;

    public LiveCodeSource(final ComparisonSource parentSource) {
        // The source type is fixed to MLX whatever type the parent reports.
        super(new ComparisonSourceTypeMlx());
        fParentSource = parentSource;
    }

    @Override
    public void refresh() {
        fParentSource.refresh();
    }

    @Override
    public void dispose() {
        // Releases this wrapper's own resources first, then the parent's, so disposing the wrapper
        // also ends the parent.
        super.dispose();
        fParentSource.dispose();
    }

    @Override
    public boolean isOutOfSync() {
        return fParentSource.isOutOfSync();
    }

    @Override
    public void sync() {
        fParentSource.sync();
    }

    private String getAbsoluteName() {
        // Each getter passes an empty property-info array, asking the parent for the bare property
        // with no extra info.
        return fParentSource.getPropertyValue(CSPropertyAbsoluteName.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private InputStream getInputStream() {
        return fParentSource.getPropertyValue(CSPropertyInputStream.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private String getName() {
        return fParentSource.getPropertyValue(CSPropertyName.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private Date getLastModifiedDate() {
        return fParentSource.getPropertyValue(CSPropertyLastModifiedDate.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private File getReadableLocation() {
        return fParentSource.getPropertyValue(CSPropertyReadableLocation.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private String getShortTitle() {
        return fParentSource.getPropertyValue(CSPropertyShortTitle.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private long getSize() {
        return fParentSource.getPropertyValue(CSPropertySize.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private String getText() throws Exception {
        // A new browser is obtained on every call rather than kept in a field.
        final LightweightBrowser browser = CachedLightweightBrowserFactory
            .createLightweightBrowser();
        // The parent's readable file is loaded into a rich document bound to the browser, and its
        // content is requested under the "m" key and cast to String.
        final String code = (String) (RichDocumentFactory
            .create(
                    browser,
                    fParentSource.getPropertyValue(CSPropertyReadableLocation.getInstance(), new ComparisonSourcePropertyInfo[0])))
            .getContent("m");
        // Disposed only after the content string has been extracted, because the document was
        // built on this browser.
        browser.dispose();
        return code;
    }

    private String getTitle() {
        return fParentSource.getPropertyValue(CSPropertyTitle.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }
}
