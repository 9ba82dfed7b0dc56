/*
 * Starts in the in-game menu after a new game and checks that the left soft key leaves it open.
 * RIGHT must wrap the seven tabs and the four items back to 0, and LEFT from tab 0 must go to tab
 * 6. Item 6/1 turns music off without leaving the menu, and each ITEMS entry must then open its
 * screen and close the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 7: the in-game tab menu: the left soft key opens and closes it; seven tabs and their items.
public class TabMenuTest {

	// tab, item, screen the item opens
	private static final int[][] ITEMS = {{0, 0, 9}, {1, 0, 19}, {1, 1, 20}, {1, 2, 46}, {2, 0, 6}, {2, 1, 32}, {2, 2, 37},
			{2, 3, 11}, {3, 0, 12}, {4, 0, 70}, {4, 1, 17}, {5, 0, 50}, {5, 1, 51}, {6, 0, 24}, {6, 2, 44}, {6, 3, 21}};

	@Test
	public void everyItemOfEveryTabOpensItsScreen() throws Exception {
		Play.start();
		Play.newGame(1, 3);
		assertTrue(Play.canvas.inMenu);
		Play.press(Play.LEFT_SOFT);
		assertTrue(Play.canvas.inMenu);
		// Seven presses take tabIndex through 1 to 6 and back to 7 % 7 = 0.
		for (int tab = 1; tab <= 7; tab++) {
			Play.press(Play.RIGHT);
			assertEquals(tab % 7, Play.canvas.tabIndex);
		}
		Play.press(Play.LEFT);
		assertEquals(6, Play.canvas.tabIndex);
		Play.press(Play.DOWN);
		assertEquals(1, Play.canvas.menuRow);
		for (int item = 1; item <= 4; item++) {
			Play.press(Play.RIGHT);
			assertEquals(item % 4, Play.canvas.itemIndex);
		}
		Play.menu(6, 1);
		// Item 6/1 acts in place, so the menu is still open afterwards.
		assertFalse(((Boolean) Play.get("musicOn")).booleanValue());
		assertTrue(Play.canvas.inMenu);
		for (int i = 0; i < ITEMS.length; i++) {
			Play.menu(ITEMS[i][0], ITEMS[i][1]);
			Play.waitScreen(ITEMS[i][2]);
			assertFalse(Play.canvas.inMenu);
			// The last item's screen is left open, with no key pressed after it.
			if (i < ITEMS.length - 1) {
				Play.press(Play.LEFT_SOFT);
				assertTrue(Play.canvas.inMenu);
			}
		}
	}
}
