// Stand-in for the platform's gallery classes (com.mathworks.toolstrip.components.gallery), written from its callers.
package com.mathworks.toolstrip.components.gallery;

public class GalleryViewSetting {
}
