/*
 * Wraps a MATLAB-side text file importer object held in fTextFileImporterMCOS and exposes its
 * detection results and settings to Java through Matlab.mtFeval calls, each passing that object as
 * the first argument. Construction creates the importer and then reads the detected defaults
 * (fixed-width flag and widths, delimiter, decimal separator, delimiter counts, header row and
 * selection start), caching them in volatile fields and converting MATLAB's 1-based rows and
 * columns to 0-based. Public setters run at once on the MATLAB thread or when MATLAB is
 * unavailable, and otherwise queue themselves with Matlab.whenMatlabIdle; most getters assert they
 * are already on that thread. Most calls return an empty, zero, false or null result when the
 * importer is absent or the MATLAB call fails. The nested ColumnMetaData builds per-column parse
 * rules, date rules, character positions and variable names from the same importer.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabException;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TextscanTextParser {

    /**
     * Handle to the MATLAB importer object; it is null before creation finishes, after close or
     * cleanup, or when creation threw, and most instance methods check it before calling MATLAB.
     * The fields are volatile because queued creation and setter tasks write them on the MATLAB
     * thread while other threads read them.
     */
    public volatile Object fTextFileImporterMCOS;
    /**
     * These defaults are captured once during creation and are not refreshed when settings change
     * later; isFixedWidth, getDelimiters and getDecimalSeparator ask MATLAB for the current values
     * instead.
     */
    public volatile boolean fIsDefaultFixedWidth = false;
    public volatile String fDefaultDelimiter;
    public volatile List<Integer> fDefaultFixedWidths;
    public volatile String fDefaultDecimalSeparator;
    public volatile HashMap<String, Integer> fDefaultDelimitersMap;
    /**
     * Stored 0-based: a header row of 3 reported by MATLAB is kept here as 2.
     */
    public volatile int fDefaultHeaderRow;
    public volatile int fDefaultSelectionStartRow;
    public volatile int fDefaultSelectionStartColumn;
    /**
     * Becomes true only when creation reaches its last step without an exception; close sets it
     * back to false.
     */
    public volatile boolean fInitialized = false;
    /**
     * Cleared when creation throws a MatlabException other than the empty-file case.
     */
    public volatile boolean fCanRead = true;
    public volatile boolean fUserCancelledUnsupportedEncoding = false;
    /**
     * Set when the MatlabException text contains "EmptyTextFile"; in that case fCanRead stays
     * true.
     */
    public volatile boolean fIsFileEmpty = false;
    public volatile boolean fHasHalfWidthChars = false;
    public volatile boolean fHasFullWidthChars = false;
    /**
     * Column-count limit used to skip or cap per-column detection work; it is static, so
     * setLargeColumnThreshold changes it for every parser and every ColumnMetaData built
     * afterwards.
     */
    static int LARGECOLUMNTHRESHOLD = 1000;

    public static void setLargeColumnThreshold(int t) {
        LARGECOLUMNTHRESHOLD = t;
    }

    /**
     * Creates no importer, so fTextFileImporterMCOS stays null and the MATLAB-backed methods
     * return their empty results.
     */
    protected TextscanTextParser() {
    }

    /**
     * Passes false for init, so the detected defaults are cached but not pushed back into the
     * importer as its current settings.
     */
    public TextscanTextParser(final String file) {
        this(new File(file), false, ImportClient.DEFAULT_DESTINATION_WORKSPACE);
    }

    /**
     * Without MATLAB only the reference is dropped; otherwise the delete call and the nulling both
     * run later on the MATLAB thread, so the field stays set until then. A failed delete is
     * ignored and the reference is still cleared.
     */
    void cleanup() {
        if (!Matlab.isMatlabAvailable()) {
            fTextFileImporterMCOS = null;
            return;
        }
        Matlab.whenMatlabIdle(new Runnable() {
            @Override
            public void run() {
                try {
                    Matlab.mtFeval("delete", new Object[]{fTextFileImporterMCOS}, 0);
                } catch (Exception e) {
                    //do nothing
                }
                fTextFileImporterMCOS = null;
            }
        });
    }

    /**
     * When called off the MATLAB thread, creation is queued and this constructor returns before
     * the importer exists, so the state flags and isIntialized reflect creation only after the
     * queued task has run.
     */
    public TextscanTextParser(final File file, final boolean init, final Object dstWorkspace) {
        if (!Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread()) {
            createMatlabTextFileImporter(file, init, dstWorkspace);
        } else {
            Matlab.whenMatlabIdle(new Runnable() {
                @Override
                public void run() {
                    createMatlabTextFileImporter(file, init, dstWorkspace);
                }
            });
        }
    }

    /**
     * @param f         The name of the Matlab function.
     * @param args      The function args.
     * @param nargout   number of return values.
     */
    public Object feval(String f, Object[] args, int nargout) throws Exception {
        // Every instance call to MATLAB in the parser goes through here, so overriding it in a
        // subclass redirects all of them.
        return Matlab.mtFeval(f, args, nargout);
    }

    /**
     * Called from the constructor only on the MATLAB thread or without MATLAB. The order matters:
     * the importer must exist before any query, getColumnCount decides whether the fixed-width
     * check and the header-row search run, and the default widths must be known before the header
     * row can be found for a fixed-width file.
     */
    protected void createMatlabTextFileImporter(final File file, boolean init, Object dstWorkspace) {
        try {
            // Creates the importer for the absolute path and destination workspace; a failure here
            // leaves the field null and jumps to the catch blocks.
            fTextFileImporterMCOS = feval("internal.matlab.importtool.TextFileImporter",
                    new Object[]{file.getAbsolutePath(), dstWorkspace}, 1);

            if (!continueIfInvalidFileEncoding(file)) {
                return;
            }

            //will be false if the column count is too big
            if (getColumnCount() < LARGECOLUMNTHRESHOLD) {
                // MATLAB logical results arrive as boolean arrays; the first element is the scalar
                // value.
                boolean[] isDefaultFixedWidth = (boolean[]) feval("isDefaultFixedWidth",
                        new Object[]{fTextFileImporterMCOS}, 1);
                fIsDefaultFixedWidth = isDefaultFixedWidth[0];
            } else {
                // With 1500 columns and the default limit of 1000, this branch is taken and the
                // file is treated as not fixed-width.
                fIsDefaultFixedWidth = false;
            }
            // On this first call the cache field is still null, so the widths are queried from
            // MATLAB; the result is null when the column count exceeds the limit.
            fDefaultFixedWidths = getDefaultFixedWidthColumnPositions();
            fDefaultDelimiter = (String) feval("getDefaultDelimiter",
                    new Object[]{fTextFileImporterMCOS}, 1);
            // default for " " is multiple delims as one
            setMultipleDelimsAsOne(" ".equals(fDefaultDelimiter));
            fDefaultDecimalSeparator = (String) feval("getDefaultDecimalSeparator",
                    new Object[]{fTextFileImporterMCOS}, 1);
            // Maps each candidate delimiter to the count MATLAB reports for it.
            fDefaultDelimitersMap = findDelimiters();

            double[] headerRow;
            double[] selectionStartRow;
            double[] selectionStartColumn;
            if (getColumnCount() >= LARGECOLUMNTHRESHOLD) {
                // Skip the call to getDefaultHeaderRow for large column counts - just set these 1-based values.
                headerRow = new double[]{1.0};
                selectionStartRow = new double[]{1.0};
                selectionStartColumn = new double[]{1.0};
            } else if (fIsDefaultFixedWidth) {
                // The widths are copied into a double array for MATLAB, and a null takes the
                // delimiter's place in the argument list.
                double[] widths = new double[fDefaultFixedWidths.size()];
                for (int i = 0; i < widths.length; i++) {
                    widths[i] = fDefaultFixedWidths.get(i);
                }
                // Requests three outputs, which arrive as an Object array holding the header row,
                // selection start row and selection start column, each a one-element double array.
                Object [] vals = (Object[]) feval("getDefaultHeaderRow",
                        new Object[]{fTextFileImporterMCOS, null, widths}, 3);
                headerRow = (double[]) vals[0];
                selectionStartRow = (double[]) vals[1];
                selectionStartColumn = (double[]) vals[2];
            } else {
                Object [] vals = (Object[]) feval("getDefaultHeaderRow",
                        new Object[]{fTextFileImporterMCOS, fDefaultDelimiter}, 3);
                headerRow = (double[]) vals[0];
                selectionStartRow = (double[]) vals[1];
                selectionStartColumn = (double[]) vals[2];
            }

            // Values returned by UT are 1-based. Convert to 0-based here
            fDefaultHeaderRow = (int) headerRow[0] - 1;
            // Example: MATLAB values 1, 2 and 1 become header row 0, selection start row 1 and
            // selection start column 0.
            fDefaultSelectionStartRow = (int) selectionStartRow[0] - 1;
            fDefaultSelectionStartColumn = (int) selectionStartColumn[0] - 1;

            // The two width checks are guarded separately, so a failure in either only clears its
            // own flag and does not abort creation.
            try {
                boolean[] halfWidthCharsExist = (boolean[] )feval("getHalfWidthCharsExist",
                                         new Object[]{fTextFileImporterMCOS}, 1);
                fHasHalfWidthChars = halfWidthCharsExist[0];
            } catch (Exception e) {
                fHasHalfWidthChars = false;
            }
            try {
                boolean[] fullWidthCharsExist = (boolean[] )feval("getFullWidthCharsExist",
                                         new Object[]{fTextFileImporterMCOS}, 1);
                fHasFullWidthChars = fullWidthCharsExist[0];
            } catch (Exception e) {
                fHasFullWidthChars = false;
            }
            
            // With init, the detected defaults become the importer's current settings; the setters
            // run directly here because this code is already on the MATLAB thread or MATLAB is
            // absent.
            if (init) {
                setFixedWidth(fIsDefaultFixedWidth);
                setFixedWidthColumnPositions(fDefaultFixedWidths);
                setDelimiters(Arrays.asList(new String[]{fDefaultDelimiter}));
                setDecimalSeparator(fDefaultDecimalSeparator);
            }
            fInitialized = true;

        } catch (MatlabException e) {
            // The exception text decides between an empty file and an unreadable one; either way
            // fInitialized stays false.
            if (e.toString().contains("EmptyTextFile")) {
                fIsFileEmpty = true;
            } else {
                fCanRead = false;
            }
        } catch (Exception e) {
            // Other failures are only logged; fCanRead and fIsFileEmpty keep their values and
            // fInitialized stays false.
            Log.logException(e);
        }
    }

    private boolean continueIfInvalidFileEncoding(File file) {
        getEncodingBOMLength();
        getFileEncoding();
        return true;
    }

    public boolean canRead() {
        return fCanRead;
    }

    public boolean isFileEmpty() {
        return fIsFileEmpty;
    }

    public boolean userCancelledUnsupportedEncoding() {
        return fUserCancelledUnsupportedEncoding;
    }

    public boolean isIntialized() {
        return fInitialized;
    }

    /**
     * Drops the importer reference and some cached defaults without asking MATLAB to delete the
     * object, which cleanup does. The header row, selection start and delimiter map keep their
     * values.
     */
    public void close() {
        fTextFileImporterMCOS = null;
        fIsDefaultFixedWidth = false;
        fDefaultDelimiter = null;
        fDefaultFixedWidths = null;
        fDefaultDecimalSeparator = null;
        fInitialized = false;
    }

    /**
     * Builds a map from delimiter to count out of two parallel MATLAB outputs. It is never null:
     * empty when no importer exists, and holding whatever was added before any failure.
     */
    public HashMap<String, Integer> findDelimiters() {

        // Like the other getters, expects to run on the MATLAB thread whenever MATLAB is
        // available; the assert is checked only when assertions are enabled.
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        HashMap<String, Integer> delimitersMcos = new HashMap<String, Integer>();
        if (fTextFileImporterMCOS == null) {
            return delimitersMcos;
        }
        try {
            String[] delimiters;
            double[] numOfDelimiters;
            Object [] delimitersInfo = (Object[]) feval("findDelimiters",
                    new Object[]{fTextFileImporterMCOS},2);
            
            delimiters = (String[]) delimitersInfo[0];
            numOfDelimiters = (double[]) delimitersInfo[1];
            for (int i = 0; i < delimiters.length; i++) {
                // Each count arrives as a double and is truncated to int; a repeated delimiter
                // name keeps its last count.
                delimitersMcos.put(delimiters[i], (int) numOfDelimiters[i]);
            }
            return delimitersMcos;
        } catch (Exception e) {
            return delimitersMcos;
        }

    }

    // Default values for view when first opening text file.
    // Each of these routines returns the 0-based corresponding value
    public int getDefaultHeaderRow() {
        return fDefaultHeaderRow;
    }

    /**
     * Returns a new two-element array, row first, built from values cached during creation.
     */
    public int[] getDefaultSelectionStartCell() {
        return new int[]{fDefaultSelectionStartRow, fDefaultSelectionStartColumn};
    }

    /**
     * Returns the map cached at creation, or null before creation has filled it.
     */
    public HashMap<String, Integer> getDefaultDelimitersMap() {
        return fDefaultDelimitersMap;
    }

    public boolean isDefaultFixedWidth() {
        return fIsDefaultFixedWidth;
    }

    public String getDefaultDelimiter() {
        return fDefaultDelimiter;
    }

    public String getDefaultDecimalSeparator() {
        return fDefaultDecimalSeparator;
    }

    /**
     * Passes the search options and rowIdx and colIdx to MATLAB unchanged, unlike read and
     * getTextscanFormat, which add one. The result holds two double arrays, matching rows then
     * matching columns, or is an empty list when there is no importer or the call fails.
     */
    public List<double[]> find(String searchAll, boolean matchCase, boolean matchWhole,
            boolean bkw, boolean wrap, int rowIdx, int colIdx, int[] selectedRows, int[] selectedColumns, boolean searchselection) {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();

        if(fTextFileImporterMCOS==null)
            return new ArrayList<double[]>();

        try {
            Object [] vals = (Object[]) feval("find",
                    new Object[]{fTextFileImporterMCOS, searchAll, matchCase, matchWhole,
                    bkw, wrap, rowIdx, colIdx, selectedRows, selectedColumns,
                    searchselection},2);

            double[] rows = (double[]) vals[0];
            double[] columns = (double[]) vals[1];
            
            List<double[]> searchResults = new ArrayList();
            searchResults.add(rows);
            searchResults.add(columns);
            return searchResults;
        } catch (Exception e) {
            return new ArrayList<double[]>();
        }

    }

    /**
     * The public setters follow one rule: run now on the MATLAB thread or without MATLAB,
     * otherwise queue the work with whenMatlabIdle, so a caller on another thread returns before
     * the setting is applied.
     */
    public void setFixedWidthColumnPositions(final List<Integer> fcwList) {
        if (!Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread()) {
            setFixedWidthColumnPositionsinMatlab(fcwList);
        } else {
            Matlab.whenMatlabIdle(new Runnable() {
                @Override
                public void run() {
                    setFixedWidthColumnPositionsinMatlab(fcwList);
                }
            });
        }

    }

    /**
     * Converts the Integer list to doubles for MATLAB, for example [5, 12] is sent as [5.0, 12.0];
     * errors are swallowed.
     */
    private void setFixedWidthColumnPositionsinMatlab(final List<Integer> fcwList) {
        if(fTextFileImporterMCOS==null)
            return;

        try {
            double[] fcw = new double[fcwList.size()];
            for (int i = 0; i < fcw.length; i++) {
                fcw[i] = fcwList.get(i);
            }
            feval("setFixedWidthColumnPositions",
                    new Object[]{fTextFileImporterMCOS, fcw}, 0);
    } catch (Exception e) {
        //ignore
    }

    }

    /**
     * Reads the current widths, which setters may have changed, truncating each double to int; it
     * returns a new mutable list, which the add and remove helpers modify in place.
     */
    public List<Integer> getFixedWidthColumnPositions() {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        if(fTextFileImporterMCOS==null)
            return new ArrayList<Integer>();
        try {
            double[] fcw = (double[]) feval("getFixedWidthColumnPositions",
                    new Object[]{fTextFileImporterMCOS},1);
            List<Integer> fcwList = new ArrayList<Integer>();
            for (double d : fcw) {
                fcwList.add((int) d);
            }
            return fcwList;
        } catch (Exception e) {
            return new ArrayList<Integer>();
        }
    }

    /**
     * Once creation has filled the cache, returns it without asserting the thread. Before that it
     * queries MATLAB, returning null when the column count exceeds the limit and an empty list
     * when there is no importer or the query fails.
     */
    public List<Integer> getDefaultFixedWidthColumnPositions() {
        if (null != fDefaultFixedWidths) {
            return fDefaultFixedWidths;
        }
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        if(fTextFileImporterMCOS==null)
            return new ArrayList<Integer>();

        try {
            if(getColumnCount() > LARGECOLUMNTHRESHOLD)
                return null;
            double[] fcw = (double[]) feval("getDefaultFixedWidths",
                    new Object[]{fTextFileImporterMCOS},1);
            List<Integer> fcwList = new ArrayList<Integer>();
            for (double d : fcw) {
                fcwList.add((int) d);
            }
            return fcwList;
        } catch (Exception e) {
            return new ArrayList<Integer>();
        }
    }

    public void addFixedWidthColumnPosition(final int fcw) {
        if (!Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread()) {
            utAddFixedWidthColumnPosition(fcw);
        } else {
            Matlab.whenMatlabIdle(new Runnable() {
                @Override
                public void run() {
                    utAddFixedWidthColumnPosition(fcw);
                }
            });
        }
    }

    /**
     * Read, modify, write back: fetches the current positions, appends fcw and sends the whole
     * list to MATLAB; a value already present is appended again.
     */
    private void utAddFixedWidthColumnPosition(final int fcw){
        List<Integer> fcws = getFixedWidthColumnPositions();
        fcws.add(fcw);
        setFixedWidthColumnPositions(fcws);
    }

    public void removeFixedWidthColumnPosition(final int fcw) {
        if (!Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread()) {
            utRemoveFixedWidthColumnPosition(fcw);
        } else {
            Matlab.whenMatlabIdle(new Runnable() {
                @Override
                public void run() {
                    utRemoveFixedWidthColumnPosition(fcw);
                }
            });
        }
    }

    private void utRemoveFixedWidthColumnPosition(final int fcw) {
        List<Integer> fcws = getFixedWidthColumnPositions();
        // The cast to Integer selects List.remove(Object), which removes the first equal value;
        // without it fcw would be taken as an index. An absent value leaves the list unchanged,
        // but it is still sent back.
        fcws.remove((Integer) fcw);
        setFixedWidthColumnPositions(fcws);
    }

    /**
     * Asks MATLAB for the current fixed-width setting rather than the cached default; false when
     * there is no importer or the call fails.
     */
    public boolean isFixedWidth() {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        if(fTextFileImporterMCOS==null)
            return false;
        try {
            boolean[] isFW = (boolean[]) feval("isFixedWidth",
                    new Object[]{fTextFileImporterMCOS},1);
            return isFW[0];
        } catch (Exception e) {
            //ignore
        }
        return false;
    }

    public boolean isMultipleDelimsAsOne() {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        if(fTextFileImporterMCOS==null){
            return false;
        }

        try {
            boolean[] isMDAO = (boolean[]) feval("isMultipleDelimsAsOne",
                    new Object[]{fTextFileImporterMCOS},1);
            return isMDAO[0];
        } catch (Exception e) {
            //ignore
        }
        return false;
    }

    public void setFixedWidth(final boolean state) {
        if (!Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread()) {
            setFixedWidthInMatlab(state);
        } else {
            Matlab.whenMatlabIdle(new Runnable() {
                @Override
                public void run() {
                    setFixedWidthInMatlab(state);
                }
            });
        }
    }

    public void setMultipleDelimsAsOne(final boolean state) {
        if (!Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread()) {
            setMultipleDelimsAsOneInMatlab(state);
        } else {
            Matlab.whenMatlabIdle(new Runnable() {
                @Override
                public void run() {
                    setMultipleDelimsAsOneInMatlab(state);
                }
            });
        }
    }

    /**
     * Runs on the MATLAB thread or without MATLAB; the boolean is passed as it is and failures are
     * ignored.
     */
    private void setMultipleDelimsAsOneInMatlab(boolean state) {
        if(fTextFileImporterMCOS==null)
            return;

        try {
            feval("setMultipleDelimsAsOne",
                    new Object[]{fTextFileImporterMCOS, state}, 0);
        } catch (Exception e) {
            //ignore
        }
    }

    private void setFixedWidthInMatlab(final boolean state) {
        if(fTextFileImporterMCOS==null)
            return;

        try {
            feval("setFixedWidth",
                    new Object[]{fTextFileImporterMCOS, state}, 0);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Unlike the other public setters, this one does not queue itself and asserts it is already on
     * the MATLAB thread.
     */
    public void setDecimalSeparator(String s) {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        if(fTextFileImporterMCOS==null)
            return;

        try {
            feval("setDecimalSeparator",
                    new Object[]{fTextFileImporterMCOS, s}, 0);
        } catch (Exception e) {
            //ignore
        }
    }

    public String getDecimalSeparator() {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        if(fTextFileImporterMCOS==null)
            return null;

        try {
            String ds = (String) feval("getDecimalSeparator",
                    new Object[]{fTextFileImporterMCOS},1);
            return ds;
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    /**
     * Each returned element is cast to String; the result is null, not an empty list, when there
     * is no importer or the call fails.
     */
    public List<String> getDelimiters() {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        if(fTextFileImporterMCOS==null)
            return null;
        try {
            Object[] delims = (Object[])feval("getDelimiters",
                    new Object[]{fTextFileImporterMCOS},1);
            final List<String> delimsList = new ArrayList<String>();
            for (Object obj : delims) {
                delimsList.add((String) obj);
            }
            return delimsList;
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    /**
     * toArray with a one-element array always produces at least one element, so an empty rule list
     * is sent to MATLAB as a single null. False when there is no importer or the call fails.
     */
    public boolean useFastPath(String[][] data, List<ParseRule> rules, List<WorksheetRule> wsRules) {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        if(fTextFileImporterMCOS==null)
            return false;
        try {
            boolean[] up = (boolean[]) feval("UseFastPath",
                    new Object[]{fTextFileImporterMCOS, data, rules.toArray(new ParseRule[1]),
                        wsRules.toArray(new WorksheetRule[1])},1);
            return up[0];
        } catch (Exception e) {
            //ignore
        }
        return false;
    }

    /**
     * Shifts the 0-based columns to MATLAB's 1-based form before asking for a format string:
     * columns {0, 2} are sent as {1, 3}. Returns null on no importer or failure.
     */
    public String getTextscanFormat(int[] cols, List<ParseRule> rules) {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();

        // Convert 0-based column indices to 1-based.
        int[] cols1based = new int[cols.length];
        for (int c = 0; c < cols.length; c++) {
            cols1based[c] = cols[c] + 1;
        }

        if(fTextFileImporterMCOS==null)
            return null;
        try {
            String fmt = (String) feval("generateFormatString",
                    new Object[]{fTextFileImporterMCOS, cols1based, rules.toArray(new ParseRule[1])},1);
            return fmt;
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    /**
     * Same conversion as getTextscanFormat, but calls generateFormatString with only the importer
     * and the columns, leaving out the rules argument.
     */
    public String getSlowPathTextscanFormat(int[] cols) {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();

        // Convert 0-based column indices to 1-based.
        int[] cols1based = new int[cols.length];
        for (int c = 0; c < cols.length; c++) {
            cols1based[c] = cols[c] + 1;
        }

        if(fTextFileImporterMCOS==null)
            return null;
        try {
            String fmt = (String) feval("generateFormatString",
                    new Object[]{fTextFileImporterMCOS, cols1based},1);
            return fmt;
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    /**
     * The count is the first element of a double array, truncated to int; 0 when there is no
     * importer or the call fails.
     */
    public int getColumnCount() {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        if(fTextFileImporterMCOS==null)
            return 0;
        try {
            double[] cc = (double[]) feval("getColumnCount",
                    new Object[]{fTextFileImporterMCOS},1);
            return (int)cc[0];
        } catch (Exception e) {
           //ignore
        }
        return 0;
    }

    /**
     * Same pattern as getColumnCount, returning 0 on no importer or failure.
     */
    public int getRowCount() {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        if(fTextFileImporterMCOS==null)
            return 0;
        try {
            double[] rc = (double[]) feval("getRowCount",
                    new Object[]{fTextFileImporterMCOS},1);
            return (int) rc[0];
        } catch (Exception e) {
            //ignore
        }
        return 0;
    }

    public int getEmptyRowCount() {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        if(fTextFileImporterMCOS==null)
            return 0;
        try {
            double[] rc = (double[]) feval("getEmptyRowCount",
                    new Object[]{fTextFileImporterMCOS},1);
            return (int) rc[0];
        } catch (Exception e) {
            // ignore
        }
        return 0;
    }

    /**
     * Unlike the other setters, failures here are logged rather than ignored, and the call is not
     * queued.
     */
    public void setRowBlockSize(int n) {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        if(fTextFileImporterMCOS==null)
            return;
        try {
            feval("setRowBlockSize",
                    new Object[]{fTextFileImporterMCOS, n},0);
        } catch (Exception e) {
            Log.logException(e);
        }

    }

    public void setDelimiters(final List<String> delimiterList) {
        if (!Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread()) {
            setDelimitersInMatlab(delimiterList);
        } else {
            Matlab.whenMatlabIdle(new Runnable() {
                @Override
                public void run() {
                    setDelimitersInMatlab(delimiterList);
                }
            });
        }
    }

    /**
     * The list is sent as an Object array of its strings; failures print a stack trace.
     */
    private void setDelimitersInMatlab(final List<String> delimiterList) {
        if(fTextFileImporterMCOS==null)
            return;
        try {
            feval("setDelimiters",
                    new Object[]{fTextFileImporterMCOS, delimiterList.toArray()}, 0);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Both encoding getters return null when there is no importer or the call fails, so callers
     * have to handle null.
     */
    public String getFileEncoding() {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        String encoding = null;
        if(fTextFileImporterMCOS==null)
            return null;
        try {
            encoding = (String)feval("getFileEncoding",
                    new Object[]{fTextFileImporterMCOS},1);
        } catch (Exception e) {
            //ignore
        }
        return encoding;
    }

    public String getFileEncodingForFopen() {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        String encoding = null;
        if(fTextFileImporterMCOS==null)
            return null;
        try {
            encoding = (String)feval("getFileEncodingForFopen",
                    new Object[]{fTextFileImporterMCOS},1);
        } catch (Exception e) {
            //ignore
        }
        return encoding;
    }

    /**
     * The length is the first element of a double array, truncated to int; 0 when there is no
     * importer or on failure.
     */
    public int getEncodingBOMLength() {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        int bomLength = 0;
        if(fTextFileImporterMCOS==null)
            return 0;
        try {
            double[] bom = (double[])feval("getEncodingBOMLength",
                    new Object[]{fTextFileImporterMCOS},1);
            bomLength = (int)bom[0];
        } catch (Exception e) {
            //ignore
        }
        return bomLength;
    }

    /**
     * Passes each of the four arguments plus one to ReadFromJava and gets back the cell values and
     * the row and column counts. The values arrive as one flat column-major array, so the cell at
     * rowIdx, colIdx sits at rowIdx + colIdx * nRows; with 3 rows, row 1 of column 2 is index 7.
     * Returns null on no importer or failure.
     */
    public List<List<String>> read(int i, int j, int k, int l) {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        if(fTextFileImporterMCOS==null)
            return null;
        try {
            Object [] readFromTextImporterResults = (Object[]) feval("ReadFromJava",
                    new Object[]{fTextFileImporterMCOS, (i + 1), (j + 1), k + 1, l + 1},3);
            Object[] vars = (Object[])readFromTextImporterResults[0];
            double[] rows = (double[]) readFromTextImporterResults[1];
            double[] columns = (double[]) readFromTextImporterResults[2];

            int nRows = (int) rows[0];
            int nColumns = (int) columns[0];
            List<List<String>> data = new ArrayList<List<String>>();
            for (int rowIdx = 0; rowIdx < nRows; rowIdx++) {
                List<String> row = new ArrayList<String>();
                for (int colIdx = 0; colIdx < nColumns; colIdx++) {
                    // A null cell ends the current row and later cells in it are not read, so
                    // returned rows can differ in length.
                    if (vars[rowIdx + (colIdx * nRows)] == null) {
                        // No data after this item.
                        break;
                    }
                    row.add((String) vars[rowIdx + (colIdx * nRows)]);
                }
                data.add(row);
            }
            return data;
        } catch (Exception e) {
            //ignore
        }

        return null;
    }
    
    public boolean hasHalfWidthChars() {
        return fHasHalfWidthChars;
    }

    public boolean hasFullWidthChars() {
        return fHasFullWidthChars;
    }

    /**
     * Static and tied to no importer: calls a MATLAB function with no arguments and returns its
     * text, or null on failure.
     */
    public static String getTextType() {
        assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
        String textType = null;
        try {
            textType = (String) Matlab.mtFeval("internal.matlab.importtool.server.ImportUtils.getSetTextType",
                    new Object[]{ }, 1);
        } catch (Exception e) {
            //ignore
        }
        return textType;
    }

    /**
     * Per-column metadata for a parser's importer: parse rules, date parsing rules, character
     * positions and default variable names. Past the large-column limit, the data of the last
     * detected column is repeated for the remaining columns instead of being detected.
     */
    public static class ColumnMetaData extends AbstractColumnMetaData {
        /**
         * iDefaultRules and iRules start as the same list object; setParseRules replaces only
         * iRules.
         */
        private volatile List<ParseRule> iDefaultRules;
        private volatile List<ParseRule> iRules;
        private volatile List<DateParsingRule[]> iDateRules;
        private volatile int[] iColumnCharacterPositions;
        private int iColumnCount;

        /**
         * <p>
         * Loads the column metadata with no header row defined. The default
         * header row will be detected by a call to
         * {@link TextscanTextParser#getDefaultHeaderRow()}.
         * </p>
         */
        public ColumnMetaData(TextscanTextParser parser, ImportClient.TargetType targetType) {
            // A header row of -1 makes the other constructor fall back to the parser's default
            // header row.
            this(parser, -1, targetType);
        }

        /**
         * Expects the MATLAB thread. Any failure is printed and skips setValid(true), leaving
         * whatever fields were set before it.
         */
        ColumnMetaData(TextscanTextParser parser, int headerRow, ImportClient.TargetType targetType) {
            assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();
            try {
                iColumnCount = (int) ((double[])feval("getColumnCount",
                        new Object[]{parser}, 1))[0];
                // Asks for four outputs and uses two: element 0 holds one parse rule per detected
                // column and element 1 the flat list of date parsing rules.
                Object [] defaultRules = (Object[]) feval("findDefaultParseRules",
                        new Object[]{parser.fTextFileImporterMCOS, LARGECOLUMNTHRESHOLD},4);

                Object [] fwdDefaultRules = (Object [])defaultRules[1];
                List<DateParsingRule[]> defaultDateParseRules = iDateRules = new ArrayList();
                // Detection covers at most LARGECOLUMNTHRESHOLD columns; with 1500 columns and a
                // limit of 1000, colNum is 1000.
                int colNum = iColumnCount <= LARGECOLUMNTHRESHOLD ? iColumnCount : LARGECOLUMNTHRESHOLD;
                for (int ii = 0 ; ii < colNum ; ii++) {
                    // Each column gets an equal slice of the flat date rules: with 6 rules and 3
                    // columns, extent is 2 and column 1 takes indices 2 and 3. A remainder from
                    // uneven division is dropped.
                    int extent = fwdDefaultRules.length / colNum;
                    DateParsingRule[] columnRules = new DateParsingRule[extent];
                    for (int cc = 0; cc < columnRules.length; cc++) {
                        columnRules[cc] = (DateParsingRule) fwdDefaultRules[ii * extent + cc];
                    }
                    defaultDateParseRules.add(columnRules);
                }

                // Runs only when iColumnCount exceeds the limit; every extra column gets the same
                // array object as the last detected column, index LARGECOLUMNTHRESHOLD - 1, not a
                // copy.
                for (int ii = colNum; ii < iColumnCount; ii++) {
                    defaultDateParseRules.add(defaultDateParseRules.get(LARGECOLUMNTHRESHOLD-1));
                }

                Object [] cumDefaultRules = (Object[])defaultRules[0];
                List<ParseRule> defaultParseRules = iDefaultRules = new ArrayList();
                for (int ii = 0 ; ii < (iColumnCount <= LARGECOLUMNTHRESHOLD  ? iColumnCount :  LARGECOLUMNTHRESHOLD); ii++) {
                    defaultParseRules.add((ParseRule) cumDefaultRules[ii]);
                }
                // Likewise each column past the limit reuses the parse rule of the last detected
                // column: with 1500 columns and a limit of 1000, columns 1000 to 1499 all get rule
                // 999.
                for (int ii = LARGECOLUMNTHRESHOLD; ii < iColumnCount; ii++) {
                    defaultParseRules.add((ParseRule) cumDefaultRules[LARGECOLUMNTHRESHOLD-1]);
                }
                iRules = iDefaultRules;

                // Character counts are fetched only within the limit, and a null result leaves the
                // field null; beyond the limit the field becomes a one-element array holding the
                // limit.
                if (iColumnCount <= LARGECOLUMNTHRESHOLD) {
                    double[] columnCharacterPositions = (double[])feval("getCharacterCounts",
                        new Object[]{parser.fTextFileImporterMCOS}, 1);
                    if (null != columnCharacterPositions) {
                        iColumnCharacterPositions = new int[columnCharacterPositions.length];
                        for (int ii = 0 ; ii < iColumnCharacterPositions.length ; ii++) {
                            iColumnCharacterPositions[ii] = (int)columnCharacterPositions[ii];
                        }
                    }
                } else {
                    iColumnCharacterPositions = new int[]{LARGECOLUMNTHRESHOLD};
                }
                // Negative header rows, as passed by the public constructor, are replaced by the
                // parser's cached 0-based default.
                if (headerRow < 0) {
                    headerRow = parser.getDefaultHeaderRow();
                }

                // Names come last so that iColumnCount is already set, and setValid(true) runs
                // only when every earlier step succeeded.
                updateDefaultColumnVariableNames(parser, headerRow, targetType);
                setValid(true);

            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        /**
         * All MATLAB calls of this class go through this method, so a subclass can replace them in
         * one place.
         */
        protected Object feval(String f, Object args[], int ret) throws Exception {
            return Matlab.mtFeval(f, args, ret);
        }

        public List<ParseRule> getParseRules(ImportClient.TargetType iTargetType_) {
            // Works on a copy, so adjusting entries for the target type never changes iRules.
            List<ParseRule> rules = new ArrayList<ParseRule>(iRules);
            for (int i = 0; i < rules.size(); i++) {
                // A null rule is filled in only for matrix or timeseries targets and stays null
                // for others; a non-null rule the target type cannot use is replaced by that
                // target's default.
                if (rules.get(i) == null) {
                    if (iTargetType_.isMatrix() || iTargetType_.isTimeseries()) {
                        // Matrix or timeseries target - set the default rule for the target type
                        rules.set(i, ParseRule.getDefaultRuleForTargetType(iTargetType_));
                    }
                } else if (! rules.get(i).isSupportedByTargetType(iTargetType_)) {
                    rules.set(i, ParseRule.getDefaultRuleForTargetType(iTargetType_));
                }
            }
            return rules;
        }

        public void setParseRules(List<ParseRule> rules) {
            // Keeps the given list itself, not a copy, so later changes by the caller show through
            // getParseRules.
            iRules = rules;
        }

        public List<DateParsingRule[]> getDefaultDateParseRules() {
            return iDateRules;
        }

        public void setDefaultDateParseRules(List<DateParsingRule[]> rules) {
            iDateRules = rules;
        }

        /**
         * <p>
         * Generates an array of Strings containing column variable names based
         * on a specified header row.
         * <p/>
         * <p>
         * If the header Row specified is not valid, the default column variable
         * names of the form "VarName<columnNumber>" will be used.
         * </p>
         */
        @Override
        public String[] updateDefaultColumnVariableNames(final Object textFileObject, int headerRow, ImportClient.TargetType targetType) {
            assert !Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread();

            final TextscanTextParser importerMCOS = (TextscanTextParser) textFileObject;
            // The header row is stored 0-based and sent to MATLAB as getHeaderRow() + 1, so header
            // row 0 is sent as 1.
            setHeaderRow(headerRow);

            // MATLAB names are requested only for a non-negative header row within the column
            // limit; otherwise, or if that call fails, generic names are built below.
            if (headerRow >= 0 && iColumnCount <= LARGECOLUMNTHRESHOLD ) {
                try {
                    fDefaultColumnVariableNames = (String[]) feval("getDefaultColumnNames",
                            new Object[]{importerMCOS.fTextFileImporterMCOS, getHeaderRow()+1, targetType.getAvoidShadowLevel()}, 1);
                    return fDefaultColumnVariableNames;
                } catch (Exception e) {
                    fDefaultColumnVariableNames = null;
                }
            }
            // Fallback names number columns from 1: with 3 columns the result is VarName1,
            // VarName2, VarName3.
            fDefaultColumnVariableNames = new String[iColumnCount];
            for (int ii = 0; ii < iColumnCount; ii++) {
                fDefaultColumnVariableNames[ii] = "VarName" + Integer.toString(ii + 1);
            }
            return fDefaultColumnVariableNames;
        }

        /**
         * Null when the constructor failed before setting it or MATLAB returned no counts; a
         * one-element array holding the limit for files past the column limit.
         */
        int [] getColumnCharacterPositions() {
            return iColumnCharacterPositions;
        }
    }
}
