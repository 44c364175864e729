/*
 * Runs one quiz round for the level passed in the launching intent, in one of two modes chosen by
 * the level's parity: pick the picture for a shown word, or pick the word for a shown picture.
 * onCreate loads every question item from a serialized asset, fades out a mask, and then calls
 * drawQuestion. Each correct click advances _index and draws the next question; after the last
 * one, checkScore saves the score and closes the screen. The two playAudio overloads share one
 * MediaPlayer in _mp, and _audiorsc tracks which raw resource it holds (0 for none or for a voice
 * clip); finish releases it.
 */
package com.dalsalin.easychinese.cigame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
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
import java.util.Random;

public class PlayActivity extends AdActivity {
    
    private static String LOGTAG = "PA";
    
    private int                     _level = 0;
    /**
     * Levels 1, 3, 5 and so on run in this mode, because _i2c is set from _level % 2.
     */
    private boolean                 _i2c;                       // Image-to-Chinese mode, if true; otherwise Chinese-to-Image
    private MediaPlayer             _mp;
    private ArrayList<Question2Item> _questionsArray;
    private int                     _questionCount;
    private byte[]                  _voiceData;
    private int                     _index = 0;
    private int                     _rest = 5;
    private int                     _score = 0;
    private int                     _audiorsc = 0;
    /**
     * Points for the answer just clicked: +500 for a correct answer or -250 for a wrong one,
     * applied to _score in the click handler.
     */
    private int                     _toaddscore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The level also picks the variant. Levels 4 and up hide the word or picture, and levels
        // with bit 2 set (2, 3, 6, 7) draw wrong options from the whole list. For example, level 3
        // gives image-to-Chinese mode, options from the whole list, and background bk1 (3 % 3 =
        // 0).
        _level = getIntent().getExtras().getInt("level");
        _i2c = (_level % 2) == 1;
        
        setContentView(_i2c ? R.layout.play_i2c : R.layout.play_c2i);
        setHasAd(); // show ads after content is set
        
