/*
 * An Application subclass that sets up process-wide image and leak tooling at startup and holds
 * static state shared by screens, such as the parsed configuration parts, talk adapters, refresh
 * callbacks and the selected product list entry. attachBaseContext installs MultiDex before
 * onCreate runs. onCreate returns early in the LeakCanary analyzer process; otherwise it installs
 * LeakCanary, builds a Picasso instance with an OkHttp disk cache and sets it as the singleton,
 * then registers a Glide-based loader for drawer images. The static fields hold their values only
 * as long as the process lives.
 */
package com.zenbetix.como.library;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerUIUtils;
import com.dralevan.SecondStage.ReformabitTalkHistoryAdapter;
import com.dralevan.SecondStage.TalkAdapter;
import com.dralevan.utility.Storage;
import com.dralevan.utility.Util;
import com.dralevan.view.talk.TalkViewDialog;
import com.dralevan.view.video.myVideo.RefreshCallBack;
import com.dralevan.vo.ActionObject;
import com.dralevan.vo.ContentObject;
import com.dralevan.vo.HistoryItemObject;
import com.dralevan.vo.IconObject;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.LanguageObject;
import com.dralevan.vo.NavigationObject;
import com.dralevan.vo.ThemeObject;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;

public class App extends Application
{
	private RefWatcher refWatcher;
	public static int APPADMINMODE = 0;
	public static String APPNAME,APPAPPID;
	public static LabelObject APPLabel;
	public static Storage mStorage;
	public static TalkAdapter mTalkHistoryAdapter;
	public static Picasso picasso;
	public static ReformabitTalkHistoryAdapter mReformabitTalkHistoryAdapter;
	public static String ProductListView_name;
	
	public static String talkLabel;
	public static int talkIcon_UniNum;
	public static String getProductListView_content() {
		return ProductListView_content;
	}

	public static int getProductListView_position() {
		return ProductListView_position;
	}

	/**
	 * Requires mReformabitTalkHistoryAdapter to have been assigned; if the field is null, this
	 * throws NullPointerException.
	 */
	public static void setReformabitTalkHistoryAdapterStopAndRelease() {
		mReformabitTalkHistoryAdapter.stopAndRelease();
	}

	public static HistoryItemObject mTalkHistory;
	public static String name_temp;
	public static String getProductListView_name() {
		return ProductListView_name;
	}

	public static RefreshCallBack mRefreshCallBack;
	public static RefreshCallBack mDialogRefreshCallBack;
	public static String APPAPIURL;
	public static boolean APPONEDOLLARAPP;
	public static TalkViewDialog talkDialogFragment;

	/**
	 * The dialog's callback is stored in a field separate from mRefreshCallBack, so setting one
	 * does not replace the other.
	 */
	public static void setDialogTalkHistoryAdapterRefreshCallback(
			RefreshCallBack callback) {
		App.mDialogRefreshCallBack = callback;
	}

	// Install multidex support for this application
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	public static void setTalkHistoryAdapterRefreshCallback(
			RefreshCallBack callback) {
		mRefreshCallBack = callback;
	}

	public static ActionObject APPACTION;
	public static String QuestionaireLink;

	public static ThemeObject APPTHEME;
	public static IconObject APPICON;
	public static LanguageObject APPLANGUAGE;
	public static ContentObject APPContent;

	public static Typeface ContentFont;
	public static NavigationObject APPNAVIGATION;

	public static final String FB_NoProfile = "FB_NoProfile";
	public static final String FB_HaveProfile = "FB_HaveProfile";
	public static final String FB_NoToken = "FB_NoToken";
	public static final String FB_HaveToken = "FB_HaveToken";

	// Product_position and name
	public static int ProductListView_position;
	public static String ProductListView_content;

	@Override
	public void onCreate() {
		super.onCreate();
		Util.Log("App", "onCreate");
		if (LeakCanary.isInAnalyzerProcess(this)) {
			// This process is dedicated to LeakCanary for heap analysis.
			// You should not init your app in this process.
			return;
		}
		// refWatcher is assigned only after the analyzer-process check, so getRefWatcher returns
		// null in that process.
		refWatcher = LeakCanary.install(this);
		// Normal app init code...
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass gives the per-app heap limit in megabytes; here it is only logged.
		String memoryClass = activityManager.getMemoryClass() + "";
		Util.Log("RAM", memoryClass);
		String packageName = this.getPackageName();
		Util.Log(packageName, packageName);
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache directory is used instead.
		File cacheDir = getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = getCacheDir();
		}
		final Picasso.Builder builder = new Picasso.Builder(
				getApplicationContext());
		final OkHttpClient client = new OkHttpClient();
		// 1024 * 1024 * 100 is 104,857,600 bytes, a 100 MiB HTTP disk cache for downloaded images.
		client.setCache(new Cache(cacheDir, 1024 * 1024 * 100));
		builder.downloader(new OkHttpDownloader(client));
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel. A 1000 by 1000
		// image therefore takes 2,000,000 bytes of memory rather than 4,000,000.
		builder.defaultBitmapConfig(Bitmap.Config.RGB_565);
		// 1024 * 1024 * 20 is 20,971,520 bytes of decoded bitmaps kept in memory.
		builder.memoryCache(new LruCache(1024 * 1024 * 20));
		builder.indicatorsEnabled(false);
		picasso = builder.build();
		try {

			// setSingletonInstance makes Picasso.with(context) return this configured instance.
			Picasso.setSingletonInstance(picasso);

		} catch (IllegalStateException ignored) {
			// Picasso instance was already set
			// cannot set it after Picasso.with(Context) was already in use
		}

		LeakCanary.install(this);

		//initialize and create the image loader logic
		DrawerImageLoader.init(new AbstractDrawerImageLoader() {
			@Override
			public void set(ImageView imageView, Uri uri, Drawable placeholder) {
				// Glide loads the drawer image from the URI into the view and shows the
				// placeholder until it arrives.
				Glide.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
			}

			@Override
			public void cancel(ImageView imageView) {
				// Glide.clear cancels pending loads for a view that is being recycled or removed.
				Glide.clear(imageView);
			}

			@Override
			public Drawable placeholder(Context ctx, String tag) {
				//define different placeholders for different imageView targets
				//default tags are accessible via the DrawerImageLoader.Tags
				//custom ones can be checked via string
				if (DrawerImageLoader.Tags.PROFILE.name().equals(tag)) {
					return DrawerUIUtils.getPlaceHolder(ctx);
				} else if (DrawerImageLoader.Tags.ACCOUNT_HEADER.name().equals(tag)) {
					// The account header placeholder is a 56 dp drawable with blank text on the
					// primary color; the custom tag below uses the red color instead.
					return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.primary).sizeDp(56);
				} else if ("customUrlItem".equals(tag)) {
					return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.md_red_500).sizeDp(56);
				}
				// Any other tag gets the base loader's default placeholder.
				return super.placeholder(ctx, tag);
			}
		});
	}

	/**
	 * The context's application context must be an App instance, or the cast throws
	 * ClassCastException.
	 */
	public static RefWatcher getRefWatcher(Context context) {
		App application = (App) context.getApplicationContext();
		return application.refWatcher;
	}

}
