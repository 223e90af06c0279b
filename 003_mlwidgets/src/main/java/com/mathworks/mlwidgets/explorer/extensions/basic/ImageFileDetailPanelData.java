package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * The image data that the {@code DetailPanel} needs.
 *
 */
public class ImageFileDetailPanelData {

    private final FileSystemEntry fFile;

    public ImageFileDetailPanelData(FileSystemEntry file) throws IOException {
        fFile = file;
    }

    FileSystemEntry getFile() {
        return fFile;
    }

    /**
     * Returns the first reader registered for the file's suffix, or null when none is; the suffix
     * is passed as the location reports it.
     */
    private static ImageReader getImageReaderForExtension(FileLocation fileLocation) {
        ImageReader reader = null;
        Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix(fileLocation.getExtension());
        if (readers.hasNext()) {
            // take the first reader
            reader = readers.next();
        }
        return reader;
    }

    /**
     * Reads only the header of image 0 to get its size. Returns null when no reader matches or any
     * read fails, since every exception is swallowed.
     */
    public Dimension getOriginalImageDimension() {
        Dimension imageDimension = null;
        ImageReader reader = getImageReaderForExtension(fFile.getLocation());

        try {
            if (reader != null) {
                try (InputStream in = fFile.getSystem().getInputStream(fFile.getLocation());
                        ImageInputStream stream = new MemoryCacheImageInputStream(in);) {
                    // Without the seek-forward-only flags the reader may seek back, which the
                    // memory cache allows at the cost of keeping read bytes in memory.
                    reader.setInput(stream);
                    imageDimension =  new Dimension(reader.getWidth(0), reader.getHeight(0));
                }
            }
        } catch (Exception ex) {
            return imageDimension;
        } finally {
            // The reader is disposed on every path, including failures, because a new one is
            // fetched per call.
            if (reader != null) {
                reader.dispose();
            }
        }

        return imageDimension;
    }

    /**
     * Reads images and subsamples them during read time.
     *
     */
    public static class ImageSubSampleReader {

        private Dimension iImageDimension = new Dimension(0, 0);
        private int iSampleRate = 1;
        private BufferedImage iSampledImage;

        private final Dimension iContainerDimension;

        private static final int HEIGHT_BUFFER = 55;
        private static final int WIDTH_BUFFER = 25;
        private static final int MIN_EDGE_LENGTH = 150;

        /**
         * The passed Dimension is modified in place, so the caller's object loses the buffer
         * margins.
         */
        public ImageSubSampleReader(Dimension componentDim) {
            iContainerDimension = processContainerDimension(componentDim);
        }

        // make the image not display horizontal scrollbars and vertical scrollbars
        private static Dimension processContainerDimension(Dimension dim) {
            // Margins are taken off so the scaled image fits without scrollbars. For example, a
            // 400x300 component gives 375x245.
            dim.height = dim.height - HEIGHT_BUFFER;
            dim.width = dim.width - WIDTH_BUFFER;
            return returnMinimumDimensionIfNeeded(dim);
        }

        /**
         * Each edge that is short is raised to 150 on its own. For example, 100x400 becomes
         * 150x400, and negative sizes left after the margins also become 150.
         */
        private static Dimension returnMinimumDimensionIfNeeded(Dimension dimension) {
            if (dimension.getHeight() < MIN_EDGE_LENGTH || dimension.getWidth() < MIN_EDGE_LENGTH) {
                int returnHeight = dimension.getHeight() < MIN_EDGE_LENGTH ? MIN_EDGE_LENGTH : (int)dimension.getHeight();
                int returnWidth = dimension.getWidth() < MIN_EDGE_LENGTH ? MIN_EDGE_LENGTH : (int)dimension.getWidth();
                return new Dimension(returnWidth, returnHeight);
            }
            return dimension;
        }

