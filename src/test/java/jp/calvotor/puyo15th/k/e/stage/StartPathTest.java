package jp.calvotor.puyo15th.k.e.stage;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import jp.calvotor.puyo15th.sequence.GameHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start as a non-member runs it: the loading stage stays at the bottom while the boot gate is
 * pushed over it and then replaced by the logo, which the title replaces when the demo ends.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    private final GameHost host = new GameHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void loadingPushesTheGateWhichLeadsToLogoAndTitle() throws Exception {
        host.start();
        List<String> seen = new ArrayList<String>();
        for (int f = 0; f < 6000 && !seen.contains("LoadingScene>StartScene"); f++) {
            String s = host.stack();
            // A replace pops and pushes within one game step; the bare stage may show in between.
            if (!s.isEmpty() && !s.equals("LoadingScene") && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(s))) {
                seen.add(s);
            }
            host.frames(1);
        }
        assertEquals(List.of("LoadingScene>SignInState", "LoadingScene>PlaybackScene", "LoadingScene>StartScene"), seen);
    }
}
