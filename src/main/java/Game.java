/*
 * Holds the game's shared state in static fields and starts the program. execute first loads saved
 * progress from record 1 of the "rms" record store, then fills fixed stat tables for five cars,
 * selects track 1 and hands control to ImageLoadScreen. The save record is one text string that
 * loadRecord parses with splitField and that saveRecord overwrites whole; both stop the current
 * music before touching the store and resume it afterwards. trackData supplies a fixed data string
 * for each of five tracks, and drawText renders text from the bitmap font in fontImage, which must
 * be loaded before drawText is called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Game configuration and shared entry.
 */
public final class Game extends GameEngine {

    public static String status;
    public static Image backgroundImage;
    public static Image spriteSheet;
    public static Image roadImage;
    public static Image treeImage;
    public static Image startImage;
    public static Image fontImage;
    public static Image numberImage;
    public static Image endCarImage;
    /**
     * Five entries, the same count as the per-car stat tables below.
     */
    public static Image[] carImages = new Image[5];
    public static Image carImage;
    public static SpriteSheet ticker;
    /**
     * SelectScreen copies selectedCar and currentTrack into one of the two save slots before
     * starting a level.
     */
    public static int selectedCar;
    public static int currentTrack;
    /**
     * Per-car stat tables indexed 0 to 4; execute fills them with fixed values and nothing here
     * reads them from the save record.
     */
    public static int[] speeds = new int[5];
    public static int[] drifts = new int[5];
    public static int[] powers = new int[5];
    public static int[] controls = new int[5];
    public static int[] rivals = new int[4];
    public static int mode;
    public static int[] recordScores = new int[5];
    /**
     * Two save slots, each a level and a car; loadRecord reads them from the first and second
     * groups of the record, and SelectScreen writes them back.
     */
    public static int slot1Level;
    public static int slot2Level;
    public static int slot1Car;
    public static int slot2Car;
    /**
     * Best times are in tenths of a second, as ScoreScreen.formatTime reads them. The default
     * 14400 shows as "24:00:0".
     */
    public static int[] bestTimes = new int[5];
    public static MusicPlayer music;

    @Override
    public final GameEngine execute() throws Exception {
        MusicPlayer.setResumeAllowed(true);

        status = "";
        // This fills the saved slots and bestTimes before any screen reads them.
        loadRecord();

        // The stat tables are set after loadRecord, so their values do not depend on anything
        // saved.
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

        // Track 1 is the first track trackData knows; 0 would give an empty data string.
        currentTrack = 1;

        // The next scene is set through setScene, and execute returns null instead of returning
        // it.
        GameEngine.setScene(new ImageLoadScreen());
        return null;
    }

