/*
 * Fetches the current time from a server, stores it in RegData tokens as the start date and the
 * last-check date, and opens schedule entries whose day offset has been reached, with a notice for
 * each group that gained entries. init first opens entries already due from stored dates.
 * setVisible then steps an integer state machine through a same-day check, the HTTP request, JSON
 * parsing, saving and unlocking, and the notices. Failures lead to dialogs whose callbacks,
 * onCancel and cancelRequest, either retry or finish through activityRef. Day counts and tables
 * come from DateSchedule, which reads the same tokens.
 */
package jp.calvotor.puyo15th.game.scene.menu.unlock;

import android.app.Activity;

import java.util.Calendar;

import jp.calvotor.puyo15th.callback.Callback;
import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.callback.StartDateDialog;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.net.contract.TimeRequestSource;
import jp.calvotor.puyo15th.net.CsvResponseData;
import jp.calvotor.puyo15th.net.response.RankingMessages;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.regdata.RegData;
import jp.calvotor.puyo15th.sequence.State;

import org.json.JSONException;
import org.json.JSONObject;

public class DateCheckScene implements State, Callback {
  /**
   * Current step of the setVisible state machine; the dialog callbacks read and change it too, and
   * states 4, 7 and 8 mean a dialog is waiting for an answer.
   */
  private int state;
  private final int sceneCode;
  
  /**
   * Server time as unpadded decimal strings with a 1-based month, filled only by a successful
   * reply in state 2 and written to the tokens by applyDateUnlocks.
   */
  private String year;
  private String month;
  private String day;
  private String hour;
  private String minute;
  private String second;
  
  /**
   * Set by applyDateUnlocks when at least one entry of table A or B newly opens; state 10 clears
   * each one as it starts that group's notice.
   */
  private boolean hasNewItemsA;
  private boolean hasNewItemsB;
  
  /**
   * Start date picked in the debug dialog, month already 1-based; saveDateFields writes it over
   * tokens 0 to 2.
   */
  private String storedYear;
  private String storedMonth;
  private String storedDay;
  
  /**
   * Its getName2 value decides in onCancel whether the site connection dialog follows the error
   * dialog.
   */
  CsvResponseData errorMessages;
  /**
   * Loaded in init; tokens 0 to 5 hold the start date and time and tokens 6 to 11 the last-check
   * date and time, each as a decimal string.
   */
  private RegData saveStore;
  
  private final TimeRequestSource timeSource;

  public DateCheckScene(TimeRequestSource paramTimeRequestSource) {
    this.saveStore = null;
    this.errorMessages = new CsvResponseData();

    this.sceneCode = 33;
    this.timeSource = paramTimeRequestSource;
  }

  private void exitScene() {
    if (this.sceneCode == -1) {
      GameContext.sceneLoader.cancel();
      return;
    }
    GameContext.sceneLoader.trigger(this.sceneCode);
  }

  /**
   * Loads the token store before anything reads it, then opens each table entry already due by the
   * dates stored on an earlier run, without raising the notice flags, so this catch-up shows
   * nothing.
   */
  @Override
public final void init()
  {
    this.state = 0;
    this.saveStore = RegData.getInstance((Activity) GameContext.baseActivity);
    this.saveStore.load();
    PatternLoader.loadGroup(25);
    
    String firstYear = new String(readField(6));
    String storedStartYear = new String(readField(0));
    boolean noStartDate = (firstYear.equals("0000")) || (storedStartYear.equals("0000"));
    
    // A year of "0000" in either date counts as not yet stored, so the count falls back to 0 and
    // only offset-0 rows open: items 0, 4, 1 and 5 of table A and 0, 1 and 9 of table B.
    int daysElapsed = noStartDate ? 0 : DateSchedule.daysElapsed();
    
    // Unlock table A entries whose day has already passed
    for (int i = 0; i < DateSchedule.unlockTableA.length;i++) {
      int itemId = DateSchedule.unlockTableA[i][0];
      // Table A entries live under rule group 1 and table B entries under group 0, the same split
      // applyDateUnlocks uses.
      if (!(GameContext.saveSlots.getRuleData().isOpened2(1, itemId)) && DateSchedule.unlockTableA[i][1] <= daysElapsed) {
        GameContext.saveSlots.getRuleData().markOpened(1, itemId);
      }
    }
    
    // Unlock table B entries whose day has already passed
    for (int i = 0; i < DateSchedule.unlockTableB.length; i++) {
      int itemId = DateSchedule.unlockTableB[i][0];
      if (!(GameContext.saveSlots.getRuleData().isOpened2(0, itemId)) && DateSchedule.unlockTableB[i][1] <= daysElapsed) {
        GameContext.saveSlots.getRuleData().markOpened(0, itemId);
      }
    }
  }

