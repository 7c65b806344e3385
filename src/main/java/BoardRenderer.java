/*
 * Each frame, render chooses one drawing routine from the GameCanvas flags, and that routine draws
 * every cell through drawCell. The routines advance instance counters (timer, frameStep,
 * rowCounters, frameCounter) once per call. On their last frame they clear their flags, may apply
 * casualties through placeRandomTiles, and hand control back by setting GameCanvas fields such as
 * busy, scrollX and introTicks, or by calling enemyBigFire. The counters are reset only when an
 * effect finishes, so leaving an effect early leaves timer and frameStep nonzero for the next one.
 * placeRandomTiles writes into game.enemyBoard.grid or game.playerBoard.grid, not necessarily this
 * renderer's grid.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one 6x6 army board and the attack animations that end a turn. Side 0 draws left to right,
 * side 2 draws mirrored, and sides 1 and 3 draw nothing. Cell values 0..3 are standing units, 4
 * is drawn as nothing, and 5 and 6 are fallen units.
 */
public class BoardRenderer {
	// 动画效果
	public Random random = new Random();
	/**
	 * Cell codes indexed [row][col]. loadVariant replaces this array, and placeRandomTiles writes
	 * 5 or 6 into whichever board it targets. A variant outside 0..3 leaves it all zeros.
	 */
	public int[][]  grid = new int[6][6];
	/**
	 * Added to each cell's x in drawCell. drawCells compares it with thresholds (150 and 70 on
	 * side 0, -210 and -110 on side 2) to swap moving frames for resting ones.
	 */
	public int[][] offsets = new int[6][6];//绘制偏移值
	public int[][] cellFlags = new int[6][6];
	/**
	 * Read by drawWaveEffect. Only the first four rows are used, one per rowCounters entry.
	 */
	public int[][] wavePattern = {
			{1, 0, 0, 1, 0, 1},
			{0, 1, 1, 0, 1, 0},
			{0, 0, 1, 0, 1, 0},
			{0, 1, 0, 0, 1, 1},
			
		};
	/**
	 * Read only by the fireball branches of drawBurstEffect, one row per rowCounters entry, and
	 * only rows 0..3. The arrow branches ignore it and use all six columns.
	 */
	public int[][] burstPattern = {
			 {1, 0, 0, 1, 0, 1},
		     {0, 1, 1, 0, 1, 0},
		     {0, 0, 1, 0, 1, 0},
		     {0, 1, 0, 0, 1, 1},
		     {1, 0, 1, 0, 1, 1},
		     
			};
	/**
	 * Selects one of the four layouts built in loadVariant.
	 */
	public int  variant;
	/**
	 * 0 draws the normal board and 2 the mirrored one. drawCell and every effect routine switch on
	 * this value.
	 */
	public int  side;
	public GameCanvas game;
	/**
	 * Animation clock for side 0. It advances once per drawn standing cell, not once per frame, so
	 * neighbouring cells show different frames. After 23 it wraps back to 1.
	 */
	public int frameCounter = 0;
	public int spareSlot = 0;
	public int auxCounter = 0;
	public int idleCounter = 0;
	/**
	 * Same role as frameCounter, but for side 2 cells.
	 */
	public int mirroredFrameCounter = 0;
	public int extraCounter = 0;
	public int reserveCounter = 0;
	public int holdCounter = 0;
	/**
	 * Per-row counters shared by drawBurstEffect and drawWaveEffect. While a row falls a counter
	 * cycles 0..3. After the row lands it counts up toward 32 for bursts or 8 for the wave.
	 */
	public int[] rowCounters = new int[4];
	/**
	 * Phase clock shared by every timed effect, and each effect sets it back to 0 when it ends.
	 * The volley routines reuse it to count completed cycles, so damage lands when it reaches 2.
	 */
	public int timer = 0;
	/**
	 * Sprite step for the sparkle, slide-in and sweep overlays. It advances once per highlighted
	 * cell and wraps inside each effect.
	 */
	public int frameStep = 0;
	
	/**
	 * Set to screenWidth by the constructor. On side 2, the right edge of column col sits at
	 * mirrorWidth*3 - col*24.
	 */
	public int mirrorWidth;
	
