/*
 * Shows a list of settings and opens the page chosen by position. Rows 0 and 1 add a full-screen
 * web fragment with a fixed address on the back stack. Row 2 calls Q_AND_A, which uses getQAUrl
 * and getDeviceInfo to build a form address with app and device details and opens it in
 * MyWebActivity. Each choice also logs a screen view.
 */
package jp.co.fenvelin.android.gussurin.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvelin.library.core.PRAbstractFragment;
import com.fenvelin.library.core.PRAnalytics;
import com.fenvelin.library.core.PRNoHeaderWebFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.activities.MyWebActivity;

public class SettingFragment extends PRAbstractFragment implements AdapterView.OnItemClickListener {
    @BindView(R.id.setting_list)    ListView mListView;

    @Override
    public View onCreateViewLogic(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.fragment_setting, null);
      ButterKnife.bind(this, v);

      // The order of this array must match the positions handled in onItemClick. Any position past
      // 2 does nothing.
      String[] settingItems = getActivity().getResources().getStringArray(R.array.setting_item);
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, settingItems);
      mListView.setAdapter(adapter);
      mListView.setOnItemClickListener(this);

      PRAnalytics.getInstance().
        log("ユーザー操作",
            "設定_表示",
            "");

      return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PRNoHeaderWebFragment fragment;
        switch (position) {
            case 0: // EULA
                PRAnalytics.getInstance().googleAnalytics(getString(R.string.analytics_screen_eula));
                fragment = PRNoHeaderWebFragment.createNewInstance("https://app.example/terms");
                getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment, "setting_eula")
                        .addToBackStack("setting_eula")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
                break;
            case 1: // Policy
                PRAnalytics.getInstance().googleAnalytics(getString(R.string.analytics_screen_policy));
                fragment = PRNoHeaderWebFragment.createNewInstance("https://app.example/privacy");
                getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment, "setting_policy")
                        .addToBackStack("setting_policy")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
                break;
            case 2: // Q & A
                PRAnalytics.getInstance().googleAnalytics(getString(R.string.analytics_screen_question));
		        // The clicked row is passed on. Rows from simple_list_item_1 are TextViews, which
		        // Q_AND_A relies on when it casts.
		        Q_AND_A(view);
		        break;
        }
    }

    
    
    /**
     * Q&Aのページを表示します。
     * セッティング項目のクリックリスナーに設定される他、外部からも呼び出し可能です。
     * @param v Settingフラグメント上でクリックされたTextViewのインスタンス
     */
    public void Q_AND_A(View v)
	{
		// The clicked row's text becomes the title of the web screen.
		String settingItem = ((TextView) v).getText().toString();
		
		String url = null;

		// Uses a fixed app name and reply address.
		url = getQAUrl("sleep_baby", "support@mail.example");
            
		// getQAUrl returns null only when encoding fails. In that case nothing is opened.
		if ( null != url )
		{
			// Webでの表示をさせるためにintentを介してMyWebActivityにURLを送信します。
			Intent intent = new Intent(getActivity(), MyWebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", settingItem);
			// Passes the theme as a style resource id for the web activity.
			intent.putExtra("theme", R.style.MyWebActivity);
			this.startActivity(intent);
		}
	}

    /**
     * Q&AフォームのURLを取得します。
     * @param appName : アプリ名
     * @param mailAddress : 返信先のメールアドレス
     * @return Q&AフォームのURLを返します。不正な場合はnullを返します。
     */
    public String getQAUrl(String appName, String mailAddress)
    {
		String url = null;
		try {
			// Joins three query parts with '&'. The app name goes in unencoded, while the address
			// and the device info are URL-encoded, so newlines become %0A and spaces become '+'.
			url = String.format("%s&%s&%s",
			    "https://qa.example/lp/app_qa?appName=" + appName,
			    "address=" + URLEncoder.encode(mailAddress, "UTF-8"),
			    "deviceInfo=" + URLEncoder.encode(this.getDeviceInfo(), "UTF-8")
		    );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
    }

    /**
     * デバイス情報を取得します。
     * @return デバイス情報の文字列を返します。
     */
    private String getDeviceInfo()
    {
		String deviceInfo = null;

		// Stays 0 when the package lookup fails.
		int appVersion = 0;
		PackageManager pm = getActivity().getPackageManager();
    	try {
            PackageInfo packageInfo = pm.getPackageInfo(
                    getActivity().getPackageName(),
                    PackageManager.GET_META_DATA);
	    	appVersion = packageInfo.versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    	    e.printStackTrace();
    	}

		// Produces two blank lines followed by four fields, for example "AppVersion: 12" and
		// "OSVersion: 33", with each line ending in a newline.
		deviceInfo = String.format("" +
				"\n\n" +
			    "AppName: %s\n" +
			    "AppVersion: %d\n" +
			    "Device: %s\n" +
			    "OSVersion: %d\n",
			    getString(R.string.app_name),
			    appVersion,
			    Build.MODEL,
			    android.os.Build.VERSION.SDK_INT
		    );

		return deviceInfo;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.analytics_screen_setting);
    }

    @Override
    protected int getScreenId() {
        return 0;
    }
}
