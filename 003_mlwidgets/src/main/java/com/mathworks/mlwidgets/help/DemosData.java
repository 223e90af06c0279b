package com.mathworks.mlwidgets.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * DemosData holds all currently found demos.
 */
public class DemosData {

    /** MATLAB image path for tree item. */
    public static final String ML_IMAGE_PATH = "$toolbox/matlab/icons/matlabicon.gif";

    /** Simulink image path for tree item. */
    public static final String SL_IMAGE_PATH = "$toolbox/simulink/simulink/simulinkicon.gif";

    /** Links image path for tree item. */
    public static final String LINKS_IMAGE_PATH = "$toolbox/matlab/icons/linkproduct.png";

    /** Introduction page image path for the intro page in tree item. */
    public static final String INTRO_IMAGE_PATH = "$toolbox/matlab/icons/greencircleicon.gif";

    /** Special names for top-level products */
    private static final String MATLAB_NAME = "MATLAB";
    private static final String SIMULINK_NAME = "Simulink";
    /**
     * Localized labels are read once, when the class loads, so a later language change does not
     * rename these categories.
     */
    private static final String TOOLBOXES_NAME = HelpUtils.getLocalizedString("demos.toolboxes");
    private static final String BLOCKSETS_NAME = HelpUtils.getLocalizedString("demos.blocksets");
    private static final String LINKS_NAME = HelpUtils.getLocalizedString("demos.links");
    private static final String INTRO_PAGE_NAME = HelpUtils.getLocalizedString("demos.intro");
    private static final String NO_CATEGORY_NAME = "default";

    private static final String MATLAB_ROOT = Matlab.matlabRoot();

    private static DocumentBuilder sDocBuilder = null;
    private static final DemoTreeItem sIntroPageItem;
    private static DemosXmlFileProvider sXmlFileProvider = null;
    private static final HelpDataWorker<DemosDataHolder> sWorker = new HelpDataWorker<DemosDataHolder>();
    private static DemosDataHolder sCurrentDemosData = null;
    private static List<DemosDataListener> sListeners = null;

    private static class DemosInfoListener implements ActionListener, PrefListener {

        // Actions
        public void actionPerformed(final ActionEvent inEvent) {
            (new Thread(new Runnable() {
                public void run() {
                    repopulate(false);
                }
            })).start();

        }

        // Preferences
        public void prefChanged(final PrefEvent inEvent) {
            // Preference changes force a full reload on the calling thread, even if the file list
            // is the same.
            repopulate(true);

        }
    }

    /**
     * Prints problems found while parsing demos.xml files to the console.
     */
    private static class DemoErrorHandler implements ErrorHandler {

        public void error(final SAXParseException inE) {
            System.out.println(inE.getLocalizedMessage());
        }

        public void fatalError(final SAXParseException inE) {
            System.out.println(inE.getLocalizedMessage());
        }

        public void warning(final SAXParseException inE) {
            System.out.println(inE.getLocalizedMessage());

        }
    }

    static {
        // The intro page item is built before initialize() and is not part of any holder, so
        // repopulating never replaces it.
        sIntroPageItem = new DemoTreeItem(DemoTreeItem.DemoLevel.INTRO_PAGE);
        sIntroPageItem.setLabel(INTRO_PAGE_NAME);
        final String introXmlFilePath = MATLAB_ROOT + "/toolbox/matlab/demos/demos.xml";
        final String introXmlFile = DemoInfoUtils.getLocalizedDemoFilename(introXmlFilePath);
        sIntroPageItem.setXmlFilename(introXmlFile);
        sIntroPageItem.setRelativeFilename("html/getting_started.html");
        // Populating starts before the listeners below are registered, so path changes during the
        // first load are not seen.
        initialize();

        /* Listen for actions and preferences, repopulate on demos info change. */
        final DemosInfoListener listener = new DemosInfoListener();
        MatlabPath.addActionListener(listener);
        Prefs.addListener(listener, "HelpSelectedProducts");
        Prefs.addListener(listener, "HelpFilterEnabled");
    }

    private DemosData() {
    }

