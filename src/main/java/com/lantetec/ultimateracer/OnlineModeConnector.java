package com.lantetec.ultimateracer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import msA.Engine.game;

/**
 * Talks to the game server for an online race: joins the search queue, asks for the paired
 * opponent and swaps race scores. The flags are read by the renderer on the GL thread while the
 * checks run on timer threads, so each found value is written before its flag.
 */
public class OnlineModeConnector
{
	public String mServerAddress;
	public volatile boolean mServerConnectionFailed=false;
	public volatile boolean mOponentFound=false;
	public volatile boolean mScoreTaken=false;
	public String mOponentNick;
	public String mOponentCountry;
	public int mOponentMedals;
	public int mOponentCarIndex;
	public int mOponentCarLevel;
	public int mOponentScore;
	public void init()
	{
		mServerConnectionFailed=false;
		mOponentFound=false;
		mScoreTaken=false;
	}
	public void connect()
	{
		// Every value goes through encode, so a nick or country with spaces, '&' or '=' cannot
		// break the query.
		request("search?id="+encode(game.getStringData(1))+"&nick="+encode(game.getStringData(7))
			+"&country="+encode(game.getStringData(2))+"&medals="+game.getIntData(16)
			+"&car="+game.getIntData(17)+"&level="+game.getIntData(18));
	}
	public void checkOponent()
	{
		String answer=request("opponent?id="+encode(game.getStringData(1)));
		// Null means either a failed request (mServerConnectionFailed is set) or an empty answer,
		// meaning no opponent is paired yet; both leave mOponentFound false, so the caller can ask
		// again.
		if (answer!=null)
		{
			// The answer must hold at least five tab-separated fields, with the last three
			// numeric; anything else throws here instead of setting a flag.
			String[] fields=answer.split("\t");
			mOponentNick=fields[0];
			mOponentCountry=fields[1];
			mOponentMedals=Integer.parseInt(fields[2]);
			mOponentCarIndex=Integer.parseInt(fields[3]);
			mOponentCarLevel=Integer.parseInt(fields[4]);
			// Written after all the opponent fields, so a thread that reads the volatile flag as
			// true also sees them.
			mOponentFound=true;
		}
	}
	public void checkOponentScore(int score)
	{
		String answer=request("score?id="+encode(game.getStringData(1))+"&score="+score);
		// An empty answer means the opponent has not sent a score yet; the own score is sent again
		// on each check.
		if (answer!=null)
		{
			mOponentScore=Integer.parseInt(answer);
			// Set after mOponentScore so a reader that sees the flag also sees the score.
			mScoreTaken=true;
		}
	}
	static String encode(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (IOException e)
		{
			// UTF-8 is always supported, so this only turns the checked exception into an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Sends one GET and returns the answer's line (null when it is empty), or null after setting
	 * mServerConnectionFailed when the server cannot be reached or does not answer 200.
	 */
	String request(String query)
	{
		try
		{
			HttpURLConnection connection=(HttpURLConnection)new URL(mServerAddress+query).openConnection();
			try
			{
				// Any status other than 200 counts as a failure, such as 400 for a missing id or
				// 404 for an unknown path.
				if (connection.getResponseCode()!=HttpURLConnection.HTTP_OK)
				{
					mServerConnectionFailed=true;
					return null;
				}
				return new BufferedReader(new InputStreamReader(connection.getInputStream(),
					"UTF-8")).readLine();
			}
			finally
			{
				// Each request uses its own connection, which is released here whether or not the
				// body was read.
				connection.disconnect();
			}
		}
		catch (IOException e)
		{
			mServerConnectionFailed=true;
			return null;
		}
	}
}