    /**
     * Overwrites record 1 of the named store, creating the store if it does not exist. setRecord
     * needs record 1 to exist already; for "rms", loadRecord adds it on first launch, so
     * loadRecord must run before any save there. Music is stopped before the write and resumed
     * afterwards, even when the write fails.
     */
    public static final void saveRecord(String value, String recordId) {
        MusicPlayer.stopPreservingCurrent();

        try {
            byte[] bytes = value.getBytes();
            RecordStore store = RecordStore.openRecordStore(recordId, true);
            try {
                store.setRecord(1, bytes, 0, bytes.length);
            } finally {
                // The finally block closes the store even when setRecord throws, and the outer
                // catch then discards the exception.
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            // Save failures are ignored.
        }
        MusicPlayer.resumeCurrent();
    }

    /**
     * Reads "rms" record 1, laid out as "level,car,;level,car,;t1,t2,t3,t4,t5,;". Groups and
     * fields are split with splitField, so the trailing delimiters are optional.
     */
    private static void loadRecord() {
        MusicPlayer.stopPreservingCurrent();

        try {
            RecordStore store = RecordStore.openRecordStore("rms", true);
            try {
                // An empty store means first launch: the default record is added as record 1,
                // which saveRecord later overwrites.
                if (store.getNumRecords() == 0) {
                    // First launch: store the defaults.
                    String defaults = "1,1,;1,1,;14400,14400,14400,14400,14400,;";
                    byte[] bytes = defaults.getBytes();
                    store.addRecord(bytes, 0, bytes.length);
                    slot1Level = 1;
                    slot1Car = 1;
                    // Unlike the empty-group fallback below, the first launch also sets slot2Level
                    // and slot2Car to 1 here.
                    slot2Level = 1;
                    slot2Car = 1;
                    for (int i = 0; i < 5; ++i) {
                        bestTimes[i] = 14400;
                    }
                } else {
                    // The record must fit in 200 bytes. getRecord returns the byte count, which
                    // limits the string to the bytes actually read. A longer record throws, ending
                    // in the catch with the fields left as they were.
                    byte[] buffer = new byte[200];
                    String whole = new String(buffer, 0, store.getRecord(1, buffer, 0));

                    // Example: for "2,3,;1,1,;..." the first group is "2,3,", giving slot1Level 2
                    // and slot1Car 3.
                    String saved = splitField(1, whole, ";");
                    if (saved.length() > 0) {
                        slot1Level = Integer.parseInt(splitField(1, saved, ","));
                        slot1Car = Integer.parseInt(splitField(2, saved, ","));
                    } else {
                        slot1Level = 1;
                        slot1Car = 1;
                    }

                    saved = splitField(2, whole, ";");
                    if (saved.length() > 0) {
                        slot2Level = Integer.parseInt(splitField(1, saved, ","));
                        slot2Car = Integer.parseInt(splitField(2, saved, ","));
                    } else {
                        slot2Level = 1;
                        slot2Car = 1;
                    }

                    saved = splitField(3, whole, ";");
                    if (saved.length() > 0) {
                        for (int i = 0; i < 5; ++i) {
                            // A group with fewer than five times yields "" for the missing ones,
                            // so parseInt throws and the remaining times keep their earlier
                            // values.
                            bestTimes[i] = Integer.parseInt(splitField(i + 1, saved, ","));
                        }
                    } else {
                        for (int i = 0; i < 5; ++i) {
                            bestTimes[i] = 14400;
                        }
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            // Any failure is discarded and System.gc is called; fields not yet assigned keep their
            // earlier values, which on a fresh start are the static zeros.
            System.gc();
        }
        // Music resumes whether or not the load succeeded.
        MusicPlayer.resumeCurrent();
    }

    /**
     * Returns the 1-based index-th piece of value split on delimiter. Trace for splitField(2,
     * "1,3,", ","): piece 1 spans 0 to 1, pos moves to 2, piece 2 is "3". An index below 1 or past
     * the last piece returns "", and a trailing delimiter adds no empty piece: index 3 of "1,3,"
     * gives "". pos advances one character past each match, so delimiters are single characters,
     * as every caller passes.
     */
    public static final String splitField(int index, String value, String delimiter) {
        int pos = 0;
        int count = 1;
        while (pos < value.length()) {
            int found = value.indexOf(delimiter, pos);
            int end = found < pos ? value.length() : found;
            if (index == count) {
                return value.substring(pos, end);
            }
            if (found < pos) {
                return "";
            }
            pos = found + 1;
            ++count;
        }
        return "";
    }

    /**
     * Returns a fixed string for tracks 1 to 5, built from semicolon-terminated groups of four
     * comma-separated integers that splitField can split; any other number returns "".
     */
    public static final String trackData(int track) {
        switch (track) {
            case 1:
                return "10,5,6,3;11,5,6,3;12,5,6,3;13,5,6,3;14,5,6,3;15,5,6,3;16,6,3,5;17,7,3,3;18,8,3,3;19,9,3,3;20,10,3,3;21,11,3,3;22,12,3,3;23,12,6,1;24,12,6,3;25,12,6,3;26,12,6,3;27,12,6,3;28,13,3,5;29,14,3,3;29,15,2,5;29,16,2,3;28,17,1,5;27,18,1,3;26,18,4,5;25,18,4,3;24,18,4,3;23,18,4,3;22,18,4,3;21,18,4,3;20,18,4,3;19,18,4,3;18,18,4,3;17,17,7,5;16,16,7,3;15,15,7,3;14,14,7,3;13,13,7,3;12,13,4,1;11,13,4,3;10,13,4,3;9,13,4,3;8,13,4,3;7,13,4,3;6,12,7,5;5,11,7,3;4,10,7,3;4,9,8,5;4,8,8,3;5,7,9,5;6,6,9,3;7,5,9,3;8,5,6,5;9,5,6,3;";
            case 2:
                return "16,2,6,3;17,2,6,3;18,2,6,3;19,2,6,3;20,2,6,3;21,3,3,5;22,4,3,3;23,5,3,3;23,6,2,5;23,7,2,3;22,8,1,5;21,9,1,3;20,10,1,3;20,11,2,1;21,12,3,1;22,12,6,1;23,12,6,3;24,12,6,3;25,12,6,3;26,12,6,3;27,13,3,5;27,14,2,5;26,15,1,5;25,16,1,3;24,17,1,3;23,17,4,5;22,17,4,3;21,17,4,3;20,17,4,3;19,17,4,3;18,16,7,5;17,15,7,3;16,14,7,3;15,14,4,1;14,14,4,3;13,14,4,3;12,14,4,3;11,14,4,3;10,13,7,5;9,12,7,3;8,11,7,3;7,10,7,3;6,9,7,3;6,8,8,5;6,7,8,3;7,6,9,5;8,5,9,3;9,4,9,3;10,3,9,3;11,2,9,3;12,2,6,5;13,2,6,3;14,2,6,3;15,2,6,3;";
            case 3:
                return "15,5,6,3;16,5,6,3;17,5,6,3;18,5,6,3;19,5,6,3;20,5,6,3;21,5,6,3;22,5,6,3;23,6,3,5;23,7,2,5;22,8,1,5;21,8,4,5;20,8,4,3;19,8,4,3;18,8,4,3;17,8,4,3;16,9,1,1;16,10,2,1;16,11,2,3;16,12,2,3;16,13,2,3;16,14,2,3;16,15,2,3;16,16,2,3;16,17,2,3;15,18,1,5;14,19,1,3;13,19,4,5;12,19,4,3;11,18,7,5;10,17,7,3;10,16,8,5;10,15,8,3;10,14,8,3;10,13,8,3;10,12,8,3;10,11,8,3;10,10,8,3;10,9,8,3;9,8,7,1;8,8,4,1;7,8,4,3;6,8,4,3;5,8,4,3;4,8,4,3;3,7,7,5;3,6,8,5;4,5,9,5;5,5,6,5;6,5,6,3;7,5,6,3;8,5,6,3;9,5,6,3;10,5,6,3;11,5,6,3;12,5,6,3;13,5,6,3;14,5,6,3;";
            case 4:
                return "16,5,6,3;17,5,6,3;18,5,6,3;19,5,6,3;20,5,6,3;21,5,6,3;22,4,9,1;23,3,9,3;24,3,6,5;25,4,3,5;25,5,2,5;24,6,1,5;23,7,1,3;23,8,2,1;24,9,3,1;25,9,6,1;26,9,6,3;27,9,6,3;28,9,6,3;29,10,3,5;30,11,3,3;31,12,3,3;31,13,2,5;30,14,1,5;29,15,1,3;28,16,1,3;27,16,4,5;26,16,4,3;25,16,4,3;24,16,4,3;23,16,4,3;22,16,4,3;21,16,4,3;20,17,1,1;19,18,1,3;18,18,4,5;17,17,7,5;17,16,8,5;18,15,9,5;19,14,9,3;20,13,9,3;20,12,8,1;19,11,7,1;18,11,4,1;17,12,1,1;16,13,1,3;15,14,1,3;14,14,4,5;13,14,4,3;12,14,4,3;11,13,7,5;10,12,7,3;9,11,7,3;8,10,7,3;8,9,8,5;8,8,8,3;9,7,9,5;10,6,9,3;11,5,9,3;12,5,6,5;13,5,6,3;14,5,6,3;15,5,6,3;";
            case 5:
                return "25,16,6,3;26,16,6,3;27,16,6,3;28,16,6,3;29,16,6,3;30,16,6,3;31,17,3,5;32,18,3,3;33,19,3,3;34,20,3,3;35,20,6,1;36,19,9,1;36,18,8,1;35,17,7,1;34,16,7,3;33,15,7,3;32,14,7,3;32,13,8,5;33,12,9,5;34,12,6,5;35,13,3,5;36,14,3,3;37,14,6,1;38,13,9,1;38,12,8,1;38,11,8,3;38,10,8,3;37,9,7,1;36,8,7,3;35,7,7,3;34,7,4,1;33,7,4,3;32,7,4,3;31,7,4,3;30,7,4,3;29,7,4,3;28,7,4,3;27,7,4,3;26,7,4,3;25,7,4,3;24,7,4,3;23,8,1,1;22,9,1,3;21,9,4,5;20,9,4,3;19,9,4,3;18,9,4,3;17,9,4,3;16,9,4,3;15,9,4,3;14,9,4,3;13,10,1,1;13,11,2,1;14,12,3,1;15,12,6,1;16,12,6,3;17,12,6,3;18,13,3,5;19,14,3,3;20,15,3,3;21,16,3,3;22,16,6,1;23,16,6,3;24,16,6,3;";
            default:
                return "";
        }
    }

    /**
     * Each character takes a 6 by 7 pixel cell starting at x + i*6. The whole font image is drawn
     * with anchor 20 (TOP | LEFT), offset so that the wanted glyph lands inside the cell clip. The
     * glyph grid has 6-pixel columns and 12-pixel rows.
     */
    public static final void drawText(Graphics graphics, String text, int x, int y) {
        byte[] bytes = text.getBytes();
        for (int i = 0; i < bytes.length; ++i) {
            graphics.setClip(x + i * 6, y, 6, 7);
            // '/' is at row 3, column 7 of the grid, and ':' further down is at row 3, column 6.
            if (bytes[i] == 47) {
                graphics.drawImage(fontImage, x + i * 6 - 42, y - 36, 20);
            } else if (bytes[i] == 48) {
                // '0' sits after '1' to '9' in row 0, at column 9 (9 * 6 = 54).
                graphics.drawImage(fontImage, x + i * 6 - 54, y, 20);
            } else if (bytes[i] < 58) {
                // A byte b below 58 draws from row 0, column b - 49, so '1' to '9' occupy columns
                // 0 to 8.
                int off = bytes[i] - 49;
                graphics.drawImage(fontImage, x + (i - off) * 6, y, 20);
            } else if (bytes[i] == 58) {
                graphics.drawImage(fontImage, x + i * 6 - 36, y - 36, 20);
            } else if (bytes[i] < 91) {
                int off = bytes[i] - 65;
                // Example: 'C' gives off 2, column 2 and row 1, so the image is drawn at x +
                // (i-2)*6, y - 12.
                graphics.drawImage(fontImage, x + (i - off % 10) * 6, y - (off / 10 + 1) * 12, 20);
            } else if (bytes[i] < 123) {
                // Lowercase letters reuse the uppercase glyphs, 'a' mapping like 'A'.
                int off = bytes[i] - 97;
                graphics.drawImage(fontImage, x + (i - off % 10) * 6, y - (off / 10 + 1) * 12, 20);
            }
        }
        // Restores the full 128 by 128 clip for later drawing.
        graphics.setClip(0, 0, 128, 128);
    }

}
