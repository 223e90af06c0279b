// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import com.mathworks.util.Converter;
import com.mathworks.util.DeferrableRetriever;

/** Where a FileInfoProvider sets the decorations of one file. */
public interface FileDecorators {
    ExtensionRegistry getExtensions();

    <T> void setPreliminary(FileDecoration<T> decoration, T value);

    <T> void set(FileDecoration<T> decoration, DeferrableRetriever<T> loader);

    <T> void set(FileDecoration<T> decoration, FileDecorationThreadingMode mode, DeferrableRetriever<T> loader);

    <T> void set(FileDecoration<T> decoration, Class<? extends T> value, Object... parameters);

    <T> void set(FileDecoration<T> decoration, FileDecorationThreadingMode mode, Class<? extends T> value,
                 Object... parameters);

    <T> void set(FileDecoration<T> decoration, T value);

    <T, D> void set(FileDecoration<T> decoration, FileDecoration<D> derivedFrom, Converter<D, T> converter);
}
