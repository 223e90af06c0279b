package com.mathworks.mlwidgets.workspace;

/**
 * Wraps a WhosInformation instance for display in the "whos" part of the
 * workspace.  Only the leading, non-nested variables are exposed, and the
 * size and class of each variable are formatted as display strings.
 */
public final class ClassicWhosInformation {

    /**
     * Number of leading entries that share the first entry's nesting level; size() reports this,
     * so later entries are never reached through this class.
     */
    private int fNonNestedCount = 0;

    /**
     * Constructs the ClassicWhosInformation object.
     */
    private ClassicWhosInformation( WhosInformation aWhosInformation )
    {
        //By default, we show only the non-nested variables.
        
        
        // Always assume that the local variables are first in the list.
        fNonNestedCount = 0;
        if (aWhosInformation.size() > 0) 
        {
            // The level of entry 0 is the reference; counting stops at the first entry whose level
            // differs, even if later entries return to the same level. Levels 0,0,1,0 give a count
            // of 2.
            int thisWhoItemLevel = aWhosInformation.getNestingInformation( 0 ).getLevel();
            for ( int i = 0;
                  i < aWhosInformation.size() && aWhosInformation.getNestingInformation( i ).getLevel() == thisWhoItemLevel;
                  i++)
            {
                fNonNestedCount++;
            }
        }
        // Assigned after the count, so the count depends only on the argument and never on an
        // earlier wrapped object.
        fWhosInformation = aWhosInformation;
    }

    /**
     * This instance will have no Whos information, just a blank.           
     */
    private static final ClassicWhosInformation EMPTY_INSTANCE = getInstance( WhosInformation.getInstance() );
    
    /**
     * This method returns a new instance of this class wrapping the given
     * WhosInformation object.
     */
    public static ClassicWhosInformation getInstance( WhosInformation aWhosInformation )
    {
        // Always a new wrapper; only the no-argument overload returns a shared object.
        return new ClassicWhosInformation( aWhosInformation );
    }
    
    
    /**
     * This method returns an empty instance.  It is constant and unchanging.
     */
    public static ClassicWhosInformation getInstance()
    {
        return EMPTY_INSTANCE;
    }
    
    
    /**
     * This method gives the name of the variable encoded at the given index
     * in this object.  The string returned is not interned, so == 
     * string comparisons should not be performed on these values, but rather
     * equals.
     * 
     * @see java.lang.String#intern()
     */
    public String getName( int index )
    {
        return fWhosInformation.getName( index );
    }
    
    
    /**
     * This method gives the size of the variable encoded at the given index
     * in this object.  The string returned is not interned, so == 
     * string comparisons should not be performed on these values, but rather
     * equals.
     * 
     * @see java.lang.String#intern()
     */
    public String getSize( int index )
    {
        // Two or three dimensions are spelled out, as in "3x4" or "2x3x5"; any other count,
        // including fewer than two, becomes the count followed by "-D", so a four-dimensional
        // array shows as "4-D".
        long[] dimensions = fWhosInformation.getSize( index );
        if ( dimensions.length == 2)
        {
            return new StringBuffer( Long.toString( dimensions[0] ) ).
                                        append( 'x' ).append( dimensions[1] ).toString();            
        }
        else if ( dimensions.length == 3)
        {
            return new StringBuffer( Long.toString( dimensions[0] ) ).
                                        append( 'x' ).append( dimensions[1] ).
                                        append( 'x' ).append( dimensions[2]).toString();            
        }
        else 
        {
            return new StringBuffer(  Integer.toString( dimensions.length ) ).append( "-D" ).toString();
        }
    }
    
    
    /**
     * This method gives the number of bytes used by the variable encoded at 
     * the given index in this object.  
     * 
     */
    public long getBytes( int index )
    {
        return fWhosInformation.getBytes( index );
    }

    
    /**
     * This method gives the class of the variable encoded at the given index
     * in this object.  The string returned is not interned, so == 
     * string comparisons should not be performed on these values, but rather
     * equals.  The class string may also contain other information, such as the 
     * complex, global and sparse aspects of the object encoded in the returned
     * String in parenthesis.
     * 
     * @see java.lang.String#intern()
     */
    public String getClass( int index )
    {
        String returnVal = fWhosInformation.getClass( index );
        boolean complex = fWhosInformation.isComplex( index );
        boolean global = fWhosInformation.isGlobal( index );
        boolean sparse = fWhosInformation.isSparse( index );
        // Plain classes are returned unchanged; otherwise flags follow in the fixed order global,
        // sparse, complex, separated by single spaces, as in "double (global sparse complex)" or
        // "double (complex)".
        if ( global || sparse || complex )
        {
            StringBuffer temp = new StringBuffer( returnVal );
            temp.append( " (" );
            if ( global )
            {
                temp.append( "global" );
                // A space is added only when another flag is still to come, so no trailing space
                // sits before the closing parenthesis.
                if ( sparse || complex )
                {
                    temp.append( ' ' );
                }
            }
            if ( sparse )
            {
                temp.append( "sparse" );
                if ( complex )
                {
                    temp.append( ' ' );
                }
            }
            if ( complex )
            {
                temp.append( "complex" );
            }
            temp.append( ')' );
            
            returnVal = temp.toString();
        }
        return returnVal;
    }
    
    /**
     * This method gives the number of elements represented by this object.  It
     * does not nessesarily correspond to the number of elements in the 
     * workspace which it represents, only the number represented by this
     * whos information.
     */
    public int size()
    {
        return fNonNestedCount;
    }

    /**
     * underlying WhosInformation instance
     */
    private WhosInformation fWhosInformation;
}
