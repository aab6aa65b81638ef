/*
 * Wraps one MIDI Player behind a lazily created singleton. play stops any current player,
 * remembers the path and loop count, and starts a new player only when the shared static volume is
 * above zero. setVolume changes the live VolumeControl, restarts the remembered track when leaving
 * mute, and on 0 stops playback but keeps the path so a later nonzero volume can resume it. Media
 * and I/O errors while starting are ignored, leaving no sound.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

    /**
     * Set to 1 by play even when volume is 0 and nothing starts; stop sets it back to 0.
     */
    public int playing;

    private static MusicPlayer instance;

    private Thread thread;

    private Player player;

    private VolumeControl volumeControl;

    public static int volume;

    private String resourcePath;

    private int loopCount;

    private MusicPlayer() {
        this.playing = 0;
        // The constructor runs once through getInstance, so the shared volume starts at 100.
        MusicPlayer.volume = 100;
    }

    public static MusicPlayer getInstance() {
        if (MusicPlayer.instance == null) {
            MusicPlayer.instance = new MusicPlayer();
        }
        return MusicPlayer.instance;
    }

    public final void setVolume(final int volume) {
        if (volume != 0) {
            final boolean wasMuted = MusicPlayer.volume == 0;
            MusicPlayer.volume = volume;
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(volume);
            } else if (wasMuted && this.resourcePath != null) {
                this.play(this.resourcePath, this.loopCount);
            }
        } else {
            // stop clears resourcePath, so it is saved here and put back afterwards.
            final String resourcePath = this.resourcePath;
            MusicPlayer.volume = 0;
            this.stop();
            this.resourcePath = resourcePath;
        }
    }

    public final void play(final String resourcePath, final int loopCount) {
        this.playing = 1;
        if (this.player != null) {
            this.stop();
        }
        this.resourcePath = resourcePath;
        this.loopCount = loopCount;
        if (MusicPlayer.volume > 0) {
            try {
                this.player = Manager.createPlayer(this.getClass().getResourceAsStream(this.resourcePath), "audio/midi");
                // The player is stepped through realize and prefetch before its control is read
                // and start is called.
                if (this.player.getState() == Player.UNREALIZED) {
                    this.player.realize();
                }
                if (this.player.getState() == Player.REALIZED) {
                    this.player.prefetch();
                }
                this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
                this.volumeControl.setLevel(MusicPlayer.volume);
                // Under MMAPI a loop count of -1 repeats indefinitely.
                this.player.setLoopCount(this.loopCount);
                this.player.start();
            } catch (MediaException ex) {
            } catch (IOException ex2) {
            }
            this.thread = null;
        }
    }

    /**
     * Stops, deallocates and closes the player, ignoring any exception, and forgets the path so
     * setVolume cannot resume it.
     */
    public final void stop() {
        this.playing = 0;
        try {
            if (this.player != null) {
                if (this.player.getState() == Player.STARTED) {
                    this.player.stop();
                }
                if (this.player.getState() == Player.PREFETCHED) {
                    this.player.deallocate();
                }
                this.player.close();
                this.player = null;
                this.volumeControl = null;
            }
        } catch (Exception ex) {
        }
        this.resourcePath = null;
    }

    /**
     * Unlike stop, this keeps resourcePath and the playing flag.
     */
    public final void release() {
        try {
            if (this.player != null) {
                if (this.player.getState() == Player.STARTED) {
                    this.player.stop();
                }
                this.player.deallocate();
                this.player.close();
                this.player = null;
                this.volumeControl = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
