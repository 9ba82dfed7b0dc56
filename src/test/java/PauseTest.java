/*
 * Turns autosave on in the options, then checks that a save record exists only after the first
 * played week. frameStart must stand still while paused and move after resuming. Pausing and
 * resuming mid-match must still let the match reach its popup on screen 20, and pauseApp and
 * startApp must drive the same paused flag.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 18: pause and resume through hideNotify/showNotify, in the club screen and mid-match; autosave after matches.
public class PauseTest {

	@Test
	public void pausesResumesAndAutosaves() throws Exception {
		Play.start();
		Play.choose(1);
		Play.waitScreen(27);
		Play.choose(1);
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(2);
		Play.newGame(1, 10);
		assertNull(Play.savedGame());
		Play.playWeek();
		assertNotNull(Play.savedGame());
		Play.canvas.hideNotify();
		assertTrue(Play.canvas.paused);
		Object frame = Play.get("frameStart");
		// 300 ms spans several frames, so an unchanged frameStart shows that the frame loop has
		// stopped.
		Thread.sleep(300);
		assertEquals(frame, Play.get("frameStart"));
		Play.canvas.showNotify();
		assertFalse(Play.canvas.paused);
		Thread.sleep(300);
		assertFalse(frame.equals(Play.get("frameStart")));
		Play.kickOff();
		Play.canvas.hideNotify();
		Play.canvas.showNotify();
		// Polls for up to 6 s for the popup with text 270 after the match resumes.
		for (int i = 0; i < 60 && !Play.text(270).equals(Play.popup()); i++) {
			Thread.sleep(100);
		}
		assertEquals(Play.text(270), Play.popup());
		assertEquals(20, Play.screen());
		Play.game.pauseApp();
		assertTrue(Play.canvas.paused);
		Play.game.startApp();
		Thread.sleep(500);
		assertFalse(Play.canvas.paused);
	}
}
