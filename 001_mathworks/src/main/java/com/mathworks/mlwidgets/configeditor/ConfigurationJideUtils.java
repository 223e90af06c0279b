/*
 * Registers JIDE object converters so the Configuration Editor can turn publish option values into
 * display strings and back. initConverters registers each converter under a ConverterContext named
 * by that converter's CONTEXT constant, and a static flag makes later calls do nothing. The
 * enum-like option converters extend CustomEnumConverter, which gives JIDE a fixed list of values
 * and their String.valueOf text. Each subclass maps single values to and from a function name or
 * file extension. ImageFormatWithDefaultSupportConverter adds a DEFAULT entry shown as computed
 * text and passes every other value to an ImageFormatConverter.
 */
package com.mathworks.mlwidgets.configeditor;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.DefaultObjectConverter;
import com.jidesoft.converter.EnumConverter;
import com.jidesoft.converter.IntegerConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.mathworks.mlwidgets.configeditor.data.PublishOptions;
import com.mathworks.mlwidgets.configeditor.data.PublishOptions.ImageFormat;
import com.mathworks.util.ArrayUtils;

/**
 * Static utilities supporting JIDE components in the Configuration Editor.
 */
public class ConfigurationJideUtils {

    /**
     * Set only after all five registrations, so an exception partway through leaves it false and
     * the next call repeats every registration.
     */
    private static boolean sConvertersInited = false;

    // Do not construct
    private ConfigurationJideUtils() { }
    
    /**
     * Used to register converters that will convert between string representations
     * of objects to their actual values.
     */
    public static void initConverters() {
        if (!sConvertersInited) {
        	// Each converter is tied to its own context name, so it applies where an editor asks
        	// for that context.
        	ObjectConverterManager.registerConverter(Boolean.class,
        			new BooleanConverter(),
        			new ConverterContext(BooleanConverter.CONTEXT));
        	ObjectConverterManager.registerConverter(Integer.class,
        			new IntegerWithInfinityConverter(),
        			new ConverterContext(IntegerWithInfinityConverter.CONTEXT));
        	ObjectConverterManager.registerConverter(PublishOptions.FigureCaptureMethod.class,
        			new FigureCaptureMethodConverter(),
        			new ConverterContext(FigureCaptureMethodConverter.CONTEXT));
        	ObjectConverterManager.registerConverter(PublishOptions.FileFormat.class,
        			new FileFormatConverter(),
        			new ConverterContext(FileFormatConverter.CONTEXT));
        	ObjectConverterManager.registerConverter(PublishOptions.ImageFormat.class,
        			new ImageFormatConverter(),
        			new ConverterContext(ImageFormatConverter.CONTEXT));
            
            sConvertersInited = true;
        }
    }
    
    /**
     * Converter used to present Booleans in a user-friendly format.
     */
    public static class BooleanConverter extends DefaultObjectConverter {
        public static final String CONTEXT = "matlabBoolean";
        
        public Object fromString(final String s, final ConverterContext context) {
            // Boolean.valueOf gives true only for "true" in any letter case, and every other
            // string, null included, gives false.
            return Boolean.valueOf(s);
        }

        public String toString(final Object value, final ConverterContext context) {
            // A null value throws NullPointerException here.
            return value.toString();
        }
    }
    
    /**
     * Converter used to support infinite option on integer values. If the option equals Inf, this
     * is always converted to <code>-1</code>.
     */
    public static class IntegerWithInfinityConverter extends IntegerConverter {
        public static final String CONTEXT = "integerWithInfinity";
        
        @Override
        public Object fromString(final String s, ConverterContext context) {
	        // Any text containing "inf" in any case, such as "Inf" or "-inf", maps to -1, and
	        // other text goes to the integer parser.
	        final Object value = s.toLowerCase().contains("inf") ? Integer.valueOf(-1)
	        		                                             : super.fromString(s, context);
	        // -1 stands for infinity, so a null parse result or any negative number also becomes
	        // -1; e.g. "-5" becomes -1 and "12" stays 12.
	        return value == null || (value instanceof Integer && ((Integer) value) < 0) ?
	        		                                              Integer.valueOf(-1) : value;
        }

        @Override
        public String toString(final Object value, final ConverterContext context) {
            // -1 shows as Inf, so a value entered as Inf or as a negative number reads back as
            // Inf.
            return value.equals(Integer.valueOf(-1)) ? "Inf" : super.toString(value, context);
        }
    }
    
    /**
     * Converter used to support the figure capture methods.
     */
    public static class FigureCaptureMethodConverter extends CustomEnumConverter {
        public static final String CONTEXT = "figureCaptureMethod";
        
