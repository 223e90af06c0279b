package com.mathworks.mlwidgets.text.mcode;

import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLintTip;

/**
 * Loading this class installs the MATLAB doc helper into MLintTip.
 */
public abstract class MatlabMKit extends MKit {
    static {
        // Tell the MLint Tip about our doc helper
        MLintTip.setDocHelper(MatlabDocUtils.getDocHelper());
    }

    protected boolean isFollowingMLintPreference() {
        return true;
    }
}
