/*
 * Moves the cursor twice to preview formation 2 and selects it, which returns to the menu. On the
 * line-up screen, the row at slot 11 starts with (S) and the row at slot 16 with (R). Swapping the
 * keeper with a defender warns with a role efficiency, and swapping an injured player into slot 1
 * warns with his name. Finally, tactic 1 is chosen from the style list.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 9: the formation list with its field preview, line-up swaps with their warnings, the tactic style.
public class TacticsTest {

	@Test
	public void choosesFormationSwapsPlayersAndSetsTheTactic() throws Exception {
		Play.start();
		Play.newGame(3, 2);
		Tournament tournament = Play.tournament();
		Play.menu(1, 0);
		Play.waitScreen(19);
		assertArrayEquals(GameCanvas.texts[104], Play.rows());
		Play.press(Play.DOWN);
		Play.press(Play.DOWN);
		assertEquals(2, ((Integer) Play.get("previewFormation")).intValue());
		Play.press(Play.SELECT);
		assertEquals(2, tournament.formation);
		assertTrue(Play.canvas.inMenu);
		Play.menu(1, 1);
		Play.waitScreen(20);
		Squad club = Tournament.myTeam;
		assertEquals(club.playerCount(), Play.rows().length);
		assertTrue(Play.rows()[11].startsWith("|(S) ") && Play.rows()[16].startsWith("|(R) "));
		short keeper = club.players[0];
		short defender = club.players[1];
		// The first choose marks slot 0 and names that player in the subtitle; the second choose
		// swaps it with slot 1.
		Play.choose(0);
		assertEquals(Play.text(71) + " " + Tournament.getPlayerName(keeper), Play.get("subtitle"));
		Play.choose(1);
		assertEquals(defender, club.players[0]);
		assertEquals(keeper, club.players[1]);
		// The warning quotes roleEfficiency[1][0] as a percentage and names the defender now in
		// slot 0.
		assertEquals(Play.text(74) + " " + Tournament.roleEfficiency[1][0] + "% " + Play.text(75) + " (" + Tournament.getPlayerName(defender) + ")",
				Play.popup());
		Play.dismiss();
		short injured = club.players[12];
		// The slot-12 player is injured (addInjury with 2) before being picked, so his swap with
		// slot 1 must bring up the injury warning.
		Tournament.addInjury(injured, 2);
		Play.choose(12);
		Play.choose(1);
		assertEquals(Tournament.getPlayerName(injured) + " " + Play.text(72), Play.popup());
		Play.dismiss();
		Play.menu(1, 2);
		Play.waitScreen(46);
		assertArrayEquals(GameCanvas.texts[162], Play.rows());
		Play.choose(1);
		assertEquals(1, tournament.tactic);
		assertTrue(Play.canvas.inMenu);
	}
}
