// Stand-in for the platform's menus classes (com.mathworks.matlab.api.menus), written from their callers.
package com.mathworks.matlab.api.menus;

public interface MenuID {
}
