package com.mathworks.mlwidgets.configeditor.data;

import com.jidesoft.grid.Property;
import com.jidesoft.introspector.BeanIntrospector;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * This class manages the one set of publish options.  It provides basic getter
 * and setter methods for the various types of publish options.  In addition
 * the enums in this class represent the allowed enumeration values on the
 * publish options beans.
 */
public class PublishOptions {
    /**
     * The java bean properties describing these publish options.
     */
    private List<Property> fBeanProperties;
    /**
     * HTML is the starting format because every platform lists it as a supported output format.
     */
    private FileFormat fOutputFileFormat = PlatformFormatSupport.getCrossPlatformDefaultOutputFormat();
    private File fStyleSheet;
    private File fOutputLocation;
    private ImageFormat fImageFormat = ImageFormat.DEFAULT;
    private FigureCaptureMethod fFigureCaptureMethod = FigureCaptureMethod.ENTIREGUIWINDOW;
    private Boolean fUseNewFigure = Boolean.TRUE;
    /**
     * -1 is the starting value for the size and line-count limits. The setters pass any Integer
     * through unchecked.
     */
    private Integer fMaxWidth = -1;
    private Integer fMaxHeight = -1; 
    private Boolean fShowCode = Boolean.TRUE;
    private Boolean fEvaluateCode = Boolean.TRUE;
    private Boolean fCatchError = Boolean.TRUE;
    private Boolean fCreateThumbnail = Boolean.TRUE;
    private Integer fMaxNumberOfOutputLines = -1;

    // The names referenced here should match their respective java bean names.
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
    public static final String DEFAULT_IMAGE_TYPE = "default";

    private PropertyChangeSupport fSupport = new PropertyChangeSupport(this);

    public PublishOptions() {
        // Create and initialize the java bean properties.
        createBeanProperties();
    }

    /**
     * Creates the bean properties from the publish properties XML description.
     */
    private void createBeanProperties() {
        // Bean properties are built only once per instance, from the constructor; a second call
        // would replace the list that the property editors already hold.
        assert fBeanProperties == null : "The bean properties have already been created.";
        try {
            // The introspector reads the publish properties XML and binds each property to this
            // instance, so the property names must match the getter and setter names and the name
            // constants below.
            fBeanProperties =
                new BeanIntrospector(PublishOptions.class,
                                     ConfigurationUtils.getPublishPropertiesXMLInputStream()
                ).createPropertyList(this);
            setPropertyInternationalizableValues(fBeanProperties);
        } catch (IntrospectionException e) {
            // On failure the error is only logged and fBeanProperties stays null, so getProperty,
            // setBeanProperties and getBeanProperties cannot be used on this instance.
            Log.logException(e);
        }
    }

    /**
     * Replaces each property's display name, category and description with localized text. Keys
     * are built from the bean name, for example "publish.option.maxWidth" and
     * "publish.option.description.maxWidth".
     */
    private static void setPropertyInternationalizableValues(Collection<Property> beanProperties)
    {
        for (Property property : beanProperties) {
            property.setDisplayName(ConfigurationUtils.lookup("publish.option." + property.getName()));
            // The category read here is the raw key from the XML, and it is replaced by its
            // localized text. Running this twice on the same properties would look up an already
            // translated value.
            property.setCategory(ConfigurationUtils.lookup("publish.category." + property.getCategory()));
            property.setDescription(ConfigurationUtils.lookup("publish.option.description." + property.getName()));
        }
    }

    /**
     * Linear search by bean name. Returns null when no property has that name.
     */
    public Property getProperty(String id) {
        Property result = null;
        for (Property beanProperty : fBeanProperties) {
            if (beanProperty.getName().equals(id)) {
                result = beanProperty;
                break;
            }
        }
        return result;
    }

    /**
     * The property of the given name as a bean property, or null.
     */
    public com.jidesoft.introspector.BeanProperty getBeanProperty(String name) {
        return (com.jidesoft.introspector.BeanProperty) getProperty(name);
    }

    /**
     * Set all properties to the values in the passed in PublishOptions.
     */
    public void setBeanProperties(PublishOptions pPublishOptionsUpdate) {
        // Copies values by property name, one at a time. Each setValue goes through the bean
        // setter, so listeners fire and the image format correction runs as the values arrive.
        for (Property bpup : pPublishOptionsUpdate.getBeanProperties()) {
            getProperty(bpup.getName()).
                setValue(bpup.getValue());
        }
    }

