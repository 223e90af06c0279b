/*
 * Pairs a date string with its converted form. addDateCells replaces plain date strings with these
 * cells, and they still print as the original string.
 */
package com.mathworks.mlwidgets.importtool;

/**
 * A cell holding a date string together with its converted date string.
 */

public class DateCell {

    private String iDateStr;
    private String iConvertedDateStr;

    DateCell(String dateStr, String convertedDateStr) {
        iDateStr = dateStr;
        iConvertedDateStr = convertedDateStr;
    }

    public String toString() {
        return iDateStr;
    }

    public String getConvertedDateString() {
        return iConvertedDateStr;
    }
    
    /**
     * Works in place: each String whose converted counterpart is a non-empty String not starting
     * with "*" becomes a DateCell, and the same array is returned. dateStrs needs at least
     * convertedDateStrs' length.
     */
    public static Object[] addDateCells(Object[] dateStrs, Object[] convertedDateStrs){
        if(!(dateStrs == null || convertedDateStrs == null || convertedDateStrs.length == 0)){
            for(int i = 0; i < convertedDateStrs.length; i++){
                if(dateStrs[i] instanceof String){
                    if(convertedDateStrs[i] instanceof String){
                        String conDateStr = (String)convertedDateStrs[i];
                        
                        if(!conDateStr.isEmpty() && !conDateStr.startsWith("*")){
                            dateStrs[i] = new DateCell((String)dateStrs[i], (String)convertedDateStrs[i]);
                        }
                    }
                }
            }
        }
        
        return dateStrs;
    }
}
