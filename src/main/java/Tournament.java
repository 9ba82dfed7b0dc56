import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public final class Tournament {

	public Squad groups[][];
	public short hand[];
	public int groupIndex;
	public boolean roundActive;
	public boolean pendingPair;
	public Squad[] pairings;	// list of pairings per match
	private Squad[][] roundSchedule;
	public int roundNumber;
	public int turnCount;
	public static boolean finalRound;
	private static boolean wasFinalRound;
	public int lastRoundIndex;	// index of the last league round
	public static Squad myCompetitor;
	public String statusText;
	public Squad[] currentPair;
	public Squad[] roundPairs;
	public boolean inIntro;
	public int introRounds;
	public int[][] introPicks;
	public boolean trainingMode;

	public int bonusRoll;
	public int bonusTotal;
	public int seasonGain;
	public int formBonus;
	public int tier; // 1 = top, 2 = high, 3 = middle, 4 = low
	public int playerPosition;

	public int phase;

	private static Random rng = null;
	public Squad[] beforeSort;
	public byte pointsA[];
	public byte winFlags[];
	public Squad[] snapshot;
	public byte scores[];
	private static byte[] stringPool;
	private static short[] stringOffsets;
	private static byte[] cardData;
	private static byte[] cardState;

	/** Per-type weighting percentages. */
	public static final int[][] weightTable =
	{
		{ 10,	10,	20,	60	},
		{ 10,	20,	20,	50	},
		{ 20,	45,	25,	10	},
		{ 30,	20,	45,	 5	}
	};

	private static int[] effectsA = null;
	private static int[] effectsB = null;
	public static int computedValue;
	public static int[] groupSizes = null;
	public static int[][] winMatrix = (int[][]) null;
	public static int[][] drawMatrix = (int[][]) null;
	public static int[] ratingTable = null;
	public static int[][] periodTable = (int[][]) null;
	public static byte[][] tacticData = (byte[][]) null;
	public static byte[][] formationData = (byte[][]) null;
	public int cooldown;
	public int lossCount;
	public int moodLevel;
	public int pressure;
	public int fitness;
	private static String[][] messages;
	public GameCanvas view;
	public boolean actionTaken;

	private int pairIndex;	// index of the player's match in the league round
	private int waitingIndex;
	private int pendingIndex = 0;
	public int roundCount = 0;
	private Squad firstCompetitor;
	private Squad secondCompetitor;
	private int matchDifference;
	public short[] chosenCards;
	public String resultText;

	public final static int[] DAYS_IN_MONTH =
	{
		31, 28, 31, 30,
		31, 30, 31, 31,
		30, 31, 30, 31
	};

	public static int gameCount = 0;


	public static final int getCardState(int index)
	{
		return cardState[index];
	}

	public static final void setCardState(int index, int value)
	{
		cardState[index] = (byte)value;
	}

	public static final String getCardName(int index)
	{
		byte len = cardData[index * 3];
		short offset = stringOffsets[index];
		return new String(stringPool, offset, len);
	}

	public static final int getCardType(int index)
	{
		return cardData[index * 3 + 1];
	}

	public static final String getCardLabel(int index)
	{
		return messages[ 110 + getCardType(index)][0];
	}

	public static final int computeCardPower(int card, int level)
	{
		byte type = cardData[card * 3 + 1];
		int power = (cardData[card * 3 + 2] * weightTable[type][level]) / 100;
		return power;
	}

	public static final int getEffectValue(int cardIndex)
	{
		for (int i = 0; i < effectsA.length; i++)
		{
			if ((short)(effectsA[i] & 0xffff) == cardIndex)
			{
				return ((effectsA[i] & ~0xffff) >> 16);
			}
		}
		for (int i = 0; i < effectsB.length; i++)
		{
			if ((short)(effectsB[i] & 0xffff) == cardIndex)
			{
				return ((effectsB[i] & ~0xffff) >> 16);
			}
		}
		return 0;
	}

	public static final boolean isEffectA(int cardIndex)
	{
		return hasEffect(effectsA, cardIndex);
	}

	public static final boolean isEffectB(int cardIndex)
	{
		return hasEffect(effectsB, cardIndex);
	}

	private static final boolean hasEffect(int[] effects, int cardIndex)
	{
		if (effects == null)
		{
			return (false);
		}
		for (int i = 0; i < effects.length; i++)
		{
			if ((short)(effects[i] & 0xffff) == cardIndex)
			{
				if (((effects[i] & ~0xffff) >> 16) > 0)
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

	public final int countActiveCards(int limit)
	{
		int count = 0;
		for (int i = 0; i < limit; i++)
		{
			if (myCompetitor.players[i] == -1)
			{
				continue;
			}
			if (isEffectA(myCompetitor.players[i]) || isEffectB(myCompetitor.players[i]))
			{
				count++;
			}
		}
		return (count);
	}

	public static final void addEffectA(int cardIndex, int duration)
	{
		if (effectsA == null)
		{
			effectsA = new int[30];
		}
		addEffect(effectsA, cardIndex, duration);
	}

	public static final void addEffectB(int cardIndex, int duration)
	{
		if (effectsB == null)
		{
			effectsB = new int[30];
		}
		addEffect(effectsB, cardIndex, duration);
	}

	private static final void addEffect(int[] effects, int cardIndex, int duration)
	{
		for (int i = 0; i < effects.length; i++)
		{
			short best;
			if ((best = (short)(effects[i] & 0xffff)) == -1)
			{
				effects[i] = (duration << 16) | cardIndex;
				break;
			}
		}
	}

	private static final void tickEffects(int[] effects)
	{
		if (effects == null)
		{
			return;
		}
		for (int i = 0; i < effects.length; i++)
		{
			int best;
			if ((best = effects[i] & 0xffff) != 65535)
			{
				// reduce the turns count
				int power = (effects[i] & ~0xffff) >> 16;
				if (--power <= 0)
				{
					effects[i] = -1; // expired
				}
				else
				{
					effects[i] = (power << 16) | best;
				}
			}
		}
	}

	private static final void clearEffects(int[] effects)
	{
		if (effects == null)
		{
			return;
		}
		for (int i = 0; i < effects.length; i++)
		{
			effects[i] = -1;
		}
	}

	private static final void clearAllEffects()
	{
		if (effectsA == null)
		{
			effectsA = new int[30];
		}
		clearEffects(effectsA);
		if (effectsB == null)
		{
			effectsB = new int[30];
		}
		clearEffects(effectsB);
	}

	public static final byte getEffectLevel(int cardIndex)
	{
		if (isEffectA(cardIndex))
		{
			return (byte)4;
		}
		if (isEffectB(cardIndex))
		{
			return (byte)2;
		}
		return (byte)0;
	}

	public static final void applyCardWear(int cardIndex, int range, int value)
	{
		byte type = cardData[cardIndex * 3 + 1];
		int scaled = (value * weightTable[type][range]);
		byte adjust;
		for (adjust = 0; scaled >= 100; scaled -= 100)
		{
			adjust++;
		}
		if (scaled >= (nextRandom() % 100))
		{
			adjust++;
		}
		setCardDurability(cardIndex, (byte)(getCardDurability(cardIndex) + (byte)adjust));
	}

	public static final int getCardDurability(int index)
	{
		return (cardData[index * 3 + 2]);
	}

	public static final void setCardDurability(int index, byte value)
	{
		if (value > 99)
		{
			value = 99;
		}
		if (value < 1)
		{
			value = 1;
		}
		cardData[index * 3 + 2] = value;
	}

	public static final int computeCardLevel(int index, int flag)
	{
		int result = ((cardData[index * 3 + 2] * 100) / 95);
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

	public static final int getCardAttack(int index)
	{
		int total = computeCardLevel(index, -1) * 2;
		if (total > 1)
		{
			return total;
		}
		return 1;
	}

	public static final int computeDamage(int index)
	{
		int multiplier;
		int damage = ((multiplier = getCardAttack(index)) + (((nextRandom() - nextRandom()) % 256) * multiplier * 20) / 25600);
		computedValue = damage > 1 ? damage : 1;
		return computedValue;
	}

	public static final String formatRating(int raw)
	{
		int step;
		int major = (step = raw % 5) * 2;
		String result = new StringBuffer().append("").append((raw / 5)).toString();
		if ((raw / 5) < 9)
		{
			result = new StringBuffer().append(result).append(".").append(major).toString();
		}
		return result;
	}

	public final boolean canAdvance()
	{
		int pos = getPlayerRank();
		switch (tier)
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
				return (pos < (groups[groupIndex].length / 2));
			}
			case 4:
			{
				return (pos < (groups[groupIndex].length - 4));
			}
		}
		return (false);
	}

	public final void resetCounters()
	{
		pressure = 0;
		lossCount = 0;
		moodLevel = 0;
		fitness = 0;
	}

	public final void resetCooldown()
	{
		cooldown = 10;
	}

	public final void updateTier()
	{
		resetCooldown();
		int ratio = 20 * playerPosition / groups[groupIndex].length; // 0..19
		if (ratio < 3)
		{
			tier = 1;
		}
		else
		{
			if (ratio < 10)
			{
				tier = 2;
			}
			else
			{
				if (ratio < 16)
				{
					tier = 3;
				}
				else
				{
					tier = 4;
				}
			}
		}
	}

	public final void applyRecovery()
	{
		resetCooldown();
		seasonGain = 0;
		formBonus = 0;
		if (trainingMode)
		{
			fitness += bonusTotal;
		}
		else
		{
			bonusRoll = (nextRandom() % 4) + ((myCompetitor.rating() - 35) / 8);
			bonusTotal = (4 + bonusRoll * 2) + (nextRandom() % 3);
		}
		fitness -= getRankScore();
	}

	public Tournament(String[][] textsInput)
	{
		messages = textsInput;
		groups = (Squad[][])null;
		roundSchedule = (Squad[][])null;
		roundNumber = 0;
		lastRoundIndex = 0;
		myCompetitor = null;
		statusText = null;
		currentPair = null;
		roundPairs = null;
		groupIndex = 0;
		hand = new short[40];
		trainingMode = false;
		resetCounters();
	}
	public final void loadData(byte[] tournData, byte[] stringData, byte[] cardData, byte[] saveData)
	{
		stringPool = null;
		Tournament.cardData = null;
		groups = (Squad[][])null;
		System.gc();
		ByteArrayInputStream bais = new ByteArrayInputStream(tournData);
		DataInputStream dis = new DataInputStream(bais);
		try
		{
			int x, y;
			groupSizes = new int[6];
			for (x = 0; x < 6; x++)
			{
				groupSizes[x] = dis.readByte();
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
			drawMatrix = new int[4][];
			for (x = 0; x < 4; x++)
			{
				drawMatrix[x] = new int[4];
				for (y = 0; y < 4; y++)
				{
					drawMatrix[x][y] = dis.readByte();
				}
			}
			ratingTable = new int[4];
			for (x = 0; x < 4; x++)
			{
				ratingTable[x] = dis.readByte();
			}
			periodTable = new int[13][];
			for (x = 0; x < 13; x++)
			{
				periodTable[x] = new int[5];
				for (y = 0; y < 5; y++)
				{
					periodTable[x][y] = dis.readByte();
				}
			}
			tacticData = new byte[6][];
			for (x = 0; x < 6; x++)
			{
				tacticData[x] = new byte[22];
				for (y = 0; y < 22; y++)
				{
					tacticData[x][y] = (byte)dis.readByte();
				}
			}
			formationData = new byte[6][];
			for (x = 0; x < 6; x++)
			{
				formationData[x] = new byte[30];
				for (y = 0; y < 30; y++)
				{
					formationData[x][y] = (byte)dis.readByte();
				}
			}
		}
		catch (IOException e)
		{
		}
		groups = new Squad[groupSizes.length][];
		int[] placed = new int[groupSizes.length];
		for (int i = 0; i < groupSizes.length; i++)
		{
			groups[i] = new Squad[groupSizes[i]];
			placed[i] = 0;
		}
		int length = 0;
		int index = 0;
		stringPool = stringData;
		Tournament.cardData = cardData;
		ByteArrayInputStream bais2 = new ByteArrayInputStream(saveData);
		DataInputStream dis2 = new DataInputStream(bais2);
		try
		{
			int count = dis2.readUnsignedByte();
			for (int c = 0; c < count; c++)
			{
				byte[] nameBuf = new byte[dis2.readUnsignedByte()];
				dis2.readFully(nameBuf);
				String name = new String(nameBuf);
				int codeLen = dis2.readUnsignedByte();
				int group = dis2.readUnsignedByte();
				int grade = dis2.readUnsignedByte();
				Squad nc = new Squad();
				nc.setup(
						name,
						codeLen, length,
						grade,
						dis2.readUnsignedByte(),
						dis2.readUnsignedByte(),
						dis2.readUnsignedByte(),
						dis2.readUnsignedByte(),
						dis2.readUnsignedByte(),
						dis2.readUnsignedByte()
				);
				nc.league = (byte)group;
				nc.id = (byte)index;
				groups[group][placed[group]] = nc;
				placed[group]++;
				length += codeLen;
				index++;
			}
		}
		catch (IOException e)
		{
		}
		stringOffsets = new short[length];
		short mark = 0;
		for (int i = 0; i < length; i++)
		{
			stringOffsets[i] = mark;
			mark = (short)(mark + (short)Tournament.cardData[i * 3]);
		}
		cardState = new byte[length];
		for (int i = 0; i < length; i++)
		{
			cardState[i] = (byte)0;
		}
		for (int i = 0; i < groupSizes.length; i++)
		{
			sortCompetitors(groups[i], -1, groups[i].length - 1, 1);
		}
	}

	private final void shuffleCompetitors(Squad[] items)
	{
		for (int i = 0; i < items.length; i++)
		{
			int srci = nextRandom() % items.length;
			Squad temp = items[srci];
			items[srci] = items[i];
			items[i] = temp;
		}
	}
	private final void shuffleShorts(short[] items)
	{
		for (int i = 0; i < items.length; i++)
		{
			int srci = nextRandom() % items.length;
			short temp = items[srci];
			items[srci] = items[i];
			items[i] = temp;
		}
	}
	public final void startRound()
	{
		int x;
		gameCount++;
		roundCount = 0;
		for (int i = 0; i < groups[groupIndex].length; i++)
		{
			groups[groupIndex][i].reset();
		}
		roundActive = true;
		if (indexOfCompetitor(myCompetitor) < 4)
		{
			pairings = new Squad[16];
			int i = 0;
			for (int g = 0; g < groups.length; g++)
			{
				for (int k = 0; k < 6; k++)
				{
					if (k == 2 && g != groupIndex)
					{
						break;
					}
					pairings[i] = groups[g][k];
					i++;
				}
			}
		}
		else
		{
			int k = 64;
			pairings = new Squad[k];
			int i = 0;
			for (int n = 4; n < groups[groupIndex].length; n++)
			{
				pairings[i] = groups[groupIndex][n];
				i++;
			}
			for (int n = 4; i < k; n++)
			{
				for (int g = 0; g < 6; g++)
				{
					if (g == groupIndex)
					{
						continue;
					}
					if (n < groups[g].length && i < k)
					{
						pairings[i] = groups[g][n];
						i++;
					}
				}
			}
		}
		playerPosition = getPlayerRank();
		shuffleCompetitors(pairings);
		shuffleCompetitors(groups[groupIndex]);
		// round-robin schedule by rotation; the second half repeats each round with sides swapped
		{
			int turns = groups[groupIndex].length - 1;
			Squad[] sources = new Squad[groups[groupIndex].length / 2];
			for (int i = 0; i < groups[groupIndex].length / 2; i++)
			{
				sources[i] = groups[groupIndex][i];
			}
			Squad[] targets = new Squad[groups[groupIndex].length / 2];
			for (int i = groups[groupIndex].length / 2, t = targets.length - 1; i < groups[groupIndex].length; i++, t--)
			{
				targets[t] = groups[groupIndex][i];
			}
			roundSchedule = new Squad[(turns * 2)][];
			int baseindex = (groups[groupIndex].length / 2 - 1);
			Squad dummy, head;
			Squad[] temp;
			int i = 0;
			short flip = 0;
			while (i < turns)
			{
				dummy = (Squad) targets[0];
				temp = new Squad[targets.length];
				System.arraycopy(targets, 1, temp, 0, targets.length - 1);
				targets = temp;
				targets[baseindex] = (Squad) sources[baseindex];
				sources[baseindex] = null;
				head = (Squad) sources[0];
				temp = new Squad[sources.length];
				System.arraycopy(sources, 0, temp, 1, sources.length - 1);
				temp[0] = head;
				sources = temp;
				temp[1] = (Squad) dummy;
				roundSchedule[i] = new Squad[groups[groupIndex].length];
				roundSchedule[i + turns] = new Squad[groups[groupIndex].length];
				for (int w = 0; w < sources.length; w++)
				{
					if (flip == 0)
					{
						roundSchedule[i][(w * 2)] = (Squad) sources[w];
						roundSchedule[i][(w * 2) + 1] = (Squad) targets[w];
						roundSchedule[i + turns][(w * 2)] = (Squad) targets[w];
						roundSchedule[i + turns][(w * 2) + 1] = (Squad) sources[w];
					}
					else
					{
						roundSchedule[i][(w * 2)] = (Squad) targets[w];
						roundSchedule[i][(w * 2) + 1] = (Squad) sources[w];
						roundSchedule[i + turns][(w * 2)] = (Squad) sources[w];
						roundSchedule[i + turns][(w * 2) + 1] = (Squad) targets[w];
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
			int rounds = turns * 2;
			lastRoundIndex = rounds - 1;
		}
		roundNumber = 0;
		finalRound = false;
		pendingPair = false;
		for (int i = 0; i < 40; i++)
		{
			hand[i] = -1;
		}
		updateTier();
		phase = 1;
		clearAllEffects();
		beforeSort = null;
		pointsA = null;
		winFlags = null;
		snapshot = null;
		scores = null;
		introRounds = 0;
		inIntro = true;
		introPicks = new int[4][2];
		for (int i = 0; i < 4; i++)
		{
			boolean restart;
			do
			{
				restart = false;
				introPicks[i][0] = nextRandom() % groups.length; // group
				introPicks[i][1] = nextRandom() % groups[introPicks[i][0]].length; // competitor
				if (myCompetitor == groups[introPicks[i][0]][introPicks[i][1]])
				{
					restart = true;
				}
				for (int j = 0; j < i; j++)
				{
					if (introPicks[i][0] == introPicks[j][0] && introPicks[i][1] == introPicks[j][1])
					{
						restart = true;
					}
				}
			}
			while (restart);
		}
		for (x = 0; x < 30; x++)
		{
			GameCanvas.transferListed[x] = 0;
		}
	}
	private final int indexOfCompetitor(Squad comp)
	{
		for (int i = 0; i < groups[groupIndex].length; i++)
		{
			if (comp == groups[groupIndex][i])
			{
				return (i);
			}
		}
		return (0);
	}

	private final Squad randomCompetitor()
	{
		Squad comp;
		int i = nextRandom() % groups.length; // group
		int index = nextRandom() % groups[i].length; // competitor
		comp = groups[i][index];
		return (comp);
	}
	public final Squad pickAvailableCompetitor()
	{
		Squad comp;
		for (comp = randomCompetitor(); comp.playerCount() >= 30; comp = randomCompetitor());
		return (comp);
	}
	public final Squad pickCompetitorWithRank(int rank)
	{
		Squad comp;
		do
		{
			comp = pickAvailableCompetitor();
		}
		while (comp.rating() < rank);
		return (comp);
	}

	public final void advanceTurn(boolean usetrain)
	{
		if (usetrain)
		{
			applyRecovery();
		}
		updateStatusText();
		if (!inIntro)
		{
			roundPairs = roundSchedule[roundNumber];
		}
	}

	public final void endTurn()
	{
		int finals = 2;
		if (pairings != null && pairings.length <= 16)
		{
			if (roundNumber < 15)
			{
				finals = 3;
			}
		}
		turnCount++;
		wasFinalRound = finalRound;
		if (!inIntro)
		{
			if (turnCount % finals == 1 && roundActive)
			{
				finalRound = true;
				pendingPair = false;
			}
			else
			{
				if (turnCount % finals == 1 && !roundActive && pairings != null && pairings.length > 1)
				{
					finalRound = false;
					pendingPair = true;
					roundNumber++;
				}
				else
				{
					finalRound = false;
					pendingPair = false;
					roundNumber++;
				}
			}
		}
		if (!inIntro)
		{
			sortRoster();
		}
		tickEffects(effectsA);
		tickEffects(effectsB);
		phase = 1;
		if (inIntro)
		{
			introRounds++;
		}
		if (introRounds >= 4)
		{
			inIntro = false;
		}
		GameCanvas.transferChecks = 30;
	}

	public final int getRankScore()
	{
		return myCompetitor.rating() / 10;
	}

	public final String[] getPairingLabels()
	{
		String[] ret = null;
		if (pairings.length == 0)
		{
			ret = new String[1];
			ret[0] = messages[292][0];
		}
		else
		{
			if (pairings.length == 1)
			{
				ret = new String[1];
				ret[0] = new StringBuffer().append(messages[217][0]).append(": ").append(pairings[0].name).toString();
			}
			else
			{
				ret = new String[pairings.length / 2];
				int i = 0;
				for (int k = 0; i < pairings.length - 1; k++)
				{
					ret[k] = new StringBuffer().append(pairings[i].name).append(" vs. ").append(pairings[i + 1].name).toString();
					i += 2;
				}
			}
		}
		return (ret);
	}

	public final String getRoundName(int chunk)
	{
		String result = "";
		switch (pairings.length * chunk)
		{
			case 2:
			{
				result = messages[223][0];
				break;
			}
			case 4:
			{
				result = messages[222][0];
				break;
			}
			case 8:
			{
				result = messages[221][0];
				break;
			}
			case 16:
			{
				result = messages[220][0];
				break;
			}
			case 32:
			{
				result = messages[219][0];
				break;
			}
			case 64:
			{
				result = messages[218][0];
				break;
			}
		}
		return (result);
	}

	public final void updateStatusText()
	{
		Squad[] pair = null;
		if (inIntro)
		{
			pair = new Squad[2];
			pair[0] = myCompetitor;
			pair[1] = (Squad) groups[introPicks[introRounds][0]][introPicks[introRounds][1]];
			currentPair = pair;
			statusText = new StringBuffer().append(messages[297][3]).append(pair[0].name).append(" ").append(messages[79][0]).append(" ").append(pair[1].name).toString();
			return;
		}
		if (finalRound)
		{
			for (int i = 0; i < pairings.length - 1; i += 2)
			{
				if (pairings[i] != myCompetitor && pairings[i + 1] != myCompetitor)
				{
					continue;
				}
				pair = new Squad[2];
				pair[0] = (Squad) pairings[i];
				pair[1] = (Squad) pairings[i + 1];
			}
			statusText = new StringBuffer().append(messages[122][0]).append(" ").append(getRoundName(1)).append(": ").append(pair[0].name).append(" ").append(messages[79][0]).append(" ").append(pair[1].name).toString();
			currentPair = pair;
			return;
		}
		for (int i = 0; i < roundSchedule[roundNumber].length / 2; i++)
		{
			if (roundSchedule[roundNumber][i * 2] != myCompetitor && roundSchedule[roundNumber][(i * 2) + 1] != myCompetitor)
			{
				continue;
			}
			pair = new Squad[2];
			pair[0] = (Squad) roundSchedule[roundNumber][(i * 2)];
			pair[1] = (Squad) roundSchedule[roundNumber][(i * 2) + 1];
		}
		statusText = new StringBuffer().append(messages[123][0]).append(" ").append(roundNumber + 1).append(" ").append(messages[202][0]).append(" ").append(lastRoundIndex + 1).append(": ").append(pair[0].name).append(" ").append(messages[79][0]).append(" ").append(pair[1].name).toString();
		currentPair = pair;
	}

	/**
	 * Compare these two competitors by points, then by turn - stage, then by turn
	 *
	 * @param	comp1
	 * @param	comp2
	 * @return	1 if comp2 ranks above comp1, -1 if below, 0 if level
	 */
	private final int compareCompetitors(Squad comp1, Squad comp2)
	{
		int result = 0;
		if (comp2.points == comp1.points)
		{
			if (comp2.goalsFor - comp2.goalsAgainst == comp1.goalsFor - comp1.goalsAgainst)
			{
				if (comp2.goalsFor > comp1.goalsFor)
				{
					result = 1;
				}
				else
				{
					if (comp2.goalsFor < comp1.goalsFor)
					{
						result = -1;
					}
				}
			}
			else
			{
				if (comp2.goalsFor - comp2.goalsAgainst > comp1.goalsFor - comp1.goalsAgainst)
				{
					result = 1;
				}
				else
				{
					if (comp2.goalsFor - comp2.goalsAgainst < comp1.goalsFor - comp1.goalsAgainst)
					{
						result = -1;
					}
				}
			}
		}
		else
		{
			if (comp2.points > comp1.points)
			{
				result = 1;
			}
			else
			{
				if (comp2.points < comp1.points)
				{
					result = -1;
				}
			}
		}
		return (result);
	}
	private final boolean isStronger(Squad comp1, Squad comp2)
	{
		boolean result = false;
		if (compareCompetitors(comp1, comp2) == 1)
		{
			result = true;
		}
		return (result);
	}
	private final void sortCompetitors(Squad[] list, int min, int max, int mode)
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
	private final void sortRoster()
	{
		Squad[] roster = new Squad[groups[groupIndex].length];
		System.arraycopy(groups[groupIndex], 0, roster, 0, groups[groupIndex].length);
		sortCompetitors(roster, -1, roster.length - 1, 0);
		groups[groupIndex] = roster;
	}

	public final Squad[] getRoster()
	{
		return (groups[groupIndex]);
	}

	public final int getPlayerRank()
	{
		sortRoster();
		for (int i = 0; i < groups[groupIndex].length; i++)
		{
			if (groups[groupIndex][i] == myCompetitor)
			{
				return (i);
			}
		}
		return (1);
	}

	public final String getRankLabel()
	{
		sortRoster(); // sort all competitors
		String result = messages[292][0];
		for (int i = 0; i < groups[groupIndex].length; i++)
		{
			if (groups[groupIndex][i] == myCompetitor)
			{
				if (i == 0)
				{
					result = messages[124][0];
				}
				else
				{
					if (i == 1)
					{
						result = messages[125][0];
					}
					else
					{
						if (i == 2)
						{
							result = messages[126][0];
						}
						else
						{
							result = new StringBuffer().append("").append(i + 1).toString();
						}
					}
				}
			}
		}
		return new StringBuffer().append(result).append(" ").append(messages[127][0]).toString();
	}

	private final void sortCardsByStrength(short[] list)
	{
		for (int i = 0; i < list.length; i++)
		{
			for (int k = i; k < list.length; k++)
			{
				int comp1 = list[i] == -1 ? -9999 : getCardState(list[i]);
				int comp2 = list[k] == -1 ? -9999 : getCardState(list[k]);
				if (comp1 < comp2)
				{
					short csw = list[k];
					list[k] = list[i];
					list[i] = csw;
				}
			}
		}
	}
	public final void refreshHand()
	{
		sortCardsByStrength(hand);
	}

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
	 * Records the card in the hand list, replacing the last entry if this card ranks higher.
	 * @param	index
	 */
	private final void trackBestCard(int index)
	{
		for (int i = 0; i < 40; i++)
		{
			if (hand[i] == index)
			{
				refreshHand();
				return;
			}
		}
		if (hand[39] == -1)
		{
			hand[39] = (short)index;
			refreshHand();
			return;
		}
		if (getCardState(hand[39]) < getCardState(index))
		{
			hand[39] = (short)index;
			refreshHand();
		}
	}
	private final String resolveEncounter(Squad attacker, Squad defender, int basePower, boolean track, boolean manage)
	{
		String msg = null;
		int effects = 0;
		if (!(attacker == myCompetitor || defender == myCompetitor))
		{
			return (null);
		}
		if (GameCanvas.cheatMode)
		{
			myCompetitor.score = 7;
		}
		for (int i = 0; i < 11; i++)
		{
			if (!isEffectA(myCompetitor.players[i]) && !isEffectB(myCompetitor.players[i]))
			{
				continue;
			}
			effects++;
		}
		int target = basePower - (attacker != myCompetitor ? -(15 * effects) : 15 * effects);
		if (isEffectA(myCompetitor.players[0]) || isEffectB(myCompetitor.players[0]))
		{
			int cardPower = 60;
			target += attacker != myCompetitor ? cardPower : -cardPower;
		}
		else
		{
			if (getCardType(myCompetitor.players[0]) != 0)
			{
				int cardPower = 30;
				target += attacker != myCompetitor ? cardPower : -cardPower;
			}
		}
		if (moodLevel == 1)
		{
			target += attacker == myCompetitor ? 10 : -10;
		}
		if (moodLevel == 2)
		{
			target += attacker == myCompetitor ? -20 : 20;
		}
		if (target < 0)
		{
			target = 0;
		}
		if (target > 100)
		{
			target = 100;
		}
		if (GameCanvas.matchMinute == 1)
		{
			if (messages[243].length > 2)
			{
				view.addMatchEvent(messages[243][2], null);
			}
			else
			{
				view.addMatchEvent(new StringBuffer().append(messages[243][0]).append(attacker.name).append(messages[243][1]).toString(), null);
			}
		}
		else
		{
			if (GameCanvas.matchMinute == 46)
			{
				view.addMatchEvent(messages[244][0], null);
			}
			else
			{
				if (GameCanvas.matchMinute == 85)
				{
					view.addMatchEvent(messages[244][1], null);
				}
				else
				{
					if (nextRandom() % 100 < 5)
					{
						int x = target;
						Squad recipient = null;
						Squad provider = null;
						if (x < (nextRandom() % 100))
						{
							recipient = defender;
							provider = attacker;
						}
						else
						{
							recipient = attacker;
							provider = defender;
						}
						int cardPower = nextRandom() % 100;
						if (recipient == myCompetitor)
						{
							if (moodLevel == 1)
							{
								cardPower -= 20;
							}
							else
							{
								if (moodLevel == 2)
								{
									cardPower += 20;
								}
							}
						}
						else
						{
							if (provider == myCompetitor)
							{
								if (moodLevel == 1)
								{
									cardPower -= 20;
								}
								else
								{
									if (moodLevel == 2)
									{
										cardPower += 20;
									}
								}
							}
						}
						if (recipient.score >= 6)
						{
							cardPower = 100000000;
						}
						int toClone = 1;
						short[] cloneCards = new short[((10 - toClone) + 1)];
						System.arraycopy(recipient.players, toClone, cloneCards, 0, 10 - toClone + 1);
						shuffleShorts(cloneCards);
						toClone = 0;
						short myCard = -1;
						while (toClone < cloneCards.length)
						{
							if (cloneCards[toClone] == -1)
							{
								toClone++;
								continue;
							}
							if (isEffectB(cloneCards[toClone]))
							{
								toClone++;
								continue;
							}
							if (isEffectA(cloneCards[toClone]))
							{
								toClone++;
								continue;
							}
							int comparePower = (computeCardLevel(cloneCards[toClone], -1) * ratingTable[getCardType(cloneCards[toClone])]) / 90;
							if (comparePower <= cardPower)
							{
								myCard = cloneCards[toClone];
								toClone++;
								continue;
							}
							if (manage)
							{
								view.addMatchEvent(new StringBuffer().append(getCardName(cloneCards[toClone])).append(" (").append(recipient.name).append(") ").append(messages[128][0]).toString(), messages[129][0]);
								view.pendingSound = 3;
							}
							if (track)
							{
								setCardState(cloneCards[toClone], getCardState(cloneCards[toClone]) + 1);
								trackBestCard(cloneCards[toClone]);
								recipient.goalsFor++;
								provider.goalsAgainst++;
							}
							recipient.score++;
							myCard = (short)-1;
							break;
						}
						if (myCard != (short)-1)
						{
							if (manage)
							{
								view.addMatchEvent(new StringBuffer().append(getCardName(myCard)).append(" (").append(recipient.name).append(") ").append(messages[128][0]).toString(), messages[130][0]);
								view.pendingSound = 2;
							}
						}
						return (null);
					}
					if (nextRandom() % 1000 < 3 && (attacker == myCompetitor || defender == myCompetitor) && (myCompetitor.playerCount() - countActiveCards(30)) >= 12)
					{
						short myCard = myCompetitor.players[nextRandom() % 11];
						int addDelay = 2 + (nextRandom() % 2);
						if (myCard != -1 && !isEffectB(myCard) && !isEffectA(myCard))
						{
							if (manage)
							{
								msg = new StringBuffer().append(getCardName(myCard)).append(" (").append(myCompetitor.name).append(") ").append(messages[131][0]).append(" ").append(addDelay).append(" ").append(messages[132][0]).toString();
								view.addMatchEvent(msg, null);
								view.pendingSound = 4;
							}
							addEffectB(myCard, addDelay + 1);
							appendChosenCard((short)myCard);
							actionTaken = true;
						}
						return (msg);
					}
					if (!inIntro && (nextRandom() % 1000 < 5) && (attacker == myCompetitor || defender == myCompetitor) && (myCompetitor.playerCount() - countActiveCards(30)) >= 12)
					{
						short myCard = myCompetitor.players[nextRandom() % 11];
						int addDelay = 1 + (nextRandom() % 3);
						if (myCard != -1 && !isEffectB(myCard) && !isEffectA(myCard))
						{
							if (manage)
							{
								msg = new StringBuffer().append(getCardName(myCard)).append(" (").append(myCompetitor.name).append(") ").append(messages[133][0]).append(" ").append(addDelay).append(" ").append(messages[132][0]).toString();
								view.addMatchEvent(msg, null);
								view.pendingSound = 4;
							}
							addEffectA(myCard, addDelay + 1);
							appendChosenCard((short)myCard);
							actionTaken = true;
						}
						return (msg);
					}
					else
					{
						if (nextRandom() % 100 < 15)
						{
							Squad chosen = (nextRandom() & 1) == 0 ? attacker : defender;
							short myCard = chosen.players[nextRandom() % 11];
							if (myCard != -1 && !isEffectB(myCard) && !isEffectA(myCard))
							{
								if (manage)
								{
									msg = new StringBuffer().append(getCardName(myCard)).append(" (").append(chosen.name).append(") ").toString();
									int cardPower = nextRandom() & 3;
									if (getCardType(myCard) == 0)
									{
										if (cardPower == 0)
										{
											msg = new StringBuffer().append(msg).append(messages[241][0]).toString();
										}
										else
										{
											msg = new StringBuffer().append(msg).append(messages[242][0]).toString();
										}
									}
									else
									{
										if (getCardType(myCard) == 1)
										{
											if (cardPower == 0)
											{
												msg = new StringBuffer().append(msg).append(messages[245][0]).toString();
											}
											else
											{
												if (cardPower == 1)
												{
													msg = new StringBuffer().append(msg).append(messages[246][0]).toString();
												}
												else
												{
													if (cardPower == 2)
													{
														msg = new StringBuffer().append(msg).append(messages[247][0]).toString();
													}
													else
													{
														msg = new StringBuffer().append(msg).append(messages[248][0]).toString();
													}
												}
											}
										}
										else
										{
											if (getCardType(myCard) == 2)
											{
												if (cardPower == 0)
												{
													msg = new StringBuffer().append(msg).append(messages[249][0]).toString();
												}
												else
												{
													if (cardPower == 1)
													{
														msg = new StringBuffer().append(msg).append(messages[250][0]).toString();
													}
													else
													{
														if (cardPower == 2)
														{
															msg = new StringBuffer().append(msg).append(messages[251][0]).toString();
														}
														else
														{
															msg = new StringBuffer().append(msg).append(messages[252][0]).toString();
														}
													}
												}
											}
											else
											{
												if (getCardType(myCard) == 3)
												{
													if (cardPower == 0)
													{
														msg = new StringBuffer().append(msg).append(messages[253][0]).toString();
													}
													else
													{
														if (cardPower == 1)
														{
															msg = new StringBuffer().append(msg).append(messages[254][0]).toString();
														}
														else
														{
															if (cardPower == 2)
															{
																msg = new StringBuffer().append(msg).append(messages[255][0]).toString();
															}
															else
															{
																msg = new StringBuffer().append(msg).append(messages[256][0]).toString();
															}
														}
													}
												}
											}
										}
									}
									view.addMatchEvent(msg, null);
									view.pendingSound = 1;
								}
								actionTaken = false;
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
	 * Check if first competitor win against second competitor, play the match
	 *
	 * @param	first
	 * @param	second
	 * @param	applyNow
	 * @return	true if first win against second
	 */
	public final boolean playMatch(Squad first, Squad second, boolean applyNow)
	{
		int toDraw;
		if ((toDraw = first.chanceAgainst(second)) <= 0)
		{
			toDraw = 1;
		}
		first.score = 0;
		second.score = 0;
		int divisor = 1 + nextRandom() % 7;
		first.score = toDraw / 10 / divisor;
		second.score = (100 - toDraw) / 10 / divisor;
		if (applyNow)
		{
			first.goalsFor += first.score;
			first.goalsAgainst += second.score;
			second.goalsFor += second.score;
			second.goalsAgainst += first.score;
		}
		short[] list = new short[first.players.length];
		System.arraycopy(first.players, 0, list, 0, first.players.length);
		shuffleShorts(list);
		int roundCount = first.score;
		while (roundCount > 0)
		{
			for (int i = 0; i < list.length; i++)
			{
				if (list[i] > -1 && getCardType(list[i]) == 3 && roundCount > 0)
				{
					if (applyNow)
					{
						setCardState(list[i], getCardState(list[i]) + 1);
						trackBestCard(list[i]);
					}
					roundCount--;
				}
				if (roundCount <= 0)
				{
					break;
				}
			}
			for (int i = 0; i < list.length; i++)
			{
				if (list[i] > -1 && getCardType(list[i]) != 0 && roundCount > 0)
				{
					if (applyNow)
					{
						setCardState(list[i], getCardState(list[i]) + 1);
						trackBestCard(list[i]);
					}
					roundCount--;
				}
				if (roundCount <= 0)
				{
					break;
				}
			}
		}
		list = new short[second.players.length];
		System.arraycopy(second.players, 0, list, 0, second.players.length);
		shuffleShorts(list);
		roundCount = second.score;
		while (roundCount > 0)
		{
			for (int i = 0; i < list.length; i++)
			{
				if (list[i] > -1 && getCardType(list[i]) == 3 && roundCount > 0)
				{
					if (applyNow)
					{
						setCardState(list[i], getCardState(list[i]) + 1);
						trackBestCard(list[i]);
					}
					roundCount--;
				}
				if (roundCount <= 0)
				{
					break;
				}
			}
			for (int i = 0; i < list.length; i++)
			{
				if (list[i] > -1 && getCardType(list[i]) != 0 && roundCount > 0)
				{
					if (applyNow)
					{
						setCardState(list[i], getCardState(list[i]) + 1);
						trackBestCard(list[i]);
					}
					roundCount--;
				}
				if (roundCount <= 0)
				{
					break;
				}
			}
		}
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
		return (first.score > second.score);
	}
	public final void buildNextRound()
	{
		if (inIntro)
		{
			return;
		}
		if (finalRound || pendingPair)
		{
			roundCount++;
			beforeSort = new Squad[pairings.length];
			pointsA = new byte[pairings.length];
			winFlags = new byte[pointsA.length];
			System.arraycopy(pairings, 0, beforeSort, 0, pairings.length);
			boolean sortMode = (roundCount % 2 == 0 || pairings.length == 2);
			int outSize = sortMode ? pairings.length / 2 : pairings.length;
			Squad[] output = new Squad[outSize];
			if (pairings.length == 1)
			{
				roundActive = false;
			}
			int i = 0, k = 0;
			while (i < pairings.length - 1)
			{
				if (pairings[i] != myCompetitor && pairings[i + 1] != myCompetitor)
				{
					playMatch(pairings[i], pairings[i + 1], false);
					if (sortMode)
					{
						int firstPower = pairings[i].rating();
						int secondPower = pairings[i + 1].rating();
						int comp1 = pairings[i].score + pairings[i].firstLegScore;
						int comp2 = pairings[i + 1].score + pairings[i + 1].firstLegScore;
						if (comp1 == comp2)
						{
							comp1 = pairings[i].score + (pairings[i].firstLegScore * 2);
							comp2 = (pairings[i + 1].score * 2) + pairings[i + 1].firstLegScore;
						}
						if (pairings.length == 2)
						{
							comp1 = pairings[i].score;
							comp2 = pairings[i + 1].score;
						}
						if (comp1 > comp2)
						{
							output[k] = pairings[i];
							winFlags[i] = (byte)1;
							winFlags[(i + 1)] = (byte)0;
						}
						else
						{
							if (comp1 < comp2)
							{
								output[k] = pairings[(i + 1)];
								winFlags[i] = (byte)0;
								winFlags[(i + 1)] = (byte)1;
							}
							else
							{
								if (firstPower > secondPower)
								{
									output[k] = pairings[i];
									winFlags[i] = (byte)1;
									winFlags[(i + 1)] = (byte)0;
								}
								else
								{
									output[k] = pairings[(i + 1)];
									winFlags[i] = (byte)0;
									winFlags[(i + 1)] = (byte)1;
								}
							}
						}
						pointsA[i] = (byte)pairings[i].score;
						pointsA[(i + 1)] = (byte)pairings[(i + 1)].score;
					}
					else
					{
						output[(k * 2)] = pairings[(i + 1)];
						output[(k * 2) + 1] = pairings[i];
						if (pairings[i].score > pairings[(i + 1)].score)
						{
							winFlags[i] = (byte)1;
							winFlags[(i + 1)] = (byte)0;
						}
						else
						{
							if (pairings[i].score < pairings[(i + 1)].score)
							{
								winFlags[i] = (byte)0;
								winFlags[(i + 1)] = (byte)1;
							}
							else
							{
								winFlags[i] = (byte)0;
								winFlags[(i + 1)] = (byte)0;
							}
						}
						pointsA[i] = (byte)pairings[i].score;
						pointsA[(i + 1)] = (byte)pairings[(i + 1)].score;
						pairings[i].firstLegScore = pairings[i].score;
						pairings[(i + 1)].firstLegScore = pairings[(i + 1)].score;
					}
				}
				else
				{
					if (sortMode)
					{
						waitingIndex = i;
						output[k] = null;
						pendingIndex = k;
					}
					else
					{
						output[(k * 2)] = pairings[(i + 1)];
						output[(k * 2) + 1] = pairings[i];
						if (pairings[i] == myCompetitor)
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
			pairings = output;
			if (finalRound)
			{
				return;
			}
		}
		snapshot = new Squad[roundPairs.length];
		scores = new byte[roundPairs.length];
		System.arraycopy(roundPairs, 0, snapshot, 0, roundPairs.length);
		for (int i = 0; i < roundPairs.length / 2; i++)
		{
			if (roundPairs[(i * 2)] != myCompetitor && roundPairs[(i * 2) + 1] != myCompetitor)
			{
				playMatch(roundPairs[(i * 2)], roundPairs[(i * 2) + 1], !inIntro);
				scores[(i * 2)] = (byte)roundPairs[(i * 2)].score;
				scores[(i * 2) + 1] = (byte)roundPairs[(i * 2) + 1].score;
			}
			else
			{
				pairIndex = i * 2;
			}
		}
	}
	private final void appendChosenCard(short index)
	{
		short[] tmp = new short[chosenCards.length + 1];
		System.arraycopy(chosenCards, 0, tmp, 0, tmp.length - 1);
		tmp[tmp.length - 1] = (short)index;
		chosenCards = tmp;
	}

	public final void initMatch()
	{
		chosenCards = new short[0];
		firstCompetitor = (Squad) currentPair[0];
		secondCompetitor = (Squad) currentPair[1];
		firstCompetitor.score = 0;
		secondCompetitor.score = 0;
		matchDifference = firstCompetitor.chanceAgainst(secondCompetitor);
	}

	public final String playCurrentMatch(boolean manage)
	{
		return (resolveEncounter(firstCompetitor, secondCompetitor, matchDifference, !finalRound && !inIntro, manage));
	}
	public final void applyMatchResults()
	{
		Squad first, second;
		String result;
		for (int i = 0; i < myCompetitor.players.length; i++)
		{
			if (myCompetitor.players[i] == -1 || isEffectB(myCompetitor.players[i]))
			{
				continue;
			}
			int type = getCardType(myCompetitor.players[i]);
			for (int k = 1; k < 5; k++)
			{
				int hours = 0;
				for (int n = 0; n < 7; n++)
				{
					hours += periodTable[n][k] * GameCanvas.stats[type][n];
				}
				int value = hours / 150;
				applyCardWear(myCompetitor.players[i], k - 1, value);
			}
		}
		int deferring = 3 + nextRandom() % 3;
		while (deferring > 0)
		{
			short rcard = myCompetitor.pickReserve();
			byte value = (byte)(getCardDurability(rcard) - 1);
			setCardDurability(rcard, value);
			deferring--;
		}
		pressure += 100;
		first = (Squad) currentPair[0];
		second = (Squad) currentPair[1];
		String msg = messages[224][0];
		if (!inIntro)
		{
			if (finalRound && roundActive)
			{
				pointsA[waitingIndex] = (byte)first.score;
				pointsA[(waitingIndex + 1)] = (byte)second.score;
				winFlags[waitingIndex] = (byte)0;
				winFlags[(waitingIndex + 1)] = (byte)0;
				if (!(roundCount % 2 == 0 || pairings.length < 2))
				{
					result = messages[230][0];
					pressure += 100;
					if (first.score > second.score)
					{
						result = (first == myCompetitor ? (String)messages[227][0] : (String)messages[224][0]);
					}
					else
					{
						if (first.score < second.score)
						{
							result = (second == myCompetitor ? (String)messages[227][0] : (String)messages[224][0]);
						}
					}
					result = new StringBuffer().append(result).append(messages[300][0]).append(first.score).append(messages[90][2]).append(second.score).toString();
					first.firstLegScore = first.score;
					second.firstLegScore = second.score;
				}
				else
				{
					int comp1 = first.score + first.firstLegScore;
					int comp2 = second.score + second.firstLegScore;
					if (comp1 == comp2)
					{
						comp1 = first.score + (first.firstLegScore * 2);
						comp2 = (second.score * 2) + second.firstLegScore;
					}
					if (pairings.length < 2)
					{
						comp1 = first.score;
						comp2 = second.score;
					}
					Squad winner;
					if (comp1 == comp2)
					{
						winner = myCompetitor == first ? second : first;
						result = new StringBuffer().append(messages[229][0]).append(messages[90][2]).append(messages[231][0]).toString();
						pressure += 100;
					}
					else
					{
						if (comp1 > comp2)
						{
							winner = first;
							if (first == myCompetitor)
							{
								int rankPoints = 5;
								result = pairings.length == 1 ? (String)messages[226][0] : (String)messages[85][0];
								pressure += 100 * rankPoints;
							}
							else
							{
								result = messages[229][0];
							}
						}
						else
						{
							winner = second;
							if (second == myCompetitor)
							{
								int rankPoints = 5;
								result = pairings.length == 1 ? (String)messages[226][0] : (String)messages[85][0];
								pressure += 100 * rankPoints;
							}
							else
							{
								result = messages[229][0];
							}
						}
					}
					if (pairings.length >= 2)
					{
						result = new StringBuffer().append(result).append(messages[90][0]).append(second.name).append(" ").append(second.firstLegScore).append(messages[90][2]).append(first.name).append(" ").append(first.firstLegScore).append(messages[90][1]).append(first.name).append(" ").append(first.score).append(messages[90][2]).append(second.name).append(" ").append(second.score).toString();
					}
					pairings[pendingIndex] = (Squad) winner;
					if (winner == first)
					{
						winFlags[waitingIndex] = (byte)1;
					}
					else
					{
						winFlags[(waitingIndex + 1)] = (byte)1;
					}
					if (pairings.length == 1)
					{
						roundActive = false;
					}
					if (winner != myCompetitor)
					{
						roundActive = false;
					}
				}
			}
			else
			{
				scores[pairIndex] = (byte)first.score;
				scores[(pairIndex + 1)] = (byte)second.score;
				if (first.score > second.score)
				{
					first.points += 3;
					first.wins++;
					second.losses++;
					if (first == myCompetitor)
					{
						msg = messages[227][0];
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
						if (second == myCompetitor)
						{
							msg = messages[227][0];
							pressure += 350;
						}
					}
					else
					{
						first.points++;
						second.points++;
						first.draws++;
						second.draws++;
						msg = messages[230][0];
						pressure += 50;
					}
				}
				result = new StringBuffer().append(msg).append(messages[300][0]).append(first.score).append(messages[90][2]).append(second.score).toString();
				first.played++;
				second.played++;
			}
		}
		else
		{
			msg = messages[230][0];
			if (first.score > second.score)
			{
				msg = first == myCompetitor ? (String)messages[227][0] : (String)messages[224][0];
			}
			else
			{
				if (first.score < second.score)
				{
					msg = second == myCompetitor ? (String)messages[227][0] : (String)messages[224][0];
				}
			}
			result = new StringBuffer().append(msg).append(messages[300][0]).append(first.score).append(messages[90][2]).append(second.score).toString();
		}
		if (currentPair[0] == myCompetitor)
		{
			int position = getPlayerRank();
			int bonus = (groups[groupIndex].length - position) * 35 / groups[groupIndex].length;
			fitness += bonus;
			seasonGain += bonus;
		}
		resultText = result;
	}
	public final byte[] saveState()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			dos.writeByte(14);
			dos.writeShort((short)0);
			dos.writeByte(myCompetitor.league); // competitor group
			dos.writeByte(myCompetitor.id); // competitor
			dos.writeByte(roundNumber);
			dos.writeByte(lastRoundIndex);
			dos.writeInt(turnCount);
			dos.writeInt(phase);
			dos.writeByte(pairings.length);
			for (int p = 0; p < pairings.length; p++)
			{
				dos.writeByte(pairings[p].id);
				dos.writeByte(pairings[p].firstLegScore);
			}
			dos.writeByte(roundCount);
			for (int n = 0; n < 30; n++)
			{
				dos.writeShort(myCompetitor.players[n]);
			}
			for (int n = 0; n < 30; n++)
			{
				if (myCompetitor.players[n] >= 0)
				{
					dos.writeByte(getCardDurability(myCompetitor.players[n]));
				}
				else
				{
					dos.writeByte(0);
				}
			}
			dos.writeByte(roundSchedule.length); // rounds
			dos.writeByte(roundSchedule[0].length); // competitors per round
			for (int t = 0; t < roundSchedule.length; t++)
			{
				for (int n = 0; n < roundSchedule[0].length; n++)
				{
					dos.writeByte(roundSchedule[t][n].id);
				}
			}
			for (int p = 0; p < groups[groupIndex].length; p++)
			{
				Squad current = (Squad)groups[groupIndex][p];
				dos.writeByte(current.id); // competitor
				dos.writeByte((byte)current.points);
				dos.writeShort((short)current.goalsFor);
				dos.writeShort((short)current.goalsAgainst);
				dos.writeByte((byte)current.played);
				dos.writeByte((byte)current.wins);
				dos.writeByte((byte)current.losses);
				dos.writeByte((byte)current.draws);
			}
			for (int q = 0; q < 40; q++)
			{
				int index = hand[q];
				if (index >= 0)
				{
					dos.writeShort((short)index);
					int level = getCardState(index);
					dos.writeByte((byte)level);
				}
				else
				{
					dos.writeShort(-1);
					dos.writeByte(0);
				}
			}
			dos.writeByte(roundActive ? 1 : 0);
			dos.writeByte(finalRound ? 1 : 0);
			dos.writeByte(pendingPair ? 1 : 0);
			if (beforeSort == null)
			{
				dos.writeByte(0);
			}
			else
			{
				dos.writeByte(1);
				dos.writeByte(beforeSort.length);
				for (int z = 0; z < beforeSort.length; z++)
				{
					dos.writeByte(beforeSort[z].id);
				}
			}
			if (pointsA == null)
			{
				dos.writeByte(0);
			}
			else
			{
				dos.writeByte(1);
				dos.writeByte(pointsA.length);
				for (int z = 0; z < pointsA.length; z++)
				{
					dos.writeByte(pointsA[z]);
				}
			}
			if (winFlags == null)
			{
				dos.writeByte(0);
			}
			else
			{
				dos.writeByte(1);
				dos.writeByte(winFlags.length);
				for (int z = 0; z < winFlags.length; z++)
				{
					dos.writeByte(winFlags[z]);
				}
			}
			if (snapshot == null)
			{
				dos.writeByte(0);
			}
			else
			{
				dos.writeByte(1);
				dos.writeByte(snapshot.length);
				for (int z = 0; z < snapshot.length; z++)
				{
					dos.writeByte(snapshot[z].id);
				}
			}
			if (scores == null)
			{
				dos.writeByte(0);
			}
			else
			{
				dos.writeByte(1);
				dos.writeByte(scores.length);
				for (int z = 0; z < scores.length; z++)
				{
					dos.writeByte(scores[z]);
				}
			}
			dos.writeInt(pairIndex);
			dos.writeInt(waitingIndex);
			dos.writeInt(pressure);
			dos.writeByte(lossCount);
			dos.writeByte(moodLevel);
			dos.writeInt(fitness);
			dos.writeBoolean(inIntro);
			dos.writeInt(introRounds);
			for (int c = 0; c < 4; c++)
			{
				for (int y = 0; y < 2; y++)
				{
					dos.writeInt(introPicks[c][y]);
				}
			}
			dos.writeBoolean(trainingMode);
			dos.writeInt(bonusRoll);
			dos.writeInt(bonusTotal);
			dos.writeInt(tier);
			dos.writeInt(seasonGain);
			dos.writeInt(formBonus);
			if (effectsA == null)
			{
				for (int x = 0; x < 30; x++)
				{
					dos.writeInt(-1);
				}
			}
			else
			{
				for (int u = 0; u < effectsA.length; u++)
				{
					dos.writeInt(effectsA[u]);
				}
			}
			if (effectsB == null)
			{
				for (int n = 0; n < 30; n++)
				{
					dos.writeInt(-1);
				}
			}
			else
			{
				for (int u = 0; u < effectsB.length; u++)
				{
					dos.writeInt(effectsB[u]);
				}
			}
			dos.writeInt(gameCount);
			for (int x = 0; x < 30; x++)
			{
				dos.writeInt(GameCanvas.transferListed[x]);
			}
			for (int x = 0; x < GameCanvas.stats.length; x++)
			{
				for (int y = 0; y < GameCanvas.stats[x].length; y++)
				{
					dos.writeInt(GameCanvas.stats[x][y]);
				}
			}
		}
		catch (IOException e)
		{
		}
		byte[] result = baos.toByteArray();
		return result;
	}
	private final Squad findCompetitorById(int id)
	{
		for (int g = 0; g < groups.length; g++)
		{
			for (int c = 0; c < groups[g].length; c++)
			{
				Squad p = groups[g][c];
				if (p.id == id)
				{
					return p;
				}
			}
		}
		return (null);
	}
	public final Squad findCompetitorByCard(short searching)
	{
		for (int g = 0; g < groups.length; g++)
		{
			for (int c = 0; c < groups[g].length; c++)
			{
				Squad p = groups[g][c];
				if (p.hasPlayer(searching))
				{
					return p;
				}
			}
		}
		return (null);
	}
	public final boolean loadState(byte[] stateData)
	{
		boolean error = false;
		ByteArrayInputStream bais = new ByteArrayInputStream(stateData);
		DataInputStream dis = new DataInputStream(bais);
		try
		{
			Squad comp;
			dis.readByte();
			dis.readShort();
			groupIndex = dis.readByte();
			myCompetitor = findCompetitorById(dis.readByte());
			roundNumber = dis.readByte();
			lastRoundIndex = dis.readByte();
			turnCount = dis.readInt();
			phase = dis.readInt();
			pairings = new Squad[dis.readByte()];
			for (int p = 0; p < pairings.length; p++)
			{
				pairings[p] = findCompetitorById(dis.readByte());
				pairings[p].firstLegScore = dis.readByte();
			}
			roundCount = dis.readByte();
			short index;
			// hand the current cards back to random other competitors before restoring the saved ones
			for (int n = 0; n < 30 && ((index = myCompetitor.players[0]) != -1); n++)
			{
				myCompetitor.removePlayer(index);
				for (comp = pickAvailableCompetitor(); comp == myCompetitor; comp = pickAvailableCompetitor());
				comp.addPlayer(index);
			}
			for (int n = 0; n < 30; n++)
			{
				if ((index = dis.readShort()) >= 0)
				{
					comp = findCompetitorByCard(index);
					comp.removePlayer(index);
					myCompetitor.addPlayer(index);
				}
			}
			for (int n = 0; n < 30; n++)
			{
				index = myCompetitor.players[n];
				if (index >= 0)
				{
					int durability = dis.readByte();
					setCardDurability(index, (byte)durability);
				}
				else
				{
					dis.readByte();
				}
			}
			byte x = (byte)dis.readByte();
			byte y = (byte)dis.readByte();
			roundSchedule = new Squad[x][];
			for (int t = 0; t < roundSchedule.length; t++)
			{
				roundSchedule[t] = new Squad[y];
				for (int n = 0; n < roundSchedule[0].length; n++)
				{
					roundSchedule[t][n] = findCompetitorById(dis.readByte());
				}
			}
			Squad[] list = new Squad[groups[groupIndex].length];
			for (int p = 0; p < groups[groupIndex].length; p++)
			{
				Squad current = findCompetitorById(dis.readByte());
				list[p] = current;
				current.points = (byte)dis.readByte();
				current.goalsFor = dis.readShort();
				current.goalsAgainst = dis.readShort();
				current.played = dis.readByte();
				current.wins = dis.readByte();
				current.losses = dis.readByte();
				current.draws = dis.readByte();
			}
			groups[groupIndex] = list;
			for (int q = 0; q < 40; q++)
			{
				index = dis.readShort();
				int level = dis.readByte();
				hand[q] = index;
				if (index >= 0)
				{
					setCardState(index, level);
				}
			}
			roundActive = dis.readByte() == 1 ? true : false;
			finalRound = dis.readByte() == 1 ? true : false;
			pendingPair = dis.readByte() == 1 ? true : false;
			if (!(dis.readByte() != 0))
			{
				beforeSort = null;
			}
			else
			{
				beforeSort = new Squad[dis.readByte()];
				for (int z = 0; z < beforeSort.length; z++)
				{
					beforeSort[z] = findCompetitorById(dis.readByte());
				}
			}
			if (!(dis.readByte() != 0))
			{
				pointsA = null;
			}
			else
			{
				pointsA = new byte[dis.readByte()];
				for (int z = 0; z < pointsA.length; z++)
				{
					pointsA[z] = (byte)dis.readByte();
				}
			}
			if (!(dis.readByte() != 0))
			{
				winFlags = null;
			}
			else
			{
				winFlags = new byte[dis.readByte()];
				for (int z = 0; z < winFlags.length; z++)
				{
					winFlags[z] = (byte)dis.readByte();
				}
			}
			if (!(dis.readByte() != 0))
			{
				snapshot = null;
			}
			else
			{
				snapshot = new Squad[dis.readByte()];
				for (int z = 0; z < snapshot.length; z++)
				{
					snapshot[z] = findCompetitorById(dis.readByte());
				}
			}
			if (!(dis.readByte() != 0))
			{
				scores = null;
			}
			else
			{
				scores = new byte[dis.readByte()];
				for (int z = 0; z < scores.length; z++)
				{
					scores[z] = (byte)dis.readByte();
				}
			}
			pairIndex = dis.readInt();
			waitingIndex = dis.readInt();
			pressure = dis.readInt();
			lossCount = dis.readByte();
			moodLevel = dis.readByte();
			fitness = dis.readInt();
			inIntro = dis.readBoolean();
			introRounds = dis.readInt();
			introPicks = new int[4][2];
			for (int c = 0; c < 4; c++)
			{
				for (int k = 0; k < 2; k++)
				{
					introPicks[c][k] = dis.readInt();
				}
			}
			trainingMode = dis.readBoolean();
			bonusRoll = dis.readInt();
			bonusTotal = dis.readInt();
			tier = dis.readInt();
			seasonGain = dis.readInt();
			formBonus = dis.readInt();
			resetCooldown();
			effectsA = new int[30];
			for (int u = 0; u < effectsA.length; u++)
			{
				effectsA[u] = dis.readInt();
			}
			effectsB = new int[30];
			for (int u = 0; u < effectsB.length; u++)
			{
				effectsB[u] = dis.readInt();
			}
			gameCount = dis.readInt();
			for (int d = 0; d < 30; d++)
			{
				GameCanvas.transferListed[d] = dis.readInt();
			}
			for (int s = 0; s < GameCanvas.stats.length; s++)
			{
				for (int k = 0; k < GameCanvas.stats[s].length; k++)
				{
					GameCanvas.stats[s][k] = dis.readInt();
				}
			}
		}
		catch (Exception e)
		{
			error = true;
		}
		return (error);
	}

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
		if (month > 1 && isLeapYear(year))
		{
			result++;
		}
		return (result % 7);
	}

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

	public final static int getYearStartDay(int year)
	{
		if (year < 1582)
		{
			return (-1);
		}
		return ((5 + (year - 1582) + countLeapDays(year)) % 7);
	}

	public final static int countLeapDays(int year)
	{
		if (year < 1582)
		{
			return (-1);
		}
		return (((year - 1581) / 4) - ((year - 1501) / 100) + ((year - 1201) / 400));
	}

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
		if (dayOf != 1)
		{
			dayOf = (8 - dayOf) % 7 + 1;
		}
		if (finalRound)
		{
			n++;
		}
		if (wasFinalRound)
		{
			dayOf += 3;
		}
		while (n > 1)
		{
			while (n > 1 && dayOf <= DAYS_IN_MONTH[month])
			{
				dayOf += 7;
				n--;
			}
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
		String so = GameCanvas.texts[178][month];
		sday = wasFinalRound ? GameCanvas.texts[179][1] : GameCanvas.texts[179][0];
		tokens[0] = new StringBuffer().append("").append(year).toString();
		tokens[1] = new StringBuffer().append("").append(so).toString();
		tokens[2] = new StringBuffer().append("").append(dayOf).toString();
		tokens[3] = new StringBuffer().append("").append(sday).toString();
		return tokens;
	}
}
