/*
 * Draws the scene background on every paint. While the canvas is busy, no event is pending and the
 * game is not paused, it also moves whichever scripted town event is active forward by one step.
 * Each event is a small state machine kept in an int field (magic, counter2, cardCount,
 * allroundStage, fairStage, flagD, artStage, attackPower, thiefStage, actionId, buyItem). It
 * starts at 100 and steps through stage codes. The first field in that order whose value matches a
 * branch wins, so an idle field must sit outside its own ranges. Stages hand text to
 * setDialogLines or showDialog, read the player's answer from choice, apply outcomes through
 * handleAction, and finish by clearing busy and calling setScene with homeY and sceneId.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every script stage, the shared animation counter and the player stats are plain instance fields,
 * so paintScene2 and the code that sets choice or starts an event communicate only through this
 * shared state rather than through parameters.
 */
public class GameCanvas extends Canvas implements Runnable {

    /**
     * Must be true for paintScene2 to run any script; every finishing stage sets it back to false
     * just before calling setScene.
     */
    boolean busy;
    boolean actionDone;
    /**
     * When true, paintScene2 still draws the background but every script stays at its current
     * stage.
     */
    boolean paused;
    String statusText;
    int lastRoll;
    int animFrame;
    /**
     * Frame counter shared by all bird animations; it drives both the sprite position and the
     * frame choice, and each animation resets it to 0 when it completes so the next one starts
     * again from x = 108.
     */
    int actionIndex;
    int choiceIndex2;
    /**
     * Index of the option picked in the last choice dialog, or -1 while no answer is waiting;
     * stages that ask a question stay where they are until it changes, and most reset it to -1
     * after reading it so one answer is not read twice.
     */
    int choice;
    /**
     * Must equal -1 for paintScene2 to advance a script; any other value holds every stage where
     * it is.
     */
    int pendingEvent;
    /**
     * Girl index read by the thief outcomes; only values 1 and 2 add an affection change for that
     * girl, any other value takes the alternative text and, at stage 10, a stamina drain instead.
     */
    int questGirl;
    /**
     * Treasure index whose name the thief script puts in its lines; paintScene2 only reads it.
     */
    int itemIndex;
    /**
     * Stage of the chance-meeting script: 100 starts it, 90 waits for 交谈 or 送礼, 80 is the talk
     * result, 81 shows the gift list, 70 handles the gift answer, 60 and 61 report the outcome.
     */
    int actionId;
    /**
     * Index of the girl met in the actionId script, drawn once at stage 100; it serves as
     * characterNames index, speaker id, affection target and eventTable row all at once, so it
     * must stay in 0..3 while that script runs, and is set to -1 on cancel.
     */
    int bonus;
    /**
     * Stage of the random street-event script: 100 rolls the event, 90 to 95 pose it, 80 to 86
     * read the answer or resolve a fight, and 70 to 79 apply outcomes.
     */
    int attackPower;
    /**
     * Girl index rolled at attackPower 100 and reused by every later stage of that script for
     * names, speakers and affection.
     */
    int charIndex;
    /**
     * Treasure index offered in attackPower stages 93 and 95; it picks both the name from
     * treasureNames and the price from dialogDelays, so those two arrays must be indexed alike.
     */
    int bossHealth;
    /**
     * Index into itemIds of the gift highlighted in the actionId gift list; 0 when the list opens,
     * -1 after a gift is given or the meeting is cancelled.
     */
    int choiceC;
    /**
     * Stage of the thief errand: 100 rolls between 小乔 (50) and an armed thief (60), 30 reads the
     * let-go answer, 25 resolves the fight, and 10 or 15 report the 小乔 outcome.
     */
    int thiefStage;
    /**
     * Question number of the current quiz; it indexes both the four-entry blocks of proverbs and
     * answerKey, so those two must stay aligned.
     */
    int quizIndex;
    /**
     * Stage of the temple-fair script; 80 to 84 double as the highlighted row of its five-item
     * menu, and 60 up to 60 + eventData[111] count quiz questions.
     */
    int fairStage;
    /**
     * Stage of the martial contest, which scores stats[0] and rewards 貂蝉; it uses the same stage
     * codes as magic.
     */
    int cardCount;
    /**
     * Stage of the music contest, which scores stats[2] and rewards 大乔 with the same stage codes
     * as magic.
     */
    int counter2;
    /**
     * Stage of the calligraphy contest: 100 intro, 90 animation and scoring, 80 to 87 pick the
     * rank list, 71 to 77 show one rank per pass, 70 and 60 finish.
     */
    int magic;
    /**
     * Stage of the yearly all-round contest, which scores the sum of stats[0], stats[1] and
     * stats[2] with the same stage codes as magic.
     */
    int allroundStage;
    /**
     * Value 50 sends the fair into the chest-breaking show; that path steps it through 40 and 30
     * and leaves it at 20, so the show is not picked again.
     */
    int dialogStage;
    /**
     * Stage of the book-robber script; its finishing stage sets it to 0 rather than -1.
     */
    int artStage;
    /**
     * Stage of the pickpocket script; its last stage leaves 50 or 0 to record which address reply
     * was given, both outside the active values 100, 90, 80, 81, 70 and 71.
     */
    int flagD;
    /**
     * Scratch text array: most stages fill it, pass it on and null it at once, but the contest
     * stages keep it across paints because later stages index into it.
     */
    String[] dialogLines2;
    /**
     * Speaker ids matching dialogLines2 one to one, followed by a closing -1. In the shown dialogs
     * 0 to 3 are the characterNames girls, 4 is the player, 6 the martial teacher or constable, 7
     * the musician or referee, 8 the pedlar and 9 a robber.
     */
    int[] dialogSpeakers;

    /**
     * Used only to measure the width of 太平要术, which sizes the fair menu and gift list boxes.
     */
    private static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /**
     * Set to null at the end of every animation so the System.gc() call that follows can reclaim
     * its memory.
     */
    Image bgImage;
    /**
     * Loaded from /img/bird.png on the first animation frame and set to null when the animation
     * ends, so each animation loads it again; a failed load is swallowed and leaves it null.
     */
    Image birdImage;
    /**
     * Player stats as this method reads them: 0, 1 and 2 are the skills scored by the martial,
     * calligraphy and music contests, 3 is silver compared against prices, and 4 is the value the
     * stamina-loss outcomes pass negated.
     */
    int[] stats;
    /**
     * Spliced into almost every dialog line; static, so every canvas instance shares it.
     */
    static String playerName = "";
    /**
     * Together with sceneId, the arguments most finishing stages pass to setScene to return to the
     * scene the event started from.
     */
    int homeY;
    int sceneId;

    /**
     * Read as prices by treasure number: stalls, the pedlar and 小乔's offers charge dialogDelays[i]
     * silver for treasureNames[i], so its order must follow treasureNames; the last entry is 0.
     */
    private static final int[] dialogDelays = {50, 100, 180, 450, 400, 260, 200, 160, 220, 100, 160, 100, 300, 400, 500, 360, 260, 400, 0};

    /**
     * Pedlar offer state: 100 starts it, -1 is idle, and any other value is the treasure index on
     * offer while the buy prompt waits.
     */
    int buyItem;
    /**
     * Inventory of treasure indices; the first itemCount entries are the carried items listed in
     * the gift menu.
     */
    int[] itemIds;
    int itemCount;

    private static final int CHARACTER_6 = 6;

    /**
     * The four girls in index order 0..3; the same index is used as speaker id, affection target
     * and eventTable row.
     */
    private static final String[] characterNames = {"貂蝉", "蔡文姬", "大乔", "小乔"};

    /**
     * Rows of thresholds read by index: the gift check compares against columns 1 and 2 of row
     * bonus, the book-robber script compares stats[1] with eventTable[1][8], and the pickpocket
     * script compares silver with eventTable[3][12], which is why row 3 is longer.
     */
    private static final int[][] eventTable = new int[][]{
            {0, 0, 2, 30, 2, 3, 25, 25, 10},
            {1, 5, 4, 60, 4, 6, 25, 25, 80},
            {2, 3, 5, 30, 6, 8, 26, 25, 50},
            {3, 1, 4, 100, 8, 10, 26, 25, 10, 12, 25, 19, 800}
    };

    /**
     * Speaker ids for dialogueLines in blocks of four, one block per conversation; 100 is a marker
     * replaced by the met girl's index, and each block ends with -1. Example: block 4, 100, 4, -1
     * becomes 4, 2, 4, -1 when bonus is 2.
     */
    private static final int[] shakeData = new int[]{
            4, 100, 4, -1,
            4, 100, 4, -1,
            4, 100, 4, -1,
            4, 100, 4, -1,
            4, 100, 4, -1,
            4, 100, 4, -1
    };

    /**
     * Correct option index for each quiz question, compared with choice; entry i belongs to the
     * proverbs block that starts at i * 4.
     */
    private static final int[] answerKey = new int[]{2, 0, 0, 2, 1, 0, 1, 0, 2, 2, 0, 1, 0, 0, 0, 0};


