package jp.co.calvotor.puyo15th.google.billing;

/**
 * Stand-in for the games-service (Play Games) sign-in, which no registry serves. The game asks its
 * activity for the sign-in response code (-1 pending, 0 signed in, anything else failed); this
 * stand-in has no account service behind it and reports a local sign-in as done, so the records
 * screen's sign-in and the achievement and score sending that follow it run. Achievements and
 * leaderboards only log their ids in this build, so nothing leaves the machine.
 */
public final class GamesServiceSignIn implements ResponseCodeProvider {

    @Override
    public int getResponseCode() {
        return 0;
    }
}
