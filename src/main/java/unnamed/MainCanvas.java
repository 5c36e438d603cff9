/*
 * Runs a whole singer-management game on one full-screen canvas. A background thread requests a
 * repaint about every 50 ms, and paint dispatches on screenState to draw the splash, menus, street
 * and rooms, stat bars, city map, ranking and concert, handing the battle screen to BattleScreen.
 * Key handlers and paint share all state through fields, and paint also advances it (splash and
 * loading steps, concert counter, walk animation, dialog paging), so timing follows the paint
 * rate. Messages go through showDialog and are paged by drawDialog whenever actionHeld is set, and
 * closing one runs the follow-up for the current state. Progress is saved to and loaded from a
 * record store.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import src.GameMidlet;

/**
 * FullCanvas hands the whole display to paint, so the class draws its own bottom-corner key
 * labels, and all layout uses fixed coordinates for a 128 by 128 screen.
 */
public final class MainCanvas extends FullCanvas implements Runnable {
	/**
	 * Small proportional font shared by every screen; paint selects it before drawing, and the
	 * constructor measures charWidth and charHeight from it.
	 */
	public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Width of one CJK glyph, static and set by the constructor. Centering uses (128 - n *
	 * charWidth) / 2 for an n-character label, so with a 12-pixel glyph a 7-character label starts
	 * at (128 - 84) / 2 = 22.
	 */
	public static byte charWidth;
	/**
	 * Line height of the font; drawPanel sizes the two corner label boxes from it.
	 */
	public static byte charHeight;
	/**
	 * Current place code. loadLocationArt loads a background for 1, 2, 3, 4, 6, 7, 8, 9 and 10,
	 * and confirmSelection treats 4 as the street that the move menu walks out from and back to.
	 */
	public byte location;
	/**
	 * Location before the last walk started; the destination is written into location when a walk
	 * begins, so hideNotify puts this value back if the app is hidden mid-walk.
	 */
	public byte previousLocation;
	/**
	 * Index 0..7 into cityNames and cityPopularity; UP and DOWN on screen 8 wrap it, and it picks
	 * the city for the ranking, the map dot and the concert.
	 */
	public byte cityIndex;
	/**
	 * Form of the player: 3 gives the full menus and any other value the reduced bar-and-company
	 * set in confirmSelection. drawWalkAnimation sets 2 on an enemy meeting, the company's last
	 * action sets 1, and the company action of the reduced set restores 3.
	 */
	public byte stage;
	/**
	 * Action menu labels; drawActionMenu always shows indices 0 to 2, then one or four
	 * location-specific entries from index 3 on.
	 */
	public String[] actionLabels;
	/**
	 * Destination labels for the move menu; index 4 is also the back label drawn at the
	 * bottom-right corner of several screens.
	 */
	public String[] navLabels;
	public String[] songTitles;
	public String[] rankNames;
	public String[] cityNames;
	/**
	 * Six two-character stat names packed in one string; drawStatBars cuts them out with
	 * drawSubstring at offsets 0, 2, 4, 6, 8 and 10.
	 */
	public String attributeNames;
	/**
	 * Popularity per city, indexed like cityNames; a value above 92 counts as a won city for the
	 * company briefing, the ranking order and the concert banner. Concerts cap it at 100 and
	 * albums only raise values below 78, which keeps it inside a byte.
	 */
	public byte[] cityPopularity;
	/**
	 * Briefing progress: 0 before the first company talk, then n from 1 to 8 means the next talk
	 * checks cityPopularity[n - 1].
	 */
	public byte cityProgress;
	public String[] albumTitles;
	public String[] pauseMenuItems;
	/**
	 * Next album title index; it cycles 0 to 8, matching the nine titles.
	 */
	public byte albumIndex;
	public Thread gameThread;
	/**
	 * Which screen paint and the key handlers serve: 1 story scene, 2 street or room, 3 stat bars,
	 * 4 battle, 5 pause menu, 6 main menu and its pages, 7 splash, 8 city map with ranking or
	 * concert, 9 ending picture, 10 loading.
	 */
	public byte screenState;
	/**
	 * Step counter reused per screen: paint counts splash frames on 7 and loading steps on 10 with
	 * it, and most screen changes set it back to 0.
	 */
	public byte subState;
	/**
	 * Paint-driven blink timer; it cycles 0 to 126 on the splash and 0 to 4 on the city map.
	 */
	public byte frameCounter;
	/**
	 * Counts concert animation frames up to 50; keyPressed drops every key while it is above zero.
	 */
	public byte waitCounter;
	/**
	 * Help page scroll, kept in 0..10 by the UP and DOWN handlers; each step shifts the text up 17
	 * pixels.
	 */
	public byte scrollOffset;
	/**
	 * Position in the scripted story on screen 1. advanceStory moves an even step to the next odd
	 * one and shows its text, and drawDialog moves that odd step to the next even one when the
	 * text closes, so each press after a close shows the next piece.
	 */
	public byte dialogStep;
	/**
	 * x of the walking sprite; drawWalkAnimation adds 5 per move step and ends the walk once it
	 * passes 128.
	 */
	public short walkX;
	/**
	 * y of the walking sprite, fixed at 53 by the constructor.
	 */
	public short walkY;
	/**
	 * Counts paints inside a walk so the sprite steps on every second paint.
	 */
	public byte tickCounter;
	/**
	 * Frame column of the walk sheet; drawWalkAnimation draws frame animPhase from x offset
	 * animPhase * 37.
	 */
	public byte animPhase;
	/**
	 * Location to return to when the city map is left with key -7, stored before the map switches
	 * location to 7.
	 */
	public byte savedLocation;
	public boolean leftHeld;
	public boolean rightHeld;
	public boolean upHeld;
	public boolean downHeld;
	/**
	 * Set by presses and by code that opens a dialog; drawDialog consumes it to show or advance a
	 * page, so setting it right after showDialog makes the first page appear without another
	 * press.
	 */
	public boolean actionHeld;
	public boolean softKeyRightHeld;
	/**
	 * On screen 6, true shows the scrolling main menu and false shows the page picked by cursor: 2
	 * sound, 3 help, 4 about.
	 */
	public boolean menuOpen;
	/**
	 * Where the pause menu returns: this flag to screen 2 and resumeConcert to screen 8; saveGame
	 * also reads resumeConcert to choose the location it stores.
	 */
	public boolean resumeMap;
	public boolean resumeConcert;
	public boolean dialogOpen;
	/**
	 * Set when help is opened from the pause menu, so leaving help goes back to the pause menu
	 * instead of the main menu.
	 */
	public boolean helpFromPause;
	/**
	 * Set on any accepted press and cleared on any release; the splash screen reads it to move on.
	 */
	public boolean keyDown;
	/**
	 * On screen 2, true shows the action menu.
	 */
	public boolean selectMode;
	/**
	 * On screen 2, true shows the move menu; confirmSelection and the cursor limits check it
	 * before selectMode.
	 */
	public boolean subMenuOpen;
	/**
	 * True while the walk animation runs; keyPressed ignores keys then unless a dialog is open,
	 * and a dialog closing while it is set starts a battle.
	 */
	public boolean moving;
	/**
	 * On screen 8, true replaces the city map with the ranking list, or with the concert animation
	 * when concertMode is also set.
	 */
	public boolean rankingShown;
	/**
	 * Set when a walk ends at the fan; drawDialog clears it once the fan bonus is granted.
	 */
	public boolean metFan;
	/**
	 * True from the tour prompt through the concert; key -7 cannot leave screen 8 while it is set.
	 */
	public boolean concertMode;
	/**
	 * Set when a concert lifts a city above 92; drawStatusBar then draws mobileImage, and
	 * drawDialog clears it when the concert result closes.
	 */
	public boolean bannerShown;
	public Random random;
	/**
	 * Walk outcome drawn at random when a walk starts: 0 plain arrival, 1 enemy meeting and
	 * battle, 2 fan meeting.
	 */
	public int walkRoute;
	public String dialogText;
	public byte dialogLineCount;
	public byte dialogLine;
	/**
	 * Highlighted main menu entry, 0 to 5, wrapped by LEFT and RIGHT.
	 */
	public byte mainMenuIndex;
	/**
	 * Shared cursor for the pause menu, the action and move menus and the screen 6 pages; nearly
	 * every screen change resets it. On the company screen the value 4 left behind by the tour
	 * action is what drawDialog checks to start a concert.
	 */
	public byte cursor;
	/**
	 * Holds the start time, then the elapsed time, of one pass of the loop in run.
	 */
	public long frameTime;
	/**
	 * Stats kept in 0..100 by the update code; drawStatBars draws each as a fill of that many
	 * pixels in a 100-pixel frame.
	 */
	public byte stressStat;
	public byte bodyStat;
	public byte dreamStat;
	public byte temperamentStat;
	public byte imageStat;
	public byte singingStat;
	/**
	 * Sprites and backgrounds loaded by name with loadImage; several are set to null and followed
	 * by System.gc() before larger images load, and loading step 2 on screen 10 runs only while
	 * arrowImage is null.
	 */
	public Image npcImage;
	public Image formImage;
	public Image smallFormImage;
	public Image arrowImage;
	public Image peopleImage;
	public Image starImage;
	public Image splashImage;
	public Image menuBackground;
	public Image menuLetterImage;
	public Image bloodImage;
	public Image qqImage;
	public Image dotImage;
	public Image mobileImage;
	public Image singImage;
	public Image singAnimImage;
	public Image backgroundImage;
	/**
	 * Owning MIDlet, used to exit through destroyApp.
	 */
	public GameMidlet midlet;
	/**
	 * Draws screen 4; drawDialog calls its enter() before switching there.
	 */
	public BattleScreen battleScreen;
	/**
	 * Click played on each accepted key press while sound is on; static and loaded by the
	 * constructor.
	 */
	public static Sound keySound;

	/**
	 * Fills the text tables, measures the font, creates the battle screen and key sound, then
	 * starts on the splash (screen 7) and launches the frame thread after every field it reads is
	 * set.
	 */
	public MainCanvas(GameMidlet midlet) {
		this.walkRoute = 0;
		this.actionLabels = new String[]{
			"察看属性", "人物移动", "查询人气", "练声", "锻炼身体", "皮肤保养", "唱歌", "谈话", "巡回演出", "发布专辑", "更换服装"
		};
		this.navLabels = new String[]{
			"录音间", "健身房", "美容院", "街道", "返回", "酒吧", "经纪公司", "演唱会"
		};
		this.songTitles = new String[]{
			"水手", "解脱", "酒干倘卖无", "爱如潮水", "死心塌地", "梦醒时分", "三万英尺", "你知道我在等你吗", "爱无罪", "我这个你不爱的人"
		};
		this.rankNames = new String[]{
			"迪克牛仔----", "沈坤----92", "雀内帝----81", "狐媚丽----71"
		};
		this.cityNames = new String[]{
			"北京", "西安", "上海", "成都", "拉萨", "台湾", "广州", "香港"
		};
		this.attributeNames = "体魄形象气质歌艺梦想压力";
		// Starting popularity per city; resetStats installs a fresh array with the same values for
		// each new game.
		this.cityPopularity = new byte[]{60, 60, 55, 40, 60, 64, 40, 40};
		this.albumTitles = new String[]{
			"《本色》", "《别港》", "《传奇》", "《迪克牛仔传奇》", "《流金十载》", "《咆哮》", "《咆哮2002》", "《忘记我还是忘记他》", "《我这个你不爱的人》"
		};
		this.pauseMenuItems = new String[]{
			"继续游戏", "保存游戏", "游戏帮助", "声音", "返回菜单", "退出游戏"
		};
		// Seeded from the clock, so walk routes, song requests and concert animations differ
		// between runs.
		this.random = new Random(System.currentTimeMillis());
		// One CJK character's width stands in for every character, since the labels are CJK;
		// labels with Latin text center only approximately.
		charWidth = (byte)font.stringWidth("爱");
		charHeight = (byte)font.getHeight();
		this.battleScreen = new BattleScreen(this);
		// A failed sound load is swallowed and keySound is left unset.
		try {
			keySound = loadSound("/res/c.ott");
		} catch(Exception e) {
		}

		// menuOpen true makes screen 6 show the main menu strip, not a page, when the splash hands
		// over.
		this.menuOpen = true;
		this.screenState = 7;
		this.repaint();
		this.walkY = 53;
		this.midlet = midlet;
		(this.gameThread = new Thread(this)).start();
	}

