package com.nokia.mid.sound;

/**
 * Stand-in for Nokia's tone player, which no registry serves: it keeps the tone and whether it is
 * playing, and plays no audio.
 */
public class Sound {
	public static final int FORMAT_TONE = 1;

	private final byte[] data;
	private boolean playing;

	public Sound(byte[] data, int type) {
		this.data = data;
	}

	/**
	 * Ignores loop, which Nokia's Sound uses as a repeat count.
	 */
	public void play(int loop) {
		this.playing = true;
	}

	public void stop() {
		this.playing = false;
	}
}
