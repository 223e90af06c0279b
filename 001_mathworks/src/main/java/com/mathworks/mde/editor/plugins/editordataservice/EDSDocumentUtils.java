package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Caches one parsed MTree per Document and reparses it whenever the document's state value
 * changes. Weak keys let an entry go once nothing else holds the document.
 */
public class EDSDocumentUtils
{

    private static final Map<Document, MTree> CACHED_DOCUMENT_MAP = new WeakHashMap<>();
    private static final Map<Document, Integer> CURRENT_DOCUMENT_STATE_MAP = new WeakHashMap<>();

    /**
     * Both maps are written together, so a tree is always stored with the state it was parsed at.
     */
    private static synchronized void updateCachedTreeMap( Document document, int documentState )
    {
        // update cached map
        MTree mtree = MTree.parse( document.getText() );
        CACHED_DOCUMENT_MAP.put( document, mtree );
        CURRENT_DOCUMENT_STATE_MAP.put( document, documentState );
    }

    /**
     * Get MTree object corresponding to the document passed in.
     * Updates cached MTree maps with resulting values
     */
    public static synchronized MTree getMTree( Document document )
    {
        // get current document state
        int documentState = document.getState();

        // containsKey is checked first, so the state lookup is never unboxed for a missing entry.
        if ( !CACHED_DOCUMENT_MAP.containsKey( document ) || documentState != CURRENT_DOCUMENT_STATE_MAP.get( document ) )
        {
            updateCachedTreeMap( document, documentState );
        }

        return CACHED_DOCUMENT_MAP.get( document );
    }

    /**
     * Remove references to the input {@link Document} in CACHED_DOCUMENT_MAP and CURRENT_DOCUMENT_STATE_MAP
     */
    public static synchronized void removeFromCache( Document document )
    {
        if ( CACHED_DOCUMENT_MAP.containsKey( document ) )
        {
            CACHED_DOCUMENT_MAP.remove( document );
            CURRENT_DOCUMENT_STATE_MAP.remove( document );
        }
    }
}
