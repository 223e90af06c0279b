## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine): the host function that the
## Variables editor calls. Written from its callers; only the value store and the undoable
## assignment are here so far (other subcommands raise an error that names them).
function varargout = arrayviewfunc (cmd, varargin)
  persistent store;
  if (isempty (store))
    store = containers.Map ();
  endif
  switch (cmd)
    case 'storeValue'              # arrayviewfunc('storeValue', key, value)
      store(varargin{1}) = varargin{2};
    case 'retrieveValue'           # value = arrayviewfunc('retrieveValue', key)
      varargout{1} = store(varargin{1});
    case 'retrieveAndClearValue'   # value = arrayviewfunc('retrieveAndClearValue', key)
      varargout{1} = store(varargin{1});
      remove (store, varargin{1});
    case 'clearValueSafely'        # arrayviewfunc('clearValueSafely', key): no error when absent
      if (isKey (store, varargin{1}))
        remove (store, varargin{1});
      endif
    case 'getBaseVariableName'     # 's' for 's.a(2).b' or 'x{3}'
      varargout{1} = regexprep (varargin{1}, '[.({].*$', '');
    case 'doHashedAssignment'      # lhs = arrayviewfunc('doHashedAssignment', var, rhs, key)
      store(varargin{3}) = varargin{1};
      varargout{1} = varargin{2};
    case 'undoHashedAssignment'    # var = arrayviewfunc('undoHashedAssignment', key)
      varargout{1} = store(varargin{1});
      remove (store, varargin{1});
    otherwise
      error ('arrayviewfunc: the engine stand-in has no ''%s'' yet', cmd);
  endswitch
endfunction
