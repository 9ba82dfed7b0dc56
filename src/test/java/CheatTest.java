/*
 * Enters the key sequence after a false start and checks that cheat mode wins a week's match by at
 * least seven goals, then enters it again to turn cheat mode off.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 19: the number-key sequence that toggles cheat mode, which wins the user's matches.
public class CheatTest {

	private static final int[] SEQUENCE = {Play.UP, Play.DOWN, Play.UP, Play.DOWN, Play.LEFT, Play.RIGHT, Play.LEFT, Play.RIGHT};

	@Test
	public void sequenceTogglesCheatModeAndAWrongKeyStartsIt() throws Exception {
		Play.start();
		// This prefix ends LEFT, LEFT where the sequence needs LEFT, RIGHT, so the full sequence
		// that follows must still be recognised from its start.
		Play.keys(new int[]{Play.UP, Play.DOWN, Play.UP, Play.DOWN, Play.LEFT, Play.LEFT});
		Play.keys(SEQUENCE);
		assertTrue(GameCanvas.cheatMode);
		Play.newGame(2, 15);
		Play.playWeek();
		assertTrue(Play.tournament().resultText.startsWith(Play.text(227)));
		assertTrue(Play.tournament().matchTeams[0].score >= 7);
		Play.keys(SEQUENCE);
		assertFalse(GameCanvas.cheatMode);
	}
}
