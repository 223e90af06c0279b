/*
 * Holds the user's publish settings as bean fields with fixed defaults, and reports every change
 * through one shared PropertyChangeSupport, under the matching name constant. The constructor
 * builds a JIDE BeanProperty list for this instance from the publish properties XML stream, then
 * replaces each property's display name, category and description with looked-up text. The nested
 * enums define the output formats offered on each platform, the image formats, and the figure
 * capture methods with the image formats each one allows. Setting a capture method can also reset
 * the image format, so one call may fire two events. setBeanProperties copies values from another
 * instance by property name.
 */
package com.mathworks.mlwidgets.configeditor.data;

import com.jidesoft.grid.Property;
import com.jidesoft.introspector.BeanIntrospector;
import com.jidesoft.introspector.BeanProperty;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Represents the publish options available to the user.
 * 
 */
public class PublishOptions {

    /**
     * Stays null if introspection fails in createBeanProperties; otherwise filled once in the
     * constructor.
     */
    private List<BeanProperty> fBeanProperties;

    /**
     * Starts as HTML, which appears in both the Windows and other-platform format lists, so the
     * default is valid everywhere.
     */
    private FileFormat fOutputFileFormat = PlatformFormatSupport.getCrossPlatformDefaultOutputFormat();
    private File fStyleSheet;
    private File fOutputLocation;

    private ImageFormat fImageFormat = ImageFormat.DEFAULT;
    private FigureCaptureMethod fFigureCaptureMethod = FigureCaptureMethod.PRINT;
    private Boolean fUseNewFigure = true;
    private Integer fMaxWidth = -1;
    private Integer fMaxHeight = -1;
    private Boolean fShowCode = true;
    private Boolean fEvaluateCode = true;
    private Boolean fCatchError = true;
    private Boolean fCreateThumbnail = true;
    private Integer fMaxNumberOfOutputLines = -1;

    /**
     * Looked up once when the class is initialized; ImageFormat.DEFAULT uses this text as its
     * toString value, so DEFAULT shows localized text rather than a file extension.
     */
    public static final String DEFAULT_IMAGE_TYPE_TEXT = ConfigurationUtils.lookup("publish.imageFormat.default");

    /**
     * These names are passed to firePropertyChange by the setters, and the bean property names are
     * matched against strings of this kind in getBeanProperty.
     */
    public static final String OUTPUT_FILE_FORMAT = "outputFileFormat";
    public static final String STYLE_SHEET = "styleSheet";
    public static final String OUTPUT_LOCATION = "outputLocation";
    public static final String IMAGE_FORMAT = "imageFormat";
    public static final String FIGURE_CAPTURE_METHOD = "figureCaptureMethod";
    public static final String USE_NEW_FIGURE = "useNewFigure";
    public static final String MAX_WIDTH = "maxWidth";
    public static final String MAX_HEIGHT = "maxHeight";
    public static final String SHOW_CODE = "showCode";
    public static final String EVALUATE_CODE = "evaluateCode";
    public static final String CATCH_ERROR = "catchError";
    public static final String STOP_ON_ERROR = "stopOnError";
    public static final String CREATE_THUMBNAIL = "createThumbnail";
    public static final String MAX_NUMBER_OF_OUTPUT_LINES = "maxNumberOfOutputLines";
    public static final String CODE_TO_EVALUATE = "codeToEvaluate";

    /**
     * Declared after the other field initializers, but all initializers run before the constructor
     * body, so it exists before createBeanProperties and before any setter fires.
     */
    private PropertyChangeSupport fSupport = new PropertyChangeSupport(this);

    public PublishOptions() {
        createBeanProperties();
    }

    private void createBeanProperties() {
        // Only checked when assertions are enabled; guards against building the property list a
        // second time.
        assert fBeanProperties == null : "The bean properties have already been created.";
        try {
            // Passing this binds the created properties to this instance, so the list mirrors this
            // object's fields.
            fBeanProperties = new BeanIntrospector(PublishOptions.class,
                                                   ConfigurationUtils.getPublishPropertiesXMLInputStream()).createPropertyList(this);
            setBeanPropertyInternationalizableValues(fBeanProperties);
        } catch (IntrospectionException ie) {
            // The exception is logged and not rethrown, so construction completes with
            // fBeanProperties still null.
            Log.logException(ie);
        }
    }

