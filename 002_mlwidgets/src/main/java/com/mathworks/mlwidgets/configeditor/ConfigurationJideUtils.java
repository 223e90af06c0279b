package com.mathworks.mlwidgets.configeditor;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.DefaultObjectConverter;
import com.jidesoft.converter.EnumConverter;
import com.jidesoft.converter.IntegerConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.mathworks.mlwidgets.configeditor.data.PublishOptions;

/**
 * Utilities for JIDE specific classes used by the configurations.
 */
public class ConfigurationJideUtils
{
    /**
     * Not synchronized; concurrent first calls to initConverters can register the converters
     * twice.
     */
    private static boolean sConvertersInited = false;

    /**
     * Initializes the JIDE converters used for the configurations.
     */
    public static void initConverters()
    {
        // The flag makes repeated calls do nothing, so registrations happen once per class load.
        if (!sConvertersInited)
        {
            ObjectConverterManager.registerConverter(Boolean.class, new BooleanConverter(),
                                                                    new ConverterContext(BooleanConverter.CONTEXT));
            ObjectConverterManager.registerConverter(Integer.class, new IntegerWithInfinityConverter(),
                                                                    new ConverterContext(IntegerWithInfinityConverter.CONTEXT));
            ObjectConverterManager.registerConverter(PublishOptions.FigureCaptureMethod.class, new FigureCaptureMethodConverter(),
                                                                                               new ConverterContext(FigureCaptureMethodConverter.CONTEXT));

            ObjectConverterManager.registerConverter(PublishOptions.FileFormat.class, new FileFormatConverter(),
                                                                                      new ConverterContext(FileFormatConverter.CONTEXT));

            ObjectConverterManager.registerConverter(PublishOptions.ImageFormat.class, new ImageFormatConverter(),
                                                                                       new ConverterContext(ImageFormatConverter.CONTEXT));

            sConvertersInited = true;
        }
    }

    /**
     * Provides conversion from a MATLAB boolean value (Java Boolean) to a JIDE Boolean.
     */
    public static class BooleanConverter extends DefaultObjectConverter
    {
        public static final String CONTEXT = "matlabBoolean";

        /**
         * Boolean.valueOf yields true only for "true" ignoring case; anything else, including
         * null, gives false.
         */
        @Override
        public Object fromString(String string, ConverterContext context)
        {
            return Boolean.valueOf(string);
        }

        @Override
        public String toString(Object o, ConverterContext context)
        {
            // Throws NullPointerException when given a null value.
            return o.toString();
        }
    }

    /**
     * Provides conversion from a MATLAB integer or inf value to a JIDE Integer.
     */
    public static class IntegerWithInfinityConverter extends IntegerConverter
    {
        public static final String CONTEXT = "integerWithInfinity"; //$NON-NLS-1$

        /**
         * Any string containing "inf" in any case, such as "Inf" or "-INF", maps to -1, which
         * stands for infinity.
         */
        public Object fromString(String string, ConverterContext context)
        {
            // Support an 'inf' string value.
            Object result = (!string.toLowerCase().contains("inf")) ? super.fromString(string, context) : -1;

            // Must not return a null value.
            if (null == result)
            {
                // An unparsable string also becomes -1, so bad input displays as "Inf" rather than
                // empty.
                result = -1;
            }

            return result;
        }


        public String toString(Object object, ConverterContext context)
        {
            // The reverse of fromString: -1 shows as "Inf", so a real -1 cannot be told apart from
            // infinity.
            return (object.equals(-1)) ? "Inf" : super.toString(object, context);
        }
    }


    /**
     * Provides conversion from a MATLAB figure capture method value to a JIDE FigureCaptureMethod.
     */
    public static class FigureCaptureMethodConverter extends CustomEnumConverter
    {
        public static final String CONTEXT = "figureCaptureMethod"; //$NON-NLS-1$

        public FigureCaptureMethodConverter()
        {
            super(PublishOptions.FigureCaptureMethod.values(), PublishOptions.FigureCaptureMethod.class);
        }

        /**
         * valueOf throws IllegalArgumentException for a name that matches no constant after
         * upper-casing.
         */
        public Object fromString(String value, ConverterContext context)
        {

            return PublishOptions.FigureCaptureMethod.valueOf(value.toUpperCase());
        }

