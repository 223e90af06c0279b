## Engine code calls a Java static method at once, while its command runs (as the host's engine code
## calls into the desktop): the call is written on stdout between markers, and the engine makes it
## when it reads the command's output, on the engine thread.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function jmi_post (class_name, method, varargin)
  fprintf (1, '\n<<jmi-post>>\n');
  jmi_put (jmi_call (class_name, method, varargin{:}));
  fprintf (1, '<<jmi-post-end>>\n');
endfunction
