/*
 * Empty interface for objects passed to DefinesScrollView.SetHandler.
 */
package com.norbera.common.Defines;

public interface DefinesScrollViewHandler
{
}
