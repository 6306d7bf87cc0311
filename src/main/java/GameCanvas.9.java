/*
 * Runs a calendar-driven simulation on a canvas. handleAction advances a tick clock that yields
 * year, month and day. On day 20 of each month it raises an event flag and switches scene, and at
 * the end of the year it ends the game. The drawing helpers cut regions from each scene's image
 * group using rows of six ints, wrap text one character at a time, show option prompts, and reveal
 * dialogue lines letter by letter against animFrame. Key handlers move cursors in the event and
 * gift menus. Progress is written to and read from a single RMS record in one fixed field order,
 * and a looping MIDI track stops on hideNotify and resumes on showNotify.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public class GameCanvas extends Canvas implements Runnable {
    /**
     * Null when no player is held; playMusic builds a new player only while this is null, so
     * repeated calls during playback do nothing.
     */
    Player music;
    /**
     * Read only by playMusic; when false, no player is created.
     */
    boolean soundOn = true;   // 背景音乐开关
    /**
     * Every scene change shown here resets this to false together with mosaicStep = 0, just before
     * switchScene.
     */
    boolean fadeFlag;
    /**
     * Set to true by showDialog; nothing shown here clears it.
     */
    boolean busy;      // 对话框显示中
    String dialogText;
    String dialogOption1;
    String dialogOption2;
    String dialogOption3;
    int animFrame;
    /**
     * Holds the animFrame value at which the last character was revealed; drawDialogLine reveals
     * another only once animFrame has moved past it.
     */
    int cursorX;       // 上一次显示新字时的帧数
    /**
     * Year, derived as gameTime / 3600 + 1, because a year is 12 months of 300 ticks.
     */
    int cursorY;       // 年
    /**
     * Month 1..12, derived as gameTime / 300 % 12 + 1.
     */
    int gameMonth;     // 月
    /**
     * Day 1..30, derived as gameTime / 10 % 30 + 1, so one day is 10 ticks.
     */
    int affection;     // 日
    /**
     * Tick counter from which the year, month and day are recomputed after each single-tick
     * advance in handleAction type 0.
     */
    int gameTime;
    int menuIndex;
    int mosaicStep;
    /**
     * Left edge of the prompt box; showDialog always sets it to 2.
     */
    int dialogX;       // 对话框左上角 x
    /**
     * Top edge of the prompt box; showDialog always sets it to 26.
     */
    int delay;         // 对话框左上角 y
    /**
     * Index of the highlighted option; -1 means drawDialog draws no options.
     */
    int dialogSelection;
    /**
     * Chooses the prompt layout: DLG_TYPE_CONFIRM draws two options and DLG_TYPE_CHOICE draws
     * three.
     */
    int dialogKind;
    /**
     * Reset to -1 each time a prompt opens.
     */
    int choice;
    /**
     * Left edge of the speech box, reset to 0 by setDialogLines.
     */
    int health;        // 台词框左上角 x
    /**
     * Top edge of the speech box, reset to 84 by setDialogLines, so a 32-high frame ends at the
     * 116 line.
     */
    int gold;          // 台词框左上角 y
    /**
     * Number of characters of the current line revealed so far.
     */
    int charsShown;
    /**
     * While this equals 1, drawDialogLine keeps redrawing but reveals no more characters.
     */
    int pendingEvent;
    int choiceIndex;
    int itemIndex;
    int giftMenuState;
    /**
     * Index into characterNames of the character who would receive the gift.
     */
    int giftTarget;
    /**
     * Index into itemIds of the highlighted item; -1 disables gift-menu key handling.
     */
    int giftItemSel;
    /**
     * Set to 100 on day 20 of odd months; values 80..84 are the cursor of the bimonthly event
     * menu.
     */
    int oddMonthEvent;
    /**
     * Each of these flags is set to 100 on day 20 of its month(s), just before the switch to scene
     * 8.
     */
    int junEvent;
    int aprOctEvent;
    int febAugEvent;
    int decEvent;
    int dialogStage;
    int artStage;
    int coinCount;
    int flagD;
    /**
     * Set to 100 when the final day of month 12 is reached.
     */
    int gameOverState;
    /**
     * Used only to measure option widths when laying out prompts; the strings themselves are drawn
     * in the Graphics' current font.
     */
    private static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    // ---------- Assets: one image group per scene ----------
    Image[] bannerImages;
    Image[] characterImages;
    Image[] homeImages;
    Image[] miscImages;
    Image[] acqImages;
    Image[] articleImages;
    Image[] buttonImages;
    Image[] markerImages;
    Image cursorImage;
    Image dialogFrame;
    Image bgImage2;
    Image extraImage;

    // ---------- Scene regions: { x, y, srcX, srcY, w, h } ----------
    private static final int[][] bannerRegions = {
        {0, 0, 0, 0, 128, 128},
        {31, 95, 0, 0, 66, 10},
        {31, 95, 0, 10, 66, 10},
        {31, 95, 0, 20, 66, 10},
        {31, 95, 0, 40, 66, 11},
    };

    /**
     * Layout for scene 9; row 0 covers the full 128x128 screen, and the other rows place 29- or
     * 39-wide strips cut from column 0 of the source.
     */
    private static final int[][] characterLayout = {
        {0, 0, 0, 0, 128, 128},
        {88, 100, 0, 47, 29, 13},
        {59, 82, 0, 36, 29, 12},
        {29, 69, 0, 24, 29, 12},
        {21, 47, 0, 12, 29, 12},
        {73, 13, 0, 0, 39, 12},
    };

    /**
     * Layout for scene 3: a 26-high top strip, then a 102-high body starting at y 26, together
     * filling 128 rows.
     */
    private static final int[][] homeLayout = {{0, 0, 0, 0, 128, 26}, {0, 26, 0, 0, 128, 102}};
    private static final int[][] miscLayout = {{0, 0, 0, 0, 176, 34}, {0, 26, 0, 0, 128, 102}};
    private static final int[][] acqLayout = {{0, 0, 0, 0, 176, 34}, {0, 26, 0, 0, 128, 102}};
    private static final int[][] articleLayout = {{0, 0, 0, 0, 176, 34}, {0, 26, 0, 0, 128, 102}};
    private static final int[][] buttonLayout = {{0, 0, 0, 0, 176, 34}, {0, 26, 0, 0, 128, 102}};
    /**
     * Layout for scene 8: a single 128x116 region.
     */
    private static final int[][] markerLayout = {{0, 0, 0, 0, 128, 116}};

    /**
     * Only the length (5) is used here, as the number of stats entries that are saved and loaded.
     */
    private static final int[] CHAR_DELAYS = {10, 10, 10, 100, 100};
    /**
     * Attributes changed through handleAction type 2, kept within 0 and balanceTable[64 + index].
     */
    int[] stats;
    /**
     * Static, so it is shared across instances; it is persisted with writeUTF.
     */
    static String playerName = "";  // player name (entered at start)
    /**
     * Selects which image group and layout drawRegionSprite uses; it is also saved and checked by
     * showNotify.
     */
    int sceneId;
    /**
     * Passed to switchScene as the target when the gift menu is cancelled, and saved with the
     * game.
     */
    int homeY;
    /**
     * Inventory slots, with -1 marking an empty slot; handleAction type 8 keeps the filled slots
     * packed at the front.
     */
    int[] itemIds;
    /**
     * Count of filled slots; it bounds giftItemSel in the gift menu.
     */
    int itemCount;
    private static final int AUDIO_TYPE = 6;
    private static final String[] characterNames = {"貂蝉", "蔡文姬", "大乔", "小乔"};
    /**
     * Per-entry scores, clamped by handleAction type 3 to 0 and balanceTable[69].
     */
    int[] scores;
    /**
     * Parallel to lineRoles: entry i is spoken by role lineRoles[i].
     */
    String[] dialogLines3;
    /**
     * Role ids that pick the portrait file and its portraitRegions row; a -1 right after the
     * current entry marks the final line.
     */
    int[] lineRoles;
    int lineIndex;
    Random random = new Random();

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
        if (oddMonthEvent >= 80 && oddMonthEvent <= 89) {
            switch (keyCode) {
                case -22:
                case -20:
                // 53 is Canvas.KEY_NUM5, used here as confirm along with the device codes above
                // it.
                case 53:
                    switch (oddMonthEvent - 80) {
                        case 0:
                            oddMonthEvent = 70;
                            break;
                        case 1:
                            oddMonthEvent = 60;
                            break;
                        case 2:
                            oddMonthEvent = 50;
                            break;
                        case 3:
                            oddMonthEvent = 40;
                            break;
                        // The fifth entry closes the menu: the state becomes -1, the transition is
                        // reset and the scene switches to 9.
                        case 4:
                            oddMonthEvent = -1;
                            mosaicStep = 0;
                            fadeFlag = false;
                            switchScene(sceneId, 9);
                            break;
                        default:
                            break;
                    }
                    break;
                case -6:
                // 56 is KEY_NUM8 and moves the cursor down; the cursor stops at 84.
                case 56:
                    if (oddMonthEvent - 80 < 4) {
                        oddMonthEvent++;
                    }
                    break;
                case -1:
                // 50 is KEY_NUM2 and moves the cursor up; the cursor stops at 80.
                case 50:
                    if (oddMonthEvent > 80) {
                        oddMonthEvent--;
                    }
                    break;
                default:
                    break;
            }
            // Returning here stops the same key from also reaching the gift menu.
            return;
        }
        // The gift menu responds only in state 81 with an item highlighted.
        if (giftMenuState == 81 && giftItemSel != -1) {
            switch (keyCode) {
                case -21:
                    // Cancelling clears all gift state and returns to the scene stored in homeY.
                    giftMenuState = -1;
                    giftTarget = -1;
                    giftItemSel = -1;
                    mosaicStep = 0;
                    fadeFlag = false;
                    switchScene(sceneId, homeY);
                    break;
                case -20:
                case 53:
                    // State 70 marks that the yes/no/cancel prompt is open; it opens with the
                    // first option highlighted.
                    giftMenuState = 70;
                    showDialog("是否送" + itemNames[itemIds[giftItemSel]] + "给" + characterNames[giftTarget] + "？",
                            0, 3, "是", "否", "取消");
                    break;
                case -6:
                case 54:
                    // 54 is KEY_NUM6; the selection stops at the last filled slot, itemCount - 1.
                    if (giftItemSel < itemCount - 1) {
                        giftItemSel++;
                    }
                    break;
                case -1:
                case 50:
                    if (giftItemSel > 0) {
                        giftItemSel--;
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
        int imgW = img.getWidth(), imgH = img.getHeight();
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
            case 1:         imgs = bannerImages;    table = bannerRegions;   break;
            case 3:         imgs = homeImages;      table = homeLayout;      break;
            case 4:         imgs = buttonImages;    table = buttonLayout;    break;
            case 5:         imgs = articleImages;   table = articleLayout;   break;
            case 6:         imgs = miscImages;      table = miscLayout;      break;
            case 7:         imgs = acqImages;       table = acqLayout;       break;
            case 8:         imgs = markerImages;    table = markerLayout;    break;
            case 9:         imgs = characterImages; table = characterLayout; break;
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
     * Opens a prompt at the fixed position (2,26) and marks the canvas busy. The option strings
     * are replaced only when selIdx is not -1; otherwise the old strings remain, but drawDialog
     * does not draw them.
     */
    void showDialog(String msg, int selIdx, int type, String opt1, String opt2, String opt3) {
        busy = true;
        dialogText  = msg;
        dialogX    = 2;
        delay  = 26;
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
        int tX=dialogX;
        int tY=delay;
        fillRect(g, tX, tY, 124, 80, 0xFFE3BD);
        drawRect(g, tX, tY, 124, 80, 0x4A0101);
        drawWrappedText(g, dialogText, tX + 2, tY + 2, 0, 0, 122, 95, 0x04004B);

        if (dialogSelection != -1) {
            switch (dialogKind) {
                case DLG_TYPE_CONFIRM: { // 两选项对话框
                    drawString(g, dialogOption1, tX + 5, tY + 47, 0x0);
                    int cW = boldFont.stringWidth(dialogOption2);
                    // The second option is right-aligned: its width is subtracted from the box's
                    // right edge at tX + 124.
                    drawString(g, dialogOption2, tX + 124 - cW, tY + 47, 0x0);

                    if (dialogSelection == 0) {
                        drawString(g, dialogOption1, tX + 5, tY +47, 0xFE0404);
                    } else {
                        drawString(g, dialogOption2, tX + 124 - cW, tY + 47, 0xFE0404);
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
                default:
            }
        }
    }

    /**
     * Resets the reveal state for a new set of lines. The portrait is loaded for the role at the
     * current lineIndex, which is not reset here. cursorX = animFrame delays the first character
     * until a later frame.
     */
    void setDialogLines(String[] lines, int[] charIds) {
        this.dialogLines3   = lines;
        this.lineRoles = charIds;
        health  = 0;
        gold   = 84;
        pendingEvent   = 0;
        charsShown = 0;
        cursorX  = animFrame;
        cursorImage = null;
        try {
            cursorImage = Image.createImage("/img/role" + lineRoles[lineIndex] + ".png");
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
        // Each call in which animFrame has moved since cursorX reveals one more character. For
        // "ABC", three such calls show 1, 2 and 3 characters, and the fourth returns 2 (or 3 when
        // this is the last line). Between reveals the line is redrawn unchanged.
        int ret = 0;
        if (lineIndex < lineRoles.length) {
            if (animFrame - cursorX >= 1 && pendingEvent != 1) {
                if (charsShown >= dialogLines3[lineIndex].length()) {
                    drawSprite(g, dialogFrame, health, gold, 0, 0, 128, 32, 0);
                    drawSprite(g, cursorImage, portraitRegions[lineRoles[lineIndex]][0], portraitRegions[lineRoles[lineIndex]][1], portraitRegions[lineRoles[lineIndex]][2], portraitRegions[lineRoles[lineIndex]][3], portraitRegions[lineRoles[lineIndex]][4], portraitRegions[lineRoles[lineIndex]][5], BM_NORMAL);
                    // The text starts right of the portrait, at its width
                    // portraitRegions[role][4], and is limited to 128 - width - 4 px across and 28
                    // px down.
                    drawWrappedText(g, dialogLines3[lineIndex].substring(0, charsShown), health + portraitRegions[lineRoles[lineIndex]][4], gold + 2, 0, 0, 128 - portraitRegions[lineRoles[lineIndex]][4] - 4, 28, 0x04004B);
                    // This needs an entry after the current one in lineRoles; -1 there means the
                    // line just finished is the last.
                    if (lineRoles[lineIndex + 1] == -1) {
                        return 3;
                    }
                    return 2;
                } else {
                    charsShown++;
                    cursorX = animFrame;
                }
            }
            drawSprite(g, dialogFrame, health, gold, 0, 0, 128, 32, BM_NORMAL);
            drawSprite(g, cursorImage, portraitRegions[lineRoles[lineIndex]][0], portraitRegions[lineRoles[lineIndex]][1], portraitRegions[lineRoles[lineIndex]][2], portraitRegions[lineRoles[lineIndex]][3], portraitRegions[lineRoles[lineIndex]][4], portraitRegions[lineRoles[lineIndex]][5], BM_NORMAL);
            ret = drawWrappedText(g, dialogLines3[lineIndex].substring(0, charsShown),
                                  health + portraitRegions[lineRoles[lineIndex]][4], gold + 2, 0, 0, 128 - portraitRegions[lineRoles[lineIndex]][4] - 4, 28, 0x04004B);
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
                    cursorY = this.gameTime / 3600 + 1;
                    gameMonth = this.gameTime / 300 % 12 + 1;
                    affection = this.gameTime / 10 % 30 + 1;
                    // dayStep is 1 only on the tick that crosses into a new day. Example: moving
                    // from 3589 to 3590 gives month 3590/300%12+1 = 12 and day 359%30+1 = 30, so
                    // the game ends.
                    int dayStep = this.gameTime / 10 - previousTime / 10;
                    // The year-end check comes before the day-20 check.
                    if (dayStep >= 1 && gameMonth == 12 && affection == 30) {
                        gameOverState = 100;
                        showDialog("一年时间到期，游戏结束！", -1, -1, null, null, null);
                        return 2;
                    }
                    // Day 20 means gameTime / 10 % 30 == 19. Even months set their own flag, and
                    // every odd month shares oddMonthEvent; both paths switch to scene 8 and
                    // return 1.
                    if (dayStep >= 1 && affection == 20) {
                        if (gameMonth % 2 == 0) {
                            if (gameMonth == 2 || gameMonth == 8) {
                                febAugEvent = 100;
                            } else if (gameMonth == 4 || gameMonth == 10) {
                                aprOctEvent = 100;
                            } else if (gameMonth == 6) {
                                junEvent = 100;
                            } else if (gameMonth == 12) {
                                decEvent = 100;
                            }
                            mosaicStep = 0;
                            fadeFlag = false;
                            switchScene(sceneId, 8);
                        } else {
                            oddMonthEvent = 100;
                            mosaicStep = 0;
                            fadeFlag = false;
                            switchScene(sceneId, 8);
                        }
                        return 1;
                    }
                }
                result = 0;
                break;
            case 1:
                // param1 is a percent chance; above 100 it returns 0, and at 0 or below it never
                // succeeds. For example, param1 = 30 succeeds when the roll is 0..29.
                if (param1 > 100) {
                    return 0;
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
                // The upper bound for stats[i] is read from balanceTable[64 + i].
                if (stats[param1] > balanceTable[64 + param1]) {
                    stats[param1] = balanceTable[64 + param1];
                }
                break;
            case 3:
                scores[param1] += param2;
                if (scores[param1] < 0) {
                    scores[param1] = 0;
                }
                if (scores[param1] > balanceTable[69]) {
                    scores[param1] = balanceTable[69];
                }
                break;
            case 4:
                // Returns param2 plus twice the stat.
                result = param2 + stats[param1] * 2;
                break;
            case 5:
                // Searches seven inclusive ranges stored as pairs at balanceTable[71..84] and
                // returns the first k whose range contains param1; with no match it returns 0.
                for (int k = 0; k <= 6; k++) {
                    if (param1 >= balanceTable[71 + k * 2] && param1 <= balanceTable[72 + k * 2]) {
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
            dos.writeInt(homeY);
            dos.writeUTF(playerName);
            dos.writeInt(gameTime);
            dos.writeInt(cursorY);
            dos.writeInt(gameMonth);
            dos.writeInt(affection);
            dos.writeInt(menuIndex);
            dos.writeInt(dialogStage);
            dos.writeInt(artStage);
            dos.writeInt(coinCount);
            dos.writeInt(flagD);
            dos.writeInt(itemCount);
            for (int i = 0; i < CHAR_DELAYS.length; i++) dos.writeInt(stats[i]);
            for (int i = 0; i < itemIds.length; i++) dos.writeInt(itemIds[i]);
            for (int i = 0; i < scores.length; i++) dos.writeInt(scores[i]);
            dos.writeInt(choiceIndex);
            dos.writeInt(itemIndex);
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
                homeY = dis.readInt();
                playerName = dis.readUTF();
                gameTime = dis.readInt();
                cursorY = dis.readInt();
                gameMonth = dis.readInt();
                affection = dis.readInt();
                menuIndex = dis.readInt();
                dialogStage = dis.readInt();
                artStage = dis.readInt();
                coinCount = dis.readInt();
                flagD = dis.readInt();
                itemCount = dis.readInt();
                // The loops use the current array lengths, which must equal those used when
                // saving, or later fields shift.
                for (int i = 0; i < CHAR_DELAYS.length; i++) stats[i] = dis.readInt();
                for (int i = 0; i < itemIds.length; i++) itemIds[i] = dis.readInt();
                for (int i = 0; i < scores.length; i++) scores[i] = dis.readInt();
                choiceIndex = dis.readInt();
                itemIndex = dis.readInt();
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
            // The player is stopped, closed and released only when it is in the STARTED state;
            // otherwise the reference is kept.
            if (music.getState() == Player.STARTED) {
                music.stop();
                music.close();
                music = null;
                System.gc();
            }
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
                return;
            }
        }
    }

}
