package com.dralevan.view.Base;

import android.app.Fragment;

/**
 * Base of the app's page fragments (framework fragments, as the pager adapters hold).
 */
public class BaseFragment extends Fragment {
}
