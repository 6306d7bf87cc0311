/*
 * Drives the town scene, scene 8, which a map move reaches on a calendar day or when chance rolls
 * arm a street event. toTown() sets the time and rolls before the move. Times 188, 488 and 3488
 * step 300 per month to day 20 of January, February and December, while time 3 with chosen rolls
 * arms the chance events. Each event is played popup by popup, with prompts answered through
 * answer(). Results are checked in its stage field, the affection scores, silver in stats[3] and
 * the pack in itemIds and itemCount, then in the return home (scene 3) or to the map.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TownTest {

    static GameDriver started() throws Exception {
        GameDriver game = new GameDriver();
        game.newGame();
        return game;
    }

    /** Moves from the map to home at this game time with these chance rolls; the move ends in town. */
    static GameDriver toTown(GameDriver game, int gameTime, int... rolls) {
        game.canvas.gameTime = gameTime;
        game.rolls(rolls);
        // Select moves to home, the map's first place, so the game ends back at scene 3 once the
        // town event finishes.
        game.press(GameDriver.SELECT);
        assertEquals(8, game.canvas.sceneId);
        return game;
    }

    /** The temple fair of 20 January, read up to its menu. */
    static GameDriver fair(int... rolls) throws Exception {
        GameDriver game = toTown(started(), 188, rolls);
        game.frames(10);
        game.readDialog();
        // 80 is the fair menu's first entry; its five entries run from 80 to 84.
        assertEquals(80, game.canvas.fairStage);
        return game;
    }

    /** Answers the open prompt with its option at this index. */
    static void answer(GameDriver game, int option) {
        for (int i = 0; i < option; i++) {
            game.press(GameDriver.RIGHT);
        }
        game.press(GameDriver.SELECT);
    }

    /** A chance meeting with the girl at this index, armed by a map move. */
    static GameDriver meet(int girl, int... items) throws Exception {
        // Move rolls 99, 99, 0, 0 arm the meeting (stage 100). The first of the later rolls picks
        // the girl index, which matches the score index that changes.
        GameDriver game = toTown(started(), 3, 99, 99, 0, 0);
        assertEquals(100, game.canvas.meetingStage);
        for (int i = 0; i < items.length; i++) {
            game.canvas.itemIds[i] = items[i];
        }
        game.canvas.itemCount = items.length;
        game.rolls(girl, 0, 0);
        game.playUntilPopup();
        return game;
    }

    @Test
    public void februaryCalligraphyContestRanksAndRewardsCaiwenji() throws Exception {
        GameDriver game = toTown(started(), 488, 99);
        assertEquals(100, game.canvas.calligraphyStage);
        game.canvas.stats[1] = 100;
        for (String rank : new String[] { "64强", "32强", "16强", "8强" }) {
            game.playUntilPopup();
            assertEquals("小明公子在书画大赛上闯入" + rank + "！蔡文姬对你的好感上升了！", game.canvas.dialogText);
            game.press(GameDriver.SELECT);
        }
        // Four rounds with calligraphy 100: 100 / 3 is 33 in integer division, plus 20 gives 53
        // for score 1.
        assertEquals(100 / 3 + 20, game.canvas.scores[1]);
        assertEquals(-1, game.canvas.calligraphyStage);
        assertEquals("back where the move went", 3, game.canvas.sceneId);
    }

    @Test
    public void decemberAllRoundContestRewardsThreeGirls() throws Exception {
        GameDriver game = toTown(started(), 3488, 99);
        assertEquals(100, game.canvas.allroundStage);
        game.canvas.stats[0] = 120;
        game.canvas.stats[1] = 100;
        game.canvas.stats[2] = 80;
        String last = null;
        // Rounds go on until the scene leaves town, with 10 as a cap; last keeps the final popup.
        for (int i = 0; i < 10 && game.canvas.sceneId == 8; i++) {
            game.playUntilPopup();
            last = game.canvas.dialogText;
            game.press(GameDriver.SELECT);
        }
        assertEquals("小明公子在全能大赛上闯入8强！貂蝉、蔡文姬、大乔对你的好感上升了！", last);
        assertEquals(3, game.canvas.sceneId);
        // Strength 120, calligraphy 100 and music 80 end as scores 60, 50 and 40 for indexes 0 to
        // 2, half of each stat in these numbers; index 3 gets nothing.
        assertArrayEquals(new int[] { 60, 50, 40, 0 }, game.canvas.scores);
    }

    @Test
    public void fairMenuCursorStopsAtItsEndsAndReturnGoesToTheMap() throws Exception {
        GameDriver game = fair(99);
        // UP at entry 80 stays put and five DOWN presses stop at 84, so the cursor stops at both
        // ends. The last entry clears the fair and returns to the map, scene 9.
        game.press(GameDriver.UP);
        assertEquals(80, game.canvas.fairStage);
        for (int i = 0; i < 5; i++) {
            game.press(GameDriver.DOWN);
        }
        assertEquals(84, game.canvas.fairStage);
        game.press(GameDriver.SELECT);
        assertEquals(-1, game.canvas.fairStage);
        assertEquals(9, game.canvas.sceneId);
    }

    @Test
    public void fairPaintingStallSellsByCalligraphy() throws Exception {
        GameDriver game = fair(99);
        // Calligraphy 50 brings 400 silver here, shown after 30 frames, so silver ends at 100 +
        // 400.
        game.canvas.stats[1] = 50;
        game.press(GameDriver.SELECT);
        game.readDialog();
        game.frames(30);
        assertEquals("小明公子：哈哈，还好我书画好。这次庙会上卖得400两银子。收摊咯！", game.canvas.dialogLines[0]);
        game.readDialog();
        game.frames(1);
        assertEquals(100 + 400, game.canvas.stats[3]);
        assertEquals(3, game.canvas.sceneId);
    }

    @Test
    public void fairRiddleQuizAsksFiveQuestions() throws Exception {
        // A roll of 0 picks the same riddle each time, answered by option 2; five right answers
        // give 5 * 12 = 60.
        GameDriver game = fair(0);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.SELECT);
        for (int i = 0; i < 5; i++) {
            game.playUntilPopup();
            assertEquals("刘邦笑，刘备哭", game.canvas.dialogText);
            answer(game, 2);
            assertEquals("答案正确！蔡文姬对你的好感略微上升！", game.canvas.dialogText);
            game.press(GameDriver.SELECT);
        }
        assertEquals(5 * 12, game.canvas.scores[1]);
        assertEquals(3, game.canvas.sceneId);
    }

    @Test
    public void fairBuskingEarnsByMusic() throws Exception {
        GameDriver game = fair(99);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.SELECT);
        game.readDialog();
        // 56 frames play the busking up to its result line; with music at its starting 10 it earns
        // 320.
        game.frames(56);
        assertEquals("小明公子：哈哈，晚饭的钱有了。这次瞎弹竟然赚到320两银子。收工咯！", game.canvas.dialogLines[0]);
        game.readDialog();
        game.frames(1);
        assertEquals(100 + 320, game.canvas.stats[3]);
        assertEquals(3, game.canvas.sceneId);
    }

    @Test
    public void fairStrollHidingXiaoqiaoFromTheConstable() throws Exception {
        // A roll of 1 makes the fourth entry's stroll meet the constable. Option 1 raises score 3
        // to 50 and ends the fair at home.
        GameDriver game = fair(1);
        for (int i = 0; i < 3; i++) {
            game.press(GameDriver.DOWN);
        }
        game.press(GameDriver.SELECT);
        game.playUntilPopup();
        assertEquals("是小乔美眉呢，该不该说呢？", game.canvas.dialogText);
        answer(game, 1);
        game.playUntilPopup();
        assertEquals("小乔对你的好感明显上升了！", game.canvas.dialogText);
        assertEquals(50, game.canvas.scores[3]);
        game.press(GameDriver.SELECT);
        assertEquals(-1, game.canvas.fairStage);
        assertEquals(3, game.canvas.sceneId);
    }

    @Test
    public void fairPedlarRefusalLeavesNoAnswerForThePedlarsOffer() throws Exception {
        // With a roll of 0 the stroll meets the pedlar instead; refusing with option 1 ends at
        // home.
        GameDriver game = fair(0);
        for (int i = 0; i < 3; i++) {
            game.press(GameDriver.DOWN);
        }
        game.press(GameDriver.SELECT);
        game.playUntilPopup();
        assertEquals("这么便宜阿，买不买？", game.canvas.dialogText);
        answer(game, 1);
        game.readDialog();
        game.frames(1);
        assertEquals(3, game.canvas.sceneId);
        // With pedlarOffer at 100, setScene runs again for the current scene with 8. The offer
        // must show its own question rather than act on the earlier refusal.
        game.canvas.pedlarOffer = 100;
        game.canvas.sceneReady = false;
        game.canvas.setScene(game.canvas.sceneId, 8);
        game.playUntilPopup();
        assertEquals("the offer asks before it is answered", "要买糖葫芦吗？", game.canvas.dialogText);
    }

    @Test
    public void fairPedlarSellsNothingIntoAFullPack() throws Exception {
        GameDriver game = fair(0);
        // Fifteen filled item slots make the pack full, so buying fails and the 1000 silver is
        // untouched.
        java.util.Arrays.fill(game.canvas.itemIds, 1);
        game.canvas.itemCount = 15;
        game.canvas.stats[3] = 1000;
        for (int i = 0; i < 3; i++) {
            game.press(GameDriver.DOWN);
        }
        game.press(GameDriver.SELECT);
        game.playUntilPopup();
        answer(game, 0);
        game.playUntilPopup();
        assertEquals("你的银子不够或者包裹已满。", game.canvas.dialogText);
        assertEquals(1000, game.canvas.stats[3]);
    }

    @Test
    public void chestBreakingShowWhenFadeIs50() throws Exception {
        GameDriver game = toTown(started(), 188, 99);
        // Route value 50 during the January fair brings the chest-breaking show. It drops stamina
        // to 0 and the route to 20, then clears the fair and returns home.
        game.canvas.diaochanRoute = 50;
        game.playUntilPopup();
        assertEquals("表演受伤，体力耗尽！", game.canvas.dialogText);
        assertEquals(0, game.canvas.stats[4]);
        game.press(GameDriver.SELECT);
        assertEquals(20, game.canvas.diaochanRoute);
        assertEquals(-1, game.canvas.fairStage);
        assertEquals(3, game.canvas.sceneId);
    }

    @Test
    public void xiaoqiaoPickpocketRouteFromTheMap() throws Exception {
        GameDriver game = started();
        // With score 150, 1000 silver and time 2403, the pickpocket takes 200 (800 left). Score 3
        // rises by 30 to 180, and the route is set to 50.
        game.canvas.scores[3] = 150;
        game.canvas.stats[3] = 1000;
        toTown(game, 2403, 99);
        game.playUntilPopup();
        assertEquals("银子损失200两，小乔对你的好感明显上升了！", game.canvas.dialogText);
        assertEquals(800, game.canvas.stats[3]);
        assertEquals(180, game.canvas.scores[3]);
        game.press(GameDriver.SELECT);
        assertEquals("the wealthy reply", 50, game.canvas.xiaoqiaoRoute);
        assertEquals(3, game.canvas.sceneId);
    }

    @Test
    public void caiwenjiBookRobberRouteGivesTaipingyaoshu() throws Exception {
        GameDriver game = started();
        // Score 70 and calligraphy 80 at time 1203 start the book-robber event. Option 1 puts item
        // 18 in the empty pack and sets the route to 0.
        game.canvas.scores[1] = 70;
        game.canvas.stats[1] = 80;
        toTown(game, 1203, 99);
        game.playUntilPopup();
        assertEquals("怎么办呢？", game.canvas.dialogText);
        answer(game, 1);
        game.playUntilPopup();
        assertEquals("得到太平要术！", game.canvas.dialogText);
        assertEquals(18, game.canvas.itemIds[0]);
        assertEquals(1, game.canvas.itemCount);
        game.press(GameDriver.SELECT);
        assertEquals(0, game.canvas.caiwenjiRoute);
        assertEquals(3, game.canvas.sceneId);
    }

    @Test
    public void streetEventCaiwenjiQuiz() throws Exception {
        // Move rolls 99, 99, 0, 99, 99 arm the story event (stage 100). rolls(1, 0, 0) then picks
        // the quiz, where index 3 picks 小乔's goods.
        GameDriver game = toTown(started(), 3, 99, 99, 0, 99, 99);
        assertEquals(100, game.canvas.storyStage);
        game.rolls(1, 0, 0);
        game.playUntilPopup();
        assertEquals("刘邦笑，刘备哭", game.canvas.dialogText);
        answer(game, 2);
        assertEquals("答案正确！蔡文姬对你的好感上升了！", game.canvas.dialogText);
        assertEquals(20, game.canvas.scores[1]);
        game.press(GameDriver.SELECT);
        assertEquals(-1, game.canvas.storyStage);
        assertEquals(3, game.canvas.sceneId);
    }

    @Test
    public void streetEventXiaoqiaosGoodsAreRefusedWithAFullPack() throws Exception {
        GameDriver game = toTown(started(), 3, 99, 99, 0, 99, 99);
        java.util.Arrays.fill(game.canvas.itemIds, 1);
        game.canvas.itemCount = 15;
        game.canvas.stats[3] = 1000;
        game.rolls(3, 0, 0);
        game.playUntilPopup();
        assertEquals("是否要买小乔贼赃？", game.canvas.dialogText);
        answer(game, 0);
        game.playUntilPopup();
        assertEquals("小乔对你的好感下降了！", game.canvas.dialogText);
        assertEquals(1000, game.canvas.stats[3]);
    }

    @Test
    public void lostItemThiefBeatenPaysOffDaqiaosQuest() throws Exception {
        GameDriver game = started();
        // Quest value 2, lost item 4 and move rolls 99, 0 arm the thief (stage 100). Rolls 1, 0
        // win the fight: silver 100 + 200, score 2 to 10, quest cleared.
        game.canvas.lostItemQuest = 2;
        game.canvas.lostItem = 4;
        toTown(game, 3, 99, 0);
        assertEquals(100, game.canvas.thiefStage);
        game.rolls(1, 0);
        game.playUntilPopup();
        assertEquals("得到金钗，大乔对你的好感上升了，银子+200。", game.canvas.dialogText);
        assertEquals(300, game.canvas.stats[3]);
        assertEquals(10, game.canvas.scores[2]);
        game.press(GameDriver.SELECT);
        assertEquals(-1, game.canvas.thiefStage);
        assertEquals(-1, game.canvas.lostItemQuest);
        assertEquals(3, game.canvas.sceneId);
    }

    @Test
    public void chanceMeetingTalkRaisesAffection() throws Exception {
        GameDriver game = meet(2);
        assertEquals("途中巧遇美女大乔！", game.canvas.dialogText);
        game.press(GameDriver.SELECT);
        game.playUntilPopup();
        assertEquals("大乔对你的好感增加了！", game.canvas.dialogText);
        // Talking raises score 2 from 0 to 6.
        assertEquals(6, game.canvas.scores[2]);
        game.press(GameDriver.SELECT);
        assertEquals(-1, game.canvas.meetingStage);
        assertEquals(3, game.canvas.sceneId);
    }

    @Test
    public void chanceMeetingGiftListPromptAndCancel() throws Exception {
        // Items 0 and 9 are in the pack. Option 1 opens the gift list, where two DOWN presses stop
        // at index 1.
        GameDriver game = meet(2, 0, 9);
        answer(game, 1);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.DOWN);
        assertEquals("the cursor stops at the last item", 1, game.canvas.listIndex);
        game.press(GameDriver.UP);
        game.press(GameDriver.SELECT);
        assertEquals("是否送糖葫芦给大乔？", game.canvas.dialogText);
        answer(game, 1);
        assertEquals("否 goes back to the list", 81, game.canvas.meetingStage);
        // Leaving the list with the left soft key ends the meeting at home and keeps both items.
        game.press(GameDriver.LEFT_SOFT);
        assertEquals(-1, game.canvas.meetingStage);
        assertEquals(3, game.canvas.sceneId);
        assertEquals(2, game.canvas.itemCount);
    }

    @Test
    public void chanceMeetingUnlikedGiftRaisesAffectionALittle() throws Exception {
        GameDriver game = meet(2, 0, 9);
        answer(game, 1);
        // Select offers the item at index 0. Once it is given, item 9 moves to slot 0, the count
        // drops to 1 and score 2 ends at 30 + 15 = 45.
        game.press(GameDriver.SELECT);
        answer(game, 0);
        game.playUntilPopup();
        assertEquals("大乔对你的好感上升了！", game.canvas.dialogText);
        assertEquals(30 + 15, game.canvas.scores[2]);
        assertEquals(9, game.canvas.itemIds[0]);
        assertEquals(1, game.canvas.itemCount);
    }

    @Test
    public void likedGiftRaisesTheGirlItIsGivenTo() throws Exception {
        // Item 4 given during a meeting with girl 3 lifts score 3 to 100 and leaves score 1 at 0.
        GameDriver game = meet(3, 4);
        answer(game, 1);
        game.press(GameDriver.SELECT);
        answer(game, 0);
        game.playUntilPopup();
        assertEquals("小乔对你的好感大幅上升了！", game.canvas.dialogText);
        assertEquals(100, game.canvas.scores[3]);
        assertEquals(0, game.canvas.scores[1]);
    }

    @Test
    public void pedlarOfferBought() throws Exception {
        // Move rolls 99, 99, 0, 99, 0 arm the pedlar's offer (pedlarOffer 100). A roll of 1 picks
        // the goods, and select buys item 1 with all 100 silver.
        GameDriver game = toTown(started(), 3, 99, 99, 0, 99, 0);
        assertEquals(100, game.canvas.pedlarOffer);
        game.rolls(1);
        game.playUntilPopup();
        assertEquals("要买玉点心吗？", game.canvas.dialogText);
        game.press(GameDriver.SELECT);
        assertEquals(1, game.canvas.itemIds[0]);
        assertEquals(0, game.canvas.stats[3]);
        assertEquals(-1, game.canvas.pedlarOffer);
        assertEquals(3, game.canvas.sceneId);
    }
}
