package zenratra.com.gisettemezzoplus.util;

import android.os.Handler;
import android.os.Looper;

import zenratra.com.gisettemezzoplus.contract.ITimeHelper;

/**
 * Chiama onInterval(key) sul thread principale ogni ms millisecondi, finche non viene fermato.
 */
public class TimerHelper {
	private final Handler handler=new Handler(Looper.getMainLooper());
	private final Runnable tick;
	private final int ms;

	public TimerHelper(final ITimeHelper listener,final int key,int ms)
	{
		this.ms=ms;
		tick=new Runnable() {
			@Override
			public void run() {
				handler.postDelayed(this,TimerHelper.this.ms);//prima del listener, che puo fermarlo
				listener.onInterval(key);
			}
		};
	}
	public void start()
	{
		handler.removeCallbacks(tick);
		handler.postDelayed(tick,ms);
	}
	public void cancel()
	{
		handler.removeCallbacks(tick);
	}
}
