package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class represents a buffer of values that have been fetched but not yet displayed
 * More specifically, it represents a group of values that conceptually belong to a certain column.
 */
public class FetchedValueBuffer {

    /**
     * Compared with startsWith, so any class string beginning with this text counts as unassigned.
     */
    private static final String UNASSIGNED_CLASS = "(unassigned)"; //TODO I18N
    private static final String UNASSIGNED_VALUE = "<unassigned>";  //TODO I18N

    private ValueLookup fLookup;
    private VariableRecordlistModel fModel;
    private StatisticalFunction fStatFunction;

    /**
     * Need to save old value until another column is replaced,
     * or until a new value replaces this one.  This is done by now having
     * two values - one is the old value and one is the new.
     */
    private Map<String, Object> fNewCalculatedValues = new Hashtable<String, Object>();  
    /**
     * Holds the previous value for each name so it can still be shown while a fresh lookup runs,
     * and so a failed set can be backed out to it.
     */
    private Map<String, Object> fOldCalculatedValues = new Hashtable<String, Object>();  

    /**
     * Completion observer that stores the looked-up values and then runs the given runnable.
     */
    private class FVBUpdater implements CompletionObserver {
        // local variables
        private String[] lNames;
        private Runnable lRunnable;

        FVBUpdater(final String[] aNames, final Runnable aRunnable)
        {
            lNames = aNames;
            lRunnable = aRunnable;
        }

        // Implement the CompletionObserver interface
        public void completed( final int aCompletionId, final Object aResult)
        {
            // Any result that is not an Object[] stores "" for every requested name; the array is
            // assumed to hold at least one entry per requested name.
            if ( aResult instanceof Object[] )
            {
                Object[] valueReturns = (Object[]) aResult;

                for ( int i = 0; i < lNames.length; i++ )
                {
                    final Object valueReturn = valueReturns[i];

                    // statistical results of '' are shown as empty
                    if ( fStatFunction == null || valueReturn == null ||
                         !(valueReturn.toString().equals("''") ) )  
                    {
                        // The literal result '' is shown as an empty string only for statistical
                        // columns; the plain value column keeps it as it is.
                        putNewValue( lNames[i], valueReturn );
                    }
                    else
                    {
                        putNewValue( lNames[i], "" );
                    }
                }
            }
            else
            {
                for ( int i = 0; i < lNames.length; i++ )
                {
                    putNewValue( lNames[i], "" );
                }
            }
            // Runs after all values are stored, so the model event fired by the runnable finds
            // them in the new-value map.
            lRunnable.run();
        }
    }

    /**
     * Updates the model.
     */
    private class ModelUpdateRunnable implements Runnable {

        // local variables
        private int lFieldIndex;
        private int[] lRecordIndices;
        
        ModelUpdateRunnable(final int aFieldIndex, final int[] aRecIndices)
        {
            lFieldIndex = aFieldIndex;
            lRecordIndices = aRecIndices;
        }

        // Implement the Runnable interface
        public void run()
        {
            // Announces the change only for the rows that were fetched, in the column of the
            // request that started the lookup.
            fModel.fireRecordlistModelEvent( new RecordlistModelEvent(lRecordIndices, lFieldIndex) );
        }
    }

    /**
     * Constructor, sets all fields.
     * 
     * @param aModel
     * @param aLookup
     * @param aStatFunction
     */
    public FetchedValueBuffer(final VariableRecordlistModel aModel,
                              final ValueLookup aLookup,
                              final StatisticalFunction aStatFunction)
    {
        fModel = aModel;
        fLookup = aLookup;
        fStatFunction = aStatFunction;
    }

