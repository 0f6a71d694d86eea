/*
 * Turns a JSON array of present entries into ListView rows, each showing an HTML-formatted title,
 * a remotely loaded image and a "new" mark. The constructor parses every entry into an Item up
 * front. getView then reuses or inflates a row, reads the ViewHolder cached in its tag and fills
 * it. Whether the mark shows is decided per row through PresentButton.isNew, so it reflects the
 * clicked IDs stored in shared preferences at the moment the row is bound.
 */
package jp.co.fenvelin.android.gussurin.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.fenvelin.android.gussurin.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * プレゼント
 */
public class PresentAdapter extends BaseAdapter {
    /**
     * One parsed entry; openExternalBrowser stays null when the JSON object lacks that key.
     */
    public class Item {
        public String id;
        public String title;
        public String image;
        public String url;
        public String openExternalBrowser;
    }

    private List<Item> items = new ArrayList<Item>();
    private Map<String, Bitmap> images = new HashMap<String,Bitmap>();
    private Context context;

    /**
     * Entries are read in order. A missing id, title, img or url key throws JSONException, which
     * ends the loop, so the adapter keeps only the entries parsed before the failing one.
     */
    public PresentAdapter(Context context, JSONArray resourceJson) {
        try {
            this.context = context;
            for (int i = 0; i < resourceJson.length(); i++) {
                Item item = new Item();
                item.id = resourceJson.getJSONObject(i).getString("id");
                item.title = resourceJson.getJSONObject(i).getString("title");
                item.image = resourceJson.getJSONObject(i).getString("img");
                item.url = resourceJson.getJSONObject(i).getString("url");
                item.openExternalBrowser = null;
                if (resourceJson.getJSONObject(i).has("openExternalBrowser")) {
                    item.openExternalBrowser  = resourceJson.getJSONObject(i).getString("openExternalBrowser");
                }
                items.add(item);
            }
        } catch (JSONException ignored) {}
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // createView returns the recycled row when one is given, so its tag already holds a
        // ViewHolder; only a fresh inflate creates a new one.
        View view = createView(convertView);
        ViewHolder holder = (ViewHolder) view.getTag();

        // textViewの設定
        Spanned title = fromHtml(items.get(position).title);
        holder.text.setText(title);

        // 画像設定
        Picasso.get().load(items.get(position).image).into(holder.image);

        // newマーク
        if (PresentButton.isNew(context, items.get(position).id)) {
            holder.newMark.setVisibility(View.VISIBLE);
        } else {
            holder.newMark.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @SuppressWarnings("deprecation")
    private Spanned fromHtml(String source) {
        // API 24 and later take a flags argument, while older versions only have the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    private View createView(View convertView) {
        if (convertView == null) {
            // Inflated without a parent, so the layout is not attached here; the ListView attaches
            // the returned row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_present, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView image;
        private TextView text;
        private ImageView newMark;

        public ViewHolder(View cell) {
            this.image = cell.findViewById(R.id.image);
            this.text = cell.findViewById(R.id.text);
            this.newMark = cell.findViewById(R.id.new_mark);
        }
    }
}
