/*
 * Plays the game through its UI to open training, choose group 1 and move points between kinds
 * with key presses, checking the screen rows and the live trainingPoints arrays.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 11: pick a training group, move points between the training kinds.
public class TrainingTest {

	@Test
	public void movesPointsBetweenKindsOfAGroup() throws Exception {
		Play.start();
		Play.newGame(4, 4);
		Play.menu(3, 0);
		Play.waitScreen(12);
		assertArrayEquals(GameCanvas.texts[105], Play.rows());
		Play.choose(1);
		Play.waitScreen(47);
		assertEquals(GameCanvas.texts[105][1] + ": " + GameCanvas.texts[107][2], Play.get("subtitle"));
		String[][] rows = (String[][]) Play.get("listRows");
		assertArrayEquals(GameCanvas.texts[106], rows[0]);
		assertEquals("-", rows[2][0]);
		assertEquals("+" + Tournament.trainingEffects[4][4], rows[5][4]);
		// Kept as a reference, so later asserts see the key presses' effect.
		int[] points = GameCanvas.trainingPoints[1];
		assertEquals(20, points[0]);
		assertEquals(20, points[4]);
		for (int i = 0; i < 4; i++) {
			Play.press(Play.DOWN);
		}
		// Only 20 of the 25 presses move points, because kind 0 stops at 0: 20 to 0 and 20 to 40.
		for (int i = 0; i < 25; i++) {
			Play.press(Play.RIGHT);
		}
		assertEquals(0, points[0]);
		assertEquals(40, points[4]);
		assertEquals("40", ((String[][]) Play.get("listRows"))[1][4]);
		Play.press(Play.LEFT);
		assertEquals(1, points[0]);
		assertEquals(39, points[4]);
		// Group 2 stays untouched.
		assertEquals(20, GameCanvas.trainingPoints[2][4]);
	}
}
