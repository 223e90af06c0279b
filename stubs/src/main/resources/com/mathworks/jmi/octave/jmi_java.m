## A Java object for the desktop. When this value comes back to Java, the engine constructs
## CLASS_NAME with the given arguments (converted to the constructor's parameter types) in the
## desktop's own process.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function o = jmi_java (class_name, varargin)
  o = struct ('jmi_java_class', class_name, 'jmi_java_args', {varargin});
endfunction
