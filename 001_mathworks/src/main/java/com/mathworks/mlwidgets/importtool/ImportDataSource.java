package com.mathworks.mlwidgets.importtool;

import javax.swing.JComponent;

/**
 * ImportDataSource defs the methods that must be implemented
 * by any class that will be used to get/handle import data.
 *
 */
public interface ImportDataSource {
    
    
    /**
     * enables the elements needed to import the data
     * @param b the boolean that says you want to enable or disable    
     */
    public void setEnabled(boolean b);
  
    /**
     *  @return the component that allows import to occur
     */
    public JComponent getImportingComponent();
}
