import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Holds one MIDI Player per sound effect or track; each load method replaces its field, and every
 * play or stop method returns quietly while that field is null.
 */
public final class SoundManager {
    /**
     * Static, so the menu toggle in MenuScreen and every play method see one shared switch; most
     * methods skip work while it is false.
     */
    public static boolean soundOn = true;
    private Player startPlayer = null;
    private Player runPlayer = null;
    private Player shootPlayer = null;
    private Player motoPlayer = null;
    private Player winPlayer = null;
    private Player filPlayer = null;
    /** Set while a load retries after the busy error, so that the retry is not retried. */
    private boolean retrying = false;

    SoundManager() {
    }

    public final void startRun() {
        try {
            // A failed or skipped loadRun leaves runPlayer null, so this guard is what keeps a
            // missing sound from throwing.
            if (this.runPlayer == null || !soundOn) {
                return;
            }
            // Player.PREFETCHED is 300, STARTED is 400 and REALIZED is 200; a prefetched player
            // can start at once.
            if (this.runPlayer.getState() == 300) {
                this.runPlayer.start();
            } else if (this.runPlayer.getState() != 200 && this.runPlayer.getState() == 400) {
                this.runPlayer.stop();
                // Rewinding to zero after stop makes a repeated trigger play the clip from its
                // start instead of resuming mid-way.
                this.runPlayer.setMediaTime(0L);
                this.runPlayer.start();
            }
        } catch (MediaException e) {
            System.out.println(new StringBuffer("start Error:").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    public final void loadRun() {
        InputStream inputStream = null;
        try {
            // The leading slash makes the lookup start at the root of the application jar rather
            // than relative to a package.
            inputStream = new Object().getClass().getResourceAsStream("/run.mid");
            this.runPlayer = Manager.createPlayer(inputStream, "audio/midi");
            // realize then prefetch brings the player to state 300 now, so later start calls do
            // not pay the load delay.
            this.runPlayer.realize();
            this.runPlayer.prefetch();
            ((VolumeControl) ((Controllable) this.runPlayer).getControl("VolumeControl")).setLevel(255);
            // A loop count of 1 plays the clip once per start call.
            this.runPlayer.setLoopCount(1);
        } catch (Exception e) {
            System.out.println(new StringBuffer("Open mid Err ").append(e).toString());
            // Only this exact MediaException text triggers a retry, once; any other failure leaves
            // runPlayer as it stood.
            if (e.toString().equals("javax.microedition.media.MediaException: -18") && !this.retrying) {
                SoundManager soundManager = this;
                if (this.runPlayer != null) {
                    // Closing the half-built player releases its audio resources before the
                    // recursive reload builds a new one.
                    soundManager.runPlayer.close();
                    soundManager.runPlayer = null;
                }
                // A failed retry is not retried, so a device that keeps reporting this error
                // leaves the sound unloaded.
                this.retrying = true;
                loadRun();
                this.retrying = false;
            }
        }
    }

    public final void startMoto() {
        try {
            if (this.motoPlayer == null || !soundOn) {
                return;
            }
            // Only a prefetched player is started; a player already playing is left alone, so a
            // loop is not restarted.
            if (this.motoPlayer.getState() == 300) {
                this.motoPlayer.start();
            }
        } catch (MediaException e) {
            System.out.println(new StringBuffer("start Error:").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    public final void stopMoto() {
        try {
            if (this.motoPlayer == null || !soundOn) {
                return;
            }
            // Player.stop keeps the media position, so a later start resumes from the same point.
            this.motoPlayer.stop();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public final void loadMoto() {
        InputStream inputStream = null;
        try {
            inputStream = new Object().getClass().getResourceAsStream("/moto.mid");
            this.motoPlayer = Manager.createPlayer(inputStream, "audio/midi");
            this.motoPlayer.realize();
            this.motoPlayer.prefetch();
            ((VolumeControl) ((Controllable) this.motoPlayer).getControl("VolumeControl")).setLevel(255);
            // -1 loops the track until stop is called.
            this.motoPlayer.setLoopCount(-1);
        } catch (Exception e) {
            System.out.println(new StringBuffer("Open mid Err ").append(e).toString());
            if (e.toString().equals("javax.microedition.media.MediaException: -18") && !this.retrying) {
                SoundManager soundManager = this;
                if (this.motoPlayer != null) {
                    soundManager.motoPlayer.close();
                    soundManager.motoPlayer = null;
                }
                this.retrying = true;
                loadMoto();
                this.retrying = false;
            }
        }
    }

    public final void replayMoto() {
        try {
            if (this.motoPlayer == null || !soundOn) {
                return;
            }
            // Same body as startMoto; both resume the looped track only from the prefetched state.
            if (this.motoPlayer.getState() == 300) {
                this.motoPlayer.start();
            }
        } catch (MediaException e) {
            System.out.println(new StringBuffer("start Error:").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    public final void pauseMoto() {
        try {
            if (this.motoPlayer == null || !soundOn) {
                return;
            }
            this.motoPlayer.stop();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public final void loadSw() {
        InputStream inputStream = null;
        try {
            inputStream = new Object().getClass().getResourceAsStream("/sw.mid");
            // This loads sw.mid into motoPlayer itself, so loadSw and loadMoto replace each other,
            // and the moto start, stop and pause methods then drive whichever was loaded last.
            this.motoPlayer = Manager.createPlayer(inputStream, "audio/midi");
            this.motoPlayer.realize();
            this.motoPlayer.prefetch();
            ((VolumeControl) ((Controllable) this.motoPlayer).getControl("VolumeControl")).setLevel(255);
            this.motoPlayer.setLoopCount(-1);
        } catch (Exception e) {
            System.out.println(new StringBuffer("Open mid Err ").append(e).toString());
            if (e.toString().equals("javax.microedition.media.MediaException: -18") && !this.retrying) {
                SoundManager soundManager = this;
                if (this.motoPlayer != null) {
                    soundManager.motoPlayer.close();
                    soundManager.motoPlayer = null;
                }
                this.retrying = true;
                loadSw();
                this.retrying = false;
            }
        }
    }

    public final void playShoot() {
        try {
            if (this.shootPlayer == null || !soundOn) {
                return;
            }
            // 300 is PREFETCHED; a shot while the clip is still STARTED is dropped rather than
            // restarted.
            if (this.shootPlayer.getState() == 300) {
                this.shootPlayer.start();
            } else if (this.shootPlayer.getState() == 200) {
            } else {
                this.shootPlayer.getState();
            }
        } catch (MediaException e) {
            System.out.println(new StringBuffer("start Error:").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    public final void loadShoot() {
        InputStream inputStream = null;
        try {
            // The test on 2 has no effect; only stage codes 40 to 49 pick sheJian.mid, and every
            // other stage, including 20 to 29, gets shoot.mid. Call this after stageCode is set
            // for the stage.
            if (JumpGame.stageCode / 10 != 2 && JumpGame.stageCode / 10 == 4) {
                inputStream = new Object().getClass().getResourceAsStream("/sheJian.mid");
            } else {
                inputStream = new Object().getClass().getResourceAsStream("/shoot.mid");
            }
            this.shootPlayer = Manager.createPlayer(inputStream, "audio/midi");
            this.shootPlayer.realize();
            this.shootPlayer.prefetch();
            ((VolumeControl) ((Controllable) this.shootPlayer).getControl("VolumeControl")).setLevel(255);
            this.shootPlayer.setLoopCount(1);
        } catch (Exception e) {
            System.out.println(new StringBuffer("Open mid Err ").append(e).toString());
            if (e.toString().equals("javax.microedition.media.MediaException: -18") && !this.retrying) {
                SoundManager soundManager = this;
                if (this.shootPlayer != null) {
                    soundManager.shootPlayer.close();
                    soundManager.shootPlayer = null;
                }
                this.retrying = true;
                loadShoot();
                this.retrying = false;
            }
        }
    }

    public final void loadStart() {
        InputStream inputStream = null;
        try {
            inputStream = new Object().getClass().getResourceAsStream("/start.mid");
            this.startPlayer = Manager.createPlayer(inputStream, "audio/midi");
            // This player is not realized first; prefetch moves it through the realized state
            // itself.
            this.startPlayer.setLoopCount(-1);
            this.startPlayer.prefetch();
            ((VolumeControl) ((Controllable) this.startPlayer).getControl("VolumeControl")).setLevel(30);
            // With sound off the player is still loaded, so resumeStart can play it once the sound
            // is turned back on.
            if (!soundOn) {
                return;
            }
            this.startPlayer.start();
        } catch (Exception e) {
            System.out.println(new StringBuffer("Open mid Err ").append(e).toString());
            if (e.toString().equals("javax.microedition.media.MediaException: -18") && !this.retrying) {
                SoundManager soundManager = this;
                if (this.startPlayer != null) {
                    soundManager.startPlayer.close();
                    soundManager.startPlayer = null;
                }
                this.retrying = true;
                loadStart();
                this.retrying = false;
            }
        }
    }

    public final void stopStart() {
        try {
            // Unlike the other stop methods this ignores soundOn, so turning sound off from the
            // menu can still stop the track.
            if (this.startPlayer == null) {
                return;
            }
            this.startPlayer.stop();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public final void resumeStart() {
        try {
            if (this.startPlayer == null || !soundOn) {
                return;
            }
            // After stop the player falls back to 300, which is why this start can resume it.
            if (this.startPlayer.getState() == 300) {
                this.startPlayer.start();
            }
        } catch (MediaException e) {
            System.out.println(new StringBuffer("start Error:").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    public final void loadWin() {
        InputStream inputStream = null;
        try {
            inputStream = new Object().getClass().getResourceAsStream("/win.mid");
            this.winPlayer = Manager.createPlayer(inputStream, "audio/midi");
            this.winPlayer.realize();
            this.winPlayer.prefetch();
            ((VolumeControl) ((Controllable) this.winPlayer).getControl("VolumeControl")).setLevel(255);
            this.winPlayer.setLoopCount(-1);
        } catch (Exception e) {
            System.out.println(new StringBuffer("Open mid Err ").append(e).toString());
            if (e.toString().equals("javax.microedition.media.MediaException: -18") && !this.retrying) {
                SoundManager soundManager = this;
                if (this.winPlayer != null) {
                    soundManager.winPlayer.close();
                    soundManager.winPlayer = null;
                }
                this.retrying = true;
                loadWin();
                this.retrying = false;
            }
        }
    }

    public final void startWin() {
        try {
            if (this.winPlayer == null || !soundOn) {
                return;
            }
            if (this.winPlayer.getState() == 300) {
                this.winPlayer.start();
            }
        } catch (MediaException e) {
            System.out.println(new StringBuffer("start Error:").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    public final void stopWin() {
        try {
            // While soundOn is false this returns without stopping, so a track already playing
            // keeps going.
            if (this.winPlayer == null || !soundOn) {
                return;
            }
            this.winPlayer.stop();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public final void loadFil() {
        InputStream inputStream = null;
        try {
            inputStream = new Object().getClass().getResourceAsStream("/fil.mid");
            this.filPlayer = Manager.createPlayer(inputStream, "audio/midi");
            this.filPlayer.realize();
            this.filPlayer.prefetch();
            ((VolumeControl) ((Controllable) this.filPlayer).getControl("VolumeControl")).setLevel(255);
            this.filPlayer.setLoopCount(-1);
        } catch (Exception e) {
            System.out.println(new StringBuffer("Open mid Err ").append(e).toString());
            if (e.toString().equals("javax.microedition.media.MediaException: -18") && !this.retrying) {
                SoundManager soundManager = this;
                if (this.filPlayer != null) {
                    soundManager.filPlayer.close();
                    soundManager.filPlayer = null;
                }
                this.retrying = true;
                loadFil();
                this.retrying = false;
            }
        }
    }

    public final void startFil() {
        try {
            if (this.filPlayer == null || !soundOn) {
                return;
            }
            if (this.filPlayer.getState() == 300) {
                this.filPlayer.start();
            }
        } catch (MediaException e) {
            System.out.println(new StringBuffer("start Error:").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    public final void stopFil() {
        try {
            if (this.filPlayer == null || !soundOn) {
                return;
            }
            this.filPlayer.stop();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing frees each native player; nulling the fields makes every later play or stop call a
     * no-op until its load method runs again.
     */
    public final void releaseAll() {
        if (this.startPlayer != null) {
            this.startPlayer.close();
            this.startPlayer = null;
        }
        if (this.runPlayer != null) {
            this.runPlayer.close();
            this.runPlayer = null;
        }
        if (this.shootPlayer != null) {
            this.shootPlayer.close();
            this.shootPlayer = null;
        }
        if (this.motoPlayer != null) {
            this.motoPlayer.close();
            this.motoPlayer = null;
        }
        if (this.winPlayer != null) {
            this.winPlayer.close();
            this.winPlayer = null;
        }
        if (this.filPlayer != null) {
            this.filPlayer.close();
            this.filPlayer = null;
        }
    }
}
