/*
 * Runs the whole game interface on a MIDP Canvas. run() is the game thread: about every 50 ms it
 * copies the keys that keyPressed stored, lets update() pass handleInput's action code to the case
 * for the current screen id, and then flushRepaint() blocks until paint() has drawn whatever
 * needsRedraw or needsUpdate ask for. Handlers call into Tournament and then into a show* method,
 * which fills the shared display fields (title, listRows, columnHeaders, listMode, soft key
 * labels) that drawScreen renders. Text comes from locale files split by parseTexts and is drawn
 * with a system Font or a bitmap glyph sheet. Options and the saved game live in two record
 * stores, and MIDI plays through a single Player.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas {

	/**
	 * Index of the highlighted tab in the bottom menu, used with tabScreens, tabItems and palette;
	 * handleInput wraps it at both ends.
	 */
	public int tabIndex = 0;

	/**
	 * Set by handleInput to the left or right step that came with a row action on screen 47
	 * (training), and reset to 0 on every other non-menu tick; the training case reads its sign to
	 * move a point.
	 */
	public int dragDelta = 0;

	/**
	 * Item within the current tab's tabItems row; it returns to 0 whenever the tab changes, so it
	 * cannot exceed a shorter tab's item count.
	 */
	public int itemIndex = 0;

	/**
	 * While true, update() sends keys to the bottom menu instead of the screen's case, and
	 * paintMenu draws the menu strip.
	 */
	public boolean inMenu = false;

	/**
	 * When true, the left soft key toggles the bottom menu in list modes 1 and 5 instead of acting
	 * as back; drawArrows also picks its left arrow frame from it.
	 */
	public boolean selectionActive = false;

	// Icon index of each menu tab; also selects the action run for the tab.
	public static final int[] tabScreens = {0, 1, 5, 8, 10, 17, 14};

	/**
	 * Icon indices of each tab's items, one row per tab. A row's length is the tab's item count,
	 * so it must match the label rows built in paintMenu and the itemIndex cases in
	 * handleMenuAction.
	 */
	public static final int[][] tabItems = {{0}, {2, 3, 4}, {6, 6, 6, 7}, {8}, {11, 12}, {9, 19}, {18, 13, 15, 16}};

	/**
	 * Colour of each tab, indexed by tabIndex, used for the label gradient and the selected tab's
	 * square.
	 */
	public static final int[] palette = {16773456, 7379639, 16541540, 8645694, 10658466, 6418566, 16087009, 14649688};

	/**
	 * Training points, one row per training group and one column per row of the training table;
	 * column 0 is the unassigned pool, and moves on screen 47 keep each cell between 0 and 99.
	 */
	public static final int[][] trainingPoints = new int[4][7];

	private Game game;

	private Graphics graphics;

	/**
	 * False only while paint() runs; flushRepaint returns at once during a paint instead of
	 * waiting on it.
	 */
	private boolean paintIdle = true;

	/**
	 * Set by flushRepaint before it asks for a repaint and cleared at the end of paint();
	 * flushRepaint polls it to know the frame has been drawn.
	 */
	private boolean repaintPending = false;

	/**
	 * Requests a full drawScreen() on the next paint; show* methods and input handling set it and
	 * flushRepaint clears it.
	 */
	private boolean needsRedraw = false;

	/**
	 * Requests the cheaper drawSelection() pass; handleInput sets it every 150 ms so scrolling
	 * text moves without a full redraw.
	 */
	private boolean needsUpdate = false;

	/**
	 * Soft key of the last press: 1 for key code -7, -1 for -6, 2 for fire or the 5 key. run()
	 * copies it into frameSoftKey and clears it each tick.
	 */
	private int softKey;

	/**
	 * -1, 0 or 1 from the 4 and 6 keys or the left and right game actions.
	 */
	private int horizontalMove;

	/**
	 * -1, 0 or 1 from the 2 and 8 keys or the up and down game actions.
	 */
	private int moveY;

	/**
	 * Digit of the last number-key press, with 10 for the 0 key; only 0, 2, 4, 5, 6 and 8 are
	 * recognised, and run() feeds it to the cheat sequence.
	 */
	private int numberKey;

	/**
	 * Raw code of the last press; list mode 3 treats any non-zero value as a key press.
	 */
	private int lastKey;

	/**
	 * Asks run() to start pendingMusic with pendingLoop on the game thread at the next tick;
	 * showNotify sets all three.
	 */
	private boolean musicPending = false;

	private int pendingMusic = -1;

	private int pendingLoop = -1;

	/**
	 * Set by hideNotify; during a match the next idle tick sees it, opens the lineup and clears
	 * it, so the match does not keep running while unseen.
	 */
	private boolean hidden = false;

	/**
	 * Music index playing when the canvas was hidden, or -1; hideNotify only fills it and
	 * savedLoop while both are -1, so a second hide cannot overwrite them with the -1 left by
	 * stopMusic.
	 */
	private int savedMusic = -1;

	private int savedLoop = -1;

	/**
	 * Scratch start and end offsets shared by both wrap methods, two shorts per line, so one
	 * wrapped text yields at most 128 lines.
	 */
	private short[] wrapIndices = new short[256];

	/**
	 * Read at construction and read again in initDisplay once full-screen mode is on.
	 */
	public int screenWidth = getWidth();

	public int screenHeight = getHeight();

	/**
	 * Text area for drawText: its x, y and alignment are relative to this rectangle, which is
	 * separate from the Graphics clip.
	 */
	private int clipX;

	private int clipY;

	private int clipWidth;

	private int clipHeight;

	private Font font;

	private Image fontBitmap;

	private byte[] glyphData;

	/**
	 * 1 when text uses the system Font and 2 for the bitmap font; textWidth, wrap and drawText
	 * switch on it, and it is 0 before any font is chosen.
	 */
	private int fontMode;

	private int lineHeight;

	/**
	 * Vertical offset added to the y of every drawn text.
	 */
	private int bitmapLine;

	/**
	 * Subtracted from a mapped character code to get the glyph index in glyphData.
	 */
	private int bitmapBase;

	/**
	 * Extra pixels added after each bitmap glyph's width.
	 */
	private int bitmapSpacing;

	/**
	 * Line count each paragraph produced in the last wrapLines or wrapLinesReversed call.
	 */
	private short[] columnLen;

	/**
	 * playMusic does nothing until setMusicFiles has set this.
	 */
	public boolean soundsLoaded = false;

	public Player player = null;

	/**
	 * MIDI resource paths; playMusic's index picks one of them.
	 */
	public String[] musicFiles = null;

	/**
	 * Index and loop count of the music now playing, or -1 after stopMusic.
	 */
	private int currentMusic = -1;

	private int currentLoop = -1;

	private Image fontSheet;

	/**
	 * Glyph table of the bitmap font, six bytes per glyph: x and y drawing offsets, width, height,
	 * then the source x and y in the sheet, each stored minus 128.
	 */
	private byte[] fontData;

	/**
	 * Maps a character's byte value to the code from which bitmapBase is subtracted to get its
	 * glyph.
	 */
	private byte[] charMap;

	/**
	 * Ends the run() loop, after which the music stops and the MIDlet is destroyed.
	 */
	public boolean exitRequested = false;

	/**
	 * Written by showNotify and hideNotify and read by run() on the game thread, hence volatile;
	 * while true no tick runs and playMusic refuses to start.
	 */
	public volatile boolean paused = false;

	/**
	 * Time the current tick began; handleMatch compares it with nextEventTime to pace the match.
	 */
	private long frameStart;

	private int sleepMs;

	/**
	 * Set once loading is done; before that showNotify does not request a redraw.
	 */
	private boolean running = false;

	/**
	 * Copies of the key fields taken at the start of each tick, so presses that arrive during
	 * update() cannot change the input halfway; handleInput clears them after use.
	 */
	private int frameSoftKey;

	private int frameHorizontal;

	private int frameVertical;

	private int frameNumberKey;

	private int frameKeyCode;

	/**
	 * Toggled when the digits of cheatSequence are entered in order.
	 */
	public static boolean cheatMode = false;

	// Number key sequence that toggles cheatMode; -6 marks its end.
	public int[] cheatSequence = {2, 8, 2, 8, 4, 6, 4, 6, -6};

	/**
	 * Position in cheatSequence of the next expected digit; a wrong digit puts it back to 0.
	 */
	public int cheatProgress;

	private static String loadingLabel = "Loading...";

	/**
	 * First entry of loc.txt: the per-locale prefix of each text file name.
	 */
	private static String[] localeNames;

	/**
	 * Second entry of loc.txt: the names shown in the language list, row i matching
	 * localeNames[i].
	 */
	private static String[] languageLabels;

	/**
	 * Current locale's strings as texts[entry][line], built by parseTexts; screens index it by
	 * fixed entry numbers.
	 */
	public static String[][] texts;

	/**
	 * Stored as byte 1 of the options record.
	 */
	private boolean musicOn;

	/**
	 * Stored as byte 2 of the options record; when on, the game is saved after a season starts and
	 * after each later turn.
	 */
	private boolean autoSave;

	/**
	 * Stored as byte 0 of the options record; loadSettings falls back to 0 when it is past the end
	 * of the locale list.
	 */
	private int localeIndex;

	/**
	 * Set once the title music has started so playTitleMusic(true) does not restart it; cleared
	 * when it is stopped.
	 */
	private boolean musicStarted = false;

	/**
	 * While true, drawScreen first paints a white screen with loadingLabel.
	 */
	private boolean loading = false;

	/**
	 * Chooses how handleInput reads keys: 1 selectable rows, 3 any key, 4 two soft keys, 5
	 * scrolling text, 6 scrolling text with soft keys; -1 means none yet.
	 */
	private int listMode = -1;

	private Image arrowImage = null;

	private Image fieldBitmap = null;

	private Image redImage = null;

	private Image blackImage = null;

	private Image blueImage = null;

	/**
	 * Background image, centred on the screen when no header image is set, otherwise centred in
	 * the space below the header.
	 */
	private Image backdrop = null;

	/**
	 * Header image drawn at the top; its height sets where the list and subtitle go. During a
	 * match it holds the scoreboard.
	 */
	private Image menuImage = null;

	/**
	 * Icons in an 11-pixel grid, ten per row; icon i sits at column i % 10 and row i / 10.
	 */
	public Image iconSheet = null;

	/**
	 * Drawn centred, or scrolling left when wider than the screen.
	 */
	private String title = null;

	private String subtitle = null;

	/**
	 * Text of the highlighted row as found by the last drawScreen, or null when that row is not on
	 * screen; drawSelection only redraws when it is set.
	 */
	private String selectedLine = null;

	/**
	 * Width left for the first column; when the highlighted row's first cell is wider,
	 * drawSelection scrolls it.
	 */
	private int selectedWidth = 0;

	private int selectedY = 0;

	private int selectedIndex = 0;

	/**
	 * Soft key labels; when both are null drawArrows draws arrow icons in their place.
	 */
	private String leftSoftKey = null;

	private String rightSoftKey = null;

	/**
	 * Rows by column, listRows[column][row]. A row whose first-column text starts with '|' packs
	 * all its cells as "|a|b|c|" instead, and such rows need columnHeaders to give the cell count.
	 */
	private String[][] listRows = null;

	/**
	 * Column titles; null means one full-width column. Columns after the first are columnWidth
	 * wide and packed against the right edge.
	 */
	private String[] columnHeaders = null;

	/**
	 * Per-row bit flags read by setRowColor and drawField; null gives every row the default
	 * colour.
	 */
	private byte[] rowColors = null;

	/**
	 * When true the selected row gets the highlight gradient and is tracked for drawSelection;
	 * text screens clear it.
	 */
	private boolean listActive;

	/**
	 * When true, drawScreen paints a black bar behind the soft key labels.
	 */
	private boolean softKeyOverride;

	/**
	 * While true, handleInput swallows every key except those that scroll or close the popup.
	 */
	private boolean popupShown;

	/**
	 * Shows the centred busy box with texts[160]; setBusy sets it.
	 */
	private boolean overlayShown;

	private String popupText;

	private int popupColor;

	private int popupScroll;

	/**
	 * selectFont ids for the title, subtitle and list rows; the show* methods reset them.
	 */
	private int titleFont;

	private int subtitleFont;

	private int bodyFont;

	/**
	 * Index of the first row drawn; drawScreen moves it so selectedRow stays visible.
	 */
	private int scrollTop = 0;

	private int selectedRow = 0;

	/**
	 * Y of the list's top, or -1 to start just under the header image plus gapSize.
	 */
	private int listTop = -1;

	/**
	 * selectFont id of the bold medium system font.
	 */
	private int normalFont = 2;

	/**
	 * selectFont id of the small plain system font.
	 */
	private int smallFont = 0;

	/**
	 * selectFont id of the bitmap font.
	 */
	private int numberFont = 3;

	private int mediumFont = 0;

	private int titleY = 2;

	private int gapSize = 8;

	private int rowPad = 5;

	private int columnWidth = 20;

	/**
	 * Scroll counters for the subtitle, the selected row and the title. handleInput lowers them
	 * every 150 ms, the text is drawn at counter * 3, and each goes back to 0 once its trailing
	 * copy reaches the left edge.
	 */
	private int subtitleScroll = 0;

	private int selectedScroll = 0;

	private int titleScroll = 0;

	/**
	 * Club header kept while menuImage holds the scoreboard, so the lineup and result lists during
	 * and after a match still show it.
	 */
	private Image savedMenuImage;

	/**
	 * Height of all rows, filled in by drawScreen and compared with listHeight to decide whether
	 * the list scrolls.
	 */
	private int listContentHeight;

	/**
	 * Visible list height rounded down to whole rows, set by drawScreen.
	 */
	private int listHeight;

	private int scrollAreaTop;

	/**
	 * Y of the rule under the column titles, where the column separators start; 0 without titles.
	 */
	private int separatorLine;

	private int scoreFont = smallFont;

	private int clockFont = smallFont;

	/**
	 * Scoreboard rectangles as {x, y, width, height}, passed to setArea.
	 */
	private int[] homeRect = {4, 3, 64, 13};

	private int[] awayRect = {108, 3, 67, 13};

	private int[] homeScoreRect = {76, 2, 10, 12};

	private int[] awayScoreRect = {90, 2, 10, 12};

	private int[] clockRect = {68, 25, 40, 12};

	/**
	 * Time of the next 150 ms step of the scroll counters.
	 */
	private long blinkDeadline = -1L;

	/**
	 * Where screen 74 returns after the overwrite prompt: the main menu when true, the club menu
	 * otherwise.
	 */
	public boolean returnToMainMenu = false;

	/**
	 * Id of the current screen; update() switches on it and the show* methods set it. It is -1
	 * until loading ends.
	 */
	private int screen = -1;

	private Tournament tournament = null;

	/**
	 * Start time of the current splash, or -1 before it is first timed; each splash sets it back
	 * to -1 when it moves on.
	 */
	private long splashStart = -1L;

	public long introStart;

	/**
	 * True when a saved game record exists; the main menu then shows an extra entry and saving
	 * asks before overwriting.
	 */
	public boolean hasSave;

	/**
	 * Whether help was opened from the club menu; its back entry then returns there instead of to
	 * the main menu.
	 */
	private boolean helpFromGame;

	private String[] menuOptions;

	/**
	 * Whether league selection came from the season-end menu, which is then where its back entry
	 * returns.
	 */
	private boolean leagueFromSeasonEnd = false;

	/**
	 * Three header stripe colours per league, shown while a team of that league is being picked.
	 */
	public static final int[][] kitColors = {{16777215, 16711680, 16777215}, {466279, 16777215, 466279},
			{0, 16711680, 16776960}, {34816, 16777215, 13374245}, {5600, 16777215, 16711680},
			{16711680, 16776960, 16711680}};

	private String[] teamNames;

	/**
	 * Next squad slot, 0 to 29, that showClubMenu tests for a transfer offer; it wraps at 30.
	 */
	public static int transferCursor = 0;

	/**
	 * How many slots showClubMenu may still test; it counts down and is zeroed once an offer is
	 * made.
	 */
	public static int transferChecks;

	/**
	 * Whether the table, stats or scorers screen came from the season-end menu; its back entry
	 * then returns there.
	 */
	private boolean tableFromSeasonEnd = false;

	/**
	 * Row count of the scorers or results list; a chosen index equal to it means back.
	 */
	private int listCount = 0;

	/**
	 * Chosen index that means back on the current list; list mode 1 reports the row count for the
	 * left soft key, so it is usually set to the row count.
	 */
	private int backIndex = -1;

	public int trainingGroup;

	private int marketLeague;

	/**
	 * Squads in the same order as the rows of the transfer team list, with the player's own team
	 * left out.
	 */
	private Squad[] teamOptions;

	private Squad selectedSquad;

	/**
	 * Player id waiting for a buy confirmation.
	 */
	private short pendingBuy;

	/**
	 * Squad slot of the player whose sale offer is on screen.
	 */
	private short pendingSell;

	/**
	 * 1 for each squad slot on the transfer list and 0 otherwise; showSellList colours these rows
	 * and showClubMenu draws offers from them.
	 */
	public static int[] transferListed = new int[30];

	/**
	 * Formation whose positions drawField shows; on the formation screen it follows the
	 * highlighted row.
	 */
	private int previewFormation;

	/**
	 * Squad slot drawn with the blue marker; from 11 up drawField also writes a bench label, and
	 * -1 marks no one.
	 */
	private int highlightedPlayer;

	/**
	 * Row drawn with the grey gradient to mark the current choice, or -1.
	 */
	public int highlightRow = -1;

	/**
	 * True after the first row of a lineup swap is chosen; swapFirst then holds its slot.
	 */
	private boolean awaitingSwap;

	private boolean inMatchSubs;

	private int swapFirst;

	/**
	 * Substitutions still allowed in the match; startMatch sets it to 3.
	 */
	private int substitutionsLeft;

	/**
	 * Swap slots and list position held while screen 39 asks to confirm a substitution, so the
	 * lineup can be rebuilt where it was either way.
	 */
	private int pendingSwapFrom;

	private int pendingSwapTo;

	private int savedScrollTop;

	private int savedSelectedRow;

	/**
	 * Earliest tick time for the next match step; each step sets it 333 ms ahead.
	 */
	private long nextEventTime = 0L;

	public static int matchMinute = 0;

	/**
	 * Minutes this match lasts, 90 plus nextRandom() % 4.
	 */
	private int matchLength = 0;

	private String matchClock;

	/**
	 * Match commentary, newest first, at most 10 entries.
	 */
	private String[] eventLog = null;

	/**
	 * Message waiting for messageDelay to run out before it is logged; null when none.
	 */
	private String pendingMessage;

	/**
	 * Match steps left before pendingMessage is logged.
	 */
	private int messageDelay = 0;

	private int homeScore;

	private int awayScore;

	/**
	 * Music index to play once with the next event that has no message, or -1.
	 */
	public int pendingSound = -1;

	/**
	 * Seconds part used in event timestamps.
	 */
	public int eventSecond = -1;

	/**
	 * Set when a new team is to be picked from the season-end menu with auto-save on; the save
	 * happens once the team is chosen.
	 */
	private boolean pendingAutoSave;

	/**
	 * Search filters: league 0 to 5 or 6 for any, position 0 to 3 or 4 for any, and a price limit
	 * that starts at 50 and steps by 5.
	 */
	public int searchLeague = 0;

	public int searchPosition = 0;

	public int searchMaxPrice = 50;

	/**
	 * Player ids in the order of the search result rows.
	 */
	public short[] playerIds;

	/**
	 * Colours of the three 2-pixel stripes under the header; the value 8947848 hides a stripe.
	 */
	public int[] colorTriplet = {8947848, 8947848, 8947848};

	/**
	 * Bottom menu row holding the cursor: 0 for the tabs, 1 for the items of the current tab.
	 */
	public int menuRow;

	/**
	 * Draws the bottom menu when inMenu is set: a label strip with the tab and item names, a row
	 * of 13-pixel tab cells centred on screen, and the current tab's items right-aligned beneath
	 * it. With 7 tabs on a 176-pixel screen the tabs start at x = (176 - 91) / 2 = 42, and a
	 * 3-item tab's items start at 42 + (7 - 3) * 13 = 94, under the last three tabs.
	 */
	public final void paintMenu() {
		// Built on every paint so it shows the current formation, tactic and music setting.
		String tacticLine = texts[161][0] + ": " + texts[162][tournament.tactic];
		String[] tabNames = {texts[37][0], texts[38][0], texts[39][0], texts[40][0], texts[41][0], texts[177][0], texts[10][0]};
		// Each row must have as many labels as the same row of tabItems has icons: 1, 3, 4, 1, 2,
		// 2 and 4.
		String[][] itemNames = {{texts[37][1]},
				{texts[68][0] + ": " + texts[104][tournament.formation], texts[69][0], tacticLine},
				{texts[44][0] + " 1", texts[44][0] + " 2", texts[122][0], texts[45][0]}, {texts[40][0]},
				{texts[56][0], texts[57][0]}, {texts[177][1], texts[177][2]},
				{texts[11][0], texts[19][0] + " " + (musicOn ? texts[20][0] : texts[21][0]), texts[265][0], texts[42][0]}};
		if (inMenu) {
			selectFont(0);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			setColor(16777215);
			// White backing for the label strip and both icon rows, lineHeight + 26 pixels tall at
			// the bottom.
			graphics.fillRect(0, screenHeight - 26 - lineHeight, screenWidth, 26 + lineHeight);
			fillGradient(palette[tabIndex], 0, screenHeight - 26 - lineHeight, screenWidth, lineHeight);
			int labelY = screenHeight - 26 - lineHeight;
			setColor(16777215);
			// 16384 draws with a black outline; the tab name goes left and, with 16385, the item
			// name right-aligned, each limited to half the screen width.
			drawTruncated(tabNames[tabIndex], 0, labelY, 16384, screenWidth / 2);
			drawTruncated(itemNames[tabIndex][itemIndex], 0, labelY, 16385, screenWidth / 2);
			int tabCount = tabScreens.length;
			int x = (screenWidth - 13 * tabCount) / 2;
			int y = screenHeight - 26;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			setColor(palette[tabIndex]);
			// Fills the selected tab's cell and the whole item row in the tab colour, then the
			// selected item's cell in white.
			graphics.fillRect(x + tabIndex * 13, y, 13, 13);
			graphics.fillRect(0, y + 13, screenWidth, 13);
			setColor(16777215);
			graphics.fillRect(x + (tabCount - tabItems[tabIndex].length + itemIndex) * 13, y + 13, 13, 13);
			for (int i = 0; i < tabScreens.length; i++) {
				// Each icon is drawn 1 pixel inside its 13-pixel cell; icon 17, for example, is
				// read from (77, 11) of the sheet.
				drawRegion(iconSheet, tabScreens[i] % 10 * 11, tabScreens[i] / 10 * 11, 11, 11, x + 1, y + 1);
				x += 13;
			}
			// Items are shifted right by the tab cells they do not fill, so the last item sits
			// under the last tab.
			int itemX = (screenWidth - 13 * tabCount) / 2 + (tabCount - tabItems[tabIndex].length) * 13;
			int itemY = screenHeight - 13;
			for (int i = 0; i < tabItems[tabIndex].length; i++) {
				drawRegion(iconSheet, tabItems[tabIndex][i] % 10 * 11, tabItems[tabIndex][i] / 10 * 11, 11, 11, itemX + 1, itemY + 1);
				itemX += 13;
			}
			graphics.setClip(0, 0, screenWidth, screenHeight);
			setColor(0);
			int cursorX;
			int cursorY;
			if (menuRow == 0) {
				cursorX = (screenWidth - 13 * tabCount) / 2 + tabIndex * 13;
				cursorY = screenHeight - 26;
			} else {
				cursorX = (screenWidth - 13 * tabCount) / 2 + (tabCount - tabItems[tabIndex].length + itemIndex) * 13;
				cursorY = screenHeight - 13;
			}
			// Two nested black squares mark the cell of the row the cursor is on.
			graphics.drawRect(cursorX - 2, cursorY - 2, 16, 16);
			graphics.drawRect(cursorX - 1, cursorY - 1, 14, 14);
		}
	}

	/**
	 * Keeps the MIDlet, used for its version property and for destroyApp at the end of run().
	 */
	public GameCanvas(Game game) {
		this.game = game;
	}

	/**
	 * Paints only what the flags request: the full screen, then the scrolling-selection pass, then
	 * the menu on top. Exceptions are swallowed so the idle flags at the end are reset even when a
	 * draw fails, which releases flushRepaint.
	 */
	public final void paint(Graphics g) {
		paintIdle = false;
		graphics = g;
		try {
			if (needsRedraw) {
				drawScreen();
			}
			if (needsUpdate) {
				drawSelection();
			}
			try {
				paintMenu();
			} catch (Exception e) {}
		} catch (Exception e) {}
		paintIdle = true;
		repaintPending = false;
	}

	// Repaints and waits until paint has run.
	public final void flushRepaint() {
		// When a paint is already running this does nothing, leaving the flags for the next call.
		if (!paintIdle) {
			return;
		}
		if (needsRedraw || needsUpdate) {
			// Set before repaint() so the poll below cannot read a stale false.
			repaintPending = true;
			repaint();
			// The poll then waits in 2 ms steps until paint() clears repaintPending, so the frame
			// is drawn before the flags are reset.
			serviceRepaints();
			while (repaintPending) {
				try {
					Thread.sleep(2L);
				} catch (Exception e) {}
			}
			// Reset only after the frame is on screen.
			needsRedraw = false;
			needsUpdate = false;
		}
	}

	/**
	 * Turns a key code into the movement, soft key and digit fields that run() reads each tick.
	 * Number keys 0, 2, 4, 5, 6 and 8 return at once; the soft key codes and every other key go on
	 * to getGameAction, where up, left, right, down and fire (Canvas constants 1, 2, 5, 6 and 8)
	 * are mapped. Each press first clears the earlier values, so only the last press within a tick
	 * counts.
	 */
	public final void keyPressed(int keyCode) {
		softKey = 0;
		horizontalMove = 0;
		moveY = 0;
		numberKey = 0;
		lastKey = keyCode;
		switch (keyCode) {
			// -7 and -6 break rather than return, so getGameAction still runs for them.
			case -7:
				softKey = 1;
				break;
			case -6:
				softKey = -1;
				break;
			case 48:
				numberKey = 10;
				return;
			case 50:
				numberKey = 2;
				moveY = -1;
				return;
			case 52:
				numberKey = 4;
				horizontalMove = -1;
				return;
			case 53:
				numberKey = 5;
				softKey = 2;
				return;
			case 54:
				numberKey = 6;
				horizontalMove = 1;
				return;
			case 56:
				numberKey = 8;
				moveY = 1;
				return;
			default:
				break;
		}
		switch (getGameAction(keyCode)) {
			case 1:
				moveY = -1;
				return;
			case 2:
				horizontalMove = -1;
				return;
			case 5:
				horizontalMove = 1;
				return;
			case 6:
				moveY = 1;
				return;
			case 8:
				softKey = 2;
				break;
			default:
				break;
		}
	}

	/**
	 * Resumes after hideNotify. Music is queued again only when the saved index is 0, the track
	 * playTitleMusic starts, and run() starts it on the game thread. Once loading has finished it
	 * also requests a full repaint.
	 */
	public final void showNotify() {
		paused = false;
		// savedLoop != -1 rules out the case where nothing was playing when the canvas was hidden.
		if (musicOn && savedMusic == 0 && savedLoop != -1) {
			pendingMusic = savedMusic;
			pendingLoop = savedLoop;
			savedMusic = -1;
			savedLoop = -1;
			musicPending = true;
		}
		if (running) {
			needsRedraw = true;
			needsUpdate = true;
		}
	}

	/**
	 * Stops ticks and records the music so showNotify can resume it, then frees the player.
	 */
	public final void hideNotify() {
		paused = true;
		hidden = true;
		if (savedMusic == -1 && savedLoop == -1) {
			savedMusic = currentMusic;
			savedLoop = currentLoop;
		}
		stopMusic();
	}

	/**
	 * Draws the whole image centred on the screen.
	 */
	private final void drawCentered(Image image) {
		drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), (screenWidth - image.getWidth()) / 2, (screenHeight - image.getHeight()) / 2);
	}

	/**
	 * Draws the whole image with its top-left corner at (x, y).
	 */
	private final void drawImage(Image image, int x, int y) {
		drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), x, y);
	}

	/**
	 * Copies a width by height block from (srcX, srcY) of the image to (x, y) by clipping to the
	 * target block and drawing the whole image shifted by the source offset, anchored top-left
	 * (20). Blocks that start right of or below the screen are skipped, and the clip is left set
	 * afterwards.
	 */
	private final void drawRegion(Image image, int srcX, int srcY, int width, int height, int x, int y) {
		if (x < screenWidth && y < screenHeight) {
			graphics.setClip(x, y, width, height);
			graphics.drawImage(image, x - srcX, y - srcY, 20);
		}
	}

	/**
	 * Collects garbage before decoding to leave room for the image; returns null when the resource
	 * cannot be read.
	 */
	private final Image loadImage(String path) {
		System.gc();
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (IOException e) {}
		return image;
	}

	/**
	 * Splits text greedily into lines that fit within width: character widths are summed until
	 * they reach width, and the line breaks before the last space seen or, without one, before the
	 * character that went over. Spaces at line starts are skipped. With 5-pixel characters and
	 * width 20, "aa bb cc" becomes "aa", "bb" and "cc".
	 */
	private final String[] wrapText(String text, int width, Font font) {
		int start = 0;
		int count = 0;
		while (start < text.length()) {
			int pos = start;
			int end = start;
			char ch;
			// The width of the character just read is added after the checks, so the loop stops
			// right after the character that reaches width.
			for (int lineWidth = 0; lineWidth < width; lineWidth += font.charWidth(ch)) {
				if (pos == text.length()) {
					end = pos;
					break;
				}
				if ((ch = text.charAt(pos++)) == ' ') {
					end = pos - 1;
				}
			}
			// No space was found, so the line ends before the character that crossed the width.
			if (end == start) {
				end = pos - 1;
			}
			// Empty spans are not stored.
			if (start < end) {
				wrapIndices[count++] = (short) start;
				wrapIndices[count++] = (short) end;
			}
			for (start = end; start < text.length() && text.charAt(start) == ' '; start++) {}
		}
		String[] lines = new String[count / 2];
		int k = 0;
		// Each pair of offsets in wrapIndices becomes one line; k advances twice per line.
		while (k < count) {
			lines[k / 2] = text.substring(wrapIndices[k++], wrapIndices[k++]);
		}
		return lines;
	}

	/**
	 * Same greedy wrapping as wrapText, measured with the bitmap glyph table: a space is measured
	 * as 'A', codes 209 and 241 as code 95, '#' is measured without charMap, and a character whose
	 * width lookup throws counts as 4 pixels. Each width includes the spacing after the glyph.
	 */
	private final String[] wrapTextBitmap(String text, int width, byte[] glyphs, int base, int spacing) {
		int start = 0;
		int count = 0;
		while (start < text.length()) {
			int lineWidth = 0;
			int pos = start;
			int end = start;
			while (lineWidth < width) {
				if (pos == text.length()) {
					end = pos;
					break;
				}
				int ch;
				if ((ch = text.charAt(pos++)) == 32) {
					ch = 65;
					end = pos - 1;
				}
				if (ch == 209 || ch == 241) {
					ch = 95;
				}
				if (ch != 35) {
					ch = charMap[ch];
				}
				try {
					lineWidth += glyphs[(ch - base) * 6 + 2] + spacing;
				} catch (Exception e) {
					lineWidth += 4;
				}
			}
			if (end == start) {
				end = pos - 1;
			}
			if (start < end) {
				wrapIndices[count++] = (short) start;
				wrapIndices[count++] = (short) end;
			}
			for (start = end; start < text.length() && text.charAt(start) == ' '; start++) {}
		}
		String[] lines = new String[count / 2];
		int k = 0;
		while (k < count) {
			lines[k / 2] = text.substring(wrapIndices[k++], wrapIndices[k++]);
		}
		return lines;
	}

	/**
	 * Switches to full screen, waits a second, then reads the size again so layout uses the
	 * full-screen dimensions. It shows the loading screen at once and registers the music files;
	 * their order is the index playMusic uses elsewhere: 0 for playTitleMusic, 1 and 5 for popups,
	 * 6 during a match.
	 */
	private final void initDisplay() {
		setFullScreenMode(true);
		try {
			Thread.sleep(1000L);
		} catch (Exception e) {}
		screenWidth = getWidth();
		screenHeight = getHeight();
		loading = true;
		needsRedraw = true;
		flushRepaint();
		setMusicFiles(new String[]{"/title.mid", "/fxerr.mid", "/fxglerr.mid", "/fxglsco.mid", "/fxinj.mid", "/fxok.mid",
				"/fxwis.mid"});
	}

	/**
	 * Makes the text area the whole screen.
	 */
	private final void resetArea() {
		clipX = 0;
		clipY = 0;
		clipWidth = screenWidth;
		clipHeight = screenHeight;
	}

	/**
	 * Sets the rectangle that drawText positions and aligns text within.
	 */
	private final void setArea(int x, int y, int width, int height) {
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	/**
	 * Takes a rectangle stored as {x, y, width, height}.
	 */
	private final void setArea(int[] rect) {
		setArea(rect[0], rect[1], rect[2], rect[3]);
	}

	/**
	 * Switches drawText, textWidth and wrap to the system font and takes its line height.
	 */
	private final void setFont(Font font) {
		this.font = font;
		lineHeight = font.getHeight();
		fontMode = 1;
	}

	/**
	 * Switches text to the glyph sheet with a fixed line height, glyph base and spacing.
	 */
	private final void setBitmapFont(Image sheet, byte[] glyphs, int height, int base, int spacing) {
		fontBitmap = sheet;
		glyphData = glyphs;
		lineHeight = height;
		bitmapBase = base;
		bitmapSpacing = spacing;
		fontMode = 2;
	}

	/**
	 * Draws text vertically centred in the current area and truncated to its width.
	 */
	private final void drawTextFit(String text) {
		drawTruncated(text, 0, 0, 8, clipWidth);
	}

	/**
	 * Same as drawTextFit but right-aligned (flags 9).
	 */
	private final void drawTextFitRight(String text) {
		drawTruncated(text, 0, 0, 9, clipWidth);
	}

	// Shortens the text with "..." until it fits.
	private final void drawTruncated(String text, int x, int y, int flags, int maxWidth) {
		// Three pixels are kept free and at least 1 pixel of width is assumed. Each pass drops the
		// last character before the "...": "Hello" that is too wide becomes "Hello...", then
		// "Hell...", then "Hel...", until it fits.
		maxWidth -= 3;
		if (maxWidth < 1) {
			maxWidth = 1;
		}
		if (textWidth(text) <= maxWidth) {
			drawText(text, x, y, flags);
			return;
		}
		String shortened;
		for (shortened = text + "..."; textWidth(shortened) > maxWidth; shortened = shortened.substring(0, shortened.length() - 4) + "...") {}
		drawText(shortened, x, y, flags);
	}

	// Shortens the text with "." until it fits.
	private final void drawAbbreviated(String text, int x, int y, int flags, int maxWidth) {
		// Same 3-pixel reserve; "Team" shrinks as "Team.", "Tea.", "Te.", "T." and stops at one
		// letter plus the dot even if that is still too wide.
		maxWidth -= 3;
		if (maxWidth < 1) {
			maxWidth = 1;
		}
		if (textWidth(text) <= maxWidth) {
			drawText(text, x, y, flags);
			return;
		}
		String shortened;
		int cut;
		for (shortened = text + "."; textWidth(shortened) > maxWidth; shortened = shortened.substring(0, cut) + ".") {
			if ((cut = shortened.length() - 2) < 1) {
				shortened = shortened.substring(0, 1) + ".";
				break;
			}
		}
		drawText(shortened, x, y, flags);
	}

	// Flags: 1 right, 2 horizontal centre, 4 bottom, 8 vertical centre,
	// 0x2000 clip to the area, 0x4000 outline, 0x8000 shadow.
	private final void drawText(String text, int x, int y, int flags) {
		// Alignment uses the area size: with area height 20 and line height 12, vertical centring
		// adds (20 - 12) / 2 = 4 to y. Vertical centre wins over bottom, and horizontal centre
		// over right, when both bits are set.
		if ((flags & 8) != 0) {
			y += (clipHeight - lineHeight) / 2;
		} else if ((flags & 4) != 0) {
			y += clipHeight - lineHeight;
		}
		if ((flags & 2) != 0) {
			x += (clipWidth - textWidth(text)) / 2;
		} else if ((flags & 1) != 0) {
			x += clipWidth - textWidth(text);
		}
		// Positions become screen coordinates by adding the area origin.
		int drawX = x + clipX;
		int drawY = y + (clipY + bitmapLine);
		switch (fontMode) {
			case 1:
				// Without 0x2000 the clip is the whole screen, so text may spill outside the area.
				if ((flags & 0x2000) == 0) {
					graphics.setClip(0, 0, screenWidth, screenHeight);
				} else {
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
				}
				graphics.setFont(font);
				// Shadow and outline draw black copies first and restore the caller's colour for
				// the main copy; shadow takes precedence when both bits are set.
				if ((flags & 0x8000) != 0) {
					int color = graphics.getColor();
					graphics.setColor(0);
					graphics.drawString(text, drawX + 1, drawY + 1, 20);
					graphics.setColor(color);
				} else if ((flags & 0x4000) != 0) {
					int color = graphics.getColor();
					graphics.setColor(0);
					graphics.drawString(text, drawX + 1, drawY, 20);
					graphics.drawString(text, drawX - 1, drawY, 20);
					graphics.drawString(text, drawX, drawY + 1, 20);
					graphics.drawString(text, drawX, drawY - 1, 20);
					graphics.setColor(color);
				}
				graphics.drawString(text, drawX, drawY, 20);
				return;
			// Bitmap text ignores the clip, shadow and outline flags and draws glyph by glyph from
			// the text's bytes.
			case 2:
				{
					byte[] bytes = text.getBytes();
					int offset = 0;
					for (int i = 0; i < bytes.length; i++) {
						try {
							int code;
							int mapped;
							// '#' (35) takes the next byte as a raw glyph code, bypassing charMap.
							if ((code = bytes[i] & 0xff) == 35) {
								i++;
								mapped = bytes[i] & 0xff;
							} else {
								mapped = charMap[code];
							}
							int glyph;
							// After the base is subtracted, glyph index 209 or 241 is replaced by
							// 95.
							if ((glyph = mapped - bitmapBase) == 209 || glyph == 241) {
								glyph = 95;
							}
							// Glyph 0 and indices past the table are not drawn but advance the pen
							// by glyph 33's width.
							if (glyph > 0 && glyph < glyphData.length / 6) {
								drawGlyph(fontBitmap, drawX + offset, drawY, glyph, glyphData, flags);
							} else {
								glyph = 33;
							}
							offset += glyphData[glyph * 6 + 2] + bitmapSpacing;
						} catch (Exception e) {}
					}
					break;
				}
			default:
				break;
		}
	}

	/**
	 * Draws glyph number glyph from its six-byte record: the offsets shift the target, and the
	 * source position is stored minus 128 so a signed byte covers 0 to 255. A record of width 0
	 * draws nothing, and glyphs wholly off screen are skipped.
	 */
	private final void drawGlyph(Image sheet, int x, int y, int glyph, byte[] glyphs, int flags) {
		int pos = glyph * 6;
		int glyphX = glyphs[pos++] + x;
		int glyphY = glyphs[pos++] + y;
		byte width;
		if ((width = glyphs[pos++]) == 0) {
			return;
		}
		byte height = glyphs[pos++];
		int srcX = glyphs[pos++] + 128;
		int srcY = glyphs[pos] + 128;
		if (glyphX < screenWidth && glyphY < screenHeight && glyphX + width > 0 && glyphY + height > 0) {
			graphics.setClip(glyphX, glyphY, width, height);
			graphics.drawImage(sheet, glyphX - srcX, glyphY - srcY, 20);
		}
	}

	/**
	 * Measures text in the current font. For the bitmap font it follows drawText's byte decoding,
	 * except that codes 209 and 241 become 95 before charMap, a glyph index of 0 is measured as
	 * 'A', and characters whose lookup throws add nothing.
	 */
	private final int textWidth(String text) {
		int width = 0;
		switch (fontMode) {
			case 1:
				width = font.stringWidth(text);
				break;
			case 2:
				{
					byte[] bytes = text.getBytes();
					for (int i = 0; i < bytes.length; i++) {
						try {
							int code;
							if ((code = bytes[i] & 0xff) == 209 || code == 241) {
								code = 95;
							}
							int mapped;
							if (code == 35) {
								i++;
								mapped = bytes[i] & 0xff;
							} else {
								mapped = charMap[code];
							}
							int glyph;
							if ((glyph = mapped - bitmapBase) == 0) {
								glyph = 65 - bitmapBase;
							}
							width += glyphData[glyph * 6 + 2] + bitmapSpacing;
						} catch (Exception e) {}
					}
					break;
				}
			default:
				break;
		}
		return width;
	}

	/**
	 * Wraps each paragraph with the current font and joins the lines in order, recording each
	 * paragraph's line count in columnLen; the buffer holds up to 100 lines in all.
	 */
	private final String[] wrapLines(String[] paragraphs, int width) {
		columnLen = new short[paragraphs.length];
		String[] buffer = new String[100];
		int count = 0;
		for (int i = 0; i < paragraphs.length; i++) {
			String[] lines = wrap(paragraphs[i], width);
			columnLen[i] = (short) lines.length;
			for (int j = 0; j < lines.length; j++) {
				buffer[count++] = lines[j];
			}
		}
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = buffer[i];
		}
		return result;
	}

	/**
	 * Like wrapLines, but each paragraph's lines are stored last-first and the buffer holds 60.
	 * drawMatch draws the result from the bottom upward, so each entry still reads top-down while
	 * the first paragraph ends at the bottom.
	 */
	private final String[] wrapLinesReversed(String[] paragraphs, int width) {
		columnLen = new short[paragraphs.length];
		String[] buffer = new String[60];
		int count = 0;
		for (int i = 0; i < paragraphs.length; i++) {
			String[] lines = wrap(paragraphs[i], width);
			columnLen[i] = (short) lines.length;
			for (int j = lines.length - 1; j >= 0; j--) {
				buffer[count++] = lines[j];
			}
		}
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = buffer[i];
		}
		return result;
	}

	/**
	 * Wraps with the current font; with no font chosen the text comes back as one line.
	 */
	private final String[] wrap(String text, int width) {
		switch (fontMode) {
			case 1:
				return wrapText(text, width, font);
			case 2:
				return wrapTextBitmap(text, width, glyphData, bitmapBase, bitmapSpacing);
			default:
				return new String[]{text};
		}
	}

	/**
	 * Stores the resource paths and enables playMusic.
	 */
	public final void setMusicFiles(String[] files) {
		musicFiles = files;
		soundsLoaded = true;
	}

	/**
	 * Creates a MIDI player for a resource and realizes and prefetches it so start() has little
	 * left to do; any failure returns null.
	 */
	public final Player createPlayer(String path) {
		Player created = null;
		try {
			created = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
			created.realize();
			created.prefetch();
		} catch (Exception e) {}
		return created;
	}

	// Returns true when starting the music failed.
	public final synchronized boolean playMusic(int index, int loops) {
		// Nothing starts while paused, before files are set, or with music off, and those cases
		// return false rather than reporting a failure.
		if (paused) {
			return false;
		}
		boolean failed = false;
		int requestedLoops = loops;
		int requestedIndex = index;
		if (!soundsLoaded) {
			return false;
		}
		// A loop count below 1 becomes -1, which a Player takes as looping until stopped.
		if (loops < 1) {
			loops = -1;
		}
		// Only one player exists at a time, so the previous one is stopped and freed first.
		stopMusic();
		if (musicOn) {
			// A null player makes the calls below throw, which is reported as a failure; run()
			// then retries.
			player = createPlayer(musicFiles[index]);
			try {
				VolumeControl control;
				// Volume 80 on the 0 to 100 scale when the player offers a VolumeControl.
				if ((control = (VolumeControl) player.getControl("VolumeControl")) != null) {
					control.setLevel(80);
				}
				player.setLoopCount(loops);
				player.start();
			} catch (Exception e) {
				failed = true;
			}
			// The requested values, not the adjusted loop count, are recorded for hideNotify to
			// save.
			currentLoop = requestedLoops;
			currentMusic = requestedIndex;
		}
		return failed;
	}

	/**
	 * Stops, frees and closes the current player, ignoring errors, and marks nothing as playing in
	 * every case. It is synchronized with playMusic because hideNotify calls it from the system's
	 * notification as well as the game thread.
	 */
	public final synchronized void stopMusic() {
		if (player != null) {
			try {
				player.stop();
				player.deallocate();
				player.close();
			} catch (Exception e) {}
			player = null;
			System.gc();
		}
		currentLoop = -1;
		currentMusic = -1;
	}

	/**
	 * Fills a rectangle in a solid colour, leaving the clip set to it.
	 */
	private final void fillArea(int color, int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
		setColor(color & 0xffffff);
		graphics.fillRect(x, y, width, height);
	}

	/**
	 * Fills the rectangle in 4-pixel strips that darken from the given colour over the first 32
	 * pixels and again past the middle, keeping the tone in between. Each darkening step subtracts
	 * c * 512 / width + 10 in 1/256 units: for red 255 over width 176 that is 751, so 255 falls to
	 * (65280 - 751) / 256 = 252 in one strip. Components stop at 0.
	 */
	private final void fillGradient(int color, int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
		int red = color >> 16 & 0xff;
		int green = color >> 8 & 0xff;
		int blue = color & 0xff;
		int redStep = red * 128 * 4 / width + 10;
		int greenStep = green * 128 * 4 / width + 10;
		int blueStep = blue * 128 * 4 / width + 10;
		for (int i = 0; i < width; i += 4) {
			if (i > width / 2 || i < 32) {
				red = Math.max((red * 256 - redStep) / 256, 0);
				green = Math.max((green * 256 - greenStep) / 256, 0);
				blue = Math.max((blue * 256 - blueStep) / 256, 0);
			}
			graphics.setColor(red, green, blue);
			graphics.fillRect(x + i, y, 4, height);
		}
	}

	private final void fillBox(int color, int alpha, int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
		setColor(color & 0xffffff);
		graphics.fillRect(x, y, width, height);
	}

	/**
	 * Box with a black outer border and an inner border in 15513421, used for popups.
	 */
	private final void drawFrame(int color, int alpha, int x, int y, int width, int height) {
		fillBox(color, alpha, x, y, width, height);
		setColor(0);
		graphics.drawRect(x, y, width - 1, height - 1);
		setColor(15513421);
		graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
	}

	/**
	 * Game thread body: loads the display, settings and resources, then ticks about every 50 ms
	 * until exitRequested. Each unpaused tick copies and clears the key fields, starts queued
	 * music, advances the cheat sequence, runs update() and waits for the frame to be painted. The
	 * sleep fills the rest of 50 ms: 20 ms after a 30 ms tick, 1 ms after a 60 ms one.
	 */
	public final void run() {
		System.gc();
		initDisplay();
		System.gc();
		loadSettings();
		System.gc();
		running = true;
		while (!exitRequested) {
			if (!paused) {
				frameStart = System.currentTimeMillis();
				try {
					frameSoftKey = softKey;
					frameHorizontal = horizontalMove;
					frameVertical = moveY;
					frameNumberKey = numberKey;
					frameKeyCode = lastKey;
					softKey = 0;
					horizontalMove = 0;
					moveY = 0;
					numberKey = 0;
					lastKey = 0;
					// Music asked for by showNotify starts here; a failed start is retried up to
					// 10 times, 300 ms apart, and attempt = 1000 ends the loop after a start that
					// did not fail.
					if (musicPending) {
						int attempt = 0;
						while (attempt < 10) {
							if (playMusic(pendingMusic, pendingLoop)) {
								try {
									Thread.sleep(300L);
								} catch (Exception e) {}
								attempt++;
								continue;
							}
							attempt = 1000;
						}
						musicPending = false;
						pendingMusic = -1;
						pendingLoop = -1;
					}
					// The end marker is checked before this tick's digit, so the toggle happens
					// one tick after the last digit of 2 8 2 8 4 6 4 6. A wrong digit restarts the
					// sequence without counting itself as a first digit.
					if (cheatSequence[cheatProgress] == -6) {
						cheatProgress = 0;
						cheatMode = !cheatMode;
					}
					if (frameNumberKey != 0) {
						if (cheatSequence[cheatProgress] == frameNumberKey) {
							cheatProgress++;
						} else {
							cheatProgress = 0;
						}
					}
					update();
					flushRepaint();
				} catch (Exception e) {}
				sleepMs = 50 - (int) (System.currentTimeMillis() - frameStart);
				if (sleepMs < 1) {
					sleepMs = 1;
				}
				try {
					Thread.sleep(sleepMs);
				} catch (Exception e) {}
			}
		}
		// After the loop the player is freed before the MIDlet is destroyed.
		stopMusic();
		game.destroyApp(true);
	}

	/**
	 * Reads a resource twice: first through a 1 KB buffer only to count its bytes, then into an
	 * array of exactly that size.
	 */
	public final byte[] readResource(String path) {
		System.gc();
		InputStream in = getClass().getResourceAsStream(path);
		byte[] data = new byte[1024];
		try {
			int size = 0;
			int read;
			// The bytes of this first pass are discarded; only their count is kept.
			while ((read = in.read(data, 0, data.length)) > 0) {
				size += read;
			}
			in.close();
			System.gc();
			data = new byte[size];
			InputStream second = getClass().getResourceAsStream(path);
			// read may return fewer bytes than asked, so it loops until the array is full.
			for (int total = second.read(data, 0, data.length); total < data.length; total += second.read(data, total,
					data.length - total)) {}
			second.close();
			return data;
		} catch (Exception e) {}
		return data;
	}

	/**
	 * Opens the named record store, creating it if needed, and returns its free bytes, or 0 when
	 * that fails.
	 */
	private final int availableStorage(String name) {
		int size = 0;
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			size = store.getSizeAvailable();
			store.closeRecordStore();
		} catch (Exception e) {}
		return size;
	}

	/**
	 * Slot 0 is the options store and any other slot the save store; each keeps its data in record
	 * 1, the id the first added record gets. Returns null when the store is empty or cannot be
	 * read.
	 */
	private final byte[] loadRecord(int slot) {
		byte[] data = null;
		try {
			RecordStore store = RecordStore.openRecordStore(slot == 0 ? "fmoptions" : "fmsavegam", true);
			if (store.getNumRecords() == 0) {
				data = null;
			} else {
				data = store.getRecord(1);
			}
			store.closeRecordStore();
		} catch (Exception e) {}
		return data;
	}

	// Returns true when saving failed.
	private final boolean saveRecord(int slot, byte[] data) {
		// The first save adds the record and later saves overwrite record 1; on failure the store
		// is still closed.
		boolean failed = false;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(slot == 0 ? "fmoptions" : "fmsavegam", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			failed = true;
			try {
				store.closeRecordStore();
			} catch (Exception c) {}
		}
		return failed;
	}

	/**
	 * Font ids: 0 small, 1 medium and 2 bold medium proportional system fonts; 3 the bitmap font
	 * with 9-pixel lines, glyph base 32 and 1 pixel spacing. Other ids leave the font unchanged.
	 */
	private final void selectFont(int id) {
		switch (id) {
			case 0:
				setFont(Font.getFont(64, 0, 8));
				return;
			case 1:
				setFont(Font.getFont(64, 0, 0));
				return;
			case 2:
				setFont(Font.getFont(64, 1, 0));
				return;
			case 3:
				setBitmapFont(fontSheet, fontData, 9, 32, 1);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns a font's line height by selecting it, so callers must select the font they draw with
	 * again afterwards.
	 */
	private final int fontHeight(int id) {
		selectFont(id);
		return lineHeight;
	}

	/**
	 * Replaces texts with the chosen locale's file, named from localeNames.
	 */
	private final void loadTexts(int locale) {
		texts = parseTexts(readResource("/" + localeNames[locale] + "_Textos.txt"));
	}

	// Entries end at a control character or '|'; a "{...}" block groups
	// several lines into one entry.
	public final String[][] parseTexts(byte[] data) {
		// bounds holds a start and end offset per line; a group begins with a header slot that
		// counts down once per line, so -2 marks a two-line group. "A|B\n{\nX\nY\n}" gives bounds
		// 0,1 2,3 -2,6,7,8,9 and the result {"A"}, {"B"}, {"X","Y"}.
		int pos = 0;
		int groupPos = 0;
		// Offsets are shorts in 1024 slots, two per line plus one per group header, so the text
		// must stay under 32768 characters.
		short[] bounds = new short[1024];
		boolean inEntry = false;
		boolean inGroup = false;
		boolean lineStart = true;
		int count = 0;
		String text = new String(data);
		for (int i = 0; i < text.length(); i++) {
			// Characters are compared by their low byte only.
			int ch = text.charAt(i) & 0xff;
			if (inEntry) {
				if (ch == 125) {
					inGroup = false;
				}
				if (ch < 32 || ch == 124 || ch == 125) {
					bounds[pos + 1] = (short) i;
					pos += 2;
					inEntry = false;
				}
			} else if (ch == 125) {
				inGroup = false;
			} else if (ch == 123) {
				// count rises once per group, not once per line inside it.
				groupPos = pos;
				pos++;
				inGroup = true;
				count++;
				lineStart = true;
			} else if (inGroup && ch == 10) {
				if (lineStart) {
					lineStart = false;
				} else {
					pos++;
					bounds[pos++] = -1;
					bounds[groupPos]--;
				}
			} else if (ch >= 32) {
				inEntry = true;
				bounds[pos] = (short) i;
				if (!inGroup) {
					count++;
				} else {
					bounds[groupPos]--;
				}
				lineStart = true;
			}
		}
		String[][] result = new String[count][];
		int p = 0;
		for (int i = 0; i < count; i++) {
			short head;
			int size;
			// A negative head is a group's line count; otherwise the slot is the start of a
			// one-line entry and is not skipped.
			if ((head = bounds[p]) < 0) {
				size = head * -1;
				p++;
			} else {
				size = 1;
			}
			result[i] = new String[size];
			for (int j = 0; j < size; j++) {
				short start = bounds[p++];
				short end = bounds[p++];
				result[i][j] = end < 0 ? " " : text.substring(start, end);
			}
		}
		return result;
	}

	/**
	 * When on and music is enabled, starts music 0 once, looping because a loop count of 0 means
	 * forever; when off, stops whatever plays and allows a later restart.
	 */
	private final void playTitleMusic(boolean on) {
		if (on) {
			if (!musicStarted && musicOn) {
				playMusic(0, 0);
				musicStarted = true;
			}
		} else {
			stopMusic();
			musicStarted = false;
		}
	}

	/**
	 * Writes the 8-byte options record: locale, music flag, auto-save flag, then zeros. Except at
	 * first start, it also starts or stops the title music to match musicOn.
	 */
	private final void saveOptions(boolean initial) {
		if (!initial) {
			playTitleMusic(musicOn);
		}
		saveRecord(0, new byte[]{(byte) localeIndex, (byte) (musicOn ? 1 : 0), (byte) (autoSave ? 1 : 0), 0, 0, 0, 0, 0});
	}

	/**
	 * Reads options, writing the defaults (locale 0, music on, auto-save off) when none exist,
	 * then loads the locale list, the texts, the bitmap font and the first splash image. Setting
	 * screen 1 and clearing loading hands control to update().
	 */
	public final void loadSettings() {
		byte[] options;
		if ((options = loadRecord(0)) == null) {
			localeIndex = 0;
			musicOn = true;
			autoSave = false;
			saveOptions(true);
		} else {
			localeIndex = options[0];
			musicOn = options[1] == 1;
			autoSave = options[2] == 1;
		}
		String[][] locales = parseTexts(readResource("/loc.txt"));
		localeNames = locales[0];
		languageLabels = locales[1];
		// A saved index past the end of the locale list falls back to the first locale.
		if (localeIndex >= localeNames.length) {
			localeIndex = 0;
		}
		loadTexts(localeIndex);
		System.gc();
		fontData = readResource("/fuenteg.cor");
		charMap = readResource("/trf");
		fontSheet = loadImage("/fuenteg.png");
		Image logo = loadImage("/jamdat.png");
		System.gc();
		showImage(logo);
		screen = 1;
		loading = false;
	}

	/**
	 * Sets the drawing colour as a 0xRRGGBB value.
	 */
	private final void setColor(int color) {
		graphics.setColor(color);
	}

	/**
	 * Picks the row colour from its flags, lowest bit first: 1 gives 16776960, 2 gives 16711680, 4
	 * gives 65280, 8 gives 9408399, and none the default 16053492.
	 */
	private final void setRowColor(int row) {
		int color = 16053492;
		if (rowColors != null) {
			if ((rowColors[row] & 1) != 0) {
				color = 16776960;
			} else if ((rowColors[row] & 2) != 0) {
				color = 16711680;
			} else if ((rowColors[row] & 4) != 0) {
				color = 65280;
			} else if ((rowColors[row] & 8) != 0) {
				color = 9408399;
			} else {
				color = 16053492;
			}
		}
		setColor(color);
	}

	/**
	 * Draws the header image, the stripes under it, the title and the subtitle. The lineup during
	 * a match and screens 40 to 42 use savedMenuImage because menuImage then holds the scoreboard.
	 * Text wider than the screen scrolls: it is drawn at counter * 3 and again 20 pixels after its
	 * end, and the counter resets when that second copy reaches x 0; a 200-pixel title resets at
	 * counter -74, where the copy's x is 220 - 222 = -2.
	 */
	private final void drawHeader() {
		boolean useSaved = inMatchSubs || screen == 40 || screen == 41 || screen == 42;
		Image header;
		if (useSaved) {
			header = savedMenuImage;
		} else {
			header = menuImage;
		}
		if (header != null) {
			drawImage(header, 0, 0);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		int stripe = 0;
		// The match screen 22 shows no stripes; otherwise three 2-pixel stripes follow the image,
		// skipping entries equal to 8947848.
		if (screen != 22 && header != null) {
			for (int y = header.getHeight(); y < header.getHeight() + 6; y += 2) {
				setColor(colorTriplet[stripe]);
				if (colorTriplet[stripe++] != 8947848) {
					graphics.fillRect(0, y, screenWidth, 2);
				}
			}
		}
		setColor(5527623);
		selectFont(titleFont);
		int y = titleY;
		if (title != null) {
			if (textWidth(title) > screenWidth) {
				selectFont(titleFont);
				int width = textWidth(title);
				drawText(title, titleScroll * 3, y, 0);
				int next;
				if ((next = width + 20 + titleScroll * 3) < screenWidth) {
					drawText(title, next, y, 0);
				}
				if (next <= 0) {
					titleScroll = 0;
				}
			} else {
				drawText(title, 0, titleY, 2);
			}
		}
		int subtitleY;
		// The subtitle sits one pixel above the header image's bottom edge, or just under the
		// title when there is no header.
		if (menuImage == null) {
			subtitleY = y + fontHeight(titleFont);
		} else if (useSaved) {
			if (savedMenuImage != null) {
				subtitleY = savedMenuImage.getHeight() - fontHeight(subtitleFont) - 1;
			} else {
				subtitleY = y + fontHeight(titleFont);
			}
		} else {
			subtitleY = menuImage.getHeight() - fontHeight(subtitleFont) - 1;
		}
		if (subtitle != null) {
			String text = subtitle;
			int textFont = subtitleFont;
			if (textWidth(text) > screenWidth) {
				selectFont(textFont);
				int width = textWidth(text);
				drawText(text, subtitleScroll * 3, subtitleY, 0);
				int next;
				if ((next = width + 20 + subtitleScroll * 3) < screenWidth) {
					drawText(text, next, subtitleY, 0);
				}
				if (next <= 0) {
					subtitleScroll = 0;
				}
				return;
			}
			selectFont(textFont);
			drawText(text, 0, subtitleY, 2);
		}
	}

	// Redraws the scrolling selected row between full repaints.
	private final void drawSelection() {
		// Runs every 150 ms through needsUpdate to move scrolling text without a full list redraw.
		// It does nothing under popups, overlays or on the match screen; the header is redrawn
		// except on screen 23, and the row only when its first cell is wider than selectedWidth -
		// 3.
		if (!popupShown && !overlayShown) {
			if (screen == 22) {
				return;
			}
			resetArea();
			if (screen != 23) {
				drawHeader();
			}
			if (selectedLine != null && listActive) {
				selectFont(bodyFont);
				String[] cells;
				if (columnHeaders != null) {
					cells = new String[columnHeaders.length];
					// A packed row "|Ann|GK|7|" splits into "Ann", "GK" and "7" by walking from
					// one '|' to the next.
					if (listRows[0][selectedIndex].indexOf(124) == 0) {
						int separator = 0;
						for (int i = 0; i < cells.length; i++) {
							int next = listRows[0][selectedIndex].indexOf(124, separator + 1);
							cells[i] = listRows[0][selectedIndex].substring(separator + 1, next);
							separator = next;
						}
					} else {
						for (int i = 0; i < cells.length; i++) {
							if (listRows[i] != null) {
								cells[i] = listRows[i][selectedIndex];
							} else {
								cells[i] = "";
							}
						}
					}
				} else {
					cells = new String[1];
					cells[0] = selectedLine;
				}
				String first = cells[0];
				if (textWidth(first) > selectedWidth - 3) {
					// The row background is filled before the moved text; then the part right of
					// the first column is filled again to cover the overflowing copy, and the
					// other cells are redrawn.
					fillArea(15640834, 0, selectedY, screenWidth, fontHeight(bodyFont) + 1);
					int width = textWidth(first);
					setRowColor(selectedIndex);
					drawText(first, selectedScroll * 3, selectedY, 32768);
					int next;
					if ((next = width + 20 + selectedScroll * 3) < screenWidth) {
						drawText(first, next, selectedY, 32768);
					}
					if (next <= 0) {
						selectedScroll = 0;
					}
					fillArea(15640834, selectedWidth, selectedY, screenWidth - selectedWidth, fontHeight(bodyFont) + 1);
					setRowColor(selectedIndex);
					if (columnHeaders != null) {
						for (int i = 1; i < columnHeaders.length; i++) {
							int x = 0;
							if (i > 0) {
								// Column i of n starts at screenWidth - (n - i) * columnWidth - 5:
								// with 176 pixels, 4 columns and width 20, columns 1 to 3 start at
								// 111, 131 and 151.
								x = screenWidth - (columnHeaders.length - i) * columnWidth - 5;
							}
							String cell = cells[i];
							if (cell.length() == 1) {
								// One-character cells move right by half the width of '9' to line
								// up with two-digit values.
								x += font.charWidth('9') / 2;
							}
							drawText(cells[i], x, selectedY, 32768);
						}
					}
					// The fills above cover the scroll bar, separators and arrows, so they are
					// drawn again.
					drawScrollBar();
					drawColumnSeparators();
					drawArrows();
				}
			}
		}
	}

	/**
	 * Shown only when the rows are taller than the list. Thumb height is listHeight times the
	 * visible row count over the row total, and its offset is listHeight * scrollTop / total: 120
	 * pixels of 15-pixel rows show 8 rows, so with 24 rows the thumb is 40 pixels and scrollTop 8
	 * puts it 40 pixels down.
	 */
	private final void drawScrollBar() {
		if (listContentHeight > listHeight) {
			int top = scrollAreaTop;
			int height = listHeight;
			int thumb = height * (listHeight / (fontHeight(bodyFont) + rowPad)) / listRows[0].length;
			int offset = height * scrollTop / listRows[0].length;
			graphics.setClip(screenWidth - 4, top, 4, height);
			fillArea(15513421, screenWidth - 4, top, 4, height);
			fillArea(0, screenWidth - 3, top + 1, 2, height - 2);
			fillArea(15513421, screenWidth - 3, top + 1 + offset, 2, thumb);
		}
	}

	/**
	 * Draws navigation arrows from a three-frame strip when no soft key label is set: frame 0 or 1
	 * at bottom left depending on selectionActive, hidden under popups and on screens 35, 53, 54
	 * and 55, and frame 2 at bottom right except on the screens listed in the switch.
	 */
	public final void drawArrows() {
		if (leftSoftKey == null && rightSoftKey == null && arrowImage != null) {
			int width = arrowImage.getWidth() / 3;
			int height = arrowImage.getHeight();
			if (!popupShown && screen != 55 && screen != 53 && screen != 54 && screen != 35) {
				if (selectionActive) {
					drawRegion(arrowImage, 0, 0, width, height, 4, screenHeight - 2 - height);
				} else {
					drawRegion(arrowImage, width, 0, width, height, 4, screenHeight - 2 - height);
				}
			}
			switch (screen) {
				case 4:
				case 6:
				case 11:
				case 26:
				case 32:
				case 36:
				case 37:
				case 40:
				case 41:
				case 42:
				case 47:
				case 50:
					return;
				default:
					drawRegion(arrowImage, width * 2, 0, width, height, screenWidth - 4 - width, screenHeight - 2 - height);
					break;
			}
		}
	}

	private final void drawColumnSeparators() {
		if (columnHeaders != null) {
			for (int i = 0; i < columnHeaders.length; i++) {
				if (i > 0) {
					fillArea(15513421, screenWidth - (columnHeaders.length - i) * columnWidth - 5 - 2, separatorLine, 1,
							screenHeight - separatorLine - 1 - 10);
				}
			}
		}
	}

	/**
	 * Full redraw in layers: loading notice, background, header, column titles, visible rows,
	 * scroll bar and separators, the field or match panel for screens 19, 20, 22 and 23, then
	 * popup, busy box, arrows and soft key labels. It also records where the highlighted row
	 * landed so drawSelection can redraw it.
	 */
	private final void drawScreen() {
		if (loading) {
			selectFont(0);
			fillArea(16777215, 0, 0, screenWidth, screenHeight);
			resetArea();
			setColor(0);
			drawText(loadingLabel, 0, 0, 10);
		}
		resetArea();
		// Cleared so drawSelection does nothing until the selected row is found on screen again.
		selectedLine = null;
		selectedY = 0;
		selectedWidth = screenWidth;
		if (backdrop != null && menuImage != null) {
			fillArea(0, 0, 0, screenWidth, screenHeight);
			drawImage(backdrop, (screenWidth - backdrop.getWidth()) / 2,
					menuImage.getHeight() + (screenHeight - backdrop.getHeight() - menuImage.getHeight()) / 2);
		}
		if (backdrop != null && menuImage == null) {
			if (listMode == 3) {
				fillArea(16777215, 0, 0, screenWidth, screenHeight);
			}
			drawCentered(backdrop);
			// Screen 34 loads the game data while only the splash backdrop is shown, so the busy
			// box is drawn here as well.
			if (screen == 34 && overlayShown) {
				selectFont(smallFont);
				int width = textWidth(texts[160][0]) + 6;
				int height = fontHeight(smallFont) + 4;
				int x = screenWidth / 2 - width / 2;
				int y = screenHeight / 2 - height / 2;
				fillBox(0, 230, x, y, width, height);
				setArea(x, y, width, height);
				setColor(16053492);
				drawText(texts[160][0], 0, 0, 16394);
				resetArea();
			}
		}
		drawHeader();
		int top = 0;
		// While substitutes are chosen the list sits under the saved club header rather than the
		// scoreboard.
		if (menuImage != null) {
			top = menuImage.getHeight() + gapSize;
		}
		if (savedMenuImage != null && inMatchSubs) {
			top = savedMenuImage.getHeight() + gapSize;
		}
		int fieldTop = top;
		int y;
		// listTop moves the list below the field image on the formation and lineup screens.
		if ((y = listTop) == -1) {
			y = top;
		}
		if (listRows == null) {
			return;
		}
		separatorLine = 0;
		if (columnHeaders != null) {
			selectFont(subtitleFont);
			fillArea(15513421, 0, y, screenWidth, 1);
			y += 2;
			for (int i = 0; i < columnHeaders.length; i++) {
				int x = 0;
				if (i > 0) {
					x = screenWidth - (columnHeaders.length - i) * columnWidth - 6;
				}
				if (i == 0) {
					// The first title is shortened with "." to fit before the right-hand columns.
					drawAbbreviated(columnHeaders[i], x, y, 0, screenWidth - (columnHeaders.length - 1) * columnWidth - 6);
				} else {
					drawText(columnHeaders[i], x, y, 0);
				}
			}
			y += fontHeight(subtitleFont) + 1;
			fillArea(15513421, 0, y, screenWidth, 1);
			separatorLine = y;
			y++;
		}
		selectFont(bodyFont);
		int first;
		// Keeps the selected row in view: on a 208-pixel screen with rows starting at 50 and 15
		// pixels per row, (208 - 50 - 12) / 15 = 9 rows fit, so last = first + 8, and selecting
		// row 12 from scrollTop 0 sets scrollTop to 4.
		int last = (first = scrollTop) + (screenHeight - y - 2 - 10) / (fontHeight(bodyFont) + rowPad) - 1;
		if (selectedRow < first) {
			scrollTop = selectedRow;
		} else if (selectedRow > last) {
			scrollTop = selectedRow - (last - first);
		}
		listContentHeight = (fontHeight(bodyFont) + rowPad) * listRows[0].length;
		listHeight = screenHeight - y;
		// Without soft key labels 12 pixels are kept for the arrows, otherwise one normalFont line
		// plus 2; fontHeight switches fonts, so bodyFont is selected again.
		if (leftSoftKey == null && rightSoftKey == null) {
			listHeight -= 12;
		} else {
			listHeight -= fontHeight(normalFont) + 2;
			selectFont(bodyFont);
		}
		// Rounded down to whole rows.
		listHeight -= listHeight % (fontHeight(bodyFont) + rowPad);
		scrollAreaTop = y;
		setColor(16053492);
		if (columnHeaders != null) {
			selectedWidth = screenWidth - (columnHeaders.length - 1) * columnWidth - 10;
		} else {
			selectedWidth = screenWidth;
		}
		int start;
		if ((start = scrollTop) < 0) {
			start = 0;
		}
		int listY = y;
		int row = start;
		// Rows are drawn while each one still ends inside the list area.
		for (; row < listRows[0].length && y + fontHeight(bodyFont) < listY + listHeight; y += fontHeight(bodyFont) + rowPad, row++) {
			// The selected row records its position and text for drawSelection and gets the
			// highlight; highlightRow gets a grey one.
			if (selectedRow == row && listActive) {
				selectedY = y;
				selectedLine = listRows[0][row];
				selectedIndex = row;
				fillGradient(15640834, 0, y, screenWidth, fontHeight(bodyFont) + 1);
				setColor(16053492);
			} else if (highlightRow == row && listActive) {
				fillGradient(8421504, 0, y, screenWidth, fontHeight(bodyFont) + 1);
				setColor(16053492);
			}
			String[] cells = null;
			if (listRows[0][row].indexOf(124) == 0) {
				cells = new String[columnHeaders.length];
				int separator = 0;
				for (int i = 0; i < cells.length; i++) {
					int next = listRows[0][row].indexOf(124, separator + 1);
					cells[i] = listRows[0][row].substring(separator + 1, next);
					separator = next;
				}
			}
			if (columnHeaders != null) {
				for (int col = 0; col < columnHeaders.length; col++) {
					int x = 0;
					if (col > 0) {
						x = screenWidth - (columnHeaders.length - col) * columnWidth - 5;
					}
					setRowColor(row);
					String cell;
					if (cells != null) {
						cell = cells[col];
					} else {
						cell = listRows[col][row];
					}
					// Same half-digit nudge for single characters as in drawSelection.
					if (cell.length() == 1) {
						x += font.charWidth('9') / 2;
					}
					// 32768 gives the selected row's text a shadow; every cell is truncated to the
					// first column's width.
					if (selectedRow == row && listActive) {
						drawTruncated(cell, x, y, 32768, selectedWidth);
					} else {
						drawTruncated(cell, x, y, 0, selectedWidth);
					}
				}
			} else {
				setRowColor(row);
				int index = row;
				if (row < 0) {
					index = 0;
				}
				if (index < listRows[0].length) {
					if (selectedRow == index && listActive) {
						drawTruncated(listRows[0][index], 1, y, 32768, screenWidth);
					} else {
						drawTruncated(listRows[0][index], 1, y, 0, screenWidth);
					}
				}
			}
		}
		drawScrollBar();
		drawColumnSeparators();
		switch (screen) {
			case 19:
			case 20:
				drawField(fieldTop);
				break;
			case 22:
			case 23:
				drawMatch();
				break;
			default:
				break;
		}
		if (popupShown) {
			// The popup frame sits 10 pixels inside the screen and leaves the soft key line free;
			// its text is wrapped to the frame and centred vertically.
			int width = screenWidth - 20;
			int height = screenHeight - 20 - fontHeight(normalFont) - 2;
			setArea(15, 15, width - 10, height - 10);
			selectFont(smallFont);
			drawFrame(popupColor, 230, 10, 10, width, height);
			String[] lines = wrap(popupText, width - 10);
			int step = fontHeight(smallFont) + rowPad;
			int lineY = (height - lines.length * step) / 2;
			setColor(16053492);
			for (int i = 0; i < lines.length; i++) {
				drawText(lines[i], 0, lineY - 5, 32770);
				lineY += step;
			}
			resetArea();
		}
		if (overlayShown) {
			selectFont(smallFont);
			int width = textWidth(texts[160][0]) + 6;
			int height = fontHeight(smallFont) + 4;
			int x = screenWidth / 2 - width / 2;
			int boxY = screenHeight / 2 - height / 2;
			fillBox(0, 230, x, boxY, width, height);
			setArea(x, boxY, width, height);
			setColor(16053492);
			drawText(texts[160][0], 0, 0, 16394);
			resetArea();
		}
		drawArrows();
		// The black bar keeps the labels readable over the list.
		if ((leftSoftKey != null || rightSoftKey != null) && softKeyOverride) {
			fillArea(0, 0, screenHeight - fontHeight(normalFont) - 2, screenWidth, fontHeight(normalFont) + 2);
		}
		if (leftSoftKey != null) {
			selectFont(normalFont);
			// Labels are centred in the left and right halves of the bottom line with an outline
			// (16386).
			setArea(0, screenHeight - fontHeight(normalFont), screenWidth / 2 - 3, fontHeight(normalFont));
			setColor(16053492);
			drawText(leftSoftKey, 0, 0, 16386);
		}
		if (rightSoftKey != null) {
			selectFont(normalFont);
			setArea(screenWidth - screenWidth / 2 + 3, screenHeight - fontHeight(normalFont), screenWidth / 2 - 3, fontHeight(normalFont));
			setColor(16053492);
			drawText(rightSoftKey, 0, 0, 16386);
		}
	}

	/**
	 * Draws the pitch with a numbered marker for each of the 11 slots at the formation's stored
	 * offsets, read as x, y byte pairs. Markers are black, red when the row flags have bit 2 or 4,
	 * and blue for highlightedPlayer. When a slot of 11 or more is highlighted, a bench label
	 * (texts[6], or texts[7] for slots 16 to 29) is drawn in a black box at the field's centre.
	 */
	private final void drawField(int top) {
		int x = (screenWidth - fieldBitmap.getWidth()) / 2;
		int y = top;
		if (fieldBitmap != null) {
			drawImage(fieldBitmap, x, y);
		}
		selectFont(numberFont);
		setColor(16777215);
		for (int number = 1; number < 12; number++) {
			byte px = Tournament.formationPositions[previewFormation][(number - 1) * 2];
			byte py = Tournament.formationPositions[previewFormation][(number - 1) * 2 + 1];
			String label = "" + number;
			Image marker = blackImage;
			if (rowColors != null) {
				if ((rowColors[number - 1] & 2) != 0) {
					marker = redImage;
				}
				if ((rowColors[number - 1] & 4) != 0) {
					marker = redImage;
				}
			}
			if (highlightedPlayer == number - 1) {
				marker = blueImage;
			}
			// The number is centred in the marker's box shifted 1 pixel right and up.
			setArea(x + px + 1, y + py - 1, marker.getWidth(), marker.getHeight());
			drawImage(marker, x + px, y + py);
			drawText(label, 0, 0, 16394);
		}
		if (highlightedPlayer < 11) {
			return;
		}
		String label = texts[6][0];
		if (highlightedPlayer >= 16 && highlightedPlayer < 30) {
			label = texts[7][0];
		}
		setArea(x, y, fieldBitmap.getWidth(), fieldBitmap.getHeight());
		selectFont(numberFont);
		int width = textWidth(label);
		int height = fontHeight(numberFont);
		int labelX = (fieldBitmap.getWidth() - width) / 2;
		int labelY = (fieldBitmap.getHeight() - height) / 2;
		fillArea(0, x + labelX - 2, y + labelY, width + 3, height);
		setColor(16777215);
		drawText(label, labelX, labelY, 0);
	}

	/**
	 * Draws the commentary from the bottom of the area upward with the newest entry lowest, then
	 * draws the scoreboard image over the top so older lines disappear beneath it. Names, kits
	 * (not on screen 23), scores and clock go into the fixed scoreboard rectangles.
	 */
	private final void drawMatch() {
		int width = screenWidth - 7;
		int height = screenHeight - fontHeight(normalFont) - 3;
		setArea(3, 0, width, height);
		selectFont(mediumFont);
		setColor(16777215);
		String[] lines = wrapLinesReversed(eventLog, width);
		int y = height - fontHeight(mediumFont);
		int i = 0;
		while (i < lines.length) {
			if (lines[i] != null) {
				drawText(lines[i], 0, y, 0);
			}
			i++;
			y -= fontHeight(mediumFont);
		}
		drawImage(menuImage, 0, 0);
		selectFont(mediumFont);
		setColor(16777215);
		setArea(homeRect);
		drawTextFitRight(tournament.matchTeams[0].name);
		setArea(awayRect);
		drawTextFit(tournament.matchTeams[1].name);
		if (screen != 23) {
			drawKit(homeRect, 0);
			drawKit(awayRect, 1);
		}
		selectFont(scoreFont);
		setArea(homeScoreRect);
		drawText("" + homeScore, 0, 0, 16394);
		setArea(awayScoreRect);
		drawText("" + awayScore, 0, 0, 16394);
		selectFont(clockFont);
		setArea(clockRect);
		drawText(matchClock, 0, 0, 16394);
	}

	/**
	 * Draws a team's kit as three bands, primary, secondary and primary, each half the rectangle
	 * wide and a third of it tall, at the left edge for the home side and the right edge for the
	 * away side. For homeRect the bands start at y 3 + 3 + 13 + 2 = 21 and are 32 by 4 pixels.
	 */
	private final void drawKit(int[] rect, int side) {
		Squad team = tournament.matchTeams[side];
		graphics.setClip(0, 0, screenWidth, screenHeight);
		int[] colors = new int[3];
		colors[0] = colors[2] = team.primaryColor;
		colors[1] = team.secondaryColor;
		int i = 0;
		int x = 2;
		if (side == 1) {
			x = screenWidth - rect[2] / 2 - 2;
		}
		int y = rect[1] + rect[1] + rect[3] + 2;
		for (; i < 3; i++) {
			setColor(colors[i]);
			graphics.fillRect(x, y, rect[2] / 2, rect[3] / 3);
			y += rect[3] / 3;
		}
		setColor(16777215);
	}

	/**
	 * Decodes a handleInput result of 100 + row into the highlighted row, else -1.
	 */
	private final int highlightIndex(int action) {
		if (action >= 100 && action < 200) {
			return action - 100;
		}
		return -1;
	}

	/**
	 * Decodes 200 + row into the chosen row, else -1; list mode 1 reports 200 + row count for
	 * back.
	 */
	private final int selectIndex(int action) {
		if (action >= 200 && action < 300) {
			return action - 200;
		}
		return -1;
	}

	// Result: 1 nothing, 2 any key, 3 right soft key, 4 left soft key,
	// 100 + row highlighted, 200 + row chosen.
	private final int handleInput() {
		// Also steps the scroll counters every 150 ms and requests the selection pass. The frame
		// key fields are cleared before every return, so each press acts once.
		long now;
		if ((now = System.currentTimeMillis()) > blinkDeadline) {
			blinkDeadline = now + 150L;
			needsUpdate = true;
			subtitleScroll--;
			selectedScroll--;
			titleScroll--;
		}
		int result = 1;
		// While a popup shows, only scrolling and a positive soft key act; closing returns 3, so
		// the screen below sees it as the right soft key. On screen 3 closing also turns the menu
		// toggle back on.
		if (popupShown) {
			if (frameVertical == 1) {
				popupScroll++;
				needsRedraw = true;
			} else if (frameVertical == -1) {
				popupScroll--;
				needsRedraw = true;
			} else if (frameSoftKey > 0) {
				popupShown = false;
				if (screen == 3) {
					selectionActive = true;
				}
				needsRedraw = true;
				result = 3;
			}
			frameSoftKey = 0;
			frameHorizontal = 0;
			frameVertical = 0;
			frameNumberKey = 0;
			frameKeyCode = 0;
			return result;
		}
		// In the menu, left and right move along the cursor's row, wrapping at both ends, and up
		// or down switches rows; choosing an item is handled in update().
		if (inMenu) {
			if (frameHorizontal > 0) {
				if (menuRow == 0) {
					int tab = tabIndex;
					tab++;
					if (tab < tabScreens.length) {
						tabIndex = tab;
					} else {
						tabIndex = 0;
					}
					needsRedraw = true;
					selectedScroll = 0;
					itemIndex = 0;
				} else {
					itemIndex = (itemIndex + 1) % tabItems[tabIndex].length;
					needsRedraw = true;
					selectedScroll = 0;
				}
			} else if (frameHorizontal < 0) {
				if (menuRow == 0) {
					int tab = tabIndex;
					if (--tab >= 0) {
						tabIndex = tab;
					} else {
						tabIndex = tabScreens.length - 1;
					}
					needsRedraw = true;
					selectedScroll = 0;
					itemIndex = 0;
				} else {
					itemIndex = (tabItems[tabIndex].length + itemIndex - 1) % tabItems[tabIndex].length;
					needsRedraw = true;
					selectedScroll = 0;
				}
			} else if (frameVertical != 0) {
				menuRow = 1 - menuRow;
				needsRedraw = true;
				selectedScroll = 0;
			}
		} else {
			dragDelta = 0;
			switch (listMode) {
				// Selectable rows: down from the last row wraps to row 0 and up from row 0 to the
				// last row, each reported as 100 + row.
				case 1:
					if (frameVertical == 1) {
						int row = selectedRow;
						row++;
						if (row < listRows[0].length) {
							result = 100 + row;
							selectedRow = row;
							needsRedraw = true;
							selectedScroll = 0;
							break;
						}
						result = 100;
						selectedRow = 0;
						needsRedraw = true;
						selectedScroll = 0;
						break;
					}
					if (frameVertical == -1) {
						int row = selectedRow;
						if (--row >= 0) {
							result = 100 + row;
							selectedRow = row;
						} else {
							result = 100 + listRows[0].length - 1;
							selectedRow = listRows[0].length - 1;
						}
						needsRedraw = true;
						selectedScroll = 0;
						break;
					}
					// The right soft key and fire choose the row; the left soft key toggles the
					// menu when selectionActive is set, otherwise it reports 200 + row count,
					// which screens treat as back.
					if (frameSoftKey != 1 && frameSoftKey != 2) {
						if (frameSoftKey == -1) {
							if (selectionActive) {
								inMenu = !inMenu;
								needsRedraw = true;
								break;
							}
							result = 200 + listRows[0].length;
							break;
						}
						// On the training screen left and right also report the row, with the
						// direction left in dragDelta.
						if (screen == 47 && frameHorizontal != 0) {
							result = 200 + selectedRow;
							dragDelta = frameHorizontal;
						}
						break;
					}
					result = 200 + selectedRow;
					break;
				case 3:
					if (frameKeyCode != 0) {
						result = 2;
						break;
					}
					result = 1;
					break;
				case 4:
					if (frameSoftKey == 1) {
						result = 3;
						break;
					}
					if (frameSoftKey == -1) {
						result = 4;
						break;
					}
					result = 1;
					break;
				// Scrolling text: down moves one row until the last page is full, so 30 rows with
				// 8 visible stop at scrollTop 22; the selected row follows the top row.
				case 5:
					result = 1;
					if (frameVertical == 1) {
						if (listContentHeight > listHeight && scrollTop < listRows[0].length - listHeight / (fontHeight(bodyFont) + rowPad)) {
							scrollTop++;
						}
						selectedRow = scrollTop;
						needsRedraw = true;
						break;
					}
					if (frameVertical == -1) {
						if (listContentHeight > listHeight) {
							scrollTop--;
						}
						if (scrollTop < 0) {
							scrollTop = 0;
						}
						selectedRow = scrollTop;
						needsRedraw = true;
						break;
					}
					if (frameSoftKey > 0) {
						result = 2;
						break;
					}
					if (frameSoftKey < 0 && selectionActive) {
						inMenu = !inMenu;
						needsRedraw = true;
					}
					break;
				// Like mode 5, but the soft keys report 4 and 3, and fire does nothing.
				case 6:
					result = 1;
					if (frameVertical == 1) {
						if (scrollTop < listRows[0].length - listHeight / (fontHeight(bodyFont) + rowPad)) {
							scrollTop++;
						}
						selectedRow = scrollTop;
						needsRedraw = true;
						break;
					}
					if (frameVertical == -1) {
						if (listContentHeight > listHeight) {
							scrollTop--;
						}
						if (scrollTop < 0) {
							scrollTop = 0;
						}
						selectedRow = scrollTop;
						needsRedraw = true;
						break;
					}
					if (frameSoftKey == -1) {
						result = 4;
						break;
					}
					if (frameSoftKey == 1) {
						result = 3;
					}
					break;
				default:
					break;
			}
		}
		frameSoftKey = 0;
		frameHorizontal = 0;
		frameVertical = 0;
		frameNumberKey = 0;
		frameKeyCode = 0;
		return result;
	}

	/**
	 * Sets up a selectable table in list mode 1 with the default fonts, the first row selected and
	 * no soft key labels, and requests a redraw; callers then adjust fonts, screen id and back
	 * index.
	 */
	private final void showTable(String title, String subtitle, String[][] rows, String[] headers, byte[] colors) {
		titleFont = normalFont;
		subtitleFont = smallFont;
		bodyFont = normalFont;
		scrollTop = 0;
		selectedRow = 0;
		listTop = -1;
		listActive = true;
		this.title = title;
		this.subtitle = subtitle;
		listRows = rows;
		columnHeaders = headers;
		rowColors = colors;
		leftSoftKey = null;
		rightSoftKey = null;
		listMode = 1;
		needsRedraw = true;
	}

	/**
	 * Table whose rows all use the default colour.
	 */
	private final void showTable(String title, String subtitle, String[][] rows, String[] headers) {
		showTable(title, subtitle, rows, headers, null);
	}

	/**
	 * Single-column selectable list; the rows are set after showTable because it was given none.
	 */
	private final void showList(String title, String subtitle, String[] items) {
		showTable(title, subtitle, null, null);
		String[][] rows = new String[1][];
		rows[0] = items;
		listRows = rows;
	}

	/**
	 * Sets up read-only lines in list mode 5 with no selection highlight and the black soft key
	 * bar.
	 */
	private final void showText(String title, String subtitle, String[] lines) {
		titleFont = normalFont;
		subtitleFont = smallFont;
		bodyFont = normalFont;
		scrollTop = 0;
		selectedRow = 0;
		listTop = -1;
		listActive = false;
		this.title = title;
		this.subtitle = subtitle;
		String[][] rows = new String[1][];
		rows[0] = lines;
		listRows = rows;
		columnHeaders = null;
		rowColors = null;
		softKeyOverride = true;
		rightSoftKey = null;
		leftSoftKey = null;
		listMode = 5;
		needsRedraw = true;
	}

	/**
	 * Scrolling text in mode 6, where the soft keys report 4 and 3.
	 */
	private final void showTextWithKeys(String title, String subtitle, String left, String right, String[] lines) {
		showText(title, subtitle, lines);
		leftSoftKey = left;
		rightSoftKey = right;
		listMode = 6;
	}

	/**
	 * Confirmation with the black bar behind the labels.
	 */
	private final void showConfirm(String title, String subtitle, String left, String right, String[] lines) {
		showConfirm(title, subtitle, left, right, lines, true);
	}

	/**
	 * Text with two soft keys in mode 4; keyBar chooses whether the black bar is painted behind
	 * the labels.
	 */
	private final void showConfirm(String title, String subtitle, String left, String right, String[] lines, boolean keyBar) {
		showText(title, subtitle, lines);
		listMode = 4;
		leftSoftKey = left;
		rightSoftKey = right;
		softKeyOverride = keyBar;
	}

	/**
	 * Popup that may play its sound.
	 */
	private final void showPopup(String text, int color) {
		showPopup(text, color, true);
	}

	/**
	 * Opens a popup over the current screen and closes the menu. Colour 10040098 plays music 1
	 * once and 6728294 plays music 5 once, unless withSound is false.
	 */
	private final void showPopup(String text, int color, boolean withSound) {
		inMenu = false;
		selectionActive = false;
		popupScroll = 0;
		popupColor = color;
		popupShown = true;
		popupText = text;
		needsRedraw = true;
		if (color == 10040098 && withSound) {
			playMusic(1, 1);
			return;
		}
		if (color == 6728294 && withSound) {
			playMusic(5, 1);
		}
	}

	/**
	 * Shows or hides the busy box and paints at once, so it is on screen before the long work that
	 * follows on this thread.
	 */
	private final void setBusy(boolean busy) {
		overlayShown = busy;
		needsRedraw = true;
		flushRepaint();
	}

	/**
	 * Shows a full-screen image in list mode 3, where any key reports 2, clearing the header and
	 * the list.
	 */
	private final void showImage(Image image) {
		titleFont = normalFont;
		subtitleFont = smallFont;
		bodyFont = normalFont;
		scrollTop = 0;
		selectedRow = -1;
		listTop = -1;
		listActive = false;
		backdrop = image;
		menuImage = null;
		title = null;
		subtitle = null;
		listRows = null;
		columnHeaders = null;
		rowColors = null;
		leftSoftKey = null;
		rightSoftKey = null;
		listMode = 3;
		needsRedraw = true;
	}

	/**
	 * One tick of game logic. In the menu the left soft key closes it, except on screen 3, and the
	 * right soft key or fire runs the chosen item; frameSoftKey is then cleared so handleInput
	 * only moves the cursor. Otherwise handleInput's result goes to the case for the current
	 * screen, which acts in place or opens the next screen.
	 */
	public final void update() {
		if (inMenu) {
			if (frameSoftKey < 0 && screen != 3) {
				inMenu = false;
				needsRedraw = true;
			} else if (frameSoftKey > 0) {
				highlightRow = -1;
				handleMenuAction(0);
				needsRedraw = true;
			}
			frameSoftKey = 0;
			handleInput();
			return;
		}
		int action = handleInput();
		switch (screen) {
			// Splash screens 1, 33 and 34 move on at any key or after 2 seconds; screen 1 leads to
			// 33, and 33 starts the title music and leads to 34.
			case 1:
				{
					if (splashStart == -1L) {
						splashStart = System.currentTimeMillis();
					}
					needsRedraw = true;
					long elapsed = System.currentTimeMillis() - splashStart;
					if (action == 1 && elapsed < 2000L) {
						return;
					}
					backdrop = null;
					System.gc();
					showImage(loadImage("/codemasters.png"));
					splashStart = -1L;
					screen = 33;
					return;
				}
			case 2:
				handleMainMenu(action);
				return;
			case 4:
				// The about screen returns to the main menu on the left soft key.
				if (action == 1) {
					return;
				}
				if (action == 4) {
					showMainMenu();
					return;
				}
				break;
			case 6:
				{
					if (action == 1) {
						return;
					}
					// backIndex is the row count, which the left soft key reports when the menu
					// toggle is off.
					if (selectIndex(action) == backIndex) {
						if (tableFromSeasonEnd) {
							showSeasonEnd();
							return;
						}
						selectionActive = true;
						inMenu = true;
						return;
					}
					break;
				}
			case 7:
				{
					int index;
					// The row count means back, to the season-end menu or the main menu depending
					// on where selection started.
					if ((index = selectIndex(action)) == menuOptions.length) {
						if (leagueFromSeasonEnd) {
							showSeasonEnd();
							return;
						}
						showMainMenu();
						return;
					}
					if (index >= 0) {
						tournament.league = index;
						showTeamSelect(index);
						return;
					}
					break;
				}
			case 8:
				{
					int index;
					if ((index = selectIndex(action)) == teamNames.length) {
						showLeagueSelect(leagueFromSeasonEnd);
						return;
					}
					if (index >= 0) {
						// The season starts and the first turn runs behind the busy box; an
						// auto-save deferred from the season-end menu is made now.
						Tournament.myTeam = tournament.leagues[tournament.league][index];
						setBusy(true);
						tournament.money = Tournament.myTeam.budget;
						tournament.startSeason();
						System.gc();
						tournament.advanceTurn(true);
						System.gc();
						setBusy(false);
						if (autoSave && pendingAutoSave) {
							saveGame();
							pendingAutoSave = false;
						}
						showWelcome();
						return;
					}
					break;
				}
			// Match preview: the right soft key kicks off unless some of the first 11 are
			// unavailable, in which case the lineup opens with a warning.
			case 9:
				if (action == 3) {
					if (tournament.countUnavailable(11) > 0) {
						showLineup(false);
						showPopup(texts[240][0], 10040098);
						return;
					}
					startMatch();
					return;
				}
				if (action == 4) {
					showClubMenu();
					return;
				}
				break;
			case 11:
				{
					if (action == 1) {
						return;
					}
					if (selectIndex(action) == listCount) {
						if (tableFromSeasonEnd) {
							showSeasonEnd();
							return;
						}
						selectionActive = true;
						inMenu = true;
						return;
					}
					break;
				}
			case 12:
				{
					if (action == 1) {
						return;
					}
					int index;
					if ((index = selectIndex(action)) >= 0) {
						showTraining(index, 0);
						return;
					}
					break;
				}
			case 17:
				{
					if (action == 1) {
						return;
					}
					int index;
					if ((index = selectIndex(action)) >= 0) {
						// Toggles the slot's transfer listing; texts[61] holds either one line per
						// state or a prefix and suffix pair per state, chosen by its length.
						short id = Tournament.myTeam.players[index];
						if (transferListed[index] == 0) {
							transferListed[index] = 1;
						} else {
							transferListed[index] = 0;
						}
						int listed = transferListed[index];
						if (texts[61].length <= 2) {
							showPopup(texts[61][listed] + Tournament.getPlayerName(id), 10040098);
						} else {
							showPopup(texts[61][listed * 2] + Tournament.getPlayerName(id) + texts[61][listed * 2 + 1], 10040098);
						}
						showSellList();
						selectionActive = true;
						return;
					}
					break;
				}
			case 19:
				{
					int index;
					// Choosing a formation stores it and reopens the menu with it highlighted;
					// moving over rows previews each one.
					if ((index = selectIndex(action)) >= 0) {
						tournament.formation = index;
						inMenu = true;
						highlightRow = tournament.formation;
						needsRedraw = true;
					}
					int hover;
					if ((hover = highlightIndex(action)) >= 0 && hover < texts[104].length) {
						previewFormation = hover;
						needsRedraw = true;
						return;
					}
					if (hover == texts[104].length) {
						previewFormation = tournament.formation;
						needsRedraw = true;
						return;
					}
					break;
				}
			case 20:
				handleLineup(action);
				return;
			case 21:
				if (action == 3) {
					// Save and quit: with no save yet it saves at once, otherwise it asks to
					// overwrite on screen 74; a failed save shows a popup over the main menu.
					if (!hasSave) {
						boolean failed = saveGame();
						showMainMenu();
						if (failed) {
							showPopup(texts[78][0], 10040098);
						} else {
							hasSave = true;
						}
						return;
					}
					showOverwriteConfirm(true);
					return;
				}
				if (action == 4) {
					showMainMenu();
					return;
				}
				break;
			case 22:
				handleMatch(action);
				return;
			case 23:
				handleMatchEnd(action);
				return;
			case 24:
				{
					// Help rows map to fixed title and body text entries; row 8 is the back index.
					switch (selectIndex(action)) {
						case 0:
							showHelpTopic(22, 23);
							break;
						case 1:
							showHelpTopic(134, 135);
							break;
						case 2:
							showHelpTopic(141, 142);
							break;
						case 3:
							showHelpTopic(152, 153);
							break;
						case 4:
							showHelpTopic(154, 155);
							break;
						case 5:
							showHelpTopic(156, 157);
							break;
						case 6:
							showHelpTopic(158, 159);
							break;
						case 7:
							showHelpTopic(177, 136);
							break;
						case 8:
							if (helpFromGame) {
								showClubMenu();
								break;
							}
							showMainMenu();
							break;
						default:
							break;
					}
					return;
				}
			case 25:
				{
					int index;
					// Season end: 0 keeps the team for a new season, 1 picks a new team (auto-save
					// then waits for the choice), 2 to 4 show the tables and scorers, 5 returns to
					// the main menu.
					if ((index = selectIndex(action)) == 0) {
						tournament.league = Tournament.myTeam.league;
						tournament.startSeason();
						tournament.advanceTurn(true);
						if (autoSave) {
							saveGame();
						}
						showBoardMessage();
						return;
					}
					if (index == 1) {
						if (autoSave) {
							pendingAutoSave = true;
						}
						showLeagueSelect(true);
						return;
					}
					if (index == 2) {
						showLeagueTable(true);
						return;
					}
					if (index == 3) {
						showLeagueStats(true);
						return;
					}
					if (index == 4) {
						showTopScorers(true);
						return;
					}
					if (index == 5) {
						showMainMenu();
						return;
					}
					break;
				}
			case 26:
				if (action == 1) {
					return;
				}
				if (action == 4) {
					showHelp(helpFromGame);
					return;
				}
				break;
			case 27:
				handleOptions(action);
				return;
			case 28:
				{
					int index;
					// Picking a language saves it and reloads all texts before the options list is
					// rebuilt in that language.
					if ((index = selectIndex(action)) >= 0 && index < languageLabels.length) {
						localeIndex = index;
						setBusy(true);
						saveOptions(false);
						loadTexts(index);
						setBusy(false);
						showOptions();
						return;
					}
					if (index == languageLabels.length) {
						showOptions();
						return;
					}
					break;
				}
			case 29:
				{
					int index;
					// Leagues 0 to 5; row 6 is back.
					if ((index = selectIndex(action)) == 6) {
						showTransferMenu();
						return;
					}
					if (index >= 0 && index <= 5) {
						marketLeague = index;
						showTransferTeams(index);
						return;
					}
					break;
				}
			case 30:
				{
					int index;
					if ((index = selectIndex(action)) == teamNames.length) {
						showTransferLeagues();
						return;
					}
					if (index >= 0) {
						// teamOptions only matches the list it was built with, so it is dropped.
						showSquadForSale(teamOptions[index]);
						teamOptions = null;
						return;
					}
					break;
				}
			case 31:
				{
					if (action == 1) {
						return;
					}
					int index;
					if ((index = selectIndex(action)) == backIndex) {
						showTransferTeams(marketLeague);
						return;
					}
					if (index >= 0) {
						// A buy is refused when the seller has 16 or fewer players, when money is
						// short, or when the seller's rating exceeds the player's team by more
						// than 7: 80 against 72 is refused, 79 against 72 is allowed.
						short id = selectedSquad.players[index];
						Squad seller = selectedSquad;
						int price = Tournament.getPrice(id);
						if (seller.playerCount() <= 16) {
							showPopup(texts[238][0], 10040098);
							selectionActive = true;
							return;
						}
						if (tournament.money < price) {
							showPopup(texts[191][0], 10040098);
							selectionActive = true;
							return;
						}
						int ownRating = Tournament.myTeam.rating();
						if (seller.rating() - ownRating > 7) {
							showPopup(texts[192][0], 10040098);
							selectionActive = true;
							return;
						}
						confirmBuy(id);
						return;
					}
					break;
				}
			case 32:
				{
					if (action == 1) {
						return;
					}
					if (selectIndex(action) == backIndex) {
						if (tableFromSeasonEnd) {
							showSeasonEnd();
							return;
						}
						selectionActive = true;
						inMenu = true;
						return;
					}
					break;
				}
			case 33:
				{
					if (splashStart == -1L) {
						splashStart = System.currentTimeMillis();
					}
					needsRedraw = true;
					long elapsed = System.currentTimeMillis() - splashStart;
					if (action == 1 && elapsed < 2000L) {
						return;
					}
					backdrop = null;
					System.gc();
					showImage(loadImage("/caratula.png"));
					playTitleMusic(true);
					splashStart = -1L;
					screen = 34;
					return;
				}
			case 34:
				{
					if (splashStart == -1L) {
						splashStart = System.currentTimeMillis();
					}
					needsRedraw = true;
					long elapsed = System.currentTimeMillis() - splashStart;
					if (action == 1 && elapsed < 2000L) {
						return;
					}
					// Loads the game data and the images the menus use behind the busy box, then
					// shows the introduction text.
					setBusy(true);
					backdrop = null;
					menuImage = null;
					System.gc();
					byte[] names = readResource("/plyn");
					byte[] players = readResource("/plys");
					byte[] teams = readResource("/tms");
					byte[] constants = readResource("/const");
					tournament = new Tournament(texts);
					tournament.loadData(constants, names, players, teams);
					System.gc();
					backdrop = loadImage("/bg1.png");
					menuImage = loadImage("/menu.png");
					fieldBitmap = loadImage("/field.png");
					redImage = loadImage("/rojo.png");
					blackImage = loadImage("/negro.png");
					blueImage = loadImage("/azul.png");
					arrowImage = loadImage("/arrow.png");
					iconSheet = loadImage("/iconos.png");
					System.gc();
					showIntro();
					setBusy(false);
					return;
				}
			case 35:
				if (action == 1 && System.currentTimeMillis() - introStart < 2000L) {
					return;
				}
				// The raw key fields are cleared so a press made during this tick is not carried
				// into the main menu.
				softKey = 0;
				horizontalMove = 0;
				moveY = 0;
				numberKey = 0;
				lastKey = 0;
				showMainMenu();
				return;
			case 36:
				if (action == 1) {
					return;
				}
				if (action == 4) {
					showMainMenu();
					return;
				}
				break;
			case 37:
				if (action == 1) {
					return;
				}
				if (action == 4) {
					showClubMenu();
					return;
				}
				break;
			case 38:
				if (action == 4) {
					showSquadForSale(selectedSquad);
					return;
				}
				if (action == 3) {
					// Confirmed buy: the player moves squads, money and the transfers left drop,
					// spending grows, and the team's rating is invalidated.
					short id = pendingBuy;
					Squad seller = selectedSquad;
					int price = Tournament.getPrice(id);
					seller.removePlayer(id);
					Tournament.myTeam.addPlayer(id);
					tournament.transfersLeft--;
					tournament.money -= price;
					tournament.spending += price;
					Tournament.myTeam.invalidateRating();
					returnToClub();
					showPopup(texts[63][0] + " " + Tournament.getPlayerName(id) + " " + texts[64][0] + " " + seller.name, 6728294);
					return;
				}
				break;
			case 39:
				// Substitution prompt: both answers rebuild the lineup at the saved position; only
				// the right soft key makes the swap and uses a substitution.
				if (action == 4) {
					showLineup(true);
					scrollTop = savedScrollTop;
					selectedRow = savedSelectedRow;
					highlightedPlayer = pendingSwapTo;
					return;
				}
				if (action == 3) {
					substitutionsLeft--;
					Tournament.myTeam.swapPlayers(pendingSwapFrom, pendingSwapTo);
					showLineup(true);
					scrollTop = savedScrollTop;
					selectedRow = savedSelectedRow;
					highlightedPlayer = pendingSwapTo;
					return;
				}
				break;
			case 40:
				{
					if (action == 1) {
						return;
					}
					if (selectIndex(action) == listCount) {
						showMatchEnd();
						return;
					}
					break;
				}
			case 41:
				{
					if (action == 1) {
						return;
					}
					if (selectIndex(action) == listCount) {
						showMatchEnd();
						return;
					}
					break;
				}
			case 42:
				if (action == 1) {
					return;
				}
				if (action == 4) {
					showMatchEnd();
					return;
				}
				break;
			case 43:
				if (action == 3) {
					playTitleMusic(false);
					exitRequested = true;
					return;
				}
				if (action == 4) {
					showMainMenu();
					return;
				}
				break;
			case 44:
				// Saving from the club menu follows the same rule as screen 21 but returns to the
				// club menu.
				if (action == 3) {
					if (!hasSave) {
						boolean failed = saveGame();
						showClubMenu();
						if (failed) {
							showPopup(texts[78][0], 10040098);
						} else {
							hasSave = true;
						}
						return;
					}
					showOverwriteConfirm(false);
					return;
				}
				if (action == 4) {
					showClubMenu();
					return;
				}
				break;
			case 46:
				{
					int index;
					if ((index = selectIndex(action)) >= 0) {
						tournament.tactic = index;
						highlightRow = tournament.tactic;
						inMenu = true;
						needsRedraw = true;
						return;
					}
					break;
				}
			case 47:
				{
					if (action == 1) {
						return;
					}
					int index;
					// Row 0 is the pool itself. Left moves one point from the row back to the pool
					// and right moves one from the pool to the row, keeping both within 0 to 99;
					// the table is rebuilt on the same row.
					if ((index = selectIndex(action)) == 0) {
						return;
					}
					if (dragDelta < 0) {
						if (trainingPoints[trainingGroup][index] > 0 && trainingPoints[trainingGroup][0] < 99) {
							trainingPoints[trainingGroup][index]--;
							trainingPoints[trainingGroup][0]++;
							showTraining(trainingGroup, index);
							return;
						}
						break;
					}
					if (dragDelta > 0 && trainingPoints[trainingGroup][0] > 0 && trainingPoints[trainingGroup][index] < 99) {
						trainingPoints[trainingGroup][index]++;
						trainingPoints[trainingGroup][0]--;
						showTraining(trainingGroup, index);
						return;
					}
					break;
				}
			// Loan offer: the right soft key sets the loan flag, the left returns to the club
			// menu.
			case 51:
				if (action == 1) {
					return;
				}
				if (action == 3) {
					tournament.hasLoan = true;
					returnToClub();
					showPopup(texts[294][4], 6728294);
					return;
				}
				if (action == 4) {
					showClubMenu();
					return;
				}
				break;
			case 52:
				if (action == 1) {
					return;
				}
				if (action == 3) {
					tournament.hasLoan = false;
					returnToClub();
					showPopup(texts[294][8], 6728294);
					return;
				}
				if (action == 4) {
					showClubMenu();
					return;
				}
				break;
			case 53:
				// Screens 53, 54, 55 and 57 move on at any key.
				if (action == 1) {
					return;
				}
				showClubMenu();
				return;
			case 54:
				if (action == 1) {
					return;
				}
				showMainMenu();
				return;
			case 55:
				if (action == 1) {
					return;
				}
				showBoardMessage();
				return;
			case 56:
				handleSale(action);
				return;
			case 57:
				if (action == 1) {
					return;
				}
				showClubMenu();
				return;
			case 70:
				handleTransferMenu(action);
				return;
			case 71:
				handleSearchOptions(action);
				return;
			case 72:
				handleSearchResult(action);
				return;
			case 73:
				handleSearchBuy(action);
				break;
			case 74:
				if (action == 3) {
					// Overwrite confirmed: saves, returns to where the prompt came from, and
					// reports a failure in a popup.
					boolean failed = saveGame();
					if (returnToMainMenu) {
						showMainMenu();
					} else {
						showClubMenu();
					}
					if (failed) {
						showPopup(texts[78][0], 10040098);
					}
					return;
				}
				if (action == 4) {
					if (returnToMainMenu) {
						showMainMenu();
						return;
					}
					showClubMenu();
					return;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shows texts[233] wrapped in the small font; screen 35 moves on after 2 seconds, or earlier
	 * on the right soft key or fire.
	 */
	private final void showIntro() {
		selectFont(smallFont);
		String[] lines = wrap(texts[233][0], screenWidth - 8);
		showText(texts[203][0], null, lines);
		screen = 35;
		bodyFont = smallFont;
		introStart = System.currentTimeMillis();
	}

	/**
	 * Builds the main menu, with the extra second entry only when a save record exists, and warns
	 * without sound when fewer than 3000 bytes are free for saving. The header stripes are hidden
	 * and the title music started.
	 */
	private final void showMainMenu() {
		colorTriplet[2] = 8947848;
		colorTriplet[1] = 8947848;
		colorTriplet[0] = 8947848;
		String[] withContinue = {texts[8][0], texts[9][0], texts[10][0], texts[11][0], texts[12][0], texts[196][0], texts[13][0]};
		String[] withoutContinue = {texts[8][0], texts[10][0], texts[11][0], texts[12][0], texts[196][0], texts[13][0]};
		String[] items;
		if (loadRecord(1) == null) {
			hasSave = false;
			items = withoutContinue;
		} else {
			hasSave = true;
			items = withContinue;
		}
		showList(texts[14][0], null, items);
		screen = 2;
		if (availableStorage("fmsavegam") < 3000) {
			showPopup(texts[15][0], 10040098, false);
		}
		playTitleMusic(true);
		selectionActive = false;
		inMenu = false;
	}

	/**
	 * Without a save the list lacks entry 1, so rows after the first shift up by one to keep the
	 * case numbers: row 1 (options) becomes 2. The back result, 200 + row count, arrives as 7 in
	 * both lists, so back and the last entry both reach the exit prompt.
	 */
	private final void handleMainMenu(int action) {
		int index = selectIndex(action);
		if (!hasSave && index > 0) {
			index++;
		}
		switch (index) {
			case 0:
				{
					// New game: fresh Tournament data behind the busy box, then league selection.
					playTitleMusic(false);
					setBusy(true);
					tournament = null;
					System.gc();
					byte[] names = readResource("/plyn");
					byte[] players = readResource("/plys");
					byte[] teams = readResource("/tms");
					byte[] constants = readResource("/const");
					tournament = new Tournament(texts);
					tournament.loadData(constants, names, players, teams);
					System.gc();
					setBusy(false);
					showLeagueSelect(false);
					// Every training group gets 140 points split evenly, 20 in each of the 7
					// columns; any remainder would go to the pool in column 0.
					for (int group = 0; group < trainingPoints.length; group++) {
						int total = 0;
						for (int j = 0; j < trainingPoints[group].length; j++) {
							int share = 140 / trainingPoints[group].length;
							total += share;
							trainingPoints[group][j] = share;
						}
						trainingPoints[group][0] += 140 - total;
					}
					return;
				}
			case 1:
				{
					// Continue: a missing record shows a popup; otherwise the data is reloaded and
					// the save applied, where a true result from loadState is treated as an
					// unreadable save.
					setBusy(true);
					byte[] save = loadRecord(1);
					setBusy(false);
					if (save == null) {
						showPopup(texts[16][0], 10040098, false);
						return;
					}
					playTitleMusic(false);
					setBusy(true);
					tournament = null;
					System.gc();
					byte[] names = readResource("/plyn");
					byte[] players = readResource("/plys");
					byte[] teams = readResource("/tms");
					byte[] constants = readResource("/const");
					tournament = new Tournament(texts);
					tournament.loadData(constants, names, players, teams);
					System.gc();
					if (tournament.loadState(save)) {
						setBusy(false);
						showPopup(texts[234][0], 10040098, false);
						playTitleMusic(true);
						return;
					}
					tournament.advanceTurn(false);
					System.gc();
					// The club backgrounds are loaded before the club menu is shown.
					loadBackgrounds();
					setBusy(false);
					showClubMenu();
					return;
				}
			case 2:
				showOptions();
				return;
			case 3:
				showHelp(false);
				return;
			case 4:
				showAbout();
				return;
			case 5:
				{
					selectFont(smallFont);
					String[] lines = wrapLines(texts[260], screenWidth - 8);
					showText(texts[14][0], texts[196][0], lines);
					screen = 36;
					listMode = 6;
					bodyFont = smallFont;
					return;
				}
			case 6:
			case 7:
				showExitConfirm();
				break;
			default:
				break;
		}
	}

	/**
	 * Quit prompt on screen 43: the right soft key ends the game and the left returns to the main
	 * menu.
	 */
	private final void showExitConfirm() {
		selectFont(normalFont);
		String[] lines = wrap(texts[235][0], screenWidth - 8);
		showTextWithKeys(texts[14][0], null, texts[3][0], texts[2][0], lines);
		screen = 43;
		inMenu = false;
	}

	/**
	 * Three options; the back result 3 returns to the main menu in handleOptions.
	 */
	private final void showOptions() {
		String[] items = new String[3];
		items[2] = texts[18][0];
		if (musicOn) {
			items[0] = texts[19][0] + ": " + texts[20][0];
		} else {
			items[0] = texts[19][0] + ": " + texts[21][0];
		}
		if (autoSave) {
			items[1] = texts[263][0] + ": " + texts[20][0];
		} else {
			items[1] = texts[263][0] + ": " + texts[21][0];
		}
		showList(texts[10][0], null, items);
		bodyFont = normalFont;
		screen = 27;
	}

	/**
	 * Toggling an option saves it and rebuilds the list; selectedRow is put back on row 1 for
	 * auto-save because rebuilding selects row 0.
	 */
	private final void handleOptions(int action) {
		switch (selectIndex(action)) {
			case 0:
				musicOn = !musicOn;
				saveOptions(false);
				showOptions();
				return;
			case 1:
				autoSave = !autoSave;
				saveOptions(false);
				showOptions();
				selectedRow = 1;
				return;
			case 2:
				showLanguages();
				return;
			case 3:
				showMainMenu();
				break;
			default:
				break;
		}
	}

	/**
	 * Language list; its row count is the back index checked on screen 28.
	 */
	private final void showLanguages() {
		showList(texts[18][0], null, languageLabels);
		screen = 28;
	}

	/**
	 * Help topic list on screen 24; opened from the game, selectionActive makes the left soft key
	 * open the menu instead of reporting back.
	 */
	private final void showHelp(boolean fromGame) {
		helpFromGame = fromGame;
		String[] topics = {texts[22][0], texts[134][0], texts[141][0], texts[152][0], texts[154][0], texts[156][0], texts[158][0],
				texts[177][0]};
		selectionActive = helpFromGame;
		showList(texts[11][0], null, topics);
		screen = 24;
		inMenu = false;
	}

	/**
	 * Puts a blank paragraph after each body line of the entry to space them, then shows them as
	 * scrolling text with soft keys.
	 */
	private final void showHelpTopic(int titleId, int bodyId) {
		int count = texts[bodyId].length;
		String[] paragraphs = new String[count * 2];
		for (int i = 0; i < count; i++) {
			paragraphs[i * 2] = texts[bodyId][i];
			paragraphs[i * 2 + 1] = " ";
		}
		selectFont(smallFont);
		String[] lines = wrapLines(paragraphs, screenWidth - 8);
		showText(texts[titleId][0], null, lines);
		screen = 26;
		listMode = 6;
		bodyFont = smallFont;
		selectionActive = false;
	}

	/**
	 * About text, including the version from the MIDlet-Version property.
	 */
	private final void showAbout() {
		selectFont(smallFont);
		String[] lines = wrapLines(new String[]{texts[264][0] + " " + game.getAppProperty("MIDlet-Version"), " ", texts[259][0], " ",
				texts[259][1], texts[259][2], " ", texts[26][0]}, screenWidth - 8);
		showText(texts[14][0], texts[12][0], lines);
		screen = 4;
		listMode = 6;
		bodyFont = smallFont;
	}

	/**
	 * Lists the six league names starting at texts[95]; row 6 is back.
	 */
	private final void showLeagueSelect(boolean fromSeasonEnd) {
		leagueFromSeasonEnd = fromSeasonEnd;
		menuOptions = new String[6];
		for (int i = 0; i < 6; i++) {
			menuOptions[i] = texts[95 + i][0];
		}
		showList(texts[31][0], null, menuOptions);
		screen = 7;
	}

	/**
	 * Lists a league's teams with their budgets and colours the header stripes with that league's
	 * kitColors; a chosen row is an index into that league.
	 */
	private final void showTeamSelect(int league) {
		String[] headers = {texts[32][0], texts[190][0]};
		int count = Tournament.leagueSizes[league];
		colorTriplet[0] = kitColors[league][0];
		colorTriplet[1] = kitColors[league][1];
		colorTriplet[2] = kitColors[league][2];
		teamNames = new String[count];
		for (int i = 0; i < count; i++) {
			teamNames[i] = tournament.leagues[league][i].name;
		}
		String[] budgets = new String[count];
		for (int i = 0; i < count; i++) {
			budgets[i] = Tournament.formatMoney(tournament.leagues[league][i].budget);
		}
		String[][] rows = new String[2][];
		rows[0] = teamNames;
		rows[1] = budgets;
		showTable(texts[34][0], texts[95 + league][0], rows, headers);
		bodyFont = smallFont;
		screen = 8;
	}

	// Pattern letters: Y year, M month, D day, W weekday, * day suffix.
	private final String formatDate(String pattern, int day) {
		// Other characters are copied unchanged. '*' appends the ordinal suffix of the day text:
		// "22" gets "nd", while "11", "12" and "13" get "th" because only the listed values are
		// special.
		String[] parts = Tournament.formatCalendar(day, Tournament.seasonCount);
		String result = new String();
		for (int i = 0; i < pattern.length(); i++) {
			switch (pattern.charAt(i)) {
				case '*':
					{
						String dayText = parts[2];
						if ("1".equals(dayText) || "21".equals(dayText) || "31".equals(dayText)) {
							result = result + "st";
						} else if ("2".equals(dayText) || "22".equals(dayText)) {
							result = result + "nd";
						} else if ("3".equals(dayText) || "23".equals(dayText)) {
							result = result + "rd";
						} else {
							result = result + "th";
						}
						break;
					}
				case 'D':
					result = result + parts[2];
					break;
				case 'M':
					result = result + parts[1];
					break;
				case 'W':
					result = result + parts[3];
					break;
				case 'Y':
					result = result + parts[0];
					break;
				default:
					result = result + pattern.charAt(i);
					break;
			}
		}
		return result;
	}

	/**
	 * Career home screen 3: date, money and the week's status as bitmap-font text, with the bottom
	 * menu open. The date's day number is rounds plus friendlies played plus 1.
	 */
	private final void showClubMenu() {
		colorTriplet[0] = colorTriplet[2] = Tournament.myTeam.primaryColor;
		colorTriplet[1] = Tournament.myTeam.secondaryColor;
		String date = formatDate(texts[52][0], tournament.roundNumber + tournament.friendliesPlayed + 1);
		String status = texts[122][0];
		if (!Tournament.cupWeek) {
			if (tournament.preseason) {
				status = texts[39][1];
			} else {
				status = texts[39][0];
			}
		}
		String[] paragraphs = {date,
				texts[205][0] + ": " + Tournament.formatMoney(tournament.money) + " " + texts[188][0], status};
		bodyFont = 3;
		selectFont(bodyFont);
		String[] lines = wrapLines(paragraphs, screenWidth - 8);
		screen = 3;
		showText(texts[134][0], tournament.statusText, lines);
		inMenu = true;
		selectionActive = true;
		setBusy(false);
		// Sometimes another club bids for a transfer-listed player.
		while (transferChecks > 0) {
			// Slots are tested from transferCursor on, wrapping at 30, until transferChecks runs
			// out.
			if (transferCursor >= 30) {
				transferCursor -= 30;
			}
			// An offer needs the slot listed, more than 16 players in the squad, and nextRandom()
			// % 128 of 74 or more; the first offer opens the sale prompt and stops the scan.
			if (transferListed[transferCursor] == 1 && Tournament.myTeam.playerCount() > 16 && Tournament.nextRandom() % 128 >= 74) {
				offerSale((short) transferCursor++);
				transferChecks = 0;
				return;
			}
			transferCursor++;
			transferChecks--;
		}
	}

	/**
	 * Runs the chosen menu item, branching on the icon of the current tab and then on itemIndex.
	 * Most items open a screen and close the menu; toggling music keeps it open.
	 */
	private final void handleMenuAction(int index) {
		boolean closeMenu = true;
		int tab = tabIndex;
		switch (tabScreens[tab]) {
			case 0:
				showMatchPreview();
				break;
			case 1:
				tab = index;
				switch (itemIndex) {
					case 0:
						showFormation();
						break;
					case 1:
						showLineup(false);
						break;
					case 2:
						showTactics();
						break;
					default:
						break;
				}
				break;
			case 5:
				if (itemIndex == 0) {
					showLeagueTable(false);
					break;
				}
				if (itemIndex == 1) {
					showLeagueStats(false);
					break;
				}
				if (itemIndex == 2) {
					showSchedule();
					break;
				}
				if (itemIndex == 3) {
					showTopScorers(false);
				}
				break;
			case 8:
				showList(texts[107][0], texts[108][0], texts[105]);
				bodyFont = smallFont;
				screen = 12;
				selectionActive = true;
				break;
			case 10:
				if (itemIndex == 0) {
					// Buying needs a squad of fewer than 30 and at least one transfer left;
					// otherwise a popup shows and returnToClub waits for a key.
					if (Tournament.myTeam.playerCount() < 30) {
						if (tournament.transfersLeft <= 0) {
							showPopup(texts[59][0], 10040098);
							returnToClub();
							break;
						}
						showTransferMenu();
						break;
					}
					showPopup(texts[60][0], 10040098);
					returnToClub();
					break;
				}
				showSellList();
				break;
			case 14:
				if (itemIndex == 0) {
					showHelp(true);
					break;
				}
				if (itemIndex == 1) {
					musicOn = !musicOn;
					// Switching music on plays music 5 once.
					if (musicOn) {
						playMusic(5, 1);
					}
					closeMenu = false;
					break;
				}
				if (itemIndex == 2) {
					showSaveGame();
					break;
				}
				showSaveToMainMenu();
				break;
			case 17:
				if (itemIndex == 0) {
					showFinances();
					break;
				}
				if (itemIndex == 1) {
					if (tournament.hasLoan) {
						showLoanRepay();
						break;
					}
					showLoanOffer();
				}
				break;
			default:
				break;
		}
		if (tab >= 0 && closeMenu) {
			inMenu = false;
		}
	}

	/**
	 * Five columns from getLeagueTable: place and name, played, wins, draws, points; the back
	 * index is the team count.
	 */
	private final void showLeagueTable(boolean fromSeasonEnd) {
		tableFromSeasonEnd = fromSeasonEnd;
		String[] headers = {texts[46][0], texts[47][0], texts[182][0], texts[183][0], texts[184][0]};
		Squad[] table = tournament.getLeagueTable();
		String[] names = new String[table.length];
		String[] played = new String[table.length];
		String[] wins = new String[table.length];
		String[] draws = new String[table.length];
		String[] points = new String[table.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = (i + 1) + ". " + table[i].name;
			played[i] = "" + table[i].played;
			wins[i] = "" + table[i].wins;
			draws[i] = "" + table[i].draws;
			points[i] = "" + table[i].points;
		}
		String[][] rows = new String[5][];
		rows[0] = names;
		rows[1] = played;
		rows[2] = wins;
		rows[3] = draws;
		rows[4] = points;
		backIndex = table.length;
		if (tableFromSeasonEnd) {
			showTable(texts[44][0], texts[94][0], rows, headers);
		} else {
			showTable(texts[44][0], tournament.statusText, rows, headers);
		}
		bodyFont = smallFont;
		screen = 6;
	}

	/**
	 * Same layout as the league table with losses and goals for and against, on screen 32.
	 */
	private final void showLeagueStats(boolean fromSeasonEnd) {
		tableFromSeasonEnd = fromSeasonEnd;
		String[] headers = {texts[46][0], texts[47][0], texts[185][0], texts[186][0], texts[187][0]};
		Squad[] table = tournament.getLeagueTable();
		String[] names = new String[table.length];
		String[] played = new String[table.length];
		String[] losses = new String[table.length];
		String[] goalsFor = new String[table.length];
		String[] goalsAgainst = new String[table.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = "" + (i + 1) + ". " + table[i].name;
			played[i] = "" + table[i].played;
			losses[i] = "" + table[i].losses;
			goalsFor[i] = "" + table[i].goalsFor;
			goalsAgainst[i] = "" + table[i].goalsAgainst;
		}
		String[][] rows = new String[5][];
		rows[0] = names;
		rows[1] = played;
		rows[2] = losses;
		rows[3] = goalsFor;
		rows[4] = goalsAgainst;
		backIndex = table.length;
		if (tableFromSeasonEnd) {
			showTable(texts[44][0], texts[94][0], rows, headers);
		} else {
			showTable(texts[44][0], tournament.statusText, rows, headers);
		}
		leftSoftKey = null;
		rightSoftKey = null;
		bodyFont = smallFont;
		screen = 32;
	}

	/**
	 * Lists up to 20 scorers, stopping at the first -1 entry, each with team and goals. With no
	 * scorers a single row shows texts[297][4], and listCount 1 keeps back at the row count. The
	 * menu toggle is on unless this came from the season end.
	 */
	private final void showTopScorers(boolean fromSeasonEnd) {
		setBusy(true);
		tableFromSeasonEnd = fromSeasonEnd;
		String[] headers = {texts[4][0], texts[49][0]};
		int count;
		for (count = 0; count < 20 && tournament.topScorers[count] != -1; count++) {}
		String[] names = new String[count];
		String[] goals = new String[count];
		int i;
		for (i = 0; i < names.length; i++) {
			if (tournament.topScorers[i] == -1) {
				i++;
				break;
			}
			names[i] = "" + (i + 1) + ". " + Tournament.getPlayerName(tournament.topScorers[i]) + " ("
					+ tournament.findTeamOfPlayer(tournament.topScorers[i]).name + ")";
			goals[i] = "" + Tournament.getGoals(tournament.topScorers[i]);
		}
		listCount = i;
		String[][] rows = new String[2][];
		rows[0] = names;
		rows[1] = goals;
		if (i == 0) {
			String[] empty = {texts[297][4]};
			String[] blank = {""};
			rows[0] = empty;
			rows[1] = blank;
			listCount = 1;
		}
		if (tableFromSeasonEnd) {
			showTable(texts[45][0], texts[94][0], rows, headers);
		} else {
			showTable(texts[45][0], tournament.statusText, rows, headers);
		}
		bodyFont = smallFont;
		screen = 11;
		setBusy(false);
		selectionActive = !tableFromSeasonEnd;
	}

	/**
	 * Shows the cup draw as wrapped text, with the next round's name in the subtitle when the draw
	 * has two or more entries.
	 */
	private final void showSchedule() {
		selectFont(smallFont);
		String stage;
		if (tournament.cupDraw.length >= 2) {
			stage = texts[204][0] + " " + tournament.getCupRoundName(1);
		} else {
			stage = "";
		}
		showText(texts[122][0], stage, wrapLines(tournament.getCupDrawLabels(), screenWidth - 8));
		bodyFont = smallFont;
		screen = 37;
		leftSoftKey = null;
		rightSoftKey = null;
		listMode = 6;
		selectionActive = true;
	}

	/**
	 * Builds a group's training table: activity names, points, and four effect columns from
	 * trainingEffects. Effects show as "+2" or "0", and a row whose fourth effect is 0 shows "-"
	 * in all four. The grey highlight sits on row 0, the pool.
	 */
	private final void showTraining(int group, int row) {
		highlightRow = 0;
		trainingGroup = group;
		String[] effect1 = new String[7];
		String[] effect2 = new String[7];
		String[] effect3 = new String[7];
		String[] effect4 = new String[7];
		String[] points = new String[7];
		for (int i = 0; i < 7; i++) {
			points[i] = "" + trainingPoints[group][i];
			int value1 = Tournament.trainingEffects[i][1];
			effect1[i] = value1 > 0 ? "+" + value1 : "0";
			int value2 = Tournament.trainingEffects[i][2];
			effect2[i] = value2 > 0 ? "+" + value2 : "0";
			int value3 = Tournament.trainingEffects[i][3];
			effect3[i] = value3 > 0 ? "+" + value3 : "0";
			int value4 = Tournament.trainingEffects[i][4];
			effect4[i] = value4 > 0 ? "+" + value4 : "0";
			if (value4 == 0) {
				effect4[i] = "-";
				effect3[i] = "-";
				effect2[i] = "-";
				effect1[i] = "-";
			}
		}
		String[] names = texts[106];
		String[][] rows = new String[6][];
		rows[0] = names;
		rows[1] = points;
		rows[2] = effect1;
		rows[3] = effect2;
		rows[4] = effect3;
		rows[5] = effect4;
		String[] headers = {texts[4][0], texts[107][3], texts[114][0], texts[115][0], texts[116][0], texts[117][0]};
		showTable(texts[107][1], texts[105][group] + ": " + texts[107][2], rows, headers);
		selectedRow = row;
		bodyFont = smallFont;
		screen = 47;
		selectionActive = true;
	}

	/**
	 * Same six leagues as league selection with the money in the subtitle; row 6 is back.
	 */
	private final void showTransferLeagues() {
		menuOptions = new String[6];
		for (int i = 0; i < 6; i++) {
			menuOptions[i] = texts[95 + i][0];
		}
		showList(texts[31][0], texts[205][0] + ": " + Tournament.formatMoney(tournament.money) + " " + texts[188][0], menuOptions);
		screen = 29;
	}

	/**
	 * Lists the league's teams except the player's own, so the count drops by one for its league;
	 * teamOptions keeps the squads in the same order.
	 */
	private final void showTransferTeams(int league) {
		int count = Tournament.leagueSizes[league];
		if (league == tournament.league) {
			count--;
		}
		teamNames = new String[count];
		teamOptions = new Squad[count];
		int n = 0;
		for (int i = 0; i < Tournament.leagueSizes[league]; i++) {
			if (tournament.leagues[league][i] != Tournament.myTeam) {
				teamNames[n] = tournament.leagues[league][i].name;
				teamOptions[n] = tournament.leagues[league][i];
				n++;
			}
		}
		showList(texts[34][0], texts[205][0] + ": " + Tournament.formatMoney(tournament.money) + " " + texts[188][0], teamNames);
		bodyFont = smallFont;
		screen = 30;
	}

	/**
	 * Packed rows of name, position, rating and price for each player of the squad; the row count
	 * is the back index.
	 */
	private final void showSquadForSale(Squad squad) {
		selectedSquad = squad;
		int count = selectedSquad.playerCount();
		String[] rows = new String[count];
		int i;
		for (i = 0; i < rows.length; i++) {
			rows[i] = "|" + Tournament.getPlayerName(selectedSquad.players[i]) + "|" + Tournament.getPositionName(selectedSquad.players[i]) + "|"
					+ Tournament.getRating(selectedSquad.players[i], -1) + "|"
					+ Tournament.formatMoney(Tournament.getPrice(selectedSquad.players[i])) + "|";
		}
		backIndex = i;
		String[][] table = new String[4][];
		table[0] = rows;
		String[] headers = {texts[4][0], texts[33][0], texts[194][0], texts[190][0]};
		showTable(texts[56][0], texts[205][0] + ": " + Tournament.formatMoney(tournament.money) + texts[188][0], table, headers);
		bodyFont = smallFont;
		screen = 31;
	}

	/**
	 * Buy prompt for a squad player on screen 38; texts[207] may carry a second part that goes
	 * after the price.
	 */
	private final void confirmBuy(short id) {
		pendingBuy = id;
		selectFont(mediumFont);
		String suffix = "";
		if (texts[207].length > 1) {
			suffix = texts[207][1];
		}
		showTextWithKeys(texts[56][0], texts[205][0] + ": " + Tournament.formatMoney(tournament.money) + texts[188][0], texts[3][0],
				texts[2][0],
				wrap(texts[206][0] + " " + Tournament.getPlayerName(id) + " (" + selectedSquad.name + ") " + " " + texts[207][0] + " "
						+ Tournament.formatMoney(Tournament.getPrice(id)) + " " + texts[188][0] + suffix + texts[262][1], screenWidth - 8));
		bodyFont = mediumFont;
		screen = 38;
	}

	/**
	 * The player's own squad in the same packed layout; listed slots get flag 4 and are drawn in
	 * colour 65280.
	 */
	private final void showSellList() {
		int count = Tournament.myTeam.playerCount();
		String[] rows = new String[count];
		int i;
		for (i = 0; i < rows.length; i++) {
			rows[i] = "|" + Tournament.getPlayerName(Tournament.myTeam.players[i]) + "|"
					+ Tournament.getPositionName(Tournament.myTeam.players[i]) + "|"
					+ Tournament.getRating(Tournament.myTeam.players[i], -1) + "|"
					+ Tournament.formatMoney(Tournament.getPrice(Tournament.myTeam.players[i])) + "|";
		}
		backIndex = i;
		String[][] table = new String[4][];
		table[0] = rows;
		String[] headers = {texts[4][0], texts[33][0], texts[194][0], texts[190][0]};
		showTable(texts[57][0], texts[205][0] + ": " + Tournament.formatMoney(tournament.money) + " " + texts[188][0], table, headers);
		rowColors = null;
		byte[] colors = new byte[rows.length];
		for (int j = 0; j < colors.length && j < 30; j++) {
			colors[j] = (byte) (transferListed[j] * 4);
		}
		rowColors = colors;
		bodyFont = smallFont;
		screen = 17;
		selectionActive = true;
	}

	/**
	 * Formation list below the field image, with the current formation highlighted and the preview
	 * starting at formation 0.
	 */
	private final void showFormation() {
		backIndex = texts[104].length;
		showList(texts[68][0], tournament.statusText, texts[104]);
		bodyFont = smallFont;
		listTop = menuImage.getHeight() + fieldBitmap.getHeight() + 3 + gapSize;
		previewFormation = 0;
		highlightedPlayer = -1;
		screen = 19;
		highlightRow = tournament.formation;
	}

	/**
	 * Name, then packed cells for position and four stats; playerRows adds the leading '|'.
	 */
	private final String playerRow(int slot) {
		short[] players = Tournament.myTeam.players;
		return Tournament.getPlayerName(players[slot]) + " " + "|" + Tournament.getPositionName(players[slot]) + "|"
				+ Tournament.getStat(players[slot], 0) + "|" + Tournament.getStat(players[slot], 1) + "|"
				+ Tournament.getStat(players[slot], 2) + "|" + Tournament.getStat(players[slot], 3) + "|";
	}

	/**
	 * With markBench, slots 11 to 15 get "(S) " and slots from 16 get "(R) ".
	 */
	private final String[] playerRows(int count, boolean markBench) {
		String[] rows = new String[count];
		for (int i = 0; i < rows.length; i++) {
			String prefix = "|";
			if (markBench) {
				if (i >= 11 && i <= 15) {
					prefix = "|(S) ";
				} else if (i >= 16) {
					prefix = "|(R) ";
				}
			}
			rows[i] = prefix + playerRow(i);
		}
		return rows;
	}

	/**
	 * Tactic list with back index 3 and the current tactic highlighted.
	 */
	private final void showTactics() {
		backIndex = 3;
		selectFont(normalFont);
		showList(texts[0][0], null, texts[162]);
		bodyFont = normalFont;
		eventLog = new String[0];
		screen = 46;
		highlightRow = tournament.tactic;
	}

	/**
	 * Lineup table under the field image. During a match only the first 16 slots are listed and
	 * flagged and the header comes from savedMenuImage; before a match the whole squad is listed
	 * and the menu toggle is on. Any swap in progress is dropped.
	 */
	private final void showLineup(boolean duringMatch) {
		title = null;
		subtitle = null;
		listRows = null;
		columnHeaders = null;
		rowColors = null;
		leftSoftKey = null;
		rightSoftKey = null;
		inMatchSubs = duringMatch;
		System.gc();
		int count = Tournament.myTeam.playerCount();
		if (inMatchSubs) {
			count = count < 16 ? count : 16;
		}
		String[] rows = playerRows(count, true);
		backIndex = rows.length;
		String[][] table = new String[6][];
		table[0] = rows;
		String[] headers = {texts[4][0], texts[33][0], texts[114][0], texts[115][0], texts[116][0], texts[117][0]};
		if (inMatchSubs) {
			showTable(texts[165][0], substitutionsLeft + " " + texts[166][0], table, headers);
		} else {
			showTable(texts[69][0], texts[70][0], table, headers);
		}
		if (duringMatch) {
			markPlayers(16);
		} else {
			selectionActive = true;
			markPlayers();
		}
		bodyFont = smallFont;
		if (savedMenuImage != null && inMatchSubs) {
			listTop = savedMenuImage.getHeight() + fieldBitmap.getHeight() + 3 + gapSize;
		} else {
			listTop = menuImage.getHeight() + fieldBitmap.getHeight() + 3 + gapSize;
		}
		previewFormation = tournament.formation;
		highlightedPlayer = 0;
		screen = 20;
		awaitingSwap = false;
	}

	/**
	 * Flags every listed slot up to 30.
	 */
	private final void markPlayers() {
		markPlayers(30);
	}

	/**
	 * Fills row flags from each player's status for rows below both limit and 30, leaving the rest
	 * at 0.
	 */
	private final void markPlayers(int limit) {
		rowColors = null;
		byte[] colors = new byte[listRows[0].length];
		for (int i = 0; i < colors.length && i < 30 && i < limit; i++) {
			colors[i] = Tournament.getStatus(Tournament.myTeam.players[i]);
		}
		rowColors = colors;
	}

	/**
	 * Swaps two squad slots in two presses: the first marks its row with flag 1, the second makes
	 * the swap. In a match a swap across the 11th slot is a substitution, which needs one left and
	 * neither player suspended and goes through the confirm screen; other swaps apply at once.
	 * Warnings are built in order, so a later one replaces an earlier one.
	 */
	private final void handleLineup(int action) {
		if (action == 1) {
			return;
		}
		int index;
		if ((index = selectIndex(action)) == backIndex) {
			if (inMatchSubs) {
				hidden = false;
				showMatchScreen();
				inMatchSubs = false;
				return;
			}
			inMenu = true;
			needsRedraw = true;
			return;
		}
		int hover;
		// Hovering a slot highlights it on the field; hovering the back row clears the highlight.
		if ((hover = highlightIndex(action)) >= 0 && hover < backIndex) {
			highlightedPlayer = hover;
			needsRedraw = true;
		} else if (hover == backIndex) {
			highlightedPlayer = -1;
			needsRedraw = true;
		}
		if (index >= 0) {
			if (!awaitingSwap) {
				subtitle = texts[71][0] + " " + Tournament.getPlayerName(Tournament.myTeam.players[index]);
				if (inMatchSubs) {
					markPlayers(16);
				} else {
					markPlayers();
				}
				rowColors[index] |= 1;
				needsRedraw = true;
				awaitingSwap = true;
				swapFirst = index;
				return;
			}
			if (inMatchSubs) {
				markPlayers(16);
				short first = Tournament.myTeam.players[swapFirst];
				short second = Tournament.myTeam.players[index];
				String firstName = Tournament.getPlayerName(first);
				String secondName = Tournament.getPlayerName(second);
				boolean noSubsLeft = false;
				boolean substitution = false;
				if (index < 11 && swapFirst >= 11 || swapFirst < 11 && index >= 11) {
					if (substitutionsLeft > 0) {
						substitution = true;
					} else {
						noSubsLeft = true;
					}
				}
				int firstPosition = Tournament.getPosition(first);
				// Fit is the efficiency of a player's position in the role of the slot it moves
				// to; roles 64 and 96 count as 100. A value of 60 gives the warning texts[74] "
				// 60% " texts[75] with the player's name.
				byte firstRole = Tournament.formationRoles[tournament.formation][index];
				int firstFit = 100;
				if (firstRole != 64 && firstRole != 96) {
					firstFit = Tournament.roleEfficiency[firstPosition][firstRole];
				}
				int secondPosition = Tournament.getPosition(second);
				byte secondRole = Tournament.formationRoles[tournament.formation][swapFirst];
				int secondFit = 100;
				if (secondRole != 64 && secondRole != 96) {
					secondFit = Tournament.roleEfficiency[secondPosition][secondRole];
				}
				String warning = null;
				if (firstFit < 100) {
					warning = texts[74][0] + " " + firstFit + "% " + texts[75][0] + " (" + firstName + ")";
				}
				if (secondFit < 100) {
					warning = texts[74][0] + " " + secondFit + "% " + texts[75][0] + " (" + secondName + ")";
				}
				if (index < 11 && Tournament.isInjured(first) && firstPosition != 96) {
					warning = firstName + " " + texts[72][0];
				}
				if (index < 11 && Tournament.isSuspended(first) && firstPosition != 96) {
					warning = firstName + " " + texts[73][0];
				}
				String secondWarning = null;
				if (index < 11 && Tournament.isInjured(second) && firstPosition != 96) {
					secondWarning = secondName + " " + texts[72][0];
				}
				if (index < 11 && Tournament.isSuspended(second) && firstPosition != 96) {
					secondWarning = secondName + " " + texts[73][0];
				}
				boolean blocked = false;
				if ((Tournament.isSuspended(first) || Tournament.isSuspended(second)) && substitution) {
					blocked = true;
				}
				if (noSubsLeft) {
					showPopup(texts[167][0], 10040098);
				} else if (blocked) {
					if (Tournament.isSuspended(first)) {
						showPopup(firstName + " " + texts[239][0], 10040098);
					} else {
						showPopup(secondName + " " + texts[239][0], 10040098);
					}
				} else {
					if (substitution) {
						awaitingSwap = false;
						confirmSubstitution(swapFirst, index, scrollTop, selectedRow);
						return;
					}
					Tournament.myTeam.swapPlayers(swapFirst, index);
					if (warning != null) {
						showPopup(warning, 10040098);
					} else if (secondWarning != null) {
						showPopup(secondWarning, 10040098);
					}
				}
				// The lineup is rebuilt keeping the scroll position and cursor, with the moved
				// slot highlighted.
				awaitingSwap = false;
				swapFirst = -1;
				int keptScroll = scrollTop;
				int keptRow = selectedRow;
				showLineup(true);
				scrollTop = keptScroll;
				selectedRow = keptRow;
				highlightedPlayer = index;
				subtitle = substitutionsLeft + " " + texts[166][0];
				return;
			}
			subtitle = texts[70][0];
			markPlayers();
			// Outside a match every swap applies at once, and the injury and suspension warnings
			// do not depend on the target slot.
			short first = Tournament.myTeam.players[swapFirst];
			short second = Tournament.myTeam.players[index];
			String firstName = Tournament.getPlayerName(first);
			String secondName = Tournament.getPlayerName(second);
			int firstPosition = Tournament.getPosition(first);
			byte firstRole = Tournament.formationRoles[tournament.formation][index];
			int firstFit = 100;
			if (firstRole != 64 && firstRole != 96) {
				firstFit = Tournament.roleEfficiency[firstPosition][firstRole];
			}
			int secondPosition = Tournament.getPosition(second);
			byte secondRole = Tournament.formationRoles[tournament.formation][swapFirst];
			int secondFit = 100;
			if (secondRole != 64 && secondRole != 96) {
				secondFit = Tournament.roleEfficiency[secondPosition][secondRole];
			}
			String warning = null;
			if (firstFit < 100) {
				warning = texts[74][0] + " " + firstFit + "% " + texts[75][0] + " (" + firstName + ")";
			}
			if (secondFit < 100) {
				warning = texts[74][0] + " " + secondFit + "% " + texts[75][0] + " (" + secondName + ")";
			}
			if (Tournament.isInjured(first) && firstPosition != 96) {
				warning = firstName + " " + texts[72][0];
			}
			if (Tournament.isSuspended(first) && firstPosition != 96) {
				warning = firstName + " " + texts[73][0];
			}
			String secondWarning = null;
			if (Tournament.isInjured(second) && firstPosition != 96) {
				secondWarning = secondName + " " + texts[72][0];
			}
			if (Tournament.isSuspended(second) && firstPosition != 96) {
				secondWarning = secondName + " " + texts[73][0];
			}
			Tournament.myTeam.swapPlayers(swapFirst, index);
			if (warning != null) {
				showPopup(warning, 10040098);
			} else if (secondWarning != null) {
				showPopup(secondWarning, 10040098);
			}
			awaitingSwap = false;
			swapFirst = -1;
			int keptScroll = scrollTop;
			int keptRow = selectedRow;
			showLineup(false);
			scrollTop = keptScroll;
			selectedRow = keptRow;
			highlightedPlayer = index;
		}
	}

	/**
	 * Stores the swap and list position for screen 39 and asks to confirm.
	 */
	private final void confirmSubstitution(int from, int to, int scroll, int row) {
		pendingSwapFrom = from;
		pendingSwapTo = to;
		savedScrollTop = scroll;
		savedSelectedRow = row;
		selectFont(mediumFont);
		showConfirm(texts[83][0], texts[208][0], texts[3][0], texts[2][0],
				wrap(texts[209][0] + " " + Tournament.getPlayerName(Tournament.myTeam.players[from]) + " " + texts[209][1] + " "
						+ Tournament.getPlayerName(Tournament.myTeam.players[to]) + "?", screenWidth - 8));
		bodyFont = mediumFont;
		screen = 39;
	}

	// Returns true when saving failed.
	private final boolean saveGame() {
		// Writes Tournament's state to the save store behind the busy box.
		setBusy(true);
		boolean failed = saveRecord(1, tournament.saveState());
		setBusy(false);
		return failed;
	}

	/**
	 * Asks to overwrite the existing save on screen 74, remembering whether to return to the main
	 * menu.
	 */
	private final void showOverwriteConfirm(boolean toMainMenu) {
		selectFont(normalFont);
		String[] lines = wrap(texts[76][1], screenWidth - 8);
		showTextWithKeys(texts[77][0], null, texts[3][0], texts[2][0], lines);
		screen = 74;
		inMenu = false;
		returnToMainMenu = toMainMenu;
	}

	/**
	 * Save-and-quit prompt on screen 21.
	 */
	private final void showSaveToMainMenu() {
		selectFont(normalFont);
		String[] lines = wrap(texts[76][0], screenWidth - 8);
		showTextWithKeys(texts[77][0], null, texts[3][0], texts[2][0], lines);
		screen = 21;
		inMenu = false;
	}

	/**
	 * Save prompt from the club menu on screen 44.
	 */
	private final void showSaveGame() {
		selectFont(normalFont);
		String[] lines = wrap(texts[266][0], screenWidth - 8);
		showConfirm(texts[265][0], null, texts[3][0], texts[2][0], lines);
		screen = 44;
		inMenu = false;
	}

	/**
	 * Shows the fixture and names the unavailable players among the first 11. The array is sized
	 * by countUnavailable(11), so that count has to match the suspended-or-injured test in the
	 * loop.
	 */
	private final void showMatchPreview() {
		int unavailable = tournament.countUnavailable(11);
		String[] paragraphs = new String[2 + unavailable];
		paragraphs[0] = tournament.matchTeams[0].name + " " + texts[79][0] + " " + tournament.matchTeams[1].name;
		if (unavailable > 0) {
			paragraphs[1] = texts[211][0] + ":";
			int n = 2;
			for (int i = 0; i < 11; i++) {
				if (Tournament.isSuspended(Tournament.myTeam.players[i]) || Tournament.isInjured(Tournament.myTeam.players[i])) {
					paragraphs[n] = Tournament.getPlayerName(Tournament.myTeam.players[i]);
					n++;
				}
			}
		} else {
			paragraphs[1] = "";
		}
		selectFont(mediumFont);
		String[] lines = wrapLines(paragraphs, screenWidth - 8);
		showTextWithKeys(texts[80][0], texts[81][0], texts[3][0], texts[2][0], lines);
		screen = 9;
		bodyFont = mediumFont;
		inMenu = false;
		selectionActive = false;
	}

	/**
	 * Returns from the substitutes' list to the running match with its two soft keys.
	 */
	private final void showMatchScreen() {
		screen = 22;
		String[] empty = new String[0];
		showConfirm("", "", texts[82][0], texts[83][0], empty, false);
		needsRedraw = true;
	}

	/**
	 * Prepares a match: the match background, the scoreboard as menuImage with the club header
	 * kept in savedMenuImage, the next league round unless in preseason, and a length of 90 plus
	 * nextRandom() % 4 minutes. Tournament gets this canvas so it can post events through
	 * addMatchEvent, and three substitutions are allowed.
	 */
	private final void startMatch() {
		hidden = false;
		String[] empty = new String[0];
		setBusy(true);
		backdrop = null;
		System.gc();
		backdrop = loadImage("/bg3.png");
		savedMenuImage = menuImage;
		menuImage = loadImage("/marcador.png");
		screen = 22;
		if (!tournament.preseason) {
			tournament.buildNextRound();
		}
		tournament.initMatch();
		tournament.canvas = this;
		matchMinute = 0;
		matchClock = "" + twoDigits(matchMinute);
		eventLog = new String[0];
		matchLength = 90 + Tournament.nextRandom() % 4;
		homeScore = 0;
		awayScore = 0;
		pendingMessage = null;
		showConfirm("", "", texts[82][0], texts[83][0], empty, false);
		setBusy(false);
		substitutionsLeft = 3;
	}

	/**
	 * Pads 0 to 9 with a leading zero.
	 */
	private final String twoDigits(int value) {
		if (value < 10) {
			return "0" + value;
		}
		return "" + value;
	}

	/**
	 * Puts an event at the front of the log. With both text and message the time shows second 05
	 * and the message then waits 6 match steps with only the left soft key shown; with text alone
	 * the second is eventSecond + 2 + nextRandom() % 2, and a queued sound plays.
	 */
	public final void addMatchEvent(String text, String message) {
		String[] empty = new String[0];
		int size;
		if ((size = eventLog.length + 1) > 10) {
			size = 10;
		}
		String[] log = new String[size];
		// Copying length - 1 entries drops the oldest once the log holds 10.
		System.arraycopy(eventLog, 0, log, 1, log.length - 1);
		if (message != null && text != null) {
			eventSecond = 5;
			log[0] = "" + twoDigits(matchMinute) + ":" + twoDigits(eventSecond) + " - " + text;
		} else {
			log[0] = "" + twoDigits(matchMinute) + ":" + twoDigits(eventSecond + 2 + Tournament.nextRandom() % 2) + " - " + text;
		}
		eventLog = log;
		pendingMessage = message;
		if (message != null) {
			showConfirm("", "", texts[82][0], null, empty, false);
			messageDelay = 6;
			return;
		}
		messageDelay = 0;
		if (pendingSound > -1) {
			playMusic(pendingSound, 1);
			pendingSound = -1;
		}
	}

	/**
	 * Advances the match on idle ticks, at most one step per 333 ms, so 90 minutes take at least
	 * about 30 seconds. A step either plays a minute or counts down a waiting message, which is
	 * then logged with the score updated. After the last minute the result is applied and the end
	 * menu opens under the result popup.
	 */
	private final void handleMatch(int action) {
		String[] empty = new String[0];
		if (action == 1 && matchMinute < matchLength) {
			// The first tick after the canvas was hidden opens the lineup instead, pausing the
			// match.
			if (hidden) {
				showLineup(true);
				showPopup(texts[270][0], 6728294);
				hidden = false;
				return;
			}
			if (nextEventTime > frameStart) {
				return;
			}
			// Music 6 plays at minute 45 and two minutes before the end.
			if (matchMinute == 45) {
				playMusic(6, 1);
			}
			if (matchMinute == matchLength - 2) {
				playMusic(6, 1);
			}
			if (pendingMessage == null) {
				matchMinute++;
				String event;
				// When the minute's event leaves a player unavailable, the lineup opens with the
				// event as a popup.
				if ((event = tournament.playCurrentMatch(true)) != null && tournament.playerUnavailable) {
					showLineup(true);
					showPopup(event, 6728294);
				}
			} else {
				messageDelay--;
				if (messageDelay <= 0) {
					showConfirm("", "", texts[82][0], texts[83][0], empty, false);
					addMatchEvent(pendingMessage, null);
					homeScore = tournament.matchTeams[0].score;
					awayScore = tournament.matchTeams[1].score;
					matchMinute++;
					if (matchMinute >= matchLength) {
						matchMinute = matchLength;
					}
				}
			}
			nextEventTime = frameStart + 333L;
			matchClock = "" + twoDigits(matchMinute) + ":00";
			needsRedraw = true;
			return;
		}
		if (matchMinute >= matchLength) {
			homeScore = tournament.matchTeams[0].score;
			awayScore = tournament.matchTeams[1].score;
			matchClock = "" + twoDigits(matchLength) + ":" + twoDigits(Tournament.nextRandom() % 60);
			tournament.applyMatchResults();
			showMatchEnd();
			showPopup(tournament.resultText, 6728294);
			return;
		}
		// The right soft key opens substitutions unless a message is waiting; the left soft key
		// plays out the rest without showing events.
		if (action == 3) {
			if (messageDelay <= 0) {
				showLineup(true);
			}
		} else if (action == 4) {
			while (matchMinute < matchLength) {
				tournament.playCurrentMatch(false);
				matchMinute++;
			}
			homeScore = tournament.matchTeams[0].score;
			awayScore = tournament.matchTeams[1].score;
			matchClock = "" + twoDigits(matchLength) + ":" + twoDigits(Tournament.nextRandom() % 60);
			tournament.applyMatchResults();
			messageDelay = -1;
			pendingMessage = null;
			showMatchEnd();
			showPopup(tournament.resultText, 6728294);
		}
	}

	/**
	 * After-match menu: report, round results, cup results and continue, which is index 3 and also
	 * the back index.
	 */
	private final void showMatchEnd() {
		homeScore = tournament.matchTeams[0].score;
		awayScore = tournament.matchTeams[1].score;
		String[] items = {texts[212][0], texts[213][0], texts[214][0], texts[134][0]};
		backIndex = 3;
		selectFont(normalFont);
		showList("", "", items);
		bodyFont = normalFont;
		eventLog = new String[0];
		screen = 23;
	}

	/**
	 * Continuing either ends the turn and starts the next one, leading to the club menu or, when
	 * money is below 0, to dismissal; after the last round it leads to the season end when the
	 * target was met and to the season-over screen otherwise.
	 */
	private final void handleMatchEnd(int action) {
		int index;
		if ((index = selectIndex(action)) == 0) {
			showMatchReport();
			return;
		}
		if (index == 1) {
			if (!tournament.preseason) {
				showRoundResults();
				return;
			}
			showPopup(texts[297][4], 6728294);
			return;
		}
		if (index == 2) {
			if (tournament.cupTeams != null) {
				showCupResults();
				return;
			}
			showPopup(texts[215][0], 6728294);
			return;
		}
		if (index >= backIndex) {
			setBusy(true);
			savedMenuImage = null;
			if (tournament.roundNumber < tournament.lastRoundIndex) {
				tournament.endTurn();
				tournament.advanceTurn(true);
				System.gc();
				if (tournament.money < 0) {
					showFired();
				} else {
					loadBackgrounds();
					showClubMenu();
					System.gc();
					// Auto-save runs only on the path to the club menu.
					if (autoSave) {
						saveGame();
					}
				}
				setBusy(false);
				return;
			}
			loadBackgrounds();
			System.gc();
			setBusy(false);
			if (!tournament.metTarget()) {
				showSeasonOver();
				return;
			}
			showSeasonEnd();
			showPopup(texts[91][0] + " " + tournament.getLeaguePositionLabel() + texts[296][3], 6728294);
		}
	}

	/**
	 * One packed row per pair of teams in roundTeams, with both scores.
	 */
	private final void showRoundResults() {
		String[] headers = {texts[37][0], "", ""};
		String[] rows = new String[tournament.roundTeams.length / 2];
		int i;
		for (i = 0; i < rows.length; i++) {
			rows[i] = "|" + tournament.roundTeams[i * 2].name + " vs. " + tournament.roundTeams[i * 2 + 1].name + "|"
					+ tournament.roundGoals[i * 2] + "|" + tournament.roundGoals[i * 2 + 1] + "|";
		}
		listCount = i;
		String[][] table = new String[3][];
		table[0] = rows;
		showTable(texts[213][0], texts[123][0] + " " + (tournament.roundNumber + 1), table, headers);
		bodyFont = mediumFont;
		screen = 40;
	}

	/**
	 * Cup ties with scores; in a level tie the side whose cupWinners entry is 1 is marked with
	 * '*'.
	 */
	private final void showCupResults() {
		String[] headers = {texts[37][0], "", ""};
		String[] rows = new String[tournament.cupTeams.length / 2];
		int i;
		for (i = 0; i < rows.length; i++) {
			byte homeGoals = tournament.cupGoals[i * 2];
			byte awayGoals = tournament.cupGoals[i * 2 + 1];
			rows[i] = "|" + tournament.cupTeams[i * 2].name + " vs. " + tournament.cupTeams[i * 2 + 1].name;
			if (homeGoals != awayGoals) {
				rows[i] = rows[i] + "|" + homeGoals + "|" + awayGoals + "|";
			} else if (tournament.cupWinners[i * 2] == 1) {
				rows[i] = rows[i] + "|*" + homeGoals + "|" + awayGoals + "|";
			} else if (tournament.cupWinners[i * 2 + 1] == 1) {
				rows[i] = rows[i] + "|" + homeGoals + "|*" + awayGoals + "|";
			} else {
				rows[i] = rows[i] + "|" + homeGoals + "|" + awayGoals + "|";
			}
		}
		listCount = i;
		String[][] table = new String[3][];
		table[0] = rows;
		// Round name 1 when cupRound is odd and the draw is not two long, else 2.
		showTable(texts[214][0], tournament.getCupRoundName(tournament.cupRound % 2 != 0 && tournament.cupDraw.length != 2 ? 1 : 2), table, headers);
		bodyFont = mediumFont;
		screen = 41;
	}

	/**
	 * Report lines: result, home bonus, final place after the last round, and absent players with
	 * matches out. The bonus is (teams - place) * 35 / teams: 20 teams and 5th place give 15 * 35
	 * / 20 = 26.
	 */
	private final void showMatchReport() {
		int absentCount = tournament.absentPlayers.length;
		String[] paragraphs = new String[4 + absentCount];
		paragraphs[0] = "- " + tournament.resultText;
		tournament.resetCooldown();
		if (tournament.matchTeams[0] == Tournament.myTeam) {
			int teams = tournament.leagues[tournament.league].length;
			int bonus = (teams - tournament.getLeaguePosition()) * 35 / tournament.leagues[tournament.league].length;
			paragraphs[1] = "- " + texts[193][0] + " " + Tournament.formatMoney(bonus) + " " + texts[188][0];
		} else {
			paragraphs[1] = "";
		}
		if (tournament.roundNumber == tournament.lastRoundIndex) {
			paragraphs[2] = "- " + texts[91][0] + " " + tournament.getLeaguePositionLabel();
		} else {
			paragraphs[2] = "";
		}
		if (absentCount > 0) {
			paragraphs[3] = "- " + texts[216][0] + ":";
			int n = 4;
			int i = 0;
			while (i < tournament.absentPlayers.length) {
				int days;
				// One match or fewer uses the label texts[258], more uses texts[132].
				if ((days = Tournament.getMatchesOut(tournament.absentPlayers[i]) - 1) <= 1) {
					paragraphs[n] = Tournament.getPlayerName(tournament.absentPlayers[i]) + " (" + days + " " + texts[258][0] + ")";
				} else {
					paragraphs[n] = Tournament.getPlayerName(tournament.absentPlayers[i]) + " (" + days + " " + texts[132][0] + ")";
				}
				i++;
				n++;
			}
		} else {
			paragraphs[3] = "";
		}
		selectFont(mediumFont);
		String[] lines = wrapLines(paragraphs, screenWidth - 8);
		showText(texts[212][0], null, lines);
		listMode = 6;
		bodyFont = mediumFont;
		screen = 42;
	}

	/**
	 * Season-end menu on screen 25, with the final place in the subtitle.
	 */
	private final void showSeasonEnd() {
		String[] items = {texts[267][0] + " " + Tournament.myTeam.name, texts[268][0], texts[44][0] + " 1",
				texts[44][0] + " 2", texts[45][0], texts[43][0]};
		loadBackgrounds();
		showList(texts[94][0], texts[91][0] + " " + tournament.getLeaguePositionLabel(), items);
		selectionActive = false;
		screen = 25;
	}

	/**
	 * Frees and reloads the background and the header; cup weeks use the other background.
	 */
	public final void loadBackgrounds() {
		backdrop = null;
		menuImage = null;
		System.gc();
		if (Tournament.cupWeek) {
			backdrop = loadImage("/bg2.png");
		} else {
			backdrop = loadImage("/bg1.png");
		}
		menuImage = loadImage("/menu.png");
	}

	/**
	 * Money, loan (0 without one), income, wages and spending as text on screen 50.
	 */
	private final void showFinances() {
		String[] lines = wrapLines(new String[]{texts[293][2] + Tournament.formatMoney(tournament.money) + " " + texts[188][0],
				texts[293][3],
				texts[293][4] + Tournament.formatMoney(tournament.hasLoan ? tournament.loanAmount : 0) + " " + texts[188][0],
				texts[293][5] + Tournament.formatMoney(tournament.income) + " " + texts[188][0], texts[293][6],
				texts[293][7] + Tournament.formatMoney(tournament.getWages()) + " " + texts[188][0],
				texts[293][8] + Tournament.formatMoney(tournament.spending) + " " + texts[188][0]}, screenWidth - 8);
		screen = 50;
		showText(texts[293][0], texts[293][1], lines);
		bodyFont = smallFont;
		selectionActive = true;
	}

	/**
	 * Loan offer prompt on screen 51; any open popup is dropped.
	 */
	private final void showLoanOffer() {
		String[] lines = wrapLines(new String[]{texts[294][1] + Tournament.formatMoney(tournament.loanAmount) + texts[188][0]
				+ texts[294][2]}, screenWidth - 8);
		screen = 51;
		showTextWithKeys(texts[294][0], texts[294][3], texts[3][0], texts[2][0], lines);
		bodyFont = smallFont;
		inMenu = false;
		popupShown = false;
	}

	/**
	 * Repayment prompt on screen 52; any open popup is dropped.
	 */
	private final void showLoanRepay() {
		String[] lines = wrapLines(new String[]{texts[294][5]}, screenWidth - 8);
		screen = 52;
		showTextWithKeys(texts[294][0],
				texts[294][6] + Tournament.formatMoney(tournament.loanAmount) + " " + texts[188][0] + texts[294][7], texts[3][0],
				texts[2][0], lines);
		bodyFont = smallFont;
		inMenu = false;
		popupShown = false;
	}

	/**
	 * Sale offer for squad slot slot on screen 56, priced by computeSalePrice.
	 */
	private final void offerSale(short slot) {
		pendingSell = slot;
		short id = Tournament.myTeam.players[slot];
		selectFont(mediumFont);
		String suffix = "";
		if (texts[262].length > 2) {
			suffix = texts[262][2];
		}
		showTextWithKeys(texts[57][0], texts[205][0] + ": " + Tournament.formatMoney(tournament.money) + " " + texts[188][0],
				texts[3][0], texts[2][0],
				wrap(texts[262][0] + " " + Tournament.getPlayerName(id) + suffix + " " + texts[207][0] + " "
						+ Tournament.formatMoney(Tournament.computeSalePrice(id)) + " " + texts[188][0] + texts[262][1], screenWidth - 8));
		bodyFont = mediumFont;
		screen = 56;
		inMenu = false;
		popupShown = false;
	}

	/**
	 * Accepting moves the player to a team chosen by pickTeamWithRating(rating - 30), asked again
	 * until it is not the player's own, and adds Tournament.saleValue to money and income. A buyer
	 * in another league resets the player's goals and re-sorts the scorers.
	 */
	private final void handleSale(int action) {
		if (action == 1) {
			return;
		}
		if (action == 4) {
			showClubMenu();
			return;
		}
		if (action == 3) {
			short id = Tournament.myTeam.players[pendingSell];
			int rating = Tournament.getRating(id, -1);
			Squad buyer;
			for (buyer = Tournament.myTeam; buyer == Tournament.myTeam; buyer = tournament.pickTeamWithRating(rating - 30)) {}
			tournament.money += Tournament.saleValue;
			tournament.income += Tournament.saleValue;
			Tournament.myTeam.removePlayer(id);
			buyer.addPlayer(id);
			Tournament.myTeam.invalidateRating();
			showPopup(texts[66][0] + " " + Tournament.getPlayerName(id) + ". " + texts[67][0] + " " + buyer.name, 6728294);
			if (Tournament.myTeam.league != buyer.league) {
				Tournament.setGoals(id, 0);
				tournament.sortTopScorers();
			}
			returnToClub();
		}
	}

	/**
	 * Shows the board's target message, texts[295][boardTarget], so boardTarget is expected to be
	 * 1 to 4.
	 */
	private final void showBoardMessage() {
		selectFont(smallFont);
		String[] messages = {texts[295][1], texts[295][2], texts[295][3], texts[295][4]};
		selectFont(0);
		String[] lines = wrap(messages[tournament.boardTarget - 1], screenWidth - 8);
		screen = 53;
		showText(texts[295][0], null, lines);
		bodyFont = smallFont;
	}

	/**
	 * Season-over text on screen 54; any key leads to the main menu.
	 */
	private final void showSeasonOver() {
		String[] paragraphs = {texts[91][0] + " " + tournament.getLeaguePositionLabel(), texts[296][1]};
		selectFont(0);
		String[] lines = wrapLines(paragraphs, screenWidth - 8);
		screen = 54;
		showText(texts[296][0], null, lines);
		bodyFont = smallFont;
		inMenu = false;
		loadBackgrounds();
	}

	/**
	 * Dismissal text, also on screen 54.
	 */
	private final void showFired() {
		String[] paragraphs = {texts[296][2]};
		selectFont(0);
		String[] lines = wrapLines(paragraphs, screenWidth - 8);
		screen = 54;
		showText(texts[296][0], null, lines);
		bodyFont = smallFont;
		inMenu = false;
		loadBackgrounds();
	}

	/**
	 * Welcome text on screen 55; a key leads to the board message.
	 */
	private final void showWelcome() {
		String[] paragraphs = {texts[297][1] + Tournament.myTeam.name + texts[297][2]};
		selectFont(0);
		String[] lines = wrapLines(paragraphs, screenWidth - 8);
		screen = 55;
		showText(texts[297][0], null, lines);
		bodyFont = smallFont;
		inMenu = false;
	}

	/**
	 * Keeps the current content but switches to screen 57 with a single right label, where any key
	 * opens the club menu. A popup shown right after it returns 3 when closed, so closing it goes
	 * straight to the club menu.
	 */
	private final void returnToClub() {
		leftSoftKey = null;
		rightSoftKey = texts[92][0];
		screen = 57;
		inMenu = false;
	}

	/**
	 * Two transfer choices: browse by league or search.
	 */
	private final void showTransferMenu() {
		String[] items = {texts[298][2], texts[298][3]};
		selectionActive = true;
		screen = 70;
		showList(texts[298][0], texts[298][1], items);
		bodyFont = smallFont;
	}

	private final void handleTransferMenu(int action) {
		int index;
		if ((index = selectIndex(action)) == 0) {
			showTransferLeagues();
			return;
		}
		if (index == 1) {
			showPlayerSearch(0);
		}
	}

	/**
	 * Search filter list; row keeps the cursor on the filter just changed.
	 */
	private final void showPlayerSearch(int row) {
		String[] items = {texts[299][3] + (searchLeague == 6 ? texts[299][2] : texts[95 + searchLeague][0]),
				texts[299][4] + (searchPosition == 4 ? texts[299][2] : texts[110 + searchPosition][0]),
				texts[299][5] + Tournament.formatMoney(searchMaxPrice) + texts[188][0], texts[299][6]};
		selectionActive = true;
		screen = 71;
		showList(texts[299][0], texts[299][1], items);
		bodyFont = smallFont;
		selectedRow = row;
	}

	/**
	 * Each press cycles a filter: league through 0 to 6, position through 0 to 4, price up by 5
	 * and back to 50 once above the money; row 3 runs the search.
	 */
	private final void handleSearchOptions(int action) {
		int index = selectIndex(action);
		if (action == 1) {
			return;
		}
		switch (index) {
			case 0:
				searchLeague = (searchLeague + 1) % 7;
				break;
			case 1:
				searchPosition = (searchPosition + 1) % 5;
				break;
			case 2:
				searchMaxPrice += 5;
				if (searchMaxPrice > tournament.money) {
					searchMaxPrice = 50;
				}
				break;
			case 3:
				searchPlayers();
				break;
			default:
				break;
		}
		if (index >= 0 && index < 3) {
			showPlayerSearch(index);
		}
	}

	// League 6 and position 4 mean "any".
	private final void searchPlayers() {
		// Two passes over the other teams: the first counts matches, the second fills at most 95
		// rows and their ids. With no match a popup shows instead.
		int found = 0;
		setBusy(true);
		for (int league = 0; league < tournament.leagues.length; league++) {
			if (league == searchLeague || searchLeague == 6) {
				for (int teamIndex = 0; teamIndex < tournament.leagues[league].length; teamIndex++) {
					Squad team;
					if ((team = tournament.leagues[league][teamIndex]) != Tournament.myTeam) {
						for (int p = 0; p < team.playerCount(); p++) {
							short id = team.players[p];
							if ((Tournament.getPosition(id) == searchPosition || searchPosition == 4) && Tournament.getPrice(id) <= searchMaxPrice) {
								found++;
							}
						}
					}
				}
			}
		}
		if (found == 0) {
			setBusy(false);
			showPopup(texts[299][8], 10040098);
			return;
		}
		if (found >= 95) {
			found = 95;
		}
		String[] rows = new String[found];
		playerIds = new short[found + 2];
		int n = 0;
		for (int league = 0; league < tournament.leagues.length; league++) {
			if (league == searchLeague || searchLeague == 6) {
				for (int teamIndex = 0; teamIndex < tournament.leagues[league].length; teamIndex++) {
					Squad team;
					if ((team = tournament.leagues[league][teamIndex]) != Tournament.myTeam) {
						for (int p = 0; p < team.playerCount(); p++) {
							short id = team.players[p];
							if ((Tournament.getPosition(id) == searchPosition || searchPosition == 4) && Tournament.getPrice(id) <= searchMaxPrice
									&& n < found) {
								rows[n] = "|" + Tournament.getPlayerName(id) + "|" + Tournament.getPositionName(id) + "|"
										+ Tournament.getRating(id, -1) + "|" + Tournament.formatMoney(Tournament.getPrice(id)) + "|";
								playerIds[n] = id;
								n++;
							}
						}
					}
				}
			}
		}
		setBusy(false);
		backIndex = n;
		String[][] table = new String[4][];
		table[0] = rows;
		String[] headers = {texts[4][0], texts[33][0], texts[194][0], texts[190][0]};
		selectionActive = true;
		screen = 72;
		showTable(texts[56][0], texts[205][0] + ": " + Tournament.formatMoney(tournament.money) + texts[188][0], table, headers);
		bodyFont = smallFont;
	}

	/**
	 * Finds the team holding the chosen player and applies the same three checks as buying from a
	 * squad list before asking to confirm.
	 */
	private final void handleSearchResult(int action) {
		if (action == 1) {
			return;
		}
		int index;
		if ((index = selectIndex(action)) == backIndex) {
			showPlayerSearch(0);
			return;
		}
		if (index >= 0) {
			short id = playerIds[index];
			Squad seller = null;
			for (int league = 0; league < tournament.leagues.length; league++) {
				for (int teamIndex = 0; teamIndex < tournament.leagues[league].length; teamIndex++) {
					if (tournament.leagues[league][teamIndex].hasPlayer(id)) {
						selectedSquad = tournament.leagues[league][teamIndex];
						seller = selectedSquad;
						break;
					}
				}
			}
			int price = Tournament.getPrice(id);
			if (seller.playerCount() <= 16) {
				showPopup(texts[238][0], 10040098);
				selectionActive = true;
				return;
			}
			if (tournament.money < price) {
				showPopup(texts[191][0], 10040098);
				selectionActive = true;
				return;
			}
			int ownRating = Tournament.myTeam.rating();
			if (seller.rating() - ownRating > 7) {
				showPopup(texts[192][0], 10040098);
				selectionActive = true;
				return;
			}
			confirmSearchBuy(id);
		}
	}

	/**
	 * Same prompt as confirmBuy, on screen 73, whose left soft key runs the search again.
	 */
	private final void confirmSearchBuy(short id) {
		pendingBuy = id;
		selectFont(mediumFont);
		screen = 73;
		String suffix = "";
		if (texts[207].length > 1) {
			suffix = texts[207][1];
		}
		showTextWithKeys(texts[56][0], texts[205][0] + ": " + Tournament.formatMoney(tournament.money) + texts[188][0], texts[3][0],
				texts[2][0],
				wrap(texts[206][0] + " " + Tournament.getPlayerName(id) + " (" + selectedSquad.name + ") " + " " + texts[207][0] + " "
						+ Tournament.formatMoney(Tournament.getPrice(id)) + " " + texts[188][0] + suffix + texts[262][1], screenWidth - 8));
		bodyFont = mediumFont;
	}

	/**
	 * Confirmed buy with the same changes as on screen 38.
	 */
	private final void handleSearchBuy(int action) {
		if (action == 4) {
			searchPlayers();
			return;
		}
		if (action == 3) {
			short id = pendingBuy;
			Squad seller = selectedSquad;
			int price = Tournament.getPrice(id);
			seller.removePlayer(id);
			Tournament.myTeam.addPlayer(id);
			tournament.transfersLeft--;
			tournament.money -= price;
			tournament.spending += price;
			Tournament.myTeam.invalidateRating();
			returnToClub();
			showPopup(texts[63][0] + " " + Tournament.getPlayerName(id) + " " + texts[64][0] + " " + seller.name, 6728294);
		}
	}
}
