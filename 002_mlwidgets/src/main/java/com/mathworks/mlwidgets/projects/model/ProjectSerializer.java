/*
 * Loads a project's XML description from disk or builds a fresh one, keeps it as an in-memory DOM,
 * and writes it back as UTF-8. The reading constructor parses the file and copies the version
 * attribute and the name, description, creator and date elements into fields. The creating
 * constructor makes the directory, stamps the creation date and user, builds the DOM through
 * generateProjectFile and saves it at once. After either constructor, callers add or replace
 * sections with the add/save methods, query them with the read methods, and must call
 * serializeToDisk for any change to reach the file.
 */
package com.mathworks.mlwidgets.projects.model;

import com.mathworks.mlwidgets.projects.ProjectSerializerUtils;
import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

/**
 * Class that creates, reads, and writes the XML file of a Project.
 */
final class ProjectSerializer {

    /**
     * Target of both reading and writing; changing it with setProjectXMLFile redirects only later
     * serializeToDisk calls and does not reload the DOM.
     */
    private File fProjectXMLFile;

    public static final String LATEST_VERSION = "1.1";
    private static final String ENCODING = "utf-8";
    private String fName;
    private String fDesc;
    private String fLastModified;
    private String fCreatedDate;
    private String fCreatedBy;
    /**
     * Holds the root's version attribute; generateProjectFile keeps an existing value and only
     * falls back to LATEST_VERSION when this is still null.
     */
    private String fVer;

    /**
     * Null until a read or generate succeeds; a failed parse resets it to null, and every accessor
     * below dereferences it without a check.
     */
    private Document fDomDoc = null;
    /**
     * Created once on the first read and reused for later parses.
     */
    private DocumentBuilder fDocBuilder;

    ProjectSerializer(File xmlFile) throws ProjectReadWriteException
    {
        assert (xmlFile != null) : "The xmlFile provided to ProjectSerializer constructor is null";
        assert (xmlFile.exists()) : "The file provided to the ProjectSerializer does not exist";
        this.fProjectXMLFile = xmlFile;
        // Given a value before the read, though readProjectFile then overwrites it with whatever
        // the helper returns for projectdesc.
        fDesc = "";
        readProjectFile();
    }

    /** Gets the file to which this ProjectSerializer is pointing.
     */
    public File getProjectXMLFile()
    {
        return fProjectXMLFile;
    }

    /** Sets the file to which this ProjectSerializer is pointing.
     */
    public void setProjectXMLFile(File projectXMLFile)
    {
        this.fProjectXMLFile = projectXMLFile;
    }

    public void setName(String name)
    {
        // Only the field changes; the projectname element in the DOM stays as it was until
        // generateProjectFile rebuilds the document.
        this.fName = name;
    }

    ProjectSerializer(File dir, String name) throws ProjectReadWriteException
    {
        assert (dir != null) : "A parent file must be provided for a new project in ProjectSerializer constructor.";
        assert (name != null) : "A project name must be provided for a new project in ProjectSerializer constructor";

        // Creates any missing parent directories so the new file can be created; the return value
        // is ignored, so a failure only shows up later as a write error.
        dir.mkdirs();

        // set the project xml file
        this.fProjectXMLFile = new File(dir, name + ".mlprj");
        // Creation date and user are captured here, before the DOM exists, because
        // generateProjectFile writes them out but never sets them; a DOM generated after the
        // reading constructor reuses the values read from the file.
        this.fCreatedDate = getDate();
        this.fCreatedBy = System.getProperties().getProperty("user.name");

        // Passing null for the description makes generateProjectFile store an empty string; the
        // version is still null here, so the new file gets LATEST_VERSION.
        generateProjectFile(name, null);
        serializeToDisk();
    }

    /**
     * Get the contents of the description field for this project.
     * @return project description.
     */
    String getDesc()
    {
        return fDesc;
    }

    /**
     * Get the project name field for this project.
     * @return project name.
     */
    String getName()
    {
        return fName;
    }

    String getVersion()
    {
        return fVer;
    }

