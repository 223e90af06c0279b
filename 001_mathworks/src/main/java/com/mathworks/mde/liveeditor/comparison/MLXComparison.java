package com.mathworks.mde.liveeditor.comparison;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mathworks.comparisons.algorithms.GreedyMyersMatcher;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.Score;
import com.mathworks.comparisons.difference.DifferenceGraphModelGenerator;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.text.TextDifferenceGenerator;
import com.mathworks.comparisons.difference.text.TextSnippet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.filter.util.IncludeFilter;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.CParameterServiceSet;
import com.mathworks.comparisons.param.parameter.ComparisonParameterParentTempDir;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.comparisons.util.Side;
import com.mathworks.mde.liveeditor.comparison.utilities.MLXComparisonUtils;
import com.mathworks.services.opc.OpcRelationship;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.DifferenceChecker;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonDifferenceChecker;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonEventListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonStatus;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.PartnerIDRetriever;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.UndoRedoStack;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.Undoable;
import com.mathworks.toolbox.rptgenxmlcomp.opc.OPCComparisonAssembly;
import com.mathworks.toolbox.rptgenxmlcomp.opc.PartComparison;
import com.mathworks.toolbox.rptgenxmlcomp.opc.TwoOPCDifferenceGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.util.LightweightNodeTreeModel;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.Validate;

/**
 * Two-way comparison of two MLX documents. It delegates part parsing and tree building to an OPC
 * comparison assembly, then classifies each top-level difference into a typed sub-comparison that
 * views can look up by the difference.
 */
public class MLXComparison implements XMLComparison {

    private final File leftFile;
    private final File rightFile;

    private final MLXComparisonSource leftSource;
    private final MLXComparisonSource rightSource;
    private final Collection<PartComparison> partComparisons;
    private final OPCComparisonAssembly comparisonBuilder;

    private final Collection<XMLComparisonEventListener> comparisonEventListeners;
    private final CustomizationHandler<TwoSourceDifference<LightweightNode>> customizationHandler;

    private final ComparisonServiceSet comparisonServiceSet;
    private final Undoable undoable;
    private final Collection<Disposable> disposables;
    private final XMLComparisonFilterState filterState;

    /**
     * Relationship id to target maps for each side. The opaque node comparisons use them to
     * resolve equation and image references back to their parts.
     */
    private final HashMap<String, String> leftDocumentRelationshipMap = new HashMap<String, String>();
    private final HashMap<String, String> rightDocumentRelationshipMap = new HashMap<String, String>();

    /**
     * Completes once, on the first comparison. The result it holds reads the volatile fields live,
     * so callers see later recomputations without a new future.
     */
    private final ListenableFutureTask<DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>> resultFuture;

    // Sub Comparisons
    private final Map<TwoSourceDifference<LightweightNode>, Comparison<?>> subComparisons = new ConcurrentHashMap<TwoSourceDifference<LightweightNode>, Comparison<?>>();
    private final Map<TwoSourceDifference<LightweightNode>, MLXOpaqueNodeComparison> opaqueNodeSubComparisons = new ConcurrentHashMap<TwoSourceDifference<LightweightNode>, MLXOpaqueNodeComparison>();
    private final Map<TwoSourceDifference<LightweightNode>, MLXTextBasedMultilineNodeComparison> textBasedMultilineNodeSubComparisons = new ConcurrentHashMap<TwoSourceDifference<LightweightNode>, MLXTextBasedMultilineNodeComparison>();
    private final Map<TwoSourceDifference<TextSnippet>, Comparison<?>> codeSubComparisons = new ConcurrentHashMap<TwoSourceDifference<TextSnippet>, Comparison<?>>();
    private final Map<TwoSourceDifference<LightweightNode>, MLXLiveTaskComparison> appComparisons = new ConcurrentHashMap<TwoSourceDifference<LightweightNode>, MLXLiveTaskComparison>();

    private volatile XMLComparisonStatus status;

    private volatile DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> differences;
    private volatile HierarchicalSideGraphModel<TwoSourceDifference<LightweightNode>> graphModel;
    private volatile DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> codeDifferences;

