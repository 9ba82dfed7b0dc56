/*
 * Simulates seasons of a league-and-cup football competition around one managed team, with each
 * week's results, the table, top scorers, player absences, finances and a game calendar held in
 * this state. loadData fills static tables from byte streams. Players exist only as indices into
 * shared static arrays, and the absence lists pack a player index and a match count into one int.
 * startSeason builds the cup draw and a double round-robin fixture list. Each week, advanceTurn
 * picks the managed team's match, buildNextRound resolves every other tie, initMatch and repeated
 * playCurrentMatch play the managed match minute by minute, applyMatchResults records it, and
 * endTurn advances the calendar. saveState and loadState write and read the same fields in the
 * same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Holds both per-game state (instance fields) and data shared by every instance (static fields
 * such as player records, absence lists and myTeam), so a second instance works on the same
 * players and managed team.
 */
public final class Tournament {

	/**
	 * leagues[g] holds the teams of league g. sortLeague replaces the managed league's array with
	 * a sorted copy, so the order of leagues[league] is the table order as of the last sort.
	 */
	public Squad leagues[][];
	/**
	 * Player indices of the 40 leading scorers, -1 in empty slots, kept in descending goal order
	 * by sortTopScorers so slot 39 is always the weakest entry.
	 */
	public short topScorers[];
	public int league;
	public boolean inCup;
	public boolean otherCupRound;
	/**
	 * Teams sit in pairs at even and odd indices. A decisive round halves the array. A first-leg
	 * round keeps its length but swaps each pair. A length of 1 means only the winner is left.
	 */
	public Squad[] cupDraw;	// list of pairings per match
	/**
	 * fixtures[r] lists the league's teams for round r in pairs, the first team of each pair at
	 * the even index. startSeason builds 2 * (teams - 1) rounds.
	 */
	private Squad[][] fixtures;
	public int roundNumber;
	public int turnCount;
	/**
	 * Static because formatCalendar reads it. Set by endTurn for the turns in which the managed
	 * team plays a cup tie, and such a turn does not advance roundNumber.
	 */
	public static boolean cupWeek;
	/**
	 * Copy of cupWeek from before the latest endTurn. formatCalendar uses it to move the shown
	 * date three days on and to pick the other weekday label.
	 */
	private static boolean lastWeekCup;
	public int lastRoundIndex;	// index of the last league round
	/**
	 * The team the player manages. It is static, so the static helpers and every instance compare
	 * against the same team.
	 */
	public static Squad myTeam;
	public String statusText;
	public Squad[] matchTeams;
	public Squad[] roundFixtures;
	public boolean preseason;
	public int friendliesPlayed;
	/**
	 * Four rows of {league index, team index in that league} for the preseason friendlies, indexed
	 * by friendliesPlayed.
	 */
	public int[][] friendlyOpponents;
	public boolean hasLoan;

	public int loanRoll;
	public int loanAmount;
	public int income;
	public int spending;
	/**
	 * Derived by updateBoardTarget from startPosition and checked by metTarget against the current
	 * 0-based table position.
	 */
	public int boardTarget; // 1 = top, 2 = high, 3 = middle, 4 = low
	public int startPosition;

	public int transfersLeft;

	private static Random rng = null;
	public Squad[] cupTeams;
	/**
	 * cupGoals and cupWinners line up index by index with cupTeams, a copy of the draw as it stood
	 * before the latest cup round. In cupWinners, 1 marks the side that won its pair and 0 every
	 * other side, including both sides of a drawn first leg.
	 */
	public byte cupGoals[];
	public byte cupWinners[];
	/**
	 * roundTeams copies the latest league round's pairings, and roundGoals holds each team's score
	 * at the same index.
	 */
	public Squad[] roundTeams;
	public byte roundGoals[];
	/**
	 * All player names stored back to back. A name is found through its offset in stringOffsets
	 * and its length byte in playerData.
	 */
	private static byte[] stringPool;
	private static short[] stringOffsets;
	/**
	 * Three bytes per player: name length, position type (0..3, used to index weightTable and
	 * ratingTable) and quality (kept in 1..99 by setQuality).
	 */
	private static byte[] playerData;
	/**
	 * Goals per player. Being bytes, counts wrap past 127.
	 */
	private static byte[] playerGoals;

	/** Per-type weighting percentages. */
	public static final int[][] weightTable =
	{
		{ 10,	10,	20,	60	},
		{ 10,	20,	20,	50	},
		{ 20,	45,	25,	10	},
		{ 30,	20,	45,	 5	}
	};

	/**
	 * Each holds 30 packed entries: the player index in the low 16 bits and the matches still to
	 * miss in the high bits. -1 marks a free slot, and its low half reads as -1 as a short and as
	 * 65535 unsigned.
	 */
	private static int[] suspensions = null;
	private static int[] injuries = null;
	/**
	 * Last price produced by computeSalePrice.
	 */
	public static int saleValue;
	/**
	 * The static tables below are read by loadData from the constant stream, in the same order as
	 * the fields are declared.
	 */
	public static int[] leagueSizes = null;
	public static int[][] winMatrix = null;
	public static int[][] roleEfficiency = null;
	public static int[] ratingTable = null;
	public static int[][] trainingEffects = null;
	public static byte[][] formationPositions = null;
	public static byte[][] formationRoles = null;
	public int cooldown;
	public int formation;
	public int tactic;
	public int pressure;
	public int money;
	private static String[][] texts;
	public GameCanvas canvas;
	public boolean playerUnavailable;

	/**
	 * pairIndex is set by buildNextRound to the even slot of the managed team's pair in
	 * roundFixtures, and applyMatchResults writes that pair's goals there.
	 */
	private int pairIndex;	// index of the player's match in the league round
	/**
	 * Index of the managed team's pair in the cup draw that buildNextRound read, used by
	 * applyMatchResults to fill cupGoals and cupWinners.
	 */
	private int waitingIndex;
	/**
	 * Slot of the new draw that buildNextRound left for the managed tie. applyMatchResults writes
	 * the tie's winner there.
	 */
	private int pendingIndex = 0;
	public int cupRound = 0;
	private Squad firstTeam;
	private Squad secondTeam;
	/**
	 * Winning chance of the first team, computed once per match in initMatch and passed to every
	 * playMinute call.
	 */
	private int firstTeamChance;
	/**
	 * Players of the managed team who were injured or suspended during the current match.
	 * initMatch clears it and addAbsentPlayer appends to it.
	 */
	public short[] absentPlayers;
	public String resultText;

	/**
	 * February is fixed at 28. getWeekday adds the leap day itself, while formatCalendar uses
	 * these lengths unchanged.
	 */
	public final static int[] DAYS_IN_MONTH =
	{
		31, 28, 31, 30,
		31, 30, 31, 31,
		30, 31, 30, 31
	};

	/**
	 * Raised by each startSeason and saved and restored with the game state.
	 */
	public static int seasonCount = 0;


	public static final int getGoals(int index)
	{
		// Indexes must be below the total player count that loadData used to size playerGoals.
		return playerGoals[index];
	}

	public static final void setGoals(int index, int value)
	{
		playerGoals[index] = (byte)value;
	}

	public static final String getPlayerName(int index)
	{
		// For example, if players 0 and 1 have name lengths 5 and 7, stringOffsets gives player 2
		// the start 12. The bytes are decoded with the platform's default charset.
		byte len = playerData[index * 3];
		short offset = stringOffsets[index];
		return new String(stringPool, offset, len);
	}

	public static final int getPosition(int index)
	{
		// Position type, read from the second byte of the player's record.
		return playerData[index * 3 + 1];
	}

	public static final String getPositionName(int index)
	{
		// Position names are in texts rows 110 to 113, one row per position type.
		return texts[ 110 + getPosition(index)][0];
	}

	public static final int getStat(int player, int stat)
	{
		byte type = playerData[player * 3 + 1];
		// Quality scaled by the player type's percentage for the stat, rounded down. For example,
		// quality 80, type 2 and stat 1 give 80 * 45 / 100 = 36.
		return (playerData[player * 3 + 2] * weightTable[type][stat]) / 100;
	}

	/**
	 * Unlike isListed, this reads both arrays without a null check, so both must already exist
	 * (clearAllAbsences, addSuspension, addInjury and loadState create them).
	 */
	public static final int getMatchesOut(int player)
	{
		for (int i = 0; i < suspensions.length; i++)
		{
			// The low half is compared as a signed short, so only player indices below 32768 can
			// match. Free slots read as -1 and never match a real index.
			if ((short)(suspensions[i] & 0xffff) == player)
			{
				// Masking off the low half and shifting right by 16 gives the count. For example,
				// (3 << 16) | 42 gives 3 for player 42.
				return ((suspensions[i] & ~0xffff) >> 16);
			}
		}
		// The suspension list is searched first, so for a player on both lists the suspension
		// count is the one returned.
		for (int i = 0; i < injuries.length; i++)
		{
			if ((short)(injuries[i] & 0xffff) == player)
			{
				return ((injuries[i] & ~0xffff) >> 16);
			}
		}
		return 0;
	}

	public static final boolean isSuspended(int player)
	{
		return isListed(suspensions, player);
	}

	public static final boolean isInjured(int player)
	{
		return isListed(injuries, player);
	}

	/**
	 * Only the first slot naming the player is checked. It decides the result even if a later slot
	 * holds the same player, and a count of 0 reports the player as available.
	 */
	private static final boolean isListed(int[] absences, int player)
	{
		if (absences == null)
		{
			return (false);
		}
		for (int i = 0; i < absences.length; i++)
		{
			if ((short)(absences[i] & 0xffff) == player)
			{
				// A count of zero or less means the absence has run out even though the slot still
				// names the player.
				if (((absences[i] & ~0xffff) >> 16) > 0)
				{
					return (true);
				}
				else
				{
					return (false);
				}
			}
		}
		return (false);
	}

	/**
	 * Counts the managed team's slots 0..limit-1, skipping empty (-1) slots, whose players are
	 * suspended or injured. limit must not exceed the length of the players array.
	 */
	public final int countUnavailable(int limit)
	{
		int count = 0;
		for (int i = 0; i < limit; i++)
		{
			if (myTeam.players[i] == -1)
			{
				continue;
			}
			if (isSuspended(myTeam.players[i]) || isInjured(myTeam.players[i]))
			{
				count++;
			}
		}
		return (count);
	}

	/**
	 * Creates the 30-slot list on first use, then records the suspension in the first free slot.
	 */
	public static final void addSuspension(int player, int duration)
	{
		if (suspensions == null)
		{
			suspensions = new int[30];
		}
		addAbsence(suspensions, player, duration);
	}

	public static final void addInjury(int player, int duration)
	{
		if (injuries == null)
		{
			injuries = new int[30];
		}
		addAbsence(injuries, player, duration);
	}

	/**
	 * Fills the first slot whose low half reads as -1. If there is no such slot the absence is not
	 * recorded, and a player who is already listed gets a second slot.
	 */
	private static final void addAbsence(int[] absences, int player, int duration)
	{
		for (int i = 0; i < absences.length; i++)
		{
			if ((short)(absences[i] & 0xffff) == -1)
			{
				// For example, duration 3 for player 42 gives 0x0003002A. The player index must be
				// non-negative and below 65536 so it stays out of the count bits.
				absences[i] = (duration << 16) | player;
				break;
			}
		}
	}

