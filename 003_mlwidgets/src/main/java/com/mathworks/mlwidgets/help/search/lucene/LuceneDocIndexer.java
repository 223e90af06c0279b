/*
 * Builds Lucene search indexes from HTML help pages, read either from a directory tree or from
 * help.jar archives. main parses name=value arguments and calls indexDoc. indexDoc builds an
 * instance that holds the doc root, the index root, the index directory name, the exclusions file
 * name and the analyzer source, then calls index with a relative location. index chooses the jar
 * path or the directory walk; both open an IndexWriter, build an exclusion filter and send each
 * accepted .html stream to addToIndex. addToIndex turns each indexable section of a page into a
 * Lucene Document. While the static test map exists, indexes go to in-memory directories keyed by
 * canonical location instead of to disk.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.search.DocPageType;
import com.mathworks.mlwidgets.help.search.DocSearchField;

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

/**
 * Class with a main method that indexes help documentation in the Lucene
 * format. takes the help location and help default location as params.  Example
 * default locations include matlab\help, simulink\help.  This directory will
 * be used as the base path on the Actual documents
 */

public class LuceneDocIndexer
{
	private static final String DOCROOT_ARG = "docroot";
	private static final String INDEXROOT_ARG = "indexroot";
    private static final String INDEX_DIR_ARG = "indexdir";
	private static final String EXCLUSIONS_ARG = "exclusions";
	private static final String EXCLUSIONS_COMMENT = "#";
	private static final String EXCLUSIONS_FILE = "help_search_exclusions.txt";
	private static final String HELP_FILE = "help.jar";
	private static final String HELPLOC_ARG = "helploc";
	private static final String JAPANESE_ARG = "japanese";
	private static final String MULTI_SECTIONS_ARG = "multisections";
	private static final String JAR_ARG = "jar";
	/**
	 * Created lazily by getHandler and then reused for every page, so sMultiSections only has an
	 * effect if it is set before the first page is parsed.
	 */
	private static DocumentHandler sHandler;
	private static boolean sMultiSections = false;
	private AnalyzerSource fAnalyzerSource;
	private File fDocRoot;
	private File fIndexRoot;
	private boolean fJar;
    private String fIndexDirName;
	private String fExclusionsFileName;

	// Maps canonical index locations to RAM index directories.
	// Only used during unit testing.
	private static Map<String, RAMDirectory> sTestIndexes;

