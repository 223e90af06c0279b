/*
 * Shows, as a label, a name and icon for whatever objects are selected for inspection. A request
 * moves from any thread onto the MATLAB thread, where the text and icon are worked out, and then
 * onto the Swing event thread, where the label is changed. The name comes from a bean method when
 * one exists, else from bean info or the class name. For several UDD types a property is added in
 * parentheses. Icons come from one static table that the constructor must fill before any lookup.
 */
package com.mathworks.mde.inspector;

import com.mathworks.common.icons.ControlIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.inspector.InspectorUIResources;
import com.mathworks.mlwidgets.inspector.PropertyViewUtils;
import com.mathworks.mwswing.MJLabel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 *  This class displays the name and icon of a bean selected for inspection.
 */

public class SelectedBeanDisplay extends MJLabel {
   /**
    * Read once when the class loads; getBeanName_MatlabThread also returns this text when reading
    * a uicontrol or uipanel property fails.
    */
   private static final String NO_OBJECTS = PropertyViewUtils.getResource("status.NoObjects"); //$NON-NLS-1$
   
   // ui object types
   private static final int  UIC_PUSHB = 0;
   private static final int  UIC_SLIDER = 1;
   private static final int  UIC_RADIOB = 2;
   private static final int  UIC_CHECKB = 3;
   private static final int  UIC_EDIT = 4;
   private static final int  UIC_STATIC = 5;
   private static final int  UIC_FRAME = 6;
   private static final int  UIC_POPUP = 7;
   private static final int  UIC_LISTB = 8;
   private static final int  UIC_TOGGLEB = 9;
   private static final int  UIC_CONTAINER = 10;
   private static final int  UIC_PANEL = 11;
   private static final int  UIC_BUTTONGROUP = 12;
   private static final int  UNKNOWN = 13;
   private static final int  MULTIPLE = 14;
   private static final int  NUM_ICONS =  15;
   /**
    * Static and shared by every instance; it stays null until initIcons runs in the first
    * constructor.
    */
   private static Icon sIcons[];
   
   /**
    * The toolbar only supplies the base font, so it must be non-null.
    */
   public SelectedBeanDisplay(JComponent toolbar) {
      initIcons(); 
      setLayout(new FlowLayout());
      setText(NO_OBJECTS);
      setIcon(null);
      setName("ObjectLabel"); //$NON-NLS-1$
      setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
      // Keeps the toolbar's font face but uses the menu bar font size.
      setFont(toolbar.getFont().deriveFont((float) InspectorUIResources.getMenuBarFontSize()));
   }

 /**
  * May be called from any thread. It passes the objects
  * to the MATLAB thread method, which then calls the EDT
  * method to handle the GUI update.
  */
   void updateNameAndLabel_AnyThread(final Object[] objects) {
      Matlab.whenMatlabReady(new Runnable() {
         public void run() {
            updateNameAndLabel_MatlabThread(objects);
         }
      });
   }

 /**
  * Figures out which name and icon to use, and then hands
  * off to the EDT thread method.
  */
   void updateNameAndLabel_MatlabThread(Object[] objects) {
      // The check only runs when assertions are enabled.
      assert NativeMatlab.nativeIsMatlabThread();
      String name = null;
      Icon icon = null;
      // With null or empty input the text is the no-objects text and there is no icon. A single
      // null element gives the null text and no icon. A single object gives its own name and icon.
      // Two or more objects give the multiple-objects text and the MULTIPLE icon.
      if(objects != null && objects.length > 0) {
         if(objects.length == 1) {
            if(objects[0] == null) {
               name = PropertyViewUtils.getResource("status.Null"); //$NON-NLS-1$
               icon = null;
            } else {
               name = getBeanName_MatlabThread(objects[0]);           
               icon = getIcon_MatlabThread(objects[0]); 
            }
         }
         else {
            name = PropertyViewUtils.getResource("status.MultipleObjects"); //$NON-NLS-1$ 
            icon = sIcons[MULTIPLE];
         }
      } 
      else {
         name = PropertyViewUtils.getResource("status.NoObjects"); //$NON-NLS-1$ 
         icon = null; 
      }
      
      // Final copies so the anonymous Runnable can capture them.
      final String finalName = name;
      final Icon finalIcon = icon;
      
      // Swing components must be changed on the event thread, so the result is queued there.
      SwingUtilities.invokeLater(new Runnable(){
         public void run() {
            updateNameAndIconMenuBar_EventThread(finalName, finalIcon);
         }
      });
   }

