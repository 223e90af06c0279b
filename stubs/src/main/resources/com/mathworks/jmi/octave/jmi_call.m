## A call of a Java static method. When this value comes back to Java, the engine calls
## CLASS_NAME.METHOD with the given arguments (converted to its parameter types) on the engine
## thread, as the host's engine code calls into the desktop; the method's result (or null) is the
## value. jmi_call () alone stands for null. CLASS_NAME may be a Java object (jmi_java): then that
## object's METHOD is called.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function o = jmi_call (class_name, method, varargin)
  if (nargin == 0)
    o = struct ('jmi_java_null', true);
  else
    o = struct ('jmi_java_class', class_name, 'jmi_java_method', method, 'jmi_java_args', {varargin});
  endif
endfunction
