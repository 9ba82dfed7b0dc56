/*
 * Opens a league 3 club's player list through the transfer menu. Each refusal is forced by setting
 * the tournament's money or the seller's squad directly, and then one player is bought and both
 * squads and the accounts are checked. openClub ends on the player list (screen 31), and refused
 * returns there after dismissing its popup, so the calls can follow one another.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 12: buying by league, club and player, with the refusals: seller's squad too small, not enough
// money, seller too strong, no transfer left this week, squad full.
public class BuyTest {

	private static void openClub(int team) throws Exception {
		Play.menu(4, 0);
		Play.waitScreen(70);
		Play.choose(0);
		Play.waitScreen(29);
		Play.choose(3);
		Play.waitScreen(30);
		Play.choose(team);
		Play.waitScreen(31);
	}

	private static void refused(int row, int text) throws Exception {
		Play.choose(row);
		assertEquals(Play.text(text), Play.popup());
		Play.dismiss();
		Play.waitScreen(31);
	}

	@Test
	public void buysAPlayerAndRefusesTheDealsTheClubCannotMake() throws Exception {
		Play.start();
		Play.newGame(0, 17);
		Tournament tournament = Play.tournament();
		Squad club = Tournament.myTeam;
		Squad[] league = tournament.leagues[3];
		openClub(0);
		// Money is set just before each choice, so the popup for that row depends only on the
		// value in place when it is selected.
		tournament.money = 5000;
		refused(1, 192);
		tournament.money = 0;
		refused(2, 191);
		Squad seller = league[league.length - 1];
		openClub(league.length - 1);
		tournament.money = 5000;
		// Slot 16 is saved and the seller is trimmed from the end to 16 players to get the
		// small-squad refusal. Adding the saved player back makes 17, and the same row then opens
		// the offer screen (38).
		short kept = seller.players[16];
		while (seller.playerCount() > 16) {
			seller.removePlayer(seller.players[seller.playerCount() - 1]);
		}
		refused(3, 238);
		seller.addPlayer(kept);
		Play.choose(3);
		Play.waitScreen(38);
		short id = seller.players[3];
		int price = Tournament.getPrice(id);
		assertTrue(Play.joined().startsWith(Play.text(206) + " " + Tournament.getPlayerName(id) + " (" + seller.name + ") "));
		Play.press(Play.RIGHT_SOFT);
		assertEquals(Play.text(63) + " " + Tournament.getPlayerName(id) + " " + Play.text(64) + " " + seller.name, Play.waitPopup());
		assertTrue(club.hasPlayer(id));
		assertFalse(seller.hasPlayer(id));
		// The purchase takes the price from the money and adds it to spending, so a start of 5000
		// leaves 5000 - price.
		assertEquals(5000 - price, tournament.money);
		assertEquals(price, tournament.spending);
		Play.dismiss();
		Play.waitScreen(3);
		Play.menu(4, 0);
		assertEquals(Play.text(59), Play.popup());
		Play.dismiss();
		Play.waitScreen(3);
		// With one transfer allowed again, the squad is filled to 30 by moving the seller's first
		// player each time, so both squads stay consistent. The menu must now refuse with the
		// full-squad text (60) instead of text 59.
		tournament.transfersLeft = 1;
		while (club.playerCount() < 30) {
			club.addPlayer(seller.players[0]);
			seller.removePlayer(seller.players[0]);
		}
		Play.menu(4, 0);
		assertEquals(Play.text(60), Play.popup());
	}
}
