/*
 * Launches without pressing keys and records each change of screen number, polling every 25 ms up
 * to 2000 times until the main menu (screen 2) appears. It then checks the menu rows, that each of
 * the six leagues holds leagueSizes clubs with its last entry filled, and that the icon sheet is
 * loaded.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 1: splash screens, title with the loading of the data, intro text, main menu.
public class GameStartTest {

	@Test
	public void startsThroughSplashTitleAndIntroToTheMainMenu() throws Exception {
		Play.launch();
		StringBuffer seen = new StringBuffer();
		// -2 is never a screen number, so the first poll is always recorded, which is the -1 the
		// expected string starts with.
		int last = -2;
		for (int i = 0; i < 2000 && last != 2; i++) {
			int screen = Play.screen();
			if (screen != last) {
				seen.append(' ').append(screen);
				last = screen;
			}
			Thread.sleep(25);
		}
		assertEquals(" -1 1 33 34 35 2", seen.toString());
		assertEquals(Play.text(14), Play.get("title"));
		assertArrayEquals(new String[]{Play.text(8), Play.text(10), Play.text(11), Play.text(12), Play.text(196), Play.text(13)}, Play.rows());
		Tournament tournament = Play.tournament();
		for (int group = 0; group < 6; group++) {
			assertEquals(Tournament.leagueSizes[group], tournament.leagues[group].length);
			assertNotNull(tournament.leagues[group][Tournament.leagueSizes[group] - 1]);
		}
		assertNotNull(Play.canvas.iconSheet);
	}
}
