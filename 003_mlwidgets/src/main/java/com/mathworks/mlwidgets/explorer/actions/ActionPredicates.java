package com.mathworks.mlwidgets.explorer.actions;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.control.DocumentUtils;
import com.mathworks.mlwidgets.explorer.control.PathUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.List;

/**
 * Enum collection of common predicates used when defining actions.
 */
public enum ActionPredicates implements Predicate<ActionInput> {

    /**
     * A predicate for testing that the selection is not empty.
     */
    NONEMPTY_SELECTION {
        public boolean accept(ActionInput ai) {
            return !ai.getSelection().isEmpty();
        }
    },
    
    /**
     * A predicate for testing that the selection is empty.
     */
    EMPTY_SELECTION {
        public boolean accept(ActionInput ai) {
            return ai.getSelection().isEmpty();
        }
    },

    /**
     * A predicate for testing that exactly one item is selected.
     */
    SINGLE_SELECTION {
        public boolean accept(ActionInput ai) {
            return ai.getSelection().size() == 1;
        }
    },

    /**
     * A predicate for testing that the operating environment is NOT X Windows (unix without
     * Java desktop).
     */
    NOT_X_WINDOWS {
        public boolean accept(ActionInput ai) {
            return !PlatformInfo.isXWindows();
        }
    },

    /**
     * A predicate for testing that there is a previous location we could navigate to.
     */
    HAS_PREVIOUS_LOCATION {
        // These constants cast to ActionInputImpl and throw ClassCastException for any other
        // ActionInput implementation.
        public boolean accept(ActionInput ai) {
            return ((ActionInputImpl) ai).getLastLocation() != null;
        }
    },

    /**
     * A predicate for testing that there is a next location we could navigate to.
     */
    HAS_NEXT_LOCATION {
        public boolean accept(ActionInput ai) {
            return ((ActionInputImpl) ai).getNextLocation() != null;
        }
    },

    /**
     * A predicate for testing that items can be cut from the explorer.
     */
    CAN_CUT {
        public boolean accept(ActionInput ai) {
            return ((ActionInputImpl) ai).canCut();
        }
    },

    /**
     * A predicate for testing that items can be copied from the explorer.
     */
    CAN_COPY {
        public boolean accept(ActionInput ai) {
            return ((ActionInputImpl) ai).canCopy();
        }
    },

    /**
     * A predicate for testing that items can be pasted to the explorer.
     */
    CAN_PASTE {
        public boolean accept(ActionInput ai) {
            return ((ActionInputImpl) ai).canPaste();
        }
    },

    /**
     * A predicate for testing that file exchange can occur.
     */
    FILE_EXCHANGE_AVAILABLE {
        public boolean accept(ActionInput input) {
            return DocumentActionUtils.isFileExchangeAvailable();
        }
    },

    /**
     * A predicate for testing that there is a search in progress
     */
    IN_SEARCH_MODE {
        public boolean accept(ActionInput input) {
            return input.isSearching();
        }
    },

    /**
     * A predicate for testing that there is a no search in progress
     */
    NOT_SEARCH_MODE {
        public boolean accept(ActionInput input) {
            return !input.isSearching();
        }
    },

    /**
     * A predicate for testing if ANY of a selection of document items are directories.
     */
    ANY_DIRECTORIES_SELECTED(PredicateType.IF_ANY) {
        // With an empty selection, IF_ANY predicates return false.
        public boolean accept(Document document) {
            return document.isDirectory();
        }
    },

    /**
     * A predicate for testing if ANY of a selection of document items are not directories.
     */
    NOT_ALL_DIRECTORIES_SELECTED(PredicateType.IF_ANY) {
        // True when at least one selected item is a file rather than a directory, despite the
        // "ALL" in the name.
        public boolean accept(Document document) {
            return !document.isDirectory();
        }
    },

    /**
     * A predicate for testing if NONE of a selection of document items are directories.
     */
    NO_DIRECTORIES(PredicateType.IF_NONE) {
        // IF_NONE inverts this test: the predicate passes when no selected document is a
        // directory, including when the selection is empty.
        public boolean accept(Document document) {
            return document.isDirectory();
        }
    },

