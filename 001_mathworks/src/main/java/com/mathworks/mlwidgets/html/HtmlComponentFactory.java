package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.DummyHtmlComponent;
import com.mathworks.html.HtmlComponent;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;

/**
 * Factory class for creating instances of HtmlComponent implementations.
 */
public class HtmlComponentFactory {
    /**
     * Preference key naming the default browser type; its stored value must be an
     * HtmlComponentType constant name, or it is ignored when read.
     */
    public static final String TYPE_PREF = "HtmlComponent.DefaultType.R2014b";
    /**
     * Stored as "key=value" pairs joined by "||", with '=', '|' and '\' in keys and values escaped
     * by a backslash.
     */
    private static final String BROWSER_PROPERTIES_PREF = "HtmlComponent.BrowserProperties";  //NON-NLS

    /**
     * Categories of available HTML component types.
     */
    public enum HtmlComponentType {
        /**
         * Wrapper around the HTMLRenderer class
         */
        HTMLRENDERER("HTMLRenderer, using ICE browser", null),
        /**
         * ICE browser implementation.
         */
        @Deprecated ICEBROWSER("ICE browser", null),
        /**
         * Use the browser type as specified by the HtmlComponent.DefaultType.R2014b preference.
         */
        FOLLOW_PREFERENCE("the browser specified by the HtmlComponent.DefaultType.R2014b preference", null),
        /**
         * Special type, that does nothing except display a JTextArea and some text.
         */
        DUMMY("a dummy browser", null),
        CHROMIUM("JxBrowser Chromium", new ChromiumConfig()),
        HTMLPANEL("the platform's HTML panel", null);

        private final String iRenderer;
        private final BrowserTypeConfig iConfig;

        /**
         * Set even when there is no config, so initialisation runs at most once per type for the
         * life of the enum constant.
         */
        private boolean iInitialized = false;

        HtmlComponentType(String renderer, BrowserTypeConfig config) {
            iRenderer = renderer;
            iConfig = config;
        }

        /**
         * Perform any initialisation required before creating a browser of this type.
         */
        public synchronized void beforeBrowserCreation() {
            // Config setup runs only on the first call; later calls skip it even if that first
            // initialize() threw before the flag was set.
            if (iConfig != null && !iInitialized) {
                iConfig.initialize();
            }
            iInitialized = true;
        }

        /**
         * A type with no config is treated as supported on every platform.
         */
        boolean isSupported() {
            return iConfig == null || iConfig.isSupported();
        }

        /**
         * Types appended as fallbacks after the caller's choices; with fallback requested, at
         * least HTMLRENDERER is always tried.
         */
        private static Collection<HtmlComponentType> getPreferredTypes() {
            return EnumSet.of(HTMLRENDERER);
        }
    }

    private HtmlComponentFactory() {
        // Static access only.
    }

    /**
     * Method has no function; it always returns an empty array.
     *
     * @return array of class names.
     */
    public static String[] getClassNames() {
        return new String[]{};
    }

    /**
     * Build an HtmlComponent of one of the requested types, or of the type specified by the
     * HtmlComponent.DefaultType preference if none are requested.
     *
     * @return a browser, or a browser of a fallback type if none of the requested types can be created.
     */
    public static HtmlComponent buildHtmlComponent(final HtmlComponentType ... desiredTypes) {
        try {
            // Fallback mode always ends with HTMLRENDERER in the list, so creation failure here is
            // treated as unexpected.
            final HtmlComponent htmlComp = buildHtmlComponent(true, desiredTypes);

            // Called for its side effect on the new component; the result is not used.
            BrowserInfo.forHtmlComponent(htmlComp);
            return htmlComp;
        } catch (final HtmlComponentCreationException e) {
            // Reached only if even the fallback type failed; rethrown unchecked so callers of this
            // overload need no checked exception.
            assert false : "When requesting a fallback, we should always create a browser.";
            throw new RuntimeException(e);
        }
    }

    /**
     * Build the HtmlComponents that have been specified by the htmlComponentTypes parameter, but do not provide a
     * fallback browser type if those types cannot be created. This method should be used when the caller wants to know
     * about the error conditions for trying to create a browser, or when creating a dummy version is unacceptable.
     * <p/>
     * Note that having the HtmlComponentTypes.FOLLOW_PREFERENCE will not prevent this method from falling back to a
     * different browser if that was the type returned by the HtmlComponentFactory.getTypeFromPrefs() method.
     *
     * @param htmlComponentTypes the preferred types of browser to create
     * @return an HtmlComponent of one of the specified types.
     * @throws HtmlComponentCreationException if no browser of any of the specified types could successfully be created
     */
    public static HtmlComponent buildHtmlComponentWithoutFallback(final HtmlComponentType ... htmlComponentTypes)
            throws HtmlComponentCreationException {
        return buildHtmlComponent(false, htmlComponentTypes);
    }

