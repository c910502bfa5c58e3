/*
 * A single callback that supplies the ready-made view for DefinesBasicView.
 */
package com.norbera.common.Defines;

import android.view.View;

public interface DefinesBasicViewHandler
{
	View DefinesBasicViewItemView ();
}
