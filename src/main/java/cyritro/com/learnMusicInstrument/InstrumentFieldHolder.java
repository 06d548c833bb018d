/*
 * Re-exposes six raw sound resource IDs as constants, and the private constructor keeps the holder
 * from being instantiated.
 */
package cyritro.com.learnMusicInstrument;

public final class InstrumentFieldHolder
{
    public static final int sound_piano_01 = R.raw.sound_piano_01;
    public static final int sound_guitar_01 = R.raw.sound_guitar_01;
    public static final int sound_violin_01 = R.raw.sound_violin_01;
    public static final int sound_drum_01 = R.raw.sound_drum_01;
    public static final int sound_trumpet_01 = R.raw.sound_trumpet_01;
    public static final int sound_flute_01 = R.raw.sound_flute_01;

    private InstrumentFieldHolder()
    {}
}