    /**
     * The enum used to manage platform specific format support.
     *
     */
    private enum PlatformFormatSupport {
        WINDOWS(new FileFormat[] {
            FileFormat.HTML, FileFormat.XML, FileFormat.LATEX, FileFormat.WORD, FileFormat.POWER_POINT}),

        OTHER(new FileFormat[] {
            FileFormat.HTML, FileFormat.XML, FileFormat.LATEX});

        private FileFormat[] fFileFormats;

        PlatformFormatSupport(final FileFormat[] formats) {
            fFileFormats = formats;
        }

        public static FileFormat[] getSupportedOutputFormats() {
            // On Windows this returns all five FileFormat values; on other platforms it returns
            // three, leaving out WORD and POWER_POINT.
            return (PlatformInfo.isWindows()) ? WINDOWS.fFileFormats : OTHER.fFileFormats;
        }

        public static FileFormat getCrossPlatformDefaultOutputFormat() {
            return FileFormat.HTML;
        }
    }

    /**
     * The enum defining the available image formats.
     *
     */
    public enum ImageFormat {
        DEFAULT(DEFAULT_IMAGE_TYPE_TEXT),
        PNG("png"),
        JPG("jpeg"),
        BMP("bmp"),
        TIFF("tiff"),
        EPS("eps"),
        EPSC("epsc"),
        EPS2("eps2"),
        EPSC2("epsc2"),
        ILL("ill"),
        META("meta"),
        PDF("pdf");

        private String fFileExtension;

        private ImageFormat(final String fileExtensionFormat) {
            fFileExtension = fileExtensionFormat;
        }

        public String toString() {
            return fFileExtension;
        }

        /**
         * Passes DEFAULT's localized text as argument 0 and the actual format's text as argument 1
         * of the looked-up pattern; for PNG, argument 1 is "png".
         */
        public static String appendActualImageFormatToDefault(final ImageFormat actualFormat) {
            return MessageFormat.format(ConfigurationUtils.lookup("publish.options.defaultImageFormat"),
                                        DEFAULT.toString(), actualFormat.toString());
        }
    }

    /**
     * The enum used to define the available file formats.
     */
    public enum FileFormat {
        /**
         * The first value is the file extension and the second is the display text returned by
         * toString; for example, LATEX gives "latex" and shows as "LaTeX".
         */
        HTML("html", "HTML"),
        XML("xml", "XML"),
        LATEX("latex", "LaTeX"),
        WORD("doc", "Word"),
        POWER_POINT("ppt", "PowerPoint");

        private String fFileFormatExtension;
        private String fDisplayName;

        private FileFormat(final String fileExtension, final String displayName) {
            fFileFormatExtension = fileExtension;
            fDisplayName = displayName;
        }

        public String getFileExtension() {
            return fFileFormatExtension;
        }

        public String toString() {
            return fDisplayName;
        }

    }

    /**
     * Defines the available method of capturing figures.  The two available methods are GETFRAME and PRINT.
     * Each method has a list of supported image formats that can be used.
     *
     */
    public enum FigureCaptureMethod {
        /**
         * Both lists follow the ImageFormat declaration order, which setFigureCaptureMethod
         * depends on because it uses a binary search on these arrays.
         */
        GETFRAME(ImageFormat.DEFAULT, ImageFormat.PNG, ImageFormat.JPG,
                 ImageFormat.BMP, ImageFormat.TIFF),
        PRINT(ImageFormat.DEFAULT, ImageFormat.PNG, ImageFormat.JPG,
              ImageFormat.BMP, ImageFormat.TIFF, ImageFormat.EPS,
              ImageFormat.EPSC, ImageFormat.EPS2, ImageFormat.EPSC2,
              ImageFormat.ILL, ImageFormat.META, ImageFormat.PDF);

