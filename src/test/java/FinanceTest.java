/*
 * Reads the accounts screen for a club in league 5, then opens the sponsor offer twice: first
 * declined with the left soft key, then accepted with the right. After one played week, the money
 * must have changed by exactly the gate plus the deal, minus a tenth of the club's rating. The
 * offer screen then becomes a cancel screen (52), and confirming it clears hasLoan.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 15: the finance screen, the sponsor offer accepted and paid each week, and cancelling it.
public class FinanceTest {

	@Test
	public void showsAccountsAndRunsTheSponsorDeal() throws Exception {
		Play.start();
		Play.newGame(5, 2);
		Tournament tournament = Play.tournament();
		Squad club = Tournament.myTeam;
		Play.menu(5, 0);
		Play.waitScreen(50);
		String accounts = Play.joined();
		assertTrue(accounts.startsWith(GameCanvas.texts[293][2] + Tournament.formatMoney(tournament.money) + " " + Play.text(188)));
		assertTrue(accounts.indexOf(GameCanvas.texts[293][4] + "0.0 " + Play.text(188)) > 0);
		assertTrue(accounts.indexOf(GameCanvas.texts[293][7] + Tournament.formatMoney(tournament.getWages())) > 0);
		Play.menu(5, 1);
		Play.waitScreen(51);
		int deal = tournament.loanAmount;
		assertTrue(deal > 0);
		assertEquals(GameCanvas.texts[294][1] + Tournament.formatMoney(deal) + Play.text(188) + GameCanvas.texts[294][2], Play.joined());
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(3);
		assertFalse(tournament.hasLoan);
		Play.menu(5, 1);
		Play.waitScreen(51);
		Play.press(Play.RIGHT_SOFT);
		assertEquals(GameCanvas.texts[294][4], Play.popup());
		assertTrue(tournament.hasLoan);
		Play.dismiss();
		Play.waitScreen(3);
		int money = tournament.money;
		int clubs = tournament.leagues[5].length;
		// This is read before the week because the week can change the position. It uses integer
		// division, so with 20 clubs, position 0 gives 20 * 35 / 20 = 35 and position 19 gives 1 *
		// 35 / 20 = 1.
		int gate = (clubs - tournament.getLeaguePosition()) * 35 / clubs;
		Play.playWeek();
		// club.rating() / 10 also truncates; for example, a rating of 57 costs 5.
		assertEquals(money + gate + deal - club.rating() / 10, tournament.money);
		Play.menu(5, 1);
		Play.waitScreen(52);
		assertEquals(GameCanvas.texts[294][6] + Tournament.formatMoney(deal) + " " + Play.text(188) + GameCanvas.texts[294][7], Play.get("subtitle"));
		Play.press(Play.RIGHT_SOFT);
		assertEquals(GameCanvas.texts[294][8], Play.popup());
		assertFalse(tournament.hasLoan);
	}
}
