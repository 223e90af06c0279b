## The engine side of the Import Wizard (com.mathworks.jmi.ImportWizardHost asks it). It reads the
## file with importdata or load, keeps what it read for the previews and assigns the chosen
## variables in the base workspace.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function varargout = jmi_importwizard (cmd, file, varargin)
  global jmi_import__
  switch (cmd)
    case 'start'      # {is text, separator as written, header lines, file text}
      [~, ~, ext] = fileparts (file);
      if (strcmpi (ext, '.mat'))
        varargout{1} = {false, '', -1, ''};
      else
        [~, delim, nh] = importdata (file);
        if (isempty (delim))
          delim = ',';
        endif
        varargout{1} = {true, strrep(delim, "\t", '\t'), nh, fileread(file)};
      endif
    case 'delimited'  # separator, header lines: the variables that the text gives
      a = importdata (file, do_string_escapes (varargin{1}), varargin{2});
      if (! isstruct (a))
        [~, base] = fileparts (file);
        a = struct (genvarname (base), {a});
      endif
      jmi_import__ = a;
      varargout{1} = listing (a);
    case 'list'       # the variables of a data file
      jmi_import__ = load (file);
      varargout{1} = listing (jmi_import__);
    case 'value'      # name: {rows, columns, class, numbers (by columns) or text}
      v = jmi_import__.(varargin{1});
      if ((isnumeric (v) || islogical (v)) && ndims (v) == 2)
        varargout{1} = {rows(v), columns(v), class(v), double(real(v(:)))'};
      else
        varargout{1} = {rows(v), columns(v), class(v), strtrim(disp(v))};
      endif
    case 'finish'     # original names, new names: assigned in the base workspace
      for k = 1:numel (varargin{1})
        assignin ('base', varargin{2}{k}, jmi_import__.(varargin{1}{k}));
      endfor
  endswitch
endfunction

function c = listing (s)
  names = fieldnames (s)';
  sizes = cellfun (@(n) sprintf ('%dx%d', rows (s.(n)), columns (s.(n))), names, 'UniformOutput', false);
  bytes = cellfun (@(n) nbytes (s.(n)), names);
  classes = cellfun (@(n) class (s.(n)), names, 'UniformOutput', false);
  c = {names, sizes, bytes, classes};
endfunction

function b = nbytes (x)
  w = whos ('x');
  b = w.bytes;
endfunction
