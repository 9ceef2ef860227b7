/*
 * Receives the new root switch value after ProfessionalModeDialog saves it.
 */
package com.quick.gamebooster.view.dialog;

public interface ModeListener {

    public void updateMode(boolean isProfessional);
}
