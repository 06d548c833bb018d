/*
 * Fits the PlayerManager base to this app: one shared instance, sounds read by reflection from
 * InstrumentFieldHolder's public fields, always enabled, no resource check.
 */
package cyritro.com.learnMusicInstrument.settings;

import android.content.Context;

import cyritro.com.learnMusicInstrument.InstrumentFieldHolder;
import sound.PlayerManager;

import java.lang.reflect.Field;

public class ReflectiveFieldProvider extends PlayerManager {
	protected static ReflectiveFieldProvider instance;

	/**
	 * Only the context from the first call is kept; later arguments are ignored, and there is no
	 * locking.
	 */
	public static ReflectiveFieldProvider getInstance(Context appContext) {		
		if (instance == null) {
			instance = new ReflectiveFieldProvider(appContext);
		}
		return instance;
	}

	protected ReflectiveFieldProvider(Context appContext) {
		super(appContext);
	}

	@Override
	public Field[] getSoundFields() {
		// getFields returns public fields only, in no set order.
		return InstrumentFieldHolder.class.getFields();
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public boolean shouldCheckResources() {
		return false;
	};


}
