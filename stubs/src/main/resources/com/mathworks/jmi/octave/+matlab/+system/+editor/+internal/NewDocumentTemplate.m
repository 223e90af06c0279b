## System object templates (New > System Object > Basic or Advanced) open a new untitled Editor
## document holding a class that derives from matlab.System.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
classdef NewDocumentTemplate
  methods (Static)
    function createBasic ()
      matlab.desktop.editor.newDocument (template_text (false));
    endfunction

    function createAdvanced ()
      matlab.desktop.editor.newDocument (template_text (true));
    endfunction
  endmethods
endclassdef

function text = template_text (advanced)
  lines = {'classdef untitled < matlab.System'
           '    % untitled  One line that says what this System object does'
           '    %   More about how to use it.'
           ''
           '    % Public properties that users set'
           '    properties'
           '    end'
           ''
           '    % Values kept from one step to the next'
           '    properties (DiscreteState)'
           '    end'
           ''
           '    % Values only the methods of the class use'
           '    properties (Access = private)'
           '    end'
           ''
           '    methods (Access = protected)'
           '        function setupImpl(obj)'
           '            % Work done once, before the first step (constants, other objects)'
           '        end'
           ''
           '        function y = stepImpl(obj, u)'
           '            % The algorithm: output y from input u and the states'
           '            y = u;'
           '        end'
           ''
           '        function resetImpl(obj)'
           '            % Set the states back to their starting values'
           '        end'};
  if (advanced)
    lines = [lines
             {''
              '        function releaseImpl(obj)'
              '            % Free what setupImpl took (files, memory, devices)'
              '        end'
              ''
              '        function validatePropertiesImpl(obj)'
              '            % Check that the property values fit together'
              '        end'
              ''
              '        function validateInputsImpl(obj, u)'
              '            % Check the inputs before the first step'
              '        end'
              ''
              '        function processTunedPropertiesImpl(obj)'
              '            % Update values that depend on properties changed while running'
              '        end'
              ''
              '        function flag = isInactivePropertyImpl(obj, prop)'
              '            % True for a property that the other properties make unused'
              '            flag = false;'
              '        end'
              ''
              '        function s = saveObjectImpl(obj)'
              '            % Add private and state values to what is saved'
              '            s = saveObjectImpl@matlab.System(obj);'
              '        end'
              ''
              '        function loadObjectImpl(obj, s, wasLocked)'
              '            % Restore the values that saveObjectImpl added'
              '            loadObjectImpl@matlab.System(obj, s, wasLocked);'
              '        end'}];
  endif
  lines = [lines
           {'    end'
            'end'
            ''}];
  text = strjoin (lines', "\n");
endfunction