    public PropertyChangeSupport getSupport() {
        return fSupport;
    }

    /**
     * Get the allowed output formats for the current publish platform.
     * @return the allowed output formats for the current publish platform.
     */
    public static FileFormat[] getSupportedOutputFormats() {
        return PlatformFormatSupport.getSupportedOutputFormats();
    }

    /**
     * The result is the capture method's image types, filtered by the output format. The order of
     * that list is kept, which correctImageFormatIfNecessary depends on.
     */
    public ImageFormat[] getSupportedImageFormats() {
        if (fOutputFileFormat == null) {
            throw new IllegalStateException(
                "Output file format should not be null when getSupportedImageFormats is called."
            );
        }
        if (fFigureCaptureMethod == null) {
            throw new IllegalStateException(
                "Figure capture method should not be null when getSupportedImageFormats is called."
            );
        }
        // Example: PDF output with GETFRAME capture gives {DEFAULT, JPG, BMP}.
        return fOutputFileFormat.limitImageTypes(fFigureCaptureMethod.getSupportedImageTypes());
    }

    public FileFormat getOutputFileFormat() {
        return fOutputFileFormat;
    }

    /**
     * The output format change event fires before the image format is corrected, so listeners see
     * the format change first and then any reset to DEFAULT.
     */
    public void setOutputFileFormat(final FileFormat pOutputFileFormat) {
        final FileFormat oldOutputFileFormat = fOutputFileFormat;
        fOutputFileFormat = pOutputFileFormat;
        // PropertyChangeSupport sends no event when the old and new values are equal and non-null.
        getSupport().firePropertyChange(OUTPUT_FILE_FORMAT,
                                        oldOutputFileFormat,
                                        pOutputFileFormat);
        correctImageFormatIfNecessary();
    }

    public File getStyleSheet() {
        return fStyleSheet;
    }

    public void setStyleSheet(final File pStyleSheet) {
        final File oldStyleSheet = fStyleSheet;
        fStyleSheet = pStyleSheet;
        getSupport().firePropertyChange(STYLE_SHEET,
                                        oldStyleSheet,
                                        pStyleSheet);
    }

    public File getOutputLocation() {
        return fOutputLocation;
    }

    public void setOutputLocation(final File pOutputLocation) {
        final File oldOutputLocation = fOutputLocation;
        fOutputLocation = pOutputLocation;
        getSupport().firePropertyChange(
            OUTPUT_LOCATION,
            oldOutputLocation,
            pOutputLocation
        );
    }

    public ImageFormat getImageFormat() {
        return fImageFormat;
    }

    public void setImageFormat(final ImageFormat pImageFormat){
        final ImageFormat oldImageFormat =  fImageFormat;
        fImageFormat = pImageFormat;
        getSupport().firePropertyChange(IMAGE_FORMAT, oldImageFormat, pImageFormat);
    }

    public FigureCaptureMethod getFigureCaptureMethod() {
        return fFigureCaptureMethod;
    }

    /**
     * Changing the capture method can leave the current image format unsupported, so the
     * correction runs after the event.
     */
    public void setFigureCaptureMethod(final FigureCaptureMethod pFigureCaptureMethod) {
        final FigureCaptureMethod oldFigureCaptureMethod =  fFigureCaptureMethod;
        fFigureCaptureMethod = pFigureCaptureMethod;
        getSupport().firePropertyChange(
            FIGURE_CAPTURE_METHOD,
            oldFigureCaptureMethod,
            pFigureCaptureMethod
        );
        correctImageFormatIfNecessary();
    }

    public Boolean getUseNewFigure() {
        return fUseNewFigure;
    }

    public void setUseNewFigure(final Boolean pUseNewFigure){
        final Boolean oldUseNewFigure =  fUseNewFigure;
        fUseNewFigure = pUseNewFigure;
        getSupport().firePropertyChange(
            USE_NEW_FIGURE,
            oldUseNewFigure,
            pUseNewFigure
        );
    }

    public Integer getMaxWidth() {
        return fMaxWidth;
    }

