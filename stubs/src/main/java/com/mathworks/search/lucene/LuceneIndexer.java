// Stand-in for the platform's com.mathworks.search.lucene class LuceneIndexer, written from its callers.
package com.mathworks.search.lucene;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.FSDirectory;

/** Writes documents into a new Lucene index at a location; a field is stored, indexed and analyzed as it says. */
public class LuceneIndexer extends com.mathworks.search.Indexer {
    private IndexLocation fLocation;
    private IndexWriter fWriter;

    public LuceneIndexer() {}
    public LuceneIndexer(com.mathworks.search.lucene.FileSystemIndexLocation location, java.lang.Object language) { fLocation = location; }

    @Override
    public void openIndex() throws java.io.IOException {
        java.io.File dir = fLocation == null ? null : fLocation.getIndexDirectory();
        if (dir == null) throw new java.io.IOException("No index folder");
        dir.mkdirs();
        fWriter = new IndexWriter(FSDirectory.open(dir), new StandardAnalyzer(org.apache.lucene.util.Version.LUCENE_29), true, IndexWriter.MaxFieldLength.UNLIMITED);
    }

    @Override
    public void addDocument(com.mathworks.search.IndexDocument document) throws java.io.IOException {
        if (fWriter == null) throw new java.io.IOException("The index is not open");
        Document doc = new Document();
        java.util.Map<com.mathworks.search.SearchField<?>, java.util.List<String>> values = document.getFieldValues();
        for (java.util.Map.Entry<com.mathworks.search.SearchField<?>, java.util.List<String>> e : values.entrySet()) {
            com.mathworks.search.SearchField<?> f = e.getKey();
            Field.Index index = !f.isIndexed() ? Field.Index.NO : f.isAnalyzed() ? Field.Index.ANALYZED : Field.Index.NOT_ANALYZED;
            Field.Store store = f.isStored() ? Field.Store.YES : Field.Store.NO;
            if (index == Field.Index.NO && store == Field.Store.NO) continue;
            for (String v : e.getValue()) {
                if (v != null) doc.add(new Field(f.getFieldName(), v, store, index));
            }
        }
        fWriter.addDocument(doc);
    }

    @Override
    public void closeIndex() throws java.io.IOException {
        if (fWriter != null) {
            try {
                fWriter.optimize();
            } finally {
                fWriter.close();
                fWriter = null;
            }
        }
    }
}
