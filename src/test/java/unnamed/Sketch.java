package unnamed;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A Graphics that draws nothing and keeps what a paint draws: the strings of each row, joined in
 * the order drawn and keyed by their y, and the lines.
 */
public final class Sketch extends Graphics {
	/**
	 * A TreeMap keeps the rows in y order, so subMap takes a band of them.
	 */
	public final TreeMap<Integer, String> rows = new TreeMap<>();
	public final Set<String> lines = new HashSet<>();

	public void drawString(String text, int x, int y, int anchor) {
		// Strings drawn at the same y are joined in drawing order, so a name and its score form
		// one row.
		rows.merge(y, text, String::concat);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		// Keyed as "x1,y1-x2,y2", the form of MainMenuTest.DOWN_ARROW.
		lines.add(x1 + "," + y1 + "-" + x2 + "," + y2);
	}

	/**
	 * The other calls do nothing, so a paint runs without a real surface.
	 */
	public void setFont(Font font) {
	}

	public void setColor(int rgb) {
	}

	public void setClip(int x, int y, int width, int height) {
	}

	public void fillRect(int x, int y, int width, int height) {
	}

	public void drawRect(int x, int y, int width, int height) {
	}
}
