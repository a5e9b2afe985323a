/*
 * Reads every verse of one book aloud through Android's TextToSpeech. play stops any earlier
 * engine, reads the stored language, voice, rate and pitch, and creates a new engine. Once the
 * engine reports it is ready, its callback applies those settings and queues each verse of each
 * chapter in order from BibleDatabase. The single enum instance holds the one engine in a shared
 * field. stop shuts that engine down and clears the field, and the callback returns early when the
 * field is null.
 */
package player;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.Html;

import java.util.Locale;
import java.util.Set;

import app.reader.BibleDatabase;
import audio.bible.free.R;

/** Reads a whole book aloud, chapter by chapter, with the speech settings the user stored. */
public enum BookPlayer {

    INSTANCE;

    private TextToSpeech speech;

    public void play(Context context, Integer book) {
        stop();
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String language = prefs.getString("pref_audio_lang", appContext.getString(R.string.fashtarExcuse));
        String voice = prefs.getString("pref_audio_voices", null);
        // Rate and pitch are stored in tenths; 0 means unset, as in the reader.
        int rate = prefs.getInt("pref_audio_speed", 0);
        int pitch = prefs.getInt("pref_audio_voice", 0);
        speech = new TextToSpeech(appContext, status -> {
            if (status != TextToSpeech.SUCCESS || speech == null) {
                return;
            }
            // Only the part before the first underscore is used, so a stored "en_US" sets Locale
            // "en".
            speech.setLanguage(new Locale(language.split("_")[0]));
            // A stored 15 gives rate 1.5f, and 0 falls back to 1.1f; the same rule gives pitch its
            // 0.8f default.
            speech.setSpeechRate(rate == 0 ? 1.1f : rate / 10f);
            speech.setPitch(pitch == 0 ? 0.8f : pitch / 10f);
            Set<Voice> voices = speech.getVoices();
            if (voice != null && voices != null) {
                for (Voice candidate : voices) {
                    // The stored voice is compared up to its first ';'. The loop does not break,
                    // so if several names match, the last one wins.
                    if (candidate.getName().equals(voice.split(";")[0])) {
                        speech.setVoice(candidate);
                    }
                }
            }
            BibleDatabase db = BibleDatabase.getInstance(appContext);
            db.open();
            // With zero chapters the loop below queues nothing and the database is still closed.
            int chapters = db.getChapterCount(book);
            for (int chapter = 1; chapter <= chapters; chapter++) {
                // try-with-resources closes each chapter's cursor before the next chapter is
                // queried.
                try (Cursor verses = db.getVerses(book, chapter)) {
                    while (verses.moveToNext()) {
                        // Html.fromHtml strips the markup from the "texto" column so only plain
                        // text is spoken.
                        String text = Html.fromHtml(verses.getString(verses.getColumnIndexOrThrow("texto"))).toString();
                        // QUEUE_ADD appends to the queue, so verses play in book order. The
                        // utterance id is book:chapter:row, where row is the cursor's zero-based
                        // position.
                        speech.speak(text, TextToSpeech.QUEUE_ADD, null, book + ":" + chapter + ":" + verses.getPosition());
                    }
                }
            }
            db.close(BookPlayer.class.getSimpleName());
        });
    }

    public void stop() {
        if (speech != null) {
            speech.stop();
            speech.shutdown();
            speech = null;
        }
    }
}
