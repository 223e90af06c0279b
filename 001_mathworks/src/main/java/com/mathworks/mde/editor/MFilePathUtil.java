package com.mathworks.mde.editor;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.util.AbsoluteFile;
import com.mathworks.util.FileUtils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * Utilities for manipulating M-file names.
 */
public class MFilePathUtil 
{
    private MFilePathUtil() {}

    /**
     * Convert filename to system-specific file separators, and transforms
     * any pfile name to its mfile name.
     * 
     * @param pathname The possibly non-system-specific pathname.
     */
    public static String mFileToSystemPathWithPFileMapping(final String pathname) 
    {
        
        // Maps P-file to M-file and makes the path absolute, converts separators, then maps again
        // on the converted path.
        return mapPFileToMFile(FilenameUtils.separatorsToSystem(mapPFilesToMFilesAndGetFullPathname(pathname)));
    }

    /**
     * Maps a P-file pathname to the corresponding M-file pathname.
     * 
     * @param pathname The pathname to map.
     * @return The mapped pathname.
     */
    static String mapPFileToMFile(final String pathname) {
        return MLFileUtils.mapPFileToMFile(pathname);
    }    
    
    /**
     * Returns the pfile name if a pfile exists with the same name as pathname;
     * otherwise returns the old pathname.
     * 
     * @param pathname is pathname of mfile that we are checking if a pfile
     *  		  exists with the same path/name.
     * @return new pathname with ".p" extension if a pfile exists; otherwise
     *		  returns old name.
     */
    static String mapMFileToPFileIfPFileExists(final String pathname)
    {
        return MLFileUtils.mapMFileToPFileIfPFileExists(pathname);
    }
    /**
     * Gets a canonical full path and filename from an input pathname.
     * 
     * @param pathname The pathname you're passing in.
     * @return The canonicalized path.
     */
    public static String getFullPathname(final String pathname) 
    {
        return FileUtils.absolutePathname(pathname);
    }
    
    /**
     * First replaces M-files with P-files, and then returns a full path
     * name.
     */
    public static String mapMFilesToPFilesAndGetFullPathname(
        final String pathname)
    {
        // Mapping runs before making the path absolute, so the P-file check sees the pathname as
        // passed in.
        return getFullPathname(mapMFileToPFileIfPFileExists(pathname));
    }

    /**
     * First replaces P-files with M-files, and then returns a full path
     * name.
     */
    public static String mapPFilesToMFilesAndGetFullPathname(
        final String pathname)
    {
        return getFullPathname(mapPFileToMFile(pathname));
    }
    
    /**
     * Replaces a P-file with its M-file and returns it as an absolute file.
     */
     public static AbsoluteFile accountForPFilesAndMakeAbsolute(File file) {
         // Uses the file's absolute path, so a relative File is resolved against the working
         // directory before mapping.
         return new AbsoluteFile(new File(mapPFileToMFile(file.getAbsolutePath())));
     }
     
     public static String getTruncatedFilename(final String pathname)
     {
        // Maximum display width handed to truncatePathname for shortened names.
        int fileNameWidth = 45;
        return FileUtils.truncatePathname(pathname, fileNameWidth);     
     }
}
