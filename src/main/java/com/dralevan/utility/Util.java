/*
 * Static Android helpers covering bitmaps, fonts, permissions, network checks, dialogs, MD5
 * hashing, a character-shift cipher, money formatting and the query-string templates for the app's
 * server calls. Several methods share state through SharedPreferences: setScreenWH stores
 * "screenWidth" and "screenHeight", which imageDialog, getScreenWidth and getScreenHeight read
 * back, each with its own fallback when nothing has been stored yet. doMemberLogin and
 * checkMemberLogin share the "MemberLogin" flag. encrypt and decrypt both derive their shift
 * sequence from md5, so a string survives a round trip only when the same key is used. Dialog and
 * noInternetDialog build the error screens, and Dialog decides from a status code what its buttons
 * do.
 */
package com.dralevan.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import static android.content.Context.MODE_PRIVATE;

public class Util
{
    // site global variable
    public static final boolean DEVFLAG = false;
    /**
     * Gates the Log helper; while false, Log writes nothing.
     */
    public static final boolean LOGFLAG = false;

    /**
     * Language codes; checkLanguage and getMemberLoginInfo fall back to EN_LOCALE when no
     * "language" preference is stored.
     */
    public static final String EN_LOCALE = "en";
    public static final String ZH_LOCALE = "zh";

	// API global variable
	public static final String APPONEMANAGER_APP_ID            = "com.appone.mobilebuilder.manager";
	public static final String REFORMABIT_ID                   = "com.zenbetix.sports.reformabit";
	public static final String APPBUILDER_APP_ID               = "com.zenbetix.demo.appbuilder";
	public static final String MANAGER_APP_ID                  = "com.zenbetix.appbuilder.manager";

    public static final String APPCONFIGTXT   = "APPCONFIGTXT";

	/**
	 * The action templates below begin with "?", so they form a full request only when appended to
	 * one of these base endpoints.
	 */
	public static String DefaultAPI = "https://api.builder.example/dralevan.php";
    public static String ReformabitAPI = "https://fitness.builder.example/dralevan.php";
    public static String OrderDetailsPage = "https://shop.example/webview/orderProductDetails.php";

	/**
	 * Status codes that Dialog switches on to pick its title, message and button behaviour; any
	 * other code falls into its default branch.
	 */
	public static final String APP_STATUS_ACTIVE    = "A";
    public static final String APP_STATUS_TESTING   = "P";
    public static final String APP_STATUS_SUSPEND   = "S";
    public static final String APP_STATUS_MD5_ERR   = "MD5_ERR";

    /**
     * Handled by Dialog like the status codes, and shown inside its message text as "(Code :001)".
     */
    public static final String NO_NETWORK  = "001";

    /**
     * An instance field, unlike the other constants, so it can be read only through a Util object.
     */
    public final String MARGIN_TYPE = "margin";

    /**
     * Each template carries ":name" tokens such as ":app_id" or ":device_uuid" that must be
     * replaced with real values before the request is sent; no method in this class performs that
     * replacement.
     */
    public static final String addChat = "?action=addChat&appId=:app_id";
    public static final String registerMember = "?action=registerMember";
    public static final String regFireBaseServer = "?action=regFCM&appId=:app_id&uuid=:device_uuid&token=:device_token";
    public static final String getAlbumList = "?action=getAlbumList&appId=:app_id";

    public static final String getVideoList = "?action=getVideoList&appId=:app_id&sourceType=:sourceType&sourceId=:sourceid";

    public static final String androidInstall = "?action=androidInstall&appId=:app_id&uuid=:device_uuid";
    public static final String getAppConfig = "?action=getAppConfig&appId=:app_id&version=:version";
    public static final String getMemberProfile = "?action=getMemberProfile&appId=:app_id&loginType=:loginType&loginId=:loginId&accessToken=:accessToken";

