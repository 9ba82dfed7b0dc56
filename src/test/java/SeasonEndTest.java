import static org.junit.Assert.*;

import org.junit.Test;

// Job 17: season end with the target met or missed, tables and scorers, the next season with the same
// club (also after backing out of choosing a new one), a new club, back to the main menu.
public class SeasonEndTest {

	// Moves the season on to its last league week, the user's club on the given points.
	private static void lastWeek(int points) throws Exception {
		Tournament tournament = Play.tournament();
		tournament.preseason = false;
		tournament.friendliesPlayed = 4;
		tournament.roundNumber = tournament.lastRoundIndex;
		Tournament.cupWeek = false;
		tournament.otherCupRound = false;
		Tournament.myTeam.points = points;
		tournament.advanceTurn(false);
	}

	private static void back(int screen) throws Exception {
		Play.waitScreen(screen);
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(25);
	}

	@Test
	public void endsSeasonsAndStartsTheNext() throws Exception {
		Play.start();
		Play.newGame(0, 15);
		Squad club = Tournament.myTeam;
		lastWeek(100);
		assertEquals(25, Play.playWeek());
		Tournament tournament = Play.tournament();
		assertEquals(Play.text(91) + " " + Play.text(124) + " " + Play.text(127) + GameCanvas.texts[296][3], Play.popup());
		Play.dismiss();
		assertArrayEquals(new String[]{Play.text(267) + " " + club.name, Play.text(268), Play.text(44) + " 1", Play.text(44) + " 2",
				Play.text(45), Play.text(43)}, Play.rows());
		Play.choose(2);
		assertEquals(Play.text(94), Play.get("subtitle"));
		back(6);
		Play.choose(3);
		back(32);
		Play.choose(4);
		back(11);
		Play.choose(1);
		Play.waitScreen(7);
		Play.choose(4);
		Play.waitScreen(8);
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(7);
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(25);
		Play.choose(0);
		Play.waitScreen(53);
		assertEquals(club.league, tournament.league);
		assertSame(club, tournament.getLeagueTable()[tournament.getLeaguePosition()]);
		assertEquals(0, club.points);
		assertTrue(tournament.statusText.startsWith(GameCanvas.texts[297][3] + club.name));
		Play.press(Play.SELECT);
		Play.waitScreen(3);
		lastWeek(100);
		assertEquals(25, Play.playWeek());
		Play.dismiss();
		Play.choose(1);
		Play.waitScreen(7);
		Play.choose(3);
		Play.waitScreen(8);
		Squad next = tournament.leagues[3][5];
		Play.choose(5);
		Play.waitScreen(55);
		assertSame(next, Tournament.myTeam);
		assertEquals(3, tournament.league);
		Play.press(Play.SELECT);
		Play.waitScreen(53);
		Play.press(Play.SELECT);
		Play.waitScreen(3);
		lastWeek(-100);
		assertEquals(54, Play.playWeek());
		assertEquals(GameCanvas.texts[296][0], Play.get("title"));
		assertTrue(Play.joined().endsWith(GameCanvas.texts[296][1]));
		Play.press(Play.SELECT);
		Play.waitScreen(2);
	}
}
