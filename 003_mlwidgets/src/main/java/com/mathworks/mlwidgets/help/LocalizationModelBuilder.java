/*
 * Supplies a LocalizationModel without fixing how it is assembled.
 */
package com.mathworks.mlwidgets.help;

public interface LocalizationModelBuilder {

    LocalizationModel buildModel();
}
