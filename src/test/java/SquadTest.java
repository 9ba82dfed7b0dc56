/*
 * Builds squads directly with setup; the checks show that slot i holds id 100 + i. One squad is
 * made the user's team, so transferListed follows its slots. The tests cover removal shifting
 * later slots and their marks down by one, a swap moving its mark, a swap with an empty slot
 * changing nothing, and a full squad of 30 refusing one more player.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Squad's slot handling; GameCanvas.transferListed follows the slots of the user's team.
public class SquadTest {

	private Squad squadOf(int count) throws Exception {
		Squad squad = new Squad();
		squad.setup("Team", count, 100, 50, 0, 0, 0, 0, 0, 0);
		return squad;
	}

	@Test
	public void removePlayerShiftsTheOthersAndTheirTransferMarks() throws Exception {
		Squad squad = squadOf(20);
		Tournament.myTeam = squad;
		GameCanvas.transferListed[5] = 1;
		GameCanvas.transferListed[6] = 0;
		// Removing 104 from slot 4 pulls 105 into slot 4 and the mark from slot 5 with it. Slot 19
		// is left empty (-1) with mark 0.
		squad.removePlayer(104);
		assertEquals(19, squad.playerCount());
		assertFalse(squad.hasPlayer((short) 104));
		assertEquals(105, squad.players[4]);
		assertEquals(1, GameCanvas.transferListed[4]);
		assertEquals(-1, squad.players[19]);
		assertEquals(0, GameCanvas.transferListed[19]);
		// Adding fills the first empty slot, which is 19.
		squad.addPlayer(104);
		assertEquals(104, squad.players[19]);
		assertEquals(20, squad.playerCount());
	}

	@Test
	public void swapPlayersMovesTheMarkAndIgnoresEmptySlots() throws Exception {
		Squad squad = squadOf(16);
		Tournament.myTeam = squad;
		GameCanvas.transferListed[0] = 1;
		GameCanvas.transferListed[12] = 0;
		squad.swapPlayers(0, 12);
		assertEquals(112, squad.players[0]);
		assertEquals(100, squad.players[12]);
		assertEquals(1, GameCanvas.transferListed[12]);
		assertEquals(0, GameCanvas.transferListed[0]);
		// Slot 20 is empty in a 16-player squad, so this swap leaves both slots as they were.
		squad.swapPlayers(1, 20);
		assertEquals(101, squad.players[1]);
		assertEquals(-1, squad.players[20]);
	}

	@Test
	public void fullSquadTakesNoMorePlayers() throws Exception {
		Squad squad = squadOf(30);
		// 30 is the limit, so id 7 is not added.
		squad.addPlayer(7);
		assertEquals(30, squad.playerCount());
		assertFalse(squad.hasPlayer((short) 7));
	}
}
