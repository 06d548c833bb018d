package cyritro.com.learnMusicInstrument;

public final class InstrumentFieldHolder
{
    /**
     * The private constructor prevents instances from being created outside this class.
     */
    private InstrumentFieldHolder()
    {}
}
