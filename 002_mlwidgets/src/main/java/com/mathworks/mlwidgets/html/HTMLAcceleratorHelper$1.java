package com.mathworks.mlwidgets.html;

/* synthetic */class HTMLAcceleratorHelper$1
{
}