	/**
	 * Called once per turn from endTurn. Each used slot loses one match and is freed when its
	 * count reaches zero. For example, a count of 1 becomes 0 and the slot is set to -1.
	 */
	private static final void tickAbsences(int[] absences)
	{
		if (absences == null)
		{
			return;
		}
		for (int i = 0; i < absences.length; i++)
		{
			int player;
			// 65535 is the low half of -1, so free slots are left untouched.
			if ((player = absences[i] & 0xffff) != 65535)
			{
				// reduce the matches left
				int matches = (absences[i] & ~0xffff) >> 16;
				if (--matches <= 0)
				{
					absences[i] = -1; // expired
				}
				else
				{
					absences[i] = (matches << 16) | player;
				}
			}
		}
	}

	/**
	 * Marks all slots as free. A null list is left as it is.
	 */
	private static final void clearAbsences(int[] absences)
	{
		if (absences == null)
		{
			return;
		}
		for (int i = 0; i < absences.length; i++)
		{
			absences[i] = -1;
		}
	}

	/**
	 * Creates any missing list, then frees every slot in both. startSeason calls it so that no
	 * absence carries into a new season.
	 */
	private static final void clearAllAbsences()
	{
		if (suspensions == null)
		{
			suspensions = new int[30];
		}
		clearAbsences(suspensions);
		if (injuries == null)
		{
			injuries = new int[30];
		}
		clearAbsences(injuries);
	}

	/**
	 * A player on both lists is reported with the suspension code (4) rather than the injury code
	 * (2). 0 means neither.
	 */
	public static final byte getStatus(int player)
	{
		if (isSuspended(player))
		{
			return (byte)4;
		}
		if (isInjured(player))
		{
			return (byte)2;
		}
		return (byte)0;
	}

	/**
	 * Turns a training value into whole quality points: each full 100 of value times the type's
	 * weight adds one point, and the remainder adds one more point with a probability of about
	 * (remainder + 1) / 100.
	 */
	public static final void applyTraining(int player, int stat, int value)
	{
		byte type = playerData[player * 3 + 1];
		int scaled = (value * weightTable[type][stat]);
		byte adjust;
		// For example, value 3 with weight 45 gives 135: one certain point, with 35 left for the
		// random check.
		for (adjust = 0; scaled >= 100; scaled -= 100)
		{
			adjust++;
		}
		// nextRandom() % 100 is 0..99, so a remainder of 35 passes on 36 of the 100 possible
		// rolls.
		if (scaled >= (nextRandom() % 100))
		{
			adjust++;
		}
		setQuality(player, (byte)(getQuality(player) + adjust));
	}

	public static final int getQuality(int index)
	{
		return (playerData[index * 3 + 2]);
	}

	/**
	 * Clamps to 1..99 before storing, so training and fatigue can never push quality outside that
	 * range.
	 */
	public static final void setQuality(int index, byte value)
	{
		if (value > 99)
		{
			value = 99;
		}
		if (value < 1)
		{
			value = 1;
		}
		playerData[index * 3 + 2] = value;
	}

	/**
	 * Rescales quality to a 1..99 rating. For example, quality 76 gives 80, and quality 95 or more
	 * gives 100 or more, which is capped at 99.
	 */
	public static final int getRating(int index, int flag)
	{
		int result = ((playerData[index * 3 + 2] * 100) / 95);
		if (result < 1)
		{
			result = 1;
		}
		if (result > 99)
		{
			result = 99;
		}
		return result;
	}

	/**
	 * Twice the rating with a minimum of 1, so a rating of 80 gives a price of 160.
	 */
	public static final int getPrice(int index)
	{
		int total = getRating(index, -1) * 2;
		if (total > 1)
		{
			return total;
		}
		return 1;
	}

	/**
	 * Adds a random offset of up to about 20 percent of the price, stores the result in saleValue
	 * and returns it. The result is never below 1.
	 */
	public static final int computeSalePrice(int index)
	{
		int multiplier;
		// The difference of two draws modulo 256 lies in -255..255. For example, price 160 and
		// offset 128 give 160 + 128 * 160 * 20 / 25600 = 176.
		int damage = ((multiplier = getPrice(index)) + (((nextRandom() - nextRandom()) % 256) * multiplier * 20) / 25600);
		saleValue = damage > 1 ? damage : 1;
		return saleValue;
	}

	/**
	 * Treats raw as a count of fifths. The whole part is raw / 5, and below 9 a single decimal
	 * digit (raw % 5) * 2 is appended. For example, 7 gives "1.4" and 50 gives "10".
	 */
	public static final String formatMoney(int raw)
	{
		int major = (raw % 5) * 2;
		String result = new StringBuffer().append("").append((raw / 5)).toString();
		if ((raw / 5) < 9)
		{
			result = new StringBuffer().append(result).append(".").append(major).toString();
		}
		return result;
	}

	/**
	 * Positions are 0-based and getLeaguePosition re-sorts the table. Target 1 needs a top-three
	 * place, 2 a top-ten place, 3 the upper half (pos < 10 with 20 teams) and 4 any place above
	 * the bottom four. Any other target value counts as a failure.
	 */
	public final boolean metTarget()
	{
		int pos = getLeaguePosition();
		switch (boardTarget)
		{
			case 1:
			{
				return (pos < 3);
			}
			case 2:
			{
				return (pos < 10);
			}
			case 3:
			{
				return (pos < (leagues[league].length / 2));
			}
			case 4:
			{
				return (pos < (leagues[league].length - 4));
			}
		}
		return (false);
	}

	public final void resetCounters()
	{
		pressure = 0;
		formation = 0;
		tactic = 0;
		money = 0;
	}

	public final void resetCooldown()
	{
		cooldown = 10;
	}

	/**
	 * Maps the season's starting position onto a 0..19 scale and sets the target band from it. For
	 * example, position 5 of 20 gives 100 / 20 = 5, which is target 2, and position 11 of 12 gives
	 * 220 / 12 = 18, which is target 4.
	 */
	public final void updateBoardTarget()
	{
		resetCooldown();
		// The position is 0-based and below the league size, so the ratio stays in 0..19.
		int ratio = 20 * startPosition / leagues[league].length; // 0..19
		if (ratio < 3)
		{
			boardTarget = 1;
		}
		else
		{
			if (ratio < 10)
			{
				boardTarget = 2;
			}
			else
			{
				if (ratio < 16)
				{
					boardTarget = 3;
				}
				else
				{
					boardTarget = 4;
				}
			}
		}
	}

	/**
	 * Clears the turn's income and spending. With a loan running, loanAmount is added to money
	 * each turn. Without one, a new offer is rolled. Wages are deducted in both cases.
	 */
	public final void updateFinances()
	{
		resetCooldown();
		income = 0;
		spending = 0;
		if (hasLoan)
		{
			money += loanAmount;
		}
		else
		{
			// The offer grows with team rating. For example, rating 59 with random parts 2 and 1
			// gives loanRoll = 2 + 3 = 5 and loanAmount = 4 + 10 + 1 = 15.
			loanRoll = (nextRandom() % 4) + ((myTeam.rating() - 35) / 8);
			loanAmount = (4 + loanRoll * 2) + (nextRandom() % 3);
		}
		// Wages are rating / 10, taken every time finances update.
		money -= getWages();
	}

	/**
	 * texts is static, so the text table passed to the latest instance is the one every instance
	 * uses.
	 */
	public Tournament(String[][] textsInput)
	{
		texts = textsInput;
		leagues = null;
		fixtures = null;
		roundNumber = 0;
		lastRoundIndex = 0;
		myTeam = null;
		statusText = null;
		matchTeams = null;
		roundFixtures = null;
		league = 0;
		topScorers = new short[40];
		hasLoan = false;
		resetCounters();
	}
	/**
	 * Must run before startSeason or loadState, because they rely on leagues and the player arrays
	 * it builds. Earlier references are dropped and collection is requested before the new arrays
	 * are allocated.
	 */
	public final void loadData(byte[] constantData, byte[] nameData, byte[] playerData, byte[] teamData)
	{
		stringPool = null;
		Tournament.playerData = null;
		leagues = null;
		// System.gc is only a request to the runtime, so the old arrays may still be in memory
		// when the new ones are allocated.
		System.gc();
		ByteArrayInputStream bais = new ByteArrayInputStream(constantData);
		DataInputStream dis = new DataInputStream(bais);
		// The constant stream is read in order: 6 league sizes, two 4x4 tables, 4 ratings, 13x5
		// training effects, 6x22 positions and 6x30 roles, 419 bytes in all. If the stream is
		// shorter, reading stops silently and the remaining entries keep their defaults.
		try
		{
			int x, y;
			leagueSizes = new int[6];
			for (x = 0; x < 6; x++)
			{
				leagueSizes[x] = dis.readByte();
			}
			winMatrix = new int[4][];
			for (x = 0; x < 4; x++)
			{
				winMatrix[x] = new int[4];
				for (y = 0; y < 4; y++)
				{
					winMatrix[x][y] = dis.readByte();
				}
			}
			roleEfficiency = new int[4][];
			for (x = 0; x < 4; x++)
			{
				roleEfficiency[x] = new int[4];
				for (y = 0; y < 4; y++)
				{
					roleEfficiency[x][y] = dis.readByte();
				}
			}
			ratingTable = new int[4];
			for (x = 0; x < 4; x++)
			{
				ratingTable[x] = dis.readByte();
			}
			trainingEffects = new int[13][];
			for (x = 0; x < 13; x++)
			{
				trainingEffects[x] = new int[5];
				for (y = 0; y < 5; y++)
				{
					trainingEffects[x][y] = dis.readByte();
				}
			}
			formationPositions = new byte[6][];
			for (x = 0; x < 6; x++)
			{
				formationPositions[x] = new byte[22];
				for (y = 0; y < 22; y++)
				{
					formationPositions[x][y] = dis.readByte();
				}
			}
			formationRoles = new byte[6][];
			for (x = 0; x < 6; x++)
			{
				formationRoles[x] = new byte[30];
				for (y = 0; y < 30; y++)
				{
					formationRoles[x][y] = dis.readByte();
				}
			}
		}
		catch (IOException e)
		{
		}
		// Each league gets an array of its declared size. placed[g] counts how many teams have
		// gone into league g so far.
		leagues = new Squad[leagueSizes.length][];
		int[] placed = new int[leagueSizes.length];
		for (int i = 0; i < leagueSizes.length; i++)
		{
			leagues[i] = new Squad[leagueSizes[i]];
			placed[i] = 0;
		}
		int length = 0;
		int index = 0;
		stringPool = nameData;
		Tournament.playerData = playerData;
		ByteArrayInputStream bais2 = new ByteArrayInputStream(teamData);
		DataInputStream dis2 = new DataInputStream(bais2);
		try
		{
			// After a team count byte, each team record is: name length, name bytes, squad size,
			// league, budget and six more bytes. All are unsigned. A league index of 6 or more, or
			// more teams than a league's declared size, raises an uncaught index exception.
			int count = dis2.readUnsignedByte();
			for (int c = 0; c < count; c++)
			{
				byte[] nameBuf = new byte[dis2.readUnsignedByte()];
				dis2.readFully(nameBuf);
				String name = new String(nameBuf);
				int squadSize = dis2.readUnsignedByte();
				int group = dis2.readUnsignedByte();
				int budget = dis2.readUnsignedByte();
				Squad team = new Squad();
				team.setup(
						name,
						squadSize, length,
						budget,
						dis2.readUnsignedByte(),
						dis2.readUnsignedByte(),
						dis2.readUnsignedByte(),
						dis2.readUnsignedByte(),
						dis2.readUnsignedByte(),
						dis2.readUnsignedByte()
				);
				team.league = (byte)group;
				// The id is the team's position in the file. saveState writes it and findTeamById
				// looks it up, and as a byte it turns negative above 127.
				team.id = (byte)index;
				leagues[group][placed[group]] = team;
				placed[group]++;
				length += squadSize;
				index++;
			}
		}
		catch (IOException e)
		{
		}
		// Each offset is the running sum of the name lengths before it. Because the sum is a
		// short, the name pool must stay under 32768 bytes.
		stringOffsets = new short[length];
		short mark = 0;
		for (int i = 0; i < length; i++)
		{
			stringOffsets[i] = mark;
			mark = (short)(mark + (short)Tournament.playerData[i * 3]);
		}
		// Every player starts with zero goals. A new array is already zero-filled, so the loop
		// only states that explicitly.
		playerGoals = new byte[length];
		for (int i = 0; i < length; i++)
		{
			playerGoals[i] = (byte)0;
		}
		// Mode 1 orders each league by descending budget, which decides the initial league order
		// before any season starts.
		for (int i = 0; i < leagueSizes.length; i++)
		{
			sortTeams(leagues[i], -1, leagues[i].length - 1, 1);
		}
	}

