package kr.co.braretro.technology.clock.widget.free.view;

/**
 * Ads are not rebuilt: only the listener that the configure screen implements stands here.
 */
public class AdFragment {

    public interface OnAdFragmentListener {
        void onAdEvent(int event, int errorCode);
    }
}
