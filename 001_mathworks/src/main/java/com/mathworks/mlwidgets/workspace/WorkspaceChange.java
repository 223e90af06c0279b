package com.mathworks.mlwidgets.workspace;

/**
 * WorkspaceChange encapsulates an event or set of events that may have caused 
 * updates in the workspace.
 */
public abstract class WorkspaceChange {
    
    /**
     * One shared instance per single-flag change, so getInstance never allocates for the six
     * common cases and callers may see the same object many times.
     */
    private static final WorkspaceChange ADD =             new WorkspaceChangeAdd();
    private static final WorkspaceChange ARRAY_ALL =       new WorkspaceChangeArrayAll();
    private static final WorkspaceChange ARRAY_CHANGE =    new WorkspaceChangeArrayChange();
    private static final WorkspaceChange CLEAR =           new WorkspaceChangeClear();
    private static final WorkspaceChange DELETE =          new WorkspaceChangeDelete();
    private static final WorkspaceChange SCOPE =           new WorkspaceChangeScope();
    
    static WorkspaceChange getArrayAllInstance() {
        return ARRAY_ALL;
    }

    /**
     * Returns the shared singleton when exactly one flag is set; any other combination, including
     * all flags false, gets a fresh WorkspaceChangeMulti.
     */
    static WorkspaceChange getInstance(boolean fAdd, boolean fArrayAll, boolean fArrayChange, boolean fClear, boolean fDelete, boolean fScope) {
        if (fAdd && !fArrayAll && !fArrayChange && !fClear && !fDelete && !fScope)
            return ADD;
        if (!fAdd && fArrayAll && !fArrayChange && !fClear && !fDelete && !fScope)
            return ARRAY_ALL;
        if (!fAdd && !fArrayAll && fArrayChange && !fClear && !fDelete && !fScope)
            return ARRAY_CHANGE;
        if (!fAdd && !fArrayAll && !fArrayChange && fClear && !fDelete && !fScope)
            return CLEAR;
        if (!fAdd && !fArrayAll && !fArrayChange && !fClear && fDelete && !fScope)
            return DELETE;
        if (!fAdd && !fArrayAll && !fArrayChange && !fClear && !fDelete && fScope)
            return SCOPE;

        // Reached with all six flags false too, giving a change for which every query returns
        // false and summarizeAsInt returns 1.
        return new WorkspaceChangeMulti(fAdd, fArrayAll, fArrayChange, fClear, fDelete, fScope);
    }
    
    /**
     * Per-instance flag, but the singletons are shared, so setUndoTrigger on one returned by
     * getInstance affects every holder of that instance.
     */
    private boolean fIsTrigger = true;
    /**
     * When false, this WorkspaceChange does not trigger an undo event.
     */
    public void setUndoTrigger(boolean bVal) {
        fIsTrigger = bVal;
    }
    /**
     * @return true if this workspace update triggers an undo to happen.
     */
    public boolean isUndoTrigger() {
        // An undo is triggered only for array-all or array-change events; setting the flag true
        // cannot make an add, clear, delete or scope change trigger one.
        return (fIsTrigger && (this.isArrayAllEvent() || this.isArrayChangeEvent()));
    }
    
    /**
     * Private so the only subclasses are the nested ones below, keeping the set of flag
     * combinations closed.
     */
    private WorkspaceChange(){}
    
    /**
     * @return true if the changes listed were triggered by a variable adding to the
     * workspace.
     */
    public abstract boolean isAddEvent();

    /**
     * @return true if the changes listed were triggered by a workspace variable 
     * clear.
     */
    public abstract boolean isClearEvent();

    /**
     * @return true if the changes listed were triggered by a variable delete in
     * the workspace.
     */
    public abstract boolean isDeleteEvent();

    /**
     * @return true if the changes listed require a workspace refresh for every
     * workspace variable.
     */
    public abstract boolean isArrayAllEvent();

    /**
     * @return true if the changes listed merely require an update, not a local
     * refresh to the array data.
     */
    public abstract boolean isArrayChangeEvent();

    /**
     * @return true if the changes listed are all for scopes other than the base
     * scope.
     */
    public abstract boolean isScopeEvent();

    /**
     * Return an integer summarizing the changes.
     * @return an integer representing all the changes in the event.
     */
    public abstract int summarizeAsInt();
    
    protected abstract String getEventName();
    
    public String toString() {
        return "WorkspaceChange: " + getEventName();
    }

    /**
     * Holds any combination of flags; produced by getInstance for non-single combinations and
     * always by merge.
     */
    private static class WorkspaceChangeMulti extends WorkspaceChange {

