/*
 * Custom compound view for one menu entry: it inflates its own layout, then fills a name label and
 * a logo from XML attributes and scales the inner content. All three constructors go through init,
 * so the label and logo fields are set before setName or setImage can be called. The entry is made
 * focusable and clickable, with focus and click listeners that do nothing.
 */
package tv.cap.player.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import tv.cap.player.R;

public class Menu  extends ConstraintLayout {
    private TextView txtName;
    private ImageView imageLogo;

    public Menu(Context context) {
        super(context);
        init(context, null);
    }

    public Menu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Menu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The layout is attached to this view (attachToRoot true), so the findViewById calls below
     * search the inflated layout. When attrs is null, as with the one-argument constructor, the
     * defaults written here apply: image resource 0 and scale 1f.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_menu, this, true);

        txtName = findViewById(R.id.txt_name);
        imageLogo = findViewById(R.id.image_logo);

        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.MenuView);

        if (a != null) {
            setName(a.getString(R.styleable.MenuView_name));

            setImage(a.getResourceId(R.styleable.MenuView_image, 0));
            LinearLayout content = findViewById(R.id.menu_content);
            // The same factor goes to X and Y so the content keeps its proportions; a value of 1.2
            // enlarges it by a fifth on both axes.
            Float scaleUpValue = a.getFloat(R.styleable.MenuView_scale, 1f);
            content.setScaleX(scaleUpValue);
            content.setScaleY(scaleUpValue);

            // Recycling comes only after every attribute has been read from the array.
            a.recycle();
        }



        // make the item focusable and clickable
        this.setFocusable(true);
        this.setClickable(true);
        setOnFocusChangeListener((v, hasFocus) -> {
        });
        setOnClickListener((v) -> {

        });
    }

    public void setName(String name){
        txtName.setText(name);
    }

    public void setImage(int res){
        imageLogo.setImageResource(res);
    }
}
