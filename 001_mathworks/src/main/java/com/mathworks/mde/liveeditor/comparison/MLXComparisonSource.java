/*
 * Comparison source for a live code file that can also be edited and saved. The constructor takes
 * the readable-location file from another source and wraps it in a LocalFileSource and a
 * FileSourceCollection, and the status and property calls delegate to those two.
 * createRichDocument must be called before save, negotiateSaveAs or getUniqueKey, because it
 * creates the backing store and the document those use. After a Save As to a different file, both
 * sources are rebuilt around the new file, so later queries report that file.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.collection.ComparisonCollection;
import com.mathworks.comparisons.collection.impl.ZipFileCollection;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourceProperty;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.impl.ComparisonSourceImpl;
import com.mathworks.comparisons.source.impl.FileSourceCollection;
import com.mathworks.comparisons.source.impl.LocalFileSource;
import com.mathworks.comparisons.source.info.CSPInfoIncludeRelativeFrom;
import com.mathworks.comparisons.source.info.CSPInfoIncludeSubFolders;
import com.mathworks.comparisons.source.property.CSPropertyComparisonCollection;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.comparisons.source.type.CSTypeCollectionFile;
import com.mathworks.mde.liveeditor.LiveCodeFileExtensionFilterContributor;
import com.mathworks.mde.liveeditor.widget.rtc.AbstractDocumentBackingStore;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocumentBackingStore;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Class for MATLAB Live Code Files used as input of comparison component
 * "MATLAB Live Code files".
 *
 */
public class MLXComparisonSource extends ComparisonSourceImpl {
    /**
     * Reported for the readable-location property; updateBaseSource replaces it after a Save As to
     * a new file.
     */
    protected File originalFile;
    protected LocalFileSource fileSource;
    protected FileSourceCollection collectionSource;
    private RichDocument document;
    protected RichDocumentBackingStore backingStore;
    /**
     * Static, so shared by every instance: the last createRichDocument call on any instance
     * decides the default Save As name for all of them.
     */
    private static String defaultFileNameForSaveAsDialog;
    private static final String FILE_MODIFICATION_SUFFIX = "_modified";
    
    /**
     * If the file cannot be opened, setFileSourceAndCollectionSource prints the exception instead
     * of throwing it, and fileSource and collectionSource stay null.
     */
    public MLXComparisonSource(ComparisonSource baseSource) throws FileNotFoundException {
        super(new CSTypeCollectionFile());
        originalFile = baseSource.getPropertyValue(CSPropertyReadableLocation.getInstance());
        setFileSourceAndCollectionSource(originalFile);
    }
    
    @Override
    public void refresh() {
        fileSource.refresh();    }
    
    /**
     * The null checks cover sources that were never built and a document that createRichDocument
     * never created.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (fileSource != null) {
            fileSource.dispose();
        }
        if (collectionSource != null) {
            collectionSource.dispose();
        }
        if (document != null) {
            document.dispose();
        }
    }
    public boolean isDirty() {
        return fileSource.isDirty();
    }
    public void refreshDirtyStatus() {
        fileSource.refreshDirtyStatus();
    }
    
    @Override
    public boolean isOutOfSync() {
        return fileSource.isOutOfSync();
    }
    
    @Override
    public void sync() {
        fileSource.sync();
    }
    
    /**
     * Checks in a fixed order: the readable location always returns the current originalFile, and
     * the comparison collection is resolved locally. Other properties go to the collection source
     * first, then to the file source, and finally to local lookup.
     */
    @Override
    public Object getPropertyValue(ComparisonSourceProperty property, ComparisonSourcePropertyInfo... info) {
        throwExceptionIfSourceDoesNotHaveProperty(property);
        
        Object returnValue;
        
        if (property.equals(CSPropertyReadableLocation.getInstance())) {
            returnValue = originalFile;
        }  else if (property.equals(CSPropertyComparisonCollection.getInstance())) {
            returnValue = getLocalPropertyValue(this, property, info);
        }else if (collectionSource.hasProperty(property)) {
            returnValue = collectionSource.getPropertyValue(property, info);
        } else if (fileSource.hasProperty(property)) {
            returnValue = fileSource.getPropertyValue(property, info);
        } else {
            returnValue = getLocalPropertyValue(this, property, info);
        }
        return returnValue;
    }
    
    /**
     * Saves the backing store's file before the dialog and compares it with the file afterwards.
     * For example, if the user saves report.mlx as report_modified.mlx, originalFile and both
     * sources then point to report_modified.mlx. The result of negotiateSaveAs is returned
     * unchanged, and synchronized keeps this from running at the same time as save on the same
     * instance.
     */
    public synchronized Boolean negotiateSaveAs(Component component) throws Exception {
        // This local shadows the field and holds the file the backing store had before the dialog.
        File originalFile = backingStore.getFile();
        Boolean negotiateSave = backingStore.negotiateSaveAs(document, component);
        if (negotiateSave) {
            File newFileChoice = backingStore.getFile();
            if (!newFileChoice.equals(originalFile)) {
                updateBaseSource(newFileChoice);
            }
        }
        return negotiateSave;
    }
    
