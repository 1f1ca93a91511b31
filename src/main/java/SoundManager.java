/*
 * Holds one MMAPI Player per MIDI track and plays each on request, gated by the static soundOn
 * flag that MenuScreen toggles. Each load method reads a .mid file from the JAR root, creates the
 * player, prefetches it and sets its volume and loop count. Each start method plays only from
 * PREFETCHED, so a track's load must run before its start does anything. A load failing with the
 * MediaException -18 text is retried once, guarded by the shared retrying flag. releaseAll closes
 * every player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {
    /**
     * Shared with MenuScreen. Every start method returns early while it is false, and so does
     * every stop method except stopStart.
     */
    public static boolean soundOn = true;
    /**
     * Background track that loadStart loops and starts at volume level 30.
     */
    private Player startPlayer = null;
    private Player runPlayer = null;
    private Player shootPlayer = null;
    /**
     * Filled by either loadMoto or loadSw; whichever runs later takes the slot.
     */
    private Player motoPlayer = null;
    private Player winPlayer = null;
    private Player filPlayer = null;
    /** Set while a load retries after the busy error, so that the retry is not retried. */
    private boolean retrying = false;

    SoundManager() {
    }

    /**
     * From PREFETCHED the clip starts. In any state other than PREFETCHED or STARTED the call does
     * nothing.
     */
    public final void startRun() {
        try {
            if (this.runPlayer == null || !soundOn) {
                return;
            }
            // A prefetched player can start at once.
            if (this.runPlayer.getState() == Player.PREFETCHED) {
                this.runPlayer.start();
            } else if (this.runPlayer.getState() != Player.REALIZED && this.runPlayer.getState() == Player.STARTED) {
                this.runPlayer.stop();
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
            // The path is absolute from the JAR root. A missing file gives a null stream, and
            // createPlayer then throws into the catch below.
            inputStream = new Object().getClass().getResourceAsStream("/run.mid");
            this.runPlayer = Manager.createPlayer(inputStream, "audio/midi");
            // realize then prefetch brings the player to PREFETCHED now, so later start calls do
            // not pay the load delay.
            this.runPlayer.realize();
            this.runPlayer.prefetch();
            ((VolumeControl) this.runPlayer.getControl("VolumeControl")).setLevel(255);
            // A loop count of 1 plays the clip once per start.
            this.runPlayer.setLoopCount(1);
        } catch (Exception e) {
            System.out.println(new StringBuffer("Open mid Err ").append(e).toString());
            // Only this exact MediaException text triggers a retry, once; any other failure leaves
            // runPlayer as it stood.
            if (e.toString().equals("javax.microedition.media.MediaException: -18") && !this.retrying) {
                if (this.runPlayer != null) {
                    this.runPlayer.close();
                    this.runPlayer = null;
                }
                // A failed retry is not retried, so a device that keeps reporting this error
                // leaves the sound unloaded.
                this.retrying = true;
                loadRun();
                this.retrying = false;
            }
        }
    }

    /**
     * Starts only from PREFETCHED, so a call while the track is playing is ignored.
     */
    public final void startMoto() {
        try {
            if (this.motoPlayer == null || !soundOn) {
                return;
            }
            if (this.motoPlayer.getState() == Player.PREFETCHED) {
                this.motoPlayer.start();
            }
        } catch (MediaException e) {
            System.out.println(new StringBuffer("start Error:").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    /**
     * Stopping returns the player to PREFETCHED, so startMoto can resume it later. The call does
     * nothing while soundOn is false.
     */
    public final void stopMoto() {
        try {
            if (this.motoPlayer == null || !soundOn) {
                return;
            }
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
            ((VolumeControl) this.motoPlayer.getControl("VolumeControl")).setLevel(255);
            // A loop count of -1 repeats the track until it is stopped.
            this.motoPlayer.setLoopCount(-1);
        } catch (Exception e) {
            System.out.println(new StringBuffer("Open mid Err ").append(e).toString());
            if (e.toString().equals("javax.microedition.media.MediaException: -18") && !this.retrying) {
                if (this.motoPlayer != null) {
                    this.motoPlayer.close();
                    this.motoPlayer = null;
                }
                // retrying is cleared once the nested call returns, so a later, separate load can
                // retry again.
                this.retrying = true;
                loadMoto();
                this.retrying = false;
            }
        }
    }

    /**
     * Same checks and effect as startMoto.
     */
    public final void replayMoto() {
        try {
            if (this.motoPlayer == null || !soundOn) {
                return;
            }
            if (this.motoPlayer.getState() == Player.PREFETCHED) {
                this.motoPlayer.start();
            }
        } catch (MediaException e) {
            System.out.println(new StringBuffer("start Error:").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    /**
     * Same checks and effect as stopMoto.
     */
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

    /**
     * Loads sw.mid into motoPlayer, replacing whatever loadMoto put there, so startMoto and
     * stopMoto then drive this track.
     */
    public final void loadSw() {
        InputStream inputStream = null;
        try {
            inputStream = new Object().getClass().getResourceAsStream("/sw.mid");
            this.motoPlayer = Manager.createPlayer(inputStream, "audio/midi");
            this.motoPlayer.realize();
            this.motoPlayer.prefetch();
            ((VolumeControl) this.motoPlayer.getControl("VolumeControl")).setLevel(255);
            this.motoPlayer.setLoopCount(-1);
        } catch (Exception e) {
            System.out.println(new StringBuffer("Open mid Err ").append(e).toString());
            if (e.toString().equals("javax.microedition.media.MediaException: -18") && !this.retrying) {
                if (this.motoPlayer != null) {
                    this.motoPlayer.close();
                    this.motoPlayer = null;
                }
                this.retrying = true;
                loadSw();
                this.retrying = false;
            }
        }
    }

    /**
     * Needs loadShoot first. When a one-shot clip ends, the player returns to PREFETCHED, so the
     * next shot plays; from REALIZED nothing starts.
     */
    public final void playShoot() {
        try {
            if (this.shootPlayer == null || !soundOn) {
                return;
            }
            // A shot while the clip is still STARTED is dropped rather than
            // restarted.
            if (this.shootPlayer.getState() == Player.PREFETCHED) {
                this.shootPlayer.start();
            } else if (this.shootPlayer.getState() == Player.REALIZED) {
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
            // Picks sheJian.mid only when stageCode / 10 is 4, as with code 41. Every other code,
            // including the 11 that MenuScreen sets, loads shoot.mid, so call this after stageCode
            // is set.
            if (JumpGame.stageCode / 10 != 2 && JumpGame.stageCode / 10 == 4) {
                inputStream = new Object().getClass().getResourceAsStream("/sheJian.mid");
            } else {
                inputStream = new Object().getClass().getResourceAsStream("/shoot.mid");
            }
            this.shootPlayer = Manager.createPlayer(inputStream, "audio/midi");
            this.shootPlayer.realize();
            this.shootPlayer.prefetch();
            ((VolumeControl) this.shootPlayer.getControl("VolumeControl")).setLevel(255);
            this.shootPlayer.setLoopCount(1);
        } catch (Exception e) {
            System.out.println(new StringBuffer("Open mid Err ").append(e).toString());
            if (e.toString().equals("javax.microedition.media.MediaException: -18") && !this.retrying) {
                if (this.shootPlayer != null) {
                    this.shootPlayer.close();
                    this.shootPlayer = null;
                }
                this.retrying = true;
                loadShoot();
                this.retrying = false;
            }
        }
    }

    /**
     * There is no explicit realize here because prefetch realizes the player itself. The loop
     * count is set first so the track loops from its first start.
     */
    public final void loadStart() {
        InputStream inputStream = null;
        try {
            inputStream = new Object().getClass().getResourceAsStream("/start.mid");
            this.startPlayer = Manager.createPlayer(inputStream, "audio/midi");
            this.startPlayer.setLoopCount(-1);
            this.startPlayer.prefetch();
            ((VolumeControl) this.startPlayer.getControl("VolumeControl")).setLevel(30);
            // When sound is off, the player is left prefetched but idle, so resumeStart can start
            // it later.
            if (!soundOn) {
                return;
            }
            this.startPlayer.start();
        } catch (Exception e) {
            System.out.println(new StringBuffer("Open mid Err ").append(e).toString());
            if (e.toString().equals("javax.microedition.media.MediaException: -18") && !this.retrying) {
                if (this.startPlayer != null) {
                    this.startPlayer.close();
                    this.startPlayer = null;
                }
                this.retrying = true;
                loadStart();
                this.retrying = false;
            }
        }
    }

    /**
     * Does not check soundOn, so MenuScreen can stop the track right after switching sound off.
     */
    public final void stopStart() {
        try {
            if (this.startPlayer == null) {
                return;
            }
            this.startPlayer.stop();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless loadStart produced a player and sound is on.
     */
    public final void resumeStart() {
        try {
            if (this.startPlayer == null || !soundOn) {
                return;
            }
            // After stop the player falls back to PREFETCHED, which is why this start can resume it.
            if (this.startPlayer.getState() == Player.PREFETCHED) {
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
            ((VolumeControl) this.winPlayer.getControl("VolumeControl")).setLevel(255);
            // Looped like the moto track, so stopWin is what ends it.
            this.winPlayer.setLoopCount(-1);
        } catch (Exception e) {
            System.out.println(new StringBuffer("Open mid Err ").append(e).toString());
            if (e.toString().equals("javax.microedition.media.MediaException: -18") && !this.retrying) {
                if (this.winPlayer != null) {
                    this.winPlayer.close();
                    this.winPlayer = null;
                }
                this.retrying = true;
                loadWin();
                this.retrying = false;
            }
        }
    }

    /**
     * Starts only from PREFETCHED, so a repeat call while the track is playing leaves it running.
     */
    public final void startWin() {
        try {
            if (this.winPlayer == null || !soundOn) {
                return;
            }
            if (this.winPlayer.getState() == Player.PREFETCHED) {
                this.winPlayer.start();
            }
        } catch (MediaException e) {
            System.out.println(new StringBuffer("start Error:").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns without stopping while soundOn is false.
     */
    public final void stopWin() {
        try {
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
            ((VolumeControl) this.filPlayer.getControl("VolumeControl")).setLevel(255);
            this.filPlayer.setLoopCount(-1);
        } catch (Exception e) {
            System.out.println(new StringBuffer("Open mid Err ").append(e).toString());
            if (e.toString().equals("javax.microedition.media.MediaException: -18") && !this.retrying) {
                if (this.filPlayer != null) {
                    this.filPlayer.close();
                    this.filPlayer = null;
                }
                this.retrying = true;
                loadFil();
                this.retrying = false;
            }
        }
    }

    /**
     * Starts only from PREFETCHED, so calling again during playback changes nothing.
     */
    public final void startFil() {
        try {
            if (this.filPlayer == null || !soundOn) {
                return;
            }
            if (this.filPlayer.getState() == Player.PREFETCHED) {
                this.filPlayer.start();
            }
        } catch (MediaException e) {
            System.out.println(new StringBuffer("start Error:").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    /**
     * Stops only while sound is on; a stopped player sits in PREFETCHED again for the next
     * startFil.
     */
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
     * Closes and nulls each player that exists. Afterwards every start and stop returns at its
     * null check until the matching load runs again.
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
