/*
 * Drives the shared player that the started game built, checking through its playing field that
 * volume 0 stops a track and volume 100 resumes it, even after release, while stop forgets the
 * track so nothing resumes.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MusicPlayerTest {

    static MusicPlayer player;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        player = GameCanvas.musicPlayer;
    }

    @Test
    public void volumeZeroStopsAndKeepsTheTrackForLater() {
        player.play("/xiaoguai.mid", -1);
        assertEquals(1, player.playing);
        // Volume 0 stops the track but remembers it for later.
        player.setVolume(0);
        assertEquals(0, player.playing);
        player.setVolume(100);
        assertEquals(1, player.playing);
        player.stop();
    }

    @Test
    public void releasedTrackRestartsWhenTheVolumeComesBack() {
        player.play("/xiaoguai.mid", -1);
        // After release, volume 100 still restarts the remembered track.
        player.release();
        player.setVolume(0);
        player.setVolume(100);
        assertEquals(1, player.playing);
        player.stop();
    }

    @Test
    public void stopForgetsTheTrack() {
        player.play("/xiaoguai.mid", -1);
        player.setVolume(0);
        player.stop();
        player.setVolume(100);
        assertEquals(0, player.playing);
    }
}
