/*
 * Builds a doc URL parser from a Doc Center doc config of the same URL type.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocUrlParser;
import com.mathworks.html.Url;

interface DocUrlParserFactory <T extends Url>{

    DocUrlParser buildDocUrlParser(DocCenterDocConfig<T> docConfig);
}
