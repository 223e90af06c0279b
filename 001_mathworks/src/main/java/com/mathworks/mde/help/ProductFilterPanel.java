/*
 * Lets the user choose between showing all products and filtering help by a chosen set of
 * products. A product table fills the centre. Above it, two grouped radio buttons switch the
 * table's filter on or off, and Select All and Clear All act on the table rows only while the
 * filter is on. A change listener on both radio buttons keeps the table's enabled state equal to
 * the selected-products button. The owning dialog calls save or reset to commit or discard the
 * rows' selection.
 */
package com.mathworks.mde.help;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.help.DocCenterProductPrefs;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.help.ProductFilterModel;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ProductFilterPanel extends MJPanel {

    private final ProductTablePanel fProductTablePanel;
    private MJButton fSelectAllButton;
    private MJButton fClearAllButton;
    private MJRadioButton fSelectedButton;
    private MJPanel fEnablePanel;
    /**
     * Number of table rows the preferred height is sized to show; the no-argument constructor uses
     * 10.
     */
    private int fNumTableRows;

    ProductFilterPanel() {
        this(10);
    }

    ProductFilterPanel(int numVisibleRows) {
        super();
        fNumTableRows = numVisibleRows;

        setLayout(new BorderLayout(5, 0));

        fProductTablePanel = new ProductTablePanel();
        add(fProductTablePanel.getComponent(), BorderLayout.CENTER);


        MJRadioButton allBtn = new MJRadioButton(HelpUtils.getLocalizedString("filter.show_all"), true);
        allBtn.setName("All Products");
        fSelectedButton = new MJRadioButton(HelpUtils.getLocalizedString("filter.select_text"), false);
        fSelectedButton.setName("Selected Products");

        fSelectAllButton = new MJButton(HelpUtils.getLocalizedString("filter.select_all"));
        fSelectAllButton.setName("filter.select_all");
        fSelectAllButton.setEnabled(false);
        fSelectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fProductTablePanel.selectAll();
            }
        });

        fClearAllButton = new MJButton(HelpUtils.getLocalizedString("filter.clear_all"));
        fClearAllButton.setName("filter.clear_all");
        fClearAllButton.setEnabled(false);
        fClearAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fProductTablePanel.clearAll();
            }
        });

        MJPanel enableTableButtonPanel = new MJPanel();
        enableTableButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        enableTableButtonPanel.add(fSelectAllButton);
        enableTableButtonPanel.add(fClearAllButton);

        // Radio buttons stack in the left column while the right column grows. The button pair
        // spans both rows with right-bottom alignment, so it sits at the bottom right.
        FormLayout layout = new FormLayout("left:pref, right:pref:grow",    // columns
                                            "pref, pref");                  // rows

        fEnablePanel = new MJPanel(layout);
        CellConstraints constraints = new CellConstraints();
        fEnablePanel.add(allBtn, constraints.xy(1, 1));
        fEnablePanel.add(fSelectedButton, constraints.xy(1, 2));
        fEnablePanel.add(enableTableButtonPanel,
                         constraints.xywh(2, 1, 1, 2, "r, b"));

        // Group the radio buttons.
        ButtonGroup group = new ButtonGroup();
        group.add(fSelectedButton);
        group.add(allBtn);

        ButtonChangeListener listener = new ButtonChangeListener();
        allBtn.addChangeListener(listener);
        fSelectedButton.addChangeListener(listener);

        add(fEnablePanel, BorderLayout.NORTH);

        // Starts with the filter off while All Products stays selected. Select All and Clear All
        // then follow the table's reported state.
        boolean enable = false;
        fSelectedButton.setSelected(enable);
        enableProductTable(enable); // can be called only after
                                    // fSelectAllButton & fClearAllButton are created
    }

    private class ButtonChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent changeEvent) {
            // Change events also fire on rollover and press, not just on selection. So the table
            // is updated only when the selected-products state differs from the table's current
            // one.
            boolean value = fSelectedButton.isSelected();
            if (value != fProductTablePanel.isProductFilterEnabled()) {
                enableProductTable(value);
                repaint();
            }
        }
    }

    /**
     * Button state is read back from the table instead of taken from the argument, so the buttons
     * follow whatever state the table actually ends up in.
     */
    private void enableProductTable(boolean enable) {
        fProductTablePanel.enableProductTable(enable);
        fSelectAllButton.setEnabled(fProductTablePanel.isProductFilterEnabled());
        fClearAllButton.setEnabled(fProductTablePanel.isProductFilterEnabled());
    }

    /**
     * Fixed width of 250. The height fits the visible rows plus the radio panel plus 5; for
     * example, 16-pixel rows times 10 plus a 50-pixel radio panel gives 160 + 50 + 5 = 215.
     */
    public Dimension getPreferredSize() {
        final int panelWidth = 250;
        int panelHeight = fProductTablePanel.getTableRowHeight() * fNumTableRows +
                             (int)fEnablePanel.getPreferredSize().getHeight() + 5;

        return new Dimension(panelWidth, panelHeight);
    }

    /**
     * Stores the rows' selection as the product filter preferences; Cancel resets the table from them.
     */
    void saveSelectedProducts() {
        DocCenterProductPrefs.setSelectedProductPreferences(
                new ProductFilterModel(fProductTablePanel.getSelectedProducts(), HelpPrefs.isShowUninstalledProducts()));
    }

    /**
     * ProductFilterWindow calls this when the dialog closes without OK.
     */
    void resetSelectedProducts() {
        fProductTablePanel.resetProducts();
    }

    void setEnableNonRefPages(boolean enable) {
        fProductTablePanel.setEnableNonRefPages(enable);
    }
}
