package com.mathworks.mlwidgets.io;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is a simple class to copy streams of data from an InputStream to an 
 * OutputStream.  Note that if you implement this class, and use the 
 * copyStream() method, that CTRL-C must be used to kill the execution
 * of any methods that are reading from a stream, such as using the 
 * readLine() method from a TextReader.
 */
public class InterruptibleStreamCopier implements MatlabListener {
    /**
     * Each read and write moves at most this many bytes, so a stop request takes effect within one
     * such chunk once the current read returns.
     */
    private static final int DEFAULT_BUFFER_SIZE = 256; 
    private boolean  keepReading = true;
    private Matlab   matlab = new Matlab();
    /**
     * Created eagerly so exactly one copier is registered as a MatlabListener; every caller shares
     * its keepReading flag.
     */
    private static InterruptibleStreamCopier interruptibleStreamCopier = 
            new InterruptibleStreamCopier();

    
    /**
     * Registers this copier as a MatlabListener.
     */
    private InterruptibleStreamCopier()
    {
        Matlab.addListener(this);
    }

    public static InterruptibleStreamCopier getInterruptibleStreamCopier()
    {
        return interruptibleStreamCopier;
    }
    
    /**
     * This is really just a matching method to java.io.PipedInputStream
     * and java.io.PipedOutputStream, except that it can be interrupted,
     * presumably by the execution of a CTRL-C from within MATLAB.
     * 
     * @throws java.io.IOException
     * 
     */
    public void copyStream(InputStream in, OutputStream out)
        throws IOException
    {
        copyStream(in, out, DEFAULT_BUFFER_SIZE);
    }   
            
    /**
     * This is really just a matching method to java.io.PipedInputStream
     * and java.io.PipedOutputStream, except that it can be interrupted,
     * presumably by the execution of a CTRL-C from within MATLAB.
     * 
     * @throws java.io.IOException
     * 
     */
    private synchronized void copyStream(InputStream in, OutputStream out, int buffer_size)
        throws IOException
    {
        int numRead = 0;
        byte [] buff = new byte[buffer_size];

        // Reset at the start of every copy, so a stop request that arrived between copies does not
        // cancel the next one.
        keepReading = true;

        synchronized(in)
        {
            synchronized(out)
            {
                // The flag is only checked between reads; a read that blocks is not interrupted by
                // it.
                while (keepReading == true &&
                        (numRead = in.read(buff)) != -1)
                {
                    out.write(buff,0,numRead);
                }
            }
        }
    }
    
    public void matlabEvent(MatlabEvent evt) 
    {
        // Any MATLAB event stops the copy in progress, not only an interrupt.
        keepReading = false;
    }
}
