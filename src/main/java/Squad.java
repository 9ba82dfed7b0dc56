/*
 * Holds one team's colours, budget, match statistics and a 30-slot roster of player ids, in which
 * -1 marks an empty slot and filled slots sit packed at the front, so scans stop at the first -1.
 * The average player quality is cached in cachedRating and recomputed only while ratingDirty is
 * set, which reset and roster changes set. Swaps, and removals from Tournament.myTeam, move
 * GameCanvas.transferListed entries along with the players so its per-slot values stay aligned.
 */
import java.io.IOException;

public final class Squad {
    
    public byte id, league;

    public String name = null;
    public int budget, points, score, draws, firstLegScore, primaryColor, secondaryColor;

    public int wins, goalsAgainst, goalsFor, losses;

    public short[] players = null;
    public int played;
    private int cachedRating = 0;

    public Squad() {
        budget = 0;
        players = new short[30];
    }
    
    private boolean ratingDirty = true;
    
    public final void setup( String name, int numplayers, int firstid, int cost, int pcol1, int pcol2, int pcol3, int scol1, int scol2, int scol3 ) throws IOException {
        // Packs three 8-bit components into 0xRRGGBB, e.g. 255, 128 and 0 give 0xFF8000.
        primaryColor = ( pcol1 << 16 ) + ( pcol2 << 8 ) + pcol3;
        secondaryColor = ( scol1 << 16 ) + ( scol2 << 8 ) + scol3;
        budget = cost;
        this.name = name;
        // Ids are consecutive from firstid, e.g. numplayers 3 and firstid 40 give 40, 41, 42
        // followed by 27 empty slots.
        for( int i = 0; i < 30; ++i ) {
            if ( i < numplayers ) {
                players[i] = (short) ( i + firstid );
            } else {
                players[i] = -1;
            }
        }
    }

    public final void reset() {
        points = 0;
        score = goalsFor = goalsAgainst = played = wins = losses = draws = 0;
        ratingDirty = true;
        int slot = 0;
        // Player goals are cleared through Tournament for each filled slot, stopping at the first
        // empty one.
        while ( slot < players.length ) {
            if ( players[slot] != -1 ) {
                Tournament.setGoals( players[slot], 0 );
                slot++;
            } else {
                return;
            }
        }
    }
    
    public final int playerCount() {
        int i = 0;
        while ( i < players.length ) {
            if ( players[i] != -1 ) {
                i++;
            } else {
                break;
            }
        }
        return i;
    }
    
    /**
     * Averages Tournament.getQuality over the filled slots, e.g. 60, 70 and 80 give 70. An empty
     * roster divides by 1, and a zero result becomes 1 so chanceAgainst never divides by zero.
     */
    public final int rating() {
        if ( ! ratingDirty ) {
            return cachedRating;
        }
        int r = 0, i = 0;
        for( ; i < players.length; i++ ) {
            if ( players[i] == -1 ) {
                break;
            }
            r += Tournament.getQuality( players[i] );
        }
        if ( i == 0 ) {
            i = 1;
        }
        cachedRating = r / i;
        ratingDirty = false;
        if ( cachedRating == 0 )
            cachedRating = 1;
        return cachedRating;
    }
    
    public final void invalidateRating() {
        ratingDirty = true;
    }
    
    public final int chanceAgainst( Squad sq ) {
        // Win chance is this squad's percentage of both ratings. A side more than 10 points
        // stronger that is already favoured also gains half its remaining gap to 100, e.g. 70
        // against 30 gives 70, then 85.
        int chance = rating() * 100 / ( rating() + sq.rating() ), diff = Math.abs( rating() - sq.rating() );
        if( diff > 10 && chance > 50 ) {
            chance += (100-chance)/2;
        }
        return chance;
    }

    public final void swapPlayers( int slot1, int slot2 ) {
        // An empty slot in either position leaves both arrays unchanged.
        if ( players[slot1] == -1 || players[slot2] == -1 ) {
            return;
        }
        // Swap
        short tempSlot = players[slot1];
        players[slot1] = players[slot2];
        players[slot2] = tempSlot;
        // transferListed is indexed by roster slot, so its entries are swapped along with the
        // players.
        int tempRest = GameCanvas.transferListed[slot1];
        GameCanvas.transferListed[slot1] = GameCanvas.transferListed[slot2];
        GameCanvas.transferListed[slot2] = tempRest;
    }
    
    public final void removePlayer( int playerid ) {
        ratingDirty = true;
        // Copies every slot not holding playerid into a fresh array, so all matching entries are
        // dropped and later ones shift down, then pads the tail with -1.
        short[] removedList = new short[30];
        int removedPointer = 0;
        for( int slot = 0; slot < players.length; ++slot ) {
            if ( players[slot] != playerid ) {
                removedList[removedPointer] = players[slot];
                if ( Tournament.myTeam == this ) {
                    GameCanvas.transferListed[removedPointer] = GameCanvas.transferListed[slot];
                }
                ++removedPointer;
            }
        }
        // remaining entries after the shifted ones are set to -1
        while( removedPointer < removedList.length ) {
            removedList[removedPointer] = -1;
            if ( Tournament.myTeam == this ) {
                GameCanvas.transferListed[removedPointer] = 0;
            }
            ++removedPointer;
        }
        players = removedList;
    }
    
    public final void addPlayer( int playerid ) {
        ratingDirty = true;
        // Fills the first empty slot; on a full roster the id is not added.
        for( int slot = 0; slot < players.length; ++slot ) {
            if ( players[slot] == -1 ) {
                players[slot] = (short) playerid;
                return;
            }
        }
    }
    
    public final short pickPlayer( int side ) {
        short nextid = -1;
        while ( nextid == -1 ) {
            // Draws random slots until one is filled, so the roster must hold at least one player
            // or the loop never ends.
            nextid = players[ Tournament.nextRandom() % 30 ];
        }
        return nextid;
    }
    
    // picks from the slots after index 16 when the squad is large enough
    public final short pickReserve() {
        // With more than 16 players slot 16 is filled, so the draw over slots 16 to 29 can end;
        // smaller squads fall back to any slot.
        if ( playerCount() <= 16 ) {
            return pickPlayer( 0 );
        }
        short nextid = -1;
        while ( nextid == -1 ) {
            nextid = players[ 16 + Tournament.nextRandom() % 14 ];
        }
        return nextid;
    }

    public final boolean hasPlayer( short playerid ) {
        int slot = 0;
        // Returns false at the first empty slot, relying on filled slots being packed at the
        // front.
        while ( slot < players.length ) {
            if ( players[slot] != -1 ) {
                if ( players[slot] == playerid ) {
                    return true;
                }
                slot++;
            } else {
                return false;
            }
        }
        return false;
    }
    
}
