/*
 * Callback a handout button calls on click; the returned int becomes its index.
 */
package com.norbera.common.Defines;

import android.content.Context;

public interface DefinesHandoutButtonHandler {
    public int OnHandoutButtonClick(Context context, String Name, int index, int itemParam);
}
