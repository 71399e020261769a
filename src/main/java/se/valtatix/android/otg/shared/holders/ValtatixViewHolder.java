/*
 * Plain RecyclerView holder that adds nothing beyond passing its root view up.
 */
package se.valtatix.android.otg.shared.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ValtatixViewHolder extends RecyclerView.ViewHolder {

    public ValtatixViewHolder(View view) {
        super(view);
    }

}
