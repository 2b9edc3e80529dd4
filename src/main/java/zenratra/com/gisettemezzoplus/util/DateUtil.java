package zenratra.com.gisettemezzoplus.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/**
	 * La data di oggi come numero yyyyMMdd.
	 */
	public int GetDateISO()
	{
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
	}
}
