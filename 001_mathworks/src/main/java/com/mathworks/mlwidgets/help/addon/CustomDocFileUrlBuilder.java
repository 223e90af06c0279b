package com.mathworks.mlwidgets.help.addon;

import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.FileHelpPathBuilder;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.CustomDocUrlBuilder;
import com.mathworks.mlwidgets.help.HelpUtils;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Supplies the file-system side of custom documentation URLs. It checks for the first existing
 * demos language directory, finds the toolbox/matlab folder under the MATLAB root as a file URL,
 * checks that a page exists on disk, and turns a HelpLocation into a file URL. Each lookup that
 * cannot produce a result returns null, or an empty string for the language directory.
 */
class CustomDocFileUrlBuilder extends CustomDocUrlBuilder<FileUrl>
{
    CustomDocFileUrlBuilder(DocRoot<FileUrl> aDocRoot)
    {
        super(aDocRoot);
    }

    protected String getLanguageDir(String aBaseDir)
    {
        // Candidates are tried in the order HelpUtils returns them, and the first directory that
        // exists under aBaseDir is chosen; for example, with names {"ja","en"} and only
        // aBaseDir/en present, the result is "en".
        final String[] names = HelpUtils.getDemosDirectoryName();
        if(names != null)
        {
            for(String name : names)
            {
                String path = aBaseDir + File.separator + name;
                File dir = new File(path);
                if(dir.exists())
                {
                    return name;
                }
            }
        }
        // The empty string covers both a null name list and the case where no candidate directory
        // exists.
        return "";
    }

    protected FileUrl getMatlabResUrl()
    {
        try
        {
            final Url parsed = Url.parse(Matlab.matlabRoot());
            // A MATLAB root that does not parse as a file URL yields null rather than a URL of
            // another type.
            if(parsed.getType() != Url.UrlType.FILE) return null;
            return ((FileUrl)parsed)
                    .toUrlBuilder()
                    .append("toolbox").append("matlab")
                    .toUrl();
        }
        catch(MalformedURLException e)
        {
            return null;
        }
    }


    protected boolean pageExists(FileUrl aUrl)
    {
        // Checks the page on disk through the URL's File.
        return aUrl.getFile().exists();
    }

    @Override
    protected FileUrl buildToolboxUrl(HelpLocation aLoc)
    {
        return buildToolboxFileUrl(buildToolboxFile(aLoc));
    }


    private static File buildToolboxFile(HelpLocation aLoc)
    {
        // Builds the path with a FileHelpPathBuilder and no extra path elements, so the result is
        // cast to File.
        return (File) aLoc.buildHelpPath
            (
                null, new FileHelpPathBuilder(), new String[0]
            );
    }

    private static FileUrl buildToolboxFileUrl(File aFile)
    {
        // A null file gives a null URL instead of an exception.
        return aFile != null ? new FileUrl(aFile) : null;
    }

}
