/*
 * Toolbar button whose enabled icon is either the highlight icon or the plain one, as the handler
 * answers for this button's name each time the enabled icon name is asked for. Refresh redraws the
 * stored button so a changed highlight state appears.
 */
package com.norbera.common.Defines;

import android.content.Context;

public class DefinesHighlightToolbarButton extends DefinesToolbarButton {

  private String icon_highlight;

  private DefinesHighlightHandoutButtonHandler handler;

  public DefinesHighlightToolbarButton(Context context, DefinesHighlightHandoutButtonHandler handler, boolean enabled, String name, String icon, String icon_highlight, String selectedIcon, String disabledIcon) {
    super(context, handler, enabled, name, icon, selectedIcon, disabledIcon);
    this.icon_highlight = icon_highlight;
    this.handler = handler;
  }

  @Override
  public String GetIconEnabledName(int i) {
    return handler.IsHandoutButtonHighlighted(GetName()) ? icon_highlight : icon;
  }

  public void Refresh(Context context) {
    SetImage(context, button);
  }
}
