/*
 * Draws every screen of a dating-sim game on an MIDP Canvas. paint picks a per-scene drawer from
 * sceneId, then draws the pause menu on top, followed by either the modal dialog or the next
 * queued dialog line. Each scene loads its pair of images on first draw and frees them through the
 * same load method called with false, then runs System.gc. Most state lives in int fields where -1
 * means inactive; resetState puts them back to that, and initBuffers seeds stats, inventory and
 * scores for a new game. Frame counters such as actionIndex advance inside the draw methods, so
 * painting also drives timed events.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    /**
     * False while a scene transition is still running; paint stores the result of
     * drawMosaicTransition back here each frame, and drawStatus only starts home-screen events
     * once this is true.
     */
    boolean busy;
    /**
     * While true, the home screen replays the rest animation every frame until actionIndex passes
     * eventData[70].
     */
    boolean actionDone;
    /**
     * When true, paint shows drawDialog instead of advancing pendingEvent, drawMap skips its
     * labels and highlight, and drawStatus starts no events.
     */
    boolean paused;
    boolean eventFlag;
    boolean choiceFlag;
    boolean resultFlag;
    String statusText;
    int screenWidth;
    int screenHeight;
    /**
     * Only read modulo 5 here, to blink the home menu cursor: it is drawn on the first three
     * frames of every five.
     */
    int animFrame;
    /**
     * Per-frame counter shared by the logo timer and the rest animation; each of them resets it to
     * 0 when it finishes.
     */
    int actionIndex;
    int cursorX;
    int cursorY;
    int gameMonth;
    int affection;
    int gameTime;
    int menuIndex2;
    int mapIndex;
    /**
     * -1 hides the home popup; 0 to 2 picks one of its three rows, and row 0 also enables the
     * mid-rest event check.
     */
    int menuIndex;
    /**
     * -1 hides the pause menu; 0 to 4 selects the row drawn in red.
     */
    int pauseMenuIndex;
    /**
     * -1 shows the home screen; 0 is the attribute page, 1 the affection page and 2 the item list.
     */
    int statusPage;
    int subMenuIndex;
    int confirmIndex;
    int optionIndex;
    int dialogSelection;
    /**
     * Scroll offset for drawCredits, counted in lines: each step moves all text up by one font
     * height.
     */
    int charsShown;
    /**
     * -1 means no dialog line is queued; otherwise paint draws the line and replaces this value
     * with what drawDialogLine returns.
     */
    int pendingEvent;
    int dialogKind;
    int dialogStage;
    int teaEvent;
    int dateEvent;
    int dreamEvent;
    int danceEvent;
    int flowerEvent;
    int choiceC;
    int mapEvent;
    int endingStage;
    int pendingChoice;
    int lastMenu;
    int fairStage;
    int giftStage;
    int visitStage;
    int trainStage;
    int workStage;
    int shopStage;
    /**
     * Drives a two-step home event: 20 queues the scripted dialog and moves to 10, then 10 grants
     * the affection reward and moves to 0.
     */
    int choiceIndex;
    int rewardStage;
    int bonusStage;
    /**
     * Same pattern for the second character: 50 arms the event during rest, 40 queues the dialog,
     * 30 grants the reward, and 0 ends it.
     */
    int flagD;
    int storyStage;
    String[] dialogLines2;
    int[] dialogSpeakers;
    /**
     * MIDP constants for the system face, bold style and medium size; set at the start of every
     * paint, and its metrics size the credits spacing and the item box.
     */
    private static final Font boldFont = Font.getFont(0, 1, 0); // 加粗字体
    Image[] bannerImages;
    Image[] characterImages;
    Image[] homeImages;
    Image birdImage;
    Image bgImage2;
    Image buttonImage;
    Image fontImage;
    /**
     * Rows of six ints. drawMap reads row mapIndex + 1, using columns 0 and 1 as x and y and
     * columns 4 and 5 as width and height of the highlight rectangle.
     */
    private static final int[][] characterLayout = {
            { 0, 0, 0, 0, 128, 128 },
            { 88, 100, 0, 47, 29, 13 },
            { 59, 82, 0, 36, 29, 12 },
            { 29, 69, 0, 24, 29, 12 },
            { 21, 47, 0, 12, 29, 12 },
            { 73, 13, 0, 0, 39, 12 },
    };
    private static final int[][] bubbleLayout = { { 0, 0, 0, 0, 128, 26 }, { 0, 26, 0, 0, 128, 102 } };
    private static final int[][] effectLayout = { { 0, 0, 0, 0, 176, 34 }, { 0, 26, 0, 0, 128, 102 } };
    private static final int PHASE_FIGHT = 3;
    /**
     * Starting values copied into stats by initBuffers, so a new game begins with 10 in the first
     * three stats and 100 in the last two.
     */
    private static final int[] CHAR_DELAYS = { 10, 10, 10, 100, 100 };
    /**
     * Stored in a different order from the one shown: the attribute page lists indices 0, 2, 1, 4
     * and 3, so index 3 is money and index 4 is stamina.
     */
    int[] stats;
    /**
     * Static, so it outlives any single canvas; scripted dialog lines are built by prefixing it.
     */
    static String playerName = ""; //主角名
    int sceneId; //场景编号
    int homeY;
    private static final int[] dialogDelays = { 50, 100, 180, 450, 400, 260, 200, 160, 220, 100, 160, 100, 300, 400, 500, 360,
                    260, 400, 0 };
    int eventStep;
    /**
     * Fifteen inventory slots, where -1 marks an empty slot; other values index treasureNames on
     * the item page.
     */
    int[] itemIds;
    /**
     * Number of slots the item page iterates and the count the scroll arrows compare against.
     */
    int itemCount;
    private static final int CHARACTER_3 = 3;
    private static final int CHARACTER_6 = 6;
    /**
     * Order matches the scores array, which the affection page pairs with these names by index.
     */
    private static final String[] characterNames = new String[] { "貂蝉", "蔡文姬", "大乔", "小乔" };
    /**
     * drawStatus reads row 3, columns 8 to 11, to arm flagD: month 10 with affection at least 25,
     * or month 12 with affection at most 19, or month 11.
     */
    private static final int[][] eventTable = {
            { 0, 0, 2, 30, 2, 3, 25, 25, 10 }, { 1, 5, 4, 60, 4, 6, 25, 25, 80 }, { 2, 3, 5, 30, 6, 8, 26, 25, 50 },
            { 3, 1, 4, 100, 8, 10, 26, 25, 10, 12, 25, 19, 800 }, };
    /**
     * One affection value per character; every full 40 points fills one of eight hearts, so 320 or
     * more shows all eight.
     */
    int scores[];
    Image cursorIcon;
    Image backImage;
    String[] textLines;

    /**
     * Sets busy true and every menu, stage and event marker to -1 or false, so no transition,
     * popup or event is pending; stats, inventory and sceneId are left alone.
     */
    public void resetState() {
        busy = true;
        actionIndex = 0;
        cursorX = 0;
        menuIndex2 = 0;
        menuIndex = -1;
        pauseMenuIndex = -1;
        subMenuIndex = -1;
        confirmIndex = -1;
        optionIndex = -1;
        dialogSelection = -1;
        pendingEvent = -1;
        statusPage = -1;
        actionDone = false;
        dialogKind = -1;
        dialogStage = -1;
        eventStep = -1;
        teaEvent = -1;
        dateEvent = -1;
        dreamEvent = -1;
        danceEvent = -1;
        flowerEvent = -1;
        choiceC = -1;
        eventFlag = false;
        choiceFlag = false;
        mapEvent = -1;
        endingStage = -1;
        pendingChoice = -1;
        resultFlag = false;
        lastMenu = -1;
        fairStage = -1;
        giftStage = -1;
        choiceIndex = -1;
        rewardStage = -1;
        bonusStage = -1;
        flagD = -1;
        visitStage = -1;
        trainStage = -1;
        workStage = -1;
        shopStage = -1;
        storyStage = -1;
    }

    /**
     * New-game values: month 1, affection 1 and no game time, with stats, inventory and scores all
     * rebuilt as fresh arrays.
     */
    void initBuffers() {
        gameTime = 0;
        cursorY = 1;
        gameMonth = 1;
        affection = 1;
        stats = null;
        // Copied element by element so that later stat changes do not write into the shared
        // CHAR_DELAYS constant.
        stats = new int[CHAR_DELAYS.length];
        for (int i = 0; i < CHAR_DELAYS.length; i++) {
            stats[i] = CHAR_DELAYS[i];
        }
        itemIds = null;
        itemIds = new int[15];
        for (int i = 0; i < 15; i++) {
            itemIds[i] = -1;
        }
        itemCount = 0;
        scores = null;
        scores = new int[4];
        System.gc();
    }

    /**
     * The first argument goes into homeY; drawLogo passes the current sceneId there, so homeY
     * keeps the scene being left.
     */
    public void setScene(int homeY, int sceneId) {
        this.homeY = homeY;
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
            // over it until busy becomes true.
            switch (sceneId) {
            case 0:
                drawLogo(graphics); //LOGO绘制
                break;
            case 1:
                drawTitle(graphics); //主标题
                break;
            case 2:
                drawCredits(graphics);//故事
                break;
            case 3:
                drawStatus(graphics); // 主页面
                if (!busy) {
                    busy = drawMosaicTransition(graphics, screenWidth, screenHeight, 10, 2);
                }
                break;
            case 4:
                drawTeaHouse(graphics);
                if (!busy) {
                    busy = drawMosaicTransition(graphics, screenWidth, screenHeight, 10, 2);
                }
                break;
            case 5:
                drawScene(graphics);
                if (!busy) {
                    busy = drawMosaicTransition(graphics, screenWidth, screenHeight, 10, 2);
                }
                break;
            case 6:
                paintScene3(graphics);
                if (!busy) {
                    busy = drawMosaicTransition(graphics, screenWidth, screenHeight, 10, 2);
                }
                break;
            case 7:
                paintScene(graphics);
                if (!busy) {
                    busy = drawMosaicTransition(graphics, screenWidth, screenHeight, 10, 2);
                }
                break;
            case 8:
                paintScene2(graphics);
                if (!busy) {
                    busy = drawMosaicTransition(graphics, screenWidth, screenHeight, 10, 2);
                }
                break;
            case 9:
                drawMap(graphics); // 地图
                if (!busy) {
                    busy = drawMosaicTransition(graphics, screenWidth, screenHeight, 10, 2);
                }
                break;
            case 10:
                paintEnding(graphics);
                if (!busy) {
                    busy = drawMosaicTransition(graphics, screenWidth, screenHeight, 10, 2);
                }
                break;
            }
            // Drawn after the scene so it sits on top; the credits scene never shows it.
            if (pauseMenuIndex != -1 && sceneId != 2) { //设置菜单
                String menu[] = new String[] { "保存游戏", "装载游戏", "游戏帮助", "返回游戏", "退出游戏" };
                // The panel holds five rows spaced 18 px apart starting at y 28, so the last row
                // sits at y 100, inside the 92 px box.
                fillRect(graphics, 2, 26, 124, 92, 0xFFE3BD);
                drawRect(graphics, 2, 26, 124, 92, 0x4A0101);
                for (int i = 0; i < menu.length; i++) {
                    drawString(graphics, menu[i], 34, 28 + i * 18, 0);
                }
                // Draws the selected entry again in red over its black copy.
                drawString(graphics, menu[pauseMenuIndex], 34, 28 + pauseMenuIndex * 18, 0xFE0000);
            }
            // A modal dialog takes precedence, and a queued line only advances while no modal
            // dialog is open.
            if (paused) {
                drawDialog(graphics);
            } else if (pendingEvent != -1) {
                // Storing the return value lets the sequence end itself by returning -1.
                pendingEvent = drawDialogLine(graphics);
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
        actionIndex++;
        try {
            // Loaded once; a failed load is ignored and leaves the field null.
            if (cursorIcon == null)
                cursorIcon = Image.createImage("/lg.png");
        } catch (Exception ex) {

        }
        fillRect(graphics, 0, 0, screenWidth, screenHeight, 0xFFFFFF);
        if (actionIndex <= 40) {
            drawSprite(graphics, cursorIcon, 23, 0, 0, 0, 85, 44, 0);
            drawSprite(graphics, cursorIcon, 23, 51, 48, 63, 37, 12, 0);
            drawSprite(graphics, cursorIcon, 70, 51, 48, 75, 37, 12, 0);
            drawSprite(graphics, cursorIcon, 4, 70, 0, 62, 48, 50, 0);
            drawSprite(graphics, cursorIcon, 80, 74, 56, 44, 27, 19, 0);
            drawSprite(graphics, cursorIcon, 66, 97, 0, 44, 56, 18, 0);
        } else {
            // Moves to the title scene, records the logo scene in homeY, and drops the logo image
            // references before collecting.
            setScene(sceneId, 1);
            actionIndex = 0;
            cursorIcon = null;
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
            for (int i = 0; i < bannerImages.length; i++) {
                bannerImages[i] = null;
            }
            bannerImages = null;
            System.gc();
            return;
        }
        try {
            if (bannerImages == null) {
                bannerImages = new Image[2];
                bannerImages[0] = Image.createImage("/img/title.png");
                bannerImages[1] = Image.createImage("/img/menu.png");
            }
        } catch (Exception ex) {
            System.out.println("create title img fail");
        }
    }

    public void drawTitle(Graphics graphics) {
        loadTitleImages(true);
        // The second call offsets menuIndex2 by one, so selection 0 draws entry 1 of the menu
        // image group.
        drawRegionSprite(graphics, 0, 0, 0);
        drawRegionSprite(graphics, 1, 1 + menuIndex2, 0);
    }

    /**
     * 游戏故事
     */
    public void drawCredits(Graphics graphics) {
        fillRect(graphics, 0, 0, screenWidth, screenHeight, 0);
        int fontHeight = boldFont.getHeight();
        for (int i = 0; i < introLines.length; i++) {
            drawString(graphics, introLines[i], 0, (i * fontHeight + charsShown * (-fontHeight)), 0x261AFF);
        }
    }

    /**
     * 所有地图图片加载
     */
    void loadMapImages(boolean load) {
        if (!load) {
            for (int i = 0; i < characterImages.length; i++) {
                characterImages[i] = null;
            }
            characterImages = null;
            System.gc();
            return;
        }
        try {
            if (characterImages == null) {
                characterImages = new Image[2];
                characterImages[0] = Image.createImage("/img/map.png");
                characterImages[1] = Image.createImage("/img/mfont0.png");
            }
        } catch (Exception ex) {
            System.out.println("create map img fail");
        }
    }

    public void drawMap(Graphics graphics) {
        loadMapImages(true);
        drawRegionSprite(graphics, 0, 0, 0);
        if (paused)
            return;
        drawRegionSprite(graphics, 1, 1, 0);
        drawRegionSprite(graphics, 1, 2, 0);
        drawRegionSprite(graphics, 1, 3, 0);
        drawRegionSprite(graphics, 1, 4, 0);
        drawRegionSprite(graphics, 1, 5, 0);

        // With mapIndex 0, row 1 gives a 29 by 13 rectangle at (88, 100).
        drawRect(graphics, characterLayout[mapIndex + 1][0], characterLayout[mapIndex + 1][1], characterLayout[mapIndex + 1][4],
                characterLayout[mapIndex + 1][5], 0x8c0000);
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
    public void drawStatus(Graphics graphics) {
        // A status page, when one is selected, replaces the whole home screen.
        if (statusPage == -1) {
            loadHomeImages(true);
            drawRegionSprite(graphics, 1, 1, 0);
            drawRegionSprite(graphics, 0, 0, 0);
            drawDate(graphics);
            // Events only start once the transition is finished, no line is queued and no modal
            // dialog is open; the first matching branch below wins each frame.
            if (busy && pendingEvent == -1 && !paused) {
                // The first pass queues the dialog and moves to 10; because pendingEvent then
                // blocks this block, the reward runs only after the dialog ends.
                if (choiceIndex == 20) {
                    choiceIndex = 10;
                    dialogLines2 = new String[] { playerName + "：哎，真倒霉，哎哟好痛！",
                            "貂婵：你没事吧？对不起哦。", playerName + "：哇！貂婵姑娘，你一直都在这照看我吗？",
                            "貂婵：恩，你好点了吗？真没练过就不要答应嘛，害人家担心。",
                            playerName + "：你的蛮力叔叔这么兴奋换谁上都一样嘛！", "貂婵：你在自言自语说些什么呀？",
                            playerName + "：没关系的！为小姐胸口碎大石算什么，就是上刀山下油锅也不皱眉头。",
                            "貂婵：(脸红)你说什么呀这么吓人。一醒过来就这么精神。好啦，我也要回去了，对不起哦！",
                            playerName + "：再见，姑娘路上小心。",
                            playerName + "：呼，人过留香，貂婵小姐真可爱。" };
                    // Holds one speaker code per line, plus a trailing -1 that ends the list.
                    dialogSpeakers = new int[] { 4, 0, 4, 0, 4, 0, 4, 0, 4, 4, -1 };
                    setDialogLines(dialogLines2, dialogSpeakers);
                    // The fields are cleared right after the hand-off, so later events cannot
                    // reuse these arrays.
                    dialogLines2 = null;
                    dialogSpeakers = null;
                    System.gc();
                } else if (choiceIndex == 10) {
                    choiceIndex = 0;
                    handleAction(3, 0, eventData[110]);
                    showDialog("貂蝉对你的好感大幅上升了！", -1, -1, null, null, null);
                } else if (flagD == 40) {
                    flagD = 30;
                    dialogLines2 = new String[] { playerName + "：呼，还是被窝里最舒服，哇！", "小乔：不要叫！",
                            playerName + "：你怎么来了？(脸红)你不要钻进来呀，男女授受不亲。呼，好软！", "小乔：再乱叫我就亲你喽。",
                            playerName + "：(脸红)……", playerName + "：你失手了吗？", "小乔：恩，虽然帮主呵护我如亲生女儿，但自从我开始寻访身世后就会让人坏我好事。",
                            playerName + "：一个女儿家做这个好危险的，我很担心你。", "小乔：我除了会偷，别的什么都不会呀……",
                            playerName + "：我养你！", "小乔：（脸红）呀！讨厌，不跟你说了，我走了。", playerName + "：真是舍不得！" };
                    // Holds twelve lines and thirteen codes, again ending with -1.
                    dialogSpeakers = new int[] { 4, 3, 4, 3, 4, 4, 3, 4, 3, 4, 3, 4, -1 };
                    setDialogLines(dialogLines2, dialogSpeakers);
                    dialogLines2 = null;
                    dialogSpeakers = null;
                    System.gc();
                } else if (flagD == 30) {
                    flagD = 0;
                    handleAction(3, 3, eventData[109]);
                    showDialog("小乔对你的好感大幅上升了！", -1, -1, null, null, null);
                } else if (actionDone) {
                    try {
                        if (birdImage == null) {
                            birdImage = Image.createImage("" + "/img/bird.png");
                        }
                    } catch (Exception ex) {

                    }
                    // Picks one of three bird frames: steps 0 to 2 use the sprite at x 0, steps 3
                    // to 5 the one at x 22, and 6 to 9 the one at x 45.
                    int step = actionIndex % 10;// 帧频率
                    fillRect(graphics, 2, 38, 124, 65, 0xFFE3BD);
                    drawRect(graphics, 2, 38, 124, 65, 0x4A0101);
                    if (step >= 0 && step <= 2) {
                        // The bird starts at x 108 and moves 2 px left per frame.
                        drawSprite(graphics, birdImage, 108 - actionIndex * 2, 64, 0, 0, 21, 20, 0);
                    } else if (step >= 3 && step <= 5) {
                        drawSprite(graphics, birdImage, 108 - actionIndex * 2, 64, 22, 0, 22, 20, 0);
                    } else {
                        drawSprite(graphics, birdImage, 108 - actionIndex * 2, 64, 45, 0, 21, 20, 0);
                    }
                    actionIndex++;
                    // At the end of the rest, state and the bird image are released before the two
                    // handleAction calls; a result of 1 or 2 from the second call skips the
                    // recovery message.
                    if (actionIndex > eventData[70]) {
                        actionIndex = 0;
                        actionDone = false;
                        birdImage = null;
                        System.gc();
                        handleAction(2, 4, 100);
                        int fv = handleAction(0, eventData[3], 0);
                        if (fv == 1 || fv == 2) {
                            return;
                        }
                        showDialog("体力已恢复！", -1, -1, null, null, null);
                    }
                    // Runs once, at the midpoint of the rest and only when popup row 0 was chosen:
                    // it either arms the flagD event or shows a random rest line.
                    if (actionIndex == eventData[70] / 2 && menuIndex == 0) {
                        if (((gameMonth == eventTable[3][8] && affection >= eventTable[3][10])
                                || (gameMonth == eventTable[3][9] && affection <= eventTable[3][11]) || gameMonth == 11)
                                && flagD == 50) {
                            flagD = 40;
                        } else {
                            // This block runs in scene 3, so sceneId - 3 selects row 0 of
                            // dialogLines.
                            setDialogLines(new String[] { dialogLines[sceneId - 3][randomInt(0, dialogLines[sceneId - 3].length)] },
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
                if (buttonImage == null) {
                    buttonImage = Image.createImage("/img/heart.png");
                }
            } catch (Exception ex) {

            }
            // The status pages share this background and border.
            fillRect(graphics, 0, 0, screenWidth, screenHeight, 0xE8B979);
            drawRect(graphics, 0, 0, screenWidth, screenHeight - 1, 0xBF7F0F);
            switch (statusPage) {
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
                    drawString(graphics, characterNames[i], 2, 0 + i * 26, 0);
                    for (int j = 0; j < 8; j++) {
                        drawSprite(graphics, buttonImage, 0 + j * 12, 18 + i * 26, 11, 0, 11, 10, 0);
                    }
                    // Integer division, so a score of 130 fills three hearts over the eight empty
                    // ones.
                    int v = scores[i] / 40;
                    for (int j = 0; j < v; j++) {
                        drawSprite(graphics, buttonImage, 0 + j * 12, 18 + i * 26, 0, 0, 11, 10, 0);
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
                int length = boldFont.stringWidth("太平要术");
                fillRect(graphics, 15, 20, length + 6, 94, 0x4D0000);
                drawRect(graphics, 15, 20, length + 5, 94, 0xBF7F0F);
                // The up arrow turns white once choiceC reaches 0; the down arrow stays black
                // while more than five items lie below the offset.
                drawString(graphics, "↑", 20 + length + 10, 50, choiceC <= 0 ? 0xffffff : 0);
                drawString(graphics, "↓", 20 + length + 10, 80, (itemCount > 5 && itemCount - choiceC > 5) ? 0 : 0xffffff);
                // Rows outside the box are clipped; each step of choiceC shifts the list up 18 px.
                graphics.setClip(16, 22, 100, 94);
                for (int i = 0; i < itemCount; i++) {
                    // Empty slots are skipped but keep their row position, leaving a gap.
                    if (itemIds[i] == -1)
                        continue;
                    drawString(graphics, treasureNames[itemIds[i]], 17, 22 + i * 18 - choiceC * 18, 0xFFC106);
                }
                break;
            }
        }
    }
}
