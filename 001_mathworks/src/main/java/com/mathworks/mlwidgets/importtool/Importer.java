package com.mathworks.mlwidgets.importtool;

/**
 * Common interface for importing data and generating import code.
 */
public interface Importer {

    /**
     * Import the data.
     */
    public void importData(ImportDataSource importdatasource);

    /**
     * Generate a Matlab function that imports the data.
     */
    public void generateMatlabFunction(String fname);

    /**
     * Generate a Matlab script that imports the data.
     */
    void generateMatlabScript();

    /**
     * Generate a Matlab live script that imports the data.
     */
    void generateMatlabLiveScript();
}