	/**
	 * Arguments are matched by prefix, so "-docroot=C:\doc" and "docroot=C:\doc" both give
	 * "C:\doc". A boolean flag is true when its value starts with "t" in any case, such as "true"
	 * or "T". Any exception prints a stack trace and exits with status 1.
	 */
	public static synchronized void main(String[] args)
	{
		try
		{
			String docRoot = getArgument(args, DOCROOT_ARG);
			String indexRoot = getArgument(args, INDEXROOT_ARG);
			String helpLoc = getArgument(args, HELPLOC_ARG);
			String jarArg = getArgument(args, JAR_ARG);
            String indexDir = getArgument(args, INDEX_DIR_ARG);
			String exclusions = getArgument(args, EXCLUSIONS_ARG);
			String japaneseArg = getArgument(args, JAPANESE_ARG);
			String multiSectionsArg = getArgument(args, MULTI_SECTIONS_ARG);
			boolean japanese = ((japaneseArg != null) && japaneseArg.toLowerCase().startsWith("t"));
			sMultiSections = ((multiSectionsArg != null) && multiSectionsArg.toLowerCase().startsWith("t"));

			boolean jar = ((jarArg != null) && jarArg.toLowerCase().startsWith("t"));
			// A missing docroot only prints this message and indexing still runs. Both roots are
			// then null, so locations are resolved from the working directory.
			if (docRoot == null)
			{
				System.out.println("You must specify the docroot.");
			}

			long startTime = System.currentTimeMillis();
			indexDoc(docRoot, helpLoc, indexRoot, jar, indexDir, exclusions, japanese);
			long endTime = System.currentTimeMillis();
			System.out.println("Completed indexing in " + (endTime - startTime) + " milliseconds");
		}
		catch (Exception exception)
		{
			System.out.println("An error occurred during indexing.");
			exception.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Both roots get platform separators and a trailing separator. When no index root is given,
	 * the index is written under the doc root. Null directory and exclusions names fall back to
	 * the defaults. The japanese flag is passed to AnalyzerSource as 1 and its absence as 0.
	 */
	private LuceneDocIndexer(String docRoot, String indexRoot, boolean jar, String indexDirName,
                             String exclusionsFileName, boolean japaneseEncoding)
	{
		if (docRoot != null) {
			docRoot = fixSeparators(docRoot, true);
			fDocRoot = new File(docRoot);
		}

		if (indexRoot == null) {
			// docRoot has already been normalized above, so it is reused as it stands.
			indexRoot = docRoot;
		} else {
			indexRoot = fixSeparators(indexRoot, true);
		}
		if (indexRoot != null) {
			fIndexRoot = new File(indexRoot);
		}

		fJar = jar;
		fIndexDirName = indexDirName == null ? LuceneDocSearchConstants.INDEX_DIRECTORY : indexDirName;
		fExclusionsFileName = exclusionsFileName == null ? EXCLUSIONS_FILE : exclusionsFileName;
		fAnalyzerSource = new AnalyzerSource(japaneseEncoding ? 1 : 0);
	}

	//////////////////////
	// Testing methods. //
	//////////////////////

	// Enables testing using RAM directories.
	private static void initializeForTesting()
	{
		// While this map exists, indexSingleJar and indexProduct store RAMDirectory instances here
		// instead of creating index directories on disk.
		sTestIndexes = new HashMap<String, RAMDirectory>();
	}

	/**
	 * Closes every in-memory index and drops the map, so later indexing goes back to disk.
	 */
	private static void cleanupForTesting()
	{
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

	// Returns RAM index directory for specified index location in form
	// <help.jar|html dir>/<relative loc>.
	private static RAMDirectory getTestIndexDir(String indexLocation)
	{
		// Keys are the canonical paths of index locations, as stored by the indexing methods. On a
		// miss, the known keys are printed and null is returned.
		if (sTestIndexes != null) {
			if (sTestIndexes.get(indexLocation) != null) {
				return sTestIndexes.get(indexLocation);
			}
			else if (!sTestIndexes.isEmpty()) {
				System.out.println("Could not find index directory for " + indexLocation);
				System.out.println("Index directories exist for:");
				for (String key: sTestIndexes.keySet()) {
					System.out.println("\t" + key);
				}
			} else {
				System.out.println("No test indexes have been created.");
			}
		} else {
			System.out.println("Test index map is null.");
		}
		return null;
	}

	/**
	 * Returns the text after the first '=' in the first argument whose lowercase form starts with
	 * the name or with "-" plus the name. For example, "-JAR=true" gives "true". If there is no
	 * '=', indexOf returns -1 and the whole argument is returned.
	 */
	private static String getArgument(String[] args, String paramName)
	{
		for (String arg : args)
		{
			String loweredArg = arg.toLowerCase();
			String loweredParam = paramName.toLowerCase();
			if (loweredArg.startsWith(loweredParam) || loweredArg.startsWith("-" + loweredParam))
			{
				return arg.substring(arg.indexOf('=') + 1);
			}
		}
		return null;
	}

	/**
	 * Accounts for file separator transforms between Unix and Windows, ensuring
	 * double back-slashes for windows
	 */
	private static String fixSeparators(String str, boolean ensureTrailingSep)
	{

		// In a replaceAll replacement string a backslash is an escape, so on Windows it must be
		// doubled to insert one literal backslash.
		String sep = File.separator;

		if (sep.equals("\\"))
		{
			sep = "\\\\";
		}
		// Every slash and backslash becomes the platform separator: "a/b\c" becomes "a\b\c" on
		// Windows and "a/b/c" on Unix. With ensureTrailingSep, "a/b/c" becomes "a/b/c/".
		str = str.replaceAll("[\\\\/]", sep);

		if (ensureTrailingSep && !str.endsWith(File.separator)) {
			str += File.separator;
		}

		return str;
	}

	/**
	 * Indexes the given context root with optional relative location.
	 *
	 * @param relativeLocation path relative to doc root and index root
	 */

	private void index(String relativeLocation) throws Exception
	{
        // Compute actual document and index locations, using relative if an absolute path isn't specified for doc/index root.
        File docLocation = (fDocRoot == null) ? new File(relativeLocation) : new File(fDocRoot, relativeLocation);
        File indexLocation = (fIndexRoot == null) ? new File(relativeLocation) : new File(fIndexRoot, relativeLocation);

		// In jar mode, a help.jar directly in the doc location is indexed on its own. Otherwise
		// the subtree is searched for help.jar files.
		if (fJar)
		{
			File helpJar = new File(docLocation, HELP_FILE);

			if (helpJar.exists())
			{
				indexSingleJar(helpJar, indexLocation);
			}
			else
			{
				indexJars(docLocation, indexLocation);
			}
		}
		else
		{
			indexProduct(docLocation, indexLocation);
		}

	}

	static void indexDoc(String docRoot, boolean japaneseEncoding) throws Exception
	{
		// Jar mode is chosen by whether docRoot/help.jar exists. docRoot is passed as the relative
		// location with null roots, so docs and index share the same directory.
		indexDoc(null, docRoot, null, (new File(docRoot, HELP_FILE)).exists(),
                LuceneDocSearchConstants.INDEX_DIRECTORY, EXCLUSIONS_FILE, japaneseEncoding);
	}

	static void indexDoc(String docRoot, String helpLoc, String indexRoot, boolean jar,
                         String indexDirName, String exclusionsFileName, boolean japaneseEncoding) throws Exception
	{
			LuceneDocIndexer indexer = new LuceneDocIndexer(docRoot, indexRoot, jar, indexDirName,
                                                            exclusionsFileName, japaneseEncoding);
			// A null location is treated as empty, and a trailing separator is added, so "matlab"
			// becomes "matlab/" on Unix.
			indexer.index(fixSeparators(helpLoc == null ? "" : helpLoc, true));
	}

	/**
	 * The IndexWriter is opened with create set to true, so any existing index at that location is
	 * replaced.
	 */
	private void indexSingleJar(File archive, File helpLoc) throws Exception
	{
		IndexWriter writer = null;
		try
		{
            File indexDirectory = new File(helpLoc, fIndexDirName);
			if (sTestIndexes == null) {
				// Create index
				Directory indexDir = FSDirectory.getDirectory(indexDirectory, true);
				writer = getIndexWriter(indexDir);
			} else {
				// Using a RAM directory for unit testing
				Directory indexDir = new RAMDirectory();
				writer = getIndexWriter(indexDir);
				sTestIndexes.put(helpLoc.getCanonicalPath(), (RAMDirectory)indexDir);
			}

			ZipFile zipFile = new ZipFile(archive);
			// An exclusions file next to the jar takes priority over one stored inside the jar.
			File baseLocation = archive.getParentFile();
			IndexerFileFilter filter = getFilterForDir(baseLocation);
			if ( filter == null )
				filter = getFilterForJar(baseLocation, zipFile);

			indexJarFile(zipFile, baseLocation, writer, filter);
			// Segments are merged only when indexing succeeds; on an exception the writer is still
			// closed in the finally block.
			writer.optimize();
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
					/* */
				}
			}
		}

	}

	/**
	 * The recursion mirrors the doc tree in the index tree, so doc/a/b/help.jar is indexed under
	 * index/a/b/. A jar that fails with an IOException is reported and skipped so the other jars
	 * are still indexed; other exceptions propagate.
	 */
	private void indexJars(File helpParent, File indexLocation) throws Exception
	{
		File[] helpChildren = helpParent.listFiles();
		if (helpChildren == null)
		{
			return;
		}

		for (File child : helpChildren)
		{
			if (child.isDirectory())
			{
				File newIndexLocation = new File(indexLocation, child.getName());
				indexJars(child, newIndexLocation);
			}
			else if (child.getName().equals(HELP_FILE))
			{
				try
				{
					indexSingleJar(child, indexLocation);
				}
				catch (IOException e)
				{
					System.out.println("Could not index documentation at " + child.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Returns null when the exclusions file is absent or cannot be opened, and callers then fall
	 * back to a filter with only the built-in rules.
	 */
	private IndexerFileFilter getFilterForDir(File docRoot)
	{
		File excludeFile = new File(docRoot, fExclusionsFileName);
		if (excludeFile.exists())
		{
			FileInputStream exclusionStream = null;
			try
			{
				exclusionStream = new FileInputStream(excludeFile);
				return getFilter(docRoot, exclusionStream);
			}
			catch (IOException e)
			{
				/* Return null; */
			} finally {
				if (exclusionStream != null) {
					try {
						exclusionStream.close();
					} catch (Exception e) {
						assert(false) : "Failed to close an input stream";
					}
				}
			}
		}
		return null;
	}

	private IndexerFileFilter getFilterForJar(File docRoot, ZipFile zipFile)
	{
		// The exclusions entry is looked up by its exact name at the root of the archive.
		ZipEntry excludeEntry = zipFile.getEntry(fExclusionsFileName);
		if (excludeEntry != null)
		{
			try
			{
				InputStream exclusionStream = zipFile.getInputStream(excludeEntry);
				return getFilter(docRoot, exclusionStream);
			}
			catch (IOException e)
			{
				/* Return null; */
			}
		}
		return null;
	}

	/**
	 * Blank lines and lines starting with "#" are skipped. Other lines are trimmed and get
	 * platform separators with no trailing separator. If a read fails, the patterns read so far
	 * are discarded and a filter with only the built-in rules is returned.
	 */
	private IndexerFileFilter getFilter(File docRoot, InputStream exclusionStream)
	{
		BufferedReader reader = null;
		try
		{
			List<String> exclusions = new ArrayList<String>();

			reader = new BufferedReader(new InputStreamReader(exclusionStream));
			String line = reader.readLine();
			while (line != null)
			{
				line = line.trim();
				if ((line.length() > 0) && !line.startsWith(EXCLUSIONS_COMMENT))
				{
					exclusions.add(fixSeparators(line, false));
				}
				line = reader.readLine();
			}

			String[] filePatterns = exclusions.toArray(new String[exclusions.size()]);
			return new IndexerFileFilter(docRoot, filePatterns);
		}
		catch (IOException e)
		{
			return new IndexerFileFilter(docRoot);
		} finally {
			if (reader != null) {
				try {
					// Closing the reader also closes the wrapped exclusion stream.
					reader.close();
				} catch (Exception e) {
					assert(false) : "Failed to close a reader";
				}
			}
		}
	}

	private void indexProduct(File helpDir, File helpLoc) throws Exception
	{
		// As in indexSingleJar, this path uses the configured index directory name, which
		// defaults when no indexdir argument is given.
		File indexDir = new File(helpLoc, fIndexDirName);
		IndexWriter writer = null;
		try
		{
			if (sTestIndexes == null) {
				// Create index
				Directory indexDirectory = FSDirectory.getDirectory(indexDir, true);
				writer = getIndexWriter(indexDirectory);
			} else {
				// Using a RAM directory for unit testing
				Directory indexDirectory = new RAMDirectory();
				writer = getIndexWriter(indexDirectory);
				sTestIndexes.put(helpLoc.getCanonicalPath(), (RAMDirectory)indexDirectory);
			}
			// The walk starts at the product directory with an empty relative path. When that
			// directory has no exclusions file, the filter passed is null and indexDirectory
			// creates a default one.
			indexDirectory(helpDir, "", writer, getFilterForDir(helpDir));
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					// Unlike indexSingleJar, optimize runs here even when the directory walk
					// throws.
					writer.optimize();
					writer.close();
				}
				catch (IOException e)
				{
					/* */
				}
			}
		}
	}

	private IndexWriter getIndexWriter(Directory directory) throws IOException
	{
		// Compound files are used, and the field length is unlimited so long page bodies are
		// indexed in full and not cut at Lucene's default term limit.
		IndexWriter writer = new IndexWriter(directory, fAnalyzerSource.getIndexAnalyzer(), true);
		writer.setUseCompoundFile(true);
		writer.setMaxFieldLength(Integer.MAX_VALUE);
		return writer;
	}

	/**
	 * The filter is applied to both directories and files, so an excluded directory is never
	 * entered. The product name comes from docRoot at every level, so the whole tree shares one
	 * product name.
	 */
	private void indexDirectory(File docRoot, String relativePath, IndexWriter writer, IndexerFileFilter filter) throws IOException, DocumentHandlerException
	{
		// create filter if null
		if ((filter == null))
		{
			filter = new IndexerFileFilter(docRoot);
		}

		// Get product short name.
		String productName = getProductShortName(docRoot);
		File currentDir = new File(docRoot, relativePath);
		File[] children = currentDir.listFiles(filter);
		if (children == null)
		{
			return;
		}

		for (File child : children)
		{
			if (child.isDirectory())
			{

				String path = relativePath;

				// relativePath builds up as "" then "ref/" then "ref/sub/", ending in a separator
				// so the file name can be appended directly. The middle branch inserts a separator
				// when a caller's path lacks one.
				if (path.length() == 0)
				{
					path = child.getName() + File.separator;
				}
				else if (!path.endsWith(File.separator))
				{
					path = path + File.separator + child.getName() + File.separator;
				}
				else
				{
					path = path + child.getName() + File.separator;
				}

				indexDirectory(docRoot, path, writer, filter);
			}
			else
			{
				// Only names ending in lowercase ".html" are indexed, so ".htm" and ".HTML" files
				// are skipped.
				if (child.getName().endsWith(".html"))
				{
					indexFile(child, productName, relativePath, writer);
				}
			}
		}
	}

	/**
	 * Hidden, missing or unreadable files are skipped without error. The stored path is the
	 * relative directory followed by the file name.
	 */
	private static void indexFile(File htmlFile, String productName, String helpLoc, IndexWriter writer) throws IOException, DocumentHandlerException
	{
		if (htmlFile.isHidden() || !htmlFile.exists() || !htmlFile.canRead())
		{
			return;
		}

		FileInputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(htmlFile);
			String path = helpLoc + htmlFile.getName();
			addToIndex(inputStream, productName, path, writer);
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (Exception e)
				{
					assert(false) : "Failed to close a file input stream";
				}
			}

		}

	}

	/**
	 * Jar entries are filtered by name through acceptInJar, because there are no File objects to
	 * canonicalize. The product name is taken from the directory that holds the jar.
	 */
	private void indexJarFile(ZipFile archive, File baseLocation, IndexWriter writer, IndexerFileFilter filter) throws DocumentHandlerException, IOException
	{
		if ((filter == null))
		{
			filter = new IndexerFileFilter(baseLocation);
		}

		String productShortName = getProductShortName(baseLocation);
		Enumeration<? extends ZipEntry> entries = archive.entries();

		while (entries.hasMoreElements())
		{
			ZipEntry entry = (ZipEntry) entries.nextElement();
			if (!entry.isDirectory() && entry.getName().endsWith(".html") && filter.acceptInJar(entry.getName()))
			{
				addToIndex(archive.getInputStream(entry), productShortName, entry.getName(), writer);
			}
		}
	}

	private static void addToIndex(InputStream docStream, String productName, String helpLoc, IndexWriter writer) throws DocumentHandlerException, IOException
	{
		// One stream can yield several DocumentInfo sections, and each becomes its own Lucene
		// Document with the same path and product.
		List<DocumentInfo> info = getHandler().getDocumentInfo(docStream);

		if (info == null)
		{
			return;
		}

		for (DocumentInfo doc : info)
		{
			if (!doc.shouldBeIndexed())
			{
				continue;
			}
			Document document = new Document();
			Field titleField = LuceneIndexServices.createField(DocSearchField.TITLE, doc.getTitle().trim());
			titleField.setBoost(1.5f);
			Field sectionField = LuceneIndexServices.createField(DocSearchField.SECTION, doc.getSection().trim());
			Field bodyField = LuceneIndexServices.createField(DocSearchField.BODY, doc.getBody());

			DocPageType docPageType = DocPageType.NOT_REFERENCE_PAGE;
			if (doc.isReferencePage())
			{
				List<String> entities = doc.getRefPageEntities();
				// A page that is not a reference page is NOT_REFERENCE_PAGE. A reference page with
				// entities is REFERENCE_PAGE_TYPE_KNOWN, and one with a null or empty list is
				// REFERENCE_PAGE_TYPE_UNKNOWN.
				docPageType = (entities == null || entities.isEmpty()) ? DocPageType.REFERENCE_PAGE_TYPE_UNKNOWN : DocPageType.REFERENCE_PAGE_TYPE_KNOWN;
			}

			Field referencePageField = LuceneIndexServices.createField(DocSearchField.REFERENCE_PAGE, docPageType.getIndexString());

			String isStudent = (doc.isStudent() ? "1" : "0");
			Field studentPageField = LuceneIndexServices.createField(DocSearchField.STUDENT_PAGE, isStudent);

			Field subsection = LuceneIndexServices.createField(DocSearchField.SUBSECTION, doc.getSectionHeadings());
			subsection.setBoost(0.5f);

			document.add(sectionField);
			document.add(titleField);
			document.add(bodyField);

			document.add(referencePageField);
			document.add(studentPageField);
			document.add(subsection);

			// Relative path with forward slashes
			String browserPath = useForwardSlashes(helpLoc);
			Field destinationPathField = LuceneIndexServices.createField(DocSearchField.RELATIVE_PATH, browserPath);
			document.add(destinationPathField);

			// Anchor
			String anchor = doc.getAnchor();
			if (anchor != null)
			{
				Field anchorField = LuceneIndexServices.createField(DocSearchField.ANCHOR, anchor);
				document.add(anchorField);
			}

			// Destination file name
			int lastSlashIndex = browserPath.lastIndexOf('/');
			String fileName = (lastSlashIndex > -1) ? browserPath.substring(lastSlashIndex + 1) : browserPath;
			Field fileNameField = LuceneIndexServices.createField(DocSearchField.FILENAME, fileName);
			document.add(fileNameField);

			// Add product name.
			Field productNameField = LuceneIndexServices.createField(DocSearchField.PRODUCT_SHORTNAME, productName);
			document.add(productNameField);

			// Process reference page information if necessary.
			if (doc.isReferencePage())
			{
				// Give reference pages more weight, most for matlab, then simulink
				if (productName.equalsIgnoreCase("matlab"))
				{
					document.setBoost(4.0f);
				}
				else if (productName.equalsIgnoreCase("simulink"))
				{
					document.setBoost(3.0f);
				}
				else
				{
					document.setBoost(2.0f);
				}

				String summary = doc.getRefPageSummary();
				if (summary != null)
				{
					Field refPageSummaryField = LuceneIndexServices.createField(DocSearchField.REFPAGE_SUMMARY, summary);
					document.add(refPageSummaryField);
				}

				// Index entities only if found.
				if (docPageType == DocPageType.REFERENCE_PAGE_TYPE_KNOWN)
				{
					List<String> entities = doc.getRefPageEntities();
					// The KNOWN type guarantees this list is non-null and non-empty.
					for (String entity : entities)
					{
						Field entityField = LuceneIndexServices.createField(DocSearchField.REFPAGE_ENTITY, entity);
						document.add(entityField);
					}
				}

				// Pick up function name from file name like fft.html when the title doesn't give it away
				// like: 2-D Inverse Fast Fourier Transform.
				String funcName = doc.getFunctionName(fileName);

				if (funcName != null)
				{
					Field functionNameField = LuceneIndexServices.createField(DocSearchField.REFPAGE_FUNCTION_NAME, funcName);
					document.add(functionNameField);
				}
			}

			if (doc.getResultType() != null)
			{
				Field resultTypeField = LuceneIndexServices.createField(DocSearchField.RESULT_TYPE, doc.getResultType().getKey());
				document.add(resultTypeField);
			}

			// Add charset to index doc.
			if (doc.getCharset() != null)
			{
				Field charsetField = LuceneIndexServices.createField(DocSearchField.CHARSET, doc.getCharset());
				document.add(charsetField);
			}

			writer.addDocument(document);
		}
	}

	/**
	 * Synchronized so concurrent callers share the single handler instance.
	 */
	private static synchronized DocumentHandler getHandler()
	{
		if (sHandler == null)
		{
			sHandler = new NekoHtmlSaxDocumentHandler(sMultiSections);
		}
		return sHandler;
	}

	private static String getProductShortName(File baseDir)
	{
		String baseName = baseDir.getName();
		// Transforms 'techdoc' into 'matlab'.
		String shortName = baseName.equalsIgnoreCase("techdoc") ? "matlab" : baseName;
		return shortName;
	}

	private static String useForwardSlashes(String relativePath)
	{
		// The regex "\\\\" matches one literal backslash.
		return relativePath.replaceAll("\\\\", "/");
	}

	/**
	 * Rejects any path that contains, anywhere as a substring, the outer index directory name, the
	 * exclusions file name, tocframe.html, ixframe.html or any local pattern. It is an inner class
	 * so it can read those outer fields.
	 */
	private class IndexerFileFilter implements FileFilter
	{
		private String[] iGlobalPatterns = { "tocframe.html", "ixframe.html" };
		private String[] fLocalPatterns;
		private String fHelpLocPath;

		private IndexerFileFilter(File helpLocation)
		{
			this(helpLocation, null);
		}

		private IndexerFileFilter(File helpLocation, String[] filePatterns)
		{
			{
				try
				{
					// If the canonical path cannot be resolved, both fields stay null and the
					// local patterns are dropped.
					fHelpLocPath = helpLocation.getCanonicalPath();
					fLocalPatterns = filePatterns;
				}
				catch (IOException e)
				{
					fHelpLocPath = null;
				}
			}
		}

		public boolean accept(File f)
		{
			try
			{
				// The canonical path is lowercased but the patterns are compared as written, so
				// here only patterns without uppercase letters can match.
				return accept(f.getCanonicalPath().toLowerCase());
			}
			catch (Exception e)
			{
				return false;
			}
		}

		private boolean acceptInJar(String zipEntry)
		{
			String jarPath = zipEntry;
			// Entry names are prefixed with the canonical base path so patterns match the same
			// form as in the directory walk. For example, "ref/fft.html" becomes
			// "<base>/ref/fft.html" with platform separators.
			if (!zipEntry.startsWith(fHelpLocPath))
			{
				jarPath = fHelpLocPath + File.separator + zipEntry;
			}
			return accept(fixSeparators(jarPath, false));
		}

		private boolean accept(String f)
		{
			// Skip the index dir
			if (f.contains(fIndexDirName))
			{
				return false;
			}

			// Skip the exclusions file
			if (f.contains(fExclusionsFileName))
			{
				return false;
			}

			// Skip the tocframe.html and ixframe.html
			if (iGlobalPatterns != null)
			{
				for (String pattern : iGlobalPatterns)
				{
					if (f.contains(pattern))
						return false;
				}
			}

			if (fLocalPatterns != null)
			{
				// Local skip
				for (String pattern : fLocalPatterns)
				{
					if (f.contains(pattern))
						return false;
				}
			}

			// Reached only when no rule matched.
			return true;
		}
	}
}