	//渲染
	public void render(Graphics graphics) {
	    // Flags are tested in priority order, so busy or attackMode outranks every effect flag and
	    // only the first true flag's routine runs. Effect timers advance only when their routine
	    // is called, so an effect pauses while a higher flag is set.
	    if (game.busy||game.attackMode) {
	    	drawOverlay(graphics);
	    } else
	    if (game.playerAdvance||game.playerRetreat) {
	    	// Advance and retreat both use drawCells, which chooses moving or resting frames from
	    	// each cell's offset.
	    	drawCells(graphics);
	    } else if (game.enemyAdvance||game.enemyRetreat) {
	    	drawCells(graphics);
	    } else if (game.playerFireballs) {
	    	drawPlayerFireballs(graphics);
	    } else if (game.enemyFireballs) {
	    	drawEnemyFireballs(graphics);
	    } else if (game.playerArrows) {
	    	drawPlayerArrows(graphics);
	    } else if (game.enemyArrows) {
	    	drawEnemyArrows(graphics);
	    } else if (game.playerDefenceBoost) {
	    	drawSparkle(graphics);
	    } else if (game.enemyDefenceBoost) {
	    	drawSparkleMirrored(graphics);
	    } else if (game.playerAttackBoost) {
	    	drawFallingBars(graphics);
	    } else if (game.enemyAttackBoost) {
	    	drawFallingBarsMirrored(graphics);
	    } else if (game.fireSpread) {
	    	drawSlideIn(graphics);
	    } else if (game.buffing) {
	    	drawSlideInMirrored(graphics);
	    } else if (game.scouting) {
	    	// 不绘制
	    } else if (game.barrage||game.strikeWave) {
	    	// 不绘制
	    } else if (game.heavyStrike||game.bombRain){
	    	// heavyStrike and bombRain share drawSweep, and both flags are cleared when it ends.
	    	drawSweep(graphics);
	    } else if (game.sandstorm) {
	    	drawSweepMirrored(graphics);
	    }
	}
	//绘制进攻遮罩
	public void drawOverlay(Graphics graphics) {
		// Every cell uses start 0 with duration 3, the idle sequence, while the siege sprites play
		// over the board.
		switch (side) {
		case 0:
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					drawCell(side,graphics, i, j, 0, 3);
					
				}
			}
			break;
		case 1:
			break;
		case 2:
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					drawCell(side,graphics, i, j, 0, 3);
					
				}
			}
			break;
		case 3:
			break;
		}
		// The ram and catapult sprites are drawn after the cells so that they sit on top.
		if(game.attackMode){
			switch (game.attackType)
			{
			
			case 0:
				// j alternates between 0 and 1 every 4 px of ramX (for non-negative ramX), picking
				// one of two 82-px frames.
				int j=game.ramX%8/4;
				// Two copies are drawn, at y 20 and 60, each clipped to one 82x52 frame. Moving
				// the image left by j*82 shows the second frame through the same window.
				graphics.setClip(game.ramX, 20, 82, 52);
				graphics.drawImage(game.doorImages[1],game.ramX-j*82, 20, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(game.ramX, 60, 82, 52);
				graphics.drawImage(game.doorImages[1], game.ramX-j*82, 60, Graphics.TOP | Graphics.LEFT);
				// Restores the clip to the screen-sized window at scrollX so that later drawing is
				// not cut to the sprite box.
				graphics.setClip(game.scrollX, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				break;
			case 1:
				// Once catapultX reaches screenWidth*2+28, the wave effect replaces the door sprites.
				if(game.catapultX>=GameCanvas.screenWidth*2+28){
					drawWaveEffect(graphics);
				}
				else{
					int i;
					// Switches between two 76-px frames every 20 px of catapultX.
					if(game.catapultX/20%2==0)i=0;else i=1;
					// Uses a fixed window at x 150. For example, catapultX 45 gives 45/20 = 2,
					// which is even, so frame 0 is shown.
					graphics.setClip(150, 20, 76, 68);
					
					graphics.drawImage(game.doorImages[0],150-i*76, 20, Graphics.TOP | Graphics.LEFT);
					graphics.setClip(150, 60, 76, 68);
					graphics.drawImage(game.doorImages[0],150-i*76, 60, Graphics.TOP | Graphics.LEFT);
					graphics.setClip(game.scrollX, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				}
				break;
			}
		}
	}
	//绘制普通效果
	public void drawCells(Graphics graphics) {
		// Value 4 has no case, so empty cells draw nothing. Units 2, 3, 5 and 6 stay idle, while
		// units 0 and 1 move.
		switch (side) {
		case 0:
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					switch (grid[i][j]) {
					case 0: {
						// While the offset is under 150, the unit plays moving frames 1..3 (start
						// 1, duration 2). At 150 or more it switches to frames 4..5. Unit 1
						// switches earlier, at 70.
						if(offsets[i][j]<30*5){
						drawCell(side, graphics, i, j, 1, 2);}
						else drawCell(side, graphics, i, j, 4, 3);
						break;
					}
					case 1: {
						if(offsets[i][j]<70){
						drawCell(side, graphics, i, j, 1, 2);}
						else drawCell(side, graphics, i, j, 4, 3);
						break;
					}
					case 2: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 3: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
				
					case 5:
					case 6: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					
					}
					
				}
			}
			break;
		case 1:
			break;
		case 2:
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					switch (grid[i][j]) {
					case 0: {
						// Mirrored offsets run negative. Unit 0 rests once its offset is at most
						// -210 and moves otherwise; unit 1 moves while its offset is above -110.
						if(offsets[i][j]+7*30<=0){
							drawCell(side, graphics, i, j, 4, 3);
							}
							else drawCell(side, graphics, i, j, 1, 2);
						break;
					}
					case 1: {
						if(offsets[i][j]+110>0){
						drawCell(side, graphics, i, j, 1, 2);}
						else drawCell(side, graphics, i, j, 4, 3);
						break;
					}
					case 3:
					case 2: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 5:
					case 6: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					
					}
					
				}
			}
			break;
		case 3:
			
			break;
		}
	}
	// 我方进攻1效果
	public void drawPlayerFireballs(Graphics graphics) {
		// During the player fireball flight only value 2 on side 0 animates, using frames 1..3.
		// Every other unit stays idle.
		switch (side) {
		case 0:
			// Side 0 draws only while barLeft is at most screenWidth+28, and side 2 only once
			// barLeft reaches screenWidth+28. At exactly screenWidth+28 both boards draw.
			if(game.barLeft<=GameCanvas.screenWidth+28){
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					switch (grid[i][j]) {
					case 0: {			
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 1: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 2: {
						drawCell(side, graphics, i, j, 1, 2);
						break;
					}
					case 3: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 5:
					case 6: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					
					}
					
				}
			}
			}
			break;
			
			
		case 1:
			break;
		case 2:
			if(game.barLeft>=GameCanvas.screenWidth+28){
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					switch (grid[i][j]) {
					case 0: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 1: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 2: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 3: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 5:
					case 6: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					
					}
					
				}
			}
			
			}
			break;
	
		case 3:
			
			break;
		}
		 // The burst starts when the bar reaches the far board at screenWidth*2+28.
		 // drawBurstEffect itself checks which flag and side it serves.
		 if(game.barLeft>=GameCanvas.screenWidth*2+28){
			 
		drawBurstEffect(graphics);
		 }
	}
	// 我方进攻2效果燃烧效果
	public void drawEnemyFireballs(Graphics graphics) {
		switch (side) {
		case 0:
			// Here fireX drives the hand-over instead of barLeft: side 0 stays drawn until fireX
			// passes screenWidth+28.
			if(game.fireX<=GameCanvas.screenWidth+28){
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					

									drawCell(side, graphics, i, j, 0, 3);
					
				}
			}
			}
			break;
			
			
		case 1:
			break;
		case 2:
			// Side 2 appears once fireX reaches screenWidth+28. During the enemy fireballs it
			// animates value 2 from frame 2, giving frames 2..4.
			if(game.fireX>=GameCanvas.screenWidth+28){
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					switch (grid[i][j]) {
					case 0: {			
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 1: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 2: {
						drawCell(side, graphics, i, j, 2, 2);
						break;
					}
					case 3: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 5:
					case 6: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					
					}
					
				}
			}
			}
			break;
	
		case 3:
			
			break;
		}
		 // fireX counts down, and the burst starts at 0.
		 if(game.fireX<=0){
		drawBurstEffect(graphics);
		 }
	}
	
	
	//我方进攻3效果
	public void drawPlayerArrows(Graphics graphics) {
		switch (side) {
		case 0:
			if(game.barLeft<=GameCanvas.screenWidth+28){
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					switch (grid[i][j]) {
					case 0: {			
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 1: {
					
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 2: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 3: {
						// For arrows, value 3 is the animated unit, using frames 1..3, as value 2
						// is for fireballs.
						drawCell(side, graphics, i, j, 1, 2);
						break;
					}
					case 5:
					case 6: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					
					}
					
				}
			}
			}
			break;
			
			
		case 1:
			break;
		case 2:
			if(game.barLeft>=GameCanvas.screenWidth+28){
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					
								drawCell(side, graphics, i, j, 0, 3);
					
					}
			}
			}
			break;
	
		case 3:
			
			break;
		}
		 if(game.barLeft>=GameCanvas.screenWidth*2+28){
		drawBurstEffect(graphics);
		 }
	}
	//我方进攻4效果
	
	public void drawEnemyArrows(Graphics graphics) {
		switch (side) {
		case 0:if(game.fireX<=GameCanvas.screenWidth+28){
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					switch (grid[i][j]) {
					case 0: { 
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 1: {
					
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 2: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 3: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 5:
					case 6: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					
					}
					
				}
			}
		}
			break;
			
			
		case 1:
			
			break;
		case 2:
			if(game.fireX>=GameCanvas.screenWidth+28){
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					switch (grid[i][j]) {
					case 0: { 
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 1: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					case 2: {
						drawCell(side, graphics, i, j, 0, 3);			
						break;
					}
					case 3: {
						// During the enemy arrows, side 2 animates value 3 from frame 2, giving
						// frames 2..4.
						drawCell(side, graphics, i, j, 2, 2);
						break;
					}
					case 5:
					case 6: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					
					}
					
				}
			}
		}
			break;
	
		case 3:
			
			break;
		}
		  if(game.fireX<=0){
		drawBurstEffect(graphics);
		  }
	}
	
	//我方进攻5效果
	public void drawSparkle(Graphics graphics)
	{
		
		switch (side) {
		case 0:
			// Runs in three phases on timer. Values 0..8 (9 calls) draw the sparkle, 9..16 (8
			// calls) play hurt frames, and the next call resets and hands over. No damage is
			// applied in this routine.
			if(timer<=8){
				for (int i = 0; i < grid.length; i++) {
					for (int j = 0; j < grid[0].length; j++) {
						
							
						drawCell(side, graphics, i, j,0,3);
					// The overlay goes on cells where row+col is odd and the value is below 4, so
					// empty and fallen cells are skipped. The cell itself is drawn first.
					if((i%2==0&&j%2==1&&grid[i][j]<4)||(i%2==1&&j%2==0&&grid[i][j]<4))
					{
						// frameStep wraps at 8, so frameStep/2 picks one of four 34-px frames. For
						// example, frameStep 5 shows frame 2, with the image shifted 68 px left.
						frameStep++;
						if (frameStep >= 8) {
							frameStep = 0;
						}
						// Each clip is one 34x25 frame at the cell corner. Rows here step 25 px,
						// while drawCell steps them 20 px.
						graphics.setClip(j*24,i*25, 34, 25);
						graphics.drawImage(game.defenceImage, j*24-frameStep/2*34, i*25, Graphics.TOP | Graphics.LEFT);	
						graphics.setClip(game.scrollX, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					}
						
					}
				}
				timer++;
			}
			else
				if(timer>8&&timer<=16)
			{ 
				for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					switch (grid[i][j]) {
					case 0: {			
						drawCell(side, graphics, i, j, 6, 3);
						break;
					}
					case 1: {
					
						drawCell(side, graphics, i, j, 6, 3);
						break;
					}
					case 2: {
						drawCell(side, graphics, i, j, 4, 3);
						break;
					}
					case 3: {
						drawCell(side, graphics, i, j, 4, 3);
						break;
					}
					case 5:
					case 6: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					
					}
					
				}
			}
				timer++;
			}
			else{
				// Counters are reset before enemyBigFire so the next effect starts from zero.
				// scrollX moves to screenWidth*2+28, the x where side 2's volleys are drawn.
				timer=0;frameStep=0;
				game.playerDefenceBoost=false;
				game.commandActive=false;
				game.introTicks=21;
				game.enemyBigFire();
				game.scrollX=GameCanvas.screenWidth*2+28;
			}
			break;
			
			
		case 1:
			break;
		case 2:
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					
								drawCell(side, graphics, i, j, 0, 3);
					
					}
			}
			break;
	
		case 3:
			
			break;
		}
	
	}

	//我方进攻6效果
	public void drawSparkleMirrored(Graphics graphics) {
		switch (side) {
		case 0:
		
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					
					drawCell(side, graphics, i, j, 0, 3);
				}
			}
			break;
		case 1:
			break;
		case 2:
			// Same phases as drawSparkle, with the overlay mirrored: column j's clip starts at
			// mirrorWidth*3-(j+1)*24.
			if (timer <= 8) {
				for (int i = 0; i < grid.length; i++) {
					for (int j = 0; j < grid[0].length; j++) {
						drawCell(side, graphics, i, j, 0, 3);
						if ((i % 2 == 0 && j % 2 == 1 && grid[i][j] < 4)
								|| (i % 2 == 1 && j % 2 == 0 && grid[i][j] < 4)) {
							frameStep++;
							if (frameStep >= 8) {
								frameStep = 0;
							}
							graphics.setClip(mirrorWidth*3-(j+1)*24, i * 25, 34, 25);
							graphics.drawImage(game.defenceImage,
									mirrorWidth*3-(j+1)*24-frameStep / 2
											* 34, i * 25,
									Graphics.TOP | Graphics.LEFT);
							graphics.setClip(game.scrollX, 0,
									GameCanvas.screenWidth, GameCanvas.screenHeight);
						}

					}
				}
				timer++;
			} else if (timer > 8 && timer <= 16) {

				for (int i = 0; i < grid.length; i++) {
					for (int j = 0; j < grid[0].length; j++) {
						switch (grid[i][j]) {
						case 0: {
							drawCell(side, graphics, i, j, 6, 3);
							break;
						}
						case 1: {

							drawCell(side, graphics, i, j, 6, 3);
							break;
						}
						case 2: {
							drawCell(side, graphics, i, j, 4, 3);
							break;
						}
						case 3: {
							drawCell(side, graphics, i, j, 4, 3);
							break;
						}
						case 5:
						case 6: {
							drawCell(side, graphics, i, j, 0, 3);
							break;
						}

						}

					}
				}
				timer++;
			} else {
				// When side 2 finishes, it clears both defence flags, sets busy and returns
				// scrollX to 0 rather than calling enemyBigFire.
				timer = 0;
				frameStep = 0;
				game.playerDefenceBoost = false;
				game.enemyDefenceBoost = false;
				game.commandActive = false;
				game.introTicks = 21;
				game.busy = true;
				game.scrollX = 0;

			}
			
			break;
	
		case 3:
			
			break;
		}
	}

	//我方进攻7效果
	public void drawSlideIn(Graphics graphics) {
		switch (side) {
		case 0:
			
			// Timer 0..32 (33 calls) draws the overlay, and 33..46 (14 calls) plays hurt frames
			// with playerHitFlash set. The next call applies damage and resets.
			if(timer<=32) {
				for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
				    // Selects the cells with an even row and col%3 of 1, or with row%3 of 1 and an
				    // even column. That gives 11 cells, for example (0,1), (1,0) and (4,4). Empty
				    // cells are not excluded, unlike in drawSparkle.
				    if((i%2==0&&j%3==1)||(i%3==1&&j%2==0))
				    {
				    	// frameStep moves by 2 and wraps at 16, so frameStep/4 gives frames 0..3,
				    	// each 50 px wide. The overlay is drawn before the cell, so the unit stays
				    	// on top.
				    	frameStep+=2;
						if (frameStep >= 4*4) {
							frameStep = 0;
						}
						graphics.setClip(j*24,i*25-20, 50, 50);
						graphics.drawImage(game.extraImage, j*24-(frameStep/4 )*50, i*25-20, Graphics.TOP | Graphics.LEFT);	
						graphics.setClip(game.scrollX, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

				    }
					drawCell(side, graphics, i, j,0,3);
				}
			}
				timer++;
			}
			else
				if(timer>32&&timer<=46)
			{
               game.playerHitFlash=true;
				for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					switch (grid[i][j]) {
					case 0: {			
						drawCell(side, graphics, i, j, 6, 3);
						break;
					}
					case 1: {
					
						drawCell(side, graphics, i, j, 6, 3);
						break;
					}
					case 2: {
						drawCell(side, graphics, i, j, 4, 3);
						break;
					}
					case 3: {
						drawCell(side, graphics, i, j, 4, 3);
						break;
					}
					case 5:
					case 6: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					
					}
					
				}
			}
				timer++;
			}
				else
				{
					// Damage uses enemyAttackPower before the two-step reduction below.
					placeRandomTiles(2);
					frameStep=0;timer=0;
					// Both fireSpread and buffing are cleared so that neither slide-in routine
					// runs on the next frame.
					game.fireSpread=false;
					game.buffing=false;
					// The hit is applied first, then power drops by two steps. For example,
					// enemyAttackPower 30 with step 4 becomes 22.
					game.enemyAttackPower-=(2*game.enemyAttackStep);
					    timer=0;


				game.commandActive=false;
				game.introTicks=21;
				game.busy=true;
				game.scrollX=0;
			}
			break;
			
			
		case 1:
			break;
		case 2:
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					
								drawCell(side, graphics, i, j, 0, 3);
					
					}
			}
			break;
	
		case 3:
			
			break;
		}
		
	}

	//我方进攻8效果
	public void drawSlideInMirrored(Graphics graphics) {
		switch (side) {
		case 0:
			
	
		
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
				
					drawCell(side, graphics, i, j,0,3);
				
				}
			}
			
			break;
			
			
		case 1:
			break;
		case 2:
			// Side 2 draws the cell first and then the overlay, so here the overlay covers the
			// unit, the reverse of drawSlideIn.
			if (timer <= 32) {

				for (int i = 0; i < grid.length; i++) {
					for (int j = 0; j < grid[0].length; j++) {
					
						drawCell(side, graphics, i, j,0,3);
						
				    if((i%2==0&&j%3==1)||(i%3==1&&j%2==0))
				    {
				    	frameStep+=2;
						if (frameStep >= 4*4) {
							frameStep = 0;
						} 
						graphics.setClip(mirrorWidth*3-(j+1)*24, i*25-20, 50, 50);
						graphics.drawImage(game.extraImage, mirrorWidth*3-(j+1)*24-(frameStep/4 )*50, i*25-20, Graphics.TOP | Graphics.LEFT);	
						graphics.setClip(game.scrollX, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

				    }						
					}
				}
				timer++;
			} else if (timer > 32 && timer <= 46) {
				game.enemyHitFlash = true;
				for (int i = 0; i < grid.length; i++) {
					for (int j = 0; j < grid[0].length; j++) {
						switch (grid[i][j]) {
						case 0: {
							drawCell(side, graphics, i, j, 6, 3);
							break;
						}
						case 1: {

							drawCell(side, graphics, i, j, 6, 3);
							break;
						}
						case 2: {
							drawCell(side, graphics, i, j, 4, 3);
							break;
						}
						case 3: {
							drawCell(side, graphics, i, j, 4, 3);
							break;
						}
						case 5:
						case 6: {
							drawCell(side, graphics, i, j, 0, 3);
							break;
						}

						}

					}
				}
				timer++;
			} else {
				// When side 2 finishes, it damages enemyBoard with attackPower, lowers attackPower
				// by two steps, and moves scrollX to screenWidth*2+28 before calling enemyBigFire.
				placeRandomTiles(0);
				frameStep = 0;
				timer = 0;
				game.fireSpread=false;
				game.buffing=false;
				game.scrollX=GameCanvas.screenWidth*2+28;
				game.enemyBigFire();
				

				game.attackPower-=(2*game.attackStep);

			}
			break;
	
		case 3:
			
			break;
		}
		

	}

	//我方进攻9效果
	public void drawFallingBars(Graphics graphics) {

		switch (side) {
		case 0:
			// Timer 0..40 drops the bars and 41..56 plays hurt frames. The next call ends the
			// effect without applying damage.
			if (timer <= 40) {

				for (int i = 0; i < grid.length; i++) {
					for (int j = 0; j < grid[0].length; j++) {

						drawCell(side, graphics, i, j, 0, 3);

					}
				}

				// Draws five bars 30 px apart in two rows 80 px apart, at y = 4*timer-160 and
				// 4*timer-80. At timer 0 they sit at -160 and -80, and at timer 40 they reach 0
				// and 80.
				for (int i = 0; i < 5; i++) {
					graphics.drawImage(game.borderImage, 0 + i * 30, 4*timer-10 * 16, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(game.borderImage, 0 + i * 30, 4*timer-10 * 8,Graphics.TOP | Graphics.LEFT);

				}

				timer++;
			} else if (timer > 40 && timer <= 56) {

				for (int i = 0; i < grid.length; i++) {
					for (int j = 0; j < grid[0].length; j++) {
						switch (grid[i][j]) {
						case 0: {
							drawCell(side, graphics, i, j, 6, 3);
							break;
						}
						case 1: {
							drawCell(side, graphics, i, j, 6, 3);
							break;
						}
						case 2: {
							drawCell(side, graphics, i, j, 4, 3);
							break;
						}
						case 3: {
							drawCell(side, graphics, i, j, 4, 3);
							break;
						}
						case 5:
						case 6: {
							drawCell(side, graphics, i, j, 0, 3);
							break;
						}

						}

					}
				}

				timer++;
			} else {
				// Both attack-boost flags are cleared so that neither falling-bar routine runs
				// again.
				timer = 0;
                game.playerAttackBoost=false;
                game.enemyAttackBoost=false;

				game.commandActive = false;
				game.scrollX=GameCanvas.screenWidth*2+28;
				game.introTicks=21;
				game.enemyBigFire();
			}
			break;
		case 1:

			break;
		case 2:
			break;
		case 3:

			break;
		}

	}

	//我方进攻10效果
	public void drawFallingBarsMirrored(Graphics graphics) {

		// Only the mirrored board animates; side 0 draws nothing during this effect.
		switch (side) {
		case 0:
			break;
		case 1:

			break;
		case 2:

			if (timer <= 40) {

				for (int i = 0; i < grid.length; i++) {
					for (int j = 0; j < grid[0].length; j++) {

						drawCell(side, graphics, i, j, 0, 3);

					}
				}

				for (int i = 0; i < 5; i++) {
					// The same bars, shifted to start at x screenWidth*2+28, the left edge used by
					// side 2's effects.
					graphics.drawImage(game.borderImage, GameCanvas.screenWidth*2+28 + i * 30, 4*timer-10 * 16, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(game.borderImage, GameCanvas.screenWidth*2+28 + i * 30, 4*timer-10 * 8, Graphics.TOP | Graphics.LEFT);

				}

				timer++;
			} else if (timer > 40 && timer <= 56) {

				for (int i = 0; i < grid.length; i++) {
					for (int j = 0; j < grid[0].length; j++) {
						switch (grid[i][j]) {
						case 0: {
							drawCell(side, graphics, i, j, 6, 3);
							break;
						}
						case 1: {
							drawCell(side, graphics, i, j, 6, 3);
							break;
						}
						case 2: {
							drawCell(side, graphics, i, j, 4, 3);
							break;
						}
						case 3: {
							drawCell(side, graphics, i, j, 4, 3);
							break;
						}
						case 5:
						case 6: {
							drawCell(side, graphics, i, j, 0, 3);
							break;
						}

						}

					}
				}

				timer++;
			} else {
				// Ends like the other side 2 effects, with busy set and scrollX back at 0.
				timer = 0;
                game.playerAttackBoost=false;
                game.enemyAttackBoost=false;

				game.commandActive = false;
				game.introTicks=21;
				game.busy = true;
				game.scrollX = 0;
			}
			break;
	
		case 3:

			break;
		}

	}
/**
 * Draws one cell of this board. start is the first frame index; each sprite frame lasts 4*frameDuration
 * counter steps. Indexes stay in 0..6 for hurtFrames/hurtFramesMirrored and 0..4 for
 * faceImages/faceImagesMirrored, so those arrays need at least 7 and 5 entries, and diedImages needs 2.
 * Value 4 and anything above 6 draw nothing.
 */
public void drawCell(int side, Graphics graphics, int row, int col,int start,int frameDuration)
{
	
	switch (side) {
	case 0:
		// Standing units 0..3 each advance frameCounter. Empty cells (4) and fallen units (5 and
		// 6) do not, so they leave the timing of the other cells unchanged.
		switch (grid[row][col]) {
		case 0: {
			frameCounter++;
			if (frameCounter >= 6*4) {// 重置帧计数器
				frameCounter = 1;
			}
			// m picks the sprite frame. frameCounter runs 1..23, so with frameDuration 3 the quotient is 0
			// or 1 and m is start or start+1. With frameDuration 2 it is 0..2. For example, start 6 with
			// frameDuration 3 gives 6 or 7, and 7 wraps to 0; start 1 with frameDuration 2 gives 1..3.
			int m = (frameCounter / (4 * frameDuration)+start);
			if (m > 6) {
				m = 0;
			}
			// Units sit at x = col*24 + offset and y = row*20 + 25. For example, row 2, col 3 with
			// offset 0 draws at (72, 65).
			graphics.drawImage(game.hurtFrames[m], col*24+offsets[row][col], row*20+10+15, Graphics.TOP | Graphics.LEFT);
			
			break;
		}
		case 1: {
			frameCounter++;
			if (frameCounter >= 6*4) {// 重置帧计数器
				frameCounter = 1;
			}
			int m = (frameCounter / (4 * frameDuration)+start);
			if (m > 6) {
				m = 0;
			}
			graphics.drawImage(game.hurtFrames[m], col*24+offsets[row][col], row*20+10+15, Graphics.TOP | Graphics.LEFT);
			break;
		}
		case 2: {
			frameCounter++;
			if (frameCounter >= 6*4) {// 重置帧计数器
				frameCounter = 1;
			}
			int m = (frameCounter / (4 * frameDuration)+start);
			// Face sprites stop at index 4, so start 4 with frameDuration 3 yields 4 or 0, and start 6
			// always yields 0.
			if (m > 4) {
				m = 0;
			}
			graphics.drawImage(game.faceImages[m], col*24+offsets[row][col], row*20+10+15, Graphics.TOP | Graphics.LEFT);
		   break;
		}
		case 3: {
			frameCounter++;
			if (frameCounter >= 6*4) {// 重置帧计数器
				frameCounter = 1;
			}
			int m = (frameCounter / (4 * frameDuration)+start);
			if (m > 4) {
				m = 0;
			}
			// Value 3 faces are drawn 10 px right of value 2 faces.
			graphics.drawImage(game.faceImages[m], col*24+offsets[row][col]+10, row*20+10+15, Graphics.TOP | Graphics.LEFT);
			break;
		}
			
			
		case 5: {
			// Fallen sprites ignore start and frameDuration and sit 10 px lower than standing
			// ones.
			graphics.drawImage(game.diedImages[0], col*24+offsets[row][col]+10, row*20+20+15, Graphics.TOP | Graphics.LEFT);
			break;
		}
		case 6: {
			graphics.drawImage(game.diedImages[1], col*24+offsets[row][col]+10, row*20+20+15, Graphics.TOP | Graphics.LEFT);
			break;
		}
		default:{
			break;
		}
		}
		break;
	case 1:
		break;
	case 2:
		// Side 2 keeps its own mirroredFrameCounter, so the two boards do not disturb each other's
		// frame sequence.
		switch (grid[row][col]) {
		
		case 0: {

			mirroredFrameCounter++;
			// Wraps at 24 like frameCounter. After 23 the next call reads 1, so with frameDuration
			// 2 the frame drops from start+2 back to start.
			if (mirroredFrameCounter >= 6*4) {// 重置帧计数器
				mirroredFrameCounter = 1;
			}

			int m = mirroredFrameCounter / (4 * frameDuration) + start;

			if (m > 6) {
				m = 0;
			}

			// Column 0 ends at 3*screenWidth and each column steps 24 px left, so column 2 ends at
			// 3*screenWidth-48. The RIGHT anchor makes this x the sprite's right edge.
			int mirroredX = mirrorWidth*3 - col*24;

			graphics.drawImage(game.hurtFramesMirrored[m], mirroredX+offsets[row][col], row*20+10+15,
					Graphics.TOP | Graphics.RIGHT);
			break;
		}
		case 1: {
			mirroredFrameCounter++;
			if (mirroredFrameCounter >= 6*4) {// 重置帧计数器
				mirroredFrameCounter = 1;
			}

			int m = mirroredFrameCounter / (4 * frameDuration) + start;

			if (m > 6) {
				m = 0;
			}

			

			int mirroredX = mirrorWidth*3 - col*24;

			graphics.drawImage(game.hurtFramesMirrored[m], mirroredX+offsets[row][col], row*20+10+15,
					Graphics.TOP | Graphics.RIGHT);
			break;
		}
		case 2: {
			mirroredFrameCounter++;
			if (mirroredFrameCounter >= 6*4) {// 重置帧计数器
				mirroredFrameCounter = 1;
			}

			int m = mirroredFrameCounter / (4 * frameDuration) + start;

			int mirroredX = mirrorWidth*3 - col*24;


			if (m > 4) {
				m = 0;
			}

			

			graphics.drawImage(game.faceImagesMirrored[m], mirroredX+offsets[row][col], row*20+10+15,
					Graphics.TOP | Graphics.RIGHT);
			
			break;
		}
		case 3: {
			mirroredFrameCounter++;
			if (mirroredFrameCounter >= 6*4) {// 重置帧计数器
				mirroredFrameCounter = 1;
			}

			int m = mirroredFrameCounter / (4 * frameDuration) + start;

			int mirroredX = mirrorWidth*3 - col*24;

			if (m > 4) {
				m = 0;
			}

			

			graphics.drawImage(game.faceImagesMirrored[m], mirroredX+offsets[row][col], row*20+10+15,
					Graphics.TOP | Graphics.RIGHT);
			break;
		}
		case 5: {
			graphics.drawImage(game.diedImages[0], mirrorWidth*3 - col*24+offsets[row][col]+10+15, row*20+20, Graphics.TOP | Graphics.RIGHT);
			break;
		}
		case 6: {
			graphics.drawImage(game.diedImages[1], mirrorWidth*3 - col*24+offsets[row][col]+10+15, row*20+20, Graphics.TOP | Graphics.RIGHT);
			break;
		}
		default:{
			break;
		}
		}
		break;
	
	}
}
/**
 * Runs the volley for whichever of playerFireballs (side 0), enemyFireballs (side 2), playerArrows (side 0)
 * or enemyArrows (side 2) is set. Any other flag and side pairing draws nothing.
 */
public void drawBurstEffect(Graphics graphics)
{
	// Exactly one branch runs per call, chosen by flag and side. Every branch positions sprites
	// from game.totalB and game.burstOffsetX, which this method only ever resets.
	if(game.playerFireballs&&side==0)
	{
	for (int k = 0; k < 4; k++) {
		for (int l = 0; l < 6; l++) {
			// Each of the first four burstPattern rows must contain a 1, otherwise its counter
			// never reaches 32 and the reset below never runs.
			if (burstPattern[k][l] == 1) {
				// A row falls while k*30+totalB-50 < 60+k*10, that is while totalB < 110-20k. Row
				// 3 therefore lands first, at totalB 50, and row 0 last, at 110.
				if(k*30+game.totalB-50<60+k*10){
				// While falling, the counter cycles 0..3 as the frame selector and moves the image
				// left by 60*rowCounters[k]/2 px.
				rowCounters[k]++;
				if (rowCounters[k] >= 4) {
					rowCounters[k] = 0;
				}	
				graphics.setClip(GameCanvas.screenWidth*2+28+game.burstOffsetX+ l*30, game.totalB - 50 + k * 30, 60, 56);
				graphics.drawImage(game.fireballImages[0],
						GameCanvas.screenWidth*2+28+game.burstOffsetX + l*30-60* rowCounters[k]/2, k*30 + game.totalB - 50,
								Graphics.TOP | Graphics.LEFT);
				graphics.setClip(game.scrollX, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
				else{
		        // After landing, each pattern cell adds 1 per call. Rows with three 1s pass 32 in
		        // about 11 calls, and row 2, with two, in about 16. rowCounters/8 gives frames
		        // 0..4, and drawing stops above 32.
		        rowCounters[k]++;
			if ( rowCounters[k]<= 32) {
				graphics.setClip(GameCanvas.screenWidth*2+28-4+game.burstOffsetX+ l*30, 60 + k * 10, 60, 56);
				graphics.drawImage(game.fireballImages[1],
				GameCanvas.screenWidth*2+28-4+game.burstOffsetX + l*30-60* (rowCounters[k]/8), 60 + k * 10,
				Graphics.TOP | Graphics.LEFT);
				graphics.setClip(GameCanvas.screenWidth*2+28-4+game.burstOffsetX+ l*30, 30 + k * 10, 60, 56);
				graphics.drawImage(game.fireballImages[1],
				GameCanvas.screenWidth*2+28-4+game.burstOffsetX + l*30-60* (rowCounters[k]/8), 30 + k * 10,
				Graphics.TOP | Graphics.LEFT);
				graphics.setClip(game.scrollX, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			
			}
			}
			}
		}
	}
	// 所有列完成后重置状态
	if (rowCounters[0] >= 32 && rowCounters[1] >= 32 && rowCounters[2] >= 32 && rowCounters[3] >= 32) {
		// Setting totalB back to 0 puts every row into the falling branch again, so the volley
		// replays. timer counts completed cycles, and damage lands on the second.
		for (int m = 0; m < rowCounters.length; m++) {
			rowCounters[m] = 0;
			game.burstOffsetX = 0;
			game.totalB = 0;
			game.speedB = 10;
		}
		game.enemyHitFlash=true;
		timer++;
		if(timer>=2)
		{
			// Passing side as the attackerSide means side 0 damages enemyBoard and side 2 damages
			// playerBoard.
			placeRandomTiles(side);
			timer = 0;
			game.stepCounter = 0;
			game.barLeft=0;
			game.barRight=0;
			game.enemyBigFire();
			game.playerFireballs=false;
			game.fireX=GameCanvas.screenWidth*2+28;
		}
	}
	
	}else if(game.enemyFireballs&&side==2)
	{
		System.out.println("game.firegoleftstep"+game.fireX);
	for (int k = 0; k < 4; k++) {
		for (int l = 0; l < 6; l++) {
			if (burstPattern[k][l] == 1) {
				if(k*30+game.totalB-50<60+k*10){
				rowCounters[k]++;
				if (rowCounters[k] >= 4) {
					rowCounters[k] = 0;
				}	
				// Mirrored copy: x starts at screenWidth-28 and moves left by burstOffsetX and
				// l*30, while frame offsets step right (+60*...) instead of left.
				graphics.setClip(GameCanvas.screenWidth-game.burstOffsetX- l*30-28, game.totalB - 50 + k * 30, 60, 56);
				graphics.drawImage(game.fireballMirrored[0],
						GameCanvas.screenWidth-game.burstOffsetX - l*30-28+60* rowCounters[k]/2, k*30 + game.totalB - 50,
								Graphics.TOP | Graphics.LEFT);
				graphics.setClip(game.scrollX, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
				else{
		        rowCounters[k]++;
			if ( rowCounters[k]<= 32) {
				graphics.setClip(GameCanvas.screenWidth-game.burstOffsetX-4- l*30-28, 60 + k * 10, 60, 56);
				graphics.drawImage(game.fireballMirrored[1],
				GameCanvas.screenWidth-game.burstOffsetX- 4- l*30-28+60* (rowCounters[k]/8), 60 + k * 10,
				Graphics.TOP | Graphics.LEFT);
				graphics.setClip(GameCanvas.screenWidth-game.burstOffsetX- 4- l*30-28, 30 + k * 10, 60, 56);
				graphics.drawImage(game.fireballMirrored[1],
				GameCanvas.screenWidth-game.burstOffsetX - 4- l*30-28+60* (rowCounters[k]/8), 30 + k * 10,
				Graphics.TOP | Graphics.LEFT);
				graphics.setClip(game.scrollX, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			
			}
			}
		
				}
			}
		}
		// 所有列完成后重置状态
		if (rowCounters[0] >= 32&&rowCounters[1] >= 32&& rowCounters[2] >= 32 && rowCounters[3] >= 32) {
			for (int m = 0; m < rowCounters.length; m++) {
				rowCounters[m] = 0;
				game.burstOffsetX = 0;
				game.totalB = 0;
				game.speedB = 10;
			}
			game.playerHitFlash=true;
			timer++;
			if(timer>=2)
			{
				// When side 2 finishes, it damages playerBoard, clears both fireball flags and
				// sets busy, without calling enemyBigFire.
				placeRandomTiles(side);
				timer = 0;
				game.stepCounter = 0;
				game.fireX=0;
				game.barLeft=0;
				game.enemyFireballs=false;
				game.playerFireballs=false;
				game.commandActive = false;
				game.busy=true;

			}
		
	}
}else if(game.playerArrows&&side==0)
	{
	// The arrow volley covers every column with no pattern and uses 20x21 frames. It has no
	// landing animation.
	for (int k = 0; k < 4; k++) {
		for (int l = 0; l < 6; l++) {
			
				if(k*30+game.totalB-50<60+k*10){
				rowCounters[k]++;
				if (rowCounters[k] >= 4) {
					rowCounters[k] = 0;
				}	
				graphics.setClip(GameCanvas.screenWidth*2+28+game.burstOffsetX+ l*30, game.totalB - 50 + k * 30, 20, 21);
				graphics.drawImage(game.arrowImage,
						GameCanvas.screenWidth*2+28+game.burstOffsetX + l*30-20* rowCounters[k]/2, k*30 + game.totalB - 50,
								Graphics.TOP | Graphics.LEFT);
				graphics.setClip(game.scrollX, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
				else{
					// The first cell to land resets totalB to 0. Because k*30-50 < 60+k*10 holds
					// for every k up to 3, the remaining iterations fall again. So timer rises by
					// at most one per call, and damage comes on the second landing.
					rowCounters[k] = 0;
					game.burstOffsetX = 0;
					game.totalB = 0;
					game.speedB = 10;
							timer++;
							game.enemyHitFlash=true;
							if(timer>=2)
							{
				placeRandomTiles(side);
			    timer = 0;
				game.stepCounter = 0;
				game.barLeft=0;
				game.barRight=0;
				game.enemyBigFire();
				
				game.playerArrows=false;
				
				game.fireX=GameCanvas.screenWidth*2+28;
							}

				}
					
				
		        
			}
				
			
		}
	
}else if(game.enemyArrows&&side==2)
	{
	for (int k = 0; k < 4; k++) {
		for (int l = 0; l < 6; l++) {
			
				if(k*30+game.totalB-50<60+k*10){
				rowCounters[k]++;
				if (rowCounters[k] >= 4) {
					rowCounters[k] = 0;
				}	
				graphics.setClip(GameCanvas.screenWidth-game.burstOffsetX- l*30-28, game.totalB - 50 + k * 30, 20, 21);
				graphics.drawImage(game.arrowMirrored,
						GameCanvas.screenWidth-game.burstOffsetX - l*30-28+ 20* rowCounters[k]/2, k*30 + game.totalB - 50,
								Graphics.TOP | Graphics.LEFT);
				graphics.setClip(game.scrollX, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
				else{
					// Uses the same single-reset rule as the player arrows, but the second landing
					// damages playerBoard and sets busy.
					rowCounters[k] = 0;
					game.burstOffsetX = 0;
					game.totalB = 0;
					game.speedB = 10;
								
							game.playerHitFlash=true;
							timer++;
							if(timer>=2)
							{
				placeRandomTiles(side);
			    timer = 0;
				game.stepCounter = 0;
				game.fireX=0;
				game.barLeft=0;
				game.playerArrows=false;
				game.enemyArrows=false;
				game.commandActive = false;
		        game.busy=true;

				}

				}
					
				
		        
			}
				
			
		}
	
}
	
}
/**
 * Catapult volley drawn at side 2's position, driven by game.totalA and game.offsetA. Rows fall
 * while totalA < 110-20k, as in drawBurstEffect, drawing cursorImage without frame cycling.
 */
public void drawWaveEffect(Graphics graphics)
{
	
	for (int k = 0; k < 4; k++) {
		for (int l = 0; l < 6; l++) {
			if (wavePattern[k][l] == 1) {
				if(k*30+game.totalA-50<60+k*10){
					graphics.setClip(GameCanvas.screenWidth*2+28+game.offsetA+ l*30, game.totalA - 50 + k * 30, 70, 40);
					graphics.drawImage(game.cursorImage,
					GameCanvas.screenWidth*2+28+game.offsetA+l*30,
					k*30 + game.totalA - 50, Graphics.TOP | Graphics.LEFT);
               	             	
					graphics.setClip(game.scrollX, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			
						}else{
			  // Landed rows add 1 per pattern cell per call. Counts 1..4 show the frame 70 px in,
			  // 5..8 the frame 140 px in, and nothing is drawn above 8.
			  rowCounters[k]++;
				if ( rowCounters[k]<= 8) 
			{
				graphics.setClip(GameCanvas.screenWidth*2+28-4+game.offsetA+ l*30, 60+k * 10, 70, 40);
                if(rowCounters[k]<=4){
					graphics.drawImage(game.cursorImage,
				GameCanvas.screenWidth*2+28-4+game.offsetA + l*30-70, 60+k * 10,
				Graphics.TOP | Graphics.LEFT);
                }else
                {
					graphics.drawImage(game.cursorImage,
							GameCanvas.screenWidth*2+28-4+game.offsetA + l*30-70*2, 60+k * 10,
							Graphics.TOP | Graphics.LEFT);

                }
				graphics.setClip(game.scrollX, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
				}
			}
				}
				
				}
	
				

			// Every row of wavePattern needs a 1 for all four counters to reach 8.
			if (rowCounters[0] >= 8&&rowCounters[1] >= 8&& rowCounters[2] >= 8 && rowCounters[3] >= 8) {
				// Follows the same replay rule as the bursts: totalA returns to 0 and damage
				// follows the second completion.
				for (int m = 0; m < rowCounters.length; m++) {
					rowCounters[m] = 0;
					game.offsetA = 0;
					game.totalA = 0;
					game.speedA=0;
				}
				game.enemyHitFlash=true;	
				timer++;
				if(timer>=2)
		        {
					// Always damages enemyBoard (argument 0), whichever renderer runs it. It then
					// lowers attackPower by two steps, ends attackMode and calls enemyBigFire.
					placeRandomTiles(0);		
					
					game.attackPower-=game.attackStep*2;
					game.attackMode=false;
					game.catapultX=100;
					timer = 0;
				
					game.enemyBigFire();
				}
	}
	
	}
	/**
	 * Same timing as drawSlideIn: 0..32 draws the overlay, and 33..46 plays hurt frames with
	 * playerHitFlash set. The overlay uses 63x121 bridgeImage frames raised 100 px above each
	 * selected cell.
	 */
	public void drawSweep(Graphics graphics) {
		switch (side) {
		case 0:
			if(timer<=32) {
				for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
				    if((i%2==0&&j%3==1)||(i%3==1&&j%2==0))
				    {
				    	frameStep+=2;
						if (frameStep >= 4*4) {
							frameStep = 0;
						}
						// The window starts 20 px left of and 100 px above the cell so that the
						// tall frame covers it from above.
						graphics.setClip(j*24-20,i*25-100, 63, 121);
						graphics.drawImage(game.bridgeImage, j*24-20-(frameStep/4 )*63, i*25-100, Graphics.TOP | Graphics.LEFT);	
						graphics.setClip(game.scrollX, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

				    }
				
					drawCell(side, graphics, i, j,0,3);
				}
			}
				timer++;
			}
			else
				if(timer>32&&timer<=46)
			{
               game.playerHitFlash=true;
				for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
					switch (grid[i][j]) {
					case 0: {			
						drawCell(side, graphics, i, j, 6, 3);
						break;
					}
					case 1: {
					
						drawCell(side, graphics, i, j, 6, 3);
						break;
					}
					case 2: {
						drawCell(side, graphics, i, j, 4, 3);
						break;
					}
					case 3: {
						drawCell(side, graphics, i, j, 4, 3);
						break;
					}
					case 5:
					case 6: {
						drawCell(side, graphics, i, j, 0, 3);
						break;
					}
					
					}
					
				}
			}
				timer++;
			}
				else
				{
					// Ends by damaging playerBoard with enemyAttackPower, lowering that power by
					// two steps and clearing both sweep flags.
					placeRandomTiles(2);
					frameStep=0;
					game.enemyAttackPower-=(2*game.enemyAttackStep);
					    timer=0;
					   game.heavyStrike=false;
					   game.bombRain=false;
				game.commandActive=false;
				game.introTicks=21;
				game.busy=true;
				game.scrollX=0;

			}
			break;
			
			
		case 1:
			break;
		case 2:
			
				for (int i = 0; i < grid.length; i++) {
					for (int j = 0; j < grid[0].length; j++) {

						drawCell(side, graphics, i, j, 0, 3);

					}
				}
				
			
		

		
			break;
	
		case 3:
			
			break;
		}
	}
	/**
	 * Mirrored sweep: side 2 animates, with clips starting at mirrorWidth*3-j*24-40, while side 0
	 * stays idle.
	 */
	public void drawSweepMirrored(Graphics graphics) {
		switch (side) {
		case 0:
			
	
		
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[0].length; j++) {
				
					drawCell(side, graphics, i, j,0,3);
				
				}
			}
			
			break;
			
			
		case 1:
			break;
		case 2:
			if (timer <= 32) {

				for (int i = 0; i < grid.length; i++) {
					for (int j = 0; j < grid[0].length; j++) {
					
						drawCell(side, graphics, i, j,0,3);
						
				    if((i%2==0&&j%3==1)||(i%3==1&&j%2==0))
				    {
				    	frameStep+=2;
						if (frameStep >= 4*4) {
							frameStep = 0;
						} 
						graphics.setClip(mirrorWidth*3-j*24-40, i*25-100, 63, 121);
						graphics.drawImage(game.bridgeImage, mirrorWidth*3-j*24-40-(frameStep/4 )*63, i*25-100, Graphics.TOP | Graphics.LEFT);	
						graphics.setClip(game.scrollX, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

				    }						
					}
				}
				timer++;
			} else if (timer > 32 && timer <= 46) {
				game.enemyHitFlash = true;
				for (int i = 0; i < grid.length; i++) {
					for (int j = 0; j < grid[0].length; j++) {
						switch (grid[i][j]) {
						case 0: {
							drawCell(side, graphics, i, j, 6, 3);
							break;
						}
						case 1: {

							drawCell(side, graphics, i, j, 6, 3);
							break;
						}
						case 2: {
							drawCell(side, graphics, i, j, 4, 3);
							break;
						}
						case 3: {
							drawCell(side, graphics, i, j, 4, 3);
							break;
						}
						case 5:
						case 6: {
							drawCell(side, graphics, i, j, 0, 3);
							break;
						}

						}

					}
				}
				timer++;
			} else {
				// Damage goes to enemyBoard using attackPower before the two-step reduction. Both
				// sandstorm and playerFireballs are then cleared.
				placeRandomTiles(0);
				frameStep = 0;
				
				game.attackPower-=(2*game.attackStep);
				timer = 0;
				game.sandstorm=false;
				game.playerFireballs=false;
				game.introTicks=21;
				game.scrollX=GameCanvas.screenWidth*2+28;
				game.enemyBigFire();

			}
			break;
	
		case 3:
			
			break;
		}
	}

/**
 * Builds a fresh grid for variants 0..3 and returns it. Any other variant keeps the current grid,
 * which is all zeros for a new renderer. Value 4 marks empty slots.
 */
public int[][] loadVariant() { 
    switch (variant) {
        case 0:
        grid = new int[][] {
                {4, 4, 4, 4, 4, 4},
                {3, 2, 3, 1, 0,1},
                {2, 3, 2, 0, 0, 1},
                {3, 2, 3, 0, 0, 1},
                {2, 3, 2, 0, 0, 1},
                {3, 2, 3, 1, 0, 1}
            };
            break;
        case 1:
            grid = new int[][] {
                {4, 3, 4, 0, 4,1},
                {2, 4, 0, 4, 1,4},

                {4, 3, 4, 0, 4,1},
                {2, 4, 0, 4, 1,4},

                {4, 3, 4, 0, 4,1},
                {2, 4, 0, 4, 1,4}
            };
            
            break;
        case 2:
            grid = new int[][] {
                {4, 4, 0, 0, 4,4},
                {4, 2, 0, 0, 1,4},

                {2, 3, 4, 4, 0,1},
                {2, 3, 4, 4, 0,1},

                {4, 2, 0, 0, 1,4},
                {4, 4, 0, 0, 4,4}
            };
            break;
        case 3:
            grid = new int[][] {
                {3, 4, 4, 4, 4,4},
                {3, 2, 0, 0, 4,4},

                {3, 2, 0, 0, 1,1},
                {3, 2, 0, 0, 1,1},

                {3, 2, 0, 0, 4,4},
                {3, 4, 4, 4, 4,4}
            };
            break;
    }
	return grid;
   
}
/**
 * Loads the layout, then sets mirrorWidth from GameCanvas.screenWidth. loadVariant does not read
 * mirrorWidth, so this order is harmless.
 */
public BoardRenderer(int variant,int side,GameCanvas game) {
	this.game=game;
	this.variant = variant;
	this.side = side;
	loadVariant();
	mirrorWidth = GameCanvas.screenWidth;
    
}

	/**
	 * Side 0 hits enemyBoard using attackPower; side 2 hits playerBoard using enemyAttackPower; any
	 * other value does nothing. Only cells below 4 change, and they become 5 or 6 at random.
	 */
	public void placeRandomTiles(int attackerSide) {
		int firstRow, firstCol;
		int secondRow, secondCol;
		switch (attackerSide) {
		case 0: {
			// Damage is raised to at least 1, which also keeps the division below from dividing by
			// zero.
			int damage=game.calculateDamage(game.attackPower, game.enemyDefence, game.troopCount, game.enemyTroops);
			if(damage<=0)damage=1;
			System.out.println("gamesprite-"+"a-"+damage);
			// A board with many troops per point of damage loses one cell, otherwise two. For
			// example, 100 troops against damage 8 gives 12, so one cell; against damage 20 it
			// gives 5, so two cells.
			if(game.enemyTroops/damage>=10)
			{
				// The remainder of nextInt() by 6 lies in -5..5, so its absolute value is a valid
				// index from 0 to 5.
				firstRow = Math.abs(random.nextInt()%6);
				firstCol = Math.abs(random.nextInt()%6);
				System.out.println("gamesprite-"+"i-"+firstRow);
				System.out.println("gamesprite-"+"j-"+firstCol);
				if (game.enemyBoard.grid[firstRow][firstCol] < 4) { // 确保目标是可操作单位 
					
					switch (Math.abs(random.nextInt()%2)) {
						case 0:
							game.enemyBoard.grid[firstRow][firstCol] = 5;
							break;
						case 1:
							game.enemyBoard.grid[firstRow][firstCol] = 6;
							break;
						default:
							break;
					}
					System.out.println("gamesprite-"+"gameline[i][j]-"+grid[firstRow][firstCol]);
				}
				
			}	
			else
			{
				// 随机选择两个目标进行转换
					firstRow = Math.abs(random.nextInt()%6);
					firstCol = Math.abs(random.nextInt()%6);
					// The two picks are independent, so they can hit the same cell. A pick that
					// lands on a value of 4, 5 or 6 changes nothing, yet troops still drop by the
					// full damage.
					secondRow = Math.abs(random.nextInt()%6);
					secondCol = Math.abs(random.nextInt()%6);
					if (game.enemyBoard.grid[firstRow][firstCol] < 4) { // 确保目标是可操作单位
						switch (Math.abs(random.nextInt()%2)) {
						case 0:
							game.enemyBoard.grid[firstRow][firstCol] = 5;
							break;
						case 1:
							game.enemyBoard.grid[firstRow][firstCol] = 6;
							break;	
						default:
							break;
						}
					}
					if (game.enemyBoard.grid[secondRow][secondCol] < 4) {
						switch (Math.abs(random.nextInt()%2)) {		
						case 0:
							game.enemyBoard.grid[secondRow][secondCol] = 5;
						break;
						case 1:
							game.enemyBoard.grid[secondRow][secondCol] = 6;
						 break;
						default:
							break;
						}
				   	}
			}

			// Troops drop by the full damage however many cells were marked. At 0 or below,
			// flashFrames becomes 6 and enemyHitFlash is cleared, overriding the flag set by the
			// caller.
			game.enemyTroops -= damage;
			if (game.enemyTroops <= 0) {
			    game.flashFrames=6;
				game.enemyHitFlash=false;
			}

			break;
		}

		case 2: {
			// Mirrors case 0 using enemyAttackPower and enemyTroops against playerDefence and
			// troopCount, marking cells on playerBoard.
			int damage=game.calculateDamage(game.enemyAttackPower, game.playerDefence, game.enemyTroops, game.troopCount);
			if(damage<=0)damage=1;
			System.out.println("gamesprite-"+"b-"+damage);
			if(game.troopCount/damage>=10)
			{
				    firstRow = Math.abs(random.nextInt()%6);
					firstCol = Math.abs(random.nextInt()%6);
					if (game.playerBoard.grid[firstRow][firstCol] < 4) { // 确保目标是可操作单位
						switch (Math.abs(random.nextInt()%2)) {
						case 0:
                               game.playerBoard.grid[firstRow][firstCol] = 5;
							break;
						case 1:
                               game.playerBoard.grid[firstRow][firstCol] = 6;
							break;
						default:
							break;
						}
					
				}
			}else
			{
				// 随机选择两个目标进行转换
					firstRow = Math.abs(random.nextInt()%6);
					firstCol = Math.abs(random.nextInt()%6);
					secondRow = Math.abs(random.nextInt()%6);
					secondCol = Math.abs(random.nextInt()%6);
					if (game.playerBoard.grid[firstRow][firstCol] < 4) { // 确保目标是可操作单位
						switch (Math.abs(random.nextInt()%2)) {
						case 0:
                               game.playerBoard.grid[firstRow][firstCol] = 5;
							break;
						case 1:
                               game.playerBoard.grid[firstRow][firstCol] = 6;
							break;
						default:
							break;
						}
					}
					if (game.playerBoard.grid[secondRow][secondCol] < 4) {
						switch (Math.abs(random.nextInt()%2)) {		
						case 0:
                               game.playerBoard.grid[secondRow][secondCol] = 5;
							break;
						case 1:
                               game.playerBoard.grid[secondRow][secondCol] = 6;
							break;
							default:
								break;
						}
				}
			}
			// At 0 or below this clears playerHitFlash, the flag the side 2 effects set before
			// calling here.
			game.troopCount-=damage;
			if (game.troopCount <= 0) {
			    game.flashFrames=6;
				game.playerHitFlash = false;
			}

			break;

		}

		default:
			break;
		}

	}
}
