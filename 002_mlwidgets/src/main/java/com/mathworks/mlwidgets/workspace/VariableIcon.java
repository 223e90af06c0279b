/*
 * Maps a variable's class description string to a labelled icon from one fixed resource folder. It
 * tests the string against an ordered chain of patterns and returns on the first match. The order
 * matters: the sparse suffix is tested first, so "double (sparse)" gets the sparse icon and not
 * the matrix icon.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mwt.table.LabeledImageResource;

public class VariableIcon {
   private static final String RESDIR = "/com/mathworks/mlwidgets/workspace/resources/R13/";
   
   /**
    * className must not be null, because the first endsWith call would throw. Each base type
    * matches either exactly or followed by a space, so "int8" matches but "int80" falls through.
    */
   public static LabeledImageResource getIcon(String label, String className) {
     if(className.endsWith("(sparse)")) {
       return new LabeledImageResource(RESDIR + "sparseicon.gif", label);
     } 
     else if(className.equals("double") || className.startsWith("double ")) {
       return new LabeledImageResource(RESDIR + "matrixicon.gif", label);
     }
     else if (className.equals("char") || className.startsWith("char ")) {
       return new LabeledImageResource(RESDIR + "stringicon.gif", label);
     }
     else if (className.equals("cell") || className.startsWith("cell ")) {
       return new LabeledImageResource(RESDIR + "cellicon.gif", label);
     }
     else if (className.equals("struct") || className.startsWith("struct ")) {
       return new LabeledImageResource(RESDIR + "structicon.gif", label);
     }
     else if (className.indexOf(" object") != -1) {
       return new LabeledImageResource(RESDIR + "objecticon.gif", label);
     }
     else if (className.equals("uint8") || className.startsWith("uint8 ")) {
       return new LabeledImageResource(RESDIR + "matrixicon.gif", label);
     }
     else if (className.equals("uint16") || className.startsWith("uint16 ")) {
       return new LabeledImageResource(RESDIR + "matrixicon.gif", label);
     }
     else if (className.equals("uint32") || className.startsWith("uint32 ")) {
       return new LabeledImageResource(RESDIR + "matrixicon.gif", label);
     }
     else if (className.equals("int8") || className.startsWith("int8 ")) {
       return new LabeledImageResource(RESDIR + "matrixicon.gif", label);
     }
     else if (className.equals("int16") || className.startsWith("int16 ")) {
       return new LabeledImageResource(RESDIR + "matrixicon.gif", label);
     }
     else if (className.equals("int32") || className.startsWith("int32 ")) {
       return new LabeledImageResource(RESDIR + "matrixicon.gif", label);
     }
     else if (className.equals("single") || className.startsWith("single ")) {
       return new LabeledImageResource(RESDIR + "matrixicon.gif", label);
     }
     else {
       // Fallback for anything not matched above: a string with no space, such as "foo", gets the
       // generic Java icon, while "foo bar" gets the matrix icon.
       if (className.indexOf(" ") == -1) 
         return new LabeledImageResource(RESDIR + "genericjavaicon.gif", label);
       else 
         return new LabeledImageResource(RESDIR + "matrixicon.gif", label);
     }
   }
}
