/*
 * Callback interface that is handed a Context to raise a manifest-update alert.
 */
package com.norbera.common;

import android.content.Context;

public interface ManifestUpdateAlertHandler
{
    public void ManifestUpdateAlert(Context activity);
}
