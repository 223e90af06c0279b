package com.mathworks.mde.desk;

import com.mathworks.mlservices.MatlabDesktop;
import com.mathworks.mlservices.MatlabDesktopRegistrar;

/**
 * Class {@code MLDesktopRegistrar} is the registrar class that provides the
 * MATLAB Desktop.
 *
 */
public final class MLDesktopRegistrar implements MatlabDesktopRegistrar
{
    /**
     * Constructs an {@code MLDesktopRegistrar} instance
     */
    public MLDesktopRegistrar()
    {
    }

    /*
     * (non-Javadoc)
     * @see com.mathworks.mlservices.MatlabDesktopRegistrar#getDesktop()
     */
    public MatlabDesktop getDesktop()
    {
        // Every registrar returns the same shared desktop instance rather than a new one.
        return MLDesktop.getInstance();
    }
}
