package com.am.fras;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static wrapper over the fras3-jni engine covering licensing, model loading and face queries. All
 * of its state is process-wide.
 */
public class FaceEngine {
	
	/**
	 * Plain holder that native calls fill in place. Which fields get set depends on the query
	 * method used.
	 */
	public static class FaceResult
	{
		public int left	 = 0; //int,left position of face rect
		public int top = 0; //int,top position of face rect
		public int right = 0; //int,right position of face rect
		public int bottom = 0; //int,bottom position of face rect
		public int score = 0; //int,score of the whole face
		public int ptscore = 0; //int,score of face landmark that locating the human face
		public int roll   = 0; //int,roll angle
		public int yaw    = 0; //int,yaw  angle
		public int pitch  = 0; //int,pitch angle
		public byte[] feature=null; //char feature value
		public byte[] landmarks=null; //landmarks value
	}

	//Register face interfaces
	private native static int frasInitDetector(byte[] src);
	private native static int frasInitLandmarker(byte[] src);
	private native static int frasInitFeature(byte[] src);

	private native static int getFeatureSize();
	private native static void frasDestroy();
	private native static int frasGetResult(byte[] src,int width,int height,FaceResult[] facedata);
	private native static int frasGetFacePos(byte[] src,int width,int height,FaceResult[] facedata,boolean landmarks);
	public native static byte[] getFeatureByLandmarks(byte[] src,int width,int heigh,byte[] landmarks);
	public static native int faceCompare(byte[] feature1,byte[] feature2);
	public static native int[] faceCompareBatch(byte[] facerets,byte[] facebases,int basecount);
	
	//Authen interfaces
	private native static void initAuthenEnv(int level,int servicetype,int screenwidth,int screenheight,int facecount,String machineId);
	private native static int requestLicense(String user,String password,String path);
	private native static boolean verifyLicense(String path);
	public native static long getLimitTime();
	public native static int getLastError();
	public native static String getVersion();
	public native static int setEnginePartCount(int count);
	private native static int frasInitLivecolor(byte[] src);
	private native static int frasInitLivered(byte[] src);
	public native static int getColorAntiScore(byte[] Src,int width,int heigh,byte[] eye);
	public native static int getRedAntiScore(byte[] Src,int width,int heigh,byte[] eye);
	public static native void detectorThreshHold(int score);
	public static native int getRedEyeScore(byte[] Src,int width,int heigh,byte[] eye);

	/**
	 * Every face query checks this flag first. initEngine raises it only once all models have
	 * loaded.
	 */
	private static boolean sInitialized = false;
	private static boolean sLiveInitialized = false;

	/**
	 * Cuts the preallocated array down to the count the native call reported, capped at want. A
	 * count of zero or less gives null. For example, cnt 5 with want 3 returns the first 3
	 * entries.
	 */
	private static FaceResult[] faceResultMerge(int cnt,int want,FaceResult[] facedata){
		if(cnt <= 0)
			return null;
		if(cnt > want)
			cnt = want;
		FaceResult[] result = new FaceResult[cnt];
		for( int ii = 0; ii< cnt; ii++){
			result[ii] = facedata[ii];
		}
		return result;
	}

	//////////////////////////////////////////////////////////////////////////////
	static{
		try{
			System.loadLibrary("fras3-jni");
		}
		catch( UnsatisfiedLinkError e ){
			// Only a missing library is caught. After that, every native call in this class fails
			// with UnsatisfiedLinkError.
			Log.e("fras-jni","face recognition library not found!");
			sInitialized = false;
		}
	}

	/**
	 * notes ///////////////Authen-System interfaces/////////////////////////
	 */

	private static String getLicensePath(Context context){
		String datpath = "/license.dat";
		File dir = context.getFilesDir();

		dir.mkdirs();
		String absolutePath = dir.getAbsolutePath() + datpath;
		File file = new File(absolutePath);
		try {
			file.createNewFile();
			file.setReadable(true);
			file.setWritable(true);
		} catch (IOException e) {
		}

		return file.getAbsolutePath();
	}
	/**
	 * @notes remove license file
	 * @param context android context,forward from activity
	 * @param [in]licensepath
	 * @return
	 */
	public static void removeLicense(Context context,String licensepath){
		// An empty path does nothing and a null path throws NullPointerException. The result of
		// delete is not checked.
		if(licensepath.length() > 0){
			File file = new File(licensepath);
            file.delete();
		}
	}

