/*
 * Turns Command History content into plain text, one entry per line, and prints it through
 * MultiHeaderTextPrinter with the source component's font and headers built from AltHistory's
 * resource bundle. The class is a static utility with a private constructor; the tree, list and
 * array entry points all end in printSyntaxText, and pageSetup opens the page-setup dialog under
 * the same title.
 */
package com.mathworks.mde.cmdhist;

import com.mathworks.widgets.text.print.MultiHeaderTextPrinter;
import com.mathworks.widgets.text.print.PrintUtils;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class CmdHistoryPrinter
{
	private CmdHistoryPrinter() { }
	
	private static String getMainHeaderText() {
		return AltHistory.sRes.getString("printing.header.title") +
	                     	 "\t" + AltHistory.sRes.getString("printing.header.pg") + " ";
	}	
	
	/**
	 * Prints only the rows the tree currently shows. Each row gets one non-breaking space per
	 * level below the root, then a space for a leaf, or + for a collapsed and - for an expanded
	 * node; e.g. a collapsed node at path length 3 becomes two spaces, "+", then its text. Nodes
	 * must be DefaultMutableTreeNode or the cast fails.
	 */
	protected static void print(final JTree component)
	{
		StringBuilder paddedText = new StringBuilder();
		int rows = component.getRowCount();
		for (int row = 0; row < rows; row++) {
			TreePath treePath = component.getPathForRow(row);
			int pathLength = treePath.getPathCount();
			for (int i = 0; i < pathLength - 1; i++) {
				paddedText.append('\u00A0');
			}
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();
			if (node.isLeaf()) {
				paddedText.append('\u00A0');
			}
			else {
				paddedText.append(component.isCollapsed(row) ? "+" : "-");
			}
			paddedText.append(node.toString()).append('\n');
		}
		printSyntaxText(component, paddedText.toString());
	}

	/**
	 * Model elements must be Strings; each is printed on its own line in model order.
	 */
	protected static void print(final JList component)
	{
		StringBuilder text = new StringBuilder();
		int commandCount = component.getModel().getSize();
		for (int i = 0; i < commandCount; i++) {
			text.append((String)(component.getModel().getElementAt(i))).append('\n');
		}

		printSyntaxText(component, text.toString());
	}

	static void printCommands(JComponent component, String[] selectedCommands) 
	{
		StringBuilder text = new StringBuilder();
		for (String cmd : selectedCommands) {
			text.append(cmd).append('\n');
		}
		printSyntaxText(component, text.toString());
	}
	
	private static void printSyntaxText(final JComponent component, final String text)
    {
	     MultiHeaderTextPrinter.printSyntaxText(text, component, 
	                     component.getFont(), AltHistory.sRes.getString("printing.header.title"), getMainHeaderText());
    }

	public static void pageSetup() {
		PrintUtils.showPageSetupDialog(AltHistory.sRes.getString("printing.header.title"));
	}
};
