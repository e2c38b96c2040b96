/*
 * Plays three looping ambience tracks together in a ten-minute session, with a seek bar that
 * cross-fades between them and a countdown that ends the session. onCreateView first loads and
 * prepares the players through LoadSounds, then binds the views and attaches the seek bar and
 * button listeners. Each button tap calls either Play or Stop, and Play builds a new
 * CountDownTimer from the time still left. The fields progress, total and play are shared by the
 * button, the timer callbacks and onDestroyView, and onFinish resets them so the next tap starts a
 * fresh session.
 */
package com.welreria.relaxly;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class FourFragment extends Fragment {

    Activity activity;

    MediaPlayer mp;
    MediaPlayer calmFire;
    MediaPlayer fire;
    MediaPlayer birds;
    SeekBar seekBar;
    ImageView playButton;

    ImageView calmFireImage;
    ImageView fireImage;
    ImageView birdsImage;

    /**
     * Counts timer ticks for the progress bar. The parameter of the same name in onProgressChanged
     * shadows it, so seek bar moves never change this field.
     */
    int progress = 0;

    CountDownTimer timer;

    float i = 1;

    ProgressBar progressBar;

    TextView minutes;

    /**
     * Milliseconds left in the session, 600000 for ten minutes; every tick overwrites it and
     * onFinish restores it.
     */
    public long total = 1000 * 60 * 10;

    /**
     * True while a session is playing. The button toggles it, onFinish clears it, and
     * onDestroyView reads it to decide whether the timer must be cancelled.
     */
    boolean play =false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_four, container, false);
        // activity must be set before LoadSounds, which opens the assets through it.
        activity = getActivity();

        LoadSounds();

        seekBar = v.findViewById(R.id.seekBar);
        playButton = v.findViewById(R.id.playButton);

        minutes = v.findViewById(R.id.textView);

        calmFireImage = v.findViewById(R.id.imageView2);
        fireImage = v.findViewById(R.id.imageView3);
        birdsImage = v.findViewById(R.id.imageView4);

        progressBar = v.findViewById(R.id.progressBar);

        // These starting scales equal what the seek bar listener sets at progress 0: the first
        // icon at 1.3 and the other two at 0.8.
        calmFireImage.setScaleX(1.3f);
        fireImage.setScaleX(0.8f);
        birdsImage.setScaleX(0.8f);

        calmFireImage.setScaleY(1.3f);
        fireImage.setScaleY(0.8f);
        birdsImage.setScaleY(0.8f);

        SeekbarListener();
        ButtonListener();

        return v;
    }

    /**
     * The players and the timer belong to this view: a session left running goes with it, and
     * onCreateView makes new players for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(play) {
            Stop();
            play = false;
        }
        calmFire.release();
        fire.release();
        birds.release();
    }

    private void SeekbarListener() {

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The lower half fades the second track in. At 50 its volume is 50 / 200 = 0.25,
                // the first icon has shrunk to 0.8 and the second has grown to 1.3.
                if(progress<=50)
                {
                    System.out.println(progress/80f);
                    fire.setVolume(progress / 200f, progress / 200f);
                    birds.setVolume(0, 0);

                    calmFireImage.setScaleX((1.3f - (progress / 100f)));
                    calmFireImage.setScaleY((1.3f - (progress / 100f)));
                    fireImage.setScaleX(((progress / 100f) + 0.8f));
                    fireImage.setScaleY(((progress / 100f) + 0.8f));
                    birdsImage.setScaleX(0.8f);
                    birdsImage.setScaleY(0.8f);

                } else if(progress>50 ){
                    // The second track starts near the 0.25 it had at 50 and falls by 1/200 per
                    // step, reaching 0.25 - 39 / 200 = 0.055 at 89. From 90 up it keeps whatever
                    // volume was last set.
                    if(progress < 90) {
                        fire.setVolume((0.25f - ((progress - 50) / 200f)), (0.25f - ((progress - 50) / 200f)));
                    }
                    // The third track rises through the upper half and reaches 50 / 200 = 0.25 at
                    // 100.
                    birds.setVolume(((progress - 50) / 200f), ((progress - 50) / 200f));

                    // Upper half swaps the second and third icons the same way: at 100 the second
                    // is 0.8 and the third 1.3. The first icon stays at 0.8, its size at 50.
                    calmFireImage.setScaleX(0.8f);
                    calmFireImage.setScaleY(0.8f);
                    fireImage.setScaleX((1.3f - ((progress - 50) / 100f)));
                    fireImage.setScaleY((1.3f - ((progress - 50) / 100f)));
                    birdsImage.setScaleX((((progress - 50) / 100f) + 0.8f));
                    birdsImage.setScaleY((((progress - 50) / 100f) + 0.8f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void LoadSounds() {
        // Fresh players are made on each call, because onDestroyView releases the previous ones.
        calmFire = new MediaPlayer();
        fire = new MediaPlayer();
        birds = new MediaPlayer();
        // All three descriptors are opened before any player is set up. Any failure jumps to the
        // catch blocks, which only print the trace, so players after the failing step stay
        // unprepared.
        try {
            AssetFileDescriptor afd1 = activity.getAssets().openFd("calm_fire.mp3");
            AssetFileDescriptor afd2 = activity.getAssets().openFd("fire.mp3");
            AssetFileDescriptor afd3 = activity.getAssets().openFd("birds.mp3");
            calmFire.setDataSource(afd1.getFileDescriptor(), afd1.getStartOffset(), afd1.getLength());
            afd1.close();
            calmFire.setAudioStreamType(AudioManager.STREAM_MUSIC);
            calmFire.prepare();
            calmFire.setLooping(true);
            // The first track is the one heard at the start; the other two begin muted until the
            // seek bar moves.
            calmFire.setVolume(3, 3);

            fire.setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());
            afd2.close();
            fire.setAudioStreamType(AudioManager.STREAM_MUSIC);
            fire.prepare();
            fire.setLooping(true);
            fire.setVolume(0, 0);

            birds.setDataSource(afd3.getFileDescriptor(), afd3.getStartOffset(), afd3.getLength());
            afd3.close();
            birds.setAudioStreamType(AudioManager.STREAM_MUSIC);
            birds.prepare();
            birds.setLooping(true);
            birds.setVolume(0, 0);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void Play(){
        // The timer starts from total, which after a Stop still holds the time left at the last
        // tick.
        countDown();
        calmFire.start();
        fire.start();
        birds.start();
    }

    private void Stop()
    {
        // timer was created by the Play that set play to true, so it exists whenever this runs.
        // The players are paused rather than stopped, so start resumes them where they were.
        timer.cancel();
        calmFire.pause();
        fire.pause();
        birds.pause();
    }

    private void ButtonListener() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is swapped to show the action the next tap will take.
                if(play) {
                    System.out.println("Stopped");
                    playButton.setImageResource(R.drawable.play);
                    Stop();
                    play = false;
                } else {
                    System.out.println("Playing");
                    playButton.setImageResource(R.drawable.stop);
                    Play();
                    play = true;
                }
            }
        });

    }


    private void StartAudio() {
        // Makes a separate player that starts at once; it is not one of the three players the
        // session controls.
        mp = new MediaPlayer();
        try {
            AssetFileDescriptor afd = activity.getAssets().openFd("rain");
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.prepare();
            mp.setLooping(true);
            mp.start();
            mp.setVolume(3, 3);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One-second ticks from total. Each tick adds one to the progress bar and stores the remaining
     * time, so a later Play() resumes from it; onFinish resets progress.
     */
    private void countDown() {

        // A new timer is built on each Play because a cancelled CountDownTimer restarts from its
        // original length, not from where it was cancelled.
        timer = new CountDownTimer(total, 1000) {
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress(++progress);
                total = millisUntilFinished;
                // The seconds within the current minute pick the format. For 125000 ms that is 125
                // - 120 = 5, so the zero-padded branch shows 2:05.
                if((TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))<10)
                {
                    minutes.setText("" + String.format("%d:0%d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }else{
                    // Two-digit seconds need no padding; 599000 ms shows 9:59.
                    minutes.setText("" + String.format("%d:%d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

            }

            public void onFinish() {
                // The players are only paused, not released, so a later Play can start them again.
                calmFire.pause();
                fire.pause();
                birds.pause();
                // Restoring total and progress makes the next tap a fresh ten-minute run, with the
                // bar counting from 1 again.
                total = 1000 * 60 * 10;
                progress = 0;
                playButton.setImageResource(R.drawable.play);
                play = false;
                minutes.setText("Done!");
            }
        }.start();
    }

}