    public void setMaxWidth(final Integer pMaxWidth){
        final Integer oldMaxWidth =  fMaxWidth;
        fMaxWidth = pMaxWidth;
        getSupport().firePropertyChange(MAX_WIDTH,
                                        oldMaxWidth,
                                        fMaxWidth);
    }

    public Integer getMaxHeight() {
        return fMaxHeight;
    }

    public void setMaxHeight(final Integer pMaxHeight){
        final Integer oldMaxHeight =  fMaxHeight;
        fMaxHeight = pMaxHeight;
        getSupport().firePropertyChange(MAX_HEIGHT,
                                        oldMaxHeight,
                                        fMaxHeight);
    }

    public Boolean getShowCode() {
        return fShowCode;
    }

    public void setShowCode(final Boolean pShowCode){
        final Boolean oldShowCode =  fShowCode;
        fShowCode = pShowCode;
        getSupport().firePropertyChange(SHOW_CODE,
                                        oldShowCode,
                                        fShowCode);
    }

    public Boolean getEvaluateCode() {
        return fEvaluateCode;
    }

    public void setEvaluateCode(final Boolean pEvaluateCode){
        final Boolean oldEvaluateCode =  fEvaluateCode;
        fEvaluateCode = pEvaluateCode;
        getSupport().firePropertyChange(EVALUATE_CODE,
                                        oldEvaluateCode,
                                        fEvaluateCode);
    }

    public Boolean getCatchError() {
        return fCatchError;
    }

    public void setCatchError(final Boolean pCatchError){
        final Boolean oldCatchError =  fCatchError;
        fCatchError = pCatchError;
        getSupport().firePropertyChange(CATCH_ERROR,
                                        oldCatchError,
                                        fCatchError);
    }

    public Boolean getCreateThumbnail() {
        return fCreateThumbnail;
    }

    public void setCreateThumbnail(final Boolean pCreateThumbnail){
        final Boolean oldCreateThumbnail = fCreateThumbnail;
        fCreateThumbnail = pCreateThumbnail;
        getSupport().firePropertyChange(CREATE_THUMBNAIL,
                                        oldCreateThumbnail,
                                        fCreateThumbnail);
    }

    public Integer getMaxNumberOfOutputLines() {
        return fMaxNumberOfOutputLines;
    }

    public void setMaxNumberOfOutputLines(final Integer pMaxNumberOfOutputLines){
        final Integer oldMaxNumberOfOutputLines = fMaxNumberOfOutputLines;
        fMaxNumberOfOutputLines = pMaxNumberOfOutputLines;
        getSupport().firePropertyChange(MAX_NUMBER_OF_OUTPUT_LINES,
                                        oldMaxNumberOfOutputLines,
                                        fMaxNumberOfOutputLines);
    }

    public Collection<Property> getBeanProperties() {
        return Collections.unmodifiableCollection(fBeanProperties);
    }

