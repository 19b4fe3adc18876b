/*
 * Singleton, created lazily, that decides whether a piece of text may be shown by checking it
 * against a comma-separated list of blocked words. When the ad filter switch is on and the device
 * is online, isAllowed starts a background download of the list once the stored timestamp is at
 * least a day old; the download runs on the io scheduler and its result is saved to preferences on
 * the main thread. Matching reads the stored list, so a new download only affects later calls, and
 * the built-in default applies until one has succeeded.
 */
package com.cmcm.freevpn.advertise;

import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.util.IoUtils;
import com.cmcm.freevpn.util.NetworkUtil;
import com.taltezo.essential.cloud.CloudConfigReader;
import com.taltezo.essential.util.LazyValue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public final class SplashBlockFilter {

    private static LazyValue<SplashBlockFilter> factory = new LazyValue<SplashBlockFilter>() {
        @Override
        public final SplashBlockFilter create() {
            return new SplashBlockFilter();
        }
    };

    /**
     * Overwritten with the split list on each filtered call.
     */
    String[] blockWords;

    /**
     * Used only while no list has been saved under splash_block_list.
     */
    String defaultBlockWords = "vpn,security,virus," +
            "\u0641\u064a\u0631\u0648\u0633\u060c \u062c\u064f\u0631\u0652\u062b\u0648\u0645\u064e\u0647,\u0432\u0438\u0440\u0443\u0441,\u6bd2,viirus,\u0648\u06cc\u0631\u0648\u0633,\u03b9\u03cc\u03c2,\u091b\u0942\u0924 \u0915\u0947 \u0930\u094b\u0917 \u092a\u0948\u0926\u093e \u0915\u0930\u0928\u0947 \u0935\u093e\u0932\u0947 \u0935\u093f\u0937\u093e\u0923\u0941,v\u00edrus,\u30a6\u30a4\u30eb\u30b9,\ubc14\uc774\ub7ec\uc2a4,v\u012bruss,virusas,wirus,\u0432\u0438\u0440\u0443\u0441,\u0e40\u0e0a\u0e37\u0e49\u0e2d \u0e44\u0e27\u0e23\u0e31\u0e2a,vir\u00fcs,\u0432\u0456\u0440\u0443\u0441,\u062c\u0631\u062b\u0648\u0645\u06c1,vi r\u00fat,"
            + "http";

    //获取单例对象
    public static SplashBlockFilter getInstance() {
        return factory.get();
    }

    //是否拦截
    public boolean isAllowed(String string) {
        //开关未打开，不拦截
        if (!AdFilter.INSTANCE.isInterAdFilterOn()) {
            // With the switch off no download starts and every text passes.
            return true;
        }
        char[] chars = string.toCharArray();
        String[] result = new String[chars.length];
        for (int i = 0; i < chars.length; i++) {
            result[i] = String.valueOf(chars[i]);
        }
        if (NetworkUtil.isNetworkConnected(FreeVPNApplication.getInstance())) {
            // That is 86,400,000 ms; the stored time defaults to 0, so the first online check
            // always downloads.
            long timeGap = 24 * 60 * 60 * 1000;//一天更新一次
            long lastFilterTime = PrefHelper.getInstance().getLong("FilterBlackWordUtil", 0);
            if (System.currentTimeMillis() - lastFilterTime >= timeGap) {
                // Only onNext writes the list and the timestamp. Until it runs, every online call past
                // the one-day gap starts another download.
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) {
                        BufferedReader bufferedReader = null;
                        try {
                            URL url = new URL(getFilterListUrl());
                            HttpURLConnection httpURLConnection = null;
                            String response = null;
                            httpURLConnection = (HttpURLConnection) url.openConnection();
                            httpURLConnection.setRequestMethod("GET");
                            // Reads that stall for 20000 ms throw and land in the catch below.
                            httpURLConnection.setReadTimeout(20000);
                            httpURLConnection.connect();
                            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                            String temp;
                            StringBuilder temBuilder = new StringBuilder();
                            while ((temp = bufferedReader.readLine()) != null) {
                                // Each line gets a trailing newline, which stays attached to the
                                // word that ends that line once the text is split on commas.
                                temBuilder.append(temp + "\n");
                            }
                            response = temBuilder.toString();
                            emitter.onNext(response);
                        } catch (Exception e) {
                            // On failure onNext is skipped, so neither the list nor the timestamp
                            // changes and the next online call retries; onComplete still follows.
                            e.printStackTrace();
                        } finally {
                            IoUtils.closeQuietly(bufferedReader);
                        }
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(String s) {
                        // Stores the raw response in place of any earlier list.
                        PrefHelper.getInstance().writeValue("splash_block_list", s);
                        PrefHelper.getInstance().putLong("FilterBlackWordUtil", System.currentTimeMillis());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

            }
        }


        String string1 = PrefHelper.getInstance().getString("splash_block_list", defaultBlockWords);
        try {
            // Matching is a case-sensitive substring test: with the default list, "free vpn" is
            // blocked by "vpn" while "Free VPN" passes, and any text containing "http" is blocked.
            blockWords = TextUtils.split(string1, ",");
            for (String word : blockWords) {
                if (string.contains(word)) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static String getFilterListUrl() {
        // The list address comes from cloud config key filter_list under inter_ad, falling back to
        // a built-in address.
        String filterAppUrl = CloudConfigReader.getString("inter_ad", "filter_list", "http://files.example/static/res/fixed/50/splash_blocked2.txt");
        return filterAppUrl;
    }
}
