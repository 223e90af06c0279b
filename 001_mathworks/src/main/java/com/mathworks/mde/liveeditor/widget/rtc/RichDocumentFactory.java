package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.publishparser.PublishParser;
import com.mathworks.services.mlx.MlxFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Builds RichDocument models and blocks until the browser side reports the model as ready or
 * loaded.
 */
public class RichDocumentFactory {
  /**
   * 90 * 1000 = 90000 ms, or 90 s. It is used for both the ready wait and the load wait.
   */
  private static long DEFAULT_TIMEOUT_MILLISECONDS = 90 * 1000; // Units: milliseconds

  private RichDocumentFactory() {
  }

  /**
   * Creates a RichDocument for the given file.
   * 
   * @param lightweightBrowser
   * @param file
   * @return RichDocument
   */
  public static RichDocument create(LightweightBrowser lightweightBrowser, File file) throws Exception {
    RichDocument richDocument;
    // Only the path's file type is checked here. Every non-mlx file is handled as MATLAB code.
    if (MlxFileUtils.isMlxFile(file.getAbsolutePath())) {
      richDocument = create(lightweightBrowser, RichDocumentBackingStore.createWithExistentBackingFile(file));
    } else {      
      // Any file that is not mlx file is assumed to be a m file and converted to
      // rich script before sending to browser.
      richDocument = convertFromM(lightweightBrowser, file);
    }
    return richDocument;
  }

  /**
   * Creates an empty Rich Document model.
   * 
   * @param lightweightBrowser
   * @return the RichDocument model
   * @throws InterruptedException
   */
  private static RichDocument create(LightweightBrowser lightweightBrowser) throws InterruptedException {
    RichDocument richDocument = new RichDocument();
    initializeRichDocumentAndWait(lightweightBrowser, richDocument);
    return richDocument;
  }

  /**
   *  Convert m file to rich document.
   *
   * @param lightweightBrowser
   * @param file
   * @return the RichDocument model
   * @throws Exception
   */
  private static RichDocument convertFromM(LightweightBrowser lightweightBrowser, File file) throws Exception {
    RichDocument richDocument = create(lightweightBrowser);
    // The M file is parsed into an OPC package and pushed in as a content map. No backing store is
    // attached, so the document has no file.
    richDocument.setContent(RichDocumentBackingStore.convertToMap(PublishParser.convertMToRichScript(file)));
    return richDocument;
  }

  /**
   * Creates the Rich Document model and loads the backing file into it.
   * 
   * @param lightweightBrowser
   * @param backingFileForLEFIP
   * @return a RichDocument
   * @throws InterruptedException
   * @throws IOException
   */
  private static RichDocument create(final LightweightBrowser lightweightBrowser, final RichDocumentBackingStore backingFileForLEFIP)
      throws InterruptedException, IOException {

    final String fileQueryString = RichDocument.getFileQueryString(backingFileForLEFIP.getFile());
    final RichDocument richDocument = new RichDocument(fileQueryString);
    // The document must be initialized in the browser before the file can be loaded into it.
    initializeRichDocumentAndWait(lightweightBrowser, richDocument);
    loadFileToDocumentAndWait(backingFileForLEFIP, richDocument);
    return richDocument;
  }

  private static void initializeRichDocumentAndWait(final LightweightBrowser lightweightBrowser,
      final RichDocument richDocument) throws InterruptedException {

    // Load the document URL once the connector is ready
    ConnectorFactory.runWhenReady(new Runnable() {
      @Override
      public void run() {
        lightweightBrowser.load(richDocument.getUrl());
      }
    });

    waitForDocumentToBeReady(richDocument);
  }

  private static void loadFileToDocumentAndWait(RichDocumentBackingStore backingFileForLEFIP,
      RichDocument richDocument) throws InterruptedException, IOException {
    backingFileForLEFIP.doLoad(richDocument);
    waitForDocumentToBeLoaded(richDocument, DEFAULT_TIMEOUT_MILLISECONDS);

  }