    /**
     * A predicate for testing if ANY of a selection of document items are directories that are not private.
     */
    ANY_NON_PRIVATE_DIRECTORIES_SELECTED(PredicateType.IF_ANY) {
        public boolean accept(Document document) {
            return document.isDirectory() && document.getName() != null
                    && !DocumentUtils.isPrivate(document.getName());
        }
    },
    
    /**
     * A predicate for testing if ANY of a selection of document items are in a parent directory that is not private.
     */
    ANY_NON_PRIVATE_FILES_SELECTED(PredicateType.IF_ANY) {
        public boolean accept(Document document) {
            // Each link of the parent chain is null-checked, so documents without a file or parent
            // simply fail the test.
            return document.getFile() != null && document.getFile().getParentFile() != null
                    && document.getFile().getParentFile().getName() != null
                    && !DocumentUtils.isPrivate(document.getFile().getParentFile().getName());
        }
    },

    /**
     * A predicate for testing if ANY of a selection of document items are on the path.
     */
    ANY_PATH_ITEMS_SELECTED(PredicateType.IF_ANY) {
        public boolean accept(Document document) {
            return document.getFile() != null && PathUtils.isOnPath(document, false);
        }
    },

    /**
     * A predicate for testing if ANY of a selection of document items are directories which are permissible folders
     * on the path.
     */
    ANY_PATH_ADDABLE_DIRECTORIES_SELECTED(PredicateType.IF_ANY) {
        public boolean accept(Document document) {
            // Only directories that are not on the path and are exactly their own addable folder
            // pass. A nested folder whose addable folder is an ancestor fails.
            if (document.getFile() == null || !document.isDirectory()) {
                return false;
            } else if (!PathUtils.isOnPath(document, false)) {            //implicitly: directory.
                File addableFolder = PathUtils.getAddableFolder(document);
                return addableFolder != null && addableFolder.equals(document.getFile());
            } else {
                return false;  //already on path.
            }
        }
    },

    /**
     * A predicate for testing if in a directory which is a permissible folder on the path.
     */
    IN_PATH_ADDABLE_DIRECTORY() {
        public boolean accept(ActionInput ai) {
            // A null location yields false rather than an exception.
            if( ai.getLocation() != null){
                Document directoryDocument = DocumentUtils.getDirectoryDocument( ai.getLocation() );
                if( PathUtils.isOnPath( directoryDocument, false ) ){
                    return false;  //already on path.
                } else {
                    File addableFolder = PathUtils.getAddableFolder(directoryDocument);
                    return addableFolder != null && addableFolder.equals(directoryDocument.getFile());
                }
            }
            return false;
        }
    },
    
    /**
     * A predicate for testing if in a directory which is not private.
     */
    NOT_IN_PRIVATE_DIRECTORY() {
        public boolean accept(ActionInput ai) {
            return( ai.getLocation() != null &&
                    !isPrivate(ai.getLocation()));
        }
    },

    /**
     * A predicate for testing whether all selected items are .fig files.
     */
    ALL_FIGURE_FILES(PredicateType.IF_ALL) {
        // IF_ALL returns true for an empty selection.
        public boolean accept(Document document) {
            return MLFileUtils.isFigFile(document.getName());
        }
    },

    /**
     * A predicate for testing that the given location has a parent location.
     */
    HAS_PARENT_LOCATION {
        public boolean accept(ActionInput ai) {
            DocumentLocation location = ai.getLocation();
            // Assumes a non-null location. A parent with an empty name counts as no parent.
            return location.getParent() != null && location.getParent().getName().length() > 0;
        }
    },

    /**
     * A predicate for testing that there is anything expanded in the tree view
     */
    ANYTHING_EXPANDED {
        public boolean accept(ActionInput ai) {
            return ((ActionInputImpl) ai).hasAnythingExpanded();
        }
    },

