package com.mathworks.mlwidgets.help.search.lucene;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.RAMDirectory;

public class LuceneDocIndexer implements LuceneDocSearchConstants {
    private static final String DOCROOT_ARG = "docroot";
    private static final String INDEXROOT_ARG = "indexroot";
    private static final String INDEX_DIR_ARG = "indexdir";
    private static final String EXCLUSIONS_ARG = "exclusions";
    private static final String EXCLUSIONS_COMMENT = "#";
    private static final String HELPLOC_ARG = "helploc";
    private static final String JAPANESE_ARG = "japanese";
    private static final String MULTI_SECTIONS_ARG = "multisections";   //use more than one section field to maximize term frequency
    private static final String JAR_ARG = "jar";
    private static DocumentHandler sHandler;        //a class that obtains info about the document
    private static boolean sMultiSections = false;

    private AnalyzerSource fAnalyzerSource; //returns an analyzer to be used on the indexing process
    private File fDocRoot;
    private File fIndexRoot;
    private boolean fJar;
    private String fIndexDirName;
    private String fExclusionsFileName;

    //used by tests
    private static Map<String, RAMDirectory> sTestIndexes;

    /**
     * Usage: LuceneDocIndexer -docroot=... -indexroot=... -helploc=... -indexdir=... -exclusions=... -japanese=(true|false)
     */
    public static void main(String[] args) throws Exception {
        // Get values of command-line arguments.
        String docRootArg = getArgument(args, DOCROOT_ARG);
        String indexRootArg = getArgument(args, INDEXROOT_ARG);
        String helpLocArg = getArgument(args, HELPLOC_ARG);
        String jarArg = getArgument(args, JAR_ARG);
        String indexDirArg = getArgument(args, INDEX_DIR_ARG);
        String exclusionsArg = getArgument(args, EXCLUSIONS_ARG);
        String japaneseArg = getArgument(args, JAPANESE_ARG);
        String multiSectionsArg = getArgument(args, MULTI_SECTIONS_ARG);

        // Any value starting with "t" in any case counts as true, so "TRUE", "t" and "tx" all
        // enable it; a missing argument means false.
        boolean isJapanese = japaneseArg != null && japaneseArg.toLowerCase().startsWith("t");
        sMultiSections = multiSectionsArg != null && multiSectionsArg.toLowerCase().startsWith("t");

        boolean isJar = jarArg != null && jarArg.toLowerCase().startsWith("t");

        // Execution continues after this message; with a null docroot both roots stay null and
        // paths resolve against the working directory.
        if (docRootArg == null) {
            System.out.println("You must specify the docroot.");
        }

        long time1 = System.currentTimeMillis();
        indexDoc(docRootArg, helpLocArg, indexRootArg, isJar, indexDirArg, exclusionsArg, isJapanese);
        long time2 = System.currentTimeMillis();
        System.out.println("Completed indexing in " + (time2 - time1) + " milliseconds");
    }


    /**
     * Constructor is private since all calls are made statically.
     */
    private LuceneDocIndexer(String docRoot, String indexRoot, boolean isJar,
                             String indexDirName, String exclusionsFileName, boolean isJapanese) {
        if (docRoot != null) {
            docRoot = fixSeparators(docRoot, true);
            fDocRoot = new File(docRoot);
        }

        // Without an explicit index root the index is written beside the docs, under the same
        // normalised root.
        if (indexRoot == null) {
            indexRoot = docRoot;
        } else {
            indexRoot = fixSeparators(indexRoot, true);
        }

        if (indexRoot != null) {
            fIndexRoot = new File(indexRoot);
        }

        fJar = isJar;
        // A null name falls back to the shared defaults, so the filter's substring checks always
        // have a non-null name to search for.
        fIndexDirName = indexDirName == null ? INDEX_DIRECTORY : indexDirName;
        fExclusionsFileName = exclusionsFileName == null ? EXCLUSIONS_FILE : exclusionsFileName;
        // Analyzer mode 1 selects the Japanese setup and 0 the default.
        fAnalyzerSource = new AnalyzerSource(isJapanese ? 1 : 0);
    }


    /**
     * Initialize necessary data structures enabling testing scenarios
     * to programmatically look at search indexes.
     *
     * This method WILL NOT be called as part of normal usage.
     */
    private static void initializeForTesting() {
        sTestIndexes = new HashMap<String, RAMDirectory>();
    }


