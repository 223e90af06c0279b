package com.mathworks.mlwidgets.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

/**
 * A tar input stream reads a UNIX tar archive as an InputStream,
 * methods are provided to position at each successive entry in
 * the archive, and the read each entry as a normal input stream
 * using read().
 *
 */
public class MwTarInputStream extends TarInputStream {
    protected byte[] byteName;
    
    /**
     * Constructor for MwTarInputStream.
     * @param inStream
     */
    public MwTarInputStream(InputStream inStream) {
        // Defaults: 10240-byte blocks made of 512-byte records, i.e. 20 records per block.
        this(inStream, 10 * 1024, 512);
    }

    /**
     * Constructor for MwTarInputStream.
     * @param inStream
     * @param blockSize
     */
    public MwTarInputStream(InputStream inStream, int blockSize) {
        this(inStream, blockSize, 512);        
    }

    /**
     * Constructor for MwTarInputStream.
     * @param inStream
     * @param blockSize
     * @param recordSize
     */
    public MwTarInputStream(InputStream inStream, int blockSize, int recordSize) {
        super(inStream, blockSize, recordSize);        
    }
    
    /**
     * Get the next entry in this tar archive. This will skip
     * over any remaining data in the current entry, if there
     * is one, and place the input stream at the header of the
     * next entry, and read the header and instantiate a new
     * TarEntry from the header bytes and return that entry.
     * 
     * @return The next TarEntry in the archive, or null.
     * @throws IOException on error
     */
    public TarEntry getNextEntry() throws IOException {
        StringBuffer llname = new StringBuffer();
        {            if (hasHitEOF) {
                return null;
            }

            if (this.currEntry != null) {
                // Bytes of the current entry not yet read; they must be skipped so the next record
                // read is a header.
                long numToSkip = (this.entrySize - this.entryOffset);

                if (numToSkip > 0) {
                    this.skip(numToSkip);
                }

                // Drops any partly consumed data buffer so it is not mistaken for part of the next
                // entry.
                this.readBuf = null;
            }

            byte[] headerBuf = this.buffer.readRecord();

            // A missing record and an end-of-archive record both end iteration; later calls return
            // null straight away.
            if (headerBuf == null) {
                hasHitEOF = true;
            } else if (this.buffer.isEOFRecord(headerBuf)) {
                hasHitEOF = true;
            }
            
            if (hasHitEOF) {
                this.currEntry = null;
            } else {
                this.currEntry = new TarEntry(headerBuf);
                this.entryOffset = 0;
                // The size is cast to int, so entries of 2 GB or more do not keep their true size
                // here.
                this.entrySize = (int) this.currEntry.getSize();
            }
            
            // A GNU long-name entry holds the real name of the following entry as its data, not as
            // a file.
            if (currEntry!=null && currEntry.isGNULongNameEntry()) {
                // code is hopping into the stream and
                // retrieve the name;  we can stop when
                // read has been used up
                int n = 0;
                byte[] buff = new byte[256];  // internal buffer
                byte[] lname = null;
                
                // Reads until the long-name entry's data runs out; each chunk is kept both as text
                // and as raw bytes.
                while ((n=read(buff)) >= 0) {
                    llname.append(new String(buff, 0, n));
                    lname = append(lname, buff, n);
                }

                // Advances to the entry the long name belongs to; its name replaces the 100-byte
                // header name.
                getNextEntry();
                // Set after the recursive call, because that call stores the truncated header name
                // in byteName.
                byteName = lname;
                
                if (currEntry == null) 
                    return null;

                // now strip the trailing \0 from the name
                if (llname.length()>0) {
                    // Only one trailing NUL is removed; the raw bytes in byteName keep it.
                    if (llname.charAt(llname.length()-1) == '\0') 
                        llname.deleteCharAt(llname.length()-1);
                }
                
                currEntry.setName(llname.toString());
            } else if (headerBuf != null) {
                // Takes the bytes up to the first NUL within the 100-byte name field; a name
                // filling all 100 bytes has no NUL.
                byteName = parseByteName(headerBuf, 100); // The maximum length of a filename in Tar is 100
            }
        }
    
        return this.currEntry;
    }
    
    /**
     * Method append.
     * @param source
     * @param appendage
     * @param n
     * @return byte[]
     */
    public byte[] append(byte[] source, byte[] appendage, int n) {
        // Always returns a new array of source.length + n bytes; only the first n bytes of
        // appendage are used.
        if (source==null) {
            byte[] newSource = new byte[n];
            System.arraycopy(appendage,0,newSource,0,n);
            return newSource;
        } else {
            byte[] newSource = new byte[source.length + n];
            System.arraycopy(source,0,newSource,0,source.length);
            System.arraycopy(appendage,0,newSource,source.length,n);
            return newSource;
        }        
    }
    
    public byte[] parseByteName(byte[] headerBuf, int nameLength) {
        int idx = 0;
        // Stops at the first zero byte or at nameLength, whichever comes first; a leading zero
        // gives an empty array.
        while (idx<nameLength && headerBuf[idx] != 0) {
            idx++;
        }
        byte[] nameBuf = new byte[idx];
        System.arraycopy(headerBuf, 0, nameBuf, 0, idx);
        return nameBuf;
    }
    
    public void setByteName(byte[] name) {
        byteName = name;
    }
    
    public byte[] getByteName() {
        return byteName;
    }
}
