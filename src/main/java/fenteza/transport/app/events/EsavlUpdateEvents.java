/*
 * Event object holding independent status flags for an update run: needed, not needed, failed,
 * completed, and updated-and-completed. Each flag is a plain boolean that defaults to false.
 * Nothing here keeps the flags mutually exclusive, so receivers must check the combination they
 * care about.
 */
package fenteza.transport.app.events;

public class EsavlUpdateEvents {

    private boolean isCompleted; // When update is completed
    private boolean notNeedUpdate; // When update is Not needed
    private boolean updatedAndCompleted;
    private boolean isFailed; // When update is failed
    private boolean needsUpdate; // When update is needed
    private boolean completed;


    public boolean isNeedsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public void setFailed(boolean failed) {
        isFailed = failed;
    }

    /**
     * Writes isCompleted, the same field setIsCompleted writes, so either setter drives
     * isCompleted().
     */
    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }



    public boolean isUpdatedAndCompleted() {
        return updatedAndCompleted;
    }

    public void setUpdatedAndCompleted(boolean updatedAndCompleted) {
        this.updatedAndCompleted = updatedAndCompleted;
    }

    public boolean isNotNeedUpdate() {
        return notNeedUpdate;
    }

    public void setNotNeedUpdate(boolean notNeedUpdate) {
        this.notNeedUpdate = notNeedUpdate;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    @Override
    public String toString() {
        return "EsavlUpdateEvents{" +
                "isCompleted=" + isCompleted +
                ", notNeedUpdate=" + notNeedUpdate +
                ", updatedAndCompleted=" + updatedAndCompleted +
                ", isFailed=" + isFailed +
                ", needsUpdate=" + needsUpdate +
                ", completed=" + completed +
                '}';
    }
}