        private boolean fAdd;
        private boolean fArrayAll;
        private boolean fArrayChange;
        private boolean fClear;
        private boolean fDelete;
        private boolean fScope;
        
        /**
         * Field assignment order does not matter; each flag is stored as given with no
         * normalisation.
         */
        private WorkspaceChangeMulti(boolean fAdd, boolean fArrayAll, boolean fArrayChange, boolean fClear, boolean fDelete, boolean fScope) {
            super();
            
            this.fScope = fScope;
            this.fAdd = fAdd;
            this.fClear = fClear;
            this.fDelete = fDelete;
            this.fArrayChange = fArrayChange;
            this.fArrayAll = fArrayAll;

        }
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isAddEvent()
         */
        public boolean isAddEvent() {
            return fAdd;
        }
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isClearEvent()
         */
        public boolean isClearEvent() {
            return fClear;
        }
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isDeleteEvent()
         */
        public boolean isDeleteEvent() {
            return fDelete;
        }
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isArrayAllEvent()
         */
        public boolean isArrayAllEvent() {
            return fArrayAll;
        }
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isArrayChangeEvent()
         */
        public boolean isArrayChangeEvent() {
            return fArrayChange;
        }
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isScopeEvent()
         */
        public boolean isScopeEvent() {
            return fScope;
        }
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#summarizeAsInt()
         */
        public int summarizeAsInt() {
            // Always 1, the same code as the array-all single change, whichever flags are set, so
            // callers cannot tell a multi change from array-all by this value alone.
            return 1;
        }
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#getEventName()
         */
        protected String getEventName() {
            // Names are appended in a fixed order, each followed by a space, so the result has a
            // trailing space and is empty when no flag is set.
            StringBuilder sb = new StringBuilder("");
            if (fAdd) {
                // These codes match the values returned by the single changes' summarizeAsInt, so
                // each name is the same as that single change would print.
                sb.append(WorkspaceCommands.getEventNameFromCode(1073741824)).append(' ');
            }
            if (fArrayAll) {
                sb.append(WorkspaceCommands.getEventNameFromCode(1)).append(' ');
            }
            if (fArrayChange) {
                sb.append(WorkspaceCommands.getEventNameFromCode(134217728)).append(' ');
            }
            if (fClear) {
                sb.append(WorkspaceCommands.getEventNameFromCode(536870912)).append(' ');
            }
            if (fDelete) {
                sb.append(WorkspaceCommands.getEventNameFromCode(268435456)).append(' ');
            }
            if (fScope) {
                sb.append(WorkspaceCommands.getEventNameFromCode(Integer.MIN_VALUE)).append(' ');
            }
            return sb.toString();
        }
    }

    /**
     * Single-flag changes derive their name from their own summary code.
     */
    private abstract static class WorkspaceChangeSingle extends WorkspaceChange {

        private WorkspaceChangeSingle() {
            super();
        }
        
        protected String getEventName() {
            return WorkspaceCommands.getEventNameFromCode(this.summarizeAsInt());
        }       
    }

    /**
     * Every query is false except isAddEvent; summary code 1073741824, which is 1 << 30.
     */
    private static class WorkspaceChangeAdd extends WorkspaceChangeSingle {

        private WorkspaceChangeAdd() {
            super();
        }
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isAddEvent()
         */
        public boolean isAddEvent() {
            return true;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isArrayAllEvent()
         */
        public boolean isArrayAllEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isArrayChangeEvent()
         */
        public boolean isArrayChangeEvent() {
            return false;
        }

        
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isClearEvent()
         */
        public boolean isClearEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isDeleteEvent()
         */
        public boolean isDeleteEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isScopeEvent()
         */
        public boolean isScopeEvent() {
            return false;
        }

        /* 
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#summarizeAsInt()
         */
        public int summarizeAsInt() {
            return 1073741824;
        }

    }

    /**
     * Summary code 1 marks the refresh-everything case.
     */
    private static class WorkspaceChangeArrayAll extends WorkspaceChangeSingle {

        private WorkspaceChangeArrayAll() {
            super();
        }
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isAddEvent()
         */
        public boolean isAddEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isArrayAllEvent()
         */
        public boolean isArrayAllEvent() {
            return true;
        }

        /* 
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isArrayChangeEvent()
         */
        public boolean isArrayChangeEvent() {
            return false;
        }

        
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isClearEvent()
         */
        public boolean isClearEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isDeleteEvent()
         */
        public boolean isDeleteEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isScopeEvent()
         */
        public boolean isScopeEvent() {
            return false;
        }

        /* 
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#summarizeAsInt()
         */
        public int summarizeAsInt() {
            return 1;
        }
    }

