package zenratra.com.gisettemezzoplus.util;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zenratra.com.gisettemezzoplus.contract.IHttpRequestHelper;

/**
 * GET di un URL fuori dal thread principale; la pagina, o l'errore, torna sul thread principale
 * con webPageResult(key, err, ex, page).
 */
public class HttpRequestHelper extends AsyncTask<String,Void,String> {
	private final IHttpRequestHelper listener;
	private final int key;
	private Exception ex=null;

	public HttpRequestHelper(IHttpRequestHelper listener,int key)
	{
		this.listener=listener;
		this.key=key;
	}
	@Override
	protected String doInBackground(String... url) {
		try
		{
			HttpURLConnection conn=(HttpURLConnection)new URL(url[0]).openConnection();
			try(InputStream in=conn.getInputStream())
			{
				return FileHelper.leggiBody(in);
			}
			finally
			{
				conn.disconnect();
			}
		}
		catch(Exception e)
		{
			ex=e;
			return null;
		}
	}
	@Override
	protected void onPostExecute(String page) {
		listener.webPageResult(key,ex!=null,ex,page);
	}
}
