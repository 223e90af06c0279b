/*
 * Defines the fixed set of command window prompts as shared constants, each holding its display
 * text, an optional icon, and whether it turns into a restart message after a fault. setEmergency
 * flips one static flag that toString reads on every call, so prompts already in use change their
 * text at once. stripPrompts uses getAllPromptStrings to remove one leading prompt from each line
 * of a text while keeping that text's own line terminators.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.util.StringUtils;

import javax.swing.Icon;

public class Prompt {
    static final Prompt DEFAULT_PROMPT = new Prompt(">> ", null, true); // NON-NLS1
    public static final Prompt KEYBOARD_PROMPT = new Prompt("K>> ", null, false); // NON-NLS1
    static final Prompt INCOMPLETE_BLOCK_PROMPT = new Prompt(null, false);
    static final Prompt INPUT_PROMPT = new Prompt(null, false);
    public static final Prompt NULL_PROMPT = new Prompt(null, false);
    static final Prompt PAUSE_PROMPT = new Prompt(null, false);
    static final Prompt TYPEAHEAD_PROMPT = new Prompt( "\n", false ); // NON-NLS
    static final Prompt MORE_PROMPT = new Prompt( "--more--", false ); // NON-NLS1
    public static final Prompt SIMULINK_IN_EDITOR_DEBUG_PROMPT = new Prompt( "sldebug>> ", false ); // NON-NLS1
    public static final Prompt SIMEVENTS_DEBUG_PROMPT = new Prompt( "sedebug>> ", false ); // NON-NLS1
    public static final Prompt SF_EML_DEBUG_PROMPT = new Prompt( "debug>> ", false ); // NON-NLS1
    public static final Prompt PACKAGE_PROMPT = new Prompt( "pkg>> ", false ); // NON-NLS

    private final String fPromptStr;
    private final Icon fIcon;
    private final boolean fChangePrompt;

    private static final String FAULT_STRING = "[Please exit and restart MATLAB]>> ";
    /**
     * Shared by every instance; of the constants here only DEFAULT_PROMPT passes changePrompt as
     * true, so only it turns into FAULT_STRING.
     */
    private static boolean sIsAfterFault = false; // once the fault occurs, until we exit MATLAB, all normal prompts become the fault prompt.

    private Prompt(final String s, final boolean changePrompt) {
        this(s, null, changePrompt);
    }

    /**
     * A null string becomes empty when there is no icon and three spaces when there is one; every
     * constant here passes no icon, so null-text prompts such as INPUT_PROMPT show nothing.
     */
    private Prompt(String s, final Icon icon, final boolean changePrompt) {
        if (s == null && icon == null)
            s = new String();
        else
            if (s == null)
                s = "   ";
        fPromptStr = s;
        fIcon      = icon;
        fChangePrompt = changePrompt;
    }

    /**
     * Array order matters: removePromptFromString strips the first entry a line starts with, so
     * ">> " is tried before "K>> ".
     */
    public static String[] getAllPromptStrings() {
        return new String[] { DEFAULT_PROMPT.fPromptStr,
               KEYBOARD_PROMPT.fPromptStr,
               SIMEVENTS_DEBUG_PROMPT.fPromptStr,
               SF_EML_DEBUG_PROMPT.fPromptStr,
               PACKAGE_PROMPT.fPromptStr,
               FAULT_STRING};

    }

    public static Prompt getBasePrompt() {
        return DEFAULT_PROMPT;
    }

    public static void setEmergency(){
        sIsAfterFault = true;
    }

    private static void resetEmergency(){
        sIsAfterFault = false;
    }

    /**
     * Compares by identity, so only these shared instances count, never a different Prompt with
     * the same text.
     */
    static boolean isCommandPrompt(Prompt p){
        return ( p == Prompt.DEFAULT_PROMPT
                || p == Prompt.INPUT_PROMPT
                || p == Prompt.KEYBOARD_PROMPT
                || p == Prompt.INCOMPLETE_BLOCK_PROMPT);
    }

    /**
     * Measured from toString, so after setEmergency the default prompt reports the fault text's
     * length instead of 3.
     */
    public int length() {
        return toString().length();
    }

    /**
    * Removes a leading prompt from each line of the given text.
    */
   public static String stripPrompts( final String orig )
   {
       if( orig == null ){
           return null;
       }
       String[] allPrompts = Prompt.getAllPromptStrings();

       // We have to search at every EOL to see if there are any prompts in the string.
       int promptFoundAt = -1;
       // Only the first hit matters; if no prompt appears anywhere in the text, it is returned
       // unchanged without being split into lines.
       for (String allPrompt : allPrompts) {
           if (promptFoundAt == -1) {
               promptFoundAt = orig.indexOf(allPrompt);
           }
       }
       if( promptFoundAt != -1 )
       {
           StringBuffer sb = new StringBuffer( orig.length() );
           // findPattern gives the start and end of the next terminator; the loop treats a start
           // of -1 as no further terminator.
           int[] pattern = StringUtils.findPattern( "\\r\\n|\\n|\\r", 0, orig ); // NON-NLS
           int currentLineStart = 0;
           int currentLineLimit = pattern[ 0 ];

           while(currentLineLimit != -1 )
           {
               // The line without its prompt is appended, then the terminator exactly as found, so
               // "\r\n" stays "\r\n"; for example ">> a\r\nK>> b" becomes "a\r\nb".
               sb.append( removePromptFromString( allPrompts, orig.substring( currentLineStart, currentLineLimit) ) ).append( orig.substring( pattern[ 0 ], pattern[ 1 ] ) );
               currentLineStart = pattern[ 1 ];
               if( orig.length() >= pattern[ 1 ] ){
                   pattern = StringUtils.findPattern( "\\r\\n|\\n|\\r", pattern[ 1 ], orig );
                   currentLineLimit = pattern[ 0 ];
               }
               else{
                   currentLineLimit = -1;
               }
           }
           // Text after the last terminator forms a final line; a text ending in a terminator has
           // no such line.
           if( currentLineStart != orig.length() ){
               sb.append( removePromptFromString( allPrompts, orig.substring( currentLineStart, orig.length() ) ) );
           }
           return sb.toString();
       }
       return orig;
   }

   /**
    * Removes the first matching prompt from the start of the line.
    */
   private static String removePromptFromString( final String[] _allPrompts, String line )
   {

       for (String aAllPrompts : _allPrompts) {
           if (line.startsWith(aAllPrompts)) {
               // For example ">> >> x" becomes ">> x".
               line = line.substring(aAllPrompts.length());
               break;

               // Only one leading prompt is removed from a line.
           }
       }
       return line;
   }

    public String toString() {
        if( fChangePrompt && sIsAfterFault ){
            return FAULT_STRING;
        } else {
            return fPromptStr;
        }
    }

    public Icon toIcon() {
        return fIcon;
    }
}
