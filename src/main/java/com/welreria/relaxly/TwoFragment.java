/*
 * Plays a timed session of two looping sounds, waves and seagulls, from a single play/stop button.
 * onCreateView prepares both players and wires the seek bar and button listeners to the views.
 * Moving the seek bar fades seagulls in over the lower half and waves out over the upper half
 * while three images are rescaled. The button starts or pauses both players along with a countdown
 * that shares total and progress with its finish handler, so a paused session resumes from its
 * remaining time.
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

public class TwoFragment extends Fragment {

    SeekBar seekBar;
    ImageView playButton;
    ImageView firstImage;
    ImageView secondImage,thirdImage;
    MediaPlayer seagulls;
    MediaPlayer waves;
    ProgressBar progressBar;
    Activity activity;
    MediaPlayer mp;
    CountDownTimer timer;
    /**
     * Tick counter shown by the progress bar. Only onFinish sets it back to 0, so pausing and
     * resuming continues the count.
     */
    int progress = 0;
    TextView minutes;
    /**
     * Remaining session time in milliseconds, ten minutes at first. onTick updates it and
     * countDown starts each new timer from it.
     */
    public  long total= 600000;
    /**
     * Tracks whether a session is running, deciding both the button action and whether
     * onDestroyView must cancel the timer.
     */
    boolean play=false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_two, container, false);
        // LoadSounds reads assets through activity, so activity has to be set first.
        activity = getActivity();
        LoadSounds();
        seekBar = view.findViewById(R.id.seekBar);
        playButton = view.findViewById(R.id.playButton);
        minutes = view.findViewById(R.id.textView);
        firstImage = view.findViewById(R.id.imageView2);
        secondImage = view.findViewById(R.id.imageView3);
        thirdImage = view.findViewById(R.id.imageView4);
        progressBar = view.findViewById(R.id.progressBar);
        // The images start at the progress-0 layout, with the first image enlarged and the second
        // and third shrunk.
        firstImage.setScaleX(1.3f);
        secondImage.setScaleX(0.8f);
        thirdImage.setScaleX(0.8f);
        firstImage.setScaleY(1.3f);
        secondImage.setScaleY(0.8f);
        thirdImage.setScaleY(0.8f);
        SeekbarListener();
        ButtonListener();

        return view;
    }
    /**
     * The players and the timer belong to this view: a session left running goes with it, and
     * onCreateView makes new players for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(play)
        {
            // The guard matters because timer is created only by Play, so Stop would find no timer
            // before the first play.
            Stop();
            play=false;
        }
        waves.release();
        seagulls.release();
    }
    private void SeekbarListener(){

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                // Lower half of the bar raises the seagulls volume from 0 to 1 as progress goes
                // from 0 to 50, and swaps scale between the first and second images. At 25,
                // volume is 0.5 and both scales are 1.05.
                if(progress<=50)
                {
                    System.out.println((float)progress/80);
                    seagulls.setVolume((((float)progress/50)), ((float)progress/50));
                    waves.setVolume(1,1);
                    firstImage.setScaleX(1.3f-(float)progress/100);
                    firstImage.setScaleY(1.3f-(float)progress/100);
                    secondImage.setScaleX(0.8f+(float)progress/100);
                    secondImage.setScaleY(0.8f+(float)progress/100);
                    thirdImage.setScaleX(0.8f);
                    thirdImage.setScaleY(0.8f);
                }
                else if(progress>50)
                {
                    if(progress<90)
                        seagulls.setVolume(progress/150+1,progress/150+1);
                    // Upper half lowers the waves volume linearly, giving 0.5 at 75 and 0 at 100.
                    // The second image shrinks from 1.3 to 0.8 while the third grows from 0.8 to
                    // 1.3, continuing smoothly from the values at 50.
                    waves.setVolume(1-(float)(progress-50)/50,1-(float)(progress-50)/50);
                    // Over the upper half, the first image holds at 0.8, its scale at progress 50.
                    firstImage.setScaleX(0.8f);
                    firstImage.setScaleY(0.8f);
                    secondImage.setScaleX(1.3f-(float)(progress-50)/100);
                    secondImage.setScaleY(1.3f-(float)(progress-50)/100);
                    thirdImage.setScaleX(0.8f+(float)(progress-50)/100);
                    thirdImage.setScaleY(0.8f+(float)(progress-50)/100);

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
    /**
     * Prepares both looping players synchronously, so a press of play can start them at once.
     * Seagulls start silent until the seek bar raises them, and each asset descriptor is closed
     * right after setDataSource, which MediaPlayer permits.
     */
    private void LoadSounds(){
        waves = new MediaPlayer();
        seagulls = new MediaPlayer();
        try {
            AssetFileDescriptor afd  = activity.getAssets().openFd("waves.mp3");
            AssetFileDescriptor afd2  = activity.getAssets().openFd("seagulls.mp3");
            waves.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            waves.setAudioStreamType(AudioManager.STREAM_MUSIC);
            waves.prepare();
            waves.setLooping(true);
            waves.setVolume(3, 3);
            seagulls.setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());
            afd2.close();
            seagulls.setAudioStreamType(AudioManager.STREAM_MUSIC);
            seagulls.prepare();
            seagulls.setLooping(true);
            seagulls.setVolume(0, 0);

        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void Play(){
        // The timer is rebuilt from total on every play, so a session resumed after a pause runs
        // only for the time that remained.
        countDown();
        waves.start();
        seagulls.start();
    }
    private void Stop(){
        // pause keeps the players prepared, so the next Play can call start on them directly.
        timer.cancel();
        waves.pause();
        seagulls.pause();
    }
    private void ButtonListener(){
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button image always names the next action: stop while playing, play while
                // stopped.
                if(play)
                {
                    System.out.println("Stopped");
                    playButton.setImageResource(R.drawable.play);
                    Stop();
                    play=false;
                }
                else {
                    System.out.println("Playing");
                    playButton.setImageResource(R.drawable.stop);
                    Play();
                    play=true;
                }
            }
        });
    }

    /**
     * Creates a third looping player from the rain asset and starts it, then raises its volume.
     */
    private void StartAudio() {

        mp=new MediaPlayer();

        try {
            AssetFileDescriptor afd  = activity.getAssets().openFd("rain");
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.prepare();
            mp.setLooping(true);
            mp.start();
            mp.setVolume(3, 3);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void countDown(){


        // One tick per second over the stored remaining time. A fresh session therefore takes ten
        // minutes.
        timer = new CountDownTimer(total, 1000) {


            @Override
            public void onTick(long millisUntilFinished) {
                // The first tick after a fresh start sets the bar to 1.
                progressBar.setProgress(++progress);
                total=millisUntilFinished;
                // The seconds part is total seconds minus whole minutes converted back to seconds.
                // Values under 10 get a leading zero, so 125000 ms shows 2:05.
                if(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)) < 10)
                {
                    minutes.setText(""+String.format("%d:0%d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) ,
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

                }else {
                    minutes.setText(""+String.format("%d:%d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) ,
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

            }

            // When the countdown ends, both players are paused and total, progress and the button
            // are reset, so the next press begins a full new session.
            public void onFinish() {
                waves.pause();
                seagulls.pause();
                total=600000;
                progress=0;
                playButton.setImageResource(R.drawable.play);
                play=false;
                minutes.setText("Done!");
            }
        }.start();


    }
}