    /**
     * Runs once per paint: draws the background, then, if the gate holds, executes exactly one
     * branch of the event chain. Stages that open a dialog set their next stage before opening it,
     * so the paint after the dialog closes continues from there; stages that wait for an answer
     * simply repeat until choice changes.
     */
    public void paintScene2(Graphics g) {
        // The background goes down first on every pass, so each animation box and menu below is
        // drawn over a fresh scene.
        loadImages(true);
        drawRegionSprite(g, 0, 0, 0);
        // Together these keep every script still while another event is pending or the game is
        // paused; only the background is drawn then.
        if (busy && pendingEvent == -1 && !paused) {
            // The calligraphy contest starts here when magic is 100.
            if (magic == 100) {
                // 第一次进入比赛场景，显示初始对话
                magic = 90;
                // Three lines with speakers 4, 1, 4 (player, 蔡文姬, player) and -1 closing the list.
                dialogLines2 = new String[]{playerName + "：咦，今天二十号了，好像是书画比赛的日子！去露一手！", "蔡文姬：书画比赛开始！", playerName + "：冲呀，我可要好好表现，不让蔡老师失望！"};
                dialogSpeakers = new int[]{4, 1, 4, -1};
                setDialogLines(dialogLines2, dialogSpeakers);
                // Both arrays are dropped right after the hand-off and System.gc() is asked to
                // reclaim them, a pattern repeated after every dialog.
                dialogLines2 = null;
                dialogSpeakers = null;
                System.gc();
            } else if (magic == 90) {
                // 加载鸟图像(增加动画)
                try {
                    // Loads only on the first frame of the animation; if loading throws, the
                    // exception is dropped and the frames are still drawn with a null image.
                    if (birdImage == null) birdImage = Image.createImage("/img/bird.png");
                } catch (Exception ignored) {
                }

                // 绘制飞行的鸟（模拟比赛过程）
                int en = actionIndex % 10;
                // Fills and outlines the 124 by 65 box at (2, 38) that frames the animation,
                // redrawn every frame over the background.
                fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                // 绘制移动的鸟(根据不同帧绘制)
                if (en >= 0 && en <= 2) {
                    // The bird moves left 2 pixels per frame from x = 108 and cycles three source
                    // frames by actionIndex % 10: 0-2 use the strip at x 0, 3-5 at x 22, 6-9 at x
                    // 45. Example: actionIndex 13 gives en 3, so the middle frame is drawn at x =
                    // 108 - 26 = 82.
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 0, 0, 21, 20, 0);
                } else if (en >= 3 && en <= 5) {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 45, 0, 21, 20, 0);
                }
                // Incremented after drawing, so the first frame is drawn at actionIndex 0.
                actionIndex++;

                // 绘制完成后计算结果
                if (actionIndex > eventData[70] / 2) {
                    int count = 10;
                    // The returned result becomes stage 80 + result; results 0 to 7 are the ones
                    // the switch below handles.
                    int result = handleAction(count, stats[1], 1);
                    magic = 80 + result;
                    actionIndex = 0;
                    // Resets the shared counter and drops both images so the next animation in any
                    // script starts clean.
                    actionDone = false;
                    birdImage = null;
                    bgImage = null;
                    System.gc();
                }
            } else if (magic >= 80 && magic <= 87) {
                // Result 0 means no placing. A result r from 1 to 7 loads the ranking lines from
                // the top 64 up to the 8 - r'th step, so 1 reaches the championship and 7 stops at
                // the top 64.
                switch (magic - 80) {
                    case 0:
                        magic = 70;
                        // Stage 70 is set before the dialog, so the pass after it closes finishes
                        // the contest without a reward.
                        showDialog("书画太差，无任何名次！", -1, -1, null, null, null);
                        break;
                    case 1:
                        magic = 71;
                        // Stage 71 will show dialogLines2[0]; the array is not nulled because the
                        // next stages read it line by line.
                        dialogLines2 = new String[]{playerName + "在书画大赛上闯入64强！", playerName + "在书画大赛上闯入32强！", playerName + "在书画大赛上闯入16强！", playerName + "在书画大赛上闯入8强！", playerName + "在书画大赛上闯入4强！", playerName + "在书画大赛上闯入决赛！", playerName + "在书画大赛上获得冠军！"};
                        break;
                    case 2:
                        magic = 71;
                        dialogLines2 = new String[]{playerName + "在书画大赛上闯入64强！", playerName + "在书画大赛上闯入32强！", playerName + "在书画大赛上闯入16强！", playerName + "在书画大赛上闯入8强！", playerName + "在书画大赛上闯入4强！", playerName + "在书画大赛上闯入决赛！"};
                        break;
                    case 3:
                        magic = 71;
                        dialogLines2 = new String[]{playerName + "在书画大赛上闯入64强！", playerName + "在书画大赛上闯入32强！", playerName + "在书画大赛上闯入16强！", playerName + "在书画大赛上闯入8强！", playerName + "在书画大赛上闯入4强！"};
                        break;
                    case 4:
                        magic = 71;
                        dialogLines2 = new String[]{playerName + "在书画大赛上闯入64强！", playerName + "在书画大赛上闯入32强！", playerName + "在书画大赛上闯入16强！", playerName + "在书画大赛上闯入8强！"};
                        break;
                    case 5:
                        magic = 71;
                        dialogLines2 = new String[]{playerName + "在书画大赛上闯入64强！", playerName + "在书画大赛上闯入32强！", playerName + "在书画大赛上闯入16强！"};
                        break;
                    case 6:
                        magic = 71;
                        dialogLines2 = new String[]{playerName + "在书画大赛上闯入64强！", playerName + "在书画大赛上闯入32强！"};
                        break;
                    case 7:
                        magic = 71;
                        dialogLines2 = new String[]{playerName + "在书画大赛上闯入64强！"};
                        break;
                }
            } else if (magic >= 70 && magic <= 77) {
                // Finishing without a placing: magic goes to -1, so no contest branch matches it
                // again.
                if (magic == 70) {
                    magic = -1;
                    choiceIndex2 = 0;
                    busy = false;
                    setScene(homeY, sceneId);
                } else if (magic >= 71 && magic - 71 < dialogLines2.length) {
                    showDialog(dialogLines2[magic - 71] + "蔡文姬对你的好感上升了！", -1, -1, null, null, null);
                    if (magic - 71 == dialogLines2.length - 1) {
                        // The reward is paid with the last line. Example: the five lines for
                        // result 3 run magic 71 to 75, and at 75 handleAction gets 3, 1 and
                        // stats[1] / 3 + 20, which is 30 for stats[1] = 30.
                        handleAction(3, 1, stats[1] / 3 + 20);

                        magic = 60;
                    } else {
                        magic++;
                    }
                }
            } else if (magic == 60) {
                // Final stage after a placing; it also drops the rank list kept since stage 80.
                magic = -1;
                choiceIndex2 = 0;
                busy = false;
                setScene(homeY, sceneId);
                dialogLines2 = null;
                System.gc();
            } else if (counter2 == 100) {
                // 第一次进入比赛场景，显示初始对话
                counter2 = 90;
                // Same flow as the calligraphy contest; speakers 4, 7, 4 put the musician between
                // the player's lines.
                dialogLines2 = new String[]{playerName + "：咦，今天二十号了，好像是曲艺比赛的日子！去露一手！", "琴师：曲艺比赛开始！", playerName + "：冲呀，我可要好好表现，不让大乔小姐失望！"};
                dialogSpeakers = new int[]{4, 7, 4, -1};
                setDialogLines(dialogLines2, dialogSpeakers);
                dialogLines2 = null;
                dialogSpeakers = null;
                System.gc();
            } else if (counter2 == 90) {
                // 加载鸟图像(增加动画)
                try {
                    if (birdImage == null) birdImage = Image.createImage("/img/bird.png");
                } catch (Exception ignored) {
                }

                // 绘制飞行的鸟（模拟比赛过程）
                int en = actionIndex % 10;
                fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                // 绘制移动的鸟(根据不同帧绘制)
                if (en >= 0 && en <= 2) {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 0, 0, 21, 20, 0);
                } else if (en >= 3 && en <= 5) {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 45, 0, 21, 20, 0);
                }
                actionIndex++;

                // 绘制完成后计算结果
                if (actionIndex > eventData[70] / 2) {
                    int count = 10;
                    // Scores the music skill stats[2] with the same other arguments as the
                    // calligraphy contest.
                    int result = handleAction(count, stats[2], 1);
                    counter2 = 80 + result;
                    actionIndex = 0;
                    actionDone = false;
                    birdImage = null;
                    bgImage = null;
                    System.gc();
                }
            } else if (counter2 >= 80 && counter2 <= 87) {
                switch (counter2 - 80) {
                    case 0:
                        counter2 = 70;
                        showDialog("曲艺太差，无任何名次！", -1, -1, null, null, null);
                        break;

                    case 1:
                        counter2 = 71;
                        dialogLines2 = new String[]{playerName + "在曲艺大赛上闯入64强！", playerName + "在曲艺大赛上闯入32强！", playerName + "在曲艺大赛上闯入16强！", playerName + "在曲艺大赛上闯入8强！", playerName + "在曲艺大赛上闯入4强！", playerName + "在曲艺大赛上闯入决赛！", playerName + "在曲艺大赛上获得冠军！"};
                        break;

                    case 2:
                        counter2 = 71;
                        dialogLines2 = new String[]{playerName + "在曲艺大赛上闯入64强！", playerName + "在曲艺大赛上闯入32强！", playerName + "在曲艺大赛上闯入16强！", playerName + "在曲艺大赛上闯入8强！", playerName + "在曲艺大赛上闯入4强！", playerName + "在曲艺大赛上闯入决赛！"};
                        break;

                    case 3:
                        counter2 = 71;
                        dialogLines2 = new String[]{playerName + "在曲艺大赛上闯入64强！", playerName + "在曲艺大赛上闯入32强！", playerName + "在曲艺大赛上闯入16强！", playerName + "在曲艺大赛上闯入8强！", playerName + "在曲艺大赛上闯入4强！"};
                        break;

                    case 4:
                        counter2 = 71;
                        dialogLines2 = new String[]{playerName + "在曲艺大赛上闯入64强！", playerName + "在曲艺大赛上闯入32强！", playerName + "在曲艺大赛上闯入16强！", playerName + "在曲艺大赛上闯入8强！"};
                        break;

                    case 5:
                        counter2 = 71;
                        dialogLines2 = new String[]{playerName + "在曲艺大赛上闯入64强！", playerName + "在曲艺大赛上闯入32强！", playerName + "在曲艺大赛上闯入16强！"};
                        break;

                    case 6:
                        counter2 = 71;
                        dialogLines2 = new String[]{playerName + "在曲艺大赛上闯入64强！", playerName + "在曲艺大赛上闯入32强！"};
                        break;

                    case 7:
                        counter2 = 71;
                        dialogLines2 = new String[]{playerName + "在曲艺大赛上闯入64强！"};
                        break;
                }
            } else if (counter2 >= 70 && counter2 <= 77) {
                if (counter2 == 70) {
                    counter2 = -1;
                    choiceIndex2 = 0;
                    busy = false;
                    setScene(homeY, sceneId);
                } else if (counter2 >= 71 && counter2 - 71 < dialogLines2.length) {
                    showDialog(dialogLines2[counter2 - 71] + "大乔对你的好感上升了！", -1, -1, null, null, null);
                    if (counter2 - 71 == dialogLines2.length - 1) {
                        // Reward to 大乔 (index 2) of stats[2] / 3 + 20; example, stats[2] = 15
                        // gives 25.
                        handleAction(3, 2, stats[2] / 3 + 20);

                        counter2 = 60;
                    } else {
                        counter2++;
                    }
                }
            } else if (counter2 == 60) {
                counter2 = -1;
                choiceIndex2 = 0;
                busy = false;
                setScene(homeY, sceneId);
                dialogLines2 = null;
                System.gc();
            } else if (cardCount == 100) {
                // 第一次进入比赛场景，显示初始对话
                cardCount = 90;
                // Martial version of the same intro; speaker 6 is the martial teacher.
                dialogLines2 = new String[]{playerName + "：咦，今天二十号了，好像是武道大会的日子！去露一手！", "武师：武道大会开始！", playerName + "：冲呀，我可要好好表现，不让貂蝉小姐失望！"};
                dialogSpeakers = new int[]{4, 6, 4, -1};
                setDialogLines(dialogLines2, dialogSpeakers);
                dialogLines2 = null;
                dialogSpeakers = null;
                System.gc();
            } else if (cardCount == 90) {
                // 加载鸟图像(增加动画)
                try {
                    if (birdImage == null) birdImage = Image.createImage("/img/bird.png");
                } catch (Exception ignored) {
                }

                // 绘制飞行的鸟（模拟比赛过程）
                int en = actionIndex % 10;
                fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                // 绘制移动的鸟(根据不同帧绘制)
                if (en >= 0 && en <= 2) {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 0, 0, 21, 20, 0);
                } else if (en >= 3 && en <= 5) {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 45, 0, 21, 20, 0);
                }
                actionIndex++;

                // 绘制完成后计算结果
                if (actionIndex > eventData[70] / 2) {
                    int count = 10;
                    // Scores stats[0].
                    int result = handleAction(count, stats[0], 1);
                    cardCount = 80 + result;
                    actionIndex = 0;
                    actionDone = false;
                    birdImage = null;
                    bgImage = null;
                    System.gc();
                }
            } else if (cardCount >= 80 && cardCount <= 87) {
                switch (cardCount - 80) {
                    case 0:
                        cardCount = 70;
                        showDialog("武艺太差，无任何名次！", -1, -1, null, null, null);
                        break;

                    case 1:
                        cardCount = 71;
                        dialogLines2 = new String[]{playerName + "在武道大会上闯入64强！", playerName + "在武道大会上闯入32强！", playerName + "在武道大会上闯入16强！", playerName + "在武道大会上闯入8强！", playerName + "在武道大会上闯入4强！", playerName + "在武道大会上闯入决赛！", playerName + "在武道大会上获得冠军！"};
                        break;

                    case 2:
                        cardCount = 71;
                        dialogLines2 = new String[]{playerName + "在武道大会上闯入64强！", playerName + "在武道大会上闯入32强！", playerName + "在武道大会上闯入16强！", playerName + "在武道大会上闯入8强！", playerName + "在武道大会上闯入4强！", playerName + "在武道大会上闯入决赛！"};
                        break;

                    case 3:
                        cardCount = 71;
                        dialogLines2 = new String[]{playerName + "在武道大会上闯入64强！", playerName + "在武道大会上闯入32强！", playerName + "在武道大会上闯入16强！", playerName + "在武道大会上闯入8强！", playerName + "在武道大会上闯入4强！"};
                        break;

                    case 4:
                        cardCount = 71;
                        dialogLines2 = new String[]{playerName + "在武道大会上闯入64强！", playerName + "在武道大会上闯入32强！", playerName + "在武道大会上闯入16强！", playerName + "在武道大会上闯入8强！"};
                        break;

                    case 5:
                        cardCount = 71;
                        dialogLines2 = new String[]{playerName + "在武道大会上闯入64强！", playerName + "在武道大会上闯入32强！", playerName + "在武道大会上闯入16强！"};
                        break;

                    case 6:
                        cardCount = 71;
                        dialogLines2 = new String[]{playerName + "在武道大会上闯入64强！", playerName + "在武道大会上闯入32强！"};
                        break;

                    case 7:
                        cardCount = 71;
                        dialogLines2 = new String[]{playerName + "在武道大会上闯入64强！"};
                        break;
                }
            } else if (cardCount >= 70 && cardCount <= 77) {
                if (cardCount == 70) {
                    cardCount = -1;
                    choiceIndex2 = 0;
                    busy = false;
                    setScene(homeY, sceneId);
                } else if (cardCount >= 71 && cardCount - 71 < dialogLines2.length) {
                    showDialog(dialogLines2[cardCount - 71] + "貂蝉对你的好感上升了！", -1, -1, null, null, null);
                    if (cardCount - 71 == dialogLines2.length - 1) {
                        // Reward to 貂蝉 (index 0); example, stats[0] = 45 gives 45 / 3 + 20 = 35.
                        handleAction(3, 0, stats[0] / 3 + 20);

                        cardCount = 60;
                    } else {
                        cardCount++;
                    }
                }
            } else if (cardCount == 60) {
                cardCount = -1;
                choiceIndex2 = 0;
                busy = false;
                setScene(homeY, sceneId);
                dialogLines2 = null;
                System.gc();
            } else if (allroundStage == 100) {
                // 第一次进入比赛场景，显示初始对话
                allroundStage = 90;
                // Yearly all-round contest with the same stage layout; speaker 7 here is the
                // referee.
                dialogLines2 = new String[]{playerName + "：咦，今天 是十二月二十号了，好像是年度全能大赛的日子哦！去拼一拼！", "裁判：一年一度的全能大赛开始！", playerName + "：美眉们，看我的！"};
                dialogSpeakers = new int[]{4, 7, 4, -1};
                setDialogLines(dialogLines2, dialogSpeakers);
                dialogLines2 = null;
                dialogSpeakers = null;
                System.gc();
            } else if (allroundStage == 90) {
                // 加载鸟图像(增加动画)
                try {
                    if (birdImage == null) birdImage = Image.createImage("/img/bird.png");
                } catch (Exception ignored) {
                }

                // 绘制飞行的鸟（模拟比赛过程）
                int en = actionIndex % 10;
                fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                // 绘制移动的鸟(根据不同帧绘制)
                if (en >= 0 && en <= 2) {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 0, 0, 21, 20, 0);
                } else if (en >= 3 && en <= 5) {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 45, 0, 21, 20, 0);
                }
                actionIndex++;

                // 绘制完成后计算结果
                if (actionIndex > eventData[70] / 2) {
                    int count = 10;
                    // Scores the sum of the three skills and passes 3 instead of 1 as the last
                    // argument; example, 30 + 20 + 10 gives 60.
                    int result = handleAction(count, stats[0] + stats[2] + stats[1], 3);
                    allroundStage = 80 + result;
                    actionIndex = 0;
                    actionDone = false;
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
                        dialogLines2 = new String[]{playerName + "在全能大赛上闯入64强！", playerName + "在全能大赛上闯入32强！", playerName + "在全能大赛上闯入16强！", playerName + "在全能大赛上闯入8强！", playerName + "在全能大赛上闯入4强！", playerName + "在全能大赛上闯入决赛！", playerName + "在全能大赛上获得冠军！"};
                        break;

                    case 2:
                        allroundStage = 71;
                        dialogLines2 = new String[]{playerName + "在全能大赛上闯入64强！", playerName + "在全能大赛上闯入32强！", playerName + "在全能大赛上闯入16强！", playerName + "在全能大赛上闯入8强！", playerName + "在全能大赛上闯入4强！", playerName + "在全能大赛上闯入决赛！"};
                        break;

                    case 3:
                        allroundStage = 71;
                        dialogLines2 = new String[]{playerName + "在全能大赛上闯入64强！", playerName + "在全能大赛上闯入32强！", playerName + "在全能大赛上闯入16强！", playerName + "在全能大赛上闯入8强！", playerName + "在全能大赛上闯入4强！"};
                        break;

                    case 4:
                        allroundStage = 71;
                        dialogLines2 = new String[]{playerName + "在全能大赛上闯入64强！", playerName + "在全能大赛上闯入32强！", playerName + "在全能大赛上闯入16强！", playerName + "在全能大赛上闯入8强！"};
                        break;

                    case 5:
                        allroundStage = 71;
                        dialogLines2 = new String[]{playerName + "在全能大赛上闯入64强！", playerName + "在全能大赛上闯入32强！", playerName + "在全能大赛上闯入16强！"};
                        break;

                    case 6:
                        allroundStage = 71;
                        dialogLines2 = new String[]{playerName + "在全能大赛上闯入64强！", playerName + "在全能大赛上闯入32强！"};
                        break;

                    case 7:
                        allroundStage = 71;
                        dialogLines2 = new String[]{playerName + "在全能大赛上闯入64强！"};
                        break;
                }
            } else if (allroundStage >= 70 && allroundStage <= 77) {
                if (allroundStage == 70) {
                    allroundStage = -1;
                    choiceIndex2 = 0;
                    busy = false;
                    setScene(homeY, sceneId);
                } else if (allroundStage >= 71 && allroundStage - 71 < dialogLines2.length) {
                    showDialog(dialogLines2[allroundStage - 71] + "貂蝉、蔡文姬、大乔对你的好感上升了！", -1, -1, null, null, null);
                    if (allroundStage - 71 == dialogLines2.length - 1) {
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
                choiceIndex2 = 0;
                busy = false;
                setScene(homeY, sceneId);
                dialogLines2 = null;
                System.gc();
            } else if (fairStage == 100) {
                // dialogStage 50 sends the fair into the chest-breaking show at stage 90;
                // otherwise the fair opens its menu at stage 80 with the first row highlighted.
                if (dialogStage == 50) {
                    fairStage = 90;
                    dialogLines2 = new String[]{playerName + "：呀，今天是庙会啊！还要替貂蝉小姐上台胸口碎大石呢！", playerName + "：快到时间了！"};
                    dialogSpeakers = new int[]{4, 4, -1};
                    setDialogLines(dialogLines2, dialogSpeakers);
                } else {
                    fairStage = 80;
                    dialogLines2 = new String[]{playerName + "：呀，今天是庙会啊！去看看吧。", playerName + "：好多人呀，在庙会上做什么呢？"};
                    dialogSpeakers = new int[]{4, 4, -1};
                    setDialogLines(dialogLines2, dialogSpeakers);
                }


                dialogLines2 = null;
                dialogSpeakers = null;
                System.gc();
            } else if (fairStage == 90 && (dialogStage == 50 || dialogStage == 40 || dialogStage == 30)) {
                if (dialogStage == 50) {
                    dialogStage = 40;
                    // Speakers 0 for 貂婵, then 8, 7, 9, 4, 0, 6, 4, 9, 8, 5, one per line for the
                    // eleven lines plus the closing -1.
                    dialogLines2 = new String[]{"貂婵：大家久等了，下面是本武馆的特别节目，由" + playerName + "为大家表演胸口碎大石！", "小贩，小伙子真有勇气呀！", "琴师：听说石板是专门从大理运来的，硬着呢！", "强盗： 这下有好戏看了。", playerName + "：……", "貂婵：好啦，人找到了。叔叔快动手！", "武师：哈哈！看我十成功力，喝呀！", playerName + "：啊！", "强盗：碎开了碎开了，真是了得！", "小贩：咦，人也好像不会动了！", "茶楼老板：受伤了，快送他回去！"};
                    dialogSpeakers = new int[]{0, 8, 7, 9, 4, 0, 6, 4, 9, 8, 5, -1};
                    setDialogLines(dialogLines2, dialogSpeakers);
                    dialogLines2 = null;
                    dialogSpeakers = null;
                    System.gc();
                } else if (dialogStage == 40) {
                    dialogStage = 30;
                    // Passes -stats[4], the same call shape every stamina-exhausted outcome in
                    // this method uses alongside its notice.
                    handleAction(2, 4, -stats[4]);
                    showDialog("表演受伤，体力耗尽！", -1, -1, null, null, null);
                } else if (dialogStage == 30) {
                    dialogStage = 20;
                    fairStage = -1;
                    choiceIndex2 = 0;
                    busy = false;
                    // Returns to scene 3 instead of sceneId, unlike the other fair exits.
                    setScene(homeY, 3);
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
                dialogLines2 = new String[]{playerName + "：卖画啦，新鲜出炉的水墨山水画啦快来买呀，十两银子一斤啦。"};
                dialogSpeakers = new int[]{4, -1};
                setDialogLines(dialogLines2, dialogSpeakers);
                dialogLines2 = null;
                dialogSpeakers = null;
                System.gc();
            } else if (fairStage == 71) {
                // 加载鸟图像(增加动画)
                try {
                    if (birdImage == null) birdImage = Image.createImage("/img/bird.png");
                } catch (Exception ignored) {
                }

                int en = actionIndex % 10;
                fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                // 绘制移动的鸟(根据不同帧绘制)
                if (en >= 0 && en <= 2) {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 0, 0, 21, 20, 0);
                } else if (en >= 3 && en <= 5) {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 45, 0, 21, 20, 0);
                }
                actionIndex++;

                // 绘制完成后计算结果
                if (actionIndex > eventData[70] / 2) {
                    // Stage 72 is set first, so the earnings dialog opened below closes onto the
                    // exit stage.
                    fairStage = 72;
                    // The value returned for code 4, index 1 and 300 is taken as the silver
                    // earned: it is passed on with code 2 and index 3, the call shape used for
                    // silver elsewhere, and printed in the message.
                    int jine = handleAction(4, 1, 300);
                    handleAction(2, 3, jine);
                    dialogLines2 = new String[]{playerName + "：哈哈，还好我书画好。这次庙会上卖得" + jine + "两银子。收摊咯！"};
                    dialogSpeakers = new int[]{4, -1};
                    setDialogLines(dialogLines2, dialogSpeakers);
                    dialogLines2 = null;
                    dialogSpeakers = null;
                    actionIndex = 0;
                    actionDone = false;
                    birdImage = null;
                    bgImage = null;
                    System.gc();
                }
            } else if (fairStage == 72) {
                fairStage = -1;
                choiceIndex2 = 0;
                busy = false;
                setScene(homeY, sceneId);

            } else if (fairStage >= 60 && fairStage <= 60 + eventData[111]) {
                // Quiz loop: each answered question increments fairStage, and reaching 60 +
                // eventData[111] ends it. Example: with eventData[111] = 3, questions run at 60,
                // 61 and 62, and 63 exits.
                if (fairStage >= 60 + eventData[111]) {
                    fairStage = -1;
                    choiceIndex2 = 0;
                    busy = false;
                    setScene(homeY, sceneId);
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
                        quizIndex = randomInt(0, proverbs.length / 4);
                        // Opens the question at proverbs[quizIndex * 4] with the next three
                        // entries as its options; example, quizIndex 2 uses entries 8 to 11 and is
                        // graded against answerKey[2].
                        showDialog(proverbs[quizIndex * 4], 0, 3, proverbs[quizIndex * 4 + 1], proverbs[quizIndex * 4 + 2], proverbs[quizIndex * 4 + 3]);
                    }
                }
            } else if (fairStage == 50) {
                // The busking stall, laid out like the painting stall.
                fairStage = 51;
                dialogLines2 = new String[]{playerName + "：街坊邻居们，小弟我今天给大家献上一曲，有钱的捧个钱场，没钱的捧个人场！"};
                dialogSpeakers = new int[]{4, -1};
                setDialogLines(dialogLines2, dialogSpeakers);
                dialogLines2 = null;
                dialogSpeakers = null;
                System.gc();
            } else if (fairStage == 51) {
                // 加载鸟图像(增加动画)
                try {
                    if (birdImage == null) birdImage = Image.createImage("/img/bird.png");
                } catch (Exception ignored) {
                }

                int en = actionIndex % 10;
                fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                // 绘制移动的鸟(根据不同帧绘制)
                if (en >= 0 && en <= 2) {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 0, 0, 21, 20, 0);
                } else if (en >= 3 && en <= 5) {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 45, 0, 21, 20, 0);
                }
                actionIndex++;

                // 绘制完成后计算结果
                if (actionIndex > eventData[70]) {
                    // Reached only after eventData[70] frames rather than half of that, so busking
                    // animates about twice as long as the other stalls; earnings then use index 2.
                    fairStage = 52;
                    int jine = handleAction(4, 2, 300);
                    handleAction(2, 3, jine);
                    dialogLines2 = new String[]{playerName + "：哈哈，晚饭的钱有了。这次瞎弹竟然赚到" + jine + "两银子。收工咯！"};
                    dialogSpeakers = new int[]{4, -1};
                    setDialogLines(dialogLines2, dialogSpeakers);
                    dialogLines2 = null;
                    dialogSpeakers = null;
                    actionIndex = 0;
                    actionDone = false;
                    birdImage = null;
                    bgImage = null;
                    System.gc();
                }
            } else if (fairStage == 52) {
                fairStage = -1;
                choiceIndex2 = 0;
                busy = false;
                setScene(homeY, sceneId);

            } else if (fairStage == 40) {
                // 加载鸟图像(增加动画)
                try {
                    // The stroll: a short animation, then a random encounter.
                    if (birdImage == null) birdImage = Image.createImage("/img/bird.png");
                } catch (Exception ignored) {
                }

                int en = actionIndex % 10;
                fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                // 绘制移动的鸟(根据不同帧绘制)
                if (en >= 0 && en <= 2) {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 0, 0, 21, 20, 0);
                } else if (en >= 3 && en <= 5) {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 45, 0, 21, 20, 0);
                }
                actionIndex++;

                // 绘制完成后随机触发庙会事件
                if (actionIndex > eventData[70] / 2) {
                    // The roll picks one of three encounters: 0 the pedlar (stage 30), 1 小乔 hiding
                    // from a constable (stage 20), 2 a robbery of a random girl (stage 10 plus her
                    // index).
                    int result2 = randomInt(0, 3);
                    switch (result2) {
                        case 0:
                            fairStage = 30;
                            dialogLines2 = new String[]{"小贩： 跳楼价卖东西啦！这位少侠请留步，这个庙会就数我的东西最便宜了，买两件吧？", playerName + "：他都说跳楼价？那就是很便宜咯！"};
                            dialogSpeakers = new int[]{8, 4, -1};
                            setDialogLines(dialogLines2, dialogSpeakers);
                            break;
                        case 1:
                            fairStage = 20;
                            dialogLines2 = new String[]{"官差武师：捉住前面的女飞贼！", "小乔：呼！碰到高手了，甩不掉。我躲！", playerName + "：到底是美人儿呀，钻水缸的姿势都这么美！", "官差武师：咦？人呢，那边的书呆。有见过一个比我矮点，样子比我好看点的女贼？", "......"};
                            dialogSpeakers = new int[]{6, 3, 4, 6, 4, -1};
                            setDialogLines(dialogLines2, dialogSpeakers);

                            break;
                        case 2:
                            int ran = randomInt(0, 4);
                            // Keeping the girl index inside the stage lets stages 10 to 13 read it
                            // back as fairStage - 10; example, ran 2 gives stage 12 and 大乔.
                            fairStage = 10 + ran;
                            dialogLines2 = new String[]{characterNames[ran] + "：救命啊！", "强盗：嘻嘻，姑娘叫再大声都没用的．自从吕布走后我就是这里的王啦！", playerName + "：啊？光天化日之下，居然非礼我的女神！可恶，看拳！", "强盗：你小子走运！要不是昨晚跟弟兄们谈了一个通宵的理想，不然把你抓回去给我四妹做男宠！我闪！", characterNames[ran] + "：多谢" + playerName + "相救，小女子感激不尽……", playerName + "：没事，见此等暴行正是我等…", characterNames[ran] + "：那" + playerName + "再见啦!", playerName + "：唉！我话还没说完呢，只说了谢谢连小手都没让摸一下。真羡慕强盗呀！"};
                            dialogSpeakers = new int[]{ran, 9, 4, 9, ran, 4, ran, 4, -1};
                            setDialogLines(dialogLines2, dialogSpeakers);
                            break;
                    }
                    // Nulled after the switch because every case has already handed its arrays to
                    // setDialogLines.
                    dialogLines2 = null;
                    dialogSpeakers = null;

                    actionIndex = 0;
                    actionDone = false;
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
                        int fee = (dialogDelays[item1] + dialogDelays[item2]) / 3;
                        // Nothing is added or charged unless stats[3] covers the whole fee.
                        if (stats[3] >= fee) {
                            handleAction(6, item1, 0);  // 添加第一个物品
                            handleAction(6, item2, 0);  // 添加第二个物品
                            handleAction(2, 3, -fee);   // 扣除银子

                            showDialog("得到" + treasureNames[item1] + "，" + treasureNames[item2] + "，银子-" + fee + "！", -1, -1, null, null, null);
                        } else {
                            showDialog("银子不够！", -1, -1, null, null, null);
                        }
                    } else {
                        dialogLines2 = new String[]{playerName + "：最近奸商太多，还是算了吧！还是走吧！"};
                        dialogSpeakers = new int[]{4, -1};
                        setDialogLines(dialogLines2, dialogSpeakers);
                        dialogLines2 = null;
                        dialogSpeakers = null;
                        System.gc();
                    }
                    // Every answer, whether bought, refused or short of silver, ends at stage 32,
                    // which exits on the next pass.
                    fairStage = 32;
                }
            } else if (fairStage == 32) {
                fairStage = -1;
                choiceIndex2 = 0;
                busy = false;
                setScene(homeY, sceneId);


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
                        dialogLines2 = new String[]{playerName + "：是说刚才躲进水缸的那美女吗？呀，糟糕说漏嘴了！", "小乔：哼！遇人不淑，我跑！", "官差武师：最近好市民越来越少了，这个先给你。哪里逃，看我的踏云梯！"};
                        dialogSpeakers = new int[]{4, 3, 6, -1};
                        setDialogLines(dialogLines2, dialogSpeakers);
                    } else {
                        fairStage = 23;
                        dialogLines2 = new String[]{playerName + "：比你矮点，好看点？恩，有！我刚才还扶她过马路呢！可能去了老年活动中心了！", "官差武师：小子，捣蛋！等会找你算账！", playerName + "：小乔美眉，他走了！不如我们坐下来，喝杯茶，吃个包子慢慢谈......", "小乔：嘿嘿，谢谢你，呆子！下次吧！", playerName + "：....."};
                        dialogSpeakers = new int[]{4, 6, 4, 3, 4, -1};
                        setDialogLines(dialogLines2, dialogSpeakers);
                    }
                    dialogLines2 = null;
                    dialogSpeakers = null;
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
                choiceIndex2 = 0;
                busy = false;
                setScene(homeY, sceneId);

            } else if (fairStage >= 10 && fairStage <= 13) {
                // Stage 10 plus the girl index from the robbery roll: applies eventData[116] to
                // that girl.
                handleAction(3, fairStage - 10, eventData[116]);
                showDialog(characterNames[fairStage - 10] + "对你的好感上升了！", -1, -1, null, null, null);
                fairStage = 15;
            } else if (fairStage == 15) {
                fairStage = -1;
                choiceIndex2 = 0;
                busy = false;
                setScene(homeY, sceneId);


            } else if (flagD == 100) {
                // Pickpocket script: a long intro, then stage 90 picks the reply by savings.
                flagD = 90;
                dialogLines2 = new String[]{"（扑通...）" + playerName + "：咦，哇，什么东西掉下来。", playerName + "：好香……好幸福……", "小乔：（脸红飞拳），你想闻人家那里闻到什么时候？", playerName + "：好香，呀不是，对不起！", "强盗：小乔！我等兄弟见你技艺娴熟，尊你为师。为何连我们东西都偷？捉你去见官！", "小乔：嘻嘻，我一时忍不住嘛。看暗器！", "强盗：我闪！哇，银子。", playerName + "：咦，这银票怎么看上去这么眼熟啊！天哪，是我的！", "小乔：好啦呆子我们快闪！我记着你的呢。", playerName + "：对了姑娘你家住哪里呢？我……我……要是日后想你了，要去哪……", "小乔：你家住哪里？我来找你就是了！"};
                dialogSpeakers = new int[]{4, 4, 3, 4, 9, 3, 9, 4, 3, 4, 3, -1};
                setDialogLines(dialogLines2, dialogSpeakers);
                dialogLines2 = null;
                dialogSpeakers = null;
                System.gc();
            } else if (flagD == 90) {
                // Silver at or above eventTable[3][12] picks the wealthy-address reply (80);
                // anything less picks the modest one (81).
                if (stats[3] >= eventTable[3][12]) {
                    flagD = 80;
                    dialogLines2 = new String[]{playerName + "：因小生薄有积蓄，家住锦绣家园住宅区。", "小乔：嘻嘻，边上都是富住户呢！", playerName + "：姑娘你不会是……", "小乔：呵呵，要是失手了就来你处避避嘛，再见啦！", playerName + "：呼，真希望早日失手．但怎能如此唐突佳人……"};
                    dialogSpeakers = new int[]{4, 3, 4, 3, 4, -1};
                    setDialogLines(dialogLines2, dialogSpeakers);
                } else {
                    flagD = 81;
                    dialogLines2 = new String[]{playerName + "：因小生积蓄不多，现住河洛小区。", "小乔：哦，那边富户不多呀。啊，到时再说吧，再见啦！", playerName + "：……"};
                    dialogSpeakers = new int[]{4, 3, 4, -1};
                    setDialogLines(dialogLines2, dialogSpeakers);
                }
                dialogLines2 = null;
                dialogSpeakers = null;
                System.gc();

            } else if (flagD == 80 || flagD == 81) {
                if (flagD == 80) {
                    flagD = 70;
                    // Both replies apply the same eventData[107] silver change and eventData[108]
                    // for 小乔; the message shows -eventData[107], so a negative entry prints as a
                    // positive loss.
                    handleAction(2, 3, eventData[107]);
                    handleAction(3, 3, eventData[108]);
                    showDialog("银子损失" + (-eventData[107]) + "两，小乔对你的好感明显上升了！", -1, -1, null, null, null);
                } else if (flagD == 81) {
                    flagD = 71;
                    handleAction(2, 3, eventData[107]);
                    handleAction(3, 3, eventData[108]);
                    showDialog("银子损失" + (-eventData[107]) + "两，小乔对你的好感明显上升了！", -1, -1, null, null, null);
                }

            } else if (flagD == 70 || flagD == 71) {
                // 重置
                if (flagD == 70) flagD = 50;
                else if (flagD == 71) flagD = 0;
                // flagD is left at 50 after the wealthy reply and 0 after the modest one; both are
                // outside the script's active values, so it does not restart.
                choiceIndex2 = 0;
                busy = false;
                setScene(homeY, sceneId);
            } else if (artStage == 100) {
                // Book-robber script start.
                artStage = 90;
                dialogLines2 = new String[]{playerName + "：唉,好像快要到蔡老师的生日了。得想办法找件好礼物才行。", "强盗南华：打劫识字人！", playerName + "：……", "强盗南华：我平日就喜欢思考问题，不喜欢做强盗。前天夜里仙人托梦给我，醒来就有一本书，可就是看不懂。帮我来看看。", playerName + "：(心想)哇，这是太平要术啊！是一本宝书！"};
                dialogSpeakers = new int[]{4, 9, 4, 9, 4, -1};
                setDialogLines(dialogLines2, dialogSpeakers);
                dialogLines2 = null;
                dialogSpeakers = null;
                System.gc();


            } else if (artStage == 90) {
                // Only a calligraphy stat of at least eventTable[1][8] offers the choice; below
                // that the robber beats the player (stage 81).
                if (stats[1] >= eventTable[1][8]) {
                    artStage = 80;
                    String options1 = "怎么办呢？";
                    int one = 0, two = 2;
                    String opt1 = "说实话", opt2 = "忽悠他", opt3 = null;
                    showDialog(options1, one, two, opt1, opt2, opt3);
                } else {
                    artStage = 81;
                    dialogLines2 = new String[]{playerName + "：唉呀，在书斋没好好学，只认得几个古体字啊。", "强盗南华：什么？不识字？", "强盗南华：这世界上只有两种人，强盗和秀才．你不识字还穿成这样，给你个教训！", playerName + "：妈呀！"};
                    dialogSpeakers = new int[]{4, 9, 9, 4, -1};
                    setDialogLines(dialogLines2, dialogSpeakers);
                    dialogLines2 = null;
                    dialogSpeakers = null;
                    System.gc();

                }
            } else if (artStage == 80) {
                // An honest reading (0) leads to a silver reward at 70; fooling him (1) leads to
                // the book at 71. The answer is cleared here.
                if (this.choice != -1) {
                    if (this.choice == 0) {
                        artStage = 70;
                        dialogLines2 = new String[]{playerName + "：哇这可是一本仙书呢，我来帮你翻译吧。这里是说……", "强盗南华：太感谢了，呜呜，有学问真好啊。这里是一点小意思，请收下！"};
                        dialogSpeakers = new int[]{4, 9, -1};
                        setDialogLines(dialogLines2, dialogSpeakers);
                    } else {
                        artStage = 71;
                        dialogLines2 = new String[]{playerName + "：唉，这上面是讲养猪技术的，我翻给你听吧。", "强盗南华：哇，我的梦想破灭了，我不活了……", playerName + "：(心喜)嘻嘻，他把书给丢下了，正好便宜我。"};
                        dialogSpeakers = new int[]{4, 9, 4, -1};
                        setDialogLines(dialogLines2, dialogSpeakers);
                    }
                    this.choice = -1;
                    dialogLines2 = null;
                    dialogSpeakers = null;
                    System.gc();
                }
            } else if (artStage == 70) {
                artStage = 60;
                // Pays eventData[102] silver.
                handleAction(2, 3, eventData[102]);
                showDialog("得到" + eventData[102] + "两银子！", -1, -1, null, null, null);
            } else if (artStage == 71) {
                artStage = 61;
                // If code 7 returns 1, the value the pedlar treats as a full pack, item 0x12 is
                // written straight into itemIds slot 0x0E; otherwise it is added through code 6.
                // Item 0x12 is the one the gift branch treats specially for 蔡文姬.
                if (handleAction(7, 0, 0) == 1) itemIds[0x0E] = 0x12;
                else handleAction(6, 0x12, 0);
                showDialog("得到太平要术！", -1, -1, null, null, null);
            } else if (artStage == 81) {
                artStage = 72;
                // Applies eventData[103] to silver and drains stamina; the message negates
                // eventData[103] to show the amount taken.
                handleAction(2, 3, eventData[103]);
                handleAction(2, 4, -stats[4]);
                showDialog("被强盗抢走" + (-eventData[103]) + "两银子！体力耗尽！", -1, -1, null, null, null);
            } else if (artStage == 72 || artStage == 60 || artStage == 61) {
                // All three outcome stages end here with artStage 0.
                artStage = 0;
                choiceIndex2 = 0;
                busy = false;
                setScene(homeY, sceneId);
            } else if (attackPower == 100) {
                // Rolls the girl, then whether she starts her own event (90 to 93, chosen by
                // girl), or else a second roll chooses between a rescue (94) and a purchase
                // request (95).
                charIndex = randomInt(0, 4);
                int ranIndex = randomInt(0, 2);
                if (ranIndex == 0) {
                    switch (charIndex) {
                        case 0:
                            attackPower = 90;
                            dialogLines2 = new String[]{playerName + "：咦，那不是貂蝉小姐吗？怎么这么慌张！", "貂蝉：" + playerName + "！不好啦，有人来踢馆了。还跟我叔父打起来了！", playerName + "：啊？又有人来踢馆？"};
                            dialogSpeakers = new int[]{4, 0, 4, -1};
                            setDialogLines(dialogLines2, dialogSpeakers);
                            break;
                        case 1:
                            attackPower = 91;
                            dialogLines2 = new String[]{playerName + "！", playerName + "：呀！蔡老师好巧啊。", "蔡文姬：又让我在街上撞见你，不好好看书！", playerName + "：真是的，自己也不是在街上。", "蔡文姬：你说什么？", playerName + "：没啦，蔡老师今天好漂亮呀。", "蔡文姬：讨厌就知道口舌花花。让我考考你有没好好学。"};
                            dialogSpeakers = new int[]{1, 4, 1, 4, 1, 4, 1, -1};
                            setDialogLines(dialogLines2, dialogSpeakers);
                            break;
                        case 2:
                            attackPower = 92;
                            dialogLines2 = new String[]{playerName + "！", playerName + "：咦，大乔同学，什么事？", "大乔：不知道公子能不能陪我练琴呢，小女子这里先谢谢了？"};
                            dialogSpeakers = new int[]{2, 4, 2, -1};
                            setDialogLines(dialogLines2, dialogSpeakers);
                            break;
                        case 3:
                            attackPower = 93;
                            // 小乔's stolen goods: a random treasure whose price
                            // dialogDelays[bossHealth] is quoted in her line.
                            bossHealth = randomInt(0, treasureNames.length - 1);
                            dialogLines2 = new String[]{"小乔：喂！", playerName + "：哇！小乔美眉,哪里出来的？", "小乔：少费话，我有好东西" + treasureNames[bossHealth] + "，你要不要呀？只要" + dialogDelays[bossHealth] + "两！"};
                            dialogSpeakers = new int[]{3, 4, 3, -1};
                            setDialogLines(dialogLines2, dialogSpeakers);
                            break;
                    }
                    dialogLines2 = null;
                    dialogSpeakers = null;
                    System.gc();
                } else {
                    ranIndex = randomInt(0, 2);
                    if (ranIndex == 0) {
                        attackPower = 94;
                        dialogLines2 = new String[]{characterNames[charIndex] + "：救命啊！", "流氓：嘻嘻，姑娘叫再大声都没用的。自从张飞走后我就是这里的王啦！", characterNames[charIndex] + "：非礼呀！", playerName + "：啊？光天化日之下，居然非礼我的女神！可恶，看拳！", "流氓：我挡！"};
                        dialogSpeakers = new int[]{charIndex, 9, charIndex, 4, 9, -1};
                        setDialogLines(dialogLines2, dialogSpeakers);
                    } else {
                        attackPower = 95;
                        bossHealth = randomInt(0, treasureNames.length - 1);
                        dialogLines2 = new String[]{playerName + "：咦，那不是" + characterNames[charIndex] + "小姐吗？", playerName + "：" + characterNames[charIndex] + "小姐好呀！", characterNames[charIndex] + "：咦，" + playerName + "好巧呢！", playerName + "：" + characterNames[charIndex] + "小姐你好像蛮苦恼呢？", characterNames[charIndex] + "：恩，人家看上了小贩的" + treasureNames[bossHealth] + "，可是钱袋忘带出来了。又怕一来一回叫别人给买走了。"};
                        dialogSpeakers = new int[]{4, 4, charIndex, 4, charIndex, -1};
                        setDialogLines(dialogLines2, dialogSpeakers);
                    }
                    dialogLines2 = null;
                    dialogSpeakers = null;
                    System.gc();
                }
            } else if (attackPower >= 90 && attackPower <= 95) {
                // Each pose stage moves to its answer stage (80 to 86) before opening its prompt;
                // 94 instead animates a fight in place.
                switch (attackPower) {
                    case 90:
                        attackPower = 80;
                        String options1 = "是否帮忙貂蝉赶走踢馆的人？";
                        int one = 0, two = 2;
                        String opt1 = "帮忙", opt2 = "推托", opt3 = null;
                        showDialog(options1, one, two, opt1, opt2, opt3);
                        break;
                    case 91:
                        attackPower = 81;
                        // Same quiz draw as the fair; stage 81 grades it with answerKey.
                        quizIndex = randomInt(0, proverbs.length / 4);
                        showDialog(proverbs[quizIndex * 4], 0, 3, proverbs[quizIndex * 4 + 1], proverbs[quizIndex * 4 + 2], proverbs[quizIndex * 4 + 3]);
                        break;
                    case 92:
                        attackPower = 82;
                        options1 = "是否陪大乔练琴？";
                        one = 0;
                        two = 2;
                        opt1 = "答应";
                        opt2 = "推托";
                        opt3 = null;
                        showDialog(options1, one, two, opt1, opt2, opt3);
                        break;
                    case 93:
                        attackPower = 83;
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

                        int en = actionIndex % 10;
                        fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                        drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                        // 根据不同帧绘制鸟
                        if (en >= 0 && en <= 2) {
                            drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 0, 0, 21, 20, 0);
                        } else if (en >= 3 && en <= 5) {
                            drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 22, 0, 22, 20, 0);
                        } else {
                            drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 45, 0, 21, 20, 0);
                        }
                        actionIndex++;
                        // Uses >=, so this fight draws eventData[70] / 2 frames, one fewer than
                        // the contests that use >.
                        if (actionIndex >= eventData[70] / 2) {
                            // A return of 1 for code 9 with 20 counts as a win: stage 84 rewards,
                            // otherwise stage 85 drains stamina. The thief fight uses the same
                            // call.
                            boolean result3 = handleAction(9, 0, 20) == 1;
                            if (result3) {
                                attackPower = 84;
                                dialogLines2 = new String[]{"流氓：哇！打伤我啦！好强。我闪！", characterNames[charIndex] + "：多谢" + playerName + "相救，小女子感激不尽……", characterNames[charIndex] + "：" + playerName + "再见啦！", playerName + "：唉！要是以身相许就好了！"};
                                dialogSpeakers = new int[]{9, charIndex, charIndex, 4, -1};
                                setDialogLines(dialogLines2, dialogSpeakers);
                            } else {
                                attackPower = 85;
                                dialogLines2 = new String[]{"流氓：哈哈哈！我太强悍了！", "流氓：正好美女给我，俊男带回去给三当家！", "武师：那边的！怎么回事？", "流氓：呀！不好，高手来了，我闪!", characterNames[charIndex] + "：" + playerName + "你没事吧？", playerName + "：可惜没能制服他给你出口恶气！", characterNames[charIndex] + "：" + playerName + "快别这样说，你肯挺身而出已经很感激你了！", characterNames[charIndex] + "：" + playerName + "，我有事先走了。"};
                                dialogSpeakers = new int[]{9, 9, 6, 9, charIndex, 4, charIndex, charIndex, -1};
                                setDialogLines(dialogLines2, dialogSpeakers);
                            }
                            dialogLines2 = null;
                            dialogSpeakers = null;
                            actionIndex = 0;
                            birdImage = null;
                            bgImage = null;
                            System.gc();
                        }
                        break;
                    case 95:
                        attackPower = 86;
                        options1 = "要帮" + characterNames[charIndex] + "小姐付钱吗？";
                        one = 0;
                        two = 2;
                        opt1 = "要";
                        opt2 = "不要";
                        opt3 = null;
                        showDialog(options1, one, two, opt1, opt2, opt3);
                        break;
                }
            } else if (attackPower >= 80 && attackPower <= 86) {
                switch (attackPower) {
                    case 80:
                        // Helping (0) goes straight to scene 6 through setScene; declining (1)
                        // plays a short exchange, then stage 71 applies eventData[87] to 貂蝉.
                        if (this.choice != -1) {
                            if (this.choice == 0) {
                                attackPower = 70;
                                choiceIndex2 = 0;
                                busy = false;
                                setScene(homeY, 6);
                            } else {
                                attackPower = 71;
                                dialogLines2 = new String[]{playerName + "：你叔父一定行的，放心吧。我还有事，先走了。", "貂蝉：哦，那好吧！"};
                                dialogSpeakers = new int[]{4, 0, -1};
                                setDialogLines(dialogLines2, dialogSpeakers);
                            }
                            this.choice = -1;
                            dialogLines2 = null;
                            dialogSpeakers = null;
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
                                attackPower = 74;
                                choiceIndex2 = 0;
                                busy = false;
                                setScene(homeY, 7);
                            } else {
                                attackPower = 75;
                                dialogLines2 = new String[]{playerName + "：哇，真是非常荣幸。我一定舍命相陪。", playerName + "：咦！哎哟，我肚子好痛，一定是拉肚子了，对不起我先方便！", "大乔：哼，就知道你又要跑，看我以后理不理你！"};
                                dialogSpeakers = new int[]{4, 4, 2, -1};
                                setDialogLines(dialogLines2, dialogSpeakers);
                            }
                            this.choice = -1;
                            dialogLines2 = null;
                            dialogSpeakers = null;
                            System.gc();
                        }
                        break;
                    case 83:
                        if (this.choice != -1) {
                            // When the player cannot afford it, the answer is forced to 不要; silver
                            // equal to the price already counts as too little. Example: stats[3]
                            // 100 and price 100 set choice to 1.
                            if (stats[3] <= dialogDelays[bossHealth])
                                this.choice = 1;


                            if (this.choice == 0) {
                                attackPower = 76;
                                dialogLines2 = new String[]{"小乔：呵呵，好眼力，谢谢啦！", "小乔：对了，这东西最好放家里，自己用就好别让人看见。呵呵！", playerName + "：难道．．．小乔小姐这．．．", "小乔：谢谢啦！再见，你真好人。嘻嘻"};
                                dialogSpeakers = new int[]{3, 3, 4, 3, -1};
                                setDialogLines(dialogLines2, dialogSpeakers);
                            } else {
                                attackPower = 77;
                                dialogLines2 = new String[]{playerName + "：最近我好穷，要不以后有钱了再问你买吧！", "小乔：不敢买就直说好了，哼！最讨厌伪君子了。"};
                                dialogSpeakers = new int[]{4, 3, -1};
                                setDialogLines(dialogLines2, dialogSpeakers);
                            }
                            this.choice = -1;
                            dialogLines2 = null;
                            dialogSpeakers = null;
                            System.gc();
                        }
                        break;
                    case 84:
                        // Rescue win: eventData[96] to the rescued girl.
                        handleAction(3, charIndex, eventData[96]);
                        showDialog(characterNames[charIndex] + "对你的好感上升了！", -1, -1, null, null, null);
                        break;
                    case 85:
                        handleAction(3, charIndex, eventData[97]);
                        // Rescue loss: eventData[97] to the girl, and stamina is drained.
                        handleAction(2, 4, -stats[4]);
                        showDialog(characterNames[charIndex] + "对你的好感上升了！被强盗打伤，耗尽体力！", -1, -1, null, null, null);
                        break;
                    case 86:
                        if (this.choice != -1) {
                            // Same affordability override as stage 83.
                            if (stats[3] <= dialogDelays[bossHealth])
                                this.choice = 1;

                            if (this.choice == 0) {
                                attackPower = 78;
                                dialogLines2 = new String[]{playerName + "：" + characterNames[charIndex] + "小姐，我来帮你付钱吧？", characterNames[charIndex] + "：那怎么好意思！", playerName + "：哪有，能帮到小姐是我开心才对。", characterNames[charIndex] + "：那真谢谢" + playerName + "了，呵呵。", playerName + "：恩，不客气！"};
                                dialogSpeakers = new int[]{4, charIndex, 4, charIndex, 4, -1};
                                setDialogLines(dialogLines2, dialogSpeakers);
                            } else {
                                attackPower = 79;
                                dialogLines2 = new String[]{playerName + "：哎，我身上的钱不多呀，希望下次能帮上忙。", characterNames[charIndex] + "：就知道你很小气的！"};
                                dialogSpeakers = new int[]{4, charIndex, -1};
                                setDialogLines(dialogLines2, dialogSpeakers);
                            }
                            this.choice = -1;
                            dialogLines2 = null;
                            dialogSpeakers = null;
                            System.gc();
                        }
                        break;
                }
            } else if (attackPower >= 70 && attackPower <= 79) {
                switch (attackPower) {
                    case 71:
                        // Each outcome stage applies its entry and shows its notice: 71 and 75
                        // apply to 貂蝉 and 大乔, 77 and 79 to the refused girl, and 76 and 78 charge
                        // dialogDelays[bossHealth].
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
                        handleAction(2, 3, -dialogDelays[bossHealth]);
                        handleAction(6, bossHealth, 0);
                        handleAction(3, 3, eventData[88]);
                        showDialog("银子-" + dialogDelays[bossHealth] + "，得到" + treasureNames[bossHealth] + "，小乔对你的好感上升了！", -1, -1, null, null, null);
                        break;
                    case 77:
                        handleAction(3, 3, eventData[89]);
                        showDialog("小乔对你的好感下降了！", -1, -1, null, null, null);
                        break;
                    case 78:
                        handleAction(2, 3, -dialogDelays[bossHealth]);
                        // Paying for the girl charges the price but adds no item; eventData[98]
                        // goes to charIndex.
                        handleAction(3, charIndex, eventData[98]);
                        showDialog("银子-" + dialogDelays[bossHealth] + "，" + characterNames[charIndex] + "对你的好感上升了！", -1, -1, null, null, null);
                        break;
                    case 79:
                        handleAction(3, charIndex, eventData[99]);
                        showDialog(characterNames[charIndex] + "对你的好感略微下降了！", -1, -1, null, null, null);
                        break;
                }
            } else if (thiefStage == 100) {
                // A two-way roll: 0 meets 小乔 holding the goods (50); anything else meets an armed
                // thief (60).
                int rand = randomInt(0, 2);
                if (rand == 0) {
                    thiefStage = 50;
                    dialogLines2 = new String[]{playerName + "：哎，不知道去哪里找" + treasureNames[itemIndex] + "呢？", "买家：站住！收了钱却又说是贼脏不给" + treasureNames[itemIndex] + "，贼脏我也要啊等等我！", "小乔：嘻嘻，追得上我就给东西你。肉都一抖抖的真好笑！", playerName + "：贼脏？上去问问吧！", playerName + "：姑娘？我一个朋友丢了" + treasureNames[itemIndex] + "，不知道和你的是不是同一个？", "小乔：哦，想打抱不平呀，你想捉我去见官不成？"};
                    // The buyer's speaker id is drawn from randomInt(5, 10) rather than fixed.
                    dialogSpeakers = new int[]{4, (randomInt(5, 10)), 3, 4, 4, 3, -1};
                    setDialogLines(dialogLines2, dialogSpeakers);
                    dialogLines2 = null;
                    dialogSpeakers = null;
                    System.gc();
                } else {
                    Object object = null;
                    thiefStage = 60;
                    dialogLines2 = new String[]{playerName + "：咦？那人手里拿的好像就是" + treasureNames[itemIndex] + "嘛，过去问问。", "盗贼：什么？哪里买的？做大盗还用买东西吗？", playerName + "：那就麻烦把东西留下！", "盗贼：哼！要我还东西先问过我手上这把刀！"};
                    dialogSpeakers = new int[]{4, 9, 4, 9, -1};
                    setDialogLines(dialogLines2, dialogSpeakers);
                    object = null;
                    dialogLines2 = null;
                    dialogSpeakers = null;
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

                    int en = actionIndex % 10;
                    fillRect(g, 2, 38, 62 * 2, 65, 0xFFE3BD);
                    drawRect(g, 2, 38, 62 * 2, 65, 0x4A0101);

                    // 根据不同帧绘制鸟
                    if (en >= 0 && en <= 2) {
                        drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 0, 0, 21, 20, 0);
                    } else if (en >= 3 && en <= 5) {
                        drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 22, 0, 22, 20, 0);
                    } else {
                        drawSprite(g, birdImage, 54 * 2 - (actionIndex * 2), 32 * 2, 45, 0, 21, 20, 0);
                    }
                    actionIndex++;
                    // Same >= end condition as the rescue fight; the fight is resolved at stage
                    // 25.
                    if (actionIndex >= eventData[70] / 2) {
                        thiefStage = 25;
                        actionIndex = 0;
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
                        dialogLines2 = new String[]{playerName + "：嘿，又见到小姐如此貌美又怎会送小姐入虎口！只是…", "小乔：呵呵，挺会说话的呢！不过东西嘛我有很重要的用途不能给你。再见啦，嘻嘻！"};
                        dialogSpeakers = new int[]{4, 3, -1};
                        setDialogLines(dialogLines2, dialogSpeakers);
                        dialogLines2 = null;
                        dialogSpeakers = null;
                        System.gc();
                    } else if (this.choice == 1) {
                        thiefStage = 15;
                        dialogLines2 = new String[]{playerName + "：我无意冒犯，只是想小姐留下" + treasureNames[itemIndex] + "我便放你过去，不然后面的人追上来…", "小乔：气死我啦，臭男人就知道落井下石，东西给你。哼！"};
                        dialogSpeakers = new int[]{4, 3, -1};
                        setDialogLines(dialogLines2, dialogSpeakers);
                        dialogLines2 = null;
                        dialogSpeakers = null;
                        System.gc();
                    }
                    this.choice = -1;
                }
            } else if (thiefStage == 10 || thiefStage == 15) {
                if (thiefStage == 10) {
                    // Letting 小乔 go applies eventData[54] to her; with no quest girl 1 or 2 the
                    // player also loses all stamina, otherwise that girl gets eventData[55].
                    handleAction(3, 3, eventData[54]);
                    if (questGirl != 2 && questGirl != 1) {
                        handleAction(2, 4, -stats[4]);
                        showDialog("任务失败，小乔对你的好感上升了。", -1, -1, null, null, null);
                    } else {
                        handleAction(3, questGirl, eventData[55]);
                        showDialog("任务失败，" + characterNames[questGirl] + "对你的好感下降，小乔对你的好感上升了。", -1, -1, null, null, null);
                    }
                } else {
                    // Demanding the item applies eventData[56] to 小乔 and pays eventData[57]
                    // silver; quest girl 1 or 2 also gets eventData[58].
                    handleAction(3, 3, eventData[56]);
                    handleAction(2, 3, eventData[57]);
                    if (questGirl != 2 && questGirl != 1) {
                        showDialog("打败强盗，得到" + treasureNames[itemIndex] + "，获得酬劳" + eventData[57] + "两，小乔对你的好感下降了。", -1, -1, null, null, null);
                    } else {
                        handleAction(3, questGirl, eventData[58]);
                        showDialog("得到" + treasureNames[itemIndex] + "，" + characterNames[questGirl] + "对你的好感上升了，银子+" + eventData[57] + "，小乔对你的好感下降了。", -1, -1, null, null, null);
                    }
                }
            } else if (thiefStage == 20 || thiefStage == 25) {
                if (thiefStage == 25) {
                    // A fight win pays eventData[49] and, for quest girl 1 or 2, applies
                    // eventData[50]; a loss drains stamina.
                    if (handleAction(9, 0, 20) == 1) {
                        handleAction(2, 3, eventData[49]);
                        if (questGirl != 2 && questGirl != 1) {
                            showDialog("得到" + treasureNames[itemIndex] + "，完成任务，获得酬劳" + eventData[49] + "两。", -1, -1, null, null, null);
                        } else {
                            handleAction(3, questGirl, eventData[50]);
                            showDialog("得到" + treasureNames[itemIndex] + "，" + characterNames[questGirl] + "对你的好感上升了，银子+" + eventData[49] + "。", -1, -1, null, null, null);
                        }
                    } else {
                        handleAction(2, 4, -stats[4]);
                        showDialog("败给了强盗，消耗完体力。", -1, -1, null, null, null);
                    }
                }
            } else if (actionId == 100) {
                // Chance meeting: the girl is rolled first and named in the prompt, and every
                // later stage reuses bonus.
                actionId = 90;
                bonus = randomInt(0, 4);
                String options1 = "途中巧遇美女" + characterNames[bonus] + "！";
                int one = 0, two = 2;
                String opt1 = "交谈", opt2 = "送礼", opt3 = null;
                showDialog(options1, one, two, opt1, opt2, opt3);

            } else if (actionId == 90 && this.choice != -1) {
                if (this.choice == 0) {
                    actionId = 80;

                    int mm;
                    // Picks a random four-line block; ran * 4 is its first index in both
                    // dialogueLines and shakeData. Example: ran 3 copies entries 12 to 15.
                    int ran = randomInt(0, dialogueLines.length / 4);
                    mm = ran * 4;

                    dialogLines2 = new String[4];
                    for (int k = 0; k < dialogLines2.length; k++) {
                        dialogLines2[k] = dialogueLines[mm + k];
                    }

                    // 说话人为 100 时替换为遇到的美女
                    dialogSpeakers = new int[4];
                    // Speaker 100 marks the met girl; example, block 4, 100, 4, -1 with bonus 0
                    // becomes 4, 0, 4, -1.
                    for (int k = 0; k < dialogSpeakers.length; k++) {
                        if (shakeData[mm + k] == 100) {
                            dialogSpeakers[k] = bonus;
                        } else {
                            dialogSpeakers[k] = shakeData[mm + k];
                        }
                    }

                    setDialogLines(dialogLines2, dialogSpeakers);
                    dialogLines2 = null;
                    dialogSpeakers = null;
                    System.gc();
                } else {
                    actionId = 81;
                    choiceC = 0;
                    // An empty pack only shows a notice; the stage still moves to 81.
                    if (itemCount <= 0) {
                        showDialog("身上无任务物品！", -1, -1, null, null, null);
                    }
                }
                this.choice = -1;
            } else if (actionId == 80) {
                if (randomInt(0, 2) == 0) {
                    // A two-way roll decides whether the talk applies eventData[62] or
                    // eventData[63] to the girl.
                    handleAction(3, bonus, eventData[62]);
                    showDialog(characterNames[bonus] + "对你的好感增加了！", -1, -1, null, null, null);
                } else {
                    handleAction(3, bonus, eventData[63]);
                    showDialog("言谈过于露骨！" + characterNames[bonus] + "对你的好感略微下降了", -1, -1, null, null, null);
                }

            } else if (actionId == 81) {
                // The gift list box is sized from the width of 太平要术 plus 20.
                int fontWidth = boldFont.stringWidth("太平要术");
                // 绘制背景
                fillRect(g, 20, 20, fontWidth + 20, 80, 0x4D0000);
                drawRect(g, 20, 20, fontWidth + 20, 80, 0xBF7F0F);

                // 绘制上下箭头
                int upColor = choiceC <= 0 ? 0xFFFFFF : 0x0;
                // The up arrow is white at the top of the list (choiceC <= 0) and black once
                // scrolled. The down arrow is white when at most four items remain from choiceC.
                // Example with itemCount 6: choiceC 1 leaves 5, so the arrow is black; choiceC 2
                // leaves 4, so it turns white.
                drawString(g, "↑", 20 + fontWidth + 5, 35, upColor);

                int downColor = (itemCount <= 4 || itemCount - choiceC <= 4) ? 0xFFFFFF : 0x0;
                drawString(g, "↓", 20 + fontWidth + 5, 58, downColor);

                // 设置裁剪区域用于绘制物品列表
                g.setClip(21, 21, 80, 72);

                // 绘制所有物品
                for (int i = 0; i < itemCount; i++) {
                    // Rows are drawn at 22 + (i - choiceC) * 18 inside the 80 by 72 clip at (21,
                    // 21), so the selected item sits on the top row, where it is redrawn in white.
                    // Example: choiceC 2 puts item 3 at y 40, and item 1 at y 4, above the clip.
                    drawString(g, treasureNames[itemIds[i]], 21, 22 + i * 18 - choiceC * 18, 0xFFC106);
                }

                // 高亮显示当前选中项
                drawString(g, treasureNames[itemIds[choiceC]], 21, 22, 0xFFFFFF);

            } else if (actionId == 70) {
                if (this.choice != -1) {
                    if (this.choice == 0) {
                        // Item 0x12 given to 蔡文姬 (bonus 1) counts as her special gift and skips
                        // the preference check.
                        if (itemIds[choiceC] == 0x12 && bonus == 1) {
                            actionId = 60;
                            dialogLines2 = new String[]{"蔡文姬：太谢谢你了，" + playerName + "，我一直在找它！", playerName + "：真的吗？", "蔡文姬：恩，它对我来说很重要，太感谢你了，你真好！"};
                            dialogSpeakers = new int[]{bonus, 4, bonus, -1};
                            setDialogLines(dialogLines2, dialogSpeakers);
                        } else {
                            // Otherwise the value code 5 returns for the item is matched against
                            // columns 1 and 2 of the girl's eventTable row; a match is a liked
                            // gift (stage 60), anything else goes to stage 61 with eventData[100].
                            int r = handleAction(5, itemIds[choiceC], 0);
                            if (r == eventTable[bonus][1] || r == eventTable[bonus][2]) {
                                actionId = 60;
                                dialogLines2 = new String[]{characterNames[bonus] + "：谢谢你，" + playerName + ",我很喜欢！", playerName + "：呵呵，好像送对礼了！", characterNames[bonus] + "：恩，太感谢你了，你真好！"};
                                dialogSpeakers = new int[]{bonus, 4, bonus, -1};
                                setDialogLines(dialogLines2, dialogSpeakers);
                                // A liked gift applies eventData[104] with index 1 here, and stage
                                // 60 then shows the big-rise notice.
                                handleAction(3, 1, eventData[104]);
                            } else {
                                actionId = 61;
                                dialogLines2 = new String[]{characterNames[bonus] + "：谢谢你，" + playerName + "！", playerName + "：" + characterNames[bonus] + "小姐喜欢" + treasureNames[itemIds[choiceC]] + "吗？", characterNames[bonus] + "：恩，虽然不是很喜欢，不过还是很感谢你！"};
                                dialogSpeakers = new int[]{bonus, 4, bonus, -1};
                                setDialogLines(dialogLines2, dialogSpeakers);
                                handleAction(3, bonus, eventData[100]);
                            }

                        }
                        // Every gift, liked or not, calls code 8 with the list position and then
                        // clears the selection.
                        handleAction(8, choiceC, 0);
                        choiceC = -1;
                    } else if (this.choice == 1) {
                        // Choice 1 returns to the list; any other answer cancels the meeting and
                        // restores the scene.
                        actionId = 81;
                    } else {
                        actionId = -1;
                        bonus = -1;
                        choiceC = -1;
                        choiceIndex2 = 0;
                        busy = false;
                        setScene(homeY, sceneId);
                    }
                    this.choice = -1;
                    dialogLines2 = null;
                    dialogSpeakers = null;
                    System.gc();


                }
            } else if (actionId == 60) {
                // Stage 60 only shows the notice; stage 61 also applies eventData[101].
                showDialog(characterNames[bonus] + "对你的好感大幅上升了！", -1, -1, null, null, null);
            } else if (actionId == 61) {
                handleAction(3, bonus, eventData[101]);
                showDialog(characterNames[bonus] + "对你的好感上升了！", -1, -1, null, null, null);

            } else if (buyItem == 100 || buyItem == -1) {
                // When buyItem is -1 this branch matches and does nothing, which keeps the choice
                // branches below from running while no offer is active.
                if (buyItem != -1) {
                    // 随机生成一个索引
                    buyItem = randomInt(0, treasureNames.length - 1);
                    // The treasure index replaces 100 in buyItem, so the next passes fall through
                    // to the prompt and answer branches below.
                    String[] lines = new String[]{"小贩：客官，要" + treasureNames[buyItem] + "吗？只需要" + dialogDelays[buyItem] + "两。"};
                    int[] speaker = new int[]{8, -1};
                    setDialogLines(lines, speaker);
                }
            } else if (this.choice != -1) {
                if (this.choice == 0) {
                    // Buying needs silver at least equal to the price (example, 200 covers 180)
                    // and code 7 returning 0; then the price is charged and the item is added with
                    // code 6.
                    if (stats[3] >= dialogDelays[buyItem] && handleAction(7, 0, 0) == 0) { // 确认购买物品
                        handleAction(2, 3, -dialogDelays[buyItem]);
                        handleAction(6, buyItem, 0);
                    } else {
                        showDialog("你的银子不够或者包裹已满。", -1, -1, null, null, null);
                        // Returns without clearing buyItem or choice, so the offer state is kept.
                        return; // 这里直接返回
                    }
                }
                // Refusal and purchase both end here, with buyItem back at -1.
                buyItem = -1;
                this.choice = -1;
                // 重置
                choiceIndex2 = 0;
                busy = false;
                setScene(homeY, sceneId);
            } else {
                // With no answer yet, shows the buy prompt with its two options.
                showDialog("要买" + treasureNames[buyItem] + "吗？", 0, 2, "买", "不买", null);
            }
        }
    }


}
