/*
 * Runs one scene on a Canvas. paintScene3 is called on each repaint and works as a step-wise state
 * machine: every call checks several stage fields in a fixed priority order, does one step,
 * updates a stage value and returns. A step may queue dialogue, draw one frame of a bird
 * animation, apply stat changes or draw a three-entry menu. The shared fields dialogStage,
 * attackPower, injured, fightStage, actionDone, actionIndex and menuIndex carry progress between
 * calls, so one sequence spans many repaints. loadForceImages and loadAcqImages lazily load or
 * release image pairs, and image and array references are dropped and System.gc() requested after
 * each sequence.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    /**
     * Scene logic in paintScene3 runs only while busy is true, pendingEvent is -1 and paused is
     * false; otherwise only the background layers are drawn.
     */
    boolean busy;
    /**
     * Set to true to start the full-length animation branch, or to mark a fight or attack sequence
     * in progress; cleared whenever an animation finishes or is cut short.
     */
    boolean actionDone;
    boolean paused;
    /**
     * One-shot flag, set midway through the menuIndex 1 animation and cleared right after its
     * penalty and dialog are applied.
     */
    boolean injured;
    int lastRoll;

    /**
     * Only read for the menu cursor blink, as animFrame % 5.
     */
    int animFrame;
    /**
     * Frame counter shared by all three bird animations; it sets both the sprite frame and the x
     * position, and is reset to 0 whenever an animation ends.
     */
    int actionIndex;
    /**
     * -1 hides the menu; 0 and 1 pick which stat changes and midpoint event the actionDone
     * animation applies, and also the cursor row.
     */
    int menuIndex;
    int choice;
    int pendingEvent;
    /**
     * Used as a stage code: 70 queues dialogue and moves to 50, 50 runs the animation, which ends
     * in 40 or 41.
     */
    int attackPower;

    /**
     * Stage code for the fight sequence: 100 queues dialogue, then 50 animates, 10 decides the
     * outcome, 1 or 0 applies it, and -1 ends it so no fight branch matches again.
     */
    int fightStage;
    /**
     * Only the value 70 has an effect: it queues one dialogue and is moved to 50, so the dialogue
     * is queued once.
     */
    int dialogStage;
    /**
     * Temporary holders for a dialogue and its speaker codes; each branch builds them, passes them
     * to setDialogLines and then nulls them.
     */
    String[] dialogLines2;
    int[] dialogSpeakers;
    //图标资源
    Image[] forceImages;
    Image[] acqImages;
    Image bgImage;
    Image birdImage;
    private static final int[][] effectLayout = {{0, 0, 0, 0, 176, 34}, {0, 26, 0, 0, 128, 102}};
    private static final int MODE_MAIN = 1;

    /**
     * Only index 4 is read here; the penalty branches pass -stats[4], its current value negated,
     * to handleAction.
     */
    int[] stats;

    /**
     * Concatenated into dialogue lines when each array is built, so the lines hold the name as it
     * was at that moment.
     */
    static String playerName = "";   //player name
    /**
     * Indexes dialogLines as sceneId - 3 in the menuIndex 0 midpoint line, so it must be at least
     * 3 there.
     */
    int sceneId;
    private static final int CHARACTER_6 = 6;


    /**
     * With true, loads the frame and force images only when the array is still null, so repeated
     * calls from paintScene3 cost nothing after the first. With false, it drops every entry and
     * the array itself. If a load throws, the failure is printed and the array stays non-null, so
     * a missing entry is not retried.
     */
    void loadForceImages(final boolean bool) {

        if (!bool) {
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
    public void paintScene3(final Graphics g) {

        loadForceImages(true);

        drawRegionSprite(g, 1, 1, 0);

        drawRegionSprite(g, 0, 0, 0);

        drawDate(g);


        if (busy && pendingEvent == -1 && !paused) {
            // Checked first, so this dialogue takes priority over every other stage on the same
            // call.
            if (dialogStage == 70) {
                dialogStage = 50;

                dialogLines2 = new String[]{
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
                dialogSpeakers = new int[]{0, 4, 0, 4, 0, 0, 4, 0, 4, -1};
                setDialogLines(dialogLines2, dialogSpeakers);
                dialogLines2 = null;
                dialogSpeakers = null;

                System.gc();
                return;
            }

            // Queues the opening lines, moves to stage 50 and sets actionDone; the attackPower ==
            // 50 branch is tested before actionDone, so the next calls run this sequence's
            // animation, not the training one.
            if (attackPower == 70) {

                attackPower = 50;

                dialogLines2 = new String[]{
                    playerName + "\uff1a\u771f\u662f\u53ef\u6076\uff0c\u8c82\u8749\u5c0f\u59d0\u653e\u5fc3\uff0c\u4e3a\u4e86\u4f60\u6211\u4e00\u5b9a\u6253\u9000\u4ed6\u3002",
                    "\u5f3a\u76d7\uff1a\u54c8\u54c8,\u771f\u662f\u4e0d\u582a\u4e00\u51fb\uff0c\u6ca1\u4eba\u4e0a\u4e86\u5417\uff1f\u8fd8\u662f\u628a\u6b66\u9986\u8ba9\u7ed9\u6211\u5427\uff01",
                    playerName + "\uff1a\u54fc\uff0c\u770b\u62f3\uff01"
                };

                dialogSpeakers = new int[]{4, 9, 4, -1};
                setDialogLines(dialogLines2, dialogSpeakers);
                dialogLines2 = null;
                dialogSpeakers = null;


                actionDone = true;

                System.gc();

                return;
            }
            // Draws one frame per call on a panel 124 wide at (2, 38), then advances actionIndex.
            if (attackPower == 50) {

                try {
                    if (birdImage == null) {
                        birdImage = Image.createImage("/img/bird.png");
                    }
                } catch (Exception e) {
                }
                // three-frame bird animation moving left across the panel
                int limit = actionIndex % 10;
                fillRect(g, 2, 38, 124, 65, 0xffe3bd);
                drawRect(g, 2, 38, 124, 65, 0x4a0101);



                // actionIndex % 10 picks the frame: 0-2 takes source x 0, 3-5 source x 22, 6-9
                // source x 45. For example, at actionIndex 7 the third frame is drawn at x = 108 -
                // 14 = 94.
                if (limit >= 0 && limit <= 2) {
                    drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 0, 0, 21, 20, 0);
                } else if (limit >= 3 && limit <= 5) {
                    drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 45, 0, 21, 20, 0);
                }
                actionIndex++;
                // Ends after eventData[70] / 2 frames by integer division, for example 15 frames
                // when eventData[70] is 30 or 31.
                if (actionIndex >= eventData[70] / 2) {
                    // A result of 1 from handleAction(0x09, 0, 20) leads to stage 40 and its
                    // lines; any other result leads to stage 41.
                    if (handleAction(0x09, 0, 20) == 1) {
                        attackPower = 40;
                        dialogLines2 = new String[]{
                            "\u5f3a\u76d7\uff1a\u545c\u54c7\uff01\u597d\u5389\u5bb3\uff0c\u5c11\u4fa0\u968f\u6211\u4e0a\u5c71\u5f53\u5927\u738b\u5427\u3002",
                            playerName + "\uff1a\u4e0d\u53bb\uff01\u5c71\u4e0a\u53c8\u6ca1\u6709\u8c82\u8749\u5c0f\u59d0\uff0c\u6211\u4f1a\u5f97\u76f8\u601d\u75c5\u7684\u3002",
                            "\u8c82\u8749\uff1a\u5440\uff01(\u8138\u7ea2)\u4f60\u4e5f\u662f\u574f\u86cb\u4e0d\u7406\u4f60\u4e86\u3002"
                        };
                        dialogSpeakers = new int[]{9, 4, 0, -1};
                        setDialogLines(dialogLines2, dialogSpeakers);
                    } else {
                        attackPower = 41;
                        dialogLines2 = new String[]{
                            "\u8c82\u8749\uff1a\u4f60\u6ca1\u4e8b\u5427\uff1f",
                            playerName + "\uff1a\u5bf9\u4e0d\u8d77\uff0c\u6211\u6ca1\u6253\u8d62\u3002",
                            "\u8c82\u8749\uff1a\u6ca1\u6709\uff0c\u6211\u4e00\u6837\u5f88\u611f\u6fc0\u7684\uff01\u8c22\u8c22\u5566\u4f60\uff01",};
                        dialogSpeakers = new int[]{0, 4, 0, -1};
                        setDialogLines(dialogLines2, dialogSpeakers);
                    }

                    dialogLines2 = null;
                    dialogSpeakers = null;

                    // Resetting the counter and actionDone here keeps the finished animation from
                    // being picked up by the actionDone branch further down.
                    actionIndex = 0;

                    birdImage = null;
                    bgImage = null;
                    actionDone = false;

                    System.gc();
                }

                return;
            }

            // Applies the stage's outcome and shows its message; stage 41 also passes -stats[4].
            // attackPower is left as is.
            if (attackPower == 40 || attackPower == 41) {
                if (attackPower == 40) {
                    handleAction(0x03, 0, eventData[85]);
                    showDialog("\u8c82\u8749\u5bf9\u4f60\u7684\u597d\u611f\u660e\u663e\u4e0a\u5347\u4e86\uff01", -1, -1, null, null, null);
                } else if (attackPower == 41) {
                    handleAction(0x03, 0, eventData[86]);
                    handleAction(0x02, 4, -stats[4]);
                    showDialog("\u53d7\u4f24\uff0c\u56de\u53bb\u4f11\u606f\uff01\u8c82\u8749\u5bf9\u4f60\u7684\u597d\u611f\u4e0a\u5347\u4e86\uff01", -1, -1, null, null, null);
                }
                return;
            }

            // Tested before the fight stages and before actionDone, so it is handled on the very
            // next call after the midpoint event sets it.
            if (injured) {
                handleAction(0x02, 4, -stats[4]);
                showDialog("\u8a00\u4f20\u8eab\u6559\uff0c\u610f\u5916\u53d7\u4f24\u3002\u6d88\u8017\u5b8c\u4e86\u4f53\u529b\uff01", -1, -1, null, null, null);
                injured = false;

                return;
            }


            // Entered after the menuIndex 1 midpoint event sets fightStage to 100; it queues the
            // opening lines and sets actionDone like the attack sequence.
            if (fightStage == 100) {

                dialogLines2 = new String[]{
                    "\u5f3a\u76d7\uff1a\u8fd9\u91cc\u6709\u4e3b\u4e8b\u7684\u6ca1\u6709\uff1f",
                    playerName + "\uff1a\u6211\u5c31\u662f\u554a\uff01",
                    "\u5f3a\u76d7\uff1a\u597d,\u770b\u5200\uff01",
                    playerName + "\uff1a\u54c7\uff01"
                };
                dialogSpeakers = new int[]{9, 4, 9, 4, -1};
                setDialogLines(dialogLines2, dialogSpeakers);

                fightStage = 50;

                dialogLines2 = null;
                dialogSpeakers = null;

                actionDone = true;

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
                int limit = actionIndex % 10;
                fillRect(g, 2, 38, 124, 65, 0xffe3bd);
                drawRect(g, 2, 38, 124, 65, 0x4a0101);



                if (limit >= 0 && limit <= 2) {
                    drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 0, 0, 21, 20, 0);
                } else if (limit >= 3 && limit <= 5) {
                    drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 22, 0, 22, 20, 0);
                } else {
                    drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 45, 0, 21, 20, 0);
                }
                actionIndex++;
                if (actionIndex >= eventData[70] / 2) {
                    fightStage = 10;

                    actionIndex = 0;

                    birdImage = null;
                    bgImage = null;
                    actionDone = false;

                    System.gc();
                }

                return;
            }

            // A result of 1 from handleAction(0x09, 0, 20) leads to stage 1 and its lines;
            // anything else leads to stage 0.
            if (fightStage == 10) {
                if (handleAction(0x09, 0, 20) == 1) {
                    dialogLines2 = new String[]{
                        "\u5f3a\u76d7\uff1a\u597d\u5389\u5bb3\uff0c\u8e22\u9986\u96be\u5ea6\u592a\u9ad8\uff0c\u4e0d\u503c\u5f97\u6211\u5356\u547d\uff0c\u6211\u95ea\uff01",
                        playerName + "\uff1a\u563f\u563f\uff01",
                        "\u6b66\u5e08\uff1a\u6069\uff0c\u771f\u4e0d\u9519\uff0c\u6211\u90fd\u770b\u5230\u4e86\u3002\u8fd9\u662f\u7ed9\u4f60\u6559\u5e2d\u8d39\u3002"
                    };
                    dialogSpeakers = new int[]{9, 4, 6, -1};
                    setDialogLines(dialogLines2, dialogSpeakers);

                    dialogLines2 = null;
                    dialogSpeakers = null;

                    fightStage = 1;

                    System.gc();

                } else {
                    dialogLines2 = new String[]{
                        "\u5f3a\u76d7\uff1a\u54c8\u54c8\uff0c\u4ec0\u4e48\u6b66\u9986\uff0c\u8981\u5b66\u6b66\u5f97\u6ce8\u91cd\u5b9e\u6218\uff0c\u90fd\u6765\u505a\u5f3a\u76d7\u5427\uff01",
                        playerName + "\uff1a\u4f3c\u4e4e\u2026",
                        "\u6b66\u5e08\uff1a\u54ea\u91cc\u6765\u7684\u72c2\u5f92\uff01\u770b\u62db\uff01",
                        "\u5f3a\u76d7\uff1a\u54c7\uff0c\u88ab\u5077\u88ad\u4e86\uff0c\u6211\u95ea\uff01",
                        "\u6b66\u5e08\uff1a\u5509\uff01\u8dd1\u5f00\u4e00\u4e0b\u90fd\u4e0d\u884c\uff01"
                    };
                    dialogSpeakers = new int[]{9, 4, 6, 9, 6, -1};
                    setDialogLines(dialogLines2, dialogSpeakers);

                    dialogLines2 = null;
                    dialogSpeakers = null;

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
            // ends once actionIndex exceeds it, so eventData[70] + 1 frames are drawn.
            if (actionDone) {

                try {
                    if (birdImage == null) {
                        birdImage = Image.createImage("/img/bird.png");
                    }
                } catch (Exception e) {
                }
                int limit = actionIndex % 10;
                fillRect(g, 2, 38, 124, 65, 0xffe3bd);
                drawRect(g, 2, 38, 124, 65, 0x4a0101);



                if (limit >= 0 && limit <= 2) {
                    drawSprite(g, birdImage, 108 - actionIndex * 2, 64, 0, 0, 21, 20, 0);
                } else if (limit >= 3 && limit <= 5) {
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

                    int tmp2 = 0;
                    int tmp = 0;
                    // tmp and tmp2 keep the applied amounts for the summary dialog. In case 0, tmp
                    // is the random stat 0 gain. In case 1, tmp is half the result of
                    // handleAction(0x04, 0, 30), for example 25 gives 12 by integer division, and
                    // tmp2 is the random stat 0 gain.
                    switch (menuIndex) {
                        case 0:
                            handleAction(0x02, 4, eventData[5]);
                            handleAction(0x02, 3, eventData[6]);

                            tmp = randomInt(eventData[7], eventData[8]);

                            handleAction(0x02, 0, tmp);
                            break;
                        case 1:
                            handleAction(0x02, 4, eventData[9]);

                            tmp2 = handleAction(0x04, 0, 30);

                            tmp = tmp2 / 2;
                            handleAction(0x02, 3, tmp);

                            tmp2 = randomInt(eventData[10], eventData[11]);

                            handleAction(0x02, 0, tmp2);
                            break;
                    }

                    // A result of 1 or 2 from handleAction(0x00, eventData[4], 0) returns before
                    // the summary dialog is shown.
                    int tmp3 = handleAction(0x00, eventData[4], 0);

                    if (tmp3 == 1 || tmp3 == 2) {
                        return;
                    }

                    switch (menuIndex) {
                        case 0:

                            showDialog("\u6b66\u529b+" + tmp + ",\u94f6\u5b50" + eventData[6] + "\u4e24,\u4f53\u529b" + eventData[5] + ".", -1, -1, null, null, null);
                            break;
                        case 1:

                            showDialog("\u6b66\u529b+" + tmp2 + ",\u94f6\u5b50+" + tmp + "\u4e24,\u4f53\u529b" + eventData[9] + ".", -1, -1, null, null, null);
                            break;
                    }
                }

                // Checked after the increment, so this fires when the counter first equals
                // eventData[70] / 2, midway through the animation. Choice 0 queues one random line
                // from the list for this scene, with speaker code 4.
                if (actionIndex == eventData[70] / 2 && menuIndex == 0) {
                    setDialogLines(new String[]{dialogLines[sceneId - 3][randomInt(0, dialogLines[sceneId - 3].length)]}, new int[]{4, -1});
                } else if (actionIndex == eventData[70] / 2 && menuIndex == 1) {

                    // When handleAction(0x01, eventData[13], 0) returns 1, a second check with 50
                    // chooses between the injured penalty and the fight sequence. The animation is
                    // then cut off by resetting its state, and because injured and fightStage are
                    // tested before actionDone, the next call goes straight into that branch.
                    if (handleAction(0x01, eventData[13], 0) == 1) {
                        if (handleAction(0x01, 50, 0) == 1) {
                            injured = true;
                        } else {
                            fightStage = 100;
                        }

                        actionIndex = 0;
                        actionDone = false;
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

                final String[] _info = {
                    "\u5b66\u6b66", "\u6559\u5e2d", "\u6ca1\u4e8b"
                };

                fillRect(g, 90, 63, 35, 50, 0x490100);
                drawRect(g, 90, 63, 35, 50, 0xbf7e0f);
                for (int i = 0; i < _info.length; ++i) {
                    drawString(g, _info[i], 92, 65 + i * 16, 0xfedf00);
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
    void loadAcqImages(final boolean bool) {

        if (!bool) {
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
}
