/*
 * Gathers Lucene hits during a search, then serves them by rank, with rank 0 as the highest score.
 * collect adds each hit to a sorted set. The first call to getNumResults, getDocument or getDocId
 * copies the set into an array and drops the set. After that, collect throws
 * IllegalStateException, so all hits must be collected before any result is read.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.IOException;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.HitCollector;
import org.apache.lucene.search.Searcher;

/*
* Collects search results for the Matlab Lucene Search Engine. Search results are kept in the order of decreasing
* score; results with equal scores are ordered by decreasing document number.
*/
public class MWHitCollector extends HitCollector {

    private SortedSet fHitSet = new TreeSet();
    /**
     * Empty typed array given to toArray; it is replaced by the sorted hits once collecting ends.
     */
    private HitInfo[] fInfos = new HitInfo[0];

    public MWHitCollector() {
    }

    public void collect(int docNum, float score) {
        if (finishedCollecting()) {
            throw new IllegalStateException("Cannot add more search results.");
        }
        fHitSet.add(new HitInfo(docNum, score));
    }

    /**
     * Runs once; later calls find a null set and keep the existing array.
     */
    private void finishCollecting() {
        if (fHitSet != null) {
            fInfos = (HitInfo[])fHitSet.toArray(fInfos);
            fHitSet = null;
        }
    }

    private boolean finishedCollecting() {
        return fHitSet == null;
    }

    int getNumResults() {
        finishCollecting();
        return fInfos.length;
    }

    Document getDocument(Searcher searcher, int resultNum) throws IOException {
        finishCollecting();
        return searcher.doc(getDocId(resultNum));
    }

    int getDocId(int resultNum) {
        finishCollecting();
        return fInfos[resultNum].getDocNum();
    }

    private class HitInfo implements Comparable {
        private int iDocNum;
        private float iScore;

        private HitInfo(int docNum, float score) {
            iDocNum = docNum;
            iScore = score;
        }

        private int getDocNum() {
            return iDocNum;
        }

        public int compareTo(Object o) {
            if (o instanceof HitInfo) {
                return compareTo((HitInfo)o);
            }
            return -1;
        }

        /**
         * Orders by score, highest first, and on equal score by larger document number first; e.g.
         * (doc 4, 0.5) precedes (doc 2, 0.5), which precedes (doc 9, 0.3). Hits with the same
         * document number and score compare as 0, so the set keeps only one of them.
         */
        public int compareTo(HitInfo o) {
            float theirScore = o.iScore;
            float delta = theirScore - iScore;
            if (delta == 0) {
                int theirDocNum = o.getDocNum();
                return theirDocNum - getDocNum();
            } else {
                return (delta > 0) ? 1 : -1;
            }
        }

        public boolean equals(Object o) {
            if (o instanceof HitInfo) {
                HitInfo info = (HitInfo)o;
                return info.getDocNum() == getDocNum() && info.iScore == iScore;
            } else {
                return false;
            }
        }
    }
}
