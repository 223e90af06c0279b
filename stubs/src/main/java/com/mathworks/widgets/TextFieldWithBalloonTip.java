// Stand-in for the platform's widgets (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.util.ReturnRunnable;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field that checks its text as it is typed; when the text is not valid, a tip below the
 * field (at the point the locator gives, in the owner's coordinates) says why.
 */
public class TextFieldWithBalloonTip {
    private final Component fOwner;
    private final ValidatableWithHelp fValidatable;
    private final ReturnRunnable<Point> fLocator;
    private final ValidatingTextField fTextField = new ValidatingTextField();
    private final Tip fTip = new Tip();
    private String fFontComponentName;

    /** The text field; its validity follows its text. */
    public final class ValidatingTextField extends MJTextField {
        private ValidityWithHelp fValidity = new ValidityWithHelp(Validity.VALID);

        public Validity getValidity() {
            return fValidity.getValidity();
        }

    }

    /** The tip that explains an invalid text. */
    public final class Tip {
        private Popup fPopup;

        public void show(String text) {
            hide();
            Point point = fLocator.run();
            if (point == null || text == null || !fOwner.isShowing()) {
                return;
            }
            SwingUtilities.convertPointToScreen(point, fOwner);
            JToolTip tip = new JToolTip();
            tip.setTipText(text);
            fPopup = PopupFactory.getSharedInstance().getPopup(fOwner, tip, point.x, point.y);
            fPopup.show();
        }

        public void hide() {
            if (fPopup != null) {
                fPopup.hide();
                fPopup = null;
            }
        }
    }

    public TextFieldWithBalloonTip(Component owner, ValidatableWithHelp validatable, ReturnRunnable<Point> locator) {
        fOwner = owner;
        fValidatable = validatable;
        fLocator = locator;
        fTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                validateText();
            }

            public void removeUpdate(DocumentEvent e) {
                validateText();
            }

            public void changedUpdate(DocumentEvent e) {
                validateText();
            }
        });
    }

    private void validateText() {
        String text = fTextField.getText();
        ValidityWithHelp validity = text.isEmpty() ? fValidatable.getValidityWhenBlank() : fValidatable.getValidity(text);
        fTextField.fValidity = validity == null ? new ValidityWithHelp(Validity.VALID) : validity;
        if (fTextField.fValidity.getValidity() != Validity.VALID && fTextField.fValidity.getHelp() != null) {
            fTip.show(fTextField.fValidity.getHelp());
        } else {
            fTip.hide();
        }
    }

    public ValidatingTextField getTextField() {
        return fTextField;
    }

    public Tip getTip() {
        return fTip;
    }

    /** The component name under which the field's font is set (the font follows that tool's font). */
    public void setI18nComponentNameForFont(String name) {
        fFontComponentName = name;
    }

}
