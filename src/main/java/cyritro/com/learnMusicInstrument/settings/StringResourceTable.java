/*
 * Gives the CommonUtils base a fixed label and a fixed array of encoded lines.
 */
package cyritro.com.learnMusicInstrument.settings;

import sound.CommonUtils;

public class StringResourceTable extends CommonUtils {
	@Override
	public String getLabel() {
		return ";2Ft.<U-9!b<GRbY";
	}

	/**
	 * Each entry ends in a newline; getLabels hands out this array itself, not a copy, so a write
	 * by any caller is seen by all later callers.
	 */
	protected static final String[] encodedStrings = {
		"dnsPNmdWFGN7RglNLzkLfAsxRGx9BGh/YCNzBBMzA3MLPWd+FkpyYiNtAhMPA2AWGVlQHB4JeQpz\n",
		"Ej82SmICW1x6YUNOUVZODRUhQkctBBx+G31dRBgEIhUFA2MAORhyJHxWbRBGdws7U3oyOWRpFENY\n",
		"djJ9MjgVAksVMll7DEx1chJRDz8lfEosHmV2Jh5UUi95Lho0bnl+M3tdYX8SQixFPgo7akM/AElF\n",
		"BhhxZQtmcSIyc0MFAE0IMWhpUydmNRozb0o/IW13IBtwVyAXEhwwSHgcEnl9ZGx3ECEEaBtNSX1p\n",
		"Eh9+Y0ZtCldZEAUnYlcXGUkOFxxuWwdvN2QHTwQMI0RdLx0IZhZ7FCYPSGNzAkR1JFRMclETNzMw\n",
		"dAYTHnl4ZktxERILKX0hVxlpAlpZFGILbjoXK2QPc2YJIlsMDWdvbRRtMGQ1cn5+NhwJbWxsbQhM\n",
		"fjUJTQcSIEdPJmZbQjVfE3ksT3s/W2ZMbXtKbQteImIvDEErJ3dkZ15eGRV1AxMzenA=\n",
		 };

	@Override
	public String[] getLabels() {
		return encodedStrings;
	}
}
