/*
 * Opens each of the eight help topics from the main menu and checks its title and that it has more
 * than two rows. It then opens the last topic from the in-game menu, where backing out of the help
 * list returns to the tab menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 5: the eight help topics, from the main menu and from the in-game menu.
public class HelpTest {

	/**
	 * These are the text indices of the topic titles, in menu row order.
	 */
	private static final int[] TITLES = {22, 134, 141, 152, 154, 156, 158, 177};

	@Test
	public void everyTopicOpensFromBothMenus() throws Exception {
		Play.start();
		Play.choose(2);
		Play.waitScreen(24);
		assertEquals(8, Play.rows().length);
		for (int topic = 0; topic < 8; topic++) {
			assertEquals(Play.text(TITLES[topic]), Play.rows()[topic]);
			Play.choose(topic);
			Play.waitScreen(26);
			assertEquals(Play.text(TITLES[topic]), Play.get("title"));
			assertTrue(Play.rows().length > 2);
			Play.press(Play.LEFT_SOFT);
			Play.waitScreen(24);
		}
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(2);
		Play.newGame(0, 0);
		Play.menu(6, 0);
		Play.waitScreen(24);
		Play.choose(7);
		Play.waitScreen(26);
		assertEquals(Play.text(177), Play.get("title"));
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(24);
		Play.press(Play.LEFT_SOFT);
		assertTrue(Play.canvas.inMenu);
	}
}