    /**
     * Gets HelpTreeItem.
     */
    public static DemoTreeItem findProduct(final String inTitle, final String inXmlFilepath) {
        final DemosDataHolder dataHolder = getCurrentDemosData();
        if (dataHolder != null) {
            return dataHolder.getDemoTreeItem(inTitle, inXmlFilepath);
        }
        return null;
    }

    /**
     * Gets HelpTreeItem by searching through all items looking for an ID match.
     */
    public static DemoTreeItem getItemById(final String inId) {
        final DemosDataHolder dataHolder = getCurrentDemosData();
        if (dataHolder != null) {
            return dataHolder.getDemoTreeItemById(inId);
        }
        return null;
    }

    /**
     * Adds a listener for changes to demos data.
     *
     * @param inListener
     *            Listener for changes to demos data.
     */
    public static synchronized void addDemosDataListener(final DemosDataListener inListener) {
        addDemosDataListener(inListener, false);
    }

    /**
     * Adds listener and optionally signal with current state.
     * @param inListener Listener to notify of changes to demos data.
     * @param inNotifyCurrentState If true, notify of current state when added.
     */
    public static synchronized void addDemosDataListener(final DemosDataListener inListener, final boolean inNotifyCurrentState) {

        if (sListeners == null) {
            sListeners = new ArrayList<DemosDataListener>();
        }
        sListeners.add(inListener);
        if (inNotifyCurrentState) {
            // The listener is told the current state at once, in addition to later notifications.
            if (isPopulated()) {
                inListener.demosPopulated();
            } else {
                inListener.demosCleared();
            }
        }
    }

    public static void reload() {
        repopulate(true);
    }

    /**
     * Get the special intro page item.
     * @return Intro page item.
     */
    public static DemoTreeItem getIntroPageItem() {
        return sIntroPageItem;
    }

    /**
     * Get the user demos.
     * @return List of user demos.
     */
    public static List<DemoTreeItem> getUserDemos() {
        // Empty while no data is populated, for example between beforePopulateEdt and
        // afterPopulateEdt.
        final DemosDataHolder dataHolder = getCurrentDemosData();
        return dataHolder != null ? dataHolder.getUserDemos() : Collections.<DemoTreeItem>emptyList();
    }

    /**
     * Whether demos outside the product categories were found.
     */
    public static boolean hasThirdPartyDemos() {
        final DemosDataHolder dataHolder = getCurrentDemosData();
        return dataHolder != null && !dataHolder.getUserDemos().isEmpty();
    }

    /**
     * Gets a list of the xml files currently holding demos data.
     */
    public static List<String> getDemosXmlFiles() {
        // Returns null, not an empty list, when no data is populated.
        List<String> returnList = null;
        final DemosDataHolder dataHolder = getCurrentDemosData();
        if (dataHolder != null) {
            returnList = Collections.unmodifiableList(dataHolder.getDemosXmlFiles());
        }
        return returnList;
    }

    /**
     * Removes demo data listener from list.
     * @param inListener Listener to remove.
     */
    public static synchronized void removeDemosDataListener(final DemosDataListener inListener) {
        if (sListeners != null) {
            sListeners.remove(inListener);
        }
    }

    /* Returns demos data listener list. */
    private static synchronized List<DemosDataListener> getDemosDataListeners() {
        return sListeners;
    }

    private static void initialize() {
        final List<String> xmlFileList = getXmlFileProvider().getDemosXmlFiles();
        if (xmlFileList != null) {
            populate(xmlFileList);
        }
    }

    /*
     * Repopulates data structures, possibly needing a full refresh or not (avoids spurious repopulations).
     * @param inForce If true, force a reload of all xml files; false if only if demos.xml path has changed.
     */
    private static void repopulate(final boolean inForce) {
        final List<String> xmlFileList = getXmlFileProvider().getDemosXmlFiles();
        // A null list means the provider does not want a refresh, so the current data is kept even
        // when inForce is true.
        if (xmlFileList != null && (inForce || needsRefresh(xmlFileList))) {
            populate(xmlFileList);
        }
    }