    public static final String demoLogin = "?action=demoLogin&data=:login_data&email=:email";
    public static final String getAdminDevice = "?action=getAdminDevice&appid=:app_id&uuid=:device_uuid";
    public static final String getChat = "?action=getChat&appId=:app_id&uuid=:device_uuid&nav=:nav_name";
    public static final String updateMemberProfile = "?action=updateMemberProfile";
    public static final String removeAdminDevice = "?action=removeAdminDevice&appid=:app_id&uuid=:device_uuid";

    public static final String getProductData = "?action=getProductData&appId=:app_id&nav=:nav_name";

    public static final String getFBAlbumPhoto = "?action=getAlbumPhoto&appId=:app_id&albumId=:album_id&fullList=true";
    public static final String updateAdminDevice = "?action=updateAdminDevice&appid=:app_id&uuid=:device_uuid";

    public static final String getFBFeed = "?action=getNewsFeed&appId=:app_id&fullList=true";
    public static final String createOrder = "?action=createOrder";

    public static final String setExpressCheckout = "?action=setExpressCheckout&appId=:app_id&orderId=:orderId";

    public static final String getMyCoupon = "?action=getMyCoupon&appId=:app_id&uuid=:device_uuid";
    public static final String redeemCoupon = "?action=redeemCoupon&appId=:app_id&uuid=:device_uuid&postId=:post_id";
    public static final String useCoupon = "?action=useCoupon&appId=:app_id&uuid=:device_uuid&postId=:post_id&redeemCode=:redeem";

    // API for Reformabit only
    public static final String reformabitAddChat = "?action=addChat&appId=:app_id";
    /**
     * Unlike getChat, this variant identifies the caller by login type, login id and access token
     * instead of by device uuid.
     */
    public static final String reformabitGetChat = "?action=getChat&appId=:app_id&loginType=:loginType&loginId=:loginId&accessToken=:accessToken";


    // request permission variable
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_RECORD           = 11;
    private static final int REQUEST_ALL              = 111;

    // permission name array
    private static final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Union of the storage and record arrays, requested by verifyPermissions when both groups are
     * missing.
     */
    private static final String[] PERMISSIONS_ALL     = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private static final String[] PERMISSIONS_RECORD  = {Manifest.permission.RECORD_AUDIO};


