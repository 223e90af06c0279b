/*
 * Lists the documents a search finds under one directory, running each request on its own thread
 * and caching the results once a search completes. When fDocuments is set, a request just replays
 * it; otherwise it runs the search engine with two receivers. One receiver checks pause and
 * cancellation for each location. The other, made by startTransactionToReplaceDocuments, collects
 * documents, tells change listeners about each one and forwards it to the caller. fContentLock
 * guards fDocuments, fDocumentReceiver, fClosed and the status changes made alongside them.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.DocumentListListener;
import com.mathworks.mlwidgets.explorer.model.DocumentListing;
import com.mathworks.mlwidgets.explorer.model.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.SearchResults;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DirectorySearchListing implements DocumentListing
{
   private final DirectoryLocation fLocation;
   private final SearchCriteria fCriteria;
   private final List<DocumentListListener> fChangeListeners;
   /**
    * Locks the cached map, the current transaction receiver, the closed flag and status
    * transitions; close() takes it again from inside held sections, which Java's reentrant
    * monitors allow.
    */
   private final Object fContentLock;
   /**
    * Guards only fChangeListeners, so listener registration never waits on a running search.
    */
   private final Object fListenerLock;
   private final Status fStatus;
   private final SearchResults fResults;
   /**
    * The receiver of the newest transaction; replacing it makes any older receiver stale, so that
    * receiver stops and its map is never published.
    */
   private AsyncReceiver<Document> fDocumentReceiver;
   /**
    * Null until the current transaction finishes uncanceled with at least one document; until
    * then the next request searches again.
    */
   private Map<Document, Document> fDocuments;
   private boolean fClosed;


   DirectorySearchListing(final DirectoryLocation aLocation,
                          final SearchCriteria aCriteria,
                          final boolean recursive)
   {
      fLocation = aLocation;
      fStatus = new Status();
      fCriteria = aCriteria;
      fContentLock = new Object();
      fListenerLock = new Object();
      fChangeListeners = new ArrayList<DocumentListListener>();
      fResults = new SearchResults(this, aCriteria, fStatus);
   }


   public SearchResults getResults()
   {
      return fResults;
   }


   public DocumentLocation getLocation()
   {
      return fLocation;
   }


   /**
    * A search result is flat, so it reports no child locations, and the child-listing methods
    * return nothing.
    */
   public boolean hasChildren()
   {
      return false;
   }


   public List<DocumentLocation> getChildrenSynchronously()
   {
      return new ArrayList<DocumentLocation>();
   }


   public void getChildrenAsynchronously(final AsyncReceiver<DocumentLocation> receiver)
   {
      // Calls finished() at once with no receive(), so asynchronous callers still see completion.
      receiver.finished();
   }


   public void getDocumentsAsynchronously(final AsyncReceiver<Document> output)
   {
      final Thread thread = new Thread(
         new Runnable()
         {
            public void run()
            {
               // Set under the lock but acted on after it, so output.finished() is called without
               // fContentLock held.
               boolean preexisting = false;
               synchronized (fContentLock)
               {
                  if (fDocuments != null)
                  {
                     preexisting = true;

                     for (final Document document : fDocuments.values())
                     {
                        // Replay stops early if the listing is closed or the caller refuses a
                        // document, yet finished() is still called below.
                        if (fClosed || !output.receive(document))
                        {
                           break;
                        }
                     }
                  }
               }

               if (preexisting)
               {
                  output.finished();
               }
               else
               {
                  try
                  {
                     final AsyncReceiver<Document> resultReceiver =
                        startTransactionToReplaceDocuments(output);

                     SearchEngineFactory.getSearchEngine().search(
                        fLocation.getDirectory(), fCriteria,
                        new AsyncReceiver<DocumentLocation>()
                        {
                           public boolean receive(final DocumentLocation result)
                           {
                              // Blocks before taking fContentLock, so a paused search does not
                              // hold the lock while it waits.
                              fResults.waitWhilePaused();
                              boolean keepGoing = true;

                              synchronized (fContentLock)
                              {
                                 // A pending cancellation request is turned into close(), which
                                 // marks the status canceled; returning false then stops the
                                 // engine.
                                 if (!fClosed && fStatus.isCancellationRequested())
                                 {
                                    close();
                                 }
                                 keepGoing = !fClosed;
                              }

                              return keepGoing;
                           }


                           public void finished()
                           {
                              synchronized (fContentLock)
                              {
                                 if (!fClosed)
                                 {
                                    // Completion is recorded only for a search that was not
                                    // closed, so a canceled status is never overwritten.
                                    fStatus.markCompleted();
                                 }
                              }
                           }
                        }, resultReceiver);
                  }
                  catch (final Exception exception)
                  {
                     // Failures are only logged, so output may never get finished() in that case.
                     Log.logException(exception);
                  }
               }
            }
         });

      thread.setName("CDB File Search Thread");
      thread.start();
   }


   public void addChangeListener(final DocumentListListener listener)
   {
      synchronized (fListenerLock)
      {
         fChangeListeners.add(listener);
      }
   }


   public void removeChangeListener(final DocumentListListener listener)
   {
      synchronized (fListenerLock)
      {
         fChangeListeners.remove(listener);
      }
   }


   private List<DocumentListListener> getChangeListeners()
   {
      final ArrayList<DocumentListListener> listeners;

      synchronized (fListenerLock)
      {
         // Hands out a copy, so listeners notified under fContentLock can add or remove listeners
         // without disturbing the loop.
         listeners = new ArrayList<DocumentListListener>(fChangeListeners);
      }

      return listeners;
   }


   public Status getStatus()
   {
      return fStatus;
   }


   public void refresh()
   {
      // do NOT clear the documents list so that the search doesn't have to
      // start over. Maintain the same set.
   }


   public void close()
   {
      synchronized (fContentLock)
      {
         fClosed = true;
         fStatus.markSuccessfullyCanceled();
      }
   }


   /**
    * Returns a receiver that builds a new document map; the map becomes visible as fDocuments only
    * when its transaction finishes uncanceled, so an empty search leaves fDocuments null.
    */
   private AsyncReceiver<Document> startTransactionToReplaceDocuments(
      final AsyncReceiver<Document> out)
   {
      // Insertion order follows the order of discovery, and a document equal to one already stored
      // keeps its first position.
      final Map<Document, Document> documents = new LinkedHashMap<Document, Document>();
      final AsyncReceiver<Document> result;

      synchronized (fContentLock)
      {
         fDocumentReceiver = new AsyncReceiver<Document>()
         {
            private boolean iCanceled;


            public boolean receive(final Document document)
            {
               fResults.waitWhilePaused();

               synchronized (fContentLock)
               {
                  final boolean keepGoing;

                  // Only the newest transaction may add to its map; a stale receiver returns false
                  // without recording anything.
                  if (fDocumentReceiver == this)
                  {
                     documents.put(document, document);

                     for (final DocumentListListener listener : getChangeListeners())
                     {
                        // Each document is announced as a single addition, with empty lists for
                        // the other two arguments.
                        listener.documentsChanged(Arrays.asList(document),
                                                  new ArrayList<Document>(0),
                                                  new ArrayList<Document>(0));
                     }

                     // For example, with three results, if out refuses the second, iCanceled
                     // becomes true and the map holds two documents; finished() then leaves
                     // fDocuments null, and the next request searches again.
                     iCanceled = fClosed || !out.receive(document);
                     keepGoing = !iCanceled;
                  }
                  else
                  {
                     keepGoing = false;
                  }

                  return keepGoing;
               }
            }


            public void finished()
            {
               synchronized (fContentLock)
               {
                  if (fDocumentReceiver == this)
                  {
                     // Clearing the field retires this transaction, so any later receive() call on
                     // it is refused.
                     fDocumentReceiver = null;

                     if (!iCanceled && !documents.isEmpty())
                     {
                        fDocuments = documents;
                     }
                  }
               }

               // Called outside the lock and even for a stale transaction, so every caller gets
               // its finished() notice.
               out.finished();
            }
         };

         result = fDocumentReceiver;
      }

      return result;
   }
}
