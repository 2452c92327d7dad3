package galvadex.custom.actionbarPullLoad.viewdelegates;

import android.view.View;

public interface ViewDelegate {


    /**
     * Test whether the given View is scrolled to the top.
     *
     * @param view      View to check
     * @return True if the View is currently the in a state where the
     *         user can Pull.
     */
    public boolean isReadyForPull(View view, float x, float y);

}
