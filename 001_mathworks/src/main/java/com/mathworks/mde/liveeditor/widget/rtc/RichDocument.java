package com.mathworks.mde.liveeditor.widget.rtc;

import com.google.common.collect.ImmutableMap;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.liveeditor.LiveEditorTabManager;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent.EventType;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.services.editordataservice.EditorDataServiceManager;
import com.mathworks.util.Disposable;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class RichDocument {
	// Unique Id for this RichDocument, derived from its hash code.
    private final String fUniqueKey;
    
    // URL of the editor web page for this document. It is generated only once, on first request.
    private String fURL;

    // Query string appended to the editor index page URL, e.g. the "file" and "lazyLoad" parameters.
    private final String fAdditionalQueryString; 
    
    // Path of non-untitled file
    private String fFilePath;
    private Boolean fLazyLoad;

    // Document event support. Used to notify listeners of particular life cycle events.
    private final DocumentEventSupport fDocumentEventSupport;
    private final DocumentListener fDocumentListener;

    private Disposable fEditordataserviceDisposable;

    // Flag used to determine is the Editor has been disposed
    private volatile boolean isRichDocumentDisposed = false;

    // Flag to indicate whether message service is initialized for the document
	private final AtomicBoolean fMessageServiceInitialized;
	
    // Flag to indicate whether document has initialized
    private final AtomicBoolean fInitialized;

    // Flag to indicate whether document has finished loading
    private final AtomicBoolean fLoaded;
    
    // Flag to indicate whether the document is done rendering.
    private final AtomicBoolean fRendered;

    // Flag used to indicate whether there is a request/response already in progress
    private final AtomicBoolean fCommunicationBusy;
    
    // Flag to defer setContent until the page is visibly opened
    private AtomicBoolean fDeferSetContentUntilViewportOpened = new AtomicBoolean(false);
    
    // Subscribers for listening to messages
    private Subscriber fGetContentSubscriber;
    private Subscriber fSetContentSubscriber;
    private Subscriber fPrintSubscriber;
    private Subscriber fGetCachedContentSubscriber;
    private Subscriber fGetSelectedTextSubscriber;

    // Hold the responses received for the requests sent over the message service.

    private AtomicReference<Map<String, Object>> fSetContentResponse;
    private AtomicReference<Map<String, Object>> fGetContentResponse;
    private AtomicReference<Map<String, Object>> fPrintResponse;
    private AtomicReference<Map<String, Object>> fGetCacheableContentResponse;
    private final AtomicReference<Map<String, Object>> fGetSelectedTextResponse = new AtomicReference<>();

    private static double messageServiceInitializationTimeInMilliseconds = 0;
    private static final Map<String, Object> NO_CONTENT_RESULT = null;
    private static final String STATUS = "status";
    private static final String EXCEPTION = "exception";

    public static final String MLX_CONTENT = "mlx";
    public static final String DOCX_CONTENT = "docx";
    public static final String M_CONTENT = "m";
    public static final String PDF_CONTENT = "pdf";
    public static final String HTML_CONTENT = "html";
    public static final String LATEX_CONTENT = "tex";
    public static final String DOCBOOK_XML_CONTENT = "xml";
   

    private static final String TYPE_LABEL = "contentType";
    private static final String ARGS_LABEL = "additionalArguments";

    private static final Map<String, Object>  GET_SELECTED_TEXT_ACTION = ImmutableMap.of("action",  "GetSelectedText");

    // Messaging channel for notifying RTC to be ready
    private static final String LAZY_LOAD_RTC_CHANNEL_PREFIX = "/liveeditor/events/lazyLoadRTC/";
    //Messaging channel for notifying to load the document
    private static final String LOAD_DOCUMENT_CHANNEL_PREFIX = "/liveeditor/events/loadDocument/";
    //Messaging channel for notifying to load the untitled document
    private static final String LOAD_UNTITLED_DOCUMENT_CHANNEL_PREFIX = "/liveeditor/events/loadUntitledDocument/";
    //Messaging channel for deferring loading RTC
    private static final String DEFER_LOAD_CHANNEL_PREFIX = "/liveeditor/events/deferLoadUntilViewPortReady/";
    // Messaging channel for requesting the document's current content
    private static final String GET_CONTENT_REQUEST_CHANNEL_PREFIX = "/liveeditor/events/getContentRequest/";
    // Messaging channel for receiving the response from document requesting the current content
    private static final String GET_CONTENT_RESPONSE_CHANNEL_PREFIX = "/liveeditor/events/getContentResponse/";
    //Messaging channel for setting the document's content
    private static final String SET_CONTENT_REQUEST_CHANNEL_PREFIX = "/liveeditor/events/setContentRequest/";
    //Messaging channel for receiving the response from document setting the current content
    private static final String SET_CONTENT_RESPONSE_CHANNEL_PREFIX = "/liveeditor/events/setContentResponse/";
    //Messaging channel for notifying the document that the save is completed      
    private static final String SAVE_DOCUMENT_COMPLETED_CHANNEL_PREFIX = "/liveeditor/events/saveDocumentCompleted/";
    // Messaging channel for request a print
    private static final String PRINT_REQUEST_CHANNEL_PREFIX = "/liveeditor/events/printRequest/";
    // Messaging channel for receiving a print response
    private static final String PRINT_RESPONSE_CHANNEL_PREFIX = "/liveeditor/events/printResponse/";
    // Messaging channel for requesting the document's cacheable content
    private static final String GET_CACHEABLE_CONTENT_REQUEST_CHANNEL_PREFIX = "/liveeditor/events/getCacheableContentRequest/";
    // Messaging channel for receiving the response from document requesting the cacheable content
    private static final String GET_CACHEABLE_CONTENT_RESPONSE_CHANNEL_PREFIX = "/liveeditor/events/getCacheableContentResponse/";
    //Prefix used to create an instance of an EditorDataService channel in the service factory. 
    private static final String EDITOR_DATA_SERVICE_CHANNEL_PREFIX = "/liveeditor/editordataservice/";

    // Messaging channels for editor API requests and responses.
    private static final String EDITOR_API_SERVICE_REQUEST_CHANNEL_PREFIX = "/api/editor/request/";
    private static final String EDITOR_API_SERVICE_RESPONSE_CHANNEL_PREFIX = "/api/editor/response/";

    private static final String LOGGING_ENVIRONMENT_VARIABLE = "MW_EDITOR_LOGGING";

    /**
     * Optional debug mode for live editor applications
     */
    private static boolean sEnableDebug = false;

    /**
     * Flag to enable logging for the live editor application.
     * It is enabled when the environment variable 'MW_EDITOR_LOGGING' is set,
     * and can be changed by calling RichDocument.setLogging().
     */
    private static boolean sEnableLogging = getLoggingEnvironmentVariableValue();

    /**
     *  Maximum time in seconds to wait for a response during a request/response call.
     */
    private static long sMaxCommunicationWaitTime = 90;

    // Additional paramters appended to index.html URL string while calling 
    // getConfiguration() to get the complete URL.
    private String fParameters;

    /**
     * An untitled RichDocument, no filename needed.
     */
    public RichDocument() {
        this("");
    }
    
    /**
     * A RichDocument hosting the web content visible in the editing area. For untitled mode,
     * pass in an empty string.
     * 
     * @param additionalQueryString Query string appended to the editor URL.
     */
    public RichDocument(String additionalQueryString) {
        fAdditionalQueryString = additionalQueryString;

        // Identity hash of this object, so two live documents can share a key and then share every
        // channel built from it.
        fUniqueKey = String.valueOf(hashCode()); 

        fParameters = "";

        fMessageServiceInitialized = new AtomicBoolean(false);
        fInitialized = new AtomicBoolean(false);
        fLoaded = new AtomicBoolean(false);
        fRendered = new AtomicBoolean(false);

        // Specifying a filepath using encodeFilePath 
        String path = getAdditionalQueryString();
        // The "file" value runs up to the next parameter in the raw query string and is decoded
        // on its own, so an encoded "&" inside the path does not end it early.
        int fileStart = fAdditionalQueryString.indexOf("&file=");
        int fileEnd = (fileStart < 0) ? -1 : fAdditionalQueryString.indexOf('&', fileStart + "&file=".length());
        fFilePath = (fileStart < 0) ? "" : decodeFilePath((fileEnd < 0)
                ? fAdditionalQueryString.substring(fileStart + "&file=".length())
                : fAdditionalQueryString.substring(fileStart + "&file=".length(), fileEnd));

        // Specify if the RTC needs to be opened on demand.
        fLazyLoad = path.contains("&lazyLoad=true") ? true : false;


        fCommunicationBusy = new AtomicBoolean(false);
        // The listener added next keeps the state flags current without a round trip over the
        // message service.
        fDocumentEventSupport = new DocumentEventSupport(fUniqueKey);

        // Add a document listener and keeps flags updated. That allows us to easily determine (without
        // waiting for network transactions) what we know about the state of the RichDocument at any
        // given time.
        fDocumentListener = new DocumentListener() {
            public void eventFired(DocumentEvent e) {
                if (e.getType().equals(DocumentEvent.EventType.MESSAGE_SERVICE_INITIALIZED)) {
                    fMessageServiceInitialized.set(true);
                } else if (e.getType().equals(DocumentEvent.EventType.INITIALIZED)) {
                    fInitialized.set(true);
                } else if (e.getType().equals(DocumentEvent.EventType.LOADING_COMPLETE)) {
                    fLoaded.set(true);
                } else if (e.getType().equals(DocumentEvent.EventType.RENDERING_COMPLETE)) {
                    fRendered.set(true);
                } else if (e.getType().equals(DocumentEvent.EventType.ERROR)) {
                    if (sEnableLogging) {
                        // ERROR events are expected to carry a map with "errorMsg" and "stack"
                        // strings; this is read only when logging is on.
                        Map<String, Object> data = (Map<String, Object>) e.getData();
                        String errorMsg = (String) data.get("errorMsg");
                        String stack = (String) data.get("stack");
                        String sharedId = LiveEditorTabManager.getSharedBrowserId(RichDocument.this);
                        // A shared browser id takes precedence over the file path when naming the
                        // source of the error.
                        String id = (sharedId != null) ? "browserId=" + sharedId : getFileName();
                        if (id.isEmpty()) {
                            // This document isn't saved to a file yet.
                            id = "the unsaved editor";
                        }
                        Log.log("JavaScript error occurred in " + id + " : " + errorMsg + "\n Caused by: \n" + stack + "\n");
                    }
                } else if (e.getType().equals(DocumentEvent.EventType.RELOADING)) {
                    // A reload only clears the initialized flag; the loaded and rendered flags
                    // keep their values until resetDocumentLoadingStates.
                    fInitialized.set(false);
                }
            }
        };

        fDocumentEventSupport.addDocumentListener(fDocumentListener);
        installListeners(fUniqueKey);
        initializeEditorDataService(fUniqueKey);
    }

    /**
     * Fire an EventType.UPDATED event
     */
    public void fireDocumentUpdatedEvent() {
        fDocumentEventSupport.fireDocumentEvent(new DocumentEvent(DocumentEvent.EventType.UPDATED, true));
    }

    public void lazyLoad() throws InterruptedException {
        // Does nothing unless the query string requested lazy loading at construction.
        if(!fLazyLoad) return; 
        
        runWhenMessageServiceInitialized(new Runnable() {
            public void run() {
                publish(LAZY_LOAD_RTC_CHANNEL_PREFIX + fUniqueKey, fFilePath);
            }
        });
    }

    public void deferLoadUntilViewportOpened() {
        runWhenInitialized(new Runnable() {
            public void run() {
                Map<String,Object> defer = new HashMap<>();
                defer.put("deferSetContentUntilViewportOpened",fDeferSetContentUntilViewportOpened.get());
                publish(DEFER_LOAD_CHANNEL_PREFIX + fUniqueKey, defer);
            }
        });
    }

    /* 
     *  Create an Editor Data Service channel for use in current document
     *  once the Connector is ready.
     */
    private void initializeEditorDataService(String channel) {
        ConnectorFactory.runWhenReady(new Runnable() {
            public void run() {
                fEditordataserviceDisposable = EditorDataServiceManager.getInstance().
                    createNewEditorDataService(EDITOR_DATA_SERVICE_CHANNEL_PREFIX + channel);
            }
        });
    }

    private void installListeners(String channel) {
        fGetContentResponse = new AtomicReference<>();
        fSetContentResponse = new AtomicReference<>();
        fPrintResponse = new AtomicReference<>();
        fGetCacheableContentResponse = new AtomicReference<>();
        // Subscribe once the Connector is ready
        ConnectorFactory.runWhenReady(new Runnable() {
            public void run() {
                fGetContentSubscriber = createSubscriber(fGetContentResponse);
                subscribe(GET_CONTENT_RESPONSE_CHANNEL_PREFIX + channel, fGetContentSubscriber);
        
                fSetContentSubscriber = createSubscriber(fSetContentResponse);
                subscribe(SET_CONTENT_RESPONSE_CHANNEL_PREFIX + channel, fSetContentSubscriber);

                fPrintSubscriber = createSubscriber(fPrintResponse);
                subscribe(PRINT_RESPONSE_CHANNEL_PREFIX + channel, fPrintSubscriber);

                fGetCachedContentSubscriber = createSubscriber(fGetCacheableContentResponse);
                subscribe(GET_CACHEABLE_CONTENT_RESPONSE_CHANNEL_PREFIX + channel, fGetCachedContentSubscriber);

                // Only created here, not subscribed: getSelection subscribes it around each
                // request and unsubscribes it afterwards.
                fGetSelectedTextSubscriber = createSubscriber(fGetSelectedTextResponse);
            }
        });
    }

    /**
     * One subscriber per response slot. It stores the message data and wakes the thread waiting on
     * the same object. A message whose data is not a map is logged and dropped, which leaves the
     * waiter to time out.
     */
    private static Subscriber createSubscriber(final AtomicReference<Map<String, Object>> response) {
        return new Subscriber() {
            public void handle(final Message msg) {
                try {
                    Map<String, Object> responseData = (Map<String, Object>) msg.getData();
                    // Storing and notifying under the slot's monitor pairs with the wait in
                    // sendRequest and getSelection; notifyAll outside the lock would throw
                    // IllegalMonitorStateException.
                    synchronized(response) {
                        response.set(responseData);
                        response.notifyAll();
                    }
                } catch (Exception e)  {
                    Log.logException(e);
                }
            }
        };
    }

    public void addDocumentListener(DocumentListener listener) {
        fDocumentEventSupport.addDocumentListener(listener);
    }

    public void addDocumentListener(EventType type, DocumentListener listener) {
        fDocumentEventSupport.addDocumentListener(type, listener);
    }

    public void removeDocumentListener(DocumentListener listener) {
        fDocumentEventSupport.removeDocumentListener(listener);
    }

    public void removeDocumentListener(EventType type, DocumentListener listener) {
        fDocumentEventSupport.removeDocumentListener(type, listener);
    }
    
    /**
     * Returns whether the document is initialized.
     * @return true if the document is initialized. false otherwise.
     */
    public boolean isInitialized() {
        return fInitialized.get();
    }
    
    /**
     * Run the provided runnable when the RichDocument is initialized, or now if it already is.
     * 
     * Currently, this method does not support enforcing a timeout.
     */
    public void runWhenInitialized(final Runnable runnable) {
        if (isInitialized()) {
            runnable.run();
        } else {
            // The listener removes itself before running, so the runnable runs once for the first
            // INITIALIZED event only. Between the check and the registration an event can fire
            // unseen.
            addDocumentListener(EventType.INITIALIZED, new DocumentListener() {
               
               public void eventFired(DocumentEvent e) {
                   removeDocumentListener(EventType.INITIALIZED, this);
                   runnable.run();
               } 
            });
        }
    }

    public void resetDocumentLoadingStates() {
        fMessageServiceInitialized.set(false);
        fInitialized.set(false);
        fRendered.set(false);
        fLoaded.set(false);
    }


    private void runWhenMessageServiceInitialized(final Runnable runnable) {
        if (isMessageServiceInitialized()) {
            runnable.run();
        } else {
            // Same one-shot pattern as runWhenInitialized, keyed on the message-service event.
            addDocumentListener(EventType.MESSAGE_SERVICE_INITIALIZED, new DocumentListener() {                
               public void eventFired(DocumentEvent e) {
                   removeDocumentListener(EventType.MESSAGE_SERVICE_INITIALIZED, this);
                   runnable.run();
               } 
            });
        }
    }

    /**
     * Checks the state of the RichDocument to determine whether it is ready for new requests.
     * @return true if the document is ready, false otherwise.
     */
    public boolean isReady() {
        // Ready means initialized and no sendRequest currently outstanding.
        return fInitialized.get() && !fCommunicationBusy.get();
    }

    public boolean isLoaded() {
        return fLoaded.get();
    }

    public boolean isRendered() {
        return fRendered.get();
    }
    
    public boolean isMessageServiceInitialized() {
        return fMessageServiceInitialized.get();
    }
    
    /**
     * Sets the time it took the browser to initialize.
     * @param initializationTime The time in milliseconds it took the browser to initialize
     */
    void setDocumentInitializationTime(double initializationTime) {
        // Stored in a static field, so it is shared by all documents; the last document to report
        // wins.
        messageServiceInitializationTimeInMilliseconds  = initializationTime;
    }

    /**
     * Returns the time it took the browser to initalize.
     * @return The time it took the browser to initalize.
     */
    public double getDocumentInitializationTime() {
        return messageServiceInitializationTimeInMilliseconds;
    }

    /**
     * Sends a message to the webapp to load the document
     */
    public void loadDocument() {
        publish(LOAD_DOCUMENT_CHANNEL_PREFIX + fUniqueKey, getFileName());
    }

    public void notifySaveCompleted(String filePath, String encoding) {
        Map<String,String> data = new HashMap<String, String>();
        // The path is canonicalized before it is sent, so the webapp receives the same absolute
        // form whatever path the caller passed.
        data.put("filename", EditorUtils.getCanonicalFile(new File(filePath)).getAbsolutePath());
        data.put("encoding", encoding);
        publish(SAVE_DOCUMENT_COMPLETED_CHANNEL_PREFIX + fUniqueKey, data);
    }

    /**
     * Sends a message to the webapp to load the untitled document
     */
    public void loadUntitledDocument() {
        publish(LOAD_UNTITLED_DOCUMENT_CHANNEL_PREFIX + fUniqueKey, getFileName());
    }

    /**
     * Returns the document's live content in mlx format
     * @return A Map containing the Live doc's content in mlx format.
     * @throws IOException An exception that occured while trying to get the content.
     */
    public Map<String, Object> getContent() throws IOException {
        return (Map<String, Object>) getContent(MLX_CONTENT);
    }
    

    /**
     * Returns the document's live content in a specified format using additional arguments supplied by 
     * the caller. This method blocks until the request is done.
     * @param contentType A string value specifying the type of the response data, e.g. MLX_CONTENT.
     * @param additionalArguments Optional extra arguments to be passed along with the message requesting the content.
     * @return An instance of Object containing the Live doc's content in the requested type.
     * @throws IOException An exception that occured while trying to get the content.
     */
    public Object getContent(String contentType, Object... additionalArguments) throws IOException {
    	
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(TYPE_LABEL, contentType);
        data.put(ARGS_LABEL, additionalArguments);

        sendRequest(GET_CONTENT_REQUEST_CHANNEL_PREFIX + fUniqueKey, 
            data, 
            fGetContentResponse); 

        // Reads the slot after sendRequest returns. If the disposed-timeout branch ran, the map
        // has no "content" and this returns null.
        return fGetContentResponse.get().get("content");
    }

     /**
     * Sets the content of the document synchronously and returns after the response is received.
     */
    public void setContent(Map<String, Object> opcPackage) throws IOException {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("deferSetContentUntilViewportOpened",fDeferSetContentUntilViewportOpened.get());
        data.put("opcPackage", opcPackage);
        sendRequest(SET_CONTENT_REQUEST_CHANNEL_PREFIX + fUniqueKey, 
                data, 
                fSetContentResponse); 
    }

    /**
     * Sends a request to set the content of the document and returns immediately
     * without waiting for a response.
     * @param opcPackage
     */
    public void setContentAsync(Map<String, Object> opcPackage) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("deferSetContentUntilViewportOpened",fDeferSetContentUntilViewportOpened.get());
        data.put("opcPackage", opcPackage);
        // The loaded flag is cleared because the new content is not loaded yet; a later
        // LOADING_COMPLETE event sets it again.
        fLoaded.set(false); // Reset isLoaded to false
        publish(SET_CONTENT_REQUEST_CHANNEL_PREFIX + fUniqueKey, data);
    }
    
    /**
     * Request a print
     *
     * @throws IOException if the print is unsuccessful
     */
    public Object printRequest() throws IOException{

        // The request payload is just 0; only the reply matters.
        sendRequest(PRINT_REQUEST_CHANNEL_PREFIX + fUniqueKey, 0,
            fPrintResponse);

        // Returns the whole reply map, status included, not just a content value.
        return fPrintResponse.get();
    }



    /*Helper that is used to make request/response over the message service. The request is done on a separate
     * thread and the caller waits at most sMaxCommunicationWaitTime seconds for the response.
     */
    private void sendRequest(final String channel, final Object data, final AtomicReference<Map<String,Object>> response) throws IOException {
        //Should never get called when the document is not ready.
        assert fInitialized.get() : "Request should not be called when the document is not ready. fInitialized = " + fInitialized.get();

        // While this flag is set, isReady() returns false. Nothing stops two requests running at
        // once; a second call overwrites the flag and shares the same response slot.
        fCommunicationBusy.set(true);
        
        // A fresh single-thread executor per request, so one request blocked on a reply never
        // delays another request's thread.
        ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("richDocument");
        // Send request on the executor and block with a timeout.
        Future<Map<String,Object>> future = executor.submit(new Callable<Map<String,Object>>() { 

            public Map<String,Object> call() throws Exception {
                try {
                    synchronized(response) {
                        // Clears any earlier reply so a stale map from a previous request is never
                        // returned for this one.
                        response.set(NO_CONTENT_RESULT);

                        publish(channel, data);
                        // Waits with no timeout of its own; the caller's future.get bounds it. The
                        // lock on response is released while waiting, so the subscriber can store
                        // the reply and call notifyAll. Because the slot is cleared and the
                        // request published while the lock is held, a reply cannot be stored
                        // before this wait begins.
                        response.wait();
                    }
                } catch (InterruptedException ioe) {
                    Log.logException(ioe);
                }                     
                return response.get();
            }                
        });

        try {
            // Blocks until the future is resolved.
            Map<String, Object> responseData = future.get(sMaxCommunicationWaitTime, TimeUnit.SECONDS);
            // A reply must carry a boolean "status"; false becomes an IOException carrying the
            // "exception" text. If the wait was interrupted, responseData is the cleared null, and
            // this line throws a NullPointerException rather than an IOException.
            if (!((boolean) responseData.get(STATUS))) {
                throw new IOException((String) responseData.get(EXCEPTION));
            }
        } catch(InterruptedException | ExecutionException e) {
            throw new IOException(e);
        } catch(TimeoutException t) {
            // A timeout on a disposed document is not reported as an error;
            // a successful status is stored instead.
            if(isRichDocumentDisposed) {
                // After dispose, a timeout stores a successful status into the slot, so callers
                // that read the slot see success rather than null.
                response.set(new HashMap<String, Object>() {{ put(STATUS, true); }});
            } else {
                throw new IOException(t);
            }
        } finally {
            // Always runs, so isReady() returns true again after a failure or a timeout. The
            // executor is shut down, but a worker still blocked in wait() stays parked on its
            // daemon thread.
            fCommunicationBusy.set(false);
            executor.shutdown();
        }
    }
    
    /**
     * Return the absolute URL of this RichDocument. It is created on the first call.
     * 
     * @return the absolute URL of the webapp
     */

    public synchronized String getUrl() {
        // The URL is built once under the object lock. Changes made by appendToURL or setDebug
        // after the first call are not reflected.
        if (fURL == null) {
            fURL = initializeURL();
        }
        return fURL;
    }

    public void appendToURL(String param) {
        // Replaces any earlier value rather than appending to it; the text is only used when the
        // URL is first built.
        fParameters = param;
    }

    private String initializeURL() {
        String localUrl = getWebPath();
        return Connector.getUrl(localUrl);
    }

    public String getWebPath() {
        return getBaseUrl() + "?" + getConfiguration();
    }

    public String getBaseUrl() {
        String base;

        // Use the debug version of RTC index.html
        if (sEnableDebug) {
            base = "toolbox/matlab/editor/application/index-debug.html";
        } else {
            // Use the regular version of RTC index.html
            base = "toolbox/matlab/editor/application/index.html";
        }

        return base;
    }

    public String getConfiguration() {
        // The additional query string is used raw here; it is only decoded for parsing the file
        // path and lazy flag.
        return "id=" + fUniqueKey + fAdditionalQueryString + fParameters;
    }

    /**
     * Disposes the RichDocument and its associated resources.
     * 
     * Unsubscribes the response subscribers from the messaging channels associated with this
     * RichDocument instance.
     */
    public void dispose() {
    	
    	// Set first, so a request that times out during disposal takes the quiet path in
    	// sendRequest.
    	isRichDocumentDisposed = true;
    	
        // A subscriber is null if the Connector never became ready, in which case there is nothing
        // to unsubscribe.
        if (fGetContentSubscriber != null) {
            unsubscribe(GET_CONTENT_RESPONSE_CHANNEL_PREFIX + fUniqueKey, fGetContentSubscriber);
        }
        if (fSetContentSubscriber != null) {
            unsubscribe(SET_CONTENT_RESPONSE_CHANNEL_PREFIX + fUniqueKey, fSetContentSubscriber);
        }
        if (fPrintSubscriber != null) {
            unsubscribe(PRINT_RESPONSE_CHANNEL_PREFIX + fUniqueKey, fPrintSubscriber);
        }
        if (fGetCachedContentSubscriber != null) {
            unsubscribe(GET_CACHEABLE_CONTENT_RESPONSE_CHANNEL_PREFIX + fUniqueKey, fGetCachedContentSubscriber);
        }
        if (fGetSelectedTextSubscriber != null) {
            unsubscribe(EDITOR_API_SERVICE_RESPONSE_CHANNEL_PREFIX + fUniqueKey, fGetSelectedTextSubscriber);
        }

        fDocumentEventSupport.removeDocumentListener(fDocumentListener);

        // Dispose the document event support.
        fDocumentEventSupport.dispose();

        // Dispose the editordataservice instance.
        if (fEditordataserviceDisposable != null) {
            fEditordataserviceDisposable.dispose();
        }
    }

    /**
     * Returns trouble-shooting information on the internal state of the RichDocument
     * 
     * @return A String describing the subscription state and the last events received and sent.
     */
    public String getEventInformation() {
        boolean isSubscribed = fDocumentEventSupport.isSubscribed();
        String lastEvent = fDocumentEventSupport.getLastEventReceived();
        String lastEventSent = fDocumentEventSupport.getLastEventSent();
        return "Subscribed: " + (isSubscribed ? "Yes" : "No") + ".  Last event received: " + lastEvent + ", Last event sent: " + lastEventSent;
    }

    
    /**
     * Returns the key that uniquely identifies this RichDocument
     * 
     * @return A String containing the unique id of the RichDocument
     */
    public String getUniqueKey() {
        return fUniqueKey;
    }
    
    /**
     * Returns the decoded additional query string provided at the time of creation of this RichDocument
     * 
     * @return A String containing the additional query string.
     */
    private String getAdditionalQueryString() {
        return decodeFilePath(fAdditionalQueryString);
    }

    
    /**
     * Returns an empty String if this document isn't associated with a filename. Otherwise,
     * returns the name of the file associated with the document.
     */
    public String getFileName() {
        return fFilePath;
    }
    
    /**
     * Sets the name of the file associated with the RTC editor.
     * 
     * @param fileName
     */
    public void setFileName(String fileName) {
        fFilePath = fileName;
    }

    private String decodeFilePath(String filePath) {
        String decodedFilePath = "";
        try {
            // Returns "" if UTF-8 is unsupported, which leaves no file path and no lazy loading.
            decodedFilePath =  URLDecoder.decode(filePath,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.logException(e);
        }
        return decodedFilePath;
    }
    
    /**
     * Mark whether setContent() should be deferred until the page is opened.
     * @param b Status value indicating a boolean to defer/not-defer setContent.
     */
    public void deferSetContentUntilViewportOpened(boolean b) {
        fDeferSetContentUntilViewportOpened.set(b);    	    	
    }
    
    
    /* 
     * Returns the "file" query string parameter with the path UTF-8 encoded,
     * or an empty String if no file is given.
     */
    public static String getFileQueryString(File file) {
        	// A null file gives "", so callers can concatenate the result unconditionally.
        	return (file == null) ? "" : "&file=" + encodeFilePath(file.getAbsolutePath());
    }

    /*
     * Returns the query string parameter for showing line numbers.
     */
    public static String getLineNumberPrefQueryString(Boolean showLineNumbers) {
        // A null argument throws a NullPointerException.
        return "&showLineNumbers="+showLineNumbers.toString();
    }

    /*
     * Returns the "clipboardtempdirpath" query string parameter with the path UTF-8 encoded,
     * or an empty String if no path is given.
     */
    public static String getClipboardPathQueryString(File clipboardPath) {
        return (clipboardPath == null) ? "" : "&clipboardtempdirpath=" + encodeFilePath(clipboardPath.getAbsolutePath());
    }

    /*
     * Query String for lazy loading of Real Time document
     */
    public static String getLazyLoadQueryString(boolean isLazyLoad) {
        return "&lazyLoad=" + isLazyLoad;
    }

    public static String encodeFilePath(String filePath) {
        String encodedPath = "";
        try {
            encodedPath = URLEncoder.encode(filePath,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.logException(e);
        }
        // URLEncoder writes spaces as "+"; this turns them into "%20". A literal "+" in the path
        // is already "%2B", so it is unaffected.
        return encodedPath.replaceAll("\\+", "%20"); //Encode spaces as %20 instead of +.
    }


    private static void publish(String channelName, Object message) {
        MessageServiceFactory.getMessageService().publish(channelName, message);
    }
    
    private static void subscribe(String channel, Subscriber s) {
        MessageServiceFactory.getMessageService().subscribe(channel, s);
    }

    private static void unsubscribe(String channel, Subscriber s) {
        MessageServiceFactory.getMessageService().unsubscribe(channel, s);
    }

    public static void setDebug(boolean val) {
        sEnableDebug  = val;
    }

    public static void setLogging(boolean val) {
        sEnableLogging = val;
    }

    private static boolean getLoggingEnvironmentVariableValue() {
        boolean environmentValue = false;
        try {
            // Only the presence of the variable counts; any value, even an empty one, turns
            // logging on.
            environmentValue = System.getenv(LOGGING_ENVIRONMENT_VARIABLE) != null; 
        } catch(Exception e) {
        }
        return environmentValue;
    }

    public static long getCommunicationWaitTime() {
        return sMaxCommunicationWaitTime;
    }

    public static void setCommunicationWaitTime(long maxCommunicationWaitTime) {
        // Affects every document, including requests that start after the change; a value of 0
        // makes every request time out immediately.
        sMaxCommunicationWaitTime = maxCommunicationWaitTime;
    }

    /**
     * Returns the document's cacheable content in the requested format.
     * @return A Map containing the response to the request.
     * @throws IOException An exception that occured while trying to get the content.
     */
    public Map<String, Object> getCacheableContent(String contentType) throws IOException {

        Map<String, Object> data = new HashMap<String, Object>();
        data.put(TYPE_LABEL, contentType);
        sendRequest(GET_CACHEABLE_CONTENT_REQUEST_CHANNEL_PREFIX + fUniqueKey, 
                data, 
                fGetCacheableContentResponse);
        
        return fGetCacheableContentResponse.get();
    }

    /**
     * getSelection
     *
     * Publishes a GetSelectedText action on the EDITOR_API_SERVICE_REQUEST_CHANNEL_PREFIX channel
     * and waits for the response on the EDITOR_API_SERVICE_RESPONSE_CHANNEL_PREFIX channel.
     * Returns the selected text, or an empty String if it could not be obtained.
     */

    public String getSelection () {
        String selection = "";

        // Returns "" rather than blocking when the Connector is not running, the document has not
        // loaded, or the subscriber has not been created yet.
        if (!Connector.isRunning() || !isLoaded() || fGetSelectedTextSubscriber == null) {
            return selection;
        }

        ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("GetSelection");

        // SubmitFuture to executor and block with a timeout
        Future<Map<String,Object>> getSelectedTextFuture = executor.submit(() -> {
            try {
                synchronized(fGetSelectedTextResponse) {
                    // Subscribe for response
                    fGetSelectedTextResponse.set(NO_CONTENT_RESULT);
                    // Subscribing inside the lock, before publishing, means the reply cannot
                    // arrive before this side is listening.
                    subscribe(EDITOR_API_SERVICE_RESPONSE_CHANNEL_PREFIX + fUniqueKey, fGetSelectedTextSubscriber);

                    // Publish editor action request message.
                    // Publish with:
                    // "action": "GetSelectedText"
                    publish(EDITOR_API_SERVICE_REQUEST_CHANNEL_PREFIX + fUniqueKey, GET_SELECTED_TEXT_ACTION);

                    fGetSelectedTextResponse.wait();
                }
            } catch (Exception e) {
                Log.logException(e);
            }
            return fGetSelectedTextResponse.get();
        });

        // Block until the future is resolved
        // Limit this call to 2 seconds.
        try {
            // A null reply, or one whose status is not a Double, throws here and is logged, and ""
            // is returned. A status of 0 means success.
            Map<String, Object> responseData = getSelectedTextFuture.get(2, TimeUnit.SECONDS);
            if (((Double) responseData.get(STATUS)).doubleValue() == 0) {
                selection = (String) fGetSelectedTextResponse.get().get("result");
            }
        } catch(Exception e) {
            Log.logException(e);
        } finally {
            // Unsubscribes whatever the outcome, so each call pairs one subscribe with one
            // unsubscribe.
            unsubscribe(EDITOR_API_SERVICE_RESPONSE_CHANNEL_PREFIX + fUniqueKey, fGetSelectedTextSubscriber);
            executor.shutdown();
        }
        return selection;
    }
}
