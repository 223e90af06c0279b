/*
 * Describes one argument of a plot function (name, axis, label, whether it is required, its
 * dependent role and allowed dimension counts) and builds such descriptors from workspace variable
 * data. createFromVarInfo keeps numeric or logical variables, sorts each size string into scalar
 * (0), row or column (1), 2D (2) or a higher count, and wraps each kept variable in a required,
 * dependent descriptor. It returns null when no kept variable is non-scalar.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.mlwidgets.workspace.WorkspaceFilter;

import java.util.Vector;

/**
 * Class to represent an argument for the toolbox plot functions.
 *
 */
public class PlotArgDescriptor {
    private String label;
    private String name;
    private String axis;
    private RequiredType required;
    private DependentType dependent;
    private int [] numDimensions;

    /**
     * RequiredType and DependentType act as type-safe enumerations: the private constructors leave
     * only the listed constants, so values are compared by identity.
     */
    public static class RequiredType {
        private RequiredType() { }
        public static final RequiredType REQUIRED = new RequiredType();
        public static final RequiredType OPTIONAL = new RequiredType();
    }

    public static class DependentType {
        private DependentType() {}
        public static final DependentType DEPENDENT = new DependentType();
        public static final DependentType INDEPENDENT = new DependentType();
        public static final DependentType PRESENTATION = new DependentType();
    }

    /**
     * Short form used by createFromVarInfo: axis and label stay null, and the argument is marked
     * required and dependent.
     */
    public PlotArgDescriptor(String name, int[] numDimensions) {
        this(name, null, null, RequiredType.REQUIRED, DependentType.DEPENDENT,
             numDimensions);
    }

    public PlotArgDescriptor(String name, String axis, String label,
                      RequiredType required,
                      DependentType dependent,
                      int [] numDimensions) {
        this.name = name;
        this.axis = axis;
        this.label = label;
        this.required = required;
        this.dependent = dependent;
        this.numDimensions = numDimensions;
    }

    public String getName() {
        return name;
    }

    public String getAxis() {
        return axis;
    }

    public String getLabel() {
        return label;
    }

    public RequiredType getRequired() {
        return required;
    }

    public DependentType getDependent() {
        return dependent;
    }

    public int [] getNumDimensions() {
        return numDimensions;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * names, sizes and classes are parallel arrays read at the same index; the loop runs over
     * sizes.length, so the other two must be at least that long. A variable whose class passes
     * neither the numeric nor the logical filter is skipped and gets no entry.
     */
    public static PlotArgDescriptor [] createFromVarInfo(String [] names,
                                                         String [] sizes,
                                                         String [] classes) {
        boolean scalarsOnly = true;
        Vector default_desc = new Vector();
        for(int i=0; i < sizes.length; i++) {
            if ( (WorkspaceFilter.getNumericFilter().accept(classes[i])) ||
                 (WorkspaceFilter.getLogicalFilter().accept(classes[i]))) {
                int numDims = 0;
                if (WorkspaceFilter.getScalarFilter().accept(sizes[i])) {
                    numDims = 0;
                } else if (WorkspaceFilter.getRowFilter().accept(sizes[i]) ||
                           WorkspaceFilter.getColumnFilter().accept(sizes[i])) {
                    numDims = 1;
                    scalarsOnly = false;
                } else {
                    if (WorkspaceFilter.get2DFilter().accept(sizes[i])) {
                        numDims = 2;
                        scalarsOnly = false;
                    } else {
                        // Dimensions beyond 2D are counted as the number of 'x' separators plus
                        // one, e.g. "2x3x4" gives 3.
                        numDims = 1;
                        byte [] sizeBytes = sizes[i].getBytes();
                        for(int j=0; j < sizeBytes.length; j++) {
                            if (sizeBytes[j] == 'x') {
                                numDims++;
                            }
                        }
                        scalarsOnly = false;
                    }
                }
                // Each kept variable gets a one-element dimension array holding its computed
                // count.
                default_desc.add(new PlotArgDescriptor(names[i],
                            new int[] { numDims }));
            }
        }

        // Null rather than an empty array comes back for empty input, when no class passes the
        // filters, or when every kept variable is scalar, so callers must check for null.
        if (scalarsOnly) { return null; }
        // Copying from the untyped Vector keeps entries in input order.
        PlotArgDescriptor [] def_desc_array = new PlotArgDescriptor[default_desc.size()];
        for (int j=0; j < default_desc.size(); j++) {
            def_desc_array[j] = (PlotArgDescriptor)default_desc.get(j);
        }
        return def_desc_array;
    }
}
