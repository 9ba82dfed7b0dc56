/*
 * Toggles slot 5 on the sell list and checks the popup, the transferListed mark and the row
 * colour, then toggles it back. It then marks rows 16 to 21 and plays weeks until an offer screen
 * (56) appears. The first offer is declined with the left soft key. The second is accepted, and it
 * must move the player to another club and add saleValue to the money.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 14: the sell list toggling transfer-listed players; offers from other clubs declined and accepted.
public class SellTest {

	private static void nextOffer() throws Exception {
		// Plays up to eight weeks, stopping as soon as one ends on the offer screen; waitScreen
		// then fails the test if none came.
		for (int week = 0; week < 8 && Play.screen() != 56; week++) {
			Play.playWeek();
		}
		Play.waitScreen(56);
	}

	@Test
	public void listsPlayersAndAnswersOffers() throws Exception {
		Play.start();
		Play.newGame(2, 3);
		Tournament tournament = Play.tournament();
		Squad club = Tournament.myTeam;
		Play.menu(4, 1);
		Play.waitScreen(17);
		assertEquals(club.playerCount(), Play.rows().length);
		String name = Tournament.getPlayerName(club.players[5]);
		Play.choose(5);
		assertEquals(GameCanvas.texts[61][1] + name, Play.popup());
		assertEquals(1, GameCanvas.transferListed[5]);
		assertEquals(4, ((byte[]) Play.get("rowColors"))[5]);
		Play.dismiss();
		Play.choose(5);
		assertEquals(GameCanvas.texts[61][0] + name, Play.popup());
		assertEquals(0, GameCanvas.transferListed[5]);
		Play.dismiss();
		for (int row = 16; row < 22; row++) {
			Play.choose(row);
			Play.dismiss();
		}
		Play.menu(0, 0);
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(3);
		nextOffer();
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(3);
		int players = club.playerCount();
		nextOffer();
		// pendingSell is the slot of the player on offer, so the id is read before the sale shifts
		// the slots.
		short id = club.players[((Short) Play.get("pendingSell")).shortValue()];
		assertTrue(GameCanvas.texts[262][0].length() > 0 && Play.joined().startsWith(GameCanvas.texts[262][0] + " " + Tournament.getPlayerName(id)));
		int money = tournament.money;
		Play.press(Play.RIGHT_SOFT);
		String sold = Play.waitPopup();
		assertTrue(sold.startsWith(Play.text(66) + " " + Tournament.getPlayerName(id) + ". " + Play.text(67) + " "));
		assertFalse(club.hasPlayer(id));
		assertEquals(players - 1, club.playerCount());
		assertTrue(tournament.findTeamOfPlayer(id) != club && sold.endsWith(tournament.findTeamOfPlayer(id).name));
		// Money and player count were read before accepting, so the checks isolate exactly what
		// the sale changed.
		assertEquals(money + Tournament.saleValue, tournament.money);
	}
}