  /**
   * Waits for the root document to receive an initialized event so that the RichDocument can be
   * used. If one has not been received by the timeout time, the assertion fails.
   * 
   * @param richDocument
   * @param timeoutMilliseconds
   * @throws InterruptedException
   */
  public static void waitForDocumentToBeReady(final RichDocument richDocument, long timeoutMilliseconds)
      throws InterruptedException {
    // Elapsed nanoseconds are divided by 1e6, so the value is in milliseconds. For example,
    // 250,000,000 ns is stored as 250.0.
    long startTime = System.nanoTime();
    
    final List<String> documentEventTypes = new ArrayList<String>();
    // Starts with zero permits, so tryAcquire succeeds only after a release, either from the event
    // or from the already-initialized check.
    final Semaphore semaphore = new Semaphore(0);
    
    final DocumentListener documentListener = new DocumentListener() {
      
      @Override
      public void eventFired(DocumentEvent documentEvent) {
    	documentEventTypes.add(documentEvent.getType().toString());
        if (documentEvent.getType().equals(DocumentEvent.EventType.INITIALIZED)) {
          richDocument.setDocumentInitializationTime(
              (System.nanoTime() - startTime) / 1000000.0);
          semaphore.release();
        }
      }
    };
    
    richDocument.addDocumentListener(documentListener);
    
    // Check if initialization event has already occurred before we added the listener
    if (richDocument.isInitialized()) {
      richDocument.setDocumentInitializationTime(
          (System.nanoTime() - startTime) / 1000000.0);
      semaphore.release();
    }
    
    boolean initialized = false;
    try {
      initialized = semaphore.tryAcquire(timeoutMilliseconds, TimeUnit.MILLISECONDS);
    } finally {
      // The listener is always removed, even if the wait is interrupted, so it does not stay
      // attached to the document.
      richDocument.removeDocumentListener(documentListener);
    }
    
    // Setting Document Initialization Time to a large value if event times out
    if (!initialized) {
      richDocument.setDocumentInitializationTime(Double.POSITIVE_INFINITY);
    }
    
    // A timeout is reported only when assertions are enabled. Otherwise this method returns
    // normally and the caller proceeds with an uninitialized document.
    assert initialized
        : "Did not receive document initialized event  in " + TimeUnit.MILLISECONDS.toSeconds(timeoutMilliseconds)
            + " seconds.\n Is message Service Initialized = " + richDocument.isMessageServiceInitialized()
            + ".\n richDocument.isReady() = " + richDocument.isReady() + ".\n Document Log: "
            + richDocument.getEventInformation() + "\n Document Events Received: " + documentEventTypes
            + ".";
  }

  /**
   * Same pattern as the ready wait, but it waits for LOADING_COMPLETE and records no timing.
   */
  private static void waitForDocumentToBeLoaded(RichDocument richDocument, long timeoutMilliseconds)
      throws InterruptedException {
    final Semaphore semaphore = new Semaphore(0);
    DocumentListener listener = new DocumentListener() {
      @Override
      public void eventFired(DocumentEvent documentEvent) {
        if (documentEvent.getType().equals(DocumentEvent.EventType.LOADING_COMPLETE)) {
          semaphore.release();
        }
      }
    };
    
    richDocument.addDocumentListener(listener);
    
    // Check if loading has already completed before we added the listener
    if ( richDocument.isLoaded()) {
      semaphore.release();
    }
    
    boolean loaded = false;
    
    try {
      loaded = semaphore.tryAcquire(timeoutMilliseconds, TimeUnit.MILLISECONDS);
      }
    finally {
      richDocument.removeDocumentListener(listener);
    }
    
    // With assertions disabled, a load timeout is silent and the method simply returns.
    assert loaded : "Didn't hear back the load_Complete event from the browser in " 
        + TimeUnit.MILLISECONDS.toSeconds(timeoutMilliseconds) 
        + " seconds.  richDocument.isLoaded() = " + richDocument.isLoaded() + ".  Document Log: "
    + richDocument.getEventInformation() + ".";
  }

  public static void waitForDocumentToBeReady(final RichDocument richDocument) throws InterruptedException {
    waitForDocumentToBeReady(richDocument, DEFAULT_TIMEOUT_MILLISECONDS);
  }
}
