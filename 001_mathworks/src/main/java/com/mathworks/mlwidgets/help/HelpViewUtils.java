package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;
import com.mathworks.mlwidgets.help.docconfig.LocalFileDocConfig;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;

/**
 * This class provides a home for static utility methods for the various classes used
 * to create the frame in which help pages are displayed.
 */
public class HelpViewUtils
{  
    // Can't instantiate.
    private HelpViewUtils() {
    }
    
    /**
     * Both strategies are replaceable through the private setters, which return the previous value
     * for restoring.
     */
    private static FileFilter sFileExistenceRules = new DefaultFileExistenceRules();
    private static FileLocator sFileLocator = new DefaultFileLocator();

    /**
     * Tests if a page exists locally
     * 
     * @param path the page to test
     * @return true if the page exists locally, otherwise false
     * @throws MalformedURLException if the path is malformed
     */
    public static boolean fileExists(String path) throws MalformedURLException
    {
        Url url = Url.parse(path);
        // Custom protocol or unresolvable connector URLs become null here and are reported as not
        // existing.
        url = convertHelpUrlToFileUrl(url);
        if (url == null) {
            return false;
        }
        if (fileExists((FileUrl)url)) {
            return true;
        } else {
            // When neither the file nor its localized copy exists, the URL is mapped through the
            // local doc set before checking again.
            url = sFileLocator.resolveLocalUrl((FileUrl)url);
            return url == null ? false : fileExists((FileUrl)url);
        }
    }
    
    /**
     * If we've been given a doccenter connector URL, convert it to a local file URL
     * if we can. Custom protocol URLs and connector URLs that can't be resolved give null.
     * 
     * @param url the URL to convert
     * @return a FileUrl if we converted the given URL to a local FileUrl, 
     *     the given URL if it was already a FileUrl, or null
     */
    private static FileUrl convertHelpUrlToFileUrl(Url url)
    {
        UrlTransformer visitor = new UrlTransformer<FileUrl>()
        {
            @Override
            protected FileUrl transformWebUrl(final WebUrl url)
            {
                return sFileLocator.convertConnectorUrlToFileUrl(url);
            }
        
            @Override
            protected FileUrl transformFileUrl(final FileUrl url)
            {
                return url;
            }
        
            @Override
            protected FileUrl transformCustomProtocolUrl(final CustomProtocolUrl url)
            {
                return null;
            }
        };
        
        return (FileUrl) visitor.transformUrl(url);
    }

    /**
     * Tests if a page exists
     *
     * @return true if the page exists locally, otherwise false
     */
    public static boolean fileExists(FileUrl fileUrl)
    {
        boolean result = false;

        // A localized copy is tried only when the file itself fails the existence rules, and only
        // if it is a different file.
        if (sFileExistenceRules.accept(fileUrl.getFile())) {
            result = true;
        } else {
            final File candidateFile = sFileLocator.getLocalizedFile(fileUrl.getFile());
            if (!fileUrl.getFile().equals(candidateFile)) {
                fileUrl = new FileUrl(candidateFile);
                if (sFileExistenceRules.accept(fileUrl.getFile())) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Default file existence rules: accepts files that exist and are not directories.
     */
    private static class DefaultFileExistenceRules implements FileFilter
    {
        public boolean accept(File file)
        {
            // Directories are rejected so that a docroot folder path is not reported as an
            // existing page.
            return file.exists() && !file.isDirectory();
        }
    }

    /**
     * The default implementation of the {@link FileLocator} interface.
     */
    private static class DefaultFileLocator implements FileLocator
    {
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.help.HelpViewUtils.FileLocator#getLocalizedFile(java.io.File)
         */
        public File getLocalizedFile(final File file)
        {
            return HelpUtils.getLocalizedFile(file);
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.help.HelpViewUtils.FileLocator#convertConnectorUrlToFileUrl(com.mathworks.html.WebUrl)
         */
        public FileUrl convertConnectorUrlToFileUrl(final WebUrl url)
        {
            final DocPage page = DocCenterDocConfig.getInstance().getDocUrlParser().resolve(url);
            // Null when the connector URL does not resolve to a doc page; the result is assumed to
            // be a local file URL.
            final Url newUrl = page == null ? null : new LocalFileDocConfig().getDocRoot().buildDocPageUrl(page);

            return (FileUrl)newUrl;
        }
        
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.help.HelpViewUtils.FileLocator#resolveLocalUrl(com.mathworks.html.FileUrl)
         */
        public FileUrl resolveLocalUrl(FileUrl url)
        {
            DocConfig localConfig = DocCenterDocConfig.getLocalConfig();
            DocPage page = localConfig.getDocUrlParser().resolve(url);
            // A page without a doc set item cannot be mapped to a local file, so null is returned.
            if (page != null && page.getDocSetItem() != null) {
                return (FileUrl)localConfig.getDocRoot().buildDocSetItemUrl(page.getDocSetItem(), page.getRelativeUrl());
            }
            return null;
        }
    }

    /**
    * Given an absolute path to a page from the docroot, return the path
    * on the web which correspond to the page. The absolute path given 
    * can be something like "/path/to/docroot/toolbox/matlab/.../foo.html".
    * If a web equivalent of the page is found then it is returned, else
    * null is returned.
    * 
    * @param path the absolute path for the page
    * @return the web path for the page or null if the it has no web equivalent
    * @throws MalformedURLException if any of the path resolution involves
    *         a malformed URL
    */
    public static String getWebPath(final String path) throws MalformedURLException
    {
        final HelpFileToWebConverter helpFileToWebConverter = new HelpFileToWebConverter(path);
        return helpFileToWebConverter.getWebPath();
    }
    
    public interface FileLocator {
        public File getLocalizedFile(final File file);
        public FileUrl convertConnectorUrlToFileUrl(final WebUrl url);
        public FileUrl resolveLocalUrl(FileUrl url);
    }
    
    private static FileLocator setFileLocator(FileLocator fileLocator)
    {
        final FileLocator oldFileLocator = sFileLocator;
        sFileLocator = fileLocator;
        return oldFileLocator;
    }

    private static FileFilter setFileExistenceRules(FileFilter fileExistenceRules)
    {
        final FileFilter oldFileExistenceRules = sFileExistenceRules;
        sFileExistenceRules = fileExistenceRules;
        return oldFileExistenceRules;
    }
}
