/*
 * Shows a grid of fixed avatar images and returns the one the user taps to the activity that
 * started it. The adapter maps each cell position to an entry of avatarIds and loads that image
 * through AppGlobal's avatar cache, showing the app icon when no bitmap is available. A tap puts
 * the id into the result intent under "avatar" with RESULT_OK and finishes the activity; the back
 * button finishes without setting a result.
 */
package com.dorreza.wordsearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.DraviZo.InternetClient;

public class AvatarsListActivity extends AppCompatActivity {
    Context context;
    /**
     * The grid's cell order follows this array, and each entry is both the name passed to the
     * avatar loader and the value returned to the caller.
     */
    private static final String[] avatarIds = {"A01", "A02", "A04", "B01", "B03", "B05", "C02", "C04", "D01", "D02", "D03", "E01", "E02", "E04", "E05", "F01", "F02", "F03", "F04", "F05", "FA01", "FA05", "FB01", "FB02", "FB03", "FC01", "FC04", "FD01", "FD02", "FD03", "FE01", "FE02", "FE04", "FG01", "FG04", "FH01", "FH02", "FH03", "FH05", "FI02", "FI03", "G01", "G03", "G05", "H01", "H02", "H05", "I01", "I03", "J01", "J03", "K01", "K03", "L01", "L02", "L03", "M01", "M02", "O01", "O05"};
    /**
     * Cell width and height in pixels; stays zero until onCreate computes it.
     */
    private int avatarSize = 0;
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // Finishing without setResult gives the caller RESULT_CANCELED.
            AvatarsListActivity.this.finish();
        }
    };

    /**
     * Returns the chosen id, which the caller reads from the "avatar" extra.
     */
    public void returnSelectedAvatar(String avatarId) {
        Intent intent = new Intent();
        intent.putExtra("avatar", avatarId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        InternetClient.UserInfo userInfo;
        this.context = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Reads an optional UserInfo parcelable from the launching intent.
            userInfo = (InternetClient.UserInfo) extras.getParcelable("UserInfo");
        } else {
            userInfo = null;
        }
        if (userInfo == null) {
            new InternetClient.UserInfo();
        }
        // requestWindowFeature comes before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.avatars_list);
        GridView gridView = (GridView) findViewById(R.id.GridViewId);
        gridView.setAdapter(new AvatarAdapter(this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position <= AvatarsListActivity.avatarIds.length) {
                    AvatarsListActivity.this.returnSelectedAvatar(AvatarsListActivity.avatarIds[position]);
                }
            }
        });
        ((Button) findViewById(R.id.But1Id)).setOnClickListener(this.backClickListener);
        // applyDimension converts millimetres to pixels using the display's xdpi: at an xdpi of
        // 320, 11 mm is 11 / 25.4 * 320, about 138.6, which the cast truncates to 138.
        this.avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 11.0f, this.context.getResources().getDisplayMetrics());
    }

    @Override // android.app.Activity
    public void onDestroy() {
        super.onDestroy();
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
    }

    public class AvatarAdapter extends BaseAdapter {
        private Context context;

        /**
         * getItemId and getItem return placeholder values; the click listener relies on the
         * position alone.
         */
        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return 0L;
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            return null;
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return AvatarsListActivity.avatarIds.length;
        }

        public AvatarAdapter(Context context) {
            this.context = context;
        }

        @Override // android.widget.Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // New cells get the fixed avatar size, centred scaling and 2-pixel padding; recycled
            // cells are reused as they are, and only their image is replaced.
            if (convertView == null) {
                imageView = new ImageView(this.context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AvatarsListActivity.this.avatarSize, AvatarsListActivity.this.avatarSize));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setPadding(2, 2, 2, 2);
            } else {
                imageView = (ImageView) convertView;
            }
            Bitmap bitmap = null;
            if (position >= 0 && position < AvatarsListActivity.avatarIds.length) {
                bitmap = AppGlobal.getAppGlobalFromContext(AvatarsListActivity.this.context).getAvatarBitmap(AvatarsListActivity.this.context, AvatarsListActivity.avatarIds[position]);
            }
            // Falls back to the app icon when the position is out of range or the loader returns
            // null.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.icon);
            }
            return imageView;
        }
    }
}
