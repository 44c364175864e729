package com.dalsalin.easychinese.cigame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SplashActivity extends Activity
{
    private static final String LOGTAG = "SA";

    /**
     * Bytes copied so far for the current zip entry, reset to 0 per entry and shown as the
     * dialog's progress.
     */
    private int _downloadOffset;
    /**
     * 1-based number of the entry being unpacked, used in the dialog title.
     */
    private int _downloadIndex;
    /**
     * File of the entry currently being written; it stays null until the first entry is opened, so
     * the failure path deletes only a file this run created.
     */
    private File _downloadFile;

    public static final boolean GENDB = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Resource id 0 selects no window animation style.
        getWindow().setWindowAnimations(0);

        // A fresh start shows the company splash first, and its result (request code 9) builds the
        // title screen.
        if (savedInstanceState == null)
        {
            this.startActivityForResult(new Intent(this, CompanySplashActivity.class), 9);
        } else
        {
            // On recreation the company splash is skipped and the title screen is rebuilt directly
            // by calling the same handler with code 9.
            this.onActivityResult(9, Activity.RESULT_CANCELED, null);
        }
    }

    private void downloadData(final File target)
    {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.sa_progress_title);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Placeholder scale of 100 until the first entry's post replaces max with that entry's
        // byte size.
        progressDialog.setMax(100);
        progressDialog.setProgress(2);
        progressDialog.setCancelable(true);
        // Cancelling the dialog closes this activity.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog)
            {
                finish();
            }
        });
        progressDialog.show();

        final Handler handler = new Handler();

        new Thread()
        {
            @Override
            public void run()
            {
                File basepath = target.getParentFile();
                basepath.mkdirs();

                // Cleared before the try so a failure before any entry is opened deletes nothing.
                _downloadFile = null;

                try
                {
                    final URL url = new URL("https://data.example/mobiledata/" + getPackageName() + ".zip");

                    final byte[] buffer = new byte[16 * 1024];

                    final ZipInputStream zis = new ZipInputStream(url.openStream());

                    final Runnable progressRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressDialog.setProgress(_downloadOffset);
                        }
                    };

                    _downloadIndex = 0;
                    for (ZipEntry ze; (ze = zis.getNextEntry()) != null;)
                    {
                        // ZipEntry.getSize returns -1 when the size is unknown; in that case the
                        // copy loop below runs zero times.
                        final int uncsize = (int) ze.getSize();

                        Log.i(LOGTAG, "zip file=" + ze.getName() + " size=" + uncsize);

                        _downloadOffset = 0;
                        ++_downloadIndex;
                        // Entries are placed under the target's parent folder, not at the target
                        // path itself.
                        final File entryFile = new File(basepath.getAbsolutePath() + "/" + ze.getName());
                        final String baseCanonical = basepath.getCanonicalPath();
                        final String entryCanonical = entryFile.getCanonicalPath();
                        // Canonical paths resolve "..", so for base /data/x an entry "../y"
                        // becomes /data/y and is rejected. The appended separator keeps a sibling
                        // such as /data/xy from passing the prefix test. The IOException reaches
                        // the failure dialog below.
                        if (!entryCanonical.startsWith(baseCanonical + File.separator))
                        {
                            throw new IOException("Zip entry outside target folder: " + ze.getName());
                        }
                        _downloadFile = entryFile;
                        FileOutputStream fos = new FileOutputStream(_downloadFile);

                        // Posted once per entry so the dialog's scale is this entry's size and its
                        // title shows the entry number; for the second entry, _downloadIndex is 2.
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressDialog.setMax(uncsize);
                                progressDialog.setTitle(String.format(getString(R.string.sa_progress_msg),
                                        _downloadIndex));
                                progressDialog.setProgress(_downloadOffset);
                            }
                        });

                        long l = System.currentTimeMillis();

                        int readsize;
                        // Copies until exactly uncsize bytes are written; a -1 from read before
                        // that means the stream ran short, and it is treated as a failure.
                        while (_downloadOffset < uncsize)
                        {
                            readsize = zis.read(buffer);
                            if (readsize < 0)
                                throw new IOException("Zip entry ends early: " + ze.getName());
                            _downloadOffset += readsize; 
                            fos.write(buffer, 0, readsize);

                            // Progress posts are limited to about one every 500 ms, so the UI
                            // queue is not flooded for each 16 KB buffer.
                            if ((System.currentTimeMillis() - l) > 500)
                            {
                                l = System.currentTimeMillis();
                                handler.post(progressRunnable);
                            }
                        }
                        fos.close();
                        zis.closeEntry();
                    }
                    zis.close();

                    // After the last entry, the company splash is reopened with code 9, so
                    // onActivityResult builds the title screen as on first launch.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressDialog.dismiss();
                            
                            startActivityForResult(new Intent(SplashActivity.this, CompanySplashActivity.class), 9);
                        }
                    });

                } catch (MalformedURLException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();

                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressDialog.dismiss();

                            new AlertDialog.Builder(SplashActivity.this).setTitle(R.string.sa_dl_fail_title)
                                    .setMessage(R.string.sa_dl_fail_msg).setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            finish();
                                        }
                                    }).show();
                        }
                    });

                    // Only the entry that was being written is removed; entries finished earlier
                    // stay on disk.
                    if (_downloadFile != null)
                    {
                        if (!_downloadFile.delete())
                            _downloadFile.deleteOnExit();
                    }
                }
            }

        }.start();
    }

    static Animation startButtonAnimation;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result reaches the start-label restart after the switch, including code 0 from the
        // main menu.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 9:
            {
                setContentView(R.layout.main);

                findViewById(android.R.id.widget_frame).setBackgroundResource(R.drawable.background);

                TextView startGameText = (TextView) findViewById(R.id.startgame);
                // A non-clickable label does not consume touches, so they fall through to the
                // frame's listener.
                startGameText.setClickable(false);

                startButtonAnimation = new AlphaAnimation(1.0f, 0.0f);
                startButtonAnimation.setDuration(1000);
                // Alpha goes from 1 to 0 in 1 s and then reverses, giving a 2 s pulse that repeats
                // forever.
                startButtonAnimation.setRepeatMode(Animation.REVERSE);
                startButtonAnimation.setRepeatCount(Animation.INFINITE);

                findViewById(android.R.id.widget_frame).setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // already fading out to the main menu; onResume removes the overlay
                        if (findViewById(91) != null)
                            return false;

                        // Stops the pulse so the label stays still under the fading overlay.
                        findViewById(R.id.startgame).setAnimation(null);

                        View blackOverlay = new View(SplashActivity.this);

                        blackOverlay.setBackgroundColor(Color.BLACK);

                        // This id is how the touch guard and onResume find the overlay.
                        blackOverlay.setId(91);
                        ((ViewGroup) getWindow().getDecorView()).addView(blackOverlay);

                        // Fades from transparent to 75% black; fillAfter keeps it dark until
                        // onResume removes it.
                        Animation fadeOut = new AlphaAnimation(0.0f, 0.75f);
                        fadeOut.setDuration(1000);
                        fadeOut.setFillAfter(true);
                        blackOverlay.startAnimation(fadeOut);
                        fadeOut.setAnimationListener(new Animation.AnimationListener()
                        {

                            @Override
                            public void onAnimationStart(Animation animation)
                            {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                // Request code 0 skips the case 9 rebuild, so on return only the
                                // start-label pulse restarts.
                                startActivityForResult(new Intent(SplashActivity.this, MainMenuActivity.class), 0);
                            }
                        });

                        return false;
                    }
                });

                // copyright text
                TextView copyright = (TextView) findViewById(android.R.id.text2);
                copyright.setText(R.string.copyright);

                TextView version = (TextView) findViewById(android.R.id.text1);

                // version variant of this build
                switch (Const.VERSION_TC | Const.VERSION_YN)
                {
                    case Const.VERSION_TC | Const.VERSION_YN:
                        version.setText(R.string.ver_tc_yn);
                        break;

                    case Const.VERSION_TC | Const.VERSION_CN:
                        version.setText(R.string.ver_tc_cn);
                        break;

                    case Const.VERSION_SC | Const.VERSION_CN:
                        version.setText(R.string.ver_sc_cn);
                        break;

                    case Const.VERSION_EN:
                        version.setText(R.string.ver_en_xx);
                        break;

                    default:
                        version.setText("Unknown Version");
                        break;
                }

                break;
            }

        }

        // Runs for every request code, restarting the pulse whenever the title layout is present.
        View bttn = findViewById(R.id.startgame);
        if (bttn != null)
        {
            bttn.startAnimation(startButtonAnimation);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // After returning from the main menu, the overlay is removed so the title is visible and
        // the touch guard allows another start.
        View overlay = findViewById(91);

        if (overlay != null)
            ((ViewGroup) getWindow().getDecorView()).removeView(overlay);
    }
}