    private static boolean needsRefresh(final List<String> xmlFileList) {
        final DemosDataHolder dataHolder = getCurrentDemosData();
        boolean sameDemos = false;
        // With no current data the lists cannot be equal, so a refresh is needed.
        if (dataHolder != null && dataHolder.getDemosXmlFiles() != null) {
            final List<String> currentFiles = dataHolder.getDemosXmlFiles();
            // Compares as sets of equal size: lists [a, a] and [a, b] count as the same, since
            // only containment is checked one way.
            if (xmlFileList.size() == currentFiles.size()) {
                sameDemos = true;
                for (String xmlFile : xmlFileList) {
                    if (!currentFiles.contains(xmlFile)) {
                        sameDemos = false;
                        break;
                    }
                }
            }
        }

        return !sameDemos;
    }

    /* Populate the demos xml information. */
    private static void populate(final List<String> inXmlFileList) {

        final HelpDataWorkerStrategy<DemosDataHolder> strategy = new HelpDataWorkerStrategy<DemosDataHolder>() {

            public void beforePopulateEdt() {
                // Cleared before the new data arrives, so isPopulated() is false and getters
                // return null during a reload.
                final boolean wasPopulated = isPopulated();
                setCurrentDemosData(null);
                // If it wasn't already populated, notification will happen
                // when it is finally populated (later). If it was populated,
                // we need to notify that it is no longer populated.
                if (wasPopulated) {
                    notifyListeners();
                }
            }

            /* Tell the worker how to run the populate in a non UI thread. */
            public void populate(final HelpDataObserver<DemosDataHolder> inComplete) {
                final FinishPopulateRunnable finishRunnable = new FinishPopulateRunnable(inComplete);
                finishRunnable.setXmlFileList(inXmlFileList);
                // With MATLAB present, old M-file demos are fetched first and FindDemosRunnable
                // starts the finish step; without MATLAB, only the XML files are parsed.
                if (Matlab.isMatlabAvailable()) {
                    Matlab.whenMatlabReady(new FindDemosRunnable(finishRunnable));
                } else {
                    new Thread(finishRunnable).start();
                }
            }

            /* Set the new demos data in the synchronized member and update listeners. */
            public void afterPopulateEdt(final DemosDataHolder inNewData) {
                setCurrentDemosData(inNewData);
                notifyListeners();
            }
        };

        sWorker.populate(strategy);
    }

    /* Notify any listeners of change in data. */
    private static void notifyListeners() {
        if (getDemosDataListeners() != null) {
            // Copied so listeners can add or remove themselves during notification without a
            // ConcurrentModificationException.
            final List<DemosDataListener> listeners = new ArrayList<DemosDataListener>(getDemosDataListeners());
            for (final DemosDataListener listener : listeners) {
                // Re-read for each listener, so listeners notified in the same pass may see
                // different states if data changes meanwhile.
                if (isPopulated()) {
                    listener.demosPopulated();
                } else {
                    listener.demosCleared();
                }
            }
        }
    }

    /* Is demos data populated? */
    public static synchronized boolean isPopulated() {
        return getCurrentDemosData() != null;
    }

    /**
     * Get the demo tree item associated with a particular xml file.
     * If the item is in the current data, use that - otherwise process the localized file.
     * @param inXmlFile XML file.
     * @return Associated demo item.
     */
    public static DemoTreeItem getItemForXmlFile(final String inXmlFile) {
        DemoTreeItem item = null;
        // Normalized and localized first, so lookups match the keys used when the holder was
        // filled.
        final String localizedXmlFile = DemoInfoUtils.getLocalizedDemoFilename(FileUtils.normalizePathname(inXmlFile));

        // First, go through the current demos data object
        final DemosDataHolder dataHolder = getCurrentDemosData();
        if (dataHolder != null) {
            item = dataHolder.getDemoTreeItemForXmlFile(localizedXmlFile);
        }

        // Otherwise, process the file anew.
        if (item == null) {
            // A file not in the current data is parsed into dataHolder, which may be null, and the
            // result is not added to the products map.
            item = processXmlFilename(localizedXmlFile, dataHolder);
        }
        return item;
    }

    /* Runnable that asks MATLAB for the demo documents, then starts the finishing runnable. */
    private static class FindDemosRunnable implements Runnable {
        private FinishPopulateRunnable iFinishRunnable;

        private FindDemosRunnable(final FinishPopulateRunnable inFinishRunnable) {
            iFinishRunnable = inFinishRunnable;
        }