    /**
     * Clean up for testing scenarios.
     *
     * This method WILL NOT be called as part of normal usage.
     */
    private static void cleanupForTesting() {
        if (sTestIndexes != null) {
            System.out.println("Cleaning up " + sTestIndexes.size() + " search indexes.");
            for (RAMDirectory dir : sTestIndexes.values()) {
                dir.close();
            }
            sTestIndexes.clear();
            sTestIndexes = null;
        } else {
            System.out.println("Warning: test index map is unexpectedly null.");
        }
    }


    /**
     * Retrieve an index directory for testing purposes.
     * Tests invoke Lucene search methods directly and thus
     * need a way to retrieve a Lucene index by directory.
     *
     * This method WILL NOT be called as part of normal usage.
     */
    private static RAMDirectory getTestIndexDir(String dir) {
        if (sTestIndexes != null) {
            RAMDirectory index = sTestIndexes.get(dir);
            if (index != null) {
                // Same lookup as the one just checked, so this returns the non-null index found
                // above.
                return sTestIndexes.get(dir);
            } else {
                if (sTestIndexes.size() > 0) {
                    System.out.println("Could not find index directory for " + dir);
                    System.out.println("Index directories exist for:");
                    for (String key : sTestIndexes.keySet()) {
                        System.out.println("\t" + key);
                    }
                } else {
                    System.out.println("No test indexes have been created.");
                }
            }
        } else {
            System.out.println("Test index map is null.");
        }
        return null;
    }


    /**
     * Convenience method for parsing out command-line arguments.
     */
    private static String getArgument(String[] args, String key) {
        String value = null;
        for (String arg : args) {
            // Matching is case-insensitive and by prefix, so "-docRoot=x" and "docroot=x" both
            // match; a key that is a prefix of another (for example "jar" against "jarfile")
            // matches too, and the first match wins.
            String match = arg.toLowerCase();
            key = key.toLowerCase();
            if (match.startsWith(key) || match.startsWith("-" + key)) {
                // With no "=" indexOf returns -1, so the whole argument, dash included, becomes
                // the value.
                value = arg.substring(arg.indexOf("=") + 1);
                break;
            }
        }
        return value;
    }


    /**
     *  Run the indexing task on one documentation set.
     */
    private void index(String relativePath) throws IOException {
        // A null root makes the path relative to the working directory instead of a root.
        File docRoot = fDocRoot == null ? new File(relativePath) : new File(fDocRoot, relativePath);
        File indexRoot = fIndexRoot == null ? new File(relativePath) : new File(fIndexRoot, relativePath);

        if (fJar) {
            // A help.jar directly under the doc set means one index for the whole set; otherwise
            // each nested help.jar gets its own index.
            File helpJar = new File(docRoot, HELP_FILE);
            if (helpJar.exists()) {
                indexSingleJar(helpJar, indexRoot);
            } else {
                indexJars(docRoot, indexRoot);   //index multiple product-specific jars within docRoot
            }
        } else {
            indexProduct(docRoot, indexRoot);
        }
    }


    /**
     * Fix file separators. Necessary for running indexer on Windows with Unix
     * text files.
     *
     * @param str  String to fix
     * @param addSeparator  true if ending File.separator is to be included
     *
     * @return     String with correct Windows or Unix file separators
     */
    private static String fixSeparators(String str, boolean addSeparator) {
        String theSeparator = File.separator;

        // A backslash must be escaped in the replacement string.
        if (theSeparator.equals("\\")) {
            // replaceAll treats a backslash in the replacement as an escape, so a Windows
            // separator must be doubled to produce one backslash.
            theSeparator = "\\\\";
        }

        // Both slash kinds become the platform separator: on Windows "a/b\c" gives "a\b\c".
        str = str.replaceAll("[\\\\/]", theSeparator);
        if (addSeparator && !str.endsWith(File.separator)) {
            str += File.separator;
        }

        return str;
    }


    /**
     * Index the documentation below the given root.
     *
     * @param docRoot           document root, used as the sub-directory of docs and index
     * @param addString         true to use the Japanese analyzer
     * @throws IOException
     */
    static void indexDoc(String docRoot, boolean addString) throws IOException {
        // Jar mode is chosen by whether docRoot/help.jar exists; the docs root is null so docRoot
        // acts as the relative path.
        indexDoc(null, docRoot, null, new File(docRoot, HELP_FILE).exists(), INDEX_DIRECTORY, 
                 EXCLUSIONS_FILE, addString);
    }


