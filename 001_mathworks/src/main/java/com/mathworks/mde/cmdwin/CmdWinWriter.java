/*
 * Writer whose write calls pass the characters and the constructor's error flag to
 * CmdWinMLIF.bufferBeforePrompt; flush and close do nothing.
 */
package com.mathworks.mde.cmdwin;

import java.io.Writer;

public class CmdWinWriter extends Writer {
    
    private boolean is_error;

    public CmdWinWriter (boolean error) {
        super();
        is_error = error;
    }

    public void flush () {
    }
    
    public void close () {
    }
    
    public void write (char cbuf[], int off, int len)  {
       CmdWinMLIF.getInstance().bufferBeforePrompt (cbuf, off, len, is_error);
    }
    
}
