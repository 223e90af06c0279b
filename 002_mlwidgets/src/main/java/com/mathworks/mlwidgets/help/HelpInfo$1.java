/*
 * Declares an empty package-private class with no members.
 */
package com.mathworks.mlwidgets.help;

class HelpInfo$1 extends Object
{
}
