package com.mathworks.mde.liveeditor.widget.rtc.export;

import com.mathworks.cfbutils.FileSystemNotificationUtils;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.services.SystemServices;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

import org.apache.commons.codec.binary.Base64;

/*
 * FileUtils
 * Handles file system interactions for the RTC Export.
 *
 */
public class FileUtils {

    /**
     * Check whether a string can be encoded into a given encoding.
     *
     * properties of text - In UTF-8 encoding everything is (or can be) encoded,
     *                      even if the glyphs will be unknown.
     *                    - In other character-set encodings, some things just can't encode (ISO_8859_1, BIG5)
     * @param text
     * @param selectedEncoding
     * @throws EncodingException
     */
    public static void validateEncoding(String text, Charset selectedEncoding) throws EncodingException {
        // UTF-8 is skipped because every Java String can be encoded in it, so only other charsets
        // can reject text.
        if (!selectedEncoding.equals(StandardCharsets.UTF_8)) {
            // canEncode runs a full trial encode of the whole string; one unmappable character
            // makes the check fail before any file is touched.
            if (!selectedEncoding.newEncoder().canEncode(text)) {
                final String message = MessageFormat.format(
                    EditorUtils.lookup("error.invalidCharacterEncoding"),
                    SystemServices.NameForCharset(selectedEncoding));
                throw new EncodingException(message);
            }
        }
    }

    /**
     * Writes the specified HTML contents to the specified target file.
     *
     * @param htmlContent  The content to write
     * @param targetFile   Where content will be written
     * @throws Exception
     */
    public static void writeToFile(String htmlContent, File targetFile, Charset selectedEncoding) throws Exception {
        // A null charset means the default, UTF-8, which is what the two-argument overload relies
        // on.
        if (selectedEncoding == null) {
            selectedEncoding = StandardCharsets.UTF_8;
        }
        // Validation runs before the stream opens, so an encoding failure leaves an existing
        // target file unchanged instead of truncated.
        validateEncoding(htmlContent, selectedEncoding);

        // Existence must be sampled before FileOutputStream is constructed, because opening the
        // stream creates or truncates the file.
        final boolean targetFileAlreadyExists = targetFile.exists();
        final FileOutputStream fos = new FileOutputStream(targetFile);
        final OutputStreamWriter osw = new OutputStreamWriter(fos, selectedEncoding);
        final BufferedWriter bw = new BufferedWriter(osw);

        try {
            bw.write(htmlContent);

            // Update the editor's "modified externally" metadata for the target file, so that
            // the editor doesn't consider the file changed due to the Live Editor Export.
            if (targetFileAlreadyExists) {
                // Notification comes after the write but before close, so buffered content may not
                // yet be on disk when listeners react.
                FileSystemNotificationUtils.changed(targetFile);
            } else {
                FileSystemNotificationUtils.created(targetFile);
            }
        } finally {
            // Closing the BufferedWriter flushes it and closes the wrapped writer and stream; the
            // streams are opened outside try, so a failing constructor leaks nothing beyond what
            // was opened.
            bw.close();
        }
    }

    /**
     * Overloaded method. Uses the default encoding, UTF-8, if the selectedEncoding
     * parameter is null.
     * @param htmlContent
     */
    public static void writeToFile(String htmlContent, File targetFile) throws Exception {
        writeToFile(htmlContent, targetFile, null);
    }

	/**
	 * Converts a base64-encoded string to an image file.
	 * 
	 * @param base64String  image data, formatted in base64 encoding.
	 * @param targetFile  where to save image data.
	 */
	public static void writeBase64Image(String base64String, File targetFile) throws Exception {
		// Strips a data URL prefix such as "data:image/png;base64,"; with no comma indexOf returns
		// -1 and the whole string is decoded.
		String base64Data = base64String.substring(base64String.indexOf(",")+1);
		// Commons Codec skips characters outside the base64 alphabet rather than throwing, so
		// malformed input yields short or empty data instead of an error.
		byte[] imageData = Base64.decodeBase64(base64Data.getBytes());
		// Opening the stream truncates any existing file even if the decoded data is empty.
		FileOutputStream stream = new FileOutputStream(targetFile);
		try {
			stream.write(imageData);
			stream.flush();
		} finally {
			stream.close();
		}
	}
	
	/**
	 * Converts a base64-encoded string to an image file.
	 * 
	 * @param base64String  image data, formatted in base64 encoding.
	 * @param targetPath  where to save image data.
	 */
	public static void writeBase64Image(String base64String, String targetPath) throws Exception {
		writeBase64Image(base64String, new File(targetPath));
	}

    /**
     * Thrown when a string can't be encoded into the selected character set.
     */
    public static class EncodingException extends Exception {
        public EncodingException(String m) {
            super(m);
        }
    }
}
