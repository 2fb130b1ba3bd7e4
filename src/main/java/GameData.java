/*
 * Keeps the game's shared static state: sprite sheets, the five cars' stats, the current level and
 * car, rival indices, and two save slots with best times. nextState reads the "rms" record store
 * through loadRecords, sets the fixed car stats and level 1, then hands over to PreloadState.
 * Saved data is a single text record, "level,car,;level,car,;t1,t2,t3,t4,t5,;", written by
 * writeRecord and split apart again with nthToken. Each store access is bracketed by stopping and
 * then resuming the current music track.
 */
import javax.microedition.rms.RecordStore;

/*
Holds the shared sprites, race settings and saved records of the game.
*/
public final class GameData extends GameState
{
    public static int mode;
    /**
     * Index 0 to 4 of the player's car; it indexes the five-entry per-car arrays below, and
     * pickRivals leaves it out of rivals.
     */
    public static int selectedIndex;
    public static int level;
    /**
     * Car index saved in slot 1, paired with slot1Level; both come from the record in loadRecords
     * and are overwritten by SaveMenuScreen.
     */
    public static int slot1Car;
    public static int slot2Car;
    /**
     * Five best times, stored as the third group of the record; 14400 is the value used when none
     * is saved.
     */
    public static int[] bestTimes = new int[5];
    /**
     * Per-car stats indexed by car 0 to 4 and filled in nextState; speeds is also lowered each
     * time pickRivals runs and is reset only in nextState.
     */
    public static int[] speeds = new int[5];
    public static int[] drifts = new int[5];
    public static int[] powers = new int[5];
    public static int[] controls = new int[5];
    /**
     * Four car indices, every car but the player's, filled by pickRivals.
     */
    public static int[] rivals = new int[4];
    /**
     * Index 4 is the player's time; PlayScreen compares it with the best time for the current
     * level.
     */
    public static int[] resultTimes = new int[5];
    /**
     * Each sheet is built in the static initializer the first time GameData is used, and it stays
     * referenced for the whole run.
     */
    public static Sprite fontSheet =new Sprite("/tna.png",FrameTable.fontFrames);
    public static Sprite cityBackground= new Sprite("/city.png", FrameTable.cityFrames);
    public static Sprite mountainBackground=new Sprite("/mountain.png", FrameTable.mountainFrames);
    public static Sprite backdrop;
    public static Sprite menuSheet=new Sprite("/tmu.png", FrameTable.menuFrames);
    public static Sprite carSelectSheet=new Sprite("/tmc.png", FrameTable.carSelectFrames);
    public static Sprite carSheet=new Sprite("/tc.png", FrameTable.carFrames);
    public static Sprite backgroundAll=new Sprite("/bkgall.png", FrameTable.backgroundFrames);
    public static Sprite countdownSheet=new Sprite("/tnb.png", FrameTable.countdownFrames);
    public static Sprite signSheet=new Sprite("/ts.png", FrameTable.signFrames);
    public static Sprite roadTile=new Sprite("/road.png", FrameTable.roadFrames);
    public static Sprite trackTile=new Sprite("/tr.png", FrameTable.titleFrames);
    public static int slot1Level;
    public static int slot2Level;
    /**
     * Set by SplashScreen to the track it starts playing.
     */
    public static MusicPlayer music;
    public static String status;

    public final GameState nextState() throws Exception {
        MusicPlayer.setResumeAllowed(true);
        status = "";
        // loadRecords sets only the slot and bestTimes fields, so running it before the stats
        // below does not affect them.
        loadRecords();
        // One value per car in each array; car 0, for example, gets power 9, drift 4, speed 315
        // and control 8. Resetting speeds here undoes earlier pickRivals cuts.
        powers[0] = 9;
        powers[1] = 12;
        powers[2] = 9;
        powers[3] = 6;
        powers[4] = 12;
        drifts[0] = 4;
        drifts[1] = 5;
        drifts[2] = 3;
        drifts[3] = 3;
        drifts[4] = 1;
        speeds[0] = 315;
        speeds[1] = 322;
        speeds[2] = 308;
        speeds[3] = 322;
        speeds[4] = 301;
        controls[0] = 8;
        controls[1] = 6;
        controls[2] = 10;
        controls[3] = 10;
        controls[4] = 12;
        // New games start at level 1; LoadMenuScreen replaces this with a slot's level.
        level = 1;
        return new PreloadState();
    }

    /**
     * Replaces record 1 of the named store with recordData's bytes in the platform default
     * encoding, creating the store if needed. Any exception is swallowed, so callers see no
     * failure; finally closes the store even when setRecord throws, and the music resumes either
     * way.
     */
    public static final void writeRecord(final String recordData, final String recordName) {
        MusicPlayer.stopPreservingCurrent();
        try {
            final byte[] data = recordData.getBytes();
            final RecordStore store = RecordStore.openRecordStore(recordName, true);
            try {
                store.setRecord(1, data, 0, data.length);
            }
            finally {
                store.closeRecordStore();
            }
        }
        catch (Exception ex) {}
        MusicPlayer.resumeCurrent();
    }

