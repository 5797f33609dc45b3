/*
 * Holds the two unlock schedules and derives dates from the start date (tokens 0 to 2) and the
 * last-check date (tokens 6 to 8) that DateCheckScene stores in RegData. daysElapsed counts whole
 * days between the two dates. The isNextItem methods test whether an id is the next row still
 * ahead, and the nextMonth and nextDay methods add that row's offset to the start date. The A and
 * B versions differ only in the table they scan.
 */
package jp.calvotor.puyo15th.game.scene.menu.unlock;

import android.app.Activity;

import java.util.Calendar;
import java.util.TimeZone;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.regdata.RegData;

public final class DateSchedule {
  /**
   * Each row is {item id, day offset from the start date}, in ascending offset order; the next-row
   * searches rely on that, since they stop at the first offset beyond the elapsed count.
   */
  public static final int[][] unlockTableA = new int[][] { { 0, 0 }, { 4, 0 }, { 1, 0 }, { 5, 0 }, { 8, 3 }, { 12, 6 }, { 10, 9 }, { 15, 12 }, { 7, 15 }, { 2, 18 }, { 14, 21 }, { 16, 24 }, { 13, 27 }, { 9, 30 }, { 3, 35 }, { 17, 40 }, { 19, 45 }, { 18, 50 }, { 6, 55 }, { 20, 65 }, { 21, 75 }, { 11, 85 } };
  public static final int[][] unlockTableB = new int[][] { { 0, 0 }, { 1, 0 }, { 9, 0 }, { 3, 10 }, { 4, 20 }, { 2, 30 }, { 5, 40 }, { 6, 50 }, { 7, 60 }, { 8, 70 }, { 10, 80 }, { 11, 90 } };

  /**
   * Both dates are set on one UTC calendar that keeps the same time of day, so the difference is
   * whole days; for example, a start on day 30 of a 31-day month and a last check on day 2 of the
   * next month give 3.
   */
  public static int daysElapsed() {
    Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    String str1 = new String(readStoredField(6));
    String str2 = new String(readStoredField(7));
    String str3 = new String(readStoredField(8));
    localCalendar.set(Integer.valueOf(str1).intValue(), -1 + Integer.valueOf(str2).intValue(), Integer.valueOf(str3).intValue());
    long l1 = localCalendar.getTimeInMillis();
    String str4 = new String(readStoredField(0));
    String str5 = new String(readStoredField(1));
    String str6 = new String(readStoredField(2));
    localCalendar.set(Integer.valueOf(str4).intValue(), -1 + Integer.valueOf(str5).intValue(), Integer.valueOf(str6).intValue());
    long l2 = localCalendar.getTimeInMillis();
    return (int)((l1 - l2) / 86400000L);
  }

  /**
   * Finds the first row whose offset is still ahead of the elapsed count and tests its id; with 7
   * days elapsed that row is {10, 9}, so only id 10 matches. Once every offset has passed, the
   * result is false.
   */
  public static boolean isNextItemA(int paramInt) {
    int i = daysElapsed();
    for (int j = 0; j < unlockTableA.length; j++)
    {
      if (unlockTableA[j][1] > i)
        return unlockTableA[j][0] == paramInt;
    }
    return false;
  }

  public static boolean isNextItemB(int paramInt) {
    int i = daysElapsed();
    for (int j = 0; j < unlockTableB.length; j++)
    {
      if (unlockTableB[j][1] > i)
        return unlockTableB[j][0] == paramInt;
    }
    return false;
  }

  /**
   * Adds the next pending offset to the start date in the default time zone and returns the
   * 1-based month. With no row left the offset stays 0, so the start month comes back. With 7 days
   * elapsed the offset is 9, so a start on day 25 of a 30-day month gives the following month.
   */
  public static int nextMonthA() {
    int i = 0;
    int j = daysElapsed();
    for (int k = 0; k < unlockTableA.length; k++)
    {
      if (unlockTableA[k][1] > j)
      {
        i = unlockTableA[k][1];
        break;
      }
    }
    String str1 = new String(readStoredField(0));
    String str2 = new String(readStoredField(1));
    String str3 = new String(readStoredField(2));
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.set(Integer.parseInt(str1), -1 + Integer.parseInt(str2), Integer.parseInt(str3));
    localCalendar.add(5, i);
    return 1 + localCalendar.get(2);
  }

  /**
   * Same search and sum as nextMonthA but returns the day of month, so the example there gives 4.
   */
  public static int nextDayA() {
    int i = 0;
    int j = daysElapsed();
    for (int k = 0; k < unlockTableA.length; k++)
    {
      if (unlockTableA[k][1] > j)
      {
        i = unlockTableA[k][1];
        break;
      }
    }
    String str1 = new String(readStoredField(0));
    String str2 = new String(readStoredField(1));
    String str3 = new String(readStoredField(2));
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.set(Integer.parseInt(str1), -1 + Integer.parseInt(str2), Integer.parseInt(str3));
    localCalendar.add(5, i);
    return localCalendar.get(5);
  }

  /**
   * Table B version of nextMonthA; with 7 days elapsed the pending row is {3, 10}, an offset of
   * 10.
   */
  public static int nextMonthB() {
    int i = 0;
    int j = daysElapsed();
    for (int k = 0; k < unlockTableB.length; k++)
    {
      if (unlockTableB[k][1] > j)
      {
        i = unlockTableB[k][1];
        break;
      }
    }
    String str1 = new String(readStoredField(0));
    String str2 = new String(readStoredField(1));
    String str3 = new String(readStoredField(2));
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.set(Integer.parseInt(str1), -1 + Integer.parseInt(str2), Integer.parseInt(str3));
    localCalendar.add(5, i);
    return 1 + localCalendar.get(2);
  }

  public static int nextDayB() {
    int i = 0;
    int j = daysElapsed();
    for (int k = 0; k < unlockTableB.length; k++)
    {
      if (unlockTableB[k][1] > j)
      {
        i = unlockTableB[k][1];
        break;
      }
    }
    String str1 = new String(readStoredField(0));
    String str2 = new String(readStoredField(1));
    String str3 = new String(readStoredField(2));
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.set(Integer.parseInt(str1), -1 + Integer.parseInt(str2), Integer.parseInt(str3));
    localCalendar.add(5, i);
    return localCalendar.get(5);
  }

  // Table A holds the characters and table B the rules. The guide's rule wheel asks under the
  // first three names, its character list under the last three.
  public static boolean hasCharacterDate(int paramInt) { return isNextItemB(paramInt); }
  public static int getCharacterMonth() { return nextMonthB(); }
  public static int getCharacterDay() { return nextDayB(); }
  public static boolean hasItemDate(int paramInt) { return isNextItemA(paramInt); }
  public static int getItemMonth() { return nextMonthA(); }
  public static int getItemDay() { return nextDayA(); }

  /**
   * Looks up the RegData instance through the base activity on every call instead of keeping a
   * reference.
   */
  private static byte[] readStoredField(int paramInt) {
    return RegData.getInstance((Activity)GameContext.baseActivity).getToken(paramInt);
  }
}
