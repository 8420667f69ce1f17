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
	private BaseFragment createFragment(int type, BaseObject baseObject) {
		BaseFragment fragment=null;
		Bundle argument = new Bundle();
		// Every fragment gets isHideBack; only types 0, 3 and 11 also receive the object itself.
		argument.putBoolean("isHideBack", baseObject.isHideBack());		
		switch (type)
		{
		case 0:
			argument.putSerializable("baseObject", baseObject);
			fragment = VodFragment.newInstance(argument);
			break;
		case 2:
			fragment = RecommendFragment.newInstance(argument);
			break;
		case 3:
			argument.putSerializable("baseObject", baseObject);
			fragment = ListFragment.newInstance(argument);
			break;
		case 4:
			fragment = CateFragment.newInstance(argument);
			break;
		case 9:
			fragment = CollectFragment.newInstance(argument);
			break;
		case 5:
			fragment = SearchFragment.newInstance(argument);
			break;
		case 6:
			fragment = MineFragment.newInstance(argument);
			break;
		case 1:
			fragment = HistoryFragment.newInstance(argument);
			break;
		case 7:
			fragment = SettingFragment.newInstance(argument);
			break;
		case 11:
			argument.putSerializable("baseObject", baseObject);
			fragment = WebFragment.newInstance(argument);
			break;
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The window format is set before the content view is created.
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT); // 半透明
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page);
		ViewUtils.inject(this);
		BundleEx bundleEx = (BundleEx) this.getIntent().getSerializableExtra("bundle");
		BaseObject baseObject = bundleEx.getBaseObject();
		// Type -1 means the object is an Open. "list" becomes a Cate with type 3, "vod" a Vod with
		// type 0, and "web" a Web with type 11. Other types keep -1, so createFragment returns
		// null and the activity closes.
		if (bundleEx.getFragmentType() == -1) {
			Open open = (Open)baseObject;
			if (open.getType().equals("list")) {
				Cate cate = new Cate();			
				cate.setCateKey((String)open.getArg1());
				cate.setCateName(open.getTxt());
				cate.setCateType(open.getKey());
				bundleEx.setBaseObject(cate);
				bundleEx.setFragmentType(3);
			}
			else if (open.getType().equals("vod")) {
				Vod vod = new Vod();
				// The Open key must be a whole number here, or Integer.valueOf throws.
				vod.setId(Integer.valueOf(open.getKey()));
				vod.setTitle(open.getTxt());
				bundleEx.setBaseObject(vod);
				bundleEx.setFragmentType(0);
			}
			else if (open.getType().equals("web")) {
				bundleEx.setBaseObject(new Web(open.getKey(), open.getTxt()));
				bundleEx.setFragmentType(11);
			}
		}
		Fragment fragment = getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);

		// After recreation the fragment manager restores the existing fragment, so a new one is
		// only built when none is present.
		if (fragment == null) { 
			fragment = createFragment(bundleEx.getFragmentType(), bundleEx.getBaseObject());
			if (fragment == null)
				finish();
			else
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		} 
	}

	
}
