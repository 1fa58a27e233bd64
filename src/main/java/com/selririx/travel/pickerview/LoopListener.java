/*
 * Callback that receives the int index of a selected item.
 */
package com.selririx.travel.pickerview;

public interface LoopListener
{
  public void onItemSelect(int index);
}
