/*
 * String keys that place the Apps tab, its gallery and the My Apps category in the toolstrip; each
 * path array lists keys from outer to inner.
 */
package com.mathworks.mde.desk;

public interface AppGalleryConstants {
    String APPS_TAB_NAME = "apps";
    String APPS_SECTION_NAME = "apps";
    String APPS_TOOL_SET_NAME = "apps_toolset";
    /**
     * Qualified names join toolset and item with a colon, giving "apps_toolset:apps" here.
     */
    String APPS_GALLERY_NAME = APPS_TOOL_SET_NAME + ":" + APPS_SECTION_NAME;
    String MY_APPS_NAME = "my_apps";
    String MY_APPS_CATEGORY_NAME = APPS_TOOL_SET_NAME + ":" + MY_APPS_NAME;
    String[] APPS_TAB_PATH = { APPS_TAB_NAME };
    String[] APPS_GALLERY_PATH = { APPS_TAB_NAME, APPS_SECTION_NAME,
                                   APPS_GALLERY_NAME };
    /**
     * Unlike APPS_GALLERY_PATH, this path continues past the gallery name to the category.
     */
    String[] MY_APPS_PATH = { APPS_TAB_NAME, APPS_SECTION_NAME,
                              APPS_GALLERY_NAME, MY_APPS_CATEGORY_NAME };

}
