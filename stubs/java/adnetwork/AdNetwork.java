package adnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IExitAdListener;
import com.zeus.sdk.ad.plugin.AdInnerCallback;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the ad networks: the channel ad SDKs (TT, GDT, Xiaomi, OPPO, vivo, 4399, Shenqi)
 * and the house-ad service (HERMES_AD). No network and no real ads: each ad is one plain solid
 * View labelled with its type, one at a time per type. A channel ad needs its position id in the
 * params (house ads and the exit ad need none). It reports SHOW_AD when shown, CLICK_AD when a
 * banner or native is tapped and CLOSE_AD when taken down.
 */
public class AdNetwork {

    private static final String TAG = "AdNetwork";

    private final AdInnerCallback callback;
    private final Map<AdType, Shown> shown = new EnumMap<>(AdType.class);

    public AdNetwork(AdInnerCallback callback) {
        this.callback = callback;
    }

    public boolean showBanner(Activity activity, AdChannel channel, Map<String, String> params, int position, String scene) {
        return show(activity, channel, params, AdType.BANNER, scene, (ViewGroup) activity.findViewById(android.R.id.content),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150, position));
    }

    public boolean showNative(Activity activity, AdChannel channel, Map<String, String> params, ViewGroup container, String scene) {
        return show(activity, channel, params, AdType.NATIVE, scene, container,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A native (NATIVE) or icon (NATIVE_ICON) ad at x, y over the activity.
     */
    public boolean showAt(Activity activity, AdChannel channel, Map<String, String> params, AdType type, String scene,
                          int x, int y, int width, int height) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.START);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        return show(activity, channel, params, type, scene, (ViewGroup) activity.findViewById(android.R.id.content), layoutParams);
    }

    /**
     * An interstitial or video over the whole content until tapped.
     */
    public boolean showFullScreen(Activity activity, AdChannel channel, Map<String, String> params, AdType type, String scene) {
        return show(activity, channel, params, type, scene, (ViewGroup) activity.findViewById(android.R.id.content),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The splash inside the container for showTime ms, then the target activity.
     */
    public boolean showSplash(final Activity activity, AdChannel channel, Map<String, String> params,
                              final Class<? extends Activity> targetClass, ViewGroup container, int showTime) {
        if (!show(activity, channel, params, AdType.SPLASH, "splash", container,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))) {
            return false;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                close(AdType.SPLASH);
                activity.startActivity(new Intent(activity, targetClass));
                activity.finish();
            }
        }, showTime);
        return true;
    }

    public void showExit(Activity activity, AdChannel channel, String scene, final IExitAdListener listener) {
        close(AdType.EXIT);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("EXIT " + channel.getValue())
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        close(AdType.EXIT);
                        listener.onExit();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        close(AdType.EXIT);
                    }
                })
                .create();
        dialog.show();
        shown.put(AdType.EXIT, new Shown(channel, scene, null, dialog));
        callback.onAdCallback(channel, AdType.EXIT, AdCallbackType.SHOW_AD, scene, true);
    }

    /**
     * Takes down the ad of that type, or every ad when type is null.
     */
    public void close(AdType type) {
        for (AdType shownType : (type == null ? AdType.values() : new AdType[]{type})) {
            Shown ad = shown.remove(shownType);
            if (ad == null) {
                continue;
            }
            if (ad.view != null && ad.view.getParent() != null) {
                ((ViewGroup) ad.view.getParent()).removeView(ad.view);
            }
            if (ad.dialog != null) {
                ad.dialog.dismiss();
            }
            callback.onAdCallback(ad.channel, shownType, AdCallbackType.CLOSE_AD, ad.scene, true);
        }
    }

    private boolean show(Activity activity, final AdChannel channel, Map<String, String> params, final AdType type,
                         final String scene, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        String positionKey = positionKey(type);
        if (channel != AdChannel.HERMES_AD && (params == null || TextUtils.isEmpty(params.get(positionKey)))) {
            Log.e(TAG, channel + " has no " + positionKey + ", can't show " + type);
            return false;
        }
        close(type);
        // Nothing is requested from an ad network here. Each ad is drawn on the spot as a TextView
        // with a fixed colour for its type, and its text is the type followed by the channel's
        // value.
        TextView view = new TextView(activity);
        view.setText(type + " " + channel.getValue());
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color(type));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == AdType.INTERSTITIAL || type == AdType.VIDEO) {
                    close(type);
                } else {
                    callback.onAdCallback(channel, type, AdCallbackType.CLICK_AD, scene, true);
                }
            }
        });
        parent.addView(view, layoutParams);
        shown.put(type, new Shown(channel, scene, view, null));
        Log.i(TAG, "show " + type + " of " + channel + " for " + scene);
        callback.onAdCallback(channel, type, AdCallbackType.SHOW_AD, scene, true);
        return true;
    }

    private static String positionKey(AdType type) {
        switch (type) {
            case BANNER:
                return "bannerPosId";
            case SPLASH:
                return "splashPosId";
            case INTERSTITIAL:
                return "interstitialPosId";
            case VIDEO:
                return "videoPosId";
            default:
                return "nativePosId";
        }
    }

    private static int color(AdType type) {
        switch (type) {
            case BANNER:
                return 0xFF1565C0;
            case NATIVE:
                return 0xFF2E7D32;
            case NATIVE_ICON:
                return 0xFFE65100;
            case SPLASH:
                return 0xFF6A1B9A;
            case VIDEO:
                return 0xFFB71C1C;
            default:
                return 0xFF37474F;
        }
    }

    private static class Shown {
        final AdChannel channel;
        final String scene;
        final View view;
        final AlertDialog dialog;

        Shown(AdChannel channel, String scene, View view, AlertDialog dialog) {
            this.channel = channel;
            this.scene = scene;
            this.view = view;
            this.dialog = dialog;
        }
    }
}
