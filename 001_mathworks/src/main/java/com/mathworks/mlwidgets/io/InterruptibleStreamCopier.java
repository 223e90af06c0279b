package com.mathworks.mlwidgets.io;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * InterruptibleStreamCopier can copy streams and provide the ability to interrupt the thread doing 
 * the copying.
 * 
 * To interrupt the copying thread you just need to fire a MatlabEvent. The copying thread will check
 * whether it needs to continue copying after each buffer is read. So this event will actually only 
 * stop the copying of the currently executed copyStream() method.
 * 
 * It is important to know that if more than one thread calls copyStream() only the currently executing
 * copyStream() will be interrupted. Also the copyStreams are synchronized such that only one thread
 * can access the copyStream() method at a time.
 *
 */
public class InterruptibleStreamCopier implements MatlabListener {

    private static final int DEFAULT_BUFFER_SIZE = 16 * 1024;

    private boolean keepReading = true;
    private Matlab matlab = new Matlab();

    /**
     * Created eagerly, so the listener is registered with Matlab once, when the class loads.
     */
    private static InterruptibleStreamCopier interruptibleStreamCopier = new InterruptibleStreamCopier();

    private InterruptibleStreamCopier() {
        Matlab m = matlab;
        m.addListener(this);
    }

    /**
     * Since there should only be one matlab object used to fire the matlabEvent we will only have
     * one InterruptibleStreamCopier object per class loader.
     * 
     * @return the single instance of this object.
     */
    public static InterruptibleStreamCopier getInterruptibleStreamCopier() {
        return interruptibleStreamCopier;
    }

    /**
     * Copy data from inputStream to outputStream with default buffer size.
     * 
     * @param inputStream
     * @param outputStream
     * @throws IOException 
     */
    public void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        copyStream(inputStream, outputStream, DEFAULT_BUFFER_SIZE);
    }

    private synchronized void copyStream(InputStream inputStream, OutputStream outputStream, int bufferSize) throws IOException {
        // Reset at the start of every copy, so a stop event from an earlier copy does not end this
        // one. An event fired before this line is therefore lost.
        keepReading = true;
        // The copier's own lock is taken first, then the input stream's lock, then the output
        // stream's lock. Other code locking these streams in another order can deadlock with this.
        synchronized (inputStream) {
            synchronized (outputStream) {
                int bytesRead;
                byte[] buffer = new byte[bufferSize];
                // The flag is checked only before each read. A stop takes effect after the current
                // buffer is written, and the bytes already copied stay in the output. A read that
                // blocks is not interrupted.
                while (keepReading && (bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
        }
    }

    @Override
    public void matlabEvent(MatlabEvent event) {
        // This only clears the flag. It neither closes the streams nor interrupts the copying
        // thread.
        keepReading = false;
    }

}
