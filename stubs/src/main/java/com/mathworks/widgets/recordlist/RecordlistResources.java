// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

import java.util.ResourceBundle;

/** The record list's labels (resources/RES_Recordlist.properties). */
public class RecordlistResources
{
    private RecordlistResources()
    {
    }

    public static ResourceBundle getBundle()
    {
        return ResourceBundle.getBundle("com.mathworks.widgets.recordlist.resources.RES_Recordlist");
    }
}
