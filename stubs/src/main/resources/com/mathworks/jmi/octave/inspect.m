## inspect opens the desktop's Property Inspector (through the inspector service) on a Java object
## made with jmi_java, or on a cell of them (their common properties); without an argument it opens
## the inspector on what it showed last. Other engine values (numbers, graphics handles) are no Java
## objects, so it refuses them.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function inspect (obj)
  if (nargin == 0)
    jmi_post ('com.mathworks.mlservices.MLInspectorServices', 'invoke');
  elseif (iscell (obj))
    jmi_post ('com.mathworks.mlservices.MLInspectorServices', 'inspectObjectArray', obj);
  elseif (! (isstruct (obj) && isfield (obj, 'jmi_java_class')))
    error ('inspect: give a Java object made with jmi_java (or a cell of them)');
  else
    jmi_post ('com.mathworks.mlservices.MLInspectorServices', 'inspectObject', obj);
  endif
endfunction
