/**
 * Counts completed loads, capped at maxCount, and repaints the canvas when the percentage reaches
 * nextMilestone, which then rises by 10; maxCount must not be 0.
 */
public final class ProgressCounter {

    public int nextMilestone;
    public int maxCount;
    public int count;

    public final void showProgress() {
        GameEngine.repaintCanvas();
    }

    public final void advance(Object asset) {
        count++;
        if (count > maxCount) {
            count = maxCount;
        }
        int percentComplete = (count * 100) / maxCount;
        if (percentComplete >= nextMilestone) {
            nextMilestone += 10;
            showProgress();
        }
    }
}
