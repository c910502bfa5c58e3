package com.norbera.common.Defines;

/**
 * Maps a handout button index to an icon name.
 *
 */
public interface DefinesHandoutButtonInterface {
    /**
     * Returns the name of the resource to display when the button
     * is disabled.
     *
     * @param buttonIndex   The button index.
     * @return The name of a resource in res/drawable*.
     */
    public String GetIconDisabledName(int buttonIndex);

    /**
     * Returns the name of the resource to display when the button
     * is active.
     *
     * @return The name of a resource in res/drawable*.
     */
    public String GetIconEnabledName(int buttonIndex);

    /**
     * Returns the name of the resource to display when the button
     * is selected.
     *
     * @return The name of a resource in res/drawable*.
     */
    public String GetIconSelName(int buttonIndex);
}
