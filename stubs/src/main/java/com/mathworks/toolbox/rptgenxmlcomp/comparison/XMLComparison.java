// Stand-in for the XML comparison host's XML comparison (com.mathworks.toolbox.rptgenxmlcomp.comparison), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.PartnerIDRetriever;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.Undoable;

import java.io.File;
import java.util.Collection;

/** A comparison of two XML documents (or packages of them) node by node. */
public interface XMLComparison extends Comparison<DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>> {
    void addListener(XMLComparisonEventListener listener);
    void removeListener(XMLComparisonEventListener listener);
    XMLComparisonStatus getComparisonStatus();
    XMLComparisonFilterState getXMLFilters();
    void performFiltering(XMLComparisonFilterState filterState) throws ComparisonException;
    ComparisonSource getLeftSource();
    File getLeftFile();
    Tree getLeftTree();
    ComparisonSource getRightSource();
    File getRightFile();
    Tree getRightTree();
    Undoable getUndoable();
    void reset() throws ComparisonException;
    void startComparison() throws ComparisonException;
    DifferenceChecker getDifferenceChecker();
    CustomizationHandler<TwoSourceDifference<LightweightNode>> getCustomizationHandler();
    PartnerIDRetriever getPartnerIDRetriever();
    Collection<ComparisonSource> getComparisonSources();
}
