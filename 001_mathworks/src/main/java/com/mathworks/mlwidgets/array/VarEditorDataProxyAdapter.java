/*
 * Provides empty defaults for four VarEditorDataProxy editing methods, so a subclass overrides
 * only the ones it supports. It also has static helpers that build MATLAB command text. One runs
 * an eval string as an undoable step on a variable. Another turns zero-based intervals into a
 * one-based matrix literal. The last quotes column names for a sort command.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;

import java.util.List;

public abstract class VarEditorDataProxyAdapter implements VarEditorDataProxy
{
    @Override
    public void setMetadata( WorkspaceVariable var, int index, String field,
                             String value, WorkspaceUndoManager undoManager )
    {
    }

    @Override
    public void createNewVariable( WorkspaceVariable var, INewVariableProvider.CreationParams params,
                                   List<int[]> rows, List<int[]> cols, WorkspaceUndoManager undoManager )
    {

    }

    @Override
    public void renameRow( WorkspaceVariable variable, int index, String name,
                           WorkspaceUndoManager undoManager )
            {
            }

    @Override
    public void clearRegion( WorkspaceVariable var, List<int[]> rows, List<int[]> cols,
                             WorkspaceUndoManager undoManager )
            {
            }

    protected static void evalMatlabString( WorkspaceVariable var,
                                            String evalString, WorkspaceUndoManager undoManager )
    {
        // The doer is built with the variable's name and a fresh key taken from the undo manager,
        // then run at once on the calling thread instead of being queued.
        new MatlabEvalDoer( var.getVariableName(), evalString, true, true, undoManager,
                            WorkspaceUndoManager.getNewKey( undoManager ) ).run();
    }

    /**
     * Each int[] is a zero-based [start, end] pair, and only its first two elements are read. Both
     * are raised by one because MATLAB indexes from 1. For example, [[0,2],[5,5]] gives
     * "[1,3;6,6]". A null or empty list gives an empty string, not "[]".
     */
    public static String getMatlabIntervalArrayString( List<int[]> intervals )
    {
        String result = "";
        if( intervals != null && !intervals.isEmpty() ) {
            StringBuilder intervalString = new StringBuilder();
            intervalString.append( "[" );
            for( int i = 0; i < intervals.size(); i++ ) {
                int[] currentInterval = intervals.get( i );
                intervalString.append( Integer.toString( currentInterval[ 0 ] + 1 ) ).append( "," ).
                        append( Integer.toString( currentInterval[ 1 ] + 1 ) );
                // A semicolon goes only between rows, so the last interval is not followed by one.
                if( i < ( intervals.size() - 1 ) ) {
                    intervalString.append( ";" );
                }
            }
            intervalString.append( "]" );
            result = intervalString.toString();
        }

        return result;
    }

    protected static String getColumnNamesForSort( String[] columnNames, boolean shouldTransposeSort )
    {
        // The transposed form hands three single quotes to the converter as the delimiter instead
        // of one. The converter escapes each name with that delimiter.
        String charBrackets = shouldTransposeSort ? "\'\'\'" : "\'";
        String result;
        // The array must hold at least one name, because both branches read index 0. One name is
        // returned alone; two or more become a cell literal such as {'a','b'}.
        if( columnNames.length == 1 ) {
            result = ArrayUtils.convertControlCharactersAndSingleQuotes( columnNames[ 0 ], charBrackets );
        }
        else { // multiple columns are passed as a cell array
            String firstCol = ArrayUtils.convertControlCharactersAndSingleQuotes( columnNames[ 0 ], charBrackets );
            StringBuilder cellName = new StringBuilder();
            cellName.append( "{" + firstCol );
            for( int count = 1; count < columnNames.length; count++ ) {
                cellName.append( "," );
                cellName.append( ArrayUtils.convertControlCharactersAndSingleQuotes(
                                         columnNames[ count ], charBrackets ) );
            }
            cellName.append( "}" );
            result = cellName.toString();
        }
        return result;
    }
}
