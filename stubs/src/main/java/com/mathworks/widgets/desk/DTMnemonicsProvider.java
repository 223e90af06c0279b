// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.util.async.Status;

/** Supplies the keyboard mnemonics of a frame. */
public class DTMnemonicsProvider {
    protected final DTFrame fFrame;

    public DTMnemonicsProvider(DTFrame frame) { fFrame = frame; }

    public List<Mnemonic> getMnemonics(MnemonicPath path) {
        List<Mnemonic> result = new ArrayList<Mnemonic>();
        gatherMnemonics(path, result);
        return result;
    }

    protected void gatherMnemonics(MnemonicPath path, List<Mnemonic> mnemonics) {
    }

    public Status<Component> select(MnemonicPath path) {
        return new Status.Fail<Component>(null);
    }

    public Status<Component> cancel(MnemonicPath path) {
        return new Status.Success<Component>();
    }
}
