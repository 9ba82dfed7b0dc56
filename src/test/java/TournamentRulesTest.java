/*
 * Drives the season engine directly, on the bundled data files. Each test seeds the shared static
 * random generator, builds a Tournament from the four resources and picks a club before checking
 * fixtures, table order, cup ties and save/load. myTeam, cupWeek and GameCanvas.texts are static,
 * so each load() and choose() overwrites what an earlier instance set, and a test must call them
 * in that order.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

// The season engine's rules, on the game's own data files, without the emulator.
public class TournamentRulesTest {

	private Tournament tournament;

	/**
	 * Reads the whole classpath resource into memory, looping until read reports no more bytes; a
	 * missing resource leaves in null and fails the test.
	 */
	private static byte[] resource(String path) throws Exception {
		InputStream in = TournamentRulesTest.class.getResourceAsStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Tournament load() throws Exception {
		// 301 placeholder tables of 12 strings each, so any text index up to 300 resolves to a
		// predictable "t" string. The same array goes into GameCanvas.texts for code that reads
		// the static table.
		String[][] texts = new String[301][];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = new String[]{"t" + i, "t" + i, "t" + i, "t" + i, "t" + i, "t" + i, "t" + i, "t" + i, "t" + i, "t" + i, "t" + i, "t" + i};
		}
		GameCanvas.texts = texts;
		Tournament tournament = new Tournament(texts);
		tournament.loadData(resource("/const"), resource("/plyn"), resource("/plys"), resource("/tms"));
		return tournament;
	}

	// As GameCanvas does when a club is chosen.
	private static void choose(Tournament tournament, int group, int team) {
		tournament.league = group;
		Tournament.myTeam = tournament.leagues[group][team];
		tournament.money = Tournament.myTeam.budget;
		tournament.startSeason();
		tournament.advanceTurn(true);
	}

	@Before
	public void setUp() throws Exception {
		// rng is private and static, so reflection swaps in Random(7) once and every Tournament
		// loaded afterwards draws the same repeatable sequence.
		Field rng = Tournament.class.getDeclaredField("rng");
		rng.setAccessible(true);
		rng.set(null, new Random(7));
		tournament = load();
		choose(tournament, 0, 10);
	}

	@Test(timeout = 20000)
	public void everyLeagueStartsWithItsStrongestAndWeakestClub() throws Exception {
		for (int group = 0; group < 6; group++) {
			int size = Tournament.leagueSizes[group];
			// Stepping by size - 1 visits only the first and last club: with 20 clubs, team goes
			// 0, 19, then 38 ends the loop.
			for (int team = 0; team < size; team += size - 1) {
				Tournament season = load();
				choose(season, group, team);
				// Clubs at index below 4 get a 16-entry cup draw and all others 64.
				assertEquals(team < 4 ? 16 : 64, season.cupDraw.length);
				for (int i = 0; i < season.cupDraw.length; i++) {
					for (int j = i + 1; j < season.cupDraw.length; j++) {
						assertNotSame(season.cupDraw[i], season.cupDraw[j]);
					}
				}
				// Index above 0 means the club name appears after some leading text, not merely at
				// the start.
				assertTrue(season.statusText.indexOf(Tournament.myTeam.name) > 0);
			}
		}
	}

	@Test
	public void everyClubMeetsEveryOtherOnceAtHomeAndOnceAway() {
		Squad[] league = tournament.getLeagueTable();
		int n = league.length;
		// A double round robin takes 2(n - 1) rounds, and the index is zero-based: 16 clubs give
		// rounds 0 to 29.
		assertEquals(2 * (n - 1) - 1, tournament.lastRoundIndex);
		int[][] met = new int[n][n];
		tournament.preseason = false;
		for (int round = 0; round <= tournament.lastRoundIndex; round++) {
			tournament.roundNumber = round;
			tournament.advanceTurn(false);
			boolean[] played = new boolean[n];
			// roundFixtures holds home and away sides at even and odd slots. played rejects a club
			// twice in one round, and met counts ordered home-away pairs, so each off-diagonal
			// cell must end at exactly 1.
			for (int i = 0; i < n; i += 2) {
				int home = indexOf(league, tournament.roundFixtures[i]);
				int away = indexOf(league, tournament.roundFixtures[i + 1]);
				assertFalse(played[home] || played[away]);
				played[home] = played[away] = true;
				met[home][away]++;
			}
		}
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				assertEquals(i == j ? 0 : 1, met[i][j]);
			}
		}
	}

	private static int indexOf(Squad[] list, Squad squad) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == squad) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void tableOrdersByPointsThenGoalDifferenceThenGoalsScored() {
		Squad[] league = tournament.getLeagueTable();
		Squad a = league[1], b = league[2], c = league[3], d = league[4];
		// d leads on 12 points. Of the three on 10, c has the best difference (+3), and b beats a
		// (both +2) on goals scored, 6 to 5.
		a.points = b.points = c.points = 10;
		d.points = 12;
		a.goalsFor = 5;
		a.goalsAgainst = 3;
		b.goalsFor = 6;
		b.goalsAgainst = 4;
		c.goalsFor = 4;
		c.goalsAgainst = 1;
		// Called for its side effect of re-sorting the table, which is then fetched again.
		tournament.getLeaguePosition();
		league = tournament.getLeagueTable();
		assertSame(d, league[0]);
		assertSame(c, league[1]);
		assertSame(b, league[2]);
		assertSame(a, league[3]);
	}

	@Test
	public void cupTieBetweenComputerClubsIsDecidedOnItsAggregate() {
		tournament.preseason = false;
		Tournament.cupWeek = true;
		tournament.buildNextRound();
		Squad[] firstLeg = tournament.cupTeams;
		byte[] firstGoals = tournament.cupGoals;
		for (int i = 0; i < firstLeg.length; i += 2) {
			if (firstLeg[i] == Tournament.myTeam || firstLeg[i + 1] == Tournament.myTeam) {
				continue;
			}
			assertEquals(firstLeg[i].score, firstGoals[i]);
			assertEquals(firstLeg[i].score, firstLeg[i].firstLegScore);
			// After one leg the home side counts as winner only when strictly ahead, so a draw
			// gives 0.
			assertEquals(firstLeg[i].score > firstLeg[i + 1].score ? 1 : 0, tournament.cupWinners[i]);
		}
		Tournament.cupWeek = true;
		tournament.buildNextRound();
		Squad[] secondLeg = tournament.cupTeams;
		int decided = 0;
		for (int i = 0; i < secondLeg.length; i += 2) {
			if (secondLeg[i] == Tournament.myTeam || secondLeg[i + 1] == Tournament.myTeam) {
				continue;
			}
			// Each side's aggregate adds its first-leg goals, found by locating the club in the
			// first-leg array because the slots can differ. Example: 2 + 1 against 1 + 1 gives 3
			// to 2, so cupWinners[i] is 1 and cupDraw[i / 2] holds secondLeg[i].
			int home = tournament.cupGoals[i] + firstGoals[indexOf(firstLeg, secondLeg[i])];
			int away = tournament.cupGoals[i + 1] + firstGoals[indexOf(firstLeg, secondLeg[i + 1])];
			if (home != away) {
				assertEquals(home > away ? 1 : 0, tournament.cupWinners[i]);
				assertEquals(home > away ? 0 : 1, tournament.cupWinners[i + 1]);
				assertSame(home > away ? secondLeg[i] : secondLeg[i + 1], tournament.cupDraw[i / 2]);
				decided++;
			}
		}
		// More than ten settled ties keeps the loop from passing with nothing checked.
		assertTrue(decided > 10);
	}

	@Test
	public void savedGameLoadsWithItsSeasonAndPlaysItsCup() throws Exception {
		tournament.preseason = false;
		tournament.turnCount = 150;	// the fourth season
		tournament.roundNumber = 5;
		Tournament.myTeam.points = 9;
		tournament.money = 321;
		String club = Tournament.myTeam.name;
		short firstPlayer = Tournament.myTeam.players[0];
		byte[] saved = tournament.saveState();
		Tournament loaded = load();
		// A successful load returns false here.
		assertFalse(loaded.loadState(saved));
		assertEquals(150, loaded.turnCount);
		assertEquals(5, loaded.roundNumber);
		assertEquals(321, loaded.money);
		assertEquals(club, Tournament.myTeam.name);
		assertEquals(9, Tournament.myTeam.points);
		assertEquals(firstPlayer, Tournament.myTeam.players[0]);
		// Club 10 is past the first four, so the restored draw must hold 64 entries.
		assertEquals(64, loaded.cupDraw.length);
		loaded.endTurn();
		assertTrue(Tournament.cupWeek);
	}
}
