/*
 * Walks the main menu's About, information and quit rows, checking the text each screen shows and
 * that only the right soft key on the quit screen sets the exit flag.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 6: About with the suite's version, the extra information page, quitting with a confirmation.
public class AboutTest {

	@Test
	public void showsAboutAndTipsAndQuitsOnlyWhenConfirmed() throws Exception {
		Play.start();
		Play.choose(3);
		Play.waitScreen(4);
		String[] lines = Play.rows();
		// The first row joins a text with the MIDlet-Version attribute the MIDlet reads from its
		// descriptor. The last row is read at lines.length - 1, so the number of wrapped rows in
		// between does not matter.
		assertEquals(Play.text(264) + " " + Play.game.getAppProperty("MIDlet-Version"), lines[0]);
		assertEquals(GameCanvas.texts[259][0], lines[2]);
		assertEquals(Play.text(26), lines[lines.length - 1]);
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(2);
		Play.choose(4);
		Play.waitScreen(36);
		// Only the start of text 260 is compared, because the screen wraps it over several rows.
		assertTrue(GameCanvas.texts[260][0].startsWith(Play.rows()[0]));
		assertTrue(Play.rows().length >= GameCanvas.texts[260].length);
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(2);
		Play.choose(5);
		Play.waitScreen(43);
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(2);
		// Backing out of the quit screen with the left soft key must leave exitRequested false.
		assertFalse(Play.canvas.exitRequested);
		Play.choose(5);
		Play.waitScreen(43);
		Play.press(Play.RIGHT_SOFT);
		assertTrue(Play.canvas.exitRequested);
	}
}