    /**
     * Holds the typeface from the most recent changeFont call; each call overwrites it.
     */
    private static Typeface typeface;
    /**
     * SRC_IN keeps the source's alpha and replaces its colour, so every visible pixel becomes the
     * given colour while transparent areas stay transparent. The result is a new ARGB_8888 bitmap
     * of the same size, and the source is only read.
     */
    public static Bitmap changeBitmapColor(Bitmap sourceBitmap, int color)
    {
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        p.setColorFilter(filter);

        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, p);
        return resultBitmap;
    }

    /**
     * Loads "fonts/<name>.ttf" from the assets, so a name of "Roboto" reads fonts/Roboto.ttf; pass
     * the name without its extension. A new Typeface is created on every call rather than reused
     * from the field.
     */
    public static Typeface changeFont(Context context, String strFont)
    {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + strFont + ".ttf");
        return typeface;
    }

    /**
     * Reports only whether the device declares a camera feature; it says nothing about whether
     * camera permission is granted.
     */
    public static boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Returns the stored "language" value, or "en" when the key has never been written.
     */
    public static String checkLanguage(SharedPreferences pref)
    {
        String language = pref.getString("language", EN_LOCALE);
        return language;
    }

    /**
     * False until doMemberLogin has stored the flag.
     */
    public static boolean checkMemberLogin(SharedPreferences pref)
    {
        return pref.getBoolean("MemberLogin", false);
    }

    /**
     * Returns true only when both write and read external storage are granted; either one missing
     * gives false.
     */
    public static boolean checkStorageHardware(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if(permission == PackageManager.PERMISSION_GRANTED  && permission2 == PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            return false;
        }

    }

    public static boolean checkVoiceHardware(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if(permission == PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Inserts an otherwise empty row into the external image MediaStore, titled with the current
     * local time as yyyyMMdd_HHmmss, and returns its content Uri so a camera app can write into
     * it. The resolver returns null if the insert fails.
     */
    public static Uri createImageUri(Activity activity) {
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        values.put(MediaStore.Images.Media.TITLE, fmt.format(new Date()));
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Reverses encrypt. The key is replaced by its 32-character hex MD5, and each text character
     * is shifted up by the code of the matching digest character modulo 32. Digits give shifts of
     * 16 to 25 and "a" to "f" give 1 to 6. For example, a digest character "a" (97 % 32 = 1) turns
     * "B" (66) into "C" (67).
     */
    public static String decrypt(String text, String key)
    {
        key = md5(key);

        String answer = "";
        for (int i = 0; i < text.length(); i++)
        {
            // j cycles 0 to 31, the length of the hex digest, so the shift pattern repeats every
            // 32 characters of text.
            int j = (i % key.length());
            int k = ((int) key.charAt(j)) % 32;
            int l = (int) text.charAt(i);
            char m = (char) (l + k);
            answer = answer + m;
        }

        return answer;
    }

    /**
     * Writes only the "MemberLogin" flag; loginWith and loginData are not stored. commit writes
     * synchronously before returning.
     */
    public static void doMemberLogin(SharedPreferences pref, String loginWith, String loginData)
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("MemberLogin", true);
        editor.commit();
    }

    /**
     * Mirror of decrypt: the same MD5-derived shifts are subtracted instead of added. When a
     * character's code is smaller than its shift, the cast to char wraps within 16 bits. For
     * example, code 0 with a shift of 1 becomes 65535, and decrypt's addition wraps back to 0, so
     * the round trip still holds.
     */
    public static String encrypt(String text, String key)
    {
        key = md5(key);

        String codes = "";
        for (int i = 0; i < text.length(); i++)
        {
            int j = (i % key.length());
            int k = ((int) key.charAt(j)) % 32;
            int l = (int) text.charAt(i);
            char m = (char) (l - k);
            codes = codes + m;
        }

        return codes;
    }

    /**
     * Returns an unshown builder, so the caller must create and show the dialog. TESTING offers
     * OK, which does nothing beyond closing, and Exit, which finishes the activity. MD5_ERR and
     * NO_NETWORK offer Exit, which finishes, and Retry, which recreates the activity. SUSPEND
     * offers a single Retry button with no action of its own. Any other code shows "Code :7" with
     * Exit and Retry buttons that only close the dialog.
     */
    public static AlertDialog.Builder Dialog(final Activity activity,String code)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String negBtnStr;
        String posBtnStr;

        // Switching on a String throws NullPointerException when code is null, so callers must
        // pass a non-null code.
        switch (code) {
            case Util.APP_STATUS_TESTING:
                posBtnStr = "OK";
                negBtnStr = "Exit";
                // 設定對話視窗標題
                builder.setTitle("Testing in progress");
                break;

            case Util.APP_STATUS_SUSPEND:
                posBtnStr = "Exit";
                negBtnStr = "Retry";
                // 設定對話視窗標題
                builder.setTitle("Service suspended");
                // 設定對話視窗的顯示訊息內容
                builder.setMessage("Please contact our customer service for assistance.");

                break;
            case Util.NO_NETWORK:
                posBtnStr = "Exit";
                negBtnStr = "Retry";
                // 設定對話視窗標題
                builder.setTitle("Error Message");
                // 設定對話視窗的顯示訊息內容
                builder.setMessage("Please check your network connection.(Code :"+code+")");
                break;

            case Util.APP_STATUS_MD5_ERR:
                posBtnStr = "Exit";
                negBtnStr = "Retry";
                // 設定對話視窗標題
                builder.setTitle("Error Message");
                // 設定對話視窗的顯示訊息內容
                builder.setMessage("Please check your network connection.(Code :"+code+")");
                break;

            default:
                posBtnStr = "Exit";
                negBtnStr = "Retry";
                // 設定對話視窗標題
                builder.setTitle("Error Message");
                // 設定對話視窗的顯示訊息內容
                builder.setMessage("Please check your network connection.(Code :7)");
        }
        /* 設定對話視窗的選項按鈕
         * 1.按鈕顯示文字
         * 2.按鈕監聽器
         */
        builder.setNegativeButton(negBtnStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The anonymous listener can read code because it is never reassigned, which makes
                // it effectively final.
                switch (code) {
                    case Util.APP_STATUS_TESTING:

                        activity.finish();
                        break;
                    case Util.APP_STATUS_MD5_ERR:

                        activity.recreate();
                        break;
                    case Util.NO_NETWORK:

                        activity.recreate();
                        break;
                }
            }
        });

        // SUSPEND gets no positive button, so its "Exit" label is never used and the user sees
        // only the negative Retry button.
        if(!code.equals(Util.APP_STATUS_SUSPEND)) {
            builder.setPositiveButton(posBtnStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 如果點選確定按鈕
                    switch (code) {
                        case Util.APP_STATUS_TESTING:

                            break;
                        case Util.APP_STATUS_MD5_ERR:

                            activity.finish();
                            break;
                        case Util.NO_NETWORK:

                            activity.finish();
                            break;
                    }
                }
            });
        }
        return builder;
    }


    /**
     * Shows the image at the given address full-screen in a zoomable PhotoView inside a
     * borderless, transparent dialog. The dialog is sized from the stored screen size, falling
     * back to 720x1280 when setScreenWH has not run. A tap on the photo or outside it dismisses
     * the dialog.
     */
    public static void imageDialog(final Activity activity,String image)
    {
        SharedPreferences pref = activity.getSharedPreferences(activity.getString(R.string.KEY), MODE_PRIVATE);

        final Dialog settingsDialog = new Dialog(activity);
        // requestFeature has to be called before setContentView; Android rejects it once content
        // has been added.
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View containerView = activity.getLayoutInflater().inflate(R.layout.imagedialog, null);
        settingsDialog.setContentView(containerView);

        WindowManager.LayoutParams layoutParams = settingsDialog.getWindow().getAttributes();
        // Multiplying by 1.0 leaves the stored pixel value unchanged; it only passes through a
        // double before the cast back to int.
        layoutParams.width = (int) (pref.getInt("screenWidth",720) * 1.0);
        layoutParams.height = (int) (pref.getInt("screenHeight",1280) * 1.0);
        settingsDialog.getWindow().setAttributes(layoutParams);

        PhotoView photoView = (PhotoView)containerView.findViewById(R.id.imageView);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener(){

            @Override
            public void onPhotoTap(View view, float x, float y) {
                settingsDialog.dismiss();
            }

            public void onOutsidePhotoTap() {
                settingsDialog.dismiss();
            }
        });

        // Picasso loads asynchronously, so the dialog appears first and the image fills in once it
        // arrives.
        App.picasso.load(image).into(photoView);

        // Gives the image view the same stored screen dimensions as the window, so the photo area
        // covers the whole dialog.
        containerView.findViewById(R.id.imageView).getLayoutParams().height = (int) (pref.getInt("screenHeight",1280) * 1.0);
        containerView.findViewById(R.id.imageView).getLayoutParams().width = (int) (pref.getInt("screenWidth",720) * 1.0);
        settingsDialog.show();

    }

    /**
     * Returns the Settings.Secure ANDROID_ID value for the device.
     */
    public static String getAndroidID(Activity activity)
    {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Context.getColor exists only from API 23; older devices go through ContextCompat for the
     * same colour resource.
     */
    public static int getColorWrapper(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return ContextCompat.getColor(context, id);
        }
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row. It returns null when the query yields no cursor, the column is absent or there is no
     * row, and it closes the cursor whenever one was returned.
     */
    public static String getImagePath(Activity activity, Uri uri) {

        // query the MediaStore
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        String path = null;
        if( cursor != null ) {
            // extract the path from the returned Cursor
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst())
                path = cursor.getString(column_index);
            cursor.close();
        }

        return path;
    }


    /**
     * Reads the same "language" key as checkLanguage, so the result is the language code,
     * defaulting to "en".
     */
    public static String getMemberLoginInfo(SharedPreferences pref)
    {
        String language = pref.getString("language", EN_LOCALE);
        return language;
    }

    /**
     * Both overloads return the app's R.string.APPID resource.
     */
    public static String getRealAppID(Application application)
    {
        return application.getString(R.string.APPID);
    }

    public static String getRealAppID(Context context)
    {
        return context.getString(R.string.APPID);
    }

    /**
     * Decodes a file in two passes: the first reads only its bounds, and the second decodes with a
     * sample size chosen against the screen. The result is then rotated to match its EXIF
     * orientation.
     */
    public static Bitmap getScaleBitmap(Context context,String imagepath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagepath, opt);
        int bitmapWidth = opt.outWidth;
        int bitmapHeight = opt.outHeight;

        //取得螢幕長寬
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();


        //設定預設縮放比例為1
        opt.inSampleSize = 1;

        //根據屏幕大小和圖片大小計算出縮放比例
        if (bitmapWidth > bitmapHeight) {
            // Only the longer image side is compared with the matching screen side. For example, a
            // 4000x3000 image on a 1080-wide screen gives 4000 / 1080 = 3, which the decoder
            // rounds down to 2, yielding 2000x1500. Images no larger than the screen keep a sample
            // size of 1.
            if (bitmapWidth > screenWidth)
                opt.inSampleSize = bitmapWidth / screenWidth;
        } else {
            if (bitmapHeight > screenHeight)
                opt.inSampleSize = bitmapHeight / screenHeight;
        }

        //這次要真的載入圖檔囉
        opt.inJustDecodeBounds = false;
        Bitmap image = BitmapFactory.decodeFile(imagepath, opt);

        //依照 EXIF 方向資訊旋轉圖片
        ExifInterface exif = null;
        // An unreadable EXIF block leaves exif null, and the image is then returned unrotated.
        try {
            exif = new ExifInterface(imagepath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String exifOrientation = exif == null ? null : exif
                .getAttribute(ExifInterface.TAG_ORIENTATION);
        int rotate = 0;

        if (exifOrientation != null) {
            int orientation = Integer.parseInt(exifOrientation);
            // 只處理三種旋轉方向，其他值不旋轉
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
            }
        }
        Matrix matrix = new Matrix();
        // Orientations other than the three handled leave rotate at 0, which is the identity
        // matrix.
        matrix.postRotate(rotate);

        // filter=true smooths pixels when the matrix rotates the bitmap.
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                image.getHeight(), matrix, true);
    }

    /**
     * Falls back to 1080 when no height is stored, whereas imageDialog falls back to 1280. The
     * stored int is widened to double.
     */
    public static double getScreenHeight(Activity activity)
    {
        SharedPreferences pref = activity.getSharedPreferences(activity.getString(R.string.KEY), MODE_PRIVATE);
        return pref.getInt("screenHeight",1080);
    }

    public static double getScreenWidth(Activity activity)
    {
        SharedPreferences pref = activity.getSharedPreferences(activity.getString(R.string.KEY), MODE_PRIVATE);
        return pref.getInt("screenWidth",720);
    }

    /**
     * Above KITKAT (API 20 and later), looks up the framework dimension "status_bar_height" by
     * name and returns it in pixels. It returns 0 on older versions or when the resource is not
     * found.
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = activity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Returns temp.jpg at the root of external storage, or null when storage is not mounted.
     * createNewFile leaves an existing file in place, and if creation fails the File is still
     * returned after the stack trace is printed.
     */
    public static File getTempImage() {
        File f = null;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    /**
     * Does nothing when no view has focus, because hiding needs that view's window token.
     * HIDE_NOT_ALWAYS keeps the keyboard up if it was opened with SHOW_FORCED.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * True when the mobile or Wi-Fi network reports an established connection; other network types
     * are not considered.
     */
    private static boolean isDataAvailable(Context context) {
        //If network connection is ok
        boolean isDataAvailable = false;
        ConnectivityManager connec =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo data = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (data != null && data.isConnected())
            isDataAvailable = true;
        else if (wifi != null && wifi.isConnected())
            isDataAvailable = true;
        return isDataAvailable;
    }

    /**
     * A method to check both network availability and data availability
     */
    public static boolean isNetAvailable(Context context) {
        // isNetworkAvailable only reports that a network could be used, while isDataAvailable
        // requires it to be connected, so both must hold.
        return isNetworkAvailable(context) && isDataAvailable(context);
    }

    /**
     * Checks isAvailable rather than isConnected on the mobile and Wi-Fi networks, so a network
     * can count here before any connection exists.
     */
    public static boolean isNetworkAvailable(Context context) {
        //If network connection is ok
        boolean isNetAvailable = false;
        ConnectivityManager connec =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo data = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (data != null && data.isAvailable())
            isNetAvailable = true;
        else if (wifi != null && wifi.isAvailable())
            isNetAvailable = true;
        return isNetAvailable;
    }

    /**
     * Null returns false, and the whole sequence must match Android's built-in email pattern, not
     * just a part of it.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Darkens a colour to 80% per channel and keeps its alpha, for example for a status bar. For
     * example, 0xFF3366CC gives red 51 * 0.8 = 40.8, rounded to 41, green 81.6 to 82 and blue
     * 163.2 to 163.
     */
    public static int manipulateStatusBarColor(int color)
    {
        float factor = 0.8f;
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a,
                Math.min(r,255),
                Math.min(g,255),
                Math.min(b,255));
    }

    /**
     * Returns the MD5 of the string as 32 lowercase hex characters, or "wrong" if the MD5
     * algorithm is unavailable.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        String d = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // Each character is encoded as one US-ASCII byte, and characters outside ASCII are
            // replaced by "?" before hashing, so s.length() equals the byte count.
            digest.update(s.getBytes(Charset.forName("US-ASCII")),0,s.length());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            BigInteger number = new BigInteger(1,messageDigest);
            // The digest has 16 bytes, so the format becomes "%032x"; the zero padding keeps
            // leading zero bytes that BigInteger would drop. The signum of 1 keeps the number
            // positive.
            d = String.format("%0" + (messageDigest.length<<1) + "x", number);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            d = "wrong";
        }


        return d;
    }

    /**
     * BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 rather than its binary
     * expansion. A null Double fails on unboxing.
     */
    public static String moneyExpress(Double i) {return  moneyExpress(BigDecimal.valueOf(i)); }
    /**
     * Groups thousands and keeps at most two decimals, truncating with FLOOR toward negative
     * infinity: 1234.567 gives "1,234.56" and -1.005 gives "-1.01". The minimum of 0 fraction
     * digits overrides the pattern's ".00", so 5 gives "5" and 5.50 gives "5.5". Separators follow
     * the default locale.
     */
    public static String moneyExpress(BigDecimal i) {
        DecimalFormat format = new DecimalFormat("#,##0.00");
        format.setRoundingMode(RoundingMode.FLOOR);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(2);
        return format.format(i);
    }

    /**
     * Builds the dialog as a progress type, switches it to a warning and shows it with Retry and
     * Exit labels. No click listeners are attached here.
     */
    public static void noInternetDialog(Context context){
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("Loading");

        pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText("No Network")
                .setContentText("Please check your internet connection.")
                .setCancelText("Retry")
                .setConfirmText("Exit")
                .showCancelButton(true);
        pDialog.show();
    }

    /**
     * w and h are scale factors, not pixel sizes. For example, a 200x100 resource with w=0.5 and
     * h=2 becomes 100x200, with filtering on. The result is wrapped as a BitmapDrawable for the
     * given resources.
     */
    public static Drawable resizeImage(Resources res, int id, float w, float h) {
        // load the original Bitmap
        Bitmap bitmapOrg = BitmapFactory.decodeResource(res,
                id);

        int bmpWidth = bitmapOrg.getWidth();
        int bmpHeight = bitmapOrg.getHeight();

        // createa matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(w, h);

        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
                bmpWidth, bmpHeight, matrix, true);

        // Bitmap to Drawable
        Drawable bill = new BitmapDrawable(res, resizedBitmap);

        return bill;
    }

    /**
     * Same scaling as the resource overload but on a bitmap the caller already holds; the source
     * bitmap is only read.
     */
    public static Drawable resizeImage(Resources res, Bitmap image, float w, float h) {
        Bitmap bitmapOrg = image;

        int bmpWidth = bitmapOrg.getWidth();
        int bmpHeight = bitmapOrg.getHeight();

        // createa matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(w, h);

        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
                bmpWidth, bmpHeight, matrix, true);

        // Bitmap to Drawable
        Drawable bill = new BitmapDrawable(res, resizedBitmap);

        return bill;
    }

    /**
     * An instance method that stores the default display's size under the keys read by
     * imageDialog, getScreenWidth and getScreenHeight. Those methods use their fallbacks until
     * this has run, and commit writes synchronously.
     */
    public void setScreenWH(Activity activity)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        SharedPreferences pref = activity.getSharedPreferences(activity.getString(R.string.KEY), MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("screenWidth", size.x);
        editor.putInt("screenHeight", size.y);
        editor.commit();
    }

    /**
     * Walks the view tree recursively. Every view that is not an EditText gets a touch listener
     * that hides the keyboard, replacing any touch listener it already had. The listener returns
     * false, so the touch still reaches the view's normal handling.
     */
    private void setupUI(View view, final Activity activity) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView,activity);
            }
        }
    }

    public static String url(String mString) {
        URL url = null;
        String strURL = null;

        try {
            url = new URL(mString);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return null;
        }
        URI uri = null;
        try {
            uri = new URI(url.getProtocol(), url.getUserInfo(),
                    url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            strURL = uri.toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return strURL;
    }

    /**
     * Checks only write storage and audio recording. When both are missing it asks for the
     * combined set; when one is missing it asks for just that group, and it asks for nothing when
     * both are granted. The storage group also requests read permission.
     */
    public static void verifyPermissions(Activity activity) {
        // Check if we have write permission
        int permission_write_external_storage = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission_record = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);

        if (permission_write_external_storage != PackageManager.PERMISSION_GRANTED && permission_record != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_ALL,
                    REQUEST_ALL
            );
        }
        else if(permission_write_external_storage != PackageManager.PERMISSION_GRANTED && permission_record == PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
        else if(permission_write_external_storage == PackageManager.PERMISSION_GRANTED && permission_record != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_RECORD,
                    REQUEST_RECORD
            );
        }
    }

    /**
     * Requests both storage permissions whenever write access is missing, regardless of read
     * access.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED ) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * For URLs with any of the three listed schemes, hands the URL to another app through
     * ACTION_VIEW, steps the WebView back and returns true, so the caller knows the URL was
     * handled outside the WebView. Null URLs, other schemes and cases where no app can open the
     * URL return false.
     */
    public static boolean webAction(String url, Context context, WebView webview)
    {
        boolean boolRtn = false;

        try {
            Log("webAction_url", url);
            if(url != null) {

                if (url.startsWith("whatsapp://") || url.startsWith("octopus://") || url.startsWith("itmss://")) {

                    context.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)));

                    // Runs only after startActivity succeeds; if it throws, the catch skips the
                    // step back and boolRtn stays false.
                    if (webview.canGoBack()) {
                        webview.goBack();
                    }

                    boolRtn = true;

                }
            }

        }catch(ActivityNotFoundException e){
            e.printStackTrace();
        }

        return boolRtn;
    }

    /**
     * Writes at info level only when LOGFLAG is true; otherwise the call does nothing.
     */
    public static void Log(String Type,String Msg){
        if (LOGFLAG == true){
            Log.i(Type,Msg);
        }
    }

    /**
     * An instance method that returns an unshown builder with a title and one positive button. The
     * button's listener is empty, so tapping it only closes the dialog.
     */
    public AlertDialog.Builder DefaultDialog(Context context, String title, String posBtnStr)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 設定對話視窗標題
        builder.setTitle(title);

        /* 設定對話視窗的選項按鈕
         * 1.按鈕顯示文字
         * 2.按鈕監聽器
         */
        builder.setPositiveButton(posBtnStr, new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        return builder;
    }

}
