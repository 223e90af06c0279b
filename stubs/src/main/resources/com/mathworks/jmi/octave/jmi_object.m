## The engine objects that the desktop holds. jmi_object (OBJ) keeps OBJ and returns its number (the Java side
## holds an OctaveEngine.EngineObject of it); jmi_object (ID) is that object again, when the desktop
## passes it back in a call.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function r = jmi_object (v)
  persistent objects = {};
  if (isobject (v))
    objects{end+1} = v;
    r = numel (objects);
  else
    r = objects{v};
  endif
endfunction
