// Stand-in for the platform's keyboard mnemonics (com.mathworks.desktop.mnemonics), written from its callers.
package com.mathworks.desktop.mnemonics;

/** The mnemonics manager of the application. */
public class MnemonicsManagers {
    /** Keeps the mnemonics being typed. */
    public static class Manager {
        private MnemonicPath fPath = new MnemonicPath();

        public MnemonicPath getPath() { return fPath; }
        public void setPath(MnemonicPath path) { fPath = path; }
        public void clear() { fPath = new MnemonicPath(); }
    }

    private static final Manager sManager = new Manager();

    public static Manager get() { return sManager; }
}
