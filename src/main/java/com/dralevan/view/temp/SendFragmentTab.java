/*
 * Backs a message form: onCreateView inflates the layout and binds its edit fields, buttons and
 * labels. When the camera activity returns RESULT_OK for request code 100, the photo is read back
 * from temp.jpg in external storage. It is decoded at a size near the screen, rotated 90 degrees,
 * and compressed to JPEG at quality 50 into byteArray. The bitmap is then shown in the image
 * button, and the view scrolls to the bottom. The inner checkInternet task checks the network and
 * can test whether any of the five fields has text.
 */
package com.dralevan.view.temp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;

import info.hoang8f.widget.FButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class SendFragmentTab extends Fragment {
	/**
	 * onActivityResult reacts only to this request code, so the camera intent must be launched
	 * with the same value.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	   public static final int MEDIA_TYPE_IMAGE = 1;
	    public static final int MEDIA_TYPE_VIDEO = 2;
	private EditText NameEditText;
	private EditText MessageEditText;
	private EditText OrderEditText;
	private EditText OrderAmountEditText;
	private EditText PhoneEditText; 
	private FButton cameraButton,cancelButton;
	private ImageButton myButton;
	private TextView greeting, input_msg, optional, input_order_no
	, input_order_amt, input_phone, input_name,btn_camera;
	/**
	 * Holds the JPEG bytes of the most recent successful capture; it stays null until the first
	 * one and is replaced on each later capture.
	 */
	private byte[] byteArray ;
	private ScrollView sv;
	ProgressDialog Asycdialog;
	AlertDialog.Builder builder;
	private int mPos = -1;
	static int TAKE_PICTURE=1;
	public SendFragmentTab() {
		}
	/**
	 * True only when the package manager reports FEATURE_CAMERA for this device.
	 */
	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)){
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}
	/**
	 * Decodes in two passes: the first reads only the bounds without allocating pixels, and the
	 * second decodes with the chosen sample size.
	 */
	private static Bitmap getScaleBitmap(Context context, String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
			

		// The display size is in pixels and is the target the photo is scaled toward.
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int vwidth = display.getWidth();
		int vheight = display.getHeight();
		opts.inSampleSize = 1;
		
		// The longer side is compared with the matching display side, using integer division. For
		// example, a 4000x3000 photo on a 1080-pixel-wide display gives inSampleSize 4000/1080 =
		// 3, which the decoder may round down to a power of two. An image no larger than the
		// display keeps inSampleSize 1.
		if (width > height) {
			if (width > vwidth)
				opts.inSampleSize = width / vwidth;
		} else {
			if (height > vheight)
				opts.inSampleSize = height / vheight;
		}
		opts.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Returns null when external storage is not mounted. Otherwise it always returns the same
	 * temp.jpg path, and createNewFile leaves an existing file and its contents in place. An
	 * IOException is printed and the File is still returned.
	 */
	private static File getTempImage() {
		File mediaFile = null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			mediaFile = new File(Environment.getExternalStorageDirectory(),
					"temp.jpg");
			try {
				mediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mediaFile;
	}
	   /**
	    * The bitmap is rotated 90 degrees with filtering, so width and height swap: 3000x4000
	    * becomes 4000x3000.
	    */
	   private static Bitmap rotateBitmap(Bitmap bitmap) {
		    Matrix matrix = new Matrix();

		    matrix.postRotate(90);

		    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		    return rotatedBitmap;
		}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			// Any other result, such as a cancel, leaves byteArray and the shown image unchanged.
			if (resultCode == Activity.RESULT_OK) {
				// Image captured and saved to the temp file

					Bitmap bp = rotateBitmap(getScaleBitmap(
							getActivity(), getTempImage().getPath()));
		
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Quality 50 on the 0 to 100 JPEG scale trades image detail for a smaller byteArray.
			bp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
			
			byteArray = stream.toByteArray();
			myButton.setImageBitmap(bp);

			// INVISIBLE hides the camera label but keeps its space in the layout.
			btn_camera.setVisibility(View.INVISIBLE);

			//scroll bottom to show textbox
			sv.post(new Runnable() {
			    @Override
			    public void run() {
			        sv.smoothScrollTo(0, sv.getBottom());
			    }
			});

			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.getActivity().invalidateOptionsMenu();
		View rootView = new View(getActivity());
			rootView = inflater.inflate(R.layout.sendfragment_layout, container,
				false);
		// Each lookup must match an id in sendfragment_layout, or the field stays null until it is
		// used. Field names and ids do not line up one to one; for example, NameEditText is
		// editText5 and cameraButton is submitButton.
		sv =(ScrollView) rootView.findViewById(R.id.scrollView1);
		MessageEditText = (EditText) rootView.findViewById(R.id.editText1);
		OrderEditText = (EditText) rootView.findViewById(R.id.editText2);
		OrderAmountEditText = (EditText) rootView.findViewById(R.id.editText3);
		PhoneEditText = (EditText) rootView.findViewById(R.id.editText4);	
		NameEditText = (EditText) rootView.findViewById(R.id.editText5);
		myButton = (ImageButton) rootView.findViewById(R.id.feedImage);
		cameraButton = (FButton)rootView.findViewById(R.id.submitButton);
	
		cancelButton= (FButton)rootView.findViewById(R.id.cancelButton);
		greeting = (TextView)rootView.findViewById(R.id.greeting);
		input_msg = (TextView)rootView.findViewById(R.id.message);
		optional = (TextView)rootView.findViewById(R.id.textView1);
		input_order_no = (TextView)rootView.findViewById(R.id.textView2);
		input_order_amt = (TextView)rootView.findViewById(R.id.textView3);
		input_phone = (TextView)rootView.findViewById(R.id.textView4);
		input_name = (TextView)rootView.findViewById(R.id.qUseText);
		btn_camera = (TextView)rootView.findViewById(R.id.textView6);

		return rootView;
	}
	private class recreateTask extends AsyncTask<Void, Void, Void>
	{
		 ProgressDialog Asycdialog = new ProgressDialog(SendFragmentTab.this.getActivity());
		 

		 @Override
			protected Void doInBackground(Void... params) {
			 	return null;
			}
		 @Override
			protected void onPostExecute(Void result) {
			    super.onPostExecute(result);
			}
		 @Override
			protected void onPreExecute() {
			    super.onPreExecute();	
			}
		 		
	}
	  class checkInternet extends AsyncTask<Void, Void, Void>
		{
		
			  /**
			   * The dialog is built when the task is constructed, which needs the fragment
			   * attached to an activity.
			   */
			  final ProgressDialog Asycdialog = new ProgressDialog(SendFragmentTab.this.getActivity(), 0);
			  int delayTime;

				
			 /**
			  * Returns true if at least one of the five fields has text, since matches("") is true
			  * only for an empty string. For example, only the phone filled gives true, and all
			  * five empty gives false.
			  */
			 private boolean allFieldNotNull(){
				 if(!MessageEditText.getText().toString().matches("")||
						 !OrderEditText.getText().toString().matches("")||
						 !OrderAmountEditText.getText().toString().matches("")||
						 !PhoneEditText.getText().toString().matches("")||
						 !NameEditText.getText().toString().matches("")
						 )
				 {
					 return true;
				 }
				 else return false;					
			}
			 
			 @Override
				protected Void doInBackground(Void... params) {
				 
					 // delayTime is 0 when the network is available and 300000 ms when it is not.
					 if(Util.isNetAvailable(SendFragmentTab.this.getActivity())){
						 delayTime=0; 
					 }else{
						 delayTime=300000;
						 }

				    return null;
				}
			 @Override
				protected void onPostExecute(Void result) {
				    super.onPostExecute(result);
	
				}
			 
			 @Override
				protected void onPreExecute() {
				    super.onPreExecute();
				 
				    // The spinner is shown before doInBackground starts.
				    Asycdialog.setMessage("Loading...");
				    Asycdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				    Asycdialog.show();
				}

		}

}
