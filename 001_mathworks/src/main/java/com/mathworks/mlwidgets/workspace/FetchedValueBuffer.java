/*
 * Caches computed display values for one column of the variable list, keyed by variable name, in
 * two maps: the active map of new values and the map of values from the previous round. getValueAt
 * answers from the active map when it can. Otherwise it returns the old value, puts placeholders
 * for a band of rows around the requested region, and asks the ValueLookup to compute them. When
 * the lookup completes, FVBUpdater stores the results and fires a model event for those rows.
 * Repeated error results schedule delayed workspace refreshes, limited by counters that every
 * buffer shares. prepareForNewValues starts each round, keeping the previous values for display
 * while new ones arrive.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Buffer where new values to display can be held between
 * times when they are fetched from MATLAB and when the {@link VariableRecordlistModel}
 * fires the event to attempt to display them.
 */

public class FetchedValueBuffer {
    /**
     * getValueAt matches class strings that start with this text, so longer forms that begin with
     * it also count as unassigned.
     */
    static final String UNASSIGNED_CLASS = "(unassigned)";

    private static final String UNASSIGNED_VALUE = "<unassigned>";

    /**
     * Active map read by getValueAt, which prepareForNewValues turns into the old map. Hashtable
     * rejects null keys and values, so putNewValue filters out nulls.
     */
    private Map<String, Object> fNewCalculatedValues = new Hashtable<String, Object>();

    /**
     * Values from the previous round, shown while new ones are fetched and used by backOutValue to
     * restore an entry.
     */
    private Map<String, Object> fOldCalculatedValues = new Hashtable<String, Object>();

    private final VariableRecordlistModel fModel;

    private final StatisticalFunction fStatFunction;

    private ValueLookup fLookup;
 
    /**
     * Loaded once when the class initializes. It stays null when MATLAB is unavailable or loading
     * throws, and getErrorResourceString then returns an empty string.
     */
    private static ResourceBundle sWSBResourceBundle = null;
    static
    {
	    try
	    {
		    if(Matlab.isMatlabAvailable())
		    	sWSBResourceBundle = XMLMessageSystem.getBundle("MATLAB:codetools:workspacefunc");
		    else
		    	sWSBResourceBundle= null;
	    }
	    catch(Exception e)
	    {
		    //Ignore the exception
		    sWSBResourceBundle= null;
	    }
    }
    
    public FetchedValueBuffer(final VariableRecordlistModel model, final ValueLookup lookup, StatisticalFunction statFunction) {
	fModel = model;
	fLookup = lookup;
	fStatFunction = statFunction;
    }

    /**
     * Returns the value corresponding to the given objectName from the active
     * buffer. If the value is not yet in the active buffer, the previous value
     * (or an empty string) is returned and the values of the surrounding region
     * are looked up.
     */
    public synchronized Object getValueAt(final String objectName,
	    final int context, final String prettyClass, int column, int[] region) {

	// Unassigned variables are never looked up; the marker is returned directly.
	if (prettyClass.startsWith(UNASSIGNED_CLASS)) {
	    return UNASSIGNED_VALUE;
	}
	// A name in the active map holds either a finished value or a placeholder stored by an earlier
	// call in this round, so no new lookup starts for it.
	if (fNewCalculatedValues.containsKey(objectName)) {
	    return fNewCalculatedValues.get(objectName);
	} else {
	    Object oldValue = "";
	    if (fOldCalculatedValues.containsKey(objectName)) {
	        oldValue = fOldCalculatedValues.get(objectName);
	    }

	    // The returned region is a new array widened on both sides, so one request covers the
	    // requested rows plus as many again above and below.
	    region = getDesiredRegion(region);
	    List<String> names = new Vector<String>(region[1] - region[0] + 1);
	    List<Integer> indexes = new Vector<Integer>(region[1] - region[0]
		    + 1);
	    for (int i = region[0]; i <= region[1]; i++) {
		String name = (String) fModel.getValueAt(i, fModel.NAME());
		// Rows whose calculation is blocked get a fixed old value, the unassigned marker or an
		// empty string, and are left out of the lookup. That value also becomes the one this call
		// returns.
		if (fModel.blockCalculation(i)) {
		    if (fModel.isUnassignedClass(i)) {
			fOldCalculatedValues.put(name, UNASSIGNED_VALUE);
			oldValue = UNASSIGNED_VALUE;
		    } else {
		        fOldCalculatedValues.put(name, "");
			oldValue = "";
		    }
		} else {
		    boolean newValuePutIn = false;
		    // Other rows get a placeholder in the active map: the old value if one exists,
		    // otherwise an empty string. Later calls for them during this round then return at
		    // once instead of sending another request.
		    if (!fNewCalculatedValues.containsKey(name)
			    && fOldCalculatedValues.containsKey(name)) {
			fNewCalculatedValues.put(name, fOldCalculatedValues
				.get(name));
			newValuePutIn = true;
		    }
		    if (!newValuePutIn) {
		        fNewCalculatedValues.put(name, "");
		    }
		    names.add(name);
		    indexes.add(i);
		}
	    }
	    String[] nameArr = names.toArray(new String[names.size()]);
	    int[] indexArr = new int[nameArr.length];
	    for (int i = 0; i < indexArr.length; i++) {
		indexArr[i] = indexes.get(i).intValue();
	    }
	    // The row indexes travel with the request, so the completion fires an event naming exactly
	    // those rows and this column.
	    Runnable updateModel = new ModelUpdateRunnable(column, indexArr);
	    fLookup.lookupValue(nameArr, context, fStatFunction,
		    getCompletionObserver(nameArr, updateModel));

	    // The computed value reaches the view later, through the model event fired on completion.
	    return oldValue;
	}
    }
    
