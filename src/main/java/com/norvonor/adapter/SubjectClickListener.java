/*
 * Starts SubjectContentActivity for a tapped SubjectListAdapter row, passing only the item's id.
 */
package com.norvonor.adapter;

import android.content.Intent;
import android.view.View;

import com.norvavel.tormemex.SubjectContentActivity;

class SubjectClickListener implements View.OnClickListener {
    final SubjectListAdapter adapter;

    SubjectClickListener(SubjectListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Relies on the row's tag being an Integer position into the adapter's items.
        int position = (int) v.getTag();
        Intent intent = new Intent(adapter.context, SubjectContentActivity.class);
        intent.putExtra("id", adapter.items.get(position).getId());
        adapter.context.startActivity(intent);
    }
}