  private void saveField(int index, byte[] value) {
	this.saveStore.setToken(index, value);
}

private byte[] readField(int index) {
	return this.saveStore.getToken(index);
}

  /**
   * Runs in state 3 once the server time is parsed; in debug builds it returns at once while the
   * start date dialog is open, so state 3 repeats until the dialog closes.
   */
  private void applyDateUnlocks() {
    if (DebugLog.enabled) {
      // Wait until the debug start date dialog is closed
      if (StartDateDialog.getInstance().isShowing()) {
        return;
      }
      StartDateDialog localStartDateDialog = StartDateDialog.getInstance();
      int i = localStartDateDialog.getYear();
      // The dialog month is 0-based like Calendar, so 1 is added to match the 1-based month in the
      // tokens.
      int j = 1 + localStartDateDialog.getMonth();
      int k = localStartDateDialog.getDay();
      this.storedYear = Integer.toString(i);
      this.storedMonth = Integer.toString(j);
      this.storedDay = Integer.toString(k);
    }
    
    String firstYear = new String(readField(0));
    // The start date is written only while token 0 still reads "0000", so later checks keep the
    // first one; debug builds rewrite it on every check.
    if ((firstYear.equals("0000")) || (DebugLog.enabled))
    {
      saveDateFields();
    }

    // Save last check date fields
    if (this.year != null) saveField(6, this.year.getBytes());
    if (this.month != null) saveField(7, this.month.getBytes());
    if (this.day != null) saveField(8, this.day.getBytes());
    if (this.hour != null) saveField(9, this.hour.getBytes());
    if (this.minute != null) saveField(10, this.minute.getBytes());
    if (this.second != null) saveField(11, this.second.getBytes());

    // Check if new table A items should be unlocked
    int elapsedDays = DateSchedule.daysElapsed();
    // Unlike init, these loops record whether anything newly opened, which decides the notices in
    // state 10.
    this.hasNewItemsA = false;
    for (int i = 0; i < DateSchedule.unlockTableA.length; i++) {
      int itemId = DateSchedule.unlockTableA[i][0];
      boolean alreadyUnlocked = GameContext.saveSlots.getRuleData().isOpened2(1, itemId);
      if (!alreadyUnlocked && DateSchedule.unlockTableA[i][1] <= elapsedDays) {
        GameContext.saveSlots.getRuleData().markOpened(1, itemId);
        this.hasNewItemsA = true;
      }
    }
    
    // Check if new table B items should be unlocked
    this.hasNewItemsB = false;
    for (int j = 0; j < DateSchedule.unlockTableB.length; j++) {
      int itemId = DateSchedule.unlockTableB[j][0];
      boolean alreadyUnlocked = GameContext.saveSlots.getRuleData().isOpened2(0, itemId);
      if (!alreadyUnlocked && DateSchedule.unlockTableB[j][1] <= elapsedDays) {
        GameContext.saveSlots.getRuleData().markOpened(0, itemId);
        this.hasNewItemsB = true;
      }
    }
    
    RegData.getInstance().save();
    this.state = 10;
  }

  /**
   * Writes the server time into tokens 0 to 5; in debug builds tokens 0 to 2 are then overwritten
   * with the dialog date, so the dialog date wins.
   */
  private void saveDateFields() {
	// Save start date fields
    if (this.year != null) saveField(0, this.year.getBytes());
    if (this.month != null) saveField(1, this.month.getBytes());
    if (this.day != null) saveField(2, this.day.getBytes());
    if (this.hour != null) saveField(3, this.hour.getBytes());
    if (this.minute != null) saveField(4, this.minute.getBytes());
    if (this.second != null) saveField(5, this.second.getBytes());

    // Debug: allow overriding start date from dialog
    if (DebugLog.enabled) {
      if (this.storedYear != null) saveField(0, this.storedYear.getBytes());
      if (this.storedMonth != null) saveField(1, this.storedMonth.getBytes());
      if (this.storedDay != null) saveField(2, this.storedDay.getBytes());
    }
	}

