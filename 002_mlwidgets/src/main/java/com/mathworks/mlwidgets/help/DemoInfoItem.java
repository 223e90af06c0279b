package com.mathworks.mlwidgets.help;

/**
 * This interface allows the display of DemoTreeItems in the demos navigator tree.
 */
public interface DemoInfoItem
{
    /**
     * Get the type of demo 
     */
    public String getType(); 

    /**
     * Get the filename of the demo
     */
    public String getFilename(); 

    /**
     * Get the (optionally localized) filename of the demo
     */
    public String getFilename(String locale); 

    /**
     * Get the filename of the xml that defined the demo
     */
    public String getXmlFilename();

   /** 
    * Get the source name of the demo
    */
    public String getSource();

    /**
     * Get the callback of the demo
     */
    public String getCallback();

   /** 
    * Get the text description of the demo
    */
    public String getTextDescription();

   /** 
    * Get the label of the demo
    */
    public String getLabel();

   /** 
    * Get the product of the demo
    */
    public String getProduct();

   /** 
    * Get the type of the product associated with the demo, e.g. Toolbox, Blockset
    */
    public String getProductType();
}
