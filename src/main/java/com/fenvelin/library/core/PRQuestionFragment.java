/*
 * A support-contact screen. newInstance packs the FAQ link, app name, recipient address and colors
 * into the argument bundle, and onCreateView reads them back to hide the FAQ button, fill the
 * category spinner and tint the background and explanation text. onClick then dispatches the three
 * buttons. Sending builds a mailto intent whose subject joins the app name with the chosen
 * category and whose body is the typed message plus device model, SDK level and app version. The
 * spinner and message field are kept in fields so that onClick can read them after onCreateView
 * has run.
 */
package com.fenvelin.library.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenvelin.library.R;

public class PRQuestionFragment extends Fragment implements View.OnClickListener {
    private static final String ARGMENT_FAQ_URL = "ARGMENT_FAQ_URL";
    private static final String ARGMENT_APP_NAME = "ARGMENT_APP_NAME";
    private static final String ARGMENT_SEND_TO = "ARGMENT_SEND_TO";
    private static final String ARGMENT_BACKGROUND_COLOR = "ARGMENT_BACKGROUND_COLOR";
    private static final String ARGMENT_RESOURCE_ID = "ARGMENT_RESOURCE_ID";
    private static final String ARGMENT_EXPLANATION_COLOR = "ARGMENT_EXPLANATION_COLOR";

    // 背景色を使用
    public static final int NO_RESOURCE = -1;

    /**
     * Set in onCreateView and read in onClick when composing the mail, so a click only works on a
     * created view.
     */
    private Spinner mMailCategorySpinner;
    private EditText mEditTextMail;
    private LinearLayout mBaseLayout;
    private TextView mExplanation;

    /**
     * 問い合わせFragment生成
     *
     * @param faqUrl
     * @param appName
     * @param sendTo
     * @param backgroundColor
     * @param backgroundResource
     * @param explanationColor
     * @return
     */
    public static PRQuestionFragment newInstance(String faqUrl, String appName, String sendTo, int backgroundColor, int backgroundResource, int explanationColor) {
        // Pass NO_RESOURCE for a color or resource to leave it unset; as an int, opaque white
        // 0xFFFFFFFF also equals -1 and is read the same way.
        Bundle args = new Bundle();
        args.putString(ARGMENT_FAQ_URL, faqUrl);
        args.putString(ARGMENT_APP_NAME, appName);
        args.putString(ARGMENT_SEND_TO, sendTo);
        args.putInt(ARGMENT_BACKGROUND_COLOR, backgroundColor);
        args.putInt(ARGMENT_RESOURCE_ID, backgroundResource);
        args.putInt(ARGMENT_EXPLANATION_COLOR, explanationColor);

        PRQuestionFragment fragment = new PRQuestionFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so it is not attached here; the caller attaches
        // the returned view.
        View view = inflater.inflate(R.layout.fragment_question, null);

        // faqUrl
        if (getArguments().getString(ARGMENT_FAQ_URL) == null) {
            // With no FAQ URL the button is hidden, so the question branch in onClick is reached
            // only when a URL exists to parse.
            view.findViewById(R.id.question_button).setVisibility(View.GONE);
        }

        // お問い合わせカテゴリ
        String[] items = getActivity().getResources().getStringArray(R.array.mail_topic_category);
        // The chosen category string ends up in the mail subject.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        mMailCategorySpinner = view.findViewById(R.id.topic_spinner);
        mMailCategorySpinner.setAdapter(adapter);

        // メッセージ
        mEditTextMail = view.findViewById(R.id.mail_message);

        // 背景
        mBaseLayout = view.findViewById(R.id.background);
        // The color takes precedence over the resource, e.g. color NO_RESOURCE with a drawable id
        // gives setBackgroundResource; if both are NO_RESOURCE, the layout's own background stays.
        if (getArguments().getInt(ARGMENT_BACKGROUND_COLOR) != NO_RESOURCE) {
            mBaseLayout.setBackgroundColor(getArguments().getInt(ARGMENT_BACKGROUND_COLOR));
        } else if (getArguments().getInt(ARGMENT_RESOURCE_ID) != NO_RESOURCE) {
            mBaseLayout.setBackgroundResource(getArguments().getInt(ARGMENT_RESOURCE_ID));
        }

        // 説明文
        mExplanation = view.findViewById(R.id.explanation);
        // Without a color argument the explanation keeps the text color from the layout.
        if (getArguments().getInt(ARGMENT_EXPLANATION_COLOR) != NO_RESOURCE) {
            mExplanation.setTextColor(getArguments().getInt(ARGMENT_EXPLANATION_COLOR));
        }

        // ボタン
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.send_button).setOnClickListener(this);
        // All three buttons share this fragment as listener, and onClick tells them apart by view
        // id.
        view.findViewById(R.id.question_button).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            // Back returns to whatever sits below this fragment on the activity's back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (id == R.id.send_button) {
            PackageManager pm = getActivity().getPackageManager(); // パッケージマネージャーを取得
            PackageInfo info;
            StringBuilder builder = new StringBuilder();
            builder.setLength(0);
            // Body layout: message, three line breaks, then "MODEL:" and "OS VERSION:" lines, each
            // followed by a blank line.
            builder.append(mEditTextMail.getText() + "\n\n\n");
            builder.append("MODEL:" + android.os.Build.MODEL + "\n\n");
            builder.append("OS VERSION:" + android.os.Build.VERSION.SDK_INT + "\n\n");
            try {
                // If this package's own info cannot be found, the version lines are left out and
                // the mail is still sent.
                info = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                builder.append("appVersionCode:" + info.versionCode + "\n\n");
                builder.append("appVersionName:" + info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SENDTO);
            // Java string concatenation turns a missing address into the text "null" in the URI.
            sendIntent.setData(Uri.parse("mailto:" + getArguments().getString(ARGMENT_SEND_TO)));
            // For app name "Foo" and category "Bug", the subject is "Foo(android):Bug".
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getArguments().getString(ARGMENT_APP_NAME) + "(android):" + mMailCategorySpinner.getSelectedItem());
            sendIntent.putExtra(Intent.EXTRA_TEXT, new String(builder));
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                // With no app able to handle mailto, a long toast is shown in place of a crash.
                Toast.makeText(getActivity(), R.string.pr_no_mail_app, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.question_button) {
            final Uri uri = Uri.parse(getArguments().getString(ARGMENT_FAQ_URL));
            final Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // Unlike the send branch, this start has no ActivityNotFoundException handler.
            startActivity(i);
        }
    }
}
