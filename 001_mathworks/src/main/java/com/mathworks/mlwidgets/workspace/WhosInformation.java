package com.mathworks.mlwidgets.workspace;

import java.util.Arrays;
import java.util.List;

/**
 * The WhosInformation class presents information about items in the
 * MATLAB workspace.  It draws its terminology and structure from the MATLAB
 * function, whos.  The <code>getInstance()</code> method returns an empty
 * instance.
 */
public final class WhosInformation {   
    /**
     * Persistence and nesting start empty. fLengthOfSizes stays null here, so getLengthOfSizes
     * returns 0 for every row.
     */
    public WhosInformation(final String[] names, 
                final Object[] sizes, 
                final long[]   bytes,
                final String[] classes, 
                final boolean[] complexity, 
                final boolean[] sparsity,
                final boolean[] globalness) {
        init (names, sizes, bytes, classes, complexity, sparsity, globalness);
        
        fPersistence = EBA;
        fNesting = ENI;

    }
    
    public WhosInformation(final String[] names, 
                final Object[] sizes, 
                final long[]   bytes,
                final String[] classes, 
                final boolean[] complexity, 
                final boolean[] sparsity,
                final boolean[] globalness,
                final long[] lengthOfSizes) {
        init (names, sizes, bytes, classes, complexity, sparsity, globalness);
        
        fPersistence = EBA;
        fNesting = ENI;
        fLengthOfSizes = (lengthOfSizes == null) ? ELA : lengthOfSizes.clone();

    }
    
    /**
     * Most arrays are cloned, and a null becomes an empty array. Array lengths are not checked
     * against the number of names.
     */
    private void init (final String[] names, 
            final Object[] sizes, 
            final long[]   bytes,
            final String[] classes, 
            final boolean[] complexity, 
            final boolean[] sparsity,
            final boolean[] globalness) {
        
    	fNames = (names == null) ? ESA : names.clone();
    	
    	int count = (sizes == null) ? 0 : sizes.length;
        fSizes = new long[count][];
        for (int i = 0; i < count; i++) {
            
        	// Fractions are truncated toward zero, so 2.7 becomes 2. Negative infinity also maps
        	// to MAX_VALUE.
        	if (sizes[i] instanceof double[]) {
                double[] values = (double[]) sizes[i];
                fSizes[i] = new long[values.length];
                
                for (int j = 0; j < values.length; j++) {
                    // NaN (not-a-number) is stored as MIN_VALUE, infinity as MAX_VALUE.
                    if (Double.isNaN(values[j])) {
                        fSizes[i][j] = Long.MIN_VALUE;
                    } else if (Double.isInfinite(values[j])) {
                        fSizes[i][j] = Long.MAX_VALUE;
                    } else {
                    	fSizes[i][j] = (long) values[j]; 
                    }
                }
            } else if (sizes[i] instanceof long[]) {
                // A long[] entry is stored as given, without a copy.
                fSizes[i] = (long[]) sizes[i];
        	} else {
                // A scalar Long n becomes an n-by-n size: 5 gives {5, 5}. Any other element type
                // throws ClassCastException.
                fSizes[i] = new long[] {(Long)sizes[i], (Long)sizes[i]};
            }
        }
        
        fBytes = (bytes == null) ? ELA : bytes.clone();
        fClasses = (classes == null) ?  ESA : classes.clone();
        fComplexity = (complexity == null) ? EBA : complexity.clone(); 
        fSparsity = (sparsity == null) ? EBA : sparsity.clone(); 
        fGlobalness = (globalness == null) ? EBA : globalness.clone();  
        
    }
    
    public WhosInformation(final String[] names, 
                           final Object[] sizes, 
                           final long[] bytes, 
                           final String[] classes, 
                           final boolean[] persistence, 
                           final boolean[] abbrevSizes, 
                           final boolean[] sparsity, 
                           final boolean[] complexity,
                           final NestingInformation[] nestingInfo) {
        
    	// The delegated constructor sets persistence and nesting to empty; they are replaced
    	// below.
    	this (names, sizes, bytes, classes, complexity, sparsity, abbrevSizes);
 
        fPersistence = persistence == null ? EBA : persistence.clone(); 
        fNesting = nestingInfo == null ? ENI : nestingInfo.clone();
    }
    
    /**
     * Every caller shares the same empty instance.
     */
    public static WhosInformation getInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Return the name of a record in the table.
     * @param row is the record identifier
     * @return the name associated with this record.
     */
    public String getName(final int row) {
        return fNames[row];
    }
    
    public List<String> getNames() {
        // The list is a fixed-size view backed by fNames, so set() writes through.
        return Arrays.asList(fNames);
    }

    /**
     * Return the size of a record in the table.
     * @param row is the record identifier
     * @return the size associated with this record.
     */
    public long[] getSize(final int row) {
        // Returns the stored array itself, so changes by the caller alter this record.
        return fSizes[row];
    }

    public long getLengthOfSizes(final int row) {
    	// Rows past the end of the array, or a null array, report 0.
    	if(fLengthOfSizes != null && row < fLengthOfSizes.length) {
    		return fLengthOfSizes[row];
    	}
    	return 0;
    }
    
    /**
     * Return the bytes consumed by the record in the table.
     * @param row is the record identifier
     * @return the bytes associated with this record.
     */
    public long getBytes(final int row) {
        return fBytes[row];
    }

    /**
     * Return the class label associated with a record in the table.
     * @param row is the record identifier
     * @return the class associated with this record.
     */
    public String getClass(final int row) {
        return fClasses[row];
    }

    public int size() {
        return fNames.length;
    }

    public boolean isPersistent(final int row) {
        // An empty flag array means the flag is absent and gives false for every row. Otherwise
        // the row must be in range.
        return fPersistence.length != 0 && fPersistence[row];
    }

    public boolean isGlobal(final int row) {
        return fGlobalness.length != 0 && fGlobalness[row];
    }

    public boolean isSparse(final int row) {
        return fSparsity.length != 0 && fSparsity[row];
    }

    public boolean isComplex(final int row) {
        return fComplexity.length != 0 && fComplexity[row];
    }
    
    // Without nesting information, a default single-level entry is returned.
    public NestingInformation getNestingInformation(final int row) {
        // This branch applies when no nesting array was supplied, because fNesting then equals the
        // empty ENI.
        return Arrays.equals(ENI, fNesting) ? 
                    NestingInformation.getInstances (new int[]{1},new String[]{""})[0] : fNesting[row];
    }
    
    @Override
    public String toString() {
        return "WhosInformation for workspace with " + size() + " elements.";
    }
    
    private String[] fNames; 
    private long[][] fSizes;
    private long[] fBytes; 
    private String[] fClasses; 

    private boolean[] fPersistence;

    private boolean[]  fGlobalness;
    private boolean[]  fSparsity;
    private boolean[]  fComplexity;

    // Nesting related information
    private NestingInformation[] fNesting;
    
    private long[] fLengthOfSizes;
    
    // Constants to use in initialization and reinitialization of arrays
    private static final String[] ESA = new String[]{};
    private static final long[] ELA = new long[]{};
    private static final boolean[] EBA = new boolean[]{};
    private static final NestingInformation[] ENI = new NestingInformation[]{};
    
    /**
     * This must stay after the empty-array constants, because static fields initialize in textual
     * order.
     */
    private static final WhosInformation EMPTY_INSTANCE =
                        new WhosInformation(ESA, new int[][]{}, ELA, ESA,
                                            EBA, EBA, EBA, EBA, ENI);
}