    /**
     * Summary code 134217728, which is 1 << 27.
     */
    private static class WorkspaceChangeArrayChange extends WorkspaceChangeSingle {

        private WorkspaceChangeArrayChange() {
            super();
        }
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isAddEvent()
         */
        public boolean isAddEvent() {
            return false;
        }

        /* 
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isArrayAllEvent()
         */
        public boolean isArrayAllEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isArrayChangeEvent()
         */
        public boolean isArrayChangeEvent() {
            return true;
        }

        
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isClearEvent()
         */
        public boolean isClearEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isDeleteEvent()
         */
        public boolean isDeleteEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isScopeEvent()
         */
        public boolean isScopeEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#summarizeAsInt()
         */
        public int summarizeAsInt() {
            return 134217728;
        }
    }

    /**
     * Summary code 536870912, which is 1 << 29.
     */
    private static class WorkspaceChangeClear extends WorkspaceChangeSingle {

        private WorkspaceChangeClear() {
            super();
        }
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isAddEvent()
         */
        public boolean isAddEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isArrayAllEvent()
         */
        public boolean isArrayAllEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isArrayChangeEvent()
         */
        public boolean isArrayChangeEvent() {
            return false;
        }

        
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isClearEvent()
         */
        public boolean isClearEvent() {
            return true;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isDeleteEvent()
         */
        public boolean isDeleteEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isScopeEvent()
         */
        public boolean isScopeEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#summarizeAsInt()
         */
        public int summarizeAsInt() {
            return 536870912;
        }
    }

    /**
     * Summary code 268435456, which is 1 << 28.
     */
    private static class WorkspaceChangeDelete extends WorkspaceChangeSingle {

        private WorkspaceChangeDelete() {
            super();
        }
        /* 
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isAddEvent()
         */
        public boolean isAddEvent() {
            return false;
        }

        /* 
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isArrayAllEvent()
         */
        public boolean isArrayAllEvent() {
            return false;
        }

        /*
         *  @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isArrayChangeEvent()
         */
        public boolean isArrayChangeEvent() {
            return false;
        }

        
        /* 
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isClearEvent()
         */
        public boolean isClearEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isDeleteEvent()
         */
        public boolean isDeleteEvent() {
            return true;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isScopeEvent()
         */
        public boolean isScopeEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#summarizeAsInt()
         */
        public int summarizeAsInt() {
            return 268435456;
        }

    }

    /**
     * Summary code Integer.MIN_VALUE, the sign bit 1 << 31, so it is the only negative summary.
     */
    private static class WorkspaceChangeScope extends WorkspaceChangeSingle {

        private WorkspaceChangeScope() {
            super();
        }
        /* 
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isAddEvent()
         */
        public boolean isAddEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isArrayAllEvent()
         */
        public boolean isArrayAllEvent() {
            return false;
        }

        /* 
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isArrayChangeEvent()
         */
        public boolean isArrayChangeEvent() {
            return false;
        }

        
        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isClearEvent()
         */
        public boolean isClearEvent() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isDeleteEvent()
         */
        public boolean isDeleteEvent() {
            return false;
        }

        /* 
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#isScopeEvent()
         */
        public boolean isScopeEvent() {
            return true;
        }

        /* 
         * @see com.mathworks.mlwidgets.workspace.WorkspaceChange#summarizeAsInt()
         */
        public int summarizeAsInt() {
            return Integer.MIN_VALUE;
        }

    }

    /**
     * Merge two WorkspaceChange objects.
     * @param wsc a WorkspaceChange object to be merged with this instance.
     * @return a WorkspaceChange instance with all changes from this instance
     * and wsc merged together.
     */
    public WorkspaceChange merge(WorkspaceChange wsc) {
        // A null or same-object argument returns this unchanged, so it may return a shared
        // singleton; otherwise a new Multi is built even when both inputs have the same single
        // flag.
        if (wsc == null || wsc == this) return this;
        boolean fAdd = wsc.isAddEvent() || this.isAddEvent();
        boolean fArrayAll = wsc.isArrayAllEvent() || this.isArrayAllEvent();
        boolean fArrayChange = wsc.isArrayChangeEvent() || this.isArrayChangeEvent();
        boolean fClear = wsc.isClearEvent() || this.isClearEvent();
        boolean fDelete = wsc.isDeleteEvent() || this.isDeleteEvent();
        boolean fScope = wsc.isScopeEvent() || this.isScopeEvent();
        // The undo-trigger flag is not carried over: the merged change starts with the default of
        // true whatever either input had.
        return new WorkspaceChangeMulti(fAdd, fArrayAll, fArrayChange, fClear, fDelete, fScope);
        
    }
}
