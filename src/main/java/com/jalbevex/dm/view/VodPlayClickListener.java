package com.jalbevex.dm.view;

import android.content.Intent;
import android.view.View;

import com.jalbevex.dm.download.Logger;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Play;
import com.jalbevex.dm.model.Web;

class VodPlayClickListener implements View.OnClickListener {

    final VodFragment.VodViewModel owner;

    VodPlayClickListener(VodFragment.VodViewModel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        // playLayout's tag must hold the current Play; without it, getPlayType below fails.
        final Play play = (Play) owner.fragment.playLayout.getTag();

        Logger.log("play.getPlayType()：" + play.getPlayType());
        // For a "web" play, the title is the vod title directly followed by the play title, and
        // PageActivity receives it with TYPE_WEB. Other play types go to PlayActivity.
        if (play.getPlayType().equals("web")) {
            Logger.log("Play.PARSE_WEB");
            Web web = new Web(play.getPlayKey(), play.getVodTitle() + play.getPlayTitle());
            Intent intent = new Intent(owner.mContext, PageActivity.class);
            BundleEx bundle = new BundleEx(web, BundleEx.TYPE_WEB);
            intent.putExtra("bundle", bundle);
            owner.mContext.startActivity(intent);
        } else {
            Logger.log("Play.PlayActivity");
            Intent intent = new Intent(owner.fragment.getActivity(),
                    PlayActivity.class);
            // PlayActivity must read this same "extarPlay" key.
            intent.putExtra("extarPlay", play);
            owner.fragment.getActivity().startActivity(intent);
        }
    }

}