    public void addPropertyChangeListener(final PropertyChangeListener pPropertyChangeListener) {
        getSupport().addPropertyChangeListener(pPropertyChangeListener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener pPropertyChangeListener) {
        getSupport().removePropertyChangeListener(pPropertyChangeListener);
    }

    /**
     * The FileFormat enumeration provides helper methods to get an appropriate
     * file extension and to look up an instance of the enumeration when given
     * that particular file extension.
     */
    public enum FileFormat {
        HTML("html", "HTML"),
        XML("xml", "XML"),
        LATEX("latex", "LaTeX"),
        WORD("doc", "Word"),
        POWER_POINT("ppt", "PowerPoint"),
        PDF("pdf", "PDF") {
            // PDF output keeps only BMP, JPG and DEFAULT images, and keeps them in the order they
            // were passed in.
            protected ImageFormat[] limitImageTypes(final ImageFormat[] pImageFormats) {
                List<ImageFormat> resultList = new ArrayList<ImageFormat>();
                for (ImageFormat lImageFormat : pImageFormats) {
                    if (lImageFormat == ImageFormat.BMP ||
                        lImageFormat == ImageFormat.JPG ||
                        lImageFormat == ImageFormat.DEFAULT) {
                        resultList.add(lImageFormat);
                    }
                }
                return resultList.toArray(new ImageFormat[resultList.size()]);
            }
        };

        private String fFileFormatExtension;
        private String fDisplayName;

        FileFormat(final String pFileFormatExtension,
                   final String pDisplayName) {
            fFileFormatExtension = pFileFormatExtension;
            fDisplayName = pDisplayName;
        }

        /**
         * Get the file extension associated with the current output format.
         * @return the file extension associated with the current output file
         *         format. Ex - return "html" or "pdf".
         */
        public String getFileExtension() {
            return fFileFormatExtension;
        }

        /**
         * Look up an instance of FileFormat from the given file extension.
         * @param pFileExtension the file extension in string form.  Ex. "html".
         * @return a representation of the FileFormat.  If no such file format
         *         exists for the passed in file extension then an
         *         IllegalArgumentException will be thrown.
         */
        public static FileFormat lookupFromFileExtension(final String pFileExtension) {
            // Matching is exact and case-sensitive on the extension, for example "doc" gives WORD.
            // Any other string throws.
            for (FileFormat lCurrentFileFormat : values()) {
                if (lCurrentFileFormat.getFileExtension().equals(pFileExtension)) {
                    return lCurrentFileFormat;
                }
            }
            throw new IllegalArgumentException("No FileFormat exists for: " + pFileExtension);
        }

        /**
         * This method is provided so that the FileFormat can immediately filter out
         * image types which are not supported with specified OutputFormat.
         * @param pImageFormats the current set of image formats that are allowed
         * @return a subset of the image formats.
         */
        protected ImageFormat[] limitImageTypes(final ImageFormat[] pImageFormats){
            return pImageFormats;
        }

        /**
         * Return the String representation of this enumeration.
         * @return the string representation of this format.
         */
        public String toString(){
            return fDisplayName;
        }
    }

    /**
     * Chooses the output formats offered by the platform. Word and PowerPoint output is offered
     * only on Windows.
     */
    private enum PlatformFormatSupport {
        WINDOWS(new FileFormat[] {FileFormat.HTML,
                                  FileFormat.XML,
                                  FileFormat.LATEX,
                                  FileFormat.WORD,
                                  FileFormat.POWER_POINT,
                                  FileFormat.PDF}),
        OTHER(new FileFormat[] {FileFormat.HTML,
                                FileFormat.XML,
                                FileFormat.LATEX,
                                FileFormat.PDF});

        private FileFormat[] fFileFormats;

        PlatformFormatSupport(final FileFormat[] pFileFormats) {
            fFileFormats = pFileFormats;
        }

        public static FileFormat[] getSupportedOutputFormats() {
            // The returned array is the shared array held by the enum constant.
            return PlatformInfo.isWindows() ? WINDOWS.fFileFormats : OTHER.fFileFormats;
        }

        public static FileFormat getCrossPlatformDefaultOutputFormat() {
            return FileFormat.HTML;
        }
    }

    /**
     * Image formats available for published figures.
     */
    public enum ImageFormat {
        /**
         * Declaration order defines the ordinal order. correctImageFormatIfNecessary uses
         * binarySearch, which compares by ordinal, so every supported-format list must stay in
         * this order.
         */
        DEFAULT(DEFAULT_IMAGE_TYPE),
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

        ImageFormat(final String pFileExtension) {
            fFileExtension = pFileExtension;
        }

        /**
         * Unlike FileFormat, toString gives the extension string, so it round-trips through
         * lookupFromFileExtension. JPG maps to "jpeg", not "jpg".
         */
        public String toString(){
            return getFileExtension();
        }

        /**
         * Get the String equivalent of the current image format.
         * @return the String equivalent of the current image format.
         */
        public String getFileExtension() {
            return fFileExtension;
        }        

        /**
         * Look up an instance of this ImageFormat enum.
         * @param pFileExtension the String matching some image format.
         * @return A representation of the ImageFormat enum.
         */
        public static ImageFormat lookupFromFileExtension(final String pFileExtension) {
            for (ImageFormat lImageFormat : values()) {
                if (lImageFormat.getFileExtension().equals(pFileExtension)) {
                    return lImageFormat;
                }
            }
            throw new IllegalArgumentException("No FileFormat exists for: " + pFileExtension);
        }

        /**
         * Return localized display text for the default type.
         * @param pDefaultImageFormats the image format(s) the option will
         *                     default to if the user selects default.
         * @return the localized text.
         */
        public static String getDefaultImageDisplayText(ImageFormat... pDefaultImageFormats) {
            // Rejects a null or empty argument with IllegalArgumentException before any text is
            // built.
            Validate.isTrue(pDefaultImageFormats != null && pDefaultImageFormats.length >= 1,
                            "At least one default format must be supplied."
            );
            String defaultText = "";
            // Joins the extensions with "/". For example, (PNG, JPG) gives "png/jpeg", and a
            // single PNG gives "png".
            for (int i = 0; i != pDefaultImageFormats.length; i++) {
                defaultText += pDefaultImageFormats[i].toString();
                if (i < (pDefaultImageFormats.length - 1)) {
                    defaultText += "/";
                }
            }
            // The localized pattern gets the localized word for "default" as argument 0 and the
            // joined list as argument 1.
            return MessageFormat.format(
                ConfigurationUtils.lookup("publish.options.defaultImageFormat"),
                ConfigurationUtils.lookup("publish.imageFormat.default"),
                defaultText
            );
        }
    }

    /**
     * Options for determining the type of action to take on a figure when
     * it is publishing images.  
     */
    public enum FigureCaptureMethod {
        /**
         * Each list starts with DEFAULT and follows ImageFormat declaration order, which the
         * binary search in correctImageFormatIfNecessary requires. PRINT is the only method
         * offering vector and PDF image types.
         */
        GETFRAME("getframe", ImageFormat.DEFAULT, ImageFormat.PNG, ImageFormat.JPG, ImageFormat.BMP, ImageFormat.TIFF),
        PRINT("print", ImageFormat.DEFAULT, ImageFormat.PNG, ImageFormat.JPG, ImageFormat.BMP, ImageFormat.TIFF, ImageFormat.EPS, ImageFormat.EPSC, ImageFormat.EPS2, ImageFormat.EPSC2, ImageFormat.ILL, ImageFormat.META, ImageFormat.PDF),
        ENTIREGUIWINDOW("entireGUIWindow", ImageFormat.DEFAULT, ImageFormat.PNG, ImageFormat.JPG, ImageFormat.BMP, ImageFormat.TIFF),
        ENTIREFIGUREWINDOW("entireFigureWindow", ImageFormat.DEFAULT, ImageFormat.PNG, ImageFormat.JPG, ImageFormat.BMP, ImageFormat.TIFF);

        private final ImageFormat[] fSupportedImageFormats;
        private String fFunctionName;

        /**
         * The varargs array is stored as given and returned by getSupportedImageTypes.
         */
        FigureCaptureMethod(String pFunctionName, ImageFormat... pSupportedImageFormats) {
            fFunctionName = pFunctionName;
            fSupportedImageFormats = pSupportedImageFormats;
        }

        private ImageFormat[] getSupportedImageTypes() {
            return fSupportedImageFormats;
        }

        public String getFunctionName() {
            return fFunctionName;
        }

        /**
         * Look up an instance of this FigureCaptureMethod.
         * @param pFunctionName the function name which will identify the FigureCaptureMethod enum.
         * @return A representation of the FigureCaptureMethod enum.
         */
        public static FigureCaptureMethod lookupFromFunctionName(String pFunctionName) {
            // Matching is on the exact function name, for example "entireGUIWindow" gives
            // ENTIREGUIWINDOW. Any other name throws.
            for (FigureCaptureMethod lFigureCaptureMethod : values()) {
                if (lFigureCaptureMethod.getFunctionName().equals(pFunctionName)) {
                    return lFigureCaptureMethod;
                }
            }
            throw new IllegalArgumentException("No FigureCaptureMethod exists for: " + pFunctionName);
        }

        /**
         * Return the function name associated with this figure capture method.
         * @return the function name associated with this figure capture method.
         */
        public String toString(){
            return getFunctionName();
        }
    }

    /**
     * Called after the output format or capture method changes, so the image format stays within
     * getSupportedImageFormats. DEFAULT is in every list, so after the reset the format is always
     * supported.
     */
    private void correctImageFormatIfNecessary() {
        // If the image format no longer matches, reset it to default.
        if(Arrays.binarySearch(getSupportedImageFormats(), getImageFormat()) < 0){
            setImageFormat(ImageFormat.DEFAULT);
        }
    }
}