	/**
	 * @notes verify authen valid or not
	 * @param context android context
	 * @param licensepath
	 * @return
	 */
	public static boolean verifyLicense(Context context,String licensepath)
	{
		// The context is unused; the native check sees only the path.
		return  verifyLicense(licensepath);
	}
	/**
	 * @notes request license for user
	 * @param context android context from activity
	 * @param [in]licensepath
	 * @param [in]username
	 * @param [in]password
	 * @return
	 */
	public static int requestLicense(Context context,String licensepath,String username, String password){
		// The native method takes user and password first and the path last, unlike this wrapper.
		return requestLicense(username,password,licensepath);
	}

	/**
	 * @notes set picture size and face count for face recognition
	 * @param width	capture picture width
	 * @param height capture picture height
	 * @param minface minsize of face
	 * @param maxface maxsize of face
	 * @param facecount face count for capture
	 * @param machineId device machineId
	 * @return none
	 */
	public static void initAmEnv(int width,int height,int minface,int maxface,int facecount,String machineId)
	{
		// The values are forwarded by position, so keep this order matching the native parameter
		// order.
		FaceEngine.initAuthenEnv(width, height, minface, maxface, facecount, machineId);
	}

	/**
	 * @notes get current limit time
	 * @return string of time
	 */
	public static String getLimitTimeStr()
	{
		// The Chinese characters are not pattern letters, so they print literally. Unquoted ASCII
		// letters would be read as format fields. Default locale and time zone apply.
		SimpleDateFormat formatter = new SimpleDateFormat("期限： yyyy年MM月dd日 HH:mm:ss");
		// Date takes milliseconds since the epoch.
		Date mDate=new Date(FaceEngine.getLimitTime());
		return formatter.format(mDate);
	}

	/**
	 * @notes get error string of id
	 * @param id error identifier
	 * @return error string
	 */
	public static String ErrnoStr(int id)
	{
		return LicenseError.ErrnoStr(id);
	}

	/**
	 * @notes ////////////////////// USER INTERFACE FOR FACE RECOGNITION //////////////////////////
	 */
	public static void setDetectorLevel(int level)
	{
		// Passed to native code unchanged, with no range check here.
		detectorThreshHold(level);
	}
	/**
	 * @brief synchronized init FaceEngine method
	 * @param context android context
	 * @param licensepath
	 * @param detectorResId resource id pointer to detector model
	 * @param landmarkerResId
	 * @param featureResId
	 * @return boolean init is success or failed
	 */
	 public static synchronized boolean initEngine(Context context,String licensepath,int detectorResId,int landmarkerResId,int featureResId){
		 //judge authen result
		 if(licensepath.length() <= 0)
		 {
			 System.out.println("Authen FaceEngine: no permisson to write license!!");
			 return  false;
		 }
		 // The license is checked on every call, even after a successful init, so a license that
		 // stops verifying makes later calls return false.
		 if(!verifyLicense(licensepath))
		 {
			 System.out.println("Authen FaceEngine: license verify failed, pls request license first!!");
			 return  false;
		 }

		 // The method is synchronized, so concurrent callers cannot load models twice. The flag is
		 // raised only after loading, so face queries never reach half-loaded models.
		 if( sInitialized == true ) return true;

		 //read face recognition source file
		 byte[] src;
		 int res;
			 
		 // The feature model is optional and id 0 skips it. Native init returns 1 on success; any
		 // other value aborts.
		 if( featureResId != 0 ){
			 src = ResReader.readDataFromRes(context, featureResId);
			 res = frasInitFeature(src);
			 // Drop the model bytes before reading the next model. System.gc is only a hint.
			 src = null;
			 System.gc();
			 if( res != 1 ){
				 sInitialized = false;
				 return false;
			 }
		 }
		 
		 // The detector and landmarker ids are required. A failed resource read yields null, which
		 // is passed to native code as is.
		 src = ResReader.readDataFromRes(context, detectorResId);
		 res = frasInitDetector(src);
		 src = null;
		 if( res != 1 ){
			 sInitialized = false;
			 return false;
		 }
		 src = ResReader.readDataFromRes(context, landmarkerResId);
		 res = frasInitLandmarker(src);
		 src = null;
		 System.gc();
		 if( res != 1 ){
			 sInitialized = false;
			 return false;
		 }

		 sInitialized = true;
		 return true;	
	 }
	 
