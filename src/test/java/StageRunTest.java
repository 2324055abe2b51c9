/*
 * Plays the stage run through the emulator. firstStage walks from the title past the notice, the
 * city picker, the intro and the pace choice to the first stage, and each test then plays on from
 * there. The first test wins every stage and reaches the bonus stage; the second loses once and
 * then lets the remaining attempts run out. Both end back at GameScreen, and NAME_ASCENDING runs
 * them in that order.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The stage run: notice, city, pace, then stages until it ends. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageRunTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.await(MenuScreen.class);
        // Dismisses the first menu once for the whole class.
        Emulator.press(Emulator.DOWN, Emulator.SELECT);
    }

    /** From the title to the first stage, at the fastest pace. */
    private static PlayScreen firstStage() throws Exception {
        Emulator.mainMenu(1);
        ScrollScreen notice = Emulator.await(ScrollScreen.class);
        // a tap on the bar's confirming third after closing changes nothing
        Emulator.tapWhileFading(Emulator.SOFT_RIGHT, 0, MainCanvas.height - 1);
        Emulator.awaitEnd(notice);
        Emulator.await(PickerScreen.class);
        Emulator.press(Emulator.SELECT);
        ScrollScreen intro = Emulator.await(ScrollScreen.class);
        Emulator.press(Emulator.SELECT);
        Emulator.awaitEnd(intro);
        PlayScreen paces = Emulator.await(PlayScreen.class);
        // UP then SELECT leaves the pace at 5, the value each stage later checks.
        Emulator.press(Emulator.UP, Emulator.SELECT);
        assertEquals(5, paces.selection);
        Emulator.await(MenuScreen.class);
        Emulator.press(Emulator.SELECT);
        return Emulator.await(PlayScreen.class);
    }

    @Test
    public void a_aPerfectRunClearsFiveStagesThenTheBonusStage() throws Exception {
        PlayScreen round = firstStage();
        // The rival index follows the stage count from 0 to 4. After the fifth win the loop breaks
        // instead of waiting for the menu that comes between stages.
        for (int stage = 0; ; stage++) {
            assertEquals(stage, Emulator.field(round, "rival"));
            assertEquals(5, Emulator.field(round, "pace"));
            Emulator.answer(round, 16, true);
            Emulator.awaitEnd(round);
            if (stage == 4) {
                break;
            }
            Emulator.await(MenuScreen.class);
            Emulator.press(Emulator.SELECT);
            round = Emulator.await(PlayScreen.class);
        }
        ScrollScreen ending = Emulator.await(ScrollScreen.class);
        // Text 47 is the ending shown after a perfect run; SOFT_RIGHT then goes on to the bonus
        // stage, rival 5.
        assertEquals(Text.get(47), Emulator.field(ending, "text"));
        Emulator.press(Emulator.SOFT_RIGHT);
        PlayScreen bonus = Emulator.await(PlayScreen.class);
        assertEquals(5, Emulator.field(bonus, "rival"));
        // SOFT_LEFT leaves the bonus stage and returns to the title.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.await(GameScreen.class);
    }

    @Test
    public void b_aLostRoundIsRetriedAndMissesUseUpTheAttempts() throws Exception {
        PlayScreen round = firstStage();
        // a hit every fourth beat: 4 hits against a mark of 6, never four misses in a row
        for (int i = 0; i < 4; i++) {
            Emulator.answer(round, 1, true);
            Emulator.answer(round, 3, false);
        }
        Emulator.awaitEnd(round);
        // Four hits fall short of the mark of six, so the round is lost with result 1.
        assertEquals(1, round.result);
        Emulator.await(MenuScreen.class);
        Emulator.press(Emulator.SELECT);
        // Each retry starts with one attempt fewer, 2 then 1 then 0, and a round left without any
        // answer ends with result 3.
        for (int attempts = 2; attempts >= 0; attempts--) {
            round = Emulator.await(PlayScreen.class);
            assertEquals(attempts, Emulator.field(round, "attempts"));
            Emulator.awaitEnd(round);
            assertEquals(3, round.result);
        }
        ScrollScreen end = Emulator.await(ScrollScreen.class);
        // After the last attempt the run ends on text 50, and SOFT_RIGHT leaves it for the title.
        assertEquals(Text.get(50), Emulator.field(end, "text"));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.await(GameScreen.class);
    }
}
