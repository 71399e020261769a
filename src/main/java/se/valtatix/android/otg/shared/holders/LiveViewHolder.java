/*
 * RecyclerView holder base that requires subclasses to supply an updateBLF refresh hook.
 */
package se.valtatix.android.otg.shared.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class LiveViewHolder extends RecyclerView.ViewHolder{

    public LiveViewHolder(View root) {
        super(root);
    }

    public abstract void updateBLF();

}
