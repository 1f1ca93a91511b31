/*
 * Draws and drives the title intro, a five-row main menu and a stage-select screen, working
 * through static fields on RacingGame, JumpGame and SoundManager rather than return values. The
 * constructor loads every image up front, raising RacingGame.loadProgress and repainting after
 * each step. Once loading is done, drawScreen and drawOptions reuse that same counter as a frame
 * clock, adding one per draw. The key handlers move the selection bytes and hand control onward by
 * writing RacingGame.gameState. drawOptions and handleOptionKey share optionMode and optionIndex.
 * releaseImages drops the image references.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    private Image helpImage = null;
    private Image titleImage = null;
    /**
     * aoyunImage, a0Image, a00Image, a2Image and a8Image are the pieces moved by the intro
     * animation in drawScreen.
     */
    private Image aoyunImage = null;
    private Image a0Image = null;
    private Image a00Image = null;
    private Image a2Image = null;
    private Image a8Image = null;
    private Image menuImage = null;
    private Image caidanImage = null;
    private Image zi1Image = null;
    private Image zi2Image = null;
    private Image guankaImage = null;
    private Image shouImage = null;
    private Image wenhaoImage = null;
    /**
     * Selected main-menu row, kept in 0 to 4 by the wrap in handleMenuKey.
     */
    private byte menuIndex;
    /**
     * 0 while left and right toggle the variant on the stage screen, 1 once OK has moved focus to
     * the stage rows.
     */
    private byte optionMode;
    /**
     * Highlighted stage row, 0 to 4, used only while optionMode is 1.
     */
    private byte optionIndex;
    /**
     * Repainted after each loading step so the progress shown keeps up with the loads.
     */
    private RacingGame game;

    /**
     * Loads every image in one pass; an exception ends loading silently and leaves every field not
     * yet assigned null.
     */
    public MenuScreen(RacingGame game) {
        this.game = game;
        // If nothing throws, the steps add 20 plus eleven steps of 10, so 130 in total.
        RacingGame.loadProgress += 20;
        this.game.repaint();
        try {
            // help.png comes straight from the JAR through Image.createImage; every other image
            // goes through ResourceLoader.
            this.helpImage = Image.createImage("/help.png");
            // Each group of ResourceLoader.loadImage calls sits between loadResourceData for its
            // .MID bundle and freeResources, so add a new image from a bundle inside that bundle's
            // bracket, where its siblings are loaded.
            ResourceLoader.loadResourceData("menu.MID");
            RacingGame.loadProgress += 10;
            this.game.repaint();
            this.menuImage = ResourceLoader.loadImage("menu.png");
            RacingGame.loadProgress += 10;
            this.game.repaint();
            this.caidanImage = ResourceLoader.loadImage("caidan.png");
            RacingGame.loadProgress += 10;
            this.game.repaint();
            this.zi1Image = ResourceLoader.loadImage("zi1.png");
            RacingGame.loadProgress += 10;
            this.game.repaint();
            this.zi2Image = ResourceLoader.loadImage("zi2.png");
            RacingGame.loadProgress += 10;
            this.game.repaint();
            this.guankaImage = ResourceLoader.loadImage("guanka.png");
            RacingGame.loadProgress += 10;
            this.game.repaint();
            this.wenhaoImage = ResourceLoader.loadImage("wenhao.png");
            this.shouImage = ResourceLoader.loadImage("shou.png");
            RacingGame.loadProgress += 10;
            this.game.repaint();
            ResourceLoader.freeResources();
            RacingGame.loadProgress += 10;
            this.game.repaint();
            // Second bundle: the title image and the intro-animation pieces.
            ResourceLoader.loadResourceData("fengmian.MID");
            this.titleImage = ResourceLoader.loadImage("fengmian.png");
            RacingGame.loadProgress += 10;
            this.game.repaint();
            this.aoyunImage = ResourceLoader.loadImage("aoyun.png");
            this.a0Image = ResourceLoader.loadImage("a0.png");
            RacingGame.loadProgress += 10;
            this.game.repaint();
            this.a00Image = ResourceLoader.loadImage("a00.png");
            this.a2Image = ResourceLoader.loadImage("a2.png");
            RacingGame.loadProgress += 10;
            this.game.repaint();
            this.a8Image = ResourceLoader.loadImage("a8.png");
            ResourceLoader.freeResources();
        } catch (Exception e) {
        }
    }

    /**
     * Draws the stage screen; it also adds one to loadProgress per call, and that count drives the
     * hand's blink below.
     */
    public final void drawOptions(Graphics graphics) {
        RacingGame.loadProgress++;
        graphics.setClip(0, 0, JumpGame.screenWidth, JumpGame.screenHeight);
        graphics.setColor(2678952);
        graphics.fillRect(0, 0, JumpGame.screenWidth, JumpGame.screenHeight);
        graphics.drawImage(this.guankaImage, 0, 0, 0);
        graphics.setColor(0);
        // Marks which of the two variants, picked with left and right, is in effect.
        if (RacingGame.isVariantA) {
            graphics.drawRect(44, 4, 38, 38);
        } else {
            graphics.drawRect(95, 4, 38, 38);
        }
        // Row 0 is skipped, so rows 1 to 4 each get three wenhao images at x 43, 75 and 107; row 4
        // lands at y 51 + 4 × 28 = 163.
        for (int i = 0; i < 5; i++) {
            if (i > 0) {
                for (int i2 = 0; i2 < 3; i2++) {
                    graphics.drawImage(this.wenhaoImage, 43 + (i2 * 32), 51 + (i * 28), 0);
                }
            }
        }
        // Ticks 0 to 3 of every 8 put the hand at x 20 and ticks 4 to 7 at x 17, so it nudges
        // sideways. It appears only in mode 1, at y 52 + 27 × optionIndex, for example 106 for row
        // 2.
        if (RacingGame.loadProgress % 8 < 4) {
            if (this.optionMode == 1) {
                graphics.drawImage(this.shouImage, 20, 52 + (27 * this.optionIndex), 0);
                return;
            }
            return;
        }
        if (this.optionMode == 1) {
            graphics.drawImage(this.shouImage, 17, 52 + (27 * this.optionIndex), 0);
        }
    }

    /**
     * In mode 0, left and right both flip isVariantA, so either key toggles it, and OK enters mode
     * 1. In mode 1, up and down wrap optionIndex over 0 to 4.
     */
    public final void handleOptionKey(int keyCode) {
        if (this.optionMode == 0) {
            if (keyCode == JumpGame.keyLeft || keyCode == JumpGame.keyNum6) {
                RacingGame.isVariantA = !RacingGame.isVariantA;
            } else if (keyCode == JumpGame.keyRight || keyCode == JumpGame.keyNum4) {
                RacingGame.isVariantA = !RacingGame.isVariantA;
            } else if (keyCode == JumpGame.keyOk || keyCode == JumpGame.keyNum5) {
                this.optionMode = (byte) 1;
            }
        } else if (keyCode == JumpGame.keyUp || keyCode == JumpGame.keyNum2) {
            this.optionIndex = (byte) (this.optionIndex - 1);
            if (this.optionIndex < 0) {
                this.optionIndex = (byte) 4;
            }
        } else if (keyCode == JumpGame.keyDown || keyCode == JumpGame.keyNum8) {
            this.optionIndex = (byte) (this.optionIndex + 1);
            if (this.optionIndex > 4) {
                this.optionIndex = (byte) 0;
            }
        } else if ((keyCode == JumpGame.keyOk || keyCode == JumpGame.keyNum5) && this.optionIndex <= 0) {
            // Only row 0 gets past the optionIndex guard, giving stageCode (0 + 1) × 10 + 1 = 11.
            // Mode and index are reset so the screen reopens at row 0 in mode 0.
            JumpGame.stageCode = (byte) ((this.optionIndex + 1) * 10 + 1);
            RacingGame.isGameMode = true;
            this.optionMode = (byte) 0;
            this.optionIndex = (byte) 0;
            RacingGame.pendingTransition = true;
            RacingGame.gameState = (byte) 5;
        }
        // Runs in either mode, after the chain above: it returns both selection bytes to 0 and
        // sets gameState 3.
        if (keyCode == JumpGame.keyCancel || keyCode == JumpGame.keyCodeB) {
            this.optionMode = (byte) 0;
            this.optionIndex = (byte) 0;
            RacingGame.gameState = (byte) 3;
        }
    }

    /**
     * Acts only while menuImage is set, so a second call does nothing. drawScreen and drawOptions
     * draw these fields, so they belong before this call.
     */
    public final void releaseImages() {
        if (this.menuImage != null) {
            this.helpImage = null;
            this.titleImage = null;
            this.aoyunImage = null;
            this.a0Image = null;
            this.a00Image = null;
            this.a2Image = null;
            this.a8Image = null;
            this.menuImage = null;
            this.caidanImage = null;
            this.zi1Image = null;
            this.zi2Image = null;
            this.guankaImage = null;
            this.shouImage = null;
        }
    }

    /**
     * When introSkipped is set, draws the main menu and returns. Otherwise it adds one to
     * loadProgress and draws one frame of the title animation, with the phase picked by that
     * counter.
     */
    public final void drawScreen(Graphics graphics) {
        if (RacingGame.introSkipped) {
            // Left x that centres the caidan frame; each label clip below starts 15 px right of
            // it.
            int width = (JumpGame.screenWidth - this.caidanImage.getWidth()) / 2;
            graphics.setClip(0, 0, JumpGame.screenWidth, JumpGame.screenHeight);
            graphics.setColor(4802889);
            graphics.fillRect(0, 0, JumpGame.screenWidth, JumpGame.screenHeight);
            graphics.drawImage(this.menuImage, 0, 0, 0);
            // Five frames 34 px apart, at y 10, 44, 78, 112 and 146; each row's labels sit 18 px
            // below its frame's top.
            for (int i = 0; i < 5; i++) {
                graphics.drawImage(this.caidanImage, width, 10 + (i * 34), 0);
            }
            // The selected row's labels are cut from the zi1 strip and all other rows' from zi2.
            // The clip fixes where a slice shows, and the image is shifted left so the wanted
            // strip columns fall inside it.
            if (this.menuIndex == 0) {
                graphics.setClip(width + 15, 28, 52, 13);
                graphics.drawImage(this.zi1Image, width + 15, 28, 0);
            } else {
                graphics.setClip(width + 15, 28, 52, 13);
                graphics.drawImage(this.zi2Image, width + 15, 28, 0);
            }
            if (this.menuIndex == 1) {
                graphics.setClip(width + 15, 62, 26, 13);
                // A shift of 78 shows strip columns 78 to 103 in the 26-px clip.
                graphics.drawImage(this.zi1Image, (width + 15) - 78, 62, 0);
                if (SoundManager.soundOn) {
                    // With sound on, columns 0 to 12 show at x + 39. With sound off, the image
                    // starts 65 px left of x, so the clip at x + 39 shows columns 39 + 65 = 104 to
                    // 116.
                    graphics.setClip(width + 15 + 39, 62, 13, 13);
                    graphics.drawImage(this.zi1Image, width + 15 + 39, 62, 0);
                } else {
                    graphics.setClip(width + 15 + 39, 62, 13, 13);
                    graphics.drawImage(this.zi1Image, (width + 15) - 65, 62, 0);
                }
            } else {
                graphics.setClip(width + 15, 62, 26, 13);
                graphics.drawImage(this.zi2Image, (width + 15) - 78, 62, 0);
                if (SoundManager.soundOn) {
                    graphics.setClip(width + 15 + 39, 62, 13, 13);
                    graphics.drawImage(this.zi2Image, width + 15 + 39, 62, 0);
                } else {
                    graphics.setClip(width + 15 + 39, 62, 13, 13);
                    graphics.drawImage(this.zi2Image, (width + 15) - 65, 62, 0);
                }
            }
            if (this.menuIndex == 2) {
                graphics.setClip(width + 15, 96, 13, 13);
                // Shows strip columns 104 to 116 and, from an image at x - 78 under a clip at x +
                // 39, columns 117 to 129.
                graphics.drawImage(this.zi1Image, (width + 15) - 104, 96, 0);
                graphics.setClip(width + 15 + 39, 96, 13, 13);
                graphics.drawImage(this.zi1Image, (width + 15) - 78, 96, 0);
            } else {
                graphics.setClip(width + 15, 96, 13, 13);
                graphics.drawImage(this.zi2Image, (width + 15) - 104, 96, 0);
                graphics.setClip(width + 15 + 39, 96, 13, 13);
                graphics.drawImage(this.zi2Image, (width + 15) - 78, 96, 0);
            }
            if (this.menuIndex == 3) {
                graphics.setClip(width + 15, 130, 11, 13);
                // The help row is cut from helpImage instead. When selected it shows columns 24 to
                // 34 and 34 to 46; when unselected, 0 to 11 and 11 to 22, because the clip is at x
                // + 39 and the image at x + 28.
                graphics.drawImage(this.helpImage, (width + 15) - 24, 130, 0);
                graphics.setClip(width + 15 + 39, 130, 13, 13);
                graphics.drawImage(this.helpImage, (width + 15) + 5, 130, 0);
            } else {
                graphics.setClip(width + 15, 130, 12, 13);
                graphics.drawImage(this.helpImage, width + 15, 130, 0);
                graphics.setClip(width + 15 + 39, 130, 12, 13);
                graphics.drawImage(this.helpImage, (width + 15 + 26) + 2, 130, 0);
            }
            if (this.menuIndex == 4) {
                graphics.setClip(width + 15, 164, 13, 13);
                // Columns 130 to 142 and 143 to 155; the return skips the unselected pair below.
                graphics.drawImage(this.zi1Image, (width + 15) - 130, 164, 0);
                graphics.setClip(width + 15 + 39, 164, 13, 13);
                graphics.drawImage(this.zi1Image, (width + 15) - 104, 164, 0);
                return;
            }
            graphics.setClip(width + 15, 164, 13, 13);
            graphics.drawImage(this.zi2Image, (width + 15) - 130, 164, 0);
            graphics.setClip(width + 15 + 39, 164, 13, 13);
            graphics.drawImage(this.zi2Image, (width + 15) - 104, 164, 0);
            return;
        }
        // Intro tick count; each branch below is keyed off this value.
        RacingGame.loadProgress++;
        // The title image is centred vertically on every intro frame.
        graphics.drawImage(this.titleImage, 0, (JumpGame.screenHeight - this.titleImage.getHeight()) / 2, 0);
        if (RacingGame.loadProgress <= 10) {
            // Ticks up to 10: aoyun slides in from the right at 16 px per tick, so tick 5 puts it
            // at screenWidth - 80.
            graphics.drawImage(this.aoyunImage, JumpGame.screenWidth - (RacingGame.loadProgress << 4), (JumpGame.screenHeight - this.aoyunImage.getHeight()) - 36, 0);
        } else if (RacingGame.loadProgress <= 20) {
            graphics.drawImage(this.aoyunImage, (JumpGame.screenWidth - this.aoyunImage.getWidth()) / 2, (JumpGame.screenHeight - this.aoyunImage.getHeight()) - 36, 0);
            // Ticks 11 to 20: a2 falls 11 px per tick, from y 11 to 110, inside a 108-px row
            // centred on screen.
            graphics.drawImage(this.a2Image, ((JumpGame.screenWidth - 108) / 2) + 10, (RacingGame.loadProgress - 10) * 11, 0);
        } else if (RacingGame.loadProgress <= 31) {
            graphics.drawImage(this.aoyunImage, (JumpGame.screenWidth - this.aoyunImage.getWidth()) / 2, (JumpGame.screenHeight - this.aoyunImage.getHeight()) - 36, 0);
            // Ticks 21 to 31: a0 falls the same way while a2 rests at a height set by aoyun's and
            // a2's heights.
            graphics.drawImage(this.a0Image, ((JumpGame.screenWidth - 108) / 2) + 27 + 3, (RacingGame.loadProgress - 20) * 11, 0);
            graphics.drawImage(this.a2Image, ((JumpGame.screenWidth - 108) / 2) + 10, ((JumpGame.screenHeight - this.aoyunImage.getHeight()) - 30) - this.a2Image.getHeight(), 0);
        } else if (RacingGame.loadProgress <= 43) {
            graphics.drawImage(this.aoyunImage, (JumpGame.screenWidth - this.aoyunImage.getWidth()) / 2, (JumpGame.screenHeight - this.aoyunImage.getHeight()) - 36, 0);
            // Ticks 32 to 43: a8 falls, and the resting a2 moves from +10 to +3 in the row.
            graphics.drawImage(this.a8Image, ((JumpGame.screenWidth - 108) / 2) + 54 + 12, (RacingGame.loadProgress - 31) * 11, 0);
            graphics.drawImage(this.a2Image, ((JumpGame.screenWidth - 108) / 2) + 3, ((JumpGame.screenHeight - this.aoyunImage.getHeight()) - 30) - this.a2Image.getHeight(), 0);
            graphics.drawImage(this.a0Image, ((JumpGame.screenWidth - 108) / 2) + 27 + 3, ((JumpGame.screenHeight - this.aoyunImage.getHeight()) - 20) - this.a2Image.getHeight(), 0);
        } else if (RacingGame.loadProgress <= 55) {
            // Ticks 44 to 52 drop a00. From tick 53, the resting pieces jump to their final slots
            // at +0, +27 and +81 while a00 keeps falling until tick 55.
            if (RacingGame.loadProgress <= 52) {
                graphics.drawImage(this.aoyunImage, (JumpGame.screenWidth - this.aoyunImage.getWidth()) / 2, (JumpGame.screenHeight - this.aoyunImage.getHeight()) - 36, 0);
                graphics.drawImage(this.a00Image, ((JumpGame.screenWidth - 108) / 2) + 54, (RacingGame.loadProgress - 43) * 11, 0);
                graphics.drawImage(this.a2Image, ((JumpGame.screenWidth - 108) / 2) + 3, ((JumpGame.screenHeight - this.aoyunImage.getHeight()) - 30) - this.a2Image.getHeight(), 0);
                graphics.drawImage(this.a0Image, ((JumpGame.screenWidth - 108) / 2) + 27 + 3, ((JumpGame.screenHeight - this.aoyunImage.getHeight()) - 20) - this.a2Image.getHeight(), 0);
                graphics.drawImage(this.a8Image, ((JumpGame.screenWidth - 108) / 2) + 54 + 12, ((JumpGame.screenHeight - this.aoyunImage.getHeight()) - 20) - this.a2Image.getHeight(), 0);
            } else {
                graphics.drawImage(this.aoyunImage, (JumpGame.screenWidth - this.aoyunImage.getWidth()) / 2, (JumpGame.screenHeight - this.aoyunImage.getHeight()) - 36, 0);
                graphics.drawImage(this.a8Image, ((JumpGame.screenWidth - 108) / 2) + 81, ((JumpGame.screenHeight - this.aoyunImage.getHeight()) - 30) - this.a2Image.getHeight(), 0);
                graphics.drawImage(this.a2Image, (JumpGame.screenWidth - 108) / 2, ((JumpGame.screenHeight - this.aoyunImage.getHeight()) - 30) - this.a2Image.getHeight(), 0);
                graphics.drawImage(this.a0Image, ((JumpGame.screenWidth - 108) / 2) + 27, ((JumpGame.screenHeight - this.aoyunImage.getHeight()) - 20) - this.a2Image.getHeight(), 0);
                graphics.drawImage(this.a00Image, ((JumpGame.screenWidth - 108) / 2) + 54, (RacingGame.loadProgress - 43) * 11, 0);
            }
        } else {
            // From tick 56, all four pieces rest in their final slots, and a00 now uses the same
            // lower resting height as a0.
            graphics.drawImage(this.aoyunImage, (JumpGame.screenWidth - this.aoyunImage.getWidth()) / 2, (JumpGame.screenHeight - this.aoyunImage.getHeight()) - 36, 0);
            graphics.drawImage(this.a8Image, ((JumpGame.screenWidth - 108) / 2) + 81, ((JumpGame.screenHeight - this.aoyunImage.getHeight()) - 30) - this.a2Image.getHeight(), 0);
            graphics.drawImage(this.a2Image, (JumpGame.screenWidth - 108) / 2, ((JumpGame.screenHeight - this.aoyunImage.getHeight()) - 30) - this.a2Image.getHeight(), 0);
            graphics.drawImage(this.a0Image, ((JumpGame.screenWidth - 108) / 2) + 27, ((JumpGame.screenHeight - this.aoyunImage.getHeight()) - 20) - this.a2Image.getHeight(), 0);
            graphics.drawImage(this.a00Image, ((JumpGame.screenWidth - 108) / 2) + 54, ((JumpGame.screenHeight - this.aoyunImage.getHeight()) - 20) - this.a2Image.getHeight(), 0);
            // Blinks the prompt: it shows for two ticks out of every four.
            if (RacingGame.loadProgress % 4 < 2) {
                graphics.setFont(JumpGame.smallFont);
                graphics.setColor(0);
                // Centred on the assumption of six characters, each RacingGame.charWidth wide.
                graphics.drawString("按任意键继续", (JumpGame.screenWidth - (RacingGame.charWidth * 6)) / 2, JumpGame.screenHeight - 34, 0);
            }
        }
    }

    /**
     * Up and down wrap menuIndex over 0 to 4, so down from 4 gives 0 and up from 0 gives 4. OK
     * acts on the row, mostly by writing RacingGame.gameState.
     */
    public final void handleMenuKey(int keyCode) {
        if (keyCode == JumpGame.keyDown || keyCode == JumpGame.keyNum8) {
            this.menuIndex = (byte) (this.menuIndex + 1);
            if (this.menuIndex > 4) {
                this.menuIndex = (byte) 0;
                return;
            }
            return;
        }
        if (keyCode == JumpGame.keyUp || keyCode == JumpGame.keyNum2) {
            this.menuIndex = (byte) (this.menuIndex - 1);
            if (this.menuIndex < 0) {
                this.menuIndex = (byte) 4;
                return;
            }
            return;
        }
        if (keyCode == JumpGame.keyOk || keyCode == JumpGame.keyNum5) {
            if (this.menuIndex == 0) {
                RacingGame.gameState = (byte) 16;
                return;
            }
            if (this.menuIndex == 1) {
                // soundOn is flipped first because resumeStart returns early while it is false and
                // stopStart ignores it. This order lets the same toggle both resume and stop the
                // track.
                SoundManager.soundOn = !SoundManager.soundOn;
                if (SoundManager.soundOn) {
                    RacingGame.soundManager.resumeStart();
                    return;
                } else {
                    RacingGame.soundManager.stopStart();
                    return;
                }
            }
            if (this.menuIndex == 2) {
                RacingGame.gameState = (byte) 31;
                return;
            }
            if (this.menuIndex == 3) {
                RacingGame.gameState = 6;
            } else if (this.menuIndex == 4) {
                RacingGame.running = false;
                Midlet.quit();
            }
        }
    }
}
