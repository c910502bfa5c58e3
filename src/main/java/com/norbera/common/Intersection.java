/*
 * Plain mutable holder pairing a count with two SessionBlock lists, blocks and result, each
 * starting empty.
 */
package com.norbera.common;

import java.util.ArrayList;

public class Intersection {
  public int count                     = 0;
  public ArrayList<SessionBlock> blocks = new ArrayList<SessionBlock>();
  public ArrayList<SessionBlock> result = new ArrayList<SessionBlock>();
}
