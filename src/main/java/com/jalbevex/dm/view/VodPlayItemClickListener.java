/*
 * Starts playback for a tapped episode button. The Open at that position in the fragment's
 * openList carries the Play in arg2, and the play type picks the screen. A web play is wrapped in
 * a Web built from its key and a combined title. Other types pass the Play itself as the
 * "extarPlay" extra to PlayActivity.
 */
package com.jalbevex.dm.view;

import android.content.Intent;
import android.view.View;

import com.jalbevex.dm.adapter.ButtonAdapter;
import com.jalbevex.dm.download.Logger;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Open;
import com.jalbevex.dm.model.Play;
import com.jalbevex.dm.model.Web;

class VodPlayItemClickListener implements ButtonAdapter.OnButtonItemClickListener {

    final VodFragment.VodViewModel owner;

    VodPlayItemClickListener(VodFragment.VodViewModel owner){
        this.owner = owner;
    }

    @Override
    public void onItemClick(View view, int position) {
        Open op = (Open) owner.fragment.openList.get(position);
        final Play play = (Play) op.getArg2();

        Logger.log("play.getPlayType()：" + play.getPlayType());
        // Same routing as VodPlayClickListener, but the Play comes from the clicked item rather
        // than playLayout's tag. Web plays go to PageActivity with TYPE_WEB.
        if (play.getPlayType().equals("web")) {
            Logger.log("Play.PARSE_WEB");
            // The two titles are joined with no separator, so "Show" and "Ep 1" give "ShowEp 1".
            Web web = new Web(play.getPlayKey(), play.getVodTitle() + play.getPlayTitle());
            // This branch starts the activity from owner.mContext, while the other branch uses the
            // fragment's activity.
            Intent intent = new Intent(owner.mContext, PageActivity.class);
            BundleEx bundle = new BundleEx(web, BundleEx.TYPE_WEB);
            intent.putExtra("bundle", bundle);
            owner.mContext.startActivity(intent);
        } else {
            Logger.log("Play.PlayActivity");
            Intent intent = new Intent(owner.fragment.getActivity(),
                    PlayActivity.class);
            intent.putExtra("extarPlay", play);
            owner.fragment.getActivity().startActivity(intent);
        }
    }

}