    /**
     * Protected, so a subclass can supply a different observer for the same names and runnable.
     */
    protected FVBUpdater getCompletionObserver (String [] names, Runnable updateModel)
    {
        return new FVBUpdater(names, updateModel);    
    }
    
    /**
     * Shared by every buffer and observer: the error positions from the last completion and how
     * many refreshes have been scheduled in a row.
     */
    private static Vector<Integer> sLastErrorVector = new Vector<Integer>();
    
    private static int sRestartCount = 0;
    private class FVBUpdater implements CompletionObserver 
    {
    	    private String fNames [];
    	    private Runnable fRunnable;
    	    FVBUpdater(String[] names, Runnable runnable)
    	    {
    	        fNames = names;
    	        fRunnable = runnable;
            }                        
            /**
             * Result element i belongs to fNames[i]. A missing element leaves calced null, which
             * putNewValue ignores, so that name keeps its placeholder. A result that is not an
             * array resets every name to an empty string.
             */
            public void completed(int data, Object result)
            {
                boolean refresh = false;
                List<Integer> errorVector = new Vector<Integer>();
                if (result instanceof Object[])
                {
                    Object[] resultArr = (Object[]) result;
                    for (int i = 0; i < fNames.length; i++)
                    {   
                        Object calced = null;
                        try {
                            calced = resultArr[i];
                        } catch (Exception e){}
                        
                        if (fStatFunction != null && calced != null && calced.toString().equals("''")) {
                            // treat a quoted empty string as an empty value
                            calced = "";
                        }
            			// An entry equal to the localized error text marks that position for a
            			// retry. Positions are indexes into fNames, not model rows.
            			String pError = getErrorResourceString();
                        if (calced instanceof String && calced.equals(pError)) {
                            refresh = true;
                            errorVector.add(i);
                        }
                        putNewValue(fNames[i], calced);
                    }                    
                }
                else
                {
                    for (String name : fNames) {
                        putNewValue(name, "");
                    }
                }
                
                // The model event fires before any refresh is scheduled, so the table shows the
                // stored values, including any error text.
                fRunnable.run();
                
                // A round without errors clears the shared retry state.
                if (refresh == false) {
                    sRestartCount = 0;
                    sLastErrorVector.removeAllElements();
                    return;
                }
                // Prevent refreshing loop contributed by errors. If errorVector
                // contains the same elements as last time, and restart count > 5
                // we suppose there is error existing in the lastErrorVector. And
                // stop Refreshing.
                if (errorVector.equals(sLastErrorVector) && sRestartCount > 5) {
                    sLastErrorVector.removeAllElements();
                    sRestartCount = 0;
                    return;
                } else {
                    // Example with the same error positions each round: the count goes from 1 to 6
                    // over six scheduled refreshes. The seventh completion sees an equal vector
                    // with a count of 6, stops and resets.
                    sLastErrorVector.removeAllElements();
                    sLastErrorVector.addAll(errorVector);
                    sRestartCount++;
                }
                //Create a thread which sleeps for some time requests a refresh
                //This needs to be done after some timeout
                new Thread (new Runnable()
                {public void run()
                      {
                      try{
                          // The 500 ms pause runs on a new thread, so the completion callback
                          // returns without waiting.
                          Thread.sleep(500);
                      }
                      catch (Exception e)
                          {
                          e.printStackTrace();
                          }
                      // Without MATLAB no refresh is requested, although the counters have already
                      // been updated.
                      if(Matlab.isMatlabAvailable())
                      {
                      new MatlabWorker()
                      {
                          // Calls workspacefunc with requestupdate on the MATLAB thread. Both its
                          // completion observer and the AWT callback do nothing.
                          public Object runOnMatlabThread() throws Exception
                          {
                              //Request workspace update
                              (WorkspaceMCRProvider.getMCRForWorkspaceRefresh()).feval(
                                      "workspacefunc", new Object[] {"requestupdate"},
                                      new CompletionObserver () {public void completed(int data, Object result) {} });
                              return null;
                          }
                          
                          public void runOnAWTEventDispatchThread(Object result) {}
                      }.start();
                      }
                      }}).start();
            }    	    
    }
    
