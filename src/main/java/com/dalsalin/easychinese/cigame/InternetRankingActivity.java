/*
 * Shows an online ranking fetched over HTTP and, in the same request, submits the player's stored
 * name and score as headers when both are set. onCreate first asks for a name if none is stored in
 * the "PlayActivity" preferences, then calls getRanking whichever button is pressed. getRanking
 * shows a connecting message and reads the response on a background thread. It then posts a
 * Runnable to the layout that replaces the message with one animated row per three-field line. Any
 * failure other than a malformed URL shows a dialog that closes the activity.
 */
package com.dalsalin.easychinese.cigame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class InternetRankingActivity extends Activity
{
    private static final String LOGTAG = "IRA";

    /**
     * Called on the main thread, since it adds the placeholder view before starting the worker
     * thread. Every later view change is posted back through ll.
     */
    private void getRanking()
    {
        final TextView tv = new TextView(this);
        final LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout2);
        tv.setText(R.string.ir_connecting);
        tv.setTextColor(0xffffffff);
        tv.setTextSize(17.0f);
        ll.addView(tv);
        new Thread()
        {
            public void run()
            {
                SharedPreferences sp = getSharedPreferences("PlayActivity", MODE_PRIVATE);
                String name = sp.getString("name", "");
                // Name and score come from the preferences shared with the game. An empty name or
                // a score of 0 means the request only downloads the ranking.
                int score = sp.getInt("score", 0);
                try
                {
                    URL url = new URL("http://www.ranking.example/_atvn/cigame_ranking.asp?gid=1");
                    HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                    uc.addRequestProperty("User-Agent", "CIGame1/Android 1.0");
                    if (name.length() > 0 && score > 0) {
                        String uid = null;
                        try {
                            @SuppressWarnings("rawtypes")
                            Class c = Class.forName("android.os.SystemProperties");
                            Method get = c.getMethod("get", String.class);
                            uid = (String) get.invoke(c, "ro.serialno");
                        } catch (Exception nfe) {
                            // ignore
                        }
                        // Falls back to the secure ANDROID_ID when the serial property is null or
                        // empty.
                        if (uid == null || uid.length() == 0)
                        {
                            uid = Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                        }
                        Log.i(LOGTAG, "Submission enabled, uid=" + uid);
                        uc.addRequestProperty("Uid", uid);
                        uc.addRequestProperty("Name", name);
                        uc.addRequestProperty("Score", Integer.toString(score));
                        // The checksum header is the bitwise complement of the score, e.g. a score
                        // of 120 sends "-121".
                        uc.addRequestProperty("Checksum", Integer.toString(~score));
                    }
                    // Reads until end of stream or until the 1024-byte buffer is full, so bytes
                    // beyond the first 1024 are never read. offset ends as the count of bytes
                    // held.
                    DataInputStream dis = new DataInputStream(uc.getInputStream());
                    final byte[] ba = new byte[1024];
                    int offset = 0;
                    while (true)
                    {
                        int bytesRead = dis.read(ba, offset, 1024 - offset);
                        // a full buffer makes read() return 0, so stop there as well
                        if (bytesRead <= 0)
                            break;
                        offset += bytesRead;
                    }
                    dis.close();
                    uc.disconnect();
                    // Copied into a final local so the posted Runnable can capture it.
                    final int i = offset;
                    ll.post(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                // The body is decoded as UTF-8 and split into lines on CRLF. Lines
                                // that do not split into exactly three tab-separated fields get no
                                // row but still advance c.
                                String[] ranking = new String(ba, 0, i, "UTF-8")
                                        .split("\r\n");
                                // Removes the connecting message before the rows are added.
                                ll.removeAllViews();
                                int c = 0;
                                for (String cols : ranking)
                                {
                                    String[] columns = cols.split("\t");
                                    if (columns.length == 3)
                                    {
                                        Log.i(LOGTAG, "Line " + c + ": " + cols);
                                        LinearLayout ll2 = new LinearLayout(InternetRankingActivity.this);
                                        ll2.setPadding(10, 8, 0, 0);
                                        final TextView tv1 = new TextView(InternetRankingActivity.this);
                                        tv1.setText(columns[0]);
                                        tv1.setTextColor(0xffffffff);
                                        tv1.setTextSize(20.0f);
                                        // The first and third fields get fixed widths of 40 and
                                        // 100 pixels, and the middle field takes the remaining
                                        // width through its weight of 1.
                                        ll2.addView(tv1, new ViewGroup.LayoutParams(40, ViewGroup.LayoutParams.WRAP_CONTENT));

                                        final TextView tv2 = new TextView(InternetRankingActivity.this);
                                        tv2.setText(columns[1]);
                                        tv2.setTextColor(0xffffffff);
                                        tv2.setTextSize(20.0f);
                                        ll2.addView(tv2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

                                        final TextView tv3 = new TextView(InternetRankingActivity.this);
                                        tv3.setText(columns[2]);
                                        tv3.setTextColor(0xffffffff);
                                        tv3.setTextSize(20.0f);
                                        ll2.addView(tv3, new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));

                                        // Line index 5 goes into linearLayout3 instead of the main
                                        // list. Since c counts every line, including skipped ones,
                                        // this is always the sixth line of the response.
                                        if (c == 5)
                                            ((LinearLayout) findViewById(R.id.linearLayout3)).addView(ll2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        else
                                            ll.addView(ll2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        
                                        AlphaAnimation aa = new AlphaAnimation(0f, 1f);
                                        aa.setDuration(500);
                                        aa.setFillAfter(true);
                                        aa.setStartOffset(c * 300);
                                        ll2.startAnimation(aa);
                                    }
                                    c += 1;
                                }
                            } catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (MalformedURLException e)
                {
                    e.printStackTrace();
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // Other failures, such as connection or read errors, are reported on the main
                    // thread through ll.post.
                    ll.post(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            new AlertDialog.Builder(InternetRankingActivity.this)
                            .setTitle(R.string.as_ranking)
                            .setMessage(R.string.ir_fail)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                             {
                                 public void onClick(DialogInterface dialog, int which)
                                 {
                                     // Skips finish when the activity is already closing.
                                     if (!isFinishing())
                                         finish();
                                 }
                             })
                            .show();
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internetranking);
        // Gives widget_frame a black background with alpha 215 of 255, so it is partly
        // see-through.
        View v = findViewById(android.R.id.widget_frame);
        v.setBackgroundColor(0xff000000);
        v.getBackground().setAlpha(215);
        String name = getSharedPreferences("PlayActivity", MODE_PRIVATE).getString("name", "");
        final EditText et = new EditText(this);
        // With no stored name, the player is asked for one in a dialog that back and outside
        // touches cannot dismiss, so one of its two buttons always leads to getRanking.
        if (name.length() == 0)
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.ir_name_title)
                    .setMessage(R.string.ir_name_msg)
                    .setView(et)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    Editable ed = et.getText();
                                    // Text that is empty or only whitespace is not saved, so the
                                    // next visit asks again and this request carries no
                                    // submission. Non-blank text is stored untrimmed.
                                    if (ed.toString().trim().length() > 0)
                                    {
                                        SharedPreferences.Editor spe = getSharedPreferences(
                                                "PlayActivity",
                                                MODE_PRIVATE)
                                                .edit();
                                        spe.putString("name", ed.toString());
                                        spe.commit();
                                    }
                                    getRanking();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    getRanking();
                                }
                            })
                    .show();
            
        } else
        {
            getRanking();
        }
        // The back button just closes the activity. A ranking thread still running will post to
        // views that are no longer shown.
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

}
