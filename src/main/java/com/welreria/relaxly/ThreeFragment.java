/*
 * Runs a timed relaxation session that plays two looping sounds, a river and birds, from one
 * play/stop button. onCreateView prepares both players, binds the views, and installs the seek bar
 * and button listeners. The seek bar crossfades the two sounds and rescales three images, while
 * the button starts or pauses both players together with a countdown. The button, the timer and
 * its finish handler share the remaining time in total and the tick count in progress, so pausing
 * and playing again resumes the session where it stopped.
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

public class ThreeFragment extends Fragment {

    SeekBar seekBar;
    ImageView playButton;
    ImageView firstImage;
    ImageView secondImage,thirdImage;
    MediaPlayer birds;
    MediaPlayer river;
    ProgressBar progressBar;
    Activity activity;
    MediaPlayer mp;
    CountDownTimer timer;
    /**
     * Counts timer ticks and feeds the progress bar. It is reset to 0 only when the countdown
     * finishes, so a paused session keeps counting from where it stopped.
     */
    int progress = 0;
    TextView minutes;
    /**
     * Milliseconds left in the session, starting at ten minutes. Each tick writes the remaining
     * time here, and countDown builds the next timer from it.
     */
    public  long total= 600000;
    /**
     * True while a session runs. The click handler toggles on it, and onDestroyView checks it
     * before cancelling the timer.
     */
    boolean play=false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_three, container, false);
        // activity must be assigned before LoadSounds, which opens the sound assets through it.
        activity = getActivity();
        LoadSounds();
        seekBar = view.findViewById(R.id.seekBar);
        playButton = view.findViewById(R.id.playButton);
        minutes = view.findViewById(R.id.textView);
        firstImage = view.findViewById(R.id.imageView2);
        secondImage = view.findViewById(R.id.imageView3);
        thirdImage = view.findViewById(R.id.imageView4);
        progressBar = view.findViewById(R.id.progressBar);
        // These starting scales match seek bar progress 0: the first image is enlarged to 1.3 and
        // the other two are shrunk to 0.8.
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
            // Stop cancels the timer, which exists only after Play has run, so the call is guarded
            // by play.
            Stop();
            play=false;
        }
        river.release();
        birds.release();
    }
    private void SeekbarListener(){

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                // Lower half of the bar fades birds in from silence while shrinking the first
                // image and growing the second image. At progress 25, birds play at volume
                // 0.5 and both images sit at scale 1.05. At 50 they reach 0.8 and 1.3, where the
                // upper half takes over.
                if(progress<=50)
                {
                    System.out.println((float)progress/80);
                    birds.setVolume((((float)progress/50)), ((float)progress/50));
                    river.setVolume(1,1);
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
                        birds.setVolume(progress/150+1,progress/150+1);
                    // Upper half fades the river out linearly: 75 gives 0.5 and 100 gives 0. The
                    // second image shrinks back from 1.3 to 0.8 while the third grows from 0.8 to
                    // 1.3, so scaling stays continuous at 50.
                    river.setVolume(1-(float)(progress-50)/50,1-(float)(progress-50)/50);
                    // The first image stays at 0.8, the scale it reached at progress 50.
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
     * Both players are prepared synchronously here, so they can start immediately on play.
     * Birds begin muted until the seek bar moves.
     */
    private void LoadSounds(){
        river = new MediaPlayer();
        birds = new MediaPlayer();
        try {
            AssetFileDescriptor afd  = activity.getAssets().openFd("river.mp3");
            AssetFileDescriptor afd2  = activity.getAssets().openFd("birds.mp3");
            river.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // MediaPlayer lets the caller close the descriptor as soon as setDataSource returns,
            // so each descriptor is closed before its player is prepared.
            afd.close();
            river.setAudioStreamType(AudioManager.STREAM_MUSIC);
            river.prepare();
            // Looping keeps the sound going for the whole countdown, however short the audio file
            // is.
            river.setLooping(true);
            river.setVolume(3, 3);
            birds.setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());
            afd2.close();
            birds.setAudioStreamType(AudioManager.STREAM_MUSIC);
            birds.prepare();
            birds.setLooping(true);
            birds.setVolume(0, 0);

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
        // countDown builds a fresh timer from the remaining total, so a resumed session counts
        // down only the time that was left.
        countDown();
        river.start();
        birds.start();
    }
    private void Stop(){
        // Pausing rather than stopping keeps both players prepared, so a later start resumes them
        // without preparing again.
        timer.cancel();
        river.pause();
        birds.pause();
    }
    private void ButtonListener(){
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the action the next tap will take, so it becomes play while
                // stopped and stop while playing.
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
     * Builds a separate looping player from the rain asset, starting it before raising its volume.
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


        // Ticks once per second. From a full total of 600000 the session lasts ten minutes, and
        // after a pause it lasts only the stored remainder.
        timer = new CountDownTimer(total, 1000) {


            @Override
            public void onTick(long millisUntilFinished) {
                // Pre-increment makes the first tick show 1, and the count keeps rising across
                // pauses.
                progressBar.setProgress(++progress);
                total=millisUntilFinished;
                // Seconds within the current minute are the total seconds minus the whole minutes
                // expressed in seconds. When that value is below 10, a zero is inserted, so 65000
                // ms shows 1:05 instead of 1:5.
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

            // Resets the shared state so the next press starts a full ten-minute session with the
            // tick count at zero. The players are only paused, so they stay ready to start again.
            public void onFinish() {
                river.pause();
                birds.pause();
                total=600000;
                progress=0;
                playButton.setImageResource(R.drawable.play);
                play=false;
                minutes.setText("Done!");
            }
        }.start();


    }
}
