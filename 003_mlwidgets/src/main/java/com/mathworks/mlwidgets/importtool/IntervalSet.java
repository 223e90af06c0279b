/*
 * Keeps a sorted set of inclusive integer ranges, ordered by start, which addInterval keeps
 * disjoint and non-adjacent by merging and removeInterval splits. The package-level int methods
 * normalise reversed bounds before the private Interval versions rebuild the whole set. Each
 * rebuild computes the new contents, then clears and re-adds them, so the set is never edited
 * while it is iterated.
 */
package com.mathworks.mlwidgets.importtool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

class IntervalSet extends TreeSet<IntervalSet.Interval> {

    void addInterval(int start, int end) {
        // Bounds are swapped when reversed, so addInterval(5, 2) stores [2,5] and Interval's start
        // <= end assertion holds.
        addInterval(new Interval((start <= end) ? start : end, (start <= end) ? end : start));
    }

    void removeInterval(int start, int end) {
        removeInterval(new Interval((start <= end) ? start : end, (start <= end) ? end : start));
    }

    /**
     * Returns -1 when empty; otherwise the last range by start also has the largest end because
     * ranges are kept disjoint.
     */
    int getMaxIndex() {
        if (isEmpty()) {
            return -1;
        } else {
            return last().iEnd;
        }
    }

    int getMinIndex() {
        if (isEmpty()) {
            return -1;
        } else {
            return first().iStart;
        }
    }

    /**
     * Linear scan over all ranges, true if any contains index, both ends inclusive.
     */
    boolean containsIndex(int index) {
        for (Interval interval : this) {
            if (interval.iStart <= index && interval.iEnd >= index) {
                return true;
            }
        }
        return false;
    }

    List<int[]> getIntervals() {
        List<int[]> retVal = new ArrayList<int[]>();
        for (Interval interval : this) {
            retVal.add(new int[] {interval.iStart, interval.iEnd});
        }
        return retVal;
    }

    /**
     * Scans every stored range: ones that neither overlap nor touch the new range are copied
     * unchanged, and touching ones are folded into tmpRange. For {[2,4],[8,10]} plus [5,8], [2,4]
     * gives tmpRange [2,8], then [8,10] widens it to [2,10], leaving {[2,10]}.
     */
    private void addInterval(Interval interval) {
        if (isEmpty()) {
            add(interval);
            return;
        }

        List<Interval> newInterval = new ArrayList<Interval>();
        Interval tmpRange = null;
        Interval temp;
        Iterator<Interval> it = this.iterator();
        while (it.hasNext()) {
            temp = it.next();
            if (temp.iEnd + 1 >= interval.iStart && temp.iStart <= interval.iEnd + 1) { // the ranges overlap or touch
                if (temp.iStart <= interval.iStart && temp.iEnd >= interval.iEnd) { // the interval is included in the list no need to add it
                    // The new range is already covered, so it returns before rebuilding and the
                    // set is left untouched.
                    return;
                } else if (temp.iStart >= interval.iStart && temp.iEnd <= interval.iEnd) { // the list interval is included in the new interval, nothing to do.
                } else if (temp.iStart <= interval.iStart) { // the list range start is lower then the new range, adjust the end.
                    tmpRange = new Interval(temp.iStart, interval.iEnd);
                } else if (temp.iStart >= interval.iStart) { // the list range start is after the range start, adjust the start.
                    if (tmpRange != null) {
                        tmpRange = new Interval(tmpRange.iStart, temp.iEnd);
                    } else { // set new range
                        tmpRange = new Interval(interval.iStart, temp.iEnd);
                    }
                }
            } else {
                newInterval.add(temp);
            }
        }
        // With no partial overlap the new range itself is added, absorbing any stored ranges it
        // fully covers, since those were not copied.
        if (tmpRange != null) { // we crossed some existing range
            newInterval.add(tmpRange);
        } else {
            newInterval.add(interval);
        }

        clear();
        addAll(newInterval);
    }

    /**
     * Works on a clone while iterating the original: covered ranges are dropped and partly covered
     * ones are replaced by the pieces left outside, so removing [4,6] from {[2,10]} leaves
     * {[2,3],[7,10]}.
     */
    private void removeInterval(Interval interval) {
        if(isEmpty()) {
            return;
        }

        TreeSet<Interval> newSet = (TreeSet<Interval>) this.clone();
        Interval temp;
        Iterator<Interval> it = this.iterator();
        while (it.hasNext()) {
            temp = it.next();
            if (temp.iStart >= interval.iStart && temp.iEnd <= interval.iEnd) { // the list range included in the removed range.
                newSet.remove(temp);
            } else if (temp.iEnd >= interval.iStart && temp.iStart <= interval.iEnd) { // the range crosses existing range.
                if (temp.iEnd >= interval.iStart) { // replace the list range with the parts outside the removed range.
                    newSet.remove(temp);
                    if (temp.iEnd > interval.iEnd) {
                        // keep the part after the removed range
                        newSet.add(new Interval(interval.iEnd+1, temp.iEnd));
                    }
                    if (interval.iStart > temp.iStart) {
                        newSet.add(new Interval(temp.iStart, interval.iStart-1));
                    }
                } else if (temp.iEnd >= interval.iEnd) { // the removed range is larger then the existing range, remove end
                    newSet.remove(temp);
                        newSet.add(new Interval(interval.iEnd+1, temp.iEnd));
                }
            }
        }

        clear();
        addAll(newSet);
    }

    public String toString() {
        StringBuilder retVal = new StringBuilder();
        for (Interval interval : this) {
            retVal.append(interval.toString()).append(" ");
        }
        return retVal.toString();
    }

    /**
     * An inclusive range; compareTo looks only at iStart, so the TreeSet treats two ranges with
     * the same start as the same element.
     */
    static class Interval implements Comparable<Interval> {
        public int iStart = -1;
        public int iEnd = -1;

        Interval(int start, int end) {
            // The assertion is only checked when Java assertions are enabled.
            assert(start <= end);
            
            iStart = start;
            iEnd = end;
        }

        public int compareTo(Interval interval) {
            if (iStart < interval.iStart) {
                return -1;
            } else if (iStart > interval.iStart) {
                return 1;
            } else {
                return 0;
            }
        }

        boolean contains(int index) {
            return (iStart <= index && iEnd >= index);
        }

        int[] toArray() {
            return new int[] {iStart, iEnd};
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof Interval)) {
                return false;
            }

            Interval other = (Interval)obj;
            return ((iStart == other.iStart) && (iEnd == other.iEnd));
        }

        @Override
        public int hashCode() {
            return iStart * 10000 * iEnd;
        }

        public String toString() {
            return Integer.toString(iStart) + ":" + Integer.toString(iEnd);
        }
    }
}
