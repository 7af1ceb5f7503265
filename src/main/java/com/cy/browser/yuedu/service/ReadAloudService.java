/*
 * Reads the chapter text as a list of non-blank lines, each kept with the character offset where
 * it starts, and hands the TextToSpeech engine every line from a chosen one onward, each tagged
 * with its list index. Commands come in as start intents through the static helpers, which act
 * only while the service is running. The progress listener moves its callbacks to the main thread,
 * where they update index and spoken, the reading position that pause, resume and previous work
 * from. A play request made before the engine finishes its asynchronous init is held in pending
 * and run from onInit.
 */
package com.cy.browser.yuedu.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.cy.browser.event.BundleEvent;
import com.cy.browser.reader.ReaderSettings;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a chapter aloud with Android's TextToSpeech, a paragraph per utterance. It posts its state
 * (a Status) on EventBus, and a BundleEvent "readAloudStart" (chapter offset of the paragraph begun)
 * and "readAloudNumber" (characters read into that paragraph), by which the page follows. When the
 * text runs out it posts NEXT.
 */
public class ReadAloudService extends Service implements TextToSpeech.OnInitListener {

    public enum Status { PLAY, PAUSE, NEXT, STOP }

    /**
     * Set in onCreate and cleared in onDestroy; send and stopService check it so that pause,
     * resume, previous or stop never create a new instance.
     */
    public static boolean running;

    private static final String ACTION_PLAY = "play";
    private static final String ACTION_PAUSE = "pause";
    private static final String ACTION_RESUME = "resume";
    private static final String ACTION_PREVIOUS = "previous";
    /**
     * Static and filled by seekBy; the next ACTION_PREVIOUS subtracts it from the reading position
     * and then resets it to 0, so one seek counts once.
     */
    private static int rewind;

    /**
     * Utterance callbacks arrive on a TTS thread; posting them here keeps every change to index
     * and spoken on the main thread, the same thread as onStartCommand.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * paragraphs and offsets run in parallel: offsets.get(i) is the index in content where
     * paragraphs.get(i) begins, so the values rise with i.
     */
    private final List<String> paragraphs = new ArrayList<>();
    private final List<Integer> offsets = new ArrayList<>();
    private TextToSpeech tts;
    private boolean ttsReady;
    /**
     * True when play ran before onInit; onInit then speaks from index.
     */
    private boolean pending;
    private boolean paused;
    private int index;
    /**
     * Character position inside paragraph index, taken from the last range callback and reset to 0
     * at each paragraph start.
     */
    private int spoken;
    private int startPos;

    /** Reads content aloud; startPos is where content begins in its chapter. */
    public static void startReading(Context context, boolean aloudButton, String content, String title,
                                    String text, int startPos) {
        // Only content and startPos are sent; onStartCommand replaces any earlier text and reads
        // from its first paragraph.
        context.startService(new Intent(context, ReadAloudService.class).setAction(ACTION_PLAY)
                .putExtra("content", content).putExtra("startPos", startPos));
    }

    public static void pauseService(Context context) {
        send(context, ACTION_PAUSE);
    }

    public static void resumeService(Context context) {
        send(context, ACTION_RESUME);
    }

    public static void stopService(Context context) {
        if (running) {
            context.stopService(new Intent(context, ReadAloudService.class));
        }
    }

    /** How many characters the next previous-step goes back from the place being read. */
    public static void seekBy(Context context, int characters) {
        // Stored only; nothing is sent until the next previous step.
        rewind = characters;
    }

    public static void resumePrevious(Context context) {
        send(context, ACTION_PREVIOUS);
    }

    /**
     * Same intent as resumePrevious; because play clears paused, a previous step also resumes a
     * paused reading.
     */
    public static void playPrevious(Context context) {
        send(context, ACTION_PREVIOUS);
    }