        public String toString(Object value, ConverterContext context)
        {
            // Display the value in lower case.
            return String.valueOf(value).toLowerCase();
        }
    }

    /**
     * Provides conversion from a MATLAB file format value to a JIDE FileFormat.
     */
    public static class FileFormatConverter extends CustomEnumConverter
    {
        public static final String CONTEXT = "fileFormat"; //$NON-NLS-1$

        public FileFormatConverter()
        {
            super(PublishOptions.FileFormat.values(), PublishOptions.FileFormat.class);
        }

        @Override
        public Object fromString(String value, ConverterContext context)
        {
            return PublishOptions.FileFormat.valueOf(value.toUpperCase());
        }

        @Override
        public String toString(Object value, ConverterContext context)
        {
            // Shows the file extension rather than the constant name, which fromString does not
            // accept unless the extension upper-cased equals the name.
            return ((PublishOptions.FileFormat) value).getFileExtension();
        }
    }


    /**
     * Provides conversion from a MATLAB image format value to a JIDE ImageFormat.
     */
    public static class ImageFormatConverter extends CustomEnumConverter
    {
        public static final String CONTEXT = "imageFormat"; //$NON-NLS-1$

        public ImageFormatConverter()
        {
            this(PublishOptions.ImageFormat.values());
        }

        public ImageFormatConverter(PublishOptions.ImageFormat[] enumArray)
        {
            super(enumArray, PublishOptions.ImageFormat.class);
        }

        @Override
        public Object fromString(String value, ConverterContext context)
        {
            return PublishOptions.ImageFormat.valueOf(value.toUpperCase());
        }

        @Override
        public String toString(Object object, ConverterContext context)
        {
            return object.toString();
        }
    }

    /**
     * Shows DEFAULT together with the actual format it resolves to, and parses that text back to
     * DEFAULT.
     */
    public static class ImageFormatWithDefaultSupportConverter extends ImageFormatConverter
    {
        private PublishOptions.ImageFormat fDefaultFormat;

        public ImageFormatWithDefaultSupportConverter(PublishOptions.ImageFormat defaultActualFormat,
                                                      PublishOptions.ImageFormat[] enumArray)
        {
            super(enumArray);
            // Used only for display text; fromString still returns DEFAULT, never this format.
            fDefaultFormat = defaultActualFormat;
        }

        /**
         * Any input containing the DEFAULT name anywhere is treated as DEFAULT.
         */
        @Override
        public Object fromString(String value, ConverterContext context)
        {
            // Send DEFAULT when value includes DEFAULT, this way ignore
            // the extra formatting (i.e. DEFAULT (PNG))
            return super.fromString(value.contains(PublishOptions.ImageFormat.DEFAULT.toString()) ?
                                     PublishOptions.ImageFormat.DEFAULT.toString() : value, context);
        }

        @Override
        public String toString(Object object, ConverterContext context)
        {
            // DEFAULT case is special so we can format differently.
            return (object == PublishOptions.ImageFormat.DEFAULT) ?
                    PublishOptions.ImageFormat.appendActualImageFormatToDefault(fDefaultFormat) :
                    super.toString(object, context);
        }
    }


    /**
     * Convenience class to capture conversion from objects to Strings, and vice versa, for Enums.
     */
    private static class CustomEnumConverter <E> extends EnumConverter
    {
        /**
         * These replace the empty arrays handed to the superclass, which reads its choices through
         * getObjects and getStrings.
         */
        private Object[] fObjects;
        private String[] fStrings;

        /**
         * Creates a converter for the given enum objects.
         *
         * @param objects      the enum objects to convert from
         * @param enumType     the enum type
         */
        public CustomEnumConverter(Object[] objects, Class enumType)
        {
            // Use a custom context name.
            super("customConverter", enumType, new Object[0], new String[0]); //$NON-NLS-1$

            // The array is stored as given, so later changes to it change the choices offered.
            fObjects = objects;
            fStrings = new String[objects.length];

            for (int i = 0; i < objects.length; i++)
            {
                // Display strings come from each value's toString, not from the subclass's
                // toString override.
                fStrings[i] = String.valueOf(objects[i]);
            }
        }

        @Override
        public Object[] getObjects()
        {
            return fObjects;
        }

        @Override
        public String[] getStrings()
        {
            return fStrings;
        }
    }

}
