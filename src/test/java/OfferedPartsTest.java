/*
 * Calls RecordStoreHelper, SoundManager and Authorize_HOST straight from the test, after one game
 * start, without going through game screens. The record test depends on its own order of calls:
 * the first load creates "jms", the second reads it back into cleared fields, and the third loads
 * an overwritten short record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The "jms" record helper, SoundManager and the serial-number form, called from outside the game's
 * path.
 */
public class OfferedPartsTest {
    @BeforeClass
    public static void startGame() throws Exception {
        // Starts the emulator once for every test here.
        Play.start();
    }

    @Test
    public void loadStoreCreatesThenReadsBackTheJmsRecords() throws Exception {
        long before = System.currentTimeMillis();
        // On the first load, recordData takes the length passed in, 30, and saveTime and startTime
        // both become the current time.
        RecordStoreHelper.loadStore(30, "jms", null);
        long saved = RecordStoreHelper.saveTime;
        assertTrue(saved >= before);
        assertEquals(saved, RecordStoreHelper.startTime);
        assertEquals(30, RecordStoreHelper.recordData.length);

        // Clearing these fields makes the next load prove it restores them from the store.
        RecordStoreHelper.recordHeader = null;
        RecordStoreHelper.saveTime = RecordStoreHelper.startTime = 0;
        RecordStoreHelper.soundFlag = true;
        RecordStoreHelper.sessionCount = 9;
        RecordStoreHelper.loadStore(30, "jms", null);
        assertEquals(22, RecordStoreHelper.recordHeader.length);
        assertEquals(saved, RecordStoreHelper.saveTime);
        assertEquals(saved, RecordStoreHelper.startTime);
        assertEquals(false, RecordStoreHelper.soundFlag);
        assertEquals(0, RecordStoreHelper.sessionCount);
        // The 30 data bytes come back as all zeros.
        assertArrayEquals(new byte[30], RecordStoreHelper.recordData);

        // Replaces record 1 with only 5 bytes.
        RecordStore store = RecordStore.openRecordStore("jms", false);
        store.setRecord(1, new byte[5], 0, 5);
        store.closeRecordStore();
        RecordStoreHelper.saveTime = 0;
        RecordStoreHelper.loadStore(30, "jms", null);
        // Even then, the load yields a 22-byte header and a saveTime no earlier than the first.
        assertEquals(22, RecordStoreHelper.recordHeader.length);
        assertTrue(RecordStoreHelper.saveTime >= saved);

        DataInputStream midi = RecordStoreHelper.openResource("play1.mid");
        // 0x4d546864 is the tag that opens every Standard MIDI File, so the stream starts at the
        // file's first byte.
        assertEquals(0x4d546864, midi.readInt());
        assertEquals(26, RecordStoreHelper.readResource("pass.mid").available());
    }

    @Test
    public void soundManagerKeepsMutedMusicStoppedOnResume() throws Exception {
        // Starts play1.mid, then mutes, pauses and resumes.
        SoundManager music = SoundManager.createPlayer("play1.mid");
        music.play(0);
        assertEquals(Player.STARTED, music.player.getState());
        SoundManager.setMuted(true);
        SoundManager.pause();
        SoundManager.resume();
        // While muted, resume leaves the player stopped.
        assertTrue(music.player.getState() != Player.STARTED);
    }

    @Test
    public void serialFormShowsItsFieldTextAndCommands() throws Exception {
        Authorize_HOST form = new Authorize_HOST();
        GameState.show(form);
        assertEquals("GameBox", form.getTitle());
        assertEquals(2, form.size());
        TextField serial = (TextField) form.get(0);
        // The serial field takes only digits, at most 10.
        assertEquals(TextField.NUMERIC, serial.getConstraints());
        assertEquals(10, serial.getMaxSize());
        assertTrue(((StringItem) form.get(1)).getText().length() > 0);

        Command ok = (Command) privateField(form, "okCommand");
        Command exit = (Command) privateField(form, "exitCommand");
        assertEquals(Command.SCREEN, ok.getCommandType());
        assertEquals(Command.EXIT, exit.getCommandType());
        // OK sets process to 1 and Exit sets it to 3.
        form.commandAction(ok, form);
        assertEquals(1, Play.field(form, "process"));
        form.commandAction(exit, form);
        assertEquals(3, Play.field(form, "process"));
    }

    /**
     * Reads a private field of any type, where Play.field reads only ints.
     */
    private static Object privateField(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
