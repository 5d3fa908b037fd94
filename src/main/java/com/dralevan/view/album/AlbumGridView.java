/*
 * Shows one album's pictures in a three-column grid. The creator sets the album id, title and
 * position through setAlbumList, setFragmentTitle and setPosition before the fragment is attached.
 * onCreateView inflates the layout and keeps the RecyclerView, and onActivityCreated then builds
 * the toolbar, the talk menu and an AlbumGridAdapter from the album held in App.mStorage. Those
 * three values go into the saved-state bundle, but a restored instance navigates back instead of
 * rebuilding the grid.
 */
package com.dralevan.view.album;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.Adapter.album.AlbumGridAdapter;
import com.dralevan.SecondStage.MainActivity;
import com.dralevan.view.Base.ToolbarFragment;
import com.dralevan.vo.ThemeObject;

public class AlbumGridView extends ToolbarFragment{

    private RecyclerView mRecyclerView;
    private View rootView;
    private SharedPreferences sharedPrefs;
    /**
     * This class's own position field: setPosition below writes here, and this value is the one
     * passed to the adapter.
     */
    private int mPos = -1;
    private String albumListId;
    private ThemeObject appTheme;
    AlbumGridAdapter mAlbumGridAdapter;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sharedPrefs = getActivity().getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE);

        // When the fragment is recreated from saved state, the values are read back and back
        // navigation is triggered, so the grid is built only on a fresh creation.
        if (savedInstanceState != null){
            mPos = savedInstanceState.getInt("mPos");
            albumListId = savedInstanceState.getString("albumListId");
            fragmentTitle = savedInstanceState.getString("fragmentTitle");
            getActivity().onBackPressed();
        }else {
            // If storage is missing or holds no album for albumListId, nothing is set up, and the
            // view stays empty with an unstyled toolbar.
            if (App.mStorage != null && App.mStorage.AlbumObjectList != null) {
                if (App.mStorage.getAlbumObject(albumListId) != null) {
                    appTheme = App.APPTHEME;
                    setFragmentToolbar(rootView, appTheme, fragmentTitle);
                    setTalkMenu(rootView, (MainActivity) getActivity());
                    mAlbumGridAdapter = new AlbumGridAdapter(getActivity(), albumListId, App.mStorage.getAlbumObject(albumListId), mPos, sharedPrefs, fragmentTitle, appTheme);
                    // 3 is the grid's column count.
                    GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 3);
                    mRecyclerView.setLayoutManager(mGridLayoutManager);
                    mRecyclerView.setAdapter(mAlbumGridAdapter);
                    // The listener overrides no callbacks, so scrolling adds no behaviour.
                    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    });
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.album_grid, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.gridRecyclerView);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPos", mPos);
        outState.putString("albumListId", albumListId);
        outState.putString("fragmentTitle", fragmentTitle);
    }

    public void setAlbumList(String id) {
        albumListId = id;
    }

    @Override
    public void setPosition(int pos) {
        mPos = pos;
    }

}
