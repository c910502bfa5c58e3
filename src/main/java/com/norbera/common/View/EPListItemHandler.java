/*
 * Callbacks for list rows: a row click with its tid, an image click, and image load results by
 * key.
 */
package com.norbera.common.View;

import android.app.Activity;

public interface EPListItemHandler {

    void OnListItemClick(Activity A,String tid);

    void OnListItemImageClick();

    void OnListItemImageUpdate(String imageKey);

    void OnListItemImageUpdateFailed(String imageKey);
}
