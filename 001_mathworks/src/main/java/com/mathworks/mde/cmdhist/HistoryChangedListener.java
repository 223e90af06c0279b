package com.mathworks.mde.cmdhist;

/**
 * Interface that must be implemented by all listeners who wish to listen to updates
 * to the command history list.
 */
public interface HistoryChangedListener
{
    /**
     * @param commandIndex command index
     * @param scroll auto scroll the list
     */
    void commandAdded(int commandIndex, boolean scroll);
    
    /**
     * @param commandIndex command index
     */
    void commandRemoved(int commandIndex);
    
    /**
     * Fired when the whole history list is cleared at once.
     */
    void allCommandsRemoved();
}
