/*
 * Immutable event naming which kind of help panel synchronization is wanted. It can carry a title
 * and identifier, or a help tree item with a flag for syncing to its tag. Each shorter constructor
 * delegates to the five-argument one, leaving unused fields null or false.
 */
package com.mathworks.mlwidgets.help;

public class HelpPanelSyncEvent {

    public static enum SyncEventType {
        CONTENTS_ITEM,
        OTHER_ITEM,
        HELP_OPENED,
        HELP_OPENED_SELECT_FIRST_PRODUCT,
        SELECT_FIRST_PRODUCT,
        RESET_TOC
    }

    private SyncEventType fType;
    private String fTitle;
    /**
     * Set from the uniqueIdentifier argument and read back through getUnigueIdentifier.
     */
    private String fUnigueIdentifier;
    private HelpTreeItem fHelpTreeItem;
    private boolean fSynchToTag;


    /**
     * Type-only event: title, identifier and item are null and the flag is false.
     */
    HelpPanelSyncEvent(SyncEventType type) {
        this(type, null, null, null, false);
    }

    HelpPanelSyncEvent(SyncEventType type, String title, String uniqueIdentifier) {
        this(type, title, uniqueIdentifier, null, false);
    }

    /**
     * Item event whose synchToTag defaults to false.
     */
    HelpPanelSyncEvent(SyncEventType type, HelpTreeItem helpTreeItem) {
        this(type, helpTreeItem, false);
    }

    HelpPanelSyncEvent(SyncEventType type, HelpTreeItem helpTreeItem, boolean synchToTag) {
        this(type, null, null, helpTreeItem, synchToTag);
    }

    HelpPanelSyncEvent(SyncEventType type, String title, String uniqueIdentifier, HelpTreeItem helpTreeItem, boolean synchToTag) {
        fType = type;
        fTitle = title;
        fUnigueIdentifier = uniqueIdentifier;
        fHelpTreeItem = helpTreeItem;
        fSynchToTag = synchToTag;
    }

    public SyncEventType getType() {
        return fType;
    }

    public String getTitle() {
        return fTitle;
    }

    public String getUnigueIdentifier() {
        return fUnigueIdentifier;
    }

    public HelpTreeItem getHelpTreeItem() {
        return fHelpTreeItem;
    }

    public boolean isSynchToTag() {
        return fSynchToTag;
    }

    public boolean isContentsItem() {
        return fType == SyncEventType.CONTENTS_ITEM;
    }

    public boolean isOtherItem() {
        return fType == SyncEventType.OTHER_ITEM;
    }

    /**
     * True for CONTENTS_ITEM and OTHER_ITEM; the other four types return false.
     */
    public boolean isHelpItem() {
        return ((fType == SyncEventType.CONTENTS_ITEM) ||
                (fType == SyncEventType.OTHER_ITEM));
    }

    public boolean isHelpOpened() {
        return fType == SyncEventType.HELP_OPENED;
    }

    public boolean isHelpOpenedSelectFirstProduct() {
        return fType == SyncEventType.HELP_OPENED_SELECT_FIRST_PRODUCT;
    }

    public boolean isSelectFirstProduct() {
        return fType == SyncEventType.SELECT_FIRST_PRODUCT;
    }

    public boolean isResetTOC() {
        return fType == SyncEventType.RESET_TOC;
    }
}
