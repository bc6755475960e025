/*
 * Installs itself once as the default uncaught-exception handler and keeps the earlier one. On a
 * crash it reports through KInfocReporter, logs the message, waits two seconds and passes the
 * throwable on to the earlier handler.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

/**
 * Global uncaught exception handler. Reports the crash, logs its message
 * and then hands the exception on to the previously installed handler.
 */
public final class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  protected static boolean initialized = false;
  protected static CrashHandler instance = null;
  protected Thread.UncaughtExceptionHandler previousHandler = null;

  CrashHandler()
  {
  }

  public static synchronized CrashHandler getInstance()
  {
    if (instance == null) {
      instance = new CrashHandler();
    }
    return instance;
  }

  public final void install()
  {
    if (!initialized) {
      initialized = true;
      try {
        // The earlier handler is saved before it is replaced so the chain is kept; a second
        // install call does nothing.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
      }
      catch (Exception localException)
      {
      }
    }
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable ex)
  {
    KInfocReporter.reportCrash(ex);
    Logger.logError("CrashLog", ex.getMessage() + "");
    try
    {
      Thread.sleep(2000L);
    } catch (InterruptedException localInterruptedException) {
    }
    // With no earlier handler, nothing more happens here after the wait.
    if (previousHandler != null)
      previousHandler.uncaughtException(thread, ex);
  }
}
