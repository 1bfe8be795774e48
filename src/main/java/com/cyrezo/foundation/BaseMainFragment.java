/*
 * Declares an empty subclass of the support-library Fragment with no added fields or methods.
 */
package com.cyrezo.foundation;

import android.support.v4.app.Fragment;

public class BaseMainFragment extends Fragment {
}
