import java.io.IOException;

public final class Squad {
    
    public byte mode, kind;

    public String name = null;
    public int power, points, round, moves, lastMove, primaryColor, secondaryColor;

    public int streak, stage, turn, penalty;

    public short[] slots = null;
    public int bonus;
    private int cachedRating = 0;

    public Squad() {
        power = 0;
        slots = new short[30];
    }
    
    private boolean ratingDirty = true;
    
    public final void setup( String name, int numplayers, int firstid, int cost, int pcol1, int pcol2, int pcol3, int scol1, int scol2, int scol3 ) throws IOException {
        primaryColor = ( pcol1 << 16 ) + ( pcol2 << 8 ) + pcol3;
        secondaryColor = ( scol1 << 16 ) + ( scol2 << 8 ) + scol3;
        power = cost;
        this.name = name;
        for( int i = 0; i < 30; ++i ) {
            if ( i < numplayers ) {
                slots[i] = (short) ( i + firstid );
            } else {
                slots[i] = -1;
            }
        }
    }

    public final void reset() {
        points = 0;
        round = turn = stage = bonus = streak = penalty = moves = 0;
        ratingDirty = true;
        int slot = 0;
        while ( slot < slots.length ) {
            if ( slots[slot] != -1 ) {
                Tournament.setCardState( slots[slot], 0 );
                slot++;
            } else {
                return;
            }
        }
    }
    
    public final int filledCount() {
        int i = 0;
        while ( i < slots.length ) {
            if ( slots[i] != -1 ) {
                i++;
            } else {
                break;
            }
        }
        return i;
    }
    
    public final int rating() {
        if ( ! ratingDirty ) {
            return cachedRating;
        }
        int r = 0, i = 0;
        for( ; i < slots.length; i++ ) {
            if ( slots[i] == -1 ) {
                break;
            }
            r += Tournament.getCardDurability( slots[i] );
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
        int chance = rating() * 100 / ( rating() + sq.rating() ), diff = Math.abs( rating() - sq.rating() );
        if( diff > 10 && chance > 50 ) {
            chance += (100-chance)/2;
        }
        return chance;
    }

    public final void swapSlots( int slot1, int slot2 ) {
        if ( slots[slot1] == -1 || slots[slot2] == -1 ) {
            return;
        }
        // Swap
        short tempSlot = slots[slot1];
        slots[slot1] = slots[slot2];
        slots[slot2] = tempSlot;
        int tempRest = GameCanvas.transferListed[slot1];
        GameCanvas.transferListed[slot1] = GameCanvas.transferListed[slot2];
        GameCanvas.transferListed[slot2] = tempRest;
    }
    
    public final void removeSlot( int playerid ) {
        ratingDirty = true;
        short[] removedList = new short[30];
        int removedPointer = 0;
        for( int slot = 0; slot < slots.length; ++slot ) {
            if ( slots[slot] != playerid ) {
                removedList[removedPointer] = slots[slot];
                if ( Tournament.myCompetitor == this ) {
                    GameCanvas.transferListed[removedPointer] = GameCanvas.transferListed[slot];
                }
                ++removedPointer;
            }
        }
        // remaining entries after the shifted ones are set to -1
        while( removedPointer < removedList.length ) {
            removedList[removedPointer] = -1;
            if ( Tournament.myCompetitor == this ) {
                GameCanvas.transferListed[removedPointer] = 0;
            }
            ++removedPointer;
        }
        slots = removedList;
    }
    
    public final void addSlot( int playerid ) {
        ratingDirty = true;
        for( int slot = 0; slot < slots.length; ++slot ) {
            if ( slots[slot] == -1 ) {
                slots[slot] = (short) playerid;
                return;
            }
        }
    }
    
    public final short pickSlot( int side ) {
        short nextid = -1;
        while ( nextid == -1 ) {
            nextid = slots[ Tournament.nextRandom() % 30 ];
        }
        return nextid;
    }
    
    // picks from the slots after index 16 when the squad is large enough
    public final short pickLateSlot() {
        if ( filledCount() <= 16 ) {
            return pickSlot( 0 );
        }
        short nextid = -1;
        while ( nextid == -1 ) {
            nextid = slots[ 16 + Tournament.nextRandom() % 14 ];
        }
        return nextid;
    }

    public final boolean hasSlot( short playerid ) {
        int slot = 0;
        while ( slot < slots.length ) {
            if ( slots[slot] != -1 ) {
                if ( slots[slot] == playerid ) {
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
