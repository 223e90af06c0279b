package com.mathworks.mlwidgets.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.tar.TarBuffer;
import org.apache.tools.tar.TarConstants;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.apache.tools.tar.TarUtils;

/*
 * This class adds UTF-8 encoding support for entry names, such as handling
 * the PAX (POSIX-format TAR archive) header.
 * 
 * This class can read archives that contain non-ASCII entries but is not able to 
 * detect/decode the byte encoding of such entries correctly.
 * 
 * The legacy ASCII-encoded entries and UTF-encoded ones must be distinguished
 * at the caller side by using the following APIs:
 * 1. useUTF8ForName() --> returns if an entry has 'path' field in PAX header,        
 * 2. getByteName()      --> returns UTF-encoded name specified by 'path' field in PAX header.
 */

public class MwTarInputStream extends TarInputStream {
    protected byte[] byteName;
    private byte[] header;
    private boolean hadPAXHeader;
    private boolean hasUTF8Name;
    
    private static final int USTAR_TYPE_OFFSET = 156;
    private static final int MAGIC_FIELD_OFFSET = 257;
    private static final int USTAR_PREFIX_OFFSET = 345;
    private static final int USTAR_SIZE_OFFSET = 128;
    private static final int USTAR_SIZE_LENGTH = 12;
    private static final int USTAR_PREFIX_LENGTH = 155;

    private boolean invalidEntry;

    /**
     * @param feedStream
     */
    public MwTarInputStream(InputStream feedStream) {
        super(feedStream, TarBuffer.DEFAULT_BLKSIZE, TarBuffer.DEFAULT_RCDSIZE);
    }

    /**
     * @param feedStream
     * @param BlockSize
     */
    public MwTarInputStream(InputStream feedStream, int BlockSize) {
        super(feedStream, BlockSize, TarBuffer.DEFAULT_RCDSIZE);
    }

    /**
     * @param feedStream
     * @param BlockSize
     * @param RecordSize
     */
    public MwTarInputStream(InputStream feedStream, int BlockSize, int RecordSize) {
        super(feedStream, BlockSize, RecordSize);
    }

    /**
     * Returns if UTF8 encoding scheme is used to represent the entry name.
     * The only way to be certain of an encoding scheme for an entry is to
     * query with this method.
     *
     * @return whether UTF8 is used.
     */
    public boolean useUTF8ForName() {
        return hasUTF8Name;
    }

    /*
     * Reads the next header record and flags EOF when there is none or it is an EOF record.
     */
    private void nextRecord() throws IOException {
        header = buffer.readRecord();
        if (header == null) {
            hasHitEOF = true;
        } else if (buffer.isEOFRecord(header)) {
            hasHitEOF = true;
        }
    }

    /*
     * @see org.apache.tools.tar.TarInputStream#getNextEntry()
     */
    @Override
    public TarEntry getNextEntry() throws IOException {
        hasUTF8Name = false;
        long numToSkip = 0;
        if (hasHitEOF) {
            return null;
        }

        if (currEntry != null) {
            // last entry had data not read so we skip to the next header
            if (!hadPAXHeader) {
                numToSkip = (entrySize - entryOffset);
            }
            if (numToSkip > 0) {
                skip(numToSkip);
            }
            readBuf = null;
        }

        nextRecord();

        if (hadPAXHeader && !hasUTF8Name) {
            hadPAXHeader = false;
            byte[] pathBytes = parsePathNameFromPAXHeader();    
            setByteName(pathBytes);  
            hasUTF8Name = true;
            nextRecord();
        }

        // Create TarEntry and return it.
        if (hasHitEOF) {
            currEntry = null;
        } else {
            try {
                currEntry = new TarEntry(header);
            } catch (IllegalArgumentException e) {
                invalidEntry = true;
                return null;
            }
            entryOffset = 0;
            entrySize = currEntry.getSize();
            // if we have parsed the UTF8 name already. Return the entry.
            if (hasUTF8Name && byteName != null) {
                return currEntry;
            }
        }

        if (currEntry != null) {
            byte[] nameBytes = null;
            if (isGNUFormat()) {
                if (currEntry.isGNULongNameEntry()) {
                    nameBytes = getGNULongNameInBytes();
                } else {
                    nameBytes = parseByteName(header, TarConstants.NAMELEN);
                }
            } else if (isUSTARFormat()) { 
                if (isPAXFormat()) {
                    hadPAXHeader = true;
                    getNextEntry();
                    return currEntry;
                }
                nameBytes = parseByteName(header, TarConstants.NAMELEN);
                byte[] prefixBytes = getUSTARLongNamePrefixInBytes();
                if (prefixBytes != null) {
                    nameBytes = MwTarInputStream.append(prefixBytes, nameBytes, nameBytes.length);
                }
            } else {
                nameBytes = parseByteName(header, TarConstants.NAMELEN);
            }
            setByteName(nameBytes);  
        }

        return currEntry;
    }

