import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Handles RMS (Record Store) persistence and resource loading for the game.
 */
public final class RecordStoreHelper {

    //------------------------------------------------------------------
    // RMS save data
    //------------------------------------------------------------------

    public static byte[] recordHeader;     // RMS record #1 — 22-byte header
    /**
     * Holds the game data bytes read from, or added as, record 2 of the store.
     */
    public static byte[] recordData;       // RMS record #2
    public static long   saveTime;
    public static long   startTime;
    public static boolean soundFlag;
    public static int    sessionCount;

    static {
        new Hashtable<>();
        new Hashtable<>();
    }

    /**
     * Writes the header fields into record #1's buffer via RecordWriter.
     */
    private static void writeHeader() throws IOException {
        DataOutputStream out = RecordWriter.open(1, recordHeader, 0);
        try {
            // Layout is int, long, long, boolean, byte: 4 + 8 + 8 + 1 + 1 = 22 bytes, matching the
            // header size used in loadStore.
            out.writeInt(0);
            out.writeLong(saveTime);
            out.writeLong(startTime);
            out.writeBoolean(soundFlag);
            // Only the low 8 bits are written; the reader takes them back as an unsigned byte, so
            // values 0 to 255 round-trip.
            out.writeByte(sessionCount);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Opens (or creates) the "jms" RecordStore, reads or initialises header
     * (22 bytes) + game data record (dtaLength bytes).
     */
    public static final void loadStore(int dtaLength, String unused,
                                       SaveCallback callback) throws IOException {
        try {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("jms", true);
            } catch (Throwable t) {
                // Corrupt store — delete and retry
                RecordStore.deleteRecordStore("jms");
                // On failure the store is deleted and loading starts over; store stays null here,
                // so this call returns once the reload is done.
                loadStore(dtaLength, unused, callback);
                return;
            }

            try {
                // Fewer than two records is treated as a new store: record 1 becomes the header
                // and record 2 the data, in that order, so the record ids line up.
                if (store.getNumRecords() < 2) {
                    // ---- First-time setup ----
                    recordHeader = new byte[22];
                    store.addRecord(recordHeader, 0, 22);

                    recordData = new byte[dtaLength];
                    store.addRecord(recordData, 0, dtaLength);

                    // Both times get the same moment on a new store, and the header is filled in
                    // only after both records have been added: a host that does not count nested
                    // opens closes this store when the writer closes its own.
                    saveTime = startTime = System.currentTimeMillis();
                    writeHeader();
                } else {
                    // ---- Existing store ----
                    try {
                        recordHeader = store.getRecord(1);
                        recordData = store.getRecord(2);

                        DataInputStream in =
                                new DataInputStream(new ByteArrayInputStream(recordHeader, 0, 22));
                        try {
                            in.readInt();
                            saveTime     = in.readLong();
                            startTime    = in.readLong();
                            soundFlag    = in.readBoolean();
                            // The read order must match writeHeader exactly; the leading int is
                            // read and dropped.
                            sessionCount = in.readUnsignedByte();
                        } finally {
                            in.close();
                        }
                    } catch (Throwable t) {
                        // A store can only be deleted once closed; null keeps the finally below
                        // from closing it again.
                        store.closeRecordStore();
                        store = null;
                        RecordStore.deleteRecordStore("jms");
                        loadStore(dtaLength, unused, callback);
                    }
                }
            } finally {
                if (store != null) store.closeRecordStore();
            }
        } catch (RecordStoreException rse) {
            // Record store errors end loading quietly, leaving the static fields as they were.
            return;
        }
    }

    //------------------------------------------------------------------
    // Resource loading helpers
    //------------------------------------------------------------------

    /**
     * Opens a named resource from the jar root as a
     * DataInputStream.
     */
    public static final DataInputStream openResource(String name) throws IOException {
        InputStream raw = GameState.midlet.getClass()
                .getResourceAsStream("/" + name);
        return new DataInputStream(raw);
    }

    /**
     * Reads a named resource fully into memory as a byte array
     * for resources that need random access.
     */
    public static final ByteArrayInputStream readResource(String name) throws IOException {
        InputStream in = openResource(name);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            int b;
            // Copies one byte at a time until end of stream, so the whole resource sits in memory
            // and reset can rewind it.
            while ((b = in.read()) != -1) {
                buf.write(b);
            }
            buf.flush();
            return new ByteArrayInputStream(buf.toByteArray());
        } finally {
            in.close();
            buf.close();
        }
    }
}
