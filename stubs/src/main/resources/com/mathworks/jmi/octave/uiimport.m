## uiimport opens a delimited text file or a workbook in the desktop's Import Tool (importtool) and
## any other data file (such as a .mat file) in the Import Wizard; uiimport alone (or -file) asks
## for the file first, and uiimport -pastespecial imports the clipboard's text in the Import Tool.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function uiimport (file)
  if (nargin == 0 || strcmp (file, '-file'))
    jmi_post ('com.mathworks.jmi.ImportWizardHost', 'open', '');
    return;
  elseif (nargin != 1 || ! ischar (file))
    print_usage ();
  elseif (strcmp (file, '-pastespecial'))
    jmi_post ('com.mathworks.mlwidgets.importtool.TextImportClient', 'open');
    return;
  endif
  file = make_absolute_filename (file);
  [~, ~, ext] = fileparts (file);
  if (any (strcmpi (ext, {'.csv', '.txt', '.dat', '.xls', '.xlsx', '.xlsm', '.xlsb', '.ods'})))
    importtool (file);
  else
    jmi_post ('com.mathworks.jmi.ImportWizardHost', 'open', file);
  endif
endfunction
