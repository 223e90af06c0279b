## importtool opens a file in the desktop's Import Tool: a workbook in the spreadsheet Import Tool,
## any other file as text.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function importtool (file)
  if (nargin != 1 || ! ischar (file))
    print_usage ();
  endif
  file = make_absolute_filename (file);
  [~, ~, ext] = fileparts (file);
  if (any (strcmpi (ext, {'.xls', '.xlsx', '.xlsm', '.xlsb', '.ods'})))
    jmi_post ('com.mathworks.mlwidgets.importtool.SpreadsheetImportClient', 'open', file);
  else
    jmi_post ('com.mathworks.mlwidgets.importtool.TextImportClient', 'open', file);
  endif
endfunction
