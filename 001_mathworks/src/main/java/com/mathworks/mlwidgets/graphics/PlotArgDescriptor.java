/*
 * Describes one plot argument: a name, an optional property name, an axis, a label, whether it is
 * required, how it depends, and an array of accepted dimension counts. The shorter constructors
 * delegate to the full one, filling in nulls and the REQUIRED and DEPENDENT defaults.
 * createFromVarInfo takes parallel arrays of workspace variable names, size strings and class
 * names. It keeps only numeric or logical variables and turns each into a descriptor that records
 * its dimensionality.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.mlwidgets.workspace.WorkspaceFilter;

import java.util.Vector;

public class PlotArgDescriptor
{
    private String  name;
    private String  propName;
    private String  axis;
    private String  label;
    private RequiredType required;
    private DependentType dependent;
    /**
     * Stored exactly as passed, and getNumDimensions returns this same array reference.
     */
    private int[] numDimensions;
    
    public PlotArgDescriptor(String name, int[] numDimensions)
    {
        // Convenience form with no property name, axis or label, marked required and dependent.
        this(name, null, null, RequiredType.REQUIRED, DependentType.DEPENDENT, numDimensions);
    }
    
    public PlotArgDescriptor(String name, String axis, String label, RequiredType required, DependentType dependent, int[] numDimensions)
    {
        // Passes a null property name, so getPropertyName falls back to the name plus "Data".
        this(name, null, axis, label, required, dependent, numDimensions);
    }
    
    
    public PlotArgDescriptor(String name, String propName, String axis, String label, RequiredType required, DependentType dependent, int[] numDimensions)
    {
        this.name = name;
        this.propName = propName;
        this.axis = axis;
        this.label = label;
        this.required = required;
        this.dependent = dependent;
        this.numDimensions = numDimensions;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getPropertyName()
    {
        // Derives the property from the name when none was given, so a name of "x" yields "xData".
        if (propName == null) return name + "Data";
        return propName;
    }
    
    public String getAxis()
    {
        return axis;
    }
    
    public String getLabel()
    {
        return label;
    }
    
    public RequiredType getRequired()
    {
        return required; 
    }
    
    public DependentType getDependent()
    {
        return dependent; 
    }
    
    public int[] getNumDimensions()
    {
        return numDimensions; 
    }
    
    public String toString()
    {
        return name; 
    }
    
    /**
     * The three arrays are read in parallel by index over varSizes.length, so vars and
     * varClassNames must be at least that long. Each kept variable gets a descriptor holding a
     * one-element dimension array.
     */
    public static PlotArgDescriptor[] createFromVarInfo(String[] vars, String[] varSizes, String[] varClassNames)
    {
        // Starts true and is cleared by any kept variable that is not scalar. If nothing is kept
        // at all, it stays true.
        boolean isOnlyScale = true;
        int dim;
        Vector plotArgs = new Vector();
        for (int i = 0; i < varSizes.length; i++)
        {
            // A class accepted by neither the numeric nor the logical filter is skipped outright:
            // it adds no descriptor and leaves isOnlyScale unchanged.
            if (!WorkspaceFilter.getNumericFilter().accept(varClassNames[i]) &&
                !WorkspaceFilter.getLogicalFilter().accept(varClassNames[i]) )
                continue;
            
            if (WorkspaceFilter.getScalarFilter().accept(varSizes[i]))
            {
                // Scalars count as 0 dimensions and are the only case that leaves isOnlyScale set.
                dim = 0;
            }
            else if (WorkspaceFilter.getRowFilter().accept(varSizes[i]) ||
                     WorkspaceFilter.getColumnFilter().accept(varSizes[i]))
            {
                dim = 1;
                isOnlyScale = false;
            }
            else if (WorkspaceFilter.get2DFilter().accept(varSizes[i]))
            {
                dim = 2;
                isOnlyScale = false;
            }
            else
            {
                // Counts 'x' separators in the size text plus one as the dimension value, so "2x3x4"
                // gives 3.
                byte[] varSizeBytes = varSizes[i].getBytes();
                dim = 1;
                for (int j = 0; j < varSizeBytes.length; j++)
                    if (varSizeBytes[j] == 'x')
                        dim++;
                
                isOnlyScale = false;
            }
            
            plotArgs.add(new PlotArgDescriptor(vars[i], new int[] { dim } ));
        }
        
        // Returns null when every kept variable was scalar or none was kept, instead of returning
        // an array.
        if (isOnlyScale)
            return null;
        
        // Copies the Vector into a typed array, keeping the workspace order of the kept variables.
        PlotArgDescriptor[] plotArgDescriptors = new PlotArgDescriptor[plotArgs.size()];
        for (int i = 0; i < plotArgs.size(); i++)
            plotArgDescriptors[i] = (PlotArgDescriptor)plotArgs.get(i);
        
        return plotArgDescriptors;
    }

    /**
     * Type-safe enumeration: the private constructor allows exactly the two instances below, so
     * values compare by identity.
     */
    public static class RequiredType
    {
        private RequiredType() {}
        public static final RequiredType REQUIRED = new RequiredType();
        public static final RequiredType OPTIONAL = new RequiredType();
    }
    
    /**
     * Same pattern with three fixed instances, compared by identity.
     */
    public static class DependentType
    {
        private DependentType() {}
        public static final DependentType DEPENDENT = new DependentType();
        public static final DependentType INDEPENDENT = new DependentType();
        public static final DependentType PRESENTATION = new DependentType();
    }
}