        public void readSampledImage(FileSystemEntry argFile) throws IOException {
            ImageReader reader = null;

            try {
                reader = getImageReaderForExtension(argFile.getLocation());
                if (reader != null) {
                    try (InputStream in = argFile.getSystem().getInputStream(argFile.getLocation());
                            ImageInputStream stream = new MemoryCacheImageInputStream(in);) {
                        // Seek-forward-only and ignore-metadata let the memory cache drop bytes
                        // already read, because the header is read before the pixels.
                        reader.setInput(stream, true, true);
                        // The size must be known before the sample rate is set, since the rate
                        // depends on it.
                        setImageDimension(new Dimension(reader.getWidth(0), reader.getHeight(0)));
                        configureSamplingRateBasedOnContainerDimension();

                        final ImageReadParam readParam = reader.getDefaultReadParam();
                        // The same rate is used for both axes, so the aspect ratio is kept. The
                        // offsets of 0 start sampling at the first pixel.
                        readParam.setSourceSubsampling(getSampleRate(), getSampleRate(), 0, 0);
                        iSampledImage = reader.read(0, readParam);
                    }
                }
            } catch (RuntimeException x) {
                // Convert runtime failures of the image reader to IOException
                throw new IOException(x);
            } finally {
                if (reader != null) {
                    reader.dispose();
                }
            }
        }

        /**
         * Scales the image down only when either edge is larger than the container, and never
         * scales it up.
         */
        public Dimension getIdealDimension() {
            Dimension container = getContainerDimension();
            Dimension image = getImageDimension();

            final int diffWidth = image.width - container.width;
            final int diffHeight = image.height - container.height;

            if ((diffHeight > 0) || (diffWidth > 0)) {
                // always shrink the image to fit
                return getIdealDimension(container, image);
            }

            // else return the current image dimension
            return image;
        }

        /**
         * The edge with the larger image-to-container ratio is fitted to the container and the
         * other follows the aspect ratio. For example, image 800x400 in container 200x200 gives
         * ratios 4 and 2, so the result is 200x100.
         */
        public static Dimension getIdealDimension(Dimension containerDimension, Dimension imageDimension) {
            int returnWidth;
            int returnHeight;

            if (((double) imageDimension.width / (double) containerDimension.width) > 
                ((double) imageDimension.height / (double) containerDimension.height)) {
                returnWidth = containerDimension.width;
                returnHeight = (int) (returnWidth * ((double) imageDimension.height / (double) imageDimension.width));
            } else {
                returnHeight = containerDimension.height;
                returnWidth = (int) (returnHeight * ((double) imageDimension.width / (double) imageDimension.height));
            }

            // just in case 0 is the image or component width/height - return something non zero
            returnWidth = Math.max(returnWidth, 1);
            returnHeight =  Math.max(returnHeight, 1);

            return new Dimension(returnWidth, returnHeight);
        }

        private int getSampleRate() {
            return iSampleRate;
        }

        private void setSampleRate(int sampleRate) {
            iSampleRate = sampleRate;
        }

        private Dimension getImageDimension() {
            return iImageDimension;
        }

        private void setImageDimension(Dimension imageDimension) {
            iImageDimension = imageDimension;
        }

        public BufferedImage getSampledImage() {
            return iSampledImage;
        }

        private Dimension getContainerDimension() {
            return iContainerDimension;
        }

        /**
         * The image must be set before this is called, otherwise the default 0x0 image skips
         * sampling.
         */
        public void configureSamplingRateBasedOnContainerDimension() {
            //do not subsample if the container is bigger than the image
            if (getContainerDimension().getHeight() > getImageDimension().height && getContainerDimension().getWidth() > getImageDimension().width) {
                return;
            }

            // A subsampling value of N skips N-1 of every N pixels; a value of 1 or 0
            // does not skip anything.
            //
            // Subsampling using larger numbers will be quicker, but will lose quality on the image.
            // SampleSize change on X and Y will not be equal due to differences between 
            // image and component dimension.
            final double rawHeightSampleRate = (getImageDimension().getHeight() / Math.abs(getContainerDimension().getHeight()) + 0.25);
            final double rawWidthSampleRate = (getImageDimension().getWidth() / Math.abs(getContainerDimension().getWidth()) + 0.25);

            // The max of the sample rates are used.  This wont subsample one coordinate more than the other
            int adjustedSampleRate = (int) Math.round(Math.max(rawHeightSampleRate, rawWidthSampleRate)) - 1;
            // Rates of 1 or less are raised by one
            setSampleRate(adjustedSampleRate + ((adjustedSampleRate <= 1) ? 1 : 0));
        }

    }
}