 /**
  * This method performs the necessary GUI update. It must
  * be called from the Swing EDT.
  */
   private void updateNameAndIconMenuBar_EventThread(String name, Icon icon) {
      assert SwingUtilities.isEventDispatchThread();
      // A null icon clears any icon shown before, but a null name keeps the old text.
      setIcon(icon); 
      if(name != null) {
         setText(name);
      }
   }
   
 /**
  * Shortcut to get the property value we need.
  */
   private static Object getPropertyValue(UDDObject obj, String prop) {
      // Returns null when reading the property, or casting it to String, throws a runtime
      // exception, so callers get a bare name instead of an error.
      String name_prop = null;
      try {
         name_prop = (String) obj.getPropertyValue(prop);
      }
      catch(RuntimeException e) {
      }
      return name_prop;
   }
   
   /**
    * Uses the same text choice as updateNameAndLabel_MatlabThread, but with no icon and no
    * hand-off to the event thread, and returns the result to the caller.
    */
   public static String getLabel_MatlabThread(Object[] objects) {
      String name = null;
      if(objects != null && objects.length > 0) {
         if(objects.length == 1) {
            if(objects[0] == null) {
               name = PropertyViewUtils.getResource("status.Null"); //$NON-NLS-1$
            } else {
               name = getBeanName_MatlabThread(objects[0]);                
            } 
         }
         else {
            name = PropertyViewUtils.getResource("status.MultipleObjects"); //$NON-NLS-1$ 
         }
      } 
      else {
         name = PropertyViewUtils.getResource("status.NoObjects"); //$NON-NLS-1$
      }
      return name;
   }
   
