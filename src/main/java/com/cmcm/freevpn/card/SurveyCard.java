/*
 * Survey card shown when the device locale matches a key in a cloud-supplied JSON map of locale
 * prefixes to survey links, and the cloud flag should_show_survey_card is not off. canShow and the
 * click handler both build that map through getSurveyList and parseSurveyMap. A click opens the
 * matching link in a browser, or the built-in default link when nothing matches. Impressions are
 * reported once per bind and clicks every time, both through reportEvent.
 */
package com.cmcm.freevpn.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.cards.BaseCard;
import com.cmcm.freevpn.cards.CardFilter;
import com.cmcm.freevpn.report2.NewsCardEvent;
import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.util.DisplayUtils;
import com.taltezo.essential.cloud.CloudConfigReader;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class SurveyCard extends BaseCard {

    private int cardType = 10002;

    private View cardRoot;
    private View bannerImage;


    public SurveyCard(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_cmvpn_survey;
    }

    @Override
    protected void onViewInflated() {
        cardRoot = findViewById(R.id.card_root);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 10.0F));
        cardRoot.setLayoutParams(layoutParams);

        bannerImage = cardRoot.findViewById(R.id.banner_img);

        cardRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                reportEvent((byte) 2);
                String link = "https://www.surveymonkey.com/r/LXZQB23";
                Locale locale = Locale.getDefault();
                // Matching lowercases both sides and tests prefixes, so locale zh_CN becomes zh_cn
                // and matches key zh_cn, and en_US matches en. The loop does not break, so when
                // several keys match, the last one visited wins; matched values are cast to
                // String.
                if (locale != null && !TextUtils.isEmpty(locale.toString())) {
                    Map<String, Object> surveyMap = parseSurveyMap(getSurveyList());
                    // A null map from unparseable config leaves the default link in place.
                    if (surveyMap != null) {
                        Set<String> keys = surveyMap.keySet();
                        for (String key : keys) {
                            if (locale.toString().toLowerCase().startsWith(key.toLowerCase())) {
                                link = (String) surveyMap.get(key);
                            }
                        }
                    }
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.startActivitySafely(FreeVPNApplication.getInstance(), intent);
            }
        });
    }

    @Override
    public boolean canShow(CardFilter cardFilter) {
        // build flavor check
        if("production".equals("usa")){
            return false;
        }
        boolean show = false;
        Locale locale = Locale.getDefault();
        if (locale != null && !TextUtils.isEmpty(locale.toString())) {
            Map<String, Object> surveyMap = parseSurveyMap(getSurveyList());
            if (surveyMap != null) {
                Set<String> keys = surveyMap.keySet();
                for (String key : keys) {
                    // Example: with the default map, fr_FR matches no key and the card stays
                    // hidden, while en_GB matches en.
                    if (locale.toString().toLowerCase().startsWith(key.toLowerCase())) {
                        show = true;
                        break;
                    }
                }
            }
        }
        // Requires both a locale match and the cloud flag, which defaults to true.
        return show && CloudConfigReader.getBoolean("cm_vpn",
                "should_show_survey_card", true);
    }

    @Override
    public void unbind(CardFilter cardFilter) {
    }

    @Override
    public int getShowOrder() {
        return 101;
    }

    @Override
    public int getCardType() {
        return cardType;
    }

    private boolean reported;

    @Override
    public void bind(CardFilter cardFilter) {
        super.bind(cardFilter);
        // Allows one impression report per binding; see onShow.
        reported = false;
    }

    @Override
    public void onShow() {
        super.onShow();
        if(!reported) {
            reportEvent((byte) 1);
        }
        reported = true;
    }

    private String getSurveyList(){
        // Cloud config string keyed by lowercase locale prefix; the built-in default covers
        // English and simplified and traditional Chinese.
        return CloudConfigReader.getString("cm_vpn",
                "cloud_survey_list",
                "{" +
                "    \"en\" : \"https://www.surveymonkey.com/r/LXZQB23\"," +
                "    \"zh_cn\" : \"https://www.surveymonkey.com/r/LXNGVCP\"," +
                "    \"zh_tw\" : \"https://zh.surveymonkey.com/r/LXFPQZX\"" +
                "}");
    }

    private static Map<String, Object> parseSurveyMap(String content) {
        Map<String, Object> map = null;
        try {
            // When parsing fails, canShow returns false and clicks use the default link.
            map = ActivityUtils.jsonToMap(new JSONObject(content));
        } catch (Exception e) {
            // invalid JSON leaves the map null
        }
        return map;
    }

    private static void reportEvent(byte action){
        // Action 1 marks the first show after bind and 2 a click; every survey event shares the
        // leading 4.
        new NewsCardEvent((byte) 4, action).send();
    }
}
