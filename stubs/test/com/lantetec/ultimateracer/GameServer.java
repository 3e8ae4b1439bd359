package com.lantetec.ultimateracer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's online server (not here), on loopback: queues searching players, pairs
 * the first two in the queue, and swaps the scores of a pair. Run with the port as argument.
 */
public class GameServer implements HttpHandler
{
	final Set<String> mQueue=new LinkedHashSet<String>();
	final Map<String, String> mPlayers=new HashMap<String, String>();
	final Map<String, String> mOpponents=new HashMap<String, String>();
	final Map<String, String> mScores=new HashMap<String, String>();
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new GameServer());
		server.start();
		return server;
	}
	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
		System.out.println("Game server on port "+args[0]);
	}
	public synchronized void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> query=new HashMap<String, String>();
		String raw=exchange.getRequestURI().getRawQuery();
		for (String pair : (raw==null ? "" : raw).split("&"))
		{
			int eq=pair.indexOf('=');
			if (eq>0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq+1), "UTF-8"));
		}
		String id=query.get("id");
		String path=exchange.getRequestURI().getPath();
		String answer="";
		int status=HttpURLConnection.HTTP_OK;
		if (id==null)
		{
			status=HttpURLConnection.HTTP_BAD_REQUEST;
		}
		else if (path.equals("/search"))
		{
			mOpponents.remove(mOpponents.remove(id));
			mScores.remove(id);
			mPlayers.put(id, query.get("nick")+"\t"+query.get("country")+"\t"+query.get("medals")
				+"\t"+query.get("car")+"\t"+query.get("level"));
			mQueue.add(id);
			if (mQueue.size()>=2)
			{
				String[] pair=mQueue.toArray(new String[0]);
				mQueue.remove(pair[0]);
				mQueue.remove(pair[1]);
				mOpponents.put(pair[0], pair[1]);
				mOpponents.put(pair[1], pair[0]);
			}
		}
		else if (path.equals("/opponent"))
		{
			String opponent=mOpponents.get(id);
			if (opponent!=null) answer=mPlayers.get(opponent);
		}
		else if (path.equals("/score"))
		{
			mScores.put(id, query.get("score"));
			String opponent=mOpponents.get(id);
			if (opponent!=null&&mScores.containsKey(opponent)) answer=mScores.get(opponent);
		}
		else
		{
			status=404;
		}
		byte[] body=answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, body.length==0 ? -1 : body.length);
		OutputStream out=exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
