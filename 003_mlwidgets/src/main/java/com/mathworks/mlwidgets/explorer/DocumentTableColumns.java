/*
 * Defines the explorer table's columns, with each constant building one GroupingTableColumn from a
 * localized title, a converter from a document to its cell value, an optional header icon or cell
 * editor, a comparator and grouping modes. Each column's comparator is wrapped twice, so that
 * folders are separated from files and ties are then broken by name. The three constructors differ
 * only in whether they take a header icon or a cell editor. NAME is the only column with an
 * editor, and its rename goes through DocumentActionManager.
 */
package com.mathworks.mlwidgets.explorer;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.mlwidgets.explorer.control.DocumentActionManager;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.Converter;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.ValidityWithHelp;
import com.mathworks.widgets.grouptable.CloseableEditor;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableEditor;

import java.awt.Component;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Comparator;

import javax.swing.Icon;

public enum DocumentTableColumns {
    NAME("name", "table.name", false, String.class,
         new Converter<Document, String>() {
             public String convert(Document arg) {
                 return arg.getName();
             }
         },
         new GroupingTableEditor<Document>() {
             // Every document is editable, and validateEdit checks the new name through
             // DocumentActionManager.
             public boolean isEditable(Document argFile) {
                 return true;
             }

             public ValidityWithHelp validateEdit(Document argFile, String argValue) {
                 return DocumentActionManager.validateRename(argFile, argValue);
             }

             // Returns the renamed document. On an IOException it shows an error dialog and
             // returns null, which DocumentTable.renameNewFile's callback treats as no result.
             public Document edit(Component parentContainer, Document argFile, String argValue) {
                 try {
                     return DocumentActionManager.rename(parentContainer, argFile, argValue);
                 } catch (IOException ioe) {
                     MJOptionPane.showMessageDialog(parentContainer,
                                                    ExplorerResources.getString("rename.error"),
                                                    ExplorerResources.getString("rename.error.title"),
                                                    MJOptionPane.ERROR_MESSAGE);
                     return null;
                 }
             }

             public CloseableEditor createCellEditor(GroupingTable<Document> table) {
                 // The cast requires that this column is only used in a DocumentTable.
                 return new DocumentNameEditor((DocumentTable) table).getEditor();
             }
         },
         new Comparator<Document>() {
             public int compare(Document argO1, Document argO2) {
                 return DocumentTableUtils.compareFileNamesForDisplay(argO1.getName(), argO2.getName());
             }
         }),
    DATE_MODIFIED("modified", "table.modified", true, String.class,
                  new Converter<Document, String>() {
                      public String convert(Document argFile) {
                          // A document that does not exist shows an empty date cell.
                          if (! argFile.exists()) {
                              return ""; //$NON-NLS-1$
                          }
                          // A new formatter is built on each call, using short date and short time
                          // styles in the default locale.
                          DateFormat instance = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                                               DateFormat.SHORT);
                          return instance.format(argFile.getDateModified());
                      }
                  },
                  new Comparator<Document>() {
                      public int compare(Document argO1, Document argO2) {
                          return argO1.getDateModified().compareTo(argO2.getDateModified());
                      }
                  },
                  DocumentTableGroupingModes.DATE_MODIFIED.getMode()),
    SIZE("size", "table.size", true, String.class,
         new Converter<Document, String>() {
             public String convert(Document argFile) {
                 // Directories and documents that do not exist show an empty size cell.
                 if (argFile.isDirectory() || ! argFile.exists()) {
                     return ""; //$NON-NLS-1$
                 }
                 // Integer division truncates, and anything under 1024 bytes is shown as 1. For
                 // example, 0 gives 0 KB, 500 gives 1 KB, 1536 gives 1 KB, 5,000,000 gives 4 MB
                 // (4.77 truncated), and 3,221,225,472 gives 3 GB.
                 long bytes = argFile.getSize();

                 long kilobyte = 1024;
                 long megabyte = 1024 * 1024;
                 // 1024 * 1024 * 1024 is 1,073,741,824, which fits in an int, so the product does
                 // not overflow before it is widened to long.
                 long gigabyte = 1024 * 1024 * 1024;
                 if (bytes == 0) {
                     return MessageFormat.format(ExplorerResources.getString("table.size.nKB"),
                                                 0); //$NON-NLS-1$
                 } else if (bytes < kilobyte) {
                     return MessageFormat.format(ExplorerResources.getString("table.size.nKB"),
                                                 1); //$NON-NLS-1$
                 } else if (bytes < megabyte) {
                     return MessageFormat.format(ExplorerResources.getString("table.size.nKB"),
                                                 bytes / kilobyte); //$NON-NLS-1$
                 } else if (bytes < gigabyte) {
                     return MessageFormat.format(ExplorerResources.getString("table.size.nMB"),
                                                 bytes / megabyte); //$NON-NLS-1$
                 } else {
                     return MessageFormat.format(ExplorerResources.getString("table.size.nGB"),
                                                 bytes / gigabyte); //$NON-NLS-1$
                 }

             }
         },
         new Comparator<Document>() {
             public int compare(Document argO1, Document argO2) {
                 // Sorting uses the raw byte counts, not the displayed strings, so 1500 bytes
                 // sorts before 2000 bytes even though both show as 1 KB.
                 return Long.valueOf(argO1.getSize()).compareTo(argO2.getSize());
             }
         },
         DocumentTableGroupingModes.SIZE.getMode()),
    /**
     * The header icon is chosen by platform once, when the enum is initialized. This is the only
     * column built with the header-icon constructor.
     */
    ICON("icon", "table.icon", false, Icon.class,
         PlatformInfo.isMacintosh() ?
         DocumentIcon.DOCUMENT_MAC.getIcon() : DocumentIcon.DOCUMENT_NON_MAC.getIcon(),
         new Converter<Document, Icon>() {
             public Icon convert(Document argFile) {
                 return argFile.getIcon();
             }
         },
         new DocumentTypeComparator(),
         DocumentTableGroupingModes.TYPE.getMode()),
    TYPE("type", "table.type", true, String.class,
         new Converter<Document, String>() {
             public String convert(Document argFile) {
                 return argFile.getTypeName();
             }
         },
         new DocumentTypeComparator(),
         DocumentTableGroupingModes.TYPE.getMode());

    /**
     * Built once per constant in its constructor, and shared by every table that uses the column.
     */
    private final GroupingTableColumn<Document> fColumn;

    <C> DocumentTableColumns(String identifier, String title,
                             boolean includeByDefault,
                             Class<C> clazz,
                             Converter<Document, C> converter,
                             Comparator<Document> comparator,
                             GroupingMode<Document>... groupingModes) {
        // The title argument is a resource key, and it is resolved once, when the enum is
        // initialized.
        String name = ExplorerResources.getString(title);
        // The name tie-breaker is the inner wrapper and folder separation the outer one. So
        // folders are kept apart from files first, then the column's comparator applies, then
        // names decide ties. No header icon or editor is passed.
        fColumn = new GroupingTableColumn<Document>(identifier, name, includeByDefault,
                                                    clazz, null, converter, null,
                                                    DocumentTableUtils.separateFoldersFromFiles(DocumentTableUtils.sortByNameTieBreaker(comparator)),
                                                    groupingModes);
    }

    <C> DocumentTableColumns(String identifier, String title,
                             boolean includeByDefault,
                             Class<C> clazz,
                             Icon headerIcon,
                             Converter<Document, C> converter,
                             Comparator<Document> comparator,
                             GroupingMode<Document>... groupingModes) {
        String name = ExplorerResources.getString(title);
        // Same as the first constructor except that the header icon is passed through.
        fColumn = new GroupingTableColumn<Document>(identifier, name, includeByDefault,
                                                    clazz, headerIcon, converter, null,
                                                    DocumentTableUtils.separateFoldersFromFiles(DocumentTableUtils.sortByNameTieBreaker(comparator)),
                                                    groupingModes);
    }

    <C> DocumentTableColumns(String identifier, String title,
                             boolean includeByDefault,
                             Class<C> clazz,
                             Converter<Document, C> converter,
                             GroupingTableEditor<Document> cellEditor,
                             Comparator<Document> comparator,
                             GroupingMode<Document>... groupingModes) {
        String name = ExplorerResources.getString(title);
        // Same as the first constructor except that the cell editor is passed through, which makes
        // the column editable.
        fColumn = new GroupingTableColumn<Document>(identifier, name, includeByDefault,
                                                    clazz, null, converter, cellEditor,
                                                    DocumentTableUtils.separateFoldersFromFiles(DocumentTableUtils.sortByNameTieBreaker(comparator)),
                                                    groupingModes);
    }

    /**
     * DocumentTable.rename uses this to find the name column among the visible columns.
     */
    public GroupingTableColumn<Document> getColumn() {
        return fColumn;
    }
}
