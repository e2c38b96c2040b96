/*
 * Runs a ten-minute sound session made of three looping rain and storm tracks that play at once. A
 * seek bar sets how loud each track is and resizes three matching icons, and a countdown ends the
 * session. onCreateView prepares the players through LoadSounds before it wires the seek bar and
 * the play button. The button switches between Play and Stop. The remaining time, the tick count
 * and the play flag are shared fields that the timer callbacks update and that onFinish resets.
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

public class OneFragment extends Fragment {

    Activity activity;

    MediaPlayer mp;
    MediaPlayer rain;
    MediaPlayer heavyRain;
    MediaPlayer thunderStorm;
    SeekBar seekBar;
    ImageView playButton;

    ImageView rainImage;
    ImageView heavyRainImage;
    ImageView thunderImage;

    /**
     * Number of ticks shown on the progress bar. The seek bar callback's progress parameter is a
     * different variable that hides this field inside that method.
     */
    int progress = 0;

    CountDownTimer timer;

    float i = 1;

    ProgressBar progressBar;

    TextView minutes;

    /**
     * Remaining session time in milliseconds, starting at ten minutes.
     */
    public long total = 1000 * 60 * 10;

    /**
     * Whether a session is running. onDestroyView depends on it to know whether a timer exists
     * that must be cancelled.
     */
    boolean play =false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_one, container, false);
        // This must come before LoadSounds, which reads the assets through activity.
        activity = getActivity();

        LoadSounds();

        seekBar = v.findViewById(R.id.seekBar);
        playButton = v.findViewById(R.id.playButton);

        minutes = v.findViewById(R.id.textView);

        rainImage = v.findViewById(R.id.imageView2);
        heavyRainImage = v.findViewById(R.id.imageView3);
        thunderImage = v.findViewById(R.id.imageView4);

        progressBar = v.findViewById(R.id.progressBar);

        // These starting sizes match the listener's output at progress 0.
        rainImage.setScaleX(1.3f);
        heavyRainImage.setScaleX(0.8f);
        thunderImage.setScaleX(0.8f);

        rainImage.setScaleY(1.3f);
        heavyRainImage.setScaleY(0.8f);
        thunderImage.setScaleY(0.8f);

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
        rain.release();
        heavyRain.release();
        thunderStorm.release();
    }

    private void SeekbarListener() {

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Below the midpoint, the second track's volume is progress / 80, which gives
                // 0.625 at 50. Over the same range the first icon goes from 1.3 to 0.8 and the
                // second from 0.8 to 1.3.
                if(progress<=50)
                {
                    System.out.println(progress/80f);
                    heavyRain.setVolume(progress / 80f, progress / 80f);
                    thunderStorm.setVolume(0, 0);

                    rainImage.setScaleX((1.3f - (progress / 100f)));
                    rainImage.setScaleY((1.3f - (progress / 100f)));
                    heavyRainImage.setScaleX(((progress / 100f) + 0.8f));
                    heavyRainImage.setScaleY(((progress / 100f) + 0.8f));
                    thunderImage.setScaleX(0.8f);
                    thunderImage.setScaleY(0.8f);

                } else if(progress>50 ){
                    // Above 50 the second track drops from its 0.625 by 1/80 per step, to 0.1375
                    // at 89. At 90 and above it is left at its last set value.
                    if(progress < 90) {
                        heavyRain.setVolume((0.625f - ((progress - 50) / 80f)), (0.625f - ((progress - 50) / 80f)));
                    }
                    // The third track uses a steeper 1/70 slope: 20 / 70 ≈ 0.29 at 70 and 50 / 70
                    // ≈ 0.71 at 100.
                    thunderStorm.setVolume(((progress - 50) / 70f), ((progress - 50) / 70f));

                    // The third icon grows from 0.8 to 1.3 as the second shrinks back; the first
                    // icon stays at 0.8, its size at 50.
                    rainImage.setScaleX(0.8f);
                    rainImage.setScaleY(0.8f);
                    heavyRainImage.setScaleX((1.3f - ((progress - 50) / 100f)));
                    heavyRainImage.setScaleY((1.3f - ((progress - 50) / 100f)));
                    thunderImage.setScaleX((((progress - 50) / 100f) + 0.8f));
                    thunderImage.setScaleY((((progress - 50) / 100f) + 0.8f));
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
        // The players are made new on each view, because onDestroyView releases the previous set.
        rain = new MediaPlayer();
        heavyRain = new MediaPlayer();
        thunderStorm = new MediaPlayer();
        // If opening, preparing or setting any track throws, the catch blocks only print the
        // trace, and every player after the failing step is left unprepared.
        try {
            AssetFileDescriptor afd1 = activity.getAssets().openFd("rain.mp3");
            AssetFileDescriptor afd2 = activity.getAssets().openFd("heavy_rain.mp3");
            AssetFileDescriptor afd3 = activity.getAssets().openFd("thunder_storm.mp3");
            rain.setDataSource(afd1.getFileDescriptor(), afd1.getStartOffset(), afd1.getLength());
            afd1.close();
            rain.setAudioStreamType(AudioManager.STREAM_MUSIC);
            rain.prepare();
            rain.setLooping(true);
            // The first track is the one heard at the start; the other two stay silent until the
            // seek bar moves.
            rain.setVolume(3, 3);

            heavyRain.setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());
            afd2.close();
            heavyRain.setAudioStreamType(AudioManager.STREAM_MUSIC);
            heavyRain.prepare();
            heavyRain.setLooping(true);
            heavyRain.setVolume(0, 0);

            thunderStorm.setDataSource(afd3.getFileDescriptor(), afd3.getStartOffset(), afd3.getLength());
            afd3.close();
            thunderStorm.setAudioStreamType(AudioManager.STREAM_MUSIC);
            thunderStorm.prepare();
            thunderStorm.setLooping(true);
            thunderStorm.setVolume(0, 0);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void Play(){
        // The timer is built from total, so a session resumed after Stop continues from the time
        // left at its last tick.
        countDown();
        rain.start();
        heavyRain.start();
        thunderStorm.start();
    }

    private void Stop()
    {
        // Reached only while play is true, after Play has created the timer. Pausing keeps each
        // player's position for the next start.
        timer.cancel();
        rain.pause();
        heavyRain.pause();
        thunderStorm.pause();
    }

    private void ButtonListener() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image shown is the action the next tap performs.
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
        // Builds its own player and starts it immediately, apart from the three session players.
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
     * Called on every Play. A cancelled CountDownTimer cannot resume from where it was cancelled,
     * so a new one is built from total each time.
     */
    private void countDown() {

        // One-second ticks from the stored remaining time; progress keeps counting up across
        // pauses and starts again from 0 after a finished run.
        timer = new CountDownTimer(total, 1000) {
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress(++progress);
                // Saving the remaining time on each tick lets a later Play pick up from here.
                total = millisUntilFinished;
                // The format depends on the seconds left within the current minute. With 62000 ms
                // that is 62 - 60 = 2, which shows as 1:02.
                if((TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))<10)
                {
                    minutes.setText("" + String.format("%d:0%d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }else{
                    // No padding is needed for 10 seconds or more; 590000 ms reads 9:50.
                    minutes.setText("" + String.format("%d:%d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

            }

            public void onFinish() {
                // The players are paused here, not released, so they can start again.
                rain.pause();
                heavyRain.pause();
                thunderStorm.pause();
                // The timer state is set back to ten minutes with no ticks, and the play flag is
                // cleared, so the next tap begins a new session.
                total = 1000 * 60 * 10;
                progress = 0;
                playButton.setImageResource(R.drawable.play);
                play = false;
                minutes.setText("Done!");
            }
        }.start();
    }

}
