/*
 * Serializable configuration binding a name, an M-file and a MATLAB expression, each required to
 * be non-null at construction and in every setter. Setters fire bean change events under the
 * public property constants, and each instance gets its own UID. Instances sort by name.
 */
package com.mathworks.mlwidgets.configeditor.data;

import com.mathworks.jmi.MLFileUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.Serializable;
import java.rmi.server.UID;

public class Configuration implements Comparable<Configuration>, Serializable {
    
    private static final long serialVersionUID = 1L;
    
    public static final String NAME_PROP = "name";
    public static final String ASSOCIATED_M_FILE_PROP = "associatedMFileName";
    public static final String MATLAB_EXPRESSION_PROP = "matlab.expression";

    /**
     * On deserialization the stored UID is restored rather than regenerated, because the
     * initializer does not run then.
     */
    private final UID fUniqueID = new UID();
    private String fName = "";
    private File fAssociatedMFile;
    private String fMatlabExpression;
    /**
     * Transient, so it is null after deserialization and getSupport builds a fresh one; listeners
     * registered before serialization are not restored.
     */
    private transient PropertyChangeSupport fSupport;
    
    public Configuration(String name, File associatedMFile, String matlabExpression) {
        checkName(name);
        checkFile(associatedMFile);
        checkMATLABExpression(matlabExpression);
        fName = name;
        fAssociatedMFile = associatedMFile;
        fMatlabExpression = matlabExpression;
    }
    
    @Override
    public String toString() {
        // Example: name "run1" and file /work/plot.m give "run1, /work/plot.m".
        return getName() + ", " + getAssociatedMPathAndFileName();
    }
    
    public boolean isFileValid() {
        return Configuration.isFileValid(fAssociatedMFile);
    }
    
    public static boolean isFileValid(File file) {
        // A file is valid only if it is non-null, exists as a regular file and its name passes
        // MLFileUtils.isMFile; a directory fails at isFile whatever its name.
        return file != null && file.isFile() && MLFileUtils.isMFile(file.getName());
    }
    
    private void checkName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("The configurations name cannot be null.");
        }
    }
    
    private void checkFile(File file) {
        if (file == null) {
            throw new IllegalArgumentException("The configurations file cannot be null.");
        }
    }
    
    private void checkMATLABExpression(String expression) {
        if (expression == null) {
            throw new IllegalArgumentException("The configurations MATLAB expression cannot be null.");
        }
    }
    
    // Bean Properties
    public String getName() {
        return fName;
    }
    
    public void setName(String name) {
        checkName(name);
        String oldName = fName;
        fName = name;
        getSupport().firePropertyChange(NAME_PROP, oldName, fName);
    }
    
    public File getAssociatedMFile() {
        return fAssociatedMFile;
    }
    
    public void setAssociatedMFile(File file) {
        checkFile(file);
        File oldFile = fAssociatedMFile;
        fAssociatedMFile = file;
        getSupport().firePropertyChange(ASSOCIATED_M_FILE_PROP, oldFile, fAssociatedMFile);
    }
    
    public String getAssociatedMFileName() {
        // Returns only the last path element, e.g. "plot.m" for /work/plot.m.
        return fAssociatedMFile == null ? null : fAssociatedMFile.getName();
    }
    
    public String getAssociatedMPathAndFileName() {
        return fAssociatedMFile.getAbsolutePath();
    }
    
    public String getMatlabExpression() {
        return fMatlabExpression;
    }
    
    public void setMatlabExpression(String expression) {
        checkMATLABExpression(expression);
        String oldExpression = fMatlabExpression;
        fMatlabExpression = expression;
        // Fires under "matlab.expression"; as with the other setters, no event is sent when the
        // new expression equals the old one.
        getSupport().firePropertyChange(MATLAB_EXPRESSION_PROP, oldExpression, fMatlabExpression);
    }
    
    public UID getUniqueID() {
        return fUniqueID;
    }
    
    // Support
    public PropertyChangeSupport getSupport() {
        if (fSupport == null) {
            fSupport = new PropertyChangeSupport(this);
        }
        return fSupport;
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        getSupport().addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        getSupport().removePropertyChangeListener(listener);
    }
    
    @Override
    public int compareTo(Configuration configuration) {
        // Case-sensitive name order only; the UID plays no part, so distinct configurations may
        // compare as 0.
        return fName.compareTo(configuration.getName());
    }
}
