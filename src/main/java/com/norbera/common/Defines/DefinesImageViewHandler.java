/*
 * Callbacks telling an owner that an image view's URL updated or failed.
 */
package com.norbera.common.Defines;

public interface DefinesImageViewHandler {

	public abstract void OnDefinesImageViewUpdate(String url);

	public abstract void OnDefinesImageViewUpdateFailed(String underlyingUrl);
}
