package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.three.ThreeWayConflictPredicate;
import com.mathworks.comparisons.compare.three.ThreeWayMergeHierarchyMove;
import com.mathworks.comparisons.difference.three.ImmutableThreeMergeCollection;
import com.mathworks.comparisons.difference.three.ThreeMergeHierarchyUtil;
import com.mathworks.comparisons.difference.three.ThreeWayMergeChoice;
import com.mathworks.comparisons.difference.three.ThreeWayMergeCollection;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.log.SingletonComparisonLogger;
import com.mathworks.comparisons.main.BasicComparisonServiceSet;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.ConflictDetector;
import com.mathworks.comparisons.merge.MergeController;
import com.mathworks.comparisons.merge.MergeSet;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.LocalFileSource;
import com.mathworks.comparisons.util.FileUtils;
import com.mathworks.mde.liveeditor.comparison.utilities.MLXComparisonUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.NodeDifferenceTagNameComparator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.ThreeWayMergeParameterDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLCompFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.NodeMergeController;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.parameter.ThreeWayParameterMergeSet;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three.ThreeSourceTreeComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.BaseNodeComparisonType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare.ThreeParameterMergeSetFactory;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.TempDirManager;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ThreeMLXAutoMergePlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.UUID;
import java.util.logging.Level;

import org.apache.commons.io.FilenameUtils;

/**
 Driver for comparing three mlx sources.
 This class implements the ThreeMLXAutoMergePlugin and is intended to encapsulate the creation and execution
 of a comparison of three mlx/xml sources with common ancestry.
 The comparison works on an intermediate target mlx, created as a copy of the "mine" source in a temporary directory.
 Indices of the sources in the comparison data:
 - Base: 0
 - Theirs: 1
 - Mine: 2
 */
public class ThreeSourceMLXComparisonDriver implements ThreeMLXAutoMergePlugin {
    private ComparisonData comparisonData;
    private ComparisonDataType comparisonDataType;
    private TempDirManager tempDirManager;
    private ComparisonServiceSet comparisonServiceSet;

    // Order: base, mine, theirs, target.
    private final ThreeWayMergeCollection<Integer> threeWaySourceIndices = new ImmutableThreeMergeCollection<>(
            0, 2, 1, 3);

    private volatile ThreeSourceTreeComparison comparison;
    private volatile ThreeWayMergeCollection<MLXComparisonSource> mlxComparisonSources;
    private volatile MLXComparisonSource intermediateTargetSource;

    /**
     doAutoMerge is declared by the interface ThreeMLXAutoMergePlugin. It is responsible for creating and executing the comparison.
     It returns the comparison once it has been executed.
     @param comparisonData  The data upon which the comparison is based.
     @param comparisonType  The comparison type.
     @return The comparison.
     */
    @Override
    public Comparison doAutoMerge(final ComparisonData comparisonData, final ComparisonDataType comparisonType) throws ComparisonException {
        this.comparisonData = comparisonData;
        this.comparisonDataType = comparisonType;
        // A fresh random id per call means each auto-merge gets its own temp directory, so two
        // drivers never share intermediate files.
        final UUID comparisonId = UUID.randomUUID();
        this.tempDirManager = new TempDirManager(comparisonId, comparisonData.getComparisonParameters());
        // The service set is built on the temp dir, so getTempDir must succeed here; any
        // XMLComparisonException escapes before the try block below.
        comparisonServiceSet = new BasicComparisonServiceSet(getTempDir());

        // Checked ComparisonException is turned into IllegalStateException, so callers of
        // doAutoMerge see an unchecked failure rather than the declared one.
        try {
            // Ensure the temp dir has been created.
            getTempDir();

            // Create the comparison.
            comparison = createComparison();

            // Run the comparison.
            startComparison();
        }
        catch (final ComparisonException e) {
            // Rethrow as an unchecked exception.
            throw new IllegalStateException(e);
        }

        // The comparison has already run; the caller receives finished results, not a comparison
        // still to be started.
        return comparison;
    }

    /**
     dispose is called once the driver completes, and is responsible for cleaning up resources.
     */
    @Override
    public void dispose() {
        // Order matters: the comparison may still use services and temp files, so the temp
        // directory is removed last. This assumes doAutoMerge ran; otherwise comparisonServiceSet
        // is null and this throws.
        comparisonServiceSet.dispose();
        disposeComparison();
        cleanUpTempDir();
    }

