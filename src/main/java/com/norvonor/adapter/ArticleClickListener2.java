/*
 * Opens the article content screen for a tapped row: the tag set on the row during binding gives
 * the list position, and the item at that position supplies the id and a type code.
 */
package com.norvonor.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norvonor.model.ArticleItem;
import com.norvavel.tormemex.ArticleContentActivity;

class ArticleClickListener2 implements View.OnClickListener {

    final ArticleListAdapter2 adapter;

    ArticleClickListener2(ArticleListAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        Intent intent = new Intent(adapter.context, ArticleContentActivity.class);
        ArticleItem item = adapter.items.get(position);
        intent.putExtra("id", item.getId());
        // Type 1002 is sent only when the type name is not 作品 and classify is non-empty; every
        // other case sends 1001.
        if ("作品".equals(item.getTypeName())) {
            intent.putExtra("type", 1001);
        } else {
            if (!TextUtils.isEmpty(item.getClassify())) {
                intent.putExtra("type", 1002);
            } else {
                intent.putExtra("type", 1001);
            }
        }
        adapter.context.startActivity(intent);
    }

}
