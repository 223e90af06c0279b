package com.mathworks.mde.editor;

import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.StateConstants;
import com.mathworks.widgets.StateMRUFiles;
import com.mathworks.widgets.StateManager;
import com.mathworks.widgets.text.STPInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * EditorStateManagerImpl, maintains the state of the editor across sessions. <br>
 * This class 1. creates/replaces the entry of a file when its state is saved<br>
 *           2. deletes the entry of a file when its state is cleared<br>
 *           3. supports at most the number of file entries allowed by {@link StateMRUFiles} <br>
 *           4. deletes the oldest entries when a new entry needs to be added when the upper limit has been reached <br>
 */
class EditorStateManagerImpl implements EditorStateManager  {
    /**
     * Eager singleton: the constructor runs at class load, so the state file is read and the MRU
     * list seeded before any caller can reach getInstance().
     */
    private static EditorStateManager sStateManager = new EditorStateManagerImpl();
    private Transformer fXMLWriter;
    private StateManager fSTPStateManager;
    private static Document sEditorStateDocument;
    private static final String STATE_FILE_NAME = "MATLAB_Editor_State.xml";
    private static final String ENCODING_STYLE = "UTF-8";
    private StateMRUFiles fStateMRUFiles;

    private EditorStateManagerImpl() {
        // The document is static but assigned here, so every access goes through the single
        // instance created above. It is null only when no DocumentBuilder could be made.
        sEditorStateDocument = readPersistedState();
        fStateMRUFiles = StateMRUFiles.getInstance();
        // Seeds the MRU list from File entries already on disk, so files saved in an earlier
        // session still count as known to saveState.
        initMRUFiles(fStateMRUFiles, sEditorStateDocument);
        // Fold state itself is read and written by the syntax pane state manager; this class only
        // owns the File nodes and the file on disk.
        fSTPStateManager = EditorStateManagerFactory.getInstance().getStateManager(StateConstants.Module.SYNTAX_TEXT_PANE);
    }

    /**
     * @return EditorStateManager
     */
    public static EditorStateManager getInstance() {
        return sStateManager;
    }
    /**
     * @see com.mathworks.widgets.StateManager#loadState(java.lang.String, org.w3c.dom.Node)
     */
    public void loadState(String uniqueKey){
        if(uniqueKey != null) {
            Node editorStateNode = getFileState(uniqueKey, sEditorStateDocument);
            if(editorStateNode != null) {
                fSTPStateManager.loadState(uniqueKey, editorStateNode);
            }
        }
    }

    /**
     * function will update the state of the UI using the Node data
     * @param uniqueKey a unique key to identify the component that is passed in
     * @param node representing a state object in a DOM tree
     */
    public void loadState(String uniqueKey, Node node) {
        // The passed node is ignored; state is always looked up from this class's own document by
        // key.
        if(uniqueKey != null && node != null) {
            loadState(uniqueKey);
        }
    }

    /**
     * Helper method that encapsulates logic to read the document from the persisted state if one does exist
     * @return the persisted state as a {@link Document} if one does exist
     */
     private static Document readPersistedState() {
        DocumentBuilder db = createDocumentBuilder();
        if (db == null) {
            Log.log("Unable to create document builder for Editor code folding");
            return null;
        }

        // Null here means the file was absent, unreadable or corrupt. In each case an empty Editor
        // root is built instead, so callers never see a document without one.
        Document doc = parseXMLFile(db);
        if (doc == null) {
            // file may not exist so just create a document
            doc = db.newDocument();
            Element rootElement = doc.createElement("Editor");
            rootElement.setAttribute("version", "1.0");
            doc.appendChild(rootElement);
        }
        return doc;
    }

