/*
 * Builds the Doc Center preferences page as a one-column stack of sub-panels for location,
 * language, help on selection and products. The constructor reads the stored doc location once,
 * gives it to the location and product panels, lays out the page, and registers a listener with
 * the shared dispatcher so that a later location change redoes the layout for the new location.
 * savePrefs reads the current choices from the sub-panels and writes the location and locale,
 * product filter and help-browser preferences. validateOptions rejects an enabled product filter
 * that has no products selected.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.mlwidgets.help.DocCenterLocalizationPrefs;
import com.mathworks.mlwidgets.help.DocCenterProductPrefs;
import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mlwidgets.help.ProductFilterModel;
import com.mathworks.mlwidgets.html.LanguageLocale;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.settings.SettingLevel;

import java.util.Collection;
import java.util.Locale;

import javax.swing.JComponent;

class DocCenterPrefsPanel implements HelpPrefsComponentPanel {
    private final MJPanel fPanel;
    private final DocCenterLocationPanel fDocCenterLocationPanel;
    private final DocCenterProductsPanel fDocCenterProductsPanel;
    private final HelpOnSelectionPanel fHelpOnSelectionPanel;
    private final LanguagePrefsPanel fLanguagePrefsPanel;

    DocCenterPrefsPanel() {
        fPanel = new MJPanel();
        fPanel.putClientProperty("mwjavaguitest.instance",this);

        fPanel.setName("DocCenterPrefsPanel");
        fPanel.setLayout(new MGridLayout(0, 1, 4, 4, 131072));

        // Read the doc location once and pass it to the panel constructors.
        final DocLocation docLocation = DocCenterLocalizationPrefs.getDocCenterLocation();

        fDocCenterLocationPanel = new DocCenterLocationPanel(docLocation);
        fDocCenterProductsPanel = new DocCenterProductsPanel(docLocation);
        fLanguagePrefsPanel = new LanguagePrefsPanel();
        fHelpOnSelectionPanel = new HelpOnSelectionPanel();

        // The first layout uses the stored location; after this, only location events from the
        // dispatcher trigger a new layout.
        layoutPanel(docLocation);

        // The allowed languages depend on the location, so each location event redoes the layout
        // for that location; show-uninstalled events fall through the default branch and change
        // nothing here.
        final DocCenterSettingListener docCenterSettingListener = new DocCenterSettingListener() {
            @Override
            public void docCenterSettingChanged(final DocCenterSettingChangedEventDispatcher.DocCenterSettingChangedEvent event) {
                switch (event) {
                    case LOCATION_WEB:
                        layoutPanel(DocLocation.WEB);
                        break;
                    case LOCATION_INSTALLED:
                        layoutPanel(DocLocation.INSTALLED);
                        break;
                    default:
                }
            }
        };

        // The dispatcher runs listeners on the Swing event thread, either directly or through
        // invokeLater, so layoutPanel always touches the components on that thread.
        DocCenterSettingChangedEventDispatcher.getInstance().addDocCenterSettingListener(docCenterSettingListener);
    }

    /**
     * If the language preference space is not needed (only one language available) then
     * do not add the component to the panel.
     */
    private void layoutPanel(final DocLocation location) {
        final DocLocaleValidator docLocaleValidator = new DocLocaleValidator(location);
        layoutPanel(docLocaleValidator.getAllowedLanguageLocales());
    }

    /**
     * Removes every child and adds them back in a fixed order, then validates and repaints because
     * the set of children can change after the panel is shown. For example, with one allowed
     * locale the language panel is left out and only three rows remain.
     */
    private void layoutPanel(final Collection<LanguageLocale> allowedLocales) {
        fPanel.removeAll();

        fPanel.add(fDocCenterLocationPanel.getComponent());

        // With zero or one allowed locale there is nothing to choose, so the language panel is not
        // added.
        if (allowedLocales.size() > 1) {
            fPanel.add(fLanguagePrefsPanel.getComponent());
        }

        fPanel.add(fHelpOnSelectionPanel.getComponent());
        fPanel.add(fDocCenterProductsPanel.getComponent());

        fPanel.validate();
        fPanel.repaint();
    }

    public void savePrefs() {
        // Uses the location currently selected in the location panel, not the one read at
        // construction, and checks the locale against that same location.
        final DocLocation docLocation = fDocCenterLocationPanel.getSelectedLocation();
        DocCenterLocalizationPrefs.setLocalizationPreferences(docLocation, getLocaleToSet(docLocation), SettingLevel.USER);

        DocCenterProductPrefs.setSelectedProductPreferences(createProductFilterModel());

        HelpPopup.setShowHelpBrowserPreference(fHelpOnSelectionPanel.usingHelpBrowser());
    }

    private ProductFilterModel createProductFilterModel() {
        final boolean showUninstalledProducts = fDocCenterProductsPanel.getShowUninstalledProducts();
        return new ProductFilterModel(fDocCenterProductsPanel.getSelectedProducts(), showUninstalledProducts);
    }

    /**
     * Keeps the chosen locale only if the validator for that location allows it, or if forced
     * English applies; any other choice falls back to English, for example a language not allowed
     * for the selected location.
     */
    private Locale getLocaleToSet(final DocLocation location) {
        final Locale selectedLocale = fLanguagePrefsPanel.getSelectedLocale();
        final DocLocaleValidator docLocaleValidator = new DocLocaleValidator(location);
        final LanguageLocale selectedLanguageLocale = LanguageLocale.fromLocale(selectedLocale);
        // Only set the locale if it is set to forced english or if it is allowed (e.g. installed)
        if (docLocaleValidator.isAllowed(selectedLanguageLocale) || docLocaleValidator.isInstalledForcedEnglish()) {
            return selectedLanguageLocale.getLocale();
        } else {
            return LanguageLocale.ENGLISH.getLocale();
        }
    }

    /**
     * Resets only the product selection; the location, language and help-on-selection choices are
     * left as they are.
     */
    public void resetPrefs() {
        fDocCenterProductsPanel.resetSelectedProducts();
    }

    public boolean validateOptions() {
        boolean opt = true;
        // The check fails only when the filter is enabled and the selection is empty; an empty
        // selection with the filter disabled still passes.
        if (fDocCenterProductsPanel.isProductFilterEnabled() && fDocCenterProductsPanel.getSelectedProducts().isEmpty()) {
            opt = false;
            MJOptionPane.showMessageDialog(fPanel, HelpUtils.getLocalizedString("filter.selection_error"));
        }

        return opt;
    }

    @Override
    public void dispose() {
        // Both calls are static, so each removes whichever listener its class last registered with
        // the dispatcher.
        DocCenterProductsPanel.removeListeners();
        DocCenterLocationPanel.removeListeners();
    }

    public JComponent getComponent() {
        return fPanel;
    }
}