    /**
     * The left source, right source and parts must be non-null. Both relationship collections are
     * iterated, so they must be non-null too. Duplicate relationship ids keep the last target
     * seen.
     */
    public MLXComparison(MLXComparisonSource leftSource, MLXComparisonSource rightSource, Collection<PartComparison> parts, File tempDir, ComparisonParameterSet parameterSet, XMLComparisonFilterState filterState, CustomizationHandler<TwoSourceDifference<LightweightNode>> handler, Collection<OpcRelationship> leftSourceRelationships, Collection<OpcRelationship> rightSourceRelationships) {
        Validate.notNull(leftSource);
        Validate.notNull(rightSource);
        Validate.notNull(parts);

        this.leftSource = leftSource;
        this.rightSource = rightSource;
        // The service set must be read before the builder is created, since it is passed into it.
        this.comparisonServiceSet = parameterSet.getValue(CParameterServiceSet.getInstance());

        // Both files come from the sources' readable location and are later handed to opaque node
        // comparisons.
        leftFile = (File) leftSource.getPropertyValue(CSPropertyReadableLocation.getInstance());
        rightFile = (File) rightSource.getPropertyValue(CSPropertyReadableLocation.getInstance());

        // map the left relationship ids to their targets
        for (OpcRelationship opcRelationship : leftSourceRelationships) {
            leftDocumentRelationshipMap.put(opcRelationship.getRelationshipId(), opcRelationship.getTarget());
        }

        // map the right relationship ids to their targets
        for (OpcRelationship opcRelationship : rightSourceRelationships) {
            rightDocumentRelationshipMap.put(opcRelationship.getRelationshipId(), opcRelationship.getTarget());
        }

        comparisonEventListeners = new CopyOnWriteArrayList<XMLComparisonEventListener>();
        status = XMLComparisonStatus.READY;
        undoable = new UndoRedoStack();

        this.customizationHandler = handler;
        // The parts are copied, so later changes to the caller's collection do not reach the
        // builder or dispose.
        partComparisons = new CopyOnWriteArrayList<PartComparison>(parts);
        // This writes the temp dir into the caller's parameter set before the builder receives
        // that set.
        parameterSet.setValue(ComparisonParameterParentTempDir.getInstance(), tempDir);

        this.comparisonBuilder = new MLXComparisonBuilder(this.customizationHandler, partComparisons, parameterSet, this.leftSource, this.rightSource, this.comparisonServiceSet);

        this.filterState = filterState;

        // Created before any comparison runs. It only completes when differences are first
        // generated.
        this.resultFuture = createResultFuture();

        // Every part comparison and the builder are disposed together in dispose.
        this.disposables = new CopyOnWriteArrayList<Disposable>();
        disposables.addAll(partComparisons);
        disposables.add(comparisonBuilder);
    }

    /**
     * Wraps a single result object whose getters return the current field values rather than a
     * snapshot. Running the task just publishes that same object.
     */
    private ListenableFutureTask<DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>> createResultFuture() {
        final MLXDiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> result = new MLXDiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>() {
            @Override
            public DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> getDifferences() {
                return differences;
            }

            @Override
            public HierarchicalSideGraphModel<TwoSourceDifference<LightweightNode>> getDifferenceGraphModel() {
                return graphModel;
            }

            @Override
            public Map<TwoSourceDifference<LightweightNode>, ? extends Comparison<?>> getSubComparisons() {
                return subComparisons;
            }

            @Override
            public Map<TwoSourceDifference<LightweightNode>, MLXOpaqueNodeComparison> getOpaqueNodeSubComparisons() {
                return opaqueNodeSubComparisons;
            }

            @Override
            public DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> getCodeDifferences() {
                return codeDifferences;
            }

            @Override
            public Map<TwoSourceDifference<LightweightNode>, MLXLiveTaskComparison> getAppComparisons() {
                return appComparisons;
            }

            @Override
            public Map<TwoSourceDifference<TextSnippet>, ? extends Comparison<?>> getCodeSubComparisons() {
                return codeSubComparisons;
            }

            @Override
            public Map<TwoSourceDifference<LightweightNode>, MLXTextBasedMultilineNodeComparison> getTextBasedMultilineNodeSubComparisons() {
                return textBasedMultilineNodeSubComparisons;
            }

            @Override
            public Score getScore() {
                // Computed on each call, so it reflects the latest graph model, differences and
                // sub-comparisons.
                return Score.hasTwoWayDifferences(graphModel, differences, subComparisons);
            }

        };
        return ListenableFutureTask.<DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>> create(new Callable<DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>>() {
            @Override
            public DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> call() throws Exception {
                return result;
            }
        });
    }

    @Override
    public void addListener(XMLComparisonEventListener xmlComparisonEventListener) {
        comparisonEventListeners.add(xmlComparisonEventListener);
    }

    @Override
    public XMLComparisonStatus getComparisonStatus() {
        return status;
    }

