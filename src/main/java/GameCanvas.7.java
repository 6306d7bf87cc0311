/*
 * Chooses and presents the game's ending on an LCDUI Canvas that also implements Runnable.
 * drawEnding acts only while endingReached is set, activeScript is -1 and endingBlocked is clear,
 * and it branches on endingState. A value of 90 hands pendingTexts and pendingValues to
 * startDialog and moves to 80. A value of 80 calls initGame and then enterScene with nextScene.
 * Any other value rebuilds the endingTexts table around playerName, checks each affection entry
 * against tuning[69], and leaves endingState between 0 and 15, which matches the sixteen entries
 * of endingTexts.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable
{
	/**
	 * Must be true before drawEnding does anything; together with activeScript == -1 and
	 * endingBlocked == false it forms the gate at the top of that method.
	 */
	boolean endingReached;
	/**
	 * When true, drawEnding returns at once, even if endingReached is set.
	 */
	boolean endingBlocked;
	int screenWidth;
	int screenHeight;
	int counter;
	int index;
	/**
	 * drawEnding only proceeds while this is -1.
	 */
	int activeScript;
	/**
	 * Step selector for drawEnding: 90 is the dialog step and 80 the restart step. 15 means no
	 * affection value reached tuning[69], and 0–14 are the success combinations. Any value other
	 * than 90 or 80 makes drawEnding compute it again.
	 */
	int endingState;
	/**
	 * Handed to startDialog together with pendingValues in the 90 step, then set to null before
	 * the System.gc() call that follows.
	 */
	String[] pendingTexts;
	int[] pendingValues;
	/**
	 * Static, so every instance shares one name. It is spliced into most endingTexts entries when
	 * they are built, so it must be set before drawEnding reaches that step; otherwise those
	 * entries carry the empty string.
	 */
	static String playerName = "";
	/**
	 * Scene number passed to enterScene, with 1 as the second argument, after initGame in the 80
	 * step.
	 */
	int nextScene;
	private static final int SIZE = 6;
	/**
	 * Per-index scores compared against tuning[69]; only positions 0–3 appear in the combination
	 * tests in drawEnding.
	 */
	int[] affection;
	/**
	 * Sixteen entries with indices 0–15, the same range drawEnding assigns to endingState. It is
	 * rebuilt in full on every scoring pass.
	 */
	private static String[] endingTexts;

	// Picks and shows the ending from the heroines whose affection reached the threshold.
	void drawEnding(Graphics graphics)
	{
		// If any gate condition fails, the method draws nothing and leaves all state unchanged.
		if(endingReached && activeScript == -1 && !endingBlocked)
		{
			if(endingState == 90)
			{
				// Fills the whole screen through drawPanel before the dialog starts.
				drawPanel(graphics, 0, 0, screenWidth, screenHeight, 0);
				startDialog(pendingTexts, pendingValues);
				// Moving to 80 before returning means the next call takes the restart step instead
				// of starting the dialog again. Nulling the pending arrays afterwards drops this
				// canvas's references to them.
				endingState = 80;
				pendingTexts = null;
				pendingValues = null;
				System.gc();
				return;
			}
			if(endingState == 80)
			{
				// initGame is called before enterScene, so the scene is entered after the game has
				// been initialised.
				initGame();
				enterScene(nextScene, 1);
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
			// i counts how many indices passed and is also the next free slot in chosen.
			int i = 0;
			// Scans in ascending index order, so chosen fills up sorted. Example: if only indices
			// 0 and 2 are at or above tuning[69], the result is chosen = {0, 2, -1, -1} and i = 2.
			// chosen has four slots, so at most four indices may pass; a fifth would throw
			// ArrayIndexOutOfBoundsException.
			for(int i1 = 0; i1 < affection.length; i1++)
			{
				// The comparison is inclusive: a score equal to tuning[69] counts.
				if(affection[i1] >= tuning[69])
				{
					chosen[i] = i1;
					i++;
				}
			}
			// No index passed, so this branch draws the failure message and sets endingState to
			// 15, the last index of endingTexts.
			if(i <= 0)
			{
				drawPanel(graphics, 0, 0, screenWidth, screenHeight, 0);
				drawMessage(graphics, "\u4ee5\u5931\u8d25\u800c\u544a\u7ec8", 2, 2, 16385028);
				endingState = 15;
			}
			else
			{
				// Both branches fill the screen and draw a message at (2, 2) with the same final
				// argument; only the text differs.
				drawPanel(graphics, 0, 0, screenWidth, screenHeight, 0);
				drawMessage(graphics, "\u606d\u559c\uff0c\u559c\u5f97\u826f\u7f18\uff01", 2, 2, 16385028);
				// i chooses the table by how many indices passed. A count above 4 falls to default
				// and leaves endingState unchanged.
				switch(i)
				{
					case 1:
						// Single index: 0→0, 1→2, 2→1, 3→3, so 1 and 2 map crosswise. Any other
						// index leaves endingState unchanged.
						switch(chosen[0])
						{
							case 0:
								endingState = 0;
								break;
							case 1:
								endingState = 2;
								break;
							case 2:
								endingState = 1;
								break;
							case 3:
								endingState = 3;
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
							endingState = 4;
							break;
						}
						if(chosen[0] == 0 && chosen[1] == 1 || chosen[0] == 1 && chosen[1] == 0)
						{
							endingState = 5;
							break;
						}
						if(chosen[0] == 0 && chosen[1] == 3 || chosen[0] == 3 && chosen[1] == 0)
						{
							endingState = 6;
							break;
						}
						if(chosen[0] == 2 && chosen[1] == 1 || chosen[0] == 1 && chosen[1] == 2)
						{
							endingState = 7;
							break;
						}
						if(chosen[0] == 2 && chosen[1] == 3 || chosen[0] == 3 && chosen[1] == 2)
						{
							endingState = 8;
							break;
						}
						if(chosen[0] == 1 && chosen[1] == 3 || chosen[0] == 3 && chosen[1] == 1)
						{
							endingState = 9;
						}
						// A pair with an index outside 0–3 matches none of the tests and keeps the
						// previous endingState.
						break;
					case 3:
						// Each test lists all six orderings of one triple: {1,2,3}→10, {0,1,3}→11,
						// {0,2,3}→12, {0,1,2}→13. A triple with an index outside 0–3 matches none
						// of them.
						if(chosen[0] == 2 && chosen[1] == 1 && chosen[2] == 3 || chosen[0] == 2 && chosen[1] == 3 && chosen[2] == 1
								|| chosen[0] == 3 && chosen[1] == 2 && chosen[2] == 1 || chosen[0] == 3 && chosen[1] == 1 && chosen[2] == 2
								|| chosen[0] == 1 && chosen[1] == 3 && chosen[2] == 2 || chosen[0] == 1 && chosen[1] == 2 && chosen[2] == 3)
						{
							endingState = 10;
							break;
						}
						if(chosen[0] == 0 && chosen[1] == 1 && chosen[2] == 3 || chosen[0] == 0 && chosen[1] == 3 && chosen[2] == 1
								|| chosen[0] == 3 && chosen[1] == 0 && chosen[2] == 1 || chosen[0] == 3 && chosen[1] == 1 && chosen[2] == 0
								|| chosen[0] == 1 && chosen[1] == 3 && chosen[2] == 0 || chosen[0] == 1 && chosen[1] == 0 && chosen[2] == 3)
						{
							endingState = 11;
							break;
						}
						if(chosen[0] == 0 && chosen[1] == 2 && chosen[2] == 3 || chosen[0] == 0 && chosen[1] == 3 && chosen[2] == 2
								|| chosen[0] == 3 && chosen[1] == 0 && chosen[2] == 2 || chosen[0] == 3 && chosen[1] == 2 && chosen[2] == 0
								|| chosen[0] == 2 && chosen[1] == 3 && chosen[2] == 0 || chosen[0] == 2 && chosen[1] == 0 && chosen[2] == 3)
						{
							endingState = 12;
							break;
						}
						if(chosen[0] == 0 && chosen[1] == 2 && chosen[2] == 1 || chosen[0] == 0 && chosen[1] == 1 && chosen[2] == 2
								|| chosen[0] == 1 && chosen[1] == 0 && chosen[2] == 2 || chosen[0] == 1 && chosen[1] == 2 && chosen[2] == 0
								|| chosen[0] == 2 && chosen[1] == 1 && chosen[2] == 0 || chosen[0] == 2 && chosen[1] == 0 && chosen[2] == 1)
						{
							endingState = 13;
						}
						break;
					case 4:
						// Four passing indices always give 14, whichever they are.
						endingState = 14;
						break;
					default:
						break;
				}
			}
			// Returns with endingState set to a result from 0 to 15. On the next call with the
			// gate open, any value other than 90 or 80 repeats the rebuild and scoring.
			return;
		}
	}
}
