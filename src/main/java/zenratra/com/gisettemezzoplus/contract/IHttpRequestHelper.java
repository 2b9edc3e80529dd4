/*
 * Receives a web request's outcome: its key, error flag, exception and page text.
 */
package zenratra.com.gisettemezzoplus.contract;

public interface IHttpRequestHelper {
	void webPageResult(int keyReq, boolean err, Exception ex, String page);
}
