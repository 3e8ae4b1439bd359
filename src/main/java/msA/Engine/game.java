/*
 * Declares static native entry points into a stack of shared native libraries, and loads those
 * libraries when the class is first initialized. Java callers pass lifecycle events (create, init,
 * load, pause, resume, step, exit), touch input and values keyed by an integer type across the
 * boundary, and read values back by the same kind of key. Loading must succeed before any native
 * method can be bound and called.
 */
package msA.Engine;

public class game {
  public static native void createApp(String appName);

  public static native void setAppName(String baseName);

  public static native void init(int width, int height, float density);

  public static native void updateInputManager(int action, int pointerId, float x, float y);

  public static native void load();

  public static native void pauseEngine();

  public static native void resumeEngine();

  public static native void step();

  public static native void startPlay();

  public static native void surfaceCreated();

  public static native void backPressed();

  public static native void exit();

  public static native void sendStringData(int type, String data);

  public static native void sendFloatData(int type, float data);

  public static native void sendIntData(int type, int data);

  public static native String getStringData(int type);

  public static native float getFloatData(int type);

  public static native int getIntData(int type);

  public static native void sendHighScore(int i0, int i1, String s0, String s1,
      String s2, int i3, float f4, int i4, int i5);

  public static native void saveHighScore();

  public static native void sendProductId(int i, String productId);

  public static native void sendPlateTexture(String name, byte[] data, int length);

  public static native String getProductId(int i);

  static {
    // The C++ runtime loads first, so any later library that depends on an earlier one finds it
    // already loaded.
    try {
      System.loadLibrary("gnustl_shared");
      System.loadLibrary("zip");
      System.loadLibrary("ode");
      System.loadLibrary("msAUtil");
      System.loadLibrary("msASound");
      System.loadLibrary("msAGraphics");
      System.loadLibrary("msAGui");
      System.loadLibrary("msAPhysics");
      System.loadLibrary("msAEngine");
      System.loadLibrary("UltimateRace");
    } catch (Exception | UnsatisfiedLinkError e) {
      e.printStackTrace();
      // Ending the process here keeps the app from running with unbound natives, where every call
      // would throw UnsatisfiedLinkError.
      android.os.Process.killProcess(android.os.Process.myPid());
    }
  }
}