    /**
     Creates the intermediate target source and the MLXComparisonSource objects for the base, mine and theirs sources,
     then builds the ThreeSourceTreeComparison from them.

     @return A comparison tree based on the selected sources.
     */
    private ThreeSourceTreeComparison createComparison() throws ComparisonException {
        try {
            // "Mine" is index 2 in the comparison data; its file is the one copied to become the
            // intermediate target.
            final File originalLeftSource = FileUtils.convertComparisonSourceToFile(comparisonData.getComparisonSources().get(threeWaySourceIndices.getMine()));
            intermediateTargetSource = createIntermediateTargetSource(originalLeftSource, getTempDir());
            // Argument order follows the collection's base, mine, theirs, target layout, with the
            // copied target in the fourth slot.
            mlxComparisonSources =
                    new ImmutableThreeMergeCollection<>(MLXComparisonUtils.createMLXComparisonSource(comparisonData.getComparisonSources().get(threeWaySourceIndices.getBase())),
                            MLXComparisonUtils.createMLXComparisonSource(comparisonData.getComparisonSources().get(threeWaySourceIndices.getMine())),
                            MLXComparisonUtils.createMLXComparisonSource(comparisonData.getComparisonSources().get(threeWaySourceIndices.getTheirs())),
                            intermediateTargetSource
                    );

            // Relies on mlxComparisonSources being assigned first; the builder reads it.
            return buildThreeSourceTreeComparison();
        } catch (IOException e) {
            throw new ComparisonException(e);
        }
    }

    /**
     * One filter state is shared by all three pairwise comparisons so they filter nodes the same
     * way.
     */
    private ThreeSourceTreeComparison buildThreeSourceTreeComparison() throws IOException, XMLComparisonException {
        final XMLCompFilterState filterState = new XMLCompFilterState();
        // Three pairwise comparisons are built: base to mine, base to theirs and mine to theirs,
        // all in the same temp dir and with the same parameters.
        return new ThreeSourceTreeComparison.Builder()
                .setComparisonSources(mlxComparisonSources)
                .setDataType(comparisonDataType)
                .setComparisonServiceSet(comparisonServiceSet)
                .setBaseToMineComparison(MLXComparisonUtils.createMLXComparison(mlxComparisonSources.getBase(), mlxComparisonSources.getMine(),
                        getTempDir(), comparisonDataType, comparisonData.getComparisonParameters(), filterState, comparisonServiceSet))
                .setBaseToTheirsComparison(MLXComparisonUtils.createMLXComparison(mlxComparisonSources.getBase(), mlxComparisonSources.getTheirs(),
                        getTempDir(), comparisonDataType, comparisonData.getComparisonParameters(), filterState, comparisonServiceSet))
                .setMineToTheirsComparison(MLXComparisonUtils.createMLXComparison(mlxComparisonSources.getMine(), mlxComparisonSources.getTheirs(),
                        getTempDir(), comparisonDataType, comparisonData.getComparisonParameters(), filterState, comparisonServiceSet))
                .setDifferenceComparator(new NodeDifferenceTagNameComparator())
                .setComparisonType(getComparisonType())
                .setParameterMergeSetFactory(getParameterMergeControllerFactory())
                .setNodeComparisonType(new BaseNodeComparisonType(new ArrayList<>(0)) {
                    // The node comparison type has an empty plugin list and a null description.
                    @Override
                    public String getDescription() {
                        return null;
                    }
                })
                .build();
    }

    /**
     * Performs the comparison.
     * @throws ComparisonException If errors occur during running the comparison.
     */
    private void startComparison() throws ComparisonException {
        // Blocks until the three-way comparison completes or throws.
        comparison.startComparison();
    }

    /**
     Returns the temporary directory used during the comparison.
     @return A file representing the temporary directory used during the comparison.
     */
    private File getTempDir() throws XMLComparisonException {
        return tempDirManager.getTempDir();
    }

    /**
     * Deletes the temporary directory created.
     */
    private void cleanUpTempDir() {
        try {
            // Failure to delete is logged as a warning and swallowed, so dispose still completes.
            tempDirManager.cleanUpTempDir();
        } catch (IOException e) {
            SingletonComparisonLogger.getInstance().log(Level.WARNING, e);
        }
    }

    /**
     * Disposes the ThreeSourceTreeComparison and all resources allocated for it.
     */
    private synchronized void disposeComparison() {
        // comparison is null if createComparison threw, so dispose may be called after a failed
        // merge.
        if (comparison != null) {
            comparison.dispose();
        }
    }

