package tv.cap.player.apps;

/**
 * One entry of the home side menu: an id, a label and a drawable.
 */
public class SideMenu {
    /**
     * This class has no setters or constructor arguments, and none of its code sets the fields.
     */
    private String id;
    private String name;
    private int image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
