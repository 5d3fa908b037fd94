/*
 * Lists albums with a thumbnail, a name and a photo count, and opens an album when its row is
 * tapped. A tap starts a getFBAlbumPhoto task behind a LoadingDot dialog. The task takes the
 * album's photos from App.mStorage if they are stored there, and otherwise fetches them from the
 * API when the network is available. On success it stores the result and asks the host Activity,
 * used as a ChangeFragmentCallBack, to show an AlbumGridView for that album. The field
 * getFBAlbumPhotoTask keeps the latest task so that stopAsyncTask can cancel it.
 * setAlbumGridObject replaces the data source.
 */
package com.dralevan.Adapter.album;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.SecondStage.ChangeFragmentCallBack;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;
import com.dralevan.utility.loading.LoadingDot;
import com.dralevan.view.album.AlbumGridView;
import com.dralevan.view.album.AlbumListView;
import com.dralevan.vo.AlbumGridObject;
import com.dralevan.vo.AlbumItemObject;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.ThemeObject;
import com.squareup.picasso.Callback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout mLinearLayout;
        ImageView img;
        TextView mTextView;
        TextView mTextView1;
        ViewHolder(View view){
            super(view);
            mLinearLayout = (LinearLayout)view.findViewById(R.id.LinearLayout);
            img = (ImageView)view.findViewById(R.id.row_icon);
            mTextView = (TextView)view.findViewById(R.id.row_title);
            mTextView1 = (TextView)view.findViewById(R.id.row_count);
        }
    }

    /**
     * Holds only the most recently started task; a new tap replaces the reference without
     * cancelling the earlier task.
     */
    getFBAlbumPhoto getFBAlbumPhotoTask;
    private final ThemeObject appTheme;
    private final Activity mContext;
    private final AlbumListView albumListView;
    private AlbumGridObject mAlbumGridObject;
    private final LabelObject appLabel;
    private final String appId;
    private final String apiUrl;
    private final String language;
    private final ChangeFragmentCallBack mChangeFragmentCallBack;

    public AlbumListAdapter(Activity mContext, final AlbumListView albumListView, String apiUrl, String appId, AlbumGridObject mAlbumGridObject, ThemeObject appTheme, LabelObject appLabel, String language){
        this.mContext = mContext;
        this.albumListView = albumListView;
        this.apiUrl = apiUrl;
        this.appId = appId;
        this.mAlbumGridObject = mAlbumGridObject;
        this.appTheme = appTheme;
        this.appLabel = appLabel;
        this.language = language;
        // The Activity passed in must implement ChangeFragmentCallBack, or this cast throws
        // ClassCastException when the adapter is built.
        mChangeFragmentCallBack = (ChangeFragmentCallBack) mContext;
    }

    @Override
    public int getItemCount() {
        // Expects mAlbumGridObject to be non-null whenever the list is laid out.
        return mAlbumGridObject.getlength();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The loading drawable serves as both placeholder and error image, and every successful
        // load, cached or not, plays the 300 ms flip around the X axis.
        App.picasso.load(Util.url(mAlbumGridObject.get(position).getthumbnail())).error(R.drawable.loading).placeholder(R.drawable.loading).into(holder.img, new Callback() {
            @Override
            public void onSuccess() {
                ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(holder.img, "rotationX", 90f, 0f);
                mObjectAnimator.setDuration(300);
                mObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                mObjectAnimator.start();
            }

            @Override
            public void onError() {

            }
        });

        holder.mTextView.setText(mAlbumGridObject.get(position).getname());
        holder.mTextView.setTextColor(appTheme.getColor("Font_main"));
        holder.mTextView.setTypeface(App.ContentFont);

        // The count is wrapped in parentheses, so an album with 12 photos shows "(12)".
        holder.mTextView1.setText("("+mAlbumGridObject.get(position).getcount()+")");
        holder.mTextView1.setTextColor(Color.parseColor("#6b6b6b"));
        holder.mTextView1.setTypeface(App.ContentFont);

        holder.mLinearLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Each tap creates a new task for the album bound at this position, because an
                // AsyncTask instance can be executed only once.
                getFBAlbumPhotoTask = new getFBAlbumPhoto(mAlbumGridObject.get(position));
                // doInBackground ignores its parameters, so the nulls passed here are not used.
                getFBAlbumPhotoTask.execute(null, null);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
        View convertView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.album_row, parentView, false);
        return new ViewHolder(convertView);
    }

    public void setAlbumGridObject(AlbumGridObject mAlbumGridObject){
        this.mAlbumGridObject = mAlbumGridObject;
    }

    /**
     * After cancel, AsyncTask skips onPostExecute, so a cancelled task never switches fragments;
     * onCancelled closes its loading dialog.
     */
    public void stopAsyncTask(){
        if(getFBAlbumPhotoTask != null){
            getFBAlbumPhotoTask.cancel(true);
            getFBAlbumPhotoTask = null;
        }
    }

    /**
     * Runs on a background thread to get one album's photo list, then on the UI thread switches to
     * the grid view. onPreExecute shows the loader, and onPostExecute or onCancelled closes it.
     */
    class getFBAlbumPhoto extends AsyncTask {
        LoadingDot loader;
        AlbumGridObject.album mAlbum;
        AlbumItemObject mAlbumItemObject;
        public getFBAlbumPhoto(AlbumGridObject.album mAlbum){
            this.mAlbum = mAlbum;
        }
        @Override
        protected Object doInBackground(Object[] params) {
            // Stored data wins over the network; when neither source applies, mAlbumItemObject
            // stays as it was, which is null on a fresh task, so no fragment is opened.
            if (mContext != null) {
                if (App.mStorage.getAlbumObject(mAlbum.getid()) != null) {
                    mAlbumItemObject = App.mStorage.getAlbumObject(mAlbum.getid());
                } else if (Util.isNetAvailable(mContext)) {
                    // The placeholders are replaced in the URL, so with appId "7" and album id
                    // "42" the query becomes
                    // ?action=getAlbumPhoto&appId=7&albumId=42&fullList=true after apiUrl.
                    try {
                        //get selected album id
                        String albumId = mAlbum.getid();

                        //set API to get photo with selected album id
                        String API_URL = (apiUrl + "?action=getAlbumPhoto&appId=:app_id&albumId=:album_id&fullList=true").replace(":album_id", albumId).replace(":app_id", appId);
                        //convert JSONObject to object
                        JSONObject json = JsonReader.main(API_URL);
                        mAlbumItemObject = new AlbumItemObject(json);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed fetch or parse returns null, so onPostExecute only closes the
                        // loader and stays on the list.
                        return null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            return mAlbumItemObject;
        }

        @Override
        protected void onPostExecute(Object item) {
            super.onPostExecute(item);
            // If the dialog was already dismissed before the result arrives, the result is dropped
            // and no fragment is opened.
            if(loader.isShowing()){
                loader.cancel();
                // A stored album opens offline too.
                if(item != null && mContext != null){
                    AlbumGridView mAlbumGridView = new AlbumGridView();
                    mAlbumGridView.setPosition(0);
                    mAlbumGridView.setFragmentTitle(mAlbum.getname());
                    mAlbumGridView.setAlbumList(mAlbum.getid());
                    // Storing the result lets later taps on the same album take the storage branch
                    // in doInBackground without a network call.
                    App.mStorage.addAlbumObjectList(mAlbum.getid(), mAlbumItemObject);
                    if(mChangeFragmentCallBack != null) mChangeFragmentCallBack.changeFragment(true, mAlbumGridView, 0);
                }
            }
        }

        @Override
        protected void onCancelled() {
            // loader is created only in onPreExecute when mContext is non-null, so it can be null
            // here.
            if (loader != null && loader.isShowing()) loader.cancel();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mContext != null){
                loader = new LoadingDot(mContext, "album", appTheme);
                // Reached only on the UI thread before doInBackground, so the dialog is visible
                // while the fetch runs.
                if (!loader.isShowing()) loader.show();
            }
        }
    }
}
