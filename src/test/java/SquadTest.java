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
	public void removeSlotShiftsPlayersAndTheirTransferMarks() throws Exception {
		Squad squad = squadOf(20);
		Tournament.myCompetitor = squad;
		GameCanvas.transferListed[5] = 1;
		GameCanvas.transferListed[6] = 0;
		squad.removeSlot(104);
		assertEquals(19, squad.filledCount());
		assertFalse(squad.hasSlot((short) 104));
		assertEquals(105, squad.slots[4]);
		assertEquals(1, GameCanvas.transferListed[4]);
		assertEquals(-1, squad.slots[19]);
		assertEquals(0, GameCanvas.transferListed[19]);
		squad.addSlot(104);
		assertEquals(104, squad.slots[19]);
		assertEquals(20, squad.filledCount());
	}

	@Test
	public void swapSlotsMovesTheMarkAndIgnoresEmptySlots() throws Exception {
		Squad squad = squadOf(16);
		Tournament.myCompetitor = squad;
		GameCanvas.transferListed[0] = 1;
		GameCanvas.transferListed[12] = 0;
		squad.swapSlots(0, 12);
		assertEquals(112, squad.slots[0]);
		assertEquals(100, squad.slots[12]);
		assertEquals(1, GameCanvas.transferListed[12]);
		assertEquals(0, GameCanvas.transferListed[0]);
		squad.swapSlots(1, 20);
		assertEquals(101, squad.slots[1]);
		assertEquals(-1, squad.slots[20]);
	}

	@Test
	public void fullSquadTakesNoMorePlayers() throws Exception {
		Squad squad = squadOf(30);
		squad.addSlot(7);
		assertEquals(30, squad.filledCount());
		assertFalse(squad.hasSlot((short) 7));
	}
}
