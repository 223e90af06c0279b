/*
 * Hands out the address an example gallery view should load.
 */
package com.mathworks.mlwidgets.examples;

import com.mathworks.html.Url;

public interface ExampleGalleryConfig {
    public Url getUrl();
}