    /**
     * This method is used in the standard execution path--getting a value at a given index
     */
    public synchronized Object getValueAt( final String aName, final String aClass, 
                                     final int aCol, final int[] aRows)
    {
        // if we have an unassigned variable, we can skip all this
        if (aClass.startsWith( UNASSIGNED_CLASS ))
        {
            return UNASSIGNED_VALUE;
        }

        // If we already have a value return the current - do not check for an old value 
        // when running the completed call.
        if (fNewCalculatedValues.containsKey( aName ))
        {
            // A name present in the new-value map is returned at once and starts no lookup, so
            // each name triggers at most one fetch until prepareForNewValues clears the map.
            return fNewCalculatedValues.get( aName );
        }

        // Old value means that the method is called but the current value has not been updated yet.
        Object returnValue = "";
        // With no new value yet, the old value is shown while the lookup runs, or "" if none
        // exists.
        if (fOldCalculatedValues.containsKey( aName ))
        {
            returnValue = fOldCalculatedValues.get( aName );
        }

        /*
         * We start to fetch the values centered around the requested rows,
         * padded on both sides
         */
        final int[] tempRegion = getDesiredRegion( aRows );
        
        /*
         * Looks like we have to do a lookup.  Do that now.
         */
        final int numberToFetch = tempRegion[1] - tempRegion[0] + 1;
        final List<String> variablesFetchedAsList = new Vector<String>(numberToFetch);
        final List<Integer> rowsFetched = new Vector<Integer>(numberToFetch);

        /*
         * Here we create two lists - one of the variables fetched and one of
         * the corresponding rows
         */
        for (int i = tempRegion[0]; i <= tempRegion[1]; i++)
        {
            // Every row in the padded region is fetched, not only the requested ones, so scrolling
            // nearby finds values already present.
            final String nameOfVariable = 
                  (String)fModel.getValueAt( i, fModel.NAME() );
            final String currClass = 
                  (String)fModel.getValueAt( i, fModel.CLASS() );

            /*
             * Looks like we have an unassigned variable send that to the results
             */
            if (currClass.startsWith( UNASSIGNED_CLASS ))
            {
                fOldCalculatedValues.put( nameOfVariable, UNASSIGNED_VALUE );
                // An unassigned row anywhere in the region also replaces the value returned for
                // the requested name.
                returnValue = UNASSIGNED_VALUE;
            }
            else
            {
                // carry an old value over as the current one until the lookup completes
                boolean toast = false;
                // Giving each fetched name an entry in the new-value map now stops later calls
                // from starting a second lookup for it before this one completes.
                if ((!fNewCalculatedValues.containsKey( nameOfVariable )) &&
                      fOldCalculatedValues.containsKey( nameOfVariable ))
                {
                    fNewCalculatedValues.put( nameOfVariable, 
                                               fOldCalculatedValues.get( nameOfVariable ) );
                    toast = true;

                }

                // place an empty value
                if (!toast)
                {
                    fNewCalculatedValues.put( nameOfVariable, "" );
                }

                // add it to the list of variables "to be calculated"
                variablesFetchedAsList.add( nameOfVariable );
                rowsFetched.add(  Integer.valueOf( i ) );
            }
        }

        final String[] namesFetched = 
            (String[]) variablesFetchedAsList.toArray( EMPTY_STRING_ARRAY );

        int [] recordsFetched = new int[namesFetched.length];
        for ( int index = 0; index < recordsFetched.length; index++ )
        {
            recordsFetched[index] =  ((Integer) rowsFetched.get( index ) ).intValue();
        }

        // The lookup may complete later; the method returns the old or empty value without
        // waiting.
        fLookup.lookupValue(
                      namesFetched, fStatFunction, 
                      new FVBUpdater( namesFetched, 
                                      new ModelUpdateRunnable(aCol, recordsFetched) ) );
        return returnValue;
    }

    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * 
     * Puts a value as the one to be "set" 
     * 
     * @param aName
     * @param aValue
     */
    public synchronized void putValueForSet( final String aName, final Object aValue)
    {
        // set the current value into the old value before resetting
        if (fNewCalculatedValues.containsKey( aName ))
        {
            // Only an existing new value is kept as old; for a name with no new value, the old
            // value stays as it was.
            fOldCalculatedValues.put( aName, fNewCalculatedValues.get( aName ) );
        }
        fNewCalculatedValues.put( aName, aValue );
    }

    /**
     * 
     * Get a desired region based on the start and end
     * 
     * @return the first and last row of the padded region
     */
    private int[] getDesiredRegion( final int[] aRows)
    {
        final int recordCount = fModel.getRecordCount();

        // The two row indices may come in either order; the smaller becomes the start.
        int startOfRegion = (aRows[0] > aRows[1]) ? aRows[1] : aRows[0];
        int endOfRegion = (aRows[0] > aRows[1]) ? aRows[0] : aRows[1];

        /*
         * Ensure both start and end are not less than zero and greather than
         * the last row
         */
        startOfRegion = (startOfRegion < 0) ? 0 : startOfRegion;
        endOfRegion = (endOfRegion > recordCount - 1) ? recordCount - 1
                                                         : endOfRegion;
        endOfRegion = (endOfRegion < startOfRegion) ? startOfRegion
                                                        : endOfRegion;

        /*
         * Calculate the size of the region based on these values - pad up and
         * down by that size, then clamp the result to the available rows
         */
        final int size = endOfRegion - startOfRegion + 1;
        // Pads by the span's own size on each side; rows 10 to 12 (size 3) with 100 records become
        // 7 to 15, then clamped to 0 and recordCount - 1.
        int actualStart = startOfRegion - size;
        int actualEnd = endOfRegion + size;

        actualStart = (actualStart < 0) ? 0 : actualStart;
        actualEnd = (actualEnd > recordCount - 1) ? recordCount - 1
                                                      : actualEnd;
        // With no records, recordCount - 1 is -1, and this keeps the end from falling below the
        // start, giving the region 0 to 0.
        actualEnd = (actualEnd < actualStart) ? actualStart : actualEnd;

        final int[] returnValue = new int[2];
        returnValue[0] = actualStart;
        returnValue[1] = actualEnd;

        return returnValue;
    }

    /**
     * public method to store a new value for the given name
     * 
     */
    public synchronized void putNewValue( final String aName, final Object aValue)
    {
        fNewCalculatedValues.put( aName, aValue );
    }

    /**
     * public method to backout a value - sets the new value back to the old
     * value on a setFailure so that the old value is used
     * 
     */
    public synchronized void backOutValue( final String aName)
    {
        // With no old value, get returns null and Hashtable.put rejects a null value with a
        // NullPointerException.
        putNewValue( aName, fOldCalculatedValues.get( aName ) );
        fOldCalculatedValues.remove( aName );
    }

    /**
     * public method to prepare for new values - the current values become
     * the old values and the new values start empty
     */
    public synchronized void prepareForNewValues()
    {
        // The current map becomes the old one by reference, and the earlier old values are
        // dropped.
        fOldCalculatedValues = fNewCalculatedValues;
        fNewCalculatedValues = new Hashtable<String, Object>(); 
    }

    /**
     * public method to clean all values - both the new and the old values
     * end up empty
     */
    public synchronized void cleanAllValues()
    {
        prepareForNewValues();
        // Called twice: the first call moves new values to old, the second discards them, leaving
        // both maps empty.
        prepareForNewValues();
    }

    /**
     * toString - just dump the buffer -
     * 
     */
    @Override
    public synchronized String toString()
    {
        return getClass().getName() + 
               "[ColumnName=" + (fStatFunction == null ? "VALUE" : fStatFunction.getDescription()) +
               ",number of new values=" + fNewCalculatedValues.size() +
               ",number of old values=" + fOldCalculatedValues.size() + ']' ;
    }
}
