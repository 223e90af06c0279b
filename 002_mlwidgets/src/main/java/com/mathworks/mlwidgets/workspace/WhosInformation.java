/*
 * Holds one whos snapshot as parallel arrays, with one entry per variable at the same position in
 * each. The arrays hold the name, dimensions, byte count and class, the persistent, global, sparse
 * and complex flags, and the nesting information. The constructor stores the arrays as given,
 * except that the sizes arrive as Object[] and are cast element by element into a long[][]. size()
 * counts names, so every other array must be at least as long for the accessors to stay in range.
 * getInstance returns one shared empty snapshot.
 */
package com.mathworks.mlwidgets.workspace;

/**
 * Represents the results of a "whos" query in a format suitable for input to
 * VariableRecordlistModel derivatives.
 */
public final class WhosInformation
    {
    private String[] fNames;
    private long[][] fSizes;
    private long[] fBytes;
    private String[] fClasses;
    private boolean[] fPersistence;
    private boolean[] fGlobalness;
    private boolean[] fSparsity;
    private boolean[] fComplexity;
    private NestingInformation[] fNesting;
    
    private static final String[] ESA = new String[0];
    private static final boolean[] EBA = new boolean[0];
    private static final NestingInformation[] ENI = new NestingInformation[0];
    /**
     * Built from zero-length arrays throughout; the sizes loop runs zero times, so the int[0][0]
     * passed as sizes is never cast.
     */
    private static final WhosInformation EMPTY_INSTANCE =
        new WhosInformation(ESA, new int[0][0], new long[0], ESA, EBA, EBA,
                            EBA, EBA, ENI);
    
    public WhosInformation(String[] names,
                           Object[] Sizes,
                           long[] bytes,
                           String[] classes,
                           boolean[] persistence,
                           boolean[] globalness,
                           boolean[] sparsity,
                           boolean[] complexity,
                           NestingInformation[] nesting)
        {
        fNames = names;
        // Only the outer array is new; each row is the caller's own long[] object.
        fSizes = new long[fNames.length][];
        
        // Sizes must have at least names.length elements, each a long[]; any other element type
        // throws ClassCastException.
        for(int i=0; i < fNames.length; i++)
            {
            // Each element of Sizes is a long[] holding one variable's dimensions.
            fSizes[i] = (long[]) Sizes[i];
            }
        
        fBytes = bytes;
        fClasses = classes;
        fPersistence = persistence;
        fGlobalness = globalness;
        fSparsity = sparsity;
        fComplexity = complexity;
        fNesting = nesting;
        }
    
    public static WhosInformation getInstance()
        {
        return(EMPTY_INSTANCE);
        }
    
    public String getName(int index)
        {
        return(fNames[index]);
        }
    
    public long[] getSize(int index)
        {
        // Returns the stored array itself, so changing it changes this snapshot.
        return(fSizes[index]);
        }
    
    public long getBytes(int index)
        {
        return(fBytes[index]);
        }
    
    public String getClass(int index)
        {
        return(fClasses[index]);
        }
    
    public int size()
        {
        return(fNames.length);
        }
    
    public boolean isPersistent(int index)
        {
        return(fPersistence[index]);
        }
    
    public boolean isGlobal(int index)
        {
        return(fGlobalness[index]);
        }
    
    public boolean isSparse(int index)
        {
        return(fSparsity[index]);
        }
    
    public boolean isComplex(int index)
        {
        return(fComplexity[index]);
        }
    
    public NestingInformation getNestingInformation(int index)
        {
        return(fNesting[index]);
        }
    
    public String toString()
        {
        return("WhosInformation for workspace with " + size() + " elements.");
        }
    }
