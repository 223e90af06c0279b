/*
 * Serves as both the registrar and the browser service: getPathBrowser returns itself, and invoke
 * opens or raises the path browser on the event dispatch thread, posting there when called from
 * another thread.
 */
package com.mathworks.mlwidgets.path;

import com.mathworks.mlservices.MLPathBrowser;
import com.mathworks.mlservices.MLPathBrowserRegistrar;

import java.awt.EventQueue;

public final class PathBrowserRegistrar implements MLPathBrowserRegistrar, MLPathBrowser {

  public  MLPathBrowser    getPathBrowser() { return this;}

  public void  invoke() {
    if (EventQueue.isDispatchThread())
      PathBrowser.getPathBrowser();
    else
      EventQueue.invokeLater(new Runnable(){
          public void run() { PathBrowser.getPathBrowser(); }
        });
  }
}
