import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: starts Game in MicroEmulator's headless mode inside the test's JVM (one game per JVM)
// and plays it with key presses on its GameCanvas, reading what the canvas shows.
public final class Play {

	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54;

	public static Game game;
	public static GameCanvas canvas;

	// Starts the game and presses through the splash and intro screens to the main menu.
	public static void start() throws Exception {
		launch();
		while (screen() != 2) {
			press(SELECT);
		}
	}

	public static void launch() throws Exception {
		Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "Game"});
		for (int i = 0; i < 200 && game == null; i++) {
			Thread.sleep(50);
			game = (Game) MIDletBridge.getCurrentMIDlet();
		}
		canvas = game.canvas;
	}

	// From the main menu: a new game with the club at row team of league; ends at the club screen.
	public static void newGame(int league, int team) throws Exception {
		choose(0);
		waitScreen(7);
		choose(league);
		waitScreen(8);
		choose(team);
		waitScreen(55);
		press(SELECT);
		waitScreen(53);
		press(SELECT);
		waitScreen(3);
	}

	public static void press(int code) throws Exception {
		canvas.keyPressed(code);
		Thread.sleep(150);
		// On a busy machine the frame that took the key may still run: wait for the next frame to start.
		for (int i = 0; i < 100 && ((Integer) get("lastKey")).intValue() != 0; i++) {
			Thread.sleep(20);
		}
		long frame = ((Long) get("frameStart")).longValue();
		for (int i = 0; i < 100 && ((Long) get("frameStart")).longValue() == frame; i++) {
			Thread.sleep(5);
		}
	}

	public static void keys(int[] codes) throws Exception {
		for (int i = 0; i < codes.length; i++) {
			press(codes[i]);
		}
	}

	// Moves the list cursor to row and selects it.
	public static void choose(int row) throws Exception {
		int current = ((Integer) get("selectedRow")).intValue();
		for (; current < row; current++) {
			press(DOWN);
		}
		for (; current > row; current--) {
			press(UP);
		}
		press(SELECT);
	}

	// Opens an item of the in-game tab menu.
	public static void menu(int tab, int item) throws Exception {
		if (!canvas.inMenu) {
			press(LEFT_SOFT);
		}
		if (canvas.menuRow != 0) {
			press(DOWN);
		}
		for (int i = 0; i < 7 && canvas.tabIndex != tab; i++) {
			press(RIGHT);
		}
		if (item > 0) {
			press(DOWN);
			for (int i = 0; i < 4 && canvas.itemIndex != item; i++) {
				press(RIGHT);
			}
		}
		if (!canvas.inMenu || canvas.tabIndex != tab || canvas.itemIndex != item) {
			throw new AssertionError("menu item " + tab + "/" + item + " not reached on screen " + screen());
		}
		press(SELECT);
	}

	// From the club screen: starts the next match, first mending the line-up if kick-off is refused.
	public static void kickOff() throws Exception {
		menu(0, 0);
		waitScreen(9);
		press(RIGHT_SOFT);
		if (screen() == 20) {
			fixLineup();
			menu(0, 0);
			waitScreen(9);
			press(RIGHT_SOFT);
		}
		waitScreen(22);
	}

	// From the match screen: skips to the end and closes the result popup.
	public static void skipToEnd() throws Exception {
		press(LEFT_SOFT);
		waitScreen(23);
		dismiss();
	}

	// From the club screen: plays the next match, skipping to its end, and goes on to the next week.
	public static int playWeek() throws Exception {
		kickOff();
		skipToEnd();
		choose(3);
		for (int i = 0; i < 100 && screen() == 23; i++) {
			Thread.sleep(50);
		}
		return screen();
	}

	// On the line-up screen: swaps each injured or suspended starter with an available player.
	public static void fixLineup() throws Exception {
		dismiss();
		short[] slots = Tournament.myTeam.players;
		for (int i = 0; i < 11; i++) {
			if (unavailable(slots[i])) {
				int j = 11;
				while (j < 30 && (unavailable(slots[j]) || Tournament.getPosition(slots[j]) != Tournament.getPosition(slots[i]))) {
					j++;
				}
				for (j = j < 30 ? j : 11; unavailable(slots[j]); j++) {}
				choose(i);
				choose(j);
				dismiss();
				slots = Tournament.myTeam.players;
			}
		}
	}

	private static boolean unavailable(short id) {
		return id == -1 || Tournament.isSuspended(id) || Tournament.isInjured(id);
	}

	public static void dismiss() throws Exception {
		if (popup() != null) {
			press(RIGHT_SOFT);
		}
	}

	public static String popup() throws Exception {
		return ((Boolean) get("popupShown")).booleanValue() ? (String) get("popupText") : null;
	}

	public static byte[] savedGame() throws Exception {
		return (byte[]) call("loadRecord", new Class[]{int.class}, new Object[]{new Integer(1)});
	}

	public static String waitPopup() throws Exception {
		for (int i = 0; i < 100 && popup() == null; i++) {
			Thread.sleep(50);
		}
		return popup();
	}

	public static String[] rows() throws Exception {
		return ((String[][]) get("listRows"))[0];
	}

	// The lines on screen joined again with the spaces that wrapping took.
	public static String joined() throws Exception {
		String[] rows = rows();
		StringBuffer text = new StringBuffer(rows[0]);
		for (int i = 1; i < rows.length; i++) {
			text.append(' ').append(rows[i]);
		}
		return text.toString();
	}

	public static String text(int index) {
		return GameCanvas.texts[index][0];
	}

	public static Object get(String name) throws Exception {
		Field field = GameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(canvas);
	}

	// Calls one of the canvas's own private methods, as the game does.
	public static Object call(String name, Class[] types, Object[] args) throws Exception {
		Method method = GameCanvas.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(canvas, args);
	}

	public static int screen() throws Exception {
		return ((Integer) get("screen")).intValue();
	}

	public static Tournament tournament() throws Exception {
		return (Tournament) get("tournament");
	}

	public static void waitScreen(int screen) throws Exception {
		for (int i = 0; i < 200 && screen() != screen; i++) {
			Thread.sleep(50);
		}
		if (screen() != screen) {
			throw new AssertionError("screen " + screen() + ", expected " + screen);
		}
	}
}
