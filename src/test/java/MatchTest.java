import static org.junit.Assert.*;

import org.junit.Test;

// Job 8: preview with unavailable players, refused kick-off, the match minute by minute, substitutions
// (at most three), skip to the end, the match end menu with its report and results.
public class MatchTest {

	private static boolean available(short id) {
		return id != -1 && !Tournament.isSuspended(id) && !Tournament.isInjured(id);
	}

	@Test
	public void playsAMatchWithSubstitutionsAndReadsTheReport() throws Exception {
		Play.start();
		Play.newGame(0, 0);
		Squad club = Tournament.myTeam;
		Tournament.addInjury(club.players[3], 3);
		Tournament.addSuspension(club.players[4], 2);
		String injured = Tournament.getPlayerName(club.players[3]);
		Play.menu(0, 0);
		Play.waitScreen(9);
		String preview = Play.joined();
		assertTrue(preview.indexOf(Play.text(211) + ":") >= 0 && preview.indexOf(injured) >= 0);
		Play.press(Play.RIGHT_SOFT);
		Play.waitScreen(20);
		assertEquals(Play.text(240), Play.popup());
		Play.fixLineup();
		assertEquals(0, Play.tournament().countUnavailable(11));
		Play.menu(0, 0);
		Play.waitScreen(9);
		Play.press(Play.RIGHT_SOFT);
		Play.waitScreen(22);
		Thread.sleep(1500);
		assertTrue(GameCanvas.matchMinute > 1);
		String[] log = (String[]) Play.get("eventLog");
		assertTrue(log[log.length - 1].startsWith("01:") && log[log.length - 1].indexOf(club.name) > 0);
		for (int i = 0; i < 20 && Play.screen() != 20; i++) {
			Play.dismiss();
			Play.press(Play.RIGHT_SOFT);
		}
		Play.waitScreen(20);
		Play.dismiss();
		int bench = 11;
		for (int sub = 3; sub >= 0; sub--) {
			assertEquals(sub + " " + Play.text(166), Play.get("subtitle"));
			if (sub == 0) {
				Play.choose(5);
				Play.choose(11);
				assertEquals(Play.text(167), Play.popup());
				Play.dismiss();
				break;
			}
			while (!available(club.players[bench])) {
				bench++;
			}
			int row = 4 + sub;
			while (!available(club.players[row])) {
				row--;
			}
			short starter = club.players[row];
			Play.choose(row);
			Play.choose(bench);
			Play.waitScreen(39);
			Play.press(Play.RIGHT_SOFT);
			Play.waitScreen(20);
			assertEquals(starter, club.players[bench]);
			bench++;
		}
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(22);
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(23);
		Tournament tournament = Play.tournament();
		String score = tournament.matchTeams[0].score + GameCanvas.texts[90][2] + tournament.matchTeams[1].score;
		assertTrue(Play.popup().endsWith(Play.text(300) + score));
		Play.dismiss();
		Play.choose(0);
		Play.waitScreen(42);
		assertTrue(Play.rows()[0].startsWith("- " + tournament.resultText.substring(0, 4)));
		assertTrue(Play.joined().indexOf(Play.text(193)) > 0);
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(23);
		Play.choose(1);
		assertEquals(GameCanvas.texts[297][4], Play.popup());
		Play.dismiss();
		Play.choose(2);
		assertEquals(Play.text(215), Play.popup());
		Play.dismiss();
		Play.choose(3);
		Play.waitScreen(3);
		assertEquals(1, tournament.friendliesPlayed);
	}
}
