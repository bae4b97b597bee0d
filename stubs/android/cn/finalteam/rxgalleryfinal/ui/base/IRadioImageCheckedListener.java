// Stand-in for the RxGalleryFinal camera helper: told about a single picked (cropped) image.
package cn.finalteam.rxgalleryfinal.ui.base;

public interface IRadioImageCheckedListener {
    void cropAfter(Object t);

    boolean isActivityFinish();
}