        private final ImageFormat[] fSupportedImageFormats;

        private FigureCaptureMethod(final ImageFormat... supportedImageTypes) {
            fSupportedImageFormats = supportedImageTypes;
        }

        public ImageFormat[] getSupportedImageTypes() {
            return fSupportedImageFormats;
        }

        public String toString() {
            // Lowercases the constant name, so GETFRAME displays as "getframe" and PRINT as
            // "print".
            return super.toString().toLowerCase();
        }
    }

    /**
     * Builds lookup keys from each property's own name and its category from the XML. For a
     * property named showCode, the display name comes from "publish.option.showCode" and the
     * description from "publish.option.description.showCode". The category key is built before the
     * category is overwritten, so this must run exactly once per property.
     */
    private static void setBeanPropertyInternationalizableValues(final Collection<BeanProperty> properties) {
        for (Property beanProp : properties) {
            beanProp.setDisplayName(ConfigurationUtils.lookup("publish.option." + beanProp.getName()));
            beanProp.setCategory(ConfigurationUtils.lookup("publish.category." + beanProp.getCategory()));
            beanProp.setDescription(ConfigurationUtils.lookup("publish.option.description." + beanProp.getName()));
        }
    }

    /**
     * Does a linear scan and returns the first property whose name matches exactly; it returns
     * null when none matches.
     */
    public BeanProperty getBeanProperty(final String name) {
        BeanProperty toReturn = null;
        for (BeanProperty beanProp : fBeanProperties) {
            if (beanProp.getName().equals(name)) {
                toReturn = beanProp;
                break;
            }
        }
        return toReturn;
    }

    /**
     * For each property of the other instance, looks up the property with the same name in this
     * instance and copies the value into it. This depends on both instances having been built from
     * the same descriptor.
     */
    public void setBeanProperties(final PublishOptions publishOptionsIn) {
        for (Property property : publishOptionsIn.getBeanProperties()) {
            getBeanProperty(property.getName()).setValue(property.getValue());
        }
    }

    public PropertyChangeSupport getSupport() {
        return fSupport;
    }

    public static FileFormat[] getSupportedOutputFormats() {
        return PlatformFormatSupport.getSupportedOutputFormats();
    }

    public FileFormat getOutputFileFormat() {
        return fOutputFileFormat;
    }

    public void setOutputFileFormat(final FileFormat outputFileFormat) {
        // Every setter captures the old value first, so the event carries the old and new values.
        // PropertyChangeSupport sends no event when both are equal and non-null.
        final FileFormat previousValue = fOutputFileFormat;
        fOutputFileFormat = outputFileFormat;
        getSupport().firePropertyChange(OUTPUT_FILE_FORMAT, previousValue, outputFileFormat);
    }

    public File getStyleSheet() {
        return fStyleSheet;
    }

    public void setStyleSheet(File styleSheet) {
        final File previousValue = fStyleSheet;
        fStyleSheet = styleSheet;
        getSupport().firePropertyChange(STYLE_SHEET, previousValue, styleSheet);
    }

    public File getOutputLocation() {
        return fOutputLocation;
    }

    public void setOutputLocation(File outputLocation) {
        final File previousValue = fOutputLocation;
        fOutputLocation = outputLocation;
        getSupport().firePropertyChange(OUTPUT_LOCATION, previousValue, fOutputLocation);
    }

    public ImageFormat getImageFormat() {
        return fImageFormat;
    }

    public void setImageFormat(ImageFormat imageFormat) {
        final ImageFormat previousValue = fImageFormat;
        fImageFormat = imageFormat;
        getSupport().firePropertyChange(IMAGE_FORMAT, previousValue, fImageFormat);
    }

    public FigureCaptureMethod getFigureCaptureMethod() {
        return fFigureCaptureMethod;
    }

