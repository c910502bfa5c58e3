/*
 * Click handler that also answers whether a named button shows its highlight icon.
 */
package com.norbera.common.Defines;

public interface DefinesHighlightHandoutButtonHandler extends DefinesHandoutButtonHandler {
    boolean IsHandoutButtonHighlighted(String name);
}
