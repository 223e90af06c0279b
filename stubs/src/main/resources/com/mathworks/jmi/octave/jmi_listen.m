## Makes FCN (a function handle or a function's name) the listener of a Java callback object
## (com.mathworks.jmi.Callback, e.g. jmi_invoke (app, 'getGroupCallback')): each event that the
## desktop posts on it runs FCN in the engine with the event's data as arguments (jmi_listener).

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function jmi_listen (callback, fcn)
  global jmi_listeners__
  jmi_listeners__{end+1} = fcn;
  jmi_post ('com.mathworks.jmi.Callback', 'listen', callback, numel (jmi_listeners__));
endfunction