	/**
	 * Swaps each position with a randomly chosen position in place.
	 */
	private final void shuffleTeams(Squad[] items)
	{
		for (int i = 0; i < items.length; i++)
		{
			int srci = nextRandom() % items.length;
			Squad temp = items[srci];
			items[srci] = items[i];
			items[i] = temp;
		}
	}
	private final void shufflePlayers(short[] items)
	{
		for (int i = 0; i < items.length; i++)
		{
			int srci = nextRandom() % items.length;
			short temp = items[srci];
			items[srci] = items[i];
			items[i] = temp;
		}
	}
	/**
	 * Resets the managed league's teams, builds the cup draw and fixtures, and clears per-season
	 * state.
	 */
	public final void startSeason()
	{
		int x;
		seasonCount++;
		cupRound = 0;
		for (int i = 0; i < leagues[league].length; i++)
		{
			leagues[league][i].reset();
		}
		inCup = true;
		// Cup entry depends on the managed team's current index in its league. The first four go
		// to a 16-team draw: the first 6 teams of the own league plus the first 2 of each of the
		// other 5 leagues (6 + 5 * 2 = 16).
		if (indexInLeague(myTeam) < 4)
		{
			cupDraw = new Squad[16];
			int i = 0;
			for (int g = 0; g < leagues.length; g++)
			{
				// The 6 matches the number of leagues read by loadData, so leagues[g] holds at
				// least as many teams as k reaches.
				for (int k = 0; k < 6; k++)
				{
					if (k == 2 && g != league)
					{
						break;
					}
					cupDraw[i] = leagues[g][k];
					i++;
				}
			}
		}
		else
		{
			// Otherwise the draw has 64 teams: the own league from index 4 upward, then index 4, 5
			// and so on from each other league in turn until all 64 slots are filled.
			int k = 64;
			cupDraw = new Squad[k];
			int i = 0;
			for (int n = 4; n < leagues[league].length; n++)
			{
				cupDraw[i] = leagues[league][n];
				i++;
			}
			// With 20 teams in the own league, 16 come from there and the other 48 from the other
			// leagues. Unless enough teams beyond index 3 exist, this loop never ends.
			for (int n = 4; i < k; n++)
			{
				for (int g = 0; g < 6; g++)
				{
					if (g == league)
					{
						continue;
					}
					if (n < leagues[g].length && i < k)
					{
						cupDraw[i] = leagues[g][n];
						i++;
					}
				}
			}
		}
		// Recorded before the league array is shuffled, so it is the position in the sorted order
		// left by the previous season or by loadData.
		startPosition = getLeaguePosition();
		shuffleTeams(cupDraw);
		// Shuffling the league randomises who meets whom in each round of the rotation below.
		shuffleTeams(leagues[league]);
		// round-robin schedule by rotation; the second half repeats each round with sides swapped
		{
			// Standard circle rotation. The first half of the teams plays the reversed second
			// half, one team stays fixed while the rest rotate one step per turn, and n teams give
			// n - 1 turns. An even team count is assumed.
			int turns = leagues[league].length - 1;
			Squad[] sources = new Squad[leagues[league].length / 2];
			for (int i = 0; i < leagues[league].length / 2; i++)
			{
				sources[i] = leagues[league][i];
			}
			Squad[] targets = new Squad[leagues[league].length / 2];
			// targets is filled from the end, so for teams A, B, C, D: sources = [A, B] and
			// targets = [D, C].
			for (int i = leagues[league].length / 2, t = targets.length - 1; i < leagues[league].length; i++, t--)
			{
				targets[t] = leagues[league][i];
			}
			fixtures = new Squad[(turns * 2)][];
			int baseindex = (leagues[league].length / 2 - 1);
			Squad dummy, head;
			Squad[] temp;
			int i = 0;
			short flip = 0;
			// Each turn, targets moves left and takes the last source, sources moves right behind
			// the fixed sources[0], and the team dropped from targets becomes sources[1]. With A,
			// B, C, D this gives A-C and D-B, then A-B and C-D, then A-D and B-C.
			while (i < turns)
			{
				dummy = targets[0];
				temp = new Squad[targets.length];
				System.arraycopy(targets, 1, temp, 0, targets.length - 1);
				targets = temp;
				targets[baseindex] = sources[baseindex];
				sources[baseindex] = null;
				head = sources[0];
				temp = new Squad[sources.length];
				System.arraycopy(sources, 0, temp, 1, sources.length - 1);
				temp[0] = head;
				sources = temp;
				temp[1] = dummy;
				fixtures[i] = new Squad[leagues[league].length];
				fixtures[i + turns] = new Squad[leagues[league].length];
				for (int w = 0; w < sources.length; w++)
				{
					// Home and away sides swap from one round to the next, and round i + turns
					// repeats round i with the sides reversed, so every pair meets once each way.
					if (flip == 0)
					{
						fixtures[i][(w * 2)] = sources[w];
						fixtures[i][(w * 2) + 1] = targets[w];
						fixtures[i + turns][(w * 2)] = targets[w];
						fixtures[i + turns][(w * 2) + 1] = sources[w];
					}
					else
					{
						fixtures[i][(w * 2)] = targets[w];
						fixtures[i][(w * 2) + 1] = sources[w];
						fixtures[i + turns][(w * 2)] = sources[w];
						fixtures[i + turns][(w * 2) + 1] = targets[w];
					}
				}
				if (flip == 0)
				{
					flip = 1;
				}
				else
				{
					flip = 0;
				}
				i++;
			}
			// Index of the last round. For example, 20 teams give 19 * 2 - 1 = 37.
			lastRoundIndex = turns * 2 - 1;
		}
		roundNumber = 0;
		cupWeek = false;
		otherCupRound = false;
		for (int i = 0; i < 40; i++)
		{
			topScorers[i] = -1;
		}
		updateBoardTarget();
		transfersLeft = 1;
		clearAllAbsences();
		cupTeams = null;
		cupGoals = null;
		cupWinners = null;
		roundTeams = null;
		roundGoals = null;
		friendliesPlayed = 0;
		preseason = true;
		// Draws four distinct friendly opponents, redrawing whenever the managed team or an
		// opponent already chosen comes up. At least five teams must exist in all, or the loop
		// never ends.
		friendlyOpponents = new int[4][2];
		for (int i = 0; i < 4; i++)
		{
			boolean restart;
			do
			{
				restart = false;
				friendlyOpponents[i][0] = nextRandom() % leagues.length; // league
				friendlyOpponents[i][1] = nextRandom() % leagues[friendlyOpponents[i][0]].length; // team
				if (myTeam == leagues[friendlyOpponents[i][0]][friendlyOpponents[i][1]])
				{
					restart = true;
				}
				for (int j = 0; j < i; j++)
				{
					if (friendlyOpponents[i][0] == friendlyOpponents[j][0] && friendlyOpponents[i][1] == friendlyOpponents[j][1])
					{
						restart = true;
					}
				}
			}
			while (restart);
		}
		// Clears 30 entries of GameCanvas.transferListed.
		for (x = 0; x < 30; x++)
		{
			GameCanvas.transferListed[x] = 0;
		}
	}
	/**
	 * Returns 0 when the team is not in the managed league, so such a team counts as first.
	 */
	private final int indexInLeague(Squad team)
	{
		for (int i = 0; i < leagues[league].length; i++)
		{
			if (team == leagues[league][i])
			{
				return (i);
			}
		}
		return (0);
	}

	private final Squad randomTeam()
	{
		Squad team;
		int i = nextRandom() % leagues.length; // league
		int index = nextRandom() % leagues[i].length; // team
		team = leagues[i][index];
		return (team);
	}
	public final Squad pickTeamWithRoom()
	{
		Squad team;
		// Keeps drawing random teams from any league until one has fewer than 30 players. If every
		// team is full, the loop never ends.
		for (team = randomTeam(); team.playerCount() >= 30; team = randomTeam());
		return (team);
	}
	/**
	 * Draws teams with room until one has a rating of at least the given value. It does not end if
	 * no team with room reaches that rating.
	 */
	public final Squad pickTeamWithRating(int rating)
	{
		Squad team;
		do
		{
			team = pickTeamWithRoom();
		}
		while (team.rating() < rating);
		return (team);
	}

	/**
	 * updateStatusText chooses matchTeams. After preseason, roundFixtures is set to the round that
	 * buildNextRound will play.
	 */
	public final void advanceTurn(boolean updateMoney)
	{
		if (updateMoney)
		{
			updateFinances();
		}
		updateStatusText();
		if (!preseason)
		{
			roundFixtures = fixtures[roundNumber];
		}
	}

	/**
	 * Advances the week. Cup weeks repeat every `finals` turns and do not advance the league
	 * round, while the other turns do.
	 */
	public final void endTurn()
	{
		// Cup ties come every 2 turns, or every 3 while the current draw holds 16 teams or fewer
		// and the league is before round 15.
		int finals = 2;
		if (cupDraw != null && cupDraw.length <= 16)
		{
			if (roundNumber < 15)
			{
				finals = 3;
			}
		}
		turnCount++;
		lastWeekCup = cupWeek;
		if (!preseason)
		{
			// With finals = 2, turns 1, 3, 5 and so on are cup weeks while the managed team is
			// still in the cup.
			if (turnCount % finals == 1 && inCup)
			{
				cupWeek = true;
				otherCupRound = false;
			}
			else
			{
				// Once the managed team is out but the cup goes on, the same turns set
				// otherCupRound so that buildNextRound plays the remaining ties alongside the
				// league round.
				if (turnCount % finals == 1 && !inCup && cupDraw != null && cupDraw.length > 1)
				{
					cupWeek = false;
					otherCupRound = true;
					roundNumber++;
				}
				else
				{
					cupWeek = false;
					otherCupRound = false;
					roundNumber++;
				}
			}
		}
		if (!preseason)
		{
			sortLeague();
		}
		// Absences count down once per turn, preseason friendlies included.
		tickAbsences(suspensions);
		tickAbsences(injuries);
		transfersLeft = 1;
		if (preseason)
		{
			friendliesPlayed++;
		}
		// friendliesPlayed only grows during preseason, and preseason ends after the fourth
		// friendly.
		if (friendliesPlayed >= 4)
		{
			preseason = false;
		}
		GameCanvas.transferChecks = 30;
	}

