package com.selririx.travel.pickerview;

public abstract interface LoopListener
{
  /**
   * Callback that receives the index of the item chosen in the picker.
   */
  public abstract void onItemSelect(int index);
}
