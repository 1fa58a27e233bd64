package com.selririx.travel.pickerview;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler
{
  final LoopView loopview;

  MessageHandler(LoopView paramLoopView)
  {
    loopview = paramLoopView;
  }

  public final void handleMessage(Message paramMessage)
  {
    if (paramMessage.what == 1000)
      loopview.invalidate();
    // This is not an else-if: 1000 only invalidates, 2000 smooth-scrolls, and 3000 fires item
    // selection.
    if (paramMessage.what == 2000)
      LoopView.smoothScroll(loopview);
    else if (paramMessage.what == 3000)
      loopview.itemSelected();
    super.handleMessage(paramMessage);
  }
}
