package tv.cap.player.models;

/** A resume point: the item's name, percent watched and position in ms; kept in prefs by Gson. */
public class PositionModel {
    private String name;
    /**
     * Written here but never read back. Gson still stores it with the rest in prefs.
     */
    private int pro;
    private long time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
