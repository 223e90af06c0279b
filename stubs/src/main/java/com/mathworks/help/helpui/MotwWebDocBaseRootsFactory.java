// Stand-in for the platform's com.mathworks.help.helpui class MotwWebDocBaseRootsFactory, written from its callers.
package com.mathworks.help.helpui;

public class MotwWebDocBaseRootsFactory extends com.mathworks.help.helpui.WebDocBaseRootsFactory {
}
