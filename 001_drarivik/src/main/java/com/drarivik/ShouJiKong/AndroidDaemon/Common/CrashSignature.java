/*
 * Builds a numeric crash id from a throwable and a stack so that repeats of the same fault share
 * an id. The listed types decide which text is hashed: the whole toString for one list, the first
 * stack frame for the other. stripTraceNoise masks addresses and line numbers, and the id is the
 * CRC32 of that text plus the CRC32 of the type name.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import java.util.zip.CRC32;

/**
 * Generates a deterministic signature for crash events from the throwable
 * type, message, and top stack frame. Replaces address-like parts of the
 * text with " -ADDR- " for consistent crash grouping.
 */
public final class CrashSignature
{
  /**
   * Replaces the first {...} span, and then the first @ with the eight characters after it, with "
   * -ADDR- ", and cuts text that contains ( at its last colon. "Foo{41a2 u0}" becomes "Foo -ADDR-"
   * and "a.B.run(B.java:42)" becomes "a.B.run(B.java".
   */
  private static String stripTraceNoise(String trace)
  {
    int start = trace.indexOf("{");
    int end = trace.indexOf("}");

    if ((start != -1) && (end != -1)) {
      if (end + 1 > trace.length()) {
        end = trace.length();
      }
      else {
        end++;
      }
      trace = trace.replace(trace.substring(start, end), " -ADDR- ").trim();
    }

    if ((start = trace.indexOf("@")) != -1) {
      if (start + 9 > trace.length()) {
        end = trace.length();
      }
      else {
        end = start + 9;
      }
      trace = trace.replace(trace.substring(start, end), " -ADDR- ").trim();
    }

    if (trace.indexOf("(") != -1) {
      start = trace.lastIndexOf(":");
      if (start != -1) {
        trace = trace.substring(0, start).trim();
      }
    }

    return trace;
  }

  public static String computeCrashId(Throwable e, StackTraceElement[] stack)
  {
    // Gives an empty string for a null throwable, a null or empty stack, or a type on neither
    // list.
    String crashId;
    if ((e == null) || (stack == null))
      crashId = "";
    else if (stack.length == 0) { crashId = "";
    }
    else
    {
      String errorNoise = e.toString();
      String type = null;

      String[] FULL_STACK_TYPES = { "java.lang.RuntimeException", "java.lang.UnsatisfiedLinkError", "java.lang.IllegalArgumentException", "java.lang.AssertionError", "java.lang.SecurityException", "java.lang.UnsupportedOperationException", "android.database.sqlite.SQLiteException", "java.lang.NoClassDefFoundError", "android.content.ActivityNotFoundException", "android.app.RemoteServiceException", "java.lang.IllegalStateException", "java.lang.IncompatibleClassChangeError", "android.view.WindowManager$BadTokenException", "android.database.CursorWindowAllocationException", "android.database.sqlite.SQLiteDiskIOException", "android.database.sqlite.SQLiteDatabaseLockedException", "android.content.res.Resources$NotFoundException", "android.database.sqlite.SQLiteDatabaseCorruptException", "android.database.sqlite.SQLiteCantOpenDatabaseException", "android.view.ViewRootImpl$CalledFromWrongThreadException" };

      String[] FIRST_ENTRY_BASED_TYPES = { "java.lang.OutOfMemoryError", "java.lang.NullPointerException", "java.lang.IllegalArgumentException", "java.util.NoSuchElementException", "java.util.ConcurrentModificationException", "java.lang.IndexOutOfBoundsException", "java.lang.ArrayIndexOutOfBoundsException", "java.util.NoSuchElementException", "java.lang.StackOverflowError", "java.lang.ExceptionInInitializerError", "android.database.CursorIndexOutOfBoundsException", "java.lang.NoSuchMethodError", "java.lang.NumberFormatException" };

      boolean stripTrace = false;
      // Matching is by substring anywhere in toString, so a listed name inside the message also
      // matches. The first list is checked first, so IllegalArgumentException, which is on both,
      // hashes its full text.
      for (String _type : FULL_STACK_TYPES) {
        if (errorNoise.indexOf(_type) != -1) {
          type = _type;
          stripTrace = true;
          break;
        }
      }

      if (!stripTrace) {
        for (String _type : FIRST_ENTRY_BASED_TYPES) {
          if (errorNoise.indexOf(_type) != -1) {
            type = _type;
            // Only the stack passed in is used, not the throwable's own trace.
            errorNoise = stack[0].toString();
            break;
          }
        }

      }

      if (type == null)
      {
        crashId = "";
      }
      else
      {
        errorNoise = stripTraceNoise(errorNoise);
        CRC32 crc = new CRC32();
        crc.update(errorNoise.getBytes());

        CRC32 typeCrc = new CRC32();
        typeCrc.update(type.getBytes());

        long crcId = crc.getValue();
        // Each CRC32 is below 2^32, so the long sum cannot overflow and is at most 8589934590.
        crcId += typeCrc.getValue();

        crashId = Long.toString(crcId);
      }
    }
    return crashId;
  }
}
