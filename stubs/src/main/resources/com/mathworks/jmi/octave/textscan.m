## C = textscan (FID, FORMAT, ...) reads columns from a text file or text, as Octave's textscan,
## and also takes what the Import Tool's generated code passes: a TextType option (text is read as
## text) and a FORMAT that ends in %[^\n\r], the rest of each line, read from that line even where
## it is empty.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine): the engine's textscan over Octave's.
function varargout = textscan (fid, format, varargin)
  k = find (strcmpi (varargin, 'TextType'), 1);
  varargin(k:k+1) = [];
  if (! (isnumeric (fid) && ischar (format) && regexp (format, '%\[\^(\\n\\r|\n\r)\]$', 'once')))
    [varargout{1:max (nargout, 1)}] = builtin ('textscan', fid, format, varargin{:});
    return;
  endif
  ## Octave's textscan reads an empty rest of a line from the next line: each line ends in a
  ## delimiter and a mark while it is read, and the file is left where the reading ended.
  k = find (strcmpi (varargin, 'Delimiter'), 1);
  mark = "\x01";
  if (! isempty (k))
    mark = [do_string_escapes(char (cellstr (varargin{k+1})(1))) mark];
  endif
  start = ftell (fid);
  marked = regexprep (fread (fid, Inf, '*char')', {'(\r\n|\n|\r|(?<![\r\n])\z)', '(\r\n|\n|\r)\z'}, {[mark '$1'], ''});
  [C, n] = builtin ('textscan', marked, format, varargin{:});
  C{end} = strrep (C{end}, mark, '');
  if (n >= numel (marked))
    fseek (fid, 0, 'eof');
  else
    fseek (fid, start + n - numel (mark) * numel (strfind (marked(1:n), mark)), 'bof');
  endif
  varargout = {C, ftell(fid)};
endfunction
