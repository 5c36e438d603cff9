/*
 * Checks that the sound setting is a single byte in record 1 of the record store pxSet, 1 for on
 * and 0 for off. The byte is read when the MIDlet starts and written when exit ends it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import src.GameMidlet;

public class SoundAndExitTest {
	final Handset phone = Handset.PHONE;

	static byte[] setting() throws Exception {
		// Opened without creating, so the call fails if no setting was ever written.
		RecordStore store = RecordStore.openRecordStore("pxSet", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		return record;
	}

	/** Toggles 声音 on the main menu, then picks 退出 and waits until the MIDlet has ended. */
	void toggleSoundAndExit() {
		// Entry 2 toggles sound, the right soft key returns to entry 0, and LEFT wraps to entry 5,
		// exit. FIRE is only held because press waits for paints, and paints stop once the MIDlet
		// has ended.
		phone.press(Handset.RIGHT, Handset.RIGHT, Handset.FIRE, Handset.FIRE, Handset.RIGHT_SOFT, Handset.LEFT);
		phone.hold(Handset.FIRE);
		Handset.await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
	}

	@Test
	public void soundSettingIsReadFromPxSetAtStartAndWrittenWhenExitEndsTheMidlet() throws Exception {
		phone.startToMenu();
		assertTrue(GameMidlet.soundOn);
		assertArrayEquals(new byte[] {1}, setting());
		toggleSoundAndExit();
		assertArrayEquals(new byte[] {0}, setting());

		phone.menu(phone.restart());
		assertFalse(GameMidlet.soundOn);
		toggleSoundAndExit();
		assertArrayEquals(new byte[] {1}, setting());
		// The flag is cleared by hand, so turning true again shows that restart read the stored 1.
		GameMidlet.soundOn = false;
		phone.restart();
		assertTrue(GameMidlet.soundOn);
	}
}