    private static HtmlComponent buildHtmlComponent(boolean withFallback,
                                                    final HtmlComponentType[] desiredTypes)
            throws HtmlComponentCreationException {
        final List<HtmlComponentType> typesToTry = getTypesToTry(withFallback, desiredTypes);

        // Every requested type was unsupported or unresolvable, so each is reported as unsupported
        // without attempting construction.
        if (typesToTry.isEmpty()) {
            throw new HtmlComponentCreationException(getUnsupportedTypeMap(Arrays.asList(desiredTypes), typesToTry));
        }

        try {
            final HtmlComponent htmlComp = createBrowserForTypes(typesToTry);

            // Every component from this factory carries the same Swing name, whatever its concrete
            // type.
            htmlComp.getComponent().setName("HtmlComponent");

            return htmlComp;
        } catch (final HtmlComponentCreationException e) {
            // Adds the requested-but-skipped types to the per-type construction failures, so the
            // exception covers every requested type.
            e.addCauses(getUnsupportedTypeMap(Arrays.asList(desiredTypes), typesToTry));
            throw e;
        }
    }

    private static Map<HtmlComponentType, BrowserCreationException> getUnsupportedTypeMap(
            final Collection<HtmlComponentType> requestedTypes,
            final Collection<HtmlComponentType> triedTypes) {
        // EnumSet.copyOf throws on an empty collection, so this needs at least one requested type;
        // with an empty request and fallback the list is never empty.
        final Set<HtmlComponentType> unsupported = EnumSet.copyOf(requestedTypes);
        unsupported.removeAll(triedTypes);

        // FOLLOW_PREFERENCE is not a concrete type, so it is never reported as unsupported.
        unsupported.remove(HtmlComponentType.FOLLOW_PREFERENCE);

        final Map<HtmlComponentType, BrowserCreationException> unsuppMap =
                new EnumMap<HtmlComponentType, BrowserCreationException>(HtmlComponentType.class);

        for (final HtmlComponentType unsupportedType : unsupported) {
            unsuppMap.put(unsupportedType,
                    new BrowserCreationException(BrowserCreationException.Reason.UNSUPPORTED_PLATFORM, null));
        }

        return unsuppMap;
    }

    /**
     * Try to build an HtmlComponent from the types in the list. Either return a browser or fail with an exception
     * containing details of all of the types that were tried (and why each one failed).
     *
     * @param typesToTry ordered list of browser types to try.
     * @return an HtmlComponent of the first type in typesToTry that could be constructed.
     * @throws HtmlComponentCreationException if none of the types in typesToTry could be constructed.
     */
    private static HtmlComponent createBrowserForTypes(List<HtmlComponentType> typesToTry) throws HtmlComponentCreationException {
        final Map<HtmlComponentType, BrowserCreationException> triedTypeErrors =
                new EnumMap<HtmlComponentType, BrowserCreationException>(HtmlComponentType.class);

        // Order matters: the first type whose construction succeeds wins, and later types are not
        // attempted.
        for (final HtmlComponentType typeToTry : typesToTry) {
            try {
                return buildHtmlComponentForType(typeToTry);
            } catch (final BrowserCreationException e) {
                // Each failure is kept, keyed by type, so the final exception explains every
                // attempt.
                triedTypeErrors.put(typeToTry, e);
            }
        }
        throw new HtmlComponentCreationException(triedTypeErrors);
    }

    private static List<HtmlComponentType> getTypesToTry(boolean withFallback,
                                                         HtmlComponentType... desiredTypes) {
        // FOLLOW_PREFERENCE is resolved here from the stored preference; unsupported types and
        // duplicates are dropped, keeping first-seen order.
        List<HtmlComponentType> toTry = getUnresolvedTypesToTry(withFallback, desiredTypes);

        final List<HtmlComponentType> result = new LinkedList<HtmlComponentType>();

        for (final HtmlComponentType unresolvedType : toTry) {
            final HtmlComponentType resolvedType = resolveType(unresolvedType);

            // A null result means the type is unsupported or the preference is unset or invalid;
            // e.g. [FOLLOW_PREFERENCE, HTMLRENDERER] with the pref "HTMLRENDERER" yields just
            // [HTMLRENDERER].
            if (resolvedType != null && !result.contains(resolvedType)) {
                result.add(resolvedType);
            }
        }

        // resolveType never returns FOLLOW_PREFERENCE, so this branch only guards against a future
        // change.
        if (result.contains(HtmlComponentType.FOLLOW_PREFERENCE)) {
            assert false : "The FOLLOW_PREFERENCE type should be resolved to a valid HtmlComponentType.";

            result.remove(HtmlComponentType.FOLLOW_PREFERENCE);
        }

        return result;
    }

