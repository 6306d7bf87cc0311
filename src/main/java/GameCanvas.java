/*
 * A full-screen MIDP canvas that holds the game's mutable state, fixed text and region tables, and
 * drives its own redraws from a background thread. The constructor stores the app reference, calls
 * resetState and initBuffers, selects the title scene and only then starts the thread, so the
 * first tick sees those results. Each tick sleeps about 40 ms, advances animFrame and asks for a
 * repaint until running is cleared. Because repaint queues painting on the UI thread, the fields
 * here are written and read from two threads.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Implements Runnable itself so the constructor can pass this straight to a new Thread.
 */
public class GameCanvas extends Canvas
	implements Runnable{

	/**
	 * Assigned once from the constructor argument.
	 */
	Beauty		mainScreen;		//	主类引用
	GameSupport	support;

	/**
	 * Created and started in the constructor; only clearing running ends its loop.
	 */
	Thread			thread;				//	动画线程
	Player			music;				//	音乐

	/**
	 * Values stored in sceneId; MODE_MAIN below has the same value as MODE_GAME.
	 */
	static final int	MODE_TITLE		= 0;
	static final int	MODE_GAME		= 1;

	/**
	 * Checked once per pass before the sleep, so after it is cleared the pass in progress still
	 * sleeps, ticks and repaints once more.
	 */
	boolean		running				= true;			//	是否正在运行
	boolean		soundOn				= true;			//	是否开启音乐
	boolean		busy;
	boolean		actionDone;
	boolean	    paused;
	boolean		fireHeld;
	boolean		dialogDone;
	boolean		injured;
	String		dialogText;
	String		dialogOption1;
	String		dialogOption2;
	String		dialogOption3;
	String		statusText;
	String	    tipText;
	int		lastRoll;
	int		screenHeight;
	/**
	 * Incremented once per tick and reset to 0 after it passes 2147483645, so it never overflows
	 * into negative values.
	 */
	int		animFrame;			//	动画帧数
	int		actionIndex;
	int		cursorX;
	int		cursorY;
	int		gameMonth;
	int		counter;
	int		gameTime;
	
	int		menuIndex2;
	int		mapIndex;
	int		menuIndex;
	int     battleStep;
	int     choiceIndex2;
	int		rank;
	int		dialogX;
	int     delay;
	int		dialogSelection;
	int		dialogKind;
	int		choice;
	int 	bagIndex;
	int 	health;
	int		gold;
	int		charsShown;
	int		pendingEvent;
	int		choiceIndex;
	int		itemIndex;
	int     actionId;
	int		bonus;
	int     attackPower;
	int		stepCount;
	int     bossHealth;
	int		choiceC;

	int  eventStep;
	int  eventTarget;
	int		speed;
	int     charIndex2;
	int     alpha;

	int     fairStage;
	int     cardCount;
	int		counter2;
	int		lastMenu;
	int		allroundStage;
	int		fade;
	int		artStage;
	int     coinCount;
	int		flagD;
	int 	endProgress;

	String[] dialogLines2;
	int[] dialogSpeakers;



    /**
     * Canvas reports non-numeric keys with negative, device-specific codes, so these constants
     * match only handsets that use this numbering.
     */
    private static final int KEY_CLEAR = -21;
	private static final int KEY_BACK  = -22;
	private static final int KEY_SOFT_LEFT = -20;
	private static final int KEY_UP    = -1;
	private static final int KEY_SOFT_RIGHT = -6;
	private static final int KEY_DOWN  = -2;
	private static final int KEY_FIRE  = -5;

	
    /**
     * Obtained once when the class loads and shared by every instance.
     */
    private static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	//	全部图片资源

	Image[]	bannerImages;
	Image[]	characterImages;
	Image[]	homeImages;
	Image[]	sprites;
	Image[]	acqImages;
	Image[]	articleImages;
	Image[]	buttonImages;
	Image[]	markerImages;

	Image	backgroundImage;
	Image	bgImage;
	Image	logoImage;
	Image	dialogFrame;
	Image	birdImage;
	Image	frameImage;
	Image	iconImage;
	Image	fontImage;
	Image	cardImage;
	Image	arrowImage;
	Image	buttonImage;
	Image	dialogImage;
	Image	coinImage;
	Image	bgImage2;


    /*******************************************************************
	
				全部动画图片的矩形分解数据
	
	*******************************************************************/
	private static final int[][] bannerRegions = {
		{ 0,   0,  0,  0, 128, 128 },{ 31, 95,  0,  0,  66, 10 },
		{ 31,  95, 0, 10,  66, 10 }, { 31, 95,  0, 20,  66, 10 },
		{ 31, 95, 0, 40, 66, 11 }
	};
	/**
	 * Each row holds six ints for one region, indexed by region number.
	 */
	private static final int[][] characterLayout = {
		{ 0, 0, 0, 0, 128, 128 }, { 88, 100,  0, 47, 29, 13 },
		{ 59,  82, 0, 36, 29, 12 }, { 29,  69,  0, 24, 29, 12 },
		{ 21,  47, 0, 12, 29, 12 }, { 73, 13, 0, 0, 39, 12 } 
	};
	private static final int[][] bubbleLayout = {
		{ 0,  0,  0,  0, 128,  26 }, { 0, 26,  0,  0, 128, 102 }
	};

    private static final int[][] buttonRegions = {
		{ 0, 0,  0,  0, 176,  34 }, { 0, 26,  0,  0, 128, 102 }
	};

	private static final int[][] effectLayout = {
		{ 0, 0,  0,  0, 176,  34 }, { 0, 26,  0,  0, 128, 102 }
	};
	
	private static final int[][] buttonLayout = {
		{ 0, 0,  0,  0, 176,  34 }, { 0, 26,  0,  0, 128, 102 }
	};
	
	private static final int[][] panelLayout = {
		{ 0, 0,  0,  0, 176,  34 }, { 0, 26,  0,  0, 128, 102 }
	};
	private static final int[][] iconLayout = {
		{ 0, 0,  0,  0, 128, 116 }
	};

	
	/**
	 * Unlike the other region tables this one is not final, so its rows can be reassigned at run
	 * time.
	 */
	private static int[][] enemyLayout = {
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
	private static final String[][] dialogLines = {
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
	 */
	private static final int[] CHAR_DELAYS = new int[]{10, 10, 10, 100, 100};

	int[] stats;
	/**
	 * Static, so the name is shared by all instances and survives a new canvas being built.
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

	int sceneId;
	int subIndex;
	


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
	 */
	private static final int[] dialogDelays = new int[]{ 50, 100, 180, 450, 400,
		260, 200, 160, 220, 100, 160, 100, 300, 400, 500, 360, 260, 400 ,0};

	int roundCount;
	
	private static final int MAX_TREASURES = 15;
	
	int[] itemIds;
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
	 */
	private static final String[] characterNames = {
		"貂蝉", "蔡文姬", "大乔", "小乔"
	};

	/**
	 * Rows are ragged: rows 0 to 2 have 9 values and row 3 has 13, so reading index 9 or above
	 * works only for row 3.
	 */
	private static final int[][] characterData = new int[][]{
		{0, 0, 2, 30, 2, 3, 25, 25, 10},
		{1, 5, 4, 60, 4, 6, 25, 25, 80},
		{2, 3, 5, 30, 6, 8, 26, 25, 50},
		{3, 1, 4, 100, 8, 10, 26, 25, 10, 12, 25, 19, 800}

	};


	int[]	scores;
	

	/**
	 * Twenty-four values made of one four-value group repeated six times.
	 */
	private static final int[] shakeData = new int[] {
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
	private static final String[] proverbs = new String[] {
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


	Image	tileImage;
	Image	backImage;

    /**
     * Static and not initialised here, so it stays null until something assigns it.
     */
    private static String[] endingTexts;

	boolean nicknameRequested;
	String[] dialogLines3;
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
	public GameCanvas(Beauty mTheApp) {
		// Set first so the canvas takes the whole display before anything is laid out.
		setFullScreenMode(true);
		lastRoll = 128;
		screenHeight = 116;
		this.mainScreen = mTheApp;
		// Both calls run before the thread exists, so nothing else touches the fields while they
		// are set up.
		resetState();
		initBuffers();
		// Assigned after resetState, so the title scene wins over any value that call leaves in
		// sceneId.
		sceneId = MODE_TITLE;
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

}