   /**
    * The name comes from the first method named getInspectorToolbarObjectName, else from the bean
    * info display name, else from the simple class name. A tag taken from the component or UDD
    * properties is appended in parentheses when it is non-empty.
    */
   public static String getBeanName_MatlabThread(Object selectedBean) {
      BeanInfo beanInfo = null;
      String name = null, tag = null;
      
      assert NativeMatlab.nativeIsMatlabThread();

      try {
         beanInfo = Introspector.getBeanInfo(selectedBean.getClass());
      }
      catch(Exception e) {
         // Leave beanInfo null.
      }
      if(beanInfo != null) {
         MethodDescriptor methods[] = beanInfo.getMethodDescriptors();      
         for(int i = 0; i < methods.length; ++i) {
            // Matches by name only; the first match is called with no arguments, and if that call
            // throws, name stays null.
            if(methods[i].getMethod().getName().equals("getInspectorToolbarObjectName")) {  //$NON-NLS-1$
               Method method = methods[i].getMethod();
               Object args[] = new Object[0];
               try {
                  name = (String) method.invoke(selectedBean, args);
               }
               catch(Exception e) {
                  // Leave name null.
               }
               // Stops after the first match even when its call failed, leaving the display-name
               // fallback below.
               break;
            }
         }
      
         if(name == null ) {
            name = beanInfo.getBeanDescriptor().getDisplayName();
         }
      }
      else {
         // For example, "a.b.Widget" gives "Widget"; a name with no dot gives -1 + 1 = 0, so the
         // whole name is kept.
         String className = selectedBean.getClass().getName();
         name = className.substring(className.lastIndexOf('.')+1); 
      }

      // Try to get the name so we can display it (if it exists).

      if (selectedBean instanceof Component ) {
         // For AWT components, the component name serves as the tag.
         tag = ((Component) selectedBean).getName();
      } else if(selectedBean instanceof UDDObject) {
         UDDObject bean = (UDDObject)selectedBean;
         // The branches test the name resolved above, so a bean whose custom name method returns
         // other text skips them all.
         if(name.equals("uicontrol")) { //$NON-NLS-1$
            String[] strings = null;        
            String strVal = "";   //$NON-NLS-1$
            
            // get the String property first, then the Tag
            try {
               strings = (String[]) bean.getPropertyValue("String"); //$NON-NLS-1$
            }
            catch(RuntimeException e) {
               // A failed read makes the whole result the no-objects text, not the bean name.
               return NO_OBJECTS;
            }
            // Only the first string is shown; a null or empty array leaves it empty.
            if(strings != null && strings.length > 0) {
               strVal = (strings[0]);
            }
            try {
               // With Tag "ok" and String {"OK"}, tag is ok "OK" and the final result is uicontrol
               // (ok "OK"); an empty Tag and empty string still give a non-empty tag made of a
               // space and two quotes.
               tag = ((String) bean.getPropertyValue("Tag")) + " \"" + strVal + "\""; //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch(RuntimeException e) {
               return NO_OBJECTS;
            }
         } 
         else if(name.equals("uipanel") || name.equals("uitools.uibuttongroup")) { //$NON-NLS-1$ //$NON-NLS-2$
            String[] strings = null; 
            String strVal = "";   //$NON-NLS-1$
            
            // get the Title property first, then the Tag
            try {
               strings = (String[]) bean.getPropertyValue("Title"); //$NON-NLS-1$
            }
            catch(RuntimeException e) {
               return NO_OBJECTS;
            }
            if(strings != null && strings.length > 0) {
               strVal =  strings[0];
            }
            try {
               tag = ((String) bean.getPropertyValue("Tag")) + " \"" + strVal + "\""; //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch(RuntimeException e) {
               // Unlike the uicontrol case, a failed Tag read keeps the name and puts the
               // no-objects text inside the parentheses.
               tag = NO_OBJECTS;
            }
         } 
         else if(name.equals("uicontainer")) { //$NON-NLS-1$
            // Goes through the helper, so a failed read only leaves tag null and the bare name is
            // returned.
            tag = (String)getPropertyValue(bean, "Tag"); //$NON-NLS-1$
         }
         else if(name.equals("uimenu")) { //$NON-NLS-1$
            tag = (String) getPropertyValue(bean, "Label"); //$NON-NLS-1$
         }
         else if(name.equals("uicontextmenu")) { //$NON-NLS-1$
            tag = (String) getPropertyValue(bean, "Tag"); //$NON-NLS-1$
         } 
         else if(name.equals("axes")) { //$NON-NLS-1$
            tag = (String) getPropertyValue(bean, "Tag"); //$NON-NLS-1$
         } 
         else if(name.equals("figure")) { //$NON-NLS-1$
            tag = (String) getPropertyValue(bean, "Name"); //$NON-NLS-1$
         }
         else if(name.equals("uitoolbar")) {//$NON-NLS-1$
            // Reads without the helper, so a runtime exception here leaves this method.
            tag = (String)bean.getPropertyValue("Tag"); //$NON-NLS-1$
         }
         else if(name.equals("uipushtool") || name.equals("uitoggletool")) { //$NON-NLS-1$ //$NON-NLS-2$
            tag = (String)bean.getPropertyValue("Tag") + " \"" + (String)bean.getPropertyValue("TooltipString") + "\""; //$NON-NLS-1$ //$NON-NLS-2$
         }
      }

      // A null or empty tag gives the name alone.
      if(tag != null && tag.length() > 0) {
         return name + " (" + tag + ")"; //$NON-NLS-1$ //$NON-NLS-2$
      }
      else {
         return name;
      }
   }

