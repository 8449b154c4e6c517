/*
 * Takes a screenshot through an IScreenManager service and writes it to a file as JPEG or PNG,
 * returning whether the write completed.
 */
package com.valtetro.ets.platform;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Slog;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class ScreenManager {
	
	public static final int COMPRESS_FORMAT_JPEG = 0;
	public static final int COMPRESS_FORMAT_PNG  = 1;
	
    IScreenManager mService;
    

    public ScreenManager(IScreenManager service) {
        mService = service;
    }
    
    /**
     * type COMPRESS_FORMAT_JPEG (0) selects JPEG, and any other value selects PNG, both at quality
     * 100. The method returns false if the screenshot call or the file write throws, including
     * when the bitmap is null.
     */
    public boolean captureScreen(String name ,int type) {
    	boolean result = false;
		try {
			Bitmap bitmap = mService.screenShot();
	        try (OutputStream fout = new FileOutputStream(name)) {

	    	    if (type == COMPRESS_FORMAT_JPEG) {
	    	    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
	    	    } else {
	    	    	bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
	    	    }
	    	    fout.flush();

	        }catch(Exception e) {
	    	   Slog.d("ScreenManager", "output bitmap stream failed = " + e);
	    	   return result;
	        }
	        bitmap.recycle();
	        result = true;
		} catch (RemoteException e) {
		}

		return result;
	}
}
