## The reader of a delimited text file for the Import Tool (TextscanTextParser, TextFileTableModel). It
## finds the delimiters, the rows and columns, the header row and the column names, hands out the
## cells, parses them and imports a selection into the workspace. Fixed-width files are read as
## delimited ones.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
classdef TextFileImporter < handle
  properties
    File = '';
    Workspace = 'base';
    Lines = {};
    Delimiters = {','};
    DefaultDelimiter = ',';
    MultipleDelimsAsOne = false;
    FixedWidth = false;
    FixedWidthPositions = [];
    DecimalSeparator = '.';
    RowBlockSize = 0;
    Cells = [];
  endproperties

  methods
    function o = TextFileImporter (file, workspace)
      text = fileread (file);
      if (isempty (text))
        error ('EmptyTextFile: %s is empty', file);
      endif
      o.File = file;
      if (nargin > 1 && ! any (strcmp (workspace, {'caller', ''})))
        o.Workspace = workspace;
      endif
      if (strncmp (text, char ([239 187 191]), 3))
        text = text(4:end);
      endif
      o.Lines = regexp (text, '\r?\n', 'split');
      if (isempty (o.Lines{end}))
        o.Lines(end) = [];
      endif
      [d, n] = findDelimiters (o);
      if (! isempty (d))
        [~, k] = max (n);
        o.DefaultDelimiter = d{k};
      endif
      o.Delimiters = {o.DefaultDelimiter};
    endfunction

    ## The file's cells, rows by columns ([] where a row is shorter).
    function c = cells (o)
      if (isempty (o.Cells))
        rows = cellfun (@(l) internal.matlab.importtool.TextFileImporter.split (l, o.Delimiters, o.MultipleDelimsAsOne), o.Lines, 'UniformOutput', false);
        n = max ([0, cellfun(@numel, rows)]);
        c = cell (numel (rows), n);
        for r = 1:numel (rows)
          c(r, 1:numel (rows{r})) = rows{r};
        endfor
        o.Cells = c;
      endif
      c = o.Cells;
    endfunction

    ## Which cells hold numbers.
    function t = isNumber (o, c)
      if (nargin < 2)
        c = cells (o);
      endif
      t = false (size (c));
      for k = 1:numel (c)
        t(k) = ischar (c{k}) && (! isnan (o.toNumber (c{k})) || strcmpi (strtrim (c{k}), 'nan'));
      endfor
    endfunction

    function v = toNumber (o, s)
      v = str2double (strrep (strtrim (s), o.DecimalSeparator, '.'));
    endfunction

    ## The candidate delimiters found on every non-blank line, and how often they occur.
    function [d, n] = findDelimiters (o)
      d = {}; n = [];
      lines = o.Lines(! cellfun (@(l) isempty (strtrim (l)), o.Lines));
      for c = {',', "\t", ';', '|', ' '}
        counts = cellfun (@(l) sum (l == c{1}), lines);
        if (! isempty (counts) && all (counts > 0))
          d{end+1} = c{1};
          n(end+1) = sum (counts) - (c{1} == ' ') * numel (lines) * 1e6;
        endif
      endfor
      n = max (n, 1);
    endfunction

    function d = getDefaultDelimiter (o)
      d = o.DefaultDelimiter;
    endfunction

    function d = getDelimiters (o)
      d = o.Delimiters;
    endfunction

    function setDelimiters (o, d)
      o.Delimiters = cellstr (d);
      o.Cells = [];
    endfunction

    function r = isMultipleDelimsAsOne (o)
      r = o.MultipleDelimsAsOne;
    endfunction

    function setMultipleDelimsAsOne (o, v)
      o.MultipleDelimsAsOne = logical (v);
      o.Cells = [];
    endfunction

    function r = isDefaultFixedWidth (o)
      r = false;
    endfunction

    function r = isFixedWidth (o)
      r = o.FixedWidth;
    endfunction

    function setFixedWidth (o, v)
      o.FixedWidth = logical (v);
    endfunction

    function r = getDefaultFixedWidths (o)
      r = [];
    endfunction

    function r = getFixedWidthColumnPositions (o)
      r = o.FixedWidthPositions;
    endfunction

    function setFixedWidthColumnPositions (o, p)
      o.FixedWidthPositions = p;
    endfunction

    function r = getDefaultDecimalSeparator (o)
      r = '.';
    endfunction

    function r = getDecimalSeparator (o)
      r = o.DecimalSeparator;
    endfunction

    function setDecimalSeparator (o, s)
      o.DecimalSeparator = s;
    endfunction

    function r = getHalfWidthCharsExist (o)
      r = false;
    endfunction

    function r = getFullWidthCharsExist (o)
      r = false;
    endfunction

    function r = getFileEncoding (o)
      r = 'UTF-8';
    endfunction

    function r = getFileEncodingForFopen (o)
      r = 'UTF-8';
    endfunction

    function r = getEncodingBOMLength (o)
      r = 0;
    endfunction

    function setRowBlockSize (o, n)
      o.RowBlockSize = n;
    endfunction

    function r = getColumnCount (o)
      r = columns (cells (o));
    endfunction

    function r = getRowCount (o)
      r = numel (o.Lines);
    endfunction

    function r = getEmptyRowCount (o)
      r = sum (cellfun (@(l) isempty (strtrim (l)), o.Lines));
    endfunction

    ## The header row is the first row when it has no numbers and the next has some (1-based; 0 for none).
    function [h, startRow, startCol] = getDefaultHeaderRow (o, varargin)
      t = isNumber (o);
      h = double (rows (t) > 1 && ! any (t(1,:)) && any (t(2,:)));
      startRow = h + 1;
      startCol = 1;
    endfunction

    ## Valid, unique variable names from the header row.
    function names = getDefaultColumnNames (o, headerRow, varargin)
      c = cells (o);
      names = cell (1, columns (c));
      for k = 1:columns (c)
        v = c{headerRow, k};
        if (isempty (v) || isempty (strtrim (v)))
          v = sprintf ('VarName%d', k);
        endif
        names{k} = v;
      endfor
      names = matlab.lang.makeUniqueStrings (matlab.lang.makeValidName (strtrim (names)));
    endfunction

    ## A numeric rule for each column whose data rows are all numbers, none (null) for text; and
    ## for each column (at most the given count) one block of date rules, the date formats that
    ## all its data rows match first.
    function [rules, dateRules, a, b] = findDefaultParseRules (o, maxColumns, varargin)
      t = isNumber (o);
      c = cells (o);
      data = getDefaultHeaderRow (o) + 1:rows (c);
      rules = cell (1, columns (c));
      formats = {'yyyy-MM-dd', '\d{4}-\d\d?-\d\d?'; 'dd/MM/yyyy', '\d\d?/\d\d?/\d{4}';
                 'MM/dd/yyyy', '\d\d?/\d\d?/\d{4}'; 'dd-MMM-yyyy', '\d\d?-[A-Za-z]{3}-\d{4}';
                 'yyyy-MM-dd HH:mm:ss', '\d{4}-\d\d?-\d\d? \d\d?:\d\d:\d\d'};
      dateRules = {};
      for k = 1:columns (c)
        filled = ! cellfun (@isempty, c(data, k));
        if (any (filled) && all (t(data(filled), k)))
          rules{k} = jmi_java ('com.mathworks.mlwidgets.importtool.NumericParsingRule');
        else
          rules{k} = jmi_call ();
        endif
        if (k <= maxColumns)
          x = c(data(filled), k);
          match = cellfun (@(f) any (filled) && all (! cellfun (@isempty, regexp (strtrim (x), ['^' f '$'], 'once'))), formats(:, 2));
          order = [find(match); find(! match)];
          dateRules = [dateRules, cellfun(@(f) jmi_java ('com.mathworks.mlwidgets.importtool.DateParsingRule', f), formats(order, 1)', 'UniformOutput', false)];
        endif
      endfor
      a = {}; b = {};
    endfunction

    function r = getCharacterCounts (o)
      c = cells (o);
      r = max ([zeros(1, columns (c)); cellfun(@numel, c)], [], 1);
    endfunction

    ## The cells of rows r1..r2 and columns c1..c2 (column order; null where a row ends).
    function [v, nr, nc] = ReadFromJava (o, r1, r2, c1, c2)
      c = cells (o);
      r2 = min (r2, rows (c));
      c2 = min (c2, columns (c));
      v = c(r1:r2, c1:c2);
      v(cellfun (@isempty, v) & ! cellfun (@ischar, v)) = {jmi_call()};
      v = v(:)';
      nr = max (r2 - r1 + 1, 0);
      nc = max (c2 - c1 + 1, 0);
    endfunction

    function r = UseFastPath (o, varargin)
      r = true;
    endfunction

    function f = generateFormatString (o, cols, rules)
      f = '';
      for k = 1:max (cols)
        if (! any (cols == k))
          f = [f '%*s'];
        elseif (nargin > 2 && k <= numel (rules) && ischar (rules{k}) && ! isempty (rules{k}) && isempty (regexp (rules{k}, '[yMdHms]{2}', 'once')))
          f = [f '%f'];  # a number rule; a date rule's column stays text, as ImportData reads it
        else
          f = [f '%s'];
        endif
      endfor
      f = [f '%[^\n\r]'];
    endfunction

    ## The next cell (1-based row and column) after the given one that holds the text, or 0 and 0.
    function [r, c] = find (o, text, matchCase, whole, wrap, inSelection, row, col, varargin)
      cl = cells (o)';
      n = numel (cl);
      start = (row - 1) * rows (cl) + col;
      r = 0; c = 0;
      for k = [start+1:n, 1:start*wrap]
        s = cl{k};
        if (! ischar (s))
          continue;
        endif
        if (! matchCase)
          s = lower (s); t = lower (text);
        else
          t = text;
        endif
        if ((whole && strcmp (strtrim (s), t)) || (! whole && ! isempty (strfind (s, t))))
          [c, r] = ind2sub (size (cl), k);
          return;
        endif
      endfor
    endfunction

    ## Imports the selected cells as the target type (its allocation function names it); the names and sizes of the new variables.
    function [names, values] = ImportData (o, imports, heading, outputType, ranges, cellCount, rules, varargin)
      [rs, cs] = internal.matlab.importtool.TextFileImporter.selection (ranges);
      c = cells (o);
      c(end+1:max (rs), :) = {''};
      cols = cell (1, numel (cs));
      for k = 1:numel (cs)
        x = c(rs, cs(k));
        x(! cellfun (@ischar, x)) = {''};
        ## a rule comes as its text: a date rule's is its format, whose dates stay text (Octave has no datetime)
        isDate = cs(k) <= numel (rules) && ischar (rules{cs(k)}) && ! isempty (regexp (rules{cs(k)}, '[yMdHms]{2}', 'once'));
        if (! isDate && (cs(k) <= numel (rules) && ! isempty (rules{cs(k)}) || ! isempty (strfind (outputType, 'matrix'))))
          cols{k} = cellfun (@(s) o.toNumber (s), x);
        else
          cols{k} = x;
        endif
      endfor
      [names, values] = internal.matlab.importtool.TextFileImporter.assign (o.Workspace, cols, cellstr (imports), cellstr (heading), outputType);
    endfunction
  endmethods

  methods (Static)
    function [d, mask] = parseStringFcn (rule, ~, raw)
      d = NaN (numel (raw), 1);
      mask = false (numel (raw), 1);
      for k = 1:numel (raw)
        if (ischar (raw{k}))
          d(k) = str2double (strtrim (raw{k}));
          mask(k) = ! isnan (d(k)) || strcmpi (strtrim (raw{k}), 'nan');
        endif
      endfor
    endfunction

    function [s, mask] = parseDatetimeFcnStrings (rule, ~, raw)
      [s, mask] = internal.matlab.importtool.TextFileImporter.parseCategoricalFcnStrings (rule, [], raw);
    endfunction

    function [s, mask] = parseCategoricalFcnStrings (rule, ~, raw)
      s = raw;
      s(! cellfun (@ischar, s)) = {''};
      mask = ! cellfun (@isempty, s);
    endfunction

    function r = readtableImport ()
      r = false;
    endfunction

    function f = split (line, delims, asOne)
      if (asOne)
        f = strsplit (strtrim (line), delims, 'CollapseDelimiters', true);
      else
        f = strsplit (line, delims, 'CollapseDelimiters', false);
      endif
      f = regexprep (f, '^\s*"(.*)"\s*$', '$1');
    endfunction

    ## The rows and columns (1-based, sorted) of a selection given as ranges such as 'A2:C6'.
    function [rs, cs] = selection (ranges)
      rs = []; cs = [];
      for r = [ranges{:}]
        t = regexp (upper (r{1}), '([A-Z]+)(\d+)', 'tokens');
        a = t{1}; b = t{end};
        col = @(s) polyval (double (s) - 64, 26);
        rs = [rs, str2double(a{2}):str2double(b{2})];
        cs = [cs, col(a{1}):col(b{1})];
      endfor
      rs = unique (rs); cs = unique (cs);
    endfunction

    ## Puts the columns (numbers or text) in the workspace as the allocation function's type says:
    ## one variable per column, a matrix, a cell array, text, or (no tables here) a struct of columns.
    function [names, values] = assign (ws, cols, imports, heading, type)
      num = cellfun (@isnumeric, cols);
      if (! isempty (strfind (type, 'columnVector')))
        names = imports(1:numel (cols));
        vals = cols;
      elseif (! isempty (strfind (type, 'matrix')) || ! isempty (strfind (type, 'timeseries')))
        names = imports(1);
        vals = {[cols{:}]};
      elseif (! isempty (strfind (type, 'cellArray')) || ! isempty (strfind (type, 'string')))
        for k = find (num)
          cols{k} = num2cell (cols{k});
        endfor
        vals = {[cols{:}]};
        if (! isempty (strfind (type, 'string')))
          vals = {cellfun(@num2str, vals{1}, 'UniformOutput', false)};
        endif
        names = imports(1);
      else
        fields = matlab.lang.makeValidName (heading(1:numel (cols)));
        vals = {struct()};
        for k = 1:numel (cols)
          vals{1}.(fields{k}) = cols{k};
        endfor
        names = imports(1);
      endif
      values = cell (size (names));
      for k = 1:numel (names)
        assignin (ws, names{k}, vals{k});
        values{k} = sprintf ('%s %s', strjoin (arrayfun (@num2str, size (vals{k}), 'UniformOutput', false), 'x'), class (vals{k}));
      endfor
      jmi_post ('com.mathworks.jmi.Interests', 'workspaceChanged');
    endfunction
  endmethods
endclassdef
