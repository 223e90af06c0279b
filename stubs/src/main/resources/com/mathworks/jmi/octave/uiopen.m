## uiopen opens a file by its kind, as the desktop's Open, drop and Current Folder actions ask
## (uiopen (file, true)): code and text files in the desktop's Editor (through edit), a .mat file
## loaded into the workspace, delimited text and spreadsheets in the Import Tool (uiimport), an app
## package (.mlappinstall, a zip archive of the app's files) installed as a folder of the
## installed-apps folder that the Apps gallery reads, a file that Octave's open knows through open,
## and any other file in the system's program for its type (gio open); a file that nothing opens is
## an error.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function uiopen (file, direct)
  [~, name, ext] = fileparts (file);
  if (any (strcmpi (ext, {'.m', '.txt', '.c', '.cpp', '.h', '.hpp', '.java', '.xml', '.tlc', '.vhd', '.v'})))
    edit (file);
  elseif (strcmpi (ext, '.mat'))
    evalin ('base', sprintf ('load (''%s'');', strrep (file, '''', '''''')));
  elseif (any (strcmpi (ext, {'.csv', '.dat', '.xls', '.xlsx', '.xlsm', '.xlsb', '.ods'})))
    uiimport (file);
  elseif (strcmpi (ext, '.mlappinstall'))
    app = fullfile (getenv ('APPS_DIR'), name);
    unzip (file, app);
    jmi_post ('com.mathworks.appmanagement.AppManagementApiBuilder', 'getAppManagementApi.loadInstalledApps');
    printf ('App %s installed in %s\n', name, app);
  elseif (strcmpi (ext, '.ofig') || (numel (ext) > 1 && any (exist (['open' lower(ext(2:end))]) == [2 3 5 103])))
    open (file);
  else
    [status, out] = system (sprintf ('gio open "%s" 2>&1', strrep (file, '"', '\"')));
    if (status != 0)
      error ('uiopen: no program opens %s: %s', file, strtrim (out));
    endif
  endif
endfunction
