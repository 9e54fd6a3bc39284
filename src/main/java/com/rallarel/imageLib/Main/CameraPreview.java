/*
 * Shows a live camera preview in a SurfaceView that owns at most one open Camera, kept in mCamera.
 * openBackCamera and openFrontCamera release any current camera, open the first one facing the
 * wanted way and bind it to this view's holder. The surface callbacks then take over:
 * surfaceCreated rebinds the holder, and surfaceChanged picks the preview and picture sizes and
 * restarts the preview. surfaceDestroyed stops and releases the camera. getTypeOfCamerasAvailable
 * only fills the two availability flags and never opens a camera.
 */
package com.rallarel.imageLib.Main;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rallarel.imageLib.Activities.MainActivity;

import java.util.List;

//SurfaceView, a subclass of View, is an embeddable class that is used to place the camera display.
//SurfaceHolder.Callback is a callback interface that is used to be notified of changes ie surface destroy, create and change
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * The one open camera, or null when none is held; each open method releases it first so
     * Camera.open is not refused for a device this view still holds.
     */
    public Camera mCamera;
    private SurfaceHolder mHolder;
    private Context mContext;
    /**
     * Set only by getTypeOfCamerasAvailable and only ever switched to true, never reset.
     */
    public boolean isFrontCameraAvailable, isBackCameraAvailable;

    public CameraPreview(Context context) 
    {         
        super(context);        
        mContext = context;
        (mHolder = getHolder()).addCallback(this);
    }

    //picks the size closest to the target height, preferring sizes with the target aspect ratio
    @SuppressWarnings("deprecation")
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) 
    {
    	// For a 1920x1080 target (ratio 1.78), 1280x720 (1.78) is within 0.05 and kept, while
    	// 640x480 (1.33) is skipped.
    	double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double) w / h;
        if (sizes == null)
        	return null;
        
        try
        {
	        int targetHeight = h;
	        Camera.Size optimalSize = null;
	        double minDiff = Double.MAX_VALUE;
	
	        // Try to find an size match aspect ratio and size
	        for (Camera.Size size : sizes)
	        {
	            double ratio = (double) size.width / size.height;
	            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) 
	                continue;
	            // Among ratio matches, the height closest to h wins; the strict < keeps the
	            // earlier size on a tie. With h=1080 and heights 720 and 1080, the 1080 size wins
	            // with a difference of 0.
	            if (Math.abs(size.height - targetHeight) < minDiff) 
	            {
	                optimalSize = size;
	                minDiff = Math.abs(size.height - targetHeight);
	            }
	        }
	        
	        // No size matches the aspect ratio, so only the height is compared
	        if (optimalSize == null) 
	        {
	            // The difference is reset so the second pass starts fresh and every size can
	            // compete on height alone.
	            minDiff = Double.MAX_VALUE;
	            for (Camera.Size size : sizes) 
	            {
	            	if (Math.abs(size.height - targetHeight) < minDiff) 
	 	            {
	                    optimalSize = size;
	                    minDiff = Math.abs(size.height - targetHeight);
	                }
	            }
	        }
	        return optimalSize;
        }
		catch (Exception e)
		{
			if(MainActivity.debugMode)
				e.printStackTrace();
			return null;
		}
    }

    /**
     * Opens the first back-facing camera that opens without error. A failed open is logged and the
     * loop moves on to the next back-facing index, so mCamera stays null if none opens.
     */
    public void openBackCamera() 
    {
        try 
        {
        	if(mCamera != null)
            {
            	mCamera.release();
            	mCamera = null;
            }
        	Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        	int n = Camera.getNumberOfCameras();
        	for (int i = 0; i < n; i++)
        	{
        	     Camera.getCameraInfo(i, cameraInfo);
        	     if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
        	     {
        	    	 try
        	    	 {
                         mCamera = Camera.open(i);
                         // surfaceCreated binds the holder again once the surface exists.
                         mCamera.setPreviewDisplay(mHolder);
                         break;
        	    	 }
        	    	 catch (RuntimeException e)
        	    	 {
        	    		if(MainActivity.debugMode)
        	    			Log.e("", "Camera failed to open: " + e.getLocalizedMessage());
        	    	 }
        	     }
        	}
        } 
        catch (RuntimeException e) 
        {
        	if(MainActivity.debugMode)
				e.printStackTrace();
        	// Only an error outside the per-camera try reaches here, such as one from
        	// getNumberOfCameras or getCameraInfo, and it is reported to the user.
        	MessageDialog messageDialog = new MessageDialog();
        	messageDialog.show(mContext, "Camera is not available. Please restart.");
        }
        catch(Exception e)
        {
        	if(MainActivity.debugMode)
				e.printStackTrace();
        }
    }

    /**
     * Works the same way as openBackCamera but looks for CAMERA_FACING_FRONT.
     */
    public void openFrontCamera() 
    {
    	try 
    	{
    		if(mCamera != null)
            {
            	mCamera.release();
            	mCamera = null;
            }
        	Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        	int n = Camera.getNumberOfCameras();
        	for (int i = 0; i < n; i++)
        	{
        	     Camera.getCameraInfo(i, cameraInfo);
        	     if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        	     {
        	    	 try
        	    	 {
                         mCamera = Camera.open(i);
                         mCamera.setPreviewDisplay(mHolder);
                         break;
        	    	 }
        	    	 catch (RuntimeException e)
        	    	 {
        	    		if(MainActivity.debugMode)
        	    			Log.e("", "Camera failed to open: " + e.getLocalizedMessage());
        	    	 }
        	     }
        	}
        } 
        catch (RuntimeException e)
        {
        	if(MainActivity.debugMode)
				e.printStackTrace();
        	MessageDialog messageDialog = new MessageDialog();
        	messageDialog.show(mContext, "Camera is not available. Please restart.");
        }
        catch(Exception e)
        {
        	if(MainActivity.debugMode)
				e.printStackTrace();
        }
    }

    /**
     * Any error raised while releasing is ignored, and mCamera is only cleared when release
     * returns normally.
     */
    public void releaseCamera() 
    {
        try
 		{
            if (mCamera != null) 
            {
                mCamera.release();      
                mCamera = null;
            }    
 		} catch (Exception e) {}
   	}
    
    public void getTypeOfCamerasAvailable()
    {
    	try
    	{
    		// A single CameraInfo is reused and refilled by getCameraInfo for each index.
    		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    		int n = Camera.getNumberOfCameras();
        	for (int i = 0; i < n; i++)
        	{
        	     Camera.getCameraInfo(i, cameraInfo);
        	     if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        	     {
        	    	 isFrontCameraAvailable = true;
                 }
        	     else if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
        	     {
        	    	 isBackCameraAvailable = true;
        	     }
        	}
    	}
    	catch (Exception e)
    	{
    		if(MainActivity.debugMode)
				e.printStackTrace();
    	}
	}
    
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) 
    {       
		try
		{
			if (mCamera != null) 
			{
				if(MainActivity.debugMode)
					Log.e("", "surfaceChanged() is called");
	            // A value of 1 is Configuration.ORIENTATION_PORTRAIT, so the display is rotated 90
	            // degrees only in portrait.
	            int orientation = getResources().getConfiguration().orientation;
            	if(orientation == 1) {
					mCamera.setDisplayOrientation(90);
					// The camera's sizes are landscape, so a turned preview is matched with the turned surface.
					int turned = width; width = height; height = turned;
				}
				Camera.Parameters parameters = mCamera.getParameters();
				List<Camera.Size> previewSizes =parameters.getSupportedPreviewSizes();
				// A portrait surface of 1080x1920 arrives here swapped to 1920x1080, so the target
				// ratio is 1.78 and the landscape sizes can match it.
				Camera.Size size = getOptimalPreviewSize(previewSizes, width, height);
				previewSizes.clear();
				if(MainActivity.debugMode)
					Log.i("", "Camera width and height are " + size.width + " , " + size.height);
				parameters.setPreviewSize(size.width, size.height);
				// A running preview is stopped first, as the camera takes no new preview size while it runs.
				mCamera.stopPreview();
				mCamera.setParameters(parameters);
				mCamera.startPreview();						
			}
			
			// The picture size has its own try, so a failure here leaves the preview settings
			// already applied in place. It is chosen by the same function with the same target as
			// the preview.
			try 
			{
				if (mCamera != null) 
				{
					Camera.Parameters parameters = mCamera.getParameters();
					
					
					List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
					Camera.Size size = getOptimalPreviewSize(pictureSizes, width, height);
					pictureSizes.clear();
					parameters.setPictureSize(size.width, size.height);
					mCamera.setParameters(parameters);	
				}
			} 
			catch (Exception e) 
			{
				if(MainActivity.debugMode)
					e.printStackTrace();
			}			
		}
		catch (Exception e)
		{
			if(MainActivity.debugMode)
				e.printStackTrace();
		}  
    }

    public void surfaceCreated(SurfaceHolder holder) 
    {
    	try 
    	{
    		if(MainActivity.debugMode)
    			Log.e("", "surfaceCreated() is called");
            if (mCamera != null)
            {
            	// Covers a camera opened before its surface existed, so the preview has a display
            	// to draw on.
            	mCamera.setPreviewDisplay(holder);
            }      
        } 
    	catch (Exception exception)
        {
    		if(MainActivity.debugMode)
				exception.printStackTrace();
            // A camera that cannot be bound to the surface is released so that it is not left
            // held.
            if (mCamera != null)
            {
            	mCamera.release();
   			 	mCamera = null;
            }          
        }
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) 
    {
    	try 
    	{
    		if(MainActivity.debugMode)
    			Log.e("", "surfaceDestroyed() is called");
    		if (mCamera != null) 
            {
            	mCamera.stopPreview();   
            	mCamera.setPreviewCallback(null);
            	// Removing the callback stops later surface events from reaching this view after
            	// its camera is gone.
            	getHolder().removeCallback(this);	
            	mCamera.release();
            	mCamera = null;	
            }
        } 
    	catch (Exception exception)
        {
    		if(MainActivity.debugMode)
				exception.printStackTrace();
        }
    }   
}