  /**
   * Handles only the current state on each call; every path except state 15 ends with
   * scrollResult(-1).
   */
  @Override
public final void setVisible(boolean paramBoolean) {
    switch (this.state)
    {
    default:
      break;

    case 0:
      // Tokens 6 to 8 hold the last-check date; if it equals today's local date, outside debug
      // builds the server is not asked again and the scene exits.
      String firstYear = new String(readField(6));
      String firstMonth = new String(readField(7));
      String firstDay = new String(readField(8));
      if (!(firstYear.equals("0000"))) {
        Calendar localCalendar = Calendar.getInstance();
        // Calendar field 1 is the year, 2 the 0-based month and 5 the day of month; they become
        // unpadded strings like the stored ones, so "3" and not "03".
        int i = localCalendar.get(1);
        int j = 1 + localCalendar.get(2);
        int k = localCalendar.get(5);
        String str1 = Integer.toString(i);
        String str2 = Integer.toString(j);
        String str3 = Integer.toString(k);
        if ((firstYear.equals(str1)) && (firstMonth.equals(str2)) && (firstDay.equals(str3)) && (!DebugLog.enabled)) {
        	exitScene();
        	break;
        }
      }
      this.state = 1;
      break;

    case 1:
      String url = this.timeSource.getUrl();
      if (DebugLog.enabled) {
        DebugLog.log(getClass().getSimpleName() + "#innersceneGetDateStart()" + " : HTTP Connect Time URL = " + url);
      }
      // State 2 polls isBusy until this request finishes.
      GameContext.configStore.request(url, this.timeSource.getBody(), 1024, 60000L);
      this.state = 2;
      break;

    case 2:
      // Keeps waiting across calls while the request runs; any status other than 200 closes the
      // connection and goes to the connection error dialog in state 5.
      if (GameContext.configStore.isBusy()) break;
      if (GameContext.configStore.getResponseCode() != 200)
      {
        if (DebugLog.enabled) {
          Throwable localThrowable3 = GameContext.configStore.getError();
          String str3 = localThrowable3 == null ? "no Exception" : localThrowable3.toString() + " : " + localThrowable3.getMessage();
          DebugLog.log("[debug]" + getClass().getName() + "#innersceneCheckDate()" + ", HTTP Error, code=" + GameContext.configStore.getResponseCode());
          DebugLog.log(str3);
        }
        GameContext.configStore.close();
        this.state = 5;
        break;
      }

      try
      {
        String str4 = new String(GameContext.configStore.getResponseBody());
        if (DebugLog.enabled) {
          DebugLog.logTagged(DateCheckScene.class.getSimpleName() + "#innersceneCheckDate", str4);
        }
        try {
          JSONObject localJSONObject = new JSONObject(str4);
          // A nonzero "ret" is a server error shown in state 6; zero means "time" holds epoch
          // milliseconds.
          int m = localJSONObject.getInt("ret");
          if (m != 0) {
            if (DebugLog.enabled) {
              DebugLog.log(getClass().getName() + "#innersceneCheckDate()" + " : Server Error!" + " (code=" + m + ")");
            }
            // State 6 reads the error text from errorMessages, so the reply's code is kept there.
            this.errorMessages.setData(Integer.toString(m).getBytes());
            this.state = 6;
            break;
          } else {
            Calendar localCalendar = Calendar.getInstance();
            localCalendar.setTimeInMillis(localJSONObject.getLong("time"));
            // Split in the device's default time zone; fields 11, 12 and 13 are hour of day,
            // minute and second.
            this.year = Integer.toString(localCalendar.get(1));
            this.month = Integer.toString(1 + localCalendar.get(2));
            this.day = Integer.toString(localCalendar.get(5));
            this.hour = Integer.toString(localCalendar.get(11));
            this.minute = Integer.toString(localCalendar.get(12));
            this.second = Integer.toString(localCalendar.get(13));
          }
        } catch (JSONException localJSONException) {
          if (DebugLog.enabled) {
            DebugLog.logThrowable(localJSONException);
          }
          this.state = 5;
          break;
        }
      } catch (Throwable t) {
        if (DebugLog.enabled) {
          DebugLog.logThrowable(t);
        }
        this.state = 5;
        break;
      } finally {
        // Runs on every path out of the try, including the break statements inside it.
        GameContext.configStore.close();
      }
      // Debug builds open the start date dialog preset to the saved start date, or to the server
      // date if none is saved, with the month turned back to 0-based.
      if (DebugLog.enabled) {
        String savedYear = new String(readField(0));
        String savedMonth = new String(readField(1));
        String savedDay = new String(readField(2));
        int month;
        int day;
        int year;
        
        if (savedYear.equals("0000")) {
          year = Integer.parseInt(this.year);
          month = Integer.parseInt(this.month) - 1;
          day = Integer.parseInt(this.day);
        } else {
          year = Integer.parseInt(savedYear);
          month = Integer.parseInt(savedMonth) - 1;
          day = Integer.parseInt(savedDay);
        }
        StartDateDialog.getInstance().show(year, month, day);
      }
      this.state = 3;
      break;

    case 3:
      applyDateUnlocks();
      break;

    // Connection failure: onCancel in state 7 goes back to state 1 to retry, and cancelRequest in
    // state 7 finishes the activity.
    case 5:
      DialogManager.setCustomTextNoNeutral("", RankingMessages.connectErrorText(), "はい", "いいえ");
      DialogManager.getInstance().showDialog(12, this);
      this.state = 7;
      break;

    case 6:
      String err1 = errorMessages.getBody();
      err1 = (err1 == null ? "" : err1);
      DialogManager.setCustomTextNoNeutral("", err1, "OK", "");
      DialogManager.getInstance().showDialog(12, this);
      this.state = 8;
      break;

      case 9:
        DialogManager.setCustomTextNoNeutral("", RankingMessages.siteConnectText(), "はい", "いいえ");
        DialogManager.getInstance().showDialog(12, this);
        this.state = 4;
      break;
      
      // Table A's notice plays before table B's; each notice passes through states 11, 12 and 14
      // and comes back here, and because each flag is cleared when its notice starts, at most two
      // notices play before state 15 exits.
      case 10:
    	  boolean show = false; // Whether an unlock notice was started
    	  if (this.hasNewItemsA) {
    		  GameContext.puyoRenderer.startUnlockNoticeA();
    		  show = true;
    		  this.hasNewItemsA = false;
    		  this.state = 11;
    	  } else if (this.hasNewItemsB) {
    		  GameContext.puyoRenderer.startUnlockNoticeB();
    		  show = true;
    		  this.hasNewItemsB = false;
    		  this.state = 11;
    	  }
    	  if (!show) {
    		  this.state = 15;
    	  }
    	  break;
      // When the notice's rank view finishes it is reset; state 12 then waits for data store
      // trigger 0 before updating it, and state 14 waits for that update to finish.
      case 11:
    	  if (GameContext.puyoRenderer.isRankViewFinished()) {
    		  GameContext.puyoRenderer.resetRankView();
    		  this.state = 12;
    	  }
    	  break;
      case 12:
    	  if (GameContext.dataStore.isTriggered(0)) {
    		  GameContext.puyoRenderer.updateRankView();
    		  this.state = 14;
    	  }
    	  break;
      case 13:
    	  GameContext.puyoRenderer.updateRankView();
    	  this.state = 14;
    	  break;
      case 14:
    	  if (GameContext.puyoRenderer.isRankViewFinished()) {
    		  this.state = 10;
    	  }
    	  break;
      case 15:
    	  this.exitScene();
		return;
    }

    GameContext.puyoRenderer.scrollResult(-1);
  }

