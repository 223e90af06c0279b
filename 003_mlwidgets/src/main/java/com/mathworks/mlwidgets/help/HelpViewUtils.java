package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;

/**
 * Utility methods related to the help browser widgets.
 */
public class HelpViewUtils {

	private HelpViewUtils() {
	}

	private static final FileFilter FILE_EXISTENCE_RULES = new DefaultFileExistenceRules();
	private static final FileLocator LOCALIZED_FILE_LOCATOR = new DefaultLocalizedFileLocator();

	/**
	 * Determines whether the referenced file exists.
	 * <p>
	 * This is essentially an extension of java.io.File.exists that takes a
	 * relative path as a string.
	 */
	public static boolean fileExists(String relativePath) throws MalformedURLException {
		final Url url = Url.parse(relativePath);
		if (url.getType() != Url.UrlType.FILE) {
			return false;
		}
		FileUrl fileUrl = (FileUrl) url;
		if (fileExists(fileUrl)) {
			return true;
		}
		fileUrl = resolveFileUrl(fileUrl);
		return fileUrl != null && fileExists(fileUrl);
	}

	/**
	 * Returns null when the URL does not resolve to a doc page with a doc set item.
	 */
	private static FileUrl resolveFileUrl(final FileUrl fileUrl) {
		final DocConfig<FileUrl> docConfig = DocCenterDocConfig.getLocalConfig();
		final DocPage docPage = docConfig.getDocUrlParser().resolve(fileUrl);
		if (docPage != null && docPage.getDocSetItem() != null) {
			return (FileUrl) docConfig.getDocRoot().buildDocSetItemUrl(docPage.getDocSetItem(), docPage.getRelativeUrl());
		} else {
			return null;
		}
	}

	public static boolean fileExists(FileUrl fileUrl) {
		return fileExists(fileUrl, FILE_EXISTENCE_RULES, LOCALIZED_FILE_LOCATOR);
	}

	/**
	 * Search for a file with the given path on the current Java filesystem.
	 * <p>
	 * Starting with the file provided by {@link FileUrl},
	 * and then using the {@link FileLocator} file, look for a file with the
	 * appropriate name
	 * and based on the provided {@link FileFilter}, return whether that file
	 * exists.
	 *
	 * @param fileUrl the file URL (base and relative path)
	 * @param fileExistenceRules file that specifies existence filtering rules
	 * @param localizedFileLocator finds the localized version of the file
	 * @return true if a file that satisfies fileExistenceRules is found;
	 *         otherwise false
	 */
	private static boolean fileExists(FileUrl fileUrl, FileFilter fileExistenceRules, FileLocator localizedFileLocator) {
		boolean exists = fileExistenceRules.accept(fileUrl.getFile());
		if (exists) {
			return true;
		}
		final File localizedFile = localizedFileLocator.getLocalizedFile(fileUrl.getFile());
		if (!fileUrl.getFile().equals(localizedFile)) {
			exists = fileExistenceRules.accept(new FileUrl(localizedFile).getFile());
		}
		return exists;
	}

	private static class DefaultFileExistenceRules implements FileFilter {

		/**
		 * Directories do not count as existing files.
		 */
		public boolean accept(File file) {
			return file.exists() && !file.isDirectory();
		}
	}

	private static class DefaultLocalizedFileLocator implements FileLocator {

		public File getLocalizedFile(File fileURL) {
			return HelpUtils.getLocalizedFile(fileURL);
		}
	}

	public static String getWebPath(String path) throws MalformedURLException {
		HelpFileToWebConverter converter = new HelpFileToWebConverter(path);
		return converter.getWebPath();
	}

	public interface FileLocator {

		File getLocalizedFile(File file);
	}
}
