/*
 * Saves into an empty slot, then saves over it through the overwrite prompt (screen 74). It then
 * quits through that prompt with the left soft key and continues from the main menu. Last, a
 * record that cannot be read is written to slot 1, so continuing must show the error popup and
 * stay on the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 3: in-game save, overwrite, save and quit to the main menu, continue, and a save that cannot be read.
public class SaveTest {

	@Test
	public void savesContinuesAndRefusesABrokenSave() throws Exception {
		Play.start();
		Play.newGame(0, 5);
		assertNull(Play.savedGame());
		Play.menu(6, 2);
		Play.waitScreen(44);
		Play.press(Play.RIGHT_SOFT);
		Play.waitScreen(3);
		assertNotNull(Play.savedGame());
		Play.playWeek();
		Play.menu(6, 2);
		Play.waitScreen(44);
		Play.press(Play.RIGHT_SOFT);
		Play.waitScreen(74);
		assertEquals(GameCanvas.texts[76][1], Play.joined());
		Play.press(Play.RIGHT_SOFT);
		Play.waitScreen(3);
		Tournament tournament = Play.tournament();
		// These are read right after the confirmed overwrite, with a week played afterwards.
		// Because the quit leaves the prompt with the left soft key instead of the right one, the
		// continued game must match these values, not the later week.
		int money = tournament.money;
		int week = tournament.friendliesPlayed;
		String club = Tournament.myTeam.name;
		Play.playWeek();
		Play.menu(6, 3);
		Play.waitScreen(21);
		Play.press(Play.RIGHT_SOFT);
		Play.waitScreen(74);
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(2);
		// With a save present, row 1 of the main menu holds text 9 and is the row chosen to
		// continue.
		assertEquals(Play.text(9), Play.rows()[1]);
		Play.choose(1);
		Play.waitScreen(3);
		// Continuing builds a new Tournament, so the checks below compare read values, not the
		// same object.
		assertNotSame(tournament, Play.tournament());
		assertEquals(money, Play.tournament().money);
		assertEquals(week, Play.tournament().friendliesPlayed);
		assertEquals(club, Tournament.myTeam.name);
		Play.menu(6, 3);
		Play.waitScreen(21);
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(2);
		// Writes a three-byte record to slot 1 through the canvas's own saveRecord, so the next
		// continue reads data it must refuse.
		Play.call("saveRecord", new Class[]{int.class, byte[].class}, new Object[]{new Integer(1), new byte[]{14, 0, 0}});
		Play.choose(1);
		assertEquals(Play.text(234), Play.waitPopup());
		assertEquals(2, Play.screen());
	}
}
