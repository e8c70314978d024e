/*
 * On a tap it calls adapter.updateLoadMoreState(1, false), which clears loadFailed and may reset
 * the footer state. It then sets loadFailed true so later busy updates are ignored, and only after
 * that runs the wrapped listener.
 */
package app.adapter;

import android.view.View;

public class LoadFailedClickListener implements android.view.View.OnClickListener {
    public final BoxAdapter adapter;
    public final View.OnClickListener listener;

    public LoadFailedClickListener(BoxAdapter adapter,View.OnClickListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        System.out.println("xxxxxxx setOnLoadFailedClick - 1");
        adapter.updateLoadMoreState(1,false);
        System.out.println("xxxxxxx setOnLoadFailedClick - 2");
        adapter.loadFailed = true;
        System.out.println("xxxxxxx setOnLoadFailedClick - 3");
        listener.onClick(v);
        System.out.println("xxxxxxx setOnLoadFailedClick - 4");
    }
}
