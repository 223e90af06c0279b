/*
 * Models a named configuration tied to one file, identified by an ID string that is fixed at
 * construction. Subclasses supply the type descriptor and the file check. Name and file are bean
 * properties: their setters reject null and fire change events through a lazily created
 * PropertyChangeSupport, so attached listeners see each edit. Equality goes by ID, while ordering
 * goes by name.
 */
package com.mathworks.mlwidgets.configeditor.data;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.rmi.server.UID;

import org.apache.commons.io.FilenameUtils;

/**
 * A class which represents a generic file configuration.
 */
public abstract class AbstractFileConfiguration implements Comparable<AbstractFileConfiguration> {
    
    public static final String NAME_PROP = "name";
    public static final String ASSOCIATED_FILE_PROP = "associatedFile";

    /**
     * Set once; the public constructor fills it from a new UID, and the protected one lets a
     * subclass pass a known ID.
     */
    private final String fUniqueID;
    private String fName = "";
    private File fAssociatedFile;
    /**
     * Created on first use by getSupport; being transient, its listeners are not part of any
     * serialized state.
     */
    private transient PropertyChangeSupport fSupport;
    
    /** TypeDescriptor object associated with all configurations of this type. */
    public abstract Type getType();
    
    /** True if the file is supported by this configuration, otherwise false. */
    public abstract boolean isFileValid();
    
    public AbstractFileConfiguration(String name, File associatedFile) {
        this(name, associatedFile, new UID().toString());
    }
    
    /**
     * Both values are validated before any assignment, so a null name or file throws before any
     * field is set; the ID itself is not checked.
     */
    protected AbstractFileConfiguration(String name, File associatedFile, String uniqueID) {
        checkName(name);
        checkFile(associatedFile);
        fName = name;
        fAssociatedFile = associatedFile;
        fUniqueID = uniqueID;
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
    
    public String getAssociatedFileName() {
        return getAssociatedFile().getName();
    }
    
    public String getAssociatedPathAndFileName() {
        return getAssociatedFile().getAbsolutePath();
    }
    
    /**
     * Strips only the last extension, so "report.m" gives "report" and "a.tar.gz" gives "a.tar".
     */
    public String getAssociatedFileNameWithoutExtension() {
        return FilenameUtils.removeExtension(getAssociatedFileName());
    }
    
    @Override
    public boolean equals(Object obj) {
        // Two configurations are equal exactly when their IDs match, whatever their names or
        // files.
        return obj != null && obj instanceof AbstractFileConfiguration && getUniqueID().equals(((AbstractFileConfiguration) obj).getUniqueID());
    }
    
    @Override
    public String toString() {
        return getName();
    }
    
    // Bean Properties
    public String getName() {
        return fName;
    }
    
    public void setName(String name) {
        checkName(name);
        String oldName = fName;
        fName = name;
        // PropertyChangeSupport sends no event when old and new values are equal and non-null, so
        // renaming "a" to "a" notifies nobody.
        getSupport().firePropertyChange(NAME_PROP, oldName, fName);
    }
    
    public File getAssociatedFile() {
        return fAssociatedFile;
    }
    
    public void setAssociatedFile(File file) {
        checkFile(file);
        File oldFile = fAssociatedFile;
        fAssociatedFile = file;
        getSupport().firePropertyChange(ASSOCIATED_FILE_PROP, oldFile, fAssociatedFile);
    }
    
    public String getUniqueID() {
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
    public int compareTo(AbstractFileConfiguration configuration) {
        // Case-sensitive lexicographic order of names; two configurations with the same name
        // compare as 0 even though equals is false for different IDs.
        return fName.compareTo(configuration.getName());
    }
    
    /**
     * Describes one kind of configuration: its display name and a factory that builds a new
     * configuration for a given file.
     */
    public abstract static class Type<E extends AbstractFileConfiguration> {
        
        /** The simple name of this configuration type. */
        public abstract String getName();
        
        /** A constructor for configurations of this type. */
        public abstract E create(File file);
    }
}
