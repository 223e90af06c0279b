/*
 * Builds one shared plot-picker tree and derives per-selection copies of it. The root StateNode
 * holds favorite plot leaves and category nodes that contain PlotInfo leaves. createPlotHiearchy
 * fills the root once from PlotActionHandler, and most entry points call it lazily before reading
 * the root. getFilteredTreeNode sets each leaf's enabled flags for the selected variables, the
 * search helpers build a flat result tree, and refreshModelStateNodes carries enabled flags over
 * by plot ID. getGraphingPlotActions turns the enabled favorites and class-specific methods into
 * label/command pairs, using a batch evaluation through PlotActionEvaluator. The root, the action
 * handler, the method map and the listener list are static and shared by all callers.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public final class ModelStateFactory
{
    /**
     * Reference tree shared by every caller; it stays null until createPlotHiearchy runs, so a
     * non-null value means the tree is built. It is volatile so that isInitialized can read it
     * without taking the class lock.
     */
    static volatile StateNode sPlotPickerRoot = null;

    /**
     * Only addModelChangeListener adds to this list, and it never adds null or duplicates.
     */
    private static final List<IPlotModelChangeListener> sPlotModelChangeListeners = new ArrayList<>();
    private static final ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.mlwidgets.graphics.resources.RES_PlotPicker");
    /**
     * The lookup key is the two parts joined by a dot, e.g. ("PlotPickerTableModel", "Favs") gives
     * "PlotPickerTableModel.Favs"; ResourceBundle throws MissingResourceException for an absent
     * key.
     */
    static String getResourceString(String topKey, String key) { return resources.getString( topKey + "." + key );}
    public static ResourceBundle getBundle() { return resources; }

    /**
     * Runs at most once: later calls return at the null check. A category whose name equals the
     * localized favorites label does not get its own node; its leaves go straight under the root.
     * Categories with no resolvable plots are dropped.
     */
    public static synchronized void createPlotHiearchy(boolean createPlotPickerHierarchy)
    {
        if (sPlotPickerRoot != null)
        {
            return;
        }

        // The handler's category order is kept, and it fixes the order of the root's children,
        // including where the favorite leaves land.
        List<String> sortedKeys = new ArrayList<>();

        // Stored in a static field because getPlotInfo reads the handler's plot map while nodes
        // are being built.
        sPlotActionHandler = new PlotActionHandler();
        List<String> categoryList = sPlotActionHandler.getCategoryList();

        for (String category : categoryList)
        {
            sortedKeys.add(category);
        }

        if (sPlotPickerRoot == null)
            sPlotPickerRoot = new StateNode();

        for (String category : sortedKeys)
        {
            Map<String, List<String>> categoryElements = sPlotActionHandler.getCategoryElements();
            if(categoryElements != null)
            {
                // Null here means none of the category's plot IDs resolved to a PlotInfo.
                StateNode node = createStateNodeFromCategoryElement(category, categoryElements);
                if(node != null)
                {
                    // The comparison ignores case and uses the localized label, so the favorites
                    // category is recognized by its display name.
                    if(resources.getString("PlotPickerTableModel.Favs").equalsIgnoreCase(category))  //favorite node
                    {
                        // The favorite leaves become direct leaf children of the root, and
                        // getFavoriteActions scans the root for them until it reaches the first
                        // category node.
                        addFavorites(node, sPlotPickerRoot);
                    }
                    else
                    {
                        sPlotPickerRoot.add(node);
                    }
                }
            }
        }
    }

    /**
     * Reads the volatile root without synchronizing, so the result can be stale the moment it is
     * returned.
     */
    public static boolean isInitialized()
    {
        return sPlotPickerRoot != null;
    }

    /**
     * Null listeners and listeners already present (by equals) are ignored, so registering twice
     * does not cause double notification.
     */
    static synchronized void addModelChangeListener( IPlotModelChangeListener listener )
    {
        if( listener != null && !sPlotModelChangeListeners.contains( listener ) )
        {
            sPlotModelChangeListeners.add( listener );
        }
    }

    static synchronized void removeModelChangeListener( IPlotModelChangeListener listener )
    {
        sPlotModelChangeListeners.remove( listener );
    }

    static synchronized boolean isReady()
    {
        return sPlotPickerRoot != null;
    }

    static synchronized void createPlotHiearchy()
    {
        createPlotHiearchy(true);
    }

    /**
     * Returns a category node that allows children, with one non-container leaf for each plot ID
     * that resolves. For example, IDs ["bar", "unknownId"] with only "bar" in the plot map give a
     * node with one child. A node with no children is returned as null so that empty categories
     * never reach the tree.
     */
    private static StateNode createStateNodeFromCategoryElement(String category, Map<String, List<String>> categoryElements)
    {
        StateNode rtnNode = new StateNode(category, true);

        List<String> plotInfoList = categoryElements.get(category);

        for(String plotID : plotInfoList)
        {
            PlotInfo plotInfo = getPlotInfo(plotID);
            if(plotInfo != null)
            {
                StateNode subNode = new StateNode(plotInfo, false);
                rtnNode.add(subNode);
            }
        }

        if (rtnNode.getChildCount() > 0)
        {
            return rtnNode;
        }
        else
        {
            return null;
        }
    }

    private static PlotActionHandler sPlotActionHandler = null;

    /**
     * Needs sPlotActionHandler, which is set only by createPlotHiearchy, and returns null for an
     * ID the handler's map lacks.
     */
    private static PlotInfo getPlotInfo(String plotID)
    {
        Map<String, PlotInfo> plotInfoMap = sPlotActionHandler.getPlotInfoMap();
        return plotInfoMap.get(plotID);
    }

    /**
     * Returns a deep copy so that callers can change enabled flags and labels without touching the
     * shared reference tree.
     */
    public static synchronized StateNode createNoSelectionModelState()
    {
        if(sPlotPickerRoot == null)
        {
            createPlotHiearchy();
        }

        return sPlotPickerRoot.deepCopy();
    }

    /**
     * Returns null when the worker is interrupted before or during filtering, or when no category
     * keeps any plot.
     */
    static synchronized StateNode createModelState( String[] variables, InterruptibleMatlabWorker worker )
    {
        if(sPlotPickerRoot == null)
        {
            createPlotHiearchy();
        }
        if( worker != null && worker.isInterrupted() )
        {
            return null;
        }
        return getFilteredTreeNode(sPlotPickerRoot, variables, worker);
    }

    /**
     * This is not synchronized, and it searches the tree the caller passes in rather than the
     * root.
     */
    static StateNode createModelStateForSearch( StateNode selectedNodes, String searchRequest )
    {
        if(sPlotPickerRoot == null)
        {
            createPlotHiearchy();
        }

        return createSearchResultsTreeNode( selectedNodes, searchRequest );
    }

    /**
     * Does not build the root lazily, so it needs createPlotHiearchy to have run first. Each leaf
     * of a fresh copy takes its swapped and unswapped flags from the same plot ID in the map, and
     * IDs missing from the map end up disabled in both modes.
     */
    static StateNode refreshModelStateNodes( Map<String, StateNode> selectedNodeMap )
    {
        StateNode newNode = sPlotPickerRoot.deepCopy();
        updateEnabledState(selectedNodeMap, newNode  );
        return newNode;
    }

    /**
     * Maps each plot ID to the first leaf found with that ID in a depth-first walk.
     */
    static Map<String, StateNode> createStateNodeLookupMap( StateNode selectedNode )
    {
        HashMap<String, StateNode> selectedNodeMap = new HashMap<>();
        makeFlattenedHashMap( selectedNodeMap, selectedNode );
        return selectedNodeMap;
    }

    private static void makeFlattenedHashMap( HashMap<String, StateNode> selectedNodeMap, StateNode selectedNode )
    {
        if( selectedNode.getAllowsChildren() )
        {
            for( int i = 0; i < selectedNode.getChildCount(); i++ )
            {
                StateNode child = (StateNode)selectedNode.getChildAt( i );
                makeFlattenedHashMap( selectedNodeMap, child );
            }
        }
        else
        {
            // If a plot appears several times, for example as a favorite and inside a category,
            // only the first leaf reached is kept.
            if( !selectedNodeMap.containsKey( ((PlotInfo)selectedNode.getUserObject()).getID() ))
            {
                selectedNodeMap.put(((PlotInfo)selectedNode.getUserObject()).getID(), selectedNode );
            }
        }
    }

    private static void updateEnabledState( Map<String, StateNode> selectedNodeMap, StateNode nodeToModify )
    {
        if( nodeToModify.getAllowsChildren() )
        {
            for( int i = 0; i < nodeToModify.getChildCount(); i++ )
            {
                StateNode child = (StateNode)nodeToModify.getChildAt( i );
                updateEnabledState( selectedNodeMap, child );
            }
        }
        else
        {
            // A leaf whose ID is missing from the map gets false for both flags below.
            StateNode selectedNode = selectedNodeMap.get( ((PlotInfo)nodeToModify.getUserObject()).getID() );
            nodeToModify.setEnabledBySwappedVariables( selectedNode != null && selectedNode.isEnabledBySwappedVariables() );
            nodeToModify.setEnabledByUnswappedVariables( selectedNode != null && selectedNode.isEnabledByUnswappedVariables() );
        }
    }

    /**
     * Counts only enabled leaves, at any depth, and never category nodes. For example, a root with
     * 2 enabled favorite leaves and a category holding one enabled and one disabled leaf gives 3.
     */
    static int countEnabledChildren( StateNode node )
    {
        int count = 0;
        for( int i = 0, n = node.getChildCount(); i < n; ++i )
        {
            StateNode child = (StateNode)node.getChildAt( i );
            if( child.getAllowsChildren() )
            {
                count += countEnabledChildren( child );
            }
            else if( child.isEnabled() )
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds a filtered copy of the subtree. Category children are filtered recursively and
     * dropped when they come back empty. Each PlotInfo leaf becomes a new leaf with its custom
     * labels and enable flags computed for the variables. The worker is checked before each child
     * and around each evaluation step, and null is returned when it reports an interrupt.
     */
    private static StateNode getFilteredTreeNode(StateNode plotPickerNode, String[] variables, InterruptibleMatlabWorker worker)
    {
        // This is an assert, so the check runs only when assertions are enabled.
        assert NativeMatlab.nativeIsMatlabThread();

        // update the plot node and check if it should be enabled
        StateNode filteredNode = new StateNode(plotPickerNode.getUserObject(), plotPickerNode.getAllowsChildren());
        int nChildren = plotPickerNode.getChildCount();

        for (int i = 0; i < nChildren; i++)
        {
            if( worker != null && worker.isInterrupted() )
            {
                return null;
            }
            StateNode childNode = (StateNode) plotPickerNode.getChildAt(i);
            Object userObj = childNode.getUserObject();

            // Children without a user object are ignored, and only PlotInfo leaves and String
            // categories are handled below.
            if (userObj == null)
            {
                continue;
            }
            if(userObj instanceof PlotInfo)
            {
                PlotInfo plotInfo = (PlotInfo) userObj;
                StateNode filteredChildNode = new StateNode((PlotInfo) userObj, false);
                if (plotInfo.hasCustomLabelFunction())
                {
                    filteredChildNode.setCustomLabelText(plotInfo.evalCustomLabelFunc(variables));
                    // A swapped label is computed only for exactly two variables on a plot that
                    // allows swapping; {"x","y"} is evaluated again as {"y","x"}. In every other
                    // case the swapped label is cleared to null.
                    if(variables != null && variables.length == 2 && plotInfo.allowSwap())
                    {
                        filteredChildNode.setSwappedCustomLabelText( plotInfo.evalCustomLabelFunc( new String[] {variables[1], variables[0] }));
                    }
                    else
                    {
                        filteredChildNode.setSwappedCustomLabelText(null);
                    }
                }

                if( worker != null && worker.isInterrupted() )
                {
                    return null;
                }

                boolean enabled = plotInfo.isEnabledBySelectedVars(variables);

                if( worker != null && worker.isInterrupted() )
                {
                    return null;
                }

                filteredChildNode.setEnabledByUnswappedVariables( enabled );
                // The swapped flag starts false and becomes true only through the swapped
                // evaluation below.
                filteredChildNode.setEnabledBySwappedVariables( false );

                //re-do for swapped variables
                if( plotInfo.allowSwap() && variables != null && variables.length == 2
                && ( plotInfo.getShortDescription() == null || plotInfo.getShortDescription().length() == 0)) {
                    enabled = plotInfo.isEnabledBySwappedVars(variables);
                    filteredChildNode.setEnabledBySwappedVariables( enabled );
                }

                filteredNode.add(filteredChildNode);
            }
            else if (userObj instanceof String)
            {
                StateNode node = getFilteredTreeNode(childNode, variables, worker);
                if( node != null)
                {
                    filteredNode.add(node);
                }
            }

        }
        if (filteredNode.getChildCount() > 0)
        {
            return filteredNode;
        }
        else
        {
            return null;
        }
    }

    /**
     * Appends each PlotInfo leaf that matches the request to matchingNodes, going down through
     * category nodes, and returns the same list. In English, a quoted search for anything other
     * than letters, digits and inner spaces returns a new empty list; both "bar-graph" and " bar"
     * fail the pattern, because matches() must cover the whole string and \b cannot sit next to a
     * leading space.
     */
    private static List<StateNode> findPlotInfoStateNodes( List<StateNode> matchingNodes, StateNode selectedNodes, String searchRequest, boolean quotedSearch )
    {
        //	don't do search for English non-word characters if in counter mode
        if( quotedSearch && !searchRequest.matches("\\b[a-zA-Z0-9 ]+\\b") &&
                HelpUtils.isEnglish() )
        {
            return new ArrayList<>();
        }

        // REMOVE NON-WORD CHARACTERS FROM THE SEARCH REQUEST TO MATCH TOOL LABEL
        if(HelpUtils.isEnglish())
        {
            String toolLabelMatchString = "[^a-zA-Z0-9\\s]";				// remove all non-word characters (but not white space) from the tool label
            // For example, "3-D bar" becomes "3D bar": punctuation is removed but whitespace
            // stays, to match the form of the tool labels.
            searchRequest = searchRequest.replaceAll( toolLabelMatchString, "" );
        }

        int nChildren = selectedNodes.getChildCount();
        for (int i = 0; i < nChildren; i++)
        {
            StateNode childNode = (StateNode) selectedNodes.getChildAt(i);
            Object userObj = childNode.getUserObject();

            if (userObj == null)
            {
                continue;
            }
            if(userObj instanceof PlotInfo)
            {
                PlotInfo plotInfo = (PlotInfo) userObj;

                boolean isSearchResult = plotInfo.isSearchResult( searchRequest, quotedSearch );

                if( isSearchResult && plotInfo.isSearchResult(searchRequest, quotedSearch))
                {
                    //Don't allow it be added again
                    if(!matchingNodes.contains( selectedNodes ))
                    {
                        matchingNodes.add( childNode );
                    }
                }
            }
            else if (userObj instanceof String)
            {
                // The same list is passed down and returned, so matches from every depth build up
                // in one collection in tree order.
                matchingNodes =  findPlotInfoStateNodes( matchingNodes, childNode, searchRequest, quotedSearch );
            }
        }
        return matchingNodes;
    }

    /**
     * Appends to matchingCats the names of the category nodes that match the request, and returns
     * that list. Subcategories are searched before their parent is tested, so deeper matches come
     * earlier in the list. A request containing whitespace is split into words, and a request
     * without whitespace is used whole.
     */
    private static List<String> findPlotCategories( List<String> matchingCats, StateNode selectedNodes, String searchRequest, boolean quotedSearch )
    {
        //	don't do search for English non-word characters if in counter mode
        if( quotedSearch && !searchRequest.matches("\\b[a-zA-Z0-9 ]+\\b") &&
                HelpUtils.isEnglish() )
        {
            return new ArrayList<>();
        }

        List<String> catWords = new ArrayList<>();

        // For example, "line  plots" splits into "line", "", "plots"; the empty piece produced by
        // the double space is skipped below.
        if( searchRequest.matches(".*\\s.*") )
        {
            // BREAK THE SEARCH REQUEST INTO WORDS
            String[] searchRequestWords = searchRequest.split( "\\s" );

            for( String searchRequestWord : searchRequestWords )
            {
                // REMOVE NON-WORD CHARACTERS FROM THE WORD
                searchRequestWord = searchRequestWord.trim();
                if(HelpUtils.isEnglish())
                {
                    String toolLabelMatchString = "[^a-zA-Z0-9]";
                    searchRequestWord = searchRequestWord.replaceAll( toolLabelMatchString, "" );
                }
                if( searchRequestWord.length() == 0)
                {
                    continue;
                }
                catWords.add( searchRequestWord );
            }
        }

        else
        {
            // A single-word request is kept as it is, without stripping non-word characters.
            catWords.add( searchRequest );
        }

        int nChildren = selectedNodes.getChildCount();
        for (int i = 0; i < nChildren; i++)
        {
            StateNode childNode = (StateNode) selectedNodes.getChildAt(i);
            Object userObj = childNode.getUserObject();

            if (userObj == null)
            {
                continue;
            }
            if(userObj instanceof String)
            {
                // SEARCH THE SUBCATEGORIES FIRST
                matchingCats =  findPlotCategories( matchingCats, childNode, searchRequest, quotedSearch );

                // Quoted mode adds a category only when some word occurs inside its name but none
                // matches a whole word. For example, with "bar", "Barh plots" is added and "Bar
                // plots" is not.
                if (quotedSearch)
                {
                    // SEE IF ANY SEARCH REQUEST WORDS ARE CONTAINED BY ANY PORTION OF THIS CATEGORY
                    boolean catContainsSearchRequestWord = false;
                    for( String catWord : catWords )
                    {
                        // catWord is quoted, so it is matched literally.
                        if( userObj.toString().toLowerCase().matches(".*" + Pattern.quote(catWord.toLowerCase()) + ".*" ))
                        {
                            catContainsSearchRequestWord = true;
                            break;
                        }
                    }

                    // THERE IS AT LEAST ONE SEARCH REQUEST WORD CONTAINED IN THIS CATEGORY
                    if( catContainsSearchRequestWord )
                    {
                        boolean catMatchesSearchRequest = false;

                        // SEE IF THIS CATEGORY MATCHES ANY OF THE SEARCH REQUEST WORDS
                        for( String catWord : catWords )
                        {
                            // The \b anchors need word boundaries on both sides, so "bar" matches
                            // within "bar plots" but not within "barh".
                            if( userObj.toString().toLowerCase().matches(".*\\b" + Pattern.quote(catWord.toLowerCase()) + "\\b.*" ))
                            {
                                catMatchesSearchRequest = true;
                                break;
                            }
                        }

                        // THIS CATEGORY CONTAINS SOME OF THE SEARCH REQUEST WORDS BUT MATCHES NONE AS A WHOLE WORD
                        if( !catMatchesSearchRequest )
                        {
                            matchingCats.add( userObj.toString() );
                            continue;
                        }
                    }
                }

                // QUESTIONABLE SEARCH REQ
                else
                {
                    // SEE IF ANY SEARCH REQUEST WORDS MATCH ANY PORTION OF THIS CATEGORY
                    boolean catMatchesAnySearchRequestWord = false;
                    // Loose mode adds a category when any word matches its name as a whole word,
                    // the opposite of the quoted test, so for the same request a category lands in
                    // at most one of the two lists.
                    for( String catWord : catWords )
                    {
                        if( userObj.toString().toLowerCase().matches(".*\\b" + Pattern.quote(catWord.toLowerCase()) + "\\b.*" ))
                        {
                            catMatchesAnySearchRequestWord = true;
                            break;
                        }
                    }

                    // THIS CATEGORY MATCHES AT LEAST ONE OF THE SEARCH REQUEST WORDS
                    if( catMatchesAnySearchRequestWord )
                    {
                        matchingCats.add( userObj.toString() );
                        continue;
                    }
                }
            }
        }
        return matchingCats;
    }

    /**
     * Builds a flat result tree under a root with a null user object. The children come in this
     * order: enabled matching plots, then disabled matching plots, then full copies of the matched
     * categories. Loose plot matches are listed first, followed by quoted matches that are not yet
     * present.
     */
    private static StateNode createSearchResultsTreeNode( StateNode selectedNodes, String searchRequest )
    {
        // LOOSE SEARCH FOR PLOT INFO NODES (NON MUTUALLY EXCLUSIVE)
        List<StateNode> matchingPlotLooseNodes = new ArrayList<>();
        matchingPlotLooseNodes = findPlotInfoStateNodes( matchingPlotLooseNodes, selectedNodes, searchRequest, false );

        // EXACT SEARCH FOR TOOL NODES (MUTUALLY EXCLUSIVE)
        List<StateNode> matchingPlotExactNodes = new ArrayList<>();
        matchingPlotExactNodes = findPlotInfoStateNodes( matchingPlotExactNodes, selectedNodes, searchRequest, true );

        // LOOSE SEARCH FOR GROUP NODES (NON MUTUALLY EXCLUSIVE)
        List<String> matchingCategoryLooseNodes = new ArrayList<>();
        matchingCategoryLooseNodes = findPlotCategories( matchingCategoryLooseNodes, selectedNodes, searchRequest, false );

        // QUESTIONABLE SEARCH FOR GROUP NODES (MUTUALLY EXCLUSIVE)
        List<String> matchingCategoryExactNodes = new ArrayList<>();
        matchingCategoryExactNodes = findPlotCategories( matchingCategoryExactNodes, selectedNodes, searchRequest, true );

        // Node lists and parallel PlotInfo lists; the PlotInfo lists let a plot reached through
        // several leaves, such as a favorite and a category entry, be listed only once.
        Collection<StateNode> matchingPlotNodesVisibleSorted = new ArrayList<>();
        Collection<StateNode> matchingPlotNodesHidden = new ArrayList<>();

        Collection<PlotInfo> matchingPlotInfosVisibleSorted = new ArrayList<>();
        Collection<PlotInfo> matchingPlotInfosHidden = new ArrayList<>();

        // MAKE A SORTED, VISIBLE LIST OF LOOSELY MATCHING PLOT NODES: 1) ENABLED, 2) DISABLED
        for( StateNode plotNode : matchingPlotLooseNodes )
        {
            PlotInfo plotInfo = (PlotInfo)plotNode.getUserObject();

            // IF THE LOOSELY MATCHING NODE IS ALREADY IN THE VISIBLE AND SORTED OR HIDDEN LISTS
            if( matchingPlotNodesVisibleSorted.contains( plotNode ) ||
                    matchingPlotNodesHidden.contains( plotNode ) )
            {
                continue;
            }

            // IF THE LOOSELY MATCHING PLOT INFO IS ALREADY IN THE VISIBLE AND SORTED OR HIDDEN LISTS
            if( matchingPlotInfosVisibleSorted.contains( plotInfo ) ||
                    matchingPlotInfosHidden.contains( plotInfo ) )
            {
                continue;
            }

            // THIS LOOSELY MATCHING PLOT NODE SHOULD BE DISPLAYED
            if( plotNode.isEnabled() )
            {
                matchingPlotNodesVisibleSorted.add( plotNode );
                matchingPlotInfosVisibleSorted.add( plotInfo );
            }

            // THIS LOOSELY MATCHING PLOT NODE SHOULD BE HIDDEN
            else
            {
                matchingPlotNodesHidden.add( plotNode );
                matchingPlotInfosHidden.add( plotInfo );
            }
        }

        // ADD THE EXACTLY MATCHING PLOT NODES THAT ARE NOT LISTED YET
        for( StateNode plotNode : matchingPlotExactNodes )
        {
            // IF THE EXACTLY MATCHING PLOT NODE IS ALREADY IN THE VISIBLE AND SORTED OR HIDDEN LISTS
            if( matchingPlotNodesVisibleSorted.contains( plotNode ) ||
                    matchingPlotNodesHidden.contains( plotNode ) )
            {
                continue;
            }

            // THIS EXACTLY MATCHING PLOT NODE SHOULD BE DISPLAYED
            if( plotNode.isEnabled() )
            {
                matchingPlotNodesVisibleSorted.add( plotNode );
            }

            // THIS EXACTLY MATCHING PLOT NODE SHOULD BE HIDDEN
            else
            {
                matchingPlotNodesHidden.add( plotNode );
            }
        }

        // CREATE A NEW, RAW TREE
        StateNode newNodes = new StateNode( null, true );

        // ADD THE VISIBLE AND SORTED PLOT NODES TO THE NEW TREE
        for( StateNode plotNode : matchingPlotNodesVisibleSorted )
        {
            // add re-parents the node it is given, so adding the original leaf would remove it
            // from the searched tree; a clone is added instead.
            StateNode plotNodeLocalCopy = (StateNode)plotNode.clone();
            newNodes.add( plotNodeLocalCopy );
        }

        // ADD THE HIDDEN PLOT NODES TO THE NEW TREE
        for( StateNode plotNode : matchingPlotNodesHidden )
        {
            StateNode plotNodeLocalCopy = (StateNode)plotNode.clone();
            newNodes.add( plotNodeLocalCopy );
        }

        // ADD THE LOOSELY MATCHING CATEGORY NODES TO THE NEW TREE
        for( String catString : matchingCategoryLooseNodes )
        {
            // Resolves the name in the searched tree, where the first category with that name
            // wins; a name that cannot be found is skipped.
            StateNode catNode = findCategoryNode(selectedNodes, catString);

            if( catNode != null )
            {
                StateNode catNodeLocalCopy = catNode.deepCopy();
                newNodes.add( catNodeLocalCopy );
            }
        }

        // ADD THE EXACTLY MATCHING CATEGORY NODES TO THE NEW TREE
        for( String catString : matchingCategoryExactNodes )
        {
            StateNode catNode = findCategoryNode(selectedNodes, catString);

            if( catNode != null )
            {
                StateNode catNodeLocalCopy = catNode.deepCopy();
                newNodes.add( catNodeLocalCopy );
            }
        }

        return newNodes;
    }

    /**
     * Returns a {label, command} pair for each action enabled for the selection, and an empty list
     * for a null or empty selection. Favorites come first, then methods keyed by the class names
     * of the first variable. All of them are evaluated together, and each enabled action is turned
     * into a label and an execution string.
     */
    public static synchronized List<String[]> getGraphingPlotActions(String[] selNames)
    {
        if (selNames == null || selNames.length == 0)
        {
            return new ArrayList<>();
        }
        if(sPlotPickerRoot == null)
        {
            createPlotHiearchy();
        }
        assert NativeMatlab.nativeIsMatlabThread();
        List<PlotInfo> filteredActions = getFavoriteActions(selNames);
        boolean vars_ok = false;

        String[] classnames = null;

        // When the first name starts with "cell2mat", the class probe is skipped and only
        // favorites are considered.
        if (selNames[0] != null && !selNames[0].startsWith("cell2mat"))
        {
            try
            {
                // For a variable h, this evaluates "(isa(h, 'tall') || (numel(h) ==1)) &&
                // (ishandle(h) || isobject(h))": it is true for a tall array or a scalar that is
                // also a handle or an object.
                final boolean[] results = (boolean[]) Matlab
                        .mtEvalNoBreakpoints("(isa(" + selNames[0] + ", 'tall') || (numel(" + selNames[0] + ") ==1)) && (ishandle(" + selNames[0] + ") || isobject(" + selNames[0] + "))",
                                1);
                vars_ok = (results != null && results.length == 1 && results[0]);
                if (vars_ok)
                {
                    classnames = (String[]) Matlab.mtEvalNoBreakpoints(
                            "plotpickerfunc('getclassnames',[],{}," + selNames[0] + ")", 1);
                }
            }
            catch (Exception e)
            {
                // Any failure in either MATLAB evaluation means no class methods are added.
                classnames = null;
            }
        }
        if (classnames != null)
        {
            for(String className : classnames)
            {
                // getMethods returns null when there is no map or no entry for the class, and that
                // class is then skipped.
                List<PlotInfo> methodActions = getMethods(className);
                if (methodActions != null)
                {
                    for (PlotInfo plotInfo : methodActions)
                    {
                        if(! filteredActions.contains( plotInfo))
                        {
                            filteredActions.add(plotInfo);
                        }
                    }
                }
            }
        }
        if (filteredActions.isEmpty())
        {
            return new ArrayList<>();
        }

        List<String[]> actions = new ArrayList<>();

        // Every collected action, the favorites already filtered by getFavoriteActions included,
        // is evaluated again here in a single batch.
        PlotActionEvaluator evaluator = new PlotActionEvaluator();
        final List<PlotInfo> enabledFilteredActions = new ArrayList<>();

        for( final PlotInfo plotInfo : filteredActions )
        {
            evaluator.addEvalItem(new CompletionObserver()
            {
                // An action is kept only when the evaluation status is 0 and the result is true,
                // so failed evaluations (status 2) drop the action. The kept actions follow the
                // order of filteredActions, because the evaluator reports results by index.
                public void completed(int status, Object result)
                {
                    // status 0 means the evaluation completed normally
                    if (status == 0)
                    {
                        boolean r = (Boolean) result;
                        if( r )
                        {
                            enabledFilteredActions.add(plotInfo);
                        }

                    }
                }
            }, plotInfo.getMatlabEvalFunction());
        }
        evaluator.setSelectedVariables(PlotInfo.getArgumentCellArray(selNames));
        evaluator.eval();

        String desc, execStr;
        for( final PlotInfo plotInfoPtr : enabledFilteredActions )
        {
            // The label comes from the short description if one is present, else from the custom
            // label function, else from the standard plot label.
            if (plotInfoPtr.getShortDescription() != null && (plotInfoPtr.getShortDescription().length() > 0))
            {
                desc = plotInfoPtr.getShortDescription();
            }
            else if (plotInfoPtr.hasCustomLabelFunction())
            {
                desc = plotInfoPtr.evalCustomLabelFunc(selNames);
            }
            else
            {
                desc = plotInfoPtr.getPlotLabel(selNames);
            }
            if(plotInfoPtr.hasCustomExecutionFunction())
            {
                execStr = plotInfoPtr.evalCustomExecutionFunc(selNames, false);
            }
            else
            {
                execStr = plotInfoPtr.getExecutionString(selNames);
            }
            actions.add(new String[]{desc, execStr});
        }
        return actions;
    }

    /**
     * Maps a class name to its plot methods; a null map means no class has any.
     */
    static volatile private Map<String, List<PlotInfo>> sMethodMap = null;

    private static List<PlotInfo> getMethods(String key)
    {
        if (sMethodMap == null)
            return null;

        return sMethodMap.get(key);
    }

    /* returns the favorite plot actions that are enabled for the given selection */
    private static List<PlotInfo> getFavoriteActions(String[] selNames)
    {
        // Registers every leading leaf of the root for evaluation, then runs one batch and
        // collects the plots that evaluate to true. It needs the root to be built, which the
        // caller ensures.
        assert NativeMatlab.nativeIsMatlabThread();
        final List<PlotInfo> allFavoriteActions = new ArrayList<>();

        PlotActionEvaluator evaluator = new PlotActionEvaluator();

        for( int i = 0; i < sPlotPickerRoot.getChildCount(); i++)
        {
            if(sPlotPickerRoot.getChildAt(i).getAllowsChildren())
            {
                // The scan stops at the first node that allows children, so a favorite leaf placed
                // after a category node is never seen.
                break;  /* favorite items are the leading leaf children */
            }
            else
            {
                // The cast assumes that every leaf under the root holds a PlotInfo.
                final PlotInfo plotInfo = (PlotInfo) ((DefaultMutableTreeNode) sPlotPickerRoot.getChildAt(i)).getUserObject();
                evaluator.addEvalItem(new CompletionObserver()
                {
                    public void completed(int status, Object result)
                    {
                        // status 0 means the evaluation completed normally
                        if (status == 0)
                        {
                            boolean r = (Boolean) result;
                            if( r )
                            {
                                allFavoriteActions.add(plotInfo);
                            }
                        }
                    }
                }, plotInfo.getMatlabEvalFunction());
            }
        }

        // EVALUATE ALL
        evaluator.setSelectedVariables(PlotInfo.getArgumentCellArray(selNames));
        evaluator.eval();

        return allFavoriteActions;
    }

    /**
     * Moves every child of the raw favorites node onto the new parent, keeping their order.
     */
    private static void addFavorites(StateNode rawFavoriteNode, StateNode newPlotRootNode)
    {
        int childCount = rawFavoriteNode.getChildCount();

        while (childCount > 0)
        {
            // Index 0 is taken on every pass because add re-parents the child and shrinks the
            // source; walking by increasing index would skip every other child.
            StateNode childNode = (StateNode)rawFavoriteNode.getChildAt(0);
            newPlotRootNode.add(childNode);

            childCount = rawFavoriteNode.getChildCount();
        }
    }

    /**
     * Returns the node from the shared reference tree itself, not a copy, so any change made
     * through it is visible to every later copy.
     */
    static StateNode findReferenceCategoryNode( String categoryName  )
    {
        return findCategoryNode( sPlotPickerRoot, categoryName );
    }

    /**
     * Searches depth-first in pre-order and returns the first category whose String user object
     * equals the name exactly, which is case-sensitive. A root whose user object is null is not a
     * match, but its children are still searched.
     */
    private static StateNode findCategoryNode(StateNode plotNode, String categoryName)
    {
        if (!plotNode.getAllowsChildren())
        {
            return null;
        }

        if ((plotNode.getUserObject() != null) &&
                (plotNode.getUserObject() instanceof String) &&
                categoryName.equals(plotNode.getUserObject()))
        {
            return plotNode;
        }

        for (int i = 0; i < plotNode.getChildCount(); i++)
        {
            StateNode child =
                    findCategoryNode((StateNode)plotNode.getChildAt(i), categoryName);

            if (child != null)
            {
                return child;
            }
        }

        return null;
    }

    private static StateNode findReferencePlotInfoNode(StateNode plotNode, PlotInfo plotInfo)
    {
        for (int i = 0; i < plotNode.getChildCount(); i++)
        {
            StateNode child = (StateNode)plotNode.getChildAt(i);

            if (child.getAllowsChildren())
            {
                StateNode desc = findReferencePlotInfoNode(child, plotInfo);

                if (desc != null)
                {
                    return desc;
                }
            }
            else
            {
                // Compares PlotInfo by identity (==), so an equal but separate PlotInfo instance
                // does not match.
                if (plotInfo == child.getUserObject())
                {
                    return child;
                }
            }
        }

        return null;
    }

    private static StateNode findReferencePlotInfoNode(PlotInfo plotInfo)
    {
        return findReferencePlotInfoNode(sPlotPickerRoot, plotInfo);
    }

    private static StateNode findReferenceFavoritePlotInfoNode( PlotInfo plotInfo )
    {
        // Looks only at the root's direct children, which is where favorite leaves are placed.
        for (int i = 0; i < sPlotPickerRoot.getChildCount(); i++)
        {
            StateNode child = (StateNode)sPlotPickerRoot.getChildAt(i);

            if (plotInfo == child.getUserObject())
            {
                return child;
            }
        }
        return null;
    }

    private static StateNode findReferencePlotInfoNode(String categoryName, PlotInfo plotInfo)
    {
        if (categoryName == null)
        {
            return null;
        }

        StateNode ref = findReferenceCategoryNode(categoryName);

        if (ref == null)
        {
            return null;
        }

        return findReferencePlotInfoNode(ref, plotInfo);
    }

    /**
     * A TestEventSource notifies the listeners synchronously on the calling thread. Any other
     * source is handed to the Swing event thread, where the graphing-actions change is fired
     * before the listeners run.
     */
    private static void firePlotModelChangeListener( Object src )
    {
        // DOES MODEL CHANGE EVENT RESULT FROM A TEST EVENT SOURCE?
        if( src != null && src instanceof TestEventSource )
        {
            for( IPlotModelChangeListener listener : sPlotModelChangeListeners )
            {
                listener.modelChanged( src );
            }
        }
        // OTHERWISE NOTIFY ON THE EVENT DISPATCH THREAD
        else
        {
            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    GraphingActionFactory.fireGraphingActionsChanged();
                    for( IPlotModelChangeListener listener : sPlotModelChangeListeners )
                    {
                        listener.modelChanged( src );
                    }
                }
            } );
        }
    }

    /**
     * Returns the PlotInfo of the first enabled leaf in depth-first order. It returns null for a
     * null item, a tree with no enabled leaf, or a leaf whose user object is not a PlotInfo.
     */
    static PlotInfo getDefaultPlotInfo(StateNode item)
    {
        if (item == null)
        {
            return null;
        }

        if (item.getAllowsChildren())
        {
            int childCount = item.getChildCount();

            for (int i = 0; i < childCount; i++)
            {
                StateNode entry = (StateNode) item.getChildAt(i);
                PlotInfo desc = getDefaultPlotInfo(entry);

                if (desc != null)
                {
                    return desc;
                }
            }
        }
        else
        {
            if (item.isEnabled())
            {
                Object obj = item.getUserObject();

                if ((obj != null) && (obj instanceof PlotInfo))
                {
                    return (PlotInfo) obj;
                }
            }
        }

        return null;
    }

    /**
     * The private constructor prevents instances; every member is static.
     */
    private ModelStateFactory() { }

    /**
     * A MATLABWorker that knows how to be interrupted
     */
    abstract static class InterruptibleMatlabWorker extends MatlabWorker<Object>
    {

        /**
         * Set by interrupt() and polled by createModelState and getFilteredTreeNode; setting it
         * does not stop the worker's thread, the filtering code only checks it between steps.
         */
        private volatile boolean iInterruptSet = false;
        private volatile boolean iIsRunning = false;

        void interrupt()
        {
            iInterruptSet = true;
        }
        void reset()
        {
            iInterruptSet = false;
            iIsRunning = false;
        }

        boolean isInterrupted()
        {
            return iInterruptSet;
        }
        boolean isRunning()
        {
            return iIsRunning;
        }



        /**
         * The interrupt flag is cleared before super.start(), so an interrupt left over from an
         * earlier run does not cancel the new one.
         */
        public void start()
        {
            iIsRunning = true;
            iInterruptSet = false;
            super.start();
        }
    }

    /**
     * a class tests can use to fire the model change event with.
     */
    public static class TestEventSource {}
}
