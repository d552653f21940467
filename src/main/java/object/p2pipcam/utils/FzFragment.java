/*
 * A plain support-library Fragment that adds nothing to it.
 */
package object.p2pipcam.utils;

import android.support.v4.app.Fragment;

public class FzFragment extends Fragment {
}