    public void setFigureCaptureMethod(FigureCaptureMethod figureCaptureMethod) {
        final FigureCaptureMethod previousValue = fFigureCaptureMethod;
        fFigureCaptureMethod = figureCaptureMethod;
        // The capture-method event fires before any image format reset, so listeners see the
        // method change before a possible format change.
        getSupport().firePropertyChange(FIGURE_CAPTURE_METHOD, previousValue, fFigureCaptureMethod);

        // Reset the image format if the new capture method does not support it.
        if (Arrays.binarySearch(fFigureCaptureMethod.getSupportedImageTypes(),
                                getImageFormat()) < 0) {
            // DEFAULT is in both capture methods' lists, so the reset always leaves a supported
            // format.
            setImageFormat(ImageFormat.DEFAULT);
        }
    }

    public Boolean getUseNewFigure() {
        return fUseNewFigure;
    }

    public void setUseNewFigure(Boolean useNewFigure) {
        final Boolean previousValue = fUseNewFigure;
        fUseNewFigure = useNewFigure;
        getSupport().firePropertyChange(USE_NEW_FIGURE, previousValue, fUseNewFigure);
    }

    public Integer getMaxWidth() {
        return fMaxWidth;
    }

    public void setMaxWidth(Integer maxWidth) {
        final Integer previousValue = fMaxWidth;
        fMaxWidth = maxWidth;
        getSupport().firePropertyChange(MAX_WIDTH, previousValue, fMaxWidth);
    }

    public Integer getMaxHeight() {
        return fMaxHeight;
    }

    public void setMaxHeight(Integer maxHeight) {
        final Integer previousValue = fMaxHeight;
        fMaxHeight = maxHeight;
        getSupport().firePropertyChange(MAX_HEIGHT, previousValue, fMaxHeight);
    }

    public Boolean getShowCode() {
        return fShowCode;
    }

    public void setShowCode(Boolean showCode) {
        final Boolean previousValue = fShowCode;
        fShowCode = showCode;
        getSupport().firePropertyChange(SHOW_CODE, previousValue, fShowCode);
    }

    public Boolean getEvaluateCode() {
        return fEvaluateCode;
    }

    public void setEvaluateCode(Boolean evaluateCode) {
        final Boolean previousValue = fEvaluateCode;
        fEvaluateCode = evaluateCode;
        getSupport().firePropertyChange(EVALUATE_CODE, previousValue, fEvaluateCode);
    }

    public Boolean getCatchError() {
        return fCatchError;
    }

    public void setCatchError(Boolean catchError) {
        final Boolean previousValue = fCatchError;
        fCatchError = catchError;
        getSupport().firePropertyChange(CATCH_ERROR, previousValue, fCatchError);
    }

    public Boolean getCreateThumbnail() {
        return fCreateThumbnail;
    }

    public void setCreateThumbnail(Boolean createThumbnail) {
        final Boolean previousValue = fCreateThumbnail;
        fCreateThumbnail = createThumbnail;
        getSupport().firePropertyChange(CREATE_THUMBNAIL, previousValue, fCreateThumbnail);
    }

    public Integer getMaxNumberOfOutputLines() {
        return fMaxNumberOfOutputLines;
    }

    public void setMaxNumberOfOutputLines(Integer maxNumberOfOutputLines) {
        final Integer previousValue = fMaxNumberOfOutputLines;
        fMaxNumberOfOutputLines = maxNumberOfOutputLines;
        getSupport().firePropertyChange(MAX_NUMBER_OF_OUTPUT_LINES, previousValue, fMaxNumberOfOutputLines);
    }

    public Collection<BeanProperty> getBeanProperties() {
        // Returns a read-only view, so callers can change property values but cannot add or remove
        // properties.
        return Collections.unmodifiableCollection(fBeanProperties);
    }

    /**
     * Adds a PropertyChangeListener to the listener list.
     * The listener will be notified of property changes.
     * @param listener  The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        // Events from every setter above reach this listener, including the extra image format
        // event that setFigureCaptureMethod can trigger.
        getSupport().addPropertyChangeListener(listener);
    }
    
    /**
     * Removes a PropertyChangeListener from the listener list.
     * @param listener  the PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        // The listener stops receiving events fired by the setters after it is removed.
        getSupport().removePropertyChangeListener(listener);
    }
}
