/*
 * Implements the game's main canvas: it draws the help, about and "no save" pages, builds a pause
 * dialog and reloads background music when the display is hidden, and saves and loads progress in
 * a record store. Drawing is driven by menuIndex, which picks the page group, and digitPlace,
 * which picks the page inside it. hideNotify and showNotify work as a pair through state 105,
 * musicWasOn and soundOn. saveGame and loadGame share one string-encoded record whose field order
 * must match on both sides. markRandomCells rewrites cells of the player or enemy board grid.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {

	// Draws the "no save" notice, the help pages (menuIndex 2) or the about pages (menuIndex 3)
	public void paintPage(Graphics graphics) {
		// The whole screen is cleared to black on every paint so text from the previous page never
		// remains; the font is the system face, bold, medium size.
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setFont(Font.getFont(0, 1, 0));
		this.drawPanelShadow(graphics, 4, 5, 0, 6, false);
		graphics.setColor(255, 255, 255);
		if(menuIndex == 1) {
			graphics.drawString("没有存档", screenWidth / 2, screenHeight / 2, 17);
		} else if(menuIndex == 2) {
			// digitPlace is the page number: help pages are 0 to 5 and about pages 0 to 2, and any
			// other value leaves only the background and panel drawn.
			switch(digitPlace) {
			case 0:
				graphics.drawString("游戏介绍", screenWidth / 2, 15, 1 | 16);
				graphics.setFont(Font.getFont(0, 1, 8));
				introText = "这是一款以网络游戏“天堂”为背景的策略游戏，使用Q版化的人物造型，独创了DDR式的战斗方法，战斗场面十分紧张激烈。作为铺垫的序章剧情为人类骑士费奥雷通过讨伐叛乱";
				this.drawTextSpaced(graphics, 0, false, introText, 15, 45, 16, 20, 10);
				// animFrame2 is post-incremented before the test, so the arrow offsets cycle 1, 2,
				// 3, 0; at 3 the test passes and the counter is reset instead of reaching 4.
				if(animFrame2++ >= 3) {
					animFrame2 = 0;
				}

				// The first page shows only arrowImages[0], anchored TOP|LEFT near the bottom edge
				// and bobbing downward; middle pages also draw arrowImages[1], anchored
				// BOTTOM|LEFT and bobbing upward.
				if(arrowImages[0] != null) {
					graphics.drawImage(arrowImages[0], screenWidth - 20, screenHeight - 18 + animFrame2, 16 | 4);
				}

				return;
			case 1:
				graphics.setFont(Font.getFont(0, 1, 8));
				this.drawTextSpaced(graphics, 0, false, "军进而发现席卷整个大陆的阴谋。", 15, 15, 16, 20, 10);
				this.drawTextSpaced(graphics, 0, false, "战略中：", 15, 55, 16, 20, 10);

				int iconIndex;
				// unitIcons 0 to 2 form one row at y 70 and icons 3 to 5 a second row at y 130,
				// each icon 14 pixels right of the previous one.
				for(iconIndex = 0; iconIndex < 3; ++iconIndex) {
					graphics.drawImage(unitIcons[iconIndex], 15 + iconIndex * 14, 70, 16 | 4);
				}

				this.drawTextSpaced(graphics, 0, false, "可进行招募士兵和道具买卖以及休整的据点。", 15, 95, 16, 20, 10);

				for(iconIndex = 0; iconIndex < 3; ++iconIndex) {
					graphics.drawImage(unitIcons[iconIndex + 3], 15 + iconIndex * 14, 130, 16 | 4);
				}

				this.drawTextSpaced(graphics, 0, false, "可以反复进入战斗获取金钱的据点。", 15, 155, 16, 20, 10);
				if(animFrame2++ >= 3) {
					animFrame2 = 0;
				}

				if(arrowImages[0] != null) {
					graphics.drawImage(arrowImages[0], screenWidth - 20, screenHeight - 18 + animFrame2, 16 | 4);
					graphics.drawImage(arrowImages[1], screenWidth - 20, screenHeight - 20 - animFrame2, 32 | 4);
				}

				return;
			case 2:
				graphics.setFont(Font.getFont(0, 1, 8));
				this.drawTextSpaced(graphics, 0, false, "中间键或5键确认，右软键返回，左软键调出系统菜单。", 15, 15, 16, 20, 10);
				this.drawTextSpaced(graphics, 0, false, "在城镇中可选择移动光标来向各据点移动。", 15, 75, 16, 20, 10);
				this.drawTextSpaced(graphics, 0, false, "在商店中，上下键调整商品的数量，左右键调整商品的种类。", 15, 115, 16, 20, 10);
				this.drawTextSpaced(graphics, 0, false, "在征兵处中，上下键调整招募士兵的数量。", 15, 175, 16, 20, 10);
				if(animFrame2++ >= 3) {
					animFrame2 = 0;
				}

				if(arrowImages[0] != null) {
					graphics.drawImage(arrowImages[0], screenWidth - 20, screenHeight - 18 + animFrame2, 16 | 4);
					graphics.drawImage(arrowImages[1], screenWidth - 20, screenHeight - 20 - animFrame2, 32 | 4);
				}

				return;
			case 3:
				graphics.setFont(Font.getFont(0, 1, 8));
				this.drawTextSpaced(graphics, 0, false, "在阵形菜单中可以选择使用的阵形。", 15, 15, 16, 20, 10);
				this.drawTextSpaced(graphics, 0, false, "在道具菜单中可以装备和卸下道具。", 15, 55, 16, 20, 10);
				this.drawTextSpaced(graphics, 0, false, "战斗结束后可以在城镇中进行存档。", 15, 95, 16, 20, 10);
				this.drawTextSpaced(graphics, 0, false, "战斗中：", 15, 130, 16, 20, 10);
				this.drawTextSpaced(graphics, 0, false, "在战斗开始后屏幕下方的会从左右两边出现数字提示，", 15, 155, 16, 20, 10);
				if(animFrame2++ >= 3) {
					animFrame2 = 0;
				}

				if(arrowImages[0] != null) {
					graphics.drawImage(arrowImages[0], screenWidth - 20, screenHeight - 18 + animFrame2, 16 | 4);
					graphics.drawImage(arrowImages[1], screenWidth - 20, screenHeight - 20 - animFrame2, 32 | 4);
				}

				return;
			case 4:
				graphics.setFont(Font.getFont(0, 1, 8));
				this.drawTextSpaced(graphics, 0, false, "左面出现的数字对应手机数字键盘上左面的1，4，7键，而右面出现的数字对应手机数字键盘右面的3，6，9键，当一个数字进入屏幕中央的判定框内时按下对应的数字键就可获得技力，同时会显示一个消去的十字星提示。", 15, 15, 16, 20, 10);
				if(animFrame2++ >= 3) {
					animFrame2 = 0;
				}

				if(arrowImages[0] != null) {
					graphics.drawImage(arrowImages[0], screenWidth - 20, screenHeight - 18 + animFrame2, 16 | 4);
					graphics.drawImage(arrowImages[1], screenWidth - 20, screenHeight - 20 - animFrame2, 32 | 4);
				}

				return;
			case 5:
				graphics.setFont(Font.getFont(0, 1, 8));
				this.drawTextSpaced(graphics, 0, false, "技力槽满就可以发动随机一种特技。根据按键的准确率还可以获得一定的攻防能力的修正。按2键可以发动装备在身上的战争类的道具。士兵之间的战斗结束后，会根据剧情进入首领的PK战或者直接结束战斗，获得评定。", 15, 15, 16, 20, 10);
				if(animFrame2++ >= 3) {
					animFrame2 = 0;
				}

				if(arrowImages[0] != null) {
					// The last help page draws only arrowImages[1], since there is no page after
					// it.
					graphics.drawImage(arrowImages[1], screenWidth - 20, screenHeight - 20 - animFrame2, 32 | 4);
				}
			}
		} else if(menuIndex == 3) {
			// About pages use the medium font, not the small one, and have fixed line positions 20
			// pixels apart starting at y 45.
			switch(digitPlace) {
			case 0:
				graphics.setFont(Font.getFont(0, 1, 0));
				graphics.drawString("关于发行", screenWidth / 2, 15, 1 | 16);
				graphics.drawString("示例发行商代理发行，", 18, 45, 0);
				graphics.drawString("发行网站：", 18, 65, 0);
				graphics.drawString("http://", 18, 85, 0);
				graphics.drawString("publisher.example", 18, 105, 0);
				graphics.drawString("Tel:555-0100", 18, 125, 0);
				graphics.drawString("EMAIL:", 18, 145, 0);
				graphics.drawString("support@publisher.example", 18, 165, 0);
				if(animFrame2++ >= 3) {
					animFrame2 = 0;
				}

				if(arrowImages[0] != null) {
					graphics.drawImage(arrowImages[0], screenWidth - 20, screenHeight - 18 + animFrame2, 16 | 4);
				}

				return;
			case 1:
				graphics.setFont(Font.getFont(0, 1, 0));
				graphics.drawString("关于制作", screenWidth / 2, 15, 1 | 16);
				graphics.drawString("示例工作室（ExampleStudio）：", 18, 45, 0);
				graphics.drawString("致力于全方位多平", 18, 65, 0);
				graphics.drawString("台无线增值服务的", 18, 85, 0);
				graphics.drawString("内容提供商。", 18, 105, 0);
				graphics.drawString("URL:", 18, 125, 0);
				graphics.drawString("http://", 18, 145, 0);
				graphics.drawString("www.studio.example/", 18, 165, 0);
				if(animFrame2++ >= 3) {
					animFrame2 = 0;
				}

				if(arrowImages[0] != null) {
					graphics.drawImage(arrowImages[0], screenWidth - 20, screenHeight - 18 + animFrame2, 16 | 4);
					graphics.drawImage(arrowImages[1], screenWidth - 20, screenHeight - 20 - animFrame2, 32 | 4);
				}

				return;
			case 2:
				graphics.setFont(Font.getFont(0, 1, 0));
				graphics.drawString("关于制作", screenWidth / 2, 15, 1 | 16);
				// Anchor 4|16 is LEFT|TOP, the same placement the other pages get from anchor 0.
				graphics.drawString("制作群：", 15, 45, 4 | 16);
				graphics.drawString("监制：张三", 15, 65, 4 | 16);
				graphics.drawString("策划：王五", 15, 85, 4 | 16);
				graphics.drawString("程序：钱七", 15, 105, 4 | 16);
				graphics.drawString("美术：周九", 15, 125, 4 | 16);
				graphics.drawString("测试：吴十、郑一、", 15, 145, 4 | 16);
				graphics.drawString("陈二、刘六、杨八", 15, 165, 4 | 16);
				if(animFrame2++ >= 3) {
					animFrame2 = 0;
				}

				if(arrowImages[0] != null) {
					graphics.drawImage(arrowImages[1], screenWidth - 20, screenHeight - 20 - animFrame2, 32 | 4);
				}

				return;
			}
		}

	}


    /**
     * Called when the canvas becomes visible: it forces a repaint, sets resumeState to 2 and
     * clears helpShown and menuIndex2.
     */
    public void showNotify() {
		this.repaint();
		this.resumeState = 2;
		this.helpShown = false;
        this.menuIndex2 = 0;
        // State 105 is the pause dialog that hideNotify opens, so resumeState drops to 1 and sound
        // comes back on only if it was on when the canvas was hidden.
        if(state == 105) {
			this.resumeState = 1;
			if(this.musicWasOn) {
				this.soundOn = true;
			}
		}
	}

    public void hideNotify() {
		// The sound setting is saved before anything else so that showNotify can restore it, even
		// when no pause dialog is opened.
		this.musicWasOn = this.soundOn;
		// Only states 11 and 54 are paused; previousState keeps the interrupted state so the game
		// can return to it later.
		if(state == 11 || state == 54) {
			this.previousState = state;
			this.soundOn = false;
			if(this.musicWasOn) {
				// Slot 3 of the shared pause menu is rewritten in place, so the label reflects the
				// music setting from before it was muted.
				pauseMenuItems[3] = "音乐-开";
			} else {
				pauseMenuItems[3] = "音乐-关";
			}

			// The dialog is rebuilt on every hide so it uses the label just written into
			// pauseMenuItems.
			this.dialogPanel = new IconGrid(null, pauseMenuItems, 23, 22, pauseMenuItems.length, 1, 80);
			this.dialogPanel.alignment = 1;
			this.dialogPanel.centerVertically();
			state = 105;

			try {
				// The shared player is stopped, closed and cleared before a new one is created
				// from the same MIDI resource; the new player is only created here, not started.
				if(midiPlayer != null) {
					midiPlayer.stop();
					midiPlayer.close();
					midiPlayer = null;
				}

				// An IOException from the resource stream is caught here, while a MediaException
				// from stop or createPlayer falls to the outer handler; either way state 105 is
				// already set.
				try {
                    this.midiStream = this.getClass().getResourceAsStream("/file3.mid");
					midiPlayer = Manager.createPlayer(this.midiStream, "audio/midi");
				} catch (IOException ioException) {
					ioException.printStackTrace();
				}
			} catch (MediaException mediaException) {
				mediaException.printStackTrace();
			}
		}

		// This runs for every hide, paused or not.
		this.resumeState = 1;
	}

    // 保存游戏数据
    public void saveGame() {
        // Every value is written as a UTF string in a fixed order: loadMode, stageId, gold,
        // bonusCount, chapter, cursor, then all equipIndices, then all 18 inventory bytes.
        try {
            RecordStore store = RecordStore.openRecordStore("storex", true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeUTF(String.valueOf(this.loadMode));
            dataStream.writeUTF(String.valueOf(stageId));
            dataStream.writeUTF(String.valueOf(gold));
            dataStream.writeUTF(String.valueOf(this.bonusCount));
            dataStream.writeUTF(String.valueOf(chapter));
            dataStream.writeUTF(String.valueOf(cursor));

            int index;
            for(index = 0; index < equipIndices.length; ++index) {
                dataStream.writeUTF(String.valueOf(equipIndices[index]));
            }

            for(index = 0; index < inventory.length; ++index) {
                dataStream.writeUTF(String.valueOf(inventory[index]));
            }

            byte[] data = byteStream.toByteArray();
            // The first record added to a new store gets id 1, so later saves overwrite that same
            // record.
            if(store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception ignored) {
            ;
        }

        this.saving = false;
    }

    // 读取游戏数据
    public void loadGame() {
        try {
            // The store is not created here; if it is missing, the exception is swallowed and
            // screenState and menuIndex stay unchanged.
            RecordStore store = RecordStore.openRecordStore("storex", false);
            byte[] record = store.getRecord(1);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
            DataInputStream dataStream = new DataInputStream(byteStream);
            // The remaining fields are read only when the stored loadMode is 2, and they are read
            // in the same order saveGame writes them.
            this.loadMode = (byte)(Integer.parseInt(dataStream.readUTF()));
            if(this.loadMode == 2) {
                // Narrowing through byte wraps large values; for example, a stored stage of 200
                // would load as -56, while gold and bonusCount keep their full int range.
                stageId = (byte)(Integer.parseInt(dataStream.readUTF()));
                gold = Integer.parseInt(dataStream.readUTF());
                System.out.println("minenum" + gold);
                this.bonusCount = Integer.parseInt(dataStream.readUTF());
                chapter = (byte)(Integer.parseInt(dataStream.readUTF()));
                cursor = (byte)(Integer.parseInt(dataStream.readUTF()));

                int index;
                // The array lengths at load time decide how many strings are read, so they must
                // equal the lengths used when the record was saved.
                for(index = 0; index < equipIndices.length; ++index) {
                    equipIndices[index] = (byte)Integer.parseInt(dataStream.readUTF());
                }

                for(index = 0; index < inventory.length; ++index) {
                    inventory[index] = (byte)Integer.parseInt(dataStream.readUTF());
                }
            }

            store.closeRecordStore();
            // screenState and menuIndex are reset only after a complete read; a parse error part
            // way through leaves the earlier fields already overwritten.
            screenState = 0;
            this.menuIndex = 0;
        } catch (Exception ignored) {
            ;
        }
    }

    // Picks random cells on one board; cells whose value lies in [minValue, maxValue] become 5 or 6
    public void markRandomCells(int count, int boardSide, int minValue, int maxValue) {
		// count must not exceed 6, the length of randomX and randomY, and both boards need grids
		// of at least 6 by 6.
		for(int n = 0; n < count; ++n) {
			// Java's % keeps the sign of the dividend, so nextInt() % 6 falls in -5 to 5, and
			// Math.abs maps it to 0 to 5.
			this.randomX[n] = Math.abs(this.random.nextInt() % 6);
			System.out.println("i[a]" + this.randomX[n]);
			this.randomY[n] = Math.abs(this.random.nextInt() % 6);
			System.out.println("j[a]" + this.randomY[n]);
			switch(boardSide) {
			case 0:
				if(this.playerBoard.grid[this.randomX[n]][this.randomY[n]] >= minValue && this.playerBoard.grid[this.randomX[n]][this.randomY[n]] <= maxValue) {
					// Cells on or below the diagonal become 5 and the rest become 6; for example,
					// (4,1) becomes 5 and (1,4) becomes 6. Cells outside the value range are left
					// alone, and a cell picked twice is only changed again if 5 or 6 lies in the
					// range.
					if(this.randomX[n] >= this.randomY[n]) {
						this.playerBoard.grid[this.randomX[n]][this.randomY[n]] = 5;
					} else {
						this.playerBoard.grid[this.randomX[n]][this.randomY[n]] = 6;
					}
				}
				break;
			// Only boardSide 0 (playerBoard) and 2 (enemyBoard) are handled; any other value
			// consumes random numbers but changes nothing.
			case 2:
				if(this.enemyBoard.grid[this.randomX[n]][this.randomY[n]] >= minValue && this.enemyBoard.grid[this.randomX[n]][this.randomY[n]] <= maxValue) {
					if(this.randomX[n] >= this.randomY[n]) {
						this.enemyBoard.grid[this.randomX[n]][this.randomY[n]] = 5;
					} else {
						this.enemyBoard.grid[this.randomX[n]][this.randomY[n]] = 6;
					}
				}
			}
		}

	}

    /**
     * Returns null and logs the path when the image cannot be created, so callers must check for
     * null, as paintPage does for arrowImages.
     */
    public Image loadImage(String path) {
		Object unusedRef = null;

		Image image;
		try {
			image = Image.createImage(path);
		} catch (Exception exception) {
			System.out.println("load image " + path + " failed!");
			image = null;
		}

		return image;
	}

    public GameMidlet game;
    /**
     * The entries are shared across all instances, and index 3 is overwritten by hideNotify with
     * the current music label.
     */
    public static final String[] pauseMenuItems = new String[]{
    	"继续游戏", "回主界面", "游戏帮助", "音乐-开", "退出游戏"};
    public static final String[] optionMenuItems = new String[]{
    	"保存并退出", "音效：", "帮助信息", "返回游戏"
    };
    /**
     * Shared game state code; 105 marks the pause dialog opened by hideNotify.
     */
    public static byte state = 100;
    public byte previousState;
    public boolean paused;
	public static int screenWidth;
	public static int screenHeight;
    public static Player midiPlayer;
    public InputStream midiStream;
    public Random random = new Random();
    /**
     * paintPage uses only slots 0 and 1, and tests slot 0 to decide whether arrows are drawn.
     */
    public static Image[] arrowImages = new Image[4];
    public int menuIndex;
    public int animFrame2;
    public static Image backgroundImage;
    public static int stageId = 1;
    public static int chapter = 1;
    public static int cursor = 1;
    public static int screenState = 0;
    public int menuIndex2;
    /**
     * All 18 entries are saved and loaded as single bytes.
     */
    public static byte[] inventory = new byte[18];
    public static byte[] equipIndices = new byte[GameCanvas.equipSlotCount];
    public IconGrid dialogPanel;
    /**
     * The help page shows slots 0 to 2 and 3 to 5 as two rows of icons.
     */
    public Image[] unitIcons = new Image[6];
    public boolean soundOn = true;
    public boolean musicWasOn;
    /**
     * Scratch coordinates for markRandomCells; their length limits how many cells one call can
     * pick.
     */
    public int[] randomX = new int[6];
    public int[] randomY = new int[6];
    public BoardRenderer playerBoard;
    public BoardRenderer enemyBoard;
    public boolean helpShown = false;
    public boolean saving = false;
    public int loadMode = 0;
    public int gold = 100;
    public String introText;
    /**
     * Page index within the help or about group; it starts at 3.
     */
    public int digitPlace = 3;
    public int bonusCount = 0;
    /**
     * Set to 2 by showNotify and to 1 by hideNotify or when resuming into the pause dialog.
     */
    public int resumeState = 2;
}
