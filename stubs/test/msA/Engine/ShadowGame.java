package msA.Engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine (its ten native libraries are not here): a Robolectric shadow of
 * msA.Engine.game that keeps the engine's int, float and string slots and records the calls it
 * gets, so the Java side runs as it does against the engine.
 */
@Implements(game.class)
public class ShadowGame
{
	public static final Map<Integer, Integer> sInts=new ConcurrentHashMap<Integer, Integer>();
	public static final Map<Integer, Float> sFloats=new ConcurrentHashMap<Integer, Float>();
	public static final Map<Integer, String> sStrings=new ConcurrentHashMap<Integer, String>();
	public static final List<String> sCalls=Collections.synchronizedList(new ArrayList<String>());
	public static byte[] sPlateTexture;
	public static void reset()
	{
		sInts.clear();
		sFloats.clear();
		sStrings.clear();
		sCalls.clear();
		sPlateTexture=null;
	}
	public static int count(String call)
	{
		return Collections.frequency(sCalls, call);
	}
	@Implementation
	protected static void createApp(String appName)
	{
		sCalls.add("createApp "+appName);
	}
	@Implementation
	protected static void init(int width, int height, float density)
	{
		sCalls.add("init "+width+"x"+height+" "+density);
	}
	@Implementation
	protected static void updateInputManager(int action, int pointerId, float x, float y)
	{
		sCalls.add("input "+action+" "+pointerId+" "+x+" "+y);
	}
	@Implementation
	protected static void pauseEngine()
	{
		sCalls.add("pauseEngine");
	}
	@Implementation
	protected static void resumeEngine()
	{
		sCalls.add("resumeEngine");
	}
	@Implementation
	protected static void step()
	{
		sCalls.add("step");
	}
	@Implementation
	protected static void surfaceCreated()
	{
		sCalls.add("surfaceCreated");
	}
	@Implementation
	protected static void backPressed()
	{
		sCalls.add("backPressed");
	}
	@Implementation
	protected static void sendStringData(int type, String data)
	{
		sStrings.put(type, data);
	}
	@Implementation
	protected static void sendFloatData(int type, float data)
	{
		sFloats.put(type, data);
	}
	@Implementation
	protected static void sendIntData(int type, int data)
	{
		sInts.put(type, data);
	}
	@Implementation
	protected static String getStringData(int type)
	{
		return sStrings.getOrDefault(type, "");
	}
	@Implementation
	protected static float getFloatData(int type)
	{
		return sFloats.getOrDefault(type, 0.0f);
	}
	@Implementation
	protected static int getIntData(int type)
	{
		return sInts.getOrDefault(type, 0);
	}
	@Implementation
	protected static void sendPlateTexture(String name, byte[] data, int length)
	{
		sCalls.add("plate "+name);
		sPlateTexture=java.util.Arrays.copyOf(data, length);
	}
}
