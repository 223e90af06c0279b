/*
 * Presents one M-Lint message to the preferences table: its tag, category, severity, text and
 * help, plus an enabled flag that setEnabled writes back.
 */
package com.mathworks.mlwidgets.text.mcode;

public interface MLintTableRow {

    String getCategoryTag();

    Boolean isEnabled();

    Integer getSeverity();

    String getMessage();

    Boolean hasExtendedHelp();

    String getCategoryName();

    Boolean isChangedFromDefault();

    String getExtendedHelp();

    String getTag();

    void setEnabled(boolean enabled);

    String getURL();

    boolean isCategory();

}
