// A plain stand-in for the ad service (GetADV.asp), which is outside the project and cannot be
// reached from here. It is not the real service: it answers every GetADV.asp request with the one
// text it was given and prints the id it received. Main reaches it through the JVM's proxy
// settings (http.proxyHost=127.0.0.1, http.proxyPort=PORT).
// Run: java stubs/AdServer.java PORT "ad text"

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AdServer {
	public static void main(String[] args) throws Exception
	{
		int port=Integer.parseInt(args[0]);
		byte[] adv=args[1].getBytes(StandardCharsets.UTF_8);
		HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1",port),0);
		server.createContext("/GetADV.asp",scambio->{
			String query=scambio.getRequestURI().getRawQuery();
			String id="";
			for(String p : (query==null ? "" : query).split("&"))
			{
				if(p.startsWith("id="))
				{
					id=p.substring(3);
				}
			}
			System.out.println("id="+id);
			scambio.sendResponseHeaders(200,adv.length);
			try(OutputStream out=scambio.getResponseBody())
			{
				out.write(adv);
			}
		});
		server.start();
		System.out.println("AdServer listening on 127.0.0.1:"+port);
	}
}
