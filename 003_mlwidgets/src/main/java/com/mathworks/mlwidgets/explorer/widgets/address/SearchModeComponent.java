/*
 * Provides the address bar's search mode: a panel with an icon slot and a text field, where typing
 * notifies search-text listeners and pressing Enter on a path string navigates there instead of
 * searching. Navigation events from the address bar's context swap the icon slot between the
 * folder icon and a busy affordance, and push status and title text to the desktop and to title
 * listeners. A flag shared by notifyActivated, suppressSelectAllOnFocus and the focus listener
 * decides whether the next focus gain selects the prompt text or leaves the caret at its end.
 * getText reports null while the default prompt is showing.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.navigation.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationListener;
import com.mathworks.mlwidgets.explorer.util.MacEncodingBugWorkaround;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.RequestFilter;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.BusyAffordance;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class SearchModeComponent implements AddressBarModeComponent {

  private final AddressBar fAddressBar;
  private final MJPanel fComponent;
  private final MJTextField fTextField;
  private final MulticastChangeListener fListeners;
  private final List<TitleChangeListener> fUpdateTitleListeners;
  private final AddressBarButtonPanel fButtons;
  private final IconLabel fIconLabel;
  private final BusyAffordance fBusyAffordance;
  private final RequestFilter fChangeNotification;
  /**
   * When true, the next focus gain skips selectAll; focusGained resets it to false after every
   * gain, so it covers one focus event only.
   */
  private boolean fSuppressSelectAllOnFocus;

  SearchModeComponent(final AddressBar addressBar) {
    fAddressBar = addressBar;
    // The icon and busy affordance both go into cell (1,1), the scaled 20px first column, and the
    // text field fills the growing third column.
    fComponent = new MJPanel(new FormLayout("center:" + ResolutionUtils.scaleSize(20)
        + "px, 1dlu, fill:d:grow, fill:d", "fill:p:grow"));
    fListeners = new MulticastChangeListener();

    fBusyAffordance = fAddressBar.createBusyAffordance();
    fBusyAffordance.setPaintsWhenStopped(true);
    fIconLabel = new IconLabel();

    CellConstraints cc = new CellConstraints();

    fComponent.setBackground(UIManager.getColor("TextArea.background"));

    fTextField = new MJTextField();
    MJUtilities.registerWithKeyBindingManager(fTextField, MatlabKeyBindings.getManager(), "Explorer");
    fTextField.setName("FileSearchField");
    // Select-all is handled by the focus listener below instead, so it can be suppressed for a
    // single activation.
    fTextField.setSelectAllOnFocus(false);
    fTextField.setBorder(null);
    fComponent.add(fIconLabel.getComponent(), cc.xy(1, 1));
    fComponent.add(fTextField, cc.xy(3, 1));

    fButtons = new AddressBarButtonPanel();

    fUpdateTitleListeners = new Vector<TitleChangeListener>();

    // Edits never notify listeners directly; they call request() on this RequestFilter, built with
    // a 300 argument, whose runnable fires a ChangeEvent sourced from this component to the
    // registered search-text listeners.
    fChangeNotification = new RequestFilter(new Runnable() {
      public void run() {
        fListeners.stateChanged(new ChangeEvent(SearchModeComponent.this));
      }
    }, 300);

    AddressBarTextFieldUtils.switchModeOnEscapePress(fTextField, addressBar);

    fTextField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        fChangeNotification.request();
      }

      public void removeUpdate(DocumentEvent e) {
        fChangeNotification.request();
      }

      // Attribute changes do not alter the text, so they request no notification.
      public void changedUpdate(DocumentEvent e) {
      }
    });

    addressBar.getContext().addNavigationListener(new NavigationListener() {
      public void navigationChange(FileLocation oldLocation, FileLocation newLocation) {
      }

      // Status and title text are set only when the criteria carry search text, but the busy
      // layout is shown either way.
      public void searchStarted(SearchCriteria criteria) {
        if (criteria.getSearchText() != null) {
          String statusText = MessageFormat.format(HelpUtils.getLocalizedString("search.search_in_progress"), criteria.getSearchText());
          MatlabDesktopServices.getDesktop().setStatusText(statusText, true);
          notifyUpdateTitleListeners(statusText);
        }
        rebuildInActiveMode();
      }

      // Clears the desktop status, restores the explorer's default title and puts the folder icon
      // back in place of the busy affordance.
      public void searchEnded() {
        MatlabDesktopServices.getDesktop().setStatusText("", true);
        notifyUpdateTitleListeners(ExplorerResources.getString("title"));
        rebuildInInactiveMode();
      }
    });

    fTextField.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        if (!fSuppressSelectAllOnFocus)
          fTextField.selectAll();
        fSuppressSelectAllOnFocus = false;
      }

      // Leaving the field with the prompt still in it means nothing was typed, so the bar returns
      // to its default mode; focus moving to the search button is exempt so that click keeps
      // search mode.
      public void focusLost(FocusEvent e) {
        if (!fAddressBar.getSearchButton().getComponent().equals(e.getOppositeComponent())
            && fTextField.getText().equals(ExplorerResources.getString("searchbox.default"))) {
          fAddressBar.setMode(fAddressBar.getDefaultMode());
        }
      }
    });

    fTextField.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // Enter with a path string is treated as navigation; any other text or key falls through
        // without action here.
        if (e.getKeyCode() == KeyEvent.VK_ENTER && FileLocation.isPathString(fTextField.getText())) {
          try {
            // A running search is ended before setLocation so the context leaves its search state
            // before the location changes.
            if (fAddressBar.getContext().isSearching()) {
              fAddressBar.getContext().endSearch();
            }

            fAddressBar.getContext().setLocation(new FileLocation(fTextField.getText()));
            fAddressBar.setMode(fAddressBar.getDefaultMode());
          } catch (InvalidLocationException ilx) {
            final String message = MessageFormat.format(ExplorerResources.getString("changedir.error"),
                "'" + fTextField.getText() + "'");
            MJOptionPane.showMessageDialog(fComponent, message, ExplorerResources.getString("changedir.error.title"),
                MJOptionPane.WARNING_MESSAGE);
          }
        }
      }
    });

    rebuildInInactiveMode();
  }

  public JComponent getComponent() {
    return fComponent;
  }

  public void notifyResized() {
  }

  /**
   * Both candidates for cell (1,1) are removed first, so the cell never holds two components; a
   * busy work monitor gets the affordance, otherwise the icon returns and, while searching with
   * real text, the search-tab status is posted.
   */
  public void notifyDataChanged() {
    final boolean busy = fAddressBar.getWorkMonitor().isBusy();
    fComponent.remove(fIconLabel.getComponent());
    fComponent.remove(fBusyAffordance.getComponent());
    fComponent.revalidate();
    fComponent.repaint();
    CellConstraints cc = new CellConstraints();
    if (busy) {
      fComponent.add(fBusyAffordance.getComponent(), cc.xy(1, 1));
    } else {
      if (fAddressBar.getContext().isSearching() && this.getText() != null) {
        final String statusText = HelpUtils.getLocalizedString("hb.tab.search");
        MatlabDesktopServices.getDesktop().setStatusText(statusText);
        notifyUpdateTitleListeners(statusText);
      }
      fComponent.add(fIconLabel.getComponent(), cc.xy(1, 1));
    }
    fComponent.revalidate();
    fComponent.repaint();
  }

  public void notifyActivating(MouseEvent e) {
  }

  /**
   * suggested true makes the caret land at the end of the prompt instead of the prompt being
   * selected; the text, the icon for the current location and the inactive layout are reset on
   * every activation.
   */
  public void notifyActivated(boolean suggested) {
    fSuppressSelectAllOnFocus = suggested;
    fTextField.setText(ExplorerResources.getString("searchbox.default"));
    FileLocation currentLocation;
    currentLocation = fAddressBar.getContext().getLocation();
    Icon icon = MacEncodingBugWorkaround.getIconUsingPath(currentLocation);
    fIconLabel.setIcon(icon);
    rebuildInInactiveMode();

    if (fSuppressSelectAllOnFocus) {
      // Deferred to a later event; with a 14-character prompt, selection start, end and caret all
      // become 14, so nothing is selected.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          String text = fTextField.getText();
          fTextField.setSelectionStart(text.length());
          fTextField.setSelectionEnd(text.length());
          fTextField.setCaretPosition(text.length());
        }
      });
    }
  }

  public void suppressSelectAllOnFocus() {
    fSuppressSelectAllOnFocus = true;
  }

  /**
   * Inactive layout: buttons and busy affordance out, folder icon into cell (1,1), then focus is
   * requested on a later event, after the layout change.
   */
  private void rebuildInInactiveMode() {
    MJUtilities.runOnEventDispatchThread(new Runnable() {
      public void run() {
        fComponent.remove(fButtons.getComponent());
        fComponent.remove(fBusyAffordance.getComponent());
        fComponent.revalidate();
        fComponent.repaint();
        CellConstraints cc = new CellConstraints();
        fComponent.add(fIconLabel.getComponent(), cc.xy(1, 1));

        fComponent.revalidate();
        fComponent.repaint();
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            fTextField.requestFocus();
          }
        });
      }
    });
  }

  /**
   * Active layout: the folder icon leaves cell (1,1) and the busy affordance takes its place.
   */
  private void rebuildInActiveMode() {
    MJUtilities.runOnEventDispatchThread(new Runnable() {
      public void run() {
        fAddressBar.getContext().getList();
        fComponent.remove(fIconLabel.getComponent());
        fComponent.remove(fButtons.getComponent());
        CellConstraints cc = new CellConstraints();
        fComponent.revalidate();
        fComponent.repaint();
        fComponent.add(fBusyAffordance.getComponent(), cc.xy(1, 1));
        fComponent.revalidate();
        fComponent.repaint();
      }
    });
  }

  public void addUpdateTitleListener(TitleChangeListener listener) {
    fUpdateTitleListeners.add(listener);
  }

  /**
   * Called from the navigation listener and from notifyDataChanged; listeners receive the title in
   * the order they were added.
   */
  public void notifyUpdateTitleListeners(String title) {
    for (TitleChangeListener listener : fUpdateTitleListeners)
      listener.updateTitle(title);
  }

  public void addSearchTextListener(ChangeListener aCL) {
    fListeners.addChangeListener(aCL);
  }

  public void removeSearchTextListener(ChangeListener aCL) {
    fListeners.removeChangeListener(aCL);
  }

  /**
   * The comparison runs after trimming, so a prompt padded with spaces also yields null; an empty
   * field yields "" rather than null.
   */
  public String getText() {
    String text = fTextField.getText().trim();
    if (text.equals(ExplorerResources.getString("searchbox.default"))) {
      return null;
    }
    return text;
  }

  /**
   * Only non-empty text switches to the busy layout; an empty string leaves the layout unchanged,
   * and null fails on length().
   */
  public void setText(String searchText) {
    fTextField.setText(searchText);
    if (searchText.length() > 0) {
      rebuildInActiveMode();
    }
  }
}