    private static List<HtmlComponentType> getUnresolvedTypesToTry(boolean withFallback, HtmlComponentType... desiredTypes) {
        // A null or empty request means "use the preference, then the preferred types" with
        // fallback, and is rejected without fallback.
        if (desiredTypes == null || desiredTypes.length == 0) {
            if (withFallback) {
                final List<HtmlComponentType> types = new ArrayList<HtmlComponentType>(HtmlComponentType.getPreferredTypes());

                // Add the follow-pref option into the types to try, so we can use the preference as stored in the Prefs.
                // Add it at the beginning so that it is always tried first.
                types.add(0, HtmlComponentType.FOLLOW_PREFERENCE);

                return types;
            } else {
                throw new IllegalArgumentException("When creating a browser without fallback, " +
                        "you must specify which type of browser to create.");
            }
        }

        // Copied into a mutable list because Arrays.asList is fixed-size and the fallback types
        // are appended below.
        final List<HtmlComponentType> types = new ArrayList<HtmlComponentType>(Arrays.asList(desiredTypes));

        if (withFallback) {
            for (final HtmlComponentType defType : HtmlComponentType.getPreferredTypes()) {
                if (!types.contains(defType)) {
                    types.add(defType);
                }
            }
        }

        return types;
    }

    private static HtmlComponentType resolveType(final HtmlComponentType unresolvedType) {
        if (unresolvedType == HtmlComponentType.FOLLOW_PREFERENCE) {
            // The preferred type is not checked with isSupported(); construction failure is then
            // reported by createBrowserForTypes.
            return getTypeFromPrefs();
        }

        return unresolvedType.isSupported() ? unresolvedType : null;
    }

    @NotNull
    private static HtmlComponent buildHtmlComponentForType(final HtmlComponentType type) throws BrowserCreationException {
        // Must run before the switch so any per-type environment setup is in place before the
        // browser is constructed.
        type.beforeBrowserCreation();

        switch (type) {
            case HTMLRENDERER:
                return buildHTMLRenderer(false);
            case ICEBROWSER:
                return buildHTMLRenderer(true);
            case DUMMY:
                return buildDummyComponent();
            case HTMLPANEL:
                return buildHtmlPanel();
            // Reached for FOLLOW_PREFERENCE, which is not a concrete type to build.
            default:
                throw new BrowserCreationException(BrowserCreationException.Reason.UNSUPPORTED_PLATFORM, null);
        }
    }

    /**
     * For a given set of possible HtmlComponent types specified by the caller, determine which is the first supported
     * type, based on the set of available types specified by us and the implementations that are available on this
     * platform, without constructing a browser.
     *
     * @param typesToTry the preferred types to attempt to create. It may include HtmlComponentType.FOLLOW_PREFERENCE,
     *                   which is resolved using the stored preference.
     * @return the expected type of HtmlComponent that would be created, based on the specified set of available
     *         and preferred types.
     */
    public static HtmlComponentType getExpectedHtmlComponentType(final HtmlComponentType... typesToTry) {
        // Mirrors fallback mode without building a browser; get(0) throws if no type is supported,
        // since no fallback is then available.
        return getTypesToTry(true, typesToTry).get(0);
    }

