/*
 * Shows a one-column scrolling list of 45 languages, each row with its English name and its native
 * name, and saves the tapped one as the app language. The three string arrays are parallel: the
 * row position indexes all of them, so position 2 gives "Arabic", "ar" and its native name
 * together. A tap writes the code to shared preferences, applies it through
 * ContextWrapperHelper.setLocale, and then replaces the whole task with Home.
 */
package com.gardatix.newyearphotoframes;

import common.ContextWrapperHelper;
import common.LayoutIds;
import common.ViewIds;

import data.DatabaseHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SelectLanguage extends Activity {
    RecyclerView recyclerView;
    DatabaseHelper helper;

    /**
     * English display names; index i here matches index i of languageCodes and
     * nativeLanguageNames, so adding, removing or moving an entry means changing all three arrays
     * and getItemCount together.
     */
    String[] languageNames = {
            "English", "Afrikaans", "Arabic", "Bengali", "Bulgarian", "Catalan", "Chinese", "Croatian",
            "Czech", "Danish", "Dutch", "Filipino", "Finnish", "French", "German", "Greek", "Gujarati",
            "Hindi", "Hungarian", "Indonesian", "Italian", "Japanese", "Javanese", "Kannada", "Korean",
            "Latin", "Malayalam", "Marathi", "Nepali", "Norwegian", "Persian", "Polish", "Portuguese",
            "Punjabi", "Romanian", "Russian", "Serbian", "Spanish", "Swedish", "Tamil", "Telugu",
            "Thai", "Ukrainian", "Urdu", "Vietnamese"
    };
    /**
     * Locale codes stored under "code" and passed to setLocale; most are two letters, but Filipino
     * uses "fil".
     */
    String[] languageCodes = {
            "en", "af", "ar", "bn", "bg", "ca", "zh", "hr",
            "cs", "da", "nl", "fil", "fi", "fr", "de", "el", "gu", "hi",
            "hu", "id", "it", "ja", "jv", "kn", "ko", "la",
            "ml", "mr", "ne", "no", "fa", "pl", "pt", "pa",
            "ro", "ru", "sr", "es", "sv", "ta", "te", "th",
            "uk", "ur", "vi"
    };
    String[] nativeLanguageNames = {
            "English", "Afrikaans", "عربي", "বাংলা", "български", "català", "中文", "Hrvatski",
            "čeština", "dansk", "Nederlands", "Filipino", "Suomalainen", "français", "Deutsch",
            "Ελληνικά", "ગુજરાતી", "हिंदी", "Magyar", "Bahasa Indonesia", "Italiana", "日本語",
            "basa jawa", "ಕನ್ನಡ", "한국어", "Latina", "മലയാളം", "मराठी", "नेपाली",
            "norsk", "فارسی", "Polskie", "português", "ਪੰਜਾਬੀ", "Română", "русский", "Српски",
            "Español", "svenska", "தமிழ்", "తెలుగు", "ไทย", "\u0443\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0438\u0439", "اردو", "Tiếng Việt"
    };

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the layout inflated there already goes
        // through the context returned by ContextWrapperHelper.wrap.
        super.attachBaseContext(ContextWrapperHelper.wrap(base));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_select_language);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(ViewIds.main), (view, windowInsets) -> applyInsetsPadding(view, windowInsets));
        helper = new DatabaseHelper(this);
        recyclerView = (RecyclerView) findViewById(ViewIds.language_list);
        // A grid with a span count of one lays rows out as a plain vertical list, one language per
        // row.
        LinearLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new LanguageAdapter());
    }

    /**
     * Pads the view by the system bar insets so the list is not drawn under the status or
     * navigation bars, and returns the insets unconsumed so child views still receive them.
     */
    private static WindowInsetsCompat applyInsetsPadding(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    public class LanguageAdapter extends RecyclerView.Adapter {

        public class LanguageViewHolder extends RecyclerView.ViewHolder {
            CardView card;
            TextView nameText;
            TextView nativeNameText;

            public LanguageViewHolder(View itemView) {

                super(itemView);

                this.nameText = (TextView) itemView.findViewById(ViewIds.language_name);
                this.nativeNameText = (TextView) itemView.findViewById(ViewIds.language_native_name);
                this.card = (CardView) itemView.findViewById(ViewIds.language_card);
                // The listener is set once per holder, not on each bind, so it reads
                // getAdapterPosition() at tap time to find which language the recycled row now
                // shows.
                this.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // commit() writes synchronously, so the code and isSelected=true are
                        // stored before Home starts; e.g. tapping row 13 stores "fr".
                        getSharedPreferences("LangPrefs", MODE_PRIVATE).edit().putString("code", SelectLanguage.this.languageCodes[getAdapterPosition()]).putBoolean("isSelected", true).commit();
                        ContextWrapperHelper.setLocale(SelectLanguage.this, languageCodes[getAdapterPosition()]);

                        Intent intent = new Intent(SelectLanguage.this, Home.class);
                        // NEW_TASK with CLEAR_TASK removes every activity already in the task, so
                        // Home starts fresh under the new locale.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();


                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Equals the length of each of the three arrays; a larger value would index past their
            // end in bindLanguage.
            return 45;
        }

        public void bindLanguage(LanguageViewHolder holder, int position) {


            holder.nameText.setText(languageNames[position]);
            holder.nativeNameText.setText(nativeLanguageNames[position]);
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_language, parent, false);
            return new LanguageViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLanguage((LanguageViewHolder) holder, position);
        }
    }
}
