## The workbook reader for the spreadsheet Import Tool (SpreadsheetImportClient, WorksheetTableModel),
## over the io package's xlsfinfo and xlsread: the sheets, their used ranges, the cells, the column
## kinds and names, and the import of a selection into the workspace.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
classdef AbstractSpreadsheet < handle
  properties
    File = '';
    Workspace = 'base';
    Sheets = {};
    Ranges = {};
    Raw = {};
    Valid = true;
  endproperties

  methods
    function Open (o, file)
      pkg load io;
      [~, s] = xlsfinfo (file);
      o.File = file;
      o.Sheets = s(:, 1)';
      o.Ranges = s(:, 2)';
      o.Raw = cell (size (o.Sheets));
    endfunction

    function Reset (o, varargin)
      o.Raw = cell (size (o.Sheets));
    endfunction

    function setDstWorkspace (o, ws)
      if (! any (strcmp (ws, {'caller', ''})))
        o.Workspace = ws;
      endif
    endfunction

    function [file, sheets, ranges] = GetInfo (o)
      file = o.File;
      sheets = o.Sheets;
      ranges = o.Ranges;
    endfunction

    function r = isvalid (o)
      r = o.Valid;
    endfunction

    function delete (o)
      o.Valid = false;
    endfunction

    ## The sheet's used cells, from A1 to its last used row and column ('' where empty).
    function c = cells (o, sheet)
      k = find (strcmp (o.Sheets, sheet), 1);
      if (isempty (o.Raw{k}))
        pkg load io;
        [~, ~, raw, lims] = xlsread (o.File, sheet);
        c = cell (max (lims.rawlimits(2, :)), max (lims.rawlimits(1, :)));
        c(:) = {''};
        c(lims.rawlimits(2,1):lims.rawlimits(2,2), lims.rawlimits(1,1):lims.rawlimits(1,2)) = raw;
        c(cellfun (@(v) isnumeric (v) && (isempty (v) || isnan (v)), c)) = {''};
        o.Raw{k} = c;
      endif
      c = o.Raw{k};
    endfunction

    ## [first row, row count, first column, column count] of the sheet (1-based).
    function d = GetSheetDimensions (o, sheet)
      c = cells (o, sheet);
      d = [1, rows(c), 1, columns(c)];
    endfunction

    ## The data below the header row: [first row, first column, last row, last column].
    function s = GetInitialSelection (o, sheet)
      c = cells (o, sheet);
      s = [GetDefaultHeaderRow(o, sheet) + 1, 1, rows(c), columns(c)];
    endfunction

    function h = GetDefaultHeaderRow (o, sheet)
      n = cellfun (@isnumeric, cells (o, sheet));
      h = double (rows (n) > 1 && ! any (n(1,:)) && any (n(2,:)));
    endfunction

    ## Columns whose data rows are numbers only.
    function r = GetNumericContainerColumns (o, sheet)
      c = cells (o, sheet);
      c = c(GetDefaultHeaderRow (o, sheet) + 1:end, :);
      filled = ! cellfun (@(v) ischar (v) && isempty (v), c);
      r = all (cellfun (@isnumeric, c) | ! filled, 1) & any (filled, 1);
    endfunction

    ## Columns with both numbers and text in their data rows.
    function r = GetMixedContainerColumns (o, sheet)
      c = cells (o, sheet);
      c = c(GetDefaultHeaderRow (o, sheet) + 1:end, :);
      r = any (cellfun (@isnumeric, c), 1) & any (cellfun (@(v) ischar (v) && ! isempty (v), c), 1);
    endfunction

    function r = GetCategoricalContainerColumns (o, sheet)
      r = false (1, columns (cells (o, sheet)));
    endfunction

    ## No date columns: the io package reads dates as numbers or text.
    function r = GetColumnDateFormats (o, sheet)
      r = repmat ({''}, 1, columns (cells (o, sheet)));
    endfunction

    function names = getDefaultColumnNames (o, sheet, headerRow, varargin)
      c = cells (o, sheet);
      names = cell (1, columns (c));
      for k = 1:columns (c)
        v = c{headerRow, k};
        if (isnumeric (v))
          v = num2str (v);
        endif
        if (isempty (strtrim (v)))
          v = sprintf ('VarName%d', k);
        endif
        names{k} = v;
      endfor
      names = matlab.lang.makeUniqueStrings (matlab.lang.makeValidName (strtrim (names)));
    endfunction

    ## The cells of a range such as 'A1:D20': numbers (NaN for text), the cells as text, and date formats (none).
    function [num, text, dates] = Read (o, sheet, range)
      [rs, cs] = internal.matlab.importtool.TextFileImporter.selection ({{range}});
      c = cells (o, sheet);
      c(end+1:max (rs), :) = {''};
      c(:, end+1:max (cs)) = {''};
      c = c(rs, cs);
      num = NaN (size (c));
      isnum = cellfun (@isnumeric, c);
      num(isnum) = [c{isnum}];
      c(isnum) = cellfun (@(v) num2str (v, 10), c(isnum), 'UniformOutput', false);
      num = num(:)';
      text = c(:)';
      dates = repmat ({''}, size (text));
    endfunction

    ## Imports the selected cells as the target type that the allocation function names.
    function [names, values] = ImportData (o, imports, allocation, sheet, ranges, rules, types, heading)
      [rs, cs] = internal.matlab.importtool.TextFileImporter.selection (ranges);
      c = cells (o, sheet);
      c(end+1:max (rs), :) = {''};
      c(:, end+1:max (cs)) = {''};
      numeric = GetNumericContainerColumns (o, sheet);
      numeric(end+1:max (cs)) = false;
      ## each range's column types as the tool hands them (a type comes as its text): a Number column is
      ## read as numbers, its other cells NaN, the value that the non-numeric replacement rule gives here
      for i = 1:numel (types)
        for j = 1:numel (types{i})
          [~, tc] = internal.matlab.importtool.TextFileImporter.selection ({{ranges{i}{j}}});
          numeric(tc) = strcmp (types{i}{j}, 'Number');
        endfor
      endfor
      cols = cell (1, numel (cs));
      for k = 1:numel (cs)
        x = c(rs, cs(k));
        if (numeric(cs(k)) || ! isempty (strfind (allocation, 'matrix')))
          x(! cellfun (@isnumeric, x) | cellfun (@isempty, x)) = {NaN};
          cols{k} = cell2mat (x);
        else
          x(cellfun (@isnumeric, x)) = cellfun (@num2str, x(cellfun (@isnumeric, x)), 'UniformOutput', false);
          cols{k} = x;
        endif
      endfor
      [names, values] = internal.matlab.importtool.TextFileImporter.assign (o.Workspace, cols, cellstr (imports), cellstr (heading), allocation);
    endfunction
  endmethods

  methods (Static)
    function s = createSpreadsheet ()
      s = internal.matlab.importtool.AbstractSpreadsheet ();
    endfunction

    function r = readtableImport ()
      r = false;
    endfunction

    ## The non-numeric replacement rule: the data cells that hold text get NaN.
    function [nums, numsValid, strValues, strValid] = nonNumericReplaceFcn (rule, numbers, text, data)
      numsValid = isnan (numbers(:)') & cellfun (@(v) ischar (v) && ! isempty (v) && ! strcmpi (v, 'nan'), data(:)');
      nums = NaN (size (numsValid));
      strValues = nums;
      strValid = numsValid;
    endfunction
  endmethods
endclassdef