    /**
     * A predicate for testing if there is at least one document in the document table that is not contained in the
     * current directory.
     */
    NOT_ALL_IN_CURRENT_DIRECTORY() {
        // Assumes each selected document has a non-null file. A root-level item with no parent
        // always counts as outside the directory.
        public boolean accept(ActionInput ai) {
            File locationFile = DocumentUtils.getFile(ai.getLocation());
            for (Document document : ai.getSelection()) {
                if(document.getFile().getParentFile() == null || !document.getFile().getParentFile().equals(locationFile)){
                    return true;
                }
            }
            return false;
        }
    },

    /**
     * Enabled when the current location is also on the path
     */
	IN_PATH_DIRECTORY() {
		public boolean accept(ActionInput ai) {
		  // Unlike IN_PATH_ADDABLE_DIRECTORY, the location is not null-checked here.
		  return PathUtils.isOnPath(DocumentUtils.getDirectoryDocument(ai.getLocation()), false );	
		}
	};

    enum PredicateType {
        /** Generic predicate type, use accept(ActionInput) method to implement. */
        GENERIC,
        /** Document predicate type, returns true when any of the selected documents pass the test. */
        IF_ANY,
        /** Document predicate type, returns true if none of the selection pass the test. */
        IF_NONE,
        /** Document predicate type, returns true if all items in the selection pass the test. */
        IF_ALL
    }

    private final PredicateType fType;

    /**
     * The no-argument form makes a GENERIC constant, which must override accept(ActionInput) or
     * the base method throws.
     */
    ActionPredicates() {
        this(PredicateType.GENERIC);
    }

    ActionPredicates(PredicateType type) {
        this.fType = type;
    }

    /**
     * Evaluate the predicate for the given action input.
     * @param input action input
     * @return true if the predicate is satisfied.
     */
    public boolean accept(ActionInput input) {
        // The document-based types short-circuit on the first decisive item. Example: with IF_ANY,
        // a selection of [file, dir] under a directory test returns true at the second item.
        // IF_NONE on the same selection returns false.
        switch (fType) {
            case GENERIC:
                throw new IllegalStateException("accept(ActionInput) should be overridden in " + this);
            case IF_ANY:
            case IF_NONE:
                for (Document document : input.getSelection()) {
                    if (accept(document)) {
                        return fType == PredicateType.IF_ANY;
                    }
                }
                return fType == PredicateType.IF_NONE;
            case IF_ALL:
                for (Document document : input.getSelection()) {
                    if(!accept(document)) {
                        return false;
                    }
                }
                return true;
            default:
                throw new IllegalStateException("Unhandled predicate type in " + this + ": " + fType);
        }
    }

    /**
     * Evaluate whether a particular item matches the predicate.
     * @param document item to check
     * @return true if the test is satisfied
     */
    protected boolean accept(Document document) {
        // The default accepts every document, so a typed constant that does not override this
        // passes all items. For example, an IF_NONE constant would then return true only on an
        // empty selection.
        return true;
    }

    // helper methods

    /**
     * Generate a predicate that requires any one of the predicates to be true.
     * @param predicates list of predicates
     * @return a predicate that is true when any of the set predicates are true
     */
    public static Predicate<ActionInput> either(final Predicate<ActionInput>... predicates) {
        // Short-circuits on the first true predicate. With no predicates, the result is false.
        return new Predicate<ActionInput>() {
            public boolean accept(ActionInput actionInput) {
                for (Predicate<ActionInput> predicate : predicates) {
                    if (predicate.accept(actionInput)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Generate a predicate that requires all the component predicates to be true.
     * @param predicates list of predicates
     * @return a predicate that is true when all of the set predicates are true
     */
    public static Predicate<ActionInput> and(final Predicate<ActionInput>... predicates) {
        // Short-circuits on the first false predicate. With no predicates, the result is true.
        return new Predicate<ActionInput>() {
            public boolean accept(ActionInput actionInput) {
                for (Predicate<ActionInput> predicate : predicates) {
                    if (!predicate.accept(actionInput)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }
    
    // Whether the given location is a private directory.
    private static boolean isPrivate(DocumentLocation myLoc) {
        // Only the location's own name is checked, not its ancestors.
        return DocumentUtils.isPrivate(myLoc.getName());
    }
}
