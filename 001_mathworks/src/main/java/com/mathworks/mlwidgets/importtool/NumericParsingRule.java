/*
 * Marks a column for parsing as numbers: textscan format %f, a numeric-array target, support for
 * every target type except string arrays, and no generated code of its own. The decimal separator
 * defaults to "." and is the only state that clone copies.
 */
package com.mathworks.mlwidgets.importtool;

import java.util.List;

public class NumericParsingRule extends ParseRule {

  private String fDecimalSeparator;
  
  public NumericParsingRule() {
      super();
      // The separator stays "." until setDecimalSeparator changes it; each new instance gets the
      // ID "datatypes.number".
      fDecimalSeparator = ".";
      setID("datatypes.number");
  }
  public String getDecimalSeparator() {
    return fDecimalSeparator;
  }
  
  public void setDecimalSeparator( String decimalSeparator )
  {
	  fDecimalSeparator = decimalSeparator;
  }
  
  public SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType getColumnTargetType() {
      return SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType.NUMERIC_ARRAY;
  }
  
  @Override
  public boolean isSupportedByTargetType(ImportClient.TargetType targetType) {
      // Every target type except STRINGARRAY is accepted.
      return targetType != ImportClient.TargetType.STRINGARRAY;
  }
  
  public Object clone()
  {
	  // Builds a fresh rule, which sets its own default ID, and then copies only the separator.
	  NumericParsingRule cloned = new NumericParsingRule();
	  cloned.setDecimalSeparator( getDecimalSeparator() );
	  
	  return cloned;
  }
  
  public String getSummaryComment() {
      return "";
  }

  @Override
  public void generateMatlabCode(List<WorksheetRule> rules,  GeneratedCode code) {
      // Nothing to do
  }
  
  @Override
  public String getApplyFcn() {
      return "internal.matlab.importtool.TextFileImporter.parseStringFcn";
  }

    @Override
    public String getTextscanFormat() {
      return "%f";
    }
  
}
