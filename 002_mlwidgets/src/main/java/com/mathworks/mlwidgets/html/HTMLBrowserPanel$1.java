package com.mathworks.mlwidgets.html;

/* synthetic */class HTMLBrowserPanel$1
{
}
