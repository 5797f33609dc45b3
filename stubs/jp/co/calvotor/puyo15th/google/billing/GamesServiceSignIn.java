package jp.co.calvotor.puyo15th.google.billing;

/**
 * Stand-in for the games-service (Play Games) sign-in, which no registry serves. The game asks its
 * activity for the sign-in response code (-1 pending, 0 signed in, anything else failed); this
 * stand-in has no account service behind it and reports a local sign-in as done, so the records
 * screen's sign-in and the achievement and score sending that follow it run. Achievements and
 * leaderboards only log their ids in this build, so nothing leaves the machine. Only a test's own
 * call to failWith makes the sign-in fail.
 */
public final class GamesServiceSignIn implements ResponseCodeProvider {
    private static int answer = 0;

    /** A test's own call: every later sign-in answers this failure code (0 signs in again). */
    public static void failWith(int code) {
        answer = code;
    }

    @Override
    public int getResponseCode() {
        return answer;
    }
}
