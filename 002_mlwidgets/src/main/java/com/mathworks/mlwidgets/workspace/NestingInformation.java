/*
 * Stores one variable's nesting level and function name, and creates instances through a factory
 * that shares objects. Level 1 with an empty function always maps to one shared instance, and
 * consecutive equal entries reuse the most recently made instance. getInstances feeds parallel
 * level and function arrays through that factory.
 */
package com.mathworks.mlwidgets.workspace;

/**
 * The representation of nesting information for each variable in a WhosInformation.
 */
public final class NestingInformation
    {
    private static final int BASE_LEVEL = 1;
    
    private int fLevel;
    private String fFunction;
    
    private static final NestingInformation BASE_EMPTY =
        new NestingInformation(BASE_LEVEL, "");
    /**
     * Shared by all callers and only changed inside the synchronized getInstance.
     */
    private static NestingInformation sLast = BASE_EMPTY;
    
    private NestingInformation(int level, String function)
        {
        fLevel = level;
        fFunction = function;
        }
    
    public int getLevel()
        {
        return fLevel;
        }
    
    public String getFunction()
        {
        return fFunction;
        }
    
    // Reuses the shared base instance or the last created instance when they match.
    private static synchronized NestingInformation getInstance(int level,
                                                  String function)
        {
        // For example, (2,"f"), (2,"f"), (3,"g"), (2,"f") yields one object for the first two
        // entries and new objects for the third and fourth, since only the most recent instance is
        // compared. A null function throws here.
        if((level == BASE_LEVEL) && (function.length() == 0))
            {
            sLast = BASE_EMPTY;
            return(BASE_EMPTY);
            }
        else if((level == sLast.getLevel()) &&
                (function.equals(sLast.getFunction())))
            {
            return(sLast);
            }
        else
            {
            sLast = new NestingInformation(level, function);
            return(sLast);
            }
        }
    
    public static NestingInformation[] getInstances(int[] levels, String[] functions)
        {
        NestingInformation[] result = new NestingInformation[levels.length];
        for(int i=0; i<levels.length; i++)
            {
            // functions must have at least as many elements as levels.
            result[i] = getInstance(levels[i], functions[i]);
            }
        return(result);
        }
    }