	public final int getWages()
	{
		return myTeam.rating() / 10;
	}

	/**
	 * Builds display labels for the draw: one label when it is empty, a single winner label when
	 * one team is left, and otherwise one "X vs. Y" line per pair.
	 */
	public final String[] getCupDrawLabels()
	{
		String[] ret = null;
		if (cupDraw.length == 0)
		{
			ret = new String[1];
			ret[0] = texts[292][0];
		}
		else
		{
			if (cupDraw.length == 1)
			{
				ret = new String[1];
				ret[0] = new StringBuffer().append(texts[217][0]).append(": ").append(cupDraw[0].name).toString();
			}
			else
			{
				ret = new String[cupDraw.length / 2];
				int i = 0;
				for (int k = 0; i < cupDraw.length - 1; k++)
				{
					ret[k] = new StringBuffer().append(cupDraw[i].name).append(" vs. ").append(cupDraw[i + 1].name).toString();
					i += 2;
				}
			}
		}
		return (ret);
	}

	/**
	 * chunk multiplies the draw length, so one name can be looked up for a full draw or a halved
	 * one. For example, 8 teams with chunk 1 and 4 teams with chunk 2 both give texts[221].
	 * Products not listed give an empty string.
	 */
	public final String getCupRoundName(int chunk)
	{
		String result = "";
		switch (cupDraw.length * chunk)
		{
			case 2:
			{
				result = texts[223][0];
				break;
			}
			case 4:
			{
				result = texts[222][0];
				break;
			}
			case 8:
			{
				result = texts[221][0];
				break;
			}
			case 16:
			{
				result = texts[220][0];
				break;
			}
			case 32:
			{
				result = texts[219][0];
				break;
			}
			case 64:
			{
				result = texts[218][0];
				break;
			}
		}
		return (result);
	}

	/**
	 * Sets matchTeams and statusText for the managed team's next match: a friendly, a cup tie or a
	 * league fixture.
	 */
	public final void updateStatusText()
	{
		Squad[] pair = null;
		// Uses friendliesPlayed as the index, so it must be below 4. endTurn ends preseason once
		// it reaches 4.
		if (preseason)
		{
			pair = new Squad[2];
			pair[0] = myTeam;
			pair[1] = leagues[friendlyOpponents[friendliesPlayed][0]][friendlyOpponents[friendliesPlayed][1]];
			matchTeams = pair;
			statusText = new StringBuffer().append(texts[297][3]).append(pair[0].name).append(" ").append(texts[79][0]).append(" ").append(pair[1].name).toString();
			return;
		}
		if (cupWeek)
		{
			// If several pairs contain the managed team, the last one is used. If none does, pair
			// stays null and the text building below fails.
			for (int i = 0; i < cupDraw.length - 1; i += 2)
			{
				if (cupDraw[i] != myTeam && cupDraw[i + 1] != myTeam)
				{
					continue;
				}
				pair = new Squad[2];
				pair[0] = cupDraw[i];
				pair[1] = cupDraw[i + 1];
			}
			statusText = new StringBuffer().append(texts[122][0]).append(" ").append(getCupRoundName(1)).append(": ").append(pair[0].name).append(" ").append(texts[79][0]).append(" ").append(pair[1].name).toString();
			matchTeams = pair;
			return;
		}
		// Shows round roundNumber + 1 of lastRoundIndex + 1, for example round 1 of 38.
		for (int i = 0; i < fixtures[roundNumber].length / 2; i++)
		{
			if (fixtures[roundNumber][i * 2] != myTeam && fixtures[roundNumber][(i * 2) + 1] != myTeam)
			{
				continue;
			}
			pair = new Squad[2];
			pair[0] = fixtures[roundNumber][(i * 2)];
			pair[1] = fixtures[roundNumber][(i * 2) + 1];
		}
		statusText = new StringBuffer().append(texts[123][0]).append(" ").append(roundNumber + 1).append(" ").append(texts[202][0]).append(" ").append(lastRoundIndex + 1).append(": ").append(pair[0].name).append(" ").append(texts[79][0]).append(" ").append(pair[1].name).toString();
		matchTeams = pair;
	}

	/**
	 * Compare these two teams by points, then by goal difference, then by goals scored
	 *
	 * @param	team1
	 * @param	team2
	 * @return	1 if team2 ranks above team1, -1 if below, 0 if level
	 */
	private final int compareTeams(Squad team1, Squad team2)
	{
		int result = 0;
		if (team2.points == team1.points)
		{
			// For example, with equal points and an equal goal difference of +3, goals of 8 for
			// team1 and 6 for team2 give -1, because team1 ranks higher.
			if (team2.goalsFor - team2.goalsAgainst == team1.goalsFor - team1.goalsAgainst)
			{
				if (team2.goalsFor > team1.goalsFor)
				{
					result = 1;
				}
				else
				{
					if (team2.goalsFor < team1.goalsFor)
					{
						result = -1;
					}
				}
			}
			else
			{
				if (team2.goalsFor - team2.goalsAgainst > team1.goalsFor - team1.goalsAgainst)
				{
					result = 1;
				}
				else
				{
					if (team2.goalsFor - team2.goalsAgainst < team1.goalsFor - team1.goalsAgainst)
					{
						result = -1;
					}
				}
			}
		}
		else
		{
			if (team2.points > team1.points)
			{
				result = 1;
			}
			else
			{
				if (team2.points < team1.points)
				{
					result = -1;
				}
			}
		}
		return (result);
	}
	/**
	 * Returns true only when the second team ranks above the first, which is the case in which
	 * sortTeams moves it forward.
	 */
	private final boolean isStronger(Squad team1, Squad team2)
	{
		boolean result = false;
		if (compareTeams(team1, team2) == 1)
		{
			result = true;
		}
		return (result);
	}
	/**
	 * For each position i, every later team that should come first is swapped into i. Mode 0 puts
	 * the best table record first, mode 1 the highest budget first, and any other mode changes
	 * nothing. The min and max arguments do not limit the range.
	 */
	private final void sortTeams(Squad[] list, int min, int max, int mode)
	{
		for (int i = 0; i < list.length; i++)
		{
			for (int k = i; k < list.length; k++)
			{
				boolean swap = false;
				if (mode == 0)
				{
					swap = isStronger(list[i], list[k]);
				}
				else
				{
					if (mode == 1)
					{
						swap = list[i].budget < list[k].budget;
					}
				}
				if (!swap)
				{
					continue;
				}
				Squad csw = list[k];
				list[k] = list[i];
				list[i] = csw;
			}
		}
	}
	/**
	 * Sorts a copy and then replaces the array, so an array obtained earlier from getLeagueTable
	 * keeps its old order.
	 */
	private final void sortLeague()
	{
		Squad[] roster = new Squad[leagues[league].length];
		System.arraycopy(leagues[league], 0, roster, 0, leagues[league].length);
		sortTeams(roster, -1, roster.length - 1, 0);
		leagues[league] = roster;
	}

	public final Squad[] getLeagueTable()
	{
		return (leagues[league]);
	}

	/**
	 * Returns a 0-based position after re-sorting, or 1 if the managed team is not in the league.
	 */
	public final int getLeaguePosition()
	{
		sortLeague();
		for (int i = 0; i < leagues[league].length; i++)
		{
			if (leagues[league][i] == myTeam)
			{
				return (i);
			}
		}
		return (1);
	}

	/**
	 * Places 0 to 2 get their own texts, other places show i + 1 as a number, and the texts[127]
	 * suffix is always added. If the managed team is missing, texts[292] is used instead.
	 */
	public final String getLeaguePositionLabel()
	{
		sortLeague(); // sort all teams
		String result = texts[292][0];
		for (int i = 0; i < leagues[league].length; i++)
		{
			if (leagues[league][i] == myTeam)
			{
				if (i == 0)
				{
					result = texts[124][0];
				}
				else
				{
					if (i == 1)
					{
						result = texts[125][0];
					}
					else
					{
						if (i == 2)
						{
							result = texts[126][0];
						}
						else
						{
							result = new StringBuffer().append("").append(i + 1).toString();
						}
					}
				}
			}
		}
		return new StringBuffer().append(result).append(" ").append(texts[127][0]).toString();
	}

	/**
	 * Orders the list by descending goals. Empty (-1) entries count as -9999 so they sink to the
	 * end.
	 */
	private final void sortByGoals(short[] list)
	{
		for (int i = 0; i < list.length; i++)
		{
			for (int k = i; k < list.length; k++)
			{
				int comp1 = list[i] == -1 ? -9999 : getGoals(list[i]);
				int comp2 = list[k] == -1 ? -9999 : getGoals(list[k]);
				if (comp1 < comp2)
				{
					short csw = list[k];
					list[k] = list[i];
					list[i] = csw;
				}
			}
		}
	}
	public final void sortTopScorers()
	{
		sortByGoals(topScorers);
	}

	/**
	 * Creates the generator on first use, seeded from the clock. Negative draws are negated before
	 * callers take a modulo of them.
	 */
	public static final int nextRandom()
	{
		if (rng == null)
		{
			rng = new Random(System.currentTimeMillis());
		}
		int val;
		if ((val = rng.nextInt()) < 0)
		{
			return (-val);
		}
		return (val);
	}