    private static void send(Context context, String action) {
        if (running) {
            context.startService(new Intent(context, ReadAloudService.class).setAction(action));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        // Init is asynchronous: ttsReady stays false until onInit reports, and play meanwhile sets
        // pending.
        tts = new TextToSpeech(this, this);
        tts.setOnUtteranceProgressListener(new ProgressListener());
    }

    @Override
    public void onInit(int status) {
        ttsReady = status == TextToSpeech.SUCCESS;
        if (!ttsReady) {
            // A failed engine ends the service, and onDestroy posts STOP.
            stopSelf();
        } else if (pending) {
            pending = false;
            speakFrom(index);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            split(intent.getStringExtra("content"));
            startPos = intent.getIntExtra("startPos", 0);
            play(0);
        } else if (ACTION_PAUSE.equals(action)) {
            paused = true;
            // stop drops the queued lines, but index is kept, so resume plays the current
            // paragraph again from its start.
            tts.stop();
            EventBus.getDefault().post(Status.PAUSE);
        } else if (ACTION_RESUME.equals(action)) {
            if (paused) {
                play(index);
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            // Reading position as a content offset, moved back by rewind. Example: offsets [0, 40,
            // 95], index 1, spoken 10, rewind 30 gives 40 + 10 - 30 = 20.
            int target = (index < offsets.size() ? offsets.get(index) : 0) + spoken - rewind;
            rewind = 0;
            int paragraph = 0;
            // Picks the last paragraph starting at or before target; for 20 above, offsets[1] = 40
            // > 20, so paragraph 0. A negative target or an empty list also gives 0.
            while (paragraph + 1 < offsets.size() && offsets.get(paragraph + 1) <= target) {
                paragraph++;
            }
            play(paragraph);
        }
        // Not recreated by the system after being killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        tts.stop();
        tts.shutdown();
        EventBus.getDefault().post(Status.STOP);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Cuts at each '\n' and drops whitespace-only lines, whose characters still count in later
     * offsets: "ab\n\ncd" gives "ab" at 0 and "cd" at 4. A trailing '\n' ends the loop with no
     * empty entry.
     */
    private void split(String content) {
        paragraphs.clear();
        offsets.clear();
        if (content == null) {
            return;
        }
        int start = 0;
        while (start < content.length()) {
            int end = content.indexOf('\n', start);
            if (end < 0) {
                end = content.length();
            }
            String paragraph = content.substring(start, end);
            if (paragraph.trim().length() > 0) {
                paragraphs.add(paragraph);
                offsets.add(start);
            }
            start = end + 1;
        }
    }

    private void play(int from) {
        paused = false;
        index = from;
        spoken = 0;
        // PLAY is posted even when speech waits for init.
        EventBus.getDefault().post(Status.PLAY);
        if (ttsReady) {
            speakFrom(from);
        } else {
            pending = true;
        }
    }

    private void speakFrom(int from) {
        // Past the last paragraph, or no text at all: move on to the next chapter without
        // speaking.
        if (from >= paragraphs.size()) {
            EventBus.getDefault().post(Status.NEXT);
            return;
        }
        // The setting is divided by 10, so a value of 10 gives rate 1.0, the engine's normal
        // speed.
        tts.setSpeechRate(ReaderSettings.getInstance().getSpeedValue() / 10f);
        for (int i = from; i < paragraphs.size(); i++) {
            // The first line flushes whatever was still queued and the rest are appended; the id
            // is the paragraph index, parsed back in the listener.
            tts.speak(paragraphs.get(i), i == from ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, String.valueOf(i));
        }
    }

    private class ProgressListener extends UtteranceProgressListener {
        @Override
        public void onStart(final String utteranceId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int started = Integer.parseInt(utteranceId);
                    // Ignores ids beyond the current list, such as ones queued before a new split.
                    if (started >= offsets.size()) {
                        return;
                    }
                    index = started;
                    spoken = 0;
                    Bundle bundle = new Bundle();
                    // Chapter position of the paragraph: startPos 500 plus offset 40 posts 540.
                    bundle.putInt("readAloudStart", startPos + offsets.get(index));
                    BundleEvent.postWithBundle("readAloudStart", bundle);
                }
            });
        }

        @Override
        public void onRangeStart(String utteranceId, final int start, int end, int frame) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // start counts characters within the spoken paragraph, which is what the
                    // previous step adds to offsets.get(index).
                    spoken = start;
                    Bundle bundle = new Bundle();
                    bundle.putInt("readAloudNumber", start);
                    BundleEvent.postWithBundle("readAloudNumber", bundle);
                }
            });
        }

        @Override
        public void onDone(final String utteranceId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // NEXT only after the last paragraph finishes and not while paused.
                    if (!paused && Integer.parseInt(utteranceId) == paragraphs.size() - 1) {
                        EventBus.getDefault().post(Status.NEXT);
                    }
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
        }
    }
}
