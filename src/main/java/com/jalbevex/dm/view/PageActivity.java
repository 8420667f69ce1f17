/*
 * Hosts one fragment chosen by the BundleEx passed as the "bundle" extra. onCreate first turns a
 * TYPE_OPEN bundle into a concrete object and fragment type. It adds a new fragment only when the
 * container is empty, which is not the case when the activity is recreated with a restored
 * fragment. createFragment maps each known type to its fragment's newInstance and returns null for
 * anything else, in which case the activity finishes.
 */
package com.jalbevex.dm.view;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lidroid.xutils.ViewUtils;
import com.jalbevex.dm.BaseActivity;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.dm.R;
import com.jalbevex.dm.model.BaseObject;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Cate;
import com.jalbevex.dm.model.Open;
import com.jalbevex.dm.model.Vod;
import com.jalbevex.dm.model.Web;

public class PageActivity extends BaseActivity
{
	/**
	 * Returns null for any type without a case, including TYPE_OPEN.
	 */
	private BaseFragment createFragment(int type, BaseObject baseObject) {
		BaseFragment fragment=null;
		Bundle argument = new Bundle();
		// Every fragment gets isHideBack; only TYPE_VOD, TYPE_LIST and TYPE_WEB also receive the object
		// itself.
		argument.putBoolean("isHideBack", baseObject.isHideBack());		
		switch (type)
		{
		case BundleEx.TYPE_VOD:
			argument.putSerializable("baseObject", baseObject);
			fragment = VodFragment.newInstance(argument);
			break;
		case BundleEx.TYPE_RECOMMEND:
			fragment = RecommendFragment.newInstance(argument);
			break;
		case BundleEx.TYPE_LIST:
			argument.putSerializable("baseObject", baseObject);
			fragment = ListFragment.newInstance(argument);
			break;
		case BundleEx.TYPE_CATE:
			fragment = CateFragment.newInstance(argument);
			break;
		case BundleEx.TYPE_COLLECT:
			fragment = CollectFragment.newInstance(argument);
			break;
		case BundleEx.TYPE_SEARCH:
			fragment = SearchFragment.newInstance(argument);
			break;
		case BundleEx.TYPE_MINE:
			fragment = MineFragment.newInstance(argument);
			break;
		case BundleEx.TYPE_HISTORY:
			fragment = HistoryFragment.newInstance(argument);
			break;
		case BundleEx.TYPE_SETTING:
			fragment = SettingFragment.newInstance(argument);
			break;
		case BundleEx.TYPE_WEB:
			argument.putSerializable("baseObject", baseObject);
			fragment = WebFragment.newInstance(argument);
			break;
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The window format is set before super.onCreate and setContentView.
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT); // 半透明
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page);
		ViewUtils.inject(this);
		BundleEx bundleEx = (BundleEx) this.getIntent().getSerializableExtra("bundle");
		BaseObject baseObject = bundleEx.getBaseObject();
		// TYPE_OPEN means the object is an Open. "list" becomes a Cate with TYPE_LIST, "vod" a Vod
		// with TYPE_VOD, and "web" a Web with TYPE_WEB. Other types keep TYPE_OPEN, so
		// createFragment returns null and the activity closes.
		if (bundleEx.getFragmentType() == BundleEx.TYPE_OPEN) {
			Open open = (Open)baseObject;
			if (open.getType().equals("list")) {
				Cate cate = new Cate();			
				// arg1 must hold a String, or the cast throws.
				cate.setCateKey((String)open.getArg1());
				cate.setCateName(open.getTxt());
				cate.setCateType(open.getKey());
				bundleEx.setBaseObject(cate);
				bundleEx.setFragmentType(BundleEx.TYPE_LIST);
			}
			else if (open.getType().equals("vod")) {
				Vod vod = new Vod();
				// The key must be a decimal integer: "42" gives id 42. Other text makes
				// Integer.valueOf throw.
				vod.setId(Integer.valueOf(open.getKey()));
				vod.setTitle(open.getTxt());
				bundleEx.setBaseObject(vod);
				bundleEx.setFragmentType(BundleEx.TYPE_VOD);
			}
			else if (open.getType().equals("web")) {
				bundleEx.setBaseObject(new Web(open.getKey(), open.getTxt()));
				bundleEx.setFragmentType(BundleEx.TYPE_WEB);
			}
		}
		Fragment fragment = getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);

		// After a recreation the FragmentManager has already restored the fragment, so a second
		// one is not added.
		if (fragment == null) { 
			fragment = createFragment(bundleEx.getFragmentType(), bundleEx.getBaseObject());
			if (fragment == null)
				finish();
			else
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		} 
	}

	
}