	/**
	 * Records the player in the top scorers list, replacing the last entry if this player has scored more.
	 * @param	index
	 */
	private final void trackScorer(int index)
	{
		// A player already on the list only causes a re-sort, since that player's goals have
		// changed.
		for (int i = 0; i < 40; i++)
		{
			if (topScorers[i] == index)
			{
				sortTopScorers();
				return;
			}
		}
		// An empty last slot goes to the new scorer. Because the list is sorted, the last slot is
		// otherwise the lowest tally, and it is replaced only by someone with more goals.
		if (topScorers[39] == -1)
		{
			topScorers[39] = (short)index;
			sortTopScorers();
			return;
		}
		if (getGoals(topScorers[39]) < getGoals(index))
		{
			topScorers[39] = (short)index;
			sortTopScorers();
		}
	}
	/**
	 * Plays one minute of a match between attacker and defender. It returns an event message or
	 * null, posts events to the canvas only when manage is set, and credits goals to players and
	 * the table only when track is set.
	 */
	private final String playMinute(Squad attacker, Squad defender, int chance, boolean track, boolean manage)
	{
		String msg = null;
		int absent = 0;
		// Only matches involving the managed team are simulated minute by minute. Other ties are
		// settled in playMatch.
		if (!(attacker == myTeam || defender == myTeam))
		{
			return (null);
		}
		// When GameCanvas.cheatMode is set, the managed team's score is set to 7 at the start of
		// every minute.
		if (GameCanvas.cheatMode)
		{
			myTeam.score = 7;
		}
		for (int i = 0; i < 11; i++)
		{
			if (!isSuspended(myTeam.players[i]) && !isInjured(myTeam.players[i]))
			{
				continue;
			}
			absent++;
		}
		// target is the attacker's chance in percent. Each unavailable starter in slots 0..10
		// moves 15 points towards the opponent, whichever side the managed team is on.
		int target = chance - (attacker != myTeam ? -(15 * absent) : 15 * absent);
		// An unavailable player in slot 0 costs the managed team 60 points, and a slot-0 player
		// whose position type is not 0 costs 30.
		if (isSuspended(myTeam.players[0]) || isInjured(myTeam.players[0]))
		{
			int roll = 60;
			target += attacker != myTeam ? roll : -roll;
		}
		else
		{
			if (getPosition(myTeam.players[0]) != 0)
			{
				int roll = 30;
				target += attacker != myTeam ? roll : -roll;
			}
		}
		// Tactic 1 adds 10 points for the managed team and tactic 2 gives 20 to the opponent. For
		// example, chance 55 with the managed team attacking, 2 absentees and tactic 1 gives 55 -
		// 30 + 10 = 35.
		if (tactic == 1)
		{
			target += attacker == myTeam ? 10 : -10;
		}
		if (tactic == 2)
		{
			target += attacker == myTeam ? -20 : 20;
		}
		// Clamped to 0..100 so that the comparison with a 0..99 roll below is meaningful.
		if (target < 0)
		{
			target = 0;
		}
		if (target > 100)
		{
			target = 100;
		}
		// Minutes 1, 46 and 85 only post fixed events and never produce goals, injuries or cards.
		if (GameCanvas.matchMinute == 1)
		{
			if (texts[243].length > 2)
			{
				canvas.addMatchEvent(texts[243][2], null);
			}
			else
			{
				canvas.addMatchEvent(new StringBuffer().append(texts[243][0]).append(attacker.name).append(texts[243][1]).toString(), null);
			}
		}
		else
		{
			if (GameCanvas.matchMinute == 46)
			{
				canvas.addMatchEvent(texts[244][0], null);
			}
			else
			{
				if (GameCanvas.matchMinute == 85)
				{
					canvas.addMatchEvent(texts[244][1], null);
				}
				else
				{
					// In other minutes there is a 5 percent chance of a goal chance.
					if (nextRandom() % 100 < 5)
					{
						Squad scoringTeam = null;
						Squad concedingTeam = null;
						// The attacker gets the chance when target is at least the 0..99 roll, so
						// a target of 35 gives it to the attacker on 36 rolls out of 100.
						if (target < (nextRandom() % 100))
						{
							scoringTeam = defender;
							concedingTeam = attacker;
						}
						else
						{
							scoringTeam = attacker;
							concedingTeam = defender;
						}
						// The finishing roll is shifted by the managed team's tactic whether it is
						// scoring or conceding. Tactic 1 lowers the roll by 20, making a goal less
						// likely, and tactic 2 raises it by 20.
						int roll = nextRandom() % 100;
						if (scoringTeam == myTeam)
						{
							if (tactic == 1)
							{
								roll -= 20;
							}
							else
							{
								if (tactic == 2)
								{
									roll += 20;
								}
							}
						}
						else
						{
							if (concedingTeam == myTeam)
							{
								if (tactic == 1)
								{
									roll -= 20;
								}
								else
								{
									if (tactic == 2)
									{
										roll += 20;
									}
								}
							}
						}
						// At 6 goals or more the roll is too high for any player to beat, so that
						// side scores no more.
						if (scoringTeam.score >= 6)
						{
							roll = 100000000;
						}
						int pick = 1;
						// Candidates are the players in slots 1 to 10, shuffled. Slot 0 never
						// scores here.
						short[] candidates = new short[((10 - pick) + 1)];
						System.arraycopy(scoringTeam.players, pick, candidates, 0, 10 - pick + 1);
						shufflePlayers(candidates);
						pick = 0;
						short player = -1;
						while (pick < candidates.length)
						{
							if (candidates[pick] == -1)
							{
								pick++;
								continue;
							}
							if (isInjured(candidates[pick]))
							{
								pick++;
								continue;
							}
							if (isSuspended(candidates[pick]))
							{
								pick++;
								continue;
							}
							// skill = rating * ratingTable[position] / 90. For example, rating 80
							// and a table value of 45 give 40, which scores on any roll below 40.
							int skill = (getRating(candidates[pick], -1) * ratingTable[getPosition(candidates[pick])]) / 90;
							// A player who fails to beat the roll is remembered, so if nobody
							// scores, the last such player gets the miss event.
							if (skill <= roll)
							{
								player = candidates[pick];
								pick++;
								continue;
							}
							if (manage)
							{
								canvas.addMatchEvent(new StringBuffer().append(getPlayerName(candidates[pick])).append(" (").append(scoringTeam.name).append(") ").append(texts[128][0]).toString(), texts[129][0]);
								canvas.pendingSound = 3;
							}
							// Goals count toward player totals, top scorers and the table only
							// when track is set. The match score always changes.
							if (track)
							{
								setGoals(candidates[pick], getGoals(candidates[pick]) + 1);
								trackScorer(candidates[pick]);
								scoringTeam.goalsFor++;
								concedingTeam.goalsAgainst++;
							}
							scoringTeam.score++;
							player = (short)-1;
							break;
						}
						// player is -1 here either because a goal was scored or because no
						// candidate was available, and in both cases no miss event is posted.
						if (player != (short)-1)
						{
							if (manage)
							{
								canvas.addMatchEvent(new StringBuffer().append(getPlayerName(player)).append(" (").append(scoringTeam.name).append(") ").append(texts[128][0]).toString(), texts[130][0]);
								canvas.pendingSound = 2;
							}
						}
						return (null);
					}
					// There is a 0.3 percent chance of an injury, and only while the managed team
					// has at least 12 available players, so at least 11 stay available after it.
					if (nextRandom() % 1000 < 3 && (attacker == myTeam || defender == myTeam) && (myTeam.playerCount() - countUnavailable(30)) >= 12)
					{
						short player = myTeam.players[nextRandom() % 11];
						int matches = 2 + (nextRandom() % 2);
						if (player != -1 && !isInjured(player) && !isSuspended(player))
						{
							if (manage)
							{
								msg = new StringBuffer().append(getPlayerName(player)).append(" (").append(myTeam.name).append(") ").append(texts[131][0]).append(" ").append(matches).append(" ").append(texts[132][0]).toString();
								canvas.addMatchEvent(msg, null);
								canvas.pendingSound = 4;
							}
							// The stored count is matches + 1 so that the tick in endTurn after
							// this match still leaves `matches` to miss.
							addInjury(player, matches + 1);
							addAbsentPlayer(player);
							playerUnavailable = true;
						}
						return (msg);
					}
					// There is a 0.5 percent chance of a suspension outside preseason, for 1 to 3
					// matches, stored with one extra match for the same reason as injuries.
					if (!preseason && (nextRandom() % 1000 < 5) && (attacker == myTeam || defender == myTeam) && (myTeam.playerCount() - countUnavailable(30)) >= 12)
					{
						short player = myTeam.players[nextRandom() % 11];
						int matches = 1 + (nextRandom() % 3);
						if (player != -1 && !isInjured(player) && !isSuspended(player))
						{
							if (manage)
							{
								msg = new StringBuffer().append(getPlayerName(player)).append(" (").append(myTeam.name).append(") ").append(texts[133][0]).append(" ").append(matches).append(" ").append(texts[132][0]).toString();
								canvas.addMatchEvent(msg, null);
								canvas.pendingSound = 4;
							}
							addSuspension(player, matches + 1);
							addAbsentPlayer(player);
							playerUnavailable = true;
						}
						return (msg);
					}
					else
					{
						// There is a 15 percent chance of commentary about a random starter from
						// either side. The text depends on the player's position type and a 0..3
						// roll, and position 0 has only two texts.
						if (nextRandom() % 100 < 15)
						{
							Squad chosen = (nextRandom() & 1) == 0 ? attacker : defender;
							short player = chosen.players[nextRandom() % 11];
							if (player != -1 && !isInjured(player) && !isSuspended(player))
							{
								if (manage)
								{
									msg = new StringBuffer().append(getPlayerName(player)).append(" (").append(chosen.name).append(") ").toString();
									// nextRandom() & 3 gives 0..3 without a modulo.
									int roll = nextRandom() & 3;
									if (getPosition(player) == 0)
									{
										if (roll == 0)
										{
											msg = new StringBuffer().append(msg).append(texts[241][0]).toString();
										}
										else
										{
											msg = new StringBuffer().append(msg).append(texts[242][0]).toString();
										}
									}
									else
									{
										if (getPosition(player) == 1)
										{
											if (roll == 0)
											{
												msg = new StringBuffer().append(msg).append(texts[245][0]).toString();
											}
											else
											{
												if (roll == 1)
												{
													msg = new StringBuffer().append(msg).append(texts[246][0]).toString();
												}
												else
												{
													if (roll == 2)
													{
														msg = new StringBuffer().append(msg).append(texts[247][0]).toString();
													}
													else
													{
														msg = new StringBuffer().append(msg).append(texts[248][0]).toString();
													}
												}
											}
										}
										else
										{
											if (getPosition(player) == 2)
											{
												if (roll == 0)
												{
													msg = new StringBuffer().append(msg).append(texts[249][0]).toString();
												}
												else
												{
													if (roll == 1)
													{
														msg = new StringBuffer().append(msg).append(texts[250][0]).toString();
													}
													else
													{
														if (roll == 2)
														{
															msg = new StringBuffer().append(msg).append(texts[251][0]).toString();
														}
														else
														{
															msg = new StringBuffer().append(msg).append(texts[252][0]).toString();
														}
													}
												}
											}
											else
											{
												if (getPosition(player) == 3)
												{
													if (roll == 0)
													{
														msg = new StringBuffer().append(msg).append(texts[253][0]).toString();
													}
													else
													{
														if (roll == 1)
														{
															msg = new StringBuffer().append(msg).append(texts[254][0]).toString();
														}
														else
														{
															if (roll == 2)
															{
																msg = new StringBuffer().append(msg).append(texts[255][0]).toString();
															}
															else
															{
																msg = new StringBuffer().append(msg).append(texts[256][0]).toString();
															}
														}
													}
												}
											}
										}
									}
									canvas.addMatchEvent(msg, null);
									canvas.pendingSound = 1;
								}
								playerUnavailable = false;
								return (msg);
							}
						}
					}
				}
			}
		}
		return (null);
	}
	/**
	 * Check if first team wins against second team, play the match
	 *
	 * @param	first
	 * @param	second
	 * @param	applyNow
	 * @return	true if first win against second
	 */
	public final boolean playMatch(Squad first, Squad second, boolean applyNow)
	{
		// Settles a match in one step from the first team's winning chance. Table, goal and scorer
		// updates happen only when applyNow is set. Returns true only if the first team wins
		// outright.
		int chance;
		if ((chance = first.chanceAgainst(second)) <= 0)
		{
			chance = 1;
		}
		first.score = 0;
		second.score = 0;
		// A random divisor of 1 to 7 scales both scores down. For example, chance 64 with divisor
		// 2 gives 64 / 10 / 2 = 3 against 36 / 10 / 2 = 1.
		int divisor = 1 + nextRandom() % 7;
		first.score = chance / 10 / divisor;
		second.score = (100 - chance) / 10 / divisor;
		if (applyNow)
		{
			first.goalsFor += first.score;
			first.goalsAgainst += second.score;
			second.goalsFor += second.score;
			second.goalsAgainst += first.score;
		}
		short[] list = new short[first.players.length];
		System.arraycopy(first.players, 0, list, 0, first.players.length);
		shufflePlayers(list);
		int goalsLeft = first.score;
		// Goals go to position-3 players first, then to any player whose position is not 0, and
		// the passes repeat until all are assigned. A squad with goals but no such player never
		// leaves this loop.
		while (goalsLeft > 0)
		{
			for (int i = 0; i < list.length; i++)
			{
				if (list[i] > -1 && getPosition(list[i]) == 3 && goalsLeft > 0)
				{
					if (applyNow)
					{
						setGoals(list[i], getGoals(list[i]) + 1);
						trackScorer(list[i]);
					}
					goalsLeft--;
				}
				if (goalsLeft <= 0)
				{
					break;
				}
			}
			// Empty slots are -1 and are skipped by the list[i] > -1 test.
			for (int i = 0; i < list.length; i++)
			{
				if (list[i] > -1 && getPosition(list[i]) != 0 && goalsLeft > 0)
				{
					if (applyNow)
					{
						setGoals(list[i], getGoals(list[i]) + 1);
						trackScorer(list[i]);
					}
					goalsLeft--;
				}
				if (goalsLeft <= 0)
				{
					break;
				}
			}
		}
		list = new short[second.players.length];
		System.arraycopy(second.players, 0, list, 0, second.players.length);
		shufflePlayers(list);
		goalsLeft = second.score;
		while (goalsLeft > 0)
		{
			for (int i = 0; i < list.length; i++)
			{
				if (list[i] > -1 && getPosition(list[i]) == 3 && goalsLeft > 0)
				{
					if (applyNow)
					{
						setGoals(list[i], getGoals(list[i]) + 1);
						trackScorer(list[i]);
					}
					goalsLeft--;
				}
				if (goalsLeft <= 0)
				{
					break;
				}
			}
			for (int i = 0; i < list.length; i++)
			{
				if (list[i] > -1 && getPosition(list[i]) != 0 && goalsLeft > 0)
				{
					if (applyNow)
					{
						setGoals(list[i], getGoals(list[i]) + 1);
						trackScorer(list[i]);
					}
					goalsLeft--;
				}
				if (goalsLeft <= 0)
				{
					break;
				}
			}
		}
		// A win is worth 3 points and a draw 1 point each.
		if (first.score > second.score && applyNow)
		{
			first.points += 3;
			first.wins++;
			second.losses++;
		}
		else
		{
			if (first.score < second.score && applyNow)
			{
				second.points += 3;
				first.losses++;
				second.wins++;
			}
			else
			{
				if (applyNow)
				{
					first.points++;
					second.points++;
					first.draws++;
					second.draws++;
				}
			}
		}
		if (applyNow)
		{
			first.played++;
			second.played++;
		}
		// The result is computed from the scores whether or not applyNow is set, so a cup caller
		// can use it without touching the table.
		return (first.score > second.score);
	}
	/**
	 * Resolves every tie except the managed team's for this week: cup ties first when a cup round
	 * is due, then league fixtures unless it is a cup week.
	 */
	public final void buildNextRound()
	{
		if (preseason)
		{
			return;
		}
		if (cupWeek || otherCupRound)
		{
			// Odd cup rounds are first legs that keep both teams. Even rounds, and any round with
			// only two teams left, are decisive and halve the draw.
			cupRound++;
			cupTeams = new Squad[cupDraw.length];
			cupGoals = new byte[cupDraw.length];
			cupWinners = new byte[cupGoals.length];
			System.arraycopy(cupDraw, 0, cupTeams, 0, cupDraw.length);
			// The final (a draw of 2) is decisive whatever the round count, so it is a single
			// match.
			boolean decisive = (cupRound % 2 == 0 || cupDraw.length == 2);
			int outSize = decisive ? cupDraw.length / 2 : cupDraw.length;
			Squad[] output = new Squad[outSize];
			if (cupDraw.length == 1)
			{
				inCup = false;
			}
			int i = 0, k = 0;
			while (i < cupDraw.length - 1)
			{
				if (cupDraw[i] != myTeam && cupDraw[i + 1] != myTeam)
				{
					playMatch(cupDraw[i], cupDraw[i + 1], false);
					if (decisive)
					{
						int firstPower = cupDraw[i].rating();
						int secondPower = cupDraw[i + 1].rating();
						// Aggregate over both legs. cupDraw[i] is the team that was second in the
						// first-leg pairing, because first legs swap each pair.
						int comp1 = cupDraw[i].score + cupDraw[i].firstLegScore;
						int comp2 = cupDraw[i + 1].score + cupDraw[i + 1].firstLegScore;
						// On equal aggregate, cupDraw[i]'s first-leg goals and cupDraw[i + 1]'s
						// goals in this leg count double. For example, 0 + 2 against 1 + 1 gives 4
						// against 3, so cupDraw[i] goes through.
						if (comp1 == comp2)
						{
							comp1 = cupDraw[i].score + (cupDraw[i].firstLegScore * 2);
							comp2 = (cupDraw[i + 1].score * 2) + cupDraw[i + 1].firstLegScore;
						}
						// In the final, only this match's score counts.
						if (cupDraw.length == 2)
						{
							comp1 = cupDraw[i].score;
							comp2 = cupDraw[i + 1].score;
						}
						if (comp1 > comp2)
						{
							output[k] = cupDraw[i];
							cupWinners[i] = (byte)1;
							cupWinners[(i + 1)] = (byte)0;
						}
						else
						{
							if (comp1 < comp2)
							{
								output[k] = cupDraw[(i + 1)];
								cupWinners[i] = (byte)0;
								cupWinners[(i + 1)] = (byte)1;
							}
							else
							{
								// If still level, the higher-rated team wins, and the second team
								// also wins when the ratings are equal.
								if (firstPower > secondPower)
								{
									output[k] = cupDraw[i];
									cupWinners[i] = (byte)1;
									cupWinners[(i + 1)] = (byte)0;
								}
								else
								{
									output[k] = cupDraw[(i + 1)];
									cupWinners[i] = (byte)0;
									cupWinners[(i + 1)] = (byte)1;
								}
							}
						}
						cupGoals[i] = (byte)cupDraw[i].score;
						cupGoals[(i + 1)] = (byte)cupDraw[(i + 1)].score;
					}
					else
					{
						// After a first leg both teams go forward with their order swapped, and
						// each team's score is kept as firstLegScore for the return leg.
						output[(k * 2)] = cupDraw[(i + 1)];
						output[(k * 2) + 1] = cupDraw[i];
						if (cupDraw[i].score > cupDraw[(i + 1)].score)
						{
							cupWinners[i] = (byte)1;
							cupWinners[(i + 1)] = (byte)0;
						}
						else
						{
							if (cupDraw[i].score < cupDraw[(i + 1)].score)
							{
								cupWinners[i] = (byte)0;
								cupWinners[(i + 1)] = (byte)1;
							}
							else
							{
								cupWinners[i] = (byte)0;
								cupWinners[(i + 1)] = (byte)0;
							}
						}
						cupGoals[i] = (byte)cupDraw[i].score;
						cupGoals[(i + 1)] = (byte)cupDraw[(i + 1)].score;
						cupDraw[i].firstLegScore = cupDraw[i].score;
						cupDraw[(i + 1)].firstLegScore = cupDraw[(i + 1)].score;
					}
				}
				else
				{
					// The managed team's tie is left for applyMatchResults. In a decisive round
					// its output slot stays null until the winner is written at pendingIndex, and
					// after a first leg pendingIndex marks the managed team's new slot.
					if (decisive)
					{
						waitingIndex = i;
						output[k] = null;
						pendingIndex = k;
					}
					else
					{
						output[(k * 2)] = cupDraw[(i + 1)];
						output[(k * 2) + 1] = cupDraw[i];
						if (cupDraw[i] == myTeam)
						{
							waitingIndex = i;
							pendingIndex = k * 2 + 1;
						}
						else
						{
							waitingIndex = i;
							pendingIndex = k * 2;
						}
					}
				}
				i += 2;
				k++;
			}
			cupDraw = output;
			if (cupWeek)
			{
				return;
			}
		}
		// League part: other fixtures are played with table updates, and the managed pair's
		// position is kept in pairIndex for applyMatchResults.
		roundTeams = new Squad[roundFixtures.length];
		roundGoals = new byte[roundFixtures.length];
		System.arraycopy(roundFixtures, 0, roundTeams, 0, roundFixtures.length);
		for (int i = 0; i < roundFixtures.length / 2; i++)
		{
			if (roundFixtures[(i * 2)] != myTeam && roundFixtures[(i * 2) + 1] != myTeam)
			{
				playMatch(roundFixtures[(i * 2)], roundFixtures[(i * 2) + 1], !preseason);
				roundGoals[(i * 2)] = (byte)roundFixtures[(i * 2)].score;
				roundGoals[(i * 2) + 1] = (byte)roundFixtures[(i * 2) + 1].score;
			}
			else
			{
				// pairIndex is the even slot of the pair, and the opponent sits at pairIndex + 1.
				pairIndex = i * 2;
			}
		}
	}
	/**
	 * Grows the array by one for each absence, copying the existing entries.
	 */
	private final void addAbsentPlayer(short index)
	{
		short[] tmp = new short[absentPlayers.length + 1];
		System.arraycopy(absentPlayers, 0, tmp, 0, tmp.length - 1);
		tmp[tmp.length - 1] = index;
		absentPlayers = tmp;
	}

