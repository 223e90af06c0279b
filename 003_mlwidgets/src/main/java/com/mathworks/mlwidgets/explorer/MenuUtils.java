/*
 * Builds popup menus whose entries appear as rows of a scrolling list instead of ordinary menu
 * items, and builds the actions offered for creating new files. Each menu holds a PopupList inside
 * a scroll pane. Pressing Enter, clicking a row, or releasing the mouse over the parent component
 * calls the selected item's doClick and hides the menu. The asynchronous variant collects elements
 * from a producer into a shared vector. Update requests, routed through a RequestFilter, sort,
 * convert and resize the list on the event dispatch thread. A latch holds those updates until the
 * popup is assembled, and closing the popup sets a flag that stops both updates and further
 * receiving.
 */
package com.mathworks.mlwidgets.explorer;

import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.mlwidgets.explorer.control.DocumentManager;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.RequestFilter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public final class MenuUtils {

   private MenuUtils() {}

   /**
    * Uses no parent, no minimum width, and the menu's background for the list.
    */
   public static void createScrollingMenu(final MJPopupMenu menu,
                                          final List<MJMenuItem> options) {
      createScrollingMenu(null, menu, options, 0, true);
   }

   /**
    * Calls the producer once with a receiver that may be fed on any thread, either during the call
    * or later. The comparator may be null, in which case elements keep their arrival order. The
    * converter turns each element into the row shown for it, and menuWidth is the minimum list
    * width when it is positive.
    */
   public static <T> void createScrollingMenu(final Component parent,
                                              final JPopupMenu menu,
                                              final ParameterRunnable<AsyncReceiver<T>> options,
                                              final Comparator<T> comparator,
                                              final Converter<T, MJMenuItem> converter,
                                              final int menuWidth) {
      // Set when the popup hides or is canceled. Queued updates check it and skip their work, and
      // receive returns false so the producer can stop sending.
      final Holder<Boolean> terminator = new Holder<Boolean>();
      terminator.set(false);
      final PopupList list = new PopupList(parent, menu, menuWidth, true);
      final MJScrollPane pane = new MJScrollPane(list);
      pane.setBorder(null);

      // Shared between the producer's thread and the event dispatch thread, so every access locks
      // on data. The map caches one converted item per element, so an element is converted only
      // once across repeated updates.
      final Vector<T> data = new Vector<T>();
      final Map<T, MJMenuItem> items = new HashMap<T, MJMenuItem>();
      // Queued updates wait on this until the end of this method, so none touches the menu before
      // the pane is added and the initial size is set.
      final CountDownLatch syncLatch = new CountDownLatch(1);

      // If the producer finished inside options.run on the event dispatch thread, the menu is
      // filled directly below and every queued update returns early.
      final Holder<Boolean> finished = new Holder<Boolean>();
      final Holder<Boolean> finishedSynchronously = new Holder<Boolean>();
      finished.set(false);
      finishedSynchronously.set(false);

      final RequestFilter update = new RequestFilter(
            new Runnable() {
               @Override
               public void run() {
                  // An interrupt is ignored and the update simply goes ahead without waiting
                  // further.
                  try {
                     syncLatch.await();
                  } catch (InterruptedException e) {
                     // ignore
                  }

                  if (finishedSynchronously.get()) return;

                  // Sorting and rebuilding run on the event dispatch thread, and the terminator is
                  // checked there so a closed menu is not rebuilt.
                  MJUtilities.runOnEventDispatchThread(
                        new Runnable() {
                           @Override
                           public void run() {
                              if (terminator.get()) return;
                              updateMenu(menu, pane, list, data, items, comparator, converter);
                           }
                        });
               }
            },
            25);

      // Closing or canceling the popup stops pending updates and detaches the list's listeners
      // from the parent.
      menu.addPopupMenuListener(
            new PopupMenuListener() {
               @Override
               public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
               }

               @Override
               public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
                  terminator.set(true);
                  list.dispose();
               }

               @Override
               public void popupMenuCanceled(final PopupMenuEvent e) {
                  terminator.set(true);
                  list.dispose();
               }
            });

      options.run(new AsyncReceiver<T>() {
         @Override
         public boolean receive(final T e) {
            synchronized (data) {
               data.add(e);
            }

            update.request();

            return !terminator.get();
         }

         @Override
         public void finished() {
            // A last update request makes sure elements that arrived just before the end are
            // shown.
            finished.set(true);
            update.request();
         }
      });

      // Only a producer that completed within the call, with that call made on the event dispatch
      // thread, counts as synchronous.
      if (finished.get() && SwingUtilities.isEventDispatchThread()) {
         finishedSynchronously.set(true);
      }

      menu.add(pane);
      // Synchronous results are shown at once. Otherwise the popup is given zero size so it exists
      // empty until the first update sizes it.
      if (finishedSynchronously.get() && SwingUtilities.isEventDispatchThread()) {
         updateMenu(menu, pane, list, data, items, comparator, converter);
      } else {
         menu.setPopupSize(0, 0); //Make the menu disappear but still exist.
      }

      // Releases every update queued while the producer ran.
      syncLatch.countDown();
   }

   /**
    * Rebuilds the list from the shared elements on the event dispatch thread. It sorts the vector
    * in place under the lock, converts only elements not yet cached, replaces the list data, sizes
    * the popup, and restores the previous selection index.
    */
   private static <T> void updateMenu(final JPopupMenu menu,
                                      final MJScrollPane pane,
                                      final PopupList list,
                                      final List<T> data,
                                      final Map<T, MJMenuItem> items,
                                      final Comparator<T> comparator,
                                      final Converter<T, MJMenuItem> converter) {
      final List<MJMenuItem> itemsList = new Vector<MJMenuItem>();

      synchronized (data) {
         if (comparator != null) {
            Collections.sort(data, comparator);
         }

         for (final T o : data) {
            if (items.get(o) == null) {
               items.put(o, converter.convert(o));
            }
            itemsList.add(items.get(o));
         }
      }

      // Replacing the data clears the selection, so the index is saved first. Only the index is
      // kept, so after sorting it may point at a different item.
      final int toSelect = list.getSelectedIndex();

      list.setListData(itemsList.toArray());
      // At most 10 rows show at once, and longer lists scroll.
      list.setVisibleRowCount(Math.min(10, itemsList.size()));
      Dimension viewPortSize = list.getPreferredScrollableViewportSize();
      // With 10 or fewer rows the whole list fits, so its full preferred size is used instead of
      // the viewport size. For example, 4 rows use the full height, while 25 rows use the 10-row
      // viewport height.
      if (itemsList.size() <= 10) {
         viewPortSize = list.getPreferredSize();
      }
      // The width is the list width plus twice the scroll bar width, but never below 100. The
      // height is the viewport height plus the menu's top and bottom border insets. For example, a
      // list 150 wide with a 15-wide scroll bar gives 180, while a list 40 wide gives 70, which is
      // raised to 100.
      double scrollWidth = pane.getVerticalScrollBar().getPreferredSize().getWidth() * 2;
      double menuBorder = menu.getBorder().getBorderInsets(menu).top
                          + menu.getBorder().getBorderInsets(menu).bottom;
      viewPortSize.setSize((int) Math.max(100, list.getPreferredSize().getWidth() + scrollWidth),
                           (int) (viewPortSize.getHeight() + menuBorder));

      menu.setPopupSize(viewPortSize);
      menu.invalidate();
      menu.repaint();

      // The saved index is restored only if it still falls inside the new list.
      if ((toSelect >= 0) && (toSelect < itemsList.size())) {
         list.setSelectedIndex(toSelect);
      }
   }

   public static void createScrollingMenu(final Component parent,
                                          final JPopupMenu menu,
                                          final List<MJMenuItem> options) {
      createScrollingMenu(parent, menu, options, 0, true);
   }

   public static void createScrollingMenu(final MJPopupMenu menu, final List<MJMenuItem> options,
                                          final int minMenuWidth) {
      createScrollingMenu(null, menu, options, minMenuWidth, true);
   }

   /**
    * Fills the list once from a fixed set of items, showing at most 10 rows. When
    * useSelectionColor is true the list takes the menu's background. For an empty list the pane is
    * sized to the list's preferred size, which PopupList clamps to at least 20 high and to the
    * minimum width.
    */
   public static void createScrollingMenu(final Component parent,
                                          final JPopupMenu menu, final List<MJMenuItem> options,
                                          final int minMenuWidth,
                                          final boolean useSelectionColor) {
      final PopupList list = new PopupList(parent, menu, minMenuWidth, useSelectionColor);
      list.setListData(options.toArray());
      list.setVisibleRowCount(Math.min(10, options.size()));
      final MJScrollPane pane = new MJScrollPane(list);
      if (options.isEmpty()) {
         pane.setPreferredSize(list.getPreferredSize());
      }
      pane.setBorder(null);
      menu.add(pane);
   }

   /**
    * Creates one action per template from DocumentManager, labelled with the template's name,
    * which asks the table to create a file from that template.
    */
   public static List<MJAbstractAction> getNewFileOptions(final DocumentTable table) {
      final List<MJAbstractAction> options = new Vector<MJAbstractAction>();
      for (final NewFileTemplate newFileTemplate : DocumentManager.getNewFileTemplates()) {
         final MJAbstractAction action = new MJAbstractAction(newFileTemplate.getName()) {
            @Override
            public void actionPerformed(final ActionEvent e) {
               table.createNewFile(newFileTemplate);
            }
         };
         final String name = newFileTemplate.getClass().getName();
         // The component name is "new." plus the class name after its last dot, so a template of
         // class a.b.ScriptTemplate gives "new.ScriptTemplate". A name without a dot is used
         // whole, because lastIndexOf returns -1.
         action.setComponentName("new." + name.substring(name.lastIndexOf('.') + 1));
         options.add(action);
      }
      return options;
   }


   /**
    * A single-selection list whose rows draw MJMenuItems, with the selection following the mouse.
    * Listeners added to the parent let a press that starts on the parent be dragged into the list
    * and released to choose a row. While the menu is visible, a key dispatcher sends every key
    * event to the list.
    */
   private static class PopupList extends MJList {
      /**
       * Minimum width applied in getPreferredSize when positive.
       */
      private final int fWidth;
      private final Component fParent;
      private final MouseMotionListener fMotionListener;
      private final MouseListener fClickListener;

      PopupList(final Component parent, final JPopupMenu menu, final int width,
                final boolean useSelectionColor) {
         super();
         fWidth = width;
         if (useSelectionColor) {
            setBackground(menu.getBackground());
         }
         setName("ScrollingMenuItemList");
         getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         addKeyListener(
               new KeyAdapter() {
                  @Override
                  public void keyPressed(final KeyEvent e) {
                     if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        runScrollingMenuChoice(menu, PopupList.this);
                     }
                  }
               });

         // Leaving the list clears the selection, so a later Enter or release chooses nothing.
         addMouseListener(
               new MouseAdapter() {
                  @Override
                  public void mouseExited(final MouseEvent e) {
                     setSelectedIndex(-1);
                  }
               });

         // A click on the list runs the selection. A release counts only when it reaches the
         // parent's listener, which covers a press on the parent followed by a drag into the list.
         // isShowing keeps events that arrive after hiding from running anything.
         fClickListener =
               new MouseAdapter() {
                  @Override
                  public void mouseClicked(final MouseEvent e) {
                     if (isShowing()) {
                        runScrollingMenuChoice(menu, PopupList.this);
                     }
                  }

                  @Override
                  public void mouseReleased(final MouseEvent e) {
                     if (isShowing()) {
                        if (fParent != null
                            && e.getComponent().equals(fParent)) {
                           runScrollingMenuChoice(menu, PopupList.this);
                        }
                     }
                  }
               };

         addMouseListener(fClickListener);

         fMotionListener =
               new MouseMotionAdapter() {
                  @Override
                  public void mouseDragged(final MouseEvent e) {
                     // A drag is handled as a move, so holding the button down still tracks rows.
                     mouseMoved(e);
                  }

                  @Override
                  public void mouseMoved(final MouseEvent e) {
                     final MouseEvent convertedEvent = SwingUtilities.convertMouseEvent(e.getComponent(), e, PopupList.this);
                     // Events from the parent are converted into list coordinates and redispatched
                     // to the list, where this same listener hit-tests them against the rows.
                     if (fParent != null && fParent.equals(e.getSource())) {
                        dispatchEvent(convertedEvent);
                     } else {
                        for (int i = 0; i < getModel().getSize(); i++) {
                           if (getCellBounds(i, i).contains(convertedEvent.getPoint())) {
                              setSelectedIndex(i);
                              return;
                           }
                        }
                        // A point outside every row clears the selection.
                        setSelectedIndex(-1);
                     }
                  }
               };
         // The listeners above read fParent only when events arrive, so assigning it here is in
         // time.
         fParent = parent;
         if (fParent != null) {
            fParent.addMouseMotionListener(fMotionListener);
            fParent.addMouseListener(fClickListener);
         }
         addMouseMotionListener(fMotionListener);

         setCellRenderer(
               new DefaultListCellRenderer() {
                  @Override
                  public java.awt.Component getListCellRendererComponent(final JList list,
                                                                         final Object value,
                                                                         final int index,
                                                                         final boolean isSelected,
                                                                         final boolean cellHasFocus) {

                     // Every value is expected to be an MJMenuItem. Its text, icon and font are
                     // copied onto the label.
                     final MJMenuItem item = (MJMenuItem) value;

                     setText(item.getText());
                     setIcon(item.getIcon());
                     setFont(item.getFont());

                     setIconTextGap(6);
                     setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

                     if (isSelected) {
                        setBackground(list.getSelectionBackground());
                        setForeground(list.getSelectionForeground());
                     } else {
                        setBackground(list.getBackground());
                        setForeground(list.getForeground());
                     }
                     setEnabled(list.isEnabled());

                     setOpaque(true);
                     return this;
                  }
               });
         // Each key event is rebuilt with the list as its source and then consumed by returning
         // true, so while the menu is visible no other component receives keys.
         final KeyEventDispatcher keyDispatcher
               = new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(final KeyEvent e) {
               PopupList.this.processKeyEvent(new KeyEvent(PopupList.this, e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar()));
               return true;
            }
         };
         menu.addPopupMenuListener(
               new PopupMenuListener() {
                  @Override
                  public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
                     KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                     // Removing before adding keeps the dispatcher registered only once if the
                     // menu is shown again.
                     manager.removeKeyEventDispatcher(keyDispatcher);
                     manager.addKeyEventDispatcher(keyDispatcher);
                     // Detaching first and then reattaching leaves exactly one copy of each
                     // listener on the parent for each showing.
                     dispose();
                     if (fParent != null) {
                        fParent.addMouseMotionListener(fMotionListener);
                        fParent.addMouseListener(fClickListener);
                     }
                  }

                  @Override
                  public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
                     KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                     // Hiding the menu removes the dispatcher and detaches from the parent. A
                     // cancel does nothing here, but the asynchronous builder disposes on cancel
                     // too.
                     manager.removeKeyEventDispatcher(keyDispatcher);
                     dispose();
                  }

                  @Override
                  public void popupMenuCanceled(final PopupMenuEvent e) {
                  }
               });
      }

      @Override
      public void processKeyEvent(final KeyEvent e) {
         super.processKeyEvent(e);
      }

      /**
       * Removing a listener that is not registered has no effect in AWT, so repeated calls cause
       * no harm.
       */
      void dispose() {
         if (fParent != null) {
            fParent.removeMouseMotionListener(fMotionListener);
            fParent.removeMouseListener(fClickListener);
         }
      }

      @Override
      public Dimension getPreferredSize() {
         // The width is first capped at 700 and then raised to fWidth, so a minimum above 700
         // wins. For example, a natural width of 820 with no minimum gives 700, while a width of
         // 120 with a minimum of 200 gives 200.
         int width = (int) super.getPreferredSize().getWidth();
         if (width > 700) {
            width = 700;
         }
         if ((fWidth > 0) && (width < fWidth)) {
            width = fWidth;
         }
         int height = (int) super.getPreferredSize().getHeight();
         // The height is at least 20, so an empty list still has a visible row area.
         if (height < 20) {
            height = 20;
         }

         return new Dimension(width, height);
      }
   }

   /**
    * If nothing is selected, the menu stays open. Otherwise the item's doClick fires its action
    * before the menu hides.
    */
   private static void runScrollingMenuChoice(final JPopupMenu menu, final MJList list) {
      final MJMenuItem choice = (MJMenuItem) list.getSelectedValue();
      if (choice != null) {
         choice.doClick();
         menu.setVisible(false);
      }
   }
}
