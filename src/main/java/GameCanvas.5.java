/*
 * Draws two location screens of a Canvas-based game, a study scene with an action menu and a
 * tea-house scene, and advances their small event state machines. Each draw method loads its
 * images, calls the shared region and date drawing, then stops early unless busy is set, no
 * pendingEvent is queued and the game isn't paused. Past that point, integer fields such as
 * choiceIndex, eventStep and dialogStage act as state codes that one call moves forward by one
 * step, so a multi-step event unfolds over successive draw calls. Each load method is called with
 * true to load its images once and with false to release them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    private static final int CHARACTER_6 = 6;
    /**
     * Static, so every instance shares one name, which is spliced into dialog lines in both
     * scenes.
     */
    static String playerName = "";

    boolean busy;
    boolean actionDone;
    boolean paused;
    boolean dialogDone;
    int sceneId;
    Image bgImage;
    int menuIndex;
    int choiceIndex2;
    Image[] articleImages;
    Image birdImage;
    int actionIndex;
    int animFrame;
    int eventStep;
    int dialogStage;
    int lastRoll;
    int choice;
    int itemIndex;
    int choiceIndex;
    Image[] buttonImages;
    Image[] markerImages;
    String[] dialogLines2;
    int[] dialogSpeakers;
    int pendingEvent;
    /**
     * Only eventTable[0][8] is read here, as the threshold that scores[0] must exceed in the
     * tea-house event.
     */
    private static final int[][] eventTable = new int[][] { { 0, 0, 2, 30, 2, 3, 25, 25, 10 }, { 1, 5, 4, 60, 4, 6, 25, 25, 80 }, { 2, 3, 5, 30, 6, 8, 26, 25, 50 }, { 3, 1, 4, 100, 8, 10, 26, 25, 10, 12, 25, 19, 800 } };
    int[] scores;

    public void drawScene(Graphics g) {
        loadArticleImages(true);
        drawRegionSprite(g, 1, 1, 0);
        drawRegionSprite(g, 0, 0, 0);
        drawDate(g);
        // The region sprites and date are drawn on every call, but the animation and event steps
        // below do not advance while this guard returns.
        if (!busy || pendingEvent != -1 || paused)
            return;
        // lost-item quest: wait for the player's answer
        if (choiceIndex == 200) {
            // choice -1 means unanswered and re-shows the two-button prompt on each call; 0
            // accepts and moves to state 1; 1 declines and clears choiceIndex and itemIndex.
            // choice goes back to -1 so the next prompt starts unanswered.
            if (choice == -1) {
                showDialog("帮蔡文姬老师找？", 0, 2, "帮忙", "不帮忙", null);
            } else if (choice == 0) {
                choiceIndex = 1;
                choice = -1;
            } else if (choice == 1) {
                choiceIndex = -1;
                itemIndex = -1;
                choice = -1;
            }
            return;
        }
        // State 100 picks the lost item once, queues its announcement and moves straight to 200,
        // so the prompt appears on the following call.
        if (choiceIndex == 100) {
            itemIndex = randomInt(0, treasureNames.length - 1);
            // The speaker array has one more entry than the lines and ends in -1, as in every
            // setDialogLines call here.
            setDialogLines(new String[] { "蔡文姬：呀！我珍藏的" + treasureNames[itemIndex] + "不见了。大家能帮忙找找吗？" }, new int[] { 1, -1 });
            choiceIndex = 200;
            return;
        }
        // eventStep runs 100, then 50, then 0 or 1, then -1, one step per call: queue the vendor
        // talk, resolve the drawing attempt, report the outcome, finish.
        if (eventStep == 100) {
            dialogLines2 = (new String[] { playerName + "：咦，你怎么进来的？", "小贩：嘘！最近书院都没垃圾丢出来了，外面抢着要蔡大美女的字画呢。", playerName + "：哦？", "小贩：咦！小哥能否代我画上几笔呢？", playerName + "：我吗？不知道行不行，我来试试！", "小贩：先谢过小哥！" });
            dialogSpeakers = (new int[] { 4, 8, 4, 8, 4, 8, -1 });
            setDialogLines(dialogLines2, dialogSpeakers);
            eventStep = 50;
            // These fields only stage the arrays for setDialogLines and are cleared straight
            // after, so they hold nothing between calls.
            dialogLines2 = null;
            dialogSpeakers = null;
            System.gc();
            return;
        }
        if (eventStep == 50) {
            // A return of 1 leads to the paid outcome in step 1; any other value leads to step 0.
            if (handleAction(9, 1, 20) == 1) {
                dialogLines2 = (new String[] { "小贩：哇小哥功底果然够强，谢谢了这是你的酬金！" });
                dialogSpeakers = (new int[] { 8, -1 });
                setDialogLines(dialogLines2, dialogSpeakers);
                dialogLines2 = null;
                dialogSpeakers = null;
                eventStep = 1;
                System.gc();
            } else {
                dialogLines2 = (new String[] { "小贩：啊！小鸡吃米图？浪费我的纸，再好好学学吧！" });
                dialogSpeakers = (new int[] { 8, -1 });
                setDialogLines(dialogLines2, dialogSpeakers);
                dialogLines2 = null;
                dialogSpeakers = null;
                eventStep = 0;
                System.gc();
            }
            return;
        }
        if (eventStep == 0 || eventStep == 1) {
            if (eventStep == 0) {
                showDialog("小贩不满意作品！多多努力！", -1, -1, null, null, null);
            } else if (eventStep == 1) {
                // Integer division truncates: a return of 37 gives s = 18, and the same s feeds
                // both the reward and the message.
                int s = handleAction(4, 1, 50) / 2;
                handleAction(2, 3, s);
                handleAction(2, 1, eventData[38]);
                showDialog("画的不错！得到" + s + "两银子,书画+" + eventData[38] + "。", -1, -1, null, null, null);
            }
            eventStep = -1;
            return;
        }
        if (actionDone) {
            try {
                if (birdImage == null) {
                    birdImage = Image.createImage("/img/bird.png");
                }
            } catch (Exception e) {
            }
            // A ten-step cycle over three sprite cells: steps 0-2 use the cell at x 0, 3-5 the
            // cell at x 22, 6-9 the cell at x 45. The sprite moves 2 pixels left per call, so at
            // actionIndex 20 it sits at x 68.
            int frame = actionIndex % 10;
            fillRect(g, 2, 38, 124, 65, 16769981);
            drawRect(g, 2, 38, 124, 65, 4849921);
            if ((frame >= 0) && (frame <= 2)) {
                drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 0, 0, 21, 20, 0);
            } else if ((frame >= 3) && (frame <= 5)) {
                drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 22, 0, 22, 20, 0);
            } else {
                drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 45, 0, 21, 20, 0);
            }
            actionIndex += 1;
            // The increment comes before this strict test, so frames 0 through eventData[70] are
            // drawn, eventData[70] + 1 in all, before the rewards apply.
            if (actionIndex > eventData[70]) {
                actionIndex = 0;
                actionDone = false;
                birdImage = null;
                bgImage = null;
                System.gc();
                int v = 0;
                // Menu 0 applies three changes, including a random amount v; menu 1 applies one. v
                // stays 0 for menu 1 and is reused in the message below.
                switch (menuIndex) {
                case 0:
                    handleAction(2, 4, eventData[31]);
                    handleAction(2, 3, eventData[32]);
                    v = randomInt(eventData[33], eventData[34]);
                    handleAction(2, 1, v);
                    break;
                case 1:
                    handleAction(2, 4, eventData[35]);
                    break;
                }
                // A result of 1 or 2 skips the summary message, though the changes above are
                // already applied.
                int result = handleAction(0, eventData[4], 0);
                if ((result == 1) || (result == 2))
                    return;
                switch (menuIndex) {
                case 0:
                    showDialog("书画+" + v + ",银子" + eventData[32] + "两,体力" + eventData[31] + ".", -1, -1, null, null, null);
                    break;
                case 1:
                    // dialogDone records that the midpoint check started a side event during this
                    // run, and it is cleared for the next run.
                    if (dialogDone)
                        showDialog("体力" + eventData[35] + ".", -1, -1, null, null, null);
                    else
                        showDialog("没有什么特别的事，体力" + eventData[35] + ".", -1, -1, null, null, null);
                    dialogDone = false;
                }
            }
            // Runs when actionIndex equals eventData[70] / 2, rounded down. The row index sceneId
            // - 3 requires sceneId to be at least 3.
            if ((actionIndex == eventData[70] / 2) && (menuIndex == 0)) {
                setDialogLines(new String[] { dialogLines[sceneId - 3][randomInt(0, dialogLines[sceneId - 3].length)] }, new int[] { 4, -1 });
            }
            // A passing check starts a side event: the lost-item quest if a second check passes
            // and no quest is active (choiceIndex -1), otherwise the vendor scene through
            // eventStep 100.
            if ((actionIndex == eventData[70] / 2) && (menuIndex == 1) && (handleAction(1, eventData[37], 0) == 1)) {
                if ((handleAction(1, 50, 0) == 1) && (choiceIndex == -1)) {
                    choiceIndex = 100;
                } else {
                    eventStep = 100;
                }
                dialogDone = true;
            }
            return;
        }
        // Rows are 16 pixels apart, so the highlight offset menuIndex * 16 lines up with item
        // menuIndex.
        if (menuIndex != -1) {
            String[] sItms = { "学文", "闲逛", "没事" };
            fillRect(g, 90, 63, 35, 50, 4784384);
            drawRect(g, 90, 63, 35, 50, 12549647);
            for (int k = 0; k < sItms.length; k++)
                drawString(g, sItms[k], 92, 65 + k * 16, 16703232);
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
        return;
    }

    /**
     * The states are chained with else-if, so each call handles at most one of them, and the
     * dialogStage event takes priority over quests, the animation and the menu.
     */
    public void drawTeaHouse(Graphics g) {
        loadTeaImages(true);
        drawRegionSprite(g, 1, 1, 0);
        drawRegionSprite(g, 0, 0, 0);
        drawDate(g);
        if (!busy || pendingEvent != -1 || paused) {
            return;
        }

        // dialogStage runs 100, then 90, then 80 or -1, then 70: queue the talk, branch on
        // scores[0], then hand over to scene 6.
        if (dialogStage == 100) {
            dialogStage = 90;
            dialogLines2 = new String[]{"茶楼老板：听说貂婵小姐要在庙会上表演胸口碎大石啊。", "客人甲：是啊，听说是为了他叔父武馆的生意。", "茶楼老板：真期待啊。。。", playerName+"：啊！这...这...如何是好，一个女儿家怎么可以做这样的事情。而且是那个部位..."};
            dialogSpeakers = new int[]{5,8,5,4,-1};
            setDialogLines(dialogLines2,dialogSpeakers);
            dialogLines2 = null;
            dialogSpeakers = null;
            System.gc();
        } else if (dialogStage == 90) {
            // The test is strict: with that entry at 10, a score of 10 ends the event at -1 while
            // 11 continues to 80.
            if (scores[0] > eventTable[0][8]) {
                dialogStage = 80;
                dialogLines2 = new String[]{playerName+"：不行，我与貂婵小姐相识一场，哪怕被认为是色狼，我也要去劝劝她..."};
                dialogSpeakers = new int[] {4, -1};
                setDialogLines(dialogLines2, dialogSpeakers);
            } else {
                dialogStage = -1;
                dialogLines2 = new String[]{playerName+"：不行，我得去说说。不过，我与貂婵小姐并不相熟如此冒然前去，定会被说成色狼。唉，还是不要多管闲事了吧。"};
                dialogSpeakers = new int[] {4, -1};
                setDialogLines(dialogLines2, dialogSpeakers);
            }
            dialogLines2 = null;
            dialogSpeakers = null;
            System.gc();
        } else if (dialogStage == 80) {
            dialogStage = 70;
            choiceIndex2 = 0;
            // Clearing busy makes later calls stop at the guard until something sets it again.
            busy = false;
            setScene(sceneId, 6);
        } else if (choiceIndex == 200) {
            if (choice == -1) {
                showDialog("是否接受任务？", 0, 2, "接受", "不接受", null);
            } else if (choice == 0) {
                choiceIndex = 5;
                choice = -1;
            } else if (choice == 1) {
                choiceIndex = -1;
                itemIndex = -1;
                choice = -1;
            }
        } else if (choiceIndex == 100) {
            itemIndex = randomInt(0, treasureNames.length - 1);
            setDialogLines(new String[]{"茶楼老板：我的" + treasureNames[itemIndex] + "丢了，"+playerName+"可以帮忙寻找吗?"}, new int[]{5,-1});
            choiceIndex = 200;
        } else if (actionDone) {
            try {
                if (birdImage == null) {
                    birdImage = Image.createImage("/img/bird.png");
                }
            } catch (Exception e) {
            }

            int frame = actionIndex % 10;
            fillRect(g, 2, 38, 124, 65, 16769981);
            drawRect(g, 2, 38, 124, 65, 4849921);
            if (frame >= 0 && frame <= 2) {
                drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 0, 0, 21, 20, 0);
            } else if (frame >= 3 && frame <= 5) {
                drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 22, 0, 22, 20, 0);
            } else {
                drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 45, 0, 21, 20, 0);
            }

            actionIndex = actionIndex + 1;
            if (actionIndex > eventData[70]) {
                actionIndex = 0;
                actionDone = false;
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

            // Unlike drawScene, no side event is rolled at the midpoint.
            if (actionIndex == eventData[70] / 2 && menuIndex == 0) {
                setDialogLines(new String[]{dialogLines[sceneId - 3][randomInt(0, dialogLines[sceneId - 3].length)]}, new int[]{4, -1});
            }

        } else if (menuIndex != -1) {
            String[] sItms = new String[]{"打工", "打听", "没事"};
            fillRect(g, 90, 63, 35, 50, 4784384);
            drawRect(g, 90, 63, 35, 50, 12549647);

            for (int k = 0; k < sItms.length; k++) {
                drawString(g, sItms[k], 92, 65 + k * 16, 16703232);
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
     * drawScene calls this with true on every frame, and the null check limits that to one load.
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
     * Same load-once and release rules as loadArticleImages, kept in buttonImages and called by
     * drawTeaHouse on every frame.
     */
    void loadTeaImages(boolean load) {
        if (load) {
            try {
                if (buttonImages == null) {
                    buttonImages = new Image[2];
                    buttonImages[0] = Image.createImage("/img/tframe.png");
                    buttonImages[1] = Image.createImage("/img/tea.png");
                }
            } catch (Exception e) {
                System.out.println("create tea img fail");
            }
        } else {
            for (int i = 0; i < buttonImages.length; i++) {
                buttonImages[i] = null;
            }
            buttonImages = null;
            System.gc();
        }
    }

    /**
     * Single-image form that loads street.png into markerImages, with the same load-once and
     * release rules.
     */
    void loadStreetImages(boolean load) {
        if (load) {
            try {
                if (markerImages == null) {
                    markerImages = new Image[1];
                    markerImages[0] = Image.createImage("/img/street.png");
                }
            } catch (Exception e) {
                System.out.println("create street img fail");
            }
        } else {
            for (int i = 0; i < markerImages.length; i++) {
                markerImages[i] = null;
            }
            markerImages = null;
            System.gc();
        }
    }
}