  @Override
public final void advance()
  {
  }

  @Override
public final void reset()
  {
  }

  /**
   * Dialog callback; it does nothing in any state other than 7, 8 and 4.
   */
  @Override
public final void onCancel()
  {
    switch (this.state)
    {
    case 7:
    	this.state = 1;
      break;
    case 8:
      // A missing or empty getName2 ends the activity at once; otherwise state 9 shows the site
      // connection dialog next.
      String localString = this.errorMessages.getName2();
      if ((localString == null) || ("".equals(localString)))
      {
        GameContext.activityRef.onComplete();
      }
      else
      {
        this.state = 9;
      }
      break;
    case 4:
      // Writes the getName2 value kept with the error data, then finishes the activity.
      GameContext.saveStore.write(this.errorMessages.getName2());
      GameContext.activityRef.onComplete();
    default:
      break;
    }
  }

  @Override public final void onBack()
  {
  }

  /**
   * In states 4 and 7 this finishes the activity without retrying or storing anything; in other
   * states it does nothing.
   */
  @Override
public final void cancelRequest()
  {
    switch (this.state)
    {
    case 4:
      GameContext.activityRef.onComplete();
      break;
    case 7:
      GameContext.activityRef.onComplete();
    }
  }

  @Override
public final void finish()
  {
  }

  @Override
public final void draw()
  {
    GameContext.puyoRenderer.draw(GameContext.timerTask);
  }

  @Override
public final void pause()
  {
  }

  @Override
public final void resume()
  {
    PatternLoader.loadGroup(25);
  }

  /**
   * The scene never reports itself done; it ends through exitScene or activityRef.onComplete.
   */
  @Override
  public final boolean isDone() {
    return false;
  }
}
