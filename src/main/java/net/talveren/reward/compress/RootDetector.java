/*
 * Reports whether an su binary exists in any of ten fixed directories by calling File.exists on
 * each directory path with su appended. Every directory is checked even after a match. Matching
 * directories are gathered into a local list that is reversed but never returned, so callers see
 * only the boolean.
 */
package net.talveren.reward.compress;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RootDetector
{
  private static String tag = "GreeReward";
  public static boolean rooted;

  // Logging has been stripped; only the null check remains.
  private static void debugLog(String message)
  {
    if (message != null)
      message.equals("");
  }

  public static boolean isRooted()
  {
    List foundPaths = new ArrayList();
    debugLog("Checking for " + "su");
    debugLog("Trying second method");
    debugLog("Checking for " + "su");
    String[] searchPaths = { "/sbin/", "/system/bin/", "/system/xbin/", "/system/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/", "/data/local/xbin/", "/data/local/bin/", "/vendor/bin/" };
    boolean found = false;
    // The bound of 10 equals the length of searchPaths, so each listed directory is visited
    // exactly once.
    for (int i = 0; i < 10; i++)
    {
      String path = searchPaths[i];
      if (new File(path + "su").exists())
      {
        debugLog("su was found here: " + path);
        foundPaths.add(path);
        found = true;
      }
      else
      {
        debugLog("su was NOT found here: " + path);
      }
    }
    Collections.reverse(foundPaths);
    return found;
  }
}