        public void run() {
            Document[] docs = null;
            try {
                // Any result type other than a Document or a Document array leaves docs null, and
                // no old demos are added.
                final Object obj = Matlab.mtFevalConsoleOutput("convertdemostodom", null, 1);
                if (obj instanceof Document) {
                    docs = new Document[1];
                    docs[0] =  (Document)obj;
                } else if (obj instanceof Document[]) {
                    docs = (Document[])obj;
                }
            } catch (final Exception ex) {
                docs = null; // No documents, forget it.
            }

            iFinishRunnable.setDemosMFiles(docs);

            (new Thread(iFinishRunnable)).start();
        }
    }

    private static class FinishPopulateRunnable implements Runnable {

        private HelpDataObserver<DemosDataHolder> iObserver;
        private List<String> iXmlFileList;
        private Document[] iOldDocuments;

        private FinishPopulateRunnable(final HelpDataObserver<DemosDataHolder> inObserver) {
            iObserver = inObserver;
        }

        private void setXmlFileList(final List<String> inList) {
            iXmlFileList = inList;
        }

        private void setDemosMFiles(final Document[] inDocs) {
            iOldDocuments = inDocs;
        }

        public void run() {
            final DemosDataHolder holder = createProductItems(iXmlFileList, iOldDocuments);
            iObserver.dataPopulated(holder);
        }
    }

    /* Create a new products holder given XML files and one or more old demo documents. Can be very slow. */
    private static DemosDataHolder createProductItems(final List<String> inXmlFileList, final Document[] inOldDemoDocs) {

        final DemosDataHolder holder = new DemosDataHolder();
        // Records the requested file list even when some files later fail to parse, so
        // needsRefresh() will not retry them until the list changes.
        holder.setDemosXmlFiles(inXmlFileList);

        // For each filename, process it
        for (String xmlFile : inXmlFileList) {
            try {
                final String xmlFileNormalized = FileUtils.normalizePathname(xmlFile);

                // Try and get an item from the data in case it's already there
                DemoTreeItem item = holder.getDemoTreeItemForXmlFile(xmlFileNormalized);
                if (item == null) {
                    item = processXmlFilename(xmlFileNormalized, holder);
                }

                if (item != null ) {
                    addDemosXmlItem(item, holder);
                }
            } catch (final Exception ex) {
                // Skip a broken demos file and continue.
            }
        }

        // Process the old M file based demos.
        if (inOldDemoDocs != null) {
            try {
                // The try is outside the loop, so one failing document skips all later documents
                // too.
                for (Document doc : inOldDemoDocs) {
                    // Old M-file documents have no source file, so an empty XML filename is
                    // passed.
                    final DemoTreeItem item = new DemoParser().processDocument("", doc);
                    addDemosXmlItem(item, holder);
                }
            } catch (final Exception ex) {
                // Stop at a broken demo document and keep what was found so far.
            }
        }
        return holder;
    }


    /* Add tree item parsed from a demos XML file for later retrieval to the internal structures */
    private static void addDemosXmlItem(final DemoTreeItem inItem, final DemosDataHolder inHolder) {
        final String productType = inItem.getProductType();
        // Any unknown product type, including the "" that getProductType returns when none is set,
        // falls into the default category; the null branch is never reached from getProductType.
        String itemName = NO_CATEGORY_NAME;

        // Add data in products map so we can find it later.
        if (productType == null) {
            itemName = NO_CATEGORY_NAME;
        } else if (productType.equalsIgnoreCase("matlab")) {
            itemName = MATLAB_NAME;
        } else if (productType.equalsIgnoreCase("toolbox")) {
            itemName = TOOLBOXES_NAME;
        } else if (productType.equalsIgnoreCase("simulink")) {
            itemName = SIMULINK_NAME;
        } else if (productType.equalsIgnoreCase("blockset")) {
            itemName = BLOCKSETS_NAME;
        } else if (productType.equalsIgnoreCase("links_targets")) {
            itemName = LINKS_NAME;
        }
        inHolder.addProductItem(itemName, inItem);
    }

