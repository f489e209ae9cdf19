/*
 * Loads raw Android resources for the native face engine. readDataFromRes returns a resource as a
 * byte array, and copyDataFromRes mirrors a resource into the app's files directory as "core". It
 * rewrites that file only when checkUpdate finds the stored copy absent or different. Read and
 * copy failures are caught inside these methods.
 */
package com.am.fras;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResReader {

	/**
	 * Sizes the buffer from available() and expects one read to take the whole resource. If bytes
	 * remain, the stream is reopened and the read repeated. When bytes still remain after the
	 * fourth attempt, the result is null. An exception is logged, and the last buffer allocated is
	 * returned.
	 */
	public static byte[] readDataFromRes(Context context,int id)
	{
		int count = 0;
		byte[] buff = null;
		InputStream is = context.getResources().openRawResource(id);
		try{
			// retry reading while the stream was not fully consumed, at most a few times
			while(true)
			{
				buff = new byte[is.available()];
				is.read(buff);
				count++;
				if(is.available() == 0)
					break;
				if(count>3) {
					buff = null;
					break;
				}
				is.close();
				is = context.getResources().openRawResource(id);
			} 
			is.close();
		}catch(Exception e)
		{
			Log.e("fras-jni","face model read failed!");
		}
		return buff;
	}
	
	/**
	 * Null on either side counts as unequal, so two null arrays compare false.
	 */
	private static boolean arrayEq(byte[] arr1,byte[] arr2)
	{
		if(arr1==null||arr2==null)
			return false;
		if(arr1.length != arr2.length)
			return false;
		for(int i = 0;i<arr1.length;++i)
			if(arr1[i] != arr2[i])
				return false;
		return true;
	}
	
	/**
	 * Returns true, meaning a copy is needed, when the files directory was missing (it is
	 * created), files/core is absent, the sizes reported by available() differ, the compared
	 * buffers differ, or any exception occurs. It returns false only when every check matches.
	 */
	private static boolean checkUpdate(Context context,int id)
	{
		File path = context.getFilesDir();
		if(path.exists() == false)
		{
			path.mkdirs();
			path.mkdir();
			return true;
		}
		File coreFile = new File(path.getAbsolutePath()+"/core");
		if(coreFile.exists() == false)
			return true;
		
		InputStream readIn = null,rawIn = null;
		try{
			readIn = context.getResources().openRawResource(id);
			rawIn =  new FileInputStream(coreFile);
			if(readIn.available() != rawIn.available())
			{
				readIn.close();
				rawIn.close();
				return true;
			}
			byte[] raw = new byte[34939];
			byte[] core = new byte[34939];

			readIn.read(raw);
			rawIn.read(core);
			readIn.close();
			rawIn.close();
			
			if(arrayEq(raw, core)==false)
				return true;
		}catch(Exception e)
		{
			e.printStackTrace();
			return true;
		}finally
		{
			try {
				if(readIn != null)
					readIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if(rawIn != null)
					rawIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Copies the resource to files/core when checkUpdate reports a difference, and returns that
	 * path. A copy error is printed and gives null.
	 */
	public static String copyDataFromRes(Context context,int id)
	{
		File path = context.getFilesDir();
		String strPath = path.getAbsolutePath() + "/core";
		File fp = new File(strPath);
		InputStream readIn = null;
		OutputStream os = null;
		
		// With no update needed, the existing path is returned without opening the file.
		if(checkUpdate(context, id))
		{
			System.out.println("========update needed");
			try{
				readIn = context.getResources().openRawResource(id);
				os =  new FileOutputStream(fp);
				// Copies in 4096-byte chunks until available() reports nothing left, writing only
				// the bytes each read returned.
				while(readIn.available()>0)
				{
					byte[] buff = new byte[4096];
					int readlen = readIn.read(buff);
					if( readlen > 0 ){
						os.write(buff,0,readlen);
					}
				}
	
				readIn.close();
				os.close();
			}catch(Exception e)
			{
				// On failure, the partly written core file stays on disk and the caller gets null.
				e.printStackTrace();
				return null;
			}
			finally{
				try {
					if(readIn != null)
						readIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if(os != null)
						os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fp.getAbsolutePath();
	}
}