        public FigureCaptureMethodConverter() {
            // Offers every FigureCaptureMethod constant. The list strings come from
            // String.valueOf, while fromString and toString use the function name.
            super(PublishOptions.FigureCaptureMethod.values(),
            	  PublishOptions.FigureCaptureMethod.class);
        }
        
        public Object fromString(final String s, final ConverterContext context) {
            return PublishOptions.FigureCaptureMethod.lookupFromFunctionName(s);
        }

        public String toString(final Object value, final ConverterContext context) {
            return ((PublishOptions.FigureCaptureMethod) value).getFunctionName();
        }
    }
    
    /**
     * File format converter used to support the formats available to save published output.
     */
    public static class FileFormatConverter extends CustomEnumConverter {
        public static final String CONTEXT = "fileFormat";
        
        public FileFormatConverter() {
            // Offers only the formats that PublishOptions reports as supported outputs, unlike the
            // other converters, which take every constant.
            super(PublishOptions.getSupportedOutputFormats(),
            	  PublishOptions.FileFormat.class);
        }
        
        public Object fromString(final String s, final ConverterContext context) {
            return PublishOptions.FileFormat.lookupFromFileExtension(s);
        }

        public String toString(final Object value, final ConverterContext context) {
            return ((PublishOptions.FileFormat) value).getFileExtension();
        }
    }
    
    /**
     * Image format converter used to support the image formats available to save any
     * captured images.
     */
    public static class ImageFormatConverter extends CustomEnumConverter {
        public static final String CONTEXT = "imageFormat";
        
        public ImageFormatConverter() {
	        super(PublishOptions.ImageFormat.values(),
	              PublishOptions.ImageFormat.class);
	    }
        
        /**
         * Used by ImageFormatWithDefaultSupportConverter to limit the offered formats to a given
         * subset.
         */
        private ImageFormatConverter(final ImageFormat[] availableImageFormats) {
			super(availableImageFormats,
				  PublishOptions.ImageFormat.class);
        }
        
        public Object fromString(final String s, final ConverterContext context) {
            return PublishOptions.ImageFormat.lookupFromFileExtension(s);
        }

        public String toString(final Object value, final ConverterContext context) {
            return ((PublishOptions.ImageFormat) value).getFileExtension();
        }
    }

    /**
     * Adds DEFAULT to the file-extension mapping: DEFAULT is shown as text built from the default
     * formats, and that exact text is read back as DEFAULT.
     */
    public static class ImageFormatWithDefaultSupportConverter extends CustomEnumConverter {
    	private final ImageFormat[] fDefaultFormats;
        private final ImageFormatConverter fUntranslatedImageFormatConverter;

        public ImageFormatWithDefaultSupportConverter(final ImageFormat[] defaultImageFormats,
        											  final ImageFormat[] availableImageFormats) {
        	super(availableImageFormats,
        		  PublishOptions.ImageFormat.class);
        	
        	fUntranslatedImageFormatConverter = new ImageFormatConverter(availableImageFormats);
        	
        	fDefaultFormats = defaultImageFormats;
        }

        public Object fromString(final String s, final ConverterContext context) {
            // The text must equal the default display text exactly, and anything else is looked up
            // as a file extension.
            return s.equals(PublishOptions.ImageFormat.getDefaultImageDisplayText(fDefaultFormats)) ?
                PublishOptions.ImageFormat.DEFAULT :
                fUntranslatedImageFormatConverter.fromString(s, context);
        }

        public String toString(final Object value, final ConverterContext context) {
            // Enum constants are single instances, so == identifies DEFAULT.
            return value == PublishOptions.ImageFormat.DEFAULT ?
                PublishOptions.ImageFormat.getDefaultImageDisplayText(fDefaultFormats) :
                fUntranslatedImageFormatConverter.toString(value, context);
        }
    }

    /**
     * Gives JIDE a fixed value list by overriding getObjects and getStrings, while EnumConverter's
     * constructor receives empty arrays.
     */
    private static class CustomEnumConverter extends EnumConverter {
    	private Object[] fObjects;
    	private String[] fStrings;
    	
    	@Override
		public Object[] getObjects() {
			return fObjects;
		}
		
    	@Override
		public String[] getStrings() {
			return fStrings;
		}

        private CustomEnumConverter(final Object[] objects,
				            		final Class<?> clazz) {
        	super("customConverter",
        		  clazz,
        		  ArrayUtils.EmptyObjects.OBJECT,
        		  ArrayUtils.EmptyObjects.STRING);
        	
        	fObjects = objects;
        	// Display strings are built once, in the same order as the values, so index i of both
        	// arrays refers to the same value.
        	fStrings = new String[objects.length];
        	for (int i = 0; i < objects.length; i++) {
        		fStrings[i] = String.valueOf(objects[i]);
	        }
        }
    }
}
