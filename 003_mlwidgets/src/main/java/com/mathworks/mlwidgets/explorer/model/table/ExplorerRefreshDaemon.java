package com.mathworks.mlwidgets.explorer.model.table;

/**
 *
 * An {@link ExplorerRefreshDaemon} provides a convenient way to access a
 * {@link RefreshDaemon} from different Classes.
 *
 *
*/
public class ExplorerRefreshDaemon {
  /**
   * Created when the class loads, and the same instance is returned on every call.
   */
  private static final RefreshDaemon REFRESH_DAEMON = new RefreshDaemon();

  /**
   * Returns the shared instance of {@link RefreshDaemon}.
   * @return a shared instance of {@link RefreshDaemon}.
   */
  public static RefreshDaemon getInstance() {
    return REFRESH_DAEMON;
  }
}
