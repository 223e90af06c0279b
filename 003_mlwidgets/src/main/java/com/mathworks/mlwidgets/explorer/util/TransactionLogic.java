package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.FileSystemTransaction;

import java.io.IOException;

/**
 * The unit of work passed to FileSystemUtils.withTransaction. run does the file changes inside the
 * transaction, and afterClose runs only once its files are closed.
 */
public abstract class TransactionLogic {
    /**
     * The actual work for this transaction. Should define all transactional
     * work on the file system (such as creating files/reading/writing/deleting)
     * within this method.
     * 
     * @param transaction
     * @throws IOException
     */
    public abstract void run(FileSystemTransaction transaction) throws IOException;

    /**
     * A piece of sequential logic to be executed after the transaction's files are closed.
     */
    protected void afterClose() throws IOException { };
}
