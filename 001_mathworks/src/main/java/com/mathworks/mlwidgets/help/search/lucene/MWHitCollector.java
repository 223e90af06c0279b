/*
 * Collects every matching document with its score and, on first read, turns the set into an array
 * ordered by descending score. Collection and reading are two phases: any accessor call ends
 * collection, after which collect throws. Global document ids are formed by adding the current
 * segment's docBase to each per-segment id.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.IOException;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Scorer;

public class MWHitCollector extends Collector {
    private static final HitInfo[] EMPTY_ARRAY = new HitInfo[0];
    /**
     * Ordered by HitInfo.compareTo; it becomes null once collection ends, and that null is the
     * finished flag.
     */
    private SortedSet<HitInfo> fHitSet = new TreeSet<HitInfo>();
    private HitInfo[] fInfos = EMPTY_ARRAY;
    private Scorer fScorer;
    private int fDocBase;

    public void setScorer(Scorer scorer) throws IOException {
        fScorer = scorer;
    }
    
    public void collect(int doc) {
        if (finishedCollecting()) {
            throw new IllegalStateException("Cannot add more search results.");
        }
        try {
            // A hit whose score cannot be read is dropped. Two hits with equal score and equal
            // global id compare as equal, so the set keeps only one.
            fHitSet.add(new HitInfo(fDocBase + doc, fScorer.score()));
        } catch (IOException ignore) {
        }
    }

    @Override
    public void setNextReader(AtomicReaderContext atomicRaderContext) throws IOException {
        this.fDocBase = atomicRaderContext.docBase;
    }

    public boolean acceptsDocsOutOfOrder() {
        // Out-of-order delivery is acceptable because the TreeSet sorts the hits itself.
        return true;
    }

    private void finishCollecting() {
        if (fHitSet != null) {
            fInfos = fHitSet.toArray(fInfos);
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

    Document getDocument(IndexSearcher searcher, int resultNumber) throws IOException {
        finishCollecting();
        return searcher.doc(getDocId(resultNumber));
    }

    int getDocId(int i) {
        finishCollecting();
        return fInfos[i].getDocNum();
    }

    float getScore(int i) {
        finishCollecting();
        return fInfos[i].getScore();
    }

    private class HitInfo implements Comparable<HitInfo> {
        private int iDocNum;
        private float iScore;

        private HitInfo(int docNum, float score) {
            iDocNum = docNum;
            iScore = score;
        }

        private int getDocNum() {
            return iDocNum;
        }

        private float getScore() {
            return iScore;
        }

        public int compareTo(HitInfo other) {
            // Higher scores sort first, and ties put the higher document id first: doc 5 at 0.9,
            // doc 2 at 0.9 and doc 7 at 0.5 come out as 5, 2, 7.
            final int result = new Float(other.getScore()).compareTo(this.getScore());
            return result == 0 ? other.getDocNum() - this.getDocNum() : result;
        }

        public boolean equals(Object o) {
            if (o instanceof HitInfo) {
                return ((HitInfo)o).getDocNum() == getDocNum();
            }
            return false;
        }
    }

}