        //-- Set up speak button
        findViewById(R.id.speakButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(_voiceData);
            }
        });
        
        //-- Set up back button
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(PlayActivity.this)
                    .setTitle(R.string.play_back_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.play_back_msg)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
            }
        });

        //-- Speech bubble
        final TextView tv = (TextView) findViewById(R.id.textView4);
        final View mv = findViewById(R.id.maskview);
        // 192 out of 255 leaves the bubble background about three-quarters opaque.
        tv.getBackground().setAlpha(192);
        
        ((TextView) findViewById(R.id.textView2)).setText(Integer.toString(_score));
        
        //-- Fade out mask view
        AlphaAnimation aa = new AlphaAnimation(1,0);
        // The two-second fade is followed by a "start" text and a beep, then a one-second pause
        // before the mask is removed and the first question is drawn, so the board appears about
        // three seconds after onCreate.
        aa.setDuration(2000L);
        aa.setFillAfter(true);
        aa.setAnimationListener(new Animation.AnimationListener() {            
            @Override
            public void onAnimationStart(Animation animation) {}            
            @Override
            public void onAnimationRepeat(Animation animation) {}     
            
            @Override
            public void onAnimationEnd(Animation animation) {
                tv.setText(R.string.play_start);
                playAudio(R.raw.beep2);
                tv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv.setVisibility(View.GONE);
                        
                        mv.setVisibility(View.GONE);
                        // Made non-clickable so the hidden mask no longer takes touches meant for
                        // the answer buttons.
                        mv.setClickable(false);
                        
                        View v = findViewById(R.id.bgView);
                        v.setBackgroundResource(
                                new int[]{R.drawable.bk1,R.drawable.bk2,R.drawable.bk3}[_level%3]);
                        v.setVisibility(View.VISIBLE);
                        
                        AlphaAnimation aa = new AlphaAnimation(0,1);
                        aa.setDuration(1000L);
                        aa.setFillAfter(true);
                        
                        v.startAnimation(aa);
                        
                        // Draw the question
                        drawQuestion();
                    }
                }, 1000L);
   
            }
        });
        
        // Runs synchronously before the fade starts, so the list is filled well before the delayed
        // drawQuestion call reads it.
        readQuestions(_level);
        
        mv.setVisibility(View.VISIBLE);
        mv.startAnimation(aa);
    }
    
    private void readQuestions(int level) {
        // read questions from the data file
        try {
            ObjectInputStream ois = new ObjectInputStream(getAssets().open("data.imy"));
            // The asset holds one ArrayList of Question2Item, and each item's readObject clears
            // its answered flag as it is read. The level argument only appears in the log message,
            // because every level reads the same file.
            _questionsArray = (ArrayList<Question2Item>)ois.readObject();
            ois.close();
            // Items are grouped in runs of four: group g takes indexes 4g to 4g+3. For example, 40
            // items give 10 questions, so a round has 10 correct answers. Integer division drops
            // any items left over.
            _questionCount = _questionsArray.size() / 4; // Each question has 4 images with the same word
            Log.i(LOGTAG, _questionCount
                    +" questions read from data file #" + (level+1));
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void playAudio(int rsc) {

        // Don't replay current audio resource which is same as previous
        if (_audiorsc != rsc) {
            // Play new sound
            _audiorsc = 0;
            try {
                if (_mp != null) {
                    _mp.release();
                }
                _mp = MediaPlayer.create(this, rsc);
                _audiorsc = rsc;
            } catch (Exception e) {
                Log.w(LOGTAG, "playAudio() Failed", e);
            }
        } else {
            Log.i(LOGTAG, "Replay same audio resource");
        }

        // When the same id is asked for again, the existing player is started again without being
        // recreated.
        if (_audiorsc != 0) {
            _mp.start(); // Start according to new sound or old sound
        }
    }

    public void playAudio(byte[] stream) {
        // Reset so that a later playAudio(int) call, even with the resource played before, builds
        // a new player instead of starting this voice player.
        _audiorsc = 0;
        try {
            if (_mp != null) {
                _mp.release();
            }

            System.gc();
            
            // MediaPlayer is given a file descriptor here, so the voice bytes are first written to
            // a temporary file in the cache directory.
            File tempMp3 = File.createTempFile("voice", "mp3", getCacheDir());
            tempMp3.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(stream);
            fos.close();
            
            _mp = new MediaPlayer();
            FileInputStream fis = new FileInputStream(tempMp3);
            _mp.setDataSource(fis.getFD());
            // MediaPlayer allows the descriptor to be closed, and the file deleted, as soon as
            // setDataSource returns.
            fis.close();
            tempMp3.delete();
            
            _mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {                
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.i(LOGTAG, "voice data prepared, start playing");
                    mp.start();
                }
            });
            // Preparation runs asynchronously, and playback begins in onPrepared instead of
            // blocking the UI thread.
            _mp.prepareAsync();
        } catch(Exception e) {
            Log.w(LOGTAG, "playAudio() Failed", e);
        }
    }
    
    private void drawQuestion() {
        int[] btns = {R.id.button1,R.id.button2,R.id.button3,R.id.button4};
        int[] fls = {R.id.frameLayout1,R.id.frameLayout2,R.id.frameLayout3,R.id.frameLayout4};
        // Signs of the slide-in start offsets for the four buttons: button 1 enters from up-left,
        // 2 from up-right, 3 from down-left and 4 from down-right, each one frame width and height
        // away.
        int[] mtxX = {-1, 1,-1, 1};
        int[] mtxY = {-1,-1, 1, 1};
        // Frame size, read once per call from the first frame layout's layout parameters and used
        // for all four offsets.
        int w=0,h=0;
        
        Matrix mx = new Matrix();
        mx.setScale(0.5f, 0.5f);
        
        _toaddscore = 500;
        
        final View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is 1 only on the button holding the correct item, as set when the
                // question is drawn.
                boolean right = ((Integer)v.getTag()) == 1;
                v.setEnabled(false);
                if (v instanceof ImageButton) {
                    ((ImageButton) v).setImageResource(
                            right ? R.drawable.correct : R.drawable.wrong);
                } else {
                    ((Button) v).setTextColor(
                            right ? 0xff00ff00 : 0xffff0000);
                }

                TextView tv = (TextView) findViewById(R.id.addScoreTextView);
                if (right) {
                    // The index is raised before the delayed check, so after the last correct
                    // answer the Runnable finds _index equal to _questionCount and calls
                    // checkScore.
                    if (++_index == _questionCount) {
                        playAudio(R.raw.applause);
                    } else {
                        playAudio(R.raw.correct);
                    }
                    tv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (_index < _questionCount) {
                                drawQuestion();
                            } else {
                                // Finished all questions, determine level up or not
                                checkScore();
                            }
                        }
                    }, 500L);
                    
                    //-- Add correct score                    
                    _toaddscore = 500;
                } else {
                   //-- Deduct some score
                    _toaddscore = - 250;
                    // Beep for wrong answer
                    playAudio(R.raw.wrong);
                    
                    // Vibrate
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(1000L);
                }
                tv.setTextColor(_toaddscore > 0 ? 0xff00ff00 : 0xffff0000);
                tv.setText((_toaddscore > 0 ? "+" : "") + _toaddscore);
                
                //-- Show/Hide star
                // A score below zero shows no star.
                int starsBefore = Math.max(_score, 0) / 2000;
                _score += _toaddscore;
                int starsAfter = Math.max(_score, 0) / 2000;
                if (starsBefore != starsAfter) {
                    findViewById(R.id.starStart1+(starsAfter > starsBefore ? starsAfter : starsBefore)-1)
                        .setVisibility(starsAfter > starsBefore ? View.VISIBLE : View.INVISIBLE);
                }                
                
                //-- Update score
                ((TextView) findViewById(R.id.textView2)).setText(Integer.toString(_score));
                
                //-- Show addscore text
                Resources r = getResources();
                AnimationSet as = new AnimationSet(false);
                as.addAnimation(new AlphaAnimation(1,0));
                // While it fades out, the label moves game_addscore_o along x and game_addscore_o
                // minus game_addscore_d along y over one second.
                as.addAnimation(new TranslateAnimation(0,r.getDimension(R.dimen.game_addscore_o),
                        0,r.getDimension(R.dimen.game_addscore_o)-r.getDimension(R.dimen.game_addscore_d)));
                as.setDuration(1000L);
                as.setFillAfter(true);
                tv.startAnimation(as);
            }
        };
        
        Random r = new Random();
        
        Question2Item q1 = null;
        int c=0,c2;
        
        // Single question set with same word
        do {
            // Picks a random group start. A group counts as used when its first item is flagged.
            // drawQuestion runs only while _index is below _questionCount, and each earlier call
            // flagged one group, so an unflagged group always remains for the retry loop to find.
            int groupStart = r.nextInt(_questionCount) * 4;
            q1 = _questionsArray.get(groupStart);
            if (q1.isAnswered()) {
                // In this do-while(true), continue jumps to the always-true test and retries with
                // a new random group.
                continue;
            }
            q1.setAnswered(true);
            
            // OK, got one question to answer
            q1 = _questionsArray.get(groupStart+r.nextInt(4));    // The correct one

            // Create a question set
            Question2Item[] qa = new Question2Item[4];
            qa[r.nextInt(4)] = q1;
            
            boolean selectAll = (_level & 2) > 0;
            for (c=0; c<4; c++) {
                if (qa[c] == null) {
                    do {
                        // Wrong options come from the same group, or from any item when selectAll
                        // is set. The inner loop compares references to reject an item already
                        // placed in any slot, so the four buttons hold four different objects.
                        Question2Item q2 = _questionsArray.get(selectAll ? r.nextInt(_questionsArray.size()) : (groupStart+r.nextInt(4)));
                        for (c2=0; q2 != null && c2<4; c2++) {
                            if (qa[c2] == q2) {
                                q2 = null;
                            }
                        }
                        if (q2 != null) {
                            qa[c] = q2; // Got one item
                            break;
                        }
                    } while (true);
                }
            }
            
            // The speak button plays this clip, so it always speaks the correct answer.
            _voiceData = q1.voice;
            
            if (!_i2c) {
                //-- Chinese to Image mode
                ((TextView) findViewById(R.id.textView3)).setText(
                        _level < 4 ? q1.name : getString(R.string.play_voice));

                for (c=0; c<btns.length; c++) {
                    ImageButton v = (ImageButton) findViewById(btns[c]);
                    Question2Item q2 = qa[c];
                    
                    if (w == 0) {
                        ViewGroup.LayoutParams lp = ((FrameLayout) findViewById(fls[0])).getLayoutParams();
                        w = lp.width;
                        h = lp.height;
                        Log.i(LOGTAG, "Dimension ref: w="+w+" h="+h);
                    }
    
                    Bitmap bmp = BitmapFactory.decodeStream(
                            new ByteArrayInputStream(q2.image));
                
                    // The picture is set as the button background with the mask drawn on top.
                    // Gravity.FILL stretches the picture to the button size.
                    BitmapDrawable bd = new BitmapDrawable(bmp);
                    v.setBackgroundDrawable(bd);
                    bd.setGravity(Gravity.FILL);
                    v.setImageResource(R.drawable.level_button_mask);
                    
                    v.setTag(q2 == q1 ? 1 : 0);
                    v.setOnClickListener(ocl);
                    // Buttons stay disabled while they slide in, so a click cannot land before the
                    // question has fully appeared.
                    v.setEnabled(false);
    
                    TranslateAnimation ta = new TranslateAnimation(
                            mtxX[c] * w, 0, mtxY[c] * h, 0);
                    ta.setDuration(1000L);
                    
                    // All four animations start together and last one second, so the end of the
                    // fourth stands for the end of all four.
                    if (c == 3) {
                        // Re-enable all buttons after last button animation is completed.
                        ta.setAnimationListener(new Animation.AnimationListener() {                            
                            @Override
                            public void onAnimationStart(Animation animation) {}                            
                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                            
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                for (int c=0; c<btns.length; c++) {
                                    findViewById(btns[c]).setEnabled(true);
                                }
                            }
                        });
                    }
                    
                    View v2 = findViewById(fls[c]);
                    v2.setVisibility(View.VISIBLE);
                    v2.startAnimation(ta);
                }
            } else {
                //-- Image to Chinese mode
                final ImageButton v3 = (ImageButton) findViewById(R.id.textView3);
                
                final Bitmap bmp2 = (_level < 4) ? 
                    BitmapFactory.decodeStream(new ByteArrayInputStream(q1.image))
                    : BitmapFactory.decodeResource(getResources(), R.drawable.lips);
                // Shrinks the picture to zero width in 250 ms, then plays in reverse once, giving
                // a card-flip effect.
                ScaleAnimation sa = new ScaleAnimation(1,0,1,1,ScaleAnimation.RELATIVE_TO_SELF,0.5f,
                        ScaleAnimation.RELATIVE_TO_SELF,0.5f);
                sa.setDuration(250L);
                sa.setRepeatCount(1);
                sa.setRepeatMode(ScaleAnimation.REVERSE);
                sa.setAnimationListener(new Animation.AnimationListener() {                    
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // In the middle of animation. Switch bitmap.
                        BitmapDrawable bd = new BitmapDrawable(bmp2);
                        v3.setBackgroundDrawable(bd);
                        bd.setGravity(Gravity.FILL);
                        v3.setImageResource(R.drawable.level_button_mask);
                    }                    
                    @Override
                    public void onAnimationEnd(Animation animation) {}                    
                });
                
                v3.setEnabled(false);
                v3.startAnimation(sa);
                
                for (c=0; c<btns.length; c++) {
                    Button b = (Button) findViewById(btns[c]);
                    Question2Item q2 = qa[c];
                    
                    if (w == 0) {
                        ViewGroup.LayoutParams lp = ((FrameLayout) findViewById(fls[0])).getLayoutParams();
                        w = lp.width;
                        h = lp.height;
                        Log.i(LOGTAG, "Dimension ref: w="+w+" h="+h);
                    }
    
                    b.setText(q2.name);
                    // Resets to black, because the click handler may have coloured this button
                    // green or red on the previous question.
                    b.setTextColor(0xff000000);
                    
                    b.setTag(q2 == q1 ? 1 : 0);
                    b.setOnClickListener(ocl);
                    b.setEnabled(false);
    
                    TranslateAnimation ta = new TranslateAnimation(
                            mtxX[c] * w, 0, mtxY[c] * h, 0);
                    ta.setDuration(1000L);
                    
                    if (c == 3) {
                        // Re-enable all buttons after last button animation is completed.
                        ta.setAnimationListener(new Animation.AnimationListener() {                            
                            @Override
                            public void onAnimationStart(Animation animation) {}                            
                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                            
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                for (int c=0; c<btns.length; c++) {
                                    findViewById(btns[c]).setEnabled(true);
                                }
                                
                                // Play audio when all questions have appeared
                                findViewById(R.id.speakButton).performClick();
                            }
                        });
                    }
                    
                    View v2 = findViewById(fls[c]);
                    v2.setVisibility(View.VISIBLE);
                    v2.startAnimation(ta);
                }
            }
            break;
        } while (true);
    }
    
    private void checkScore() {
        SharedPreferences sp = getSharedPreferences("PlayActivity", MODE_PRIVATE);
        // Stored keys: the best score per level under score_<level>, a running total under score,
        // and a level value under level.
        int oldscore = sp.getInt("score_"+_level, 0);
        int total = sp.getInt("score", 0);
        int oldlevel = sp.getInt("level", 0);
        
        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };

        // Save score if record is broken
        if (_score > oldscore) {
            
            SharedPreferences.Editor ed = sp.edit();
            ed.putInt("score_"+_level, _score);
            ed.putInt("score", _score + total);
            
            // Writes newlevel = level + 1 only when all questions were answered and the stored
            // level equals the level just played.
            if ((_index >= _questionCount) && (oldlevel == _level)) {
                ed.putInt("newlevel", _level+1);
            }
            // commit writes synchronously, so the values are stored before the dialog shows and
            // the activity finishes.
            ed.commit();
            setResult(RESULT_OK);
            
            // Display score
            new AlertDialog.Builder(this)
               .setTitle(R.string.play_congrat)
               .setMessage(String.format(getString(R.string.play_complete_updated), _score))
                    .setPositiveButton(R.string.play_continue, ocl)
                    .show();
        } else if (_rest > 0) {
            setResult(RESULT_OK);
            new AlertDialog.Builder(this)
               .setTitle(R.string.play_congrat)
               .setMessage(R.string.play_complete)
                    .setPositiveButton(R.string.play_continue, ocl)
                    .show();            
        } else {
            // Neither a record nor a positive _rest: the screen closes without a dialog or a
            // result code.
            finish();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Don't auto close during game
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sends the back key to the back button's confirmation dialog. Returning false stops
            // the default handling, which would close the activity at once.
            findViewById(R.id.backButton).performClick();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The player from either playAudio overload is released here, covering every path that
        // closes the screen through finish.
        if (_mp != null) {
            _mp.release();
        }
        super.finish();
    }
}
