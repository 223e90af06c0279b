package com.mathworks.mlwidgets.html;

/* synthetic */class HTMLBrowserAddressBox$1
{
}
