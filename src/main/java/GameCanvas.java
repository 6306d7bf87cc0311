/*
 * A full-screen MIDP canvas that holds the game's mutable state, fixed text and region tables, and
 * drives its own redraws from a background thread. The constructor stores the app reference, calls
 * resetState and initGame, selects the logo scene and only then starts the thread, so the
 * first tick sees those results. Each tick sleeps about 40 ms, advances animFrame and asks for a
 * repaint until running is cleared. Because repaint queues painting on the UI thread, the fields
 * here are written and read from two threads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Implements Runnable itself so the constructor can pass this straight to a new Thread.
 */
public class GameCanvas extends Canvas
	implements Runnable{

	/**
	 * Assigned once from the constructor argument.
	 */
	Beauty		midlet;		//	主类引用
	NicknameForm	nicknameForm;

	/**
	 * Created and started in the constructor; only clearing running ends its loop.
	 */
	Thread			thread;				//	动画线程
	/**
	 * Null when no player is held; playMusic builds a new player only while this is null, so
	 * repeated calls during playback do nothing.
	 */
	Player			music;				//	音乐

	/**
	 * Values stored in sceneId; MODE_MAIN below has the same value as SCENE_TITLE.
	 */
	static final int	SCENE_LOGO		= 0;
	static final int	SCENE_TITLE		= 1;

	/**
	 * Checked once per pass before the sleep, so after it is cleared the pass in progress still
	 * sleeps, ticks and repaints once more.
	 */
	boolean		running				= true;			//	是否正在运行
	/**
	 * Flipped by the # key; turning it back on always restarts music track 1 through playMusic(1).
	 * When false, playMusic creates no player.
	 */
	boolean		soundOn				= true;			//	是否开启音乐
	/**
	 * False while a scene transition is still running; paint stores the result of
	 * drawMosaicTransition back here each frame, and drawHome only starts home-screen events
	 * once this is true.
	 * Scene logic in paintMartialHall runs only while sceneReady is true, dialogState is -1 and popupShown is
	 * false; otherwise only the background layers are drawn.
	 * Must be true for paintStreet to run any script; every finishing stage sets it back to false
	 * just before calling setScene.
	 * Must be true before drawEnding does anything; together with dialogState == -1 and
	 * popupShown == false it forms the gate at the top of that method.
	 * The system menu and scene handlers run only while this is true. Most scene changes here
	 * clear it first, so keys pressed during a transition are dropped.
	 */
	boolean		sceneReady;
	/**
	 * While true, the home screen replays the rest animation every frame until actionFrame passes
	 * eventData[70].
	 * Set to true to start the full-length animation branch, or to mark a fight or attack sequence
	 * in progress; cleared whenever an animation finishes or is cut short.
	 * Set together with actionFrame = 0 when a scene action starts. While it is true, the system
	 * menu and scene keys are ignored, but popups and dialogs still respond.
	 */
	boolean		actionRunning;
	/**
	 * When true, paint shows drawDialog instead of advancing dialogState, drawMap skips its
	 * labels and highlight, and drawHome starts no events.
	 * When true, paintStreet still draws the background but every script stays at its current
	 * stage.
	 * When true, drawEnding returns at once, even if sceneReady is set.
	 * An open popup takes priority over all other key handling, and every key press is consumed
	 * while it is shown.
	 * Set to true by showDialog; closing the popup in keyPressed clears it.
	 */
	boolean	    popupShown;
	boolean		rumorHeard;
	boolean		sideEventStarted;
	/**
	 * One-shot flag, set midway through the menuIndex 1 animation and cleared right after its
	 * penalty and dialog are applied.
	 */
	boolean		injured;
	String		dialogText;
	String		dialogOption1;
	String		dialogOption2;
	String		dialogOption3;
	String		dialogTitle;
	String	    tipText;
	int		screenWidth;
	int		screenHeight;
	/**
	 * Incremented once per tick and reset to 0 after it passes 2147483645, so it never overflows
	 * into negative values.
	 * Only read modulo 5 here, to blink the home menu cursor: it is drawn on the first three
	 * frames of every five.
	 * Only read for the menu cursor blink, as animFrame % 5.
	 * The value revealFrame goes back to when a dialog advances to its next line; closing a dialog
	 * resets revealFrame to 0 instead.
	 */
	int		animFrame;			//	动画帧数
	/**
	 * Per-frame counter shared by the logo timer and the rest animation; each of them resets it to
	 * 0 when it finishes.
	 * Frame counter shared by all three bird animations; it sets both the sprite frame and the x
	 * position, and is reset to 0 whenever an animation ends.
	 * Frame counter shared by all bird animations; it drives both the sprite position and the
	 * frame choice, and each animation resets it to 0 when it completes so the next one starts
	 * again from x = 108.
	 */
	int		actionFrame;
	/**
	 * Holds the animFrame value at which the last character was revealed; drawDialogLine reveals
	 * another only once animFrame has moved past it.
	 */
	int		revealFrame;
	/**
	 * Year, derived as gameTime / 3600 + 1, because a year is 12 months of 300 ticks.
	 */
	int		gameYear;
	/**
	 * Month 1..12, derived as gameTime / 300 % 12 + 1.
	 */
	int		gameMonth;
	/**
	 * Day 1..30, derived as gameTime / 10 % 30 + 1, so one day is 10 ticks.
	 */
	int		gameDay;
	/**
	 * Tick counter from which the year, month and day are recomputed after each single-tick
	 * advance in handleAction type 0.
	 */
	int		gameTime;
	
	/**
	 * Title cursor, wrapping within 0..3; handleTitleKey maps 0 to a new game, 1 to loading, 2 to
	 * help (scene 2) and 3 to exit.
	 */
	int		titleIndex;
	/**
	 * Runs 0..4, picks destination scenes 3 to 7 in order, and is reset to 0 after every confirmed
	 * move.
	 */
	int		mapIndex;
	/**
	 * -1 hides the home popup; 0 to 2 picks one of its three rows, and row 0 also enables the
	 * mid-rest event check.
	 * -1 hides the menu; 0 and 1 pick which stat changes and midpoint event the actionRunning
	 * animation applies, and also the cursor row.
	 * Cursor of a scene's three-item menu (0..2). A value of -1 makes the scene handlers ignore
	 * every key; it is set when leaving for the map.
	 */
	int		menuIndex;
	/**
	 * -1 hides the pause menu; 0 to 4 selects the row drawn in red.
	 * -1 means the system menu is closed. Values 0..4 select save, load, help, resume and return
	 * to title. While it is not -1, the # key is ignored and scene keys are blocked everywhere
	 * except scene 2.
	 */
	int     systemMenuIndex;
	int     mosaicStep;
	/**
	 * -1 shows the home screen; 0 is the attribute page, 1 the affection page and 2 the item list.
	 * -1 means the home status page is closed; otherwise it is the tab, 0..2, and list scrolling
	 * works only on tab 2.
	 */
	int		statusTab;
	/**
	 * Left edge of the prompt box; showDialog always sets it to 2.
	 */
	int		promptX;
	/**
	 * Top edge of the prompt box; showDialog always sets it to 26.
	 */
	int     promptY;
	/**
	 * -1 marks a plain message popup. Otherwise this is the highlighted choice, kept below
	 * dialogKind, and it is copied into choice when the player confirms.
	 * Index of the highlighted option; -1 means drawDialog draws no options.
	 */
	int		dialogSelection;
	/**
	 * Chooses the prompt layout: DLG_TYPE_CONFIRM draws two options and DLG_TYPE_CHOICE draws
	 * three.
	 */
	int		dialogKind;
	/**
	 * Index of the option picked in the last choice dialog, or -1 while no answer is waiting;
	 * stages that ask a question stay where they are until it changes, and most reset it to -1
	 * after reading it so one answer is not read twice.
	 * Reset to -1 each time a prompt opens.
	 */
	int		choice;
	int 	dialogPortrait;
	/**
	 * Left edge of the speech box, reset to 0 by setDialogLines.
	 */
	int 	speechX;
	/**
	 * Top edge of the speech box, reset to 84 by setDialogLines, so a 32-high frame ends at the
	 * 116 line.
	 */
	int		speechY;
	/**
	 * Scroll offset for drawHelp, counted in lines: each step moves all text up by one font
	 * height.
	 * Shared between two uses: dialog text progress, and the first visible line of the help page
	 * in scene 2.
	 * Number of characters of the current line revealed so far.
	 */
	int		charsShown;
	/**
	 * -1 means no dialog line is queued; otherwise paint draws the line and replaces this value
	 * with what drawDialogLine returns.
	 * Must equal -1 for paintStreet to advance a script; any other value holds every stage where
	 * it is.
	 * drawEnding only proceeds while this is -1.
	 * -1 when no dialog is open. States 1, 2 and 3 decide whether the next key continues the
	 * current line, advances to the next line, or closes the dialog.
	 * While this equals 1, drawDialogLine keeps redrawing but reveals no more characters.
	 */
	int		dialogState;
	/**
	 * Girl index read by the thief outcomes; only values 1 and 2 add an affection change for that
	 * girl, any other value takes the alternative text and, at stage 10, a stamina drain instead.
	 * Each event family uses -1 as clear and 100 as set. Closing a plain popup resets the matching
	 * fields and returns to returnScene.
	 */
	int		lostItemQuest;
	/**
	 * Treasure index whose name the thief script puts in its lines; paintStreet only reads it.
	 */
	int		lostItem;
	/**
	 * Stage of the chance-meeting script: 100 starts it, 90 waits for 交谈 or 送礼, 80 is the talk
	 * result, 81 shows the gift list, 70 handles the gift answer, 60 and 61 report the outcome.
	 */
	int     meetingStage;
	/**
	 * Index of the girl met in the meetingStage script, drawn once at stage 100; it serves as
	 * characterNames index, speaker id, affection target and characterData row all at once, so it
	 * must stay in 0..3 while that script runs, and is set to -1 on cancel.
	 * Index into characterNames of the character who would receive the gift.
	 */
	int		meetingGirl;
	/**
	 * Used as a stage code: 70 queues dialogue and moves to 50, 50 runs the animation, which ends
	 * in 40 or 41.
	 * Stage of the random street-event script: 100 rolls the event, 90 to 95 pose it, 80 to 86
	 * read the answer or resolve a fight, and 70 to 79 apply outcomes.
	 */
	int     storyStage;
	/**
	 * Girl index rolled at storyStage 100 and reused by every later stage of that script for
	 * names, speakers and affection.
	 */
	int		storyGirl;
	/**
	 * Treasure index offered in storyStage stages 93 and 95; it picks both the name from
	 * treasureNames and the price from treasurePrices, so those two arrays must be indexed alike.
	 */
	int     storyItem;
	/**
	 * Index into itemIds of the gift highlighted in the meetingStage gift list; 0 when the list opens,
	 * -1 after a gift is given or the meeting is cancelled.
	 * First visible row of the status list on tab 2; it is also set to -1 when a chance event
	 * popup closes.
	 * Index into itemIds of the highlighted item; -1 disables gift-menu key handling.
	 */
	int		listIndex;

	int  vendorStage;
	int  duelStage;
	/**
	 * Stage code for the fight sequence: 100 queues dialogue, then 50 animates, 10 decides the
	 * outcome, 1 or 0 applies it, and -1 ends it so no fight branch matches again.
	 */
	int		fightStage;
	/**
	 * Stage of the thief errand: 100 rolls between 小乔 (50) and an armed thief (60), 30 reads the
	 * let-go answer, 25 resolves the fight, and 10 or 15 report the 小乔 outcome.
	 */
	int     thiefStage;
	/**
	 * Question number of the current quiz; it indexes both the four-entry blocks of riddles and
	 * answerKey, so those two must stay aligned.
	 */
	int     quizIndex;

	/**
	 * Stage of the temple-fair script; 80 to 84 double as the highlighted row of its five-item
	 * menu, and 60 up to 60 + eventData[111] count quiz questions.
	 * Set to 100 on day 20 of odd months; values 80..84 are the cursor of the bimonthly event
	 * menu.
	 */
	int     fairStage;
	/**
	 * Stage of the martial contest, which scores stats[0] and rewards 貂蝉; it uses the same stage
	 * codes as calligraphyStage.
	 * Each of these flags is set to 100 on day 20 of its month(s), just before the switch to scene
	 * 8.
	 */
	int     martialStage;
	/**
	 * Stage of the music contest, which scores stats[2] and rewards 大乔 with the same stage codes
	 * as calligraphyStage.
	 */
	int		musicStage;
	/**
	 * Stage of the calligraphy contest: 100 intro, 90 animation and scoring, 80 to 87 pick the
	 * rank list, 71 to 77 show one rank per pass, 70 and 60 finish.
	 */
	int		calligraphyStage;
	/**
	 * Stage of the yearly all-round contest, which scores the sum of stats[0], stats[1] and
	 * stats[2] with the same stage codes as calligraphyStage.
	 */
	int		allroundStage;
	/**
	 * Drives a two-step home event: 20 queues the scripted dialog and moves to 10, then 10 grants
	 * the affection reward and moves to 0.
	 * Only the value 70 has an effect: it queues one dialogue and is moved to 50, so the dialogue
	 * is queued once.
	 * Value 50 sends the fair into the chest-breaking show; that path steps it through 40 and 30
	 * and leaves it at 20, so the show is not picked again.
	 */
	int		diaochanRoute;
	/**
	 * Stage of the book-robber script; its finishing stage sets it to 0 rather than -1.
	 */
	int		caiwenjiRoute;
	int     daqiaoRoute;
	/**
	 * Same pattern for the second character: 50 arms the event during rest, 40 queues the dialog,
	 * 30 grants the reward, and 0 ends it.
	 * Stage of the pickpocket script; its last stage leaves 50 or 0 to record which address reply
	 * was given, both outside the active values 100, 90, 80, 81, 70 and 71.
	 */
	int		xiaoqiaoRoute;
	/**
	 * Step selector for drawEnding: 90 is the dialog step and 80 the restart step. 15 means no
	 * affection value reached eventData[69], and 0–14 are the success combinations. Any value other
	 * than 90 or 80 makes drawEnding compute it again.
	 * A value of 100 requests the ending scene (10) when the next plain popup closes. In scene 10,
	 * a value in 0..15 selects an endingTexts entry and is then replaced with 90, so the text is
	 * built only once.
	 * Set to 100 when the final day of month 12 is reached.
	 */
	int 	endProgress;

	/**
	 * Temporary holders for a dialogue and its speaker codes; each branch builds them, passes them
	 * to setDialogLines and then nulls them.
	 * Scratch text array: most stages fill it, pass it on and null it at once, but the contest
	 * stages keep it across paints because later stages index into it.
	 * Handed to setDialogLines together with scriptRoles in the 90 step, then set to null before
	 * the System.gc() call that follows.
	 * Filled with the ending text in scene 10 and paired with the role list {7, -1}.
	 */
	String[] scriptLines;
	/**
	 * Speaker ids matching scriptLines one to one, followed by a closing -1. In the shown dialogs
	 * 0 to 3 are the characterNames girls, 4 is the player, 6 the martial teacher or constable, 7
	 * the musician or referee, 8 the pedlar and 9 a robber.
	 */
	int[] scriptRoles;



    /**
     * Canvas reports non-numeric keys with negative, device-specific codes, so these constants
     * match only handsets that use this numbering.
     */
    private static final int KEY_SOFT_LEFT = -21;
	private static final int KEY_SOFT_RIGHT  = -22;
	private static final int KEY_SELECT = -20;
	private static final int KEY_UP    = -1;
	private static final int KEY_DOWN = -6;
	private static final int KEY_LEFT  = -2;
	private static final int KEY_RIGHT  = -5;

	
    /**
     * Obtained once when the class loads and shared by every instance.
     * MIDP constants for the system face, bold style and medium size; set at the start of every
     * paint, and its metrics size the help spacing and the item box.
     * Used only to measure the width of 太平要术, which sizes the fair menu and gift list boxes.
     * Used only to measure option widths when laying out prompts; the strings themselves are drawn
     * in the Graphics' current font.
     */
    private static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	//	全部图片资源

	// ---------- Assets: one image group per scene ----------
	Image[]	titleImages;
	Image[]	mapImages;
	Image[]	homeImages;
	//图标资源
	Image[]	forceImages;
	Image[]	acqImages;
	Image[]	articleImages;
	Image[]	teaImages;
	Image[]	streetImages;

	Image	backgroundImage;
	/**
	 * Set to null at the end of every animation so the System.gc() call that follows can reclaim
	 * its memory.
	 */
	Image	bgImage;
	Image	portraitImage;
	Image	dialogFrame;
	/**
	 * Loaded from /img/bird.png on the first animation frame and set to null when the animation
	 * ends, so each animation loads it again; a failed load is swallowed and leaves it null.
	 */
	Image	birdImage;
	Image	frameImage;
	Image	iconImage;
	Image	fontImage;
	Image	cardImage;
	Image	arrowImage;
	Image	heartImage;
	Image	dialogImage;
	Image	coinImage;
	Image	bgImage2;


    /*******************************************************************
	
				全部动画图片的矩形分解数据
	
	*******************************************************************/
	// ---------- Scene regions: { x, y, srcX, srcY, w, h } ----------
	private static final int[][] titleLayout = {
		{ 0,   0,  0,  0, 128, 128 },{ 31, 95,  0,  0,  66, 10 },
		{ 31,  95, 0, 10,  66, 10 }, { 31, 95,  0, 20,  66, 10 },
		{ 31, 95, 0, 40, 66, 11 }
	};
	/**
	 * Each row holds six ints for one region, indexed by region number.
	 * Rows of six ints. drawMap reads row mapIndex + 1, using columns 0 and 1 as x and y and
	 * columns 4 and 5 as width and height of the highlight rectangle.
	 * Layout for scene 9; row 0 covers the full 128x128 screen, and the other rows place 29- or
	 * 39-wide strips cut from column 0 of the source.
	 */
	private static final int[][] mapLayout = {
		{ 0, 0, 0, 0, 128, 128 }, { 88, 100,  0, 47, 29, 13 },
		{ 59,  82, 0, 36, 29, 12 }, { 29,  69,  0, 24, 29, 12 },
		{ 21,  47, 0, 12, 29, 12 }, { 73, 13, 0, 0, 39, 12 } 
	};
	/**
	 * Layout for scene 3: a 26-high top strip, then a 102-high body starting at y 26, together
	 * filling 128 rows.
	 */
	private static final int[][] homeLayout = {
		{ 0,  0,  0,  0, 128,  26 }, { 0, 26,  0,  0, 128, 102 }
	};

    private static final int[][] forceLayout = {
		{ 0, 0,  0,  0, 176,  34 }, { 0, 26,  0,  0, 128, 102 }
	};

	private static final int[][] acqLayout = {
		{ 0, 0,  0,  0, 176,  34 }, { 0, 26,  0,  0, 128, 102 }
	};
	
	private static final int[][] articleLayout = {
		{ 0, 0,  0,  0, 176,  34 }, { 0, 26,  0,  0, 128, 102 }
	};
	
	private static final int[][] teaLayout = {
		{ 0, 0,  0,  0, 176,  34 }, { 0, 26,  0,  0, 128, 102 }
	};
	/**
	 * Layout for scene 8: a single 128x116 region.
	 */
	private static final int[][] streetLayout = {
		{ 0, 0,  0,  0, 128, 116 }
	};

	
	/**
	 * Unlike the other region tables this one is not final, so its rows can be reassigned at run
	 * time.
	 */
	private static int[][] portraitLayout = {
		{ 0, 71,  0,  0, 30, 45 }, { 0, 71,  0,  0, 35, 45 },
		{ -5, 71, 0,  0, 41, 45 }, { 0, 71,  0,  0, 29, 45 },
		{ 0,  71,  0,  0, 31, 45 }, { 0, 81,  0,  0, 23, 35 },
		{ 0,  81,  0,  0, 24, 35 }, { 0, 81,  0,  0, 23, 35 },
		{ 0,  81,  0,  0, 23, 35 }, { 0, 81,  0,  0, 28, 35 }
	};

	private static final int[][] stageLayout = {
		{ 6, 141, 0,  0, 42, 44 }, { 95,  141, 87, 0, 38, 56 },
		{ 134,  139, 128, 0, 41, 52 }, { 49, 141, 43, 0, 41, 50 }
	};

	/**
	 * The text is stored already split into short pieces, one array element each.
	 */
	String[]introLines={"三国宝贝","故事背景:","玩家是一个普通高","中生，飞机失事，","意外地跑到了三国","时代。为了从打击","中恢复过来，重整","胸怀。主角给自己","定下了一个宏伟的","目标，那就是追到","三国最美的四位美","女。美女们虽然喜","好各不相同，但对","一年一度的才艺大","赛夺冠者却都十分","青睐所以要加油喽","……","游戏目标：","使美女对你的好感","度达到8颗心。","","操作说明:","声音开关  #键","菜单中:右软键确定","左软键返回","游戏中:OK键5键确定","右软键菜单","","关于我们:","星河工作室","www.studio.example","客服电话:","000-00000000","电子邮箱:","support@studio.example"};

	/**
	 * Five rows of three lines, so a row index must be 0 to 4 and a line index 0 to 2.
	 */
	private static final String[][] idleLines = {
		{ "梦话~~哈哈,好多美眉", "梦话~~美眉,不要走啊……","梦话~~哈哈,发财啦" },
		{ "啦啦啦，啦啦啦，我是快活的清洁工．．．", "赶紧干活，这个月的房租费还没着落呢！","银子，银子，你快来，我要买礼物送美眉！" },
		{ "呵呵，老师真漂亮. . .", "我要读地大声一些，她在看我了. . .","我要在年底诗会上好好表现，然后..．嘻嘻!"},
		{ "比武大会我一定要夺魁!", "我的肌肉更好看了些!", "好的.朝着目标更进一步!" },
		{ "美女们我来啦．．．", "我已经是师奶杀手了", "好的.朝着目标更进一步!"},
	};
	
	/**
	 * Nine entries, valid indices 0 to 8.
	 */
	private static final String[] rumorLines = {
		"客人甲：听说蔡大家喜欢有才气的男子。",
		"客人甲：传闻大乔说要嫁给年底曲艺夺冠的人，不过每年都是她自己。",
		"客人甲：听说最近长安城里有个厉害的女飞贼啊。",
		"客人乙：女飞贼背后好似有一个很大的势力。", 
		"客人乙：听说乔家，家里不和。", 
		"客人乙：听白马寺的和尚说貂婵小姐身材是全长安最好的。",
		"客人丙：大乔小姐好像特别喜欢乐器。",
		"客人丙：貂婵小姐可是一身武艺啊。听说喜欢刚强的男人。",
		"客人丙：蔡大家好像特别喜欢书画。"
	};

	/**
	 * Consecutive values 0 to 10, so a phase can also serve as an array index.
	 */
	private static final int PHASE_IDLE = 0;
	private static final int PHASE_WALK = 1;
	private static final int PHASE_TALK = 2;
	private static final int PHASE_FIGHT = 3;
	private static final int PHASE_WIN = 4;
	private static final int PHASE_LOSE = 5;
	private static final int PHASE_SHOP = 6;
	private static final int PHASE_MENU = 7;
	private static final int PHASE_SAVE = 8;
	private static final int PHASE_ENDING = 9;
	private static final int PHASE_CREDITS = 10;

	private static final int TEXT_LEFT = 0;
	private static final int MODE_MAIN = 1;
	private static final int TEXT_RIGHT = 2;
	private static final int TEXT_TOP = 3;
	private static final int TEXT_BOTTOM = 4;

	/**
	 * Five entries; an index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	 * Starting values copied into stats by initGame, so a new game begins with 10 in the first
	 * three stats and 100 in the last two.
	 * Only the length (5) is used here, as the number of stats entries that are saved and loaded.
	 */
	private static final int[] START_STATS = new int[]{10, 10, 10, 100, 100};

	/**
	 * Stored in a different order from the one shown: the attribute page lists indices 0, 2, 1, 4
	 * and 3, so index 3 is money and index 4 is stamina.
	 * Only index 4 is read here; the penalty branches pass -stats[4], its current value negated,
	 * to handleAction.
	 * Player stats as this method reads them: 0, 1 and 2 are the skills scored by the martial,
	 * calligraphy and music contests, 3 is silver compared against prices, and 4 is the value the
	 * stamina-loss outcomes pass negated.
	 * stats[0] is tested against characterData row 0. stats[4] and stats[3] are compared with negated
	 * eventData entries before a paid scene action may start.
	 * Attributes changed through handleAction type 2, kept within 0 and eventData[64 + index].
	 */
	int[] stats;
	/**
	 * Static, so the name is shared by all instances and survives a new canvas being built.
	 * Static, so it outlives any single canvas; scripted dialog lines are built by prefixing it.
	 * Concatenated into dialogue lines when each array is built, so the lines hold the name as it
	 * was at that moment.
	 * Static, so every instance shares one name, which is spliced into dialog lines in both
	 * scenes.
	 * Spliced into almost every dialog line; static, so every canvas instance shares it.
	 * Static, so every instance shares one name. It is spliced into most endingTexts entries when
	 * they are built, so it must be set before drawEnding reaches that step; otherwise those
	 * entries carry the empty string.
	 * Static, so it is shared across instances; it is persisted with writeUTF.
	 */
	static String playerName = "";
	static final int ANIM_IDLE = 0;
	static final int ANIM_WALK = 1;
	static final int ANIM_ATTACK = 2;
	static final int ANIM_HURT = 3;
	static final int ANIM_DIE = 4;
	static final int ANIM_CHEER = 5;
	static final int ANIM_BOW = 6;
	static final int ANIM_KICK = 7;
	static final int ANIM_JUMP = 8;
	static final int ANIM_SPIN = 9;
	static final int ANIM_POSE = 10;

	/**
	 * Together with returnScene, the arguments most finishing stages pass to setScene to return to the
	 * scene the event started from.
	 * Scene number passed to setScene, with 1 as the second argument, after initGame in the 80
	 * step.
	 * Selects the key handler in keyPressed. It is passed as the first argument of every
	 * setScene call.
	 */
	int sceneId;
	/**
	 * Target scene for closing finished event popups and for leaving the help page with key -21.
	 * Passed to setScene as the target when the gift menu is cancelled, and saved with the
	 * game.
	 */
	int returnScene;
	


	private static final int CATEGORY_WEAPON = 0;
	private static final int CATEGORY_ARMOR = 1;
	private static final int CATEGORY_ITEM = 2;
	private static final int CATEGORY_BOOK = 3;
	private static final int CATEGORY_FOOD = 4;
	private static final int CATEGORY_SPECIAL = 5;
	private static final int CATEGORY_MISC = 6;

	/**
	 * Nineteen entries, indices 0 to 18.
	 */
	private static final String[] treasureNames = new String[] {
		"糖葫芦", "玉点心", "七彩糕",
		"金佛", "金钗", "金杯",
		"寒铁枪", "齐眉棍", "紫纹弓",
		"风筝", "皮影戏", "木偶人", "仕女图", "山水画", "飞草帖", "玉笛", "玉琵琶", "编钟",
		"太平要术" };


	/**
	 * Nineteen entries ending in 0.
	 * Read as prices by treasure number: stalls, the pedlar and 小乔's offers charge treasurePrices[i]
	 * silver for treasureNames[i], so its order must follow treasureNames; the last entry is 0.
	 */
	private static final int[] treasurePrices = new int[]{ 50, 100, 180, 450, 400,
		260, 200, 160, 220, 100, 160, 100, 300, 400, 500, 360, 260, 400 ,0};

	/**
	 * Pedlar offer state: 100 starts it, -1 is idle, and any other value is the treasure index on
	 * offer while the buy prompt waits.
	 */
	int pedlarOffer;
	
	private static final int MAX_TREASURES = 15;
	
	/**
	 * Fifteen inventory slots, where -1 marks an empty slot; other values index treasureNames on
	 * the item page.
	 * Inventory of treasure indices; the first itemCount entries are the carried items listed in
	 * the gift menu.
	 * Inventory slots, with -1 marking an empty slot; handleAction type 8 keeps the filled slots
	 * packed at the front.
	 */
	int[] itemIds;
	/**
	 * Number of slots the item page iterates and the count the scroll arrows compare against.
	 * Row count of the tab-2 status list; scrolling stops once five or fewer rows remain from
	 * listIndex.
	 * Count of filled slots; it bounds listIndex in the gift menu.
	 */
	int itemCount;
	

	private static final int CHARACTER_0 = 0;
	private static final int CHARACTER_1 = 1;
	private static final int CHARACTER_2 = 2;
	private static final int CHARACTER_3 = 3;
	private static final int CHARACTER_4 = 4;
	private static final int CHARACTER_5 = 5;
	private static final int CHARACTER_6 = 6;
	private static final int CHARACTER_7 = 7;
	private static final int CHARACTER_8 = 8;
	private static final int CHARACTER_9 = 9;


	/**
	 * Four names, the same count as the rows of characterData.
	 * Order matches the scores array, which the affection page pairs with these names by index.
	 * The four girls in index order 0..3; the same index is used as speaker id, affection target
	 * and characterData row.
	 */
	private static final String[] characterNames = {
		"貂蝉", "蔡文姬", "大乔", "小乔"
	};

	/**
	 * Rows are ragged: rows 0 to 2 have 9 values and row 3 has 13, so reading index 9 or above
	 * works only for row 3.
	 * drawHome reads row 3, columns 8 to 11, to arm xiaoqiaoRoute: month 10 from day 25,
	 * or month 12 up to day 19, or month 11.
	 * Only row 2, column 8 is read here: stats[2] must be at least that value (50) for the
	 * daqiaoRoute mini-game to take its winning branch.
	 * Only characterData[0][8] is read here, as the threshold that scores[0] must exceed in the
	 * tea-house event.
	 * Rows of thresholds read by index: the gift check compares against columns 1 and 2 of row
	 * meetingGirl, the book-robber script compares stats[1] with characterData[1][8], and the pickpocket
	 * script compares silver with characterData[3][12], which is why row 3 is longer.
	 */
	// 分支结局的属性判断范围
	private static final int[][] characterData = new int[][]{
		{0, 0, 2, 30, 2, 3, 25, 25, 10},
		{1, 5, 4, 60, 4, 6, 25, 25, 80},
		{2, 3, 5, 30, 6, 8, 26, 25, 50},
		{3, 1, 4, 100, 8, 10, 26, 25, 10, 12, 25, 19, 800}

	};


	/**
	 * Per-index scores compared against eventData[69]; only positions 0–3 appear in the combination
	 * tests in drawEnding.
	 * scores[1], scores[2] and scores[3] gate the second to fourth route checks against characterData
	 * rows 1 to 3.
	 * Per-entry scores, clamped by handleAction type 3 to 0 and eventData[69].
	 */
	int[]	scores;
	

	/**
	 * Twenty-four values made of one four-value group repeated six times.
	 * Speaker ids for dialogueLines in blocks of four, one block per conversation; 100 is a marker
	 * replaced by the met girl's index, and each block ends with -1. Example: block 4, 100, 4, -1
	 * becomes 4, 2, 4, -1 when meetingGirl is 2.
	 */
	private static final int[] dialogueRoles = new int[] {
		4, 100, 4, -1, 4, 100, 4, -1, 4, 100, 4, -1, 4, 100,
		4, -1, 4, 100, 4, -1, 4, 100, 4, -1 };

	// 对话数据
	private static final String[] dialogueLines = new String[] {
		"我可以向你问路吗?", "那你要去哪里呢?", "到你心里。",
		null, "我可以向你借几两银子吗？",
		"干吗呀？", "我想托人带信告诉我妈,我刚遇到我的梦中情人！",
		null, "你爸爸是小偷吗？", "不是呀，为什么这么说呢？",
		"那他怎么能把灿烂的星星偷来放在你双眸中呢？", null,
		"你的腿一定很累吧?", "为什么呢?", "因为你在我的脑海中跑了一整天！",
		null, "小姐,请你把它还给我！", "是什么呀？",
		"我的心,你用你的眼睛把它夺走了！", null,
		"相信我,我会让你成为世界上第二幸福的人。", "为什么不是第一呢？",
		"有了你,我就是最幸福的人！", null
	};

	// 谜语数据
	private static final String[] riddles = new String[] {
		"刘邦笑，刘备哭", "亭", "芒", "翠", "狼來了打一水果", "杨桃",
		"荔枝", "密桔", "云随雁字悬打一字", "会", "散", "浮", "黄绢幼妇 打一词", "掩香",
		"青灯", "绝妙", "公诸于众打一人名", "刘备", "张昭", "华佗", "鸟握掌中打一人名", "张飞",
		"曲韦", "张辽", "屋顶洞漏打一人名", "孙武", "孔明", "司马懿", "劣作打一人名", "文丑",
		"许诸", "颜回", "替爷献计打一三国人名", "陈群", "严颜", "孙策", "比较便宜打一古代人名",
		"吕不韦", "颜回", "廉颇", "天际孤帆愁别离", "穗", "藯", "会", "猴子甩尾", "侯", "电",
		"起", "指东说西打一字", "诣", "谓", "诳", "木兰无长兄", "歌", "伐", "曲", "老友 打一字",
		"做", "卷", "骊", "重逢 打一字", "观", "碰", "黛"
	};

	// 谜语答案
	/**
	 * Correct option index for each quiz question, compared with choice; entry i belongs to the
	 * riddles block that starts at i * 4.
	 */
	private static final int[] answerKey = new int[] {
		2, 0, 0, 2, 1, 0, 1, 0, 2, 2, 0, 1, 0, 0, 0, 0 };

	/**
	 * A single flat array with no row boundaries, so any grouping of its values exists only in the
	 * offsets used to read it.
	 */
	private static final int[] eventData = new int[] {
		3, 10, 30, 40, 30, -15, -20, 6, 8, -20, 3, 5, 70, 20,
		30, 100, 15, -10, -25, 8, 10, -15, 3, 5, 70, 30, 20, 15,
		10, -20, 2, -10, -10, 8, 10, -5, 60, 40, 10, -25,
		120, 80, 20, 20, 200, 10, 10, -10, -5, 200, 10, 10, -10, -5,
		20, -10, -20, 200, 10, 10, 30, 2, 6, -2, 300, 300, 300, 20000,
		100, 320, 54, 0, 2, 3, 5, 6, 8, 9, 11, 12, 14, 15, 17, 18,
		18, 30, 20, -10, 20, -10, 200, 10, 20, -10, 20, -10, 20, 10,
		20, -5, 30, 15, 1000, -200, 100, 100, -10, -200, 30, 100,
		100, 5, 12, 800, -20, 50, 20, 35 };


	Image	logoImage;
	Image	backImage;

    /**
     * Static and not initialised here, so it stays null until something assigns it.
     * Sixteen entries with indices 0–15, the same range drawEnding assigns to endProgress. It is
     * rebuilt in full on every scoring pass.
     * Indexed only after a 0..15 bounds check in scene 10.
     */
    private static String[] endingTexts;

	/**
	 * Set only when a new game is chosen with key -22 on the title menu; the -20/53 path opens the
	 * same form without setting it.
	 */
	boolean nicknameRequested;
	/**
	 * Lines of the active dialog, with lineRoles giving the role number used to load each line's
	 * portrait image and lineIndex the current line.
	 * Parallel to lineRoles: entry i is spoken by role lineRoles[i].
	 */
	String[] dialogLines;
	/**
	 * Role ids that pick the portrait file and its portraitLayout row; a -1 right after the
	 * current entry marks the final line.
	 */
	int[] lineRoles;
	int lineIndex;

	/**
	 * The no-argument constructor seeds the generator differently on each construction, so
	 * sequences differ between runs.
	 */
	Random random = new Random();


	/************************************************************
	
						系统事件类
	
	  ***********************************************************/
	public GameCanvas(Beauty midlet) {
		// Set first so the canvas takes the whole display before anything is laid out.
		setFullScreenMode(true);
		screenWidth = 128;
		screenHeight = 116;
		this.midlet = midlet;
		// Both calls run before the thread exists, so nothing else touches the fields while they
		// are set up.
		resetState();
		initGame();
		// Assigned after resetState, so the logo scene wins over any value that call leaves in
		// sceneId.
		sceneId = SCENE_LOGO;
		thread = new Thread(this);
		// Started last, so every assignment above is complete before the first tick.
		thread.start();
	}


	public void run() { //动画线程

		while (running)
        {	
			// A 40 ms sleep gives at most 25 ticks per second; an interruption is swallowed and
			// the pass just continues.
			try {Thread.sleep(40);} catch (Exception ex) { }
			animFrame++;
			// At 25 ticks per second reaching 2147483646 takes about 85.9 million seconds, roughly
			// 994 days, before the counter returns to 0.
			if (animFrame > 2147483645) {
				animFrame = 0;
			}
            // Only requests a paint; the platform may merge pending requests, so a slow paint can
            // skip frames while animFrame keeps counting.
            repaint();

		}
	}


	/*
	 * Draws every screen of a dating-sim game on an MIDP Canvas. paint picks a per-scene drawer from
	 * sceneId, then draws the pause menu on top, followed by either the modal dialog or the next
	 * queued dialog line. Each scene loads its pair of images on first draw and frees them through the
	 * same load method called with false, then runs System.gc. Most state lives in int fields where -1
	 * means inactive; resetState puts them back to that, and initGame seeds stats, inventory and
	 * scores for a new game. Frame counters such as actionFrame advance inside the draw methods, so
	 * painting also drives timed events.
	 */
    /**
     * Sets sceneReady true and every menu, stage and event marker to -1 or false, so no transition,
     * popup or event is pending; stats, inventory and sceneId are left alone.
     */
    public void resetState() {
        sceneReady = true;
        actionFrame = 0;
        revealFrame = 0;
        titleIndex = 0;
        menuIndex = -1;
        systemMenuIndex = -1;
        dialogSelection = -1;
        dialogKind = -1;
        choice = -1;
        dialogPortrait = -1;
        dialogState = -1;
        statusTab = -1;
        actionRunning = false;
        lostItemQuest = -1;
        lostItem = -1;
        pedlarOffer = -1;
        meetingStage = -1;
        meetingGirl = -1;
        storyStage = -1;
        storyGirl = -1;
        storyItem = -1;
        listIndex = -1;
        rumorHeard = false;
        sideEventStarted = false;
        vendorStage = -1;
        duelStage = -1;
        fightStage = -1;
        injured = false;
        thiefStage = -1;
        quizIndex = -1;
        fairStage = -1;
        diaochanRoute = -1;
        caiwenjiRoute = -1;
        daqiaoRoute = -1;
        xiaoqiaoRoute = -1;
        martialStage = -1;
        musicStage = -1;
        calligraphyStage = -1;
        allroundStage = -1;
        endProgress = -1;
    }

    /**
     * New-game values: month 1, day (gameDay) 1 and no game time, with stats, inventory and scores all
     * rebuilt as fresh arrays.
     */
    void initGame() {
        gameTime = 0;
        gameYear = 1;
        gameMonth = 1;
        gameDay = 1;
        stats = null;
        // Copied element by element so that later stat changes do not write into the shared
        // START_STATS constant.
        stats = new int[START_STATS.length];
        for (int i = 0; i < START_STATS.length; i++) {
            stats[i] = START_STATS[i];
        }
        itemIds = null;
        itemIds = new int[MAX_TREASURES];
        for (int i = 0; i < MAX_TREASURES; i++) {
            itemIds[i] = -1;
        }
        itemCount = 0;
        scores = null;
        scores = new int[4];
        System.gc();
    }

    /**
     * The first argument goes into returnScene; drawLogo passes the current sceneId there, so returnScene
     * keeps the scene being left.
     */
    public void setScene(int returnScene, int sceneId) {
        this.returnScene = returnScene;
        this.sceneId = sceneId;
    }

    /**
     * 底层绘制入口
     */
    protected void paint(Graphics graphics) {
        // Any exception is printed and the rest of this frame is skipped, but later repaints still
        // run.
        try {
            graphics.setFont(boldFont);
            // Scenes 3 to 10 share one pattern: draw the scene, then layer the mosaic transition
            // over it until sceneReady becomes true.
            switch (sceneId) {
            case 0:
                drawLogo(graphics); //LOGO绘制
                break;
            case 1:
                drawTitle(graphics); //主标题
                break;
            case 2:
                drawHelp(graphics);//故事
                break;
            case 3:
                drawHome(graphics); // 主页面
                if (!sceneReady) {
                    sceneReady = drawMosaicTransition(graphics, screenWidth, screenHeight, 10, 2);
                }
                break;
            case 4:
                drawTeaHouse(graphics);
                if (!sceneReady) {
                    sceneReady = drawMosaicTransition(graphics, screenWidth, screenHeight, 10, 2);
                }
                break;
            case 5:
                drawStudy(graphics);
                if (!sceneReady) {
                    sceneReady = drawMosaicTransition(graphics, screenWidth, screenHeight, 10, 2);
                }
                break;
            case 6:
                paintMartialHall(graphics);
                if (!sceneReady) {
                    sceneReady = drawMosaicTransition(graphics, screenWidth, screenHeight, 10, 2);
                }
                break;
            case 7:
                paintMusicHall(graphics);
                if (!sceneReady) {
                    sceneReady = drawMosaicTransition(graphics, screenWidth, screenHeight, 10, 2);
                }
                break;
            case 8:
                paintStreet(graphics);
                if (!sceneReady) {
                    sceneReady = drawMosaicTransition(graphics, screenWidth, screenHeight, 10, 2);
                }
                break;
            case 9:
                drawMap(graphics); // 地图
                if (!sceneReady) {
                    sceneReady = drawMosaicTransition(graphics, screenWidth, screenHeight, 10, 2);
                }
                break;
            case 10:
                drawEnding(graphics);
                if (!sceneReady) {
                    sceneReady = drawMosaicTransition(graphics, screenWidth, screenHeight, 10, 2);
                }
                break;
            }
            // Drawn after the scene so it sits on top; the help scene never shows it.
            if (systemMenuIndex != -1 && sceneId != 2) { //设置菜单
                String[] menu = new String[] { "保存游戏", "装载游戏", "游戏帮助", "返回游戏", "退出游戏" };
                // The panel holds five rows spaced 18 px apart starting at y 28, so the last row
                // sits at y 100, inside the 92 px box.
                fillRect(graphics, 2, 26, 124, 92, 0xFFE3BD);
                drawRect(graphics, 2, 26, 124, 92, 0x4A0101);
                for (int i = 0; i < menu.length; i++) {
                    drawString(graphics, menu[i], 34, 28 + i * 18, 0);
                }
                // Draws the selected entry again in red over its black copy.
                drawString(graphics, menu[systemMenuIndex], 34, 28 + systemMenuIndex * 18, 0xFE0000);
            }
            // A modal dialog takes precedence, and a queued line only advances while no modal
            // dialog is open.
            if (popupShown) {
                drawDialog(graphics);
            } else if (dialogState != -1) {
                // Storing the return value lets the sequence end itself by returning -1.
                dialogState = drawDialogLine(graphics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logo绘制
     */
    public void drawLogo(Graphics graphics) {
        // Counts paints; after 40 frames the logo gives way to the title scene.
        actionFrame++;
        try {
            // Loaded once; a failed load is ignored and leaves the field null.
            if (logoImage == null)
                logoImage = Image.createImage("/lg.png");
        } catch (Exception ex) {

        }
        fillRect(graphics, 0, 0, screenWidth, screenHeight, 0xFFFFFF);
        if (actionFrame <= 40) {
            drawSprite(graphics, logoImage, 23, 0, 0, 0, 85, 44, 0);
            drawSprite(graphics, logoImage, 23, 51, 48, 63, 37, 12, 0);
            drawSprite(graphics, logoImage, 70, 51, 48, 75, 37, 12, 0);
            drawSprite(graphics, logoImage, 4, 70, 0, 62, 48, 50, 0);
            drawSprite(graphics, logoImage, 80, 74, 56, 44, 27, 19, 0);
            drawSprite(graphics, logoImage, 66, 97, 0, 44, 56, 18, 0);
        } else {
            // Moves to the title scene, records the logo scene in returnScene, and drops the logo image
            // references before collecting.
            setScene(sceneId, 1);
            actionFrame = 0;
            logoImage = null;
            backImage = null;
            System.gc();
        }
    }

    /**
     * 标题图片加载
     */
    void loadTitleImages(boolean load) {
        // With false, every entry is cleared and the array dropped; with true, both images are
        // created only if the array is still null.
        if (!load) {
            for (int i = 0; i < titleImages.length; i++) {
                titleImages[i] = null;
            }
            titleImages = null;
            System.gc();
            return;
        }
        try {
            if (titleImages == null) {
                titleImages = new Image[2];
                titleImages[0] = Image.createImage("/img/title.png");
                titleImages[1] = Image.createImage("/img/menu.png");
            }
        } catch (Exception ex) {
            System.out.println("create title img fail");
        }
    }

    public void drawTitle(Graphics graphics) {
        loadTitleImages(true);
        // The second call offsets titleIndex by one, so selection 0 draws entry 1 of the menu
        // image group.
        drawRegionSprite(graphics, 0, 0, 0);
        drawRegionSprite(graphics, 1, 1 + titleIndex, 0);
    }

    /**
     * 游戏故事
     */
    public void drawHelp(Graphics graphics) {
        fillRect(graphics, 0, 0, screenWidth, screenHeight, 0);
        int fontHeight = boldFont.getHeight();
        for (int i = 0; i < introLines.length; i++) {
            drawString(graphics, introLines[i], 0, (i - charsShown) * fontHeight, 0x261AFF);
        }
    }

    /**
     * 所有地图图片加载
     */
    void loadMapImages(boolean load) {
        if (!load) {
            for (int i = 0; i < mapImages.length; i++) {
                mapImages[i] = null;
            }
            mapImages = null;
            System.gc();
            return;
        }
        try {
            if (mapImages == null) {
                mapImages = new Image[2];
                mapImages[0] = Image.createImage("/img/map.png");
                mapImages[1] = Image.createImage("/img/mfont0.png");
            }
        } catch (Exception ex) {
            System.out.println("create map img fail");
        }
    }

    public void drawMap(Graphics graphics) {
        loadMapImages(true);
        drawRegionSprite(graphics, 0, 0, 0);
        if (popupShown)
            return;
        drawRegionSprite(graphics, 1, 1, 0);
        drawRegionSprite(graphics, 1, 2, 0);
        drawRegionSprite(graphics, 1, 3, 0);
        drawRegionSprite(graphics, 1, 4, 0);
        drawRegionSprite(graphics, 1, 5, 0);

        // With mapIndex 0, row 1 gives a 29 by 13 rectangle at (88, 100).
        drawRect(graphics, mapLayout[mapIndex + 1][0], mapLayout[mapIndex + 1][1], mapLayout[mapIndex + 1][4],
                mapLayout[mapIndex + 1][5], 0x8c0000);
    }

    /**
     * 首页图片加载
     */
    void loadHomeImages(boolean load) {
        if (!load) {
            for (int i = 0; i < homeImages.length; i++) {
                homeImages[i] = null;
            }
            homeImages = null;
            System.gc();
            return;
        }
        try {
            if (homeImages == null) {
                homeImages = new Image[2];
                homeImages[0] = Image.createImage("/img/tframe.png");
                homeImages[1] = Image.createImage("/img/home.png");
            }
        } catch (Exception ex) {
            System.out.println("create home img fail");
        }
    }

    /**
     * 首页及状态页绘制
     */
    public void drawHome(Graphics graphics) {
        // A status page, when one is selected, replaces the whole home screen.
        if (statusTab == -1) {
            loadHomeImages(true);
            drawRegionSprite(graphics, 1, 1, 0);
            drawRegionSprite(graphics, 0, 0, 0);
            drawDate(graphics);
            // Events only start once the transition is finished, no line is queued and no modal
            // dialog is open; the first matching branch below wins each frame.
            if (sceneReady && dialogState == -1 && !popupShown) {
                // The first pass queues the dialog and moves to 10; because dialogState then
                // blocks this block, the reward runs only after the dialog ends.
                if (diaochanRoute == 20) {
                    diaochanRoute = 10;
                    scriptLines = new String[] { playerName + "：哎，真倒霉，哎哟好痛！",
                            "貂婵：你没事吧？对不起哦。", playerName + "：哇！貂婵姑娘，你一直都在这照看我吗？",
                            "貂婵：恩，你好点了吗？真没练过就不要答应嘛，害人家担心。",
                            playerName + "：你的蛮力叔叔这么兴奋换谁上都一样嘛！", "貂婵：你在自言自语说些什么呀？",
                            playerName + "：没关系的！为小姐胸口碎大石算什么，就是上刀山下油锅也不皱眉头。",
                            "貂婵：(脸红)你说什么呀这么吓人。一醒过来就这么精神。好啦，我也要回去了，对不起哦！",
                            playerName + "：再见，姑娘路上小心。",
                            playerName + "：呼，人过留香，貂婵小姐真可爱。" };
                    // Holds one speaker code per line, plus a trailing -1 that ends the list.
                    scriptRoles = new int[] { 4, 0, 4, 0, 4, 0, 4, 0, 4, 4, -1 };
                    setDialogLines(scriptLines, scriptRoles);
                    // The fields are cleared right after the hand-off, so later events cannot
                    // reuse these arrays.
                    scriptLines = null;
                    scriptRoles = null;
                    System.gc();
                } else if (diaochanRoute == 10) {
                    diaochanRoute = 0;
                    handleAction(3, 0, eventData[110]);
                    showDialog("貂蝉对你的好感大幅上升了！", -1, -1, null, null, null);
                } else if (xiaoqiaoRoute == 40) {
                    xiaoqiaoRoute = 30;
                    scriptLines = new String[] { playerName + "：呼，还是被窝里最舒服，哇！", "小乔：不要叫！",
                            playerName + "：你怎么来了？(脸红)你不要钻进来呀，男女授受不亲。呼，好软！", "小乔：再乱叫我就亲你喽。",
                            playerName + "：(脸红)……", playerName + "：你失手了吗？", "小乔：恩，虽然帮主呵护我如亲生女儿，但自从我开始寻访身世后就会让人坏我好事。",
                            playerName + "：一个女儿家做这个好危险的，我很担心你。", "小乔：我除了会偷，别的什么都不会呀……",
                            playerName + "：我养你！", "小乔：（脸红）呀！讨厌，不跟你说了，我走了。", playerName + "：真是舍不得！" };
                    // Holds twelve lines and thirteen codes, again ending with -1.
                    scriptRoles = new int[] { 4, 3, 4, 3, 4, 4, 3, 4, 3, 4, 3, 4, -1 };
                    setDialogLines(scriptLines, scriptRoles);
                    scriptLines = null;
                    scriptRoles = null;
                    System.gc();
                } else if (xiaoqiaoRoute == 30) {
                    xiaoqiaoRoute = 0;
                    handleAction(3, 3, eventData[109]);
                    showDialog("小乔对你的好感大幅上升了！", -1, -1, null, null, null);
                } else if (actionRunning) {
                    try {
                        if (birdImage == null) {
                            birdImage = Image.createImage("/img/bird.png");
                        }
                    } catch (Exception ex) {

                    }
                    // Picks one of three bird frames: steps 0 to 2 use the sprite at x 0, steps 3
                    // to 5 the one at x 22, and 6 to 9 the one at x 45.
                    int birdFrame = actionFrame % 10;// 帧频率
                    fillRect(graphics, 2, 38, 124, 65, 0xFFE3BD);
                    drawRect(graphics, 2, 38, 124, 65, 0x4A0101);
                    if (birdFrame >= 0 && birdFrame <= 2) {
                        // The bird starts at x 108 and moves 2 px left per frame.
                        drawSprite(graphics, birdImage, 108 - actionFrame * 2, 64, 0, 0, 21, 20, 0);
                    } else if (birdFrame >= 3 && birdFrame <= 5) {
                        drawSprite(graphics, birdImage, 108 - actionFrame * 2, 64, 22, 0, 22, 20, 0);
                    } else {
                        drawSprite(graphics, birdImage, 108 - actionFrame * 2, 64, 45, 0, 21, 20, 0);
                    }
                    actionFrame++;
                    // At the end of the rest, state and the bird image are released before the two
                    // handleAction calls; a result of 1 or 2 from the second call skips the
                    // recovery message.
                    if (actionFrame > eventData[70]) {
                        actionFrame = 0;
                        actionRunning = false;
                        birdImage = null;
                        System.gc();
                        handleAction(2, 4, 100);
                        int timeResult = handleAction(0, eventData[3], 0);
                        if (timeResult == 1 || timeResult == 2) {
                            return;
                        }
                        showDialog("体力已恢复！", -1, -1, null, null, null);
                    }
                    // Runs once, at the midpoint of the rest and only when popup row 0 was chosen:
                    // it either arms the xiaoqiaoRoute event or shows a random rest line.
                    if (actionFrame == eventData[70] / 2 && menuIndex == 0) {
                        if (((gameMonth == characterData[3][8] && gameDay >= characterData[3][10])
                                || (gameMonth == characterData[3][9] && gameDay <= characterData[3][11]) || gameMonth == 11)
                                && xiaoqiaoRoute == 50) {
                            xiaoqiaoRoute = 40;
                        } else {
                            // This block runs in scene 3, so sceneId - 3 selects row 0 of
                            // idleLines.
                            setDialogLines(new String[] { idleLines[sceneId - 3][randomInt(0, idleLines[sceneId - 3].length)] },
                                    new int[] { 4, -1 });
                        }
                    }
                } else if (menuIndex != -1) {
                    String[] menuList = new String[] { "休息", "状态", "没事" };
                    fillRect(graphics, 90, 63, 35, 50, 0x490100);
                    drawRect(graphics, 90, 63, 35, 50, 0xBF7E0F);
                    for (int i = 0; i < menuList.length; i++) {
                        drawString(graphics, menuList[i], 92, 65 + i * 16, 0xFEDF00);
                    }
                    // 指示光标闪烁
                    switch (animFrame % 5) {
                    case 0:
                    case 1:
                    case 2:
                        // The outline at 64 + menuIndex * 16 sits one pixel above each text row at
                        // 65 + i * 16.
                        drawRect(graphics, 91, 64 + menuIndex * 16, 34, 16, 0xEFCF3F);
                    }
                }
            }
        } else {
            try {
                if (heartImage == null) {
                    heartImage = Image.createImage("/img/heart.png");
                }
            } catch (Exception ex) {

            }
            // The status pages share this background and border.
            fillRect(graphics, 0, 0, screenWidth, screenHeight, 0xE8B979);
            drawRect(graphics, 0, 0, screenWidth, screenHeight - 1, 0xBF7F0F);
            switch (statusTab) {
            case 0: // 主角属性
                drawString(graphics, "主角属性", 32, 2, 0);
                drawString(graphics, "武力：" + stats[0], 6, 20, 0x4A0101);
                drawString(graphics, "曲艺：" + stats[2], 6, 38, 0x4A0101);
                drawString(graphics, "书画：" + stats[1], 6, 56, 0x4A0101);
                drawString(graphics, "体力：" + stats[4], 6, 74, 0x4A0101);
                drawString(graphics, "金钱：" + stats[3], 6, 92, 0x4A0101);
                drawString(graphics, " →", 42, screenHeight - 10, 0);
                break;
            case 1: // 好感度
                for (int i = 0; i < scores.length; i++) {
                    drawString(graphics, characterNames[i], 2, i * 26, 0);
                    for (int j = 0; j < 8; j++) {
                        drawSprite(graphics, heartImage, j * 12, 18 + i * 26, 11, 0, 11, 10, 0);
                    }
                    // Integer division, so a score of 130 fills three hearts over the eight empty
                    // ones.
                    int filledHearts = scores[i] / 40;
                    for (int j = 0; j < filledHearts; j++) {
                        drawSprite(graphics, heartImage, j * 12, 18 + i * 26, 0, 0, 11, 10, 0);
                    }
                }
                drawString(graphics, "← →", 42, screenHeight - 10, 0);
                break;
            case 2: // 物品
                drawString(graphics, "物品", 48, 2, 0);
                drawString(graphics, "← ", 42, screenHeight - 10, 0);
                if (itemCount <= 0) {
                    drawString(graphics, "包裹中无物品", 18, 25, 0);
                    break;
                }
                // The box is sized from the pixel width of one fixed four-character name.
                int nameWidth = boldFont.stringWidth("太平要术");
                fillRect(graphics, 15, 20, nameWidth + 6, 94, 0x4D0000);
                drawRect(graphics, 15, 20, nameWidth + 5, 94, 0xBF7F0F);
                // The up arrow turns white once listIndex reaches 0; the down arrow stays black
                // while more than five items lie below the offset.
                drawString(graphics, "↑", 20 + nameWidth + 10, 50, listIndex <= 0 ? 0xffffff : 0);
                drawString(graphics, "↓", 20 + nameWidth + 10, 80, (itemCount > 5 && itemCount - listIndex > 5) ? 0 : 0xffffff);
                // Rows outside the box are clipped; each step of listIndex shifts the list up 18 px.
                graphics.setClip(16, 22, 100, 94);
                for (int i = 0; i < itemCount; i++) {
                    // Empty slots are skipped but keep their row position, leaving a gap.
                    if (itemIds[i] == -1)
                        continue;
                    drawString(graphics, treasureNames[itemIds[i]], 17, 22 + i * 18 - listIndex * 18, 0xFFC106);
                }
                break;
            }
        }
    }

	/*
	 * Runs one scene on a Canvas. paintMartialHall is called on each repaint and works as a step-wise state
	 * machine: every call checks several stage fields in a fixed priority order, does one step,
	 * updates a stage value and returns. A step may queue dialogue, draw one frame of a bird
	 * animation, apply stat changes or draw a three-entry menu. The shared fields diaochanRoute,
	 * storyStage, injured, fightStage, actionRunning, actionFrame and menuIndex carry progress between
	 * calls, so one sequence spans many repaints. loadForceImages and loadAcqImages lazily load or
	 * release image pairs, and image and array references are dropped and System.gc() requested after
	 * each sequence.
	 */
    /**
     * With true, loads the frame and force images only when the array is still null, so repeated
     * calls from paintMartialHall cost nothing after the first. With false, it drops every entry and
     * the array itself. If a load throws, the failure is printed and the array stays non-null, so
     * a missing entry is not retried.
     */
    void loadForceImages(final boolean load) {

        if (!load) {
            for (int i = 0; i < forceImages.length; ++i) {
                forceImages[i] = null;
            }

            forceImages = null;

            System.gc();

            return;
        }

        try {
            if (forceImages == null) {
                forceImages = new Image[2];

                forceImages[0] = Image.createImage("/img/tframe.png");
                forceImages[1] = Image.createImage("/img/force.png");
            }
        } catch (Exception e) {
            System.out.println("create force img fail");
        }

    }

    /**
     * The background layers and drawDate are drawn before any state check, so they appear even on
     * calls that return early or skip the scene logic.
     */
    public void paintMartialHall(final Graphics g) {

        loadForceImages(true);

        drawRegionSprite(g, 1, 1, 0);

        drawRegionSprite(g, 0, 0, 0);

        drawDate(g);


        if (sceneReady && dialogState == -1 && !popupShown) {
            // Checked first, so this dialogue takes priority over every other stage on the same
            // call.
            if (diaochanRoute == 70) {
                diaochanRoute = 50;

                scriptLines = new String[]{
                    "\u8c82\u8749\uff1a\u5446\u5b50\uff01\u4f60\u6765\u8fd9\u627e\u6211\u505a\u4ec0\u4e48\uff1f",
                    playerName + "\uff1a\u6211,\u90a3\u4e2a...\u6211...\u4f60...\u5973\u513f\u5bb6...",
                    "\u8c82\u8749\uff1a\u7b28\u7b28\u518d\u4e0d\u5431\u58f0\u5c0f\u5fc3\u6211\u8d76\u4f60\u51fa\u53bb\u3002",
                    playerName + "\uff1a\u4f60...\u5973\u513f\u5bb6\u600e\u4e48\u80fd\u8868\u6f14\u80f8\u53e3\u788e\u5927\u77f3\u5462\uff0c\u5bf9\u90a3...\u90a3\u5904\u591a\u4e0d\u597d\u3002",
                    "\u8c82\u8749\uff1a\u5475\uff0c\u8fd9\u5446\u5b50\u4e0d\u77e5\u9053\u54ea\u91cc\u542c\u8bf4\u6765\u7684\uff0c\u8f9c\u4e14\u800d\u800d\u4ed6\u3002",
                    "\u8c82\u8749\uff1a\u662f\u53c8\u600e\u4e48\u6837\uff1f",
                    playerName + "\uff1a\u554a\uff01\u8c82\u5a75\u5c0f\u59d0\u5343\u4e07\u4e0d\u53ef\u53bb\uff0c\u9042\u4e86\u767b\u5f92\u5b50\u4eec\u7684\u5fc3\u610f\u3002\u6211\u613f\u4ee3\u5c0f\u59d0\u767b\u53f0\u8868\u6f14\uff01",
                    "\u8c82\u8749\uff1a\u597d\u54c7\uff0c\u5c31\u8fd9\u4e48\u8bf4\u5b9a\u4e86\u3002\u5475\u5475\u3002",
                    playerName + "\uff1a\u600e\u4e48\u611f\u89c9\u602a\u602a\u7684......",};

                // One more speaker code than there are lines; the trailing -1 follows the last
                // line, as in every other speaker array here.
                scriptRoles = new int[]{0, 4, 0, 4, 0, 0, 4, 0, 4, -1};
                setDialogLines(scriptLines, scriptRoles);
                scriptLines = null;
                scriptRoles = null;

                System.gc();
                return;
            }

            // Queues the opening lines, moves to stage 50 and sets actionRunning; the storyStage ==
            // 50 branch is tested before actionRunning, so the next calls run this sequence's
            // animation, not the training one.
            if (storyStage == 70) {

                storyStage = 50;

                scriptLines = new String[]{
                    playerName + "\uff1a\u771f\u662f\u53ef\u6076\uff0c\u8c82\u8749\u5c0f\u59d0\u653e\u5fc3\uff0c\u4e3a\u4e86\u4f60\u6211\u4e00\u5b9a\u6253\u9000\u4ed6\u3002",
                    "\u5f3a\u76d7\uff1a\u54c8\u54c8,\u771f\u662f\u4e0d\u582a\u4e00\u51fb\uff0c\u6ca1\u4eba\u4e0a\u4e86\u5417\uff1f\u8fd8\u662f\u628a\u6b66\u9986\u8ba9\u7ed9\u6211\u5427\uff01",
                    playerName + "\uff1a\u54fc\uff0c\u770b\u62f3\uff01"
                };

                scriptRoles = new int[]{4, 9, 4, -1};
                setDialogLines(scriptLines, scriptRoles);
                scriptLines = null;
                scriptRoles = null;


                actionRunning = true;

                System.gc();

                return;
            }
            // Draws one frame per call on a panel 124 wide at (2, 38), then advances actionFrame.
            if (storyStage == 50) {

                try {
                    if (birdImage == null) {
                        birdImage = Image.createImage("/img/bird.png");
                    }
                } catch (Exception e) {
                }
                // three-frame bird animation moving left across the panel
                int birdFrame = actionFrame % 10;
                fillRect(g, 2, 38, 124, 65, 0xffe3bd);
                drawRect(g, 2, 38, 124, 65, 0x4a0101);



                // actionFrame % 10 picks the frame: 0-2 takes source x 0, 3-5 source x 22, 6-9
                // source x 45. For example, at actionFrame 7 the third frame is drawn at x = 108 -
                // 14 = 94.
                if (birdFrame >= 0 && birdFrame <= 2) {
                    drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 0, 0, 21, 20, 0);
                } else if (birdFrame >= 3 && birdFrame <= 5) {
                    drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 45, 0, 21, 20, 0);
                }
                actionFrame++;
                // Ends after eventData[70] / 2 frames by integer division, for example 15 frames
                // when eventData[70] is 30 or 31.
                if (actionFrame >= eventData[70] / 2) {
                    // A result of 1 from handleAction(0x09, 0, 20) leads to stage 40 and its
                    // lines; any other result leads to stage 41.
                    if (handleAction(0x09, 0, 20) == 1) {
                        storyStage = 40;
                        scriptLines = new String[]{
                            "\u5f3a\u76d7\uff1a\u545c\u54c7\uff01\u597d\u5389\u5bb3\uff0c\u5c11\u4fa0\u968f\u6211\u4e0a\u5c71\u5f53\u5927\u738b\u5427\u3002",
                            playerName + "\uff1a\u4e0d\u53bb\uff01\u5c71\u4e0a\u53c8\u6ca1\u6709\u8c82\u8749\u5c0f\u59d0\uff0c\u6211\u4f1a\u5f97\u76f8\u601d\u75c5\u7684\u3002",
                            "\u8c82\u8749\uff1a\u5440\uff01(\u8138\u7ea2)\u4f60\u4e5f\u662f\u574f\u86cb\u4e0d\u7406\u4f60\u4e86\u3002"
                        };
                        scriptRoles = new int[]{9, 4, 0, -1};
                        setDialogLines(scriptLines, scriptRoles);
                    } else {
                        storyStage = 41;
                        scriptLines = new String[]{
                            "\u8c82\u8749\uff1a\u4f60\u6ca1\u4e8b\u5427\uff1f",
                            playerName + "\uff1a\u5bf9\u4e0d\u8d77\uff0c\u6211\u6ca1\u6253\u8d62\u3002",
                            "\u8c82\u8749\uff1a\u6ca1\u6709\uff0c\u6211\u4e00\u6837\u5f88\u611f\u6fc0\u7684\uff01\u8c22\u8c22\u5566\u4f60\uff01",};
                        scriptRoles = new int[]{0, 4, 0, -1};
                        setDialogLines(scriptLines, scriptRoles);
                    }

                    scriptLines = null;
                    scriptRoles = null;

                    // Resetting the counter and actionRunning here keeps the finished animation from
                    // being picked up by the actionRunning branch further down.
                    actionFrame = 0;

                    birdImage = null;
                    bgImage = null;
                    actionRunning = false;

                    System.gc();
                }

                return;
            }

            // Applies the stage's outcome and shows its message; stage 41 also passes -stats[4].
            // storyStage is left as is.
            if (storyStage == 40 || storyStage == 41) {
                if (storyStage == 40) {
                    handleAction(0x03, 0, eventData[85]);
                    showDialog("\u8c82\u8749\u5bf9\u4f60\u7684\u597d\u611f\u660e\u663e\u4e0a\u5347\u4e86\uff01", -1, -1, null, null, null);
                } else if (storyStage == 41) {
                    handleAction(0x03, 0, eventData[86]);
                    handleAction(0x02, 4, -stats[4]);
                    showDialog("\u53d7\u4f24\uff0c\u56de\u53bb\u4f11\u606f\uff01\u8c82\u8749\u5bf9\u4f60\u7684\u597d\u611f\u4e0a\u5347\u4e86\uff01", -1, -1, null, null, null);
                }
                return;
            }

            // Tested before the fight stages and before actionRunning, so it is handled on the very
            // next call after the midpoint event sets it.
            if (injured) {
                handleAction(0x02, 4, -stats[4]);
                showDialog("\u8a00\u4f20\u8eab\u6559\uff0c\u610f\u5916\u53d7\u4f24\u3002\u6d88\u8017\u5b8c\u4e86\u4f53\u529b\uff01", -1, -1, null, null, null);
                injured = false;

                return;
            }


            // Entered after the menuIndex 1 midpoint event sets fightStage to 100; it
            // queues the opening lines and sets actionRunning like the attack sequence.
            if (fightStage == 100) {

                scriptLines = new String[]{
                    "\u5f3a\u76d7\uff1a\u8fd9\u91cc\u6709\u4e3b\u4e8b\u7684\u6ca1\u6709\uff1f",
                    playerName + "\uff1a\u6211\u5c31\u662f\u554a\uff01",
                    "\u5f3a\u76d7\uff1a\u597d,\u770b\u5200\uff01",
                    playerName + "\uff1a\u54c7\uff01"
                };
                scriptRoles = new int[]{9, 4, 9, 4, -1};
                setDialogLines(scriptLines, scriptRoles);

                fightStage = 50;

                scriptLines = null;
                scriptRoles = null;

                actionRunning = true;

                System.gc();

                return;
            }

            // Same bird animation as the attack sequence, but it only moves to stage 10 when done;
            // the outcome is decided on a later call.
            if (fightStage == 50) {

                try {
                    if (birdImage == null) {
                        birdImage = Image.createImage("/img/bird.png");
                    }
                } catch (Exception e) {
                }
                int birdFrame = actionFrame % 10;
                fillRect(g, 2, 38, 124, 65, 0xffe3bd);
                drawRect(g, 2, 38, 124, 65, 0x4a0101);



                if (birdFrame >= 0 && birdFrame <= 2) {
                    drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 0, 0, 21, 20, 0);
                } else if (birdFrame >= 3 && birdFrame <= 5) {
                    drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 45, 0, 21, 20, 0);
                }
                actionFrame++;
                if (actionFrame >= eventData[70] / 2) {
                    fightStage = 10;

                    actionFrame = 0;

                    birdImage = null;
                    bgImage = null;
                    actionRunning = false;

                    System.gc();
                }

                return;
            }

            // A result of 1 from handleAction(0x09, 0, 20) leads to stage 1 and its lines;
            // anything else leads to stage 0.
            if (fightStage == 10) {
                if (handleAction(0x09, 0, 20) == 1) {
                    scriptLines = new String[]{
                        "\u5f3a\u76d7\uff1a\u597d\u5389\u5bb3\uff0c\u8e22\u9986\u96be\u5ea6\u592a\u9ad8\uff0c\u4e0d\u503c\u5f97\u6211\u5356\u547d\uff0c\u6211\u95ea\uff01",
                        playerName + "\uff1a\u563f\u563f\uff01",
                        "\u6b66\u5e08\uff1a\u6069\uff0c\u771f\u4e0d\u9519\uff0c\u6211\u90fd\u770b\u5230\u4e86\u3002\u8fd9\u662f\u7ed9\u4f60\u6559\u5e2d\u8d39\u3002"
                    };
                    scriptRoles = new int[]{9, 4, 6, -1};
                    setDialogLines(scriptLines, scriptRoles);

                    scriptLines = null;
                    scriptRoles = null;

                    fightStage = 1;

                    System.gc();

                } else {
                    scriptLines = new String[]{
                        "\u5f3a\u76d7\uff1a\u54c8\u54c8\uff0c\u4ec0\u4e48\u6b66\u9986\uff0c\u8981\u5b66\u6b66\u5f97\u6ce8\u91cd\u5b9e\u6218\uff0c\u90fd\u6765\u505a\u5f3a\u76d7\u5427\uff01",
                        playerName + "\uff1a\u4f3c\u4e4e\u2026",
                        "\u6b66\u5e08\uff1a\u54ea\u91cc\u6765\u7684\u72c2\u5f92\uff01\u770b\u62db\uff01",
                        "\u5f3a\u76d7\uff1a\u54c7\uff0c\u88ab\u5077\u88ad\u4e86\uff0c\u6211\u95ea\uff01",
                        "\u6b66\u5e08\uff1a\u5509\uff01\u8dd1\u5f00\u4e00\u4e0b\u90fd\u4e0d\u884c\uff01"
                    };
                    scriptRoles = new int[]{9, 4, 6, 9, 6, -1};
                    setDialogLines(scriptLines, scriptRoles);

                    scriptLines = null;
                    scriptRoles = null;

                    fightStage = 0;

                    System.gc();

                }

                return;
            }

            // Stage 0 passes -stats[4]; stage 1 applies eventData[15] to stat 3 and eventData[16]
            // to stat 0 and shows both amounts. Both then set -1, so the fight branches stop
            // matching.
            if (fightStage == 0 || fightStage == 1) {

                if (fightStage == 0) {
                    handleAction(0x02, 4, -stats[4]);
                    showDialog("\u6253\u6597\u5931\u8d25\uff0c\u6d88\u8017\u5b8c\u4e86\u4f53\u529b\uff01", -1, -1, null, null, null);
                } else if (fightStage == 1) {
                    handleAction(0x02, 3, eventData[15]);
                    handleAction(0x02, 0, eventData[16]);
                    showDialog(
                            new StringBuffer().append("\u5f97\u5230\u94f6\u5b50").append(eventData[15]).append("\u4e24,\u6b66\u529b+").append(eventData[16]).append("\u3002").toString(),
                            -1,
                            -1,
                            null,
                            null,
                            null);
                }

                fightStage = -1;

                return;
            }

            // Training animation chosen from the menu; it runs the full eventData[70] length and
            // ends once actionFrame exceeds it, so eventData[70] + 1 frames are drawn.
            if (actionRunning) {

                try {
                    if (birdImage == null) {
                        birdImage = Image.createImage("/img/bird.png");
                    }
                } catch (Exception e) {
                }
                int birdFrame = actionFrame % 10;
                fillRect(g, 2, 38, 124, 65, 0xffe3bd);
                drawRect(g, 2, 38, 124, 65, 0x4a0101);



                if (birdFrame >= 0 && birdFrame <= 2) {
                    drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 0, 0, 21, 20, 0);
                } else if (birdFrame >= 3 && birdFrame <= 5) {
                    drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 45, 0, 21, 20, 0);
                }
                actionFrame++;
                if (actionFrame > eventData[70]) {
                    actionFrame = 0;
                    actionRunning = false;
                    birdImage = null;
                    bgImage = null;
                    System.gc();

                    int martialGain = 0;
                    int silverGain = 0;
                    // Both keep the applied amounts for the summary dialog. In case 1 the silver is
                    // half the result of handleAction(0x04, 0, 30), for example 25 gives 12 by
                    // integer division.
                    switch (menuIndex) {
                        case 0:
                            handleAction(0x02, 4, eventData[5]);
                            handleAction(0x02, 3, eventData[6]);

                            martialGain = randomInt(eventData[7], eventData[8]);

                            handleAction(0x02, 0, martialGain);
                            break;
                        case 1:
                            handleAction(0x02, 4, eventData[9]);

                            silverGain = handleAction(0x04, 0, 30) / 2;
                            handleAction(0x02, 3, silverGain);

                            martialGain = randomInt(eventData[10], eventData[11]);

                            handleAction(0x02, 0, martialGain);
                            break;
                    }

                    // A result of 1 or 2 from handleAction(0x00, eventData[4], 0) returns before
                    // the summary dialog is shown.
                    int timeResult = handleAction(0x00, eventData[4], 0);

                    if (timeResult == 1 || timeResult == 2) {
                        return;
                    }

                    switch (menuIndex) {
                        case 0:

                            showDialog("\u6b66\u529b+" + martialGain + ",\u94f6\u5b50" + eventData[6] + "\u4e24,\u4f53\u529b" + eventData[5] + ".", -1, -1, null, null, null);
                            break;
                        case 1:

                            showDialog("\u6b66\u529b+" + martialGain + ",\u94f6\u5b50+" + silverGain + "\u4e24,\u4f53\u529b" + eventData[9] + ".", -1, -1, null, null, null);
                            break;
                    }
                }

                // Checked after the increment, so this fires when the counter first equals
                // eventData[70] / 2, midway through the animation. Choice 0 queues one random line
                // from the list for this scene, with speaker code 4.
                if (actionFrame == eventData[70] / 2 && menuIndex == 0) {
                    setDialogLines(new String[]{idleLines[sceneId - 3][randomInt(0, idleLines[sceneId - 3].length)]}, new int[]{4, -1});
                } else if (actionFrame == eventData[70] / 2 && menuIndex == 1) {

                    // When handleAction(0x01, eventData[13], 0) returns 1, a second check with 50
                    // chooses between the injured penalty and the fight sequence. The animation is
                    // then cut off by resetting its state, and because injured and fightStage are
                    // tested before actionRunning, the next call goes straight into that branch.
                    if (handleAction(0x01, eventData[13], 0) == 1) {
                        if (handleAction(0x01, 50, 0) == 1) {
                            injured = true;
                        } else {
                            fightStage = 100;
                        }

                        actionFrame = 0;
                        actionRunning = false;
                        birdImage = null;
                        bgImage = null;

                        System.gc();
                    } else {
                        setDialogLines(new String[]{
                                    playerName + "\uff1a\u6069,\u4e0d\u9519!\u8fd9\u62db\u9ed1\u864e\u638f\u5fc3\u8981\u72e0\uff0c\u8981\u51c6\uff0c\u8981\u5feb\u2026\u2026",
                                    "\u6b66\u5e08\uff1a\u96be\u5f97\u4f60\u6709\u8fd9\u4efd\u5fc3\u5e2e\u6211\u6253\u70b9,\u6211\u5148\u56de\u53bb\u505a\u5bb6\u52a1\u4e86\u2026\u2026"
                                },
                                new int[]{4, 6, -1});

                    }
                }

                return;
            }

            // Draws the three-entry menu panel at x 90, one entry every 16 pixels starting at y
            // 65; nothing here changes menuIndex.
            if (menuIndex != -1) {

                final String[] menuItems = {
                    "\u5b66\u6b66", "\u6559\u5e2d", "\u6ca1\u4e8b"
                };

                fillRect(g, 90, 63, 35, 50, 0x490100);
                drawRect(g, 90, 63, 35, 50, 0xbf7e0f);
                for (int i = 0; i < menuItems.length; ++i) {
                    drawString(g, menuItems[i], 92, 65 + i * 16, 0xfedf00);
                }

                // blinking cursor on the selected entry
                switch (animFrame % 5) {
                    case 0:
                    case 1:
                    case 2:
                        drawRect(g, 91, 64 + menuIndex * 16, 34, 16, 0xefcf3f);
                        break;
                    case 3:
                    case 4:
                        break;
                }

            }


        }
    }

    /**
     * Same load and release pattern as loadForceImages, with its own array, so both arrays load
     * their own frame image. A failed load prints a message and leaves the array non-null, so it
     * is not retried.
     */
    void loadAcqImages(final boolean load) {

        if (!load) {
            for (int i = 0; i < acqImages.length; ++i) {
                acqImages[i] = null;
            }

            acqImages = null;

            System.gc();

            return;
        }

        try {

            if (acqImages == null) {
                acqImages = new Image[2];

                acqImages[0] = Image.createImage("/img/tframe.png");
                acqImages[1] = Image.createImage("/img/acq.png");
            }
        } catch (Exception e) {
            System.out.println("create acq img fail");
        }
    }

	/*
	 * Draws one location screen on each paint pass and moves a set of small state machines forward,
	 * all kept in int fields. The chains are daqiaoRoute (100→90→80/81→0), storyStage (74→60→30/31),
	 * lostItemQuest (100→200) and duelStage (100→90→50→0/1→-1), plus actionRunning for the ordinary
	 * practice animation. The background and date are always drawn, but the logic runs only when sceneReady
	 * is set, no event is pending and the popup is not shown. Each pass tests the states in a fixed
	 * priority order, runs one step and returns, so dialogue queued by setDialogLines or showDialog
	 * appears before the next step. birdImage and bgImage are loaded when first needed and set to null
	 * after each animation.
	 */
	// Draws the Daqiao scene and advances its dialogue, mini-game and menu states
	public void paintMusicHall(Graphics g) {
		loadAcqImages(true);
		drawRegionSprite(g, 1, 1, 0);
		drawRegionSprite(g, 0, 0, 0);
		drawDate(g);

		if(!(sceneReady && dialogState == -1 && !popupShown)) return;
		if (daqiaoRoute == 100) {
			daqiaoRoute = 90;
			// The state moves to 90 before the dialogue is queued, so the first pass after the
			// dialogue goes straight into the animation.
			scriptLines = new String[] { playerName + "：不知道大乔姑娘会不会在里谱曲，能见到她就好了。", playerName + "：咦，好像有些动静！",
					"琴魔：识相的就把笑傲三国曲谱拿出来！", "大乔：你们十年前害我乔家四分五裂，要想拿曲谱就看你有何本领！",
					"琴魔：我六指琴魔的称号也不白叫的！看招！", playerName + "：大乔小姐有难，看我奏琴助阵！" };
			// The speaker array is one entry longer than the line array and ends with -1; every
			// setDialogLines call in this method keeps that shape.
			scriptRoles = new int[] { 4, 4, 8, 2, 8, 4, -1 };
			setDialogLines(scriptLines, scriptRoles);
			scriptLines = null;
			scriptRoles = null;
			actionRunning = true;
			return;
		}
		if (daqiaoRoute == 90) {
			try {
				if (birdImage == null) {
					birdImage = Image.createImage("/img/bird.png");
				}
			} catch (Exception e) {
			}
			// actionFrame % 10 picks the sprite cell: 0–2 use the cell at x 0, 3–5 the cell at x
			// 22, and 6–9 the cell at x 45. The sprite moves left 2 px per frame, so at
			// actionFrame 20 it is drawn at x 68.
			int birdFrame = actionFrame % 10;
			fillRect(g, 2, 38, 124, 65, 0xFFE3BD);
			drawRect(g, 2, 38, 124, 65, 0x4A0101);
			if (birdFrame >= 0 && birdFrame <= 2) {
				drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 0, 0, 21, 20, 0);
			} else if (birdFrame >= 3 && birdFrame <= 5) {
				drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 22, 0, 22, 20, 0);
			} else {
				drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 45, 0, 21, 20, 0);
			}
			actionFrame++;
			// These event animations last half as long as the plain practice animation. For
			// example, if eventData[70] were 40, this test would first pass when actionFrame
			// reaches 21.
			if (actionFrame > eventData[70] / 2) {
				if (stats[2] >= characterData[2][8]) {
					daqiaoRoute = 80;
					scriptLines = new String[] { "琴魔：妈呀！我受伤了！撤！", "大乔：谢谢" + playerName + "相助！",
							playerName + "：不客气，那人为什么要强抢你东西呢？", "大乔：我家世代精于歌舞，未想招来黄巾会的窥探。他们为便于结交迷惑高官于十年前在乔家引发家变，趁机夺取各种曲艺舞谱。我的一个妹妹也在那时失散了……唉",
							playerName + "：不要难过了，天网恢恢日后自会还你公道。", "大乔：" + playerName + "如此优秀日后侠名必广传长安。", playerName + "：我不为侠名，我学琴也都只为了你～",
							"大乔：(脸红)呀！怎么突然说出这疯话来，不理你了……" };
					scriptRoles = new int[] { 8, 2, 4, 2, 4, 2, 4, 2, -1 };
					setDialogLines(scriptLines, scriptRoles);
				} else {
					daqiaoRoute = 81;
					scriptLines = new String[] { "大乔：呀！琴音乱心", "琴魔：好机会！", "大乔：唉哟。", playerName + "：啊！不好了，坏事了。快来人抓贼呀！",
							playerName + "：想逃？吼！看我的声带绝杀魔音！", playerName + "：哎哟！谁打我！", "大乔：你！你气死我啦！呜呜呜… ", playerName + "：大乔姑娘不要生气啦，我也是想帮忙嘛。",
							"大乔：你坏，我不要见你！你走！", playerName + "：好的，好…哇，这是三楼，大乔小姐不要推我！" };
					scriptRoles = new int[] { 2, 8, 2, 4, 4, 4, 2, 4, 2, 4, -1 };
					setDialogLines(scriptLines, scriptRoles);
				}
				// Resetting the counter and dropping both images leaves the next animation
				// starting at frame 0 with images loaded fresh.
				actionFrame = 0;
				birdImage = null;
				bgImage = null;
				actionRunning = false;
				System.gc();
			}
			return;
		}
		// The reward step is reached only after the result dialogue has run. Setting daqiaoRoute to
		// 0 ends the chain, so no daqiaoRoute branch fires again.
		if (daqiaoRoute == 80 || daqiaoRoute == 81) {
			if (daqiaoRoute == 80) {
				handleAction(3, 2, eventData[105]);
				showDialog("大乔对你的好感大幅上升了！", -1, -1, null, null, null);
			} else if (daqiaoRoute == 81) {
				handleAction(3, 2, eventData[106]);
				// Passes the negation of stats[4]; the message shown says this leaves stamina at
				// zero.
				handleAction(2, 4, -stats[4]);
				showDialog("失足摔落，你的体力为零了。大乔对你的好感略微下降了…", -1, -1, null, null, null);
			}
			daqiaoRoute = 0;
			return;
		}
		// The storyStage chain reuses the same animation as the daqiaoRoute chain but has its own
		// states, so the two never overlap.
		if (storyStage == 74) {
			storyStage = 60;
			scriptLines = new String[] { playerName + "：哇！觉得温柔起来的大乔姑娘好迷人啊！", playerName + "：没问题，多长时间都可以呢！", "大乔：嘿嘿！好开心，终于有人陪我练功了。",
					playerName + "：练功？", "大乔：呵呵，人家学到新的魔音曲子了。只是还没试过用在人身上什么效果，嘿嘿！",
					playerName + "：天啊！救命啊！" };
			scriptRoles = new int[] { 4, 4, 2, 4, 2, 4, -1 };
			setDialogLines(scriptLines, scriptRoles);
			scriptLines = null;
			scriptRoles = null;
			actionRunning = true;
			System.gc();
			return;
		}
		if (storyStage == 60) {
			try {
				if (birdImage == null) {
					birdImage = Image.createImage("/img/bird.png");
				}
			} catch (Exception e) {
			}
			int birdFrame = actionFrame % 10;
			fillRect(g, 2, 38, 124, 65, 0xFFE3BD);
			drawRect(g, 2, 38, 124, 65, 0x4A0101);
			if (birdFrame >= 0 && birdFrame <= 2) {
				drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 0, 0, 21, 20, 0);
			} else if (birdFrame >= 3 && birdFrame <= 5) {
				drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 22, 0, 22, 20, 0);
			} else {
				drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 45, 0, 21, 20, 0);
			}
			actionFrame++;
			if (actionFrame > eventData[70] / 2) {
				// A result of 1 from handleAction(9, 2, 20) selects the success dialogue; any
				// other value selects the fainting outcome.
				if (handleAction(9, 2, 20) == 1) {
					storyStage = 30;
					scriptLines = new String[] { playerName + "：好辛苦，终于撑过去了！", "大乔：呵呵，弹的好过瘾。难得你能陪我这么久，这是给你的酬劳，谢谢啦！" };
					scriptRoles = new int[] { 4, 2, -1 };
					setDialogLines(scriptLines, scriptRoles);
				} else {
					storyStage = 31;
					scriptLines = new String[] { "大乔：真没用，又被魔音冲晕过去了，真麻烦还得叫车送他回去。恩，下一个找谁呢？" };
					scriptRoles = new int[] { 2, -1 };
					setDialogLines(scriptLines, scriptRoles);
				}
				scriptLines = null;
				scriptRoles = null;
				actionFrame = 0;
				birdImage = null;
				bgImage = null;
				actionRunning = false;
				System.gc();
			}
			return;
		}
		if (storyStage == 30 || storyStage == 31) {
			if (storyStage == 30) {
				// The coin, skill and affection gains all come from eventData[90..92], and the
				// message shows the first two of them.
				handleAction(2, 3, eventData[90]);
				handleAction(2, 2, eventData[91]);
				handleAction(3, 2, eventData[92]);
				showDialog("银子+" + eventData[90] + ",曲艺+" + eventData[91] + ",大乔对你的好感上升了！", -1, -1, null, null, null);
			} else if (storyStage == 31) {
				handleAction(2, 4, -stats[4]);
				showDialog("体力消耗过多，回去休息！", -1, -1, null, null, null);
			}
			return;
		}
		// While choice is still -1 the prompt is shown. Answer 0 moves lostItemQuest to 2, answer 1
		// sets both lostItemQuest and lostItem back to -1. Either answer resets choice to -1, so
		// the next prompt starts unanswered.
		if (lostItemQuest == 200) {
			if (choice != -1) {
				if (choice == 0) {
					lostItemQuest = 2;
					choice = -1;
				} else if (choice == 1) {
					lostItemQuest = -1;
					lostItem = -1;
					choice = -1;
				}
			} else {
				showDialog("去找大乔的失窃物品？", 0, 2, "去", "不去", null);
			}
			return;
		}
		if (lostItemQuest == 100) {
			// The upper bound is length - 1, so the last treasure (太平要术) is never picked.
			lostItem = randomInt(0, treasureNames.length - 1);
			setDialogLines(new String[] { "大乔：不好啦,我珍藏的" + treasureNames[lostItem] + "被盗了。谁帮我去找找？" }, new int[] { 2, -1 });
			lostItemQuest = 200;
			return;
		}
		// The duel chain runs in this order: dialogue (100), animation (90), result (50), reward
		// (0 or 1), then idle (-1).
		if (duelStage == 100) {
			scriptLines = new String[] { "大乔：" + playerName + ",老师说你近来状态不错,我要和你比试一下!", playerName + "：哇,大乔小姐好漂亮呀！",
					"大乔：哼,我才是最好的！开始吧！" };
			scriptRoles = new int[] { 2, 4, 2, -1 };
			setDialogLines(scriptLines, scriptRoles);
			duelStage = 90;
			scriptLines = null;
			scriptRoles = null;
			actionRunning = true;
			System.gc();
			return;
		}
		if (duelStage == 90) {
			try {
				if (birdImage == null) {
					birdImage = Image.createImage("/img/bird.png");
				}
			} catch (Exception e) {
			}
			int birdFrame = actionFrame % 10;
			fillRect(g, 2, 38, 124, 65, 0xFFE3BD);
			drawRect(g, 2, 38, 124, 65, 0x4A0101);
			if (birdFrame >= 0 && birdFrame <= 2) {
				drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 0, 0, 21, 20, 0);
			} else if (birdFrame >= 3 && birdFrame <= 5) {
				drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 22, 0, 22, 20, 0);
			} else {
				drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 45, 0, 21, 20, 0);
			}
			actionFrame++;
			// No dialogue is queued at the end of this animation; the outcome is decided on the
			// next pass, in state 50.
			if (actionFrame > eventData[70] / 2) {
				duelStage = 50;
				actionFrame = 0;
				birdImage = null;
				bgImage = null;
				actionRunning = false;
				System.gc();
			}
			return;
		}
		if (duelStage == 50) {
			// A result of 1 is the player's win (state 1, larger reward); any other value is a
			// loss (state 0).
			if (handleAction(9, 2, 20) == 1) {
				duelStage = 1;
				scriptLines = new String[] { "大乔：呜呜，好像弹不赢呢。怎么办？", playerName + "：我只是一时侥幸，小姐说话的声音都比我的琴声婉转动听多了。", "大乔：呀，呵呵" };
				scriptRoles = new int[] { 2, 4, 2, -1 };
				setDialogLines(scriptLines, scriptRoles);
				scriptLines = null;
				scriptRoles = null;
				System.gc();
			} else {
				duelStage = 0;
				scriptLines = new String[] { "大乔：呵呵，赢啦.我就说嘛，我才是最好的！" };
				scriptRoles = new int[] { 2, -1 };
				setDialogLines(scriptLines, scriptRoles);
				scriptLines = null;
				scriptRoles = null;
				System.gc();
			}
			return;
		}
		if (duelStage == 0 || duelStage == 1) {
			if (duelStage == 0) {
				handleAction(3, 2, eventData[30]);
				showDialog("大乔对你的好感略微上升！", -1, -1, null, null, null);
			} else {
				handleAction(3, 2, eventData[28]);
				handleAction(2, 2, eventData[27]);
				showDialog("大乔对你的好感上升了！曲艺+" + eventData[27] + "。", -1, -1, null, null, null);
			}
			// Setting -1 makes every duelStage test fail, so later passes fall through to the
			// practice or menu code.
			duelStage = -1;
			return;
		}
		// Plain practice runs the full eventData[70] frames and applies its stat changes only when
		// the animation completes.
		if (actionRunning) {
			try {
				if (birdImage == null) {
					birdImage = Image.createImage("/img/bird.png");
				}
			} catch (Exception e) {
			}
			int birdFrame = actionFrame % 10;
			fillRect(g, 2, 38, 124, 65, 0xFFE3BD);
			drawRect(g, 2, 38, 124, 65, 0x4A0101);
			if (birdFrame >= 0 && birdFrame <= 2) {
				drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 0, 0, 21, 20, 0);
			} else if (birdFrame >= 3 && birdFrame <= 5) {
				drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 22, 0, 22, 20, 0);
			} else {
				drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 45, 0, 21, 20, 0);
			}
			actionFrame++;
			if (actionFrame > eventData[70]) {
				actionFrame = 0;
				actionRunning = false;
				birdImage = null;
				bgImage = null;
				System.gc();
				int musicGain = 0;
				int silverGain = 0;
				switch (menuIndex) {
				case 0:
					handleAction(2, 4, eventData[17]);
					handleAction(2, 3, eventData[18]);
					musicGain = randomInt(eventData[19], eventData[20]);
					handleAction(2, 2, musicGain);
					break;
				case 1:
					handleAction(2, 4, eventData[21]);
					musicGain = randomInt(eventData[22], eventData[23]);
					handleAction(2, 2, musicGain);
					// The coin gain is half the returned value using integer division, so a result
					// of 25 gives 12.
					silverGain = handleAction(4, 2, 30) / 2;
					handleAction(2, 3, silverGain);
					break;
				}

				// A return value of 1 or 2 skips the summary dialogue; the stat changes above have
				// already been applied by then.
				int timeResult = handleAction(0, eventData[4], 0);
				if (timeResult == 1 || timeResult == 2) return;
				switch (menuIndex) {
				case 0:
					showDialog("曲艺+" + musicGain + ",银子" + eventData[18] + "两," + "体力" + eventData[17] + ".", -1, -1, null, null, null);
					break;
				case 1:
					showDialog("曲艺+" + musicGain + ",银子+" + silverGain + "两," + "体力" + eventData[21] + ".", -1, -1, null, null, null);
					break;
				}

			}
			// Halfway through a menuIndex 0 practice, a random line from row sceneId - 3 of
			// idleLines is shown while the animation keeps running.
			if (actionFrame == eventData[70] / 2 && menuIndex == 0) {
				setDialogLines(new String[] { idleLines[sceneId - 3][randomInt(0, idleLines[sceneId - 3].length)] }, new int[] { 4, -1 });
			}
			if (actionFrame == eventData[70] / 2 && menuIndex == 1) {
				// Halfway through a menuIndex 1 practice, a result of 1 cuts the practice short
				// with no stat changes. A second check, which needs lostItemQuest to be idle (-1),
				// starts the treasure quest; otherwise the duel starts.
				if (handleAction(1, eventData[25], 0) == 1) {
					if (handleAction(1, 50, 0) == 1 && lostItemQuest == -1) {
						lostItemQuest = 100;
					} else {
						duelStage = 100;
					}
					actionFrame = 0;
					actionRunning = false;
					birdImage = null;
					bgImage = null;
					System.gc();
				}
			}
			return;
		}
		// The menu appears only when no animation or event is active. The three entries sit in 16
		// px rows starting at y 65.
		if (menuIndex != -1) {
			String[] menuItems = { "学曲", "献艺", "没事" };
			fillRect(g, 90, 63, 35, 50, 0x490100);
			drawRect(g, 90, 63, 35, 50, 0xBF7E0F);
			for (int i = 0; i < menuItems.length; i++) {
				drawString(g, menuItems[i], 92, 65 + i * 16, 0xFEDF00);
			}
			// The highlight around the selected row is drawn only when animFrame % 5 is 0, 1 or 2,
			// so it blinks on for three frames out of every five.
			switch (animFrame % 5) {
			case 0:
			case 1:
			case 2:
				drawRect(g, 91, 64 + menuIndex * 16, 34, 16, 0xEFCF3F);
				break;
			}
		}
	}

	/*
	 * Draws two location screens of a Canvas-based game, a study scene with an action menu and a
	 * tea-house scene, and advances their small event state machines. Each draw method loads its
	 * images, calls the shared region and date drawing, then stops early unless sceneReady is set, no
	 * dialog is queued and the popup isn't shown. Past that point, integer fields such as
	 * lostItemQuest, vendorStage and diaochanRoute act as state codes that one call moves forward by one
	 * step, so a multi-step event unfolds over successive draw calls. Each load method is called with
	 * true to load its images once and with false to release them.
	 */
    public void drawStudy(Graphics g) {
        loadArticleImages(true);
        drawRegionSprite(g, 1, 1, 0);
        drawRegionSprite(g, 0, 0, 0);
        drawDate(g);
        // The region sprites and date are drawn on every call, but the animation and event steps
        // below do not advance while this guard returns.
        if (!sceneReady || dialogState != -1 || popupShown)
            return;
        // lost-item quest: wait for the player's answer
        if (lostItemQuest == 200) {
            // choice -1 means unanswered and re-shows the two-button prompt on each call; 0
            // accepts and moves to state 1; 1 declines and clears lostItemQuest and lostItem.
            // choice goes back to -1 so the next prompt starts unanswered.
            if (choice == -1) {
                showDialog("帮蔡文姬老师找？", 0, 2, "帮忙", "不帮忙", null);
            } else if (choice == 0) {
                lostItemQuest = 1;
                choice = -1;
            } else if (choice == 1) {
                lostItemQuest = -1;
                lostItem = -1;
                choice = -1;
            }
            return;
        }
        // State 100 picks the lost item once, queues its announcement and moves straight to 200,
        // so the prompt appears on the following call.
        if (lostItemQuest == 100) {
            lostItem = randomInt(0, treasureNames.length - 1);
            // The speaker array has one more entry than the lines and ends in -1, as in every
            // setDialogLines call here.
            setDialogLines(new String[] { "蔡文姬：呀！我珍藏的" + treasureNames[lostItem] + "不见了。大家能帮忙找找吗？" }, new int[] { 1, -1 });
            lostItemQuest = 200;
            return;
        }
        // vendorStage runs 100, then 50, then 0 or 1, then -1, one step per call: queue the vendor
        // talk, resolve the drawing attempt, report the outcome, finish.
        if (vendorStage == 100) {
            scriptLines = (new String[] { playerName + "：咦，你怎么进来的？", "小贩：嘘！最近书院都没垃圾丢出来了，外面抢着要蔡大美女的字画呢。", playerName + "：哦？", "小贩：咦！小哥能否代我画上几笔呢？", playerName + "：我吗？不知道行不行，我来试试！", "小贩：先谢过小哥！" });
            scriptRoles = (new int[] { 4, 8, 4, 8, 4, 8, -1 });
            setDialogLines(scriptLines, scriptRoles);
            vendorStage = 50;
            // These fields only stage the arrays for setDialogLines and are cleared straight
            // after, so they hold nothing between calls.
            scriptLines = null;
            scriptRoles = null;
            System.gc();
            return;
        }
        if (vendorStage == 50) {
            // A return of 1 leads to the paid outcome in step 1; any other value leads to step 0.
            if (handleAction(9, 1, 20) == 1) {
                scriptLines = (new String[] { "小贩：哇小哥功底果然够强，谢谢了这是你的酬金！" });
                scriptRoles = (new int[] { 8, -1 });
                setDialogLines(scriptLines, scriptRoles);
                scriptLines = null;
                scriptRoles = null;
                vendorStage = 1;
                System.gc();
            } else {
                scriptLines = (new String[] { "小贩：啊！小鸡吃米图？浪费我的纸，再好好学学吧！" });
                scriptRoles = (new int[] { 8, -1 });
                setDialogLines(scriptLines, scriptRoles);
                scriptLines = null;
                scriptRoles = null;
                vendorStage = 0;
                System.gc();
            }
            return;
        }
        if (vendorStage == 0 || vendorStage == 1) {
            if (vendorStage == 0) {
                showDialog("小贩不满意作品！多多努力！", -1, -1, null, null, null);
            } else if (vendorStage == 1) {
                // Integer division truncates: a return of 37 gives silver = 18, and the same silver feeds
                // both the reward and the message.
                int silver = handleAction(4, 1, 50) / 2;
                handleAction(2, 3, silver);
                handleAction(2, 1, eventData[38]);
                showDialog("画的不错！得到" + silver + "两银子,书画+" + eventData[38] + "。", -1, -1, null, null, null);
            }
            vendorStage = -1;
            return;
        }
        if (actionRunning) {
            try {
                if (birdImage == null) {
                    birdImage = Image.createImage("/img/bird.png");
                }
            } catch (Exception e) {
            }
            // A ten-step cycle over three sprite cells: steps 0-2 use the cell at x 0, 3-5 the
            // cell at x 22, 6-9 the cell at x 45. The sprite moves 2 pixels left per call, so at
            // actionFrame 20 it sits at x 68.
            int frame = actionFrame % 10;
            fillRect(g, 2, 38, 124, 65, 16769981);
            drawRect(g, 2, 38, 124, 65, 4849921);
            if ((frame >= 0) && (frame <= 2)) {
                drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 0, 0, 21, 20, 0);
            } else if ((frame >= 3) && (frame <= 5)) {
                drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 22, 0, 22, 20, 0);
            } else {
                drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 45, 0, 21, 20, 0);
            }
            actionFrame++;
            // The increment comes before this strict test, so frames 0 through eventData[70] are
            // drawn, eventData[70] + 1 in all, before the rewards apply.
            if (actionFrame > eventData[70]) {
                actionFrame = 0;
                actionRunning = false;
                birdImage = null;
                bgImage = null;
                System.gc();
                int artGain = 0;
                // Menu 0 applies three changes, including a random amount artGain; menu 1 applies one. artGain
                // stays 0 for menu 1 and is reused in the message below.
                switch (menuIndex) {
                case 0:
                    handleAction(2, 4, eventData[31]);
                    handleAction(2, 3, eventData[32]);
                    artGain = randomInt(eventData[33], eventData[34]);
                    handleAction(2, 1, artGain);
                    break;
                case 1:
                    handleAction(2, 4, eventData[35]);
                    break;
                }
                // A result of 1 or 2 skips the summary message, though the changes above are
                // already applied; sideEventStarted is still cleared for the next run.
                int result = handleAction(0, eventData[4], 0);
                if ((result == 1) || (result == 2)) {
                    sideEventStarted = false;
                    return;
                }
                switch (menuIndex) {
                case 0:
                    showDialog("书画+" + artGain + ",银子" + eventData[32] + "两,体力" + eventData[31] + ".", -1, -1, null, null, null);
                    break;
                case 1:
                    // sideEventStarted records that the midpoint check started a side event during this
                    // run, and it is cleared for the next run.
                    if (sideEventStarted)
                        showDialog("体力" + eventData[35] + ".", -1, -1, null, null, null);
                    else
                        showDialog("没有什么特别的事，体力" + eventData[35] + ".", -1, -1, null, null, null);
                    sideEventStarted = false;
                }
            }
            // Runs when actionFrame equals eventData[70] / 2, rounded down. The row index sceneId
            // - 3 requires sceneId to be at least 3.
            if ((actionFrame == eventData[70] / 2) && (menuIndex == 0)) {
                setDialogLines(new String[] { idleLines[sceneId - 3][randomInt(0, idleLines[sceneId - 3].length)] }, new int[] { 4, -1 });
            }
            // A passing check starts a side event: the lost-item quest if a second check passes
            // and no quest is active (lostItemQuest -1), otherwise the vendor scene through
            // vendorStage 100.
            if ((actionFrame == eventData[70] / 2) && (menuIndex == 1) && (handleAction(1, eventData[37], 0) == 1)) {
                if ((handleAction(1, 50, 0) == 1) && (lostItemQuest == -1)) {
                    lostItemQuest = 100;
                } else {
                    vendorStage = 100;
                }
                sideEventStarted = true;
            }
            return;
        }
        // Rows are 16 pixels apart, so the highlight offset menuIndex * 16 lines up with item
        // menuIndex.
        if (menuIndex != -1) {
            String[] menuItems = { "学文", "闲逛", "没事" };
            fillRect(g, 90, 63, 35, 50, 4784384);
            drawRect(g, 90, 63, 35, 50, 12549647);
            for (int k = 0; k < menuItems.length; k++)
                drawString(g, menuItems[k], 92, 65 + k * 16, 16703232);
            // blink the selection frame
            switch (animFrame % 5) {
            // The cases fall through to empty labels, so the frame shows on three of every five
            // animFrame values.
            case 0:
            case 1:
            case 2:
                drawRect(g, 91, 64 + menuIndex * 16, 34, 16, 15716159);
            case 3:
            case 4:
            }
        }
    }

    /**
     * The states are chained with else-if, so each call handles at most one of them, and the
     * diaochanRoute event (the 貂蝉 route) takes priority over quests, the animation and the menu.
     */
    public void drawTeaHouse(Graphics g) {
        loadTeaImages(true);
        drawRegionSprite(g, 1, 1, 0);
        drawRegionSprite(g, 0, 0, 0);
        drawDate(g);
        if (!sceneReady || dialogState != -1 || popupShown) {
            return;
        }

        // diaochanRoute (the 貂蝉 route) runs 100, then 90, then 80 or -1, then 70: queue the talk, branch on
        // scores[0], then hand over to scene 6.
        if (diaochanRoute == 100) {
            diaochanRoute = 90;
            scriptLines = new String[]{"茶楼老板：听说貂婵小姐要在庙会上表演胸口碎大石啊。", "客人甲：是啊，听说是为了他叔父武馆的生意。", "茶楼老板：真期待啊。。。", playerName+"：啊！这...这...如何是好，一个女儿家怎么可以做这样的事情。而且是那个部位..."};
            scriptRoles = new int[]{5,8,5,4,-1};
            setDialogLines(scriptLines,scriptRoles);
            scriptLines = null;
            scriptRoles = null;
            System.gc();
        } else if (diaochanRoute == 90) {
            // The test is strict: with that entry at 10, a score of 10 ends the event at -1 while
            // 11 continues to 80.
            if (scores[0] > characterData[0][8]) {
                diaochanRoute = 80;
                scriptLines = new String[]{playerName+"：不行，我与貂婵小姐相识一场，哪怕被认为是色狼，我也要去劝劝她..."};
                scriptRoles = new int[] {4, -1};
                setDialogLines(scriptLines, scriptRoles);
            } else {
                diaochanRoute = -1;
                scriptLines = new String[]{playerName+"：不行，我得去说说。不过，我与貂婵小姐并不相熟如此冒然前去，定会被说成色狼。唉，还是不要多管闲事了吧。"};
                scriptRoles = new int[] {4, -1};
                setDialogLines(scriptLines, scriptRoles);
            }
            scriptLines = null;
            scriptRoles = null;
            System.gc();
        } else if (diaochanRoute == 80) {
            diaochanRoute = 70;
            mosaicStep = 0;
            // Clearing sceneReady makes later calls stop at the guard until something sets it again.
            sceneReady = false;
            setScene(sceneId, 6);
        } else if (lostItemQuest == 200) {
            if (choice == -1) {
                showDialog("是否接受任务？", 0, 2, "接受", "不接受", null);
            } else if (choice == 0) {
                lostItemQuest = 5;
                choice = -1;
            } else if (choice == 1) {
                lostItemQuest = -1;
                lostItem = -1;
                choice = -1;
            }
        } else if (lostItemQuest == 100) {
            lostItem = randomInt(0, treasureNames.length - 1);
            setDialogLines(new String[]{"茶楼老板：我的" + treasureNames[lostItem] + "丢了，"+playerName+"可以帮忙寻找吗?"}, new int[]{5,-1});
            lostItemQuest = 200;
        } else if (actionRunning) {
            try {
                if (birdImage == null) {
                    birdImage = Image.createImage("/img/bird.png");
                }
            } catch (Exception e) {
            }

            int frame = actionFrame % 10;
            fillRect(g, 2, 38, 124, 65, 16769981);
            drawRect(g, 2, 38, 124, 65, 4849921);
            if (frame >= 0 && frame <= 2) {
                drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 0, 0, 21, 20, 0);
            } else if (frame >= 3 && frame <= 5) {
                drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 22, 0, 22, 20, 0);
            } else {
                drawSprite(g, birdImage, 108 - actionFrame * 2, 64, 45, 0, 21, 20, 0);
            }

            actionFrame++;
            if (actionFrame > eventData[70]) {
                actionFrame = 0;
                actionRunning = false;
                birdImage = null;
                bgImage = null;
                System.gc();
                // Only the first menu entry pays out; other entries just run the animation.
                if (menuIndex == 0) {
                    handleAction(2, 4, eventData[39]);
                    handleAction(2, 3, eventData[40]);
                }

                int result = handleAction(0, eventData[4], 0);
                if (result == 1 || result == 2) {
                    return;
                }

                if (menuIndex == 0) {
                    showDialog("银子+" + eventData[40] + "两,体力" + eventData[39] + ".", -1, -1, null, null, null);
                }
            }

            // Unlike drawStudy, no side event is rolled at the midpoint.
            if (actionFrame == eventData[70] / 2 && menuIndex == 0) {
                setDialogLines(new String[]{idleLines[sceneId - 3][randomInt(0, idleLines[sceneId - 3].length)]}, new int[]{4, -1});
            }

        } else if (menuIndex != -1) {
            String[] menuItems = new String[]{"打工", "打听", "没事"};
            fillRect(g, 90, 63, 35, 50, 4784384);
            drawRect(g, 90, 63, 35, 50, 12549647);

            for (int k = 0; k < menuItems.length; k++) {
                drawString(g, menuItems[k], 92, 65 + k * 16, 16703232);
            }

            // blink the selection frame
            switch (animFrame % 5) {
                case 0:
                case 1:
                case 2:
                    drawRect(g, 91, 64 + menuIndex * 16, 34, 16, 15716159);
                case 3:
                case 4:
            }
        }
    }

    /**
     * drawStudy calls this with true on every frame, and the null check limits that to one load.
     */
    void loadArticleImages(boolean load) {
        if (load) {
            try {
                // The array is created before its images, so if either createImage throws, the
                // array stays non-null with empty slots and later calls skip loading.
                if (articleImages == null) {
                    articleImages = new Image[2];
                    articleImages[0] = Image.createImage("/img/tframe.png");
                    articleImages[1] = Image.createImage("/img/article.png");
                }
            } catch (Exception e) {
                System.out.println("create article img fail");
            }
        } else {
            // Unloading needs a prior load because the array is used without a null check. Slots
            // are cleared before the array itself.
            for (int i = 0; i < articleImages.length; i++) {
                articleImages[i] = null;
            }
            articleImages = null;
            System.gc();
        }
    }

    /**
     * Same load-once and release rules as loadArticleImages, kept in teaImages and called by
     * drawTeaHouse on every frame.
     */
    void loadTeaImages(boolean load) {
        if (load) {
            try {
                if (teaImages == null) {
                    teaImages = new Image[2];
                    teaImages[0] = Image.createImage("/img/tframe.png");
                    teaImages[1] = Image.createImage("/img/tea.png");
                }
            } catch (Exception e) {
                System.out.println("create tea img fail");
            }
        } else {
            for (int i = 0; i < teaImages.length; i++) {
                teaImages[i] = null;
            }
            teaImages = null;
            System.gc();
        }
    }

    /**
     * Single-image form that loads street.png into streetImages, with the same load-once and
     * release rules.
     */
    void loadStreetImages(boolean load) {
        if (load) {
            try {
                if (streetImages == null) {
                    streetImages = new Image[1];
                    streetImages[0] = Image.createImage("/img/street.png");
                }
            } catch (Exception e) {
                System.out.println("create street img fail");
            }
        } else {
            for (int i = 0; i < streetImages.length; i++) {
                streetImages[i] = null;
            }
            streetImages = null;
            System.gc();
        }
    }

	/*
	 * Draws the scene background on every paint. While the scene is ready, no event is pending and the
	 * popup is not shown, it also moves whichever scripted town event is active forward by one step.
	 * Each event is a small state machine kept in an int field (calligraphyStage, musicStage, martialStage,
	 * allroundStage, fairStage, xiaoqiaoRoute, caiwenjiRoute, storyStage, thiefStage, meetingStage, pedlarOffer). It
	 * starts at 100 and steps through stage codes. The first field in that order whose value matches a
	 * branch wins, so an idle field must sit outside its own ranges. Stages hand text to
	 * setDialogLines or showDialog, read the player's answer from choice, apply outcomes through
	 * handleAction, and finish by clearing sceneReady and calling setScene with sceneId and returnScene.
	 */
    /**
     * Runs once per paint: draws the background, then, if the gate holds, executes exactly one
     * branch of the event chain. Stages that open a dialog set their next stage before opening it,
     * so the paint after the dialog closes continues from there; stages that wait for an answer
     * simply repeat until choice changes.
     */
    public void paintStreet(Graphics g) {
        // The background goes down first on every pass, so each animation box and menu below is
        // drawn over a fresh scene.
        loadStreetImages(true);
        drawRegionSprite(g, 0, 0, 0);
        // Together these keep every script still while another event is pending or a popup is
        // shown; only the background is drawn then.
        if (sceneReady && dialogState == -1 && !popupShown) {
            // The calligraphy contest starts here when calligraphyStage is 100.
            if (calligraphyStage == 100) {
                // 第一次进入比赛场景，显示初始对话
                calligraphyStage = 90;
                // Three lines with speakers 4, 1, 4 (player, 蔡文姬, player) and -1 closing the list.
                scriptLines = new String[]{playerName + "：咦，今天二十号了，好像是书画比赛的日子！去露一手！", "蔡文姬：书画比赛开始！", playerName + "：冲呀，我可要好好表现，不让蔡老师失望！"};
                scriptRoles = new int[]{4, 1, 4, -1};
                setDialogLines(scriptLines, scriptRoles);
                // Both arrays are dropped right after the hand-off and System.gc() is asked to
                // reclaim them, a pattern repeated after every dialog.
                scriptLines = null;
                scriptRoles = null;
                System.gc();
            } else if (calligraphyStage == 90) {
                // 加载鸟图像(增加动画)
                try {
                    // Loads only on the first frame of the animation; if loading throws, the
                    // exception is dropped and the frames are still drawn with a null image.
                    if (birdImage == null) birdImage = Image.createImage("/img/bird.png");
                } catch (Exception ignored) {
                }

                // 绘制飞行的鸟（模拟比赛过程）
                int birdFrame = actionFrame % 10;
                // Fills and outlines the 124 by 65 box at (2, 38) that frames the animation,
                // redrawn every frame over the background.
                fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                // 绘制移动的鸟(根据不同帧绘制)
                if (birdFrame >= 0 && birdFrame <= 2) {
                    // The bird moves left 2 pixels per frame from x = 108 and cycles three source
                    // frames by actionFrame % 10: 0-2 use the strip at x 0, 3-5 at x 22, 6-9 at x
                    // 45. Example: actionFrame 13 gives birdFrame 3, so the middle frame is drawn at x =
                    // 108 - 26 = 82.
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 0, 0, 21, 20, 0);
                } else if (birdFrame >= 3 && birdFrame <= 5) {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 45, 0, 21, 20, 0);
                }
                // Incremented after drawing, so the first frame is drawn at actionFrame 0.
                actionFrame++;

                // 绘制完成后计算结果
                if (actionFrame > eventData[70] / 2) {
                    int rateType = 10;
                    // The returned result becomes stage 80 + result; results 0 to 7 are the ones
                    // the switch below handles.
                    int result = handleAction(rateType, stats[1], 1);
                    calligraphyStage = 80 + result;
                    actionFrame = 0;
                    // Resets the shared counter and drops both images so the next animation in any
                    // script starts clean.
                    actionRunning = false;
                    birdImage = null;
                    bgImage = null;
                    System.gc();
                }
            } else if (calligraphyStage >= 80 && calligraphyStage <= 87) {
                // Result 0 means no placing. A result r from 1 to 7 loads the ranking lines from
                // the top 64 up to the 8 - r'th step, so 1 reaches the championship and 7 stops at
                // the top 64.
                switch (calligraphyStage - 80) {
                    case 0:
                        calligraphyStage = 70;
                        // Stage 70 is set before the dialog, so the pass after it closes finishes
                        // the contest without a reward.
                        showDialog("书画太差，无任何名次！", -1, -1, null, null, null);
                        break;
                    case 1:
                        calligraphyStage = 71;
                        // Stage 71 will show scriptLines[0]; the array is not nulled because the
                        // next stages read it line by line.
                        scriptLines = new String[]{playerName + "在书画大赛上闯入64强！", playerName + "在书画大赛上闯入32强！", playerName + "在书画大赛上闯入16强！", playerName + "在书画大赛上闯入8强！", playerName + "在书画大赛上闯入4强！", playerName + "在书画大赛上闯入决赛！", playerName + "在书画大赛上获得冠军！"};
                        break;
                    case 2:
                        calligraphyStage = 71;
                        scriptLines = new String[]{playerName + "在书画大赛上闯入64强！", playerName + "在书画大赛上闯入32强！", playerName + "在书画大赛上闯入16强！", playerName + "在书画大赛上闯入8强！", playerName + "在书画大赛上闯入4强！", playerName + "在书画大赛上闯入决赛！"};
                        break;
                    case 3:
                        calligraphyStage = 71;
                        scriptLines = new String[]{playerName + "在书画大赛上闯入64强！", playerName + "在书画大赛上闯入32强！", playerName + "在书画大赛上闯入16强！", playerName + "在书画大赛上闯入8强！", playerName + "在书画大赛上闯入4强！"};
                        break;
                    case 4:
                        calligraphyStage = 71;
                        scriptLines = new String[]{playerName + "在书画大赛上闯入64强！", playerName + "在书画大赛上闯入32强！", playerName + "在书画大赛上闯入16强！", playerName + "在书画大赛上闯入8强！"};
                        break;
                    case 5:
                        calligraphyStage = 71;
                        scriptLines = new String[]{playerName + "在书画大赛上闯入64强！", playerName + "在书画大赛上闯入32强！", playerName + "在书画大赛上闯入16强！"};
                        break;
                    case 6:
                        calligraphyStage = 71;
                        scriptLines = new String[]{playerName + "在书画大赛上闯入64强！", playerName + "在书画大赛上闯入32强！"};
                        break;
                    case 7:
                        calligraphyStage = 71;
                        scriptLines = new String[]{playerName + "在书画大赛上闯入64强！"};
                        break;
                }
            } else if (calligraphyStage >= 70 && calligraphyStage <= 77) {
                // Finishing without a placing: calligraphyStage goes to -1, so no contest branch matches it
                // again.
                if (calligraphyStage == 70) {
                    calligraphyStage = -1;
                    mosaicStep = 0;
                    sceneReady = false;
                    setScene(sceneId, returnScene);
                } else if (calligraphyStage >= 71 && calligraphyStage - 71 < scriptLines.length) {
                    showDialog(scriptLines[calligraphyStage - 71] + "蔡文姬对你的好感上升了！", -1, -1, null, null, null);
                    if (calligraphyStage - 71 == scriptLines.length - 1) {
                        // The reward is paid with the last line. Example: the five lines for
                        // result 3 run calligraphyStage 71 to 75, and at 75 handleAction gets 3, 1 and
                        // stats[1] / 3 + 20, which is 30 for stats[1] = 30.
                        handleAction(3, 1, stats[1] / 3 + 20);

                        calligraphyStage = 60;
                    } else {
                        calligraphyStage++;
                    }
                }
            } else if (calligraphyStage == 60) {
                // Final stage after a placing; it also drops the rank list kept since stage 80.
                calligraphyStage = -1;
                mosaicStep = 0;
                sceneReady = false;
                setScene(sceneId, returnScene);
                scriptLines = null;
                System.gc();
            } else if (musicStage == 100) {
                // 第一次进入比赛场景，显示初始对话
                musicStage = 90;
                // Same flow as the calligraphy contest; speakers 4, 7, 4 put the musician between
                // the player's lines.
                scriptLines = new String[]{playerName + "：咦，今天二十号了，好像是曲艺比赛的日子！去露一手！", "琴师：曲艺比赛开始！", playerName + "：冲呀，我可要好好表现，不让大乔小姐失望！"};
                scriptRoles = new int[]{4, 7, 4, -1};
                setDialogLines(scriptLines, scriptRoles);
                scriptLines = null;
                scriptRoles = null;
                System.gc();
            } else if (musicStage == 90) {
                // 加载鸟图像(增加动画)
                try {
                    if (birdImage == null) birdImage = Image.createImage("/img/bird.png");
                } catch (Exception ignored) {
                }

                // 绘制飞行的鸟（模拟比赛过程）
                int birdFrame = actionFrame % 10;
                fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                // 绘制移动的鸟(根据不同帧绘制)
                if (birdFrame >= 0 && birdFrame <= 2) {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 0, 0, 21, 20, 0);
                } else if (birdFrame >= 3 && birdFrame <= 5) {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 45, 0, 21, 20, 0);
                }
                actionFrame++;

                // 绘制完成后计算结果
                if (actionFrame > eventData[70] / 2) {
                    int rateType = 10;
                    // Scores the music skill stats[2] with the same other arguments as the
                    // calligraphy contest.
                    int result = handleAction(rateType, stats[2], 1);
                    musicStage = 80 + result;
                    actionFrame = 0;
                    actionRunning = false;
                    birdImage = null;
                    bgImage = null;
                    System.gc();
                }
            } else if (musicStage >= 80 && musicStage <= 87) {
                switch (musicStage - 80) {
                    case 0:
                        musicStage = 70;
                        showDialog("曲艺太差，无任何名次！", -1, -1, null, null, null);
                        break;

                    case 1:
                        musicStage = 71;
                        scriptLines = new String[]{playerName + "在曲艺大赛上闯入64强！", playerName + "在曲艺大赛上闯入32强！", playerName + "在曲艺大赛上闯入16强！", playerName + "在曲艺大赛上闯入8强！", playerName + "在曲艺大赛上闯入4强！", playerName + "在曲艺大赛上闯入决赛！", playerName + "在曲艺大赛上获得冠军！"};
                        break;

                    case 2:
                        musicStage = 71;
                        scriptLines = new String[]{playerName + "在曲艺大赛上闯入64强！", playerName + "在曲艺大赛上闯入32强！", playerName + "在曲艺大赛上闯入16强！", playerName + "在曲艺大赛上闯入8强！", playerName + "在曲艺大赛上闯入4强！", playerName + "在曲艺大赛上闯入决赛！"};
                        break;

                    case 3:
                        musicStage = 71;
                        scriptLines = new String[]{playerName + "在曲艺大赛上闯入64强！", playerName + "在曲艺大赛上闯入32强！", playerName + "在曲艺大赛上闯入16强！", playerName + "在曲艺大赛上闯入8强！", playerName + "在曲艺大赛上闯入4强！"};
                        break;

                    case 4:
                        musicStage = 71;
                        scriptLines = new String[]{playerName + "在曲艺大赛上闯入64强！", playerName + "在曲艺大赛上闯入32强！", playerName + "在曲艺大赛上闯入16强！", playerName + "在曲艺大赛上闯入8强！"};
                        break;

                    case 5:
                        musicStage = 71;
                        scriptLines = new String[]{playerName + "在曲艺大赛上闯入64强！", playerName + "在曲艺大赛上闯入32强！", playerName + "在曲艺大赛上闯入16强！"};
                        break;

                    case 6:
                        musicStage = 71;
                        scriptLines = new String[]{playerName + "在曲艺大赛上闯入64强！", playerName + "在曲艺大赛上闯入32强！"};
                        break;

                    case 7:
                        musicStage = 71;
                        scriptLines = new String[]{playerName + "在曲艺大赛上闯入64强！"};
                        break;
                }
            } else if (musicStage >= 70 && musicStage <= 77) {
                if (musicStage == 70) {
                    musicStage = -1;
                    mosaicStep = 0;
                    sceneReady = false;
                    setScene(sceneId, returnScene);
                } else if (musicStage >= 71 && musicStage - 71 < scriptLines.length) {
                    showDialog(scriptLines[musicStage - 71] + "大乔对你的好感上升了！", -1, -1, null, null, null);
                    if (musicStage - 71 == scriptLines.length - 1) {
                        // Reward to 大乔 (index 2) of stats[2] / 3 + 20; example, stats[2] = 15
                        // gives 25.
                        handleAction(3, 2, stats[2] / 3 + 20);

                        musicStage = 60;
                    } else {
                        musicStage++;
                    }
                }
            } else if (musicStage == 60) {
                musicStage = -1;
                mosaicStep = 0;
                sceneReady = false;
                setScene(sceneId, returnScene);
                scriptLines = null;
                System.gc();
            } else if (martialStage == 100) {
                // 第一次进入比赛场景，显示初始对话
                martialStage = 90;
                // Martial version of the same intro; speaker 6 is the martial teacher.
                scriptLines = new String[]{playerName + "：咦，今天二十号了，好像是武道大会的日子！去露一手！", "武师：武道大会开始！", playerName + "：冲呀，我可要好好表现，不让貂蝉小姐失望！"};
                scriptRoles = new int[]{4, 6, 4, -1};
                setDialogLines(scriptLines, scriptRoles);
                scriptLines = null;
                scriptRoles = null;
                System.gc();
            } else if (martialStage == 90) {
                // 加载鸟图像(增加动画)
                try {
                    if (birdImage == null) birdImage = Image.createImage("/img/bird.png");
                } catch (Exception ignored) {
                }

                // 绘制飞行的鸟（模拟比赛过程）
                int birdFrame = actionFrame % 10;
                fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                // 绘制移动的鸟(根据不同帧绘制)
                if (birdFrame >= 0 && birdFrame <= 2) {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 0, 0, 21, 20, 0);
                } else if (birdFrame >= 3 && birdFrame <= 5) {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 45, 0, 21, 20, 0);
                }
                actionFrame++;

                // 绘制完成后计算结果
                if (actionFrame > eventData[70] / 2) {
                    int rateType = 10;
                    // Scores stats[0].
                    int result = handleAction(rateType, stats[0], 1);
                    martialStage = 80 + result;
                    actionFrame = 0;
                    actionRunning = false;
                    birdImage = null;
                    bgImage = null;
                    System.gc();
                }
            } else if (martialStage >= 80 && martialStage <= 87) {
                switch (martialStage - 80) {
                    case 0:
                        martialStage = 70;
                        showDialog("武艺太差，无任何名次！", -1, -1, null, null, null);
                        break;

                    case 1:
                        martialStage = 71;
                        scriptLines = new String[]{playerName + "在武道大会上闯入64强！", playerName + "在武道大会上闯入32强！", playerName + "在武道大会上闯入16强！", playerName + "在武道大会上闯入8强！", playerName + "在武道大会上闯入4强！", playerName + "在武道大会上闯入决赛！", playerName + "在武道大会上获得冠军！"};
                        break;

                    case 2:
                        martialStage = 71;
                        scriptLines = new String[]{playerName + "在武道大会上闯入64强！", playerName + "在武道大会上闯入32强！", playerName + "在武道大会上闯入16强！", playerName + "在武道大会上闯入8强！", playerName + "在武道大会上闯入4强！", playerName + "在武道大会上闯入决赛！"};
                        break;

                    case 3:
                        martialStage = 71;
                        scriptLines = new String[]{playerName + "在武道大会上闯入64强！", playerName + "在武道大会上闯入32强！", playerName + "在武道大会上闯入16强！", playerName + "在武道大会上闯入8强！", playerName + "在武道大会上闯入4强！"};
                        break;

                    case 4:
                        martialStage = 71;
                        scriptLines = new String[]{playerName + "在武道大会上闯入64强！", playerName + "在武道大会上闯入32强！", playerName + "在武道大会上闯入16强！", playerName + "在武道大会上闯入8强！"};
                        break;

                    case 5:
                        martialStage = 71;
                        scriptLines = new String[]{playerName + "在武道大会上闯入64强！", playerName + "在武道大会上闯入32强！", playerName + "在武道大会上闯入16强！"};
                        break;

                    case 6:
                        martialStage = 71;
                        scriptLines = new String[]{playerName + "在武道大会上闯入64强！", playerName + "在武道大会上闯入32强！"};
                        break;

                    case 7:
                        martialStage = 71;
                        scriptLines = new String[]{playerName + "在武道大会上闯入64强！"};
                        break;
                }
            } else if (martialStage >= 70 && martialStage <= 77) {
                if (martialStage == 70) {
                    martialStage = -1;
                    mosaicStep = 0;
                    sceneReady = false;
                    setScene(sceneId, returnScene);
                } else if (martialStage >= 71 && martialStage - 71 < scriptLines.length) {
                    showDialog(scriptLines[martialStage - 71] + "貂蝉对你的好感上升了！", -1, -1, null, null, null);
                    if (martialStage - 71 == scriptLines.length - 1) {
                        // Reward to 貂蝉 (index 0); example, stats[0] = 45 gives 45 / 3 + 20 = 35.
                        handleAction(3, 0, stats[0] / 3 + 20);

                        martialStage = 60;
                    } else {
                        martialStage++;
                    }
                }
            } else if (martialStage == 60) {
                martialStage = -1;
                mosaicStep = 0;
                sceneReady = false;
                setScene(sceneId, returnScene);
                scriptLines = null;
                System.gc();
            } else if (allroundStage == 100) {
                // 第一次进入比赛场景，显示初始对话
                allroundStage = 90;
                // Yearly all-round contest with the same stage layout; speaker 7 here is the
                // referee.
                scriptLines = new String[]{playerName + "：咦，今天 是十二月二十号了，好像是年度全能大赛的日子哦！去拼一拼！", "裁判：一年一度的全能大赛开始！", playerName + "：美眉们，看我的！"};
                scriptRoles = new int[]{4, 7, 4, -1};
                setDialogLines(scriptLines, scriptRoles);
                scriptLines = null;
                scriptRoles = null;
                System.gc();
            } else if (allroundStage == 90) {
                // 加载鸟图像(增加动画)
                try {
                    if (birdImage == null) birdImage = Image.createImage("/img/bird.png");
                } catch (Exception ignored) {
                }

                // 绘制飞行的鸟（模拟比赛过程）
                int birdFrame = actionFrame % 10;
                fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                // 绘制移动的鸟(根据不同帧绘制)
                if (birdFrame >= 0 && birdFrame <= 2) {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 0, 0, 21, 20, 0);
                } else if (birdFrame >= 3 && birdFrame <= 5) {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 45, 0, 21, 20, 0);
                }
                actionFrame++;

                // 绘制完成后计算结果
                if (actionFrame > eventData[70] / 2) {
                    int rateType = 10;
                    // Scores the sum of the three skills and passes 3 instead of 1 as the last
                    // argument; example, 30 + 20 + 10 gives 60.
                    int result = handleAction(rateType, stats[0] + stats[2] + stats[1], 3);
                    allroundStage = 80 + result;
                    actionFrame = 0;
                    actionRunning = false;
                    birdImage = null;
                    bgImage = null;
                    System.gc();
                }
            } else if (allroundStage >= 80 && allroundStage <= 87) {
                switch (allroundStage - 80) {
                    case 0:
                        allroundStage = 70;
                        showDialog("综合素质较弱，无任何名次！", -1, -1, null, null, null);
                        break;

                    case 1:
                        allroundStage = 71;
                        scriptLines = new String[]{playerName + "在全能大赛上闯入64强！", playerName + "在全能大赛上闯入32强！", playerName + "在全能大赛上闯入16强！", playerName + "在全能大赛上闯入8强！", playerName + "在全能大赛上闯入4强！", playerName + "在全能大赛上闯入决赛！", playerName + "在全能大赛上获得冠军！"};
                        break;

                    case 2:
                        allroundStage = 71;
                        scriptLines = new String[]{playerName + "在全能大赛上闯入64强！", playerName + "在全能大赛上闯入32强！", playerName + "在全能大赛上闯入16强！", playerName + "在全能大赛上闯入8强！", playerName + "在全能大赛上闯入4强！", playerName + "在全能大赛上闯入决赛！"};
                        break;

                    case 3:
                        allroundStage = 71;
                        scriptLines = new String[]{playerName + "在全能大赛上闯入64强！", playerName + "在全能大赛上闯入32强！", playerName + "在全能大赛上闯入16强！", playerName + "在全能大赛上闯入8强！", playerName + "在全能大赛上闯入4强！"};
                        break;

                    case 4:
                        allroundStage = 71;
                        scriptLines = new String[]{playerName + "在全能大赛上闯入64强！", playerName + "在全能大赛上闯入32强！", playerName + "在全能大赛上闯入16强！", playerName + "在全能大赛上闯入8强！"};
                        break;

                    case 5:
                        allroundStage = 71;
                        scriptLines = new String[]{playerName + "在全能大赛上闯入64强！", playerName + "在全能大赛上闯入32强！", playerName + "在全能大赛上闯入16强！"};
                        break;

                    case 6:
                        allroundStage = 71;
                        scriptLines = new String[]{playerName + "在全能大赛上闯入64强！", playerName + "在全能大赛上闯入32强！"};
                        break;

                    case 7:
                        allroundStage = 71;
                        scriptLines = new String[]{playerName + "在全能大赛上闯入64强！"};
                        break;
                }
            } else if (allroundStage >= 70 && allroundStage <= 77) {
                if (allroundStage == 70) {
                    allroundStage = -1;
                    mosaicStep = 0;
                    sceneReady = false;
                    setScene(sceneId, returnScene);
                } else if (allroundStage >= 71 && allroundStage - 71 < scriptLines.length) {
                    showDialog(scriptLines[allroundStage - 71] + "貂蝉、蔡文姬、大乔对你的好感上升了！", -1, -1, null, null, null);
                    if (allroundStage - 71 == scriptLines.length - 1) {
                        // Rewards all three girls with half of their own skill each, without the
                        // +20 of the single contests; example, stats 30, 20 and 10 give 15, 10 and
                        // 5.
                        handleAction(3, 0, stats[0] / 2);
                        handleAction(3, 1, stats[1] / 2);
                        handleAction(3, 2, stats[2] / 2);

                        allroundStage = 60;
                    } else {
                        allroundStage++;
                    }
                }
            } else if (allroundStage == 60) {
                allroundStage = -1;
                mosaicStep = 0;
                sceneReady = false;
                setScene(sceneId, returnScene);
                scriptLines = null;
                System.gc();
            } else if (fairStage == 100) {
                // diaochanRoute 50 sends the fair into the chest-breaking show at stage 90;
                // otherwise the fair opens its menu at stage 80 with the first row highlighted.
                if (diaochanRoute == 50) {
                    fairStage = 90;
                    scriptLines = new String[]{playerName + "：呀，今天是庙会啊！还要替貂蝉小姐上台胸口碎大石呢！", playerName + "：快到时间了！"};
                    scriptRoles = new int[]{4, 4, -1};
                    setDialogLines(scriptLines, scriptRoles);
                } else {
                    fairStage = 80;
                    scriptLines = new String[]{playerName + "：呀，今天是庙会啊！去看看吧。", playerName + "：好多人呀，在庙会上做什么呢？"};
                    scriptRoles = new int[]{4, 4, -1};
                    setDialogLines(scriptLines, scriptRoles);
                }


                scriptLines = null;
                scriptRoles = null;
                System.gc();
            } else if (fairStage == 90 && (diaochanRoute == 50 || diaochanRoute == 40 || diaochanRoute == 30)) {
                if (diaochanRoute == 50) {
                    diaochanRoute = 40;
                    // Speakers 0 for 貂婵, then 8, 7, 9, 4, 0, 6, 4, 9, 8, 5, one per line for the
                    // eleven lines plus the closing -1.
                    scriptLines = new String[]{"貂婵：大家久等了，下面是本武馆的特别节目，由" + playerName + "为大家表演胸口碎大石！", "小贩，小伙子真有勇气呀！", "琴师：听说石板是专门从大理运来的，硬着呢！", "强盗： 这下有好戏看了。", playerName + "：……", "貂婵：好啦，人找到了。叔叔快动手！", "武师：哈哈！看我十成功力，喝呀！", playerName + "：啊！", "强盗：碎开了碎开了，真是了得！", "小贩：咦，人也好像不会动了！", "茶楼老板：受伤了，快送他回去！"};
                    scriptRoles = new int[]{0, 8, 7, 9, 4, 0, 6, 4, 9, 8, 5, -1};
                    setDialogLines(scriptLines, scriptRoles);
                    scriptLines = null;
                    scriptRoles = null;
                    System.gc();
                } else if (diaochanRoute == 40) {
                    diaochanRoute = 30;
                    // Passes -stats[4], the same call shape every stamina-exhausted outcome in
                    // this method uses alongside its notice.
                    handleAction(2, 4, -stats[4]);
                    showDialog("表演受伤，体力耗尽！", -1, -1, null, null, null);
                } else if (diaochanRoute == 30) {
                    diaochanRoute = 20;
                    fairStage = -1;
                    mosaicStep = 0;
                    sceneReady = false;
                    // Returns to scene 3 instead of returnScene, unlike the other fair exits.
                    setScene(sceneId, 3);
                }
            } else if (fairStage >= 80 && fairStage <= 89) {
                // Menu rows are drawn at y = 22 + i * 18; the box height of 95 leaves room for all
                // five rows.
                String[] options = new String[]{"卖字画", "猜灯迷", "献曲艺", "闲逛", "返回"};
                int maxWidth = boldFont.stringWidth("太平要术");
                fillRect(g, 30, 20, maxWidth + 15, 95, 0x4D0000);
                drawRect(g, 30, 20, maxWidth + 15, 95, 0xBF7F0F);

                for (int i = 0; i < options.length; i++) {
                    drawString(g, options[i], 33, 22 + i * 18, 0xFFC106);
                }
                // Redraws the highlighted row in white over its normal colour; fairStage 82, for
                // example, highlights 献曲艺 at y = 58. This branch only draws and does not change
                // fairStage itself.
                drawString(g, options[fairStage - 80], 33, 22 + (fairStage - 80) * 18, 0xFFFFFF);


            } else if (fairStage == 70) {
                // The painting stall: announces the sale, then animates at stage 71.
                fairStage = 71;
                scriptLines = new String[]{playerName + "：卖画啦，新鲜出炉的水墨山水画啦快来买呀，十两银子一斤啦。"};
                scriptRoles = new int[]{4, -1};
                setDialogLines(scriptLines, scriptRoles);
                scriptLines = null;
                scriptRoles = null;
                System.gc();
            } else if (fairStage == 71) {
                // 加载鸟图像(增加动画)
                try {
                    if (birdImage == null) birdImage = Image.createImage("/img/bird.png");
                } catch (Exception ignored) {
                }

                int birdFrame = actionFrame % 10;
                fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                // 绘制移动的鸟(根据不同帧绘制)
                if (birdFrame >= 0 && birdFrame <= 2) {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 0, 0, 21, 20, 0);
                } else if (birdFrame >= 3 && birdFrame <= 5) {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 45, 0, 21, 20, 0);
                }
                actionFrame++;

                // 绘制完成后计算结果
                if (actionFrame > eventData[70] / 2) {
                    // Stage 72 is set first, so the earnings dialog opened below closes onto the
                    // exit stage.
                    fairStage = 72;
                    // The value returned for code 4, index 1 and 300 is taken as the silver
                    // earned: it is passed on with code 2 and index 3, the call shape used for
                    // silver elsewhere, and printed in the message.
                    int earnings = handleAction(4, 1, 300);
                    handleAction(2, 3, earnings);
                    scriptLines = new String[]{playerName + "：哈哈，还好我书画好。这次庙会上卖得" + earnings + "两银子。收摊咯！"};
                    scriptRoles = new int[]{4, -1};
                    setDialogLines(scriptLines, scriptRoles);
                    scriptLines = null;
                    scriptRoles = null;
                    actionFrame = 0;
                    actionRunning = false;
                    birdImage = null;
                    bgImage = null;
                    System.gc();
                }
            } else if (fairStage == 72) {
                fairStage = -1;
                mosaicStep = 0;
                sceneReady = false;
                setScene(sceneId, returnScene);

            } else if (fairStage >= 60 && fairStage <= 60 + eventData[111]) {
                // Quiz loop: each answered question increments fairStage, and reaching 60 +
                // eventData[111] ends it. Example: with eventData[111] = 3, questions run at 60,
                // 61 and 62, and 63 exits.
                if (fairStage >= 60 + eventData[111]) {
                    fairStage = -1;
                    mosaicStep = 0;
                    sceneReady = false;
                    setScene(sceneId, returnScene);
                } else {
                    // With choice still -1 a new question is drawn; once choice is set, the answer
                    // is graded against answerKey and the stage advances.
                    if (this.choice != -1) {
                        // 检查答案是否正确
                        if (this.choice == answerKey[quizIndex]) {
                            // A right answer adds eventData[112] for 蔡文姬 (index 1); a wrong one
                            // changes nothing.
                            handleAction(3, 1, eventData[112]);
                            showDialog("答案正确！蔡文姬对你的好感略微上升！", -1, -1, null, null, null); // 正确答案
                        } else {
                            showDialog("答案错误！", -1, -1, null, null, null); // 错误答案
                        }
                        fairStage++;
                    } else {
                        // 随机出题
                        quizIndex = randomInt(0, riddles.length / 4);
                        // Opens the question at riddles[quizIndex * 4] with the next three
                        // entries as its options; example, quizIndex 2 uses entries 8 to 11 and is
                        // graded against answerKey[2].
                        showDialog(riddles[quizIndex * 4], 0, DLG_TYPE_CHOICE, riddles[quizIndex * 4 + 1], riddles[quizIndex * 4 + 2], riddles[quizIndex * 4 + 3]);
                    }
                }
            } else if (fairStage == 50) {
                // The busking stall, laid out like the painting stall.
                fairStage = 51;
                scriptLines = new String[]{playerName + "：街坊邻居们，小弟我今天给大家献上一曲，有钱的捧个钱场，没钱的捧个人场！"};
                scriptRoles = new int[]{4, -1};
                setDialogLines(scriptLines, scriptRoles);
                scriptLines = null;
                scriptRoles = null;
                System.gc();
            } else if (fairStage == 51) {
                // 加载鸟图像(增加动画)
                try {
                    if (birdImage == null) birdImage = Image.createImage("/img/bird.png");
                } catch (Exception ignored) {
                }

                int birdFrame = actionFrame % 10;
                fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                // 绘制移动的鸟(根据不同帧绘制)
                if (birdFrame >= 0 && birdFrame <= 2) {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 0, 0, 21, 20, 0);
                } else if (birdFrame >= 3 && birdFrame <= 5) {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 45, 0, 21, 20, 0);
                }
                actionFrame++;

                // 绘制完成后计算结果
                if (actionFrame > eventData[70]) {
                    // Reached only after eventData[70] frames rather than half of that, so busking
                    // animates about twice as long as the other stalls; earnings then use index 2.
                    fairStage = 52;
                    int earnings = handleAction(4, 2, 300);
                    handleAction(2, 3, earnings);
                    scriptLines = new String[]{playerName + "：哈哈，晚饭的钱有了。这次瞎弹竟然赚到" + earnings + "两银子。收工咯！"};
                    scriptRoles = new int[]{4, -1};
                    setDialogLines(scriptLines, scriptRoles);
                    scriptLines = null;
                    scriptRoles = null;
                    actionFrame = 0;
                    actionRunning = false;
                    birdImage = null;
                    bgImage = null;
                    System.gc();
                }
            } else if (fairStage == 52) {
                fairStage = -1;
                mosaicStep = 0;
                sceneReady = false;
                setScene(sceneId, returnScene);

            } else if (fairStage == 40) {
                // 加载鸟图像(增加动画)
                try {
                    // The stroll: a short animation, then a random encounter.
                    if (birdImage == null) birdImage = Image.createImage("/img/bird.png");
                } catch (Exception ignored) {
                }

                int birdFrame = actionFrame % 10;
                fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                // 绘制移动的鸟(根据不同帧绘制)
                if (birdFrame >= 0 && birdFrame <= 2) {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 0, 0, 21, 20, 0);
                } else if (birdFrame >= 3 && birdFrame <= 5) {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 45, 0, 21, 20, 0);
                }
                actionFrame++;

                // 绘制完成后随机触发庙会事件
                if (actionFrame > eventData[70] / 2) {
                    // The roll picks one of three encounters: 0 the pedlar (stage 30), 1 小乔 hiding
                    // from a constable (stage 20), 2 a robbery of a random girl (stage 10 plus her
                    // index).
                    switch (randomInt(0, 3)) {
                        case 0:
                            fairStage = 30;
                            scriptLines = new String[]{"小贩： 跳楼价卖东西啦！这位少侠请留步，这个庙会就数我的东西最便宜了，买两件吧？", playerName + "：他都说跳楼价？那就是很便宜咯！"};
                            scriptRoles = new int[]{8, 4, -1};
                            setDialogLines(scriptLines, scriptRoles);
                            break;
                        case 1:
                            fairStage = 20;
                            scriptLines = new String[]{"官差武师：捉住前面的女飞贼！", "小乔：呼！碰到高手了，甩不掉。我躲！", playerName + "：到底是美人儿呀，钻水缸的姿势都这么美！", "官差武师：咦？人呢，那边的书呆。有见过一个比我矮点，样子比我好看点的女贼？", "......"};
                            scriptRoles = new int[]{6, 3, 4, 6, 4, -1};
                            setDialogLines(scriptLines, scriptRoles);

                            break;
                        case 2:
                            int girl = randomInt(0, 4);
                            // Keeping the girl index inside the stage lets stages 10 to 13 read it
                            // back as fairStage - 10; example, girl 2 gives stage 12 and 大乔.
                            fairStage = 10 + girl;
                            scriptLines = new String[]{characterNames[girl] + "：救命啊！", "强盗：嘻嘻，姑娘叫再大声都没用的．自从吕布走后我就是这里的王啦！", playerName + "：啊？光天化日之下，居然非礼我的女神！可恶，看拳！", "强盗：你小子走运！要不是昨晚跟弟兄们谈了一个通宵的理想，不然把你抓回去给我四妹做男宠！我闪！", characterNames[girl] + "：多谢" + playerName + "相救，小女子感激不尽……", playerName + "：没事，见此等暴行正是我等…", characterNames[girl] + "：那" + playerName + "再见啦!", playerName + "：唉！我话还没说完呢，只说了谢谢连小手都没让摸一下。真羡慕强盗呀！"};
                            scriptRoles = new int[]{girl, 9, 4, 9, girl, 4, girl, 4, -1};
                            setDialogLines(scriptLines, scriptRoles);
                            break;
                    }
                    // Nulled after the switch because every case has already handed its arrays to
                    // setDialogLines.
                    scriptLines = null;
                    scriptRoles = null;

                    actionFrame = 0;
                    actionRunning = false;
                    birdImage = null;
                    bgImage = null;
                    System.gc();
                }
            } else if (fairStage == 30) {
                fairStage = 31;
                // Yes/no prompt; stage 31 waits for the answer.
                String options1 = "这么便宜阿，买不买？";
                int one = 0, two = 2;
                String opt1 = "买", opt2 = "不买", opt3 = null;
                showDialog(options1, one, two, opt1, opt2, opt3);
            } else if (fairStage == 31) {
                if (this.choice != -1) {
                    if (this.choice == 0) {

                        // The two treasures are drawn independently, so the same item can come up
                        // twice.
                        int item1 = randomInt(0, treasureNames.length - 1);
                        int item2 = randomInt(0, treasureNames.length - 1);

                        // Charges a third of the two list prices, rounded down; example, prices
                        // 100 and 180 give 280 / 3 = 93.
                        int fee = (treasurePrices[item1] + treasurePrices[item2]) / 3;
                        // Nothing is added or charged unless stats[3] covers the whole fee and
                        // the pack has room for both treasures.
                        if (stats[3] >= fee && itemCount <= itemIds.length - 2) {
                            handleAction(6, item1, 0);  // 添加第一个物品
                            handleAction(6, item2, 0);  // 添加第二个物品
                            handleAction(2, 3, -fee);   // 扣除银子

                            showDialog("得到" + treasureNames[item1] + "，" + treasureNames[item2] + "，银子-" + fee + "！", -1, -1, null, null, null);
                        } else {
                            showDialog("你的银子不够或者包裹已满。", -1, -1, null, null, null);
                        }
                    } else {
                        scriptLines = new String[]{playerName + "：最近奸商太多，还是算了吧！还是走吧！"};
                        scriptRoles = new int[]{4, -1};
                        setDialogLines(scriptLines, scriptRoles);
                        scriptLines = null;
                        scriptRoles = null;
                        System.gc();
                    }
                    // Every answer, whether bought, refused or short of silver or room, ends at
                    // stage 32, which exits on the next pass.
                    fairStage = 32;
                    this.choice = -1;
                }
            } else if (fairStage == 32) {
                fairStage = -1;
                mosaicStep = 0;
                sceneReady = false;
                setScene(sceneId, returnScene);


            } else if (fairStage == 20) {
                // Asks whether to tell the constable where 小乔 hid.
                fairStage = 21;
                String options1 = "是小乔美眉呢，该不该说呢？";
                int one = 0, two = 2;
                String opt1 = "说", opt2 = "不说", opt3 = null;
                showDialog(options1, one, two, opt1, opt2, opt3);
            } else if (fairStage == 21) {
                if (this.choice != -1) {
                    if (this.choice == 0) {
                        // Telling leads to stage 22 and keeping quiet to 23; both apply their
                        // outcome once and move to 24.
                        fairStage = 22;
                        scriptLines = new String[]{playerName + "：是说刚才躲进水缸的那美女吗？呀，糟糕说漏嘴了！", "小乔：哼！遇人不淑，我跑！", "官差武师：最近好市民越来越少了，这个先给你。哪里逃，看我的踏云梯！"};
                        scriptRoles = new int[]{4, 3, 6, -1};
                        setDialogLines(scriptLines, scriptRoles);
                    } else {
                        fairStage = 23;
                        scriptLines = new String[]{playerName + "：比你矮点，好看点？恩，有！我刚才还扶她过马路呢！可能去了老年活动中心了！", "官差武师：小子，捣蛋！等会找你算账！", playerName + "：小乔美眉，他走了！不如我们坐下来，喝杯茶，吃个包子慢慢谈......", "小乔：嘿嘿，谢谢你，呆子！下次吧！", playerName + "：....."};
                        scriptRoles = new int[]{4, 6, 4, 3, 4, -1};
                        setDialogLines(scriptLines, scriptRoles);
                    }
                    scriptLines = null;
                    scriptRoles = null;
                    System.gc();
                }
            } else if (fairStage == 22 || fairStage == 23) {
                if (fairStage == 22) {
                    // Telling pays eventData[113] silver and applies eventData[114] to 小乔 (index
                    // 3).
                    handleAction(2, 3, eventData[113]);
                    handleAction(3, 3, eventData[114]);
                    showDialog("获得银子" + eventData[113] + ",小乔对你的好感明显下降！", -1, -1, null, null, null);
                } else {
                    // Keeping quiet applies eventData[115] to 小乔.
                    handleAction(3, 3, eventData[115]);
                    showDialog("小乔对你的好感明显上升了！", -1, -1, null, null, null);
                }
                fairStage = 24;
            } else if (fairStage == 24) {
                fairStage = -1;
                mosaicStep = 0;
                sceneReady = false;
                setScene(sceneId, returnScene);

            } else if (fairStage >= 10 && fairStage <= 13) {
                // Stage 10 plus the girl index from the robbery roll: applies eventData[116] to
                // that girl.
                handleAction(3, fairStage - 10, eventData[116]);
                showDialog(characterNames[fairStage - 10] + "对你的好感上升了！", -1, -1, null, null, null);
                fairStage = 15;
            } else if (fairStage == 15) {
                fairStage = -1;
                mosaicStep = 0;
                sceneReady = false;
                setScene(sceneId, returnScene);


            } else if (xiaoqiaoRoute == 100) {
                // Pickpocket script: a long intro, then stage 90 picks the reply by savings.
                xiaoqiaoRoute = 90;
                scriptLines = new String[]{"（扑通...）" + playerName + "：咦，哇，什么东西掉下来。", playerName + "：好香……好幸福……", "小乔：（脸红飞拳），你想闻人家那里闻到什么时候？", playerName + "：好香，呀不是，对不起！", "强盗：小乔！我等兄弟见你技艺娴熟，尊你为师。为何连我们东西都偷？捉你去见官！", "小乔：嘻嘻，我一时忍不住嘛。看暗器！", "强盗：我闪！哇，银子。", playerName + "：咦，这银票怎么看上去这么眼熟啊！天哪，是我的！", "小乔：好啦呆子我们快闪！我记着你的呢。", playerName + "：对了姑娘你家住哪里呢？我……我……要是日后想你了，要去哪……", "小乔：你家住哪里？我来找你就是了！"};
                scriptRoles = new int[]{4, 4, 3, 4, 9, 3, 9, 4, 3, 4, 3, -1};
                setDialogLines(scriptLines, scriptRoles);
                scriptLines = null;
                scriptRoles = null;
                System.gc();
            } else if (xiaoqiaoRoute == 90) {
                // Silver at or above characterData[3][12] picks the wealthy-address reply (80);
                // anything less picks the modest one (81).
                if (stats[3] >= characterData[3][12]) {
                    xiaoqiaoRoute = 80;
                    scriptLines = new String[]{playerName + "：因小生薄有积蓄，家住锦绣家园住宅区。", "小乔：嘻嘻，边上都是富住户呢！", playerName + "：姑娘你不会是……", "小乔：呵呵，要是失手了就来你处避避嘛，再见啦！", playerName + "：呼，真希望早日失手．但怎能如此唐突佳人……"};
                    scriptRoles = new int[]{4, 3, 4, 3, 4, -1};
                    setDialogLines(scriptLines, scriptRoles);
                } else {
                    xiaoqiaoRoute = 81;
                    scriptLines = new String[]{playerName + "：因小生积蓄不多，现住河洛小区。", "小乔：哦，那边富户不多呀。啊，到时再说吧，再见啦！", playerName + "：……"};
                    scriptRoles = new int[]{4, 3, 4, -1};
                    setDialogLines(scriptLines, scriptRoles);
                }
                scriptLines = null;
                scriptRoles = null;
                System.gc();

            } else if (xiaoqiaoRoute == 80 || xiaoqiaoRoute == 81) {
                if (xiaoqiaoRoute == 80) {
                    xiaoqiaoRoute = 70;
                    // Both replies apply the same eventData[107] silver change and eventData[108]
                    // for 小乔; the message shows -eventData[107], so a negative entry prints as a
                    // positive loss.
                    handleAction(2, 3, eventData[107]);
                    handleAction(3, 3, eventData[108]);
                    showDialog("银子损失" + (-eventData[107]) + "两，小乔对你的好感明显上升了！", -1, -1, null, null, null);
                } else if (xiaoqiaoRoute == 81) {
                    xiaoqiaoRoute = 71;
                    handleAction(2, 3, eventData[107]);
                    handleAction(3, 3, eventData[108]);
                    showDialog("银子损失" + (-eventData[107]) + "两，小乔对你的好感明显上升了！", -1, -1, null, null, null);
                }

            } else if (xiaoqiaoRoute == 70 || xiaoqiaoRoute == 71) {
                // 重置
                if (xiaoqiaoRoute == 70) xiaoqiaoRoute = 50;
                else if (xiaoqiaoRoute == 71) xiaoqiaoRoute = 0;
                // xiaoqiaoRoute is left at 50 after the wealthy reply and 0 after the modest one; both are
                // outside the script's active values, so it does not restart.
                mosaicStep = 0;
                sceneReady = false;
                setScene(sceneId, returnScene);
            } else if (caiwenjiRoute == 100) {
                // Book-robber script start.
                caiwenjiRoute = 90;
                scriptLines = new String[]{playerName + "：唉,好像快要到蔡老师的生日了。得想办法找件好礼物才行。", "强盗南华：打劫识字人！", playerName + "：……", "强盗南华：我平日就喜欢思考问题，不喜欢做强盗。前天夜里仙人托梦给我，醒来就有一本书，可就是看不懂。帮我来看看。", playerName + "：(心想)哇，这是太平要术啊！是一本宝书！"};
                scriptRoles = new int[]{4, 9, 4, 9, 4, -1};
                setDialogLines(scriptLines, scriptRoles);
                scriptLines = null;
                scriptRoles = null;
                System.gc();


            } else if (caiwenjiRoute == 90) {
                // Only a calligraphy stat of at least characterData[1][8] offers the choice; below
                // that the robber beats the player (stage 81).
                if (stats[1] >= characterData[1][8]) {
                    caiwenjiRoute = 80;
                    String options1 = "怎么办呢？";
                    int one = 0, two = 2;
                    String opt1 = "说实话", opt2 = "忽悠他", opt3 = null;
                    showDialog(options1, one, two, opt1, opt2, opt3);
                } else {
                    caiwenjiRoute = 81;
                    scriptLines = new String[]{playerName + "：唉呀，在书斋没好好学，只认得几个古体字啊。", "强盗南华：什么？不识字？", "强盗南华：这世界上只有两种人，强盗和秀才．你不识字还穿成这样，给你个教训！", playerName + "：妈呀！"};
                    scriptRoles = new int[]{4, 9, 9, 4, -1};
                    setDialogLines(scriptLines, scriptRoles);
                    scriptLines = null;
                    scriptRoles = null;
                    System.gc();

                }
            } else if (caiwenjiRoute == 80) {
                // An honest reading (0) leads to a silver reward at 70; fooling him (1) leads to
                // the book at 71. The answer is cleared here.
                if (this.choice != -1) {
                    if (this.choice == 0) {
                        caiwenjiRoute = 70;
                        scriptLines = new String[]{playerName + "：哇这可是一本仙书呢，我来帮你翻译吧。这里是说……", "强盗南华：太感谢了，呜呜，有学问真好啊。这里是一点小意思，请收下！"};
                        scriptRoles = new int[]{4, 9, -1};
                        setDialogLines(scriptLines, scriptRoles);
                    } else {
                        caiwenjiRoute = 71;
                        scriptLines = new String[]{playerName + "：唉，这上面是讲养猪技术的，我翻给你听吧。", "强盗南华：哇，我的梦想破灭了，我不活了……", playerName + "：(心喜)嘻嘻，他把书给丢下了，正好便宜我。"};
                        scriptRoles = new int[]{4, 9, 4, -1};
                        setDialogLines(scriptLines, scriptRoles);
                    }
                    this.choice = -1;
                    scriptLines = null;
                    scriptRoles = null;
                    System.gc();
                }
            } else if (caiwenjiRoute == 70) {
                caiwenjiRoute = 60;
                // Pays eventData[102] silver.
                handleAction(2, 3, eventData[102]);
                showDialog("得到" + eventData[102] + "两银子！", -1, -1, null, null, null);
            } else if (caiwenjiRoute == 71) {
                caiwenjiRoute = 61;
                // If code 7 returns 1, the value the pedlar treats as a full pack, item 0x12 is
                // written straight into itemIds slot 0x0E; otherwise it is added through code 6.
                // Item 0x12 is the one the gift branch treats specially for 蔡文姬.
                if (handleAction(7, 0, 0) == 1) itemIds[0x0E] = 0x12;
                else handleAction(6, 0x12, 0);
                showDialog("得到太平要术！", -1, -1, null, null, null);
            } else if (caiwenjiRoute == 81) {
                caiwenjiRoute = 72;
                // Applies eventData[103] to silver and drains stamina; the message negates
                // eventData[103] to show the amount taken.
                handleAction(2, 3, eventData[103]);
                handleAction(2, 4, -stats[4]);
                showDialog("被强盗抢走" + (-eventData[103]) + "两银子！体力耗尽！", -1, -1, null, null, null);
            } else if (caiwenjiRoute == 72 || caiwenjiRoute == 60 || caiwenjiRoute == 61) {
                // All three outcome stages end here with caiwenjiRoute 0.
                caiwenjiRoute = 0;
                mosaicStep = 0;
                sceneReady = false;
                setScene(sceneId, returnScene);
            } else if (storyStage == 100) {
                // Rolls the girl, then whether she starts her own event (90 to 93, chosen by
                // girl), or else a second roll chooses between a rescue (94) and a purchase
                // request (95).
                storyGirl = randomInt(0, 4);
                int coin = randomInt(0, 2);
                if (coin == 0) {
                    switch (storyGirl) {
                        case 0:
                            storyStage = 90;
                            scriptLines = new String[]{playerName + "：咦，那不是貂蝉小姐吗？怎么这么慌张！", "貂蝉：" + playerName + "！不好啦，有人来踢馆了。还跟我叔父打起来了！", playerName + "：啊？又有人来踢馆？"};
                            scriptRoles = new int[]{4, 0, 4, -1};
                            setDialogLines(scriptLines, scriptRoles);
                            break;
                        case 1:
                            storyStage = 91;
                            scriptLines = new String[]{playerName + "！", playerName + "：呀！蔡老师好巧啊。", "蔡文姬：又让我在街上撞见你，不好好看书！", playerName + "：真是的，自己也不是在街上。", "蔡文姬：你说什么？", playerName + "：没啦，蔡老师今天好漂亮呀。", "蔡文姬：讨厌就知道口舌花花。让我考考你有没好好学。"};
                            scriptRoles = new int[]{1, 4, 1, 4, 1, 4, 1, -1};
                            setDialogLines(scriptLines, scriptRoles);
                            break;
                        case 2:
                            storyStage = 92;
                            scriptLines = new String[]{playerName + "！", playerName + "：咦，大乔同学，什么事？", "大乔：不知道公子能不能陪我练琴呢，小女子这里先谢谢了？"};
                            scriptRoles = new int[]{2, 4, 2, -1};
                            setDialogLines(scriptLines, scriptRoles);
                            break;
                        case 3:
                            storyStage = 93;
                            // 小乔's stolen goods: a random treasure whose price
                            // treasurePrices[storyItem] is quoted in her line.
                            storyItem = randomInt(0, treasureNames.length - 1);
                            scriptLines = new String[]{"小乔：喂！", playerName + "：哇！小乔美眉,哪里出来的？", "小乔：少费话，我有好东西" + treasureNames[storyItem] + "，你要不要呀？只要" + treasurePrices[storyItem] + "两！"};
                            scriptRoles = new int[]{3, 4, 3, -1};
                            setDialogLines(scriptLines, scriptRoles);
                            break;
                    }
                    scriptLines = null;
                    scriptRoles = null;
                    System.gc();
                } else {
                    coin = randomInt(0, 2);
                    if (coin == 0) {
                        storyStage = 94;
                        scriptLines = new String[]{characterNames[storyGirl] + "：救命啊！", "流氓：嘻嘻，姑娘叫再大声都没用的。自从张飞走后我就是这里的王啦！", characterNames[storyGirl] + "：非礼呀！", playerName + "：啊？光天化日之下，居然非礼我的女神！可恶，看拳！", "流氓：我挡！"};
                        scriptRoles = new int[]{storyGirl, 9, storyGirl, 4, 9, -1};
                        setDialogLines(scriptLines, scriptRoles);
                    } else {
                        storyStage = 95;
                        storyItem = randomInt(0, treasureNames.length - 1);
                        scriptLines = new String[]{playerName + "：咦，那不是" + characterNames[storyGirl] + "小姐吗？", playerName + "：" + characterNames[storyGirl] + "小姐好呀！", characterNames[storyGirl] + "：咦，" + playerName + "好巧呢！", playerName + "：" + characterNames[storyGirl] + "小姐你好像蛮苦恼呢？", characterNames[storyGirl] + "：恩，人家看上了小贩的" + treasureNames[storyItem] + "，可是钱袋忘带出来了。又怕一来一回叫别人给买走了。"};
                        scriptRoles = new int[]{4, 4, storyGirl, 4, storyGirl, -1};
                        setDialogLines(scriptLines, scriptRoles);
                    }
                    scriptLines = null;
                    scriptRoles = null;
                    System.gc();
                }
            } else if (storyStage >= 90 && storyStage <= 95) {
                // Each pose stage moves to its answer stage (80 to 86) before opening its prompt;
                // 94 instead animates a fight in place.
                switch (storyStage) {
                    case 90:
                        storyStage = 80;
                        String options1 = "是否帮忙貂蝉赶走踢馆的人？";
                        int one = 0, two = 2;
                        String opt1 = "帮忙", opt2 = "推托", opt3 = null;
                        showDialog(options1, one, two, opt1, opt2, opt3);
                        break;
                    case 91:
                        storyStage = 81;
                        // Same quiz draw as the fair; stage 81 grades it with answerKey.
                        quizIndex = randomInt(0, riddles.length / 4);
                        showDialog(riddles[quizIndex * 4], 0, DLG_TYPE_CHOICE, riddles[quizIndex * 4 + 1], riddles[quizIndex * 4 + 2], riddles[quizIndex * 4 + 3]);
                        break;
                    case 92:
                        storyStage = 82;
                        options1 = "是否陪大乔练琴？";
                        one = 0;
                        two = 2;
                        opt1 = "答应";
                        opt2 = "推托";
                        opt3 = null;
                        showDialog(options1, one, two, opt1, opt2, opt3);
                        break;
                    case 93:
                        storyStage = 83;
                        options1 = "是否要买小乔贼赃？";
                        one = 0;
                        two = 2;
                        opt1 = "要";
                        opt2 = "不要";
                        opt3 = null;
                        showDialog(options1, one, two, opt1, opt2, opt3);
                        break;
                    case 94:
                        //加载鸟图像(增加动画)
                        try {
                            // Same lazy load as the other animations.
                            if (birdImage == null) birdImage = Image.createImage("/img/bird.png");
                        } catch (Exception ex) {
                        }

                        int birdFrame = actionFrame % 10;
                        fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                        drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                        // 根据不同帧绘制鸟
                        if (birdFrame >= 0 && birdFrame <= 2) {
                            drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 0, 0, 21, 20, 0);
                        } else if (birdFrame >= 3 && birdFrame <= 5) {
                            drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 22, 0, 22, 20, 0);
                        } else {
                            drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 45, 0, 21, 20, 0);
                        }
                        actionFrame++;
                        // Uses >=, so this fight draws eventData[70] / 2 frames, one fewer than
                        // the contests that use >.
                        if (actionFrame >= eventData[70] / 2) {
                            // A return of 1 for code 9 with 20 counts as a win: stage 84 rewards,
                            // otherwise stage 85 drains stamina. The thief fight uses the same
                            // call.
                            if (handleAction(9, 0, 20) == 1) {
                                storyStage = 84;
                                scriptLines = new String[]{"流氓：哇！打伤我啦！好强。我闪！", characterNames[storyGirl] + "：多谢" + playerName + "相救，小女子感激不尽……", characterNames[storyGirl] + "：" + playerName + "再见啦！", playerName + "：唉！要是以身相许就好了！"};
                                scriptRoles = new int[]{9, storyGirl, storyGirl, 4, -1};
                                setDialogLines(scriptLines, scriptRoles);
                            } else {
                                storyStage = 85;
                                scriptLines = new String[]{"流氓：哈哈哈！我太强悍了！", "流氓：正好美女给我，俊男带回去给三当家！", "武师：那边的！怎么回事？", "流氓：呀！不好，高手来了，我闪!", characterNames[storyGirl] + "：" + playerName + "你没事吧？", playerName + "：可惜没能制服他给你出口恶气！", characterNames[storyGirl] + "：" + playerName + "快别这样说，你肯挺身而出已经很感激你了！", characterNames[storyGirl] + "：" + playerName + "，我有事先走了。"};
                                scriptRoles = new int[]{9, 9, 6, 9, storyGirl, 4, storyGirl, storyGirl, -1};
                                setDialogLines(scriptLines, scriptRoles);
                            }
                            scriptLines = null;
                            scriptRoles = null;
                            actionFrame = 0;
                            birdImage = null;
                            bgImage = null;
                            System.gc();
                        }
                        break;
                    case 95:
                        storyStage = 86;
                        options1 = "要帮" + characterNames[storyGirl] + "小姐付钱吗？";
                        one = 0;
                        two = 2;
                        opt1 = "要";
                        opt2 = "不要";
                        opt3 = null;
                        showDialog(options1, one, two, opt1, opt2, opt3);
                        break;
                }
            } else if (storyStage >= 80 && storyStage <= 86) {
                switch (storyStage) {
                    case 80:
                        // Helping (0) goes straight to scene 6 through setScene; declining (1)
                        // plays a short exchange, then stage 71 applies eventData[87] to 貂蝉.
                        if (this.choice != -1) {
                            if (this.choice == 0) {
                                storyStage = 70;
                                mosaicStep = 0;
                                sceneReady = false;
                                setScene(sceneId, 6);
                            } else {
                                storyStage = 71;
                                scriptLines = new String[]{playerName + "：你叔父一定行的，放心吧。我还有事，先走了。", "貂蝉：哦，那好吧！"};
                                scriptRoles = new int[]{4, 0, -1};
                                setDialogLines(scriptLines, scriptRoles);
                            }
                            this.choice = -1;
                            scriptLines = null;
                            scriptRoles = null;
                            System.gc();
                        }
                        break;
                    case 81:
                        if (this.choice != -1) {
                            // 检查答案是否正确
                            if (this.choice == answerKey[quizIndex]) {
                                // A right answer applies eventData[94] to 蔡文姬, a wrong one
                                // eventData[95].
                                handleAction(3, 1, eventData[94]);
                                showDialog("答案正确！蔡文姬对你的好感上升了！", -1, -1, null, null, null); // 正确答案
                            } else {
                                handleAction(3, 1, eventData[95]);
                                showDialog("答案错误！蔡文姬对你的好感下降了！", -1, -1, null, null, null); // 错误答案
                            }
                            this.choice = -1;
                        }
                        break;
                    case 82:
                        if (this.choice != -1) {
                            // Accepting goes straight to scene 7; the excuse leads to stage 75 and
                            // eventData[93] for 大乔.
                            if (this.choice == 0) {
                                storyStage = 74;
                                mosaicStep = 0;
                                sceneReady = false;
                                setScene(sceneId, 7);
                            } else {
                                storyStage = 75;
                                scriptLines = new String[]{playerName + "：哇，真是非常荣幸。我一定舍命相陪。", playerName + "：咦！哎哟，我肚子好痛，一定是拉肚子了，对不起我先方便！", "大乔：哼，就知道你又要跑，看我以后理不理你！"};
                                scriptRoles = new int[]{4, 4, 2, -1};
                                setDialogLines(scriptLines, scriptRoles);
                            }
                            this.choice = -1;
                            scriptLines = null;
                            scriptRoles = null;
                            System.gc();
                        }
                        break;
                    case 83:
                        if (this.choice != -1) {
                            // When the player cannot afford it or the pack is full, the answer is
                            // forced to 不要; silver equal to the price already counts as too
                            // little. Example: stats[3] 100 and price 100 set choice to 1.
                            if (stats[3] <= treasurePrices[storyItem] || handleAction(7, 0, 0) == 1)
                                this.choice = 1;


                            if (this.choice == 0) {
                                storyStage = 76;
                                scriptLines = new String[]{"小乔：呵呵，好眼力，谢谢啦！", "小乔：对了，这东西最好放家里，自己用就好别让人看见。呵呵！", playerName + "：难道．．．小乔小姐这．．．", "小乔：谢谢啦！再见，你真好人。嘻嘻"};
                                scriptRoles = new int[]{3, 3, 4, 3, -1};
                                setDialogLines(scriptLines, scriptRoles);
                            } else {
                                storyStage = 77;
                                scriptLines = new String[]{playerName + "：最近我好穷，要不以后有钱了再问你买吧！", "小乔：不敢买就直说好了，哼！最讨厌伪君子了。"};
                                scriptRoles = new int[]{4, 3, -1};
                                setDialogLines(scriptLines, scriptRoles);
                            }
                            this.choice = -1;
                            scriptLines = null;
                            scriptRoles = null;
                            System.gc();
                        }
                        break;
                    case 84:
                        // Rescue win: eventData[96] to the rescued girl.
                        handleAction(3, storyGirl, eventData[96]);
                        showDialog(characterNames[storyGirl] + "对你的好感上升了！", -1, -1, null, null, null);
                        break;
                    case 85:
                        handleAction(3, storyGirl, eventData[97]);
                        // Rescue loss: eventData[97] to the girl, and stamina is drained.
                        handleAction(2, 4, -stats[4]);
                        showDialog(characterNames[storyGirl] + "对你的好感上升了！被强盗打伤，耗尽体力！", -1, -1, null, null, null);
                        break;
                    case 86:
                        if (this.choice != -1) {
                            // Same affordability override as stage 83.
                            if (stats[3] <= treasurePrices[storyItem])
                                this.choice = 1;

                            if (this.choice == 0) {
                                storyStage = 78;
                                scriptLines = new String[]{playerName + "：" + characterNames[storyGirl] + "小姐，我来帮你付钱吧？", characterNames[storyGirl] + "：那怎么好意思！", playerName + "：哪有，能帮到小姐是我开心才对。", characterNames[storyGirl] + "：那真谢谢" + playerName + "了，呵呵。", playerName + "：恩，不客气！"};
                                scriptRoles = new int[]{4, storyGirl, 4, storyGirl, 4, -1};
                                setDialogLines(scriptLines, scriptRoles);
                            } else {
                                storyStage = 79;
                                scriptLines = new String[]{playerName + "：哎，我身上的钱不多呀，希望下次能帮上忙。", characterNames[storyGirl] + "：就知道你很小气的！"};
                                scriptRoles = new int[]{4, storyGirl, -1};
                                setDialogLines(scriptLines, scriptRoles);
                            }
                            this.choice = -1;
                            scriptLines = null;
                            scriptRoles = null;
                            System.gc();
                        }
                        break;
                }
            } else if (storyStage >= 70 && storyStage <= 79) {
                switch (storyStage) {
                    case 71:
                        // Each outcome stage applies its entry and shows its notice: 71 and 75
                        // apply to 貂蝉 and 大乔, 77 and 79 to the refused girl, and 76 and 78 charge
                        // treasurePrices[storyItem].
                        handleAction(3, 0, eventData[87]);
                        showDialog("貂蝉对你的好感略微下降！", -1, -1, null, null, null);
                        break;
                    case 75:
                        handleAction(3, 2, eventData[93]);
                        showDialog("大乔对你的好感略微下降！", -1, -1, null, null, null);
                        break;
                    case 76:
                        // Buying 小乔's goods charges the quoted price, adds the treasure with code
                        // 6 and applies eventData[88].
                        handleAction(2, 3, -treasurePrices[storyItem]);
                        handleAction(6, storyItem, 0);
                        handleAction(3, 3, eventData[88]);
                        showDialog("银子-" + treasurePrices[storyItem] + "，得到" + treasureNames[storyItem] + "，小乔对你的好感上升了！", -1, -1, null, null, null);
                        break;
                    case 77:
                        handleAction(3, 3, eventData[89]);
                        showDialog("小乔对你的好感下降了！", -1, -1, null, null, null);
                        break;
                    case 78:
                        handleAction(2, 3, -treasurePrices[storyItem]);
                        // Paying for the girl charges the price but adds no item; eventData[98]
                        // goes to storyGirl.
                        handleAction(3, storyGirl, eventData[98]);
                        showDialog("银子-" + treasurePrices[storyItem] + "，" + characterNames[storyGirl] + "对你的好感上升了！", -1, -1, null, null, null);
                        break;
                    case 79:
                        handleAction(3, storyGirl, eventData[99]);
                        showDialog(characterNames[storyGirl] + "对你的好感略微下降了！", -1, -1, null, null, null);
                        break;
                }
            } else if (thiefStage == 100) {
                // A two-way roll: 0 meets 小乔 holding the goods (50); anything else meets an armed
                // thief (60).
                if (randomInt(0, 2) == 0) {
                    thiefStage = 50;
                    scriptLines = new String[]{playerName + "：哎，不知道去哪里找" + treasureNames[lostItem] + "呢？", "买家：站住！收了钱却又说是贼脏不给" + treasureNames[lostItem] + "，贼脏我也要啊等等我！", "小乔：嘻嘻，追得上我就给东西你。肉都一抖抖的真好笑！", playerName + "：贼脏？上去问问吧！", playerName + "：姑娘？我一个朋友丢了" + treasureNames[lostItem] + "，不知道和你的是不是同一个？", "小乔：哦，想打抱不平呀，你想捉我去见官不成？"};
                    // The buyer's speaker id is drawn from randomInt(5, 10) rather than fixed.
                    scriptRoles = new int[]{4, (randomInt(5, 10)), 3, 4, 4, 3, -1};
                    setDialogLines(scriptLines, scriptRoles);
                    scriptLines = null;
                    scriptRoles = null;
                    System.gc();
                } else {
                    thiefStage = 60;
                    scriptLines = new String[]{playerName + "：咦？那人手里拿的好像就是" + treasureNames[lostItem] + "嘛，过去问问。", "盗贼：什么？哪里买的？做大盗还用买东西吗？", playerName + "：那就麻烦把东西留下！", "盗贼：哼！要我还东西先问过我手上这把刀！"};
                    scriptRoles = new int[]{4, 9, 4, 9, -1};
                    setDialogLines(scriptLines, scriptRoles);
                    scriptLines = null;
                    scriptRoles = null;
                    System.gc();

                }
            } else if ((thiefStage == 50) || (thiefStage == 55) || (thiefStage == 60)) {
                // Stage 50 asks whether to let 小乔 go and moves to 30 to wait; stage 60 animates
                // the fight and moves to 25 when it ends.
                if (thiefStage == 50) {
                    String options1 = "放掉盗贼小乔？";
                    int one = 0, two = 2;
                    String opt1 = "放", opt2 = "不放", opt3 = null;
                    showDialog(options1, one, two, opt1, opt2, opt3);
                    thiefStage = 30;
                } else if (thiefStage == 60) {

                    //加载鸟图像(增加动画)
                    try {
                        if (birdImage == null) birdImage = Image.createImage("/img/bird.png");
                    } catch (Exception ex) {
                    }

                    int birdFrame = actionFrame % 10;
                    fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                    drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                    // 根据不同帧绘制鸟
                    if (birdFrame >= 0 && birdFrame <= 2) {
                        drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 0, 0, 21, 20, 0);
                    } else if (birdFrame >= 3 && birdFrame <= 5) {
                        drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 22, 0, 22, 20, 0);
                    } else {
                        drawSprite(g, birdImage, 54 * 2 - (actionFrame * 2), 32 * 2, 45, 0, 21, 20, 0);
                    }
                    actionFrame++;
                    // Same >= end condition as the rescue fight; the fight is resolved at stage
                    // 25.
                    if (actionFrame >= eventData[70] / 2) {
                        thiefStage = 25;
                        actionFrame = 0;
                        birdImage = null;
                        bgImage = null;
                        System.gc();
                    }
                }
            } else if (thiefStage == 30) {
                // Letting her go (0) leads to 10 and demanding the item (1) leads to 15; any other
                // answer only clears choice.
                if (this.choice != -1) {
                    if (this.choice == 0) {
                        thiefStage = 10;
                        scriptLines = new String[]{playerName + "：嘿，又见到小姐如此貌美又怎会送小姐入虎口！只是…", "小乔：呵呵，挺会说话的呢！不过东西嘛我有很重要的用途不能给你。再见啦，嘻嘻！"};
                        scriptRoles = new int[]{4, 3, -1};
                        setDialogLines(scriptLines, scriptRoles);
                        scriptLines = null;
                        scriptRoles = null;
                        System.gc();
                    } else if (this.choice == 1) {
                        thiefStage = 15;
                        scriptLines = new String[]{playerName + "：我无意冒犯，只是想小姐留下" + treasureNames[lostItem] + "我便放你过去，不然后面的人追上来…", "小乔：气死我啦，臭男人就知道落井下石，东西给你。哼！"};
                        scriptRoles = new int[]{4, 3, -1};
                        setDialogLines(scriptLines, scriptRoles);
                        scriptLines = null;
                        scriptRoles = null;
                        System.gc();
                    }
                    this.choice = -1;
                }
            } else if (thiefStage == 10 || thiefStage == 15) {
                if (thiefStage == 10) {
                    // Letting 小乔 go applies eventData[54] to her; with no quest girl 1 or 2 the
                    // player also loses all stamina, otherwise that girl gets eventData[55].
                    handleAction(3, 3, eventData[54]);
                    if (lostItemQuest != 2 && lostItemQuest != 1) {
                        handleAction(2, 4, -stats[4]);
                        showDialog("任务失败，小乔对你的好感上升了。", -1, -1, null, null, null);
                    } else {
                        handleAction(3, lostItemQuest, eventData[55]);
                        showDialog("任务失败，" + characterNames[lostItemQuest] + "对你的好感下降，小乔对你的好感上升了。", -1, -1, null, null, null);
                    }
                } else {
                    // Demanding the item applies eventData[56] to 小乔 and pays eventData[57]
                    // silver; quest girl 1 or 2 also gets eventData[58].
                    handleAction(3, 3, eventData[56]);
                    handleAction(2, 3, eventData[57]);
                    if (lostItemQuest != 2 && lostItemQuest != 1) {
                        showDialog("打败强盗，得到" + treasureNames[lostItem] + "，获得酬劳" + eventData[57] + "两，小乔对你的好感下降了。", -1, -1, null, null, null);
                    } else {
                        handleAction(3, lostItemQuest, eventData[58]);
                        showDialog("得到" + treasureNames[lostItem] + "，" + characterNames[lostItemQuest] + "对你的好感上升了，银子+" + eventData[57] + "，小乔对你的好感下降了。", -1, -1, null, null, null);
                    }
                }
            } else if (thiefStage == 20 || thiefStage == 25) {
                if (thiefStage == 25) {
                    // A fight win pays eventData[49] and, for quest girl 1 or 2, applies
                    // eventData[50]; a loss drains stamina.
                    if (handleAction(9, 0, 20) == 1) {
                        handleAction(2, 3, eventData[49]);
                        if (lostItemQuest != 2 && lostItemQuest != 1) {
                            showDialog("得到" + treasureNames[lostItem] + "，完成任务，获得酬劳" + eventData[49] + "两。", -1, -1, null, null, null);
                        } else {
                            handleAction(3, lostItemQuest, eventData[50]);
                            showDialog("得到" + treasureNames[lostItem] + "，" + characterNames[lostItemQuest] + "对你的好感上升了，银子+" + eventData[49] + "。", -1, -1, null, null, null);
                        }
                    } else {
                        handleAction(2, 4, -stats[4]);
                        showDialog("败给了强盗，消耗完体力。", -1, -1, null, null, null);
                    }
                }
            } else if (meetingStage == 100) {
                // Chance meeting: the girl is rolled first and named in the prompt, and every
                // later stage reuses meetingGirl.
                meetingStage = 90;
                meetingGirl = randomInt(0, 4);
                String options1 = "途中巧遇美女" + characterNames[meetingGirl] + "！";
                int one = 0, two = 2;
                String opt1 = "交谈", opt2 = "送礼", opt3 = null;
                showDialog(options1, one, two, opt1, opt2, opt3);

            } else if (meetingStage == 90 && this.choice != -1) {
                if (this.choice == 0) {
                    meetingStage = 80;

                    int first;
                    // Picks a random four-line block; block * 4 is its first index in both
                    // dialogueLines and dialogueRoles. Example: block 3 copies entries 12 to 15.
                    int block = randomInt(0, dialogueLines.length / 4);
                    first = block * 4;

                    scriptLines = new String[4];
                    for (int k = 0; k < scriptLines.length; k++) {
                        scriptLines[k] = dialogueLines[first + k];
                    }

                    // 说话人为 100 时替换为遇到的美女
                    scriptRoles = new int[4];
                    // Speaker 100 marks the met girl; example, block 4, 100, 4, -1 with meetingGirl 0
                    // becomes 4, 0, 4, -1.
                    for (int k = 0; k < scriptRoles.length; k++) {
                        if (dialogueRoles[first + k] == 100) {
                            scriptRoles[k] = meetingGirl;
                        } else {
                            scriptRoles[k] = dialogueRoles[first + k];
                        }
                    }

                    setDialogLines(scriptLines, scriptRoles);
                    scriptLines = null;
                    scriptRoles = null;
                    System.gc();
                } else {
                    meetingStage = 81;
                    listIndex = 0;
                    // An empty pack only shows a notice; the stage still moves to 81.
                    if (itemCount <= 0) {
                        showDialog("身上无任务物品！", -1, -1, null, null, null);
                    }
                }
                this.choice = -1;
            } else if (meetingStage == 80) {
                if (randomInt(0, 2) == 0) {
                    // A two-way roll decides whether the talk applies eventData[62] or
                    // eventData[63] to the girl.
                    handleAction(3, meetingGirl, eventData[62]);
                    showDialog(characterNames[meetingGirl] + "对你的好感增加了！", -1, -1, null, null, null);
                } else {
                    handleAction(3, meetingGirl, eventData[63]);
                    showDialog("言谈过于露骨！" + characterNames[meetingGirl] + "对你的好感略微下降了", -1, -1, null, null, null);
                }

            } else if (meetingStage == 81) {
                // The gift list box is sized from the width of 太平要术 plus 20.
                int fontWidth = boldFont.stringWidth("太平要术");
                // 绘制背景
                fillRect(g, 20, 20, fontWidth + 20, 80, 0x4D0000);
                drawRect(g, 20, 20, fontWidth + 20, 80, 0xBF7F0F);

                // 绘制上下箭头
                int upColor = listIndex <= 0 ? 0xFFFFFF : 0x0;
                // The up arrow is white at the top of the list (listIndex <= 0) and black once
                // scrolled. The down arrow is white when at most four items remain from listIndex.
                // Example with itemCount 6: listIndex 1 leaves 5, so the arrow is black; listIndex 2
                // leaves 4, so it turns white.
                drawString(g, "↑", 20 + fontWidth + 5, 35, upColor);

                int downColor = (itemCount <= 4 || itemCount - listIndex <= 4) ? 0xFFFFFF : 0x0;
                drawString(g, "↓", 20 + fontWidth + 5, 58, downColor);

                // 设置裁剪区域用于绘制物品列表
                g.setClip(21, 21, 80, 72);

                // 绘制所有物品
                for (int i = 0; i < itemCount; i++) {
                    // Rows are drawn at 22 + (i - listIndex) * 18 inside the 80 by 72 clip at (21,
                    // 21), so the selected item sits on the top row, where it is redrawn in white.
                    // Example: listIndex 2 puts item 3 at y 40, and item 1 at y 4, above the clip.
                    drawString(g, treasureNames[itemIds[i]], 21, 22 + i * 18 - listIndex * 18, 0xFFC106);
                }

                // 高亮显示当前选中项
                drawString(g, treasureNames[itemIds[listIndex]], 21, 22, 0xFFFFFF);

            } else if (meetingStage == 70) {
                if (this.choice != -1) {
                    if (this.choice == 0) {
                        // Item 0x12 given to 蔡文姬 (meetingGirl 1) counts as her special gift and skips
                        // the preference check.
                        if (itemIds[listIndex] == 0x12 && meetingGirl == 1) {
                            meetingStage = 60;
                            scriptLines = new String[]{"蔡文姬：太谢谢你了，" + playerName + "，我一直在找它！", playerName + "：真的吗？", "蔡文姬：恩，它对我来说很重要，太感谢你了，你真好！"};
                            scriptRoles = new int[]{meetingGirl, 4, meetingGirl, -1};
                            setDialogLines(scriptLines, scriptRoles);
                        } else {
                            // Otherwise the value code 5 returns for the item is matched against
                            // columns 1 and 2 of the girl's characterData row; a match is a liked
                            // gift (stage 60), anything else goes to stage 61 with eventData[100].
                            int category = handleAction(5, itemIds[listIndex], 0);
                            if (category == characterData[meetingGirl][1] || category == characterData[meetingGirl][2]) {
                                meetingStage = 60;
                                scriptLines = new String[]{characterNames[meetingGirl] + "：谢谢你，" + playerName + ",我很喜欢！", playerName + "：呵呵，好像送对礼了！", characterNames[meetingGirl] + "：恩，太感谢你了，你真好！"};
                                scriptRoles = new int[]{meetingGirl, 4, meetingGirl, -1};
                                setDialogLines(scriptLines, scriptRoles);
                                // A liked gift applies eventData[104] to the girl, and stage 60
                                // then shows the big-rise notice.
                                handleAction(3, meetingGirl, eventData[104]);
                            } else {
                                meetingStage = 61;
                                scriptLines = new String[]{characterNames[meetingGirl] + "：谢谢你，" + playerName + "！", playerName + "：" + characterNames[meetingGirl] + "小姐喜欢" + treasureNames[itemIds[listIndex]] + "吗？", characterNames[meetingGirl] + "：恩，虽然不是很喜欢，不过还是很感谢你！"};
                                scriptRoles = new int[]{meetingGirl, 4, meetingGirl, -1};
                                setDialogLines(scriptLines, scriptRoles);
                                handleAction(3, meetingGirl, eventData[100]);
                            }

                        }
                        // Every gift, liked or not, calls code 8 with the list position and then
                        // clears the selection.
                        handleAction(8, listIndex, 0);
                        listIndex = -1;
                    } else if (this.choice == 1) {
                        // Choice 1 returns to the list; any other answer cancels the meeting and
                        // restores the scene.
                        meetingStage = 81;
                    } else {
                        meetingStage = -1;
                        meetingGirl = -1;
                        listIndex = -1;
                        mosaicStep = 0;
                        sceneReady = false;
                        setScene(sceneId, returnScene);
                    }
                    this.choice = -1;
                    scriptLines = null;
                    scriptRoles = null;
                    System.gc();


                }
            } else if (meetingStage == 60) {
                // Stage 60 only shows the notice; stage 61 also applies eventData[101].
                showDialog(characterNames[meetingGirl] + "对你的好感大幅上升了！", -1, -1, null, null, null);
            } else if (meetingStage == 61) {
                handleAction(3, meetingGirl, eventData[101]);
                showDialog(characterNames[meetingGirl] + "对你的好感上升了！", -1, -1, null, null, null);

            } else if (pedlarOffer == 100 || pedlarOffer == -1) {
                // When pedlarOffer is -1 this branch matches and does nothing, which keeps the choice
                // branches below from running while no offer is active.
                if (pedlarOffer != -1) {
                    // 随机生成一个索引
                    pedlarOffer = randomInt(0, treasureNames.length - 1);
                    // The treasure index replaces 100 in pedlarOffer, so the next passes fall through
                    // to the prompt and answer branches below.
                    String[] lines = new String[]{"小贩：客官，要" + treasureNames[pedlarOffer] + "吗？只需要" + treasurePrices[pedlarOffer] + "两。"};
                    int[] speaker = new int[]{8, -1};
                    setDialogLines(lines, speaker);
                }
            } else if (this.choice != -1) {
                if (this.choice == 0) {
                    // Buying needs silver at least equal to the price (example, 200 covers 180)
                    // and code 7 returning 0; then the price is charged and the item is added with
                    // code 6.
                    if (stats[3] >= treasurePrices[pedlarOffer] && handleAction(7, 0, 0) == 0) { // 确认购买物品
                        handleAction(2, 3, -treasurePrices[pedlarOffer]);
                        handleAction(6, pedlarOffer, 0);
                    } else {
                        showDialog("你的银子不够或者包裹已满。", -1, -1, null, null, null);
                        // Returns without clearing pedlarOffer or choice, so the offer state is kept.
                        return; // 这里直接返回
                    }
                }
                // Refusal and purchase both end here, with pedlarOffer back at -1.
                pedlarOffer = -1;
                this.choice = -1;
                // 重置
                mosaicStep = 0;
                sceneReady = false;
                setScene(sceneId, returnScene);
            } else {
                // With no answer yet, shows the buy prompt with its two options.
                showDialog("要买" + treasureNames[pedlarOffer] + "吗？", 0, DLG_TYPE_CONFIRM, "买", "不买", null);
            }
        }
    }

	/*
	 * Chooses and presents the game's ending on an LCDUI Canvas that also implements Runnable.
	 * drawEnding acts only while sceneReady is set, dialogState is -1 and popupShown is clear,
	 * and it branches on endProgress. A value of 90 hands scriptLines and scriptRoles to
	 * setDialogLines and moves to 80. A value of 80 calls initGame and then setScene with sceneId.
	 * Any other value rebuilds the endingTexts table around playerName, checks each affection entry
	 * against eventData[69], and leaves endProgress between 0 and 15, which matches the sixteen entries
	 * of endingTexts.
	 */
	// Picks and shows the ending from the heroines whose affection reached the threshold.
	void drawEnding(Graphics graphics)
	{
		// If any gate condition fails, the method draws nothing and leaves all state unchanged.
		if(sceneReady && dialogState == -1 && !popupShown)
		{
			if(endProgress == 90)
			{
				// Fills the whole screen through fillRect before the dialog starts.
				fillRect(graphics, 0, 0, screenWidth, screenHeight, 0);
				setDialogLines(scriptLines, scriptRoles);
				// Moving to 80 before returning means the next call takes the restart step instead
				// of starting the dialog again. Nulling the pending arrays afterwards drops this
				// canvas's references to them.
				endProgress = 80;
				scriptLines = null;
				scriptRoles = null;
				System.gc();
				return;
			}
			if(endProgress == 80)
			{
				// initGame is called before setScene, so the scene is entered after the game has
				// been initialised.
				initGame();
				setScene(sceneId, 1);
				System.gc();
				return;
			}
			// Built on each scoring pass rather than once, because the entries embed the current
			// playerName; the StringBuffer.append chains place the name between fixed text pieces.
			endingTexts = new String[]{new StringBuffer().append("\u56e0\u4e3a").append(playerName)
					.append("\u7684\u51fa\u73b0\uff0c\u5415\u5e03\u672a\u80fd\u4e0e\u8c82\u8749\u4ea7\u751f\u604b\u60c5\u800c\u5bf9\u8463\u5353\u6b7b\u5fc3\u584c\u5730\uff0c\u5929\u4e0b\u4e00\u5206\u4e3a\u4e8c\u3002\u6210\u66f9\u64cd\uff0c\u5b59\u6743\uff0c\u5218\u5907\u7ed3\u4e49\u4e09\u5144\u5f1f\u5171\u6297\u8463\u5353\u5415\u5e03\u7684\u5c40\u9762\u8fde\u5e74\u6218\u706b\u3002")
					.append(playerName)
					.append("\u4e0e\u8c82\u8749\u4e00\u8d77\u8fc1\u5f80\u6d1b\u9633\u90ca\u533a\uff0c\u5728\u4e61\u4e0b\u5f00\u4e86\u4e00\u4e2a\u5c0f\u6b66\u9986\u3002\u4ece\u6b64\u5e78\u798f\u5730\u751f\u6d3b\u7740\u3002")
					.toString(),
					new StringBuffer()
					.append("\u600e\u77e5\u5a5a\u540e\u53ef\u4eba\u513f\u53d8\u6210\u4e86\u6076\u9b54\uff0c\u7ec8\u65e5\u97ad\u7b56")
					.append(playerName)
					.append("\u5b66\u7434\u3002\u4e09\u5e74\u540e\u8054\u624b\u6253\u8d25\u9ec4\u5dfe\u4f1a\u3002\u672a\u53ca\u4f11\u606f\u53c8\u5954\u6ce2\u5168\u56fd\u5bfb\u627e\u5931\u6563\u7684\u59b9\u59b9\uff0c\u60f3\u8c61\u4e2d\u7684\u6e29\u9999\u8f6f\u7389\u5728\u6000\u52a8\u542c\u7434\u97f3\u5728\u8033\u7684\u751f\u6d3b\u4f55\u65f6\u624d\u4f1a\u51fa\u73b0\u554a\uff1f ")
					.toString(),
					new StringBuffer().append("\u4e09\u5e74\u540e\uff0c").append(playerName)
					.append("\u4e0e\u8521\u6587\u59ec\u7684\u7231\u60c5\u957f\u8dd1\u7ed3\u675f\uff0c\u559c\u7ed3\u8fde\u7406\u3002\u5929\u4e0b\u624d\u5b50\u5747\u5bf9\u4f60\u6000\u6068\u5728\u5fc3\u5468\u745c\u8bf8\u845b\u4eae\u8fd8\u5efa\u7acb\u4e86\u53cd")
					.append(playerName)
					.append("\u8054\u76df\u3002\u5a5a\u5bb4\u65f6\u53ea\u6709\u5e9e\u7edf\uff0c\u90ed\u5609\u7b49\u4eba\u4e0a\u95e8\u795d\u8d3a\u3002\u5a5a\u540e\u8fc7\u7740\u5e73\u9759\u5e78\u798f\u7684\u767e\u59d3\u751f\u6d3b\u3002")
					.toString(),
					"\u5a5a\u540e\u88ab\u5c0f\u4e54\u611f\u5316\uff0c\u6210\u4e3a\u9707\u60ca\u4e09\u56fd\u53f2\u4e0a\u7684\u592b\u59bb\u5927\u76d7\u3002\u4e0a\u81f3\u5415\u5e03\u7684\u65b9\u5929\u753b\u621f\u4e0b\u81f3\u5218\u5907\u7f16\u7684\u8349\u978b\u65e0\u4e00\u80fd\u5e78\u514d\u3002\u5982\u6b64\u523a\u6fc0\u7684\u5a5a\u540e\u751f\u6d3b\u4ee4\u4eba\u4e50\u6b64\u4e0d\u75b2\u3002",
					new StringBuffer().append(playerName)
					.append("\u4e0e\u8c82\u8749\u4e00\u8d77\u7ecf\u8425\u7740\u5176\u53d4\u7236\u7684\u6b66\u9986\uff0c\u5927\u4e54\u5219\u65f6\u800c\u51fa\u53bb\u4e91\u6e38\uff0c\u65f6\u800c\u5e26\u4e00\u5806\u4ec7\u5bb6\u56de\u6765\u3002\u8c82\u8749\u6027\u683c\u53ef\u7231\u5374\u559c\u6b22\u6349\u5f04\u4eba\uff0c\u5927\u4e54\u4e5f\u4ee5\u4f7f\u5524\u592b\u541b\u4e3a\u4e50\u3002")
					.append(playerName)
					.append("\u6bcf\u5929\u60c5\u7eea\u90fd\u662f\u5927\u8d77\u5927\u843d\uff0c\u5509\uff0c\u662f\u5426\u5e78\u798f\u7740\u5b9e\u96be\u4ee5\u5f62\u5bb9\u3002")
					.toString(),
					"\u8c82\u8749\u6dd8\u6c14\u53ef\u7231\uff0c\u8521\u6587\u59ec\u6027\u683c\u6e29\u67d4\u3002\u6e29\u9999\u8f6f\u7389\u5728\u6000\uff0c\u547c\uff0c\u597d\u5e78\u798f\u554a\u3002",
					new StringBuffer()
					.append("\u8c82\u8749\u4e0e\u5c0f\u4e54\u4e00\u89c1\u5982\u6545\uff0c\u4e00\u5bf9\u6dd8\u6c14\u5b9d\u5b9d\u628a\u5bb6\u91cc\u641e\u5f97\u9e21\u98de\u72d7\u8df3\u3002\u8fd8\u4e00\u8d77\u7ec4\u961f\u51fa\u53bb\u5077\u4e1c\u897f\uff0c\u4e00\u665a\u4e0a\u5c31\u662f\u534a\u5c4b\u5b50\u5413\u5f97")
					.append(playerName)
					.append("\u6bcf\u5929\u5fd9\u7740\u57cb\u4e1c\u897f\u6216\u4fee\u6539\u8d3c\u810f\uff0c\u6700\u7ec8\u4fee\u6210\u6b63\u679c\u6210\u4e3a\u5168\u6d1b\u9633\u7684\u76d7\u5934\u7ecf\u7eaa\u4eba\u3002")
					.toString(),
					new StringBuffer()
					.append("\u9999\u7089\u4e66\u5377\u7434\u97f3\uff0c\u4ee4\u4eba\u5fc3\u60c5\u8be6\u548c\u3002\u5927\u4e54\u603b\u60f3\u6559\u8521\u6587\u59ec\u5fa1\u592b\u4e4b\u672f\uff0c\u4e24\u4eba\u8054\u624b\u5374\u56e0\u8521\u6587\u59ec\u592a\u8fc7\u6e29\u67d4\u800c\u88ab")
					.append(playerName)
					.append("\u8f7b\u677e\u7834\u89e3\uff0c\u5a5a\u540e\u751f\u6d3b\u5076\u5c14\u5c0f\u95f9\uff0c\u5176\u4e50\u878d\u878d\u3002")
					.toString(),
					new StringBuffer().append("\u4e24\u59d0\u59b9\u56e0").append(playerName)
					.append("\u800c\u6700\u7ec8\u56e2\u5706\uff0c\u5a5a\u540e\u4e24\u4e2a\u53ef\u4eba\u513f\u5bf9")
					.append(playerName)
					.append("\u767e\u4f9d\u767e\u987a\uff0c\u95fa\u623f\u4e4b\u4e50\u975e\u7b14\u58a8\u6240\u80fd\u5f62\u5bb9\u3002")
					.append(playerName)
					.append("\u4e0e\u5927\u4e54\u94bb\u7814\u7434\u827a\uff0c\u6240\u8c31\u7684\u540d\u66f2<\u5e7f\u9675\u6563>\u6d41\u4f20\u4e8e\u4e16\u3002\u88ab\u540e\u4eba\u79f0\u4e3a\u7434\u4ed9\u3002")
					.toString(),
					new StringBuffer()
					.append("\u201c\u4f60\u600e\u4e48\u53ef\u4ee5\u53bb\u5077\u4eba\u5bb6\u4e1c\u897f\u5462\uff0c\u53e4\u4eba\u4e91...\u201d\u5509\uff0c\u8521\u6587\u59ec\u4e0e\u5c0f\u4e54\u89c2\u70b9\u4e0d\u4e00\u6bcf\u65e5\u4e89\u5435\u3002\u5f97\u8ba9\u5176\u4e2d\u4e00\u4e2a\u53d8\u5815\u843d\u6216\u662f\u9ad8\u5c1a\uff0c\u5de5\u7a0b\u5f88\u5927\u5440\u3002\u4e0d\u8fc7")
					.append(playerName)
					.append("\u4e5f\u6709\u529e\u6cd5\u8ba9\u5979\u4eec\u9a6c\u4e0a\u5b89\u9759\u4e0b\u6765\uff0c\u563b\u563b\u3002")
					.toString(),
					new StringBuffer()
					.append("\u4e24\u5e74\u4e4b\u5185\u5148\u540e\u5a36\u5230\u4e54\u5bb6\u4e00\u5bf9\u59d0\u59b9\u82b1\u548c\u8521\u6587\u59ec\uff0c\u4e00\u65f6")
					.append(playerName)
					.append("\u7684\u5927\u540d\u4f20\u904d\u6574\u4e2a\u6d1b\u9633\u57ce\u3002\u6ee1\u57ce\u767b\u5f92\u5b50\u7eb7\u7eb7\u8e0f\u4e0a\u95e8\u6765\u8ba8\u6559\u628a\u59b9\u7ecf\u9a8c\uff01\u4e00\u5e74\u540e")
					.append(playerName)
					.append("\u7684\u65b0\u4e66<\u6211\u7684\u68a6\u5e7b\u59fb\u7f18>\u98ce\u9761\u4e2d\u539f\u3002\u636e\u8bf4\u8bf8\u845b\u4eae\u4e5f\u62b1\u4e66\u75db\u54ed\u6068\u5176\u6765\u5f97\u592a\u665a\u3002")
					.toString(),
					new StringBuffer().append(playerName)
					.append("\u7684\u5b66\u8bc6\u4e0e\u6b66\u827a\u4ee4\u4eba\u6298\u670d\uff0c\u5f97\u5230\u4e09\u4f4d\u4f73\u4eba\u9752\u7750\u3002\u5c0f\u4e54\u517b\u7236\u9ec4\u5dfe\u5e2e\u5e2e\u4e3b\u5f20\u8d85\u4e5f\u767b\u95e8\u6765\u795d\u8d3a\uff0c\u4e00\u65b9\u9762\u60f3\u4e0e\u5c0f\u4e54\u548c\u597d\uff0c\u4e00\u9762\u5bf9")
					.append(playerName).append("\u5b66\u8bc6\u6b66\u827a\u5341\u5206\u8d5e\u8d4f\u60f3\u4f20\u4f4d\u4e0e")
					.append(playerName)
					.append("\u3002\u4e24\u5e74\u540e\uff0c\u9ec4\u5dfe\u5e2e\u6b63\u5f0f\u6539\u540d\u4e3a\u6b66\u5f53\u5e2e\u3002\u8f6c\u5f80\u767d\u9053\u751f\u610f\uff0c\u800c\u5176\u5e2e\u4e3b\u795e\u9f99\u89c1\u9996\u4e0d\u89c1\u5c3e\uff0c\u56e0\u524d\u4ee3\u5e2e\u4e3b\u59d3\u5f20\u5176\u53c8\u51fa\u73b0\u65f6\u5fc5\u4f34\u968f\u4e09\u4f4d\u60ca\u4e16\u7f8e\u5973\uff0c\u6b66\u6797\u4e2d\u4eba\u90fd\u79f0\u5176\u4e3a\u5f20\u4e09\u51e4\u3002")
					.toString(),
					new StringBuffer()
					.append("\u53ef\u7231\u7684\u59d0\u59b9\u6dd8\u4e0e\u8c82\u8749\u4e00\u8d77\u966a\u4f34\u7740")
					.append(playerName)
					.append("\uff0c\u5a5a\u540e\u4e5f\u8fd8\u662f\u5982\u540c\u5c11\u5973\u4e00\u822c\u559c\u6b22\u6253\u6253\u95f9\u95f9\u3002\u8c82\u8749\u4e0e\u5c0f\u4e54\u6210\u4e86\u5927\u4e54\u7684\u4e24\u4e2a\u5c0f\u8ddf\u73ed\uff0c\u603b\u662f\u9ecf\u5728\u4e00\u8d77\u3002\u8ba9\u4eba\u4e0d\u597d\u4e0b\u624b\u54ed\u7b11\u4e0d\u5f97\u3002\u4e0d\u8fc7\u8fd9\u5e76\u4e0d\u80fd\u59a8\u788d")
					.append(playerName).append("\u4f3c\u6d77\u7684\u67d4\u60c5...").toString(),
					new StringBuffer()
					.append("\u4f73\u4eba\u7231\u624d\u5b50\uff0c\u51ed\u501f\u51fa\u8272\u808c\u8089\u4e0e\u66f2\u827a\u6587\u5b66\u7ec8\u4e8e\u62b1\u5f97\u4e09\u4f4d\u7f8e\u5973\u5f52\u3002\u592b\u5531\u59bb\u968f\uff0c\u9676\u9189\u6e29\u67d4\u4e61\u3002\u7136\u800c")
					.append(playerName)
					.append("\u7684\u624d\u60c5\u5374\u5f15\u6765\u5218\u5907\u516d\u987e\u8305\u5e90\uff0c\u6700\u540e\u5218\u5907\u65bd\u51fa\u6ee1\u5730\u6253\u6eda\u7edd\u62db\u7ec8\u4e8e\u6210\u529f\u8bf7")
					.append(playerName)
					.append("\u51fa\u5c71\u3002\u5341\u5e74\u540e\u52a9\u5218\u5907\u7edf\u4e00\u5c71\u6cb3\uff0c\u6210\u4e3a\u5f53\u671d\u5bb0\u76f8\u3002\u4e8b\u4e1a\u6709\u6210\uff0c\u4f73\u4eba\u76f8\u4f34\u4e16\u95f4\u6700\u5e78\u798f\u4e5f\u4e0d\u8fc7\u5982\u6b64\u3002")
					.toString(),
					new StringBuffer().append(playerName)
					.append("\u5728\u4e00\u5e74\u4e4b\u5185\u7adf\u5a36\u5230\u4e86\u5f53\u4eca\u6700\u6f02\u4eae\u7684\u56db\u4f4d\u7f8e\u5973\uff0c\u6574\u4e2a\u4e2d\u539f\u6cb8\u817e\u4e86\u3002\u56db\u5927\u7f8e\u5973\u7684\u4ef0\u5e55\u8005\u6ee1\u8857\u66b4\u8d70\uff01\u66f9\u64cd\u5f97\u77e5\u540e\u4ef0\u5929\u957f\u54ed\uff1a\u201c\u5c45\u7136\u90fd\u88ab\u5a36\u4e86\uff0c\u6211\u5c31\u662f\u4e89\u5f97\u5929\u4e0b\u53c8\u6709\u4f55\u7528\u554a\uff1f\u545c\u545c\u3002\u201d\u4e00\u65f6\u95f4\u66f9\u64cd\uff0c\u5218\u5907\uff0c\u5b59\u6743\u7eb7\u7eb7\u505c\u6218\u3002\u8054\u540d\u4e0a\u4e66\u732e\u5e1d\uff0c\u8981\u6c42\u4e0b\u8bcf\u8ba8\u4f10\u8fd9\u53ea\u5343\u5e74\u6deb\u9b54\u3002\u503e\u6574\u4e2a\u4e2d\u539f\u4e4b\u529b\u56f4\u5835")
					.append(playerName).append("\u3002\u6700\u540e").append(playerName)
					.append("\u53ea\u80fd\u907f\u5165\u5b89\u7b2c\u65af\u5c71\u8c37\uff0c\u8c82\u8749\u7b49\u7f8e\u5973\u65e0\u6127\u8ffd\u968f\u3002\u5c71\u8c37\u81ea\u8015\u52b3\u4f5c\uff0c\u4e0d\u51cf\u624d\u5b50\u4f73\u4eba\u4e4b\u95f4\u7684\u5982\u6d77\u6df1\u60c5\u3002\u7a7a\u95f2\u4e4b\u4f59\u4e60<\u592a\u5e73\u8981\u672f>\uff0c\u4e09\u5341\u5e74\u540e")
					.append(playerName)
					.append("\u540c\u4f17\u7f8e\u5973\u4e00\u8d77\u98de\u5347\u4ed9\u5883\u6210\u5c31\u4e86\u5f7c\u6b64\u8f6e\u56de\u5341\u4e16\u7684\u59fb\u7f18...")
					.toString(),
					new StringBuffer()
					.append("\u592a\u5931\u8d25\u5566\uff0c\u96be\u5f97\u6765\u5230\u4e09\u56fd\u4e00\u8d9f\u5c45\u7136\u4e00\u4e2a\u7f8e\u7709\u90fd\u6ca1\u8ffd\u5230\uff01")
					.append(playerName)
					.append("\u5fc3\u7070\u610f\u51b7\uff0c\u968f\u9047\u800c\u5b89\u3002\u5f53\u4e86\u4e09\u56fd\u7684\u4e00\u4e2a\u5c0f\u5175\u3002\u706b\u70e7\u8d64\u58c1\u4e4b\u5f79\u843d\u9003\u9014\u4e2d\u88ab\u9a6c\u8f66\u649e\u6b7b\uff0c\u65f6\u5e74\uff13\uff12\u5c81\uff0e\uff0e\uff0e")
					.toString()};
			// indices of the heroines whose affection reached the threshold
			int[] chosen = {-1, -1, -1, -1};
			// passed counts how many indices passed and is also the next free slot in chosen.
			int passed = 0;
			// Scans in ascending index order, so chosen fills up sorted. Example: if only indices
			// 0 and 2 are at or above eventData[69], the result is chosen = {0, 2, -1, -1} and passed = 2.
			// chosen has four slots, so at most four indices may pass; a fifth would throw
			// ArrayIndexOutOfBoundsException.
			for(int girl = 0; girl < scores.length; girl++)
			{
				// The comparison is inclusive: a score equal to eventData[69] counts.
				if(scores[girl] >= eventData[69])
				{
					chosen[passed] = girl;
					passed++;
				}
			}
			// No index passed, so this branch draws the failure message and sets endProgress to
			// 15, the last index of endingTexts.
			if(passed <= 0)
			{
				fillRect(graphics, 0, 0, screenWidth, screenHeight, 0);
				drawString(graphics, "\u4ee5\u5931\u8d25\u800c\u544a\u7ec8", 2, 2, 16385028);
				endProgress = 15;
			}
			else
			{
				// Both branches fill the screen and draw a message at (2, 2) with the same final
				// argument; only the text differs.
				fillRect(graphics, 0, 0, screenWidth, screenHeight, 0);
				drawString(graphics, "\u606d\u559c\uff0c\u559c\u5f97\u826f\u7f18\uff01", 2, 2, 16385028);
				// passed chooses the table by how many indices passed. A count above 4 falls to default
				// and leaves endProgress unchanged.
				switch(passed)
				{
					case 1:
						// Single index: 0→0, 1→2, 2→1, 3→3, so 1 and 2 map crosswise. Any other
						// index leaves endProgress unchanged.
						switch(chosen[0])
						{
							case 0:
								endProgress = 0;
								break;
							case 1:
								endProgress = 2;
								break;
							case 2:
								endProgress = 1;
								break;
							case 3:
								endProgress = 3;
								break;
							default:
								break;
						}
						break;
					case 2:
						// Each test accepts the pair in either order; because chosen is sorted,
						// the smaller index is always in chosen[0]. Pairs map {0,2}→4, {0,1}→5,
						// {0,3}→6, {1,2}→7, {2,3}→8, {1,3}→9, so the example {0, 2} gives 4.
						if(chosen[0] == 0 && chosen[1] == 2 || chosen[0] == 2 && chosen[1] == 0)
						{
							endProgress = 4;
							break;
						}
						if(chosen[0] == 0 && chosen[1] == 1 || chosen[0] == 1 && chosen[1] == 0)
						{
							endProgress = 5;
							break;
						}
						if(chosen[0] == 0 && chosen[1] == 3 || chosen[0] == 3 && chosen[1] == 0)
						{
							endProgress = 6;
							break;
						}
						if(chosen[0] == 2 && chosen[1] == 1 || chosen[0] == 1 && chosen[1] == 2)
						{
							endProgress = 7;
							break;
						}
						if(chosen[0] == 2 && chosen[1] == 3 || chosen[0] == 3 && chosen[1] == 2)
						{
							endProgress = 8;
							break;
						}
						if(chosen[0] == 1 && chosen[1] == 3 || chosen[0] == 3 && chosen[1] == 1)
						{
							endProgress = 9;
						}
						// A pair with an index outside 0–3 matches none of the tests and keeps the
						// previous endProgress.
						break;
					case 3:
						// Each test lists all six orderings of one triple: {1,2,3}→10, {0,1,3}→11,
						// {0,2,3}→12, {0,1,2}→13. A triple with an index outside 0–3 matches none
						// of them.
						if(chosen[0] == 2 && chosen[1] == 1 && chosen[2] == 3 || chosen[0] == 2 && chosen[1] == 3 && chosen[2] == 1
								|| chosen[0] == 3 && chosen[1] == 2 && chosen[2] == 1 || chosen[0] == 3 && chosen[1] == 1 && chosen[2] == 2
								|| chosen[0] == 1 && chosen[1] == 3 && chosen[2] == 2 || chosen[0] == 1 && chosen[1] == 2 && chosen[2] == 3)
						{
							endProgress = 10;
							break;
						}
						if(chosen[0] == 0 && chosen[1] == 1 && chosen[2] == 3 || chosen[0] == 0 && chosen[1] == 3 && chosen[2] == 1
								|| chosen[0] == 3 && chosen[1] == 0 && chosen[2] == 1 || chosen[0] == 3 && chosen[1] == 1 && chosen[2] == 0
								|| chosen[0] == 1 && chosen[1] == 3 && chosen[2] == 0 || chosen[0] == 1 && chosen[1] == 0 && chosen[2] == 3)
						{
							endProgress = 11;
							break;
						}
						if(chosen[0] == 0 && chosen[1] == 2 && chosen[2] == 3 || chosen[0] == 0 && chosen[1] == 3 && chosen[2] == 2
								|| chosen[0] == 3 && chosen[1] == 0 && chosen[2] == 2 || chosen[0] == 3 && chosen[1] == 2 && chosen[2] == 0
								|| chosen[0] == 2 && chosen[1] == 3 && chosen[2] == 0 || chosen[0] == 2 && chosen[1] == 0 && chosen[2] == 3)
						{
							endProgress = 12;
							break;
						}
						if(chosen[0] == 0 && chosen[1] == 2 && chosen[2] == 1 || chosen[0] == 0 && chosen[1] == 1 && chosen[2] == 2
								|| chosen[0] == 1 && chosen[1] == 0 && chosen[2] == 2 || chosen[0] == 1 && chosen[1] == 2 && chosen[2] == 0
								|| chosen[0] == 2 && chosen[1] == 1 && chosen[2] == 0 || chosen[0] == 2 && chosen[1] == 0 && chosen[2] == 1)
						{
							endProgress = 13;
						}
						break;
					case 4:
						// Four passing indices always give 14, whichever they are.
						endProgress = 14;
						break;
					default:
						break;
				}
			}
			// Returns with endProgress set to a result from 0 to 15. On the next call with the
			// gate open, any value other than 90 or 80 repeats the rebuild and scoring.
		}
	}

	/*
	 * Runs a menu-driven game on a MIDP Canvas, with keyPressed as the single entry point for key
	 * input. Each press goes, in priority order, to the sound toggle, an open popup, a running dialog,
	 * the system menu, and then the handler for the current sceneId. The handlers talk through shared
	 * fields rather than return values: event flags (-1 when clear, 100 when set), menu cursors, image
	 * references, and setScene calls that move between numbered scenes. Before most scene changes
	 * the code releases the current scene's images, zeroes mosaicStep and clears sceneReady, so keys are
	 * ignored until sceneReady is set again. Confirming a move on the map also runs date- and
	 * score-based route checks from characterData and sets at most one event flag.
	 */
    /**
     * Draws the date as four pieces, each number carrying the unit of the piece before it. For
     * example, year 1, month 3, day 5 gives "第1", "年3", "月5" and "日" at x 7, 33, 70 and 109, which
     * read together as 第1年3月5日.
     */
    void drawDate(Graphics g) {
        drawString(g, "第" + gameYear, 7, 4, 0xCA9831);
        drawString(g, "年" + gameMonth, 33, 4, 0xCA9831);
        drawString(g, "月" + gameDay, 70, 4, 0xCA9831);
        drawString(g, "日", 109, 4, 0xCA9831);
    }

    /**
     * The order of the checks matters: popups and dialogs return early and so swallow keys, and
     * the menu and scene logic below is reached only when both are closed.
     */
    public void keyPressed(int key) {
        // #键 切换音乐开关
        if (key == '#') {
            // Ignored while the system menu is open and in scenes 0, 1 and 2. This branch does not
            // return, so the same # press also flows into the checks below.
            if (systemMenuIndex != -1) return;
            if (sceneId == 1 || sceneId == 0 || sceneId == 2) return;
            if (soundOn) {
                soundOn = false;
                stopMusic();
            } else {
                soundOn = true;
                playMusic(1);
            }
        }
        // 弹出提示框
        if (popupShown) {
            if (dialogSelection != -1) {
                // 带选项的提示框
                switch (key) {
                    // 53 is the 5 digit key (Canvas.KEY_NUM5). Confirming stores the selection in
                    // choice and clears every popup field, so the next key reaches the normal
                    // handlers.
                    case -22:
                    case -20:
                    case 53:
                        popupShown = false;
                        dialogText = null;
                        backgroundImage = null;
                        choice = dialogSelection;
                        dialogSelection = -1;
                        dialogKind = -1;
                        dialogOption1 = null;
                        dialogOption2 = null;
                        dialogOption3 = null;
                        System.gc();
                        break;
                    case -5:
                    case 54:
                        // Keeps the selection within 0..dialogKind-1; for example, with 3
                        // options the cursor stops at 2. Right uses -5 or 54, left uses -2 or 50.
                        if (dialogSelection < dialogKind - 1) {
                            dialogSelection++;
                        }
                        break;
                    case -2:
                    case 50:
                        if (dialogSelection > 0) {
                            dialogSelection--;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // For a plain popup, any key closes it and finishes whatever events are pending.
                // Each block clears its own state and calls setScene, so if several events are
                // set, setScene runs once per event.
                if (pedlarOffer != -1) {
                    pedlarOffer = -1;
                    choice = -1;
                    mosaicStep = 0;
                    sceneReady = false;
                    setScene(sceneId, returnScene);
                }
                if (meetingStage != -1) {
                    meetingStage = -1;
                    meetingGirl = -1;
                    listIndex = -1;
                    mosaicStep = 0;
                    sceneReady = false;
                    setScene(sceneId, returnScene);
                }
                if (thiefStage != -1) {
                    thiefStage = -1;
                    lostItemQuest = -1;
                    lostItem = -1;
                    mosaicStep = 0;
                    sceneReady = false;
                    setScene(sceneId, returnScene);
                }
                if (storyStage != -1) {
                    // Story events 41 and 31 return to scene 3 (home). Events 40
                    // and 30 trigger no scene change, and every other story event goes back to
                    // returnScene. All of them then clear the four story fields.
                    if (storyStage == 41) {
                        mosaicStep = 0;
                        sceneReady = false;
                        setScene(sceneId, 3);
                    } else if (storyStage == 31) {
                        mosaicStep = 0;
                        sceneReady = false;
                        setScene(sceneId, 3);
                    } else if (storyStage != 40 && storyStage != 30) {
                        mosaicStep = 0;
                        sceneReady = false;
                        setScene(sceneId, returnScene);
                    }
                    storyStage = -1;
                    storyGirl = -1;
                    storyItem = -1;
                    quizIndex = -1;
                }
                // 触发结局，释放当前场景图片后进入结局页
                if (endProgress == 100) {
                    // The ending request is checked after the event blocks, so its setScene to
                    // scene 10 is the last scene change made by this key press.
                    switch (sceneId) {
                        case 3:
                            loadHomeImages(false);
                            break;
                        case 4:
                            loadTeaImages(false);
                            break;
                        case 6:
                            loadForceImages(false);
                            break;
                        case 7:
                            loadAcqImages(false);
                            break;
                        case 8:
                            loadStreetImages(false);
                            break;
                        case 9:
                            loadMapImages(false);
                            break;
                        default:
                            break;
                    }
                    mosaicStep = 0;
                    sceneReady = false;
                    setScene(sceneId, 10);
                }
                // Popup fields are cleared only after the checks above, which therefore all ran
                // while the popup still counted as open.
                popupShown = false;
                dialogText = null;
                backgroundImage = null;
                System.gc();
            }
            return;
        }
        // 对话推进
        if (dialogState != -1) {
            // State 1 trims the current line and restarts the dialog with the same arrays; state 2
            // moves to the next line or closes; state 3 closes at once.
            switch (dialogState) {
                case 1:
                    // Keeps the text from index charsShown-1 onward. For example, "ABCDEFG" with
                    // charsShown 4 becomes "DEFG", and setDialogLines then begins again from that
                    // shortened line.
                    dialogLines[lineIndex] = dialogLines[lineIndex].substring(charsShown - 1);
                    setDialogLines(dialogLines, lineRoles);
                    break;
                case 2:
                    // Advances while another role entry follows the current index; once
                    // lineIndex reaches lineRoles.length - 1, the same key closes the
                    // dialog instead.
                    if (lineIndex < lineRoles.length - 1) {
                        lineIndex++;
                        charsShown = 0;
                        revealFrame = animFrame;
                        portraitImage = null;
                        // Each new line loads the portrait /img/role<n>.png from its role number,
                        // with n taken from lineRoles.
                        try {
                            portraitImage = Image.createImage("/img/role" + lineRoles[lineIndex] + ".png");
                        } catch (Exception e) {
                            // 没有头像时不显示
                        }
                        break;
                    }
                    // After the last line, every dialog field and image is released, each line
                    // string is nulled before the array itself, and a collection is requested.
                    charsShown = 0;
                    revealFrame = 0;
                    dialogFrame = null;
                    dialogPortrait = -1;
                    dialogState = -1;
                    dialogTitle = null;
                    lineRoles = null;
                    lineIndex = 0;
                    for (int i = 0; i < dialogLines.length; i++) {
                        dialogLines[i] = null;
                    }
                    dialogLines = null;
                    portraitImage = null;
                    System.gc();
                    break;
                case 3:
                    // Closes the dialog immediately, with the same cleanup as the end of state 2.
                    charsShown = 0;
                    revealFrame = 0;
                    dialogFrame = null;
                    dialogPortrait = -1;
                    dialogState = -1;
                    dialogTitle = null;
                    lineRoles = null;
                    lineIndex = 0;
                    for (int i = 0; i < dialogLines.length; i++) {
                        dialogLines[i] = null;
                    }
                    dialogLines = null;
                    portraitImage = null;
                    System.gc();
                    break;
                default:
                    break;
            }
            return;
        }
        // Menu and scene keys work only when input is enabled and no action is running.
        if (sceneReady && !actionRunning) {
            // 系统菜单
            if (systemMenuIndex != -1 && sceneId != 2) {
                switch (key) {
                    case -22:
                    case -20:
                    case 53:
                        switch (systemMenuIndex) {
                            case 0:
                                // saveGame returning 0 shows the success popup; any other result
                                // shows nothing.
                                if (saveGame() == 0) {
                                    showDialog("保存成功！", -1, -1, null, null, null);
                                }
                                break;
                            case 1:
                                {
                                    // The current scene's images are released before loadGame
                                    // runs, even when no save exists.
                                    switch (sceneId) {
                                        case 3:
                                            loadHomeImages(false);
                                            break;
                                        case 4:
                                            loadTeaImages(false);
                                            break;
                                        case 6:
                                            loadForceImages(false);
                                            break;
                                        case 7:
                                            loadAcqImages(false);
                                            break;
                                        case 8:
                                            loadStreetImages(false);
                                            break;
                                        case 9:
                                            loadMapImages(false);
                                            break;
                                        default:
                                            break;
                                    }
                                    // A result of 1 shows the no-save popup and leaves the menu
                                    // open. A result of 0 restarts music track 1, closes the menu
                                    // and drops its images. Other results do nothing further.
                                    int loadResult = loadGame();
                                    if (loadResult == 1) {
                                        showDialog("没有存档记录！", -1, -1, null, null, null);
                                        break;
                                    }
                                    if (loadResult == 0) {
                                        playMusic(1);
                                        systemMenuIndex = -1;
                                        backgroundImage = null;
                                        iconImage = null;
                                        frameImage = null;
                                        System.gc();
                                    }
                                    break;
                                }
                            case 2:
                                // Opens help (scene 2) without changing systemMenuIndex.
                                setScene(sceneId, 2);
                                break;
                            case 3:
                                // Resume closes the menu, drops its images and restarts music
                                // track 1.
                                systemMenuIndex = -1;
                                backgroundImage = null;
                                iconImage = null;
                                frameImage = null;
                                playMusic(1);
                                System.gc();
                                break;
                            case 4:
                                // Return to title releases the current scene's images, then calls
                                // resetState, stops the music and changes to scene 1.
                                switch (sceneId) {
                                    case 3:
                                        loadHomeImages(false);
                                        break;
                                    case 4:
                                        loadTeaImages(false);
                                        break;
                                    case 6:
                                        loadForceImages(false);
                                        break;
                                    case 7:
                                        loadAcqImages(false);
                                        break;
                                    case 8:
                                        loadStreetImages(false);
                                        break;
                                    case 9:
                                        loadMapImages(false);
                                        break;
                                    default:
                                        break;
                                }
                                resetState();
                                stopMusic();
                                backgroundImage = null;
                                iconImage = null;
                                frameImage = null;
                                System.gc();
                                setScene(sceneId, 1);
                                break;
                            default:
                                break;
                        }
                        break;
                    case -21:
                        // Key -21 closes the menu exactly like the resume item.
                        systemMenuIndex = -1;
                        backgroundImage = null;
                        iconImage = null;
                        frameImage = null;
                        playMusic(1);
                        System.gc();
                        break;
                    case -6:
                    case 56:
                        // The cursor moves within 0..4 without wrapping; down uses -6 or 56, up
                        // uses -1 or 50.
                        if (systemMenuIndex < 4) {
                            systemMenuIndex++;
                        }
                        break;
                    case -1:
                    case 50:
                        if (systemMenuIndex > 0) {
                            systemMenuIndex--;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            switch (sceneId) {
                case 1:
                    handleTitleKey(key);
                    break;
                case 2:
                    // 帮助页滚动
                    switch (key) {
                        case -21:
                            charsShown = 0;
                            setScene(sceneId, returnScene);
                            return;
                        case -6:
                        case 56:
                            // charsShown here is the first help line shown. For example, 20 help
                            // lines allow offsets 0..14, and with 6 or fewer lines the offset
                            // never moves.
                            if (charsShown < this.introLines.length - 6) {
                                charsShown++;
                            }
                            return;
                        case -1:
                        case 50:
                            if (charsShown > 0) {
                                charsShown--;
                            }
                            return;
                        default:
                            return;
                    }
                case 3:
                    handleHomeKey(key);
                    break;
                case 4:
                    handleScene4Key(key);
                    break;
                case 5:
                    handleScene5Key(key);
                    break;
                case 6:
                    handleScene6Key(key);
                    break;
                case 7:
                    handleScene7Key(key);
                    break;
                case 8:
                    handleEventMenuKey(key);
                    break;
                case 9:
                    handleMapKey(key);
                    break;
                case 10:
                    // 显示结局文字
                    if (endProgress >= 0 && endProgress <= 15) {
                        // Any key with endProgress in 0..15 builds the ending text and disables
                        // input. Setting endProgress to 90 afterwards keeps later keys out of this
                        // range.
                        mosaicStep = 0;
                        sceneReady = false;
                        scriptLines = new String[]{"史官：" + endingTexts[endProgress]};
                        scriptRoles = new int[]{7, -1};
                        endProgress = 90;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the four-item title menu. Key -22 and keys -20/53 run the same actions, except that
     * only -22 sets nicknameRequested when starting a new game.
     */
    public void handleTitleKey(int key) {
        switch (key) {
            case -22:
                switch (titleIndex) {
                    case 0:
                        // A new game leaves the canvas: title images are released and a new
                        // NicknameForm becomes the current display.
                        nicknameRequested = true;
                        loadTitleImages(false);
                        nicknameForm = new NicknameForm(midlet, "昵称");
                        Display.getDisplay(midlet).setCurrent(nicknameForm);
                        break;
                    case 1:
                        {
                            // A result of 1 shows the no-save popup and stays on the title; 0
                            // stops and restarts music track 1 and releases the title images.
                            int loadResult = loadGame();
                            if (loadResult == 1) {
                                showDialog("没有存档记录！", -1, -1, null, null, null);
                                break;
                            }
                            if (loadResult == 0) {
                                stopMusic();
                                playMusic(1);
                                loadTitleImages(false);
                            }
                            break;
                        }
                    case 2:
                        setScene(sceneId, 2);
                        break;
                    case 3:
                        stopMusic();
                        loadTitleImages(false);
                        // Stops music and releases the title images before exitApp.
                        midlet.exitApp();
                        break;
                    default:
                        break;
                }
                break;
            case -20:
            case 53:
                switch (titleIndex) {
                    case 0:
                        loadTitleImages(false);
                        nicknameForm = new NicknameForm(midlet, "昵称");
                        Display.getDisplay(midlet).setCurrent(nicknameForm);
                        break;
                    case 1:
                        {
                            int loadResult = loadGame();
                            if (loadResult == 1) {
                                showDialog("没有存档记录！", -1, -1, null, null, null);
                                break;
                            }
                            if (loadResult == 0) {
                                stopMusic();
                                playMusic(1);
                                loadTitleImages(false);
                            }
                            break;
                        }
                    case 2:
                        setScene(sceneId, 2);
                        break;
                    case 3:
                        stopMusic();
                        loadTitleImages(false);
                        midlet.exitApp();
                        break;
                    default:
                        break;
                }
                break;
            case -6:
            case -5:
            case 54:
                // Down keys wrap from 3 to 0, and up keys wrap from 0 to 3.
                titleIndex++;
                if (titleIndex > 3) titleIndex = 0;
                break;
            case -2:
            case -1:
            case 50:
                titleIndex--;
                if (titleIndex < 0) titleIndex = 3;
                break;
            default:
                break;
        }
    }

    public void handleMapKey(int key) {
        switch (key) {
            case -22:
                // Key -22 opens the system menu at its first item (save) and stops the music.
                systemMenuIndex = 0;
                stopMusic();
                break;
            case -20:
            case 53:
                // Map cursor values 0 to 4 lead to scenes 3, 4, 5, 6 and 7; any other value
                // changes nothing, but the code below still runs.
                switch (mapIndex) {
                    case 0:
                        setScene(sceneId, 3);
                        break;
                    case 1:
                        setScene(sceneId, 4);
                        break;
                    case 2:
                        setScene(sceneId, 5);
                        break;
                    case 3:
                        setScene(sceneId, 6);
                        break;
                    case 4:
                        setScene(sceneId, 7);
                        break;
                    default:
                        break;
                }
                // The cursors, map images and input flag are reset after the scene change and
                // before any event check, so an early return below still leaves input disabled.
                mapIndex = 0;
                menuIndex = 0;
                loadMapImages(false);
                mosaicStep = 0;
                sceneReady = false;
                // If handleAction(0, eventData[0], 0) returns 1 or 2, every event check for
                // this move is skipped.
                int result = handleAction(0, eventData[0], 0);
                if (result == 1 || result == 2) return;
                // 检查各分支事件
                if (stats[0] > characterData[0][3]
                        && (gameMonth == characterData[0][4] && gameDay >= characterData[0][6] || gameMonth == characterData[0][5] && gameDay <= characterData[0][7])
                        && sceneId == 4 && diaochanRoute == -1) {
                    // First route: stats[0] above characterData[0][3] (30), the date between month 2
                    // day 25 and month 3 day 25, sceneId 4, and the route not yet started. For
                    // example, month 3 day 26 fails. This route sets its flag without a further
                    // scene change.
                    diaochanRoute = 100;
                    return;
                }
                if (scores[1] > characterData[1][3]
                        && (gameMonth == characterData[1][4] && gameDay >= characterData[1][6] || gameMonth == characterData[1][5] && gameDay <= characterData[1][7] || gameMonth == 5)
                        && caiwenjiRoute == -1) {
                    // Second route: scores[1] above 60, with month 4 from day 25, any day of month
                    // 5, or month 6 up to day 25, which covers the whole span between the two
                    // table months. It also changes to scene 8.
                    caiwenjiRoute = 100;
                    setScene(sceneId, 8);
                    return;
                }
                if (scores[2] > characterData[2][3]
                        && (gameMonth == characterData[2][4] && gameDay >= characterData[2][6] || gameMonth == characterData[2][5] && gameDay <= characterData[2][7] || gameMonth == 7)
                        && sceneId == 7 && daqiaoRoute == -1) {
                    // Third route: scores[2] above 30 from month 6 day 26 through month 8 day 25
                    // (all of month 7 included), and only when sceneId is 7.
                    daqiaoRoute = 100;
                    return;
                }
                if (scores[3] > characterData[3][3]
                        && (gameMonth == characterData[3][4] && gameDay >= characterData[3][6] || gameMonth == characterData[3][5] && gameDay <= characterData[3][7] || gameMonth == 9)
                        && xiaoqiaoRoute == -1) {
                    // Fourth route: scores[3] above 100 from month 8 day 26 through month 10 day
                    // 25, then a change to scene 8. Row 3 holds extra columns that these checks
                    // never read.
                    xiaoqiaoRoute = 100;
                    setScene(sceneId, 8);
                    return;
                }
                // A rumor event starts only when none is set and sceneId is 7, 5 or 4; it sets the
                // flag and leaves the scene as it is.
                if (handleAction(1, eventData[43], 0) == 1 && lostItemQuest == -1 && (sceneId == 7 || sceneId == 5 || sceneId == 4)) {
                    lostItemQuest = 100;
                    return;
                }
                // The follow-up needs a rumor event already set and handleAction(1,
                // eventData[117], 0) returning 1; it moves to scene 8 and marks
                // thiefStage.
                if (handleAction(1, eventData[117], 0) == 1 && lostItemQuest != -1) {
                    setScene(sceneId, 8);
                    thiefStage = 100;
                    return;
                }
                // If handleAction(1, eventData[60], 0) returns 1, exactly one of three events
                // goes to scene 8: a chance meeting when handleAction(1, 50, 0) returns 1, then
                // the pedlar's offer when pedlarOffer is clear and a second such call returns 1,
                // and otherwise a story event.
                if (handleAction(1, eventData[60], 0) == 1) {
                    if (handleAction(1, 50, 0) == 1) {
                        meetingStage = 100;
                        setScene(sceneId, 8);
                        break;
                    }
                    if (pedlarOffer == -1 && handleAction(1, 50, 0) == 1) {
                        setScene(sceneId, 8);
                        pedlarOffer = 100;
                        break;
                    }
                    setScene(sceneId, 8);
                    storyStage = 100;
                }
                break;
            case -6:
            case 56:
                // On the map, keys -6/56 lower mapIndex and -1/50 raise it, clamped to 0..4.
                if (mapIndex > 0) mapIndex--;
                break;
            case -1:
            case 50:
                if (mapIndex < 4) mapIndex++;
                break;
            default:
                break;
        }
    }

    /**
     * While statusTab is set, the status page takes every key; otherwise the three-item home menu
     * does. With menuIndex at -1, nothing happens.
     */
    public void handleHomeKey(int key) {
        if (menuIndex != -1) {
            // 状态页
            if (statusTab != -1) {
                switch (key) {
                    case -21:
                        // Key -21 closes the status page, resets listIndex to -1 and drops its
                        // four images.
                        statusTab = -1;
                        listIndex = -1;
                        fontImage = null;
                        heartImage = null;
                        cardImage = null;
                        dialogImage = null;
                        System.gc();
                        break;
                    case -6:
                    case 56:
                        if (statusTab != 2) return;
                        // Scrolls the tab-2 list down while more than five rows remain from
                        // listIndex. For example, itemCount 8 lets listIndex reach 3, where 8 - 3
                        // = 5 stops it; a list of five rows or fewer never scrolls.
                        if (itemCount > 5 && itemCount - listIndex > 5) {
                            if (listIndex < itemCount - 1) {
                                listIndex++;
                            }
                            break;
                        }
                        return;
                    case -5:
                    case 54:
                        // Tabs move within 0..2 with keys 54 and 52 (the 6 and 4 digit keys) or -5
                        // and -2.
                        if (statusTab < 2) statusTab++;
                        break;
                    case -2:
                    case 52:
                        if (statusTab > 0) statusTab--;
                        break;
                    case -1:
                    case 50:
                        if (statusTab != 2) return;
                        if (listIndex > 0) {
                            listIndex--;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            switch (key) {
                case -22:
                    systemMenuIndex = 0;
                    stopMusic();
                    break;
                case -20:
                case 53:
                    switch (menuIndex) {
                        case 0:
                            // Item 0 starts the home action at no cost; actionRunning then blocks
                            // menu and scene keys until it is cleared.
                            actionRunning = true;
                            actionFrame = 0;
                            break;
                        case 1:
                            // Opens the status page at tab 0 with the list at the top.
                            statusTab = 0;
                            listIndex = 0;
                            break;
                        case 2:
                            // Leaving for the map (scene 9) sets menuIndex to -1, which
                            // disables this handler, and releases the home images first.
                            menuIndex = -1;
                            loadHomeImages(false);
                            mosaicStep = 0;
                            sceneReady = false;
                            setScene(sceneId, 9);
                            break;
                        default:
                            break;
                    }
                    break;
                case -6:
                case 56:
                    if (menuIndex < 2) menuIndex++;
                    break;
                case -1:
                case 50:
                    if (menuIndex > 0) menuIndex--;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the same three-item menu as home, but both actions are paid: the costs in eventData
     * are compared negated, so a stat must be at least the cost's absolute value.
     */
    public void handleScene6Key(int key) {
        if (menuIndex != -1) {
            switch (key) {
                case -22:
                    systemMenuIndex = 0;
                    stopMusic();
                    break;
                case -20:
                case 53:
                    switch (menuIndex) {
                        case 0:
                            // Item 0 needs stats[4] >= -eventData[5] and stats[3] >=
                            // -eventData[6]. For example, if eventData[5] is -15, stats[4]
                            // must be at least 15; otherwise the stamina-or-silver popup appears
                            // and no action starts.
                            if (stats[4] >= -eventData[5] && stats[3] >= -eventData[6]) {
                                actionRunning = true;
                                actionFrame = 0;
                                break;
                            }
                            showDialog("体力或银子不够！", -1, -1, null, null, null);
                            break;
                        case 1:
                            // Item 1 checks only stats[4] against -eventData[9].
                            if (stats[4] >= -eventData[9]) {
                                actionRunning = true;
                                actionFrame = 0;
                                break;
                            }
                            showDialog("体力不够！", -1, -1, null, null, null);
                            break;
                        case 2:
                            menuIndex = -1;
                            loadForceImages(false);
                            mosaicStep = 0;
                            sceneReady = false;
                            setScene(sceneId, 9);
                            break;
                        default:
                            break;
                    }
                    break;
                case -6:
                case 56:
                    if (menuIndex < 2) menuIndex++;
                    break;
                case -1:
                case 50:
                    if (menuIndex > 0) menuIndex--;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same menu shape as scene 6, but with cost entries eventData[17] and [18] for item 0 and
     * [21] for item 1.
     */
    public void handleScene7Key(int key) {
        if (menuIndex != -1) {
            switch (key) {
                case -22:
                    systemMenuIndex = 0;
                    stopMusic();
                    break;
                case -20:
                case 53:
                    switch (menuIndex) {
                        case 0:
                            if (stats[4] >= -eventData[17] && stats[3] >= -eventData[18]) {
                                actionRunning = true;
                                actionFrame = 0;
                                break;
                            }
                            showDialog("体力或银子不够！", -1, -1, null, null, null);
                            break;
                        case 1:
                            if (stats[4] >= -eventData[21]) {
                                actionRunning = true;
                                actionFrame = 0;
                                break;
                            }
                            showDialog("体力不够！", -1, -1, null, null, null);
                            break;
                        case 2:
                            // Leaving for the map releases this scene's images and disables the
                            // menu with menuIndex -1.
                            menuIndex = -1;
                            loadAcqImages(false);
                            mosaicStep = 0;
                            sceneReady = false;
                            setScene(sceneId, 9);
                            break;
                        default:
                            break;
                    }
                    break;
                case -6:
                case 56:
                    if (menuIndex < 2) menuIndex++;
                    break;
                case -1:
                case 50:
                    if (menuIndex > 0) menuIndex--;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same menu shape as scene 6, but with cost entries eventData[31] and [32] for item 0 and
     * [35] for item 1.
     */
    public void handleScene5Key(int key) {
        if (menuIndex != -1) {
            switch (key) {
                case -22:
                    systemMenuIndex = 0;
                    stopMusic();
                    break;
                case -20:
                case 53:
                    switch (menuIndex) {
                        case 0:
                            if (stats[4] >= -eventData[31] && stats[3] >= -eventData[32]) {
                                actionRunning = true;
                                actionFrame = 0;
                                break;
                            }
                            showDialog("体力或银子不够！", -1, -1, null, null, null);
                            break;
                        case 1:
                            if (stats[4] >= -eventData[35]) {
                                actionRunning = true;
                                actionFrame = 0;
                                break;
                            }
                            showDialog("体力不够！", -1, -1, null, null, null);
                            break;
                        case 2:
                            // Leaving for the map releases this scene's images before the scene
                            // change.
                            menuIndex = -1;
                            loadArticleImages(false);
                            mosaicStep = 0;
                            sceneReady = false;
                            setScene(sceneId, 9);
                            break;
                        default:
                            break;
                    }
                    break;
                case -6:
                case 56:
                    if (menuIndex < 2) menuIndex++;
                    break;
                case -1:
                case 50:
                    if (menuIndex > 0) menuIndex--;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Item 0 checks only stats[4] against -eventData[39]. Item 1 either plays a rumor dialog or
     * starts the rumor event, depending on handleAction.
     */
    public void handleScene4Key(int key) {
        if (menuIndex != -1) {
            switch (key) {
                case -22:
                    systemMenuIndex = 0;
                    stopMusic();
                    break;
                case -20:
                case 53:
                    switch (menuIndex) {
                        case 0:
                            if (stats[4] >= -eventData[39]) {
                                actionRunning = true;
                                actionFrame = 0;
                                break;
                            }
                            showDialog("体力不足！", -1, -1, null, null, null);
                            break;
                        case 1:
                            // When handleAction(1, eventData[41], 0) returns 1, the visit
                            // yields one rumor dialog; later presses in the same visit show the
                            // nobody-responds popup.
                            if (handleAction(1, eventData[41], 0) == 1) {
                                // 每次进入只能打听一次传闻
                                if (!rumorHeard) {
                                    rumorHeard = true;
                                    // The line index comes from randomInt(0, rumorLines.length) and
                                    // the speaker role from randomInt(5, 10); the role list ends with
                                    // -1, like the ending text's {7, -1}.
                                    setDialogLines(new String[]{rumorLines[randomInt(0, rumorLines.length)]}, new int[]{randomInt(5, 10), -1});
                                    break;
                                }
                                showDialog("没人理会！", -1, -1, null, null, null);
                                break;
                            }
                            // If the condition fails and no rumor event is set, the press marks
                            // one with 100; if one is already set, only the popup appears.
                            if (lostItemQuest == -1) {
                                lostItemQuest = 100;
                                break;
                            }
                            showDialog("没人理会！", -1, -1, null, null, null);
                            break;
                        case 2:
                            menuIndex = -1;
                            // Leaving clears rumorHeard, so the next visit to this scene can hear
                            // a rumor again.
                            rumorHeard = false;
                            loadTeaImages(false);
                            mosaicStep = 0;
                            sceneReady = false;
                            setScene(sceneId, 9);
                            break;
                        default:
                            break;
                    }
                    break;
                case -6:
                case 56:
                    if (menuIndex < 2) menuIndex++;
                    break;
                case -1:
                case 50:
                    if (menuIndex > 0) menuIndex--;
                    break;
                default:
                    break;
            }
        }
    }

	/*
	 * Runs a calendar-driven simulation on a canvas. handleAction advances a tick clock that yields
	 * year, month and day. On day 20 of each month it raises an event flag and switches scene, and at
	 * the end of the year it ends the game. The drawing helpers cut regions from each scene's image
	 * group using rows of six ints, wrap text one character at a time, show option prompts, and reveal
	 * dialogue lines letter by letter against animFrame. Key handlers move cursors in the event and
	 * gift menus. Progress is written to and read from a single RMS record in one fixed field order,
	 * and a looping MIDI track stops on hideNotify and resumes on showNotify.
	 */
    private static final int DLG_TYPE_CONFIRM = 2;   // Y/N two-option prompt
    private static final int DLG_TYPE_CHOICE  = 3;   // three-option choice menu

    // ===== Sprite helpers =====

    private static final int BM_NORMAL = 0;
    /**
     * Mirrored drawing goes through drawRegion with TRANS_MIRROR instead of clipping.
     */
    private static final int BM_MIRROR = 1;

    /**
     * Key handling for the bimonthly event menu (states 80..84) and the gift menu (state 81).
     */
    public void handleEventMenuKey(int keyCode) {
        // Menu cursor states 80..84 map on confirm to 70, 60, 50 and 40; the last entry leaves the
        // menu. For example, confirming at 82 sets the state to 50.
        if (fairStage >= 80 && fairStage <= 89) {
            switch (keyCode) {
                case -22:
                case -20:
                // 53 is Canvas.KEY_NUM5, used here as confirm along with the device codes above
                // it.
                case 53:
                    switch (fairStage - 80) {
                        case 0:
                            fairStage = 70;
                            break;
                        case 1:
                            fairStage = 60;
                            break;
                        case 2:
                            fairStage = 50;
                            break;
                        case 3:
                            fairStage = 40;
                            break;
                        // The fifth entry closes the menu: the state becomes -1, the transition is
                        // reset and the scene switches to 9.
                        case 4:
                            fairStage = -1;
                            mosaicStep = 0;
                            sceneReady = false;
                            setScene(sceneId, 9);
                            break;
                        default:
                            break;
                    }
                    break;
                case -6:
                // 56 is KEY_NUM8 and moves the cursor down; the cursor stops at 84.
                case 56:
                    if (fairStage < 84) {
                        fairStage++;
                    }
                    break;
                case -1:
                // 50 is KEY_NUM2 and moves the cursor up; the cursor stops at 80.
                case 50:
                    if (fairStage > 80) {
                        fairStage--;
                    }
                    break;
                default:
                    break;
            }
            // Returning here stops the same key from also reaching the gift menu.
            return;
        }
        // The gift menu responds only in state 81 with an item highlighted.
        if (meetingStage == 81 && listIndex != -1) {
            switch (keyCode) {
                case -21:
                    // Cancelling clears all gift state and returns to the scene stored in returnScene.
                    meetingStage = -1;
                    meetingGirl = -1;
                    listIndex = -1;
                    mosaicStep = 0;
                    sceneReady = false;
                    setScene(sceneId, returnScene);
                    break;
                case -20:
                case 53:
                    // State 70 marks that the yes/no/cancel prompt is open; it opens with the
                    // first option highlighted.
                    meetingStage = 70;
                    showDialog("是否送" + treasureNames[itemIds[listIndex]] + "给" + characterNames[meetingGirl] + "？",
                            0, DLG_TYPE_CHOICE, "是", "否", "取消");
                    break;
                case -6:
                case 54:
                    // 54 is KEY_NUM6; the selection stops at the last filled slot, itemCount - 1.
                    if (listIndex < itemCount - 1) {
                        listIndex++;
                    }
                    break;
                case -1:
                case 50:
                    if (listIndex > 0) {
                        listIndex--;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * In normal mode the clip is narrowed to the destination rectangle and the whole image is
     * drawn shifted by (sx, sy). For example, x=31, y=95, sx=0, sy=10 with a 66x10 size draws the
     * image at (31,85), showing only source rows 10..19. Any other mode draws nothing.
     */
    void drawSprite(Graphics g, Image img, int x, int y,
                    int sx, int sy, int sw, int sh, int mode) {
        if (g == null || img == null) return;
        // The caller's clip is saved here and restored at the end, so later drawing is not
        // confined to this sprite's rectangle.
        int cx = g.getClipX(), cy = g.getClipY();
        int cw = g.getClipWidth(), ch = g.getClipHeight();
        switch (mode) {
            case BM_NORMAL:
                g.setClip(x, y, sw, sh);
                g.drawImage(img, x - sx, y - sy, 0);
                break;
            case BM_MIRROR:
                g.drawRegion(img, sx, sy, sw, sh,
                             Sprite.TRANS_MIRROR, x, y, Graphics.LEFT | Graphics.TOP);
                break;
        }
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Draw a region of the current scene's image group.
     * @param imageIndex index into the scene's image group.
     * @param regionIndex index into the scene's region table.
     * @param mode BM_NORMAL / BM_MIRROR
     */
    void drawRegionSprite(Graphics g, int imageIndex, int regionIndex, int mode) {
        // Scene ids 1 and 3..9 each pick an image group and its layout; imageIndex and regionIndex
        // are chosen independently.
        Image[] imgs = null; int[][] table = null;
        switch (sceneId) {
            case 1:         imgs = titleImages;    table = titleLayout;   break;
            case 3:         imgs = homeImages;      table = homeLayout;      break;
            case 4:         imgs = teaImages;    table = teaLayout;    break;
            case 5:         imgs = articleImages;   table = articleLayout;   break;
            case 6:         imgs = forceImages;      table = forceLayout;      break;
            case 7:         imgs = acqImages;       table = acqLayout;       break;
            case 8:         imgs = streetImages;    table = streetLayout;    break;
            case 9:         imgs = mapImages; table = mapLayout; break;
        }
        Image img = imgs[imageIndex];
        int[] r = table[regionIndex];
        drawSprite(g, img, r[0], r[1], r[2], r[3], r[4], r[5], mode);
    }

    public void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public void drawRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    public void drawString(Graphics g, String s, int x, int y, int color) {
        g.setColor(color);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 逐字式多行文字绘制，返回值：0正常 1超出剪裁区域
     */
    int drawWrappedText(Graphics g, String text, int x, int y, int
            charSpacing, int lineSpacing, int maxWidth, int maxHeight, int
            color) {
        // Characters are placed one at a time. endX tracks the right edge after each character;
        // when it passes x + maxWidth, that character starts a new line at x.
        g.setColor(color);
        Font font = g.getFont();
        int charHeight = font.getHeight();
        char[] charArray = new char[text.length()];
        text.getChars(0, text.length(), charArray, 0);
        int endX = x;
        int charX = x;
        int lineY = y;
        try {
            for (int i = 0; i < charArray.length; i++) {
                char c = charArray[i];
                int charWidth = font.charWidth(c);
                endX = endX + charWidth + charSpacing;
                // The first character of a line always fits unless it is wider than maxWidth by
                // itself.
                if (endX > x + maxWidth) {
                    lineY = lineY + charHeight + lineSpacing;
                    if (lineY - y > maxHeight - charHeight) {
                        return 1;
                    }
                    g.drawChar(c, x, lineY, Graphics.LEFT | Graphics.TOP);
                    // After wrapping, the next character is placed just after the one drawn at the
                    // left margin.
                    endX = x + charWidth + charSpacing;
                    charX = endX;
                    continue;
                }
                g.drawChar(c, charX, lineY, Graphics.LEFT | Graphics.TOP);
                charX = endX;
            }
            charArray = null;
            text = null;
            System.gc();
        } catch (Exception e) {
        }
        // Exceptions are swallowed, so 0 is returned even when drawing stopped partway.
        return 0;
    }

    /**
     * Opens a prompt at the fixed position (2,26) and sets popupShown. The option strings
     * are replaced only when selIdx is not -1; otherwise the old strings remain, but drawDialog
     * does not draw them.
     */
    void showDialog(String msg, int selIdx, int type, String opt1, String opt2, String opt3) {
        popupShown = true;
        dialogText  = msg;
        promptX    = 2;
        promptY  = 26;
        dialogSelection = selIdx;
        dialogKind    = type;
        choice    = -1;
        if (dialogSelection != -1) {
            // Copy the requested options into the active prompt slots.
            dialogOption1 = opt1;
            dialogOption2 = opt2;
            dialogOption3 = opt3;
        }
    }

    /**
     * Draws a 124x80 box, then the wrapped message, then any options on the row 47 px below the
     * top. Each option is drawn in black first, and the selected one is drawn again in red on top.
     */
    void drawDialog(Graphics g) {
        int tX=promptX;
        int tY=promptY;
        fillRect(g, tX, tY, 124, 80, 0xFFE3BD);
        drawRect(g, tX, tY, 124, 80, 0x4A0101);
        drawWrappedText(g, dialogText, tX + 2, tY + 2, 0, 0, 122, 78, 0x04004B);

        if (dialogSelection != -1) {
            switch (dialogKind) {
                case DLG_TYPE_CONFIRM: { // 两选项对话框
                    drawString(g, dialogOption1, tX + 5, tY + 47, 0x0);
                    int option2Width = boldFont.stringWidth(dialogOption2);
                    // The second option is right-aligned: its width is subtracted from the box's
                    // right edge at tX + 124.
                    drawString(g, dialogOption2, tX + 124 - option2Width, tY + 47, 0x0);

                    if (dialogSelection == 0) {
                        drawString(g, dialogOption1, tX + 5, tY +47, 0xFE0404);
                    } else {
                        drawString(g, dialogOption2, tX + 124 - option2Width, tY + 47, 0xFE0404);
                    }
                    break;
                }

                case DLG_TYPE_CHOICE: { // 三选项对话框
                    drawString(g, dialogOption1, tX + 5, tY + 47, 0x0);
                    // Options run left to right with 5 px gaps. With tX=2 and option widths 12 and
                    // 12, they start at 7, 24 and 41.
                    drawString(g, dialogOption2, tX + 5 + boldFont.stringWidth(dialogOption1) + 5, tY + 47, 0x0);
                    drawString(g, dialogOption3, tX + 5 + boldFont.stringWidth(dialogOption1) + boldFont
                            .stringWidth(dialogOption2) + 10, tY + 47, 0x0);

                    switch (dialogSelection) {
                        case 0:
                            drawString(g, dialogOption1, tX + 5, tY + 47, 0xFE0404);
                            break;
                        case 1:
                            drawString(g, dialogOption2, tX + 5 + boldFont
                                    .stringWidth(dialogOption1) + 5, tY + 47, 0xFE0404);
                            break;
                        case 2:
                            drawString(g, dialogOption3, tX + 5 + boldFont
                                    .stringWidth(dialogOption1) + boldFont.stringWidth(dialogOption2) + 10, tY + 47, 0xFE0404);
                            break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Resets the reveal state for a new set of lines. The portrait is loaded for the role at the
     * current lineIndex, which is not reset here. revealFrame = animFrame delays the first character
     * until a later frame.
     */
    void setDialogLines(String[] lines, int[] roles) {
        this.dialogLines   = lines;
        this.lineRoles = roles;
        speechX  = 0;
        speechY   = 84;
        dialogState   = 0;
        charsShown = 0;
        revealFrame  = animFrame;
        portraitImage = null;
        try {
            portraitImage = Image.createImage("/img/role" + lineRoles[lineIndex] + ".png");
            // The frame image is loaded once and then reused; the portrait is reloaded on every
            // call.
            if (dialogFrame == null) {
                dialogFrame = Image.createImage("/img/dialog.png");
            }
        } catch (Exception e) {
        }
        System.gc();
    }

    /**
     * 逐字显示当前台词。返回值：0/1 同 drawWrappedText，2 本句显示完毕，3 最后一句显示完毕
     */
    int drawDialogLine(Graphics g) {
        // Each call in which animFrame has moved since revealFrame reveals one more character. For
        // "ABC", three such calls show 1, 2 and 3 characters, and the fourth returns 2 (or 3 when
        // this is the last line). Between reveals the line is redrawn unchanged.
        int ret = 0;
        if (lineIndex < lineRoles.length) {
            if (animFrame - revealFrame >= 1 && dialogState != 1) {
                if (charsShown >= dialogLines[lineIndex].length()) {
                    drawSprite(g, dialogFrame, speechX, speechY, 0, 0, 128, 32, 0);
                    drawSprite(g, portraitImage, portraitLayout[lineRoles[lineIndex]][0], portraitLayout[lineRoles[lineIndex]][1], portraitLayout[lineRoles[lineIndex]][2], portraitLayout[lineRoles[lineIndex]][3], portraitLayout[lineRoles[lineIndex]][4], portraitLayout[lineRoles[lineIndex]][5], BM_NORMAL);
                    // The text starts right of the portrait, at its width
                    // portraitLayout[role][4], and is limited to 128 - width - 4 px across and 28
                    // px down.
                    drawWrappedText(g, dialogLines[lineIndex].substring(0, charsShown), speechX + portraitLayout[lineRoles[lineIndex]][4], speechY + 2, 0, 0, 128 - portraitLayout[lineRoles[lineIndex]][4] - 4, 28, 0x04004B);
                    // This needs an entry after the current one in lineRoles; -1 there means the
                    // line just finished is the last.
                    if (lineRoles[lineIndex + 1] == -1) {
                        return 3;
                    }
                    return 2;
                } else {
                    charsShown++;
                    revealFrame = animFrame;
                }
            }
            drawSprite(g, dialogFrame, speechX, speechY, 0, 0, 128, 32, BM_NORMAL);
            drawSprite(g, portraitImage, portraitLayout[lineRoles[lineIndex]][0], portraitLayout[lineRoles[lineIndex]][1], portraitLayout[lineRoles[lineIndex]][2], portraitLayout[lineRoles[lineIndex]][3], portraitLayout[lineRoles[lineIndex]][4], portraitLayout[lineRoles[lineIndex]][5], BM_NORMAL);
            ret = drawWrappedText(g, dialogLines[lineIndex].substring(0, charsShown),
                                  speechX + portraitLayout[lineRoles[lineIndex]][4], speechY + 2, 0, 0, 128 - portraitLayout[lineRoles[lineIndex]][4] - 4, 28, 0x04004B);
        }
        // When lineIndex is past the end of lineRoles, nothing is drawn and 0 is returned.
        return ret;
    }

    /**
     * Splits the area into a blockCount x blockCount grid and fills each block black, shrunk from
     * its bottom-right corner by mosaicStep. Each call grows mosaicStep by speed. With 128x128,
     * blockCount 8 (16 px blocks) and speed 4, calls 1 to 4 return false and call 5 (step 20)
     * returns true and resets the step. The clip is left on the last block.
     */
    public boolean drawMosaicTransition(Graphics g, int w, int h, int blockCount, int speed) {
        g.setClip(0, 0, w, h);
        int blockW = w / blockCount;
        int blockH = h / blockCount;
        for (int y = 0; y < h; y += blockH) {
            for (int x = 0; x < w; x += blockW) {
                g.setClip(x, y, blockW - mosaicStep, blockH - mosaicStep);
                fillRect(g, 0, 0, w, h, 0x0);
            }
        }
        mosaicStep += speed;
        if (mosaicStep <= blockH && mosaicStep <= blockW) {
            return false;
        }
        mosaicStep = 0;
        return true;
    }

    /**
     * 随机数 min<=x<max
     */
    int randomInt(int min, int max) {
        // When max <= min this returns 0, not min.
        if (max <= min) return 0;
        // nextInt() % range can be negative, so a negative result is flipped, giving values in
        // [min, max). For example, randomInt(0, 100) yields 0..99.
        int r = random.nextInt() % (max - min);
        if (r < 0) {
            r *= -1;
        }
        return min + r;
    }

    /**
     * 游戏数值操作，按 type 分派：
     * 0 推进时间（返回 1 触发月度事件，2 游戏结束），1 概率判定，2/3 调整属性，
     * 4/9 属性相关计算，5 区间查找，6/7/8 物品栏增加、是否已满、移除，10 评级
     */
    private int handleAction(int type, int param1, int param2) {
        // The result meaning depends on type; cases that exit through break return 0 unless they
        // set result.
        int result = 0;
        switch (type) {
            case 0:
                // Ticks are applied one at a time, so every day boundary is checked. On an event
                // or game over, the method returns early and the remaining ticks are dropped.
                for (int n = 0; n < param1; n++) {
                    int previousTime = this.gameTime;
                    this.gameTime++;
                    gameYear = this.gameTime / 3600 + 1;
                    gameMonth = this.gameTime / 300 % 12 + 1;
                    gameDay = this.gameTime / 10 % 30 + 1;
                    // dayStep is 1 only on the tick that crosses into a new day. Example: moving
                    // from 3589 to 3590 gives month 3590/300%12+1 = 12 and day 359%30+1 = 30, so
                    // the game ends.
                    int dayStep = this.gameTime / 10 - previousTime / 10;
                    // The year-end check comes before the day-20 check.
                    if (dayStep >= 1 && gameMonth == 12 && gameDay == 30) {
                        endProgress = 100;
                        showDialog("一年时间到期，游戏结束！", -1, -1, null, null, null);
                        return 2;
                    }
                    // Day 20 means gameTime / 10 % 30 == 19. Even months set their own flag, and
                    // every odd month shares fairStage; both paths switch to scene 8 and
                    // return 1.
                    if (dayStep >= 1 && gameDay == 20) {
                        if (gameMonth % 2 == 0) {
                            if (gameMonth == 2 || gameMonth == 8) {
                                calligraphyStage = 100;
                            } else if (gameMonth == 4 || gameMonth == 10) {
                                musicStage = 100;
                            } else if (gameMonth == 6) {
                                martialStage = 100;
                            } else if (gameMonth == 12) {
                                allroundStage = 100;
                            }
                            mosaicStep = 0;
                            sceneReady = false;
                            setScene(sceneId, 8);
                        } else {
                            fairStage = 100;
                            mosaicStep = 0;
                            sceneReady = false;
                            setScene(sceneId, 8);
                        }
                        return 1;
                    }
                }
                result = 0;
                break;
            case 1:
                // param1 is a percent chance; above 100 it always succeeds, and at 0 or below it
                // never succeeds. For example, param1 = 30 succeeds when the roll is 0..29.
                if (param1 > 100) {
                    return 1;
                }
                if (randomInt(0, 100) < param1) {
                    result = 1;
                    break;
                }
                result = 0;
                break;
            case 2:
                stats[param1] += param2;
                if (stats[param1] < 0) {
                    stats[param1] = 0;
                }
                // The upper bound for stats[i] is read from eventData[64 + i].
                if (stats[param1] > eventData[64 + param1]) {
                    stats[param1] = eventData[64 + param1];
                }
                break;
            case 3:
                scores[param1] += param2;
                if (scores[param1] < 0) {
                    scores[param1] = 0;
                }
                if (scores[param1] > eventData[69]) {
                    scores[param1] = eventData[69];
                }
                break;
            case 4:
                // Returns param2 plus twice the stat.
                result = param2 + stats[param1] * 2;
                break;
            case 5:
                // Searches seven inclusive ranges stored as pairs at eventData[71..84] and
                // returns the first k whose range contains param1; with no match it returns 0.
                for (int k = 0; k <= 6; k++) {
                    if (param1 >= eventData[71 + k * 2] && param1 <= eventData[72 + k * 2]) {
                        return k;
                    }
                }
                break;
            case 6:
                // Stores the item in the first empty slot and returns 1, or returns 0 when every
                // slot is filled.
                for (int k = 0; k < itemIds.length; k++) {
                    if (itemIds[k] == -1) {
                        itemIds[k] = param1;
                        itemCount++;
                        return 1;
                    }
                }
                break;
            case 7:
                // Returns 1 only when no slot is empty (the inventory is full), otherwise 0.
                for (int k = 0; k < itemIds.length; k++) {
                    if (itemIds[k] == -1) {
                        result++;
                    }
                }
                if (result <= 0) {
                    result = 1;
                    break;
                }
                result = 0;
                break;
            case 8:
                // This assumes param1 names a filled slot, since itemCount is decremented without
                // any check.
                itemIds[param1] = -1;
                itemCount--;
                // 把后面的物品前移，填补空位
                for (int k = 0; k < itemIds.length; k++) {
                    if (itemIds[k] == -1) {
                        for (int m = k; m < itemIds.length; m++) {
                            if (itemIds[m] != -1) {
                                itemIds[k] = itemIds[m];
                                itemIds[m] = -1;
                                break;
                            }
                        }
                    }
                }
                break;
            case 9:
                // A chance roll whose percent is param2 plus a quarter of the stat.
                result = handleAction(1, param2 + stats[param1] / 4, 0);
                break;
            case 10:
                // Rates param1 against multiples of param2, from 7 for [20p, 30p) down to 1 for
                // [240p, 300p]; outside these ranges it returns 0. With param2 = 1 and param1 =
                // 100, the result is 4.
                if (param1 >= 20 * param2 && param1 < 30 * param2) {
                    result = 7;
                    break;
                }
                if (param1 >= 30 * param2 && param1 < 60 * param2) {
                    result = 6;
                    break;
                }
                if (param1 >= 60 * param2 && param1 < 90 * param2) {
                    result = 5;
                    break;
                }
                if (param1 >= 90 * param2 && param1 < 130 * param2) {
                    result = 4;
                    break;
                }
                if (param1 >= 130 * param2 && param1 < 180 * param2) {
                    result = 3;
                    break;
                }
                if (param1 >= 180 * param2 && param1 < 240 * param2) {
                    result = 2;
                    break;
                }
                if (param1 >= 240 * param2 && param1 <= 300 * param2) {
                    result = 1;
                    break;
                }
                result = 0;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Write current game state to record store.
     * @return 0 ok, 1 space insufficient, -1 error
     */
    int saveGame() {
        RecordStore rs;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            // The store is deleted and recreated when it has records, so the new save becomes the
            // only record, with id 1, which is the id loadGame reads.
            rs = RecordStore.openRecordStore("record", true);
            if (rs.getNumRecords() > 0) {
                rs.closeRecordStore();
                RecordStore.deleteRecordStore("record");
                rs = RecordStore.openRecordStore("record", true);
            }
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // The write order here must match the read order in loadGame exactly, and the stats,
            // itemIds and scores arrays must be the same length when loading.
            dos.writeInt(sceneId);
            dos.writeInt(returnScene);
            dos.writeUTF(playerName);
            dos.writeInt(gameTime);
            dos.writeInt(gameYear);
            dos.writeInt(gameMonth);
            dos.writeInt(gameDay);
            dos.writeInt(menuIndex);
            dos.writeInt(diaochanRoute);
            dos.writeInt(caiwenjiRoute);
            dos.writeInt(daqiaoRoute);
            dos.writeInt(xiaoqiaoRoute);
            dos.writeInt(itemCount);
            for (int i = 0; i < START_STATS.length; i++) dos.writeInt(stats[i]);
            for (int i = 0; i < itemIds.length; i++) dos.writeInt(itemIds[i]);
            for (int i = 0; i < scores.length; i++) dos.writeInt(scores[i]);
            dos.writeInt(lostItemQuest);
            dos.writeInt(lostItem);
            byte[] record = baos.toByteArray();
            int result;
            // The record is added only when it is smaller than the space the store reports;
            // otherwise 1 is returned without writing.
            if (record.length < rs.getSizeAvailable()) {
                rs.addRecord(record, 0, record.length);
                result = 0;
            } else {
                result = 1;
            }
            dos.close();
            baos.close();
            rs.closeRecordStore();
            return result;
        } catch (RecordStoreFullException e) {
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            dos = null;
            baos = null;
            System.gc();
        }
    }

    /**
     * Read saved game state from record store.
     * @return 0 success, 1 no archive, -1 error
     */
    int loadGame() {
        RecordStore rs;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            rs = RecordStore.openRecordStore("record", true);
            if (rs.getNumRecords() > 0) {
                // Only record 1 is read; its bytes are copied out before the store is closed, so
                // parsing works from memory.
                byte[] record = new byte[rs.getRecordSize(1)];
                rs.getRecord(1, record, 0);
                bais = new ByteArrayInputStream(record);
                dis = new DataInputStream(bais);
                rs.closeRecordStore();
                sceneId = dis.readInt();
                returnScene = dis.readInt();
                playerName = dis.readUTF();
                gameTime = dis.readInt();
                gameYear = dis.readInt();
                gameMonth = dis.readInt();
                gameDay = dis.readInt();
                menuIndex = dis.readInt();
                diaochanRoute = dis.readInt();
                caiwenjiRoute = dis.readInt();
                daqiaoRoute = dis.readInt();
                xiaoqiaoRoute = dis.readInt();
                itemCount = dis.readInt();
                // The loops use the current array lengths, which must equal those used when
                // saving, or later fields shift.
                for (int i = 0; i < START_STATS.length; i++) stats[i] = dis.readInt();
                for (int i = 0; i < itemIds.length; i++) itemIds[i] = dis.readInt();
                for (int i = 0; i < scores.length; i++) scores[i] = dis.readInt();
                lostItemQuest = dis.readInt();
                lostItem = dis.readInt();
                bais.close();
                dis.close();
                return 0;
            }
            // An empty store means no save exists, so 1 is returned.
            rs.closeRecordStore();
            return 1;
        } catch (Exception e) {
            return -1;
        } finally {
            dis = null;
            bais = null;
            System.gc();
        }
    }

    // ---------- 音乐播放控制 ----------
    /**
     * Plays the given MIDI resource in an endless loop.
     */
    void playMusic(int id) {
        // 关闭状态或播放器已存在时直接跳过
        if (!soundOn || music != null) {
            return;
        }
        try {
            // Plays /sound/<id>.mid. The player is realized and prefetched before start, and a
            // loop count of -1 repeats the track indefinitely.
            InputStream in = getClass().getResourceAsStream("/sound/" + id + ".mid");
            music = Manager.createPlayer(in, "audio/midi");
            music.realize();
            music.prefetch();
            music.setLoopCount(-1);
            music.start();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sound init fail");
        }
    }

    /**
     * Stop and close the active music player and release the reference.
     */
    void stopMusic() {
        if (music == null) {
            return;
        }
        try {
            // The player is stopped only when it is in the STARTED state; it is closed and
            // released in any state, so the next playMusic builds a new one.
            if (music.getState() == Player.STARTED) {
                music.stop();
            }
            music.close();
            music = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    public void hideNotify() {
        // Music stops whenever the canvas leaves the screen.
        stopMusic();
    }

    public void showNotify() {
        // 场景 0、1、2 以外恢复背景音乐
        if (sceneId != 1 && sceneId != 0) {
            if (sceneId != 2) {
                playMusic(1);
            }
        }
    }
}
