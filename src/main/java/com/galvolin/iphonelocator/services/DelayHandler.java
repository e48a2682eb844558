/*
 * Handler bound to a caller-supplied looper, so message handling runs on that looper's thread and
 * later messages wait in its queue until the current one finishes.
 */
package com.galvolin.iphonelocator.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DelayHandler extends Handler {
  
  final HelloService service;

  public DelayHandler(HelloService service, Looper looper)
  {
    super(looper);
    this.service = service;
  }

  // Blocks the handler thread for one minute per message
  @Override
  public void handleMessage(Message message)
  {
    // The loop rechecks the clock each time wait returns, so an early wakeup or an interrupt waits
    // again for the remaining time instead of ending the delay.
    for (long deadline = System.currentTimeMillis() + 60000L; System.currentTimeMillis() < deadline;)
      synchronized (this)
      {
        try
        {
          wait(deadline - System.currentTimeMillis());
        }
        catch (Exception exception) { }
      }

  }
}
