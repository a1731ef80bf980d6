/*
 * Runs a four-hand card game on a MIDP canvas, covering per-model setup keyed on
 * SaveData.mobileId, a state machine for the splash, menus, dialogs and play, the deal and the
 * turn loop, and all drawing. initGame loads strings, creates the canvas and effect renderer, lays
 * out the screen and builds four Slot hands, then setState moves between states. Many state
 * changes start a thread whose run method plays that state's timed sequence, and the play state's
 * thread stays inside gameLoop until the game ends or stops. Keys and taps arrive through
 * handleAction and handlePointer and are dropped while canRender is false during a transition.
 * paintGame routes painting to the menu, help or game-screen drawing, and a timer-driven
 * CanvasRefresher animates the open menu.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BigTwoCanvas implements Runnable {
    
    /**
     * Keeps the midlet for quitting and shares its SaveData, which holds the flags, scores and
     * upload settings; nothing else is prepared until initGame runs.
     */
    public BigTwoCanvas(MugeMIDlet midlet) {
        
        this.midlet = midlet;
        data = midlet.data;
    }
    
    // maps a raw key code to an action code
    public final int mapKey(int key) {
        
        // Keys are resolved in this order: -7 and -6 first, then the native table when nativeKeys
        // is set, then the canvas game action, then the number keys. 112 and 113 are the left and
        // right codes handleSlotKey expects. A key that matches nothing comes back unchanged, so
        // callers see a raw code that equals no action.
        switch (key) {
        case -7:
            return actionBack;
        case -6:
            return actionOk;
            
        default:
            if (nativeKeys) {
                switch (key) {
                case -5:
                    return actionSelect;
                case keyRight:
                    return 113;                 // right
                case keyLeft:
                    return 112;                 // left
                case keyDown:
                    return actionNext;
                case keyUp:
                    return actionPrev;
                case keyOk2:
                    return actionOk;
                case keyBack:
                    return actionBack;
                default:
                    break;
                }
            }
            
            // getGameAction throws when canvas is null or the device rejects the code; the empty
            // catch lets the number-key table still run. Game action 0 falls through the default.
            try {
                switch (canvas.getGameAction(key)) {
                case Canvas.UP:
                    return actionPrev;
                case Canvas.LEFT:
                    return 112;                 // left
                case Canvas.RIGHT:
                    return 113;                 // right
                case Canvas.DOWN:
                    return actionNext;
                case Canvas.FIRE:
                    return actionSelect;
                default:
                    break;
                }
            } catch (Exception e) {}
            
            // Model 2 stops here, so its number keys keep their raw codes and never become
            // directions.
            if (SaveData.mobileId == 2) {
                return key;
            }
            
            // number keys
            switch (key) {
            case Canvas.KEY_NUM2:
                return actionPrev;
            case Canvas.KEY_NUM4:
                return 112;                     // left
            case Canvas.KEY_NUM5:
                return actionSelect;
            case Canvas.KEY_NUM6:
                return 113;                     // right
            case Canvas.KEY_NUM8:
                return actionNext;
            default:
                return key;
            }
        }
    }
    
    // soft key buttons
    private void drawButtons(Graphics g) {
        
        // if not disp button, exit
        if (nativeKeys == false) {
            return;
        }
        
        // paintGame clears bufferDirty at the start of each paint and this sets it, so the soft
        // keys draw at most once per paint; drawMenu also sets it when the menu is hidden, which
        // suppresses them.
        if (bufferDirty) {
            return;
        }
        bufferDirty = true;
        
        // update buttons
        short id;
        for (int i = 0; i < 2; i++) {
            id = cardSlots[i];
            
            // Id 12 marks an empty slot. The buttons image is a strip of 16-pixel icons, so
            // clipping to one 16 x 16 cell and shifting the strip left by id * 16 shows icon id;
            // id 5 draws the strip starting 80 pixels left of the slot.
            switch (id) {
            case 12:
                break;
                
            default:
                g.setClip(slotPos[i][0], slotPos[i][1], 16, 16);
                SaveData.drawImage(g, buttonsImage, "", -1 * id * 16 + slotPos[i][0], slotPos[i][1]);
                break;
            }
        }
        
    }
    
    /**
     * repaintAll makes paintGame widen the clip to the whole screen and drawMenu redraw the logo
     * and title, and the flushed repaint finishes before this returns.
     */
    public final void repaintNow() {
        repaintAll = true;
        repaintCanvas(true);
    }
    
    // releases images that the new state does not need
    private void resetScreen(boolean keepMenu) {
        
        // setState calls this after gameState has changed, passing inGame from before the change.
        // Entering the menu from another menu screen keeps everything; entering it from a game
        // drops strips 4 and 6, which drawCardImage loads again on first use. The round, play and
        // result screens drop the logo and title images.
        switch (gameState) {
        case stateMenu:
            if (keepMenu) {
                return;
            }
            cardImages[4] = null;
            cardImages[idxOver] = null;
            break;
            
        case stateRound:
        case statePlay:
        case stateResult:
            titleImage = null;
            logoImage = null;
            break;
            
        default:
            return;
        }
        
        // Only states that released something reach the collection and the extra 100 ms wait.
        collectGarbage();
        pause(100);
    }
    
    // up, down
    public final void moveCursor(int key) {
        
        // pageIndex stays within 0..pageCount, where pageCount from computePages is the index of
        // the last help page rather than the number of pages.
        switch (key) {
        case actionPrev:
            if (pageIndex > 0) {
                pageIndex--;
            }
            break;
            
        case actionNext:
            if (pageIndex < pageCount) {
                pageIndex++;
            }
            break;
            
        default:
            break;
        }
        
        repaintCanvas(false);
    }
    
    private void initButtons() {
        
        // The soft keys sit 1 pixel in from the bottom corners; on a 176 x 208 screen slot 0 is at
        // (0, 191) and slot 1 at (159, 191). The icon strip is loaded only in this case, the only
        // one in which drawButtons draws.
        if (nativeKeys) {
            slotPos[0][0] = 0;
            slotPos[0][1] = screenHeight - 16 - 1;
            slotPos[1][0] = screenWidth - 16 - 1;
            slotPos[1][1] = slotPos[0][1];
            
            buttonsImage = SaveData.loadPng("buttons");
        }
    }
    
    private void initSlots() {
        
        int i;
        
        // Clears the image cache so drawCardImage loads each strip afresh on first use.
        for (i = 0; i < imageCount; i++) {
            cardImages[i] = null;
        }
        
        // Model 9 gets a 100 ms minimum gap between accepted keys, enforced in handleAction.
        switch (SaveData.mobileId) {
        case 9:
            throttleMs = 100;
            break;
            
        default:
            break;
        }
        
        // Each Slot is seeded with its saved total from data.scores[i] and its turn count from
        // data.scores[i + 4], the same layout syncScores writes back and stateClear reads.
        for (i = 0; i < 4; i++) {
            slots[i] = new Slot(i, this);
            slots[i].setCounters(data.scores[i], data.scores[i + 4]);
        }
        
        // The turn arrow is placed at the average pool x of slots 1 and 3, shifted by half the
        // width difference between the pass image and the arrow, and midway between the origin y
        // of slots 0 and 2. It reads frameW, so layoutScreen must run first, as initGame does.
        centerX = (slots[1].poolX + slots[3].poolX + frameW[5] - frameW[idxArrow]) / 2;
        centerY = (slots[0].originY + slots[2].originY) / 2;
    }
    
    // help lines per page
    private void computePages() {
        
        // Six lines per page is the fallback when the font height is not positive or an exception
        // occurs.
        pageSize = 6;
        
        try {
            if (fontHelp.getHeight() > 0) {
                // Each help line takes the font height plus 2 pixels, the same step drawHelp uses.
                int maxRows = screenHeight / (fontHelp.getHeight() + 2);
                
                // large height
                if (maxRows < helpLines.length) {
                    // find the page size that fills the last page best
                    int bestCount = 0;
                    int bestLines = 1;
                    // Tries page sizes from maxRows - 1 down to just above maxRows / 2 and keeps
                    // the one whose last page is fullest; ties keep the larger size. With 30 lines
                    // and maxRows 10, sizes 9, 8, 7 and 6 leave 3, 6, 2 and a full 6, so 8 wins.
                    // If the range is empty the size stays 1.
                    for (int i = maxRows - 1; i > maxRows / 2; i--) {
                        int residue = helpLines.length % i;
                        if (residue == 0) {
                            residue = i;
                        }
                        
                        if (residue > bestCount) {
                            bestCount = residue;
                            bestLines = i;
                        }
                    }
                    
                    pageSize = (short)bestLines;
                    
                    // small height
                } else {
                    // Every line fits, so one page of maxRows lines holds them all.
                    pageSize = (short)maxRows;
                }
            }
        } catch (Exception e) {
            pageSize = 6;
        }
        
        // pages
        try {
            // pageCount ends as the last page index: 30 lines at 8 per page give 30 / 8 - 1 = 2,
            // plus 1 for the 6 left over, so pages 0 to 3. The catch leaves pageCount unchanged if
            // helpLines is null or pageSize is 0.
            pageCount = helpLines.length / pageSize - 1;
            if ((helpLines.length % pageSize) > 0) {
                pageCount++;
            }
        } catch (Exception e) {
        }
    }
    
    private void loadStrings() {
        
        int i;
        
        String langNames[] = { "tw", "cn", "en" };
        
        // Only locale 0 keeps uploadType; other locales zero it, so loadUploadHandler creates no
        // uploader and the rank screen shows no upload key.
        try {
            // upload only for locale 0
            if (SaveData.locale != 0) {
                data.uploadType = 0;
            }
            
            // The help resource is named from the model name and the language code, for example
            // modelNames[mobileId] + "_en.txt" in locale 2; when it cannot be read the help screen
            // shows a single line.
            if (loadTextTable(SaveData.modelNames[SaveData.mobileId] +
                    "_" + langNames[SaveData.locale] + ".txt") == false) {
                helpLines = new String[1];
                helpLines[0] = "Help";
            }
            
            // Locale 0 keeps the field defaults. Locales 1 and 2 overwrite the menu labels,
            // messages and soft-key labels element by element, so each source table must be at
            // least as long as its target, and locale 1 also switches image type 4 to its own
            // strip.
            switch (SaveData.locale) {
            case 1:
                
                cardImageNames[4] = "menu_cn";
                
                // menu
                for (i = 0; i < menuLabels.length; i++) {
                    menuLabels[i][0] = menuLabelsCn[i][0];
                    menuLabels[i][1] = menuLabelsCn[i][1];
                }
                
                // messages
                for (i = 0; i < texts.length; i++) {
                    texts[i] = textsCn[i];
                }
                for (i = 0; i < buttonLabels.length; i++) {
                    buttonLabels[i] = buttonTextsCn[i];
                }
                break;
                
            case 2:
                
                // menu
                for (i = 0; i < menuLabels.length; i++) {
                    menuLabels[i][0] = menuLabelsEn[i][0];
                    menuLabels[i][1] = menuLabelsEn[i][1];
                }
                
                // messages
                for (i = 0; i < texts.length; i++) {
                    texts[i] = textsEn[i];
                }
                for (i = 0; i < buttonLabels.length; i++) {
                    buttonLabels[i] = buttonTextsEn[i];
                }
                break;
                
            default:
                break;
            }
        } catch (Exception e) {}
    }
    
    private void layoutScreen() {
        
        int i;
        int gridType = 0;
        
        // Fonts are chosen first because later layout steps measure text with them.
        setupFonts();
        
        try {
            // Models 9 and 16 use fixed sizes instead of the canvas size. For other models a null
            // canvas throws at getWidth, and the catch then skips the rest of the layout.
            switch (SaveData.mobileId) {
            case 9:
                screenWidth = 168;
                screenHeight = 131;
                break;
                
            case 16:
                screenWidth = 208;
                screenHeight = 172;
                break;
                
            default:
                screenWidth = canvas.getWidth();
                screenHeight = canvas.getHeight();
                break;
            }
            
            // Each case picks a frame-size table and centers a design area: 176 wide and
            // top-aligned for the small table, 120 x 128 for models 6 and 14, 240 x 260 for the
            // large table, and 128 x 128 otherwise. On the default path a 176 x 220 screen gets
            // contentX 24 and contentY 46.
            switch (SaveData.mobileId) {
            case 2:
            case 10:
            case 11:
            case 16:
                
                for (i = 0; i < imageCount; i++) {
                    frameW[i] = smallW[i];
                    frameH[i] = smallH[i];
                }
                
                contentX = (screenWidth - 176) / 2;
                contentY = 0;
                
                gridType = 1;
                break;
                
            case 6:
            case 14:
                
                // Models 6 and 14 keep the default frame table except for a 21-pixel pass image,
                // which also shifts centerX in initSlots.
                frameW[5] = 21;
                
                contentX = (screenWidth - 120) / 2;
                contentY = (screenHeight - 128) / 2;
                
                break;
                
                // 240 * 260
            case 13:
                
                for (i = 0; i < imageCount; i++) {
                    frameW[i] = largeW[i];
                    frameH[i] = largeH[i];
                }
                
                contentX = (screenWidth - 240) / 2;
                contentY = (screenHeight - 260) / 2;
                
                gridType = 2;
                break;
                
                // center align
            default:
                contentX = (screenWidth - 128) / 2;
                contentY = (screenHeight - 128) / 2;
                break;
            }
            
            // logoImage is drawn at this centered origin, and contentY then moves down by 138, 165
            // or 86 pixels, depending on the table, to where drawMenu draws titleImage.
            titleX = contentX;
            titleY = contentY;
            
            // menu
            switch (gridType) {
            case 1:
                contentY = titleY + 138;
                break;
                
            case 2:
                contentY = titleY + 165;
                break;
                
            default:
                contentY = titleY + 86;
                break;
            }
            
            // title logo image
            switch (SaveData.locale) {
            case 0:
            case 1:
                titleImageName = "t_tw";
                break;
                
            default:
                titleImageName = "t_en";
                break;
            }
            
            // card
            baseW = frameW[0];
            baseH = frameH[0];
        } catch (Exception e) {}
    }
    
    public final void createCanvas() {
        
        try {
            // Canvas classes are loaded by name, so only the class for the running model has to be
            // present. If it is missing, the exception is swallowed and canvas stays null, which
            // repaintCanvas and setState check.
            String canvasClass = "";
            
            // nativeKeys starts true and is cleared for model 12, model 18 and every model without
            // a case; with it cleared no soft-key icons are drawn and mapKey skips its native
            // table.
            switch (SaveData.mobileId) {
            case 1:
            case 2:
                canvasClass = "UINokia";
                break;
                
            case 3:
            case 16:
                canvasClass = "UICanvas10";
                break;
                
            case 8:
                canvasClass = "UIBQ660";
                break;
                
            case 10:
            case 11:
                canvasClass = "UICanvas20";
                break;
                
            case 12:
                // Model 12 creates no canvas: the handler is reset and canvas stays null.
                handler.reset();
                nativeKeys = false;
                return;
                
            case 18:
                nativeKeys = false;
                canvasClass = "UICanvas21";
                break;
                
            default:
                nativeKeys = false;
                canvasClass = "UICanvas11";
                break;
            }
            
            // create canvas
            Class tmpClass;
            // newInstance needs a public no-argument constructor on the named class, and a result
            // that is not a Canvas makes the cast throw into the catch.
            tmpClass = Class.forName(canvasClass);
            if (tmpClass != null) {
                canvas = (Canvas)tmpClass.newInstance();
            }
        } catch (Exception e) {}
    }
    
    public final void createEffect() {
        
        try {
            
            // Every renderer receives these four values with its level; models 3 and 7 replace the
            // defaults with their own.
            int[] effectKeys = { 64, 80, 80, 64 };
            String effectClass = "";
            
            // effectLevel starts at 4. Models 4, 7 and 10 lower it to 3, which also enables the
            // alert tone in playEffect. Models without a case get level 0 and no renderer.
            switch (SaveData.mobileId) {
            case 1:
            case 2:
                effectClass = "EffectNokia";
                break;
                
            case 3:
                effectClass = "EffectBenq";
                System.arraycopy(new int[] {70, 70, 70, 70}, 0, effectKeys, 0, effectKeys.length);
                break;
                
            case 4:
                effectClass = "EffectSE";
                effectLevel = 3;
                break;
                
            case 5:
            case 17:
                effectClass = "EffectLG";
                break;
                
            case 7:
                effectClass = "EffectS762";
                System.arraycopy(new int[] {196, 196, 196, 196}, 0, effectKeys, 0, effectKeys.length);
                effectLevel = 3;
                break;
                
            case 8:
                effectClass = "EffectBenq";
                break;
                
            // Model 10 sets level 3 and then falls through to share model 11's class.
            case 10:
                effectLevel = 3;
            case 11:
                effectClass = "EffectMidp2";
                break;
                
            // Model 12 passes the level and values to the handler and gets no renderer.
            case 12:
                handler.update(effectLevel, effectKeys);
                return;
                
            case 13:
            case 14:
                effectClass = "EffectSharp";
                break;
                
            case 15:
                effectClass = "EffectDbtel";
                break;
                
            default:
                effectLevel = 0;
                break;
            }
            
            // A failed load leaves renderer null, which playEffect, stopEffectPlayer, resetEffect
            // and beginEffect each check.
            if (effectLevel > 0) {
                renderer = (Renderer)Class.forName(effectClass).newInstance();
                renderer.fill(effectLevel, effectKeys);
            }
        } catch (Exception e) {}
    }
    
    public final void loadUploadHandler() {
        
        try {
            // A failed load zeroes uploadType, and setState checks that value before offering the
            // upload key on the rank screen.
            if (data.uploadType > 0) {
                uploadSource = (StringSource)Class.forName("UploadCht").newInstance();
            }
        } catch (Exception e) {
            data.uploadType = 0;
        }
    }
    
    private void updateMenuState(boolean gameMode) {
        
        // setState calls this with false after every state change, and run calls it with true
        // while the round title shows, so only that path creates the back buffer.
        switch (gameState) {
        case stateStart:
            int i;
            // Every strip whose preload flag is set is loaded without drawing; the combination
            // strip and the game-over image wait for first use.
            for (i = 0; i < imageCount; i++) {
                if (preloadFlags[i]) {
                    preloadCard(i, 0);
                }
            }
            
            titleImage = SaveData.loadPng(titleFile);
            logoImage = SaveData.loadPng(titleImageName);
            break;
            
        case stateRound:
        case statePlay:
            
            break;
            
        default:
            return;
        }
        
        if (gameMode) {
            createBuffer();
        }
    }
    
    // menu
    public final void handleMenuItem(int item) {
        
        // Items that change state return at once because setState repaints; toggles fall through
        // to the repaint at the end.
        switch (item) {
        case itemRestart:
            // roundNo is recomputed from the saved turn counts before the round screen shows it.
            advanceRound();
            setState(stateRound);
            return;
            
        case itemContinue:
            // hasContinue is set when a round starts and cleared when the result screen is
            // answered with No, so Continue resumes only a game still held here.
            if (hasContinue) {
                setState(statePlay);
            } else {
                advanceRound();
                setState(stateRound);
            }
            return;
            
        case itemHelp:
            setState(stateHelp);
            return;
            
        case itemRank:
            setState(stateRank);
            return;
            
        case itemSound:
            // flags[0] is the sound switch. Turning it on plays the start sound only while inGame
            // is true, which setState sets on menu screens; turning it off also clears any pending
            // replay through stopEffect.
            data.flags[0] = data.flags[0] == false;
            if (data.flags[0]) {
                if (inGame) {
                    requestSound(soundStart);
                }
                break;
            }
            stopEffect();
            break;
            
        // Hiding the menu leaves the logo and title; the next key reopens it through the menu
        // navigation in handleAction.
        case itemHide:
            menuOpen = menuOpen == false;
            repaintAll = true;
            break;
            
        case itemQuit:
            setState(stateQuit);
            return;
            
        case itemClear:
            setState(stateClear);
            return;
            
        case itemAbout:
            setState(stateAbout);
            return;
            
        // flags[1] gates beginEffect, and turning it off also resets the renderer.
        case itemVibrate:
            data.flags[1] = data.flags[1] == false;
            if (data.flags[1]) {
                break;
            }
            resetEffect();
            break;
            
        case itemSetting:
            setState(stateSetting);
            return;
            
        default:
            break;
        }
        
        repaintCanvas(false);
    }
    
    public final void drawCardAt(Graphics g, int cardInfo, int posX, int posY) {
        
        // suit * 100 + rank
        int cardType = (cardInfo / 100) - 1;
        // With 415, the suit gives row 3 and the rank gives index 14, which is remapped to column
        // 1, so the frame is 3 * 13 + 1 = 40. Ranks 3 to 13 land in columns 2 to 12, and ranks 14
        // and 15 wrap to columns 0 and 1.
        int cardIdx = (cardInfo % 100) - 1;
        if (cardIdx == 13) {
            cardIdx = 0;
        } else if (cardIdx == 14) {
            cardIdx = 1;
        }
        
        drawImageAt(g, 0, (cardType * 13) + cardIdx, posX, posY);
    }
    
    public final void drawImageAt(Graphics g, int type, int idx, int posX, int posY) {
        
        drawCardImage(g, type, idx, posX, posY, false);
    }
    
    // cache images
    private void drawCardImage(Graphics g, int type, int idx, int posX, int posY, boolean precache) {
        
        // if not precaching and graphics not ready, exit
        if (precache == false && g == null) {
            return;
        }
        
        String tmpName = "";
        
        // type
        if (type < 0 || type >= imageCount) {
            return;
        }
        
        // index
        if (idx < 0 || idx >= frameCounts[type]) {
            return;
        }
        
        // file name
        tmpName = cardImageNames[type];
        // Each strip is cached per type after its first load. A failed load is not cached, so the
        // next call tries the file again.
        Image img = cardImages[type];
        
        if (img == null) {
            // cache
            img = SaveData.loadPng(tmpName);
            
            if (img != null) {
                cardImages[type] = img;
            }
        }
        
        // if precaching, exit
        if (precache) {
            return;
        }
        
        int frameWidth = frameW[type];
        int frameHeight = frameH[type];
        int frameX = 0;
        int frameY = 0;
        
        // When the type has a frame size, the clip covers one frame at the target plus offsetX and
        // offsetY, and the strip is shifted left and up by the frame's column and row so only that
        // frame shows. In the 13-per-row card strip at the default 12 x 17 size, frame 40 is
        // column 1, row 3, shifted 12 and 51 pixels.
        if (frameWidth > 0) {
            g.setClip(posX + offsetX, posY + offsetY, frameWidth, frameHeight);
            
            // next line
            frameX = idx % framesPerRow[type];
            frameY = idx / framesPerRow[type];
        } else {
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        
        SaveData.drawImage(g, img, tmpName, -1 * frameX * frameWidth + posX + offsetX,
                -1 * frameY * frameHeight + posY + offsetY);
    }
    
    // cache images
    private void preloadCard(int type, int idx) {
        
        // do not draw
        drawCardImage(null, type, idx, -1, -1, true);
    }
    
    private void setSlot(short idx, short id) {
        // Index 0 is the left soft-key slot and 1 the right, matching slotPos; id 12 hides the
        // icon.
        cardSlots[idx] = id;
    }
    
    public final void requestSound(int code) {
        
        // music off
        if (data.flags[0] == false) {
            // Requests are ignored with sound off. The code is kept in soundCode so checkResume can
            // replay it after a pause, and a second request while one is still playing is dropped.
            return;
        }
        
        // effect already playing
        if (soundPending && effectPlaying) {
            return;
        }
        
        soundPending = true;
        playEffect(code);
        soundCode = code;
    }
    
    // plays a sound effect
    public final void playEffect(int code) {
        
        try {
            
            // Any running effect ends first. A non-zero code clears soundPending, so only a code-0
            // request stays pending for checkResume.
            stopEffectPlayer();
            
            if (code != 0) {
                soundPending = false;
            }
            
            // music off
            if (data.flags[0] == false) {
                return;
            }
            
            // play sound
            if (code == soundTurn) {
                // The turn sound uses a device alert tone when effectLevel is below 4, which
                // excludes the models left at level 4; model 7 uses the alarm tone. A failure
                // clears soundOk, so later turn sounds go to the renderer instead.
                try {
                    if (data.flags[0] && soundOk && effectLevel < 4) {
                        
                        switch (SaveData.mobileId) {
                        case 7:
                            AlertType.ALARM.playSound(SaveData.display);
                            return;
                            
                        default:
                            AlertType.INFO.playSound(SaveData.display);
                            return;
                        }
                    }
                } catch (Exception e) {
                    soundOk = false;
                    return;
                }
            }
            
            if (renderer == null) {
                return;
            }
            
            // The second argument is 0 while soundPending is still set, which in practice means a
            // code-0 request, and 1 otherwise.
            if (soundPending) {
                renderer.setValue(code, 0);
            } else {
                renderer.setValue(code, 1);
            }
            // effectPlaying makes requestSound drop new requests while a pending one plays, until
            // stopEffectPlayer clears it.
            effectPlaying = true;
        } catch (Exception e) {}
        
    }
    
    public final void refreshAfter(boolean repaint, boolean force) {
        
        // Without native keys this sets pendingMenu, and mobileId 6 also gets an immediate repaint
        // and a 150 ms wait. repaint asks for a repaint, and force serves it before returning.
        if (nativeKeys == false) {
            pendingMenu = true;
            switch (SaveData.mobileId) {
            case 6:
                repaintCanvas(true);
                pause(150);
                break;
                
            default:
                break;
            }
        }
        
        if (repaint) {
            repaintCanvas(force);
        }
    }
    
    public final void beginEffect() {
        
        // The renderer's begin action runs only with the vibrate flag on; run pairs it with
        // resetEffect 200 ms later on the result screen.
        if (data.flags[1] && renderer != null) {
            renderer.begin();
        }
    }
    
    public final void stopEffect() {
        
        // Clears soundPending so checkResume will not restart the effect.
        soundPending = false;
        stopEffectPlayer();
    }
    
    public final void stopEffectPlayer() {
        
        // Unlike stopEffect, this keeps soundPending, so setPaused can stop playback and
        // checkResume can restart the same sound after a resume.
        if (renderer == null) {
            return;
        }
        
        renderer.end();
        effectPlaying = false;
    }
    
    public final void resetEffect() {
        
        if (renderer != null) {
            renderer.reset();
        }
    }
    
    // thread
    public final void startThreadNow() {
        // The upload prompt's Ok uses this entry point, and run then performs the stateUpload
        // sequence.
        startThread();
    }
    
    /**
     * These static accessors let CanvasRefresher read and change private fields. Each returns the
     * value after the change, except postIncTicks, which returns the tick count from before the
     * increment.
     */
    static final boolean isBusy(BigTwoCanvas canvas) {
        return canvas.busy;
    }
    
    static final boolean setBusy(BigTwoCanvas canvas, boolean value) {
        return canvas.busy = value;
    }
    
    static final boolean isLoading(BigTwoCanvas canvas) {
        return canvas.showLoading;
    }
    
    static final int getTimerTicks(BigTwoCanvas canvas) {
        return canvas.timerTicks;
    }
    
    static final int setTimerTicks(BigTwoCanvas canvas, int value) {
        return canvas.timerTicks = value;
    }
    
    static final int postIncTicks(BigTwoCanvas canvas) {
        return canvas.timerTicks++;
    }
    
    static final boolean isMenuLocked(BigTwoCanvas canvas) {
        return canvas.menuLocked;
    }
    
    static final boolean setMenuLocked(BigTwoCanvas canvas, boolean value) {
        return canvas.menuLocked = value;
    }
    
    static final boolean isMenuOpen(BigTwoCanvas canvas) {
        return canvas.menuOpen;
    }
    
    static final int setAnimFrame(BigTwoCanvas canvas, int value) {
        return canvas.animFrame = value;
    }
    
    static final int nextAnimFrame(BigTwoCanvas canvas) {
        return ++(canvas.animFrame);
    }
    
    public final Graphics beginDraw(Graphics g) {
        
        // Drawing goes to the back buffer when one exists; copyBuffer copies it to
        // screenGraphics afterwards.
        screenGraphics = g;
        
        // draw into the back buffer if there is one
        if (bufferImage != null) {
            g = bufferImage.getGraphics();
        }
        
        // drawGraphics records which target was chosen, and copyBuffer compares it with
        // screenGraphics to decide whether a copy is needed.
        return (drawGraphics = g);
    }
    
    private void syncScores(int idx) {
        
        // The winner at idx gains the sum of computeScore over the other three hands; if they
        // score 5, 8 and 2, addScore receives 15. Then all four totals and turn counts are written
        // to data.scores[0..3] and data.scores[4..7].
        int tmpScore = 0;
        for (int i = 0; i < 4; i++) {
            if (i != idx) {
                tmpScore += slots[i].computeScore();
            }
        }
        slots[idx].addScore(tmpScore);
        
        for (int i = 0; i < 4; i++) {
            data.scores[i] = slots[i].score;
            data.scores[i + 4] = slots[i].turns;
        }
    }
    
    private void collectGarbage() {
        
        try {
            System.gc();
        } catch (Exception e) {}
        
        pause(50);
    }
    
    public final void createBuffer() {
        
        // Only model 4 draws through an off-screen image. It is created once at screen size and
        // kept, so beginDraw targets it from then on.
        switch (SaveData.mobileId) {
        case 4:
            if (bufferImage == null) {
                bufferImage = Image.createImage(screenWidth, screenHeight);
            }
            break;
            
        default:
            break;
        }
    }
    
    // returns true when the player has no cards left
    private boolean tryGroup(int slotIdx, int groupType, int[] cards) {
        
        // A negative result means cards remain: that hand becomes leadSlot, the hand that leads
        // once the other three pass, and the pass count restarts. Otherwise the round ends, scores
        // are settled, and loopState 5 starts the game-over screens.
        if (slots[slotIdx].removeGroup(groupType, cards) < 0) {
            leadSlot = slotIdx;
            passCount = 0;
            return false;
        }
        syncScores(slotIdx);
        loopState = 5;
        
        return true;
    }
    
    private void pause(long timeout) {
        
        // Callers often pass a fixed wait minus the time already spent, which can be zero or
        // negative, and those calls return at once. An interruption ends the wait early without
        // error.
        if (timeout <= 0) {
            return;
        }
        
        try {
            Thread.sleep(timeout);
        } catch (Exception e) {}
    }
    
    private void dealCards() {
        
        int t, cardIdx, selectedIdx;
        int[] tmpGroup;
        
        // cards are suit * 100 + rank (3..15)
        for (t = 3; t < 16; t++) {
            // Builds 52 one-element arrays, for suits 1 to 4 and ranks 3 to 15. The deck Vector is
            // expected to be empty here, and the deal below removes every card again.
            for (cardIdx = 1 * 100; cardIdx < 5 * 100; cardIdx += 100) {
                tmpGroup = new int[1];
                tmpGroup[0] = cardIdx + t;
                deck.addElement(tmpGroup);                      // add to deck
            }
        }
        
        t = 0;
        // Each pass draws a random card from those still in the deck, so cardIdx is the remaining
        // count, and t cycles 0 to 3, giving each hand 13 cards.
        for (cardIdx = 4 * 13; cardIdx > 0; cardIdx--) {
            
            selectedIdx = randomInt(cardIdx);
            tmpGroup = (int[])deck.elementAt(selectedIdx);  // random card
            
            // holder of the lowest card starts
            if (tmpGroup[0] == 1 * 100 + 3) {
                // The turn, the current player and leadSlot all start at that hand.
                turnIndex = t;
                currentPlayer = t;
                leadSlot = t;
            }
            
            // deal card
            slots[t++].insertCard(tmpGroup[0]);
            deck.removeElementAt(selectedIdx);
            if (t >= 4) {
                t = 0;
            }
        }
        
        // sort
        for (t = 0; t < 4; t++) {
            // Groups are rebuilt only once every hand holds all its cards.
            slots[t].rebuildGroups();
        }
    }
    
    public final void paintScreen(Graphics g) {
        
        // stateRound shows only the title. Play and result screens draw back to front through
        // beginDraw into the back buffer when there is one, and end with copyBuffer to copy
        // it out.
        switch (gameState) {
        case stateRound:
            drawTitle(g);
            break;
            
        case statePlay:
        case stateResult:
            Graphics tmpGraphics = beginDraw(g);
            
            // loading screen
            if (showLoading) {
                // While run keeps showLoading set, the loading screen replaces the table and is
                // still copied out through the buffer.
                drawLoadingScreen(tmpGraphics, 0x00640F);
                copyBuffer();
                break;
            }
            
            // background
            fillBackground(tmpGraphics, 0x00640F, 0, 0);
            
            // combination list
            drawCombinationList(tmpGraphics);
            
            // AI slots
            for (int i = 1; i < 4; i++) {
                // Opponents are painted first, so slot 0 and the turn arrow, whose frame is chosen
                // by turnIndex, land on top.
                slots[i].paintPiles(tmpGraphics);
                slots[i].paint(tmpGraphics);
            }
            
            // slot 0
            if (loopState == 2) {
                // loopState 2 means the player is choosing: the selected combination row is
                // outlined and slot 0 is painted with selGroup, the candidate for row selIndex.
                drawSelection(tmpGraphics);
                slots[0].paintPiles(tmpGraphics);
                slots[0].paintSelected(tmpGraphics, selIndex, selGroup);
            } else {
                slots[0].paintPiles(tmpGraphics);
                slots[0].paint(tmpGraphics);
            }
            
            // player mark
            drawImageAt(tmpGraphics, idxArrow, turnIndex, centerX, centerY);
            
            tmpGraphics.setClip(0, 0, screenWidth, screenHeight);
            
            if (gameState == statePlay) {
                // game over
                if (paused == false && loopState == 6) {
                    
                    // The game-over image shows centered only in loopState 6 and is left out while
                    // paused.
                    drawImageAt(tmpGraphics, idxOver, 0, (screenWidth - frameW[idxOver]) / 2, (screenHeight - frameH[idxOver]) / 2);
                }
                
            } else if (gameState == stateResult) {
                // run sets showWin after the result wait when nativeKeys is set, and that replaces
                // the score table with the play-again question.
                if (showWin) {
                    SaveData.drawMessageBox(tmpGraphics, texts[textPlayAgain], "", "", "", -1, -1, screenWidth, screenHeight, fontMenu, 0xF26522, 0xFFFFFF);
                } else {
                    drawScoreTable(tmpGraphics, true);
                }
            }
            
            // draw buttons
            drawButtons(tmpGraphics);
            copyBuffer();
            
            break;
            
        default:
            break;
        }
    }
    
    private void noop() {}
    
    private void advanceRound() {
        
        // roundNo is the sum of the four turn counts plus 1, so turn counts 3, 1, 0 and 2 give
        // round 7.
        roundNo = sumScores() + 1;
        
        noop();
    }
    
    private void gameLoop() {
        
        int i;
        // tmpGroup starts as bestGroup, whose first entry -1 is the same no-group marker that
        // findGroup and chooseMove results are tested against.
        int[] tmpGroup = bestGroup;
        
        int pauseDur;
        // After each turn step model 4 waits 250 ms and others 75 ms, on top of the 125 ms that
        // ends every pass of the loop.
        switch (SaveData.mobileId) {
        case 4:
            pauseDur = 250;
            break;
            
        default:
            pauseDur = 75;
            break;
        }
        
        loopRunning = true;
        while (loopRunning) {
            // While paused the loop idles in 200 ms sleeps; stopGame clears loopRunning, so a
            // paused loop can still end.
            if (paused) {
                while (paused && loopRunning) {
                    pause(200);
                }
                if (loopRunning == false) {
                    break;
                }
            }
            
            // loopState 1 shows the fresh deal, 3 runs one turn, 2 waits for handleSlotKey and has
            // no case, so only the trailing sleep runs, 4 shows the player's move, and 5 and 6
            // lead to the result screen.
            switch (loopState) {
            case 1:
                repaintCanvas(false);
                pause(500);
                loopState = 3;
                break;
                
            case 3:
                // everyone else passed
                if (passCount >= 3) {
                    resetRound(false);
                    turnIndex = leadSlot;
                }
                currentPlayer = turnIndex;
                
                // Rows 1 to 7 are recomputed each turn. Row 0, pass, is open only on the player's
                // turn and is closed again below when the player must lead.
                for (i = 1; i < playable.length; i++) {
                    playable[i] = false;
                }
                playable[0] = currentPlayer == 0;
                if (currentPlayer == 0) {
                    // ruleMode 1, the first lead of a deal, offers only groups hasMatch
                    // accepts; ruleMode 3 offers any group. On a lead, pass is not offered and the
                    // cursor starts on row 1.
                    if (ruleMode == 1 || ruleMode == 3) {
                        // Searches from type 7 down to 1 into scratchA; after the loop tmpGroup
                        // holds the type-1 result, which becomes the selection on row 1.
                        for (i = 7; i >= 1; i--) {
                            tmpGroup = slots[currentPlayer].findGroup(i, scratchA);
                            if (tmpGroup[0] >= 0) {
                                if (ruleMode == 1) {
                                    if (slots[currentPlayer].hasMatch(tmpGroup, i)) {
                                        playable[i] = true;
                                    }
                                } else {
                                    playable[i] = true;
                                }
                            }
                        }
                        
                        selIndex = 1;
                        selGroup = tmpGroup;
                        playable[0] = false;
                        
                    } else {
                        // When following a play, pass is selected first, then a type-7 group if
                        // the current type is not 7, then a type-6 group if the current type is
                        // neither, and last a group of the current type found with scratchA, which
                        // holds the counts set by setRuleState. Each later find replaces the
                        // selection, so the current type wins when present.
                        selIndex = 0;
                        if (currentType != 7) {
                            tmpGroup = slots[currentPlayer].findGroup(7, scratchB);
                            if (tmpGroup[0] >= 0) {
                                playable[7] = true;
                                selIndex = 7;
                                selGroup = tmpGroup;
                            }
                            
                            if (currentType != 6) {
                                tmpGroup = slots[currentPlayer].findGroup(6, scratchB);
                                if (tmpGroup[0] >= 0) {
                                    playable[6] = true;
                                    selIndex = 6;
                                    selGroup = tmpGroup;
                                }
                            }
                        }
                        
                        if (currentType > 0) {
                            tmpGroup = slots[currentPlayer].findGroup(currentType, scratchA);
                            if (tmpGroup[0] >= 0) {
                                playable[currentType] = true;
                                selIndex = currentType;
                                selGroup = tmpGroup;
                            }
                        }
                    }
                    requestSound(soundTurn);
                    loopState = 2;
                } else {
                    // An opponent's move comes from chooseMove, and a first entry below 0 is a
                    // pass. A play that empties the hand leaves loopState at 5 and skips
                    // advanceTurn, so the arrow stays on the winner.
                    tmpGroup = slots[currentPlayer].chooseMove();
                    if (tmpGroup[0] < 0) {
                        passCount++;
                        loopState = 3;
                    } else if (tryGroup(currentPlayer, currentType, tmpGroup) == false) {
                        loopState = 3;
                    }
                    
                    if (loopState != 5) {
                        advanceTurn();
                    }
                }
                
                repaintCanvas(false);
                pause(pauseDur);
                break;
                
            case 4:
                repaintCanvas(false);
                pause(500);
                loopState = 3;
                break;
                
                // game over
            case 5:
                // A flushed repaint shows the final table, and then loopState 6 adds the game-over
                // image before setState(stateResult) clears loopRunning, so this loop ends after
                // its trailing sleep.
                repaintCanvas(true);
                pause(200);
                loopState = 6;
                break;
                
            case 6:
                repaintCanvas(true);
                pause(200);
                setState(stateResult);
                break;
                
            default:
                break;
            }
            pause(125);
        }
        loopRunning = false;
    }
    
    private void togglePause() {
        
        setPaused(paused == false);
        repaintCanvas(false);
    }
    
    private void startNewGame() {
        
        paused = false;
        
        // loopState 1 makes gameLoop show the new deal before the first turn. The slots are reset
        // before dealCards so each hand starts empty, and resetRound(true) sets ruleMode 1 for the
        // opening lead. setState(stateRound) calls this before starting its thread.
        loopState = 1;
        for (int i = 0; i < 4; i++) {
            slots[i].reset();
        }
        dealCards();
        resetRound(true);
        selIndex = 0;
    }
    
    // start
    private void startThread() {
        
        // threadRunning stays set until run begins, and drawMenu draws nothing meanwhile. Each
        // call starts a new thread running run for whatever gameState holds at that moment.
        threadRunning = true;
        new Thread(this).start();
    }
    
    private void startTimer() {
        
        // A cancelled java.util.Timer cannot be scheduled again, so stopTimer drops it and this
        // builds a new Timer and refresher, first ticking after 750 ms and then every 250 ms. The
        // tick count and busy flag restart on every call, even while a timer is already running.
        if (timer == null) {
            timer = new Timer();
            refresher = new CanvasRefresher(this);
            timer.scheduleAtFixedRate(refresher, 750, 250);
        }
        timerTicks = 0;
        busy = false;
    }
    
    private void stopTimer() {
        
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    // combination list on the left side
    private void drawCombinationList(Graphics g) {
        
        int tmpX = 0;
        int tmpY = 0;
        
        // One row per entry of playable, stacked from the top. Strip 4 holds 8 frames per row,
        // with 0 to 7 dim and 8 to 15 lit, so a playable row 3 draws frame 11, column 3 of the
        // second row.
        for (int i = 0; i < playable.length; i++) {
            if (playable[i]) {
                drawImageAt(g, 4, framesPerRow[4] + i, tmpX, tmpY);
            } else {
                drawImageAt(g, 4, i, tmpX, tmpY);
            }
            tmpY += frameH[4];
        }
    }
    
    private void drawSelection(Graphics g) {
        
        g.setClip(0, 0, screenWidth, screenHeight);
        
        // invalid, exit
        if (selIndex < 0) {
            return;
        }
        
        g.setColor(0xFF0000);
        // Two nested red outlines, the second 1 pixel inside the first, frame row selIndex; at the
        // default 30 x 13 row size, selIndex 2 puts the outer one at y 26.
        for (int i = 0; i < 2; i++) {
            g.drawRect(i, (selIndex * frameH[4]) + i, frameW[4] - 2 * i - 1, frameH[4] - 2 * i - 1);
        }
    }
    
    public final void drawLoadingScreen(Graphics g, int bgColor) {
        
        // skip, exit
        if (SaveData.modelVolumes[SaveData.mobileId] >= 50) {
            // Models whose modelVolumes entry is 50 or more draw nothing here, so the previous
            // picture stays.
            return;
        }
        
        fillBackground(g, bgColor, 0, 0);
        
        String tmpText = "Loading ..";
        
        // The text is centered horizontally, with its top one line height above the vertical
        // middle.
        int posX = (screenWidth - fontBase.stringWidth(tmpText)) / 2;
        int posY = (screenHeight - (fontBase.getHeight() * 2)) / 2;
        
        g.setColor(0x00FFFFFF);
        SaveData.drawText(g, tmpText, posX, posY);
    }
    
    // menu entry, with an animated card when selected
    public final void drawMenuEntry(Graphics g, int nameX, int nameY, boolean isSelected, String name) {
        
        // CanvasRefresher cycles animFrame from 0 to 3, so the selected entry shows frames 1, 14,
        // 27 and 40, the same column in each suit row. offsetX and offsetY are subtracted because
        // drawCardImage adds them back, and menuOffsetY centers the card on the text row.
        if (isSelected) {
            drawImageAt(g, 0, 1 + (animFrame * 13), nameX - offsetX, nameY - offsetY - menuOffsetY);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0x00FFFF00);
        } else {
            g.setColor(0x00FFFFFF);
        }
        
        // draw name
        SaveData.drawText(g, name, nameX + baseW + menuSpacing, nameY);
    }
    
    private final void drawTitle(Graphics g) {
        
        fillBackground(g, 0x00640F, 0, 0);
        
        // draw title
        String title = texts[textTitle];
        // The title is centered a little above a third of the height, and the round line follows
        // one title-font height plus 8 pixels below it.
        int textX = (screenWidth - fontTitle.stringWidth(title)) / 2;
        int textY = (screenHeight / 3) - 5;
        SaveData.drawOutlinedText(g, title, textX, textY, 0, 0, fontTitle, 0xFFFFFF, 0xABA000);
        
        // draw round
        g.setFont(fontBase);
        g.setColor(0x00FFFFFF);
        String roundStr = texts[textRoundPrefix] + String.valueOf(roundNo) + texts[textRoundSuffix];
        
        SaveData.drawText(g, roundStr, (screenWidth - fontBase.stringWidth(roundStr)) / 2, textY + (fontTitle.getHeight() + 8));
    }
    
    // copies the back buffer to the screen
    public final void copyBuffer() {
        
        // draw direct, exit
        if (drawGraphics == screenGraphics) {
            return;
        }
        
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);                  // draw all
        screenGraphics.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    
    public final void drawFrame(Graphics g, int borderH, int borderV, int skinColor) {
        
        // no need to draw, exit
        if (borderH <= 0 && borderV <= 0) {
            return;
        }
        
        g.setColor(skinColor);
        g.setClip(0, 0, screenWidth, screenHeight);                  // draw all
        
        // The left and right bands are borderH wide and the top and bottom bands borderV tall;
        // drawMenu passes contentX and contentY so the area outside the centered design is
        // painted. The right and bottom bands start one pixel earlier and are one pixel wider.
        if (borderH > 0) {
            // left
            g.fillRect(0, 0, borderH, screenHeight);
            // right
            g.fillRect(screenWidth - 1 - borderH, 0, borderH + 1, screenHeight);
        }
        
        if (borderV > 0) {
            g.fillRect(0, 0, screenWidth, borderV);
            g.fillRect(0, screenHeight - 1 - borderV, screenWidth, borderV + 1);
        }
    }
    
    public final void fillBackground(Graphics g, int bgColor, int width, int height) {
        
        g.setColor(bgColor);
        g.setClip(0, 0, screenWidth, screenHeight);                  // draw all
        // A zero width or height means the whole screen.
        if (width != 0 && height != 0) {
            g.fillRect(0, 0, width, height);
        } else {
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
    }
    
    // up, down
    public final void moveMenuCursor(int key) {
        
        // The cursor wraps at both ends: Prev on entry 0 goes to the last entry, and Next on the
        // last goes back to 0.
        switch (key) {
        case actionPrev:
            menuCursor--;
            if (menuCursor < 0) {
                menuCursor = menuCount - 1;
            }
            break;
            
        case actionNext:
            menuCursor++;
            if (menuCursor >= menuCount) {
                menuCursor = 0;
            }
            break;
            
        default:
            break;
        }
        
        repaintCanvas(false);
    }
    
    private void setupFonts() {
        
        // The listed models get a large title and medium text, with model 13 also using large
        // text; all other models use small text, with a medium title only in locale 2. Menu and
        // help always share the base font.
        switch (SaveData.mobileId) {
        case 2:
        case 3:
        case 10:
        case 11:
        case 12:
        case 13:
            fontTitle = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            
            if (SaveData.mobileId == 13) {
                fontBase = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            } else {
                fontBase = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            }
            
            fontMenu = fontBase;
            fontHelp = fontBase;
            
            break;
            
        default:
            fontBase = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            if (SaveData.locale == 2) {
                fontTitle = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            } else {
                fontTitle = fontBase;
            }
            
            fontMenu = fontBase;
            fontHelp = fontBase;
            
            break;
        }
    }
    
    private boolean loadTextTable(String path) {
        
        int count = 0;
        
        String[] lines = null;
        
        DataInputStream dis = null;
        SaveData.log(path);
        
        InputStream is;
        
        // read to buffer
        try {
            is = getClass().getResourceAsStream("/" + path);
            dis = new DataInputStream(is);
            
            // The resource holds a big-endian int count followed by that many strings in
            // DataInputStream's UTF format. A count above 168 or any read failure gives 0, and a
            // missing resource fails at readInt on the null stream.
            count = dis.readInt();
            if (count > 168) {
                count = 0;
            }
            if (count > 0) {
                lines = new String[count];
                for (int i = 0; i < count; i++) {
                    lines[i] = dis.readUTF();
                }
            }
        } catch (Exception e) {
            count = 0;
        }
        
        if (dis != null) {
            try {
                dis.close();
            } catch (Exception ex) {}
        }
        
        // populate after text full loaded
        if (count > 0) {
            // Lines are read into a local array first, so a partial read leaves helpLines as it
            // was and the method returns false.
            helpLines = new String[count];
            for (int i = 0; i < count; i++) {
                helpLines[i] = lines[i];
            }
            
            lines = null;
            
            return true;
        }
        
        return false;
    }
    
    public static final int randomInt(int max) {
        
        // A max of zero or less returns 0 instead of dividing by zero; otherwise the absolute
        // random value is reduced modulo max, as dealCards does with the remaining card count.
        if (max <= 0) {
            return 0;
        }
        
        return Math.abs(random.nextInt()) % max;
    }
    
    // get rounds
    private int sumScores() {
        
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            sum += slots[i].turns;
        }
        return sum;
    }
    
    // pauses, and turns sound off unless a game is running
    protected final void onPause() {
        
        // Sound stays on only when a game exists, its loop is running and inGame is false, that is
        // during the round, play and result screens.
        setPaused(true);
        if (hasContinue == false || loopRunning == false || inGame) {
            data.flags[0] = false;
        }
    }
    
    public final void initGame() {
        
        // The order matters: the strings fix the locale image names before anything loads, the
        // canvas must exist before layoutScreen reads its size, and layoutScreen sets the screen
        // size, fonts and frame tables that initButtons, computePages and initSlots use.
        // setState(stateStart) preloads the strips, and showCanvas later moves to the splash.
        loadStrings();
        createCanvas();
        createEffect();
        loadUploadHandler();
        
        layoutScreen();
        initButtons();
        computePages();
        initSlots();
        
        setState(stateStart);
    }
    
    public final void handleAction(int key) {
        
        // Ready?
        if (canRender == false) {
            // Every setState clears canRender until its transition ends, so keys pressed during a
            // transition are dropped here.
            return;
        }
        
        int code = 0;
        lastKeyText = "" + key;
        code = mapKey(key);
        
        // Time limit
        if (throttleMs > 0) {
            // Keys arriving within throttleMs of the last accepted key are dropped; at 100 ms,
            // keys at 1000 and 1080 ms accept only the first.
            long now = System.currentTimeMillis();
            if ((now - lastActionMs) > throttleMs) {
                lastActionMs = now;
            } else {
                return;
            }
        }
        
        switch (gameState) {
            // Startup
        case stateSplash:
            setState(stateMenu);
            return;
            
        case stateMenu:
            switch (code) {
            case actionBack:
                // With native keys and the menu hidden, Back falls through to the navigation
                // below, which only reopens the menu; otherwise Back asks to quit.
                if (nativeKeys && menuOpen == false) {
                    break;
                }
                setState(stateQuit);
                return;
                
            default:
                break;
            }
            break;
            
        case stateHelp:
            // On the help screen Prev and Next turn pages, Ok, or Select with native keys, returns
            // to the menu, and other keys do nothing.
            switch (code) {
            case actionOk:
                break;
                
            case actionPrev:
            case actionNext:
                moveCursor(code);
                return;
                
            case actionSelect:
                if (nativeKeys == false) {
                    return;
                }
                break;
                
            default:
                return;
            }
            setState(stateMenu);
            return;
            
        case statePlay:
            
            // While paused only Ok, Back or Select have an effect, and each of them unpauses.
            if (paused) {
                switch (code) {
                case actionOk:
                case actionBack:
                case actionSelect:
                    togglePause();
                    break;
                    
                default:
                    break;
                }
                return;
            }
            
            // not the player's turn
            if (loopState != 2) {
                return;
            }
            
            // Ok pauses and opens the menu, leaving the loop paused for Continue. Back is ignored
            // with native keys except on model 16; models 9 and 16 play the selection with it, and
            // others toggle sound and update the right soft-key icon.
            switch (code) {
            case actionOk:
                setPaused(true);
                setState(stateMenu);
                return;
                
            case actionBack:
                if (nativeKeys && SaveData.mobileId != 16) {
                    return;
                }
                
                switch (SaveData.mobileId) {
                case 9:
                case 16:
                    handleSlotKey(actionSelect);
                    return;
                    
                default:
                    handleMenuItem(itemSound);
                    chooseSoundItem();
                    refreshAfter(true, false);
                    return;
                }
                
            default:
                handleSlotKey(code);
                return;
            }
            
        case stateResult:
            
            // With native keys, Ok and Back trade meaning before the choice below.
            if (nativeKeys) {
                if (code == actionOk) {
                    code = actionBack;
                } else if (code == actionBack) {
                    code = actionOk;
                }
            }
            
            switch (code) {
                // No
            case actionOk:
                hasContinue = false;
                setState(stateMenu);
                return;
                
                // Yes
            case actionBack:
                // Yes adds one to roundNo before the next round screen shows it.
                roundNo++;
                setState(stateRound);
                return;
                
            default:
                return;
            }
            
        case stateQuit:
            switch (code) {
            case actionOk:
                // stopGame pauses, which also stops the timer, and clears loopRunning before the
                // midlet quits.
                stopGame();
                midlet.quit();
                return;
                
            case actionBack:
                setState(stateMenu);
                return;
                
            default:
                return;
            }
            
        case stateRank:
            switch (code) {
            case actionOk:
                break;
                
                // Upload
            case actionBack:
                // Back starts the upload only when setState put the upload key in slot 1, which
                // needs an uploader and a new record.
                if (cardSlots[1] == buttonUpload) {
                    setState(stateUpload);
                }
                return;
                
            case actionSelect:
                if (nativeKeys == false) {
                    return;
                }
                break;
                
            default:
                return;
            }
            setState(stateMenu);
            return;
            
        case stateUpload:
            
            // In mode 0 Ok starts the thread whose run performs the upload while the screen shows
            // mode 1, where keys are ignored; only mode 2, the server's reply, accepts Ok to
            // return to the menu.
            if (uploadMode == 0) {              // Yes or no
                switch (code) {
                case actionOk:
                    startThreadNow();
                    return;
                    
                case actionBack:
                    setState(stateRank);
                    return;
                    
                default:
                    return;
                }
            }
            
            if (uploadMode == 1 || uploadMode != 2) {
                return;
            }
            
            switch (code) {
            case actionOk:
                setState(stateMenu);
                return;
                
            default:
                return;
            }
            
        case stateClear:
            switch (code) {
            case actionOk:
                // After clearing, the four slots are reseeded from the cleared data.scores so the
                // totals shown match.
                data.clearScores();
                data.highScore = 0;
                for (int i = 0; i < 4; i++) {
                    slots[i].setCounters(data.scores[i], data.scores[i + 4]);
                }
                setState(stateMenu);
                return;
                
            case actionBack:
                setState(stateMenu);
                return;
                
            default:
                return;
            }
            
        case stateAbout:
            switch (code) {
            case actionOk:
                break;
                
            case actionSelect:
                if (nativeKeys == false) {
                    return;
                }
                break;
                
            default:
                return;
            }
            setState(stateMenu);
            return;
            
        case stateSetting:
            break;
            
        default:
            return;
        }
        
        // menu navigation
        if (menuOpen == false) {
            // All menu screens share this: with the menu hidden a key only reopens it; with it
            // open Prev and Next move the cursor, and Select or Ok activates the entry, except
            // that Ok on the setting screen returns to the main menu.
            menuOpen = true;
            repaintCanvas(false);
        } else {
            switch (code) {
            case actionOk:
                if (gameState == stateSetting) {
                    setState(stateMenu);
                    return;
                }
                break;
                
            case actionPrev:
            case actionNext:
                moveMenuCursor(code);
                return;
                
            case actionSelect:
                break;
                
            default:
                return;
            }
            
            handleMenuItem(menuIds[menuCursor]);
        }
    }
    
    // undefined action
    public final void noopAction(int key) {}
    
    // keys during the player's turn
    private void handleSlotKey(int code) {
        
        // Code 0 counts as no key.
        if (code == 0 || gameState != statePlay) {
            return;
        }
        if (paused) {
            return;
        }
        
        switch (code) {
        case actionPrev:
            // Prev and Next jump to the nearest playable row in that direction and reload its
            // candidate group; if there is none, the selection stays.
            for (int i = selIndex - 1; i >= 0; i--) {
                if (playable[i]) {
                    selIndex = i;
                    selectRow(i);
                    break;
                }
            }
            break;
            
        case actionNext:
            for (int i = selIndex + 1; i < playable.length; i++) {
                if (playable[i]) {
                    selIndex = i;
                    selectRow(i);
                    break;
                }
            }
            break;
            
        case 112:                                   // left
        case 113:                                   // right
            // Left and right ask slot 0 for the neighbouring group of the selected type, passing
            // whether the opening rule applies and whether the row is the type being followed; a
            // first entry below 0 keeps the old group.
            int[] tmpGroup = slots[0].findNeighbor(selIndex, code, selGroup, ruleMode == 1, selIndex == currentType);
            if (tmpGroup[0] >= 0) {
                selGroup = tmpGroup;
            }
            break;
            
        case actionSelect:
            // A pass ends the hand's turn and counts toward the three passes that return the lead.
            // A play sets currentType to the row; if it empties the hand, the break skips
            // advanceTurn and loopState 5 from tryGroup shows the winner. Otherwise the turn moves
            // on, and loopState 4 lets gameLoop show the move before the next turn.
            if (selIndex == 0) {                    // pass
                slots[0].markTurnEnded();
                passCount++;
            } else {                                // play
                currentType = selIndex;
                if (tryGroup(0, currentType, selGroup)) {
                    break;
                }
            }
            advanceTurn();
            loopState = 4;
            
            return;
            
        default:
            return;
        }
        
        repaintCanvas(false);
    }
    
    private void resetRound(boolean startNewRound) {
        
        passCount = 0;
        
        // scratch
        for (int i = 0; i < scratchA.length; i++) {
            scratchA[i] = 0;
        }
        
        for (int i = 0; i < playable.length; i++) {
            playable[i] = false;
        }
        
        for (int i = 0; i < 4; i++) {
            slots[i].clearShown();
        }
        
        // ruleMode 1 marks the opening lead of a new deal and 3 a lead won by three passes;
        // setRuleState can replace it.
        ruleMode = startNewRound ? 1 : 3;
    }
    
    // next turn
    private void advanceTurn() {
        
        // turnIndex++ yields the old value and the assignment then overwrites turnIndex, so 3
        // becomes 0 and any smaller value keeps its increment, for example 0 becomes 1.
        turnIndex = turnIndex++ >= 3 ? 0 : turnIndex;
    }
    
    public final void paintGame(Graphics g) {
        
        try {
            // repaintAll widens the clip to the whole screen for full redraws, and clearing
            // bufferDirty lets drawButtons draw once in this paint.
            if (repaintAll) {
                g.setClip(0, 0, screenWidth, screenHeight);
            }
            bufferDirty = false;
            
            switch (gameState) {
            case stateSplash:
            case stateMenu:
            case stateQuit:
            case stateRank:
            case stateUpload:
            case stateClear:
            case stateAbout:
            case stateSetting:
                drawMenu(g);
                
                break;
                
            case stateHelp:
                drawHelp(g);
                
                break;
                
            case stateRound:
            case statePlay:
            case stateResult:
                // Game screens return here because paintScreen draws the soft keys itself before
                // copying the buffer.
                paintScreen(g);
                
                return;
                
            default:
                fillBackground(g, 0x00640F, 0, 0);
                break;
            }
            
            // button
            drawButtons(g);
        } finally {
            // repaintAll is cleared even when drawing throws, so one failed paint does not force
            // every later one to redraw fully.
            repaintAll = false;
        }
    }
    
    private void drawAbout(Graphics g) {
        
        SaveData.drawTextBox(g, new String[] {
                "Ver.: 1.4",
                "More Info.:",
                "  www.games.example",
                "Customer Service:",
                "Email to",
                "  support@games.example",
                "Or dial",
                "  010-00000000"
                    }, -1, -1, screenWidth, screenHeight, fontMenu, 0xF26522, 0xFFFFFF, false);
    }
    
    private void drawHelp(Graphics g) {
        
        try {
            
            // background
            fillBackground(g, 0x00640F, 0, 0);
            
            // text
            g.setColor(0x00FFFFFF);
            g.setFont(fontHelp);
            
            // Uses the same line step as computePages.
            int lineStep = fontHelp.getHeight() + 2;
            
            // start
            int startLine = pageIndex * pageSize;
            
            // end
            int endLine = startLine + 20;
            if (endLine > helpLines.length) {
                endLine = helpLines.length;
            }
            
            int posY = 0;                               // Start posy
            
            // The page start comes from pageSize, but up to 20 lines are drawn from there until
            // one would start below the screen, so a page shows as many lines as fit. A line that
            // cannot be read draws as a blank.
            for (int i = startLine; i < endLine; i++) {
                String tmpText = "";
                
                try {
                    tmpText = helpLines[i];
                } catch (Exception e) {
                    tmpText = " ";
                }
                
                // if text exceeds screen, return
                if (posY >= screenHeight) {
                    return;
                }
                
                // draw line
                SaveData.drawText(g, tmpText, 1, posY);
                posY += lineStep;
            }
        } catch (Exception e) {}
    }
    
    private void drawMenu(Graphics g) {
        
        String tmpText = "";
        
        // Nothing is drawn while a transition thread is pending; run clears threadRunning as it
        // starts.
        if (threadRunning) {
            return;
        }
        
        if (showLoading) {
            drawLoadingScreen(g, 0);
            return;
        }
        
        // The logo and title are drawn only on full repaints, and the image drawImage returns is
        // stored back into each field.
        if (repaintAll) {
            // logo bg
            drawFrame(g, contentX, contentY, 0);
            
            logoImage = SaveData.drawImage(g, logoImage, titleImageName, titleX, titleY);
            titleImage = SaveData.drawImage(g, titleImage, titleFile, contentX, contentY);
        }
        
        // Dialog states draw their message over the logo screen; the upload texts use the stored
        // top score and, in mode 2, the uploader's label and options.
        if (gameState == stateQuit) {
            SaveData.drawMessageBox(g, texts[textQuitAsk], "", "", "", -1, -1, screenWidth, screenHeight, fontMenu, 0xF26522, 0xFFFFFF);
        }
        
        else if (gameState == stateRank) {
            drawScoreTable(g, false);
        }
        
        else if (gameState == stateAbout) {
            drawAbout(g);
        }
        
        else if (gameState == stateClear) {
            SaveData.drawMessageBox(g, texts[textClearAsk], "", "", "", -1, -1, screenWidth, screenHeight, fontMenu, 0xF26522, 0xFFFFFF);
        }
        
        // score upload
        else if (gameState == stateUpload) {
            if (uploadMode == 0) {              // ask
                SaveData.drawMessageBox(g,
                        "最高分為" + data.scores[0] + "分",
                        "是否要上傳?",
                        "",
                        "",
                        -1,
                        -1,
                        screenWidth,
                        screenHeight,
                        fontMenu,
                        0xF26522,
                        0xFFFFFF);
            } else if (uploadMode == 1) {     // uploading
                SaveData.drawMessageBox(g,
                        "分數上傳約20秒鐘",
                        "請耐心等候...",
                        "",
                        "",
                        -1,
                        -1,
                        screenWidth,
                        screenHeight,
                        fontMenu,
                        0xF26522,
                        0xFFFFFF);
            } else if (uploadMode == 2) {     // result
                if (uploadSource.options[0].length() > 0) {
                    SaveData.drawMessageBox(g, uploadSource.label, " ", uploadSource.options[0], uploadSource.options[1], -1, -1, screenWidth, screenHeight, fontMenu, 0xF26522, 0xFFFFFF);
                }
            }
        }
        
        // Only the menu and setting screens go on to draw the menu box.
        if (gameState != stateMenu && gameState != stateSetting) {
            return;
        }
        
        // The box sits at menuPos[menuCount], the row after the last entry, where layoutMenu
        // stores it: a grey rounded box with an orange one 2 pixels inside.
        if (menuOpen) {
            short item = menuCount;
            
            // frame
            g.setColor(0xC4C4C4);
            g.fillRoundRect(menuPos[item][0], menuPos[item][1], menuBoxW, menuBoxH, 4, 4);
            
            g.setColor(0xF26522);
            g.fillRoundRect(menuPos[item][0] + 2, menuPos[item][1] + 2, menuBoxW - 4, menuBoxH - 4, 4, 4);
            
            // menu item
            g.setFont(fontMenu);
            
            for (int i = 0; i < menuCount; i++) {
                item = menuIds[i];
                
                tmpText = "";
                // Entries with two labels show the second while their state is on: Continue once a
                // game exists, and the On labels while the sound or vibrate flag is set.
                switch (item) {
                case itemContinue:
                    tmpText = menuLabels[item][hasContinue ? 1 : 0];
                    break;
                    
                case itemSound:
                    tmpText = menuLabels[item][data.flags[0] ? 1 : 0];
                    break;
                    
                case itemVibrate:
                    tmpText = menuLabels[item][data.flags[1] ? 1 : 0];
                    break;
                    
                default:
                    tmpText = menuLabels[item][0];
                    break;
                }
                
                drawMenuEntry(g, menuPos[i][0], menuPos[i][1], menuCursor == i, tmpText);
                
            }
            return;
        }
        
        // With the menu hidden, bufferDirty is set so drawButtons skips the soft keys.
        bufferDirty = true;
    }
    
    private void drawScoreTable(Graphics g, boolean scoreMode) {
        
        // title
        String titleText = scoreMode ? texts[textScore] : texts[textTotalScore];
        
        // table header
        String[] playerNames = { texts[textMe], texts[textNext], texts[textFace], texts[textPrev] };
        // scoreMode true shows this round's scores (scoreDelta); false shows turn counts. Column
        // widths come from the second player label, "9999" and "99999".
        String[] columnTitles = { "", texts[textNow], texts[textTotal] };
        
        // x, y, width, height
        int[] box = { 0, 0, 0, 0 };
        
        // column widths
        int[] widths = { 0, 0, 0 };
        
        // header
        widths[0] = fontBase.stringWidth(playerNames[1]);
        widths[1] = fontBase.stringWidth("9999");
        widths[2] = fontBase.stringWidth("99999");
        
        if (scoreMode == false) {
            // On the rank screen the middle column heading becomes the win heading above the turn
            // counts.
            columnTitles[1] = texts[textWin];
        }
        
        int cellHeight = fontBase.getHeight();
        int cellShift = cellHeight / 2;
        int cellUnit = fontBase.stringWidth("9");
        int frameHeight = fontTitle.getHeight();
        
        // calculate frame width
        box[2] = (2 + widths[0] + widths[1]) + widths[2];
        int borderStep;
        
        // The gap unit is shifted right by 0, then 1, then 2 more bits until eight units fit
        // beside the columns. With unit 6, 100 pixels of columns and a 128-pixel screen, 148 does
        // not fit but 124 does at unit 3. The vertical gap shrinks in the same way.
        for (borderStep = 0; borderStep <= 2; borderStep++) {
            cellUnit >>= borderStep;
            if ((box[2] + (cellUnit * 8)) < screenWidth) {
                break;
            }
        }
        
        // frame height
        box[3] = 4 + frameHeight + (cellHeight * 5);
        for (borderStep = 0; borderStep <= 2; borderStep++) {
            cellShift >>= borderStep;
            if ((box[3] + (cellShift * 19 / 2)) < screenHeight) {
                break;
            }
        }
        box[2] += cellUnit * 8;
        
        box[3] += cellShift * 19 / 2;
        
        // The box is centered on screen; rows start two gap units in from its left edge, with two
        // units between columns.
        box[0] = (screenWidth - box[2]) / 2;
        box[1] = (screenHeight - box[3]) / 2;
        
        // clear frame
        g.setColor(0xC4C4C4);
        g.fillRect(box[0], box[1], box[2], box[3]);
        
        g.setColor(0xF26522);
        g.fillRect(box[0] + 1, box[1] + 1, box[2] - 2, box[3] - 2);
        
        g.setColor(0x00FFFFFF);
        // draw header
        int tmpX, tmpY, columnX, width;
        
        tmpX = box[0] + (box[2] - fontTitle.stringWidth(titleText)) / 2;
        tmpY = box[1] + 2 + cellShift * 2;
        SaveData.drawOutlinedText(g, titleText, tmpX, tmpY, 0, 0, fontTitle, 0xFFFFFF, 0xABA000);
        
        g.setColor(0x00FFFFFF);
        
        g.setFont(fontBase);
        
        // column titles
        tmpY = tmpY + (frameHeight + cellShift * 3 / 2 + 1);
        
        columnX = box[0] + 1 + 2 * cellUnit + (widths[0] + (2 * cellUnit));
        width = widths[1];
        SaveData.drawText(g, columnTitles[1], columnX + (width - fontBase.stringWidth(columnTitles[1])) / 2, tmpY);
        columnX += width + (2 * cellUnit);
        width = widths[2];
        SaveData.drawText(g, columnTitles[2], columnX + (width - fontBase.stringWidth(columnTitles[2])) / 2, tmpY);
        
        // rows
        tmpY += cellHeight + cellShift;
        for (int p = 0; p < 4; p++) {
            
            // user name
            tmpX = box[0] + 1 + 2 * cellUnit;
            SaveData.drawText(g, playerNames[p], tmpX, tmpY);
            
            // round(current)
            tmpX += widths[0] + (2 * cellUnit);
            g.setColor(0x00FFFF00);
            
            String tmpText = "";
            
            if (scoreMode) {
                tmpText = "" + slots[p].scoreDelta;
            } else {
                tmpText = "" + slots[p].turns;
            }
            
            SaveData.drawText(g, tmpText, tmpX + (widths[1] - fontBase.stringWidth(tmpText)) / 2, tmpY);
            
            // score(all)
            g.setColor(0x00FFFFFF);
            tmpX += widths[1] + (2 * cellUnit);
            
            tmpText = "" + slots[p].score;
            SaveData.drawText(g, tmpText, tmpX + (widths[1] - fontBase.stringWidth(tmpText)) / 2, tmpY);
            tmpY += cellHeight + cellShift;
        }
    }
    
    private void selectRow(int idx) {
        
        // Row 0, pass, selects bestGroup, whose first entry -1 marks no cards. The current type
        // searches with scratchA, which holds the counts being followed, and types 6 and 7 use
        // scratchB, matching the buffers gameLoop used when it marked the rows.
        if (idx == 0) {
            selGroup = bestGroup;
        } else if (idx == currentType) {
            selGroup = slots[0].findGroup(idx, scratchA);
        } else if (idx == 7) {
            selGroup = slots[0].findGroup(idx, scratchB);
        } else if (idx == 6) {
            selGroup = slots[0].findGroup(idx, scratchB);
        } else {
            selGroup = slots[0].findGroup(idx, scratchA);
        }
    }
    
    protected final void handlePointer(int x, int y) {
        
        // Taps become the raw codes handleAction takes: -6 for Ok, -5 for Select, -7 for Back,
        // and -1..-4 for directions.
        switch (gameState) {
        case stateSplash:
            handleAction(-6);
            break;
            
        case stateMenu:
        case stateSetting: {
            if (menuOpen == false) {
                handleAction(-6);
                break;
            }
            // Menu taps are measured from the box's left edge and the first entry's top, and the
            // row is relY divided by the row pitch, so with rowHeight 16 and rowPad 8 a tap 50
            // pixels down hits row 2.
            int relX = x - menuPos[menuCount][0];
            int relY = y - menuPos[0][1];
            if (relX > 0 && relX < menuBoxW && relY > 0 && relY < menuBoxH) {
                int row = relY / (rowHeight + rowPad);
                if (row < menuCount) {
                    // a second tap on the same entry selects it
                    if (menuCursor == row) {
                        handleAction(-5);
                        break;
                    }
                    menuCursor = row;
                    repaintCanvas(false);
                }
            }
            break;
        }
            
        case stateHelp:
            // Taps in the top third page back and taps in the bottom third page forward, through
            // the same raw codes as the arrow keys.
            if (y < screenHeight / 3) {
                handleAction(keyUp);
                break;
            }
            if (y > screenHeight * 2 / 3) {
                handleAction(keyDown);
            }
            break;
            
        case statePlay: {
            if (loopState != 2 || y < 0) {
                break;
            }
            // Taps count only on the player's turn. In the combination column a tap on a playable,
            // unselected row selects it; elsewhere in the rows band a tap within two arrow sizes
            // of the arrow's center acts as Back. On screens taller than the rows plus one, other
            // taps in that band end here; taps below it, or on shorter screens, go to slot 0's
            // zoneOf, where 1 and 2 act as left and right.
            int row = y / frameH[4];
            if (row < playable.length) {
                if (x <= frameW[4]) {
                    // combination list
                    if (playable[row] && selIndex != row) {
                        selIndex = row;
                        selectRow(row);
                        repaintCanvas(false);
                        return;
                    }
                } else {
                    // player mark
                    int distX = Math.abs(x - centerX - frameW[idxArrow] / 2);
                    int distY = Math.abs(y - centerY - frameH[idxArrow] / 2);
                    if (distX < frameW[idxArrow] * 2 && distY < frameH[idxArrow] * 2) {
                        handleAction(-7);
                        return;
                    }
                }
                if (screenHeight > (playable.length + 1) * frameH[4]) {
                    return;
                }
            }
            int hit = slots[0].zoneOf(selIndex, x);
            if (hit == 1) {
                handleAction(keyLeft);
                break;
            }
            if (hit == 2) {
                handleAction(keyRight);
            }
            break;
        }
            
        default:
            break;
        }
    }
    
    protected final void handlePointerMove(int x, int y) {}
    
    public final void stopGame() {
        
        // Pausing first stops the timer and effects, and clearing loopRunning ends gameLoop even
        // from its paused wait.
        setPaused(true);
        loopRunning = false;
    }
    
    // flush forces the repaint to be served at once
    public final void repaintCanvas(boolean flush) {
        
        // serviceRepaints blocks until the pending paint completes, which the flushed repaints in
        // run rely on before they sleep. Without a canvas nothing happens.
        try {
            if (canvas != null) {
                canvas.repaint();
                if (flush) {
                    canvas.serviceRepaints();
                }
            }
        } catch (Exception ex) {}
    }
    
    public final void resumeGame() {
        
        // Stopping the timer first makes setPaused(false) start a fresh timer with the ticks
        // reset.
        stopTimer();
        setPaused(false);
    }
    
    public final void checkResume() {
        
        // The stored sound is replayed only when sound is on, a request is still pending and the
        // splash is not showing.
        if (data.flags[0] && soundPending && gameState != stateSplash) {
            requestSound(soundCode);
        }
    }
    
    public final void run() {
        
        try {
            long now = System.currentTimeMillis();
            boolean sequenceRun = false;
            
            // Input stays blocked until the sequence ends, and clearing threadRunning lets
            // drawMenu paint again.
            canRender = false;
            threadRunning = false;
            
            switch (gameState) {
            case stateMenu:
                
                // pendingDelay equals menuDelay on the ordinary path set at the end of setState;
                // only the 500 ms delay after leaving a game takes this loading sequence, with the
                // soft keys hidden while it shows.
                if (pendingDelay == menuDelay) {
                    break;
                }
                
                sequenceRun = true;
                showLoading = true;
                setSlot((short)0, (short)12);
                setSlot((short)1, (short)12);
                refreshAfter(true, true);
                
                busy = true;
                showLoading = false;
                repaintAll = true;
                repaintCanvas(true);
                
                busy = false;
                // The wait is whatever remains of pendingDelay after the flushed repaints; the
                // Select and Exit soft keys then return.
                pause(pendingDelay - (System.currentTimeMillis() - now));
                setSlot((short)0, buttonSelect);
                setSlot((short)1, buttonExit);
                refreshAfter(true, false);
                
                break;
                
            case stateRound:
                // The round screen keeps the soft keys hidden, prepares the back buffer and stays
                // up for 1.5 s, including that work, before play begins.
                setSlot((short)0, (short)12);
                setSlot((short)1, (short)12);
                refreshAfter(true, true);
                
                updateMenuState(true);
                pause(1500 - (System.currentTimeMillis() - now));
                
                setState(statePlay);
                
                return;
                
            case statePlay:
                
                // When returning to a running game, the loading screen is flushed first and the
                // table is drawn by the next flushed repaint.
                if (loopRunning) {
                    showLoading = true;
                    setSlot((short)0, (short)12);
                    setSlot((short)1, (short)12);
                    refreshAfter(true, true);
                }
                
                // busy makes CanvasRefresher skip its ticks while the screen settles.
                busy = true;
                showLoading = false;
                repaintCanvas(true);
                
                // Models with native keys show no soft keys during play; the others show Menu,
                // plus Fire on models 9 and 16 or the sound-state icon elsewhere.
                if (nativeKeys) {
                    setSlot((short)0, (short)12);
                    setSlot((short)1, (short)12);
                } else {
                    setSlot((short)0, buttonMenu);
                    
                    switch (SaveData.mobileId) {
                    case 9:
                    case 16:
                        setSlot((short)1, buttonFire);
                        break;
                        
                    default:
                        chooseSoundItem();
                        break;
                    }
                }
                refreshAfter(true, false);
                
                pause(75);
                busy = false;
                canRender = true;
                
                // loop already running, just resume
                if (loopRunning) {
                    resumeGame();
                    
                    return;
                }
                
                gameLoop();
                
                return;
                
                // GameOver
            case stateResult:
                // With vibrate on, the renderer's begin action runs for 200 ms; then the win or
                // lose sound is chosen by whether slot 0 gained points this round.
                sequenceRun = true;
                beginEffect();
                pause(200);
                resetEffect();
                
                setSlot((short)0, (short)12);
                setSlot((short)1, (short)12);
                refreshAfter(true, true);
                
                if (slots[0].scoreDelta > 0) {
                    playEffect(soundWin);
                } else {
                    playEffect(soundLose);
                }
                
                long utcStart = System.currentTimeMillis();
                
                // The wait below counts from before saving, so a slow save shortens it.
                data.saveRecords();
                
                // With native keys, showWin swaps the score table for the play-again question with
                // Yes and No after 3.5 s; otherwise the table stays and Menu and Replay keys
                // appear after 1.5 s.
                if (nativeKeys) {
                    pause(3500 - (System.currentTimeMillis() - utcStart));
                    showWin = true;
                    setSlot((short)0, buttonYes);
                    setSlot((short)1, buttonNo);
                } else {
                    pause(1500 - (System.currentTimeMillis() - utcStart));
                    setSlot((short)0, buttonMenu);
                    setSlot((short)1, buttonReplay);
                }
                
                refreshAfter(true, true);
                pause(200);
                
                break;
                
            case stateUpload:
                
                if (pendingDelay == menuDelay) {
                    break;
                }
                
                sequenceRun = true;
                
                // uploading
                setSlot((short)0, (short)12);
                setSlot((short)1, (short)12);
                refreshAfter(false, false);
                
                // Mode 1 is drawn and flushed before upload runs, because the upload blocks this
                // thread.
                uploadMode = 1;
                repaintNow();
                
                // A successful upload stores the current top score as the uploaded high score.
                if (uploadSource.upload(data.serviceId, data.scores[0])) {
                    data.highScore = data.scores[0];
                }
                
                // show the server's reply
                if (uploadSource.options[0].length() > 0) {
                    setSlot((short)0, buttonMenu);
                    setSlot((short)1, (short)12);
                    refreshAfter(false, false);
                    
                    uploadMode = 2;
                    repaintNow();
                    
                    break;
                }
                
                // An empty reply returns straight to the menu.
                setState(stateMenu);
                return;
                
            default:
                break;
            }
            
            // Without a sequence, the thread splits pendingDelay around one full flushed repaint,
            // 50 ms on each side for the usual 100.
            if (sequenceRun == false) {
                // delay
                pause(pendingDelay / 2);
                
                repaintAll = true;
                refreshAfter(true, true);
                
                // wait stable
                pause(pendingDelay / 2);
            }
            pendingDelay = 0;
            
        } catch (Exception ex) {}
        
        // enable input
        canRender = true;
    }
    
    public final void setPaused(boolean enabled) {
        
        // Pausing stops effects and the refresher timer, and unpausing restarts the timer and
        // replays any pending sound; repaintAll forces a full redraw either way.
        paused = enabled;
        repaintAll = true;
        
        if (enabled) {
            resetEffect();
            stopTimer();
            stopEffectPlayer();
        } else {
            startTimer();
            checkResume();
        }
        repaintCanvas(false);
    }
    
    private final void setState(short nextState) {
        
        // A request for the current state does nothing, so repeated presses cannot restart a
        // sequence.
        if (gameState == nextState) {
            return;
        }
        short prevState = gameState;
        
        pendingDelay = 0;
        canRender = false;
        // Without native keys, the canvas's command listener is removed on every state change.
        if (nativeKeys == false && canvas != null) {
            canvas.setCommandListener(null);
        }
        
        repaintAll = true;
        showWin = false;
        
        gameState = nextState;
        
        SaveData.log("s:" + gameState);
        
        try {
            // resetScreen receives inGame from before this change, which tells it whether the
            // previous state was a menu screen.
            resetScreen(inGame);
            updateMenuState(false);
            
            switch (gameState) {
            // The splash starts the refresher timer and the start sound and sets inGame, so later
            // menu changes keep the menu images.
            case stateSplash:
                menuOpen = false;
                inGame = true;
                requestSound(soundStart);
                
                startTimer();
                
                break;
                
            case stateMenu:
                resetEffect();
                // From another menu screen the menu simply opens, restoring the cursor saved when
                // the setting screen opened. From a game screen it also plays the start sound, and
                // arriving from play or result adds a 500 ms delay and resets the cursor.
                if (inGame) {
                    menuOpen = true;
                    
                    switch (prevState) {
                    case stateSetting:
                        menuCursor = savedCursor;
                        break;
                        
                    default:
                        break;
                    }
                } else {
                    switch (prevState) {
                    case statePlay:
                    case stateResult:
                        pendingDelay = 500;
                        menuCursor = 0;
                        break;
                        
                    default:
                        break;
                    }
                    
                    menuOpen = true;
                    requestSound(soundStart);
                }
                inGame = true;
                
                buildMenuItems();
                layoutMenu();
                
                // With a delay pending, run sets the soft keys once the loading screen is done
                // instead.
                if (pendingDelay == 0) {
                    
                    setSlot((short)0, buttonSelect);
                    setSlot((short)1, buttonExit);
                }
                startTimer();
                
                break;
                
            case stateHelp:
                inGame = true;
                pageIndex = 0;
                
                // On the help screen, native keys hide the left soft key; otherwise it shows Menu.
                if (nativeKeys) {
                    setSlot((short)0, (short)12);
                } else {
                    setSlot((short)0, buttonMenu);
                }
                setSlot((short)1, (short)12);
                
                break;
                
            case stateRound:
                // A new round marks a game as existing for Continue, clears loopRunning so any
                // previous loop ends, and sets menuLocked so the refresher restarts its tick
                // count. It returns before the tail because its thread is already started.
                resetEffect();
                inGame = false;
                hasContinue = true;
                loopRunning = false;
                menuLocked = true;
                
                startNewGame();
                startThread();
                
                return;
                
            case statePlay:
                // Play and result also return early for that reason; clearing loopRunning for the
                // result lets the loop that called this finish.
                stopEffect();
                inGame = false;
                startThread();
                
                return;
                
            case stateResult:
                loopRunning = false;
                inGame = false;
                startThread();
                return;
                
            case stateQuit:
                inGame = true;
                setSlot((short)0, buttonYes);
                setSlot((short)1, buttonNo);
                break;
                
            case stateRank:
                inGame = true;
                // The upload key appears only with an uploader and a new record, and model 8 gets
                // no left soft key here.
                if (data.uploadType > 0 && data.hasNewRecord()) {
                    // back + upload
                    setSlot((short)1, buttonUpload);
                } else {
                    // back
                    setSlot((short)1, (short)12);
                }
                
                if (SaveData.mobileId == 8) {
                    setSlot((short)0, (short)12);
                    break;
                }
                setSlot((short)0, buttonMenu);
                
                break;
                
            case stateUpload:
                // upload to server? (yes/no)
                inGame = true;
                uploadMode = 0;
                
                setSlot((short)0, buttonYes);
                setSlot((short)1, buttonNo);
                
                break;
                
            case stateClear:
                inGame = true;
                setSlot((short)0, buttonYes);
                setSlot((short)1, buttonNo);
                break;
                
            case stateAbout:
                inGame = true;
                
                setSlot((short)0, buttonMenu);
                setSlot((short)1, (short)12);
                
                break;
                
            case stateSetting:
                // The setting screen builds its own short menu and saves the main cursor, which
                // stateMenu restores.
                inGame = true;
                buildSimpleMenu();
                layoutMenu();
                
                savedCursor = menuCursor;
                menuCursor = 0;
                
                setSlot((short)0, buttonMenu);
                setSlot((short)1, (short)12);
                break;
                
            default:
                break;
            }
        } catch (Exception e) {}
        
        repaintAll = true;
        
        // Without native keys every change gets at least menuDelay, so each one runs through a
        // thread; otherwise a change with no delay repaints and accepts input at once.
        if (nativeKeys == false && pendingDelay == 0) {
            pendingDelay = menuDelay;
        }
        
        if (pendingDelay > 0) {
            startThread();
        } else {
            threadRunning = false;
            
            refreshAfter(true, false);
            canRender = true;
        }
    }
    
    private void buildMenuItems() {
        // Continue is always first and New game follows only once a game exists. Clear and About
        // depend on partner and exclude each other, and Setting, Hide and Quit depend on the
        // model. With a game, a partner other than 1 and model 2, this gives eight entries, within
        // the 11 slots of menuIds.
        short num = 0;
        
        menuIds[num++] = itemContinue;
        
        if (hasContinue) {
            menuIds[num++] = itemRestart;
        }
        
        menuIds[num++] = itemHelp;
        menuIds[num++] = itemRank;
        
        if (SaveData.partner != 1) {
            menuIds[num++] = itemClear;
        }
        
        switch (SaveData.mobileId) {
        case 16:
            break;
            
        default:
            menuIds[num++] = itemSetting;
            break;
        }
        
        switch (SaveData.mobileId) {
        case 2:
        case 10:
        case 11:
        case 13:
        case 16:
            menuIds[num++] = itemHide;
            menuIds[num++] = itemQuit;
            break;
            
        case 3:
        case 4:
        case 7:
        case 9:
        case 14:
            menuIds[num++] = itemHide;
            
            break;
            
        default:
            break;
        }
        
        if (SaveData.partner == 1) {
            menuIds[num++] = itemAbout;
        }
        
        menuCount = num;
    }
    
    private void layoutMenu() {
        
        // Sizes the box from the Help label width and spreads rows over the height. For
        // screenHeight 208, 7 entries and rowHeight 16, rowPad = (208 - 112 - 4) / 10 = 9, capped
        // at 8 with margin 2, so menuBoxH = 7 * 24 + 24 + 2 - 4 = 190.
        int itemWidth = 0;
        int spare = 0;
        int padding = 0;
        int margin = 0;
        
        try {
            itemWidth = baseW + menuSpacing + fontMenu.stringWidth(menuLabels[itemHelp][0]);
            rowHeight = fontMenu.getHeight();
            
            menuOffsetY = ((baseH - rowHeight) / 2) + 1;
            
            // spacing between items
            rowPad = (screenHeight - (menuCount * rowHeight) - 4) / (menuCount + 3);
            
            // Tight gaps shrink the box margins (margin -1 when very tight, 0 when
            // tight); roomy gaps are capped at half a row with margin 2.
            if (rowPad < (rowHeight / 2)) {             // half size of rows
                if (rowPad < (rowHeight / 4)) {
                    margin = -1;
                } else {
                    margin = 0;
                }
            } else {
                rowPad = rowHeight / 2;
                margin = 2;
            }
            
            // menu width
            padding = 10;
            // Padding grows with the free space on each side: with itemWidth 80 on a 176-pixel
            // screen the spare is 46, more than three times 10, so padding is 25 and menuBoxW is
            // 105.
            spare = (screenWidth - itemWidth - 4) / 2;                 // left/right
            if (spare <= padding) {
                padding = spare;
            } else if (spare <= (2 * padding)) {
                padding += 5;
            } else if (spare <= (3 * padding)) {
                padding += 10;
            } else {
                padding += 15;
            }
            
            menuBoxW = itemWidth + padding;
            
            // menu height
            menuBoxH = (menuCount * (rowHeight + rowPad)) + (3 * rowPad) + 2 - (2 * margin);
            
            // centered
            menuPos[menuCount][0] = (screenWidth - menuBoxW) / 2;
            menuPos[menuCount][1] = (screenHeight - menuBoxH) / 2;
            
            // first item
            menuPos[0][0] = menuPos[menuCount][0] + padding / 2;
            // Entries start two gaps below the box top, adjusted by margin, and step by rowHeight
            // + rowPad, the pitch handlePointer divides by.
            menuPos[0][1] = (menuPos[menuCount][1] + 2) + (rowPad * 2) - margin;
            
            for (int i = 1; i < menuCount; i++) {
                menuPos[i][0] = menuPos[i - 1][0];
                menuPos[i][1] = menuPos[i - 1][1] + rowPad + rowHeight;
            }
        } catch (Exception ex) {}
        
    }
    
    private void chooseSoundItem() {
        
        if (data.flags[0]) {
            setSlot((short)1, buttonSound);                             // sound
        } else {
            setSlot((short)1, buttonMute);                            // mute
        }
    }
    
    private void buildSimpleMenu() {
        
        short num = 0;
        
        menuIds[num++] = itemSound;
        
        // Vibration is offered only when a renderer exists and reports itself active.
        if (renderer != null && renderer.active) {
            menuIds[num++] = itemVibrate;
        }
        
        menuCount = num;
        
    }
    
    public final void setRuleState(int mode, int type, int[] counts) {
        
        // Sets the rule mode, the combination type to follow and the counts that gameLoop and
        // selectRow pass to findGroup; counts needs at least scratchA.length entries.
        ruleMode = mode;
        currentType = type;
        
        for (int i = 0; i < scratchA.length; i++) {
            scratchA[i] = counts[i];
        }
    }
    
    public final void showCanvas() {
        
        // Without a canvas the splash is never entered.
        if (canvas != null) {
            setState(stateSplash);
            
            SaveData.setScreen(canvas);
        }
        
    }
    
    protected final void onDestroy() {
        resumeGame();
    }
    
    // soft key icons
    private final short buttonNo = 0;
    /**
     * Soft-key icon ids: each one indexes both the 16-pixel icon strip and buttonLabels, and 12 is
     * used throughout for no button.
     */
    private final short buttonYes = 1;
    private final short buttonSelect = 2;
    private final short buttonReplay = 3;
    private final short buttonExit = 4;
    private final short buttonMenu = 5;
    private final short buttonUpload = 6;
    private final short buttonSound = 9;
    private final short buttonMute = 10;
    private final short buttonFire = 11;
    
    // menu items
    private final short itemRestart = 0;
    /**
     * Menu item ids, which index the rows of menuLabels and fill menuIds.
     */
    private final short itemContinue = 1;
    private final short itemHelp = 2;
    private final short itemRank = 3;
    private final short itemSound = 4;
    private final short itemHide = 5;
    private final short itemQuit = 6;
    private final short itemClear = 7;
    private final short itemAbout = 8;
    private final short itemVibrate = 9;
    private final short itemSetting = 10;
    
    // text indices
    private final short textTitle = 0;
    /**
     * Indexes into texts and its locale tables.
     */
    private final short textRoundPrefix = 1;
    private final short textRoundSuffix = 2;
    private final short textQuitAsk = 3;
    private final short textBlank = 4;
    private final short textScore = 5;
    private final short textTotalScore = 6;
    private final short textMe = 7;
    private final short textNext = 8;
    private final short textFace = 9;
    private final short textPrev = 10;
    private final short textNow = 11;
    private final short textTotal = 12;
    private final short textWin = 13;
    private final short textClearAsk = 14;
    private final short textPlayAgain = 15;
    
    // sound effects
    private final short soundStart = 0;
    /**
     * Sound codes passed to playEffect; only soundTurn may use the device alert tone.
     */
    private final short soundLose = 1;
    private final short soundWin = 2;
    private final short soundTurn = 3;
    
    // image indices
    private final short idxArrow = 3;
    /**
     * Image type indexes into cardImageNames and the frame tables, whose length is imageCount.
     */
    private final short idxOver = 6;
    private final short imageCount = 7;
    
    /**
     * Pixel gap between the card and the label of a menu entry.
     */
    private final short menuSpacing = 3;
    
    /**
     * Current soft-key icon for the left and right slot, drawn by drawButtons.
     */
    public short[] cardSlots = {12, 12};
    
    /**
     * Top-left corners of the two soft-key icons, set by initButtons.
     */
    private int[][] slotPos = new int[2][2];
    
    public String[] buttonLabels = {
        " \u5426", "\u662f", "\u9078\u64c7", "\u518d\u73a9", "\u7d50\u675f", "\u9078\u55ae",
        "\u4e0a\u50b3", "", "", "\u97f3\u6548", "\u975c\u97f3", "\u51fa\u724c", "", "",
    };
    
    private final String[] buttonTextsCn = {
        " \u5426", "\u662f", "\u9009\u62e9", "\u518d\u73a9", "\u7ed3\u675f", "\u9009\u5355",
        "\u4e0a\u4f20", "\u7ee7\u7eed", "\u6682\u505c", "\u97f3\u6548", "\u9759\u97f3", "\u51fa\u724c", "", "",
    };
    
    private final String[] buttonTextsEn = {
        " No", "Yes", "Select", "Replay", "Exit", "Menu", "Upload", "", "", "Sound", "Mute", "Fire", "", "",
    };
    
    public final byte[] labelFlags = {
        0x1, 0x0, 0x0, 0x1, 0x1, 0x0, 0x1, 0x0, 0x0, 0x1, 0x1, 0x1, 0x0, 0x1,
    };
    
    public String[] texts = {
        "\u65b0 \u5927\u8001\u4e8c", "-  ", "  -", "\u662f\u5426\u7d50\u675f\u904a\u6232?", "",
        "\u672c\u5c40\u5206\u6578", "\u5206\u6578\u7d71\u8a08", "\u73a9\u5bb6", "\u4e0b\u5bb6", "\u5c0d\u5bb6",
        "\u4e0a\u5bb6", "\u672c\u5c40", "\u7e3d\u5206", "\u7372\u52dd", "\u662f\u5426\u6e05\u9664\u7d00\u9304?",
        "\u662f\u5426\u518d\u73a9\u4e00\u5c40?",
    };
    
    private final String[] textsCn = {
        "\u65b0 \u5927\u8001\u4e8c", "-  ", "  -", "\u662f\u5426\u7ed3\u675f\u6e38\u620f?", "",
        "\u672c\u5c40\u5206\u6570", "\u5206\u6570\u7edf\u8ba1", "\u73a9\u5bb6", "\u4e0b\u5bb6", "\u5bf9\u5bb6",
        "\u4e0a\u5bb6", "\u672c\u5c40", "\u603b\u5206", "\u83b7\u80dc", "\u662f\u5426\u6e05\u9664\u7eaa\u5f55?",
        "\u662f\u5426\u518d\u73a9\u4e00\u5c40?",
    };
    
    private final String[] textsEn = {
        "New Big2", "-  ", "  -", "Quit the game ?", "", "Score", "Total Score", "Me",
        "Next", "Face", "Prev", "Now", "Total", "Win", "Clear Score ?", "Play Again ?",
    };
    
    // game states
    public final short stateStart = 1;
    public final short stateSplash = 4;
    public final short stateMenu = 5;
    public final short stateHelp = 7;
    public final short stateRound = 8;
    public final short statePlay = 9;
    public final short stateResult = 10;
    public final short stateQuit = 13;
    public final short stateRank = 14;
    public final short stateUpload = 15;
    public final short stateClear = 16;
    public final short stateAbout = 17;
    public final short stateSetting = 18;
    
    // combination types
    public final short typeSingle = 1;
    public final short typePair = 2;
    public final short typeTriple = 3;
    public final short typeStraight = 4;
    public final short typeFullHouse = 5;
    public final short typeFourKind = 6;
    
    private String[] helpLines;
    
    private final String titleFile = "title";
    
    /**
     * One file name per image type; loadStrings may change the name for type 4.
     */
    private final String[] cardImageNames = {
        "card", "card_0", "card_1", "arrow", "menu", "pass", "over",
    };
    
    /**
     * Per image type: frame counts for the range checks in drawCardImage, frame sizes that
     * layoutScreen may replace from the small or large tables, and frames per row, where 100 keeps
     * a single-frame image on row 0.
     */
    private final short[] frameCounts = { 52, 1, 1, 4, 4 * 4, 1, 1 };
    public final int[] frameW = { 12, 9, 13, 16, 15 * 2, 25, 128 };
    public final int[] frameH = { 17, 13, 9, 16, 13, 12, 54 };
    
    private final short[] largeW = { 18, 16, 24, 24, 21 * 3, 33, 240 };
    private final short[] largeH = { 25, 24, 16, 24, 28, 16, 74 };
    
    private final short[] smallW = { 14, 13, 19, 19, 25 * 2, 25, 176 };
    private final short[] smallH = { 20, 19, 13, 19, 22, 12, 54 };
    
    private final short[] framesPerRow = { 13, 100, 100, 4, 4 * 2, 100, 100 };
    
    /**
     * Types preloaded on stateStart; menu strip 4 and game-over image 6 load on first use.
     */
    private final boolean[] preloadFlags = { true, true, true, true, false, true, false };
    
    Image bufferImage = null;
    
    /**
     * Cache of loaded strips, filled by drawCardImage and cleared by initSlots and resetScreen.
     */
    Image[] cardImages = new Image[7];
    
    private Image buttonsImage;
    private Image titleImage;
    private Image logoImage;
    
    private int baseW;
    private int baseH;
    
    long lastActionMs = 0L;             // last action time
    int throttleMs = 0;                 // minimum time between keys
    
    /**
     * Default transition delay without native keys; run compares pendingDelay with it to tell a
     * plain change from a return from a game.
     */
    private final short menuDelay = 100;
    
    // key codes
    public final int keyUp = -1;
    /**
     * Raw codes used by mapKey's native table and by handlePointer.
     */
    public final int keyDown = -2;
    public final int keyLeft = -3;
    public final int keyRight = -4;
    final int keyOk2 = 0x15;
    final int keyBack = 0x16;
    
    // action codes
    public final int actionOk = 100;
    /**
     * Action codes returned by mapKey; left and right are the literal values 112 and 113.
     */
    public final int actionBack = 101;
    public final int actionPrev = 110;
    public final int actionNext = 111;
    public final int actionSelect = 114;
    
    public Slot[] slots = new Slot[4];
    
    /**
     * The combination type being followed, set when the player plays and by setRuleState.
     */
    public int currentType = 0;
    
    /**
     * leadSlot is the hand that last played and leads once the other three pass; passCount counts
     * those passes.
     */
    private int leadSlot;
    private int passCount;
    private int roundNo = 1;
    private int turnIndex;
    private int currentPlayer;
    
    /**
     * Counts handed to findGroup for the current type, filled by setRuleState and cleared by
     * resetRound; scratchB is a separate buffer for types 6 and 7.
     */
    public int[] scratchA = { 0, 0, 0, 0, 0 };
    private int[] scratchB = { 0, 0, 0, 0, 0 };
    private int[] selGroup;
    /**
     * First entry -1 marks an empty group, selected for the pass row.
     */
    private int[] bestGroup = { -1, 0, 0, 0, 0 };
    
    /**
     * Added to every frame position in drawCardImage and subtracted again by drawMenuEntry.
     */
    int offsetX = 0;
    int offsetY = 0;
    
    private String titleImageName;
    
    private int contentX;
    private int contentY;
    private int titleX;
    private int titleY;
    private int menuBoxW;
    private int menuBoxH;
    
    private short pageIndex = 0;
    private short pageSize;
    
    private int pageCount;
    
    int centerX;
    int centerY;
    
    String lastKeyText = "";
    
    /**
     * -1 until the first setState, so no state compares equal to it.
     */
    public short gameState = -1;
    private short menuCount = 11;
    /**
     * menuIds holds up to 11 entries, and menuPos has one row more, for the box corner.
     */
    private short[] menuIds = new short[11];
    private int[][] menuPos = new int[12][2];
    private String[][] menuLabels = {
        { "\u91cd\u65b0\u958b\u59cb", "" }, { "\u958b\u59cb\u904a\u6232", "\u7e7c\u7e8c\u904a\u6232" },
        { "\u904a\u6232\u8aaa\u660e", "" }, { "\u5206\u6578\u7d71\u8a08", "" },
        { "\u97f3\u6548\u95dc\u9589", "\u97f3\u6548\u958b\u555f" }, { "\u96b1\u85cf\u9078\u55ae", "" },
        { "\u7d50\u675f\u904a\u6232", "" }, { "\u6e05\u9664\u7d00\u9304", "" }, { "\u76f8\u95dc\u8cc7\u8a0a", "" },
        { "\u9707\u52d5\u95dc\u9589", "\u9707\u52d5\u958b\u555f" }, { "\u904a\u6232\u8a2d\u5b9a", "" },
    };
    private final String[][] menuLabelsCn = {
        { "\u91cd\u65b0\u5f00\u59cb", "" }, { "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f" },
        { "\u6e38\u620f\u8bf4\u660e", "" }, { "\u5206\u6570\u7edf\u8ba1", "" },
        { "\u97f3\u6548\u5173\u95ed", "\u97f3\u6548\u5f00\u542f" }, { "\u9690\u85cf\u9009\u5355", "" },
        { "\u7ed3\u675f\u6e38\u620f", "" }, { "\u6e05\u9664\u7eaa\u5f55", "" }, { "\u76f8\u5173\u8d44\u8baf", "" },
        { "\u5173\u95ed\u9707\u52a8", "\u5f00\u542f\u9707\u52a8" }, { "\u6e38\u620f\u8bbe\u5b9a", "" },
    };
    private final String[][] menuLabelsEn = {
        { "New game", "" }, { "New game", "Continue" }, { "How to play", "" }, { "Rank", "" },
        { "Sound Off", "Sound On" }, { "Hide menu", "" }, { "Quit game", "" }, { "Clear Score", "" }, { "About", "" },
        { "Vibra. Off", "Vibra. On" }, { "Setting", "" },
    };
    private int savedCursor = 0;
    private int menuOffsetY = 0;
    private int menuCursor = 0;
    private int animFrame = 0;
    private int rowHeight;
    private int rowPad;
    
    public int soundCode = 0;
    private int uploadMode = 0;
    
    /**
     * One flag per combination row, with row 0 being pass.
     */
    private boolean[] playable = new boolean[4 * 2];
    /**
     * Gates handleAction: false from each setState until its transition ends.
     */
    public boolean canRender = false;
    private boolean paused = true;
    /**
     * True on menu and dialog screens and false on the round, play and result screens, as setState
     * sets it.
     */
    private boolean inGame = false;
    private boolean hasContinue = false;
    /**
     * Cleared by createCanvas for models without soft-key handling; it changes key mapping,
     * soft-key drawing and several transitions.
     */
    private boolean nativeKeys = true;
    private boolean bufferDirty = false;
    private boolean menuOpen = false;
    private boolean menuLocked = false;
    public boolean pendingMenu = false;
    private boolean repaintAll = true;
    boolean soundOk = true;
    
    private boolean busy = false;
    private boolean showLoading = false;
    
    /**
     * threadRunning is set by startThread until run starts; loopRunning is true while gameLoop
     * should keep going.
     */
    private boolean threadRunning = false;
    private boolean loopRunning = false;
    
    /**
     * Set by requestSound; playEffect clears it for non-zero codes, and checkResume replays
     * soundCode while it stays set.
     */
    boolean soundPending = false;
    private boolean showWin = false;
    boolean effectPlaying = false;
    
    Canvas canvas;
    private final SaveData data;
    
    /**
     * Holds the unplayed cards during dealCards only.
     */
    Vector deck = new Vector();
    
    /**
     * Milliseconds a transition thread spreads around its repaint; 0 with native keys means no
     * thread.
     */
    short pendingDelay = 0;
    
    /**
     * Level 4 disables the alert tone in playEffect until createEffect lowers it.
     */
    public short effectLevel = 4;
    
    Graphics screenGraphics;
    Graphics drawGraphics;
    
    /**
     * Used in place of a renderer on model 12.
     */
    EmptyHandler handler = new EmptyHandler();
    Renderer renderer = null;
    StringSource uploadSource = null;
    
    public int screenWidth;
    public int screenHeight;
    
    /**
     * loopState is the gameLoop phase and ruleMode the lead rule; both are public and static, so
     * they are shared by all instances.
     */
    public static int loopState = 0;
    public static int ruleMode = 0;
    private int timerTicks = 0;
    /**
     * Selected combination row, 0 being pass.
     */
    private int selIndex;
    
    private Font fontTitle;
    private Font fontBase;
    private Font fontMenu;
    private Font fontHelp;
    
    private final MugeMIDlet midlet;
    private Timer timer = null;
    
    private CanvasRefresher refresher;
    
    /**
     * One generator shared by every randomInt call.
     */
    private static Random random = new Random();
}
