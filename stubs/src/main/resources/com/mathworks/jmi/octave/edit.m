## edit opens each named file in the desktop's Editor (through jmi_post). A name is looked for as a
## file on the path, then as a function or script (a .m name added); one not found is the .m file of
## that name in the current folder, which the Editor offers to create. edit alone opens a new
## document.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function edit (varargin)
  if (nargin == 0)
    jmi_post ('com.mathworks.jmi.HostFunctions', 'edit', '');
    return;
  endif
  for k = 1:nargin
    name = varargin{k};
    if (! ischar (name))
      error ('edit: file names must be text');
    endif
    f = file_in_loadpath (name);
    if (isempty (f))
      [~, ~, ext] = fileparts (name);
      if (isempty (ext))
        name = [name '.m'];
      endif
      f = file_in_loadpath (name);
    endif
    if (isempty (f))
      f = make_absolute_filename (name);
    endif
    jmi_post ('com.mathworks.jmi.HostFunctions', 'edit', f);
  endfor
endfunction
