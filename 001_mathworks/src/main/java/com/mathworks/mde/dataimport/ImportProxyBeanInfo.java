/*
 * Tells JavaBeans introspection which event sets ImportProxy exposes by naming, for each set, its
 * listener interface, the callback to invoke, and the add and remove methods to register through.
 * The three variable-list sets (list, delimiter and preview) share one listener interface and one
 * pair of registration methods. So do the two completion sets (finish and cancel). Registering one
 * listener therefore subscribes it to every set in its group. If introspection fails, the default
 * BeanInfo behaviour is used instead.
 */
package com.mathworks.mde.dataimport;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.SimpleBeanInfo;

public class ImportProxyBeanInfo extends SimpleBeanInfo {

    /**
     * All descriptors are built against this class, so each add, remove and callback name below
     * must exist on ImportProxy with a matching signature, or the constructor throws
     * IntrospectionException.
     */
    private static final Class BEAN_CLASS = ImportProxy.class;

    private static final String DISPLAY_NAME = "ImportProxy";

    // ***** listener registration *****

    /**
     * Describes the listeners for this bean
     */
    public EventSetDescriptor[] getEventSetDescriptors() {
        try {
            // The event set name is passed explicitly, and the string array lists only one
            // listener method, so each set maps to a single callback of its interface.
            EventSetDescriptor filePreview =
                    new EventSetDescriptor(BEAN_CLASS,
                                           "filePreview",
                                           FilePreviewListener.class,
                                           new String[]{"filePreviewEvent"},
                                           "addFilePreviewListener",
                                           "removeFilePreviewListener");
            EventSetDescriptor multimedia =
                    new EventSetDescriptor(BEAN_CLASS,
                                           "multimedia",
                                           MultimediaListener.class,
                                           new String[]{"multimediaEvent"},
                                           "addMultimediaListener",
                                           "removeMultimediaListener");
            EventSetDescriptor variableList =
                    new EventSetDescriptor(BEAN_CLASS,
                                           "variableList",
                                           VariableListListener.class,
                                           new String[]{"variableListEvent"},
                                           "addVariableListListener",
                                           "removeVariableListListener");
            // Reuses the listener interface and registration methods of the variableList set; only
            // the event set name and the callback differ.
            EventSetDescriptor variableDelimList =
                    new EventSetDescriptor(BEAN_CLASS,
                                           "variableListDelimiter",
                                           VariableListListener.class,
                                           new String[]{"variableListDelimiterEvent"},
                                           "addVariableListListener",
                                           "removeVariableListListener");
            EventSetDescriptor variablePreview =
                    new EventSetDescriptor(BEAN_CLASS,
                                           "variablePreview",
                                           VariableListListener.class,
                                           new String[]{"variablePreviewEvent"},
                                           "addVariableListListener",
                                           "removeVariableListListener");
            EventSetDescriptor finish =
                    new EventSetDescriptor(BEAN_CLASS,
                                           "finish",
                                           ImportCompletionListener.class,
                                           new String[]{"finishEvent"},
                                           "addImportCompletionListener",
                                           "removeImportCompletionListener");
            EventSetDescriptor cancel =
                    new EventSetDescriptor(BEAN_CLASS,
                                           "cancel",
                                           ImportCompletionListener.class,
                                           new String[]{"cancelEvent"},
                                           "addImportCompletionListener",
                                           "removeImportCompletionListener");
            // The returned order differs from the order of construction: variablePreview comes
            // before variableDelimList.
            return new EventSetDescriptor[]{filePreview,
                                            multimedia,
                                            variableList,
                                            variablePreview,
                                            variableDelimList,
                                            finish,
                                            cancel};
        } catch (IntrospectionException e) {
            System.out.println(e);
            // SimpleBeanInfo returns null here, which tells the Introspector to find event sets by
            // reflection instead, so a failure degrades to default discovery rather than
            // propagating.
            return super.getEventSetDescriptors();
        }
    }
}
