package com.mathworks.mde.cmdwin;

import com.mathworks.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.Element;

/**
 * Static helper methods for the Command Window document.
 */
public class CmdWinDocumentUtilities {

    /**
     * merge underline indices in oldIndices with indices in newIndices which has different sizes.
     * @param oldIndices currently in document
     * @param newIndices being added as originals length may have changed
     * it assumes oldIndices length is greater or equal to newIndices - this is because underline
     * characters are removed from value but not position
     * @param underlineChars character positions that aer underlined
     * @return the merged arrays
     */
    public static int[] mergeUnderlines(int[] oldIndices, int[] newIndices, int[] underlineChars) {
        // With null old indices the new array is returned as is. With null new indices the old
        // array is kept.
        if (oldIndices == null) return newIndices;
        
        if (newIndices != null) {

            // The result has one slot per underlined character. A position found in neither old
            // nor new indices becomes -1 rather than being dropped, so the positions stay aligned
            // with underlineChars.
            int[] updatedIndices = new int[underlineChars.length];
            System.arraycopy(underlineChars, 0, updatedIndices, 0, underlineChars.length);

            for (int i = 0; i < updatedIndices.length; i++) {
                if (indexOfArray(oldIndices, updatedIndices[i]) == -1  &&
                    indexOfArray(newIndices, updatedIndices[i]) == -1) {
                    updatedIndices[i] = -1;
                } 
            }

            return updatedIndices;
        } else return oldIndices;  // if new value is not underlined don't change start		
    }

    /**
     * merge style indices in oldIndices with style indices in newIndices.
     * @param oldStyles currently in document
     * @param newIndices being added as originals length may have changed
     * @param newStyles styles for the new indices
     * @return the merged arrays
     */
    public static Object[] mergeColors(Object[] oldStyles, int[] newIndices, String[] newStyles) {
        int[] oldIndices = null;
        String[] oldColors = null;
        if (oldStyles == null) {
            // The result is always a two-element array: an int[] of offsets, then a parallel
            // String[] of styles.
            return new Object[] {newIndices, newStyles};
        } else { 
            oldIndices = (int[])oldStyles[0];
            oldColors = (String[])oldStyles[1];
        }

        if (newIndices == null || newStyles == null) return oldStyles;
        
        if (oldIndices == null || oldColors == null) return new Object[] {newIndices, newStyles};
        
        // Identical inputs return the old array itself, so callers can compare by reference.
        if (Arrays.equals(oldColors, newStyles) &&
            Arrays.equals(oldIndices, newIndices))
            return oldStyles;  	

	List locs = new ArrayList(oldIndices.length + newIndices.length);
	List colors = new ArrayList(oldColors.length + newStyles.length);
	Integer loc = new Integer(1);
	for (int i = 0; i < oldIndices.length; i++) {
	    loc = new Integer(oldIndices[i]);
	    // Duplicate old offsets keep only their first style.
	    if (!locs.contains(loc)) {
		locs.add(loc);
		colors.add(oldColors[i]);
            }
	}
	
	for (int i = 0; i < newStyles.length; i++) {
	    loc = new Integer(newIndices[i]);
	    int idx = locs.indexOf(loc);
	    // Decide whether nodes overlap
	    if (idx == -1) {   // put in new diff loc
		locs.add(loc);
		colors.add(newStyles[i]);
            } else {
		// for case where there are same locs with differing colors.
		if (colors.get(idx) == null ||
                    (newStyles[i] != null && !newStyles[i].equals(colors.get(idx)))) {
		    colors.set(locs.indexOf(loc), newStyles[i]); 
                }
            }
	}

	// Old offsets keep their order, followed by new offsets in arrival order; the result is not
	// sorted.
	int[] ints = new int[locs.size()]; 		
	for (int i = 0; i < locs.size(); i++) {
	    ints[i] = ((Integer)locs.get(i)).intValue();
        }
	return new Object[] {ints, colors.toArray(new String[colors.size()])};
    }

    /**
     * merge new link indices and urls with the old link indices and urls.
     * @param oldLinks currently in document: locations and urls
     * @param newLinks being added: locations and urls
     * @param linkStarts the link start locations of the merged result
     * @return the merged arrays
     */
    public static Object[] mergeLinkLocs(Object[] oldLinks, Object[] newLinks, int[] linkStarts) {
        if (oldLinks == null) return newLinks;

        if (newLinks != null) {
        
            String[] oldUrls = (String[])oldLinks[1];
            String[] newUrls = (String[])newLinks[1];
            int[] oldLocs = (int[])oldLinks[0];
            int[] newLocs = (int[])newLinks[0];
            
            // The result follows linkStarts one-to-one. New URLs win over old ones at the same
            // offset, and offsets found in neither get null.
            String[] updatedUrls = new String[linkStarts.length];
            Object[] updatedStyles = new Object[2]; // locs and urls
            updatedStyles[0] = newLinks[0];
            int[] updatedLocs = new int[linkStarts.length];
            System.arraycopy(linkStarts, 0, updatedLocs, 0, linkStarts.length);
    
            for (int i = 0; i < updatedLocs.length; i++) {
                // some link locs may have been removed so there maybe nulls for
                // those that were
                if (indexOfArray(newLocs, updatedLocs[i]) != -1 ) 
                    updatedUrls[i] = newUrls[indexOfArray(newLocs, updatedLocs[i])];
                else if (indexOfArray(oldLocs, updatedLocs[i]) != -1) 
                        updatedUrls[i] = oldUrls[indexOfArray(oldLocs, updatedLocs[i])];
                else updatedUrls[i] = null;
            }
            
            updatedStyles[0] = updatedLocs;
            updatedStyles[1] = updatedUrls;
            return updatedStyles;   	
        } else {
            return oldLinks;  // if there are no new links don't change the old ones
        }
    }

    /*
     * gets the doc offset of the start of the current line
     * @param doc document
     * @param offset offset somewhere between 0 and doc.getLength() 
     * @return the offset of first character in the line
     */
    public static int getLineStart(CmdWinDocument doc, int offset) {
               Element root = doc.getDefaultRootElement();
               Assert._assert(root != null);
               // An offset past the end falls into the last line element; the root is asserted
               // non-null.
               Element line = root.getElement(root.getElementIndex(offset));
               return line.getStartOffset();
    }

    /*
     * gets the doc offset of the end of the current line
     * @param doc document
     * @param offset offset somewhere between 0 and doc.getLength() 
     * @return the offset of the end character in the line
     */
    public static int getLineEnd(CmdWinDocument doc, int offset) {
                Element root = doc.getDefaultRootElement();
                Assert._assert(root != null);
                Element line = root.getElement(root.getElementIndex(offset));
                // The end offset minus one is the position of the line's newline; for the last
                // line it is the document length.
                return line.getEndOffset() - 1;
    }


    /**
     * Linear scan returning the first matching index, or -1 when absent; arrays here are small.
     */
    private static int indexOfArray(int[] ints, int pos) {
        int i = 0;
        while (i < ints.length) {
           if (ints[i] == pos) return i;
           i++;
        }
        return -1;
    }
}