    /**
     * Fills the slot fields and bestTimes from record 1 of "rms"; on an empty store it adds the
     * default record, which becomes record 1, and sets matching values.
     */
    private static void loadRecords() {
        MusicPlayer.stopPreservingCurrent();
        try {
            final RecordStore store = RecordStore.openRecordStore("rms", true);
            try {
                if (store.getNumRecords() == 0) {
                    // Same layout SaveMenuScreen writes: slot 1, slot 2, then five best times,
                    // each number ended by ',' and each group by ';'.
                    final String defaults = "1,1,;1,1,;14400,14400,14400,14400,14400,;";
                    final byte[] data = defaults.getBytes();
                    store.addRecord(data, 0, data.length);
                    GameData.slot1Level = 1;
                    GameData.slot1Car = 1;
                    GameData.slot2Level = 1;
                    GameData.slot2Car = 1;
                    for (int i = 0; i < 5; ++i) {
                        GameData.bestTimes[i] = 14400;
                    }
                }
                else {
                    // The record is read into a 200-byte buffer; a longer record makes getRecord
                    // throw, and the catch below leaves every field as it was.
                    final byte[] buffer = new byte[200];
                    final String str = new String(buffer, 0, store.getRecord(1, buffer, 0));
                    final String value;
                    // An empty group falls back to level 1, car 1. Example: "3,2,;1,1,;..." gives
                    // group 1 as "3,2,", so slot1Level is 3 and slot1Car is 2.
                    if (!((value = nthToken(1, str, ";")).length() > 0)) {
                        GameData.slot1Level = 1;
                        GameData.slot1Car = 1;
                    }
                    else {
                        GameData.slot1Level = Integer.parseInt(nthToken(1, value, ","));
                        GameData.slot1Car = Integer.parseInt(nthToken(2, value, ","));
                    }
                    final String value2;
                    if (!((value2 = nthToken(2, str, ";")).length() > 0)) {
                        GameData.slot2Level = 1;
                        GameData.slot2Car = 1;
                    }
                    else {
                        GameData.slot2Level = Integer.parseInt(nthToken(1, value2, ","));
                        GameData.slot2Car = Integer.parseInt(nthToken(2, value2, ","));
                    }
                    final String value3;
                    if (!((value3 = nthToken(3, str, ";")).length() > 0)) {
                        for (int j = 0; j < 5; ++j) {
                            GameData.bestTimes[j] = 14400;
                        }
                    }
                    else {
                        // A missing time yields "" and parseInt throws; the catch ends parsing, so
                        // any field not yet set keeps its earlier value.
                        for (int k = 0; k < 5; ++k) {
                            GameData.bestTimes[k] = Integer.parseInt(nthToken(k + 1, value3, ","));
                        }
                    }
                }
            }
            finally {
                store.closeRecordStore();
            }
        }
        catch (Exception ex) {
            // The failure itself is dropped; only a garbage-collection request is made before the
            // music resumes.
            System.gc();
        }
        MusicPlayer.resumeCurrent();
    }

