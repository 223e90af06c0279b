// Stand-in for the platform's com.mathworks.help.helpui class DocCenterWebDocBaseRootsFactory, written from its callers.
package com.mathworks.help.helpui;

public class DocCenterWebDocBaseRootsFactory extends com.mathworks.help.helpui.WebDocBaseRootsFactory {
}
