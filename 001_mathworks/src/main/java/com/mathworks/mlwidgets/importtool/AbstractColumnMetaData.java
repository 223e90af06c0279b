package com.mathworks.mlwidgets.importtool;

/**
 * Stores data on a column's unique properties. For instance, the column header row
 * index and default variable name choice. Also stores flag indicating whether the column
 * has been marked as "Valid". 
 */
public abstract class AbstractColumnMetaData {
    
    // Default variable name choices
    protected volatile String[] fDefaultColumnVariableNames;
    /**
     * Written and read across threads; volatile makes each update visible without locking.
     */
    private volatile int fHeaderRow;
    private volatile boolean fIsValid;
    
    public String[] getDefaultColumnVariableNames(){
        return fDefaultColumnVariableNames;
    }
    
    public int getHeaderRow(){
        return fHeaderRow;
    }
    
    public void setHeaderRow(int row){
        fHeaderRow = row;
    }
    
    public void setValid(boolean valid){
        fIsValid = valid;
    }
    
    public boolean isValid(){
        return fIsValid;
    }
    
    /**
     * Implementations are expected to refresh and return the default names for the given header
     * row and target type.
     */
    public abstract String[] updateDefaultColumnVariableNames(Object newHeader, int headerRow, ImportClient.TargetType returnType);
}