    /**
    * The method to open the state file. See getEditorStateFileAbsName() for a description
    * of how this file is obtained.
    * @param db the builder used to parse the state file
    * @return the parsed document, or null if the file is missing or could not be parsed
    */
    private static Document parseXMLFile(DocumentBuilder db) {
        assert db != null;

        InputStream fileToParse = loadStateFile(FileUtils.getPreferencesDirectory());
        if (fileToParse == null) {
            return null;
        }

        Document doc = null;
        try {
            // The handler swallows all reports so the parser writes nothing to the console; a
            // malformed file still makes parse throw, which the catch below handles.
            db.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException exception) throws SAXException {
                    return;
                }

                public void error(SAXParseException exception) throws SAXException {
                    return;
                }

                public void fatalError(SAXParseException exception)
                        throws SAXException {
                    return;
                }
            });
            doc = db.parse(fileToParse);
        } catch (Exception e) {
            // the file could not be parsed, so delete it
            File persistenceFile = new File(getEditorStateFileAbsName());
            // A corrupt file is deleted so the next save starts fresh instead of failing on every
            // startup. The throwable is logged only when the delete fails.
            if (persistenceFile.delete()) {
                Log.log("Deleting Editor's code folding XML file because it was corrupted.");
            } else {
                Log.logThrowable(e);
            }
        } finally {
            IOUtils.closeQuietly(fileToParse);
        }
        return doc;
    }

    private static DocumentBuilder createDocumentBuilder() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        assert dbf != null : "DocumentBuilderFactory.newInstance() returned null";
        try {
            // the state file never contains a DOCTYPE; refusing one keeps external entities out
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            Log.logThrowable(e);
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            Log.logThrowable(e);
        }
        return db;
    }

    /**
     * @param prefDirName the name of the preference directory as a {@link String}
     * @return null if file does not exist or it has not created yet
     */
    private static InputStream loadStateFile(String prefDirName) {
        InputStream retVal = null;
        if(prefDirName != null) {

            File f = new File(getEditorStateFileAbsName());
            // Returns null for a missing or unreadable file rather than throwing, so a first run
            // just yields an empty document.
            if (f.exists() && f.canRead()) {
                try {
                    retVal = new FileInputStream(f);
                } catch (FileNotFoundException noFoundException) {
                     Log.log("EditorStateManagerImpl:Unable to load the editor's state xml file");
                     Log.logThrowable(noFoundException);
                }
           }
        }
        return retVal;
    }

    /**
     * @return the absolute name of the editors state file
     */
    private static String getEditorStateFileAbsName() {
        // Example: a preferences directory "/home/u/prefs" gives
        // "/home/u/prefs/MATLAB_Editor_State.xml" on a platform whose separator is "/".
        return FileUtils.getPreferencesDirectory() + System.getProperty("file.separator") + STATE_FILE_NAME;
    }

    /**
     * Marks the file of the component as most recently used and lets the syntax pane
     * state manager update its state.
     * @param stpi the component that will be updated
     */
    public void updateState(STPInterface stpi) {
        if(stpi != null && stpi.getUniqueKey() != null) {
            String uniqueKey = stpi.getUniqueKey();
            // The MRU entry must exist before saveState is called, because saveState ignores files
            // that are not in the MRU list.
            fStateMRUFiles.updateFileAsMRU(uniqueKey);
            //Letting the STPStateManager take care of updating foldstate     
            fSTPStateManager.updateState(stpi);
        }
    }

    /**
     * Replaces the node for the file of the component in the Editor node and persists the document.
     * @see com.mathworks.widgets.StateManager#saveState(com.mathworks.widgets.text.STPInterface)
     */
    public Node saveState(STPInterface stpi) {
        Node xmlNode = null;
        if(sEditorStateDocument != null) {
            // stpi must not be null here; unlike updateState, this method does not check it.
            String fileName = stpi.getUniqueKey();
            //return null if this file was not added to the MRU
            if(!fStateMRUFiles.containsFile(fileName)) {
                return xmlNode;
            }
            //first remove the previous entry for this file
            Node alreadyExistingNode = getFileState(fileName, sEditorStateDocument);
            Node parentNode = getEditorNode(sEditorStateDocument);
            if(alreadyExistingNode != null) {
                //remove to replaceChildWith the updated one
                parentNode.removeChild(alreadyExistingNode);
            }
            //removing the oldest file nodes to ensure we don't have more files than what we allocate for
            removeLRUFileNode();

            Node childEditorNode = createState(fileName, sEditorStateDocument);
            //trigger the save of the state per component
            xmlNode = fSTPStateManager.saveState(stpi, childEditorNode);
            //persist the State
            removeEditorChildTextNodes();
            persistToXML(sEditorStateDocument);
        }
        return xmlNode;
    }

    /**
     * function that gets the state of the UI and parses it into a DOM
     * tree.  If the state is NULL, then the saveState didn't work.
     * @param stpi the component whose state is saved
     * @param node ignored
     */
    public Node saveState(STPInterface stpi, Node node) {
        // invoking the variant of the method that is needed by the implementation here
        return saveState(stpi);
    }


    /**
     * function to cleanup resources used by a component.  This
     * function will be called by the developer whenever it is
     * needed.
     * @param stpi an object representing a UI component that has to be
     * cleaned up
     */
    public void cleanup(STPInterface stpi) {
        if(stpi != null) {
            this.fSTPStateManager.cleanup(stpi);
        }
    }

    /**
     * function to cleanup resources used by a component.  This
     * function will be called by the developer whenever it is
     * needed.
     * @param uniqueKey a unique key that helps represent a UI
     * Component that is closed(and the resources associated with it
     * have to be freed)
     */
    public void clearState(String uniqueKey) {
        if(uniqueKey != null) {
            // Only the in-memory document changes here; the file on disk keeps the entry until the
            // next saveState writes it out.
            this.fSTPStateManager.clearState(uniqueKey);
            //remove the entry of this file from the xml
            Node alreadyExistingNode = getFileState(uniqueKey, sEditorStateDocument);
            Node editorRoot = getEditorNode(sEditorStateDocument);
            if(alreadyExistingNode != null && editorRoot != null) {
                editorRoot.removeChild(alreadyExistingNode);
            }
        }
    }

    /**
     * Writes the given document to the editor state file, creating the file if needed.
     */
    private void persistToXML(Document origDoc) {
        FileOutputStream fileOutStream = null;
        try {
            if (fXMLWriter == null) {
                // The transformer is created once and reused for every later write.
                fXMLWriter = TransformerFactory.newInstance().newTransformer();
                fXMLWriter.setOutputProperty(OutputKeys.METHOD, "xml");
                fXMLWriter.setOutputProperty(OutputKeys.INDENT, "yes");
                fXMLWriter.setOutputProperty(OutputKeys.ENCODING, ENCODING_STYLE);
            }
            File f = new File(getEditorStateFileAbsName());
            if(!f.exists()) {
                f.createNewFile();
            }

            // FileOutputStream truncates the file, so each save replaces the whole file.
            fileOutStream = new FileOutputStream(f);
            DOMSource source = new DOMSource(origDoc);
            StreamResult result = new StreamResult(fileOutStream);
            fXMLWriter.transform(source, result);
        } catch (Exception e) {
            // A failure to persist is also written to a separate error file, overwriting any
            // earlier one.
            logToTempDir(e);
            Log.logThrowable(e);
        } finally {
            if(fileOutStream != null) {
                try {
                    fileOutStream.close();
                } catch(IOException ioe) {
                    Log.logThrowable(ioe);
                }
            }
        }
    }

    /**
     * Writes the stack trace of the given throwable to an error file in the temp directory.
     */
    private static void logToTempDir(Throwable ex) {
        String errorFileName = getTempDirectory() + "MATLABEditor_StatePersistence_Error.log";
        File errorFile = new File(errorFileName);
        PrintStream printStream = null;

        try {
            printStream = new PrintStream(errorFile);
            ex.printStackTrace(printStream);
        } catch (FileNotFoundException e) {
            return;
        } finally {
            if (printStream != null) {
                printStream.flush();
                printStream.close();
            }
        }
    }

    /**
     * @return the temp directory on Windows, the user's home directory otherwise, ending with a file separator
     */
    private static String getTempDirectory() {
        String tempDir = null;
        if(PlatformInfo.isWindows()) {
             tempDir = System.getProperties().getProperty("java.io.tmpdir");
        } else {
            tempDir = System.getProperties().getProperty("user.home");
        }
        char fileSeparator = System.getProperties().getProperty("file.separator").charAt(0);
        // Appends a separator when the directory lacks one, e.g. "/home/u" becomes "/home/u/".
        // This assumes the property is set and not empty.
        if(tempDir.charAt(tempDir.length()-1) != fileSeparator) {
            tempDir = tempDir + fileSeparator;
        }
        return tempDir;
    }

    /**
     * Method that initializes the list of files in memory on startup
     * @param document which the attributes of the file will be retieved
     */
    private static void initMRUFiles(StateMRUFiles stateMRUFiles, Document document) {
        if(stateMRUFiles != null && document != null) {
            NodeList fileInfoNodes = document.getElementsByTagName("File");
            for(int i=0; i<fileInfoNodes.getLength(); i++) {
                Node splitNode = fileInfoNodes.item(i);
                NamedNodeMap text = splitNode.getAttributes();

                // Entries missing absPath or name are skipped here, whereas getFileState treats a
                // missing attribute as "".
                String absPath = (text.getNamedItem("absPath") != null ? text.getNamedItem("absPath").getNodeValue() : null);
                String name = (text.getNamedItem("name") != null ? text.getNamedItem("name").getNodeValue() : null);
                // The key is rebuilt as path + separator + name, the same form getFileState
                // matches against.
                String fileName = (absPath != null && name != null) ? absPath + System.getProperty("file.separator") + name : null;
                if(fileName != null) {
                    stateMRUFiles.addFile(fileName);
                }
            }
        }
    }

    /**
     * Method that returns the childNode entry corresponding to the foldKey that's passed in
     * @param foldKey
     * @param doc
     * @return the file specific Node that has the state of the current nodes
     */
    private static Node getFileState(String foldKey, Document doc) {
        Node fileInfo = null;
        if (doc != null && foldKey != null) {
            //search for if you have this file node already
            NodeList existingList = doc.getElementsByTagName("File");
            for (int i = 0; i < existingList.getLength(); i++) {
                Node existingListNode = existingList.item(i);
                NamedNodeMap attributes = existingListNode.getAttributes();
                
                String absPath = (attributes.getNamedItem("absPath") != null ? attributes.getNamedItem("absPath").getNodeValue() : "");
                String name = (attributes.getNamedItem("name") != null ? attributes.getNamedItem("name").getNodeValue()	 : "");
                // Keys must use the platform separator to match. Example: absPath "/a/b" and name
                // "f.m" give "/a/b/f.m".
                String id = absPath + System.getProperty("file.separator") + name;
                if (foldKey.equals(id)) {
                    fileInfo = existingListNode;
                    break;
                }
            }
        }
        return fileInfo;
    }

    /**
     * creates a blank Node for the content that's passed in for the current file
     *
     * @param file name for which the Node will be created
     * @param doc the document to which the child node will be added
     * @return a File node with the name, path and write time of the file
     */
    private static Node createState(String file, Document doc) {
        Node childEditorNode = null;
        if (doc != null && file != null) {
            String fileName = FilenameUtils.getName(file);
            // The path has no trailing separator, so getFileState rebuilds exactly the original
            // key.
            String absPath = FilenameUtils.getFullPathNoEndSeparator(file);
            if(fileName != null && absPath != null) {
                childEditorNode = doc.createElement("File");
                ((Element) childEditorNode).setAttribute("name", fileName);
                ((Element) childEditorNode).setAttribute("absPath", absPath);
                ((Element) childEditorNode).setAttribute("lastWrittenTime", String.valueOf(System.currentTimeMillis()));
                Node editorElementNode = getEditorNode(doc);
                editorElementNode.appendChild(childEditorNode);
            }
        }
        return childEditorNode;
    }

    private static Node getEditorNode(Document doc) {
        Node editorElementNode = null;
        if(doc != null) {
            //get the child node with the Editor identifier since thats our main child
            NodeList childList = doc.getChildNodes();
            if(childList != null) {
                for(int i=0; i<childList.getLength(); i++) {
                    Node tempChild = childList.item(i);
                    // Only a top-level Editor element counts; this returns null if the root
                    // element has another name.
                    if(tempChild.getNodeType() == Node.ELEMENT_NODE && tempChild.getNodeName().equals("Editor")) {
                        editorElementNode = tempChild;
                        break;
                    }
                }
            }
        }
        return editorElementNode;
    }

    /**
     * Method that helps remove the least recently used file node once the MaxMRUFiles as identified by the API is reached.
     */
    private void removeLRUFileNode() {
        NodeList nl = sEditorStateDocument.getElementsByTagName("File");
        // Runs once the File count reaches the maximum, so there is room for the one node the
        // caller adds next.
        if(nl != null && nl.getLength() >= fStateMRUFiles.getMaxMRUFileCount()) {
            List<Node> nodeList = new ArrayList<Node>(nl.getLength());
            for(int i=0; i<nl.getLength(); i++) {
                Node currNode = nl.item(i);
                nodeList.add(currNode);
            }
            Collections.sort(nodeList, new Comparator<Node>(){
                public int compare(Node node1, Node node2) {
                    Long time1 = null, time2 = null;
                    NamedNodeMap attributes1 = node1.getAttributes();
                    if (attributes1 != null) {
                        Node time = attributes1.getNamedItem("lastWrittenTime");
                        // A File node without lastWrittenTime throws NullPointerException here,
                        // and a value that is not a number throws NumberFormatException.
                        time1 = time.getNodeValue() != null ? Long.valueOf(time.getNodeValue()).longValue() : -1;
                    }
                    NamedNodeMap attributes2 = node2.getAttributes();
                    if (attributes2 != null) {
                        Node time = attributes2.getNamedItem("lastWrittenTime");
                        time2 = time.getNodeValue() != null ? Long.valueOf(time.getNodeValue()).longValue() : -1;
                    }
                    if(time2 != null && time1 != null) {
                        // Sorts newest first, so the oldest nodes end up at the tail of the list.
                        return time2.compareTo(time1);
                    }
                    return -1;
                }
            });
            Node editorNode = getEditorNode(sEditorStateDocument);            
            // Keeps the newest max-1 nodes. Example: with a maximum of 10 and 12 nodes, indexes 9
            // to 11 are removed, leaving 9 plus the one about to be added.
            int startIndex = Math.min(fStateMRUFiles.getMaxMRUFileCount(), nodeList.size()) - 1;
            int endIndex = nodeList.size();
            List<Node> subList = nodeList.subList(startIndex, endIndex);
            for(Node eachNode : subList) {
                editorNode.removeChild(eachNode);
            }
            // This only clears the sublist view of the local list; the DOM nodes were already
            // detached by the loop above.
            subList.clear();
        }
    }

    /**
     * Removes TEXT_NODE children of all Editor.File elements which represents indentation as well as
     * children of folding information (CodeFolds,FoldType and fold). 
     * Only the attributes for the various Elements are required  
     */
    private static void removeEditorChildTextNodes() {
        //Elements who's TEXT_NODE children have to removed.
        List<Node> nodesToRemoveText = new ArrayList<Node>();
        //The 'File' element
        addToElementsList(sEditorStateDocument.getElementsByTagName("File"), nodesToRemoveText);
        //The CodeFolds Node
        addToElementsList(sEditorStateDocument.getElementsByTagName("CodeFolds"), nodesToRemoveText);
        //The FoldType node
        addToElementsList(sEditorStateDocument.getElementsByTagName("FoldType"), nodesToRemoveText);
        //The 'fold' Node
        addToElementsList(sEditorStateDocument.getElementsByTagName("Fold"), nodesToRemoveText);
        //removing all the TEXT_NODE under all the Nodes in the List above
        for(Node node : nodesToRemoveText) {
            // Only the elements listed above are cleaned; text inside any other element type is
            // kept.
            removeTextNodes(node);
        }
        //removing all the TEXT_NODE directly under the Document element for indentation
        removeTextNodes(sEditorStateDocument.getDocumentElement());
    }

    /**
     * For the passed in node, the method removes all the TEXT_NODE children 
     */
    private static void removeTextNodes(Node node) {
        NodeList childList = node.getChildNodes();
        List<Node> removalList = new ArrayList<Node>();        
        for(int i=0 ; i < childList.getLength(); i++) {
            Node currNode = childList.item(i);
            if(currNode.getNodeType() == Node.TEXT_NODE) {
                // Nodes are collected first because the NodeList is live, and removing inside the
                // loop would skip siblings.
                removalList.add(currNode);                
            }
        }
        for(Node eachNode : removalList) {
            node.removeChild(eachNode);
        }
    }

    /**
     * adds each item in the passed in list to the given list. null and additions are not checked
     * @param nodeList
     * @param destList the list to which the nodelist items will be added to
     */
    private static void addToElementsList(NodeList nodeList, List<Node> destList) {        
        for(int i=0; i<nodeList.getLength(); i++) {
            destList.add(nodeList.item(i));
        }        
    }
}
