## Keeps a Java object (a jmi_java or jmi_call value) in the desktop's process under NAME, as the
## host's engine code holds one in a variable. The value returned stands for that object in the
## arguments of later Java calls (jmi_post, jmi_call, jmi_invoke, jmi_listen).

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function ref = jmi_keep (name, value)
  jmi_post ('com.mathworks.jmi.JavaValues', 'keep', name, value);
  ref = jmi_call ('com.mathworks.jmi.JavaValues', 'kept', name);
endfunction
