/*
 * Gathers search hits into a sorted set while Lucene calls collect, then freezes them into an
 * array on the first read so hits can be fetched by rank. Hits are ordered by descending score,
 * with ties ordered by descending document number. After any read, further collect calls throw
 * IllegalStateException.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.IOException;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.HitCollector;
import org.apache.lucene.search.Searcher;

public class MWHitCollector extends HitCollector
{
    private static final HitInfo[] EMPTY_ARRAY = new HitInfo[0];

    /**
     * Set to null once collecting has finished; the null doubles as the finished flag.
     */
    private SortedSet<HitInfo> fHitSet = new TreeSet<HitInfo>();

    private HitInfo[] fInfos = EMPTY_ARRAY;

    public void collect(int i, float v)
    {
        if (finishedCollecting())
        {
            throw new IllegalStateException("Cannot add more search results.");
        }
        fHitSet.add(new HitInfo(i, v));
    }

    private void finishCollecting()
    {
        if (fHitSet != null)
        {
            // The empty array only supplies the element type; toArray returns a new array sized to
            // the hits, unless the set is empty.
            fInfos = fHitSet.toArray(fInfos);
            fHitSet = null;
        }
    }

    private boolean finishedCollecting()
    {
        return fHitSet == null;
    }

    int getNumResults()
    {
        finishCollecting();
        return fInfos.length;
    }

    Document getDocument(Searcher searcher, int index) throws IOException
    {
        finishCollecting();
        return searcher.doc(getDocId(index));
    }


    int getDocId(int index)
    {
        finishCollecting();
        return fInfos[index].getDocNum();
    }

    float getScore(int index)
    {
        finishCollecting();
        return fInfos[index].getScore();
    }

    private class HitInfo implements Comparable<HitInfo>
    {
        private int iDocNum;
        private float iScore;

        private HitInfo(int docNum, float score)
        {
            iDocNum = docNum;
            iScore = score;
        }

        private int getDocNum()
        {
            return iDocNum;
        }

        private float getScore()
        {
            return iScore;
        }

        public int compareTo(HitInfo info)
        {
            // The arguments are swapped so higher scores sort first. Example: score 0.9 for doc 7,
            // 0.5 for doc 3 and 0.5 for doc 5 sort as doc 7, doc 5, doc 3.
            int res = new Float(info.getScore()).compareTo(getScore());
            //  Include document order when ranking is the same.
            if (res == 0)
            {
                return info.getDocNum() - getDocNum();
            }
            return res;
        }

        public boolean equals(Object o)
        {
            if (o instanceof MWHitCollector.HitInfo)
            {
                return ((MWHitCollector.HitInfo)o).getDocNum() == getDocNum();
            }
            return false;
        }
    }
}
