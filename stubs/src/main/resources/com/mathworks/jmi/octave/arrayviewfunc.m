## The host function that the Variables editor calls. Written from its callers: the value store, the
## undoable assignments, the meta information and value blocks of base-workspace variables,
## handed back as the desktop's Java objects (jmi_java, jmi_call), the insert, delete and transpose
## of a variable and the typed selection ranges. Other subcommands raise an error that names them.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function varargout = arrayviewfunc (cmd, varargin)
  persistent store;
  if (isempty (store))
    store = containers.Map ();
  endif
  switch (cmd)
    case 'storeValue'              # arrayviewfunc('storeValue', key, value)
      store(varargin{1}) = varargin{2};
    case 'retrieveValue'           # value = arrayviewfunc('retrieveValue', key)
      varargout{1} = store(varargin{1});
    case 'retrieveAndClearValue'   # value = arrayviewfunc('retrieveAndClearValue', key)
      varargout{1} = store(varargin{1});
      remove (store, varargin{1});
    case 'clearValueSafely'        # arrayviewfunc('clearValueSafely', key): no error when absent
      if (isKey (store, varargin{1}))
        remove (store, varargin{1});
      endif
    case 'getBaseVariableName'     # 's' for 's.a(2).b' or 'x{3}'
      varargout{1} = regexprep (varargin{1}, '[.({].*$', '');
    case 'doHashedAssignment'      # lhs = arrayviewfunc('doHashedAssignment', var, rhs, key)
      store(varargin{3}) = varargin{1};
      varargout{1} = varargin{2};
    case 'undoHashedAssignment'    # var = arrayviewfunc('undoHashedAssignment', key)
      varargout{1} = store(varargin{1});
      remove (store, varargin{1});
    case 'doVDSAssignment'         # lhs = arrayviewfunc('doVDSAssignment', var, rhs, key)
      store(varargin{3}) = varargin{1};
      varargout{1} = varargin{2};
    case 'undoVDSAssignment'       # var = arrayviewfunc('undoVDSAssignment', key)
      varargout{1} = store(varargin{1});
      remove (store, varargin{1});
    case 'reportValueMetaInfo'     # arrayviewfunc('reportValueMetaInfo', value): a ValueMetaInfo
      varargout{1} = meta_info (varargin{1});
    case 'reportNonexistentValueMetaInfo'
      varargout{1} = jmi_call ('com.mathworks.mlwidgets.array.ValueMetaInfo', 'getNonExistentInstance');
    case 'reportValuesCallback'    # (name, value, startRow, startCol, endRow, endCol, key), 1-based
      ## hands the block to the table model that waits under key, then answers nothing
      [name, v, key] = deal (varargin{1}, varargin{2}, varargin{7});
      m = meta_info (v);
      if (isstruct (v) && ! isscalar (v))   # a structure array's table: an element a row, a field a column
        v = reshape (struct2cell (v(:)), numfields (v), [])';
        m = meta_info (struct ('f', cell (size (v))));
      endif
      varargout{1} = jmi_call ('com.mathworks.mlwidgets.array.ValueTableModel', 'valueRequestCompleted', ...
                               key, data_section (name, v, varargin{3:6}), m);
    case 'reportValuesCallbackSynchronous'   # (name, value, startRow, startCol, endRow, endCol)
      varargout{1} = data_section (varargin{1}, varargin{2}, varargin{3:6});
    case 'structToWhosInformation' # arrayviewfunc('structToWhosInformation', s): its fields as whos sees them
      varargout{1} = fields_whos (varargin{1});
    case {'insertrowsorcolumns', 'removerowsorcolumns'}
      ## var = arrayviewfunc(cmd, var, rows, cols, 'up/down' | 'left/right', []): 1-based rows (up/down)
      ## or columns (left/right), each a list or ':'
      [v, dim] = deal (varargin{1}, 1 + strcmp (varargin{4}, 'left/right'));
      idx = varargin{1 + dim};
      if (ischar (idx))
        idx = 1:size (v, dim);
      endif
      if (cmd(1) == 'i')
        varargout{1} = insert_slices (v, dim, unique (idx(:)'));
      else
        s = repmat ({':'}, 1, ndims (v));
        s{dim} = setdiff (1:size (v, dim), idx);
        varargout{1} = v(s{:});
      endif
    case 'transpose'               # var = arrayviewfunc('transpose', var)
      varargout{1} = transpose (varargin{1});
    case 'getSelectionIntervals'   # (var, text, 'rows' | 'columns'): [starts ends] of the typed range, 1-based
      n = size (varargin{1}, 1 + strcmp (varargin{3}, 'columns'));
      if (strcmp (strtrim (varargin{2}), ':'))
        k = 1:n;
      else
        k = eval (['[' regexprep(varargin{2}, '\<end\>', num2str (n)) ']']);
      endif
      k = unique (k(:)');
      if (isempty (k) || any (k < 1 | k != fix (k)))
        error ('arrayviewfunc: ''%s'' is no range of %s', varargin{2}, varargin{3});
      endif
      varargout{1} = double ([k([true, diff(k) > 1]), k([diff(k) > 1, true])]);
    otherwise
      error ('arrayviewfunc: the engine stand-in has no ''%s'' yet', cmd);
  endswitch
endfunction

## The desktop's ValueMetaInfo of a value: class code (the C interface's class numbers), attributes
## (2: this engine cannot show the value), class, object flags, dimensions, columns, rows.
function m = meta_info (v)
  ids = {'cell', 1; 'struct', 2; 'logical', 3; 'char', 4; 'double', 6; 'single', 7; 'int8', 8; ...
         'uint8', 9; 'int16', 10; 'uint16', 11; 'int32', 12; 'uint32', 13; 'int64', 14; 'uint64', 15; ...
         'function_handle', 16};
  k = find (strcmp (class (v), ids(:,1)));
  id = 0;
  if (! isempty (k))
    id = ids{k,2};
  endif
  w = columns (v);
  if (ischar (v) && rows (v) == 1)   # a character row is one cell (data_section)
    w = 1;
  endif
  m = jmi_java ('com.mathworks.mlwidgets.array.ValueMetaInfo', id, 2 * issparse (v), class (v), ...
                isobject (v), false, ndims (v), w, rows (v));
endfunction

## A ValueDataSection with the rows and columns first..last (1-based; last -1 or past the end: up
## to the end) of a numeric, logical, char or cell value; bounds in it are 0-based.
function d = data_section (name, v, r1, c1, r2, c2)
  if (r2 < 0 || r2 > rows (v))
    r2 = rows (v);
  endif
  if (c2 < 0 || c2 > columns (v))
    c2 = columns (v);
  endif
  b = v(r1:r2, c1:c2);
  var = jmi_java ('com.mathworks.mlservices.WorkspaceVariable', name, 0);
  if (ischar (v))                # one cell: the whole row of characters
    [r2, c2] = deal (r1, c1);
    value = v;
  elseif (islogical (v))
    value = num2cell (b, 2)';
  elseif (isnumeric (v) && isreal (v))
    value = jmi_java ('com.mathworks.widgets.spreadsheet.data.ComplexArrayDouble', double (b(:))', jmi_call (), rows (b), columns (b));
  elseif (isnumeric (v))
    value = jmi_java ('com.mathworks.widgets.spreadsheet.data.ComplexArrayDouble', double (real (b(:)))', ...
                      double (imag (b(:)))', rows (b), columns (b));
  elseif (iscell (v))             # a section per element, in rows
    value = cell (1, rows (b));
    for i = 1:rows (b)
      value{i} = cellfun (@(e) element_section (name, e), b(i,:), 'UniformOutput', false);
    endfor
    value = jmi_call ('com.mathworks.mlwidgets.array.data.CellArrayValue', 'valueOf', value);
  else
    error ('arrayviewfunc: this engine cannot show a %s value', class (v));
  endif
  d = jmi_java ('com.mathworks.mlwidgets.array.ValueDataSection', var, r1 - 1, c1 - 1, r2 - 1, c2 - 1, value);
endfunction

## The ValueDataSection of one element of a cell: a real scalar or a character row as itself,
## anything else as a read-only summary (size and class).
function d = element_section (name, e)
  if ((ischar (e) && rows (e) == 1) || (isnumeric (e) && isreal (e) && isscalar (e) && ! issparse (e)))
    d = data_section (name, e, 1, 1, -1, -1);
  else
    summary = sprintf ('%s %s', strjoin (arrayfun (@num2str, size (e), 'UniformOutput', false), 'x'), class (e));
    d = jmi_java ('com.mathworks.mlwidgets.array.ValueDataSection', jmi_java ('com.mathworks.mlservices.WorkspaceVariable', name, 0), ...
                  0, 0, 0, 0, jmi_call ('com.mathworks.mlwidgets.array.data.ReadOnlyValue', 'valueOf', summary));
  endif
endfunction

## v with new (empty) slices along dim: each run of positions p..q in idx (sorted) puts q-p+1 of them
## before the slice that was at p (past the end: the value grows to there).
function w = insert_slices (v, dim, idx)
  n = size (v, dim);
  runs = [true, diff(idx) > 1];
  first = find (runs);
  newpos = idx + first(cumsum (runs)) - 1;
  isnew = false (1, max ([n + numel(idx), newpos]));
  isnew(newpos) = true;
  src = repmat (n + 1, 1, numel (isnew));
  src(find (! isnew, n)) = 1:n;
  sz = size (v);
  sz(dim) = n + 1;
  s = repmat ({':'}, 1, numel (sz));
  s{dim} = src;
  w = resize (v, sz)(s{:});
  if (iscell (w))
    s{dim} = src > n;
    w(s{:}) = {[]};
  endif
endfunction

## The desktop's WhosInformation of the fields of a structure (of its first element).
function w = fields_whos (s)
  f = fieldnames (s)';
  n = numel (f);
  [sizes, classes] = deal (cell (1, n));
  bytes = zeros (1, n);
  [cplx, sprs] = deal (false (1, n));
  for k = 1:n
    v = s(1).(f{k});
    info = whos ('v');
    [sizes{k}, bytes(k), classes{k}, cplx(k), sprs(k)] = deal (size (v), info.bytes, class (v), info.complex, issparse (v));
  endfor
  w = jmi_java ('com.mathworks.mlwidgets.workspace.WhosInformation', f, sizes, bytes, classes, cplx, sprs, false (1, n));
endfunction
