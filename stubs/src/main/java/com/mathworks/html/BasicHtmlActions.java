// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/** The standard actions (back, forward, refresh, copy, print, find, save as, view source) of an HTML component. */
public class BasicHtmlActions implements HtmlActions {

    /** Turns each standard action into the kind of action the caller uses. */
    public interface ActionAdapter<U extends Action> {
        U adaptAction(StandardHtmlActionId id, Action action);
    }

    private final HtmlComponent fComponent;
    private final BasicHtmlActionLabels fLabels;
    private final ActionAdapter<? extends Action> fAdapter;
    private final Map<StandardHtmlActionId, Action> fActions = new EnumMap<StandardHtmlActionId, Action>(StandardHtmlActionId.class);

    public BasicHtmlActions(HtmlComponent component, BasicHtmlActionLabels labels, ActionAdapter<? extends Action> adapter) {
        fComponent = component;
        fLabels = labels;
        fAdapter = adapter;
        put(StandardHtmlActionId.GO_BACK, new Act(StandardHtmlActionId.GO_BACK));
        put(StandardHtmlActionId.GO_FORWARD, new Act(StandardHtmlActionId.GO_FORWARD));
        put(StandardHtmlActionId.RELOAD, new Act(StandardHtmlActionId.RELOAD));
        put(StandardHtmlActionId.COPY, new Act(StandardHtmlActionId.COPY));
        put(StandardHtmlActionId.PRINT, new Act(StandardHtmlActionId.PRINT));
    }

    private void put(StandardHtmlActionId id, Action action) {
        fActions.put(id, fAdapter == null ? action : fAdapter.adaptAction(id, action));
    }

    public void setFindInPageHandler(final FindInPageHandler handler) {
        if (handler == null) {
            fActions.remove(StandardHtmlActionId.FIND);
        } else {
            put(StandardHtmlActionId.FIND, new AbstractAction(fLabels.getLabel(StandardHtmlActionId.FIND)) {
                public void actionPerformed(ActionEvent e) {
                    handler.openFindInPage();
                }
            });
        }
    }

    public void setViewSourceHandler(final ViewSourceHandler handler) {
        if (handler == null) {
            fActions.remove(StandardHtmlActionId.VIEW_SOURCE);
        } else {
            put(StandardHtmlActionId.VIEW_SOURCE, new AbstractAction(fLabels.getLabel(StandardHtmlActionId.VIEW_SOURCE)) {
                public void actionPerformed(ActionEvent e) {
                    handler.doViewSource(fComponent.getCurrentLocation(), fComponent.getHtmlText());
                }
            });
        }
    }

    public void setSaveFileSelector(final SaveFileSelector selector) {
        if (selector == null) {
            fActions.remove(StandardHtmlActionId.SAVE_AS);
        } else {
            put(StandardHtmlActionId.SAVE_AS, new AbstractAction(fLabels.getLabel(StandardHtmlActionId.SAVE_AS)) {
                public void actionPerformed(ActionEvent e) {
                    File file = selector.selectFile();
                    if (file != null) {
                        try {
                            java.nio.file.Files.write(file.toPath(), fComponent.getHtmlText().getBytes("UTF-8"));
                        } catch (IOException ex) {
                            JOptionPane.showMessageDialog(fComponent.getComponent(), ex.getMessage());
                        }
                    }
                }
            });
        }
    }

    public Map<StandardHtmlActionId, ? extends Action> getBasicActions() {
        return Collections.unmodifiableMap(fActions);
    }

    public HtmlActionGroups getCustomActionGroups() {
        return new HtmlActionGroups();
    }

    public void removeNavigationActions() {
        fActions.remove(StandardHtmlActionId.GO_BACK);
        fActions.remove(StandardHtmlActionId.GO_FORWARD);
        fActions.remove(StandardHtmlActionId.RELOAD);
    }

    public void dispose() {
        fActions.clear();
    }

    private class Act extends AbstractAction {
        private final StandardHtmlActionId fId;

        Act(StandardHtmlActionId id) {
            super(fLabels.getLabel(id));
            fId = id;
        }

        public void actionPerformed(ActionEvent e) {
            HtmlComponent c = fComponent;
            switch (fId) {
                case GO_BACK:
                    if (c instanceof HtmlPanel) {
                        ((HtmlPanel) c).getBrowser().goBack();
                    }
                    break;
                case GO_FORWARD:
                    if (c instanceof HtmlPanel) {
                        ((HtmlPanel) c).getBrowser().goForward();
                    }
                    break;
                case RELOAD:
                    if (c instanceof HtmlPanel) {
                        ((HtmlPanel) c).getBrowser().reload();
                    }
                    break;
                case COPY:
                    c.getSelectedText(new HtmlDataListener<String>() {
                        public void dataRetrieved(String text) {
                            if (text != null) {
                                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
                            }
                        }
                    });
                    break;
                case PRINT:
                    c.print(null);
                    break;
                default:
                    break;
            }
        }
    }
}
