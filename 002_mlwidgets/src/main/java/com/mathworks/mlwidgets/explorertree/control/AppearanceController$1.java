/*
 * Empty package-private class with no members or behavior.
 */
package com.mathworks.mlwidgets.explorertree.control;

class AppearanceController$1 {}
