package xyz.lorvavo.skinsprite.view;

/**
 * A view that can redraw itself for the current day or night mode.
 */
public interface Skinnable {

    void applyDayNight();

    boolean isSkinnable();

    void setSkinnable(boolean skinnable);
}
