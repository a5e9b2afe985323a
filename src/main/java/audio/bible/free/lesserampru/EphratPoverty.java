/*
 * Runs a swipeable intro whose pages are chosen once, in onCreate, from boolean flags in the
 * launching intent's extras and from two stored integer settings. onCreate builds pageTypes and
 * hands it to a PageAdapter bound to the pager and tab strip. It then wires the button and a page
 * listener. The listener swaps the button label on the last page, and the click handler compares
 * against that label to decide when to call finishIntro. onResume applies a font scale derived
 * from the stored fontSize.
 */
package audio.bible.free.lesserampru;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import audio.bible.free.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import adapters.PageAdapter;
import audio.bible.free.swiftlegions.Analytics;
import audio.bible.free.swiftlegions.AppHelper;
import base.BaseActivity;

public class EphratPoverty extends BaseActivity {

    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper settings = AppHelper.INSTANCE;
    private Context context;
    private ViewPager viewPager;
    private Button nextButton;
    private boolean permLocation;
    private boolean permOverlay;
    private boolean permChinese;
    private boolean permXiaomi;
    private boolean permState;
    /**
     * Taken from the adapter after it is built and compared with the pager's 0-based current item,
     * so the last page is pageCount - 1.
     */
    private int pageCount;
    private int findSetting;
    private int fontSize;
    private int stateSetting;
    private boolean isChinese = false;
    private boolean isXiaomi = false;
    /**
     * Page type codes in display order, built only in onCreate and passed to PageAdapter, which
     * decides what each code shows.
     */
    private List<Integer> pageTypes = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.thinks_ephod);
        context = this;
        settings.setupWindow(this, this.getWindow());
        if (analytics != null)
            analytics.logScreenView(this, "Intro");

        final Bundle extras = this.getIntent().getExtras();

        // Without extras every flag keeps its default false. The location, state and overlay pages
        // then depend only on the stored settings, and pages 4 and 5 are never added.
        if (extras != null && !extras.isEmpty()) {
            permLocation = extras.getBoolean("Perm_Location");
            permState = extras.getBoolean("Perm_State");
            permOverlay = extras.getBoolean("Perm_Overlay");
            permChinese = extras.getBoolean("Perm_Chinese");
            permXiaomi = extras.getBoolean("Perm_Xiaomi");
            isChinese = extras.getBoolean("Is_Chinese");
            isXiaomi = extras.getBoolean("Is_Xiaomi");
        }

        // The app's one preference store; the simple name passed does not change
        // which preferences are read.
        final SharedPreferences preferences = settings.getPreferences(context, getClass().getSimpleName());
        if (preferences != null) {
            // The defaults come from string resources parsed with Integer.parseInt, so those
            // resources must hold plain integers or a NumberFormatException ends onCreate. When
            // preferences is null all three settings stay 0, which suppresses pages 1, 2 and 3.
            findSetting = preferences.getInt("find", Integer.parseInt(this.getString(R.string.pheiferMesse)));
            stateSetting = preferences.getInt("state", Integer.parseInt(this.getString(R.string.lhighwRising)));
            fontSize = preferences.getInt("fontSize", 0);
        }

        // First and last pages are always shown; the ones between only for permissions still missing
        pageTypes.add(0);
        // Example: no extras, find = 1 and state = 0 give pageTypes [0, 1, 6]. Pages 2 and 3 both
        // need state == 1, and each also needs its own flag false.
        if (!permLocation && findSetting == 1)
            pageTypes.add(1);
        if (!permState && stateSetting == 1)
            pageTypes.add(2);
        if (!permOverlay && stateSetting == 1)
            pageTypes.add(3);
        if (isChinese && !permChinese)
            pageTypes.add(4);
        if (isXiaomi && !permXiaomi)
            pageTypes.add(5);
        pageTypes.add(6);
        
        viewPager = findViewById(R.id.gzxfwrPasture);
        final TabLayout tabLayout = findViewById(R.id.tabs);
        nextButton = findViewById(R.id.button);
        final PageAdapter adapter = new PageAdapter(getSupportFragmentManager(), 1, pageTypes);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        pageCount = adapter.getCount();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Finishing depends on the label that onPageSelected sets on the last page, so
                // changing one string resource without the other stops the intro from ending.
                if (nextButton.getText().toString().equals(getResources().getString(R.string.ffruitfAbund))) {
                    if (viewPager.getCurrentItem() + 1 == pageCount)
                        settings.finishIntro(context, "IntroActivity");
                }
                if (viewPager.getCurrentItem() < pageCount)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // pageTypes always starts with 0 and ends with 6, so there are at least two
                // entries. The button label changes only through this callback.
                if (position == pageCount - 1)
                    nextButton.setText(R.string.ffruitfAbund);
                else
                    nextButton.setText(R.string.obetrayeAmounti);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Font scale built from the stored size, e.g. "1.2f"
        final String customFontSize = "1." + String.valueOf(fontSize) + "f";
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(customFontSize));
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
