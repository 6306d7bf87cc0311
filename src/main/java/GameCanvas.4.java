/*
 * Draws one location screen on each paint pass and moves a set of small state machines forward,
 * all kept in int fields. The chains are coinCount (100→90→80/81→0), attackPower (74→60→30/31),
 * choiceIndex (100→200) and eventTarget (100→90→50→0/1→-1), plus actionDone for the ordinary
 * practice animation. The background and date are always drawn, but the logic runs only when busy
 * is set, no event is pending and the game is not paused. Each pass tests the states in a fixed
 * priority order, runs one step and returns, so dialogue queued by setDialogLines or showDialog
 * appears before the next step. birdImage and bgImage are loaded when first needed and set to null
 * after each animation.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	boolean busy;
	boolean actionDone;
	boolean paused;
	int subState;
	int animFrame;
	int actionIndex;
	int menuIndex;
	int choice;
	int pendingEvent;
	int choiceIndex;
	int itemIndex;
	int attackPower;
	int eventTarget;
	int coinCount;
	String[] dialogLines2;
	int[] dialogSpeakers;
	Image bgImage;
	Image birdImage;
	private static final int DEFAULT_STEP = 1;
	private static final int[] CHAR_DELAYS = {10, 10, 10, 100, 100};
	int[] stats;
	static String playerName = "";
	int sceneId;
	private static final int DEFAULT_COUNT = 6;
	/**
	 * Only row 2, column 8 is read here: stats[2] must be at least that value (50) for the
	 * coinCount mini-game to take its winning branch.
	 */
	private static final int[][] eventTable = {{0, 0, 2, 30, 2, 3, 25, 25, 10}, {1, 5, 4, 60, 4, 6, 25, 25, 80},
			{2, 3, 5, 30, 6, 8, 26, 25, 50}, {3, 1, 4, 100, 8, 10, 26, 25, 10, 12, 25, 19, 800}};

	// Draws the Daqiao scene and advances its dialogue, mini-game and menu states
	public void paintDaqiaoEvent(Graphics g) {
		loadAcqImages(true);
		drawRegionSprite(g, 1, 1, 0);
		drawRegionSprite(g, 0, 0, 0);
		drawDate(g);

		if(!(busy && pendingEvent == -1 && !paused)) return;if (coinCount == 100) {
			coinCount = 90;
			// The state moves to 90 before the dialogue is queued, so the first pass after the
			// dialogue goes straight into the animation.
			dialogLines2 = new String[] { playerName + "：不知道大乔姑娘会不会在里谱曲，能见到她就好了。", playerName + "：咦，好像有些动静！",
					"琴魔：识相的就把笑傲三国曲谱拿出来！", "大乔：你们十年前害我乔家四分五裂，要想拿曲谱就看你有何本领！",
					"琴魔：我六指琴魔的称号也不白叫的！看招！", playerName + "：大乔小姐有难，看我奏琴助阵！" };
			// The speaker array is one entry longer than the line array and ends with -1; every
			// setDialogLines call in this method keeps that shape.
			dialogSpeakers = new int[] { 4, 4, 8, 2, 8, 4, -1 };
			setDialogLines(dialogLines2, dialogSpeakers);
			dialogLines2 = null;
			dialogSpeakers = null;
			actionDone = true;
			return;
		}
		if (coinCount == 90) {
			try {
				if (birdImage == null) {
					birdImage = Image.createImage("/img/bird.png");
				}
			} catch (Exception e) {
			}
			// actionIndex % 10 picks the sprite cell: 0–2 use the cell at x 0, 3–5 the cell at x
			// 22, and 6–9 the cell at x 45. The sprite moves left 2 px per frame, so at
			// actionIndex 20 it is drawn at x 68.
			int f = actionIndex % 10;
			fillRect(g, 2, 38, 124, 65, 0xFFE3BD);
			drawRect(g, 2, 38, 124, 65, 0x4A0101);
			if (f >= 0 && f <= 2) {
				drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 0, 0, 21, 20, 0);
			} else if (f >= 3 && f <= 5) {
				drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 22, 0, 22, 20, 0);
			} else {
				drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 45, 0, 21, 20, 0);
			}
			actionIndex++;
			// These event animations last half as long as the plain practice animation. For
			// example, if eventData[70] were 40, this test would first pass when actionIndex
			// reaches 21.
			if (actionIndex > eventData[70] / 2) {
				if (stats[2] >= eventTable[2][8]) {
					coinCount = 80;
					dialogLines2 = new String[] { "琴魔：妈呀！我受伤了！撤！", "大乔：谢谢" + playerName + "相助！",
							playerName + "：不客气，那人为什么要强抢你东西呢？", "大乔：我家世代精于歌舞，未想招来黄巾会的窥探。他们为便于结交迷惑高官于十年前在乔家引发家变，趁机夺取各种曲艺舞谱。我的一个妹妹也在那时失散了……唉",
							playerName + "：不要难过了，天网恢恢日后自会还你公道。", "大乔：" + playerName + "如此优秀日后侠名必广传长安。", playerName + "：我不为侠名，我学琴也都只为了你～",
							"大乔：(脸红)呀！怎么突然说出这疯话来，不理你了……" };
					dialogSpeakers = new int[] { 8, 2, 4, 2, 4, 2, 4, 2, -1 };
					setDialogLines(dialogLines2, dialogSpeakers);
				} else {
					coinCount = 81;
					dialogLines2 = new String[] { "大乔：呀！琴音乱心", "琴魔：好机会！", "大乔：唉哟。", playerName + "：啊！不好了，坏事了。快来人抓贼呀！",
							playerName + "：想逃？吼！看我的声带绝杀魔音！", playerName + "：哎哟！谁打我！", "大乔：你！你气死我啦！呜呜呜… ", playerName + "：大乔姑娘不要生气啦，我也是想帮忙嘛。",
							"大乔：你坏，我不要见你！你走！", playerName + "：好的，好…哇，这是三楼，大乔小姐不要推我！" };
					dialogSpeakers = new int[] { 2, 8, 2, 4, 4, 4, 2, 4, 2, 4, -1 };
					setDialogLines(dialogLines2, dialogSpeakers);
				}
				// Resetting the counter and dropping both images leaves the next animation
				// starting at frame 0 with images loaded fresh.
				actionIndex = 0;
				birdImage = null;
				bgImage = null;
				actionDone = false;
				System.gc();
			}
			return;
		}
		// The reward step is reached only after the result dialogue has run. Setting coinCount to
		// 0 ends the chain, so no coinCount branch fires again.
		if (coinCount == 80 || coinCount == 81) {
			if (coinCount == 80) {
				handleAction(3, 2, eventData[105]);
				showDialog("大乔对你的好感大幅上升了！", -1, -1, null, null, null);
			} else if (coinCount == 81) {
				handleAction(3, 2, eventData[106]);
				// Passes the negation of stats[4]; the message shown says this leaves stamina at
				// zero.
				handleAction(2, 4, -stats[4]);
				showDialog("失足摔落，你的体力为零了。大乔对你的好感略微下降了…", -1, -1, null, null, null);
			}
			coinCount = 0;
			return;
		}
		// The attackPower chain reuses the same animation as the coinCount chain but has its own
		// states, so the two never overlap.
		if (attackPower == 74) {
			attackPower = 60;
			dialogLines2 = new String[] { playerName + "：哇！觉得温柔起来的大乔姑娘好迷人啊！", playerName + "：没问题，多长时间都可以呢！", "大乔：嘿嘿！好开心，终于有人陪我练功了。",
					playerName + "：练功？", "大乔：呵呵，人家学到新的魔音曲子了。只是还没试过用在人身上什么效果，嘿嘿！",
					playerName + "：天啊！救命啊！" };
			dialogSpeakers = new int[] { 4, 4, 2, 4, 2, 4, -1 };
			setDialogLines(dialogLines2, dialogSpeakers);
			dialogLines2 = null;
			dialogSpeakers = null;
			actionDone = true;
			System.gc();
			return;
		}
		if (attackPower == 60) {
			try {
				if (birdImage == null) {
					birdImage = Image.createImage("/img/bird.png");
				}
			} catch (Exception e5) {
			}
			int f2 = actionIndex % 10;
			fillRect(g, 2, 38, 124, 65, 0xFFE3BD);
			drawRect(g, 2, 38, 124, 65, 0x4A0101);
			if (f2 >= 0 && f2 <= 2) {
				drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 0, 0, 21, 20, 0);
			} else if (f2 >= 3 && f2 <= 5) {
				drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 22, 0, 22, 20, 0);
			} else {
				drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 45, 0, 21, 20, 0);
			}
			actionIndex++;
			if (actionIndex > eventData[70] / 2) {
				// A result of 1 from handleAction(9, 2, 20) selects the success dialogue; any
				// other value selects the fainting outcome.
				int sc = handleAction(9, 2, 20);
				if (sc == 1) {
					attackPower = 30;
					dialogLines2 = new String[] { playerName + "：好辛苦，终于撑过去了！", "大乔：呵呵，弹的好过瘾。难得你能陪我这么久，这是给你的酬劳，谢谢啦！" };
					dialogSpeakers = new int[] { 4, 2, -1 };
					setDialogLines(dialogLines2, dialogSpeakers);
				} else {
					attackPower = 31;
					dialogLines2 = new String[] { "大乔：真没用，又被魔音冲晕过去了，真麻烦还得叫车送他回去。恩，下一个找谁呢？" };
					dialogSpeakers = new int[] { 2, -1 };
					setDialogLines(dialogLines2, dialogSpeakers);
				}
				dialogLines2 = null;
				dialogSpeakers = null;
				actionIndex = 0;
				birdImage = null;
				bgImage = null;
				actionDone = false;
				System.gc();
			}
			return;
		}
		if (attackPower == 30 || attackPower == 31) {
			if (attackPower == 30) {
				// The coin, skill and affection gains all come from eventData[90..92], and the
				// message shows the first two of them.
				handleAction(2, 3, eventData[90]);
				handleAction(2, 2, eventData[91]);
				handleAction(3, 2, eventData[92]);
				showDialog("银子+" + eventData[90] + ",曲艺+" + eventData[91] + ",大乔对你的好感上升了！", -1, -1, null, null, null);
			} else if (attackPower == 31) {
				handleAction(2, 4, -stats[4]);
				showDialog("体力消耗过多，回去休息！", -1, -1, null, null, null);
			}
			return;
		}
		// While choice is still -1 the prompt is shown. Answer 0 moves choiceIndex to 2, answer 1
		// sets both choiceIndex and itemIndex back to -1. Either answer resets choice to -1, so
		// the next prompt starts unanswered.
		if (choiceIndex == 200) {
			if (choice != -1) {
				if (choice == 0) {
					choiceIndex = 2;
					choice = -1;
				} else if (choice == 1) {
					choiceIndex = -1;
					itemIndex = -1;
					choice = -1;
				}
			} else {
				showDialog("去找大乔的失窃物品？", 0, 2, "去", "不去", null);
			}
			return;
		}
		if (choiceIndex == 100) {
			// The upper bound is length - 1 so the chosen index stays inside treasureNames.
			itemIndex = randomInt(0, treasureNames.length - 1);
			setDialogLines(new String[] { "大乔：不好啦,我珍藏的" + treasureNames[itemIndex] + "被盗了。谁帮我去找找？" }, new int[] { 2, -1 });
			choiceIndex = 200;
			return;
		}
		// The duel chain runs in this order: dialogue (100), animation (90), result (50), reward
		// (0 or 1), then idle (-1).
		if (eventTarget == 100) {
			dialogLines2 = new String[] { "大乔：" + playerName + ",老师说你近来状态不错,我要和你比试一下!", playerName + "：哇,大乔小姐好漂亮呀！",
					"大乔：哼,我才是最好的！开始吧！" };
			dialogSpeakers = new int[] { 2, 4, 2, -1 };
			setDialogLines(dialogLines2, dialogSpeakers);
			eventTarget = 90;
			dialogLines2 = null;
			dialogSpeakers = null;
			actionDone = true;
			System.gc();
			return;
		}
		if (eventTarget == 90) {
			try {
				if (birdImage == null) {
					birdImage = Image.createImage("/img/bird.png");
				}
			} catch (Exception e8) {
			}
			int f3 = actionIndex % 10;
			fillRect(g, 2, 38, 124, 65, 0xFFE3BD);
			drawRect(g, 2, 38, 124, 65, 0x4A0101);
			if (f3 >= 0 && f3 <= 2) {
				drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 0, 0, 21, 20, 0);
			} else if (f3 >= 3 && f3 <= 5) {
				drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 22, 0, 22, 20, 0);
			} else {
				drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 45, 0, 21, 20, 0);
			}
			actionIndex++;
			// No dialogue is queued at the end of this animation; the outcome is decided on the
			// next pass, in state 50.
			if (actionIndex > eventData[70] / 2) {
				eventTarget = 50;
				actionIndex = 0;
				birdImage = null;
				bgImage = null;
				actionDone = false;
				System.gc();
			}
			return;
		}
		if (eventTarget == 50) {
			// A result of 1 is the player's win (state 1, larger reward); any other value is a
			// loss (state 0).
			int sc2 = handleAction(9, 2, 20);
			if (sc2 == 1) {
				eventTarget = 1;
				dialogLines2 = new String[] { "大乔：呜呜，好像弹不赢呢。怎么办？", playerName + "：我只是一时侥幸，小姐说话的声音都比我的琴声婉转动听多了。", "大乔：呀，呵呵" };
				dialogSpeakers = new int[] { 2, 4, 2, -1 };
				setDialogLines(dialogLines2, dialogSpeakers);
				dialogLines2 = null;
				dialogSpeakers = null;
				System.gc();
			} else {
				eventTarget = 0;
				dialogLines2 = new String[] { "大乔：呵呵，赢啦.我就说嘛，我才是最好的！" };
				dialogSpeakers = new int[] { 2, -1 };
				setDialogLines(dialogLines2, dialogSpeakers);
				dialogLines2 = null;
				dialogSpeakers = null;
				System.gc();
			}
			return;
		}
		if (eventTarget == 0 || eventTarget == 1) {
			if (eventTarget == 0) {
				handleAction(3, 2, eventData[30]);
				showDialog("大乔对你的好感略微上升！", -1, -1, null, null, null);
			} else {
				handleAction(3, 2, eventData[28]);
				handleAction(2, 2, eventData[27]);
				showDialog("大乔对你的好感上升了！曲艺+" + eventData[27] + "。", -1, -1, null, null, null);
			}
			// Setting -1 makes every eventTarget test fail, so later passes fall through to the
			// practice or menu code.
			eventTarget = -1;
			return;
		}
		// Plain practice runs the full eventData[70] frames and applies its stat changes only when
		// the animation completes.
		if (actionDone) {
			try {
				if (birdImage == null) {
					birdImage = Image.createImage("/img/bird.png");
				}
			} catch (Exception e11) {
			}
			int f4 = actionIndex % 10;
			fillRect(g, 2, 38, 124, 65, 0xFFE3BD);
			drawRect(g, 2, 38, 124, 65, 0x4A0101);
			if (f4 >= 0 && f4 <= 2) {
				drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 0, 0, 21, 20, 0);
			} else if (f4 >= 3 && f4 <= 5) {
				drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 22, 0, 22, 20, 0);
			} else {
				drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 45, 0, 21, 20, 0);
			}
			actionIndex++;
			if (actionIndex > eventData[70]) {
				actionIndex = 0;
				actionDone = false;
				birdImage = null;
				bgImage = null;
				System.gc();
				int n = 0;
				int eventVal = 0;
				switch (menuIndex) {
				case 0:
					handleAction(2, 4, eventData[17]);
					handleAction(2, 3, eventData[18]);
					n = randomInt(eventData[19], eventData[20]);
					handleAction(2, 2, n);
					break;
				case 1:
					handleAction(2, 4, eventData[21]);
					n = randomInt(eventData[22], eventData[23]);
					handleAction(2, 2, n);
					// The coin gain is half the returned value using integer division, so a result
					// of 25 gives 12.
					eventVal = handleAction(4, 2, 30) / 2;
					handleAction(2, 3, eventVal);
					break;
				}

				// A return value of 1 or 2 skips the summary dialogue; the stat changes above have
				// already been applied by then.
				int chk = handleAction(0, eventData[4], 0);
				if (chk == 1 || chk == 2) return;
				switch (menuIndex) {
				case 0:
					showDialog("曲艺+" + n + ",银子" + eventData[18] + "两," + "体力" + eventData[17] + ".", -1, -1, null, null, null);
					break;
				case 1:
					showDialog("曲艺+" + n + ",银子+" + eventVal + "两," + "体力" + eventData[21] + ".", -1, -1, null, null, null);
					break;
				}

			}
			// Halfway through a menuIndex 0 practice, a random line from row sceneId - 3 of
			// dialogLines is shown while the animation keeps running.
			if (actionIndex == eventData[70] / 2 && menuIndex == 0) {
				setDialogLines(new String[] { dialogLines[sceneId - 3][randomInt(0, dialogLines[sceneId - 3].length)] }, new int[] { 4, -1 });
			}
			if (actionIndex == eventData[70] / 2 && menuIndex == 1) {
				// Halfway through a menuIndex 1 practice, a result of 1 cuts the practice short
				// with no stat changes. A second check, which needs choiceIndex to be idle (-1),
				// starts the treasure quest; otherwise the duel starts.
				int chk2 = handleAction(1, eventData[25], 0);
				if (chk2 == 1) {
					int feh = handleAction(1, 50, 0);
					if (feh == 1 && choiceIndex == -1) {
						choiceIndex = 100;
					} else {
						eventTarget = 100;
					}
					actionIndex = 0;
					actionDone = false;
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
			String[] names = { "学曲", "献艺", "没事" };
			fillRect(g, 90, 63, 35, 50, 0x490100);
			drawRect(g, 90, 63, 35, 50, 0xBF7E0F);
			for (int i2 = 0; i2 < names.length; i2++) {
				drawString(g, names[i2], 92, 65 + i2 * 16, 0xFEDF00);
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
}
