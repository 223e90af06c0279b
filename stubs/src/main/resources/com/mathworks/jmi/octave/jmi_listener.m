## Runs the listener that jmi_listen set, with the data of the event that the desktop posted.

## Part of the engine stand-in (com.mathworks.jmi.Callback).
function jmi_listener (id, varargin)
  global jmi_listeners__
  feval (jmi_listeners__{id}, varargin{:});
endfunction
