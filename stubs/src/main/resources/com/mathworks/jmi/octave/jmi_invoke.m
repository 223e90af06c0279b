## A call of a method of a Java object (e.g. one that jmi_keep keeps). With an output, the value
## stands for the call's result in the arguments of later Java calls; without one, the call is made
## at once (as jmi_post).

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function o = jmi_invoke (object, method, varargin)
  if (nargout > 0)
    o = jmi_call (object, method, varargin{:});
  else
    jmi_post (object, method, varargin{:});
  endif
endfunction