    @Override
    public XMLComparisonFilterState getXMLFilters() {
        return filterState;
    }

    @Override
    public ComparisonSource getLeftSource() {
        return leftSource;
    }

    @Override
    public File getLeftFile() {
        return leftFile;
    }

    @Override
    public Tree getLeftTree() {
        return comparisonBuilder.getLeftTree();
    }

    @Override
    public ComparisonSource getRightSource() {
        return rightSource;
    }

    @Override
    public File getRightFile() {
        return rightFile;
    }

    @Override
    public Tree getRightTree() {
        return comparisonBuilder.getRightTree();
    }

    @Override
    public Undoable getUndoable() {
        return undoable;
    }

    /**
     * Filtering requests have no effect here.
     */
    @Override
    public void performFiltering(XMLComparisonFilterState xmlComparisonFilterState) throws ComparisonException {

    }

    @Override
    public void removeListener(XMLComparisonEventListener xmlComparisonEventListener) {
        comparisonEventListeners.remove(xmlComparisonEventListener);
    }

    /**
     * Clears undo history and the builder state, then recomputes synchronously. No started or
     * finished notifications are sent, unlike startComparison.
     */
    @Override
    public void reset() throws ComparisonException {
        undoable.reset();
        resetChildComparisons();

        comparisonBuilder.reset();
        compareAndWait();
    }

    /**
     * Runs the whole comparison on the calling thread. Listeners are told it finished only if no
     * exception escapes.
     */
    @Override
    public void startComparison() throws ComparisonException {
        comparisonStartedNotification();
        compareAndWait();
        comparisonFinishedNotification();
    }

    @Override
    public DifferenceChecker getDifferenceChecker() {
        return new XMLComparisonDifferenceChecker();
    }

    @Override
    public CustomizationHandler<TwoSourceDifference<LightweightNode>> getCustomizationHandler() {
        return customizationHandler;
    }

    @Override
    public PartnerIDRetriever getPartnerIDRetriever() {
        return comparisonBuilder.getRetriever();
    }

    @Override
    public Collection<ComparisonSource> getComparisonSources() {
        Collection<ComparisonSource> sources = new ArrayList<ComparisonSource>(2);
        sources.add(getLeftSource());
        sources.add(getRightSource());
        return sources;
    }

    @Override
    public ListenableFuture<DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>> getResult() {
        return resultFuture;
    }

    @Override
    public ComparisonType getType() {
        return new TwoMLXComparisonType();
    }

