// Stand-in for the platform's UIEventLog (com.mathworks.ddux), written from its callers.
package com.mathworks.ddux;

public interface UIEventLog {
}
