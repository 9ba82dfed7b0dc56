/*
 * Opens the search form with 5000 money and steps the position and league filters through their
 * values by choosing their rows repeatedly. The first search finds nothing and shows a popup.
 * Raising the price limit then lists players, each checked against the position text and the
 * limit. One player is bought from a club that can sell.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 13: player search with league, position and highest-price filters, its results and a purchase.
public class SearchTest {

	@Test
	public void filtersFindsNothingThenFindsAndBuys() throws Exception {
		Play.start();
		Play.newGame(0, 12);
		Tournament tournament = Play.tournament();
		Squad club = Tournament.myTeam;
		tournament.money = 5000;
		Play.menu(4, 0);
		Play.waitScreen(70);
		Play.choose(1);
		Play.waitScreen(71);
		assertArrayEquals(new String[]{GameCanvas.texts[299][3] + Play.text(95), GameCanvas.texts[299][4] + Play.text(110),
				GameCanvas.texts[299][5] + "10" + Play.text(188), GameCanvas.texts[299][6]}, Play.rows());
		// Three choices on row 1 move the position filter from text 110 to text 113.
		for (int i = 0; i < 3; i++) {
			Play.choose(1);
		}
		// Six choices on row 0 bring the league filter to the texts[299][2] entry.
		for (int i = 0; i < 6; i++) {
			Play.choose(0);
		}
		assertEquals(GameCanvas.texts[299][3] + GameCanvas.texts[299][2], Play.rows()[0]);
		assertEquals(GameCanvas.texts[299][4] + Play.text(113), Play.rows()[1]);
		Play.choose(3);
		assertEquals(GameCanvas.texts[299][8], Play.waitPopup());
		Play.dismiss();
		Play.choose(2);
		// Together with the choose that lands on row 2, the price row is selected 20 times, taking
		// the limit from 10 to 150.
		for (int i = 0; i < 19; i++) {
			Play.press(Play.SELECT);
		}
		assertEquals(150, Play.canvas.searchMaxPrice);
		Play.choose(3);
		Play.waitScreen(72);
		String[] rows = Play.rows();
		assertTrue(rows.length > 0 && rows.length <= 95);
		int pick = -1;
		for (int i = 0; i < rows.length; i++) {
			// playerIds holds the id for each listed row, in the same order.
			short id = Play.canvas.playerIds[i];
			assertTrue(rows[i].startsWith("|" + Tournament.getPlayerName(id) + "|" + Play.text(113) + "|"));
			assertTrue(Tournament.getPrice(id) <= 150);
			Squad seller = tournament.findTeamOfPlayer(id);
			// Picks the first player whose club has more than 16 players and is at most 7 rating
			// points stronger, which avoids the seller refusals that BuyTest checks.
			if (pick < 0 && seller.playerCount() > 16 && seller.rating() - club.rating() <= 7) {
				pick = i;
			}
		}
		short id = Play.canvas.playerIds[pick];
		Play.choose(pick);
		Play.waitScreen(73);
		Play.press(Play.RIGHT_SOFT);
		assertTrue(Play.waitPopup().startsWith(Play.text(63) + " " + Tournament.getPlayerName(id)));
		assertTrue(club.hasPlayer(id));
		assertEquals(5000 - Tournament.getPrice(id), tournament.money);
	}
}
