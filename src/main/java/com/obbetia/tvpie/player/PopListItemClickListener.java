/*
 * Item click listener for adapter views; onItemClick does nothing, so item clicks have no effect.
 */
package com.obbetia.tvpie.player;

import android.view.View;
import android.widget.AdapterView;

class PopListItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position,
                            long id) {
    }
}
