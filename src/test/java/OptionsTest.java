/*
 * Toggles both options and checks their labels flip, reads the stored options record straight from
 * storage, lists the one language, and leaves with the left soft key.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Job 4: main-menu options: music on/off, autosave on/off, the language list; kept in the "fmoptions" record.
public class OptionsTest {

	@Test
	public void togglesMusicAndAutosaveAndChoosesTheLanguage() throws Exception {
		Play.start();
		Play.choose(1);
		Play.waitScreen(27);
		assertEquals(Play.text(19) + ": " + Play.text(20), Play.rows()[0]);
		assertEquals(Play.text(263) + ": " + Play.text(21), Play.rows()[1]);
		Play.choose(0);
		assertEquals(Play.text(19) + ": " + Play.text(21), Play.rows()[0]);
		Play.choose(1);
		assertEquals(Play.text(263) + ": " + Play.text(20), Play.rows()[1]);
		// Record 0 is read through the canvas's own loadRecord. Bytes 1 and 2 must already hold
		// the two toggled settings, so each toggle is written at once.
		byte[] options = (byte[]) Play.call("loadRecord", new Class[]{int.class}, new Object[]{new Integer(0)});
		assertEquals(0, options[1]);
		assertEquals(1, options[2]);
		Play.choose(2);
		Play.waitScreen(28);
		assertArrayEquals(new String[]{"English"}, Play.rows());
		Play.choose(0);
		Play.waitScreen(27);
		// Choosing the language reloads the texts, and all 301 entries must be present afterwards.
		assertEquals(301, GameCanvas.texts.length);
		Play.press(Play.LEFT_SOFT);
		Play.waitScreen(2);
	}
}
