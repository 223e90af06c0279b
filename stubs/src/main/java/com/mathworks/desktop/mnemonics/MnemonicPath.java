// Stand-in for the platform's keyboard mnemonics (com.mathworks.desktop.mnemonics), written from its callers.
package com.mathworks.desktop.mnemonics;

import java.util.ArrayList;
import java.util.List;

/** The mnemonics typed so far. */
public class MnemonicPath {
    private final List<Mnemonic> fPath;

    public MnemonicPath(List<Mnemonic> path) { fPath = new ArrayList<Mnemonic>(path); }
    public MnemonicPath() { this(new ArrayList<Mnemonic>()); }

    public List<Mnemonic> getPath() { return new ArrayList<Mnemonic>(fPath); }
    public boolean isEmpty() { return fPath.isEmpty(); }
}
