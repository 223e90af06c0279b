/*
 * Static access to the gallery preferences: one shared ExampleGalleryDomain holds the domain,
 * while the show-installed flag and the gallery location live in the preference store under keys
 * made by joining "Examples" with a suffix. The listener helpers register or remove one listener
 * across several preference keys at once.
 */
package com.mathworks.mlwidgets.examples;

import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.util.Locale;

public class ExamplePrefs {

    private static final ExampleGalleryDomain EXAMPLE_GALLERY_DOMAIN = new ExampleGalleryDomain();
    public static final String EXAMPLE_GALLERY = "Examples";
    public static final String EXAMPLE_GALLERY_DOMAIN_PREF = "Domain";
    public static final String EXAMPLE_GALLERY_SHOW_INSTALLED_PREF = "ShowInstalled";
    private static final String EXAMPLE_GALLERY_LOCATION_PREF = "Location";
    private static final String DEFAULT_LOCATION_PREF = "WEB"; //valid values WEB / INSTALLED

    private ExamplePrefs() {}

    public static boolean setExampleGalleryDomain(String domain) {
        return EXAMPLE_GALLERY_DOMAIN.setExampleGalleryDomain(domain);
    }
    
    public static String getExampleGalleryDomain() {
        return EXAMPLE_GALLERY_DOMAIN.getExampleGalleryDomain();
    }

    public static boolean setExampleGalleryShowInstalledPref(Boolean showInstalled) {
        // The stored key is "ExamplesShowInstalled"; listeners for this setting must be registered
        // under that joined name.
        Prefs.setBooleanPref(EXAMPLE_GALLERY + EXAMPLE_GALLERY_SHOW_INSTALLED_PREF, showInstalled);
        return true;
    }
    
    public static boolean getExampleGalleryShowInstalledPref() {
        // Defaults to true, so the product list is limited to installed products until the flag is
        // turned off.
        return Prefs.getBooleanPref(EXAMPLE_GALLERY + EXAMPLE_GALLERY_SHOW_INSTALLED_PREF, true);
    }

    public static boolean setExampleGalleryLocationPref(String location) {
        // Upper-casing with an English locale makes "web" match DEFAULT_LOCATION_PREF in
        // showOnlineExampleGallery whatever the default locale is, as with the Turkish dotted i.
        Prefs.setStringPref(EXAMPLE_GALLERY + EXAMPLE_GALLERY_LOCATION_PREF, location.toUpperCase(Locale.ENGLISH));
        return true;
    }

    public static String getExampleGalleryLocationPref() {
        // Falls back to "WEB", so the online gallery is on until "INSTALLED" is stored.
        return Prefs.getStringPref(EXAMPLE_GALLERY + EXAMPLE_GALLERY_LOCATION_PREF, DEFAULT_LOCATION_PREF);
    }
    
    public static boolean showOnlineExampleGallery() {
        return getExampleGalleryLocationPref().equals(DEFAULT_LOCATION_PREF);
    }

    public static void addPrefsListeners(PrefListener pl, String... prefs) {
        for (String pref : prefs) {
            Prefs.addListener(pl, pref);
        }
    }

    public static void removePrefsListeners(PrefListener pl, String... prefs) {
        for (String pref : prefs) {
            Prefs.removeListener(pl, pref);
        }
    }
}