    /**
     * Disposables are cleared after disposal, so a second call does nothing. Listeners are dropped
     * as well.
     */
    @Override
    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
        disposables.clear();
        comparisonEventListeners.clear();
    }

    private void resetChildComparisons() throws ComparisonException {
        comparisonBuilder.reset();
    }

    /**
     * Status stays COMPARING if a step throws, because READY is only set after the trees build.
     */
    private void compareAndWait() throws ComparisonException {
        updateStatus(XMLComparisonStatus.COMPARING);
        comparisonBuilder.performSubComparisons();
        buildTrees();
        updateStatus(XMLComparisonStatus.READY);
    }

    /**
     * The field is volatile, so status reads from other threads see the latest value.
     */
    private void updateStatus(XMLComparisonStatus status) {
        this.status = status;
    }

    private void comparisonStartedNotification() {
        for (XMLComparisonEventListener listener : comparisonEventListeners) {
            listener.comparisonStarted();
        }
    }

    private void comparisonFinishedNotification() {
        for (XMLComparisonEventListener listener : comparisonEventListeners) {
            listener.comparisonFinished();
        }
    }

    /**
     * This function calls into the comparisonBuilder to build the results, then generates the
     * differences and their graph model, and finally adds the data types to the CustomizationHandler.
     */
    private void buildTrees() {
        comparisonBuilder.buildResults();
        generateDifferences();
        updateHandler();
    }

    /**
     * The built results are passed into a TwoOPCDifferenceGenerator to be roughly compared.
     * The resulting DifferenceSet is then passed into a DifferenceGraphModelGenerator to build
     * a graph based on the relationships between the differences.
     */
    private void generateDifferences() {
        this.differences = new TwoOPCDifferenceGenerator(comparisonBuilder).generateDifferences();

        this.graphModel = new DifferenceGraphModelGenerator<LightweightNode, TwoSourceDifference<LightweightNode>>(differences, new LightweightNodeTreeModel(), new IncludeFilter<LightweightNode>() {
            @Override
            public boolean include(LightweightNode node) {
                return true;
            }
        }, SideUtil.allOf(Side.class)).generateModel();

        // Sub-comparisons are filled before publishing, so the first get on the future sees them
        // populated.
        createParameterSubComparisons();

        // Publish the comparison result
        resultFuture.run();
    }

    /**
     * Adds the data types to the CustomizationHandler.
     */
    private void updateHandler() {
        customizationHandler.addDataTypes(comparisonBuilder.getDataTypes());
    }

    /**
     * Loop through each difference in the differenceSet and create a new sub-comparison
     * It will be stored in a map from the difference that caused the comparison to the comparison
     * itself. Many things can happen here, so the logic is done in several helper functions.
     */
    private void createParameterSubComparisons() {
        for (TwoSourceDifference<LightweightNode> difference : differences) {
            if (needsCodeSubComparison(difference)) {
                // codeDifferences is reassigned for each code difference, so it holds the last one
                // processed.
                obtainCodeDifferences(difference);
                performCodeSubComparisons();
            } else if (needsAppComparison(difference)) {
                MLXLiveTaskComparison appComparison = new MLXLiveTaskComparison(difference);
                appComparisons.put(difference, appComparison);
            } else if (needsEquationSubComparison(difference)) {
                MLXOpaqueNodeComparison opaqueNodeComparison = new MLXOpaqueNodeComparison(difference, leftFile, rightFile, leftDocumentRelationshipMap, rightDocumentRelationshipMap);
                opaqueNodeSubComparisons.put(difference, opaqueNodeComparison);
            } else if (needsImageSubComparison(difference)) {
                MLXOpaqueNodeComparison opaqueNodeComparison = new MLXOpaqueNodeComparison(difference, leftFile, rightFile, leftDocumentRelationshipMap, rightDocumentRelationshipMap);
                opaqueNodeSubComparisons.put(difference, opaqueNodeComparison);
            } else if (needsListSubComparison(difference)) {
                MLXListNodeComparison listNodeComparison = new MLXListNodeComparison(difference);
                textBasedMultilineNodeSubComparisons.put(difference, listNodeComparison);
            } else if (needsTableOfContentsSubComparison(difference)) {
                MLXTableOfContentsNodeComparison tableOfContentsNodeComparison = new MLXTableOfContentsNodeComparison(difference);
                textBasedMultilineNodeSubComparisons.put(difference, tableOfContentsNodeComparison);
            } else if (needsCodeExampleComparison(difference)) {
                MLXCodeExampleNodeComparison codeExampleNodeComparison = new MLXCodeExampleNodeComparison(difference);
                textBasedMultilineNodeSubComparisons.put(difference, codeExampleNodeComparison);
            }
        }
    }

    /**
     * Check to see if a matlab code is directly matching the difference.
     */
    private boolean needsCodeSubComparison(TwoSourceDifference<LightweightNode> difference) {
        return MLXComparisonUtils.isMatchOnTag(difference, "mlx_comp_combined_code");
    }

    /**
     * If the difference needs a matlab code comparison, we can grab the matlab code cell contents
     * and use a GreedyMyersMatcher to generate all the differences between the two sources
     * of code cell contents
     */
    private void obtainCodeDifferences(TwoSourceDifference<LightweightNode> difference) {
        // A fresh matcher is built for each call.
        GreedyMyersMatcher matcher = new GreedyMyersMatcher();

        // A missing side is compared as an empty string, so an added or removed code cell shows as
        // all-inserted or all-deleted. Blank lines count as differences.
        codeDifferences = TextDifferenceGenerator.DocumentDifferenceBuilder
            .forMLX(difference.getSnippet(Side.LEFT) == null ? "" : difference.getSnippet(Side.LEFT).getChild("mlx_comp_code_contents").getValue(), difference.getSnippet(Side.RIGHT) == null ? "" : difference.getSnippet(Side.RIGHT).getChild("mlx_comp_code_contents").getValue())
            .matchingAlgorithm(matcher)
            .ignoreBlanks(false)
            .build()
            .generateDifferences();
    }

    /**
     * For each modified code difference, creates a text comparison of the two snippets and
     * stores it in a collection.
     */
    private void performCodeSubComparisons() {
        // Only modified line pairs get a text sub-comparison. Pure insertions and deletions do
        // not.
        for (TwoSourceDifference<TextSnippet> difference : codeDifferences) {
            if (TwoSourceDifferenceState.fromTwoDifference(difference) == TwoSourceDifferenceState.MODIFIED) {
                final TextSnippet leftSnippet = difference.getSnippet(Side.LEFT);
                final TextSnippet rightSnippet = difference.getSnippet(Side.RIGHT);

                // A null snippet falls back to empty text.
                final String leftSource = (leftSnippet == null) ? "" : leftSnippet.getText();
                final String rightSource = (rightSnippet == null) ? "" : rightSnippet.getText();

                MLXTextComparison text = new MLXTextComparison(leftSource, rightSource);
                codeSubComparisons.put(difference, text);
            }
        }
    }

    /**
     * Helper function - check to see if a ParameterDifference needs a comparison by an App
     */
    private boolean needsAppComparison(TwoSourceDifference<LightweightNode> difference) {
        return MLXComparisonUtils.isMatchOnAttribute(difference, "mlx_comp_liveapp_content", "true");
    }

    /**
     * Helper function - check to see if a ParameterDifference needs a comparison by an Equation
     * @return True if one of the nodes in the difference it's an equation
     */
    private boolean needsEquationSubComparison(TwoSourceDifference<LightweightNode> difference) {
        // Both the tag and the element attribute must match. The same tag with "image" goes to the
        // image branch instead.
        return MLXComparisonUtils.isMatchOnTag(difference, "w:customXml") && MLXComparisonUtils.isMatchOnAttribute(difference, "w:element", "equation");
    }

    /**
     * Helper function - checks if it needs a comparison by a Image
     * @return True if one of the nodes of the difference is an image
     */
    private boolean needsImageSubComparison(TwoSourceDifference<LightweightNode> difference) {
        return MLXComparisonUtils.isMatchOnTag(difference, "w:customXml") && MLXComparisonUtils.isMatchOnAttribute(difference, "w:element", "image");
    }

    /**
     * Helper function - checks if it needs a comparison by a List
     * @return True if both sides of the parameter have something that matches a list
     */
    private boolean needsListSubComparison(TwoSourceDifference<LightweightNode> difference) {
        // Lists added or removed on one side get no sub-comparison.
        return MLXComparisonUtils.isMatchOnAttribute(difference, "mlx_comp_list_paragraph", "true") && difference.getSnippet(Side.LEFT) != null && difference.getSnippet(Side.RIGHT) != null;
    }

    /**
     * Helper function - checks if it needs a comparison by a Table Of Contents
     * @return True if both sides of the parameter has table of contents
     */
    private boolean needsTableOfContentsSubComparison(TwoSourceDifference<LightweightNode> difference) {
        return MLXComparisonUtils.isMatchOnAttribute(difference, "mlx_comp_toc_content", "true") && difference.getSnippet(Side.LEFT) != null && difference.getSnippet(Side.RIGHT) != null;
    }

    /**
     * Helper function - checks if it needs a comparison by a code example of either a plain or a matlab type
     * @return True if both sides of the parameter are present and match a code example
     */
    private boolean needsCodeExampleComparison(TwoSourceDifference<LightweightNode> difference) {
        // The MATLAB variant is checked first. Either one routes to a code example comparison.
        return (needsMatlabCodeExampleComparison(difference) || needsPlainCodeExampleComparison(difference));
    }

    /**
     * Helper function - checks if both sides of the difference has something, and are a match on the given attribute name.
     * @param difference Difference we're checking for a sub comparison
     * @param attributeName Name of the attribute that normally appears in the difference. Used for isMatchOnAttribute.
     * @return True if both sides of the given difference is a match on the attribute name.
     */
    private boolean checkCodeExampleMatch(TwoSourceDifference<LightweightNode> difference, String attributeName) {
        // This requires the attribute to equal "true" and both snippets to be present.
        return MLXComparisonUtils.isMatchOnAttribute(difference, attributeName, "true") && difference.getSnippet(Side.LEFT) != null && difference.getSnippet(Side.RIGHT) != null;
    }

    /**
     * Helper function - checks if it needs a comparison by a code example of a MATLAB type
     * @param difference TwoSourceDifference we're checking against
     * @return True if both sides of the given difference are present and match a MATLAB code example
     */
    private boolean needsMatlabCodeExampleComparison(TwoSourceDifference<LightweightNode> difference) {
        return checkCodeExampleMatch(difference, "mlx_comp_matlab_code_example_content");
    }

    /**
     * Helper function - checks if it needs a comparison by a code example of a plain type
     */
    private boolean needsPlainCodeExampleComparison(TwoSourceDifference<LightweightNode> difference) {
        return checkCodeExampleMatch(difference, "mlx_comp_plain_code_example_content");
    }
}
