/*
 * Identifies one cell of a named variable by row, column and sheet. A null sheet is stored as "",
 * so ("x", 2, 3, null) gives the key "x(2,3,)".
 */
package com.mathworks.mde.dataimport;

class ValueSpecification {
  private String fVariableName;
  private int fRow;
  private int fColumn;
  private String fSheetName = null;
  
  // AML Data Import Wizard
  ValueSpecification(String variableName, int row, int column, String SheetName) {
    fVariableName = variableName;
    fRow = row;
    fColumn = column;
    fSheetName = SheetName == null ? "" : SheetName;
  }

  String getVariableName() {
    return fVariableName;
  }

  int getRow() {
    return fRow;
  }

  int getColumn() {
    return fColumn;
  }

  String getSheetName() {
    return fSheetName;
  }
  
  /**
   * The key joins the name, row, column and sheet, so specifications with equal fields give equal
   * keys.
   */
  String getHashtableKey() {
    return getVariableName() + "(" + getRow() + "," + getColumn() + "," + getSheetName() + ")";
  }
}
