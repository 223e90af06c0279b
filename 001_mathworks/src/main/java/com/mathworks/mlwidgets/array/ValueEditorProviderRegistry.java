/*
 * Chooses which value editor provider shows a workspace variable, based on the class ID, class
 * name, dimension count, row and column counts and attribute bits held in a ValueMetaInfo.
 * getValueEditorProvider first filters on attributes and dimensions, then dispatches on the class
 * ID, and for IDs without a case it dispatches on the class name string. Each get...Viewer helper
 * reuses the caller's current provider when it already has the wanted type, often after passing it
 * the new meta info through removeEmptyRowsAndColumns, and otherwise creates a new one. Whenever a
 * specialised viewer cannot be used, the choice falls back to UnsupportedEditorProvider. Providers
 * that live outside this package's compile-time dependencies are loaded by class name through
 * reflection, and a failed load also falls back to the unsupported viewer. The class holds no
 * state, and all its methods are static.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.editors.MCOSEditorProvider;
import com.mathworks.mlwidgets.array.editors.StructureEditorProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

public class ValueEditorProviderRegistry {

    /**
     * Loaded by reflection in createTimeseriesEditorProvider and compared with the runtime class
     * name in isTimeseriesEditorProvider, so the provider class is never referenced as a type
     * here.
     */
    private static final String TIMESERIES_CLASS = "com.mathworks.toolbox.timeseries.TimeSeriesArrayEditorProvider";

    /**
     * Passed to createSimulinkObjectEditorProvider and matched by runtime class name in
     * isSimulinkDatasetEditorProvider.
     */
    private static final String SIMULINK_DATASET_CLASS =
        "com.mathworks.toolbox.simulink.sl_logging.SimulinkDatasetEditorProvider";
    /**
     * Passed to createSimulinkObjectEditorProvider and matched by runtime class name in
     * isSimulinkSimOutEditorProvider.
     */
    private static final String SIMULINK_SIMOUT_CLASS =
        "com.mathworks.toolbox.simulink.slsim.SimulinkSimOutEditorProvider";

    /**
     * 2^20 = 1048576 columns, compared inclusively; numeric-case arrays with more columns go to
     * the unsupported viewer.
     */
    private static final int MAX_NUMERIC_COLUMNS_TO_DISPLAY = (int)Math.pow(2, 20);
    /**
     * Compared with strict less-than, so dataset, table, timetable, nominal, ordinal and
     * categorical arrays allow at most 4999 columns.
     */
    private static final int MAX_COLUMNS_TO_DISPLAY = 5000;
    /**
     * Compared with strict less-than in the object-array branches, so at most 9999 columns are
     * accepted.
     */
    private static final int MAX_COLUMNS_TO_DISPLAY_NO_METADATA = 10000; // for mcos objects
    /**
     * Inclusive limit on the width of 1xn char rows, also reused as the column limit for cell
     * arrays.
     */
    public static final int MAX_CHAR_WIDTH = 10000;

    private ValueEditorProviderRegistry() {}

    /**
     * Renames the given provider in place and leaves its type unchanged, so no new viewer is
     * chosen.
     */
    static void renameValueEditorProvider(final String newName, final ValueEditorProvider provider) {
        provider.rename(newName);
    }

    /**
     * The provider argument is the one currently in use, and the helpers may return it instead of
     * creating a new one. It may be null, because every reuse test is an instanceof or an explicit
     * null check. metaInfo must not be null, and its class string must not be null when the
     * default branch runs, because equals is called on it.
     */
    static ValueEditorProvider getValueEditorProvider(final WorkspaceVariable workspaceVariable,
                                                      ValueMetaInfo metaInfo,
                                                      final ValueEditorProvider provider) {
        int attributes = metaInfo.getAttributes();
        int ndim = metaInfo.getDims();
        // Only bit value 2 of the attribute word is tested, and the other bits are ignored; for
        // example, attributes 3 gives 3 & 2 = 2 and is rejected, while attributes 5 gives 0 and
        // passes on.
        if ((attributes & 2) == 2 || ndim > 2) {
            // Attribute flag 2 set or more than two dimensions
            return getUnsupportedViewer(workspaceVariable, provider);
        }

        int classID = metaInfo.getClassID();
        int nRowsFound = metaInfo.getRowCount();
        int nColsFound = metaInfo.getColumnCount();

        // Class IDs are matched as raw numbers; any ID without a case, such as 0 or 5, goes to the
        // default branch, which uses getClassString instead.
        switch (classID) {
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                // Because && binds tighter than ||, this reads as (non-empty and at most 2^20
                // columns) or exactly 0x0. For example, 3x1048576 passes, while 0x5 is neither
                // non-empty nor 0x0 and goes to the unsupported viewer.
                if ((nRowsFound > 0 && nColsFound > 0) &&
                    nColsFound <= MAX_NUMERIC_COLUMNS_TO_DISPLAY ||
                    nRowsFound == 0 && nColsFound == 0) {
                    return getArrayViewer(workspaceVariable, provider, metaInfo);
                }
                return getUnsupportedViewer(workspaceVariable, provider);

            case 4:
                if (nRowsFound != 1 || nColsFound > MAX_CHAR_WIDTH) {
                    // chars are limited to 1xn
                    return getUnsupportedViewer(workspaceVariable, provider);
                }
                // A 1x0 char also reaches here, since only the row count must equal 1.
                return getCharArrayViewer(workspaceVariable, provider);

            // A 1x1 struct goes to the single-structure editor, so this branch is
            // tested before the general non-empty case.
            case 2:
                if (nRowsFound == 1 && nColsFound == 1) {
                    return getStructureViewer(workspaceVariable, provider);
                } else if (nRowsFound == 0 && nColsFound == 0) {
                    return getUnsupportedViewer(workspaceVariable,provider);
                } else if (nRowsFound != 0 && nColsFound != 0) {
                    return getStructArrayViewer(workspaceVariable, provider, metaInfo);
                } else {
                    // Only shapes with exactly one zero dimension remain, such as 0x3 or 4x0, and
                    // these open in the object array viewer rather than the unsupported one.
                    return getObjArrayViewer(workspaceVariable, provider);
                }

            case 1:
                // Uses the same shape rule as the numeric case but caps columns at MAX_CHAR_WIDTH
                // inclusively: 2x10000 is accepted, 2x10001 is not, and 0x0 is accepted.
                return (nRowsFound > 0 && nColsFound > 0) && nColsFound <= MAX_CHAR_WIDTH ||
                           nRowsFound == 0 && nColsFound == 0 ?
                           getCellViewer(workspaceVariable, provider, metaInfo) :
                           getUnsupportedViewer(workspaceVariable, provider);
            default:
                // Names are compared case-sensitively in this chain; if nothing here returns,
                // control falls through to the generic object handling after the chain.
                String className = metaInfo.getClassString();
                if (className.equals("dataset")) {
                    // Strict < here, so 4999 columns is the widest dataset accepted, and 0x5 is
                    // rejected like in the numeric case.
                    if ((nRowsFound > 0 && nColsFound > 0) &&
                        nColsFound < MAX_COLUMNS_TO_DISPLAY ||
                        nRowsFound == 0 && nColsFound == 0) {
                        return getDatasetArrayViewer(workspaceVariable, provider, metaInfo);
                    } else {
                        return getUnsupportedViewer(workspaceVariable, provider);
                    }
                } else if (className.equals("table")) {
                    if ((nRowsFound > 0 && nColsFound > 0) &&
                        nColsFound < MAX_COLUMNS_TO_DISPLAY ||
                        nRowsFound == 0 && nColsFound == 0) {
                        return getTableObjectArrayViewer(workspaceVariable, provider, metaInfo);
                    } else {
                        return getUnsupportedViewer(workspaceVariable, provider);
                    }
                } else if (className.equals("timetable")) {
                    if ((nRowsFound > 0 && nColsFound > 0 && nColsFound < MAX_COLUMNS_TO_DISPLAY) ||
                        (nRowsFound == 0 && nColsFound == 0)) {
                        return getTimeTableObjectArrayViewer(workspaceVariable, provider, metaInfo);
                    } else {
                        return getUnsupportedViewer(workspaceVariable, provider);
                    }
                } else if (className.equals("timetableCollection")) {
                    // Always unsupported, whatever the shape.
                    return getUnsupportedViewer(workspaceVariable, provider);
                } else if (className.equals("nominal") || className.equals("ordinal") || className.equals("categorical")) {
                    if (((nRowsFound > 0 && nColsFound > 0) &&
                        nColsFound < MAX_COLUMNS_TO_DISPLAY) ||
                        (nRowsFound == 0 && nColsFound == 0)) {

                        return getCategoicalArrayViewer(workspaceVariable, provider, metaInfo);
                    } else {
                        return getUnsupportedViewer(workspaceVariable, provider);
                    }
                } else if (className.equals("datetime")) {
                    // datetime, duration, calendarDuration and string get no shape check here; the
                    // helper decides alone and falls back only outside the default workspace.
                    return getDatetimeArrayViewer(workspaceVariable, provider, metaInfo);
                } else if (className.equals("duration")) {
                    return getDurationArrayViewer(workspaceVariable, provider, metaInfo);
                } else if (className.equals("calendarDuration")) {
                    return getCalendarDurationArrayViewer(workspaceVariable, provider, metaInfo);
                } else if (className.equals("string")) {
                    return getStringArrayViewer(workspaceVariable, provider, metaInfo);
                } else if ((className.equals("optim.problemdef.OptimizationExpression") ||
                className.equals("optim.problemdef.OptimizationConstraint") ||
                className.equals("optim.problemdef.OptimizationInequality") ||
                className.equals("optim.problemdef.OptimizationEquality")) &&
                (nRowsFound == 1 && nColsFound == 1)) {
                    return getOptimVarViewer(workspaceVariable, provider, metaInfo);
                } else if ((className.equals("optim.problemdef.OptimizationExpression%NonLinear") ||
                className.equals("optim.problemdef.OptimizationConstraint%NonLinear")) &&
                (nRowsFound == 1 && nColsFound == 1)) {
                    return getReadonlyArrayViewer(workspaceVariable, provider, metaInfo);
                } else if (className.equals("optim.problemdef.OptimizationVariable") ||
                           className.equals("optim.problemdef.OptimizationVariableReference") ||
                           className.endsWith("%InputOutputModel")) {
                    return getMCOSViewer(workspaceVariable, provider);
                } else if (className.equals("timeseries")) {
                    return getTimeseriesViewer(workspaceVariable, provider);
                } else if (className.equals("embedded.fi")) {
                    // embedded.fi opens read-only regardless of shape.
                    return getReadonlyArrayViewer(workspaceVariable, provider, metaInfo);
                } else if (className.equals("Simulink.SimulationData.Dataset")) {
                    return getSimulinkDatasetViewer(workspaceVariable, provider);
                } else if (className.equals("Simulink.SimulationOutput")) {
                    // A 1x1 value uses the reflectively loaded provider, and larger arrays use the
                    // object array viewer below 10000 columns. Shapes matching neither test, such
                    // as 0x0 or 1x0, leave the if chain and reach the generic handling below.
                    if (nRowsFound == 1 && nColsFound == 1) {
                        return getSimulinkSimOutMCOSViewer(workspaceVariable, provider);
                    } else if (nRowsFound > 1 || nColsFound > 1) {
                        if (nColsFound < MAX_COLUMNS_TO_DISPLAY_NO_METADATA) {
                            return getObjArrayViewer(workspaceVariable, provider);
                        } else {
                            return getUnsupportedViewer(workspaceVariable, provider);
                        }
                    }
                }

                // MCOS
                if (revertToUnsupportedForClass(metaInfo)) {
                    return getUnsupportedViewer(workspaceVariable, provider);
                } else if (nRowsFound <= 1 && nColsFound <= 1) {
                    if (metaInfo.isMCOS()) {
                        // getNumProperties stays 0 unless setNumProperties was called on this meta
                        // info, so an unset count always sends a scalar MCOS object to the
                        // unsupported viewer.
                        if (metaInfo.getNumProperties() == 0) {
                            return getUnsupportedViewer(workspaceVariable, provider);
                        }
                        else {
                            return getMCOSViewer(workspaceVariable, provider);
                        }
                    } else if (metaInfo.isNonexistentInstance()) {
                        return getNonExistentVariableProvider(workspaceVariable, provider);
                    } else {
                        return getUnsupportedViewer(workspaceVariable, provider);
                    }
                } else if (nColsFound < MAX_COLUMNS_TO_DISPLAY_NO_METADATA) {
                    return getObjArrayViewer(workspaceVariable, provider);
                } else {
                    return getUnsupportedViewer(workspaceVariable, provider);
                }

        }
    }

    /**
     * Checked only after the name chain in getValueEditorProvider has returned nothing, so it
     * blocks the generic object viewers but not the named cases above. Any value flagged as a
     * system object is included; gpuarray is the only name matched ignoring case.
     */
    private static boolean revertToUnsupportedForClass(ValueMetaInfo metaInfo) {
        String className = metaInfo.getClassString();
        return (metaInfo.isSystemObject() ||
         className.equals("fints") ||
         className.equals("distributed") ||
         className.equals("codistributed") ||
         className.equals("tall") ||
         className.equals("timerange") ||
         className.equals("eventtable") ||
         className.equals("dlarray") ||
         className.equalsIgnoreCase("gpuarray") ||
         className.equals("matlab.lang.OnOffSwitchState") );
    }

    /**
     * Returns the current provider if it already is an unsupported provider, otherwise creates
     * one. Helpers pass null when they want a new provider even if the current one is unsupported,
     * since instanceof on null is false.
     */
    private static UnsupportedEditorProvider
    getUnsupportedViewer(final WorkspaceVariable ws, @Nullable final ValueEditorProvider provider) {
        if (provider instanceof UnsupportedEditorProvider) {
            return (UnsupportedEditorProvider)provider;
        }
        return UnsupportedEditorProvider.createProvider(ws);
    }

    /**
     * Applies the same reuse-or-create rule for the nonexistent-variable provider, with no meta
     * info update.
     */
    private static NonExistentVariableProvider
    getNonExistentVariableProvider(final WorkspaceVariable ws, @Nullable final ValueEditorProvider provider) {
        if (provider instanceof NonExistentVariableProvider) {
            return (NonExistentVariableProvider) provider;
        }
        return NonExistentVariableProvider.createProvider(ws);
    }

    /**
     * A reused cell provider receives the new meta info through removeEmptyRowsAndColumns before
     * it is returned; a newly created provider skips that call.
     */
    private static CellEditorProvider
    getCellViewer(final WorkspaceVariable ws, final ValueEditorProvider provider, ValueMetaInfo metaInfo) {
        if (provider instanceof CellEditorProvider) {
            CellEditorProvider cellProvider = (CellEditorProvider)provider;
            cellProvider.removeEmptyRowsAndColumns(metaInfo);
            return cellProvider;
        }
        return CellEditorProvider.createProvider(ws);
    }

    /**
     * Reuses the provider as is, without any meta info update, unlike the cell and struct array
     * helpers.
     */
    private static ObjArrayEditorProvider
    getObjArrayViewer(final WorkspaceVariable ws, final ValueEditorProvider provider) {
        if (provider instanceof ObjArrayEditorProvider) {
            return (ObjArrayEditorProvider)provider;
        }
        return ObjArrayEditorProvider.createProvider(ws);
    }

    /**
     * Reuse works in any workspace; only creating a new dataset provider needs the default
     * workspace. Elsewhere a new unsupported provider is created, because null is passed instead
     * of the current provider.
     */
    private static ValueEditorProvider
    getDatasetArrayViewer(final WorkspaceVariable ws, final ValueEditorProvider provider, ValueMetaInfo metaInfo) {
        if (provider instanceof DatasetEditorProvider) {
            DatasetEditorProvider tableProvider = (DatasetEditorProvider)provider;
            tableProvider.removeEmptyRowsAndColumns(metaInfo);
            return tableProvider;
        }

        if (!ws.isDefaultWorkspace()) {
            return getUnsupportedViewer(ws, null);
        } else {
            return DatasetEditorProvider.createProvider(ws);
        }
    }

    /**
     * Applies the same reuse-then-workspace rule as getDatasetArrayViewer, for nominal, ordinal
     * and categorical class names.
     */
    private static ValueEditorProvider getCategoicalArrayViewer(final WorkspaceVariable ws,
                                                                final ValueEditorProvider provider,
                                                                ValueMetaInfo metaInfo) {
        if (provider instanceof CategoricalVariableProvider) {
            CategoricalVariableProvider catVarProvider = (CategoricalVariableProvider)provider;
            catVarProvider.removeEmptyRowsAndColumns(metaInfo);
            return catVarProvider;
        }
        if (!ws.isDefaultWorkspace()) {
            return getUnsupportedViewer(ws, null);
        } else {
            return CategoricalVariableProvider.createProvider(ws);
        }
    }

    /**
     * Reuses the provider without passing it the new meta info, since this path handles only 1x1
     * structs.
     */
    private static StructureEditorProvider
    getStructureViewer(final WorkspaceVariable variable, final ValueEditorProvider provider) {
        if (provider instanceof StructureEditorProvider) {
            return (StructureEditorProvider)provider;
        }

        return StructureEditorProvider.createProvider(variable);
    }

   /**
    * A reused struct array provider receives the new meta info through removeEmptyRowsAndColumns;
    * a new one is created without that call.
    */
   private static StructArrayEditorProvider getStructArrayViewer(final WorkspaceVariable ws,
                                                                 final ValueEditorProvider provider,
                                                                 final ValueMetaInfo metaInfo) {
       if(provider instanceof StructArrayEditorProvider) {
           StructArrayEditorProvider structArrayEditorProvider = (StructArrayEditorProvider)provider;
           structArrayEditorProvider.removeEmptyRowsAndColumns(metaInfo);
           return structArrayEditorProvider;
       }
       return StructArrayEditorProvider.createProvider(ws);
   }

    /**
     * A char provider is never reused here. The CharArrayEditorProvider test comes first, so it
     * decides the outcome for any provider that would pass both tests.
     */
    private static ArrayEditorProvider
    getArrayViewer(final WorkspaceVariable ws, final ValueEditorProvider provider, final ValueMetaInfo metaInfo) {
        if (provider instanceof CharArrayEditorProvider) {
            // The previous value was shown in a char array editor; create a new array editor
            return ArrayEditorProvider.createProvider(ws);
        } else if (provider instanceof ArrayEditorProvider) {
            final ArrayEditorProvider arrayProvider = (ArrayEditorProvider)provider;
            arrayProvider.removeEmptyRowsAndColumns(metaInfo);
            return arrayProvider;
        }
        return ArrayEditorProvider.createProvider(ws);
    }

    /**
     * Only an existing ReadonlyArrayEditorProvider is reused and updated. A char provider, a plain
     * ArrayEditorProvider or any other provider is replaced by a new read-only one.
     */
    private static ArrayEditorProvider getReadonlyArrayViewer(final WorkspaceVariable ws,
                                                              final ValueEditorProvider provider,
                                                              final ValueMetaInfo metaInfo) {
        if (provider instanceof CharArrayEditorProvider) {
            return ReadonlyArrayEditorProvider.createProvider(ws);
        } else if (provider instanceof ReadonlyArrayEditorProvider) {
            final ArrayEditorProvider arrayProvider = (ArrayEditorProvider)provider;
            arrayProvider.removeEmptyRowsAndColumns(metaInfo);
            return arrayProvider;
        }
        return ReadonlyArrayEditorProvider.createProvider(ws);
    }

    /**
     * Applies the same reuse-then-workspace rule as getDatasetArrayViewer, for table values.
     */
    private static ValueEditorProvider
    getTableObjectArrayViewer(final WorkspaceVariable ws, final ValueEditorProvider provider, final ValueMetaInfo metaInfo) {
        if (provider instanceof TableObjectProvider) {
            TableObjectProvider tableProvider = (TableObjectProvider)provider;
            tableProvider.removeEmptyRowsAndColumns(metaInfo);
            return tableProvider;
        }

        if (!ws.isDefaultWorkspace()) {
            return getUnsupportedViewer(ws, null);
        } else {
            return TableObjectProvider.createProvider(ws);
        }
    }

    /**
     * Applies the same reuse-then-workspace rule as getDatasetArrayViewer, for timetable values.
     */
    private static ValueEditorProvider getTimeTableObjectArrayViewer(WorkspaceVariable ws, ValueEditorProvider provider, ValueMetaInfo metaInfo) {
            if (provider instanceof TimeTableObjectProvider) {
                TimeTableObjectProvider timeTableProvider = (TimeTableObjectProvider)(provider);
                timeTableProvider.removeEmptyRowsAndColumns(metaInfo);
                return timeTableProvider;
            }

            if (!ws.isDefaultWorkspace()) {
                return getUnsupportedViewer(ws, null);
            } else {
                return TimeTableObjectProvider.createProvider(ws);
            }
    }

    private static ValueEditorProvider getTTCollectionViewer(final WorkspaceVariable ws, final ValueEditorProvider provider, final ValueMetaInfo metaInfo) {
        if (provider instanceof TTCollectionObjectProvider) {
            return (TTCollectionObjectProvider)provider;
        }

        if (!ws.isDefaultWorkspace()) {
            return getUnsupportedViewer(ws, null);
        } else {
            return TTCollectionObjectProvider.createProvider(ws);
        }
    }

    /**
     * Reuses the provider as is; the 1xn shape has already been checked by the caller.
     */
    private static CharArrayEditorProvider
    getCharArrayViewer(final WorkspaceVariable ws, final ValueEditorProvider provider) {
        if (provider instanceof CharArrayEditorProvider) {
            return (CharArrayEditorProvider) provider;
        } else {
            return CharArrayEditorProvider.createProvider(ws);
        }
    }

    /**
     * Reuses an MCOS provider as is; a new one is created from the workspace variable otherwise.
     */
    private static MCOSEditorProvider
    getMCOSViewer(final WorkspaceVariable ws, final ValueEditorProvider provider) {
        if (provider instanceof MCOSEditorProvider) {
            return (MCOSEditorProvider) provider;
        } else {
            return MCOSEditorProvider.createProvider(ws);
        }
    }

    /**
     * The provider type is known only by name, so reuse is detected by comparing runtime class
     * names. If reflection yields null, a new unsupported provider is created.
     */
    private static ValueEditorProvider
    getSimulinkDatasetViewer(final WorkspaceVariable ws, final ValueEditorProvider provider) {

        if (isSimulinkDatasetEditorProvider(provider)) {
            return provider;
        }

        ValueEditorProvider simulinkDatasetProvider = createSimulinkObjectEditorProvider(ws, SIMULINK_DATASET_CLASS);
        if (simulinkDatasetProvider == null) {
            return getUnsupportedViewer(ws, null);
        } else {
            return simulinkDatasetProvider;
        }
    }

    private static boolean isSimulinkDatasetEditorProvider(final ValueEditorProvider provider) {
        return provider != null && provider.getClass().getName().equals(SIMULINK_DATASET_CLASS);
    }

    /**
     * Loads the named class and calls its public static createProvider(WorkspaceVariable). Each of
     * the four reflective checked exceptions is caught and turned into null, which the callers
     * replace with the unsupported viewer.
     */
    private static ValueEditorProvider
    createSimulinkObjectEditorProvider(final WorkspaceVariable ws, final String className) {
        ValueEditorProvider provider = null;
        try {
            Class clazz = Class.forName(className);
            Method m = clazz.getMethod("createProvider", WorkspaceVariable.class);
            // Invoking with a null receiver works only because createProvider is expected to be
            // static; the result is cast to ValueEditorProvider.
            provider = (ValueEditorProvider)m.invoke(null, ws);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
        return provider;
    }

    /**
     * Uses the same name-based reuse and reflective creation as getSimulinkDatasetViewer, with
     * SIMULINK_SIMOUT_CLASS.
     */
    private static ValueEditorProvider
    getSimulinkSimOutMCOSViewer(final WorkspaceVariable ws, final ValueEditorProvider provider) {

        if (isSimulinkSimOutEditorProvider(provider)) {
            return provider;
        }

        ValueEditorProvider simulinkSimOutProvider = createSimulinkObjectEditorProvider(ws, SIMULINK_SIMOUT_CLASS);
        if (simulinkSimOutProvider == null) {
            return getUnsupportedViewer(ws, null);
        } else {
            return simulinkSimOutProvider;
        }
    }

    private static boolean isSimulinkSimOutEditorProvider(final ValueEditorProvider provider) {
        return provider != null && provider.getClass().getName().equals(SIMULINK_SIMOUT_CLASS);
    }


    /**
     * Unlike the other helpers, this one tests getWorkspaceID against 0 instead of calling
     * isDefaultWorkspace. Both that failure and a failed load create a new unsupported provider.
     */
    private static ValueEditorProvider getTimeseriesViewer(final WorkspaceVariable ws, final ValueEditorProvider provider) {
        if (isTimeseriesEditorProvider(provider)) {
            return provider;
        }

        // Only workspace ID 0 is supported
        if (ws.getWorkspaceID() != 0) {
            return getUnsupportedViewer(ws, null);
        }

        ValueEditorProvider tsProvider = createTimeseriesEditorProvider(ws);
        if (tsProvider == null) {
            return getUnsupportedViewer(ws, null);
        } else  {
            return tsProvider;
        }
    }

    private static boolean isTimeseriesEditorProvider(final ValueEditorProvider provider) {
        return provider != null && provider.getClass().getName().equals(TIMESERIES_CLASS);
    }

    /**
     * Calls a public constructor that takes a String, passing getWorkspaceVariableNameTemp rather
     * than the WorkspaceVariable itself. asSubclass checks at run time that the loaded class is a
     * ValueEditorProvider before the constructor is looked up; each listed reflective failure
     * yields null.
     */
    private static ValueEditorProvider createTimeseriesEditorProvider(final WorkspaceVariable ws) {
        ValueEditorProvider tsProvider;
        try {
            Class clazz = Class.forName(TIMESERIES_CLASS);
            Class<? extends ValueEditorProvider> provider = clazz.asSubclass(ValueEditorProvider.class);
            Constructor<? extends ValueEditorProvider> constructor =
                provider.getConstructor(String.class);
            tsProvider = constructor.newInstance(ws.getWorkspaceVariableNameTemp());
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
        return tsProvider;
    }

    /**
     * Any shape reaches here, since the caller applies no shape check; a reused provider receives
     * the new meta info, and creation needs the default workspace.
     */
    private static ValueEditorProvider getDatetimeArrayViewer(final WorkspaceVariable ws,
                                                              final ValueEditorProvider provider,
                                                              final ValueMetaInfo metaInfo) {
        if (provider instanceof DatetimeEditorProvider) {
            DatetimeEditorProvider datetimeProvider = (DatetimeEditorProvider)provider;
            datetimeProvider.removeEmptyRowsAndColumns(metaInfo);
            return datetimeProvider;
        }

        if (!ws.isDefaultWorkspace()) {
            return getUnsupportedViewer(ws, null);
        } else {
            return DatetimeEditorProvider.createProvider(ws);
        }
    }

    /**
     * Applies the same rule as getDatetimeArrayViewer, but creates new providers through
     * createDurationProvider.
     */
    private static ValueEditorProvider getDurationArrayViewer(final WorkspaceVariable ws,
                                                              final ValueEditorProvider provider,
                                                              final ValueMetaInfo metaInfo) {
        if (provider instanceof DurationEditorProvider) {
            DurationEditorProvider durationProvider = (DurationEditorProvider)provider;
            durationProvider.removeEmptyRowsAndColumns(metaInfo);
            return durationProvider;
        }

        if (!ws.isDefaultWorkspace()) {
            return getUnsupportedViewer(ws, null);
        } else {
            return DurationEditorProvider.createDurationProvider(ws);
        }
    }

    /**
     * Applies the same rule as getDatetimeArrayViewer, but creates new providers through
     * createCalDurProvider.
     */
    private static ValueEditorProvider getCalendarDurationArrayViewer(final WorkspaceVariable ws,
                                                               final ValueEditorProvider provider,
                                                               final ValueMetaInfo metaInfo) {
        if (provider instanceof CalendarDurationEditorProvider) {
            CalendarDurationEditorProvider calendarDurationProvider = (CalendarDurationEditorProvider)provider;
            calendarDurationProvider.removeEmptyRowsAndColumns(metaInfo);
            return calendarDurationProvider;
        }

        if (!ws.isDefaultWorkspace()) {
            return getUnsupportedViewer(ws, null);
        } else {
            return CalendarDurationEditorProvider.createCalDurProvider(ws);
        }
    }

    /**
     * Applies the same rule as getDatetimeArrayViewer, for string arrays of any shape.
     */
    private static ValueEditorProvider getStringArrayViewer(final WorkspaceVariable ws,
                                                               final ValueEditorProvider provider,
                                                               final ValueMetaInfo metaInfo) {
        if (provider instanceof StringEditorProvider) {
            StringEditorProvider stringProvider = (StringEditorProvider) provider;
            stringProvider.removeEmptyRowsAndColumns(metaInfo);
            return stringProvider;
        }

        if (!ws.isDefaultWorkspace()) {
            return getUnsupportedViewer(ws, null);
        } else {
            return StringEditorProvider.createProvider(ws);
        }
    }

        /**
         * Called only for 1x1 values of the four problem-definition classes; applies the same
         * reuse-then-workspace rule as the other typed helpers.
         */
        private static ValueEditorProvider getOptimVarViewer(final WorkspaceVariable ws,
                                                             final ValueEditorProvider provider,
                                                             final ValueMetaInfo metaInfo) {
        if (provider instanceof OptimVarEditorProvider) {
            OptimVarEditorProvider optimVarEditorProvider = (OptimVarEditorProvider)provider;
            optimVarEditorProvider.removeEmptyRowsAndColumns(metaInfo);
            return optimVarEditorProvider;
        }

        if (!ws.isDefaultWorkspace()) {
            return getUnsupportedViewer(ws, null);
        } else {
            return OptimVarEditorProvider.createProvider(ws);
        }
    }
}
