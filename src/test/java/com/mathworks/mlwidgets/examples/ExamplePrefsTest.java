package com.mathworks.mlwidgets.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The example gallery's location preference. */
public class ExamplePrefsTest {

    // with no location stored, as on a fresh install, the online gallery is shown
    @Test
    public void theOnlineGalleryIsTheDefaultLocation() {
        assertEquals("WEB", ExamplePrefs.getExampleGalleryLocationPref());
        assertTrue(ExamplePrefs.showOnlineExampleGallery());
    }
}
