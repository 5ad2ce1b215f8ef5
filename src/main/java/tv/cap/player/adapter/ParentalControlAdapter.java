/*
 * Lists labelled code-entry rows, each with an edit field, a label and an arrow marker. When a
 * row's field gains focus, the arrow shows, the label turns bold and the field's current text is
 * reported with false. When it loses focus, the arrow hides and the label returns to normal
 * weight. Each bind swaps in a new text watcher that reports the text with true once it is exactly
 * four characters long. Both reports go through the same three-argument callback, which gets the
 * text, the position and that flag.
 */
package tv.cap.player.adapter;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.cap.player.R;

public class ParentalControlAdapter extends RecyclerView.Adapter<ParentalControlAdapter.ParentalHolder> {

    /**
     * Each label fills a row's text view, and the list's size gives the row count.
     */
    List<String> labels;
    /**
     * Receives the field's text, the row position, and true when four characters were entered or
     * false on focus.
     */
    Function3<String, Integer, Boolean, Unit> clickFunctionListener;

    public ParentalControlAdapter(List<String> labels, Function3<String, Integer, Boolean, Unit> clickFunctionListener) {
        this.labels = labels;
        this.clickFunctionListener = clickFunctionListener;
    }


    @Override
    public ParentalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ParentalHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parental_control, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ParentalHolder holder, int position) {
        // Only the label is set on bind. The edit field's text is not reset here.
        holder.txt_password.setText(labels.get(position));

        // The code field holds the row's focus, so its focus changes mark the row.
        holder.et_parent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // On focus the current text of the field is reported with false.
                    clickFunctionListener.invoke(holder.et_parent.getText().toString(), position, false);
                    holder.image_arrow.setVisibility(View.VISIBLE);
                    holder.txt_password.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.et_parent.requestFocus();

                } else {
                    // INVISIBLE hides the arrow but keeps its space, so the label does not shift
                    // when focus moves.
                    holder.image_arrow.setVisibility(View.INVISIBLE);
                    holder.txt_password.setTypeface(Typeface.DEFAULT);
                    holder.et_parent.clearFocus();
                }
            }
        });

        // The watcher of the holder's previous bind is removed, so only the current position is
        // reported.
        holder.et_parent.removeTextChangedListener(holder.watcher);
        holder.et_parent.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example, typing four characters reports nothing until the fourth, then
                // passes the text with true. A fifth character reports nothing, and deleting back
                // to four characters reports again.
                String password = editable.toString();
                // a full four-digit code was entered
                if(password.length() == 4) {
                    clickFunctionListener.invoke(password, position, true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing in size().
        return (labels == null) ? 0 : labels.size();
    }

    public class ParentalHolder extends RecyclerView.ViewHolder {

        ImageView image_arrow;
        TextView txt_password;
        EditText et_parent;
        /**
         * Holds the watcher added by the last bind, so the next bind can remove it before adding
         * its own.
         */
        TextWatcher watcher;

        public ParentalHolder(View itemView) {
            super(itemView);
            image_arrow = itemView.findViewById(R.id.image_arrow);
            txt_password = itemView.findViewById(R.id.txt_password);
            et_parent = itemView.findViewById(R.id.et_parent);
        }
    }
}