    void generateProjectFile(final String name, final String description) throws ProjectReadWriteException
    {
        try {
            // An empty file is created first so it exists on disk before anything is serialized;
            // any failure here or in building the document becomes WRITE_UNKNOWN.
            if (!fProjectXMLFile.exists()) 
                fProjectXMLFile.createNewFile();
                
            // A new document is built each time, so regenerating discards every section added
            // earlier with the add/save methods.
            fDomDoc = XMLUtils.createDocument("project");
        }
        catch(Exception e)
        {
            throw new ProjectReadWriteException(e.getMessage(), ProjectReadWriteException.IOSTATE.WRITE_UNKNOWN);
        }

        if(fDomDoc != null){
            if(fVer == null){
                fVer = LATEST_VERSION;
            }
            //Get root node and set version attribute
            Element rootNode = fDomDoc.getDocumentElement();
            rootNode.setAttribute("version", fVer);

            fName = name;
            ProjectSerializerUtils.addElementToNode(fDomDoc, fName, "projectname", rootNode);

            //If no description available, set it to empty string
            if(description == null) {
                fDesc = "";
            }
            else {
                fDesc = description;    
            }

            ProjectSerializerUtils.addElementToNode(fDomDoc, fDesc, "projectdesc", rootNode);

            // Only the modified date is refreshed; the creation date and creator are written as
            // they stand in the fields.
            fLastModified = getDate();
            ProjectSerializerUtils.addElementToNode(fDomDoc, fCreatedDate, "datecreated", rootNode);
            ProjectSerializerUtils.addElementToNode(fDomDoc, fLastModified, "datemodified", rootNode);
            ProjectSerializerUtils.addElementToNode(fDomDoc, fCreatedBy, "createdby", rootNode);
        }
    }

    @Override
    public String toString(){
      return ""+fDomDoc.hashCode();
    }

    /**
     * Builds three levels under the root, for example mainNodeName "files", childNodeName "group"
     * and childItemName "file" with two items yield files/group holding two file elements; each
     * call appends new elements rather than reusing existing ones.
     */
    void addNodeWithItems(String mainNodeName, String childNodeName,
        String childItemName, String[] items)
    {
        Element docElm = fDomDoc.getDocumentElement();
        Node mainNode = ProjectSerializerUtils.addElementToNode(fDomDoc, "", mainNodeName, docElm);
        Node childNode = ProjectSerializerUtils.addElementToNode(fDomDoc, "", childNodeName, mainNode);

        if (items != null)
        {
            for (String item : items) {
                // The five-argument helper call differs from the four-argument form used for
                // single values; its extra flag is passed as false for every list item.
                ProjectSerializerUtils.addElementToNode(fDomDoc, item, childItemName, childNode, false);
            }
        }
    }

    /**
     * Same as the three-level form but the items sit directly under the main node.
     */
    void addNodeWithItems(String mainNodeName, String childItemName, String[] items)
    {
        Element docElm = fDomDoc.getDocumentElement();
        Node mainNode = ProjectSerializerUtils.addElementToNode(fDomDoc, "", mainNodeName, docElm);
        if (items != null)
        {
            for (String item: items) {
                ProjectSerializerUtils.addElementToNode(fDomDoc, item, childItemName, mainNode, false);
            }
        }
    }

    void saveItem(String mainNodeName, String childItemName, String item)
    {
        Element docElm = fDomDoc.getDocumentElement();
        // The main node is looked up first so repeated saves into the same section share one
        // container, unlike addNodeWithItems which always appends a new one.
        Node mainNode = ProjectSerializerUtils.getNode(docElm, mainNodeName);
        if(mainNode == null)
            mainNode = ProjectSerializerUtils.addElementToNode(fDomDoc, "", mainNodeName, docElm);
        ProjectSerializerUtils.addElementToNode(fDomDoc, item, childItemName, mainNode);
    }

    void saveNode(String nodeName, Node node)
    {
        Element docElm = fDomDoc.getDocumentElement();
        Node newMainNode = ProjectSerializerUtils.getNode(docElm, nodeName);
        if(newMainNode == null) {
            newMainNode = ProjectSerializerUtils.addElementToNode(fDomDoc, "", nodeName, docElm);
        }
        else
        {
            // An existing section is detached and a new empty one appended, so the replacement
            // ends up as the root's last child instead of keeping its old position.
            newMainNode.getParentNode().removeChild(newMainNode);
            newMainNode = ProjectSerializerUtils.addElementToNode(fDomDoc, "", nodeName, docElm);
        }
        // The appended node must belong to fDomDoc, otherwise the DOM rejects it with a
        // wrong-document error.
        newMainNode.appendChild(node);
    }