	/**
	 * Must follow advanceTurn, since it reads the matchTeams set there. It zeroes both scores
	 * before playCurrentMatch adds to them.
	 */
	public final void initMatch()
	{
		absentPlayers = new short[0];
		firstTeam = matchTeams[0];
		secondTeam = matchTeams[1];
		firstTeam.score = 0;
		secondTeam.score = 0;
		// The chance is fixed for the whole match, so absences arising during the match change
		// only playMinute's per-minute adjustments.
		firstTeamChance = firstTeam.chanceAgainst(secondTeam);
	}

	/**
	 * Goals are credited to players and the table only in league matches, not in cup ties or
	 * friendlies.
	 */
	public final String playCurrentMatch(boolean manage)
	{
		return (playMinute(firstTeam, secondTeam, firstTeamChance, !cupWeek && !preseason, manage));
	}
	/**
	 * Applies a finished managed match: training and fatigue, pressure, cup or league bookkeeping,
	 * the result text and a money bonus.
	 */
	public final void applyMatchResults()
	{
		Squad first, second;
		String result;
		for (int i = 0; i < myTeam.players.length; i++)
		{
			if (myTeam.players[i] == -1 || isInjured(myTeam.players[i]))
			{
				continue;
			}
			int type = getPosition(myTeam.players[i]);
			// Stats 1 to 4 of trainingEffects feed applyTraining's stats 0 to 3. Each sums seven
			// effect weights times the club's training points for the player's position type.
			// Injured players are skipped.
			for (int k = 1; k < 5; k++)
			{
				int hours = 0;
				for (int n = 0; n < 7; n++)
				{
					hours += trainingEffects[n][k] * GameCanvas.trainingPoints[type][n];
				}
				// For example, a weighted sum of 300 gives a training value of 2.
				int value = hours / 150;
				applyTraining(myTeam.players[i], k - 1, value);
			}
		}
		// Three to five players returned by pickReserve each lose one quality point, with a floor
		// of 1.
		int tiredPlayers = 3 + nextRandom() % 3;
		while (tiredPlayers > 0)
		{
			short player = myTeam.pickReserve();
			byte value = (byte)(getQuality(player) - 1);
			setQuality(player, value);
			tiredPlayers--;
		}
		// Every match adds 100 pressure, and the result adds more below.
		pressure += 100;
		first = matchTeams[0];
		second = matchTeams[1];
		String msg = texts[224][0];
		if (!preseason)
		{
			if (cupWeek && inCup)
			{
				cupGoals[waitingIndex] = (byte)first.score;
				cupGoals[(waitingIndex + 1)] = (byte)second.score;
				cupWinners[waitingIndex] = (byte)0;
				cupWinners[(waitingIndex + 1)] = (byte)0;
				// A first leg is an odd round with at least two teams still drawn, and only its
				// score is recorded. buildNextRound has already halved a decisive draw, so a final
				// leaves the draw below 2 and takes the other branch.
				if (!(cupRound % 2 == 0 || cupDraw.length < 2))
				{
					result = texts[230][0];
					pressure += 100;
					if (first.score > second.score)
					{
						result = (first == myTeam ? texts[227][0] : texts[224][0]);
					}
					else
					{
						if (first.score < second.score)
						{
							result = (second == myTeam ? texts[227][0] : texts[224][0]);
						}
					}
					result = new StringBuffer().append(result).append(texts[300][0]).append(first.score).append(texts[90][2]).append(second.score).toString();
					first.firstLegScore = first.score;
					second.firstLegScore = second.score;
				}
				else
				{
					// The tie is resolved as in buildNextRound: aggregate score, then doubled
					// goals, with only this match counting in the final.
					int comp1 = first.score + first.firstLegScore;
					int comp2 = second.score + second.firstLegScore;
					if (comp1 == comp2)
					{
						comp1 = first.score + (first.firstLegScore * 2);
						comp2 = (second.score * 2) + second.firstLegScore;
					}
					if (cupDraw.length < 2)
					{
						comp1 = first.score;
						comp2 = second.score;
					}
					Squad winner;
					// If the tie is still level here, the managed team is eliminated, the reverse
					// of the rating rule used for other teams.
					if (comp1 == comp2)
					{
						winner = myTeam == first ? second : first;
						result = new StringBuffer().append(texts[229][0]).append(texts[90][2]).append(texts[231][0]).toString();
						pressure += 100;
					}
					else
					{
						if (comp1 > comp2)
						{
							winner = first;
							if (first == myTeam)
							{
								// A managed cup win adds 500 pressure.
								int rankPoints = 5;
								result = cupDraw.length == 1 ? texts[226][0] : texts[85][0];
								pressure += 100 * rankPoints;
							}
							else
							{
								result = texts[229][0];
							}
						}
						else
						{
							winner = second;
							if (second == myTeam)
							{
								int rankPoints = 5;
								result = cupDraw.length == 1 ? texts[226][0] : texts[85][0];
								pressure += 100 * rankPoints;
							}
							else
							{
								result = texts[229][0];
							}
						}
					}
					if (cupDraw.length >= 2)
					{
						result = new StringBuffer().append(result).append(texts[90][0]).append(second.name).append(" ").append(second.firstLegScore).append(texts[90][2]).append(first.name).append(" ").append(first.firstLegScore).append(texts[90][1]).append(first.name).append(" ").append(first.score).append(texts[90][2]).append(second.name).append(" ").append(second.score).toString();
					}
					// Fills the slot buildNextRound left open for this tie.
					cupDraw[pendingIndex] = winner;
					if (winner == first)
					{
						cupWinners[waitingIndex] = (byte)1;
					}
					else
					{
						cupWinners[(waitingIndex + 1)] = (byte)1;
					}
					if (cupDraw.length == 1)
					{
						inCup = false;
					}
					// Losing any cup tie ends the managed team's cup run.
					if (winner != myTeam)
					{
						inCup = false;
					}
				}
			}
			else
			{
				// League results update the table here, because buildNextRound skipped this pair.
				// A win adds 350 pressure and a draw 50.
				roundGoals[pairIndex] = (byte)first.score;
				roundGoals[(pairIndex + 1)] = (byte)second.score;
				if (first.score > second.score)
				{
					first.points += 3;
					first.wins++;
					second.losses++;
					if (first == myTeam)
					{
						msg = texts[227][0];
						pressure += 350;
					}
				}
				else
				{
					if (first.score < second.score)
					{
						second.points += 3;
						first.losses++;
						second.wins++;
						if (second == myTeam)
						{
							msg = texts[227][0];
							pressure += 350;
						}
					}
					else
					{
						first.points++;
						second.points++;
						first.draws++;
						second.draws++;
						msg = texts[230][0];
						pressure += 50;
					}
				}
				result = new StringBuffer().append(msg).append(texts[300][0]).append(first.score).append(texts[90][2]).append(second.score).toString();
				first.played++;
				second.played++;
			}
		}
		else
		{
			msg = texts[230][0];
			if (first.score > second.score)
			{
				msg = first == myTeam ? texts[227][0] : texts[224][0];
			}
			else
			{
				if (first.score < second.score)
				{
					msg = second == myTeam ? texts[227][0] : texts[224][0];
				}
			}
			result = new StringBuffer().append(msg).append(texts[300][0]).append(first.score).append(texts[90][2]).append(second.score).toString();
		}
		// The bonus applies only when the managed team is listed first in matchTeams.
		if (matchTeams[0] == myTeam)
		{
			int position = getLeaguePosition();
			// The bonus shrinks with table position. For example, with 20 teams, first place
			// (position 0) gets 20 * 35 / 20 = 35 and last place gets 1.
			int bonus = (leagues[league].length - position) * 35 / leagues[league].length;
			money += bonus;
			income += bonus;
		}
		resultText = result;
	}
	/**
	 * Writes the game state in a fixed order that loadState reads back field for field. Any change
	 * here needs the same change there.
	 */
	public final byte[] saveState()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			// A leading byte of 14 and a zero short, which loadState reads and ignores.
			dos.writeByte(14);
			dos.writeShort((short)0);
			dos.writeByte(myTeam.league); // team league
			dos.writeByte(myTeam.id); // team
			dos.writeByte(roundNumber);
			dos.writeByte(lastRoundIndex);
			dos.writeInt(turnCount);
			dos.writeInt(transfersLeft);
			dos.writeByte(cupDraw.length);
			// Every draw entry is dereferenced, so saving needs a draw with no empty slot. Between
			// buildNextRound and applyMatchResults, the managed tie's slot may be null.
			for (int p = 0; p < cupDraw.length; p++)
			{
				dos.writeByte(cupDraw[p].id);
				dos.writeByte(cupDraw[p].firstLegScore);
			}
			dos.writeByte(cupRound);
			for (int n = 0; n < 30; n++)
			{
				dos.writeShort(myTeam.players[n]);
			}
			// One quality byte for each of the 30 slots, with 0 written for empty slots so the
			// layout stays fixed.
			for (int n = 0; n < 30; n++)
			{
				if (myTeam.players[n] >= 0)
				{
					dos.writeByte(getQuality(myTeam.players[n]));
				}
				else
				{
					dos.writeByte(0);
				}
			}
			// The dimensions come first so that loadState can size the fixture arrays before
			// reading the team ids.
			dos.writeByte(fixtures.length); // rounds
			dos.writeByte(fixtures[0].length); // teams per round
			for (int t = 0; t < fixtures.length; t++)
			{
				for (int n = 0; n < fixtures[0].length; n++)
				{
					dos.writeByte(fixtures[t][n].id);
				}
			}
			for (int p = 0; p < leagues[league].length; p++)
			{
				Squad current = leagues[league][p];
				dos.writeByte(current.id); // team
				// Points, played and result counts are written as single bytes, so values above
				// 127 come back negative.
				dos.writeByte((byte)current.points);
				dos.writeShort((short)current.goalsFor);
				dos.writeShort((short)current.goalsAgainst);
				dos.writeByte((byte)current.played);
				dos.writeByte((byte)current.wins);
				dos.writeByte((byte)current.losses);
				dos.writeByte((byte)current.draws);
			}
			// Each of the 40 scorer slots is written as an index short and a goals byte, and empty
			// slots as -1 and 0.
			for (int q = 0; q < 40; q++)
			{
				int index = topScorers[q];
				if (index >= 0)
				{
					dos.writeShort((short)index);
					int level = getGoals(index);
					dos.writeByte((byte)level);
				}
				else
				{
					dos.writeShort(-1);
					dos.writeByte(0);
				}
			}
			dos.writeByte(inCup ? 1 : 0);
			dos.writeByte(cupWeek ? 1 : 0);
			dos.writeByte(otherCupRound ? 1 : 0);
			if (cupTeams == null)
			{
				dos.writeByte(0);
			}
			else
			{
				dos.writeByte(1);
				dos.writeByte(cupTeams.length);
				for (int z = 0; z < cupTeams.length; z++)
				{
					dos.writeByte(cupTeams[z].id);
				}
			}
			if (cupGoals == null)
			{
				dos.writeByte(0);
			}
			else
			{
				dos.writeByte(1);
				dos.writeByte(cupGoals.length);
				for (int z = 0; z < cupGoals.length; z++)
				{
					dos.writeByte(cupGoals[z]);
				}
			}
			if (cupWinners == null)
			{
				dos.writeByte(0);
			}
			else
			{
				dos.writeByte(1);
				dos.writeByte(cupWinners.length);
				for (int z = 0; z < cupWinners.length; z++)
				{
					dos.writeByte(cupWinners[z]);
				}
			}
			if (roundTeams == null)
			{
				dos.writeByte(0);
			}
			else
			{
				dos.writeByte(1);
				dos.writeByte(roundTeams.length);
				for (int z = 0; z < roundTeams.length; z++)
				{
					dos.writeByte(roundTeams[z].id);
				}
			}
			if (roundGoals == null)
			{
				dos.writeByte(0);
			}
			else
			{
				dos.writeByte(1);
				dos.writeByte(roundGoals.length);
				for (int z = 0; z < roundGoals.length; z++)
				{
					dos.writeByte(roundGoals[z]);
				}
			}
			dos.writeInt(pairIndex);
			dos.writeInt(waitingIndex);
			dos.writeInt(pressure);
			dos.writeByte(formation);
			dos.writeByte(tactic);
			dos.writeInt(money);
			dos.writeBoolean(preseason);
			dos.writeInt(friendliesPlayed);
			for (int c = 0; c < 4; c++)
			{
				for (int y = 0; y < 2; y++)
				{
					dos.writeInt(friendlyOpponents[c][y]);
				}
			}
			dos.writeBoolean(hasLoan);
			dos.writeInt(loanRoll);
			dos.writeInt(loanAmount);
			dos.writeInt(boardTarget);
			dos.writeInt(income);
			dos.writeInt(spending);
			// Absence lists are written as 30 ints each, with a null list written as 30 free
			// slots, because loadState always reads exactly 30.
			if (suspensions == null)
			{
				for (int x = 0; x < 30; x++)
				{
					dos.writeInt(-1);
				}
			}
			else
			{
				for (int u = 0; u < suspensions.length; u++)
				{
					dos.writeInt(suspensions[u]);
				}
			}
			if (injuries == null)
			{
				for (int n = 0; n < 30; n++)
				{
					dos.writeInt(-1);
				}
			}
			else
			{
				for (int u = 0; u < injuries.length; u++)
				{
					dos.writeInt(injuries[u]);
				}
			}
			dos.writeInt(seasonCount);
			for (int x = 0; x < 30; x++)
			{
				dos.writeInt(GameCanvas.transferListed[x]);
			}
			// The dimensions of trainingPoints are not written, so loadState relies on GameCanvas
			// having the same shape.
			for (int x = 0; x < GameCanvas.trainingPoints.length; x++)
			{
				for (int y = 0; y < GameCanvas.trainingPoints[x].length; y++)
				{
					dos.writeInt(GameCanvas.trainingPoints[x][y]);
				}
			}
		}
		catch (IOException e)
		{
		}
		return baos.toByteArray();
	}
	/**
	 * Searches every league in turn and returns the first team with that id, or null if none has
	 * it.
	 */
	private final Squad findTeamById(int id)
	{
		for (int g = 0; g < leagues.length; g++)
		{
			for (int c = 0; c < leagues[g].length; c++)
			{
				Squad p = leagues[g][c];
				if (p.id == id)
				{
					return p;
				}
			}
		}
		return (null);
	}
	/**
	 * Returns the first team whose hasPlayer reports the index, or null if no team has it.
	 */
	public final Squad findTeamOfPlayer(short player)
	{
		for (int g = 0; g < leagues.length; g++)
		{
			for (int c = 0; c < leagues[g].length; c++)
			{
				Squad p = leagues[g][c];
				if (p.hasPlayer(player))
				{
					return p;
				}
			}
		}
		return (null);
	}
	/**
	 * Needs loadData to have run so that teams and players exist. It returns true when reading
	 * fails, and on any exception the state is left partly restored.
	 */
	public final boolean loadState(byte[] stateData)
	{
		boolean error = false;
		ByteArrayInputStream bais = new ByteArrayInputStream(stateData);
		DataInputStream dis = new DataInputStream(bais);
		try
		{
			Squad team;
			// The header byte and short are skipped without being checked.
			dis.readByte();
			dis.readShort();
			league = dis.readByte();
			myTeam = findTeamById(dis.readByte());
			roundNumber = dis.readByte();
			lastRoundIndex = dis.readByte();
			turnCount = dis.readInt();
			transfersLeft = dis.readInt();
			cupDraw = new Squad[dis.readByte()];
			for (int p = 0; p < cupDraw.length; p++)
			{
				cupDraw[p] = findTeamById(dis.readByte());
				cupDraw[p].firstLegScore = dis.readByte();
			}
			cupRound = dis.readByte();
			short index;
			// hand the current players back to random other teams before restoring the saved ones
			for (int n = 0; n < 30 && ((index = myTeam.players[0]) != -1); n++)
			{
				myTeam.removePlayer(index);
				for (team = pickTeamWithRoom(); team == myTeam; team = pickTeamWithRoom());
				team.addPlayer(index);
			}
			// Each saved player is taken from whichever team now holds it. If none does, the
			// resulting exception is reported as an error.
			for (int n = 0; n < 30; n++)
			{
				if ((index = dis.readShort()) >= 0)
				{
					team = findTeamOfPlayer(index);
					team.removePlayer(index);
					myTeam.addPlayer(index);
				}
			}
			// One byte is consumed per slot whether or not the slot is filled, matching the 30
			// bytes saveState wrote.
			for (int n = 0; n < 30; n++)
			{
				index = myTeam.players[n];
				if (index >= 0)
				{
					int durability = dis.readByte();
					setQuality(index, (byte)durability);
				}
				else
				{
					dis.readByte();
				}
			}
			byte x = dis.readByte();
			byte y = dis.readByte();
			fixtures = new Squad[x][];
			for (int t = 0; t < fixtures.length; t++)
			{
				fixtures[t] = new Squad[y];
				for (int n = 0; n < fixtures[0].length; n++)
				{
					fixtures[t][n] = findTeamById(dis.readByte());
				}
			}
			// The managed league is rebuilt in the saved table order, with each team's record
			// restored.
			Squad[] list = new Squad[leagues[league].length];
			for (int p = 0; p < leagues[league].length; p++)
			{
				Squad current = findTeamById(dis.readByte());
				list[p] = current;
				current.points = dis.readByte();
				current.goalsFor = dis.readShort();
				current.goalsAgainst = dis.readShort();
				current.played = dis.readByte();
				current.wins = dis.readByte();
				current.losses = dis.readByte();
				current.draws = dis.readByte();
			}
			leagues[league] = list;
			// Goal totals are restored only for players on the scorer list. Every other player
			// keeps the count already in memory.
			for (int q = 0; q < 40; q++)
			{
				index = dis.readShort();
				int level = dis.readByte();
				topScorers[q] = index;
				if (index >= 0)
				{
					setGoals(index, level);
				}
			}
			inCup = dis.readByte() == 1 ? true : false;
			cupWeek = dis.readByte() == 1 ? true : false;
			otherCupRound = dis.readByte() == 1 ? true : false;
			// Each optional array is preceded by a presence byte. Zero means the array was null
			// when saved.
			if (!(dis.readByte() != 0))
			{
				cupTeams = null;
			}
			else
			{
				cupTeams = new Squad[dis.readByte()];
				for (int z = 0; z < cupTeams.length; z++)
				{
					cupTeams[z] = findTeamById(dis.readByte());
				}
			}
			if (!(dis.readByte() != 0))
			{
				cupGoals = null;
			}
			else
			{
				cupGoals = new byte[dis.readByte()];
				for (int z = 0; z < cupGoals.length; z++)
				{
					cupGoals[z] = dis.readByte();
				}
			}
			if (!(dis.readByte() != 0))
			{
				cupWinners = null;
			}
			else
			{
				cupWinners = new byte[dis.readByte()];
				for (int z = 0; z < cupWinners.length; z++)
				{
					cupWinners[z] = dis.readByte();
				}
			}
			if (!(dis.readByte() != 0))
			{
				roundTeams = null;
			}
			else
			{
				roundTeams = new Squad[dis.readByte()];
				for (int z = 0; z < roundTeams.length; z++)
				{
					roundTeams[z] = findTeamById(dis.readByte());
				}
			}
			if (!(dis.readByte() != 0))
			{
				roundGoals = null;
			}
			else
			{
				roundGoals = new byte[dis.readByte()];
				for (int z = 0; z < roundGoals.length; z++)
				{
					roundGoals[z] = dis.readByte();
				}
			}
			pairIndex = dis.readInt();
			waitingIndex = dis.readInt();
			pressure = dis.readInt();
			formation = dis.readByte();
			tactic = dis.readByte();
			money = dis.readInt();
			preseason = dis.readBoolean();
			friendliesPlayed = dis.readInt();
			friendlyOpponents = new int[4][2];
			for (int c = 0; c < 4; c++)
			{
				for (int k = 0; k < 2; k++)
				{
					friendlyOpponents[c][k] = dis.readInt();
				}
			}
			hasLoan = dis.readBoolean();
			loanRoll = dis.readInt();
			loanAmount = dis.readInt();
			boardTarget = dis.readInt();
			income = dis.readInt();
			spending = dis.readInt();
			// cooldown is not saved, so it restarts at 10.
			resetCooldown();
			suspensions = new int[30];
			for (int u = 0; u < suspensions.length; u++)
			{
				suspensions[u] = dis.readInt();
			}
			injuries = new int[30];
			for (int u = 0; u < injuries.length; u++)
			{
				injuries[u] = dis.readInt();
			}
			seasonCount = dis.readInt();
			for (int d = 0; d < 30; d++)
			{
				GameCanvas.transferListed[d] = dis.readInt();
			}
			for (int s = 0; s < GameCanvas.trainingPoints.length; s++)
			{
				for (int k = 0; k < GameCanvas.trainingPoints[s].length; k++)
				{
					GameCanvas.trainingPoints[s][k] = dis.readInt();
				}
			}
		}
		catch (Exception e)
		{
			error = true;
		}
		return (error);
	}

	/**
	 * Returns the weekday number (0..6, the same numbering as getYearStartDay) of the first day of
	 * a 0-based month, or -1 for years before 1582 or an invalid month. For 2005 and month 8: 6 +
	 * 243 days = 249, and 249 % 7 = 4.
	 */
	public final static int getWeekday(int year, int month)
	{
		if (year < 1582)
		{
			return (-1);
		}
		if (month < 0 || month > 11)
		{
			return (-1);
		}
		int result = getYearStartDay(year);
		for (int i = 0; i < month; i++)
		{
			result += DAYS_IN_MONTH[i];
		}
		// The leap day only matters for months after February.
		if (month > 1 && isLeapYear(year))
		{
			result++;
		}
		return (result % 7);
	}

	/**
	 * Gregorian rule. For example, 1900 is not a leap year, while 2000 and 2004 are.
	 */
	public final static boolean isLeapYear(int year)
	{
		boolean result = false;
		if (year % 100 == 0)
		{
			if (year % 400 == 0)
			{
				result = true;
			}
		}
		else
		{
			if (year % 4 == 0)
			{
				result = true;
			}
		}
		return (result);
	}

	/**
	 * Each year moves the start weekday by one, plus one more for each leap year before it. For
	 * 2005: (5 + 423 + 103) % 7 = 6.
	 */
	public final static int getYearStartDay(int year)
	{
		if (year < 1582)
		{
			return (-1);
		}
		return ((5 + (year - 1582) + countLeapDays(year)) % 7);
	}

	/**
	 * Counts leap years from 1582 up to the year before the given one: multiples of 4, minus
	 * century years, plus multiples of 400. For 2005: 106 - 5 + 2 = 103.
	 */
	public final static int countLeapDays(int year)
	{
		if (year < 1582)
		{
			return (-1);
		}
		return (((year - 1581) / 4) - ((year - 1501) / 100) + ((year - 1201) / 400));
	}

	/**
	 * Turns a league round into a display date, starting from month 8 of 2005. It returns the
	 * year, the month text, the day and a weekday text, and the timestamp argument is not read.
	 */
	public final static String[] formatCalendar(int roundNumber, int timestamp)
	{
		int year, month;
		int dayOf;
		String sday;
		int n = roundNumber;
		String[] tokens = new String[4];
		year = 2005;
		month = 8;
		dayOf = getWeekday(year, month);
		// Moves to the first day of the month whose weekday number is 1. For example, if the 1st
		// has number 4, (8 - 4) % 7 + 1 = 5 gives the 5th.
		if (dayOf != 1)
		{
			dayOf = (8 - dayOf) % 7 + 1;
		}
		// A cup week is shown one week later than the round it falls in.
		if (cupWeek)
		{
			n++;
		}
		// After a cup week, the date moves three days on and the second weekday label is used.
		if (lastWeekCup)
		{
			dayOf += 3;
		}
		// Each round after the first adds 7 days. Once the date passes the month's end, it
		// restarts on the next month's first day with weekday number 1. For example, round 3
		// starting on the 5th ends on the 19th.
		while (n > 1)
		{
			while (n > 1 && dayOf <= DAYS_IN_MONTH[month])
			{
				dayOf += 7;
				n--;
			}
			// The check uses DAYS_IN_MONTH, so February always counts as 28 days here.
			if (dayOf > DAYS_IN_MONTH[month])
			{
				if (++month >= 12)
				{
					year++;
					month = 0;
				}
				dayOf = getWeekday(year, month);
				if (dayOf != 1)
				{
					dayOf = (8 - dayOf) % 7 + 1;
				}
			}
		}
		// Month names come from GameCanvas.texts row 178 indexed by month, which is separate from
		// the instance texts table.
		String so = GameCanvas.texts[178][month];
		sday = lastWeekCup ? GameCanvas.texts[179][1] : GameCanvas.texts[179][0];
		tokens[0] = new StringBuffer().append("").append(year).toString();
		tokens[1] = new StringBuffer().append("").append(so).toString();
		tokens[2] = new StringBuffer().append("").append(dayOf).toString();
		tokens[3] = new StringBuffer().append("").append(sday).toString();
		return tokens;
	}
}