	/**
	 * Builds a tone-format Sound from a bundled resource by reading it twice: the byte count of
	 * the first read, at most 100 since the buffer holds 100 bytes, sizes the array.
	 */
	private Sound loadSound(String path) throws Exception {
		byte[] data = new byte[100];
		// the first read only measures the resource length
		InputStream in = this.getClass().getResourceAsStream(path);
		data = new byte[in.read(data)];
		in.close();
		in = this.getClass().getResourceAsStream(path);
		// The reopened stream starts again at byte 0, so this read fills the sized array from the
		// beginning.
		in.read(data);
		in.close();
		return new Sound(data, Sound.FORMAT_TONE);
	}
	/**
	 * New-game defaults: the street (location 4) in the full form (stage 3), screen 1 so the story
	 * plays first, dream 50 and the other five stats 10, city 5 selected, no city briefed and the
	 * first album next. A new popularity array replaces the old one rather than being refilled.
	 */
	private void resetStats() {
		this.location = 4;
		this.cityIndex = 5;
		this.mainMenuIndex = this.cursor = 0;
		this.subState = 0;
		this.screenState = 1;
		this.stressStat = 10;
		this.temperamentStat = 10;
		this.dreamStat = 50;
		this.imageStat = 10;
		this.singingStat = 10;
		this.bodyStat = 10;
		this.stage = 3;
		this.walkX = 0;
		this.dialogStep = 0;
		this.metFan = false;
		this.cityPopularity = new byte[]{60, 60, 55, 40, 60, 64, 40, 40};
		this.cityProgress = this.albumIndex = 0;
	}
	/**
	 * Dispatches on screenState; several cases also change state, so each paint is one game tick
	 * as well as a drawing.
	 */
	public final void paint(Graphics g) {
		g.setFont(font);
		switch (this.screenState) {
		// Story scene: the first npcImage frame shows on steps 1 and 5, the second on steps 9, 13,
		// 17 and 21, and the star portrait otherwise, with the dialog drawn over it.
		case 1:
	        this.drawStatusBar(g);
	        if (this.dialogStep == 1 || this.dialogStep == 5) {
	            drawImageRegion(g, this.npcImage, 81, 39, 0, 0, 47, 59);
	        }
	        else if (this.dialogStep == 9 || this.dialogStep == 17 || this.dialogStep == 13 || this.dialogStep == 21) {
	            drawImageRegion(g, this.npcImage, 81, 39, 47, 0, 47, 59);
	        }
	        else {
	            // The portrait is clipped to its 58 by 59 box so the rest of the star sheet stays
	            // hidden.
	            g.setClip(0, 39, 58, 59);
	            g.drawImage(this.starImage, 0, 39, Graphics.TOP | Graphics.LEFT);
	        }
	        if (this.dialogOpen) {
	            this.drawDialog(g);
	            return;
	        }
	        break;
		// Street or room: the key hint and corner label show only while idle; the menus, the walk
		// sprite and the dialog each take their place.
		case 2:
			this.drawStatusBar(g);
		    g.setColor(-1);
		    g.setClip(0, 0, 128, 128);
		    if (!this.dialogOpen && !this.moving) {
		        if (!this.selectMode) {
		            // The hint is seven characters wide, centered with charWidth.
		            g.drawString("按'3'键选择命令", (128 - 7 * MainCanvas.charWidth) / 2, 103, Graphics.TOP | Graphics.LEFT);
		            g.drawString("菜单", 0, 127, Graphics.BOTTOM | Graphics.LEFT);
		        }else {
		            this.drawActionMenu(g);
		        }
		    }
		    // drawWalkAnimation is not called while a dialog is open, so the sprite is hidden and
		    // the walk does not advance until the message closes.
		    if (this.moving && !this.dialogOpen) {
		        this.drawWalkAnimation(g);
		    }
		    if (this.dialogOpen) {
		        this.drawDialog(g);
		        return;
		    }
		    break;
		case 3:
			this.drawStatBars(g);
		    break;

		case 4:
			this.battleScreen.paint(g);
		    break;

		// Pause menu: six rows 15 pixels apart from y 20, with the arrow on the cursor row.
		case 5:
			this.drawPanel(g);
		    for (int i = 0; i < 6; ++i) {
		        g.drawString(this.pauseMenuItems[i], 40, 20 + i * 15, 0);
		    }
		    g.drawImage(this.arrowImage, 20, 20 + this.cursor * 15, Graphics.TOP | Graphics.LEFT);
		    // The on or off marker sits beside row 3, the sound item, at y = 20 + 3 * 15 = 65.
		    if (GameMidlet.soundOn) {
		        g.drawString("开", 70, 65, Graphics.TOP | Graphics.LEFT);
		        
		    }else {
		        g.drawString("关", 70, 65, Graphics.TOP | Graphics.LEFT);
		    }
		    g.setColor(14559088);
		    g.drawString("确定", 1, 127, Graphics.BOTTOM | Graphics.LEFT);
		    g.drawString("返回", 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
		    break;

		case 6:
			if (this.menuOpen) {
		        g.drawImage(this.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		        g.setColor(-1);
		        g.drawString("选择", 0, 127, Graphics.BOTTOM | Graphics.LEFT);
		        // The letter image holds the six entries stacked 15 pixels apart, and this 30 by
		        // 15 window shows only entry mainMenuIndex; entry 2 is drawn from y = 93 - 30 =
		        // 63.
		        g.setClip(42, 93, 30, 15);
		        g.drawImage(this.menuLetterImage, 42, 93 - this.mainMenuIndex * 15, Graphics.TOP | Graphics.LEFT);
		    }else {
		        // Pages reached from the main menu or the pause menu, chosen by cursor: 2 sound, 3
		        // help, 4 about.
		        switch (this.cursor) {
		            case 2: {
		                this.drawPanel(g);
		                g.setColor(232945423);
		                if (GameMidlet.soundOn) {
		                    g.drawString("音乐：开", (128 - 4 * MainCanvas.charWidth) / 2, 64, Graphics.TOP | Graphics.LEFT);
		                    
		                }else {
		                    g.drawString("音乐：关", (128 - 4 * MainCanvas.charWidth) / 2, 64, Graphics.TOP | Graphics.LEFT);
		                }
		                g.drawString("更改", 1, 127, Graphics.BOTTOM | Graphics.LEFT);
		                g.drawString("返回", 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
		                break;
		            }
		            case 3: {
		                this.drawPanel(g);
		                g.setColor(232945423);
		                g.setClip(0, 0, 128, 112);
		                // Help rows sit 15 pixels apart but scroll 17 pixels per step inside a
		                // clip ending at y 112; the first nine rows are always drawn and each
		                // later row only once scrollOffset passes its threshold, so each DOWN
		                // press adds one.
		                g.drawString("游戏简介", (128 - 4 * MainCanvas.charWidth) / 2, 0 - this.scrollOffset * 17, 0);
		                g.drawString("看上去迪克牛仔是一名", (128 - 10 * MainCanvas.charWidth) / 2, 15 - this.scrollOffset * 17, 0);
		                g.drawString("流行歌手，其实他更重", (128 - 10 * MainCanvas.charWidth) / 2, 30 - this.scrollOffset * 17, 0);
		                g.drawString("要的身份是与音乐异世", (128 - 10 * MainCanvas.charWidth) / 2, 45 - this.scrollOffset * 17, 0);
		                g.drawString("界对抗的梦想团队的战", (128 - 10 * MainCanvas.charWidth) / 2, 60 - this.scrollOffset * 17, 0);
		                g.drawString("斗队长。", (128 - 4 * MainCanvas.charWidth) / 2, 75 - this.scrollOffset * 17, 0);
		                g.drawString("按键帮助", (128 - 4 * MainCanvas.charWidth) / 2, 90 - this.scrollOffset * 17, 0);
		                g.drawString("2/上方向键,向上移动", (128 - 10 * MainCanvas.charWidth) / 2, 105 - this.scrollOffset * 17, 0);
		                g.drawString("4/左方向键,向左移动", (128 - 10 * MainCanvas.charWidth) / 2, 120 - this.scrollOffset * 17, 0);
		                if (this.scrollOffset > 0) {
		                    g.drawString("6/右方向键,向右移动", (128 - 10 * MainCanvas.charWidth) / 2, 135 - this.scrollOffset * 17, 0);
		                }
		                if (this.scrollOffset > 1) {
		                    g.drawString("8/下方向键,向下移动", (128 - 10 * MainCanvas.charWidth) / 2, 150 - this.scrollOffset * 17, 0);
		                }
		                if (this.scrollOffset > 2) {
		                    g.drawString("5/导航中键,确定选择", (128 - 10 * MainCanvas.charWidth) / 2, 165 - this.scrollOffset * 17, 0);
		                }
		                if (this.scrollOffset > 3) {
		                    g.drawString("3键调出游戏动作选项", (128 - 10 * MainCanvas.charWidth) / 2, 180 - this.scrollOffset * 17, 0);
		                }
		                if (this.scrollOffset > 4) {
		                    g.drawString("游戏类型：养成类", (128 - 8 * MainCanvas.charWidth) / 2, 195 - this.scrollOffset * 17, 0);
		                }
		                if (this.scrollOffset > 5) {
		                    g.drawString("蓝桥娱乐", (128 - 10 * MainCanvas.charWidth) / 2, 210 - this.scrollOffset * 17, 0);
		                }
		                if (this.scrollOffset > 6) {
		                    g.drawString("集团", (128 - 4 * MainCanvas.charWidth) / 2, 225 - this.scrollOffset * 17, 0);
		                }
		                if (this.scrollOffset > 7) {
		                    g.drawString("客服电话:000-00000000", (128 - 10 * MainCanvas.charWidth) / 2, 240 - this.scrollOffset * 17, 0);
		                }
		                if (this.scrollOffset > 8) {
		                    g.drawString("客服信箱:help", (128 - 8 * MainCanvas.charWidth) / 2, 255 - this.scrollOffset * 17, 0);
		                }
		                if (this.scrollOffset > 9) {
		                    g.drawString("@games.example", (128 - 5 * MainCanvas.charWidth) / 2, 270 - this.scrollOffset * 17, 0);
		                }
		                // The scroll markers go in a strip below the text clip, so scrolled text
		                // never covers them.
		                g.setClip(0, 113, 128, 21);
		                // Down triangle while more text remains, up triangle once scrolled past
		                // the top. The down arrow hides at offset 10, where keyPressed caps the
		                // offset and the last line shows.
		                if (this.scrollOffset < 10) {
		                    g.drawLine(56, 113, 59, 123);
		                    g.drawLine(62, 113, 59, 123);
		                    g.drawLine(56, 113, 62, 113);
		                }
		                if (this.scrollOffset > 0) {
		                    g.drawLine(66, 123, 72, 123);
		                    g.drawLine(66, 123, 69, 113);
		                    g.drawLine(69, 113, 72, 123);
		                }
		                g.setColor(-1);
		                g.drawString("确定", 1, 127, Graphics.BOTTOM | Graphics.LEFT);
		                g.drawString("返回", 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
		                break;
		            }
		            case 4: {
		                this.drawPanel(g);
		                g.setColor(232945423);
		                g.drawString("关于", (128 - 2 * MainCanvas.charWidth) / 2, 0, 0);
		                g.drawString("版权所有：青禾互动", (128 - 9 * MainCanvas.charWidth) / 2, 15, 0);
		                g.drawString("中国总发行：蓝桥娱乐", (128 - 10 * MainCanvas.charWidth) / 2, 30, 0);
		                g.drawString("集团", (128 - 10 * MainCanvas.charWidth) / 2, 45, 0);
		                g.drawString("客服电话:000-00000000", (128 - 10 * MainCanvas.charWidth) / 2, 60, 0);
		                g.drawString("客服信箱", (128 - 4 * MainCanvas.charWidth) / 2, 75, 0);
		                g.drawString("help@games.example", (128 - 10 * MainCanvas.charWidth) / 2, 90, 0);
		                g.drawString("确定", 1, 127, Graphics.BOTTOM | Graphics.LEFT);
		                g.drawString("返回", 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
		                break;
		            }
		        }
		    }
		    break;

		// Splash: subState counts 80 paints, swapping splashImage at 0, 20, 50 and 70; from 80 on
		// the last image stays and the prompt blinks, shown while frameCounter % 6 is 0 to 2,
		// three frames on and three off.
		case 7:
			if (this.frameCounter < 126) {
		        ++this.frameCounter;
		    }else {
		        this.frameCounter = 0;
		    }
		    if (this.subState < 80) {
		        if (this.subState == 0) {
		            this.splashImage = loadImage("yidong");
		        }
		        // Dropping the old reference before loading lets the previous splash be collected
		        // before the next one is created.
		        if (this.subState == 20) {
		            this.splashImage = null;
		            this.splashImage = loadImage("sp");
		        }
		        if (this.subState == 50) {
		            this.splashImage = null;
		            this.splashImage = loadImage("cp");
		        }
		        if (this.subState == 70) {
		            this.splashImage = null;
		            this.splashImage = loadImage("menu");
		        }
		        ++this.subState;
		        g.drawImage(this.splashImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
		        break;
		    }
		    else {
		        if (this.subState >= 80) {
		            g.drawImage(this.splashImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
		            g.setColor(0);
		            if (this.frameCounter % 6 < 3) {
		                g.drawString("任意键继续", (128 - 5 * MainCanvas.charWidth) / 2, 83, Graphics.TOP | Graphics.LEFT);
		            }
		            // Any key loads the main menu images, frees the splash and switches to screen
		            // 6; the early return skips the rest of the switch.
		            if (this.keyDown) {
		                this.menuBackground = loadImage("menu");
		                this.menuLetterImage = loadImage("menu_letter");
		                this.subState = 0;
		                this.frameCounter = 0;
		                this.mainMenuIndex = 0;
		                this.splashImage = null;
		                System.gc();
		                this.screenState = 6;
		                this.repaint();
		                return;
		            }
		        }
		        break;
		    }

		// Screen 8 has three views: rankingShown with concertMode plays the concert, rankingShown
		// alone lists the ranking, and neither shows the map.
		case 8:
			if (this.rankingShown) {
		        if (this.concertMode) {
		            // The concert animation shows for 50 paints, about 2.5 s at the loop's 50 ms
		            // pace, and the result is applied on the paint that reaches 50.
		            if (this.waitCounter < 50) {
		                ++this.waitCounter;
		                g.drawImage(this.singAnimImage, 0, 0, 0);
		                if (this.waitCounter == 50) {
		                    // Below 91 popularity gains 9, so 85 becomes 94 and completes the city
		                    // (above 92) while 80 becomes 89 and does not; at 91 or more it is set
		                    // to 100.
		                    if (this.cityPopularity[this.cityIndex] < 91) {
		                        this.cityPopularity[this.cityIndex] += 9;
		                        // Starting a tour needed dream above 59, so subtracting 60 leaves
		                        // it at 0 or more.
		                        this.dreamStat -= 60;
		                        // actionHeld makes drawDialog show the result's first page at
		                        // once.
		                        this.actionHeld = true;
		                        if (this.cityPopularity[this.cityIndex] > 92) {
		                            this.bannerShown = true;
		                            this.showDialog("~这次演出很成功,~" + this.cityNames[this.cityIndex] + "地区的人气~增加了9点。~梦想值降低了60点。~" + this.cityNames[this.cityIndex] + "的任务完成了，~回公司考虑下一步~的几计划。~");
		                        }else {
		                            this.showDialog("~这次演出很成功,~" + this.cityNames[this.cityIndex] + "地区的人气~增加了9点。~梦想值降低了60点。~");
		                        }
		                    }else {
		                        this.cityPopularity[this.cityIndex] = 100;
		                        this.dreamStat -= 60;
		                        this.actionHeld = true;
		                        if (this.cityPopularity[this.cityIndex] > 92) {
		                            this.bannerShown = true;
		                            this.showDialog("~这次演出很成功,~" + this.cityNames[this.cityIndex] + "地区的人气满了。~梦想值降低了60点。~" + this.cityNames[this.cityIndex] + "的任务完成了，~回公司考虑下一步~的几计划。~");
		                        }else {
		                            this.showDialog("~这次演出很成功,~" + this.cityNames[this.cityIndex] + "地区的人气满了~梦想值降低了60点。~");
		                        }
		                    }
		                    break;
		                }else {
		                    break;
		                }
		            }else {
		                // On the paint after the result, the animation is freed, the walk and npc
		                // sheets are reloaded and control moves to screen 2 with the result still
		                // open; closing it there returns the player to the company.
		                this.waitCounter = 0;
		                this.singAnimImage = null;
		                System.gc();
		                Thread.yield();
		                this.qqImage = loadImage("qq");
		                this.npcImage = loadImage("npc");
		                this.screenState = 2;
		                this.repaint();
		                this.rankingShown = false;
		                break;
		            }
		        }else {
		        	this.drawPanel(g);
		            g.drawString(this.navLabels[4], 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
		            g.drawString(this.cityNames[this.cityIndex] + "人气排行榜", (128 - 7 * MainCanvas.charWidth) / 2, 10, Graphics.TOP | Graphics.LEFT);
		            // The player's entry is rankNames[0]. Its rank follows popularity: above 92
		            // first, above 81 second, above 71 third, otherwise last. The rival scores 92,
		            // 81 and 71 are written into the names.
		            if (this.cityPopularity[this.cityIndex] > 92) {
		                for (int i = 0; i < 4; ++i) {
		                    g.drawString(this.rankNames[i], 30, 30 + 15 * i, Graphics.TOP | Graphics.LEFT);
		                }
		                // The player's number is drawn right after the width of rankNames[0], on
		                // whichever row the player holds.
		                g.drawString(Integer.toString(this.cityPopularity[this.cityIndex]), 30 + MainCanvas.font.stringWidth(this.rankNames[0]), 30, Graphics.TOP | Graphics.LEFT);
		                break;
		            }else if (this.cityPopularity[this.cityIndex] > 81) {
		                g.drawString(this.rankNames[1], 30, 30, Graphics.TOP | Graphics.LEFT);
		                g.drawString(this.rankNames[0], 30, 45, Graphics.TOP | Graphics.LEFT);
		                g.drawString(Integer.toString(this.cityPopularity[this.cityIndex]), 30 + MainCanvas.font.stringWidth(this.rankNames[0]), 45, Graphics.TOP | Graphics.LEFT);
		                for (int i = 2; i < 4; ++i) {
		                    g.drawString(this.rankNames[i], 30, 30 + 15 * i, Graphics.TOP | Graphics.LEFT);
		                }
		                break;
		            }else if (this.cityPopularity[this.cityIndex] > 71) {
		                for (int i = 1; i < 3; ++i) {
		                    g.drawString(this.rankNames[i], 30, 15 + 15 * i, Graphics.TOP | Graphics.LEFT);
		                }
		                g.drawString(this.rankNames[0], 30, 60, Graphics.TOP | Graphics.LEFT);
		                g.drawString(Integer.toString(this.cityPopularity[this.cityIndex]), 30 + MainCanvas.font.stringWidth(this.rankNames[0]), 60, Graphics.TOP | Graphics.LEFT);
		                g.drawString(this.rankNames[3], 30, 75, Graphics.TOP | Graphics.LEFT);
		                break;
		            }else {
		                for (int i = 1; i < 4; ++i) {
		                    g.drawString(this.rankNames[i], 30, 15 + 15 * i, Graphics.TOP | Graphics.LEFT);
		                }
		                g.drawString(this.rankNames[0], 30, 75, Graphics.TOP | Graphics.LEFT);
		                g.drawString(Integer.toString(this.cityPopularity[this.cityIndex]), 30 + MainCanvas.font.stringWidth(this.rankNames[0]), 75, Graphics.TOP | Graphics.LEFT);
		                break;
		            }
		        }
		    }else {
		        // City map: frameCounter cycles 0 to 4, and the city name and its dot show only
		        // when it is above 1, three frames of every five, so the selection blinks.
		        if (this.frameCounter < 4) {
		            ++this.frameCounter;
		        }else {
		            this.frameCounter = 0;
		        }
		        g.setColor(-1);
		        g.fillRect(0, 0, 128, 150);
		        if (!this.rankingShown) {
		            g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		            g.drawImage(this.formImage, 0, 127, Graphics.BOTTOM | Graphics.LEFT);
		            // The back label hides while a dialog or a tour choice is on screen, matching
		            // key -7 being ignored then.
		            if (!this.dialogOpen && !this.concertMode) {
		                g.drawString(this.navLabels[4], 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
		            }
		            if (this.frameCounter > 1 && !this.dialogOpen) {
		                // City names are two characters, hence the 2 * charWidth centering.
		                g.drawString(this.cityNames[this.cityIndex], (128 - 2 * MainCanvas.charWidth) / 2, 103, Graphics.TOP | Graphics.LEFT);
		                // Each case places the dot at that city's fixed point on the map
		                // background.
		                switch (this.cityIndex) {
			                case 0: {
			                    g.drawImage(this.dotImage, 91, 35, Graphics.TOP | Graphics.LEFT);
			                    break;
			                }
			                case 1: {
			                    g.drawImage(this.dotImage, 76, 52, Graphics.TOP | Graphics.LEFT);
			                    break;
			                }
			                case 2: {
			                    g.drawImage(this.dotImage, 108, 59, Graphics.TOP | Graphics.LEFT);
			                    break;
			                }
			                case 3: {
			                    g.drawImage(this.dotImage, 64, 61, Graphics.TOP | Graphics.LEFT);
			                    break;
			                }
			                case 4: {
			                    g.drawImage(this.dotImage, 36, 61, Graphics.TOP | Graphics.LEFT);
			                    break;
			                }
			                case 5: {
			                    g.drawImage(this.dotImage, 111, 76, Graphics.TOP | Graphics.LEFT);
			                    break;
			                }
			                case 6: {
			                    g.drawImage(this.dotImage, 90, 79, Graphics.TOP | Graphics.LEFT);
			                    break;
			                }
			                case 7: {
			                    g.drawImage(this.dotImage, 94, 82, Graphics.TOP | Graphics.LEFT);
			                    break;
			                }
		                }
		            }
		        }
		        if (this.dialogOpen) {
		            this.drawDialog(g);
		            return;
		        }
		        break;
		    }
		    
		// Ending picture, reached when the last city is won; key -6 returns to the main menu.
		case 9:
			g.drawImage(this.singImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		    g.setColor(-1);
		    g.drawString("菜单", 1, 127, Graphics.BOTTOM | Graphics.LEFT);
		    break;

		// Loading takes four paints so the loading text shows between steps: 0 frees the menu
		// images, 1 loads the main sprite sheets, 2 loads the interface sprites unless arrowImage
		// is already set, and 3 sets up the game.
		case 10:
			drawLoading(g);
		    if (this.subState == 0) {
		        this.cursor = 0;
		        this.menuBackground = null;
		        this.menuLetterImage = null;
		        System.gc();
		        Thread.yield();
		    }else if (this.subState == 1) {
		        this.peopleImage = loadImage("people");
		        this.formImage = loadImage("form");
		        this.npcImage = loadImage("npc");
		        this.starImage = loadImage("star");
		        this.qqImage = loadImage("qq");
		    }else if (this.subState == 2 && this.arrowImage == null) {
		        this.arrowImage = loadImage("arrow");
		        this.smallFormImage = loadImage("smallForm");
		        this.dotImage = loadImage("dot");
		        this.bloodImage = loadImage("blood");
		        this.mobileImage = loadImage("mobile");
		    }
		    // Returning here gives each step its own frame; keyPressed ignores keys throughout
		    // screen 10.
		    if (this.subState < 3) {
		        ++this.subState;
		        return;
		    }
		    // continueGame is set by the "continue" menu entry. It picks loading the save over new
		    // defaults, and resetStats still runs if no save exists.
		    if (GameMidlet.continueGame) {
		        this.loadSaveOrReset();
		    }else {
		        this.resetStats();
		    }
		    // Art is loaded after the stats so the background matches the restored or default
		    // location; the screen set by resetStats or loadGame takes over on the next paint.
		    this.loadLocationArt();
		    this.subState = 0;
		    
		}
	}

	/**
	 * Frame loop: repaint only queues a paint, so frameTime covers little more than the request,
	 * and the loop sleeps the rest of 50 ms. Since paint does the game's stepping, this loop is
	 * the game clock.
	 */
	public final void run() {
		while (true) {
			this.frameTime = System.currentTimeMillis();
        	this.repaint();
        	this.frameTime = System.currentTimeMillis() - this.frameTime;
        	// A pass of 50 ms or more goes straight on to the next repaint.
        	if (this.frameTime < 50L) {
          		sleep(50 - (int)this.frameTime);
        	}	
		}
	}
	
	/**
	 * Blocking pause used by the frame loop and, inside paint, by the enemy meeting in
	 * drawWalkAnimation; an interrupt is printed and the pause ends early.
	 */
	public static void sleep (int ms)
	{
		try
		{
			Thread.sleep (ms);
		} catch (Exception e)  
		{
			System.out.println ("sleep Thread is Error.");
		}
	}

	/**
	 * Loads "/res/" + name + ".png"; on any failure it prints the error and returns null, which
	 * the caller stores as is.
	 */
	public static final Image loadImage(String name) {
		Image image = null;
		try {
			image = Image.createImage("/res/" + name + ".png");
		} catch (Exception e) {
			System.out.println ( "load Image Error. names:" + name );
			System.out.println (e);
		}
		return image;
	}
	/**
	 * Six rows 15 pixels apart from y 10: stress, body, image, temperament, singing and dream,
	 * each a 100-pixel frame at x 26 filled to the stat's value, so a stat of 45 fills 45 of 100
	 * pixels. Labels come from attributeNames at offsets 10, 0, 2, 4, 6 and 8.
	 */
	private void drawStatBars(Graphics g) {
		drawPanel(g);
	    g.setColor(0);
	    g.drawSubstring(this.attributeNames, 10, 2, 0, 5, Graphics.TOP | Graphics.LEFT);
	    g.fillRect(26, 10, this.stressStat, 5);
	    // The frame is drawn after the fill so it outlines the bar.
	    g.setColor(0);
	    g.drawRect(26, 10, 100, 5);
	    g.setColor(16711680);
	    g.drawSubstring(this.attributeNames, 0, 2, 0, 20, Graphics.TOP | Graphics.LEFT);
	    g.fillRect(26, 25, this.bodyStat, 5);
	    g.setColor(0);
	    g.drawRect(26, 25, 100, 5);
	    g.setColor(1859835);
	    g.drawSubstring(this.attributeNames, 2, 2, 0, 35, Graphics.TOP | Graphics.LEFT);
	    g.fillRect(26, 40, this.imageStat, 5);
	    g.setColor(0);
	    g.drawRect(26, 40, 100, 5);
	    g.setColor(2423297);
	    g.drawSubstring(this.attributeNames, 4, 2, 0, 50, Graphics.TOP | Graphics.LEFT);
	    g.fillRect(26, 55, this.temperamentStat, 5);
	    g.setColor(0);
	    g.drawRect(26, 55, 100, 5);
	    g.setColor(16185607);
	    g.drawSubstring(this.attributeNames, 6, 2, 0, 65, Graphics.TOP | Graphics.LEFT);
	    g.fillRect(26, 70, this.singingStat, 5);
	    g.setColor(0);
	    g.drawRect(26, 70, 100, 5);
	    g.setColor(14559088);
	    g.drawSubstring(this.attributeNames, 8, 2, 0, 80, Graphics.TOP | Graphics.LEFT);
	    g.fillRect(26, 85, this.dreamStat, 5);
	    g.setColor(0);
	    g.drawRect(26, 85, 100, 5);
	    g.setColor(-1);
	    g.drawString("确定", 1, 127, Graphics.BOTTOM | Graphics.LEFT);
	    g.drawString("返回", 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
	}
	/**
	 * Handles a press in layers: keys -6 and -7 act per screen, key 3 opens the action menu, and
	 * then the game action (arrows and FIRE) moves cursors or confirms.
	 */
	public final void keyPressed(final int keyCode) {
		// During loading, during a walk with no dialog, and while the concert counter runs, the
		// press is dropped before anything else, keyDown included.
		if (this.screenState == 10 || (this.moving && !this.dialogOpen) || this.waitCounter > 0) {
	        return;
	    }
	    this.keyDown = true;
	    // stop and then play(1) restart the click on each press rather than waiting for the last
	    // one to finish.
	    if (GameMidlet.soundOn) {
	    	 keySound.stop();
 	        keySound.play(1);
	    }
	    // Key -6 also sets actionHeld, which pages an open dialog in drawDialog, so the same press
	    // both confirms and advances text.
	    if (keyCode == -6) {
	        this.actionHeld = true;
	        switch (this.screenState) {
		        case 1: {
		            // This runs even with a dialog open; advanceStory acts only on even steps and
		            // on step 25, which switches to screen 2 while the last story text is still
		            // open, so that text keeps paging there.
		            this.advanceStory();
		            break;
		        }
		        case 2: {
		            if (!this.dialogOpen) {
		                // With either menu open the press confirms; otherwise it opens the pause
		                // menu and marks screen 2 as the place to return to.
		                if (this.selectMode || this.subMenuOpen) {
		                    this.confirmSelection();
		                    break;
		                }
		                this.screenState = 5;
		                this.resumeMap = true;
		                this.repaint();
		                break;
		            }
		            break;
		        }
		        case 3: {
		            this.screenState = 2;
		            this.cursor = 0;
		            this.subState = 0;
		            break;
		        }
		        case 5: {
		            this.selectPauseMenuItem();
		            break;
		        }
		        case 6: {
		            this.selectOptionMenu();
		            break;
		        }
		        // Leaves the ending picture for the main menu, reloading its images and clearing
		        // the dialog left open by the last briefing.
		        case 9: {
		            this.subState = 0;
		            this.menuBackground = loadImage("menu");
		            this.menuLetterImage = loadImage("menu_letter");
		            this.screenState = 6;
		            this.scrollOffset = 0;
		            this.mainMenuIndex = 0;
		            this.dialogOpen = false;
		            this.menuOpen = true;
		            break;
		        }
		        // Outside a dialog a press on the city map opens the ranking; in tour mode it
		        // first checks the chosen city's stat requirement.
		        case 8: {
		            if (!this.dialogOpen) {
		                if (this.concertMode) {
		                    // Requirements per city: 0 singing above 40, 1 image above 40, 2
		                    // temperament above 40, 3 the average of singing and image above 58, 4
		                    // body and image above 60, 5 body and image above 78, 6 singing and
		                    // temperament above 88, 7 body, temperament and singing above 97.
		                    // Averages use integer division, so singing 60 and image 57 give 117 /
		                    // 2 = 58 and city 3 fails.
		                    switch (this.cityIndex) {
		                        case 0: {
		                            if (this.singingStat > 40) {
		                                // Passing loads the concert background; the break falls
		                                // through to rankingShown = true below, which with
		                                // concertMode set starts the concert animation.
		                                this.location = 6;
		                                this.loadLocationArt();
		                                break;
		                            }
		                            // Failing frees the animation, restores the walk and npc
		                            // sheets, returns to the company on screen 2 with a message
		                            // and clears every tour and menu flag; the return skips
		                            // setting rankingShown.
		                            this.singAnimImage = null;
		                            System.gc();
		                            Thread.yield();
		                            this.qqImage = loadImage("qq");
		                            this.npcImage = loadImage("npc");
		                            this.location = 3;
		                            this.loadLocationArt();
		                            this.screenState = 2;
		                            this.showDialog("~能力值不够！~~");
		                            this.concertMode = false;
		                            this.rankingShown = false;
		                            this.subMenuOpen = false;
		                            this.selectMode = false;
		                            return;
		                        }
		                        case 1: {
		                            if (this.imageStat > 40) {
		                                this.location = 6;
		                                this.loadLocationArt();
		                                break;
		                            }
		                            this.singAnimImage = null;
		                            System.gc();
		                            Thread.yield();
		                            this.qqImage = loadImage("qq");
		                            this.npcImage = loadImage("npc");
		                            this.location = 3;
		                            this.loadLocationArt();
		                            this.screenState = 2;
		                            this.showDialog("~能力值不够！~~");
		                            this.concertMode = false;
		                            this.rankingShown = false;
		                            this.subMenuOpen = false;
		                            this.selectMode = false;
		                            return;
		                        }
		                        case 2: {
		                            if (this.temperamentStat > 40) {
		                                this.location = 6;
		                                this.loadLocationArt();
		                                break;
		                            }
		                            this.singAnimImage = null;
		                            System.gc();
		                            Thread.yield();
		                            this.qqImage = loadImage("qq");
		                            this.npcImage = loadImage("npc");
		                            this.location = 3;
		                            this.loadLocationArt();
		                            this.screenState = 2;
		                            this.showDialog("~能力值不够！~~");
		                            this.concertMode = false;
		                            this.rankingShown = false;
		                            this.subMenuOpen = false;
		                            this.selectMode = false;
		                            return;
		                        }
		                        case 3: {
		                            if ((this.singingStat + this.imageStat) / 2 > 58) {
		                                this.location = 6;
		                                this.loadLocationArt();
		                                break;
		                            }
		                            this.singAnimImage = null;
		                            System.gc();
		                            Thread.yield();
		                            this.qqImage = loadImage("qq");
		                            this.npcImage = loadImage("npc");
		                            this.location = 3;
		                            this.loadLocationArt();
		                            this.screenState = 2;
		                            this.showDialog("~能力值不够！~~");
		                            this.concertMode = false;
		                            this.rankingShown = false;
		                            this.subMenuOpen = false;
		                            this.selectMode = false;
		                            return;
		                        }
		                        case 4: {
		                            if ((this.bodyStat + this.imageStat) / 2 > 60) {
		                                this.location = 6;
		                                this.loadLocationArt();
		                                break;
		                            }
		                            this.singAnimImage = null;
		                            System.gc();
		                            Thread.yield();
		                            this.qqImage = loadImage("qq");
		                            this.npcImage = loadImage("npc");
		                            this.location = 3;
		                            this.loadLocationArt();
		                            this.screenState = 2;
		                            this.showDialog("~能力值不够！~~");
		                            this.concertMode = false;
		                            this.rankingShown = false;
		                            this.subMenuOpen = false;
		                            this.selectMode = false;
		                            return;
		                        }
		                        case 5: {
		                            if ((this.bodyStat + this.imageStat) / 2 > 78) {
		                                this.location = 6;
		                                this.loadLocationArt();
		                                break;
		                            }
		                            this.singAnimImage = null;
		                            System.gc();
		                            Thread.yield();
		                            this.qqImage = loadImage("qq");
		                            this.npcImage = loadImage("npc");
		                            this.location = 3;
		                            this.loadLocationArt();
		                            this.screenState = 2;
		                            this.showDialog("~能力值不够！~~");
		                            this.concertMode = false;
		                            this.rankingShown = false;
		                            this.subMenuOpen = false;
		                            this.selectMode = false;
		                            return;
		                        }
		                        case 6: {
		                            if ((this.singingStat + this.temperamentStat) / 2 > 88) {
		                                this.location = 6;
		                                this.loadLocationArt();
		                                break;
		                            }
		                            this.singAnimImage = null;
		                            System.gc();
		                            Thread.yield();
		                            this.qqImage = loadImage("qq");
		                            this.npcImage = loadImage("npc");
		                            this.location = 3;
		                            this.loadLocationArt();
		                            this.screenState = 2;
		                            this.showDialog("~能力值不够！~~");
		                            this.concertMode = false;
		                            this.rankingShown = false;
		                            this.subMenuOpen = false;
		                            this.selectMode = false;
		                            return;
		                        }
		                        case 7: {
		                            if ((this.bodyStat + this.temperamentStat + this.singingStat) / 3 > 97) {
		                                this.location = 6;
		                                this.loadLocationArt();
		                                break;
		                            }
		                            this.singAnimImage = null;
		                            System.gc();
		                            Thread.yield();
		                            this.qqImage = loadImage("qq");
		                            this.npcImage = loadImage("npc");
		                            this.location = 3;
		                            this.loadLocationArt();
		                            this.screenState = 2;
		                            this.showDialog("~能力值不够！~~");
		                            this.concertMode = false;
		                            this.rankingShown = false;
		                            this.subMenuOpen = false;
		                            this.selectMode = false;
		                            return;
		                        }
		                    }
		                }
		                // Without tour mode the press just opens the ranking for the highlighted
		                // city.
		                this.rankingShown = true;
		            }
		            break;
		        }
	        }
	    }
	    // Key -7 acts as back, and nothing happens while a dialog is open.
	    if (keyCode == -7) {
	        this.softKeyRightHeld = true;
	        if (!this.dialogOpen) {
	            switch (this.screenState) {
		            // On screen 8 it closes the ranking, or from the map restores savedLocation
		            // and returns to screen 2; in tour mode it does nothing, so a tour has to pick
		            // a city.
		            case 8: {
		                if (this.concertMode) {
		                    return;
		                }
		                if (!this.rankingShown) {
		                    this.location = this.savedLocation;
		                    this.loadLocationArt();
		                    this.cursor = 0;
		                    this.screenState = 2;
		                    break;
		                }
		                this.rankingShown = false;
		                break;
		            }
		            case 3: {
		                this.screenState = 2;
		                this.cursor = 0;
		                this.subState = 0;
		                break;
		            }
		            case 5: {
		                // Leaving pause goes to screen 8 only when resumeConcert is set, otherwise
		                // to screen 2, and clears both flags.
		                this.screenState = (byte)(this.resumeConcert ? 8 : 2);
		                this.resumeConcert = false;
		                this.resumeMap = false;
		                this.cursor = 0;
		                this.subState = 0;
		                break;
		            }
		            case 2: {
		                // Closes the action menu; with the move menu open the key does nothing, so
		                // the move menu is left through its own back row.
		                if (this.selectMode && !this.subMenuOpen) {
		                    this.selectMode = false;
		                    this.cursor = 0;
		                    break;
		                }
		                break;
		            }
		            // Leaving a screen 6 page: help opened from the pause menu returns there with
		            // the cursor on the help row, and otherwise case 3 falls through to the shared
		            // return to the main menu.
		            case 6: {
		                switch (this.cursor) {
			                case 3: {
			                    if (this.helpFromPause) {
			                        this.screenState = 5;
			                        this.cursor = 2;
			                        this.subState = 0;
			                        this.helpFromPause = false;
			                        this.repaint();
			                        return;
			                    }
			                }
			                case 2:
			                case 4: {
			                    this.menuOpen = true;
			                    this.cursor = this.mainMenuIndex = 0;
			                    this.frameCounter = 0;
			                    this.subState = 0;
			                    break;
			                }
		                }
		                break;
		            }
	            }
	        }
	    }
	    // Key 3 on an idle screen 2 opens the action menu, as the hint drawn on that screen says.
	    if (!this.dialogOpen && this.screenState == 2 && keyCode == KEY_NUM3 && !this.selectMode) {
        	this.selectMode = true;
    	}
	    
	    switch (this.getGameAction(keyCode)) {
		    case LEFT: {
		        this.leftHeld = true;
		        // On the main menu LEFT and RIGHT step through the six entries with wrap-around, 0
		        // to 5 and 5 to 0.
		        if (this.screenState == 6 && this.menuOpen) {
		            this.subState = 0;
		            this.frameCounter = 8;
		            this.mainMenuIndex = (byte)(this.mainMenuIndex - 1);
		            if (this.mainMenuIndex < 0) {
		                this.mainMenuIndex = 5;
		            }
		        }
		        break;
		    }
		    case RIGHT: {
		        this.rightHeld = true;
		        if (this.screenState == 6 && this.menuOpen) {
		            this.subState = 8;
		            this.frameCounter = 0;
		            this.mainMenuIndex = (byte)(this.mainMenuIndex + 1);
		            if (this.mainMenuIndex > 5) {
		                this.mainMenuIndex = 0;
		            }
		        }
		        break;
		    }
		    case UP: {
		        this.upHeld = true;
		        if (!this.dialogOpen) {
		            switch (this.screenState) {
			            // The pause cursor wraps from 0 to 5.
			            case 5: {
			                this.cursor = (byte)(this.cursor - 1);
			                if (this.cursor < 0) {
			                    this.cursor = 5;
			                    break;
			                }
			                break;
			            }
			            case 8: {
			                // City selection wraps from 0 to 7.
			                this.cityIndex = ((this.cityIndex < 1) ? 7 : (--this.cityIndex));
			                break;
			            }
			            case 2: {
			                // Move menu limits: off the street two rows (0..1), on the street five
			                // rows (0..4) in stage 3 or three (0..2) otherwise; these counts must
			                // match the rows drawActionMenu draws and the cases confirmSelection
			                // handles.
			                if (this.subMenuOpen) {
			                    if (this.location != 4) {
			                        this.cursor = ((this.cursor < 1) ? 1 : (--this.cursor));
			                        break;
			                    }
			                    if (this.stage == 3) {
			                        this.cursor = ((this.cursor < 1) ? 4 : (--this.cursor));
			                        break;
			                    }
			                    this.cursor = ((this.cursor < 1) ? 2 : (--this.cursor));
			                    break;
			                }
			                else {
			                    if (!this.selectMode) {
			                        break;
			                    }
			                    // Action menu limits by location: 1, 2, 9 and 10 have four rows,
			                    // the company seven in stage 3 or four otherwise, and the street
			                    // three; locations 6 and 8 are not listed, so the cursor does not
			                    // move there.
			                    switch (this.location) {
				                    case 1:
				                    case 2:
				                    case 9:
				                    case 10: {
				                        this.cursor = ((this.cursor < 1) ? 3 : (--this.cursor));
				                        break;
				                    }
				                    case 3: {
				                        if (this.stage == 3) {
				                            this.cursor = ((this.cursor < 1) ? 6 : (--this.cursor));
				                            break;
				                        }
				                        this.cursor = ((this.cursor < 1) ? 3 : (--this.cursor));
				                        break;
				                    }
				                    case 4: {
				                        this.cursor = ((this.cursor < 1) ? 2 : (--this.cursor));
				                        break;
				                    }
			                    }
			                    break;
			                }
			            }
			            case 6: {
			                // UP scrolls the help page back, stopping at 0.
			                if (!this.menuOpen && this.cursor == 3) {
			                    --this.scrollOffset;
			                }
			                if (this.scrollOffset < 0) {
			                    this.scrollOffset = 0;
			                    return;
			                }
			                break;
			            }
		            }
		        }
		        break;
		    }
		    case DOWN: {
		        this.downHeld = true;
		        if (!this.dialogOpen) {
		            switch (this.screenState) {
		                // DOWN steps the pause cursor and wraps 5 to 0.
		                case 5: {
		                    this.cursor = (byte)(this.cursor + 1);
		                    this.cursor = ((this.cursor > 5) ? 0 : this.cursor);
		                    break;
		                }
		                case 8: {
		                    this.cityIndex = ((this.cityIndex > 6) ? 0 : (++this.cityIndex));
		                    break;
		                }
		                case 2: {
		                    // DOWN uses the same row counts as UP, wrapping to 0 past the last
		                    // row.
		                    if (this.subMenuOpen) {
		                        if (this.location != 4) {
		                            this.cursor = ((this.cursor > 0) ? 0 : (++this.cursor));
		                            break;
		                        }
		                        if (this.stage == 3) {
		                            this.cursor = ((this.cursor > 3) ? 0 : (++this.cursor));
		                            break;
		                        }
		                        this.cursor = ((this.cursor > 1) ? 0 : (++this.cursor));
		                        break;
		                    }
		                    else {
		                        if (!this.selectMode) {
		                            break;
		                        }
		                        switch (this.location) {
			                        case 1:
			                        case 2:
			                        case 9:
			                        case 10: {
			                            this.cursor = ((this.cursor > 2) ? 0 : (++this.cursor));
			                            break;
			                        }
			                        case 3: {
			                            if (this.stage == 3) {
			                                this.cursor = ((this.cursor > 5) ? 0 : (++this.cursor));
			                                break;
			                            }
			                            this.cursor = ((this.cursor > 2) ? 0 : (++this.cursor));
			                            break;
			                        }
			                        case 4: {
			                            this.cursor = ((this.cursor > 1) ? 0 : (++this.cursor));
			                            break;
			                        }
		                        }
		                        break;
		                    }
		                }
		                case 6: {
		                    // DOWN scrolls help forward, and the clamp at 10 returns at once.
		                    if (!this.menuOpen && this.cursor == 3) {
		                        ++this.scrollOffset;
		                    }
		                    if (this.scrollOffset > 10) {
		                        this.scrollOffset = 10;
		                        return;
		                    }
		                    break;
		                }
		            }
		        }
		        break;
		    }
		    // FIRE repeats the -6 actions for screens 1, 2, 5, 6 and 8, but only with no dialog
		    // open; on screen 2 it calls confirmSelection even with both menus closed, where that
		    // call does nothing.
		    case FIRE: {
		        this.actionHeld = true;
		        if (!this.dialogOpen) {
		            switch (this.screenState) {
		                case 1: {
		                    this.advanceStory();
		                    break;
		                }
		                case 2: {
		                    this.confirmSelection();
		                    break;
		                }
		                case 5: {
		                    this.selectPauseMenuItem();
		                    break;
		                }
		                case 6: {
		                    this.selectOptionMenu();
		                    break;
		                }
		                case 8: {
		                    // This tour check repeats the key -6 block case for case, so a
		                    // requirement changed in one place must be changed in the other.
		                    if (this.concertMode) {
		                        switch (this.cityIndex) {
		                            case 0: {
		                                if (this.singingStat > 40) {
		                                    this.location = 6;
		                                    this.loadLocationArt();
		                                    break;
		                                }
		                                this.singAnimImage = null;
		                                System.gc();
		                                Thread.yield();
		                                this.qqImage = loadImage("qq");
		                                this.npcImage = loadImage("npc");
		                                this.location = 3;
		                                this.loadLocationArt();
		                                this.screenState = 2;
		                                this.showDialog("~能力值不够！~~");
		                                this.concertMode = false;
		                                this.rankingShown = false;
		                                this.subMenuOpen = false;
		                                this.selectMode = false;
		                                return;
		                            }
		                            case 1: {
		                                if (this.imageStat > 40) {
		                                    this.location = 6;
		                                    this.loadLocationArt();
		                                    break;
		                                }
		                                this.singAnimImage = null;
		                                System.gc();
		                                Thread.yield();
		                                this.qqImage = loadImage("qq");
		                                this.npcImage = loadImage("npc");
		                                this.location = 3;
		                                this.loadLocationArt();
		                                this.screenState = 2;
		                                this.showDialog("~能力值不够！~~");
		                                this.concertMode = false;
		                                this.rankingShown = false;
		                                this.subMenuOpen = false;
		                                this.selectMode = false;
		                                return;
		                            }
		                            case 2: {
		                                if (this.temperamentStat > 40) {
		                                    this.location = 6;
		                                    this.loadLocationArt();
		                                    break;
		                                }
		                                this.singAnimImage = null;
		                                System.gc();
		                                Thread.yield();
		                                this.qqImage = loadImage("qq");
		                                this.npcImage = loadImage("npc");
		                                this.location = 3;
		                                this.loadLocationArt();
		                                this.screenState = 2;
		                                this.showDialog("~能力值不够！~~");
		                                this.concertMode = false;
		                                this.rankingShown = false;
		                                this.subMenuOpen = false;
		                                this.selectMode = false;
		                                return;
		                            }
		                            case 3: {
		                                if ((this.singingStat + this.imageStat) / 2 > 58) {
		                                    this.location = 6;
		                                    this.loadLocationArt();
		                                    break;
		                                }
		                                this.singAnimImage = null;
		                                System.gc();
		                                Thread.yield();
		                                this.qqImage = loadImage("qq");
		                                this.npcImage = loadImage("npc");
		                                this.location = 3;
		                                this.loadLocationArt();
		                                this.screenState = 2;
		                                this.showDialog("~能力值不够！~~");
		                                this.concertMode = false;
		                                this.rankingShown = false;
		                                this.subMenuOpen = false;
		                                this.selectMode = false;
		                                return;
		                            }
		                            case 4: {
		                                if ((this.bodyStat + this.imageStat) / 2 > 60) {
		                                    this.location = 6;
		                                    this.loadLocationArt();
		                                    break;
		                                }
		                                this.singAnimImage = null;
		                                System.gc();
		                                Thread.yield();
		                                this.qqImage = loadImage("qq");
		                                this.npcImage = loadImage("npc");
		                                this.location = 3;
		                                this.loadLocationArt();
		                                this.screenState = 2;
		                                this.showDialog("~能力值不够！~~");
		                                this.concertMode = false;
		                                this.rankingShown = false;
		                                this.subMenuOpen = false;
		                                this.selectMode = false;
		                                return;
		                            }
		                            case 5: {
		                                if ((this.bodyStat + this.imageStat) / 2 > 78) {
		                                    this.location = 6;
		                                    this.loadLocationArt();
		                                    break;
		                                }
		                                this.singAnimImage = null;
		                                System.gc();
		                                Thread.yield();
		                                this.qqImage = loadImage("qq");
		                                this.npcImage = loadImage("npc");
		                                this.location = 3;
		                                this.loadLocationArt();
		                                this.screenState = 2;
		                                this.showDialog("~能力值不够！~~");
		                                this.concertMode = false;
		                                this.rankingShown = false;
		                                this.subMenuOpen = false;
		                                this.selectMode = false;
		                                return;
		                            }
		                            case 6: {
		                                if ((this.singingStat + this.temperamentStat) / 2 > 88) {
		                                    this.location = 6;
		                                    this.loadLocationArt();
		                                    break;
		                                }
		                                this.singAnimImage = null;
		                                System.gc();
		                                Thread.yield();
		                                this.qqImage = loadImage("qq");
		                                this.npcImage = loadImage("npc");
		                                this.location = 3;
		                                this.loadLocationArt();
		                                this.screenState = 2;
		                                this.showDialog("~能力值不够！~~");
		                                this.concertMode = false;
		                                this.rankingShown = false;
		                                this.subMenuOpen = false;
		                                this.selectMode = false;
		                                return;
		                            }
		                            case 7: {
		                                if ((this.bodyStat + this.temperamentStat + this.singingStat) / 3 > 97) {
		                                    this.location = 6;
		                                    this.loadLocationArt();
		                                    break;
		                                }
		                                this.singAnimImage = null;
		                                System.gc();
		                                Thread.yield();
		                                this.qqImage = loadImage("qq");
		                                this.npcImage = loadImage("npc");
		                                this.location = 3;
		                                this.loadLocationArt();
		                                this.screenState = 2;
		                                this.showDialog("~能力值不够！~~");
		                                this.concertMode = false;
		                                this.rankingShown = false;
		                                this.subMenuOpen = false;
		                                this.selectMode = false;
		                                return;
		                            }
		                        }
		                    }
		                    // Outside tour mode FIRE opens the ranking.
		                    this.rankingShown = true;
		                    break;
		                }
		            }
		        }
		        break;
		    }
	    }
	}
	/**
	 * Clears the held flag of the released key.
	 */
	public final void keyReleased(final int keyCode) {
		// Any release clears it, even while another key is still down.
		this.keyDown = false;
	    // Releases of keys -6 and -7 return before getGameAction is consulted.
	    if (keyCode == -6) {
	        this.actionHeld = false;
	        return;
	    }
	    if (keyCode == -7) {
	        this.softKeyRightHeld = false;
	        return;
	    }
	    switch (this.getGameAction(keyCode)) {
		    case LEFT: {
		        this.leftHeld = false;
		        break;
		    }
		    case RIGHT: {
		        this.rightHeld = false;
		        break;
		    }
		    case UP: {
		        this.upHeld = false;
		        break;
		    }
		    case DOWN: {
		        this.downHeld = false;
		        break;
		    }
		    case FIRE: {
		        this.actionHeld = false;
		        break;
		    }
	    }
	}
	/**
	 * Draws the room background and lower panel, the dream crystal, the banner, and on screen 2
	 * the portrait for the current form. The crystal is a 31 by 31 square whose red part rises
	 * with dream: the clip keeps dream / 3 rows above y 32, so dream 60 fills rows 12 to 31 and
	 * dream 0 none.
	 */
	public final void drawStatusBar(Graphics g) {
		g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	    g.drawImage(this.formImage, 0, 127, Graphics.BOTTOM | Graphics.LEFT);
	    g.setClip(0, 0, 31, 37);
	    g.setColor(255);
	    g.fillRect(0, 0, 31, 31);
	    g.setColor(16711680);
	    g.setClip(0, 32 - this.dreamStat / 3, 31, this.dreamStat / 3);
	    g.fillRect(0, 0, 31, 31);
	    // The blood overlay image goes over the crystal inside a 39 by 37 clip.
	    g.setClip(0, 0, 39, 37);
	    g.drawImage(this.bloodImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	    g.setColor(-1);
	    if (this.bannerShown) {
	        g.setClip(0, 0, 128, 20 + this.mobileImage.getHeight());
	        g.drawImage(this.mobileImage, 108, 20, Graphics.TOP | Graphics.RIGHT);
	    }
	    // Only screen 2 picks the portrait here; the screen 1 case of paint draws its own after
	    // this call.
	    if (this.screenState == 2) {
		    switch (this.stage) {
		    	case 3: {
		            // At location 8 the second npc frame is drawn at x 128 minus a third of
		            // npcImage's width instead of the star portrait. These returns leave the
		            // portrait clip active, which paint resets before drawing text on screen 2.
		            if (this.location == 8) {
		            	drawImageRegion(g, this.npcImage, 128 - this.npcImage.getWidth() / 3, 39, 47, 0, 47, 59);
		                return;
		            }
		            g.setClip(0, 39, 58, 59);
		            g.drawImage(this.starImage, 0, 39, Graphics.TOP | Graphics.LEFT);
		            return;
		        }
		        case 2: {
		        	// Stage 2 and stage 1 take the first and second 47 by 59 frames of
		        	// peopleImage.
		        	drawImageRegion(g, this.peopleImage, 0, 39, 0, 0, 47, 59);
		            break;
		        }
		        case 1: {
		        	drawImageRegion(g, this.peopleImage, 0, 39, 47, 0, 47, 59);
		            break;
		        }
		          
		    }
	    }
	}
	/**
	 * Loads the background for the current location and, for the rooms, queues their greeting.
	 * actionHeld is set so the first drawDialog call opens page one at once. metFan suppresses
	 * greetings when a walk ends by meeting a fan.
	 */
	public final void loadLocationArt() {
		// The reference is dropped before loading so the old background can be collected first; a
		// location with no case here is left with no background.
		this.backgroundImage = null;
	    switch (this.location) {
			case 1: {
				this.backgroundImage = loadImage("jianshen");
			    this.actionHeld = true;
			    if (!this.metFan) {
			        this.showDialog("~欢迎您!~常来这里锻炼对您的~体能提升有帮助!~");
			    }  break;
			}
			case 2: {
			    this.backgroundImage = loadImage("baiWeiBeerBar");
			    this.actionHeld = true;
			    if (!this.metFan) {
			        // nextInt() >>> 1 clears the sign bit so the remainder is 0 to 9; for example
			        // -7 >>> 1 is 2147483644, and 2147483644 % 10 picks song 4.
			        this.showDialog("~嗨!璋仔!~好久没来了,~给我们唱首~" + this.songTitles[(this.random.nextInt() >>> 1) % 10] + "吧~");
			    }
			    break;
			}
			case 3: {
			    this.backgroundImage = loadImage("company");
			    break;
			}
			case 4: {
			    this.backgroundImage = loadImage("street");
			    break;
			}
			case 6: {
			    this.backgroundImage = loadImage("concert");
			    break;
			}
			case 7: {
			    this.backgroundImage = loadImage("map");
			    this.actionHeld = true;
			    if (!this.metFan && !this.concertMode) {
			        this.showDialog("~我们现在还算干得~不错,现在来看看~成果吧.~");
			    }  break;
			}
			case 8: {
			    this.backgroundImage = loadImage("news");
			    break;
			}
			case 9: {
			    this.backgroundImage = loadImage("beautyParlor");
			    this.actionHeld = true;
			    if (!this.metFan) {
			        this.showDialog("~最近您的睡眠好像~不太正常啊,~我们这里的美容保~养服务是最好的~");
			    }  break;
			}
			case 10: {
			    this.backgroundImage = loadImage("musicHouse");
			    this.actionHeld = true;
			    if (!this.metFan) {
			        this.showDialog("~迪克！~你最近歌艺有所~进步，~但还要努力啊~");
			    }
			    break;
			}
	    }
	    // The repaint request lets the new background show even when this runs from a key handler.
	    this.repaint();
	}
	/**
	 * Fills a full-screen panel with a border and two boxes at the bottom corners, each sized for
	 * a two-character label plus 2 pixels, framing the corner labels callers draw.
	 */
	public static final void drawPanel(final Graphics g) {
		g.setClip(0, 0, 128, 128);
	    g.setColor(1662606);
	    g.fillRect(0, 0, 128, 128);
	    g.setColor(16446247);
	    g.drawRect(0, 0, 127, 127);
	    g.setColor(-1);
	    g.drawRect(0, 128 - MainCanvas.charHeight - 2, 2 * MainCanvas.charWidth + 2, MainCanvas.charHeight + 1);
	    g.drawRect(128 - (2 * MainCanvas.charWidth + 3), 128 - MainCanvas.charHeight - 2, 2 * MainCanvas.charWidth + 2, MainCanvas.charHeight + 1);
	}
	/**
	 * Clears the screen and draws the loading text at mid-height.
	 */
	private static void drawLoading(final Graphics g) {
		g.setColor(0);
	    g.setClip(0, 0, 128, 128);
	    g.fillRect(0, 0, 128, 128);
	    g.setColor(-1);
	    g.drawString("装载中......", (128 - 4 * MainCanvas.charWidth) / 2, 64, Graphics.TOP | Graphics.LEFT);
	}
	/**
	 * Loads the saved game, falling back to new-game defaults when there is no record or reading
	 * fails.
	 */
	private void loadSaveOrReset() {
		if (!this.loadGame()) {
	        this.resetStats();
	    }
	}
	/**
	 * Story script on screen 1: each even dialogStep shows its text and moves to the odd step
	 * after it, and drawDialog moves that odd step on when the text closes, so texts alternate
	 * between a press and a close. Step 25 ends the story on screen 2.
	 */
	private void advanceStory() {
		if (this.dialogStep == 0) {
	        this.actionHeld = true;
	        this.showDialog("~哇!!~迪克牛仔!!~能给我签个名吗?~我好喜欢你的歌曲啊...~");
	        this.dialogStep = 1;
	        return;
	    }
	    if (this.dialogStep == 2) {
	        this.showDialog("~当然可以...~......~给你!~谢谢你支持我.~");
	        this.dialogStep = 3;
	        return;
	    }
	    if (this.dialogStep == 4) {
	        this.showDialog("~哇!!!~太好了!~你好平易近人啊...~我会一直支持你的!~你也加油啊!!~再见...~");
	        this.dialogStep = 5;
	        return;
	    }
	    if (this.dialogStep == 6) {
	        this.showDialog("~迪克牛仔~职业：歌手~外号：老爹~生日：11月27日~籍贯：高雄市~血型：B型~生肖：猪~身高：177公分~体重：77公斤~收集品：吉他~最大的心愿：世界大同；~自由自在地唱歌~性格：温和、~木讷、踏实~喜好：弹吉他、听音乐~");
	        this.dialogStep = 7;
	        return;
	    }
	    if (this.dialogStep == 8) {
	        this.showDialog("~迪克!~你可来了!~音乐异世界的人准备~对地球进攻了!!~");
	        this.dialogStep = 9;
	        return;
	    }
	    if (this.dialogStep == 10) {
	        this.showDialog("~他们不是刚刚被我们~击败吗?~怎么这么快又开始~新的行动了?~这次他们耍得什么~花招?~");
	        this.dialogStep = 11;
	        return;
	    }
	    if (this.dialogStep == 12) {
	        this.showDialog("~你没注意到吗?~最近歌坛出现了很多~新人,~他们就像从地里冒出~来似的.~");
	        this.dialogStep = 13;
	        return;
	    }
	    if (this.dialogStep == 14) {
	        this.showDialog("~他们是音乐异世界~的人?!~");
	        this.dialogStep = 15;
	        return;
	    }
	    if (this.dialogStep == 16) {
	        this.showDialog("~对!~他们是音乐异世界~的电子偶像.~我查清楚了,~这次他们要利用电子~偶像控制人类世界.~看来我们又有得忙了~");
	        this.dialogStep = 17;
	        return;
	    }
	    if (this.dialogStep == 18) {
	        this.showDialog("~说说你的计划.~~");
	        this.dialogStep = 19;
	        return;
	    }
	    if (this.dialogStep == 20) {
	        this.showDialog("~我看只能利用你的歌艺~不让他们占据各地~排行榜的第一名了,~这样他们就没法控制~我们的世界了.~");
	        this.dialogStep = 21;
	        return;
	    }
	    if (this.dialogStep == 22) {
	        this.showDialog("~好!~但是你要答应我,~这次任务完成后,~我要过平凡人的生活,~和朋友们自由自在地~在一起.~");
	        this.dialogStep = 23;
	        return;
	    }
	    if (this.dialogStep == 24) {
	        this.showDialog("~外表看上去迪克牛仔~是一名流行歌手,~其实他更重要的身份~是与音乐异世界~对抗的梦想团队的~战斗队长.~每当需要的时候~他可以使用项链中的~能量由迪克牛仔~变成咆哮牛仔~与敌人进行战斗.~项链中的能量源自于~人类的爱与音乐.~所以他要我们爱~与音乐的支持.~那么,~我们和迪克牛仔~一起开始这次对抗音~乐异世界的计划吧.~");
	        this.dialogStep = 25;
	        return;
	    }
	    if (this.dialogStep == 25) {
	        // The script goes back to 0, so a later fan meeting plays from the first text and
	        // stops after its third, where drawDialog takes over.
	        this.screenState = 2;
	        this.dialogStep = 0;
	        this.repaint();
	    }
	}
	/**
	 * Acts on the pause row: 0 resume, 1 save and resume, 2 help, 3 sound toggle, 4 main menu, 5
	 * exit.
	 */
	private void selectPauseMenuItem() {
		switch (this.cursor) {
		    case 0: {
		        this.subState = 0;
		        this.cursor = 0;
		        // With neither resume flag set, screenState stays 5 and the menu remains.
		        if (this.resumeMap) {
		            this.screenState = 2;
		        }else {
		            if (this.resumeConcert) {
		                this.screenState = 8;
		            }
		        }
		        this.resumeConcert = false;
		        this.resumeMap = false;
		        return;
		    }
		    case 1: {
		        this.subState = 0;
		        this.cursor = 0;
		        // Saving comes before the flags are cleared, since saveGame reads resumeConcert.
		        this.saveGame();
		        if (this.resumeMap) {
		            this.screenState = 2;
		        }else {
		            if (this.resumeConcert) {
		                this.screenState = 8;
		            }
		        }
		        this.resumeConcert = false;
		        this.resumeMap = false;
		        return;
		    }
		    // Help reuses screen 6 with menuOpen false and cursor 3, flagged so its back action
		    // returns here.
		    case 2: {
		        this.scrollOffset = 0;
		        this.subState = 0;
		        this.cursor = 3;
		        this.screenState = 6;
		        this.helpFromPause = true;
		        this.menuOpen = false;
		        this.repaint();
		        return;
		    }
		    case 3: {
		        GameMidlet.soundOn = !GameMidlet.soundOn;
		        return;
		    }
		    case 4: {
		        // Frees the four main sheets; the interface sprites stay loaded, so the next
		        // loading pass skips step 2.
		        this.peopleImage = null;
		        this.formImage = null;
		        this.npcImage = null;
		        this.starImage = null;
		        System.gc();
		        Thread.yield();
		        this.subState = 0;
		        this.menuBackground = loadImage("menu");
		        this.menuLetterImage = loadImage("menu_letter");
		        this.screenState = 6;
		        this.scrollOffset = 0;
		        this.mainMenuIndex = 0;
		        this.resumeMap = false;
		        this.resumeConcert = false;
		        // Tour, ranking and banner are cleared so a later game does not start inside a
		        // concert.
		        this.concertMode = this.rankingShown = this.bannerShown = false;
		        this.dialogOpen = false;
		        this.menuOpen = true;
		        return;
		    }
		    case 5: {
		        this.frameCounter = 0;
		        this.subState = 0;
		        this.midlet.destroyApp(true);
		        return;
		    }
	    }
	}
	/**
	 * On the main menu it starts a new game (0), continues (1), opens the sound (2), help (3) or
	 * about (4) page, or exits (5); on a page it toggles sound or leaves help or about.
	 */
	private void selectOptionMenu() {
		if (this.menuOpen) {
	        switch (this.mainMenuIndex) {
		        case 0: {
		            this.screenState = 10;
		            this.subState = 0;
		            this.frameCounter = 0;
		            GameMidlet.continueGame = false;
		            return;
		        }
		        case 1: {
		            this.screenState = 10;
		            this.subState = 0;
		            this.mainMenuIndex = 0;
		            this.frameCounter = 0;
		            GameMidlet.continueGame = true;
		            return;
		        }
		        case 2: {
		            this.menuOpen = false;
		            this.cursor = 2;
		            this.frameCounter = 0;
		            this.subState = 0;
		            return;
		        }
		        case 3: {
		            this.scrollOffset = 0;
		            this.menuOpen = false;
		            this.cursor = 3;
		            this.frameCounter = 0;
		            this.subState = 0;
		            return;
		        }
		        case 4: {
		            this.menuOpen = false;
		            this.cursor = 4;
		            this.frameCounter = 0;
		            this.subState = 0;
		            return;
		        }
		        case 5: {
		            this.frameCounter = 0;
		            this.subState = 0;
		            this.midlet.destroyApp(true);
		            return;
		        }
	        }
	    }else {
	        switch (this.cursor) {
		        case 2: {
		            GameMidlet.soundOn = !GameMidlet.soundOn;
		            return;
		        }
		        // Help opened from the pause menu returns there; otherwise case 3 falls through to
		        // the return to the main menu.
		        case 3: {
		            this.scrollOffset = 0;
		            if (this.helpFromPause) {
		                this.screenState = 5;
		                this.cursor = 2;
		                this.subState = 0;
		                this.helpFromPause = false;
		                this.repaint();
		                return;
		            }
		        }
		        case 4: {
		            this.menuOpen = true;
		            this.cursor = this.mainMenuIndex = 0;
		            this.frameCounter = 0;
		            this.subState = 0;
		            return;
		        }
		        default: {
		            return;
		        }
	        }
	    }
	}
	/**
	 * Confirms the open menu on screen 2, with separate branches for stage 3 and the reduced form:
	 * in stage 3 the move menu starts a walk, in the reduced form it switches location at once. In
	 * both, action rows 0 to 2 are stats, the move menu and the city map, and rows from 3 on are
	 * the location's own action.
	 */
	private void confirmSelection() {
		if (this.stage == 3) {
			if (this.subMenuOpen) {
		        // Closing the move menu reopens the action menu unless a destination is chosen,
		        // which clears selectMode and starts the walk.
		        this.selectMode = true;
		        this.subMenuOpen = false;
		        // Remembered so hideNotify can cancel the walk.
		        this.previousLocation = this.location;
		        switch (this.location) {
			        case 1:
			        case 3:
			        case 6:
			        case 7:
			        case 8:
			        case 9:
			        case 10: {
			            // Off the street only row 0, the street, is a destination; row 1 is back.
			            switch (this.cursor) {
				            case 0: {
				                this.location = 4;
				                this.selectMode = false;
				                this.moving = true;
				                break;
				            }
			            }
			            break;
			        }
			        case 4: {
			            // Street rows 0 to 3 lead to locations 10, 1, 9 and 3; row 4 is back.
			            switch (this.cursor) {
				            case 0: {
				                this.location = 10;
				                this.selectMode = false;
				                this.moving = true;
				                break;
				            }
				            case 1: {
				                this.location = 1;
				                this.selectMode = false;
				                this.moving = true;
				                break;
				            }
				            case 2: {
				                this.location = 9;
				                this.selectMode = false;
				                this.moving = true;
				                break;
				            }
				            case 3: {
				                this.location = 3;
				                this.selectMode = false;
				                this.moving = true;
				                break;
				            }
			            }
			            break;
			        }
		        }
		        this.cursor = 0;
		        // Picks the walk outcome for drawWalkAnimation; a value is drawn even when no walk
		        // starts.
		        this.walkRoute = (this.random.nextInt() >>> 1) % 3;
		        return;
		    }
		    if (this.selectMode) {
		        if (this.cursor < 3) {
		            switch (this.cursor) {
			            case 0: {
			                this.screenState = 3;
			                this.repaint();
			                return;
			            }
			            case 1: {
			                this.subMenuOpen = true;
			                this.cursor = 0;
			                return;
			            }
			            case 2: {
			                // The current location goes into savedLocation for key -7, and
			                // location 7 loads the map art and its greeting.
			                this.screenState = 8;
			                this.savedLocation = this.location;
			                this.location = 7;
			                this.loadLocationArt();
			                this.cursor = 0;
			                this.repaint();
			                this.selectMode = false;
			                return;
			            }
		            }
		            return;
		        }
		        // Rows from 3 on run the location's action; each room has one such row, and only
		        // the company uses the cursor to tell several apart.
		        switch (this.location) {
		            case 10: {
		                this.cursor = 0;
		                this.actionHeld = true;
		                // Practice works only below stress 85: stress +8 and singing +3, with
		                // singing set to 100 from 97 up, so 96 becomes 99 and 97 becomes 100. At
		                // 85 or more a message sends the player to the bar instead.
		                if (this.stressStat < 85) {
		                    this.stressStat = (byte)(this.stressStat + 8);
		                    if (this.singingStat < 97) {
		                        this.singingStat = (byte)(this.singingStat + 3);
		                        this.showDialog("~歌艺提升了3点。~压力增加了8点.~");
		                        break;
		                    }
		                    this.singingStat = 100;
		                    this.showDialog("~歌艺到了顶点。~压力增加了8点.~");
		                    break;
		                }else {
		                    this.showDialog("~压力太大了,~我想是该变成璋仔~和朋友们聚聚了,~就去酒吧吧.~");
		                    break;
		                }
		            }
		            case 9: {
		                this.cursor = 0;
		                this.actionHeld = true;
		                // Lowers stress by 5 when above 5, so it never goes negative. Like the bar,
		                // low stress is reset to 0.
		                if (this.stressStat > 5) {
		                    this.stressStat = (byte)(this.stressStat - 5);
		                    // Image +4 below 96, else 100; temperament +2 below 98, else 100, so
		                    // image 95 becomes 99 and 96 becomes 100.
		                    if (this.imageStat < 96) {
		                        this.imageStat = (byte)(this.imageStat + 4);
		                        if (this.temperamentStat < 98) {
		                            this.temperamentStat = (byte)(this.temperamentStat + 2);
		                            this.showDialog("~形象提升了4点，~气质提高了2点。~压力降低5点.~");
		                            break;
		                        }
		                        this.temperamentStat = 100;
		                        this.showDialog("~形象提升了4点，~气质到了顶点。~压力降低5点.~");
		                        break;
		                    }else {
		                        this.imageStat = 100;
		                        if (this.temperamentStat < 98) {
		                            this.temperamentStat = (byte)(this.temperamentStat + 2);
		                            this.showDialog("~形象到了顶点，~气质提高了2点。~压力降低5点.~");
		                            break;
		                        }
		                        this.temperamentStat = 100;
		                        this.showDialog("~形象到了顶点，~气质到了顶点。~压力降低5点.~");
		                        break;
		                    }
		                }else {
		                    this.stressStat = 0;
		                    if (this.imageStat < 96) {
		                        this.imageStat = (byte)(this.imageStat + 4);
		                        if (this.temperamentStat < 98) {
		                            this.temperamentStat = (byte)(this.temperamentStat + 2);
		                            this.showDialog("~形象提升了4点，气质提高了2点。~压力全无.~");
		                            break;
		                        }
		                        this.temperamentStat = 100;
		                        this.showDialog("~形象提升了4点，气质到了顶点。~压力全无.~");
		                        break;
		                    }else {
		                        this.imageStat = 100;
		                        if (this.temperamentStat < 98) {
		                            this.temperamentStat = (byte)(this.temperamentStat + 2);
		                            this.showDialog("~形象到了顶点，气质提高了2点。~压力全无.~");
		                            break;
		                        }
		                        this.temperamentStat = 100;
		                        this.showDialog("~形象到了顶点，气质到了顶点。~压力全无.~");
		                        break;
		                    }
		                }
		            }
		            case 1: {
		                this.cursor = 0;
		                this.actionHeld = true;
		                // Gym: below stress 85 it adds 6 stress and 5 body, with body set to 100
		                // from 94 up.
		                if (this.stressStat < 85) {
		                    this.stressStat = (byte)(this.stressStat + 6);
		                    if (this.bodyStat < 94) {
		                        this.bodyStat = (byte)(this.bodyStat + 5);
		                        this.showDialog("~体魄提升了5点。~压力增加了6点~");
		                        break;
		                    }
		                    this.bodyStat = 100;
		                    this.showDialog("~体魄到了顶点。~压力增加了6点~");
		                    break;
		                }else {
		                    this.showDialog("~压力太大了,~我想是该变成璋仔~和朋友们聚聚了,~就去酒吧吧.~");
		                    break;
		                }
		            }
		            case 3: {
		                switch (this.cursor) {
		                    case 3: {
		                        this.cursor = 0;
		                        this.actionHeld = true;
		                        // Company talk: the first talk sets progress 1; after that,
		                        // progress n checks cityPopularity[n - 1] above 92 and moves on to
		                        // the next city, or reports what the current city favors.
		                        if (this.cityProgress == 0) {
		                            this.cityProgress = 1;
		                            this.showDialog("~经纪人:迪克!~我们与音乐异世界~的战斗从北京开始.~电子偶像已经占据~排行榜的前三名,~你要尽快夺回第一~的位置!!~");
		                            break;
		                        }
		                        if (this.cityProgress == 1) {
		                            if (this.cityPopularity[0] > 92) {
		                                this.cityProgress = 2;
		                                this.showDialog("~干得好!迪克!~我们已经在北京~击败了敌人.~下一步,我们~把重点放到西安,你要~尽快夺回第一的位置.~");
		                                break;
		                            }
		                            this.showDialog("~报告出来了,~北京市场比较偏爱~歌艺好的歌手.~");
		                            break;
		                        }
		                        else if (this.cityProgress == 2) {
		                            if (this.cityPopularity[1] > 92) {
		                                this.cityProgress = 3;
		                                this.showDialog("~干得好!迪克!~我们已经在西安~击败了敌人.~下一步,我们~把重点放到上海,你要~尽快夺回第一的位置.~");
		                                break;
		                            }
		                            this.showDialog("~报告出来了,~西安市场比较偏爱~形象好的歌手.~");
		                            break;
		                        }
		                        else if (this.cityProgress == 3) {
		                            if (this.cityPopularity[2] > 92) {
		                                this.cityProgress = 4;
		                                this.showDialog("~干得好!迪克!~我们已经在上海~击败了敌人.~下一步,我们~把重点放到成都,你要~尽快夺回第一的位置.~");
		                                break;
		                            }
		                            this.showDialog("~报告出来了,~上海市场比较偏爱~气质好的歌手.~");
		                            break;
		                        }
		                        else if (this.cityProgress == 4) {
		                            if (this.cityPopularity[3] > 92) {
		                                this.cityProgress = 5;
		                                this.showDialog("~干得好!迪克!~我们已经在成都~击败了敌人.~下一步,我们~把重点放到拉萨,你要~尽快夺回第一的位置.~");
		                                break;
		                            }
		                            this.showDialog("~报告出来了,~成都市场比较偏爱~歌艺形象好的歌手.~");
		                            break;
		                        }
		                        else if (this.cityProgress == 5) {
		                            if (this.cityPopularity[4] > 92) {
		                                this.cityProgress = 6;
		                                this.showDialog("~干得好!迪克!~我们已经在拉萨~击败了敌人.~下一步,我们~把重点放到台湾,你要~尽快夺回第一的位置.~");
		                                break;
		                            }
		                            this.showDialog("~报告出来了,~拉萨市场比较偏爱~体魄形象好的歌手.~");
		                            break;
		                        }
		                        else if (this.cityProgress == 6) {
		                            if (this.cityPopularity[5] > 92) {
		                                this.cityProgress = 7;
		                                this.showDialog("~干得好!迪克!~我们已经在台湾~击败了敌人.~下一步,我们~把重点放到广州,你要~尽快夺回第一的位置.~");
		                                break;
		                            }
		                            this.showDialog("~报告出来了,~台湾市场比较偏爱~体魄形象好的歌手.~");
		                            break;
		                        }
		                        else if (this.cityProgress == 7) {
		                            if (this.cityPopularity[6] > 92) {
		                                this.cityProgress = 8;
		                                this.showDialog("~干得好!迪克!~我们已经在广州~击败了敌人.~下一步,我们~把重点放到香港,你要~尽快夺回第一的位置.~");
		                                break;
		                            }
		                            this.showDialog("~报告出来了,~广州市场比较偏爱~歌艺气质好的歌手.~");
		                            break;
		                        }
		                        else if (this.cityProgress == 8) {
		                            // With the last city won, the main sheets are freed and screen
		                            // 9 shows the ending; the message stays open, but screen 9
		                            // does not draw it.
		                            if (this.cityPopularity[7] > 92) {
		                                this.showDialog("~干得好!迪克!~我们已经在香港~击败了敌人.~敌人被我们全部打败了~");
		                                this.peopleImage = null;
		                                this.formImage = null;
		                                this.npcImage = null;
		                                this.starImage = null;
		                                System.gc();
		                                Thread.yield();
		                                this.singImage = loadImage("sing_2");
		                                this.screenState = 9;
		                                return;
		                            }
		                            this.showDialog("~报告出来了,~香港市场比较偏爱~体魄气质歌艺好的~歌手.~");
		                            break;
		                        }
		                        break;
		                    }
		                    case 4: {
		                        // Tour: both menus close. With dream above 59 the cursor stays 4,
		                        // which drawDialog reads when this prompt closes to open the city
		                        // map in tour mode; otherwise the cursor is reset and no tour
		                        // starts.
		                        this.actionHeld = true;
		                        this.selectMode = false;
		                        this.subMenuOpen = false;
		                        if (this.dreamStat > 59) {
		                            this.showDialog("~巡演是提高单个地区~人气的最好办法,~你选择到哪里巡演?~");
		                            break;
		                        }
		                        this.cursor = 0;
		                        this.showDialog("~我们没有足够的梦想~值来组织巡演,~梦想水晶里面还要~更多的梦想值.~");
		                        break;
		                    }
		                    case 5: {
		                        this.actionHeld = true;
		                        if (this.dreamStat > 79) {
		                            this.cursor = 0;
		                            // Album: the news location is shown, and drawDialog takes the
		                            // 80 dream when this message closes at location 8 with dream
		                            // above 79.
		                            this.location = 8;
		                            this.loadLocationArt();
		                            this.showDialog("~发行专辑能够在全国~范围内提高人气,~但想人气到达顶级~必须通过巡回演出。~我们有足够的~梦想值来发行~" + this.albumTitles[this.albumIndex] + "~这张专辑的,~梦想值减少80点。~全国人气提升。~");
		                            for (int i = 0; i < this.cityPopularity.length; ++i) {
		                                // Every city below 78 gains 2, so 77 becomes 79 while 78
		                                // stays 78.
		                                this.cityPopularity[i] = (byte)((this.cityPopularity[i] < 78) ? (this.cityPopularity[i] + 2) : this.cityPopularity[i]);
		                            }
		                            // The album index wraps after 8, the last of nine titles.
		                            this.albumIndex = ((this.albumIndex > 7) ? 0 : (++this.albumIndex));
		                            break;
		                        }
		                        this.cursor = 0;
		                        this.showDialog("~我们没有足够的梦想~值来发行专辑,~你还要赚取更多的~梦想值.~");
		                        break;
		                    }
		                    case 6: {
		                        this.cursor = 0;
		                        // Stage 1 switches to the reduced menus of the other branch.
		                        this.stage = 1;
		                        this.actionHeld = true;
		                        this.showDialog("~压力太大了,~我想是该变成璋仔~和朋友们聚聚了,~就去酒吧吧.~");
		                        this.selectMode = false;
		                        return;
		                    }
		                }
		                break;
		            }
		        }
		        return;
		    }
		}else {
		        // Reduced form: the move menu jumps straight to the destination through
		        // loadLocationArt, with no walk; from the bar or company row 0 goes to the street,
		        // and from the street rows 0 and 1 go to the bar and the company.
		        if (this.subMenuOpen) {
		            this.selectMode = true;
		            this.subMenuOpen = false;
		            switch (this.location) {
			            case 2:
			            case 3: {
			                switch (this.cursor) {
			                    case 0: {
			                        this.selectMode = false;
			                        this.location = 4;
			                        break;
			                    }
			                }
			                break;
			            }
			            case 4: {
			                switch (this.cursor) {
				                case 0: {
				                    this.selectMode = false;
				                    this.location = 2;
				                    break;
				                }
				                case 1: {
				                    this.selectMode = false;
				                    this.location = 3;
				                    break;
				                }
			                }
			                break;
			            }
		            }
		            // loadLocationArt runs even when back was chosen, reloading the current
		            // background.
		            this.cursor = 0;
		            this.loadLocationArt();
		            return;
		        }
		        if (this.selectMode) {
		            if (this.cursor < 3) {
		                switch (this.cursor) {
			                case 0: {
			                    this.screenState = 3;
			                    this.repaint();
			                    return;
			                }
			                case 1: {
			                    this.subMenuOpen = true;
			                    this.cursor = 0;
			                    return;
			                }
			                case 2: {
			                    this.screenState = 8;
			                    this.savedLocation = this.location;
			                    this.location = 7;
			                    this.loadLocationArt();
			                    this.repaint();
			                    this.selectMode = false;
			                    return;
			                }
		                }
		                return;
		            }
		            switch (this.location) {
			            case 2: {
			                this.actionHeld = true;
			                // Bar: stress -10, or to 0 at 10 and below, and dream +10 below 90,
			                // otherwise dream is set to 100.
			                if (this.stressStat > 10) {
			                    this.stressStat = (byte)(this.stressStat - 10);
			                    if (this.dreamStat < 90) {
			                        this.dreamStat = (byte)(this.dreamStat + 10);
			                        this.showDialog("~咆哮......~.......~压力降低了10点~梦想提高了10点.~");
			                        break;
			                    }
			                    this.dreamStat = 100;
			                    this.showDialog("~咆哮......~.......~压力降低了10点~梦想到顶点了.~");
			                    break;
			                }else {
			                    this.stressStat = 0;
			                    if (this.dreamStat < 90) {
			                        this.dreamStat = (byte)(this.dreamStat + 10);
			                        this.showDialog("~咆哮......~.......~压力全无.~梦想提高了10点.~");
			                        break;
			                    }
			                    this.dreamStat = 100;
			                    this.showDialog("~咆哮......~.......~压力全无.~梦想到顶点了.~");
			                    break;
			                }
			                
			            }
			            case 3: {
			                // The company in the reduced form restores stage 3 and the full menus.
			                this.stage = 3;
			                this.actionHeld = true;
			                this.showDialog("~流浪歌手的日子~该结束了~");
			                this.selectMode = false;
			                break;
			            }
			        }
			        // The cursor resets after any location action here.
			        this.cursor = 0;
		        }
		        return;
		}
	}
	/**
	 * Draws the open menu as rows 16 pixels apart from y 5, each a smallFormImage with its label
	 * one pixel lower and the arrow at x 45 on the cursor row.
	 */
	private void drawActionMenu(Graphics g) {
		g.setClip(0, 0, 128, 128);
	    g.setColor(9909776);
	    if (this.subMenuOpen) {
	        switch (this.location) {
		        case 1:
		        case 2:
		        case 3:
		        case 6:
		        case 7:
		        case 8:
		        case 9:
		        case 10: {
		            // Off the street the move menu uses rows 1 and 2 only, so the arrow starts at
		            // y 22.
		            for (int i = 1; i < 3; ++i) {
		                g.drawImage(this.smallFormImage, 60, 5 + i * 16, Graphics.TOP | Graphics.LEFT);
		            }
		            g.drawString(this.navLabels[3], 61, 22, Graphics.TOP | Graphics.LEFT);
		            g.drawString(this.navLabels[4], 61, 38, Graphics.TOP | Graphics.LEFT);
		            g.drawImage(this.arrowImage, 45, 22 + this.cursor * 16, Graphics.TOP | Graphics.LEFT);
		            break;
		        }
		        case 4: {
		            // Street in stage 3: rows 0 to 2 plus company and back; in the reduced form
		            // bar, company and back.
		            if (this.stage == 3) {
		                for (int i = 0; i < 3; ++i) {
		                    g.drawImage(this.smallFormImage, 60, 5 + i * 16, Graphics.TOP | Graphics.LEFT);
		                    g.drawString(this.navLabels[i], 61, 6 + i * 16, Graphics.TOP | Graphics.LEFT);
		                }
		                g.drawImage(this.smallFormImage, 60, 53, Graphics.TOP | Graphics.LEFT);
		                g.drawImage(this.smallFormImage, 60, 69, Graphics.TOP | Graphics.LEFT);
		                g.drawString(this.navLabels[6], 61, 54, Graphics.TOP | Graphics.LEFT);
		                g.drawString(this.navLabels[4], 61, 70, Graphics.TOP | Graphics.LEFT);
		                g.drawImage(this.arrowImage, 45, 7 + this.cursor * 16, Graphics.TOP | Graphics.LEFT);
		                break;
		            }
		            for (int i = 0; i < 3; ++i) {
		                g.drawImage(this.smallFormImage, 60, 5 + i * 16, Graphics.TOP | Graphics.LEFT);
		            }
		            g.drawString(this.navLabels[5], 61, 6, Graphics.TOP | Graphics.LEFT);
		            g.drawString(this.navLabels[6], 61, 22, Graphics.TOP | Graphics.LEFT);
		            g.drawString(this.navLabels[4], 61, 38, Graphics.TOP | Graphics.LEFT);
		            g.drawImage(this.arrowImage, 45, 5 + this.cursor * 16, Graphics.TOP | Graphics.LEFT);
		            break;
		        }
	        }
	    }else {
	        for (int i = 0; i < 3; ++i) {
	            g.drawImage(this.smallFormImage, 60, 5 + i * 16, Graphics.TOP | Graphics.LEFT);
	            g.drawString(this.actionLabels[i], 61, 6 + i * 16, Graphics.TOP | Graphics.LEFT);
	        }
	        switch (this.location) {
		        case 1: {
		            g.drawImage(this.smallFormImage, 60, 53, Graphics.TOP | Graphics.LEFT);
		            g.drawString(this.actionLabels[4], 61, 54, Graphics.TOP | Graphics.LEFT);
		            break;
		        }
		        case 2: {
		            g.drawImage(this.smallFormImage, 60, 53, Graphics.TOP | Graphics.LEFT);
		            g.drawString(this.actionLabels[6], 61, 54, Graphics.TOP | Graphics.LEFT);
		            break;
		        }
		        case 3: {
		            if (this.stage == 3) {
		                // The company in stage 3 shows actions 7 to 10 in rows 3 to 6, since y = 5
		                // + (i - 4) * 16 puts index 7 at 53.
		                for (int i = 7; i < 11; ++i) {
		                    g.drawImage(this.smallFormImage, 60, 5 + (i - 4) * 16, Graphics.TOP | Graphics.LEFT);
		                    g.drawString(this.actionLabels[i], 61, 6 + (i - 4) * 16, Graphics.TOP | Graphics.LEFT);
		                }
		                break;
		            }
		            g.drawImage(this.smallFormImage, 60, 53, Graphics.TOP | Graphics.LEFT);
		            g.drawString(this.actionLabels[10], 61, 54, Graphics.TOP | Graphics.LEFT);
		            break;
		        }
		        // Locations 6 and 8 draw an empty fourth row.
		        case 6: {
		            g.drawImage(this.smallFormImage, 60, 53, Graphics.TOP | Graphics.LEFT);
		            break;
		        }
		        case 8: {
		            g.drawImage(this.smallFormImage, 60, 53, Graphics.TOP | Graphics.LEFT);
		            break;
		        }
		        case 9: {
		            g.drawImage(this.smallFormImage, 60, 53, Graphics.TOP | Graphics.LEFT);
		            g.drawString(this.actionLabels[5], 61, 54, Graphics.TOP | Graphics.LEFT);
		            break;
		        }
		        case 10: {
		            g.drawImage(this.smallFormImage, 60, 53, Graphics.TOP | Graphics.LEFT);
		            g.drawString(this.actionLabels[3], 61, 54, Graphics.TOP | Graphics.LEFT);
		            break;
		        }
	        }
	        // The back label matches key -7, which closes the action menu.
	        g.drawString(this.navLabels[4], 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
	        g.drawImage(this.arrowImage, 45, 7 + this.cursor * 16, Graphics.TOP | Graphics.LEFT);
	    }
	}
	/**
	 * Advances a walk on every second paint: walkX grows 5 per step, and passing 128 ends the walk
	 * and loads the destination art. walkRoute decides the frames and any meeting on the way.
	 */
	private void drawWalkAnimation(Graphics g) {
		++this.tickCounter;
	    if (this.tickCounter > 1) {
	        this.walkX += 5;
	        if (this.walkX > 128) {
	            this.moving = false;
	            this.walkX = 0;
	            this.loadLocationArt();
	        }
	        // Route 0 cycles frames 0 to 2, then from x 100 alternates frames 8 and 7 while
	        // pulling back 2 pixels per step, a net 3.
	        if (this.walkRoute == 0) {
	            this.tickCounter = 0;
	            if (this.walkX < 100) {
	                this.animPhase = ((this.animPhase > 1) ? 0 : (++this.animPhase));
	            }else {
	                this.animPhase = ((this.animPhase < 8) ? 8 : (--this.animPhase));
	                this.walkX -= 2;
	            }
	        }else if (this.walkRoute == 1) {
	            // Route 1 walks to x 50, then plays frames up to 6, one per step, then pauses half
	            // a second inside paint and opens the enemy message. moving stays set, so closing
	            // that message starts the battle.
	            if (this.walkX < 50) {
	                this.animPhase = ((this.animPhase > 1) ? 0 : (++this.animPhase));
	                this.tickCounter = 0;
	            }else if (this.animPhase < 6) {
	                this.tickCounter = 0;
	                ++this.animPhase;
	            }else {
	                sleep(500);
	                this.tickCounter = 0;
	                this.animPhase = 0;
	                this.actionHeld = true;
	                // Below 10 dream the message says the change is impossible and stage is left
	                // alone, but the battle still follows the close.
	                if (this.dreamStat < 10) {
	                    this.showDialog("~遇到可恶的音乐异~世界杂兵了!~可惜梦想值不够,~没法变成咆哮牛仔了!~");
	                    return;
	                }
	                this.stage = 2;
	                this.showDialog("~遇到可恶的音乐异~世界杂兵了!~看来要变成咆哮~牛仔了!~");
	                return;
	            }
	        }else {
	            this.tickCounter = 0;
	            if (this.walkX < 90) {
	                this.animPhase = ((this.animPhase > 1) ? 0 : (++this.animPhase));
	            }else {
	                // Fan route: switches to screen 1 with metFan set. Closing the fan's
	                // dialog there grants the dream and temperament bonus and returns to the map.
	                this.screenState = 1;
	                this.metFan = true;
	                this.tickCounter = (byte)(this.walkX = 0);
	                this.animPhase = 0;
	                this.moving = false;
	                this.actionHeld = true;
	                // location was already set to the destination when the walk began, so this
	                // loads the destination background behind the fan scene, and metFan skips its
	                // greeting.
	                this.loadLocationArt();
	                return;
	            }
	        }
	    }
	    if (!this.dialogOpen) {
	        // Frame animPhase is the 37 by 45 cell at x animPhase * 37 in qqImage.
	        drawImageRegion(g, this.qqImage, this.walkX, this.walkY, this.animPhase * 37, 0, 37, 45);
	    }
	}
	/**
	 * Draws text in rows of maxLen characters, 17 pixels apart from y and centered as maxLen
	 * glyphs wide. The row count rounds up and the last row takes the remainder: 23 characters
	 * with maxLen 10 give rows of 10, 10 and 3.
	 */
	public static final void drawWrappedText(final Graphics g, final String text, int y, final int maxLen) {
		for (byte b = 0; b < ((text.length() % maxLen == 0) ? (text.length() / maxLen) : (text.length() / maxLen + 1)); ++b) {
	        g.drawSubstring(text, b * maxLen, (b < text.length() / maxLen) ? maxLen : (text.length() % maxLen), (128 - maxLen * MainCanvas.charWidth) / 2, y + 17 * b, Graphics.TOP | Graphics.LEFT);
	    }
	}
	/**
	 * Draws one width by height cell of a sprite sheet at (x, y) by clipping to the target box and
	 * offsetting the sheet by the cell origin. Afterwards the clip gets the earlier clip's size at
	 * (0, 0); its earlier x and y are not kept.
	 */
	public static final void drawImageRegion(final Graphics g, final Image workImage, final int x, final int y, final int srcX, final int srcY, final int width, final int height) {
		final int clipWidth = g.getClipWidth();
	    final int clipHeight = g.getClipHeight();
	    g.setClip(x, y, width, height);
	    g.drawImage(workImage, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
	    g.setClip(0, 0, clipWidth, clipHeight);
	}
	/**
	 * Dialog text marks each line with a leading '~'. The line count is the number of '~'.
	 * dialogLine starts at -1 so the first advance of 2 lands on line 1.
	 */
	private void showDialog(final String dialogText) {
		this.dialogText = dialogText;
	    this.dialogLineCount = 0;
	    this.dialogLine = -1;
	    for (int i = 0; i < this.dialogText.length(); ++i) {
	        if (this.dialogText.charAt(i) == '~') {
	            ++this.dialogLineCount;
	        }
	    }
	    // dialogOpen makes paint call drawDialog; nothing shows until actionHeld is set, because
	    // dialogLine -1 matches no line.
	    this.dialogOpen = true;
	}
	private void drawDialog(final Graphics g) {
		final short screenSize = 128;
	    final short dialogTop = 78;
	    g.setColor(-1);
	    StringBuffer dialog = new StringBuffer();
	    byte b = 0;
	    // Each press advances two lines. Once dialogLine reaches the line count, the dialog
	    // closes and the follow-up action for the current state runs.
	    if (this.actionHeld) {
	        this.actionHeld = false;
	        this.dialogLine += 2;
	        if (this.dialogLine >= this.dialogLineCount) {
	            this.dialogOpen = false;
	            
	            this.dialogLine = -1;
	            // Close follow-ups run in this order: story step, battle after a walk meeting,
	            // concert start, concert end, album payment.
	            if (this.screenState == 1) {
	                if (this.dialogStep == 1) {
	                    this.dialogStep = 2;
	                }else if (this.dialogStep == 3) {
	                    this.dialogStep = 4;
	                }else if (this.dialogStep == 5) {
	                    this.dialogStep = 6;
	                    // Fan meeting: dream +10 below 90 else 100, temperament +5 below 95 else
	                    // 100, then a new message on screen 2; the return skips the checks below.
	                    if (this.metFan) {
	                        this.actionHeld = true;
	                        if (this.dreamStat < 90) {
	                            this.dreamStat = (byte)(this.dreamStat + 10);
	                            if (this.temperamentStat < 95) {
	                                this.temperamentStat = (byte)(this.temperamentStat + 5);
	                                this.showDialog("~梦想提升10点，~气质提升5点。~");
	                            }else {
	                                this.temperamentStat = 100;
	                                this.showDialog("~梦想提升10点，~气质到了顶点。~");
	                            }
	                        }else {
	                            this.dreamStat = 100;
	                            if (this.temperamentStat < 95) {
	                                this.temperamentStat = (byte)(this.temperamentStat + 5);
	                                this.showDialog("~梦想到了顶点，~气质提升5点。~");
	                            }else {
	                                this.temperamentStat = 100;
	                                this.showDialog("~梦想到了顶点，~气质到了顶点。~");
	                            }
	                        }
	                        this.metFan = false;
	                        this.screenState = 2;
	                        this.dialogStep = 0;
	                        this.repaint();
	                        return;
	                    }
	                }else if (this.dialogStep == 7) {
	                    this.dialogStep = 8;
	                }else if (this.dialogStep == 9) {
	                    this.dialogStep = 10;
	                }else if (this.dialogStep == 11) {
	                    this.dialogStep = 12;
	                }else if (this.dialogStep == 13) {
	                    this.dialogStep = 14;
	                }else if (this.dialogStep == 15) {
	                    this.dialogStep = 16;
	                }else if (this.dialogStep == 17) {
	                    this.dialogStep = 18;
	                }else if (this.dialogStep == 19) {
	                    this.dialogStep = 20;
	                }else if (this.dialogStep == 21) {
	                    this.dialogStep = 22;
	                }else if (this.dialogStep == 23) {
	                    this.dialogStep = 24;
	                }
	            }
	            // A message closing during a walk is the enemy meeting, so its close enters the
	            // battle.
	            if (this.moving) {
	                this.moving = false;
	                this.battleScreen.enter();
	                this.screenState = 4;
	                return;
	            }
	            if (this.location == 3) {
	                // Tour prompt closed with the cursor still 4 and dream above 59: the city map
	                // opens in tour mode with a randomly chosen concert animation loaded.
	                if (this.cursor == 4 && this.dreamStat > 59) {
	                    this.concertMode = true;
	                    this.cursor = 0;
	                    this.location = 7;
	                    this.loadLocationArt();
	                    this.screenState = 8;
	                    this.repaint();
	                    // The walk and npc sheets are freed before the animation loads; the end of
	                    // the concert reloads them.
	                    this.qqImage = null;
	                    this.npcImage = null;
	                    System.gc();
	                    Thread.yield();
	                    if ((this.random.nextInt() >>> 1) % 2 == 0) {
	                        this.singAnimImage = loadImage("sing_1");
	                        
	                    }else {
	                        this.singAnimImage = loadImage("sing_2");
	                    }
	                    return;
	                }
	            }else {
	                // Concert result closed at the concert location: back to the company, clearing
	                // tour mode and the banner.
	                if (this.concertMode) {
	                    this.concertMode = false;
	                    this.bannerShown = false;
	                    this.location = 3;
	                    this.loadLocationArt();
	                    return;
	                }
	                // Album message closed at the news location: pay 80 dream and return to the
	                // company.
	                if (this.location == 8 && this.dreamStat > 79) {
	                    this.selectMode = false;
	                    this.dreamStat -= 80;
	                    this.location = 3;
	                    this.loadLocationArt();
	                    return;
	                }
	            }
	            return;
	        }
	    }
	    // The text box spans y 78 to 128, and its two rows are drawn at y 99 and 113.
	    g.setClip(0, dialogTop, screenSize, 50);
	    // each '~' starts a new line; a page shows two lines
	    for (int i = 0; i < this.dialogText.length(); ++i) {
	        if (this.dialogText.charAt(i) == '~') {
	            ++b;
	        }
	        // Found the '~' starting line dialogLine. The lines after it are gathered until two
	        // are drawn. The text must end with '~' or the last line is never drawn.
	        if (b == this.dialogLine) {
	            b = 0;
	            for (int j = i + 1; j < this.dialogText.length(); ++j) {
	                final char next = this.dialogText.charAt(j);
	                if (next == '~') {
	                    g.drawString(dialog.toString(), 2, screenSize - 29 + b * 14, Graphics.TOP | Graphics.LEFT);
	                    ++b;
	                    dialog.delete(0, dialog.length());
	                    if (b >= 2) {
	                        // Setting i past the end stops the outer scan as well.
	                        dialog = null;
	                        i = this.dialogText.length();
	                        break;
	                    }
	                }else {
	                    dialog.append(next);
	                }
	            }
	        }
	    }
	}
	private void saveGame() {
		// Record layout: [0] location (from the ranking, the place it was opened at; from a
		// concert, the company it returns to), [1] screen to resume (always 2), [2..8] temperament, dream,
		// stress, image, singing, body and stage, [9..16] city popularity. Bytes 17..19 are
		// unused, and cityProgress and albumIndex are not saved.
		final byte[] array = new byte[20];
	    try {
	        // Opens the store, creating it when missing.
	        final RecordStore store = RecordStore.openRecordStore("pxnz", true);
	        array[0] = this.resumeConcert ? (this.concertMode ? 3 : this.savedLocation) : this.location;
	        array[1] = 2;
	        array[2] = this.temperamentStat;
	        array[3] = this.dreamStat;
	        array[4] = this.stressStat;
	        array[5] = this.imageStat;
	        array[6] = this.singingStat;
	        array[7] = this.bodyStat;
	        array[8] = this.stage;
	        for (byte b = 0; b < 8; ++b) {
	            array[9 + b] = this.cityPopularity[b];
	        }
	        // The first save adds the record, which a new store numbers 1; later saves overwrite
	        // record 1, the one loadGame reads.
	        if (store.getNumRecords() == 0) {
	            store.addRecord(array, 0, array.length);
	        }else {
	            store.setRecord(1, array, 0, array.length);
	        }
	        store.closeRecordStore();
	    }catch (Exception ex) {
	        // On failure the error is printed and play goes on unsaved.
	        System.out.println("write save is Error:");
	        ex.printStackTrace();
	    }
	}
	/**
	 * Restores what saveGame wrote and returns true, or returns false when the store is empty or
	 * any step throws. Fields not in the record, such as cityProgress, albumIndex and cityIndex,
	 * keep their current values.
	 */
	private boolean loadGame() {
		byte[] record = null;
	    try {
	        final RecordStore store = RecordStore.openRecordStore("pxnz", true);
	        if (store.getNumRecords() == 0) {
	            store.closeRecordStore();
	            return false;
	        }
	        record = store.getRecord(1);
	        this.location = record[0];
	        // saveGame always stores screen 2, so a loaded game skips the story.
	        this.screenState = record[1];
	        this.temperamentStat = record[2];
	        this.dreamStat = record[3];
	        this.stressStat = record[4];
	        this.imageStat = record[5];
	        this.singingStat = record[6];
	        this.bodyStat = record[7];
	        this.stage = record[8];
	        for (byte b = 0; b < 8; ++b) {
	            // Copies into the existing array in place.
	            this.cityPopularity[b] = record[9 + b];
	        }
	        store.closeRecordStore();
	    }catch (Exception ex) {
	        System.out.println("load save is Error:");
	        ex.printStackTrace();
	        return false;
	    }
	    return true;
	}
	/**
	 * Does nothing on return; a game hidden mid-play waits in the pause menu that hideNotify
	 * opened.
	 */
	public final void showNotify() {
	}

	/**
	 * When the app is hidden on screen 2, 3 or 8, it switches to the pause menu and records where
	 * to resume: screen 8 resumes screen 8, while 2 and 3 both resume screen 2.
	 */
	public final void hideNotify() {
	    if (GameMidlet.screen != null && (this.screenState == 2 || this.screenState == 3 || this.screenState == 8)) {
	        if (this.screenState == 8) {
	            this.resumeConcert = true;
	        }else {
	            this.resumeMap = true;
	        }
	        // A walk in progress is cancelled by returning to the location it started from.
	        if (this.moving) {
	            this.walkX = 0;
	            this.location = this.previousLocation;
	            this.moving = false;
	        }
	        // The open message is dropped and the concert counter reset, so a concert running on
	        // screen 8 restarts its 50 frames on resume.
	        this.dialogOpen = false;
	        this.waitCounter = 0;
	        this.screenState = 5;
	        this.cursor = 0;
	    }
	}
}
