/*
 * Runs the turn logic and per-frame animation for a two-sided battle on a Canvas, with all state
 * held in shared public fields. tickCombo scores key hits into progress and a hit streak, and
 * comboBonus turns that streak into extra progress. processScript then checks whether progress has
 * reached exactly 100 and either applies a chosen boost or picks a random reply. The flags it sets
 * are consumed frame by frame in updateBoards, which calls enemyBigFire when the attack animation
 * ends. loadAssets opens the pak files only for certain stage and chapter values.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable {

	public GameMidlet midlet;
	public static final String[] separators = { "\n\n", "" };
	public static final String[] statLabels = { "等级", "经验", "下级", "生命", "攻击", "防御", "带兵数" };
	/**
	 * processScript reacts only to 11 and 54; with the starting value 100 it only sets helpShown.
	 */
	public static byte state = 100;
	public boolean paused;
	private Thread loopThread;
	public static PakFile battleData;
	public static PakFile diaPak;
	public static int screenWidth;
	public Random random = new Random();
	public static int stageId = 1;
	public static int chapter = 1;
	public int enemyOffset;
	public int frameCount;
	public int animOffset;
	/**
	 * Action bar from 0 to 100; tickCombo clamps it, so a full bar is always exactly 100.
	 */
	public int progress;
	public int pending;
	public int cursorDirty = 0;
	public int panelDirty = 0;
	public int leftFormation;
	public int scrollX = 0;
	public int attackType = 0;
	public int posA = 100;
	public int posB = 100;
	public int offsetA;
	public int totalA;
	public int speedA = 10;
	public int bonusA;
	public int totalB;
	public int speedB = 10;
	public int stepCounter;
	public int barLeft;
	public int barRight;
	public int fireHeight = 380;
	public int choice;
	public int bigFireChoice;
	/**
	 * Counts enemyBigFire's ordinary moves; at 5 the next call makes a big move instead.
	 */
	public int actionCounter = 0;
	public BoardRenderer playerBoard;
	public BoardRenderer enemyBoard;
	public boolean leftBlowUp = false;
	public boolean leftFire;
	public boolean confirming;
	public boolean cancelled;
	public boolean addedSoldiers = false;
	public boolean attacking = false;
	public boolean enemyTurn = false;
	public boolean enemyAttack = false;
	public boolean busy = false;
	public boolean enemyDefeat;
	public boolean playerDefeat;
	public boolean attackMode = false;
	public boolean actionDone = false;
	public boolean fleeing;
	public boolean spellReady;
	public boolean fireSpread;
	public boolean buffing;
	public boolean singleLoaded;
	public boolean helpShown = false;
	public boolean bombRain;
	public boolean scouting;
	public boolean barrage;
	public boolean strikeWave;
	public boolean heavyStrike;
	public boolean archiving;
	public boolean pressReset = false;
	public int attackAction = 0;
	public int commandMode;
	public int eventCount;
	/**
	 * Kept in 0..10 by tickCombo, starting full.
	 */
	public int comboCount = 10;
	public int barOffset = 0;
	public int randomFirst;
	public int myPressed;
	public int enemyPressed;
	public int pressSum;
	public int actionRoll;
	public int damage;
	public int enemyTroops = 100;
	public int playerTroops = 100;
	public int attackPower = 6;
	public int defensePower = 6;
	public int playerFlag = 2;
	public int enemyFlag = 2;
	public int attackStep = 6;
	public int defenseStep = 6;
	public int playerRange = 2;
	public int enemyRange = 2;
	public int attackBase = 6;
	public int attackPower2 = 4;
	public int damageReduce = 2;
	public int speed = 1;
	public byte helpShown2 = 0;

	public void processScript() {
		helpShown = true;
		// Full bar spends progress on the attackAction boost; otherwise actionDone starts the
		// attack animation or a random reply flag is set.
		if (state == 11) {
			if (progress == 100) { // 动作条已满
				helpShown2 = 0;
				// 根据行动类型更新属性
				switch (attackAction) {
				case 0:
					playerFlag += playerRange;
					addedSoldiers = true; // 标记为已加兵
					break;
				case 1:
					attackPower += attackStep; // 攻击力增加
					fleeing = true;
					break;
				case 2:
					attackPower += 2 * attackStep; // 攻击力增加两倍
					archiving = true;
					break;
				case 3:
					attackPower += 2 * attackStep; // 攻击力增加两倍
					scouting = true;
					break;
				case 4:
					attackPower += 2 * attackStep; // 攻击力增加两倍
					buffing = true;
					break;
				}
				progress = 0; // 重置动作条进度
				pressReset = false; // 重置按键标志
			} else {
				if (actionDone) {
					// updateBoards subtracts this same 2 * attackStep when the attack animation
					// ends, so the raise lasts one attack.
					attackPower += 2 * attackStep; // 攻击力增加两倍
					attackMode = true; // 切换到攻击模式
					actionDone = false;
				} else {
					// 随机决定敌方行动
					choice = Math.abs((random.nextInt() % 3)); // 随机选择0-2的数字
					switch (choice) {
					case 0:
						scrollX = 0; // 滚动位置归零
						enemyTurn = true; // 标记为敌方回合
						enemyOffset = 160;
						break;
					case 1:
						scrollX = 0; // 滚动位置归零
						leftBlowUp = true;
						barLeft = 0;
						break;
					case 2:
						scrollX = 0; // 滚动位置归零
						confirming = true;
						barLeft = 0;
						break;
					}
				}
			}
			// updateBoards returns at once while busy, so clearing it here lets the chosen flag
			// start animating.
			busy = false; // 清除忙碌状态
		} else if (state == 54) {
			if (progress == 100) { // 动作条已满
				commandMode = 3;
				actionRoll = Math.abs(random.nextInt() % 4); // 随机选择0-3的数字
				progress = 0; // 重置动作条进度

				// 根据随机结果临时调整属性并计算伤害
				switch (actionRoll) {
				case 0:
					attackBase += speed;
					damage = attackBase - damageReduce; // 计算伤害
					break;
				case 1:
					attackPower2 += speed;
					damage = attackBase - damageReduce; // 计算伤害
					break;
				case 2:
					attackPower2 += 2 * speed;
					damage = attackBase - damageReduce; // 计算伤害
					attackPower2 -= 2 * speed; // 恢复原值
					break;
				case 3:
					attackBase += 2 * speed;
					damage = attackBase - damageReduce; // 计算伤害
					attackBase -= 2 * speed; // 恢复原值
					break;
				}

				if (damage <= 0) // 确保伤害不低于1
					damage = 1;
			} else {
				damage = attackBase - damageReduce; // 计算伤害
				if (damage <= 0) // 确保伤害不低于1
					damage = 1;
				commandMode = 1;

				// 事件计数越少，敌方按键的随机范围越大
				if (eventCount < 6) {
					if (eventCount < 4) {
						if (eventCount < 2) {
							enemyPressed = Math.abs((random.nextInt() % 6)); // 随机0-5
							++pressSum; // 计数加1
						} else {
							enemyPressed = Math.abs((random.nextInt() % 4)); // 随机0-3
							pressSum = pressSum + 2; // 计数加2
						}
					} else {
						enemyPressed = Math.abs((random.nextInt() % 2)); // 随机0-1
						pressSum = pressSum + 3; // 计数加3
					}
				}

				// Example: eventCount 5 gives myPressed 3, enemyPressed 0 or 1, and pressSum + 3;
				// eventCount 1 gives myPressed 0.
				myPressed = eventCount - 2;
				eventCount = 0; // 重置事件计数
				if (myPressed < 0) // 确保非负
					myPressed = 0;

				// 输出调试信息
				System.out.println("debug-1204-enemypressednum" + enemyPressed);
				System.out.println("debug-1205-mypressednum" + myPressed);
			}
		}
	}

	public void enemyBigFire() {
		// Every call takes one of cases 0 to 2 and increments the counter, so five ordinary calls
		// bring it to 5 and the sixth makes the big move and resets it.
		if (actionCounter != 5) {
			bigFireChoice = random.nextInt();
			bigFireChoice = bigFireChoice % 3; // 选择敌方进行哪种行为
			bigFireChoice = Math.abs(bigFireChoice);

			scrollX = screenWidth * 2 + 28;
			// 清零类型为0或1的格子的偏移和标志
			int j3 = 0;
			do {
				if (j3 >= 6)
					break;
				for (int k3 = 0; k3 < 6; k3++) {
					if (playerBoard.grid[j3][k3] == 0
							|| playerBoard.grid[j3][k3] == 1) {
						playerBoard.offsets[j3][k3] = 0;
						playerBoard.cellFlags[j3][k3] = 0;
					}
					if (enemyBoard.grid[j3][k3] == 0
							|| enemyBoard.grid[j3][k3] == 1) {
						enemyBoard.offsets[j3][k3] = 0;
						enemyBoard.cellFlags[j3][k3] = 0;
					}
				}

				j3++;
			} while (true);
			switch (bigFireChoice) {
			case 0:
				actionCounter++;
				enemyAttack = true;
				enemyOffset = 160;
				break;
			case 1:
				actionCounter++;
				leftFire = true;
				// Starts leftFire and cancelled at the same height that updateBoards lowers to
				// zero.
				fireHeight = 2 * screenWidth + 28;
				break;
			case 2:
				actionCounter++;
				cancelled = true;
				fireHeight = 2 * screenWidth + 28;
				break;
			}
		} else {
			actionCounter = 0;

			// 计数满5次时，敌方发大招，随机决定大招的类型
			switch (Math.abs(random.nextInt() % 5)) {
			case 0:
				enemyFlag += enemyRange;
				attacking = true;
				break;
			case 1:
				defensePower += defenseStep;
				spellReady = true;
				break;
			case 2:
				defensePower += 2 * defenseStep;
				heavyStrike = true;
				break;
			case 3:
				defensePower += 2 * defenseStep;
				bombRain = true;
				break;
			case 4:
				defensePower += 2 * defenseStep;
				fireSpread = true;
				break;
			}
		}
		System.out.println("debug-1179-enemybigfire" + actionCounter);

	}

	public boolean loadAssets() {
		singleLoaded = false;
		scrollX = 0;
		System.out.println("issingle");

		// Loads only when stageId is not 1, 3, 5, 6 or 8 and chapter is not 3, 5 or 7; e.g.
		// stageId 2 in chapter 1 loads both paks and the script "/single2.s".
		if (stageId != 1 && stageId != 3 && stageId != 5 && stageId != 6
				&& stageId != 8 && chapter != 3 && chapter != 5 && chapter != 7) {
			singleLoaded = true;

			battleData = new PakFile("/single.pak", true);
			try {
				// sleep is static, so this pauses the calling thread for 10 ms between loads.
				loopThread.sleep(10L);
			} catch (InterruptedException interruptedexception) {
				interruptedexception.printStackTrace();
			}
			diaPak = new PakFile("/dia.pak", true);

			try {
				loopThread.sleep(10L);
			} catch (InterruptedException interruptedexception1) {
				interruptedexception1.printStackTrace();
			}

			loadScript(diaPak, (new StringBuffer()).append("/single").append(
					stageId).append(".s").toString());

		}

		return singleLoaded;
	}

	public void updateBoards() {
		// 如果正在忙碌中，不执行任何操作
		if (busy)
			return;

		// 敌方回合或敌方攻击时移动棋盘
		if (enemyTurn || enemyAttack) {
			for (int i = 0; i < playerBoard.grid.length; i++) {
				for (int j = 0; j < playerBoard.grid[0].length; j++) {
					switch (playerBoard.grid[i][j]) {
					case 0:
						// Offsets grow from 0 by even steps, so type 0 stops at 150 and type 1 at
						// 72 (0, 4, … 68, 72).
						if (playerBoard.offsets[i][j] < 150) {
							playerBoard.offsets[i][j] += 2;
						}
						break;
					case 1:
						if (playerBoard.offsets[i][j] < 70) {
							playerBoard.offsets[i][j] += 4;
						}
						break;
					}
				}
			}

			for (int i = 0; i < enemyBoard.grid.length; i++) {
				for (int j = 0; j < enemyBoard.grid[0].length; j++) {
					switch (enemyBoard.grid[i][j]) {
					case 0:
						// Enemy offsets move the opposite way until at or below -210 for type 0,
						// or -110 for type 1.
						if (enemyBoard.offsets[i][j] + 210 > 0) {
							enemyBoard.offsets[i][j] -= 2;
						}
						break;
					case 1:
						if (enemyBoard.offsets[i][j] + 110 > 0) {
							enemyBoard.offsets[i][j] -= 4;
						}
						break;
					}
				}
			}
		}
		// 如果敌方被击败或玩家被击败，偏移逐步归零
		else if (enemyDefeat || playerDefeat) {
			// On defeat the offsets step back toward zero by the same amounts they grew by.
			for (int i = 0; i < playerBoard.grid.length; i++) {
				for (int j = 0; j < playerBoard.grid[0].length; j++) {
					switch (playerBoard.grid[i][j]) {
					case 0:
						if (playerBoard.offsets[i][j] > 0) {
							playerBoard.offsets[i][j] -= 2;
						}
						break;
					case 1:
						if (playerBoard.offsets[i][j] > 0) {
							playerBoard.offsets[i][j] -= 4;
						}
						break;
					}
				}
			}

			for (int i = 0; i < enemyBoard.grid.length; i++) {
				for (int j = 0; j < enemyBoard.grid[0].length; j++) {
					switch (playerBoard.grid[i][j]) {
					case 0:
						if (enemyBoard.offsets[i][j] < 0) {
							enemyBoard.offsets[i][j] += 2;
						}
						break;
					case 1:
						if (enemyBoard.offsets[i][j] < 0) {
							enemyBoard.offsets[i][j] += 4;
						}
						break;
					}
				}
			}
		}
		// 如果处于攻击模式（攻击动画效果）
		else if (attackMode) {
			switch (attackType) {
			case 0:
				// 移动攻击动画位置
				posA += 4;
				scrollX = posA - 30;
				// 如果攻击动画到达目标位置
				if (posA > screenWidth * 2 + 100) {
					posA = 100; // 重置攻击动画位置
					attackMode = false; // 退出攻击模式
					enemyBigFire();
					scrollX = screenWidth * 2 + 28; // 重置滚动位置
					// 计算并应用伤害
					enemyTroops -= calcDamage(attackPower, enemyFlag,
							playerTroops, enemyTroops);
					// Takes back the 2 * attackStep raise made before the attack, once damage has
					// been applied.
					attackPower = attackPower - 2 * attackStep;
				}
				break;

			case 1:
				// 移动攻击动画位置
				posB += 8;
				scrollX = posB - 30;
				// 如果攻击动画到达目标位置
				if (posB >= screenWidth * 2 + 28) {
					posB = screenWidth * 2 + 28; // 位置固定
					speedA += 4;
					offsetA = offsetA + 4;
					totalA = totalA + speedA;
					scrollX = screenWidth * 2 + 28; // 重置滚动位置
				}
				break;
			}
		}
		else if (leftBlowUp) {
			++stepCounter; // 增加步骤计数器
			// The bar waits five frames and moves from the sixth; once clamped at 2 * screenWidth
			// + 28, each frame raises speedB by 2 and adds it to totalB, e.g. 10 → 12 and totalB +
			// 12.
			if (stepCounter > 5) {
				barLeft += 8;
				barRight += 8;
				if (barLeft >= screenWidth * 2 + 28) {
					barLeft = screenWidth * 2 + 28; // 位置固定
					barRight = barLeft; // 右侧位置与左侧相同
					speedB += 2;
					bonusA += 4;
					totalB = totalB + speedB;
				}
			}
		}
		else if (leftFire) {
			++stepCounter; // 增加步骤计数器
			if (stepCounter > 5) {
				// Falls from 2 * screenWidth + 28 when set by enemyBigFire, else from its starting
				// 380.
				fireHeight -= 8; // 减小火焰高度
				if (fireHeight <= 0) {
					fireHeight = 0;
					speedB += 2;
					bonusA += 4;
					totalB = totalB + speedB;
				}
			}
		}
		else if (confirming) {
			++stepCounter; // 增加步骤计数器
			if (stepCounter > 5) {
				barLeft += 8;
				barRight += 8;
				if (barLeft >= screenWidth * 2 + 28) {
					barLeft = screenWidth * 2 + 28; // 位置固定
					barRight = barLeft; // 右侧位置与左侧相同
					speedB += 2;
					bonusA += 4;
					totalB = totalB + speedB;
				}
			}
		}
		else if (cancelled) {
			++stepCounter; // 增加步骤计数器
			if (stepCounter > 5) {
				fireHeight -= 8; // 减小火焰高度
				if (fireHeight <= 0) {
					fireHeight = 0;
					speedB += 2;
					bonusA += 4;
					totalB = totalB + speedB;
				}
			}
		}
		else if (fleeing) {

		}
		else if (spellReady) {

		} else if (barrage) {

		} else if (strikeWave) {

		}

	}

	/**
	 * Checks two columns against index on each call; a miss in either column resets pending, so a
	 * streak needs both to hit.
	 */
	public void tickCombo(int index) {
		// 第一列：值匹配且偏移超过96时算命中
		if (leftFormation == index && animOffset > 96) {
			progress += 8; // 增加进度
			cursorDirty = 1; // 标记为命中
			++pending; // 连续命中数加1
			// The bonus is read after pending has already risen; e.g. a streak reaching 2 adds 8 +
			// 1 = 9.
			progress += comboBonus(); // 处理连击奖励
			++eventCount; // 增加事件计数
			if (progress > 100)
				progress = 100; // 限制进度为100
			++comboCount;
			if (comboCount > 10)
				comboCount = 10; // 限制为10
		} else {
			cursorDirty = 2; // 标记为未命中
			pending = 0; // 重置连续命中数
			--comboCount;
			if (comboCount < 0)
				comboCount = 0; // 限制为0
		}

		// 第二列：值匹配且偏移超过96时算命中
		if (randomFirst == index && barOffset > 96) {
			progress += 8; // 增加进度
			panelDirty = 1; // 标记为命中
			++pending; // 连续命中数加1
			progress += comboBonus(); // 处理连击奖励
			++eventCount; // 增加事件计数
			if (progress > 100)
				progress = 100; // 限制进度为100
			++comboCount;
			if (comboCount > 10)
				comboCount = 10; // 限制为10
		} else {
			panelDirty = 2; // 标记为未命中
			pending = 0; // 重置连续命中数
			--comboCount;
			if (comboCount < 0)
				comboCount = 0; // 限制为0
		}

		// Rises on every call, hit or miss.
		++frameCount; // 增加帧计数
	}

	/**
	 * Streak tiers: 2–6 give 1, 7–9 give 2, 10 gives 3, 11 gives 4, 12 or more give 6, and 0 or 1
	 * give nothing.
	 */
	public int comboBonus() {
		// 根据连续命中数返回相应的奖励
		if (pending > 1 && pending < 7)
			return 1;
		if (pending >= 7 && pending < 10)
			return 2;
		if (pending == 10)
			return 3;
		if (pending == 11)
			return 4;
		if (pending >= 12)
			return 6;
		return 0;
	}

}
