/*
 * Forwards progress calls to one ProgressBar. startProgress sets the "Progress" label and the
 * maximum and resets progress to 0.
 */
package unnamed;

import calrarel.CalraRel;

public final class ProgressUpdater {
    public ProgressBar progress = null;
    public ProgressUpdater(ProgressBar progress) {
        this.progress = progress;
    }
    public final void setProgress(long value) {
        this.progress.setProgress(value);
    }
    public final void setProgressText(long value, String text) {
        this.progress.bottomText = text;
        this.progress.setProgress(value);
    }
    public final void startProgress(long maximum, long value, String text) {
        this.progress.topText = "Progress";
        this.progress.maximum = maximum;
        this.progress.setProgress(0L);
    }
    public final void showProgress() {
        this.progress.show();
    }
    public final void hideProgress() {
        this.progress.hide();
    }
    /**
     * MainCanvas uses this flag to pick the centred popup with a Cancel label over the small
     * top-right one.
     */
    public final void setCancelable(boolean cancelable) {
        this.progress.visible = cancelable;
    }
    static {
        CalraRel.classLoaded("ak");
    }
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ak");
    }
    public static void staticSuperCleaningRoutine() {
    }

}
