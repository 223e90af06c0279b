/*
 * Supplies images to the browser-side editor. Any message on the per-editor request channel opens,
 * on the Swing thread, a file chooser limited to suffixes ImageIO can read. The chosen file is
 * loaded: GIF bytes are passed through unchanged, while other formats are scaled down to fit the
 * size limit and re-encoded. The result is published on the response channel as a base64 data URL
 * with width, height and file name. The last visited directory is static, so all instances share
 * it. loadImage is public and static and works without any subscription.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.Log;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.activation.MimetypesFileTypeMap;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ImageService {
    private Component fParent;
    private final String fNamespace;
    private final String fEditorId;
    private Subscriber fImageRequestSubscriber;
    /**
     * Null until the first approved selection; until then the chooser opens in MATLAB's current
     * folder.
     */
    private static File sLastVisitedDirectory;

    private static final String IMAGE_REQUEST_CHANNEL_PREFIX = "/imageservice/request/";
    private static final String IMAGE_RESPONSE_CHANNEL_PREFIX = "/imageservice/response/";
    private static final String IMAGE_RESPONSE_ATTR_SRC = "imgSrc";
    private static final String IMAGE_RESPONSE_ATTR_WIDTH = "width";
    private static final String IMAGE_RESPONSE_ATTR_HEIGHT = "height";
    private static final String IMAGE_RESPONSE_ATTR_FILENAME = "fileName";
    /**
     * Longest allowed side, in pixels, for non-GIF images; GIFs are not resized.
     */
    private static final int IMAGE_MAX_DIMENSION = 1200;

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.widget." +
                                                                          "rtc.resources.RES_rtc");

    public ImageService(String editorId, Component parent) {
        fNamespace = IMAGE_REQUEST_CHANNEL_PREFIX + editorId;
        fEditorId = editorId;
        fParent = parent;

        installListeners();
    }

    public void dispose() {
        if (fImageRequestSubscriber != null) {
            MessageServiceFactory.getMessageService().unsubscribe(fNamespace, fImageRequestSubscriber);
        }
    }

    public void setParent( Component parent ) {
        fParent = parent;
    }

    /**
     * The subscriber ignores the message content; any message on the request channel opens the
     * dialog.
     */
    private void installListeners() {
        ConnectorFactory.runWhenReady( new Runnable() {
            public void run() {
                fImageRequestSubscriber = new Subscriber() {
                    public void handle( Message message ) {
                        SwingUtilities.invokeLater(new Runnable(){
                            @Override
                            public void run() {
                                doLoadImage();
                            }
                        });
                    }
                };
                MessageServiceFactory.getMessageService().subscribe(fNamespace, fImageRequestSubscriber);
            }
        });
    }

    private void doLoadImage() {
        MJFileChooserPerPlatform fileChooser = createImageFileChooseDialog(sLastVisitedDirectory);
        fileChooser.showOpenDialog(fParent);

        // If the user cancels, nothing is published, so the requester gets no response.
        if (fileChooser.getState() == JFileChooser.APPROVE_OPTION) {
            File imageFile = fileChooser.getSelectedFile();
            sLastVisitedDirectory = fileChooser.getCurrentDirectory();
            Map message = loadImage(imageFile);
            // The response channel is the response prefix plus the editor id.
            MessageServiceFactory.getMessageService().publish(IMAGE_RESPONSE_CHANNEL_PREFIX + fEditorId, message);
        }
    }

    /**
     * Returns imgSrc, width, height and fileName, with sizes as strings. Returns null, after an
     * error dialog, when no ImageIO reader recognises the file. On an IOException the error is
     * logged and a map is still returned, holding whatever was built so far, possibly only the
     * data header and sizes of -1.
     */
    public static Map<String,Object> loadImage(File imageFile) {
        String base64src = "data:";
        BufferedImage image;
        int width = -1, height = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // PNG and BMP are registered explicitly so the data URL header gets an image MIME type for
        // them; other types come from the map's defaults.
        MimetypesFileTypeMap fileTypeMap = new javax.activation.MimetypesFileTypeMap();
        fileTypeMap.addMimeTypes("image/png png PNG");
        fileTypeMap.addMimeTypes("image/bmp bmp BMP");
        String mimeType = fileTypeMap.getContentType(imageFile);
        base64src += mimeType + ";base64,";
        try {
            ImageInputStream input = ImageIO.createImageInputStream(imageFile);
            Iterator readers = ImageIO.getImageReaders(input);
            if (readers.hasNext()) {
                ImageReader reader = (ImageReader)readers.next();
                // Only frame 0 is decoded, and metadata is ignored.
                reader.setInput(input,false,true);
                image = reader.read(0);
                width = reader.getWidth(0);
                height = reader.getHeight(0);
                // GIF bytes are re-read from the file because decoding keeps only frame 0. The
                // width and height reported are frame 0's, unscaled.
                if (reader.getFormatName().equalsIgnoreCase("gif")) {
                    // GIFs are passed through unchanged to keep their animation
                    ImageInputStream gifInput = ImageIO.createImageInputStream(imageFile);
                    byte[] gifData = new byte[300000];
                    int bytesRead;
                    // read returns -1 at end of stream; chunks are appended until then.
                    while((bytesRead = gifInput.read(gifData))>=0) {
                        baos.write(gifData, 0, bytesRead);
                    }
                    base64src += Base64.getEncoder().encodeToString(baos.toByteArray());
                }
                else {
                    // Scaling keeps the aspect ratio with integer division. For 2400x1800, height
                    // becomes 1800*1200/2400=900 and width 1200. For 3000x6000, the first step
                    // gives 1200x2400, then width becomes 1200*1200/2400=600 with height 1200.
                    if(Math.max(width, height)> IMAGE_MAX_DIMENSION) {
                        if(width>IMAGE_MAX_DIMENSION) {
                            height = height*IMAGE_MAX_DIMENSION/width;
                            width = IMAGE_MAX_DIMENSION;
                        }

                        if(height>IMAGE_MAX_DIMENSION) {
                            width = width*IMAGE_MAX_DIMENSION/height;
                            height = IMAGE_MAX_DIMENSION;
                        }

                        // TYPE_CUSTOM cannot be passed to the BufferedImage constructor, so ARGB
                        // or RGB is chosen depending on whether the source has alpha.
                        int imageType = image.getType() != BufferedImage.TYPE_CUSTOM ? image.getType()
                            : (image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
                        BufferedImage imgCopy = new BufferedImage(width, height, imageType);
                        Graphics2D g = imgCopy.createGraphics();
                        g.drawImage(image, 0, 0, width, height, null);
                        g.dispose();
                        image = imgCopy;
                    }

                    // Images that were not scaled are also re-encoded, in the format the reader
                    // reported.
                    ImageIO.write(image, reader.getFormatName(), baos);
                    byte[] nonGifData = baos.toByteArray();
                    base64src += Base64.getEncoder().encodeToString(nonGifData);
                }
            } else {
                MJOptionPane.showMessageDialog(null,
                                               BUNDLE.getString("LoadImageFile.Failed"),
                                               BUNDLE.getString("LoadImageFile.DialogTitle"),
                                               JOptionPane.ERROR_MESSAGE);
                return null;
            }
        } catch (IOException e) {
            Log.logException(e);
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                Log.logException(e);
            }
        }

        Map map = new HashMap();
        map.put(IMAGE_RESPONSE_ATTR_SRC, base64src);
        // Sizes are sent as strings.
        map.put(IMAGE_RESPONSE_ATTR_WIDTH, Integer.toString(width));
        map.put(IMAGE_RESPONSE_ATTR_HEIGHT, Integer.toString(height));
        map.put(IMAGE_RESPONSE_ATTR_FILENAME, imageFile.getName());

        return map;
    }

    /**
     * Single selection of an existing file, filtered to ImageIO reader suffixes, with the
     * all-files filter turned off.
     */
    protected static MJFileChooserPerPlatform createImageFileChooseDialog(File lastVisitedDirectory) {
        List<String> suffixes = Arrays.asList(ImageIO.getReaderFileSuffixes());
        FileExtensionFilter filter = new FileExtensionFilter(
            BUNDLE.getString("LoadImageFile.FileFilter"), suffixes, true);
        List filters = Arrays.asList(filter);
        if (lastVisitedDirectory == null) {
            lastVisitedDirectory = new File(MatlabPath.getCWD());
        }

        String title = BUNDLE.getString("LoadImageFile.DialogTitle");
        MJFileChooserPerPlatform fileChooser =
            new MJFileChooserPerPlatform(lastVisitedDirectory);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileMustExist(true);
        fileChooser.setAllowMacBundles(false);
        fileChooser.setDialogTitle(title);
        fileChooser.addChoosableFileFilters(filters);
        fileChooser.setAcceptAllFileFilterUsed(false);

        return fileChooser;
    }
}
