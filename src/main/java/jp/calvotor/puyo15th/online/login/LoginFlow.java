/*
 * Runs a tick-driven screen where the player picks one of six rows, opens its detail and, after a
 * yes/no confirm, starts a RankingConnection for that row whose rank, text or message is then
 * shown in dialogs. setVisible advances a top-level state each tick and draw renders by the same
 * state: 0 waits for fonts, 1 plays the intro, 2 handles the list, and 3 fades out before handing
 * control to the LoginHost. Within state 2, subState and loginStep track list, detail and sending,
 * and the dialog callbacks onCancel and cancelRequest move those steps on. finish runs when
 * control comes back from another scene and restarts or resumes by state.
 */
package jp.calvotor.puyo15th.online.login;

import jp.calvotor.puyo15th.callback.Callback;
import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.input.InputDevice;
import jp.calvotor.puyo15th.input.InputNode;
import jp.calvotor.puyo15th.input.InputRepeater;
import jp.calvotor.puyo15th.input.NoButtonPadInput;
import jp.calvotor.puyo15th.ranking2.RankingConnection;
import jp.calvotor.puyo15th.sequence.StackState;
import jp.calvotor.puyo15th.sequence.State;

public final class LoginFlow
  implements State, Callback
{
  /**
   * Labels of the yes/no confirm; a confirm while confirmSelector's previous position is 0, the
   * first label, starts the session.
   */
  private static final String[] CHOICES = { "はい", "いいえ" };
  private static final String NEWLINE = "\n";
  /**
   * Set by reset(true) when finish sees state 9 or 11; it makes the end of the intro lead to the
   * host check in state 12 instead of straight to selection.
   */
  private boolean retryMode;
  private int state;
  /**
   * setState sets this to -1, so the increment at the top of setVisible makes the first tick of a
   * new state read 0; state 1 uses that to start its music once.
   */
  private int stateTicks;
  /**
   * Inside state 2: 0 is the list, 1 a row's detail open, and 2 the confirm and send; draw shows
   * the network overlay only for 0 and 1.
   */
  private int subState;
  /**
   * Inside subState 2: 0 waits for the yes/no, 1 polls the session, 2 shows a message dialog, and
   * 4 shows the ranking dialog.
   */
  private int loginStep;
  private int selectedIndex;
  private InputNode selector;
  private InputNode confirmSelector;
  private InputDevice selectorInput;
  /**
   * Picked by startMode and read only once the fade in state 3 is done: 1 hands off to host.reset,
   * 2 to host.cancelRequest, and anything else cancels the scene loader.
   */
  private int mode;
  private RankingConnection loginSession = new RankingConnection();
  private LoginHost host;

  public LoginFlow(LoginHost loginHost)
  {
    this.host = loginHost;
  }

  private void setState(int newState)
  {
    this.state = newState;
    this.stateTicks = -1;
  }

  /**
   * Each exit goes through here so the fade starts from a fresh fill of textureCacheA; state 3
   * then updates it until it is done and only then acts on mode.
   */
  private void startMode(int newMode)
  {
    this.mode = newMode;
    GameContext.puyoRenderer.reset();
    GameContext.textureCacheA.clear();
    GameContext.textureCacheA.fill(-16777216, 16, 0);
    setState(3);
  }

  /**
   * clearScreen leaves the flow in state 0 with fonts loading, so notifyHost happens later in
   * setVisible rather than here; retryMode is set last and survives the rest of the reset.
   */
  private void reset(boolean retry)
  {
    this.mode = 0;
    this.stateTicks = 0;
    this.subState = 0;
    this.selectedIndex = 0;
    this.loginStep = 0;
    clearScreen();
    createSelectors();
    this.retryMode = retry;
  }

  private void beginSelection()
  {
    setState(2);
    this.subState = 1;
    this.loginStep = 0;
    GameContext.puyoRenderer.openDetail(this.selector.getPosition(), this.subState);
  }

  private void createSelectors()
  {
    // Both selectors read this one input object, so a press moves whichever selector is polled in
    // that sub-step.
    this.selectorInput = new NoButtonPadInput(GameContext.fileStore);
    this.selector = this.host.createSelector(this.selectorInput);
    this.confirmSelector = new InputRepeater(CHOICES.length, 0, 2, 1, this.selectorInput);
  }

  private void clearScreen()
  {
    GameContext.puyoRenderer.applyEffectAt(GameContext.fontManager, 22, 0);
    GameContext.hudRenderer.applyEffectAt(GameContext.fontManager, 0, 0);
    GameContext.hudRenderer.applyEffectAt(GameContext.fontManager, 1, 2);
    GameContext.fontManager.startLoading();
    setState(0);
  }

  /**
   * Package-private so that LoginFlowListener can call it when the error dialog closes; state 2
   * then does nothing while purchaseManager.isBusy() stays true.
   */
  final void onLoginCancelled()
  {
    setState(2);
    GameContext.purchaseManager.setState(5);
  }

  /**
   * Acts only when the cursor really moved; landing on row 5 goes to state 5, which on the next
   * tick starts the fade toward host.reset.
   */
  private void handleSelection()
  {
    if (this.selector.getPosition() != this.selector.getPreviousPosition())
    {
      GameContext.puyoRenderer.openDetail(this.selector.getPosition(), this.subState);
      if (this.selector.getPosition() == 5)
      {
        setState(5);
        GameContext.resourceLoader.getSoundPlayer().play(24);
        return;
      }
      GameContext.resourceLoader.getSoundPlayer().play(27);
    }
  }

  /**
   * Touch areas 0 to 5 jump the cursor straight to the matching row.
   */
  private void applyPadInput()
  {
    // When several areas are pressed in the same tick the later calls win, so pressing areas 1 and
    // 4 together leaves the cursor on row 4.
    if (GameContext.dataStore.isPressed(0))
      this.selector.moveTo(0);
    if (GameContext.dataStore.isPressed(1))
      this.selector.moveTo(1);
    if (GameContext.dataStore.isPressed(2))
      this.selector.moveTo(2);
    if (GameContext.dataStore.isPressed(3))
      this.selector.moveTo(3);
    if (GameContext.dataStore.isPressed(4))
      this.selector.moveTo(4);
    if (GameContext.dataStore.isPressed(5))
      this.selector.moveTo(5);
  }

  /**
   * Returning true tells the caller the exit fade has started (mode 0, which ends in
   * sceneLoader.cancel), so the rest of that tick is skipped.
   */
  private boolean tryOpenMenu()
  {
    if ((GameContext.fileStore.isHeld(1048576)) || (GameContext.dataStore.isPressed(7)))
    {
      startMode(0);
      GameContext.resourceLoader.getSoundPlayer().play(25);
      GameContext.purchaseManager.cancel();
      return true;
    }
    return false;
  }

  private void notifyHost()
  {
    this.host.init();
  }

  @Override
  public final void init()
  {
    reset(false);
  }

  /**
   * Per-tick update despite its name; each branch either moves to another state or returns and
   * waits for the next tick or for finish.
   */
  @Override
  public final void setVisible(boolean active)
  {
    this.stateTicks += 1;
    switch (this.state)
    {
    case 0:
      // Font loading was started by clearScreen or resume; until it ends this state only counts
      // ticks and draw clears the screen.
      if (!GameContext.fontManager.isLoading())
      {
        GameContext.puyoRenderer.bind(22);
        GameContext.hudRenderer.onSlotChange(0);
        GameContext.hudRenderer.onSlotChange(1);
        GameContext.textureCacheA.clear();
        GameContext.textureCacheA.fill(-16777216, 16, 0);
        notifyHost();
        setState(1);
        GameContext.puyoRenderer.showRecordResult(this.selector.getPosition(), this.subState);
        GameContext.hudRenderer.applyStage(2);
        return;
      }
      break;
    case 1:
      if (this.stateTicks == 0)
        GameContext.resourceLoader.getSoundPlayer().playBgm(1);
      // Until the intro reports done, startResult is fed the current row every tick.
      if (GameContext.puyoRenderer.isResultIntroDone())
      {
        if (this.retryMode)
        {
          this.host.finish();
          setState(12);
          return;
        }
        onLoginCancelled();
        return;
      }
      GameContext.puyoRenderer.startResult(this.selector.getPosition());
      return;
    case 2:
      // Input in the list and during sending is ignored while the purchase manager reports busy.
      if (!GameContext.purchaseManager.isBusy())
      {
        switch (this.subState)
        {
        case 0:
        {
          this.selectedIndex = this.selector.getPosition();
          // Tapping the highlighted row opens its detail (subState 1); the send button asks to send
          // it at once. Buttons 8 and 9 sign in to the games service (states 10 and 5, as the sixth
          // row does).
          if (((((!GameContext.dataStore.isPressed(0)) || (this.selectedIndex != 0)) && ((!GameContext.dataStore.isPressed(1)) || (this.selectedIndex != 1)) && ((!GameContext.dataStore.isPressed(2)) || (this.selectedIndex != 2)) && ((!GameContext.dataStore.isPressed(3)) || (this.selectedIndex != 3)) && ((!GameContext.dataStore.isPressed(4)) || (this.selectedIndex != 4))) || (this.selectedIndex == 5)) && (this.selectedIndex != 5))
          {
            if (GameContext.dataStore.isPressed(6))
            {
              this.subState = 2;
              DialogManager.getInstance().showDialog(9, this);
              return;
            }
          }
          else if (this.selectedIndex != 5)
          {
            this.subState = 1;
            GameContext.resourceLoader.getSoundPlayer().play(24);
            GameContext.puyoRenderer.openDetail(this.selector.getPosition(), this.subState);
            return;
          }
          if (GameContext.dataStore.isPressed(8) || GameContext.dataStore.isPressed(9))
          {
            setState(GameContext.dataStore.isPressed(8) ? 10 : 5);
            GameContext.resourceLoader.getSoundPlayer().play(24);
            return;
          }
          applyPadInput();
          int pollResult = this.selector.poll(false);
          this.selectedIndex = this.selector.getPosition();
          // Because of short-circuiting, tryOpenMenu runs only when poll returned 0; if it starts
          // the exit, handleSelection and startResult are skipped this tick.
          if (((65539 == pollResult) && (this.selectedIndex != 5)) || (pollResult != 0) || (!tryOpenMenu()))
          {
            handleSelection();
            GameContext.puyoRenderer.startResult(this.selector.getPosition());
          }
          return;
        }
        case 1:
        {
          this.selectedIndex = this.selector.getPosition();
          if ((GameContext.dataStore.isPressed(6)) && (5 != this.selector.getPosition()))
          {
            this.subState = 2;
            DialogManager.getInstance().showDialog(9, this);
            return;
          }
          // Tapping the highlighted row again closes its detail, as the selector's confirm does.
          boolean closeTap = !(((!GameContext.dataStore.isPressed(0)) || (this.selectedIndex != 0)) && ((!GameContext.dataStore.isPressed(1)) || (this.selectedIndex != 1)) && ((!GameContext.dataStore.isPressed(2)) || (this.selectedIndex != 2)) && ((!GameContext.dataStore.isPressed(3)) || (this.selectedIndex != 3)) && ((!GameContext.dataStore.isPressed(4)) || (this.selectedIndex != 4)));
          applyPadInput();
          // A closing tap stands in for the selector's own 65539 result without polling it, so
          // both take the same branch below.
          int pollResult = closeTap ? 65539 : this.selector.poll(false);
          if (65539 == pollResult)
          {
            // On row 5 the confirm only releases the selector and keeps subState as it is.
            if (this.selectedIndex != 5)
            {
              this.subState = 0;
              GameContext.resourceLoader.getSoundPlayer().play(27);
              GameContext.puyoRenderer.openDetail(this.selector.getPosition(), this.subState);
            }
            this.selector.release();
          }
          else if ((pollResult == 0) && (this.selectedIndex != 5))
          {
            if (tryOpenMenu())
              return;
            GameContext.puyoRenderer.startResult(this.selector.getPosition());
          }
          handleSelection();
          return;
        }
        case 2:
          switch (this.loginStep)
          {
          case 0:
            // The yes/no dialog was opened when subState became 2; only a confirm from
            // confirmSelector moves past this step.
            if (65539 != this.confirmSelector.poll(false))
              return;
            // Any choice other than the first goes back to the open detail without starting the
            // session.
            if (this.confirmSelector.getPreviousPosition() == 0)
            {
              this.loginSession.start(this.selectedIndex);
              this.loginStep = 1;
            }
            else
            {
              this.subState = 1;
            }
            this.confirmSelector.release();
            return;
          case 1:
            this.loginSession.poll();
            // While the session reports state 1 nothing else happens in this step.
            if (this.loginSession.getState() == 1)
              return;
            DialogManager.getInstance();
            // Dialog 10 is dismissed only once it is showing, so the result is handled on a later
            // tick if it is not up yet.
            if (!DialogManager.isTenthDialogShown())
              return;
            DialogManager.getInstance().dismissDialog(10);
            // Session state 3 pushes this flow onto scene 30's stack and waits in state 4 until
            // finish calls beginSelection; if trySpawn fails, selection resumes at once.
            if (this.loginSession.getState() == 3)
            {
              if (GameContext.tableRenderer.trySpawn(true))
              {
                ((StackState)GameContext.sceneTable[30]).push(this);
                GameContext.sceneLoader.select(30);
                setState(4);
              }
              else
              {
                beginSelection();
              }
            }
            else if (this.loginSession.getRankingData() != null)
            {
              this.loginStep = 4;
              String[] lines = this.loginSession.getRankingData();
              String text = "";
              if (lines != null)
              {
                int index = 0;
                // Each line is followed by a newline, so {"a", "b"} becomes "a\nb\n".
                while (index < lines.length)
                {
                  text = text + lines[index] + NEWLINE;
                  index++;
                }
              }
              DialogManager.setCodeText(Integer.toString(this.loginSession.getRank()), text);
              DialogManager.getInstance().showDialog(7, this);
            }
            else
            {
              this.loginStep = 2;
              // With no message the step shows dialog 11, otherwise dialog 3, and onCancel or
              // cancelRequest later return from loginStep 2.
              if (this.loginSession.getMessage() == null)
                DialogManager.getInstance().showDialog(11, this);
              else
                DialogManager.getInstance().showDialog(3, this);
            }
            GameContext.puyoRenderer.startResult(this.selector.getPosition());
            return;
          case 4:
            // The send button leaves the ranking dialog: with no message it goes back to the
            // detail, otherwise on to the message dialog.
            if (GameContext.dataStore.isPressed(6))
            {
              if (this.loginSession.getMessage() == null)
              {
                this.subState = 1;
                this.loginStep = 0;
                return;
              }
              this.loginStep = 2;
              if (this.loginSession.getMessage() == null)
              {
                DialogManager.getInstance().showDialog(11, this);
                return;
              }
              DialogManager.getInstance().showDialog(3, this);
            }
            return;
          default:
            return;
          }
        default:
          return;
        }
      }
      break;
    case 3:
      GameContext.textureCacheA.update();
      if (GameContext.textureCacheA.isDone())
      {
        // host.reset returns the next state; DefaultLoginHost returns 9, which waits until finish
        // restarts the flow in retry mode.
        if (this.mode == 1)
        {
          setState(this.host.reset());
        }
        else if (this.mode == 2)
        {
          this.host.cancelRequest();
          setState(11);
        }
        else
        {
          GameContext.sceneLoader.cancel();
        }
      }
      GameContext.puyoRenderer.startResult(-1);
      return;
    // States 5 and 10 start the fade one tick after they were set, so the exit begins from
    // setVisible rather than from inside input handling.
    case 5:
      startMode(1);
      return;
    case 4:
      return;
    // Starts the event ranking once and then, in state 8, calls its finish on every tick.
    case 7:
      GameContext.eventRanking.start(0);
      setState(8);
      return;
    // These states wait for finish to restart the flow, and draw keeps the screen cleared
    // meanwhile.
    case 6:
    case 9:
    case 11:
      return;
    case 8:
      GameContext.eventRanking.finish();
      return;
    case 10:
      startMode(2);
      return;
    case 12:
      // Result 12 stays in this state and asks the host again next tick; the error dialog's
      // listener calls onLoginCancelled when it closes, and state 13 keeps drawing the screen
      // until then.
      switch (this.host.draw())
      {
      case 2:
        onLoginCancelled();
        return;
      case 12:
        return;
      default:
        DialogManager.getInstance().showDialogWithText(12, new LoginFlowListener(this), "エラー", "通信に失敗し、ログイン状態が解除されました。\nログインを行うまでの間は「ランキング」「じっせき」の機能が利用できません。\n再度ログインを行うには、アプリを再起動するか、アプリの「せいせき」画面で「じっせき」か「ランキング」を選択してください。", "OK", "", "");
        setState(13);
        return;
      }
    default:
      break;
    }
  }

  @Override
  public final void advance()
  {
    GameContext.dataStore.update();
  }

  /**
   * Undoes pause's slot flags, though the HUD flag is cleared with -1 rather than slots 0 and 1,
   * and clears the selector before fresh input is read.
   */
  @Override
  public final void reset()
  {
    GameContext.puyoRenderer.setSlotFlag(22, false);
    GameContext.hudRenderer.setSlotFlag(-1, false);
    this.selector.clear();
    GameContext.dataStore.update();
  }

  /**
   * Row 5 with its detail open writes a fixed string to saveStore and closes the detail, without
   * touching the session.
   */
  @Override
  public final void onCancel()
  {
    if ((this.selectedIndex == 5) && (this.subState == 1))
    {
      GameContext.saveStore.write("http://sp.portal.example/-/from-app-to-rank/");
      this.subState = 0;
      return;
    }
    // Starts the session as the yes choice in the poll path does, and also shows dialog 10, which
    // the session step waits for before it handles the result.
    if (this.loginStep == 0)
    {
      this.loginSession.start(this.selectedIndex);
      this.loginStep = 1;
      DialogManager.getInstance().showDialog(10, this);
      return;
    }
    if (this.loginStep == 2)
    {
      if (this.loginSession.getMessage() == null)
      {
        this.subState = 1;
        this.loginStep = 0;
        DialogManager.getInstance().dismissDialog(10);
        return;
      }
      // A message is written to saveStore before going back to the detail.
      String url = this.loginSession.getMessage();
      GameContext.saveStore.write(url);
      this.subState = 1;
      this.loginStep = 0;
      DialogManager.getInstance().dismissDialog(10);
      return;
    }
    if (this.loginStep == 4)
    {
      if (this.loginSession.getMessage() == null)
      {
        this.subState = 1;
        this.loginStep = 0;
        DialogManager.getInstance().dismissDialog(10);
        return;
      }
      this.loginStep = 2;
      DialogManager.getInstance().showDialog(3, this);
      DialogManager.getInstance().dismissDialog(10);
    }
  }

  /**
   * Backs out one level without starting anything; loginStep 1 and 4 are left alone, so a running
   * session or the ranking dialog is not cut short here.
   */
  @Override
  public final void cancelRequest()
  {
    if ((this.selectedIndex == 5) && (this.subState == 1))
    {
      this.subState = 0;
      return;
    }
    if (this.loginStep == 0)
    {
      this.subState = 1;
      return;
    }
    if (this.loginStep == 2)
    {
      this.subState = 1;
      this.loginStep = 0;
      DialogManager.getInstance().dismissDialog(10);
    }
  }

  @Override
  public final void onBack()
  {
  }

  /**
   * Runs when control comes back: state 4 resumes the list, 6 restarts fresh, and 9 or 11 restart
   * in retry mode; the restarts return early because state 0 calls notifyHost once fonts are
   * loaded.
   */
  @Override
  public final void finish()
  {
    if (this.state != 4)
    {
      if (this.state == 6)
      {
        reset(false);
        return;
      }
      if ((this.state == 9) || (this.state == 11))
      {
        reset(true);
        return;
      }
    }
    else
    {
      beginSelection();
    }
    notifyHost();
  }

  @Override
  public final void draw()
  {
    switch (this.state)
    {
    case 0:
    case 6:
    case 9:
    case 11:
      GameContext.timerTask.clear(-16777216);
      return;
    case 1:
    case 12:
    case 13:
      GameContext.hudRenderer.draw(GameContext.timerTask);
      GameContext.puyoRenderer.draw(GameContext.timerTask);
      return;
    case 2:
    case 4:
    case 5:
    case 7:
    case 8:
    case 10:
      GameContext.hudRenderer.draw(GameContext.timerTask);
      GameContext.puyoRenderer.draw(GameContext.timerTask);
      // The network overlay is drawn only while browsing or with a detail open, not during
      // sending.
      if ((this.subState != 0) && (this.subState != 1))
        return;
      GameContext.networkClient.draw(GameContext.timerTask);
      return;
    case 3:
      GameContext.hudRenderer.draw(GameContext.timerTask);
      GameContext.puyoRenderer.draw(GameContext.timerTask);
      GameContext.textureCacheA.draw(GameContext.timerTask);
      return;
    default:
      return;
    }
  }

  @Override
  public final void pause()
  {
    GameContext.puyoRenderer.setSlotFlag(22, true);
    GameContext.hudRenderer.setSlotFlag(0, true);
    GameContext.hudRenderer.setSlotFlag(1, true);
  }

  /**
   * Reloads the same three slots as clearScreen; isDone then reports whether loading is still
   * running.
   */
  @Override
  public final void resume()
  {
    GameContext.puyoRenderer.restore(GameContext.fontManager, 22);
    GameContext.hudRenderer.restore(GameContext.fontManager, 0);
    GameContext.hudRenderer.restore(GameContext.fontManager, 1);
    GameContext.fontManager.startLoading();
  }

  /**
   * Returns true while fonts are still loading; once they are done it binds the three slots and
   * returns false.
   */
  @Override
  public final boolean isDone()
  {
    if (GameContext.fontManager.isLoading())
      return true;
    GameContext.puyoRenderer.bindLoaded(22);
    GameContext.hudRenderer.playSlot(0);
    GameContext.hudRenderer.playSlot(1);
    return false;
  }
}