	 /**
	  * Frees native models only when initialised. Repeat calls do nothing until initEngine
	  * succeeds again.
	  */
	 public static synchronized void destroyEngine(){
	 	if( sInitialized ){
	 		sInitialized = false;
	 		frasDestroy();
	 	}
	 }
	 
	 /**
	  * notes Get face features and landmarks, features num can equal to want
	  * param input nv21 data
	  * param in nv21 data width
	  * param in nv21 data height
	  * return Landmarks and features squence pointer
	  */
	 public static FaceResult[] getFaceFeature(byte[] BGRData, int width, int height, int maxcnt){
		 if( !sInitialized || maxcnt <= 0 ){
			 if( !sInitialized)
				 System.out.println("Authen FaceEngine: not initialized!");
			 return null;
		 }

		 // The feature buffer length comes from the engine, so each result gets a buffer of the
		 // size the engine uses.
		 int flen = getFeatureSize();
		 
		 // Native code fills caller-allocated objects, so all maxcnt slots are allocated up front
		 // before the call.
		 FaceResult[] result = new FaceResult[maxcnt];
			 
		 for(int ii = 0; ii< maxcnt; ii++){
			 result[ii] = new FaceResult();
			 result[ii].landmarks = new byte[200];
			 result[ii].feature = new byte[flen];
		 }
		 
		 int cnt = frasGetResult(BGRData,width,height,result);
		 return faceResultMerge(cnt,maxcnt,result);
	 };



	/**
	 * notes Get face rect, doesn't include face features and landmarks;
	 * param input nv21 data
	 * param in nv21 data width
	 * param in nv21 data height
	 * return FaceResult squence pointer
	 */
	 public static FaceResult[] getFaceRect(byte[] BGRData, int width, int height, int maxcnt){
		 if( !sInitialized || maxcnt <= 0 ){
			 if( !sInitialized)
				 System.out.println("Authen FaceEngine: not initialized!");
			 return null;
		 }
		
		 FaceResult[] result = new FaceResult[maxcnt];
		 for(int ii = 0; ii< maxcnt; ii++){
			 result[ii] = new FaceResult();
		 }
		 // No landmark or feature buffers are allocated here, and false asks native code to skip
		 // landmarks.
		 int cnt = frasGetFacePos(BGRData,width,height,result,false);
		 return faceResultMerge(cnt,maxcnt,result);
	 };

	/**
	 * notes Get face information
	 * param input nv21 data
	 * param in nv21 data width
	 * param in nv21 data height
	 * param maxcnt max face count to get
	 * return FaceResult squence pointer
	 */
	 public static FaceResult[] getFace(byte[] BGRData, int width, int height, int maxcnt){
		 if( !sInitialized || maxcnt <= 0 ){
			 if( !sInitialized)
				 System.out.println("Authen FaceEngine: not initialized!");
			 return null;
		 }

		 FaceResult[] result = new FaceResult[maxcnt];
		 for(int ii = 0; ii< maxcnt; ii++){
			 result[ii] = new FaceResult();
   			 result[ii].landmarks = new byte[200];
		 }
		 // true asks for landmarks, written into the 200-byte buffers above. The feature field
		 // stays null.
		 int cnt = frasGetFacePos(BGRData,width,height,result,true);
		 return faceResultMerge(cnt,maxcnt,result);
	 };

	/**
	 * notes init live color model
	 * @param context android context forward by user
	 * @param colordetectorResId
	 * @param redclassifierResId
	 * @return bool return initialized is success or failed
	 */
	 public static boolean initLiveEngine(Context context,int colordetectorResId,int redclassifierResId){
		 boolean res = false;
		 // Both ids must be nonzero and both resources readable; otherwise it returns false and
		 // loads nothing.
		 if( colordetectorResId == 0 || redclassifierResId == 0)
			 return res;
		 byte[] src = ResReader.readDataFromRes(context, colordetectorResId);
		 byte[] red = ResReader.readDataFromRes(context, redclassifierResId);
		 if( src == null || red == null )
			 return res;
		 // Native init returns 1 on success; both models must load.
		 res = (frasInitLivecolor(src) == 1) & (frasInitLivered(red) == 1);
		 return res;
	 } 
}