    /**
     * Index one documentation set with all options given explicitly.
     */
    static void indexDoc(String docRoot, String sub, String rootIndexDir, boolean isJar,
                         String indexDir, String exclusionsFile, boolean addString) throws IOException {
        LuceneDocIndexer indexer = new LuceneDocIndexer(docRoot, rootIndexDir, isJar, indexDir, exclusionsFile, addString);
        // An empty sub gives a relative path of just the separator, so the doc set is the root
        // itself.
        if (sub == null) sub = "";
        String relativePath = fixSeparators(sub, true);
        indexer.index(relativePath);
    }


    /**
     * Index a single help.jar file.
     */
    private void indexSingleJar(File helpJar, File indexRoot) throws IOException {
        IndexWriter writer = null;
        try {
            File indexDir = new File(indexRoot, fIndexDirName);
            // A non-null test map switches every index to memory, keyed by the canonical index
            // root path.
            if (sTestIndexes == null) {
                // The true flag clears any existing index in this directory before writing.
                writer = getIndexWriter(FSDirectory.getDirectory(indexDir, true));
            } else {
                RAMDirectory indexDirectory = new RAMDirectory();
                writer = getIndexWriter(indexDirectory);
                sTestIndexes.put(indexRoot.getCanonicalPath(), indexDirectory);
            }

            ZipFile helpZip = new ZipFile(helpJar);
            File productDir = helpJar.getParentFile();

            IndexerFileFilter filter = getFilterForDir(productDir);
            // An exclusions file next to the jar takes precedence over one stored inside it.
            if (filter == null) filter = getFilterForJar(productDir, helpZip);    //look inside jar for filter

            indexJarFile(helpZip, productDir, writer, filter);
            // Optimize runs only on success; on failure the writer is still closed in finally.
            writer.optimize();
        } catch (IOException e) {
            // IOExceptions go to the caller; any other failure is only reported, so one bad doc
            // set does not stop the run.
            throw e;
        } catch (Exception e) {
            System.out.println("Could not index documentation at " + helpJar.getAbsolutePath());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }


    /**
     *  Index all the .jar files in this directory.
     */
    private void indexJars(File dir, File indexRoot) {
        File[] children = dir.listFiles();

        // listFiles returns null if the directory cannot be read.
        if (children == null) {
            return;
        }

        for (File f : children) {
            if (f.isDirectory()) {
                // The index path mirrors the doc directory tree, so each help.jar gets its own
                // index under the matching subdirectory.
                indexJars(f, new File(indexRoot, f.getName()));
            } else if (f.getName().equals(HELP_FILE)) {
                try {
                    indexSingleJar(f, indexRoot);
                } catch (IOException e) {
                    System.out.println("Could not index documentation at " + f.getAbsolutePath());
                }
            }
        }
    }


    /**
     *  Get a file filter for exclusion file found in directory.
     */
    private IndexerFileFilter getFilterForDir(File dir) {
        File exclusionFile = new File(dir, fExclusionsFileName);
        if (exclusionFile.exists()) {
            try {
                // The stream opened here is read by getFilter, which does not close it.
                return getFilter(dir, new FileInputStream(exclusionFile));
            } catch (IOException e) {
                return null;    //exclusionFile existed earlier in this method
            }
        }
        return null;
    }


    /**
     *  Get a file filter for exclusion file found inside jar.
     */
    private IndexerFileFilter getFilterForJar(File dir, ZipFile zipFile) {
        ZipEntry entry = zipFile.getEntry(fExclusionsFileName);
        if (entry != null) {
            try {
                return getFilter(dir, zipFile.getInputStream(entry));
            } catch (IOException e) {
                return null;    //reading did not work so just index everything
            }
        }
        return null;
    }


    /**
     *  Build a file filter from the exclusion patterns read from the stream.
     */
    private IndexerFileFilter getFilter(File dir, InputStream inputStream) {
        try {
            List<String> filterStrings = new ArrayList<String>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = reader.readLine();
            while (line != null) {
                line = line.trim();
                // Blank lines and lines starting with "#" are skipped; each kept line becomes a
                // substring pattern with normalised separators.
                if (line.length() > 0 && !line.startsWith(EXCLUSIONS_COMMENT)) {    
                    filterStrings.add(fixSeparators(line.trim(), false));
                }
                line = reader.readLine();
            }
            String[] filterArr = filterStrings.toArray(new String[0]);
            return new IndexerFileFilter(dir, filterArr);
        } catch (IOException e) {
            // On a read error nothing is excluded except the built-in patterns.
            return new IndexerFileFilter(dir);  //just index all the files
        }
    }


    /**
     *  Index all the .html files in this directory and its sub-directories.
     */
    private void indexProduct(File docRoot, File indexRoot) throws IOException {
        // Like the jar path this uses the configured directory name, which the filter also
        // excludes.
        File indexDir = new File(indexRoot, fIndexDirName);
        IndexWriter writer = null;
        try {
            if (sTestIndexes == null) {
                // The true flag creates the index fresh, discarding any previous contents.
                writer = getIndexWriter(FSDirectory.getDirectory(indexDir, true));
            } else {
                RAMDirectory indexDirectory = new RAMDirectory();
                writer = getIndexWriter(indexDirectory);
                sTestIndexes.put(indexRoot.getCanonicalPath(), indexDirectory);
            }

            IndexerFileFilter filter = getFilterForDir(docRoot);
            indexDirectory(docRoot, "", writer, filter);
        } catch (IOException e) {
            throw e;
        }  catch (Exception e) {
            System.out.println("Could not index documentation at " + docRoot.getAbsolutePath());
        } finally {
            if (writer != null) {
                try {
                    // Optimize runs even after a non-IO failure, so a partly built index is still
                    // compacted and closed.
                    writer.optimize();
                    writer.close();
                } catch (IOException ioe) {
                    // nothing to do
                }
            }
        }
    }


    /**
     * Creates an IndexWriter for a directory.
     *
     * @throws  IOException called by IndexWriter API
     */
    private IndexWriter getIndexWriter(Directory dir) throws IOException {
        // The true flag creates a new index; the same analyzer must be used at search time for
        // terms to match.
        IndexWriter indexWriter = new IndexWriter(dir, fAnalyzerSource.getIndexAnalyzer(), true);
        indexWriter.setUseCompoundFile(true);
        // Documents are not truncated; without this, long bodies would lose terms past the field
        // length limit.
        indexWriter.setMaxFieldLength(Integer.MAX_VALUE);
        return indexWriter;
    }


    /**
     *  Index all the .html files in this directory and its sub-directories.
     */
    private void indexDirectory(File docRoot, String subString, IndexWriter writer, IndexerFileFilter filter)
    throws IOException, DocumentHandlerException {
        // One filter is shared by the whole recursive walk, so patterns apply to every
        // subdirectory.
        if (filter == null) filter = new IndexerFileFilter(docRoot);
        // The short name comes from docRoot, not subDir, so every file in the tree gets the root's
        // product name.
        String shortName = getProductShortName(docRoot);
        File subDir = new File(docRoot, subString);

        // The filter sees lowercased canonical paths, so directories matching a pattern are pruned
        // along with all their contents.
        File[] children = subDir.listFiles(filter);

        // listFiles returns null if the directory cannot be read.
        if (children == null) {
            return;
        }

        for (File f : children) {
            if (f.isDirectory()) {
                String newSubPath;
                // The relative path always ends with a separator, so file names can be appended to
                // it directly.
                if (subString.length() == 0) {
                    newSubPath = f.getName() + File.separator;
                } else if (!subString.endsWith(File.separator)) {
                    newSubPath = subString + File.separator + f.getName() + File.separator;
                } else {
                    newSubPath = subString + f.getName() + File.separator;
                }
                indexDirectory(docRoot, newSubPath, writer, filter);
            } else if (f.getName().endsWith(".html")) {
                indexFile(f, shortName, subString, writer);
            }
        }
    }


    /**
     *  Index a single .html file.
     */
    private void indexFile(File f, String shortName, String relativePath, IndexWriter writer) throws IOException, DocumentHandlerException {
        if (!f.isHidden() && f.exists() && f.canRead()) {
            // This stream is passed on to the handler and not closed here.
            InputStream is = new FileInputStream(f);
            String fileName = relativePath + f.getName();
            addToIndex(is, shortName, fileName, writer);
        }
    }


    /**
     * Index the HTML documents with .html extension inside the jar file
     * @param helpJar the jar file
     * @param productDir the product directory containing the jar
     * @param writer The IndexWriter to add to
     * @param filter the filter for excluded entries, null to use the default filter
     * @throws DocumentHandlerException
     */
    private void indexJarFile(ZipFile helpJar, File productDir, IndexWriter writer, IndexerFileFilter filter)
        throws DocumentHandlerException,  IOException {
        if (filter == null) filter = new IndexerFileFilter(productDir);
        String shortName = getProductShortName(productDir);
        Enumeration<? extends ZipEntry> entries = helpJar.entries();
        while(entries.hasMoreElements()){
            ZipEntry entry = entries.nextElement();
            // Entry names are resolved against the product directory before the exclusion patterns
            // are checked.
            if (!entry.isDirectory() && entry.getName().endsWith(".html") && filter.acceptInJar(entry.getName())) {
                InputStream is = helpJar.getInputStream(entry);
                addToIndex(is, shortName, entry.getName(), writer);
            }
        }
    }
    

    /**
     * Extract all of the information from the input stream
     * @param is the input stream to read from
     * @param shortName the short document product name
     * @param relativePath the relative path within the doc e.g. techdoc\rptgen\rptgen.html
     * @param writer The IndexWriter to add to
     * @throws DocumentHandlerException
     * @throws IOException
     */
    private void addToIndex(InputStream is, String shortName, String relativePath, IndexWriter writer) throws DocumentHandlerException, IOException{
        // One HTML source can yield several index documents, for example one per section.
        List<DocumentInfo> documentInfoList = getHandler().getDocumentInfo(is);
        if (documentInfoList != null) {
            for (DocumentInfo docInfo : documentInfoList) {
                // Entries the handler has not marked ready are skipped, not indexed half-filled.
                if (!docInfo.isReadyToIndex()) {
                    continue;
                }
                Document doc = new Document();
                final Field titleF = new Field(TITLE_FIELD, docInfo.getTitle().trim(), Field.Store.YES, Field.Index.TOKENIZED);
                // Title matches weigh 1.5 times and subsection headings 0.5 times a body match.
                titleF.setBoost(1.5f);
                final Field sectionF = new Field(SECTION_FIELD, docInfo.getSection().trim(), Field.Store.YES, Field.Index.TOKENIZED);
                final Field bodyF = new Field(BODY_FIELD, docInfo.getBody(), Field.Store.NO, Field.Index.TOKENIZED);
                // Flags are stored as single untokenized "1"/"0" terms so queries can filter on
                // exact values.
                final Field referenceF = new Field(REFERENCE_PAGE_FIELD, docInfo.isReferencePage() ? "1":"0", Field.Store.YES, Field.Index.UN_TOKENIZED);
                final Field studentF = new Field(STUDENT_PAGE_FIELD, docInfo.isStudent() ? "1":"0", Field.Store.YES, Field.Index.UN_TOKENIZED);
                final Field sectionTopicsF = new Field(SUBSECTION_FIELD, docInfo.getSectionHeadings(), Field.Store.NO, Field.Index.TOKENIZED);
                sectionTopicsF.setBoost(0.5f);

                doc.add(sectionF);
                doc.add(titleF);
                doc.add(bodyF);
                doc.add(referenceF);
                doc.add(studentF);
                doc.add(sectionTopicsF);

                // Stored paths always use "/" so results are the same whichever platform built the
                // index.
                relativePath = useForwardSlashes(relativePath);
                doc.add(new Field(RELATIVE_PATH_FIELD, relativePath, Field.Store.YES, Field.Index.NO));

                String anchor = docInfo.getAnchor();
                if (anchor != null) {
                    doc.add(new Field(ANCHOR_FIELD, anchor, Field.Store.YES, Field.Index.NO));
                }

                int slashPos = relativePath.lastIndexOf('/');
                // The file name is the part after the last "/": "ref/plot.html" gives "plot.html".
                String fileName = (slashPos > -1) ? relativePath.substring(slashPos + 1) : relativePath;
                doc.add(new Field("filename", fileName, Field.Store.YES, Field.Index.UN_TOKENIZED));

                doc.add(new Field(PRODUCT_SHORTNAME_FIELD, shortName, Field.Store.YES, Field.Index.UN_TOKENIZED));

                //Boost reference pages
                if (docInfo.isReferencePage()) {
                    final float boost;
                    if(shortName.equalsIgnoreCase("matlab")){
                        boost = 4;
                    }else if(shortName.equalsIgnoreCase("simulink")){
                        boost = 3;
                    }else{
                        boost = 2;
                    }
                    doc.setBoost(boost);
                    //reference_summary
                    String referenceSummary = docInfo.getRefPageSummary();
                    if(referenceSummary != null){
                        doc.add(new Field(REFERENCE_PAGE_SUMMARY_FIELD, referenceSummary, Field.Store.YES, Field.Index.TOKENIZED));
                    }

                    //function name
                    String functionName = docInfo.getFunctionName(fileName);
                    if(functionName != null){
                        doc.add(new Field(REFERENCE_PAGE_FUNCTION_NAME, functionName, Field.Store.YES, Field.Index.UN_TOKENIZED));
                    }
                }

                writer.addDocument(doc);
            }
        }
    }
    
    /**
     * Lazily built once and shared; sMultiSections must be set before the first call, since later
     * changes are ignored.
     */
    private static DocumentHandler getHandler() {
        if (sHandler == null) {
            sHandler = new NekoHtmlSaxDocumentHandler(sMultiSections);
        }
        return sHandler;
    }

    /**
     * Get the short name from the product directory; "techdoc" maps to "matlab"
     * @param productDir The product directory (i.e. /tmp/docroot/techdoc)
     * @return The short name (i.e. matlab)
     */
    private String getProductShortName(File productDir){
        String shortName = productDir.getName();
        // Case-insensitive, so "TechDoc" also maps to "matlab".
        if ( shortName.equalsIgnoreCase("techdoc") ) shortName = "matlab";
        return shortName;
    }

    /**
     * Replace backslashes with forward slashes
     */
    private String useForwardSlashes(String str){
        return str.replaceAll("\\\\","/");
    }

    /**
     * A class for filtering out unwanted files
     */
    private class IndexerFileFilter implements FileFilter {
        /**
         * These names are excluded from every doc set in addition to any exclusions file.
         */
        private String[] sGlobalPatterns = {"tocframe.html", "ixframe.html"};  //patterns applicable to all docsets
        private String[] fLocalPatterns; //patterns applicable to one docset
        private String fHelpLocPath;

        private IndexerFileFilter(File docset) {
            this(docset, null);
        }

        private IndexerFileFilter(File docset, String[] localPatterns) {
            super();
            try {
                fHelpLocPath = docset.getCanonicalPath();
                fLocalPatterns = localPatterns;
            } catch (IOException e) {
                // If canonicalisation fails fHelpLocPath stays null and acceptInJar would throw on
                // it.
                fHelpLocPath = null;
            }
        }

        public boolean accept(File f) {
            try {
                // Accepted paths are lowercased, so the patterns only match if written in
                // lowercase.
                return accept(f.getCanonicalPath().toLowerCase());
            } catch (Exception e) {
                // Any failure rejects the file instead of stopping the indexing.
                return false;
            }
        }
    
        private boolean acceptInJar(String pathInJar){
            // Jar entries get the product path prefixed so they are checked the same way as files
            // on disk.
            String checkPath = pathInJar.startsWith(fHelpLocPath) ? pathInJar: fHelpLocPath + File.separator + pathInJar;
            checkPath = fixSeparators(checkPath, false);
            return accept(checkPath);
        }

        private boolean accept(String path) {
            // These are plain substring checks, so a matching name anywhere in the path (a parent
            // directory too) excludes it.
            if (path.indexOf(fIndexDirName) >= 0) {
                return false;   //don't index anything in the index directory
            }

            if (path.indexOf(fExclusionsFileName) >= 0) {
                return false;   //don't index exclusions files
            }

            if (sGlobalPatterns != null) {
                for (String p : sGlobalPatterns) {
                    if (path.indexOf(p) >= 0) {
                        return false;
                    }
                }
            }

            if (fLocalPatterns != null) {
                for (String p : fLocalPatterns) {
                    if (path.indexOf(p) >= 0) {
                        return false;
                    }
                }
            }

            return true;
        }
    }


}
