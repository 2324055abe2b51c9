/*
 * Drives a new game through the emulator with key presses alone, and checks the picker indices and
 * each round's result. Each test ends by awaiting GameScreen, so the next one can call mainMenu
 * again, and NAME_ASCENDING runs the a_ test before the b_ test.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game: the rival and city pickers, then rounds until the player stops. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.await(MenuScreen.class);
        // DOWN then SELECT answers the first menu once for the whole class, before any test runs.
        Emulator.press(Emulator.DOWN, Emulator.SELECT);
    }

    @Test
    public void a_backingOutOfEitherPickerOrTakingTheSixthRivalReturnsToTheTitle() throws Exception {
        Emulator.mainMenu(0);
        Emulator.await(PickerScreen.class);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.mainMenu(0);
        PickerScreen rivals = Emulator.await(PickerScreen.class);
        Emulator.press(Emulator.LEFT);
        // LEFT from the first rival wraps round to the last one, index 5.
        assertEquals(5, rivals.selectedIndex);
        // SOFT_RIGHT on the sixth rival leaves to the title, and the next opening of the picker
        // starts again at index 0.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.mainMenu(0);
        rivals = Emulator.await(PickerScreen.class);
        assertEquals(0, rivals.selectedIndex);
        Emulator.press(Emulator.SELECT);
        Emulator.awaitEnd(rivals);
        Emulator.await(PickerScreen.class);
        // Backing out of the second picker, the city one, also lands on GameScreen.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.await(GameScreen.class);
    }

    @Test
    public void b_thePickedRivalAndCityStartARoundWonByThePressedDirections() throws Exception {
        Emulator.mainMenu(0);
        PickerScreen rivals = Emulator.await(PickerScreen.class);
        Emulator.press(Emulator.RIGHT, Emulator.SOFT_RIGHT);
        Emulator.awaitEnd(rivals);
        Emulator.await(PickerScreen.class);
        // Two presses of 6 and one of 4 leave the city picker at index 1, and 5 confirms it.
        Emulator.press('6', '6', '4', '5');
        PlayScreen round = Emulator.await(PlayScreen.class);
        assertEquals(1, GameScreen.cityIndex);
        assertEquals(1, Emulator.field(round, "rival"));
        // Sixteen hits in a row win the round, which is recorded as result 0.
        Emulator.answer(round, 16, true);
        Emulator.awaitEnd(round);
        assertEquals(0, round.result);
        // play again, then stop
        Emulator.await(MenuScreen.class);
        Emulator.press(Emulator.SELECT);
        round = Emulator.await(PlayScreen.class);
        // Leaving a round with SOFT_LEFT ends it with result 2 instead.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.awaitEnd(round);
        assertEquals(2, round.result);
        Emulator.await(GameScreen.class);
    }
}
