/*
 * Runs LoopView requests on the handler's thread, chosen by message code: MSG_INVALIDATE redraws
 * the view, MSG_SMOOTH_SCROLL calls LoopView's static smoothScroll, and MSG_ITEM_SELECTED calls
 * itemSelected.
 */
package com.selririx.travel.pickerview;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler
{
  final LoopView loopview;

  MessageHandler(LoopView ownerView)
  {
    loopview = ownerView;
  }

  public final void handleMessage(Message handledMessage)
  {
    if (handledMessage.what == LoopView.MSG_INVALIDATE)
      loopview.invalidate();
    if (handledMessage.what == LoopView.MSG_SMOOTH_SCROLL)
      LoopView.smoothScroll(loopview);
    else if (handledMessage.what == LoopView.MSG_ITEM_SELECTED)
      loopview.itemSelected();
    super.handleMessage(handledMessage);
  }
}
