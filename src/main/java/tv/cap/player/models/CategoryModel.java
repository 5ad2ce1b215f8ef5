package tv.cap.player.models;

import com.google.gson.annotations.SerializedName;

/** A live, movie or series category (Xtream get_*_categories); hidden and items_size are local. */
public class CategoryModel {
    @SerializedName("category_id")
    private String id;
    @SerializedName("category_name")
    private String name;
    /**
     * Neither field is sent by the panel. Gson leaves hidden false and items_size 0 until the
     * setters run.
     */
    private boolean hidden;
    private int items_size;

    /**
     * Gson uses this constructor, so id and name come only from "category_id" and "category_name".
     */
    public CategoryModel() {
    }

    /** For the synthetic All / Favorites / Recently Viewed entries the loader puts first. */
    public CategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getItems_size() {
        return items_size;
    }

    public void setItems_size(int items_size) {
        this.items_size = items_size;
    }
}
