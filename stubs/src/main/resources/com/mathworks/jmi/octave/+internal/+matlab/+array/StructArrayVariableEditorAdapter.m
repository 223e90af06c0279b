## The struct array editor's engine helper: the column headers of a structure array's table.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
classdef StructArrayVariableEditorAdapter
  methods (Static)
    ## A column a field: the field names, each field's first column (1-based) and the column count
    ## after them, the fields' classes (of the first element), whether a field is a cell of text, and
    ## no character widths.
    function [names, cols, classes, iscellstring, widths] = variableEditorColumnNames (s)
      names = fieldnames (s)';
      cols = 1:numel (names) + 1;
      classes = cellfun (@(f) class (s(1).(f)), names, 'UniformOutput', false);
      iscellstring = cellfun (@(f) iscellstr (s(1).(f)), names);
      widths = zeros (1, numel (names));
    endfunction
  endmethods
endclassdef
