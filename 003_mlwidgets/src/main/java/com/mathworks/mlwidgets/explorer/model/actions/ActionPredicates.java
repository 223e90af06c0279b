/*
 * Decides whether an explorer action applies to an ActionInput by testing the selection, the
 * navigation history, the clipboard state, search mode and MATLAB path membership. Constants built
 * with the no-argument constructor get type GENERIC and override accept(ActionInput) directly.
 * Constants given IF_ANY, IF_NONE or IF_ALL instead override the per-entry
 * accept(FileSystemEntry), and the shared accept(ActionInput) folds that test over the selection.
 * either and and combine predicates into OR and AND composites that stop early, checking in list
 * order.
 */
package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.fileutils.MLFileUtils;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mlwidgets.explorer.util.MLPathUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;

public enum ActionPredicates implements ActionPredicate {
    NONEMPTY_SELECTION {
        public boolean accept(ActionInput input) {
            return !input.getSelection().isEmpty();
        }
    },
    EMPTY_SELECTION {
        public boolean accept(ActionInput input) {
            return input.getSelection().isEmpty();
        }
    },
    SINGLE_SELECTION {
        public boolean accept(ActionInput input) {
            return input.getSelection().size() == 1;
        }
    },
    NOT_X_WINDOWS {
        public boolean accept(ActionInput input) {
            return !PlatformInfo.isXWindows();
        }
    },
    HAS_PREVIOUS_LOCATION {
        public boolean accept(ActionInput input) {
            // Only a TableActionInput carries navigation history, so any other input type yields
            // false instead of failing on the cast.
            return (input instanceof TableActionInput) &&
                    ((TableActionInput) input).getLastLocation() != null;
        }
    },
    HAS_NEXT_LOCATION {
        public boolean accept(ActionInput input) {
            return (input instanceof TableActionInput) &&
                    ((TableActionInput) input).getNextLocation() != null;
        }
    },
    CAN_CUT {
        public boolean accept(ActionInput input) {
            // Clipboard state is also held only by a TableActionInput, so other input types are
            // reported as unable to cut, copy or paste.
            return (input instanceof TableActionInput) &&
                    ((TableActionInput) input).canCut();
        }
    },
    CAN_COPY {
        public boolean accept(ActionInput input) {
            return (input instanceof TableActionInput) &&
                    ((TableActionInput) input).canCopy();
        }
    },
    CAN_PASTE {
        public boolean accept(ActionInput input) {
            return (input instanceof TableActionInput) &&
                    ((TableActionInput) input).canPaste();
        }
    },
    FILE_EXCHANGE_AVAILABLE {
        public boolean accept(ActionInput input) {
            return DocumentActionUtils.isFileExchangeAvailable();
        }
    },
    IN_SEARCH_MODE {
        public boolean accept(ActionInput input) {
            return input.isSearching();
        }
    },
    NOT_SEARCH_MODE {
        public boolean accept(ActionInput input) {
            return !input.isSearching();
        }
    },
    /**
     * IF_ANY is true as soon as one selected entry is a folder, and false for an empty selection.
     */
    ANY_DIRECTORIES_SELECTED(PredicateType.IF_ANY) {
        public boolean accept(FileSystemEntry document) {
            return document.isFolder();
        }
    },
    /**
     * IF_ALL is true when every selected entry is a folder, and also true for an empty selection
     * because the loop never runs.
     */
    ALL_DIRECTORIES_SELECTED(PredicateType.IF_ALL) {
        public boolean accept(FileSystemEntry document) {
            return document.isFolder();
        }
    },
    /**
     * IF_ANY over the negated folder test is true when at least one entry is not a folder, meaning
     * the selection is not all folders. An empty selection gives false.
     */
    NOT_ALL_DIRECTORIES_SELECTED(PredicateType.IF_ANY) {
        public boolean accept(FileSystemEntry document) {
            return !document.isFolder();
        }
    },
    /**
     * IF_NONE with the folder test is true when no entry is a folder, including an empty
     * selection.
     */
    NO_DIRECTORIES(PredicateType.IF_NONE) {
        public boolean accept(FileSystemEntry document) {
            return document.isFolder();
        }
    },
    /**
     * Negating isReal under IF_NONE expresses "every entry is real". An empty selection gives
     * true.
     */
    ALL_REAL_FILE_SYSTEM_LOCATIONS(PredicateType.IF_NONE) {
        public boolean accept(FileSystemEntry document) {
            return !document.isReal();
        }
    },
    ANY_NON_PRIVATE_DIRECTORIES_SELECTED(PredicateType.IF_ANY) {
        public boolean accept(FileSystemEntry document) {
            return document.isFolder() && document.getName() != null &&
                    !MLPathUtils.isPrivate(document.getName());
        }
    },
    ANY_NON_PACKAGEORCLASSORPRIVATE_DIRECTORIES_SELECTED(PredicateType.IF_ANY) {
        public boolean accept(FileSystemEntry document) {
            // The private check here uses the name of the entry's location through the private
            // helper, not getName() as the previous constant does.
            return document.isFolder() && document.getName() != null &&
                    !MLPathUtils.isPackageOrClassDirectory(document) &&
                    !isPrivate(document.getLocation());
        }
    },
    ANY_NON_PRIVATE_FILES_SELECTED(PredicateType.IF_ANY) {
        public boolean accept(FileSystemEntry document) {
            // Tests the name of the entry's parent folder, not the entry itself. An entry with no
            // parent, or with an unnamed parent, is not counted.
            return document != null &&
                    document.getLocation().getParent() != null &&
                    document.getLocation().getParent().getName() != null &&
                    !MLPathUtils.isPrivate(document.getLocation().getParent().getName());
        }
    },
    ANY_NON_PATH_ITEMS_SELECTED(PredicateType.IF_ANY) {
        public boolean accept(FileSystemEntry document) {
            return document != null &&
                    !MLPathUtils.isOnPath(MatlabPathModel.getInstance(), document, false);
        }
    },
    ANY_PATH_ITEMS_SELECTED(PredicateType.IF_ANY) {
        public boolean accept(FileSystemEntry document) {
            return document != null &&
                    MLPathUtils.isOnPath(MatlabPathModel.getInstance(), document, false);
        }
    },
    ANY_FOLDER_PATH_ITEMS_SELECTED(PredicateType.IF_ANY) {
        public boolean accept(FileSystemEntry document) {
            return document != null &&
                    document.isFolder() &&
                    MLPathUtils.isOnPath(MatlabPathModel.getInstance(), document, false);
        }
    },
    ANY_PATH_ADDABLE_DIRECTORIES_SELECTED(PredicateType.IF_ANY) {
        public boolean accept(FileSystemEntry document) {
            // A folder qualifies only when all three hold: it is off the path, no ancestor is a
            // non-addable folder, and the location that getAddableFolder returns for it equals its
            // own location.
            if (document != null && document.isFolder() &&
                    !MLPathUtils.isOnPath(MatlabPathModel.getInstance(), document, false)) {
                boolean childOfNonAddableFolder = MLPathUtils.isAncestorANonAddableFolder(document);
                FileLocation folder = MLPathUtils.getAddableFolder(MatlabPathModel.getInstance(), document);
                return !childOfNonAddableFolder &&
                        folder != null && folder.equals(document.getLocation());
            }
            return false;
        }
    },
    IN_PATH_ADDABLE_DIRECTORY {
        // Applies the addable-folder rule to the current location instead of the selection, and
        // leaves out the ancestor check.
        public boolean accept(ActionInput input) {
            if (input.getLocation() == null)
                return false;
            FileSystemEntry document = input.getLocation();

            //Not on the path because we are doing "adding".
            if (MLPathUtils.isOnPath(MatlabPathModel.getInstance(), document, false))
                return false;

            FileLocation folder = MLPathUtils.getAddableFolder(MatlabPathModel.getInstance(), document);
            return folder != null && folder.equals(document.getLocation());
        }
    },
    NOT_IN_PRIVATE_DIRECTORY {
        public boolean accept(ActionInput input) {
            return input.getLocation() != null &&
                    !isPrivate(input.getLocation().getLocation());
        }
    },
    ALL_FIGURE_FILES(PredicateType.IF_ALL) {
        public boolean accept(FileSystemEntry document) {
            return MLFileUtils.isFigFile(document.getName());
        }
    },
    HAS_PARENT_LOCATION {
        public boolean accept(ActionInput input) {
            if (input.getLocation() == null)
                return false;
            FileLocation current = input.getLocation().getLocation();
            // A parent whose name is empty is treated the same as having no parent.
            return (current.getParent() != null) && (current.getParent().getName().length() > 0);
        }
    },
    ANYTHING_EXPANDED {
        public boolean accept(ActionInput input) {
            return ((TableActionInput) input).hasAnythingExpanded();
        }
    },
    NOT_ALL_IN_CURRENT_DIRECTORY {
        public boolean accept(ActionInput input) {
            if (input.getLocation() == null) {
                return false;
            } else {
                // Determine whether any selected document lies outside the current directory
                FileLocation currentDirectory = input.getLocation().getLocation();
                // Returns true at the first selected entry whose parent is missing or differs from
                // the current directory. An empty selection gives false.
                for (FileSystemEntry next : input.getSelection()) {
                    if (next.getLocation().getParent() == null || !next.getLocation().getParent().equals(currentDirectory)) {
                        return true;
                    }
                }
                return false;
            }
        }
    },
    IN_PATH_DIRECTORY {
        public boolean accept(ActionInput input) {
            return MLPathUtils.isOnPath(MatlabPathModel.getInstance(), input.getLocation(), false);
        }
    };