    /* Processes an XML filename for demos information, given a set of existing products items. */
    private static synchronized DemoTreeItem processXmlFilename(final String inXmlFilename, final DemosDataHolder inDataHolder) {

        final File inputFile = new File(inXmlFilename);
        final DocumentBuilder docBuilder = getDocumentBuilder();
        FileReader reader = null;

        try {
            // FileReader uses the platform default charset, not the encoding declared in the XML.
            reader = new FileReader(inputFile);
            final Document doc = docBuilder.parse(new InputSource(reader));
            return new DemoParser().processDocument(inXmlFilename, doc);
        } catch (final SAXParseException optionalE) {
            // Parse errors are reported with their location; all other failures return null
            // without output.
            System.out.println("Warning: In file " + inXmlFilename + ", line " + optionalE.getLineNumber() + ", column "
                    + optionalE.getColumnNumber() + ": " + optionalE.getMessage());
        } catch (final Exception testE) {
            // Skip it
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException ioe) {
                    // Ignore
                }
            }
        }
        return null;
    }

    private static synchronized DocumentBuilder getDocumentBuilder() {
        if (sDocBuilder == null) {
            final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            try {
                // Do not resolve external entities or load external DTDs.
                docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (final ParserConfigurationException e) {
                // Feature not supported by this parser; keep its defaults.
            }
            try {
                // If this fails, sDocBuilder stays null and the next line throws
                // NullPointerException.
                sDocBuilder = docFactory.newDocumentBuilder();
            } catch (final ParserConfigurationException e) {
                e.printStackTrace();
            }
            sDocBuilder.setErrorHandler(new DemoErrorHandler());
        }
        return sDocBuilder;
    }

    /**
     * Interface indicating how the DemosData class can get all of the demos.xml files for processing.
     */
    public interface DemosXmlFileProvider {

        /**
         * Called by DemosData to get the xml files for processing.
         * @return List of xml files to parse; may be null which means essentially a refresh is undesired.
         */
        List<String> getDemosXmlFiles();
    }

    private static class DefaultDemosXmlFileProvider implements DemosXmlFileProvider {

        /**
         * Get all the demos.xml files in the MATLAB path, unless the path is unavailable when the list will be null.
         * @return List of xml files to parse; may be null which means essentially a refresh is undesired.
         */
        public List<String> getDemosXmlFiles() {
            final List<String> demoXmlFilesList = new ArrayList<String>();
            // A null search path makes the result null, meaning no refresh, which is not the same
            // as an empty list meaning no demos.
            final List<File> searchPath = getSearchPath();
            if (searchPath != null) {
                for (File file : searchPath) {
                    final File demosXmlFile = new File(file, "demos.xml");
                    if (FileUtils.fileExists(demosXmlFile)) {
                        demoXmlFilesList.add(DemoInfoUtils.getLocalizedDemoFilename(demosXmlFile.getAbsolutePath()));
                    }
                }
            } else {
                // The MATLAB path could not be retrieved.
                return null;
            }

            return demoXmlFilesList;
        }

        /* Finds the search path using a MATLAB open API. */
        public static List<File> getSearchPath() {
            if (Matlab.isMatlabAvailable()) {
                try {
                    final List<MatlabPath.PathEntry> searchPath = MatlabPath.getSearchPathEntries();
                    final List<File> searchPathList = new ArrayList<File>();
                    for (MatlabPath.PathEntry entry : searchPath) {
                        searchPathList.add(entry.getCurrentlyResolvedPath());
                    }
                    return searchPathList;
                } catch (final Exception ex) {
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Allow users of this class to change the way the xml file of demos info is retrieved
     * (e.g. a different path).
     * @param inProvider DemosXmlFileProvider implementation.
     */
    public static synchronized void setXmlFileProvider(final DemosXmlFileProvider inProvider) {
        // Replacing the provider reloads the data right away; a null provider makes
        // getXmlFileProvider() fall back to the default.
        sXmlFileProvider = inProvider;
        initialize();
    }

    private static synchronized DemosXmlFileProvider getXmlFileProvider() {
        if (sXmlFileProvider == null) {
            sXmlFileProvider = new DefaultDemosXmlFileProvider();
        }
        return sXmlFileProvider;
    }

    private static synchronized void setCurrentDemosData(final DemosDataHolder inDemosData) {
        sCurrentDemosData = inDemosData;
    }

    private static synchronized DemosDataHolder getCurrentDemosData() {
        return sCurrentDemosData;
    }

}