   /**
    * Tries a fixed icon for known UDD types first, then the bean info's 16x16 color icon, then the
    * UNKNOWN icon.
    */
   private Icon getIcon_MatlabThread(Object selectedBean) {
      BeanInfo beanInfo = null;
      Icon icon = null;

      try {
         beanInfo = Introspector.getBeanInfo(selectedBean.getClass());
      }
      catch(Exception e) {
         // Leave beanInfo null.
      }      
      
      // Without bean info both lookups are skipped and the UNKNOWN icon is used.
      if(beanInfo != null) {
         // if "selectedBean" is an UDD object (as opposed to a Java object), its style or class name is used to obtain its icon.
         if(selectedBean instanceof UDDObject) {
            UDDObject bean = (UDDObject)selectedBean;
            
            String name = beanInfo.getBeanDescriptor().getDisplayName();
            if(name.equals("uicontrol")) {   //$NON-NLS-1$
               // get and set static icon for uicontrols
               int style;
               try {
                  // A missing or null Style, or a value outside 0 to 14, throws a runtime
                  // exception that is caught here, so icon stays null and the bean info icon is
                  // tried next.
                  style = (Integer)bean.getPropertyValue("Style"); //$NON-NLS-1$
                  icon = sIcons[style];
               }
               catch(RuntimeException e) {
               }
            } else if(name.equals("uipanel")) { //$NON-NLS-1$
               icon = sIcons[UIC_PANEL];
            } else if( name.equals("uitools.uibuttongroup")) { //$NON-NLS-1$
               icon = sIcons[UIC_BUTTONGROUP];
            } else if(name.equals("uicontainer")) { //$NON-NLS-1$
               icon = sIcons[UIC_CONTAINER];
            }
         }
         if(icon == null) {   
            // get the icon for Java and MCOS objects
            Image image = beanInfo.getIcon(BeanInfo.ICON_COLOR_16x16);
            if(image != null) {
               icon = new ImageIcon(image);
            }
         }
      }
      if(icon == null) {
         icon = sIcons[UNKNOWN];
      }

      assert icon != null;
      return icon;
   }

   private Icon makeIcon ( String name ) {
      ImageIcon icon = null;
      // The name is resolved relative to this class's package unless it starts with a slash; a
      // missing resource leaves the icon null.
      URL url = getClass().getResource(name);
      if (url != null) {
         icon = new ImageIcon(url);
      }
      assert icon != null;
      return icon;
   }

   // Fills the shared icon table once; called from the constructor.
   public void initIcons() {
      // Later instances find the table already built and reuse it.
      if (sIcons == null) {
         sIcons = new Icon[NUM_ICONS];
         
         sIcons[UNKNOWN] = ControlIcon.UNKNOWN.getIcon();
         sIcons[MULTIPLE] = ControlIcon.MULTIPLE_CONTROLS.getIcon();
         
         sIcons[UIC_PUSHB] = ControlIcon.PUSHBUTTON.getIcon();
         sIcons[UIC_SLIDER] = ControlIcon.SCROLLBAR.getIcon();
         sIcons[UIC_RADIOB] = ControlIcon.RADIOBUTTON.getIcon();
         sIcons[UIC_CHECKB] = ControlIcon.CHECKBOX.getIcon();
         sIcons[UIC_EDIT] = ControlIcon.TEXTEDIT.getIcon();
         sIcons[UIC_STATIC] = ControlIcon.LABEL.getIcon();
         sIcons[UIC_FRAME] = ControlIcon.FRAME.getIcon();
         sIcons[UIC_POPUP] = ControlIcon.COMBOBOX.getIcon();
         sIcons[UIC_LISTB] = ControlIcon.LISTBOX.getIcon();
         sIcons[UIC_TOGGLEB] = ControlIcon.TOGGLEBUTTON.getIcon();
         sIcons[UIC_CONTAINER] = ControlIcon.CONTAINER.getIcon();
         sIcons[UIC_PANEL] = ControlIcon.PANEL.getIcon();
         sIcons[UIC_BUTTONGROUP] = ControlIcon.BUTTONGROUP.getIcon();
      }
   }
}
