// Stand-in for the platform's DDUXLog (com.mathworks.ddux), written from its callers.
package com.mathworks.ddux;

public class DDUXLog {
}
