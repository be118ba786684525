package app.menu;

import A.begin.upBar.UpBarConnect;

/**
 * Holds a flag byte and a GearProgressBar placed at x 0, y -115, referenced as UpBarConnect.
 */
public class ProgressHolder {
    public byte flag;
    public UpBarConnect progressBar;

    public ProgressHolder() {
        progressBar = new GearProgressBar(0, -115);
    }
}
