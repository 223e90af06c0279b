package com.mathworks.mlwidgets.configeditor;

import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mlwidgets.configeditor.data.PublishOptions;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;

import java.io.File;
import java.io.InputStream;
import java.util.ResourceBundle;

import org.apache.commons.io.FilenameUtils;

/**
 * Utilities for the configuration editor.
 */
public final class ConfigurationUtils
{
    /**
     * Loaded when the class initializes; a missing bundle makes class initialization fail.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ConfigurationUtils.class.getPackage().getName() + ".resources.RES_Config_Editor");
    /**
     * Lazily built and shared by all callers, so one caller's directory and selection persist for
     * the next.
     */
    private static MJFileChooserPerPlatform sFileChooser = null;

    private ConfigurationUtils()
    {
    }

    /**
     * Looks up a key in the configuration editor Bundle for localizable resources.
     * 
     * @param key the key to lookup
     * @return the found string.
     */
    public static String lookup(final String key)
    {
        // Throws MissingResourceException for an unknown key.
        return BUNDLE.getString(key);
    }

    private static MJFileChooserPerPlatform getFileChooser()
    {
        if (sFileChooser == null)
        {
            sFileChooser = new MJFileChooserPerPlatform();
            sFileChooser.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
            // Only the M-file filter stays in the list, because the accept-all filter is removed.
            sFileChooser.setAcceptAllFileFilterUsed(false);
            sFileChooser.setFileMustExist(true);
        }
        return sFileChooser;
    }

    /**
     * Gets the shared file chooser, opened to the given file.
     * 
     * @param file
     *            the file to open to.
     * @return the file chooser.
     */
    public static MJFileChooserPerPlatform getFileChooser(final File file)
    {
        final MJFileChooserPerPlatform fileChooser = getFileChooser();
        // The same File is used both as directory and selection; the chooser opens at that file's
        // location with it selected.
        fileChooser.setCurrentDirectory(file);
        fileChooser.setSelectedFile(file);
        return fileChooser;
    }

    /**
     * The publish_properties.xml file as an input stream.
     * 
     * @return the XML file as an stream.
     */
    public static InputStream getPublishPropertiesXMLInputStream()
    {
        // Relative path, resolved against this class's package; returns null when the resource is
        // absent.
        return ConfigurationUtils.class.getResourceAsStream("resources/publish_properties.xml");
    }

    /**
     * Generates an example MATLAB expression for the given file.
     * @param file The .m file to use to generate the MATLAB expression
     * @return string of the MATLAB expression
     */
    public static String generateDefaultMatlabExpression(final File file)
    {
        // For "foo.m" this gives "foo", appended directly to the localized example prefix.
        final String nameMinusExtension = FilenameUtils.removeExtension(file.getName());
        return ConfigurationUtils.lookup("configuration.example") + nameMinusExtension;
    }

    /**
     * Convenience method that returns the <i>name</i> of the
     * most recently actioned configuration (of the given type) for the given 
     * <code>file</code>.
     *<br>
     * If no configuration is found, the name of
     * the file is returned.
     *
     * @param file  the file in question
     * @param type  the configuration type
     * @return the <i>name</i> of the configuration or the <i>file name</i>.
     */
    public static String getConfigurationNameOrFileName(final File file, final AbstractFileConfiguration.Type type)
    {
        String fileName = file.getName();
        final ConfigurationManager confManager = ConfigurationManager.getInstance();
        // Null here means no configuration was found, and the file name is kept.
        final AbstractFileConfiguration mostRecentConfig = confManager.getMostRecentlyActionedConfigurationForFileOrDefault(file, type, false, false);
        if (mostRecentConfig != null)
        {
            fileName = mostRecentConfig.getName();
        }
        return fileName;
    }

    /**
     * Returns the default publish output location: an "html" folder next to
     * the configuration's associated file.
     *
     * @param configuration  the publish configuration
     * @return the default output folder.
     */
    public static File getDefaultPublishOuputLocation(final PublishConfiguration configuration)
    {
       // Throws NullPointerException if the associated file has no parent directory.
       return new File(configuration.getAssociatedFile().getParentFile(),  "html" ); //$NON-NLS-1$
    }


    /**
     * Returns the most <strong>appropriate</strong> default {@link PublishOptions.ImageFormat image format} for 
     * a given {@link PublishOptions.FigureCaptureMethod figure capture method} and {@link PublishOptions.FileFormat file format}.
     * 
     * @param captureMethod        the figure capture method
     * @param fileFormat           the file format (i.e. LaTeX, HTML, MS Word, etc.)
     * 
     * @return the most <strong>appropriate</strong> default {@link PublishOptions.ImageFormat image format}.
     */
    public static PublishOptions.ImageFormat getDefaultImageFormat(PublishOptions.FigureCaptureMethod captureMethod, PublishOptions.FileFormat fileFormat)
    {
        if (captureMethod == null)
        {
           throw new IllegalArgumentException("The figure capture method cannot be null.");
        }

        if (fileFormat == null)
        {
           throw new IllegalArgumentException("The file format cannot be null.");
        }

        // PNG for every combination except PRINT with LATEX, which gets EPSC2.
        PublishOptions.ImageFormat fDefaultFormat = PublishOptions.ImageFormat.PNG;
        if (captureMethod == PublishOptions.FigureCaptureMethod.PRINT &&
            fileFormat == PublishOptions.FileFormat.LATEX)
        {
           fDefaultFormat = PublishOptions.ImageFormat.EPSC2;
        }

        return fDefaultFormat;
    }
}
