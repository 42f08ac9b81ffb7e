package sound

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

/**
 * One short sound (the shutter, the countdown) loaded from res/raw into its own SoundPool. A play
 * asked for before loading ends sets [playPending], and the sound plays once it has loaded.
 */
class SoundHolder(context: Context, resId: Int) {
    val soundPool: SoundPool = SoundPool.Builder()
        .setMaxStreams(1)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()
    @Volatile var loaded = false
    @Volatile var playPending = false
    val soundId: Int

    init {
        soundPool.setOnLoadCompleteListener { pool, id, status ->
            if (id == soundId && status == 0) {
                loaded = true
                if (playPending) {
                    playPending = false
                    pool.play(id, 1f, 1f, 1, 0, 1f)
                }
            }
        }
        soundId = soundPool.load(context, resId, 1)
    }
}
