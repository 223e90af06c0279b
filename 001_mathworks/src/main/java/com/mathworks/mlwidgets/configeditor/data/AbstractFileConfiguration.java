package com.mathworks.mlwidgets.configeditor.data;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.rmi.server.UID;

import org.apache.commons.io.FilenameUtils;

/**
 * Base class for all configuration objects.
 */
public abstract class AbstractFileConfiguration implements Comparable<AbstractFileConfiguration> {

    public static final String NAME_PROP = "name";
    public static final String ASSOCIATED_FILE_PROP = "associatedFile";

    /**
     * Never null after construction; checkName guards both the constructor and setName.
     */
    private String fName = "";
    private File fAssociatedFile;
    /**
     * Final and used alone by equals, so identity survives renaming and re-associating the file.
     */
    private final String fUniqueID;

    /**
     * Transient, so it is null after deserialization; always reach it through getSupport, which
     * recreates it.
     */
    private transient PropertyChangeSupport fSupport;

    /**
     * A fresh UID gives each new configuration an identity distinct from all others created in
     * this JVM.
     */
    public AbstractFileConfiguration(String name, File associatedFile) {
        this(name, associatedFile, new UID().toString());
    }


    /**
     * For subclasses restoring a configuration with an existing ID; the ID is not checked for null
     * here, so a null ID makes equals throw.
     */
    protected AbstractFileConfiguration(String name, File associatedFile, String uniqueID) {
        checkName(name);
        checkFile(associatedFile);

        fName = name;
        fAssociatedFile = associatedFile;
        fUniqueID = uniqueID;
    }

    /**
     * Get the specific <code>Type</code>, E extends AbstractFileConfiguration, of the object.
     *
     * @return the type of the object.
     */
    abstract public Type getType();

    /**
     * Check whether the <code>associatedFile</code> represents a valid file. It is up to the
     * implementation to decide what constitutes validity.
     *
     * @return <code>true</code> if the file is valid.
     */
    abstract public boolean isFileValid();

    private void checkName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("The configurations name cannot be null.");
        }
    }

    private void checkFile(File associatedFile) {
        if (associatedFile == null) {
            throw new IllegalArgumentException("The configurations file cannot be null.");
        }
    }

    /**
     * @return the base name of the file associated with the configuration.
     */
    public String getAssociatedFileName() {
        // Never null, since the associated file is checked on construction and on every set.
        return getAssociatedFile().getName();
    }

    /**
     * @return the absolute path, and base name of the file associated with the configuration.
     */
    public String getAssociatedPathAndFileName() {
        return getAssociatedFile().getAbsolutePath();
    }

    /**
     * @return the base name of the file associated with the configuration, but stripped of its
     *         extension.
     */
    public String getAssociatedFileNameWithoutExtension() {
        // Removes only the last extension, so "a.tar.gz" gives "a.tar".
        return FilenameUtils.removeExtension(getAssociatedFileName());
    }

    /**
     * Two configurations are equal only if their <code>uniqueID</code>s are equal.  <em>Caution
     * should be taken, as it is possible for two completely separate instantiations of a
     * configuration to have the same ID.</em>
     *
     * @param o the object to compare.
     * @return <code>true</code> if the objects are equal.
     */
    @Override
    public boolean equals(Object o) {
        // hashCode is derived from the same unique ID, so equal configurations share a hash
        // bucket.
        return o != null && (o instanceof AbstractFileConfiguration)
            && getUniqueID().equals(((AbstractFileConfiguration)o).getUniqueID());
    }

    @Override
    public int hashCode() {
        return getUniqueID().hashCode();
    }

    /** @return the display name of the configuration. */
    @Override
    public String toString() {
        return getName();
    }

    /** @return the display name of the configuration. */
    public String getName() {
        return fName;
    }

    /**
     * Set the display name of the configuration
     *
     * @param name the display name.
     */
    public void setName(String name) {
        checkName(name);

        String oldName = fName;
        fName = name;

        // Fires after the field is updated so listeners read the new name; no event is fired when
        // old and new are equal.
        getSupport().firePropertyChange(NAME_PROP, oldName, name);
    }

    /** @return the file associated with the configuration. */
    public File getAssociatedFile() {
        return fAssociatedFile;
    }

    /**
     * Set the file associated with this configuration.
     *
     * @param associatedFile the file to associate.
     */
    public void setAssociatedFile(File associatedFile) {
        checkFile(associatedFile);

        File oldFile = fAssociatedFile;
        fAssociatedFile = associatedFile;

        // Listeners such as the bean connector in ConfigurationManager rely on this event to
        // re-key the file map.
        getSupport().firePropertyChange(ASSOCIATED_FILE_PROP, oldFile, associatedFile);
    }

    /** @return the unique ID of this configuration. */
    public String getUniqueID() {
        return fUniqueID;
    }

    /** @return the property change support for this instance. It is lazy loaded for deserialization.*/
    public PropertyChangeSupport getSupport() {

        // Lazy creation covers deserialized instances, whose transient field was never
        // initialised.
        if (fSupport == null) {
            fSupport = new PropertyChangeSupport(this);
        }

        return fSupport;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        getSupport().addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        getSupport().removePropertyChangeListener(l);
    }

    @Override
    public int compareTo(AbstractFileConfiguration configuration) {
        // Orders by name alone, so it disagrees with equals: distinct configurations with the same
        // name compare as 0.
        return fName.compareTo(configuration.getName());
    }

    /**
     * Abstract class describing the concrete configuration classes, allowing configurations to be
     * handled generically where <code>instanceof</code> checks would otherwise be needed.
     *
     * @param <E> the specific <code>Configuration</code> type that the <code>Type</code> is supposed
     * to represent.
     */
    public static abstract class Type<E extends AbstractFileConfiguration> {

        /**
         * Creates a configuration for the file without adding it to any manager list.
         */
        abstract public E create(File associatedFile);
        abstract public String getName();
    }
}