    /**
     * Returns null when either element is absent or the lookup throws; exceptions are printed, not
     * passed on.
     */
    Node readNode(String mainNodeName, String childItemName)
    {
        Element childNode = null;

        try
        {
            Element docElm = fDomDoc.getDocumentElement();
            Element mainNode = ProjectSerializerUtils.getNode(docElm, mainNodeName);

            if (mainNode != null)
            {
                childNode = ProjectSerializerUtils.getNode(mainNode, childItemName);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return childNode;
    }

    /**
     * Returns the first value from readItems, or null when that result is null or empty.
     */
    String readItem(String mainNodeName, String childItemName)
    {
        String item = null;
        String[] items = readItems(mainNodeName, childItemName);

        if (items != null && items.length > 0)
        {
            item = items[0];
        }

        return item;
    }

    String[] readItems(String mainNodeName, String childItemName)
    {
        String[] items = null;

        try
        {
            Element docElm = fDomDoc.getDocumentElement();
            Element mainNode = ProjectSerializerUtils.getNode(docElm, mainNodeName);
            // The main node may be null here; whatever the helper does with that, an exception is
            // printed and the method returns null.
            items = ProjectSerializerUtils.getItemsFromDomNode(mainNode, childItemName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Reads the project file into a DOM.
     *
     * @throws ProjectReadWriteException
     */
    private void readProjectDom() throws ProjectReadWriteException{

        FileInputStream isDomFile = null;
        try{
            // The factory turns off external entities, external DTD loading and entity expansion
            // before the builder is created; the builder is then cached in fDocBuilder.
            if(fDocBuilder == null){
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities or DTDs from project files
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbFactory.setExpandEntityReferences(false);
                fDocBuilder = dbFactory.newDocumentBuilder();
            }
            try{
                isDomFile = new FileInputStream(fProjectXMLFile);
                fDomDoc = fDocBuilder.parse(isDomFile);
            }
            catch(SAXParseException spe){
                // The DOM is cleared before rethrowing so no half-parsed or stale document stays
                // in place after a failed read.
                fDomDoc = null;
                throw new ProjectReadWriteException(spe.getMessage(), ProjectReadWriteException.IOSTATE.READ_SAX_PARSE);
            }
            catch(FileNotFoundException fnfe){
                fDomDoc = null;
                throw new ProjectReadWriteException(fnfe.getMessage(), ProjectReadWriteException.IOSTATE.READ_FILE_NOT_FOUND);
            }
        }
        catch (ProjectReadWriteException e)
        {
            // Rethrown as-is so the specific parse or not-found state set above is not replaced by
            // READ_UNKNOWN in the general handler below.
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new ProjectReadWriteException(e.getMessage(), ProjectReadWriteException.IOSTATE.READ_UNKNOWN);
        }
    }

    /**
     * This reads the project file into an internal data structure (a Dom tree).
     *
     * @throws ProjectReadWriteException
     */
    private void readProjectFile() throws ProjectReadWriteException {

        readProjectDom();

        //get version attribute
        this.fVer = fDomDoc.getDocumentElement().getAttribute("version");

        fName = ProjectSerializerUtils.getItemFromDomNode(fDomDoc.getDocumentElement(), "projectname");
        fCreatedBy = ProjectSerializerUtils.getItemFromDomNode(fDomDoc.getDocumentElement(), "createdby");
        fCreatedDate = ProjectSerializerUtils.getItemFromDomNode(fDomDoc.getDocumentElement(), "datecreated");
        fLastModified = ProjectSerializerUtils.getItemFromDomNode(fDomDoc.getDocumentElement(), "datemodified");
        fDesc = ProjectSerializerUtils.getItemFromDomNode(fDomDoc.getDocumentElement(), "projectdesc");
    }

    /**
     * Write out the DOM tree to the project file
     *
     * @throws ProjectReadWriteException
     */
    void serializeToDisk() throws ProjectReadWriteException {
        OutputStreamWriter opw = null;

        try {
            // Opening the stream truncates the existing file, so a failure mid-write leaves it
            // incomplete, which is why the handler below deletes it.
            FileOutputStream fos = new FileOutputStream(fProjectXMLFile);
            opw = new OutputStreamWriter(fos, ENCODING);
            XMLUtils.serializeXML(fDomDoc, opw, ENCODING);
            opw.close();
        } catch (Exception e)
        {
            try{
                // The writer is closed before deleting the file; if closing itself fails, that
                // error is thrown instead and the partial file is left in place.
                if(opw != null) opw.close();
            }
            catch(Exception ce)
            {
                ce.printStackTrace();
                throw new ProjectReadWriteException(ce.getMessage(), ProjectReadWriteException.IOSTATE.WRITE_UNKNOWN);
            }
            // A failed write removes the project file entirely rather than leaving a truncated
            // one, and the original error is reported as WRITE_UNKNOWN.
            if(fProjectXMLFile.exists()) {
                fProjectXMLFile.delete();
            }
            throw new ProjectReadWriteException(e.getMessage(), ProjectReadWriteException.IOSTATE.WRITE_UNKNOWN);
        }
    }

    //Current date and time in the default locale's medium format
    private String getDate(){
        long dateCode = System.currentTimeMillis();

        Date date = new Date(dateCode);
        Locale thisCountry = Locale.getDefault();
        // Date and time are formatted separately in medium style and joined by a space, so the
        // text depends on the default locale and is not meant to be parsed back.
        DateFormat formatterDate = DateFormat.getDateInstance(DateFormat.MEDIUM, thisCountry);
        String formattedDate = formatterDate.format(date);
        DateFormat formatterTime = DateFormat.getTimeInstance(DateFormat.MEDIUM, thisCountry);
        String formattedTime = formatterTime.format(date);

        return formattedDate + " " + formattedTime;
    }

    /**
     * Returns the live document, not a copy, so edits through it affect what serializeToDisk
     * writes.
     */
    Document getDomDoc(){
        return fDomDoc;
    }
}
