package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.midlet.MIDletStateChangeException;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import src.GameMidlet;

/**
 * Starts the game the way MicroEmulator's headless mode does, with record stores in memory, and
 * presses its keys. Each key is held until the canvas has painted after it, as a finger would.
 */
public final class Handset implements EmulatorContext {
	/** MicroEmulator keeps the first device it is given for the whole JVM, so one handset serves every test. */
	public static final Handset PHONE = new Handset();

	/**
	 * Negative codes are the device's soft, arrow and fire keys. Digit keys are passed as their
	 * char, so '3' is 51.
	 */
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	private final NoUiDisplayComponent displayComponent = new NoUiDisplayComponent();
	private final InputMethod inputMethod = new J2SEInputMethod();
	private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
	private final FontManager fontManager = new J2SEFontManager();
	private final Common emulator = new Common(this);
	/**
	 * Volatile because the repaint listener increments it while the test thread polls it.
	 */
	private volatile int frames;

	private Handset() {
		// Each repaint of the headless display counts as one frame. frames() waits on this count.
		displayComponent.addDisplayRepaintListener((MutableImage image) -> frames++);
		// "--rms memory" keeps the record stores in memory, so start() can delete them.
		emulator.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader", "--rms", "memory", "src.GameMidlet")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
	}

	/**
	 * Ends the game that runs, as the phone does before it starts another, then starts the MIDlet
	 * with empty record stores, as a new phone does, and returns its canvas.
	 */
	public MainCanvas start() {
		MIDletAccess running = MIDletBridge.getMIDletAccess();
		try {
			if (running != null) {
				// Stores are deleted only after the destroy, so anything the ending game writes is
				// wiped as well.
				running.destroyApp(true);
			}
		} catch (MIDletStateChangeException e) {
			throw new RuntimeException(e);
		}
		((MemoryRecordStoreManager) emulator.getRecordStoreManager()).deleteStores();
		return restart();
	}

	/** Starts the MIDlet again, keeping the record stores. */
	public MainCanvas restart() {
		emulator.initMIDlet(true);
		return GameMidlet.screen;
	}

	/** Starts the game and runs the splash to the main menu. */
	public MainCanvas startToMenu() {
		return menu(start());
	}

	/** Runs the splash to its end and opens the main menu with a key. */
	public MainCanvas menu(MainCanvas game) {
		// subState reaches 80 at the end of the splash.
		await(() -> game.subState >= 80);
		press('5');
		await(() -> game.screenState == 6);
		return game;
	}

	/** Starts a new game from the main menu and skips the opening story to its end, on the street map. */
	public MainCanvas newGame() {
		return newGame(startToMenu());
	}

	/** Starts a new game from the main menu that is up and skips the opening story to its end. */
	public MainCanvas newGame(MainCanvas game) {
		press(FIRE);
		await(() -> game.screenState == 1);
		// Jumps the story to dialog step 25, so one FIRE ends it. NewGameTest pages through the
		// whole story.
		run(() -> game.dialogStep = 25);
		press(FIRE);
		await(() -> game.screenState == 2);
		return game;
	}

	/** Puts the player at a place, as arriving there on a walk does, and closes its greeting. */
	public void goTo(MainCanvas game, int location) {
		run(() -> {
			// Location and art are changed together on the event thread, as an arrival does, which
			// opens the place's greeting.
			game.location = (byte) location;
			game.loadLocationArt();
		});
		closeDialog(game);
	}

	/** Opens the action menu with '3' and picks the row. */
	public void choose(int row) {
		press('3');
		for (int i = 0; i < row; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Pages through the open dialog until it closes. */
	public void closeDialog(MainCanvas game) {
		// At most 30 pages, so a dialog that never closes leaves the outcome to the test's
		// assertions instead of looping forever.
		for (int page = 0; page < 30 && game.dialogOpen; page++) {
			press(FIRE);
		}
	}

	/**
	 * Runs the change on the game's event thread, between two paints, as its keys run, and waits
	 * until the canvas, while shown, has painted once after it.
	 */
	public void run(Runnable change) {
		AtomicBoolean done = new AtomicBoolean();
		// callSerially queues the change behind pending key and paint events, so it never runs in
		// the middle of one.
		GameMidlet.display.callSerially(() -> {
			change.run();
			done.set(true);
		});
		await(done::get);
		// A hidden canvas does not paint, so waiting for a frame here would time out.
		if (GameMidlet.screen.isShown()) {
			frames(1);
		}
	}

	/** Presses each key, holding it until the game has painted after it, and releases it. */
	public void press(int... keys) {
		for (int key : keys) {
			// The first run() waits until the press is handled. The frame keeps the key held
			// across one paint, and the second run() waits until the release is handled.
			hold(key);
			run(() -> { });
			frames(1);
			release(key);
			run(() -> { });
		}
	}

	/** Sends the key's press to the phone, without waiting for it. */
	public void hold(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
	}

	public void release(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
	}

	/** Waits until the canvas has painted n more frames. */
	public void frames(int n) {
		// The target is taken before waiting, so frames painted during the wait count.
		int target = frames + n;
		await(() -> frames >= target);
	}

	/**
	 * Waits until the condition holds, then until the paint or key that made it hold has run to
	 * its end, so that the rest of the game's state is consistent with it.
	 */
	public void until(Callable<Boolean> condition) {
		await(condition);
		// The empty run() is queued behind the event that made the condition true, so that event's
		// remaining writes are done.
		run(() -> { });
	}

	/** Polls until the condition holds, for ten seconds at most. */
	public static void await(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				// The 10 s bound turns a hang into a failing assertion.
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("state not reached in 10 s");
				}
				Thread.sleep(5);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public DisplayComponent getDisplayComponent() {
		return displayComponent;
	}

	public InputMethod getDeviceInputMethod() {
		return inputMethod;
	}

	public DeviceDisplay getDeviceDisplay() {
		return deviceDisplay;
	}

	public FontManager getDeviceFontManager() {
		return fontManager;
	}

	public InputStream getResourceAsStream(String name) {
		// Resources come from the running MIDlet's class.
		return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
	}

	public boolean platformRequest(String url) {
		// Every platform request is refused, so no URL is opened.
		return false;
	}
}
