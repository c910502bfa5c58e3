/*
 * Declares two no-argument callbacks, Redraw and Reload, for views to implement.
 */
package com.norbera.common;

public interface EPViewInterface
{
  void Redraw();
  void Reload();
}
