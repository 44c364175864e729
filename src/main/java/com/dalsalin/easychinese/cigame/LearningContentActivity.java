/*
 * Shows one learning item at a time, with its picture, name, phonetics and a voice clip, and lets
 * the user step through the list. onStart plays a white fade-in overlay, reads the item list from
 * a serialized asset, and shows the item at the index passed in the "n" intent extra.
 * updateQuestion fills the views and flips the image with a scale animation. navButtonClick moves
 * the index by one before calling it again. The voice button plays the current item's audio bytes
 * through a MediaPlayer that is replaced on each play and released in onDestroy.
 */
package com.dalsalin.easychinese.cigame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class LearningContentActivity extends AdActivity
{
    private static final String LOGTAG = "LCA";
    private MediaPlayer _mp;
    /**
     * Read from the asset on every onStart, and updateQuestion indexes into it.
     */
    private ArrayList<Question2Item> _questionsArray;
    /**
     * Position of the shown item, kept within 0 to size minus 1 by disabling the previous and next
     * buttons at the ends.
     */
    private int _index;
    /**
     * Voice bytes of the current item, set by updateQuestion and handed to playAudio by the voice
     * button.
     */
    private byte[] _voiceData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learningcontent);
        setHasAd();
        _index = getIntent().getIntExtra("n", 0);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        
        // fade-in animation
        final View v = new View(LearningContentActivity.this);
        // The white overlay is added to the root frame so it covers the whole screen. It fades
        // from opaque to clear over 1 second and is removed when the animation ends.
        final FrameLayout fl = (FrameLayout) findViewById(R.id.imageview).getRootView();
        v.setBackgroundColor(0xffffffff);
        fl.addView(v);
        AlphaAnimation aa = new AlphaAnimation(1f, 0f);
        aa.setDuration(1000);
        aa.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {}

            @Override
            public void onAnimationRepeat(Animation animation)
            {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                fl.removeView(v);
            }
        });
        aa.setFillAfter(true);
        v.startAnimation(aa);
        
        try
        {
            // The asset holds a Java-serialized ArrayList of Question2Item. Every read error is
            // only logged.
            ObjectInputStream ois = new ObjectInputStream(getAssets().open("data.imy"));
            @SuppressWarnings("unchecked")
            ArrayList<Question2Item> questions = (ArrayList<Question2Item>) ois.readObject();
            _questionsArray = questions;
            ois.close();
            Log.i(LOGTAG, _questionsArray.size() + " questions read from data file");
                }
            catch (StreamCorruptedException e)
            {
                e.printStackTrace();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
        updateQuestion();
    }

    private void updateQuestion()
    {
        final ImageButton ib = (ImageButton) findViewById(R.id.imageview);
        final Question2Item q = _questionsArray.get(_index);
        // The image bytes are decoded once here, but the bitmap is applied later inside the
        // animation listener. The title gets a one-based position, e.g. index 0 of 20 items gives
        // 1 and 20.
        final Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(q.image));
        ((Button) findViewById(R.id.button3)).setText(q.name);
        ((TextView) findViewById(R.id.textView1)).setText(getString(R.string.ll3_title, _index + 1, _questionsArray.size()));
        ((TextView) findViewById(R.id.textView2)).setText(q.phonetics);
        _voiceData = q.voice;
        // Previous is enabled only after the first item and next only before the last, e.g. with
        // 20 items next is disabled at index 19.
        findViewById(R.id.button1).setEnabled(_index > 0);
        findViewById(R.id.button2).setEnabled(_index < _questionsArray.size() - 1);

        // flip animation
        ScaleAnimation sa = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        // The image's parent shrinks horizontally to zero around its centre in 250 ms, then plays
        // once in reverse, for 500 ms in all. The bitmap is swapped in onAnimationRepeat, when the
        // view is edge-on, so the change looks like a card turning over.
        sa.setDuration(250);
        sa.setAnimationListener(new ScaleAnimation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {}

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                BitmapDrawable bd = new BitmapDrawable(bmp);
                ib.setBackgroundDrawable(bd);
                bd.setGravity(Gravity.FILL);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {}
        });
        sa.setRepeatCount(1);
        sa.setRepeatMode(Animation.REVERSE);
        ((View)ib.getParent()).startAnimation(sa);
    }

    public void playAudio(byte[] stream)
    {
        try
        {
            // Releases the previous player so only one clip holds media resources at a time.
            if (_mp != null)
            {
                _mp.release();
            }
            System.gc();
            // the voice data is played from a temp file
            File tempMp3 = File.createTempFile("voice", "mp3", getCacheDir());
            tempMp3.deleteOnExit();
            // The bytes are written to a temp file in the cache directory, and the player is given
            // that file's descriptor. The file is deleted right after setDataSource, and
            // deleteOnExit covers an exception that stops before that.
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(stream);
            fos.close();
            _mp = new MediaPlayer();
            FileInputStream fis = new FileInputStream(tempMp3);
            _mp.setDataSource(fis.getFD());
            fis.close();
            tempMp3.delete();
            _mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    Log.i(LOGTAG, "voice data prepared, start playing");
                    mp.start();
                }
            });
            // Preparation runs asynchronously and playback begins in onPrepared. Any failure along
            // the way is logged as a warning and nothing plays.
            _mp.prepareAsync();
        }
        catch (Exception e)
        {
            Log.w(LOGTAG, "playAudio() Failed", e);
        }
    }

    @Override
    protected void onDestroy()
    {
        if (_mp != null)
        {
            _mp.release();
        }
        super.onDestroy();
    }

    public void buttonClick(View v)
    {}
    public void navButtonClick(View v)
    {
        // button1 steps back by one and any other view steps forward by one. The index stays in
        // range only through the enabled states set in updateQuestion.
        _index += v.getId() == R.id.button1 ? -1 : 1;
        updateQuestion();
    }
    public void voiceButtonClick(View v)
    {
        playAudio(_voiceData);
    }
}
