/*
 * Runs a menu-driven game on a MIDP Canvas, with keyPressed as the single entry point for key
 * input. Each press goes, in priority order, to the sound toggle, an open popup, a running dialog,
 * the system menu, and then the handler for the current sceneId. The handlers talk through shared
 * fields rather than return values: event flags (-1 when clear, 100 when set), menu cursors, image
 * references, and changeScene calls that move between numbered scenes. Before most scene changes
 * the code releases the current scene's images, zeroes fadeStep and clears inputReady, so keys are
 * ignored until inputReady is set again. Confirming a move on the map also runs date- and
 * score-based route checks from eventTable and sets at most one event flag.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    Beauty midlet;
    NicknameForm nicknameForm;
    /**
     * Flipped by the # key; turning it back on always restarts music track 1 through playMusic(1).
     */
    boolean soundOn = true;
    /**
     * The system menu and scene handlers run only while this is true. Most scene changes here
     * clear it first, so keys pressed during a transition are dropped.
     */
    boolean inputReady;
    /**
     * Set together with actionFrame = 0 when a scene action starts. While it is true, the system
     * menu and scene keys are ignored, but popups and dialogs still respond.
     */
    boolean actionRunning;
    /**
     * An open popup takes priority over all other key handling, and every key press is consumed
     * while it is shown.
     */
    boolean popupShown;
    boolean rumorHeard;
    String popupText;
    String popupChoice1;
    String popupChoice2;
    String popupChoice3;
    String dialogTitle;
    int frameCounter;
    /**
     * The value scrollPos goes back to when a dialog advances to its next line; closing a dialog
     * resets scrollPos to 0 instead.
     */
    int scrollStart;
    int actionFrame;
    int scrollPos;
    int year;
    int month;
    int day;
    /**
     * Title cursor, wrapping within 0..3; handleTitleKey maps 0 to a new game, 1 to loading, 2 to
     * help (scene 2) and 3 to exit.
     */
    int titleIndex;
    /**
     * Runs 0..4, picks destination scenes 3 to 7 in order, and is reset to 0 after every confirmed
     * move.
     */
    int mapIndex; // 地图选中的序号
    /**
     * Cursor of a scene's three-item menu (0..2). A value of -1 makes the scene handlers ignore
     * every key; it is set when leaving for the map.
     */
    int sceneMenuIndex;
    /**
     * -1 means the system menu is closed. Values 0..4 select save, load, help, resume and return
     * to title. While it is not -1, the # key is ignored and scene keys are blocked everywhere
     * except scene 2.
     */
    int systemMenuIndex;
    int fadeStep;
    /**
     * -1 means the home status page is closed; otherwise it is the tab, 0..2, and list scrolling
     * works only on tab 2.
     */
    int statusTab;
    /**
     * -1 marks a plain message popup. Otherwise this is the highlighted choice, kept below
     * popupOptionCount, and it is copied into popupResult when the player confirms.
     */
    int popupSelection;
    int popupOptionCount;
    int popupResult;
    int dialogPortrait;
    /**
     * Shared between two uses: dialog text progress, and the first visible line of the help page
     * in scene 2.
     */
    int textPos;
    /**
     * -1 when no dialog is open. States 1, 2 and 3 decide whether the next key continues the
     * current line, advances to the next line, or closes the dialog.
     */
    int dialogState;
    /**
     * Each event family uses -1 as clear and 100 as set. Closing a plain popup resets the matching
     * fields and returns to returnScene.
     */
    int rumorEvent;
    int rumorStep;
    int chanceEvent;
    int chanceStep;
    int storyEvent;
    int storyStep;
    int storyFrame;
    /**
     * First visible row of the status list on tab 2; it is also set to -1 when a chance event
     * popup closes.
     */
    int listOffset;
    int rumorFollowEvent;
    int storyChoice;
    int firstRouteEvent;
    int secondRouteEvent;
    int thirdRouteEvent;
    int fourthRouteEvent;
    /**
     * A value of 100 requests the ending scene (10) when the next plain popup closes. In scene 10,
     * a value in 0..15 selects an endingTexts entry and is then replaced with 90, so the text is
     * built only once.
     */
    int endingIndex;
    /**
     * Filled with the ending text in scene 10 and paired with the role list {7, -1}.
     */
    String[] eventLines;
    int[] eventRoles;
    Image popupImage;
    Image portraitImage;
    Image dialogBoxImage;
    Image menuItemImage;
    Image menuBackImage;
    Image statusPanelImage;
    Image statusTabImage;
    Image statusIconImage;
    Image statusListImage;
    private static final int SCENE_TITLE = 1;
    /**
     * stats[0] is tested against eventTable row 0. stats[4] and stats[3] are compared with negated
     * actionParams entries before a paid scene action may start.
     */
    int[] stats;
    /**
     * Selects the key handler in keyPressed. It is passed as the first argument of every
     * changeScene call.
     */
    int sceneId;
    /**
     * Target scene for closing finished event popups and for leaving the help page with key -21.
     */
    int returnScene;
    int meetingEvent;
    /**
     * Row count of the tab-2 status list; scrolling stops once five or fewer rows remain from
     * listOffset.
     */
    int listSize;
    private static final int SCENE_HOME = 3;
    private static final int SCENE_SIX = 6;
    // 分支结局的属性判断范围
    private static final int[][] eventTable = {
            {0, 0, 2, 30, 2, 3, 25, 25, 10},
            {1, 5, 4, 60, 4, 6, 25, 25, 80},
            {2, 3, 5, 30, 6, 8, 26, 25, 50},
            {3, 1, 4, 100, 8, 10, 26, 25, 10, 12, 25, 19, 800},
    };
    /**
     * scores[1], scores[2] and scores[3] gate the second to fourth route checks against eventTable
     * rows 1 to 3.
     */
    int[] scores;
    /**
     * Indexed only after a 0..15 bounds check in scene 10.
     */
    private static String[] endingTexts;
    /**
     * Set only when a new game is chosen with key -22 on the title menu; the -20/53 path opens the
     * same form without setting it.
     */
    boolean newGameStarted;
    /**
     * Lines of the active dialog, with dialogRoles giving the role number used to load each line's
     * portrait image and dialogLineIndex the current line.
     */
    String[] dialogLines;
    int[] dialogRoles;
    int dialogLineIndex;

    /**
     * Draws the date as four pieces, each number carrying the unit of the piece before it. For
     * example, year 1, month 3, day 5 gives "第1", "年3", "月5" and "日" at x 7, 33, 70 and 109, which
     * read together as 第1年3月5日.
     */
    void drawDate(Graphics g) {
        drawText(g, "第" + year, 7, 4, 0xCA9831);
        drawText(g, "年" + month, 33, 4, 0xCA9831);
        drawText(g, "月" + day, 70, 4, 0xCA9831);
        drawText(g, "日", 109, 4, 0xCA9831);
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
            if (popupSelection != -1) {
                // 带选项的提示框
                switch (key) {
                    // 53 is the 5 digit key (Canvas.KEY_NUM5). Confirming stores the choice in
                    // popupResult and clears every popup field, so the next key reaches the normal
                    // handlers.
                    case -22:
                    case -20:
                    case 53:
                        popupShown = false;
                        popupText = null;
                        popupImage = null;
                        popupResult = popupSelection;
                        popupSelection = -1;
                        popupOptionCount = -1;
                        popupChoice1 = null;
                        popupChoice2 = null;
                        popupChoice3 = null;
                        System.gc();
                        break;
                    case -5:
                    case 54:
                        // Keeps the selection within 0..popupOptionCount-1; for example, with 3
                        // options the cursor stops at 2. Down uses -5 or 54, up uses -2 or 50.
                        if (popupSelection < popupOptionCount - 1) {
                            popupSelection++;
                        }
                        break;
                    case -2:
                    case 50:
                        if (popupSelection > 0) {
                            popupSelection--;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // For a plain popup, any key closes it and finishes whatever events are pending.
                // Each block clears its own state and calls changeScene, so if several events are
                // set, changeScene runs once per event.
                if (meetingEvent != -1) {
                    meetingEvent = -1;
                    popupResult = -1;
                    fadeStep = 0;
                    inputReady = false;
                    changeScene(sceneId, returnScene);
                }
                if (chanceEvent != -1) {
                    chanceEvent = -1;
                    chanceStep = -1;
                    listOffset = -1;
                    fadeStep = 0;
                    inputReady = false;
                    changeScene(sceneId, returnScene);
                }
                if (rumorFollowEvent != -1) {
                    rumorFollowEvent = -1;
                    rumorEvent = -1;
                    rumorStep = -1;
                    fadeStep = 0;
                    inputReady = false;
                    changeScene(sceneId, returnScene);
                }
                if (storyEvent != -1) {
                    // Story events 41 and 31 return to scene 3, the value of SCENE_HOME. Events 40
                    // and 30 trigger no scene change, and every other story event goes back to
                    // returnScene. All of them then clear the four story fields.
                    if (storyEvent == 41) {
                        fadeStep = 0;
                        inputReady = false;
                        changeScene(sceneId, 3);
                    } else if (storyEvent == 31) {
                        fadeStep = 0;
                        inputReady = false;
                        changeScene(sceneId, 3);
                    } else if (storyEvent != 40 && storyEvent != 30) {
                        fadeStep = 0;
                        inputReady = false;
                        changeScene(sceneId, returnScene);
                    }
                    storyEvent = -1;
                    storyStep = -1;
                    storyFrame = -1;
                    storyChoice = -1;
                }
                // 触发结局，释放当前场景图片后进入结局页
                if (endingIndex == 100) {
                    // The ending request is checked after the event blocks, so its changeScene to
                    // scene 10 is the last scene change made by this key press.
                    switch (sceneId) {
                        case 3:
                            loadHomeImages(false);
                            break;
                        case 4:
                            loadScene4Images(false);
                            break;
                        case 6:
                            loadScene6Images(false);
                            break;
                        case 7:
                            loadScene7Images(false);
                            break;
                        case 8:
                            loadScene8Images(false);
                            break;
                        case 9:
                            loadMapImages(false);
                            break;
                        default:
                            break;
                    }
                    fadeStep = 0;
                    inputReady = false;
                    changeScene(sceneId, 10);
                }
                // Popup fields are cleared only after the checks above, which therefore all ran
                // while the popup still counted as open.
                popupShown = false;
                popupText = null;
                popupImage = null;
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
                    // Keeps the text from index textPos-1 onward. For example, "ABCDEFG" with
                    // textPos 4 becomes "DEFG", and startDialog then begins again from that
                    // shortened line.
                    dialogLines[dialogLineIndex] = dialogLines[dialogLineIndex].substring(textPos - 1, dialogLines[dialogLineIndex].length());
                    startDialog(dialogLines, dialogRoles);
                    break;
                case 2:
                    // Advances while another role entry follows the current index; once
                    // dialogLineIndex reaches dialogRoles.length - 1, the same key closes the
                    // dialog instead.
                    if (dialogLineIndex < dialogRoles.length - 1) {
                        dialogLineIndex++;
                        textPos = 0;
                        scrollPos = scrollStart;
                        portraitImage = null;
                        // Each new line loads the portrait /img/role<n>.png from its role number,
                        // with n taken from dialogRoles.
                        try {
                            portraitImage = Image.createImage("/img/role" + dialogRoles[dialogLineIndex] + ".png");
                        } catch (Exception e) {
                            // 没有头像时不显示
                        }
                        break;
                    }
                    // After the last line, every dialog field and image is released, each line
                    // string is nulled before the array itself, and a collection is requested.
                    textPos = 0;
                    scrollPos = 0;
                    dialogBoxImage = null;
                    dialogPortrait = -1;
                    dialogState = -1;
                    dialogTitle = null;
                    dialogRoles = null;
                    dialogLineIndex = 0;
                    for (int i = 0; i < dialogLines.length; i++) {
                        dialogLines[i] = null;
                    }
                    dialogLines = null;
                    portraitImage = null;
                    System.gc();
                    break;
                case 3:
                    // Closes the dialog immediately, with the same cleanup as the end of state 2.
                    textPos = 0;
                    scrollPos = 0;
                    dialogBoxImage = null;
                    dialogPortrait = -1;
                    dialogState = -1;
                    dialogTitle = null;
                    dialogRoles = null;
                    dialogLineIndex = 0;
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
        if (inputReady && !actionRunning) {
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
                                    showPopup("保存成功！", -1, -1, null, null, null);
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
                                            loadScene4Images(false);
                                            break;
                                        case 6:
                                            loadScene6Images(false);
                                            break;
                                        case 7:
                                            loadScene7Images(false);
                                            break;
                                        case 8:
                                            loadScene8Images(false);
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
                                        showPopup("没有存档记录！", -1, -1, null, null, null);
                                        break;
                                    }
                                    if (loadResult == 0) {
                                        playMusic(1);
                                        systemMenuIndex = -1;
                                        popupImage = null;
                                        menuBackImage = null;
                                        menuItemImage = null;
                                        System.gc();
                                    }
                                    break;
                                }
                            case 2:
                                // Opens help (scene 2) without changing systemMenuIndex.
                                changeScene(sceneId, 2);
                                break;
                            case 3:
                                // Resume closes the menu, drops its images and restarts music
                                // track 1.
                                systemMenuIndex = -1;
                                popupImage = null;
                                menuBackImage = null;
                                menuItemImage = null;
                                playMusic(1);
                                System.gc();
                                break;
                            case 4:
                                // Return to title releases the current scene's images, then calls
                                // resetGame, stops the music and changes to scene 1.
                                switch (sceneId) {
                                    case 3:
                                        loadHomeImages(false);
                                        break;
                                    case 4:
                                        loadScene4Images(false);
                                        break;
                                    case 6:
                                        loadScene6Images(false);
                                        break;
                                    case 7:
                                        loadScene7Images(false);
                                        break;
                                    case 8:
                                        loadScene8Images(false);
                                        break;
                                    case 9:
                                        loadMapImages(false);
                                        break;
                                    default:
                                        break;
                                }
                                resetGame();
                                stopMusic();
                                popupImage = null;
                                menuBackImage = null;
                                menuItemImage = null;
                                System.gc();
                                changeScene(sceneId, 1);
                                break;
                            default:
                                break;
                        }
                        break;
                    case -21:
                        // Key -21 closes the menu exactly like the resume item.
                        systemMenuIndex = -1;
                        popupImage = null;
                        menuBackImage = null;
                        menuItemImage = null;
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
                            textPos = 0;
                            changeScene(sceneId, returnScene);
                            return;
                        case -6:
                        case 56:
                            // textPos here is the first help line shown. For example, 20 help
                            // lines allow offsets 0..14, and with 6 or fewer lines the offset
                            // never moves.
                            if (textPos < this.helpLines.length - 6) {
                                textPos++;
                            }
                            return;
                        case -1:
                        case 50:
                            if (textPos > 0) {
                                textPos--;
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
                    handleScene8Key(key);
                    break;
                case 9:
                    handleMapKey(key);
                    break;
                case 10:
                    // 显示结局文字
                    if (endingIndex >= 0 && endingIndex <= 15) {
                        // Any key with endingIndex in 0..15 builds the ending text and disables
                        // input. Setting endingIndex to 90 afterwards keeps later keys out of this
                        // range.
                        fadeStep = 0;
                        inputReady = false;
                        eventLines = new String[]{"史官：" + endingTexts[endingIndex]};
                        eventRoles = new int[]{7, -1};
                        endingIndex = 90;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the four-item title menu. Key -22 and keys -20/53 run the same actions, except that
     * only -22 sets newGameStarted when starting a new game.
     */
    public void handleTitleKey(int key) {
        switch (key) {
            case -22:
                switch (titleIndex) {
                    case 0:
                        // A new game leaves the canvas: title images are released and a new
                        // NicknameForm becomes the current display.
                        newGameStarted = true;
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
                                showPopup("没有存档记录！", -1, -1, null, null, null);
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
                        changeScene(sceneId, 2);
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
                                showPopup("没有存档记录！", -1, -1, null, null, null);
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
                        changeScene(sceneId, 2);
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
                        changeScene(sceneId, 3);
                        break;
                    case 1:
                        changeScene(sceneId, 4);
                        break;
                    case 2:
                        changeScene(sceneId, 5);
                        break;
                    case 3:
                        changeScene(sceneId, 6);
                        break;
                    case 4:
                        changeScene(sceneId, 7);
                        break;
                    default:
                        break;
                }
                // The cursors, map images and input flag are reset after the scene change and
                // before any event check, so an early return below still leaves input disabled.
                mapIndex = 0;
                sceneMenuIndex = 0;
                loadMapImages(false);
                fadeStep = 0;
                inputReady = false;
                // If checkCondition(0, actionParams[0], 0) returns 1 or 2, every event check for
                // this move is skipped.
                int result = checkCondition(0, actionParams[0], 0);
                if (result == 1 || result == 2) return;
                // 检查各分支事件
                if (stats[0] > eventTable[0][3]
                        && (month == eventTable[0][4] && day >= eventTable[0][6] || month == eventTable[0][5] && day <= eventTable[0][7])
                        && sceneId == 4 && firstRouteEvent == -1) {
                    // First route: stats[0] above eventTable[0][3] (30), the date between month 2
                    // day 25 and month 3 day 25, sceneId 4, and the route not yet started. For
                    // example, month 3 day 26 fails. This route sets its flag without a further
                    // scene change.
                    firstRouteEvent = 100;
                    return;
                }
                if (scores[1] > eventTable[1][3]
                        && (month == eventTable[1][4] && day >= eventTable[1][6] || month == eventTable[1][5] && day <= eventTable[1][7] || month == 5)
                        && secondRouteEvent == -1) {
                    // Second route: scores[1] above 60, with month 4 from day 25, any day of month
                    // 5, or month 6 up to day 25, which covers the whole span between the two
                    // table months. It also changes to scene 8.
                    secondRouteEvent = 100;
                    changeScene(sceneId, 8);
                    return;
                }
                if (scores[2] > eventTable[2][3]
                        && (month == eventTable[2][4] && day >= eventTable[2][6] || month == eventTable[2][5] && day <= eventTable[2][7] || month == 7)
                        && sceneId == 7 && thirdRouteEvent == -1) {
                    // Third route: scores[2] above 30 from month 6 day 26 through month 8 day 25
                    // (all of month 7 included), and only when sceneId is 7.
                    thirdRouteEvent = 100;
                    return;
                }
                if (scores[3] > eventTable[3][3]
                        && (month == eventTable[3][4] && day >= eventTable[3][6] || month == eventTable[3][5] && day <= eventTable[3][7] || month == 9)
                        && fourthRouteEvent == -1) {
                    // Fourth route: scores[3] above 100 from month 8 day 26 through month 10 day
                    // 25, then a change to scene 8. Row 3 holds extra columns that these checks
                    // never read.
                    fourthRouteEvent = 100;
                    changeScene(sceneId, 8);
                    return;
                }
                // A rumor event starts only when none is set and sceneId is 7, 5 or 4; it sets the
                // flag and leaves the scene as it is.
                if (checkCondition(1, actionParams[43], 0) == 1 && rumorEvent == -1 && (sceneId == 7 || sceneId == 5 || sceneId == 4)) {
                    rumorEvent = 100;
                    return;
                }
                // The follow-up needs a rumor event already set and checkCondition(1,
                // actionParams[117], 0) returning 1; it moves to scene 8 and marks
                // rumorFollowEvent.
                if (checkCondition(1, actionParams[117], 0) == 1 && rumorEvent != -1) {
                    changeScene(sceneId, 8);
                    rumorFollowEvent = 100;
                    return;
                }
                // If checkCondition(1, actionParams[60], 0) returns 1, exactly one of three events
                // goes to scene 8: chance when checkCondition(1, 50, 0) returns 1, then meeting
                // when meetingEvent is clear and a second such call returns 1, and otherwise a
                // story event.
                if (checkCondition(1, actionParams[60], 0) == 1) {
                    if (checkCondition(1, 50, 0) == 1) {
                        chanceEvent = 100;
                        changeScene(sceneId, 8);
                        break;
                    }
                    if (meetingEvent == -1 && checkCondition(1, 50, 0) == 1) {
                        changeScene(sceneId, 8);
                        meetingEvent = 100;
                        break;
                    }
                    changeScene(sceneId, 8);
                    storyEvent = 100;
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
     * does. With sceneMenuIndex at -1, nothing happens.
     */
    public void handleHomeKey(int key) {
        if (sceneMenuIndex != -1) {
            // 状态页
            if (statusTab != -1) {
                switch (key) {
                    case -21:
                        // Key -21 closes the status page, resets listOffset to -1 and drops its
                        // four images.
                        statusTab = -1;
                        listOffset = -1;
                        statusPanelImage = null;
                        statusIconImage = null;
                        statusTabImage = null;
                        statusListImage = null;
                        System.gc();
                        break;
                    case -6:
                    case 56:
                        if (statusTab != 2) return;
                        // Scrolls the tab-2 list down while more than five rows remain from
                        // listOffset. For example, listSize 8 lets listOffset reach 3, where 8 - 3
                        // = 5 stops it; a list of five rows or fewer never scrolls.
                        if (listSize > 5 && listSize - listOffset > 5) {
                            if (listOffset < listSize - 1) {
                                listOffset++;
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
                        if (listOffset > 0) {
                            listOffset--;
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
                    switch (sceneMenuIndex) {
                        case 0:
                            // Item 0 starts the home action at no cost; actionRunning then blocks
                            // menu and scene keys until it is cleared.
                            actionRunning = true;
                            actionFrame = 0;
                            break;
                        case 1:
                            // Opens the status page at tab 0 with the list at the top.
                            statusTab = 0;
                            listOffset = 0;
                            break;
                        case 2:
                            // Leaving for the map (scene 9) sets sceneMenuIndex to -1, which
                            // disables this handler, and releases the home images first.
                            sceneMenuIndex = -1;
                            loadHomeImages(false);
                            fadeStep = 0;
                            inputReady = false;
                            changeScene(sceneId, 9);
                            break;
                        default:
                            break;
                    }
                    break;
                case -6:
                case 56:
                    if (sceneMenuIndex < 2) sceneMenuIndex++;
                    break;
                case -1:
                case 50:
                    if (sceneMenuIndex > 0) sceneMenuIndex--;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the same three-item menu as home, but both actions are paid: the costs in actionParams
     * are compared negated, so a stat must be at least the cost's absolute value.
     */
    public void handleScene6Key(int key) {
        if (sceneMenuIndex != -1) {
            switch (key) {
                case -22:
                    systemMenuIndex = 0;
                    stopMusic();
                    break;
                case -20:
                case 53:
                    switch (sceneMenuIndex) {
                        case 0:
                            // Item 0 needs stats[4] >= -actionParams[5] and stats[3] >=
                            // -actionParams[6]. For example, if actionParams[5] is -10, stats[4]
                            // must be at least 10; otherwise the stamina-or-silver popup appears
                            // and no action starts.
                            if (stats[4] >= -actionParams[5] && stats[3] >= -actionParams[6]) {
                                actionRunning = true;
                                actionFrame = 0;
                                break;
                            }
                            showPopup("体力或银子不够！", -1, -1, null, null, null);
                            break;
                        case 1:
                            // Item 1 checks only stats[4] against -actionParams[9].
                            if (stats[4] >= -actionParams[9]) {
                                actionRunning = true;
                                actionFrame = 0;
                                break;
                            }
                            showPopup("体力不够！", -1, -1, null, null, null);
                            break;
                        case 2:
                            sceneMenuIndex = -1;
                            loadScene6Images(false);
                            fadeStep = 0;
                            inputReady = false;
                            changeScene(sceneId, 9);
                            break;
                        default:
                            break;
                    }
                    break;
                case -6:
                case 56:
                    if (sceneMenuIndex < 2) sceneMenuIndex++;
                    break;
                case -1:
                case 50:
                    if (sceneMenuIndex > 0) sceneMenuIndex--;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same menu shape as scene 6, but with cost entries actionParams[17] and [18] for item 0 and
     * [21] for item 1.
     */
    public void handleScene7Key(int key) {
        if (sceneMenuIndex != -1) {
            switch (key) {
                case -22:
                    systemMenuIndex = 0;
                    stopMusic();
                    break;
                case -20:
                case 53:
                    switch (sceneMenuIndex) {
                        case 0:
                            if (stats[4] >= -actionParams[17] && stats[3] >= -actionParams[18]) {
                                actionRunning = true;
                                actionFrame = 0;
                                break;
                            }
                            showPopup("体力或银子不够！", -1, -1, null, null, null);
                            break;
                        case 1:
                            if (stats[4] >= -actionParams[21]) {
                                actionRunning = true;
                                actionFrame = 0;
                                break;
                            }
                            showPopup("体力不够！", -1, -1, null, null, null);
                            break;
                        case 2:
                            // Leaving for the map releases this scene's images and disables the
                            // menu with sceneMenuIndex -1.
                            sceneMenuIndex = -1;
                            loadScene7Images(false);
                            fadeStep = 0;
                            inputReady = false;
                            changeScene(sceneId, 9);
                            break;
                        default:
                            break;
                    }
                    break;
                case -6:
                case 56:
                    if (sceneMenuIndex < 2) sceneMenuIndex++;
                    break;
                case -1:
                case 50:
                    if (sceneMenuIndex > 0) sceneMenuIndex--;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same menu shape as scene 6, but with cost entries actionParams[31] and [32] for item 0 and
     * [35] for item 1.
     */
    public void handleScene5Key(int key) {
        if (sceneMenuIndex != -1) {
            switch (key) {
                case -22:
                    systemMenuIndex = 0;
                    stopMusic();
                    break;
                case -20:
                case 53:
                    switch (sceneMenuIndex) {
                        case 0:
                            if (stats[4] >= -actionParams[31] && stats[3] >= -actionParams[32]) {
                                actionRunning = true;
                                actionFrame = 0;
                                break;
                            }
                            showPopup("体力或银子不够！", -1, -1, null, null, null);
                            break;
                        case 1:
                            if (stats[4] >= -actionParams[35]) {
                                actionRunning = true;
                                actionFrame = 0;
                                break;
                            }
                            showPopup("体力不够！", -1, -1, null, null, null);
                            break;
                        case 2:
                            // Leaving for the map releases this scene's images before the scene
                            // change.
                            sceneMenuIndex = -1;
                            loadScene5Images(false);
                            fadeStep = 0;
                            inputReady = false;
                            changeScene(sceneId, 9);
                            break;
                        default:
                            break;
                    }
                    break;
                case -6:
                case 56:
                    if (sceneMenuIndex < 2) sceneMenuIndex++;
                    break;
                case -1:
                case 50:
                    if (sceneMenuIndex > 0) sceneMenuIndex--;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Item 0 checks only stats[4] against -actionParams[39]. Item 1 either plays a rumor dialog or
     * starts the rumor event, depending on checkCondition.
     */
    public void handleScene4Key(int key) {
        if (sceneMenuIndex != -1) {
            switch (key) {
                case -22:
                    systemMenuIndex = 0;
                    stopMusic();
                    break;
                case -20:
                case 53:
                    switch (sceneMenuIndex) {
                        case 0:
                            if (stats[4] >= -actionParams[39]) {
                                actionRunning = true;
                                actionFrame = 0;
                                break;
                            }
                            showPopup("体力不足！", -1, -1, null, null, null);
                            break;
                        case 1:
                            // When checkCondition(1, actionParams[41], 0) returns 1, the visit
                            // yields one rumor dialog; later presses in the same visit show the
                            // nobody-responds popup.
                            if (checkCondition(1, actionParams[41], 0) == 1) {
                                // 每次进入只能打听一次传闻
                                if (!rumorHeard) {
                                    rumorHeard = true;
                                    // The line index comes from random(0, rumorLines.length) and
                                    // the speaker role from random(5, 10); the role list ends with
                                    // -1, like the ending text's {7, -1}.
                                    startDialog(new String[]{rumorLines[random(0, rumorLines.length)]}, new int[]{random(5, 10), -1});
                                    break;
                                }
                                showPopup("没人理会！", -1, -1, null, null, null);
                                break;
                            }
                            // If the condition fails and no rumor event is set, the press marks
                            // one with 100; if one is already set, only the popup appears.
                            if (rumorEvent == -1) {
                                rumorEvent = 100;
                                break;
                            }
                            showPopup("没人理会！", -1, -1, null, null, null);
                            break;
                        case 2:
                            sceneMenuIndex = -1;
                            // Leaving clears rumorHeard, so the next visit to this scene can hear
                            // a rumor again.
                            rumorHeard = false;
                            loadScene4Images(false);
                            fadeStep = 0;
                            inputReady = false;
                            changeScene(sceneId, 9);
                            break;
                        default:
                            break;
                    }
                    break;
                case -6:
                case 56:
                    if (sceneMenuIndex < 2) sceneMenuIndex++;
                    break;
                case -1:
                case 50:
                    if (sceneMenuIndex > 0) sceneMenuIndex--;
                    break;
                default:
                    break;
            }
        }
    }
}