    public boolean hasInvalidEntry() {
        return invalidEntry;
    }
    
    /**
     * Concatenate bytes of the second arg. to the first arg.
     * Parse the first 'length' bytes of 'src' and append to the first arg.
     * 
     * @param target  The array to which bytes are to be concatenated.
     *                A null values is handled properly. 
     * @param src   The source array.
     * @param length   How many bytes to be concatenated.
     */
    static public byte[] append(byte[] target, byte[] src, int length) {
        if (target == null) {
            target = new byte[length];
            System.arraycopy(src, 0, target, 0, length);
        } else {
            byte[] concatBytes = new byte[target.length + length];
            System.arraycopy(target, 0, concatBytes, 0, target.length);
            System.arraycopy(src, 0, concatBytes, target.length, length);
            target = concatBytes;
        }
        return target;
    } 
    
    /**
     * Returns the bytes of the name in 'buffer', up to the first NUL byte or 'length' bytes,
     * without converting them to a String.
     */
    public byte[] parseByteName(byte[] buffer, final int length) {
        int i;
        for (i = 0; i < length && buffer[i] != 0; ++i) {
            // find actual length of the name based on the terminator
        }
        byte[] nameReturn = new byte[i];
        System.arraycopy(buffer, 0, nameReturn, 0, i);
        return nameReturn;
    }
    
    public void setByteName(byte[] name) {
        byteName = name;
    }
    
    public byte[] getByteName() {
        return byteName;
    }

    @SuppressWarnings("deprecation")
    protected byte[] getGNULongNameInBytes() throws IOException {
        byte[] longNameBytes = new byte[256];
        byte[] result = null;
        int current;
        while ((current = this.read(longNameBytes)) >= 0) {
            result = MwTarInputStream.append(result, longNameBytes, current);
        }
        // Remove trailing '\0' if necessary.
        int len = result.length - 1;
        if (result[len] == 0) {
            result = MwTarInputStream.append(null, result, len);
        }
        // Read the next entry to get the information for the current entry.
        getNextEntry();
        // Keep the entry name.
        setByteName(result);
        if (currEntry == null) {
            return null;
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    protected byte[] getUSTARLongNamePrefixInBytes() {
        // We need to construct the long name in the following format.
        // parent path + "/" + child name
        // The prefix field in the TAR Header represents the parent path and the name represents the child's name.
        int len = USTAR_PREFIX_LENGTH;
        String prefix = TarUtils.parseName(header, USTAR_PREFIX_OFFSET, len);
        if (prefix.length() == 0) {
            return null;
        }
        byte[] prefixBytes = new byte[prefix.length()];
        System.arraycopy(header, USTAR_PREFIX_OFFSET, prefixBytes, 0, prefix.length());
        byte[] slashBytes = "/".getBytes();
        prefixBytes = MwTarInputStream.append(prefixBytes, slashBytes, slashBytes.length);
        return prefixBytes;
    }

    private boolean isGNUFormat() {
        String magic = TarUtils.parseName(header, MAGIC_FIELD_OFFSET, 8);
        return "ustar  ".equals(magic);
    }

    private boolean isUSTARFormat() {
        String magic = TarUtils.parseName(header, MAGIC_FIELD_OFFSET, 8);
        return "ustar".equals(magic);
    }

    private boolean isPAXFormat() {
        byte type = header[USTAR_TYPE_OFFSET];
        return type == 'x' || type == 'X';
    }

    private byte[] parsePathNameFromPAXHeader() throws IOException {
        byte[] data = header;
        while (data.length < entrySize) {
            byte[] rec = buffer.readRecord();
            if (rec == null) {
                break;
            }
            data = MwTarInputStream.append(data, rec, rec.length);
        }
        String str = new String(data, 0, data.length, "UTF-8");
        String marker = "path=";
        int header_path = str.indexOf(marker);
        if (header_path != -1) {
            int endOfLine = str.indexOf("\n", header_path);
            return str.substring(header_path + marker.length(), endOfLine).getBytes("UTF-8");
        }
        return null;
    }
}