    private static HtmlComponentType getTypeFromPrefs() {
        final String defaultType = Prefs.getStringPref(TYPE_PREF);

        try {
            // valueOf is case-sensitive and throws on null or an unknown name; both cases fall
            // back to the other types through the null return.
            final HtmlComponentType type = HtmlComponentType.valueOf(defaultType);
            // A stored FOLLOW_PREFERENCE would refer to itself, so it counts as unset.
            return type == HtmlComponentType.FOLLOW_PREFERENCE ? null : type;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Set the desired type of browser to be used to display html. Enter a name from the HtmlComponentType enumeration
     * (for instance "HTMLRENDERER" or "DUMMY"). A null or blank name clears the preference.
     *
     * @param newValue a valid type name.
     */
    public static void setDefaultType(String newValue) {
        HtmlComponentType typeToSet = null;

        if (newValue != null && !newValue.trim().isEmpty()) {
            try {
                // Upper-casing in English avoids locale-specific case rules, e.g. Turkish dotless
                // i, turning "dummy" into a name valueOf rejects.
                typeToSet = HtmlComponentType.valueOf(newValue.toUpperCase(Locale.ENGLISH));
            } catch (Exception e) {
                System.out.println("Invalid type.  Please enter one of: ");
                for (HtmlComponentType knownType : EnumSet.of(HtmlComponentType.HTMLRENDERER)) {
                    System.out.println("\t<strong>" + knownType.toString() + "</strong> - uses " + knownType.iRenderer
                            + " for HTML rendering");
                }
            }
        }

        // An invalid name leaves typeToSet null, so the stored preference is cleared as well as
        // the message printed.
        setDefaultType(typeToSet);
    }

    public static void setDefaultType(HtmlComponentType typeToUse) {
        if (typeToUse == HtmlComponentType.FOLLOW_PREFERENCE) {
            throw new IllegalArgumentException("Cannot specify FOLLOW_PREFERENCE as the HTML component type to use for "
                    + "following the preference.");
        }

        if (typeToUse == null) {
            // Removing the key makes getTypeFromPrefs return null, so the preferred fallback types
            // are used.
            Prefs.remove(TYPE_PREF);
        } else {
            Prefs.setStringPref(TYPE_PREF, typeToUse.toString());
        }
    }

    @NotNull
    private static HtmlComponent buildHtmlPanel() throws BrowserCreationException {
        try {
            return MJHtmlPanel.createBrowser();
        } catch (Throwable t) {
            throw new BrowserCreationException(BrowserCreationException.Reason.INSTANTIATION_ERROR, t);
        }
    }

    @NotNull
    private static HtmlComponent buildHTMLRenderer(final boolean permitCssPrompting) {
        return new HtmlComponentAdapter(new HTMLRenderer(permitCssPrompting));
    }

    @NotNull
    private static HtmlComponent buildDummyComponent() {
        final JTextArea textArea = new JTextArea();
        final Component c = DummyHtmlComponentPanelBuilder.buildDummyPanel(textArea);

        final DummyHtmlComponent component = new DummyHtmlComponent(c, textArea);
        component.setActions(new DummyMatlabHtmlActions());
        return component;
    }


    /**
     * Has no effect.
     */
    public static void setBrowserProperty(String property, String value, boolean now) {
    }

    /**
     * Has no effect.
     */
    public static void setBrowserProperty(final String property, final String value) {
    }

    private static Map<String, String> getBrowserPreferences() {
        return convertBrowserPrefToMap(Prefs.getStringPref(BROWSER_PROPERTIES_PREF));
    }

    private static Map<String, String> convertBrowserPrefToMap(String prefString) {
        final Map<String, String> prefMap = new HashMap<String, String>();

        if (prefString != null) {
            // Splits on every "||", so an escaped '|' next to a separator can still split inside a
            // value; the regex needs "\\|" because '|' means alternation.
            String[] prefs = prefString.split("\\|\\|");

            for (String pref : prefs) {
                // Splits only on '=' not preceded by a backslash; entries without exactly one
                // unescaped '=' are dropped.
                String[] kvp = pref.split("(?<!\\\\)=");

                if (kvp.length == 2) {
                    prefMap.put(decodePrefPart(kvp[0]), decodePrefPart(kvp[1]));
                }
            }
        }

        return prefMap;
    }

    private static String convertMapToBrowserPref(Map<String, String> iceBrowserPreferences) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : iceBrowserPreferences.entrySet()) {
            if (builder.length() > 0) {
                builder.append("||");
            }
            builder.append(encodePrefPart(entry.getKey()));
            builder.append("=");
            builder.append(encodePrefPart(entry.getValue()));
        }
        return builder.toString();
    }

    private static String decodePrefPart(final String part) {
        // Reverses encodePrefPart, e.g. "a\=b" becomes "a=b".
        return part.replaceAll("\\\\([=|\\\\])", "$1");
    }

    private static String encodePrefPart(final String part) {
        // Prefixes '=', '|' and '\' with a backslash, e.g. "a=b" becomes "a\=b".
        return part.replaceAll("([=|\\\\])", "\\\\$1");
    }

    /**
     * Get a type of browser by name.
     * @param type  The name of the type.
     * @return  The type of browser, or null if there is no matching browser type.
     */
    public static HtmlComponentType getTypeByName(String type) {
        try {
            // Throws NullPointerException on a null name, which the catch turns into null.
            return HtmlComponentType.valueOf(type.toUpperCase(Locale.ENGLISH));
        } catch (Exception e) {
            return null;
        }
    }
}