    /**
     * A plain save keeps the same file, so the sources are not rebuilt.
     */
    public synchronized Boolean save(Component component) throws Exception {
        return backingStore.negotiateSave(document, component);
    }
    public String getUniqueKey() {
        return document.getUniqueKey();
    }
    
    // Comparison collection of the files held by the collection source.
    private ComparisonCollection getComparisonCollection(CSPInfoIncludeSubFolders subFolders, CSPInfoIncludeRelativeFrom relativeFrom){
        return (ComparisonCollection) (collectionSource.
                getPropertyValue(CSPropertyComparisonCollection.
                        getInstance(), new ComparisonSourcePropertyInfo[]{subFolders,relativeFrom}));
    }
    
    /**
     * Builds a backing store for the existing originalFile, disposes any previous document and
     * creates a new one. It then sets the default Save As name: "report.mlx" gives
     * "report_modified". Exceptions are printed and swallowed; if creating the backing store
     * throws, the previous document and name stay.
     */
    public void createRichDocument()
    {
        try
        {
            backingStore =  RichDocumentBackingStore.createWithExistentBackingFile(originalFile);
            if (null != document)
            {
                document.dispose();
            }
            document = new RichDocument();
            defaultFileNameForSaveAsDialog = FilenameUtils.removeExtension(originalFile.getName())+FILE_MODIFICATION_SUFFIX;
            installFileChooserSetupDelegate(backingStore);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * The delegate configures the chooser each time it is set up: single selection, no "All files"
     * filter, and the extension appended when the name has none. It adds the live code filters,
     * then preselects the matching filter and the default file name.
     */
    private void installFileChooserSetupDelegate(final AbstractFileBackingStore<RichDocument> backingStore) {
        backingStore.setFileChooserSetupDelegate(new AbstractFileBackingStore.FileChooserSetupDelegate() {
            public void setupFileChooser(MJFileChooserPerPlatform fileChooserPerPlatform) {
                fileChooserPerPlatform.setMultiSelectionEnabled(false);
                fileChooserPerPlatform.setAcceptAllFileFilterUsed(false); //exclude "All files" filter
                fileChooserPerPlatform.setIncludeFilterExtension(true); //append extension to the filename if no extension specified
                fileChooserPerPlatform.setIncludeFilterExtension(true);
                List<FileExtensionFilter> dialogFilters = new ArrayList<FileExtensionFilter>();
                // The cast requires the backing store to be an AbstractDocumentBackingStore; any
                // other type throws ClassCastException here.
                AbstractDocumentBackingStore abstractDocumentBackingStore = (AbstractDocumentBackingStore)backingStore;
                String defaultFileExtension = abstractDocumentBackingStore.getFileExtension();
                LiveCodeFileExtensionFilterContributor filterContributor = new LiveCodeFileExtensionFilterContributor();
                dialogFilters.addAll(filterContributor.getDialogFilters());
                fileChooserPerPlatform.addChoosableFileFilters(dialogFilters);
                setupFileChooserForSelectFileFilter(fileChooserPerPlatform, dialogFilters, defaultFileExtension);
            }
        });
    }
    
    /**
     * UI helper method that sets up the file chooser with the appropriate file filter
     */
    private static void setupFileChooserForSelectFileFilter(MJFileChooserPerPlatform fileChooserPerPlatform, List<FileExtensionFilter> filters, String defaultFileExtension) {
        // Builds the name from the static default plus the extension, for example
        // "report_modified" and "mlx" give "report_modified.mlx". The directory is read before the
        // file is set and applied again afterwards, so the dialog stays in the same folder.
        selectFileFilter(fileChooserPerPlatform, filters, defaultFileExtension);
    
        File directory = fileChooserPerPlatform.getCurrentDirectory();
        String defaultFileName = defaultFileNameForSaveAsDialog + "." + defaultFileExtension;
        File file = new File(defaultFileName);
        fileChooserPerPlatform.setSelectedFile(file);
        fileChooserPerPlatform.setCurrentDirectory(directory);
    }
    
    /**
     * Picks the first filter whose simple extension equals "." plus the desired one, so "mlx"
     * matches ".mlx". If none match, the chooser's filter index is left as it was.
     */
    private static void selectFileFilter(MJFileChooserPerPlatform fileChooserPerPlatform, List<FileExtensionFilter> dialogFilters, String desiredExtension) {
        for (int i = 0; i < dialogFilters.size(); i++) {
            FileExtensionFilter fileExtensionFilter = dialogFilters.get(i);
            String dialogExtension = fileExtensionFilter.getSimpleFilterExtension();
            if (dialogExtension.equals("." + desiredExtension)) {
                fileChooserPerPlatform.setFileFilterIndex(i);
                break;
            }
        }
    }
    
    /**
     * Only the file and the two sources change here; backingStore and document keep their current
     * values.
     */
    protected void updateBaseSource(File file) {
        originalFile = file;
        setFileSourceAndCollectionSource(originalFile);
    }
    
    /**
     * If LocalFileSource throws, both fields keep their previous values. If only
     * FileSourceCollection throws, fileSource is already the new one while collectionSource is
     * still the old one.
     */
    protected void setFileSourceAndCollectionSource(File file) {
        try {
            fileSource = new LocalFileSource(file, file.getPath());
            collectionSource = new FileSourceCollection(fileSource, ZipFileCollection.class);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
