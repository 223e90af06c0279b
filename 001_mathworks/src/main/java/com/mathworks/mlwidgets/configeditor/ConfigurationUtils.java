package com.mathworks.mlwidgets.configeditor;

import com.mathworks.fileutils.MatlabPath;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mlwidgets.configeditor.data.PublishOptions.FigureCaptureMethod;
import com.mathworks.mlwidgets.configeditor.data.PublishOptions.FileFormat;
import com.mathworks.mlwidgets.configeditor.data.PublishOptions.ImageFormat;
import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;

import java.io.File;
import java.io.InputStream;
import java.util.ResourceBundle;

/**
 * Static class used to hold static utility methods.
 */
public final class ConfigurationUtils {
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle(ConfigurationUtils.class.getPackage().getName() + ".resources.RES_Config_Editor");
    /**
     * Created lazily and shared by all callers; the synchronized getters guard creation.
     */
    private static MJFileChooserPerPlatform sFileChooser;

    // Do not construct
    private ConfigurationUtils() { }

    public static String lookup(final String lookup) {
        return BUNDLE.getString(lookup);
    }

    public static synchronized MJFileChooserPerPlatform getFileChooser() {
        if (sFileChooser == null) {
            sFileChooser = new MJFileChooserPerPlatform();
            sFileChooser.addChoosableFileFilter(MatlabProductFileExtensionFilter.getMatlabCodeFileFilter());
            // Only MATLAB code files can be picked, and a chosen file must exist.
            sFileChooser.setAcceptAllFileFilterUsed(false);
            sFileChooser.setFileMustExist(true);
        }
        return sFileChooser;
    }

    /**
     * Changes the shared chooser's directory, which affects every later caller.
     */
    public static synchronized MJFileChooserPerPlatform getFileChooser(final File currentDirectory) {
        getFileChooser();
        sFileChooser.setCurrentDirectory(currentDirectory);
        // The directory is also set as the selected file so the chooser opens on it.
        sFileChooser.setSelectedFile(currentDirectory);
        return sFileChooser;
    }


    /**
     * Provides access to the "publish_properties.xml" file.
     *
     * @return an InputStream providing access to the "publish_properties.xml" file.
        */
    public static InputStream getPublishPropertiesXMLInputStream() {
        // Resolved relative to this class's package; returns null if the resource is missing.
        return ConfigurationUtils.class.getResourceAsStream("resources/publish_properties.xml");
    }

    /**
     * <p>
     * Generate a default MATLAB expression for a file.
     *
     * @param file The file having the expression created.
     * @return The expression set to run on selected file.
     */
    public static String generateDefaultMatlabExpression(final File file) {
        // Prefixes the localized example text to the qualified function or method name derived
        // from the file.
        return ConfigurationUtils.lookup("configuration.example") + MatlabPath.getQualifiedFunctionOrMethodName(file);
    }


    /**
     * Returns the Name of the most recently selected configuration for this file. If there are no
     * configurations for this file, <code>fileConfigurationFile.getName()</code> is returned.
     *
     * @param fileConfigurationFile The file to check.
     * @return The name of the most recently selected configuration for this file.
     */
    public static String getConfigurationNameOrFileName(
            final File fileConfigurationFile, final AbstractFileConfiguration.Type<?> type) {
        // Falls back to the file name when there is no recent or default configuration.
        String configName = fileConfigurationFile.getName();
        final AbstractFileConfiguration mostRecentlyActionedConfigForFile =
                ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(
                        fileConfigurationFile, type, false, false);
        if (mostRecentlyActionedConfigForFile != null) {
            configName = mostRecentlyActionedConfigForFile.getName();
        }
        return configName;
    }

    /**
     * <p>
     * Return the default output location for a publish configuration. By default this is an
     * "html" subdirectory in the directory containing the configuration's file.
     *
     * @param publishConfiguration The publish configuration.
     * @return The default output location.
     */
    public static File getDefaultPublishOuputLocation(final PublishConfiguration publishConfiguration) {
        // Throws NullPointerException when the associated file has no parent directory.
        return new File(publishConfiguration.getAssociatedFile().getParentFile() , "html");
    }

    /**
     * Returns the default image format to use given the input figure capture method and file format.
     * @param figureCaptureMethod The figure capture method to be used.
     * @param fileFormat The file format to be used.
     * @return The default image format to use given the input figure capture method and file format.
     */
    public static ImageFormat[] getDefaultImageFormat(final FigureCaptureMethod figureCaptureMethod,
                                                     final FileFormat fileFormat) {
        if (figureCaptureMethod == null) {
            throw new IllegalArgumentException("The figure capture method cannot be null.");
        }
        if (fileFormat == null) {
            throw new IllegalArgumentException("The file format cannot be null.");
        }

        final ImageFormat[] defaultImageFormats;
        // LaTeX output with whole-window capture offers EPSC2 first, then PNG; LaTeX with PRINT
        // offers EPSC2 only.
        if (fileFormat == FileFormat.LATEX &&
        	figureCaptureMethod == FigureCaptureMethod.ENTIREGUIWINDOW) {
            defaultImageFormats = new ImageFormat[] { ImageFormat.EPSC2,
            										  ImageFormat.PNG };
        } else if (fileFormat == FileFormat.LATEX &&
		     		   figureCaptureMethod == FigureCaptureMethod.PRINT) {
            defaultImageFormats = new ImageFormat[] { ImageFormat.EPSC2 };
        } else if (fileFormat == FileFormat.PDF) {
            defaultImageFormats = new ImageFormat[] { ImageFormat.BMP };
        } else {
            defaultImageFormats = new ImageFormat[] { ImageFormat.PNG };
        }

        // Returns a new array on each call with at least one entry, so callers may change it.
        return defaultImageFormats;
    }
}
