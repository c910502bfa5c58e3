/*
 * An empty class with no members, so it adds no behaviour.
 */
package com.norbera.common.Defines;

public class DefinesAlertView
{
}
