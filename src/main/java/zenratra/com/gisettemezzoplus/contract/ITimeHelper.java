/*
 * Callback invoked on each timer interval, identified by the timer's key.
 */
package zenratra.com.gisettemezzoplus.contract;

public interface ITimeHelper {
	void onInterval(int key);
}