    /**
     * Tells accept(ActionInput) whether a constant overrides it directly (GENERIC) or supplies a
     * per-entry test to fold over the selection.
     */
    enum PredicateType {GENERIC, IF_ANY, IF_NONE, IF_ALL}

    private final PredicateType fType;

    /**
     * Constants built this way are GENERIC and must override accept(ActionInput); otherwise the
     * shared version throws.
     */
    private ActionPredicates() {
        this(PredicateType.GENERIC);
    }

    private ActionPredicates(PredicateType argType) {
        fType = argType;
    }

    public boolean accept(ActionInput input) {
        switch (fType) {
            case GENERIC:
                throw new IllegalStateException("accept(ActionInput) should be overridden in " + this);
            case IF_ANY:
            case IF_NONE:
                // IF_ANY and IF_NONE share one scan in which the first matching entry decides the
                // result: true for IF_ANY, false for IF_NONE. With no match the result is the
                // reverse. For example, NO_DIRECTORIES on the selection {file, folder} matches the
                // folder and returns false.
                for (FileSystemEntry next : input.getSelection()) {
                    if (accept(next)) {
                        return fType == PredicateType.IF_ANY;
                    }
                }
                return fType == PredicateType.IF_NONE;
            case IF_ALL:
                // IF_ALL returns false at the first entry that fails the test.
                for (FileSystemEntry next : input.getSelection()) {
                    if (!accept(next)) {
                        return false;
                    }
                }
                return true;
            default:
                throw new IllegalStateException("Unhandled predicate type in " + this + ": " + fType);
        }
    }

    /**
     * The default per-entry test accepts everything. It is reached only from the typed branches,
     * and each typed constant overrides it.
     */
    protected boolean accept(FileSystemEntry entry) {
        return true;
    }

    /**
     * OR by aggregation
     */
    public static ActionPredicate either(final ActionPredicate... list) {
        // Checks the predicates in order and stops at the first true one. An empty list gives
        // false.
        return new ActionPredicate() {
            public boolean accept(ActionInput x) {
                for (Predicate<ActionInput> next : list) {
                    if (next.accept(x)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * AND by aggregation
     */
    public static ActionPredicate and(final ActionPredicate... list) {
        // Stops at the first false predicate. An empty list gives true.
        return new ActionPredicate() {
            public boolean accept(ActionInput x) {
                for (Predicate<ActionInput> next : list) {
                    if (!next.accept(x)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    //Checks only the name of the given location itself.
    private static boolean isPrivate(final FileLocation location) {
        return MLPathUtils.isPrivate(location.getName());
    }
}
