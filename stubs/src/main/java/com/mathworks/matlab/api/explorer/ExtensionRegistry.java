// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import java.util.ArrayList;
import java.util.List;

/**
 * The extensions of a file browser: action providers, file-info providers, new-file templates and
 * archive mounters, in the order they were added. An extension given by class name is loaded and
 * made when it is added; a name whose class is not on the class path is skipped.
 */
public class ExtensionRegistry {
    private final List<ActionProvider> fActionProviders = new ArrayList<ActionProvider>();
    private final List<FileInfoProvider> fInfoProviders = new ArrayList<FileInfoProvider>();
    private final List<NewFileTemplate> fNewFileTemplates = new ArrayList<NewFileTemplate>();
    private final List<AutoMounter> fAutoMounters = new ArrayList<AutoMounter>();

    public synchronized void clear() {
        fActionProviders.clear();
        fInfoProviders.clear();
        fNewFileTemplates.clear();
        fAutoMounters.clear();
    }

    /** Loads the named class and adds the new object under each extension type that it has. */
    public void addExtension(String className) {
        Object extension;
        try {
            extension = Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            return;
        }
        synchronized (this) {
            if (extension instanceof ActionProvider) {
                fActionProviders.add((ActionProvider) extension);
            }
            if (extension instanceof FileInfoProvider) {
                fInfoProviders.add((FileInfoProvider) extension);
            }
            if (extension instanceof NewFileTemplate) {
                fNewFileTemplates.add((NewFileTemplate) extension);
            }
            if (extension instanceof AutoMounter) {
                fAutoMounters.add((AutoMounter) extension);
            }
        }
    }

    public synchronized void addActionProvider(ActionProvider provider) {
        fActionProviders.add(provider);
    }

    public synchronized void addInfoProvider(FileInfoProvider provider) {
        fInfoProviders.add(provider);
    }

    public synchronized void addNewFileTemplate(NewFileTemplate template) {
        fNewFileTemplates.add(template);
    }

    public synchronized void addAutoMounter(AutoMounter mounter) {
        fAutoMounters.add(mounter);
    }

    public synchronized List<ActionProvider> getActionProviders() {
        return new ArrayList<ActionProvider>(fActionProviders);
    }

    public synchronized List<FileInfoProvider> getInfoProviders() {
        return new ArrayList<FileInfoProvider>(fInfoProviders);
    }

    public synchronized List<NewFileTemplate> getNewFileTemplates() {
        return new ArrayList<NewFileTemplate>(fNewFileTemplates);
    }

    public synchronized List<AutoMounter> getAutoMounters() {
        return new ArrayList<AutoMounter>(fAutoMounters);
    }
}
