// Stand-in for the platform's com.mathworks.helpsearch.product class DocThirdParty, written from its callers.
package com.mathworks.helpsearch.product;

/** A third-party (custom) toolbox's documentation: its title, its help locations by content type, its id. */
public class DocThirdParty implements com.mathworks.helpsearch.product.DocCustomToolbox {
    /** Marks the unique ids of third-party toolboxes. */
    public static final String THIRD_PARTY_PREFIX = "3ptoolbox::";

    private final String fTitle;
    private final String fShortName;
    private final java.util.Map<ToolboxContentType, ToolboxHelpLocation> fLocations = new java.util.EnumMap<ToolboxContentType, ToolboxHelpLocation>(ToolboxContentType.class);

    public DocThirdParty() { this(null, null); }

    private DocThirdParty(String title, String shortName) {
        fTitle = title;
        fShortName = shortName;
    }

    /** A toolbox titled title whose documentation lies in the folders of locations, known by the folder name shortName. */
    public static com.mathworks.helpsearch.product.DocCustomToolbox build(com.mathworks.helpsearch.product.DocumentationSet docSet, java.lang.String title, java.util.Map<com.mathworks.helpsearch.product.ToolboxContentType,com.mathworks.helpsearch.product.ToolboxHelpLocationData> locations, java.lang.String shortName) {
        DocThirdParty toolbox = new DocThirdParty(title, shortName);
        for (java.util.Map.Entry<ToolboxContentType, ToolboxHelpLocationData> e : locations.entrySet()) {
            if (e.getValue() instanceof HelpLocationData) {
                HelpLocationData data = (HelpLocationData) e.getValue();
                toolbox.fLocations.put(e.getKey(), new ToolboxHelpLocation(new com.mathworks.helpsearch.HelpLocation(data.getDirectory()), data.getLandingPage(), e.getKey()));
            }
        }
        return toolbox;
    }

    public static java.lang.Object prependThirdPartyPrefix(java.lang.String shortName) { return shortName == null || shortName.startsWith(THIRD_PARTY_PREFIX) ? shortName : THIRD_PARTY_PREFIX + shortName; }

    @Override public ToolboxHelpLocation getToolboxHelpLocation(ToolboxContentType type) { return fLocations.get(type); }
    @Override public java.util.Collection<ToolboxHelpLocation> getToolboxHelpLocations() { return new java.util.ArrayList<ToolboxHelpLocation>(fLocations.values()); }
    @Override public String getDisplayName() { return fTitle; }
    @Override public String getShortName() { return fShortName; }
    @Override public String getUniqueId() { return (String) prependThirdPartyPrefix(fShortName); }
    @Override public DocSetItemType getDocSetItemType() { return DocSetItemType.CUSTOM_TOOLBOX; }
    /** The doc folder, else the examples folder. */
    @Override public com.mathworks.helpsearch.HelpLocation getHelpLocation() {
        ToolboxHelpLocation l = fLocations.containsKey(ToolboxContentType.DOC) ? fLocations.get(ToolboxContentType.DOC) : fLocations.get(ToolboxContentType.EXAMPLE);
        return l == null ? null : l.getHelpLocation();
    }
    @Override public String getLandingPage() {
        ToolboxHelpLocation l = fLocations.get(ToolboxContentType.DOC);
        return l == null ? null : l.getLandingPage();
    }
    @Override public String toString() { return getUniqueId(); }

    /** The folder of one kind of content and its landing page (a path relative to the folder). */
    public static class HelpLocationData extends com.mathworks.helpsearch.product.ToolboxHelpLocationData {
        private java.io.File fDirectory;
        private String fLandingPage;
        public HelpLocationData() {}
        public HelpLocationData(java.io.File directory, java.lang.String landingPage) { fDirectory = directory; fLandingPage = landingPage; }
        public java.io.File getDirectory() { return fDirectory; }
        public String getLandingPage() { return fLandingPage; }
    }
}