    /**
     * Create the intermediate target source. This is a copy of the given source placed in the temporary directory.
     * @return An MLXComparisonSource the represents the intermediate auto-merged source.
     */
    private MLXComparisonSource createIntermediateTargetSource(final File originalLeftSource, final File tempParentDir) throws ComparisonException, IOException {

        final String baseFilePath = originalLeftSource.getPath();
        // Normalises the path string of the temp dir through Paths.
        final String targetDirectory = Paths.get(tempParentDir.getPath()).toString();
        final File targetDirectoryAsFile = new File(targetDirectory);

        // Accepts an existing directory, otherwise makes one level with mkdir; a missing parent
        // directory makes mkdir fail and leads to the exception below.
        if ((targetDirectoryAsFile.exists() && targetDirectoryAsFile.isDirectory()) || targetDirectoryAsFile.mkdir()) {

            // Get target file name, which is going to be equivalent to the file name of the given source, but placed in the temp directory.
            final String targetBasePath = FilenameUtils.getBaseName(baseFilePath);
            final String targetExtension = FilenameUtils.getExtension(baseFilePath);
            String targetFileName = targetBasePath;
            // Suffixes start at 0: for "a.mlx" already present, names tried are "a0.mlx", "a1.mlx"
            // and so on until one is free.
            Integer index = 0;

            // A directory with the candidate name does not stop the loop, and createNewFile then
            // fails on it.
            while (getTargetFile(targetDirectory, targetFileName, targetExtension).exists() && getTargetFile(targetDirectory, targetFileName, targetExtension).isFile()) {
                targetFileName = targetBasePath + index.toString();
                index++;
            }

            // At this point, there is no existing file at the target location of the targetFileName to ensure no data is overridden.
            File targetFilePath = getTargetFile(targetDirectory, targetFileName, targetExtension);
            // createNewFile returns false if something appeared at the path since the check, which
            // is reported as a failure rather than overwriting it.
            final boolean fileCreated = targetFilePath.createNewFile();
            if (!fileCreated) {
                throw new ComparisonException("Could not create temporary file.");
            }

            // The canonical path becomes the source's identity, so later lookups see a resolved
            // path.
            final File intermediateTargetSource = targetFilePath.getCanonicalFile();
            intermediateTargetSource.setWritable(true);
            // Copies the content of mine over the new empty file; the merge result is written into
            // this copy, leaving the original mine untouched.
            org.apache.commons.io.FileUtils.copyFile(originalLeftSource, intermediateTargetSource);

            return new MLXComparisonSource(
                    new LocalFileSource(intermediateTargetSource, intermediateTargetSource.getPath()));

        } else {
            throw new ComparisonException("Could not create temporary directory.");
        }
    }

    private File getTargetFile(final String targetDirectory, final String targetFileName, final String targetExtension) {
        // A dot is always added, so a source with no extension yields a name ending in ".".
        return new File(targetDirectory + File.separator + targetFileName + "." + targetExtension);
    }

    /**
     * Returns a ThreeMLXComparisonType.
     * @return A ThreeMLXComparisonType.
     */
    private ThreeMLXComparisonType getComparisonType() {
        return new ThreeMLXComparisonType();
    }

    /**
     * Returns a ThreeParameterMergeSetFactory that will produce parameter merge sets backed by a new NodeMergeController.
     * @return The parameter merge set factory.
     */
    private ThreeParameterMergeSetFactory getParameterMergeControllerFactory() {
        return new ThreeParameterMergeSetFactory() {
            @Override
            public MergeSet<LightweightParameter, ThreeWayMergeParameterDifference> create(
                    final ThreeWayMergeDifference<LightweightNode> difference,
                    final DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>> nodeResult,
                    final DiffResult<LightweightParameter, ThreeWayMergeParameterDifference> parameterResult,
                    final ComparisonServiceSet serviceSet) {
                // The service set passed by the caller is ignored; the merge set uses the driver's
                // own comparison state.
                return createParameterMergeSet(difference, nodeResult, parameterResult);
            }
        };
    }

    /**
     * Constructs a parameter merge set backed by a NodeMergeController for the given parameter difference result.
     * @param difference The node difference.
     * @return A ThreeWayParameterMergeSet.
     */
    private MergeSet<LightweightParameter, ThreeWayMergeParameterDifference> createParameterMergeSet(
            final ThreeWayMergeDifference<LightweightNode> difference,
            final DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>> nodeResult,
            final DiffResult<LightweightParameter, ThreeWayMergeParameterDifference> parameterResult) {

        final ConflictDetector conflictDetector = new ConflictDetector(
               new ThreeWayConflictPredicate(parameterResult.getDifferenceGraphModel()));

        // comparison.getCustomizationHandler is read here, so this factory must only be invoked
        // after comparison has been assigned in doAutoMerge.
        final MergeController mergeController = new NodeMergeController(
                conflictDetector,
                parameterResult,
                new ThreeMergeHierarchyUtil(parameterResult.getDifferenceGraphModel()),
                comparison.getCustomizationHandler(),
                new ThreeWayMergeHierarchyMove(parameterResult.getDifferenceGraphModel()),
                ThreeWayMergeChoice.TARGET);
        // Initialised with true and no listener before it is wrapped in the merge set.
        mergeController.initialize(true, null);

        return new ThreeWayParameterMergeSet(mergeController, conflictDetector, null);
    }
}
