package com.mathworks.mlwidgets.help;