    // Returns the n-th (1-based) token of text split at delimiter, or "" if there is none.
    public static final String nthToken(final int n, final String text, final String delimiter) {
        // i marks a token's start and j the delimiter after it. Example: nthToken(2, "3,2,", ",")
        // finds ',' at 1, restarts at i=2, finds ',' at 3 and returns "2". A trailing delimiter
        // ends the loop with no empty last token, so nthToken(3, "3,2,", ",") returns ""; n below
        // 1 also returns "".
        for (int i = 0, j = 0, count = 1; i < text.length(); i = j + 1, ++count) {
            // indexOf returns -1 when no delimiter remains, which is below i, so the last token
            // runs to the end of text.
            final int index = (j = text.indexOf(delimiter, i)) < i ? text.length() : j;
            if (n == count) {
                return text.substring(i, index);
            }
            // No delimiter left means this was the last token, so any larger n has no match.
            if (j < i) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns a fixed string for levels 1 to 5 made of ';'-ended groups of four ','-separated
     * integers, readable with nthToken; any other n gives "".
     */
    public static final String getLevelData(final int n) {
        switch (n) {
            case 1: {
                return "10,5,6,3;11,5,6,3;12,5,6,3;13,5,6,3;14,5,6,3;15,5,6,3;16,6,3,5;17,7,3,3;18,8,3,3;19,9,3,3;20,10,3,3;21,11,3,3;22,12,3,3;23,12,6,1;24,12,6,3;25,12,6,3;26,12,6,3;27,12,6,3;28,13,3,5;29,14,3,3;29,15,2,5;29,16,2,3;28,17,1,5;27,18,1,3;26,18,4,5;25,18,4,3;24,18,4,3;23,18,4,3;22,18,4,3;21,18,4,3;20,18,4,3;19,18,4,3;18,18,4,3;17,17,7,5;16,16,7,3;15,15,7,3;14,14,7,3;13,13,7,3;12,13,4,1;11,13,4,3;10,13,4,3;9,13,4,3;8,13,4,3;7,13,4,3;6,12,7,5;5,11,7,3;4,10,7,3;4,9,8,5;4,8,8,3;5,7,9,5;6,6,9,3;7,5,9,3;8,5,6,5;9,5,6,3;";
            }
            case 2: {
                return "16,2,6,3;17,2,6,3;18,2,6,3;19,2,6,3;20,2,6,3;21,3,3,5;22,4,3,3;23,5,3,3;23,6,2,5;23,7,2,3;22,8,1,5;21,9,1,3;20,10,1,3;20,11,2,1;21,12,3,1;22,12,6,1;23,12,6,3;24,12,6,3;25,12,6,3;26,12,6,3;27,13,3,5;27,14,2,5;26,15,1,5;25,16,1,3;24,17,1,3;23,17,4,5;22,17,4,3;21,17,4,3;20,17,4,3;19,17,4,3;18,16,7,5;17,15,7,3;16,14,7,3;15,14,4,1;14,14,4,3;13,14,4,3;12,14,4,3;11,14,4,3;10,13,7,5;9,12,7,3;8,11,7,3;7,10,7,3;6,9,7,3;6,8,8,5;6,7,8,3;7,6,9,5;8,5,9,3;9,4,9,3;10,3,9,3;11,2,9,3;12,2,6,5;13,2,6,3;14,2,6,3;15,2,6,3;";
            }
            case 3: {
                return "15,5,6,3;16,5,6,3;17,5,6,3;18,5,6,3;19,5,6,3;20,5,6,3;21,5,6,3;22,5,6,3;23,6,3,5;23,7,2,5;22,8,1,5;21,8,4,5;20,8,4,3;19,8,4,3;18,8,4,3;17,8,4,3;16,9,1,1;16,10,2,1;16,11,2,3;16,12,2,3;16,13,2,3;16,14,2,3;16,15,2,3;16,16,2,3;16,17,2,3;15,18,1,5;14,19,1,3;13,19,4,5;12,19,4,3;11,18,7,5;10,17,7,3;10,16,8,5;10,15,8,3;10,14,8,3;10,13,8,3;10,12,8,3;10,11,8,3;10,10,8,3;10,9,8,3;9,8,7,1;8,8,4,1;7,8,4,3;6,8,4,3;5,8,4,3;4,8,4,3;3,7,7,5;3,6,8,5;4,5,9,5;5,5,6,5;6,5,6,3;7,5,6,3;8,5,6,3;9,5,6,3;10,5,6,3;11,5,6,3;12,5,6,3;13,5,6,3;14,5,6,3;";
            }
            case 4: {
                return "16,5,6,3;17,5,6,3;18,5,6,3;19,5,6,3;20,5,6,3;21,5,6,3;22,4,9,1;23,3,9,3;24,3,6,5;25,4,3,5;25,5,2,5;24,6,1,5;23,7,1,3;23,8,2,1;24,9,3,1;25,9,6,1;26,9,6,3;27,9,6,3;28,9,6,3;29,10,3,5;30,11,3,3;31,12,3,3;31,13,2,5;30,14,1,5;29,15,1,3;28,16,1,3;27,16,4,5;26,16,4,3;25,16,4,3;24,16,4,3;23,16,4,3;22,16,4,3;21,16,4,3;20,17,1,1;19,18,1,3;18,18,4,5;17,17,7,5;17,16,8,5;18,15,9,5;19,14,9,3;20,13,9,3;20,12,8,1;19,11,7,1;18,11,4,1;17,12,1,1;16,13,1,3;15,14,1,3;14,14,4,5;13,14,4,3;12,14,4,3;11,13,7,5;10,12,7,3;9,11,7,3;8,10,7,3;8,9,8,5;8,8,8,3;9,7,9,5;10,6,9,3;11,5,9,3;12,5,6,5;13,5,6,3;14,5,6,3;15,5,6,3;";
            }
            case 5: {
                return "25,16,6,3;26,16,6,3;27,16,6,3;28,16,6,3;29,16,6,3;30,16,6,3;31,17,3,5;32,18,3,3;33,19,3,3;34,20,3,3;35,20,6,1;36,19,9,1;36,18,8,1;35,17,7,1;34,16,7,3;33,15,7,3;32,14,7,3;32,13,8,5;33,12,9,5;34,12,6,5;35,13,3,5;36,14,3,3;37,14,6,1;38,13,9,1;38,12,8,1;38,11,8,3;38,10,8,3;37,9,7,1;36,8,7,3;35,7,7,3;34,7,4,1;33,7,4,3;32,7,4,3;31,7,4,3;30,7,4,3;29,7,4,3;28,7,4,3;27,7,4,3;26,7,4,3;25,7,4,3;24,7,4,3;23,8,1,1;22,9,1,3;21,9,4,5;20,9,4,3;19,9,4,3;18,9,4,3;17,9,4,3;16,9,4,3;15,9,4,3;14,9,4,3;13,10,1,1;13,11,2,1;14,12,3,1;15,12,6,1;16,12,6,3;17,12,6,3;18,13,3,5;19,14,3,3;20,15,3,3;21,16,3,3;22,16,6,1;23,16,6,3;24,16,6,3;";
            }
            default: {
                return "";
            }
        }
    }

}
