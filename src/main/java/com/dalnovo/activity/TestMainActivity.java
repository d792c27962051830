/*
 * Demo entry screen that gathers an account name, a game id and a language, asks CSSDK for a token
 * and, once that succeeds, opens TestGameActivity. The account field starts with a random
 * six-character name, the game spinner defaults to its third entry and the language spinner to its
 * first. Both spinners share one listener class that updates gameId or the static languageString,
 * which TestGameActivity reads later. The keyboard's send action and the button both lead to
 * toCustomerActivity.
 */
package com.dalnovo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovo.CSSDK;
import com.dalnovo.inf.QACallback;
import com.dalnovo.model.LanguageModel;
import com.dalnovo.tool.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TestMainActivity extends Activity {
    private String token = "YOUR_TOKEN";
    private EditText accountEt;
    private Spinner spinner_game;
    private Spinner spinner_language;
    private List<String> data_list;
    private ArrayAdapter<String> arr_adapter;
    private String gameId;
    private String accountString;
    /**
     * Static so that TestGameActivity can read the chosen code. After any selection it holds en,
     * zh-TW or zh-CN, because a choice of default is resolved at once.
     */
    public static String languageString;
    private List<LanguageModel> data_language_list;
    private ArrayAdapter<String> arr_language_adapter;
    private List<String> data_language_str_list;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "activity_demo_main"));

        accountEt = findViewById(ResUtil.getId(this, "et"));
        String account = "";
        // Math.random() is below 1, so the index runs from 0 to 34 and always falls inside the
        // 35-character alphabet; six draws give a name such as k3m9qa.
        for (int i = 0; i < 6; i++) {
            char letter = "abcdefghijklmnopqrstuvwxyz123456789".charAt((int) (Math.random() * 35));
            account += letter;
        }
        accountEt.setText(account);
        setGameSpinner();
        setLanguageSpinner();
        accountEt.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for IME action callbacks, hence the null checks; a key press acts
                // on its down event. Returning true once handled keeps the editor from turning the
                // send action into Enter key events; other events keep the default handling.
                if ((actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()))
                        && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {

                    ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(
                                    TestMainActivity.this.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    toCustomerActivity();
                    return true;
                }
                return false;
            }
        });

        findViewById(ResUtil.getId(this, "btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toCustomerActivity();
            }
        });


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CSSDK.onDestroy(this);
    }
    /**
     * An empty account shows a toast and sends no request. Otherwise the token request carries the
     * account, the selected gameId and languageString. On success it opens TestGameActivity
     * without using the returned value; on failure it shows a long toast.
     */
    private void toCustomerActivity() {
        accountString = accountEt.getText().toString();
        if (TextUtils.isEmpty(accountString)) {
            Toast.makeText(this, ResUtil.getStringId(this, "input_user"), Toast.LENGTH_SHORT).show();
            return;
        }
        CSSDK.getInstance(this).getToken ("YOUR_APP_ID", gameId, accountString,
                "ly",
                "YOUR_APP_KEY",
                "100",
                accountString,
                "123",
                "98574",
                languageString
                , new QACallback() {

            @Override
            public void onSuccess(Object t) {
                Intent intent = new Intent();
                intent.setClass(TestMainActivity.this, TestGameActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFail(Object msg) {
                    Toast.makeText(TestMainActivity.this, ResUtil.getStringId(TestMainActivity.this, "connect_fail"), Toast.LENGTH_LONG).show();
                }
            });
    }
    /**
     * One implementation serves both spinners and tells them apart by reference, so any further
     * spinner would need its own branch.
     */
    private class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            if (adapterView == spinner_game) {
                gameId =  adapterView.getItemAtPosition(position).toString();
            } else if (adapterView == spinner_language) {
                // position indexes data_language_list, although the spinner shows
                // data_language_str_list, so the two lists must keep the same order.
                languageString = data_language_list.get(position).getCode();
                // The default entry is replaced straight away by a code derived from the system
                // locale.
                if (languageString.equalsIgnoreCase("default")) {
                    getDefaultCountryCode();
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
    private void setGameSpinner() {
        spinner_game = (Spinner) findViewById(ResUtil.getId(this, "spinner"));
        spinner_game.setOnItemSelectedListener(new OnItemSelectedListenerImpl());

        data_list = new ArrayList<String>();
        data_list.add("julzz");
        data_list.add("ziyouzhizhan");
        data_list.add("16568");
        data_list.add("deemo");
        data_list.add("jb");
        data_list.add("cea");

        arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_game.setAdapter(arr_adapter);
        // gameId is also set directly so it has a value before any listener call; index 2 gives
        // 16568.
        spinner_game.setSelection(2, true);
        gameId = data_list.get(2);
    }
    private void setLanguageSpinner() {
        spinner_language = (Spinner) findViewById(ResUtil.getId(this, "spinner_language"));
        spinner_language.setOnItemSelectedListener(new OnItemSelectedListenerImpl());

        data_language_list = new ArrayList<>();
        data_language_list.add(new LanguageModel("英语", "en"));
        data_language_list.add(new LanguageModel("中文（繁体）", "zh-TW"));
        data_language_list.add(new LanguageModel("中文（简体）", "zh-CN"));
        data_language_list.add(new LanguageModel("默认系统语言", "default"));


        data_language_str_list = new ArrayList<>();
        data_language_str_list.add("英语");
        data_language_str_list.add("中文（繁体）");
        data_language_str_list.add("中文（简体）");
        data_language_str_list.add("默认系统语言");

        arr_language_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_language_str_list);
        arr_language_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_language.setAdapter(arr_language_adapter);
        spinner_language.setSelection(0, true);
        // Set directly for the same reason; index 0 gives en.
        languageString = data_language_list.get(0).getCode();
    }

    /**
     * Maps the system locale to one of three codes. zh_TW, or a zh locale in the Hant script,
     * gives zh-TW. Any other zh locale, such as zh_CN or zh_HK, gives zh-CN. Everything else, for
     * example fr_FR, gives en.
     */
    private void getDefaultCountryCode() {
        Locale locale = Locale.getDefault();
        // China and Taiwan share the language zh; Taiwan (or the Traditional script) gives zh-TW.
        if (Locale.TAIWAN.getLanguage().equals(locale.getLanguage())
                && (Locale.TAIWAN.getCountry().equals(locale.getCountry()) || "Hant".equals(locale.getScript()))) {
            languageString = "zh-TW";
        }
        else if (Locale.CHINA.getLanguage().equals(locale.getLanguage())) {
            languageString = "zh-CN";
        }
        else {
            languageString = "en";
        }
    }
}
