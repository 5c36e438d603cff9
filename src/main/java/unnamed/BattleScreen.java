/*
 * Runs one turn-based battle, drawn and advanced together each time paint is called. enter frees
 * the overworld images held by MainCanvas, loads the battle art and rolls the enemy's health.
 * paint then reads and clears the canvas's key flags and steps a state machine: 0 main menu, 1
 * enemy attack, 2 item menu, 3 defeat, 4 normal attack, 5 dream strike, 6 victory. frame counts
 * animation steps in states 1, 4 and 5 and also drives the foe and head sprites. Fleeing, defeat
 * and victory each release the battle images and reload the overworld ones before switching
 * MainCanvas to screenState 2.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen{
  public MainCanvas 
  game;
  public Image 
  stoneImage;
  public Image 
  headImage;
  public Image 
  foeImage;
  public Image 
  explodeImage;
  /**
   * Animation step within states 1, 4 and 5; reset to 0 when each of those states ends.
   */
  public byte frame;
  /**
   * The potion and badge counts carry over between battles because enter does not reset them;
   * gotPotion and gotBadge record only the latest win's reward, for the victory text.
   */
  public byte badgeCount;
  public boolean gotPotion;
  public boolean gotBadge;
  public byte potionCount;
  /**
   * state selects the branch of paint's state machine. cursor is the highlighted entry: 0 to 3 in
   * the main menu, laid out as two rows of two, and 0 or 1 in the item menu.
   */
  public byte state,cursor;
  public Random
  random;
  public boolean 
  playerAttacking,enemyAttacking;
  /**
   * Hit points are bytes. playerHp starts at 100 and enemyMaxHp at 66 to 99, so each value also
   * serves as a bar width in pixels.
   */
  public byte enemyMaxHp,enemyHp,playerHp;

  /**
   * Four main menu labels indexed by cursor in state 0, and two item labels drawn with their
   * counts. Two-character substrings of the third string are drawn as corner labels.
   */
  public String[]
  mainMenu = {
    "\u653b\u51fb",
    "\u68a6\u60f3\u4e00\u51fb",
    "\u7269\u54c1",
    "\u9003\u8dd1"
  },
  itemNames = {
    "\u6062\u590d\u5242",
    "\u68a6\u60f3\u5fbd\u7ae0",
    "\u4f53\u529b\u63d0\u5347\u68a6\u60f3\u63d0\u5347\u64cd\u4f5c\u65e0\u6548\u4f7f\u7528\u8fd4\u56de"
  };

  public BattleScreen(MainCanvas p_game){
    // Seeded from the clock so enemy health, damage and rewards differ between runs.
    random = new Random(System.currentTimeMillis());
    game = p_game;
    state = 0;
    badgeCount = 0;
    potionCount = 0;
  }

  public final void enter(){
    // Drops the canvas's overworld images and collects garbage before loading the battle images,
    // so both sets are not held at once.
    game.npcImage = null;
    game.peopleImage = null;
    game.starImage = null;
    game.qqImage = null;
    System.gc();
    foeImage = MainCanvas.loadImage("foe");
    headImage = MainCanvas.loadImage("head");
    stoneImage = MainCanvas.loadImage("stone");
    // One of four explosion images is picked for this battle; >>>1 clears the sign bit so the
    // remainder is never negative.
    if (((random.nextInt()>>>1)%4)==0){
    explodeImage = MainCanvas.loadImage("explode_1");
    }
    else if (((random.nextInt()>>>1)%4)==1){
      explodeImage = MainCanvas.loadImage("explode_2");
    }
    else if (((random.nextInt()>>>1)%4)==2){
      explodeImage = MainCanvas.loadImage("explode_3");
    }
    else{
      explodeImage = MainCanvas.loadImage("explode_4");
    }
    playerHp = 100;
    // (nextInt()>>>1)%34 is 0 to 33, so maximum health is 66 to 99; a remainder of 10 gives an
    // enemy with 76.
    enemyHp=enemyMaxHp = (byte) ( 66 + (( random.nextInt()>>>1 ) % 34));
    // Each battle opens in the main menu with no reward recorded.
    state = 0;
    gotBadge = false;
    gotPotion = false;
  }

  public final void paint(Graphics g){
    game.drawStatusBar(g);
    // This clip keeps the stone and foe in the upper area. During either attack the foe switches
    // to another region of its image once frame passes 1.
    g.setClip(20,0,100,100);
    g.drawImage(stoneImage, 76, 90, Graphics.BOTTOM | Graphics.HCENTER);

    if(!playerAttacking&&!enemyAttacking){
    MainCanvas.drawImageRegion(g, foeImage, 40, 0, 0, 0, 58, 70);
    }
    else {
      if(frame==0|frame==1){
    MainCanvas.drawImageRegion(g, foeImage, 40, 0, 0, 0, 58, 70);
      }
      else
    MainCanvas.drawImageRegion(g, foeImage, 35, 0, 58, 0, 58, 70);
    }
    // The second clip covers the lower area, which holds the head, the health bars and the menus.
    g.setClip(0,68,128,60);

    // the head blinks while the enemy attacks
    if(!enemyAttacking) {
      g.drawImage(headImage,3,99,Graphics.TOP | Graphics.LEFT);
    }
    else {
      if(frame%2==1){
        g.drawImage(headImage,3,99,Graphics.TOP | Graphics.LEFT);
      }
    }

    g.setColor(0x0000ff);
    // Fills are one pixel per hit point inside outlines sized to the maximum, so an enemy at 76 of
    // 76 fills its whole bar.
    g.drawRect(3,90,101,5);
    g.drawRect(22,77,enemyMaxHp+1,5);

    g.setColor(0xff0000);
    g.fillRect(23,78,enemyHp,4);
    g.fillRect(4,91,playerHp,4);

    // with less than 3 dream points the dream strike option is skipped
    if(game.leftHeld){
      game.leftHeld = false;
      switch(state){
        case 0:
          // Example: with dreamStat 2 and cursor 2, left gives 1, which is bumped to 0; from 0 it
          // wraps to 3.
          if(game.dreamStat < 3){
            cursor--;
            if(cursor==1) cursor=0;
            if(cursor<0) cursor=3;
          }
          else{
            if(cursor<1)cursor=3;
            else cursor--;
          }
          break;
      }
    }
    else
    if(game.rightHeld){
      game.rightHeld = false;
      switch(state){
        case 0:
          // This mirrors the left case: from 0, right gives 1, which becomes 2; past 3 it wraps to
          // 0.
          if(game.dreamStat < 3){
            cursor++;
            if(cursor==1) cursor=2;
            if(cursor>3)cursor=0;
          }
          else{
            if(cursor>2)cursor=0;
            else cursor++;
          }
          break;
      }
    }
    else
    if(game.downHeld){
      game.downHeld = false;
      // In the item menu, up and down both toggle between its two entries.
      if(state ==2){
        cursor = (byte) (cursor == 1 ? 0 : 1);
      }
    }
    else
    if(game.upHeld){
      game.upHeld = false;
      if(state ==2){
        cursor = (byte) (cursor == 1 ? 0 : 1);
      }
    }
    switch(state){
      case 0:
        // The top row holds options 0 and 1 and the bottom row options 2 and 3, which is why the
        // second loop compares cursor-2.
        for(int i=0;i<2;i++){
          g.setColor(0x000000);
          if (cursor==i) {
            g.setColor(0xff0000);
          }
          g.drawString(mainMenu[i], 45+i*30, 99, Graphics.TOP | Graphics.LEFT);
        }
        for(int i=0;i<2;i++){
          g.setColor(0x000000);
          if (cursor-2==i) {
            g.setColor(0xff0000);
          }
          g.drawString(mainMenu[i+2], 45+i*30, 113, Graphics.TOP | Graphics.LEFT);
        }

        if(game.actionHeld){
          game.actionHeld = false;
          switch(cursor){
            case 0:
              state = 4;
              playerAttacking = true;
              break;
            case 1:
              // Dream strike costs 3 dream points.
              game.dreamStat = (byte) (game.dreamStat -3);
              state = 5;
              cursor = 0;
              playerAttacking = true;
              break;
            case 2:
              state = 2;
              cursor = 0;
              break;
            case 3:
              // Fleeing releases the battle images before reloading the overworld ones, then
              // returns to screenState 2 at stage 3, the same exit used after defeat and victory.
              foeImage = null;
              headImage = null;
              stoneImage = null;
              explodeImage = null;
              System.gc();
              Thread.yield();
              game.walkX = 0;
              game.loadLocationArt();
              game.screenState = 2;
              game.stage = 3;
              game.npcImage = MainCanvas.loadImage("npc");
              game.peopleImage = MainCanvas.loadImage("people");
              game.starImage = MainCanvas.loadImage("star");
              game.qqImage = MainCanvas.loadImage("qq");
              break;
            }
          }
        break;
      case 1:
        // Enemy turn: seven frames of animation, then a hit of 6 + ((nextInt()>>>2)%15), which is
        // 6 to 20 points; a remainder of 9 does 15.
        if(frame<7){
          frame++;
        }else{
          playerHp = (byte) (playerHp - (6 + (random.nextInt()>>>2)%15));
          if(playerHp<=0){
            // Losing costs 10 dream points, stopping at 0.
            game.dreamStat = (byte) ((game.dreamStat < 10 ? 0 : game.dreamStat -10));
            state = 3;
            frame = 0;
            playerAttacking = false;
            enemyAttacking = false;
          }else{
            state = 0;
            frame = 0;
            enemyAttacking = false;
          }
        }
      break;
      case 2:
        // Item labels are drawn in white, the selected one in red, each followed by how many are
        // held.
        g.setColor(255,255,255);
        if (cursor==0) {
          g.setColor(0xff0000);
        }
        g.drawString(itemNames[0] + potionCount, 45, 98, Graphics.TOP | Graphics.LEFT);
        g.setColor(255,255,255);
        if (cursor==1) {
          g.setColor(0xff0000);
        }
        g.drawString(itemNames[1] + badgeCount, 45, 113, Graphics.TOP | Graphics.LEFT);
        g.setColor(255,255,255);
        g.drawSubstring(itemNames[2], 12,2, 0, 127, Graphics.BOTTOM | Graphics.LEFT);
        g.drawSubstring(itemNames[2], 14,2, 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
        if(game.actionHeld){
          game.actionHeld = false;
          switch(cursor){
            case 0:
              // A potion heals 35, capped at 100: 40 becomes 75, and anything above 65 becomes
              // 100. With none held the press does nothing and the menu stays open.
              if(potionCount > 0){
                potionCount--;
                playerHp = (byte) (playerHp > 65 ? 100 : playerHp+ 35);
                state = 0;
                cursor = 0;
                // Returning here skips the soft key check for this call.
                return;
              }
            break;
            case 1:
              if(badgeCount > 0){
                badgeCount--;
                // A badge adds 15 dream points, capped at 100, so 90 becomes 100 and 50 becomes
                // 65.
                game.dreamStat = (byte) ((game.dreamStat > 85 ? 100 : game.dreamStat + 15));
                state = 0;
                cursor = 0;
                return;
              }
              break;
          }
        }
        // The right soft key leaves the item menu without using anything.
        if(game.softKeyRightHeld){
          game.softKeyRightHeld = false;
          state = 0;
          cursor = 0;
        }
        break;
      case 3:
        MainCanvas.drawPanel(g);
        g.setColor(255,255,255);
        MainCanvas.drawWrappedText(g,"\u53ef\u6076\u7684\u97f3\u4e50\u5f02\u4e16\u754c!\u6211\u4e0d\u4f1a\u5c31\u6b64\u653e\u5f03\u97f3\u4e50\u7684\u68a6\u60f3\u7684!",20,5);
        // Any key dismisses the defeat message and leaves the battle through the same image swap
        // as fleeing.
        if(game.keyDown){
          foeImage = null;
          headImage = null;
          stoneImage = null;
          explodeImage = null;
          System.gc();
          Thread.yield();
          game.npcImage = MainCanvas.loadImage("npc");
          game.peopleImage = MainCanvas.loadImage("people");
          game.starImage = MainCanvas.loadImage("star");
          game.qqImage = MainCanvas.loadImage("qq");
          game.walkX = 0;
          game.loadLocationArt();
          game.screenState = 2;
          game.stage = 3;
        }
        break;
      case 4:
        // frame is incremented before the switch, so frames 1 to 4 draw the explosion and frame 5
        // deals 6 to 9 damage; a remainder of 2 takes 76 down to 68.
        if(frame<5){
          frame++;
          switch(frame){
            case 0:
              MainCanvas.drawImageRegion(g, explodeImage, 25, 0, 0, 0, 85, 80);
              break;
            case 1:
              MainCanvas.drawImageRegion(g, explodeImage, 25, 0, 0, 0, 85, 80);
              break;
            case 2:
              MainCanvas.drawImageRegion(g, explodeImage, 25, 0, 0, 0, 85, 80);
              break;
            case 3:
              MainCanvas.drawImageRegion(g, explodeImage, 25, 0, 0, 0, 85, 80);
              break;
            case 4:
              MainCanvas.drawImageRegion(g, explodeImage, 25, 0, 0, 0, 85, 80);
              break;
            case 5:
              enemyHp = ((byte) (enemyHp - (6 + (random.nextInt()>>>1) % 4)));
              // Health at or below zero is clamped to 0, so the red bar never gets a negative
              // width.
              if(enemyHp<=0){
                enemyHp = 0;
                // On a win, a potion or a badge is awarded with roughly equal odds, plus 27 dream
                // points, capped at 100.
                if (((random.nextInt()>>>2)%2)==0){
                  potionCount++;
                  gotPotion = true;
                }else{
                  badgeCount++;
                  gotBadge = true;
                }
                game.dreamStat = (byte) ((game.dreamStat > 73 ? 100 : game.dreamStat + 27));
                state = 6;
                frame = 0;
                playerAttacking = false;
                enemyAttacking = false;
              }else{
                // Otherwise the enemy takes its turn in state 1, after MainCanvas.sleep(500) is
                // called.
                frame = 0;
                playerAttacking = false;
                state = 1;
                enemyAttacking = true;
                MainCanvas.sleep(500);
              }
              break;
          }
        }
        break;
      case 5:
        // Dream strike runs ten frames, showing three regions of the explosion image for three
        // frames each, then deals a flat 20.
        if(frame<10){
          frame++;
        }
        switch(frame){
            case 1:
              MainCanvas.drawImageRegion(g, explodeImage, 25, 0, 0, 0, 85, 80);
              break;
            case 2:
              MainCanvas.drawImageRegion(g, explodeImage, 25, 0, 0, 0, 85, 80);
              break;
            case 3:
              MainCanvas.drawImageRegion(g, explodeImage, 25, 0, 0, 0, 85, 80);
              break;
            case 4:
              MainCanvas.drawImageRegion(g, explodeImage, 25, 0, 85, 0, 85, 80);
              break;
            case 5:
              MainCanvas.drawImageRegion(g, explodeImage, 25, 0, 85, 0, 85, 80);
              break;
            case 6:
              MainCanvas.drawImageRegion(g, explodeImage, 25, 0, 85, 0, 85, 80);
              break;
            case 7:
              MainCanvas.drawImageRegion(g, explodeImage, 25, 0, 170, 0, 85, 80);
              break;
            case 8:
              MainCanvas.drawImageRegion(g, explodeImage, 25, 0, 170, 0, 85, 80);
              break;
            case 9:
              MainCanvas.drawImageRegion(g, explodeImage, 25, 0, 170, 0, 85, 80);
              break;
            case 10:
              enemyHp = (byte) (enemyHp - 20);
              if(enemyHp<=0){
                enemyHp = 0;
                // Same reward rule as a normal win: a potion or a badge, plus 27 dream points
                // capped at 100.
                if (((random.nextInt()>>>2)%2)==0){
                  potionCount++;
                  gotPotion = true;
                }else{
                  badgeCount ++;
                  gotBadge = true;
                }
                state = 6;
                game.dreamStat = (byte)(game.dreamStat > 73 ? 100 : game.dreamStat + 27);
                frame = 0;
                playerAttacking = false;
                enemyAttacking = false;
              }else{
                state = 1;
                frame = 0;
                playerAttacking = false;
                enemyAttacking = true;
                MainCanvas.sleep(500);
              }
              break;
          }
          break;
      case 6:
        MainCanvas.drawPanel(g);
        g.setColor(255,255,255);
        // Each win sets exactly one of gotPotion and gotBadge, and enter clears both, so only one
        // message appears.
        if(gotPotion){
          MainCanvas.drawWrappedText(g, "\u6218\u6597\u80dc\u5229,\u68a6\u60f3\u503c\u589e\u52a027\u70b9,\u5f97\u5230\u6062\u590d\u5242", 20, 5);
        }
        if(gotBadge){
          MainCanvas.drawWrappedText(g, "\u6218\u6597\u80dc\u5229,\u68a6\u60f3\u503c\u589e\u52a027\u70b9,\u5f97\u5230\u68a6\u60f3\u5fbd\u7ae0", 20, 5);
        }
        // Leaving after a win uses the same image swap and return to screenState 2 as fleeing and
        // defeat.
        if(game.keyDown){
          foeImage = null;
          headImage = null;
          stoneImage = null;
          explodeImage = null;
          System.gc();
          Thread.yield();
          game.npcImage = MainCanvas.loadImage("npc");
          game.peopleImage = MainCanvas.loadImage("people");
          game.starImage = MainCanvas.loadImage("star");
          game.qqImage = MainCanvas.loadImage("qq");
          game.loadLocationArt();
          game.screenState = 2;
          game.stage = 3;
          game.walkX = 0;
        }
        break;
      }
    }

  }
