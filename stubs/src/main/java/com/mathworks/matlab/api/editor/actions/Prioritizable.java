// Stand-in for the platform's editor action API (com.mathworks.matlab.api.editor.actions): something with a priority; higher comes first.
package com.mathworks.matlab.api.editor.actions;

public interface Prioritizable {
    int getPriority();
}
