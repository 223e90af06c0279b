package com.mathworks.mlwidgets.prefs;

/* synthetic class */ class GeneralPrefsPanel$1
{
}