    /**
     * Without the bundle this returns an empty string, and completed() then treats any empty
     * String result as an error entry.
     */
    protected String getErrorResourceString()
    {
    	  if(sWSBResourceBundle != null)
    		  return sWSBResourceBundle.getString("ErrorDisplayingValue");
    	  else
    		  return "";
    }
    
    private class ModelUpdateRunnable implements Runnable {
        private int fFieldIndex;

        private int[] fRecordIndices;

        ModelUpdateRunnable(final int fieldIndex, final int[] recordIndices) {
            fFieldIndex = fieldIndex;
            fRecordIndices = recordIndices;
        }

        /**
         * Fires one event for the looked-up rows and this buffer's column.
         */
        public void run() {
            fModel.fireRecordlistModelEvent(new RecordlistModelEvent(
                    fRecordIndices, fFieldIndex));
        }
    }

    /**
     * Moves the current value to the old map before storing newValue, so backOutValue can restore
     * it.
     */
    public synchronized void putValueForSet(String name, Object newValue) {
	if (fNewCalculatedValues.containsKey(name)) {
	    fOldCalculatedValues.put(name, fNewCalculatedValues.get(name));
	}
	fNewCalculatedValues.put(name, newValue);
    }

    /**
     * Orders the two ends, clamps them to the record range, then widens the region by its own
     * height on each side and clamps again. Example with 20 records: [5, 2] becomes top 2, bottom
     * 5, height 4, giving [-2, 9], which clamps to [0, 9].
     */
    private int[] getDesiredRegion(int[] oldRegion) {
        final int recordCount = fModel.getRecordCount();
        int topIndex = (oldRegion[0] > oldRegion[1]) ? oldRegion[1]
                : oldRegion[0];
        int bottomIndex = (oldRegion[0] > oldRegion[1]) ? oldRegion[0]
                : oldRegion[1];
        if (topIndex < 0) {
            topIndex = 0;
        }
        if (bottomIndex > (recordCount - 1)) {
            bottomIndex = recordCount - 1;
        }
        // Keeps bottom at least equal to top, so the height is at least 1 even when the region
        // lies past the last record.
        if (bottomIndex < topIndex) {
            bottomIndex = topIndex;
        }
        int offset = bottomIndex - topIndex + 1;
        int extendedTopIndex = topIndex - offset;
        int extendedBottomIndex = bottomIndex + offset;
        if (extendedTopIndex < 0) {
            extendedTopIndex = 0;
        }
        if (extendedBottomIndex > (recordCount - 1)) {
            extendedBottomIndex = recordCount - 1;
        }
        if (extendedBottomIndex < extendedTopIndex) {
            extendedBottomIndex = extendedTopIndex;
        }
        int[] newRegion = new int[2];
        newRegion[0] = extendedTopIndex;
        newRegion[1] = extendedBottomIndex;
        return newRegion;
    }

    /**
     * Adds a value in the active buffer. If the name or the value is
     * null nothing will happen.
     */
    public synchronized void putNewValue(String objectName,
	    final Object value) {
	// Nulls are dropped because Hashtable cannot store them. This also keeps a placeholder when a
	// result element is missing.
	if (objectName != null && value != null) {
	    fNewCalculatedValues.put(objectName, value);
	}
    }

    /** Method for resetting the "new" values to the "old" values. */
    public synchronized void backOutValue(String objectName) {
	// If no old value exists, putNewValue ignores the null and the current new value stays. The
	// old entry is removed in either case.
	putNewValue(objectName, fOldCalculatedValues.get(objectName));
	fOldCalculatedValues.remove(objectName);
    }

    /**
     * Saves the values in the active buffer to be switched in when all of the
     * values are retrieved from MATLAB and reinitializes the active buffer for a
     * new set of values.
     */
    public synchronized void prepareForNewValues() {
	// The active map becomes the old map as it is, and a fresh empty map starts the new round.
	fOldCalculatedValues = fNewCalculatedValues;
	fNewCalculatedValues = new Hashtable<String, Object>();
    }

    /**
     * Remove all values from the active and inactive buffers and reinitialize
     * both buffers.
     */
    public synchronized void cleanAllValues() {
	// Two swaps empty both maps: the first moves the active values to old, and the second replaces
	// that old map with the empty active map.
	prepareForNewValues();
	prepareForNewValues();
    }

    public synchronized String toString() {
	return getClass().getName()
		+ "[ColumnName=" + (fStatFunction == null ? "VALUE" : fStatFunction.getDescription())
		+ ",number of new values=" + fNewCalculatedValues.size()
		+ ",number of old values=" + fOldCalculatedValues.size() + ']';
    }
}
