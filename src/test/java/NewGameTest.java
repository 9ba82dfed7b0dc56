/*
 * Follows the new-game path by hand: the six league names, then league 2's club list with names in
 * column 0 and formatted budgets in column 1. It then picks the last club and checks that it
 * became myTeam, its board target, and the club screen's date, money line and next-fixture
 * subtitle.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 2: main menu, league list, club list with budgets, welcome, board target, club screen.
public class NewGameTest {

	@Test
	public void newGameWithAWeakClubReachesTheClubScreen() throws Exception {
		Play.start();
		Play.choose(0);
		Play.waitScreen(7);
		assertArrayEquals(new String[]{Play.text(95), Play.text(96), Play.text(97), Play.text(98), Play.text(99), Play.text(100)}, Play.rows());
		Play.choose(2);
		Play.waitScreen(8);
		Tournament tournament = Play.tournament();
		Squad[] league = tournament.leagues[2];
		String[][] rows = (String[][]) Play.get("listRows");
		assertEquals(league.length, rows[0].length);
		assertEquals(league[0].name, rows[0][0]);
		assertEquals(Tournament.formatMoney(league[0].budget), rows[1][0]);
		// The first row's budget must exceed the last's, which is what makes the last row the weak
		// club this test wants.
		assertTrue(league[0].budget > league[league.length - 1].budget);
		Play.choose(league.length - 1);
		Play.waitScreen(55);
		Squad club = league[league.length - 1];
		assertSame(club, Tournament.myTeam);
		assertTrue(Play.rows()[0].indexOf(club.name) >= 0);
		Play.press(Play.SELECT);
		Play.waitScreen(53);
		assertEquals(4, tournament.boardTarget);
		// The target text wraps, so only its first row is compared, as a prefix.
		assertTrue(GameCanvas.texts[295][4].startsWith(Play.rows()[0]));
		Play.press(Play.SELECT);
		Play.waitScreen(3);
		String[] lines = Play.rows();
		assertTrue(lines[0].endsWith("September 2005"));
		assertEquals(Play.text(205) + ": " + Tournament.formatMoney(tournament.money) + " " + Play.text(188), lines[1]);
		assertEquals(GameCanvas.texts[39][1], lines[2]);
		// The subtitle pairs the user's club with matchTeams[1], the other side of the coming
		// fixture.
		assertEquals(GameCanvas.texts[297][3] + club.name + " " + Play.text(79) + " " + tournament.matchTeams[1].name, Play.get("subtitle"));
		assertEquals(2, tournament.league);
		assertTrue(Play.canvas.inMenu);
	}
}
