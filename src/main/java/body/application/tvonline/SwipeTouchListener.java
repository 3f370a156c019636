/*
 * Touch handler for a player surface. A drag changes either the window brightness or the
 * music-stream volume, depending on the action configured for its axis, and taps toggle the player
 * bars or play/pause. Construction adds two overlay indicators to the activity's root view, reads
 * the starting brightness and volume, and sets the vertical action from
 * MainActivity.volumeControl. Each ACTION_MOVE measures the path of that event's batched points
 * and passes it to the handler for each axis; ACTION_UP counts taps and schedules the overlays to
 * hide a second later. The context must be an Activity, because it is cast to reach the window and
 * its views.
 */
package body.application.tvonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import body.application.tv.R;

@SuppressLint("Registered")
class SwipeTouchListener implements OnTouchListener {
    private Context context;
    private SwipeIndicator swipeIndicator;
    private SeekIndicator seekIndicator;
    private AudioManager audioManager;
    /**
     * Re-read from AudioManager before every change, so volume changed elsewhere, for example by
     * hardware keys, is taken into account.
     */
    private int currentVolume;
    private int maxVolume;
    /**
     * Each action field holds "Brightness" or "Volume", or null until a setter assigns it. onTouch
     * reads only the vertical and horizontal ones.
     */
    private String verticalAction;
    private String horizontalAction;
    private String circularAction;
    public static String accentColor = "#FB5B0A";
    /**
     * Holds MotionEvent.INVALID_POINTER_ID until a secondary pointer lifts; it is reset on every
     * up or cancel.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * Tap-sequence state, kept across events: consecutive quick taps count up, and lastTapTime is
     * the time of the previous lift.
     */
    private int tapCount = 0;
    private long lastTapTime = 0;
    private long downTime = 0;
    private float gestureDistance = 0f;

    // Length of the path from (x, y) through the event's historical points to its current point
    private float totalDistance(float x, float y, MotionEvent event) {
        float total = 0;
        // Only pointer index 0 is followed. For example, start (0,0), one historical point (3,4)
        // and current (3,8) give 5 + 4 = 9.
        for (int i = 0; i < event.getHistorySize(); i++) {
            float nx = event.getHistoricalX(0, i);
            float ny = event.getHistoricalY(0, i);
            float difX = (nx - x);
            float difY = (ny - y);
            total = (float) (total + Math.sqrt(difX * difX + difY * difY));
            x = nx;
            y = ny;
        }
        // The last segment runs from the final historical point, or from the starting point if
        // there is no history, to the current position.
        float difX = event.getX(0) - x;
        float difY = event.getY(0) - y;
        return (float) (total + Math.sqrt(difX * difX + difY * difY));
    }


    private boolean brightnessEnabled = true;
    private boolean volumeEnabled = true;

    SwipeTouchListener(Context ctx) {
        context = ctx;
        seekIndicator = new SeekIndicator(ctx);
        swipeIndicator = new SwipeIndicator(ctx);
        // initLevels runs after both indicators exist, because it writes the starting brightness
        // into the swipe indicator.
        initLevels();

        // true makes vertical drags control volume and false makes them control brightness. The
        // horizontal action stays unset here.
        resetVerticalMode(MainActivity.volumeControl);
    }

    /**
     * Overlay with a title, icon, value text and progress bar. It is inflated with no parent,
     * wrapped in a centering RelativeLayout and added to the window root, and it starts invisible
     * until show is called.
     */
    class SwipeIndicator {
        View view;
        private TextView titleView;
        private TextView valueView;
        private ImageView iconView;
        private String mode;
        private ProgressBar progressBar;

        Context context;

        @SuppressLint("InflateParams")
        SwipeIndicator(Context ctx) {
            context = ctx;
            // Taking the root of the content view places the overlay above the activity's own
            // layout.
            ViewGroup viewGroup = (ViewGroup) ((Activity) context).findViewById(android.R.id.content).getRootView();

            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.swipe_view, null);
            // Alpha 100 out of 255 makes the layout background partly transparent; this needs
            // swipe_view to have a background.
            view.getBackground().setAlpha(100);

            progressBar = view.findViewById(R.id.progressBar);
            progressBar.setBackgroundColor(Color.TRANSPARENT);

            valueView = view.findViewById(R.id.textView2);
            titleView = view.findViewById(R.id.textView);
            iconView = view.findViewById(R.id.imageView);

            // Wrap-content width, full height, with 100-pixel side margins; the wrapper's gravity
            // centres the indicator inside that area.
            RelativeLayout.LayoutParams params_port = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            params_port.leftMargin = 100;
            params_port.rightMargin = 100;

            RelativeLayout mainlayout = new RelativeLayout(ctx);
            mainlayout.setGravity(Gravity.CENTER);
            mainlayout.addView(view);

            viewGroup.addView(mainlayout, params_port);

            view.requestLayout();
            view.setVisibility(View.INVISIBLE);
        }

        void show() {
            view.setVisibility(View.VISIBLE);
            // The title is the text from the most recent setMode call.
            titleView.setText(mode);
        }

        void setProgress(int i) {
            progressBar.setProgress(i);
        }

        void setMode(String mode) {
            this.mode = mode;
            // Only the exact text "Brightness" selects the light icon. Any other mode, including
            // the padded "  Volume  ", gets the volume icon.
            if (mode.equals("Brightness")) {
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_light));
            } else {
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_volume));
            }
        }

        void hide() {
            view.setVisibility(View.INVISIBLE);
        }

        void setValueText(String text) {
            valueView.setText(text);
        }

        boolean isVisible() {
            return view.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Built with the same overlay pattern as SwipeIndicator, but sized to fill the root. The shown
     * code only ever hides it.
     */
    class SeekIndicator {
        View view;
        private TextView valueView;

        private Context context;

        @SuppressLint("InflateParams")
        SeekIndicator(Context ctx) {
            context = ctx;
            ViewGroup viewGroup = (ViewGroup) ((Activity) context).findViewById(android.R.id.content).getRootView();

            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.swipe_seek_view, null);
            view.getBackground().setAlpha(100);

            valueView = view.findViewById(R.id.textView3);

            RelativeLayout.LayoutParams params_port = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            params_port.leftMargin = 100;
            params_port.bottomMargin = 10;

            RelativeLayout mainlayout = new RelativeLayout(ctx);
            mainlayout.setGravity(Gravity.CENTER);
            mainlayout.addView(view);

            viewGroup.addView(mainlayout, params_port);

            view.requestLayout();
            view.setVisibility(View.INVISIBLE);
        }

        void hide() {
            view.setVisibility(View.INVISIBLE);
        }

        boolean isVisible() {
            return view.getVisibility() == View.VISIBLE;
        }
    }

    private void initLevels() {
        swipeIndicator = new SwipeIndicator(context);
        seekIndicator = new SeekIndicator(context);

        // The system setting is on a 0–255 scale, and -1 is returned if it cannot be read. For
        // example, 128 becomes 0.50, which shows as progress 50 and "50%".
        float curBrightnessValue = Settings.System.getFloat(
                context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);
        WindowManager.LayoutParams layoutpars = ((Activity) context).getWindow().getAttributes();
        curBrightnessValue = curBrightnessValue / 255.0f;
        // A window brightness below zero means the window follows the system preference. The -1
        // fallback therefore becomes about -0.004, and the indicator shows 0.
        layoutpars.screenBrightness = curBrightnessValue;
        ((Activity) context).getWindow().setAttributes(layoutpars);
        swipeIndicator.setProgress((int) (curBrightnessValue * 100));
        swipeIndicator.setValueText((int) (curBrightnessValue * 100) + "%");

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * change is a fraction of the full volume range. The current level is turned into a fraction,
     * and nothing happens unless the sum stays within 0–1. The indicator then appears, but the
     * volume is only set when the change exceeds ±0.05. Example: max 15, current 6 gives 0.4; +0.1
     * gives 0.5, progress 50 and volume index (int)7.5 = 7. Flag 0 sets the volume without showing
     * the system volume UI.
     */
    private void changeVolume(float change) {
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        double per = ((double) currentVolume / (double) maxVolume);
        Log.e("per",""+per);
        if ((per + change) <= 1d && (per + change) >= 0d) {
            swipeIndicator.show();
            if (change > 0.05 || change < -0.05) {
                swipeIndicator.setProgress((int) ((per + change) * 100));
                swipeIndicator.setValueText((int) ((per + change) * 100) + "%");
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        (int) ((per + change) * maxVolume), 0);
            }
        }
    }

    /**
     * Y mode reacts only when x is exactly unchanged. An upward drag (smaller y) raises the volume
     * by distance/100 and a downward one lowers it by distance/150. X mode needs y exactly
     * unchanged: right raises by distance/200 and left lowers by distance/250. A 10-pixel straight
     * upward drag adds 0.1.
     */
    private void handleVolumeSwipe(float x, float y, float newX, float newY, float distance, String axis) {
        swipeIndicator.setMode("  Volume  ");
        seekIndicator.hide();
        if (axis.equals("Y")) {
            if (newX == x) {
                if (newY < y) {
                    changeVolume(distance / 100);
                } else {
                    changeVolume(-distance / 150);
                }
            }
        } else if (axis.equals("X")) {
            if (newY == y) {
                if (newX > x) {
                    changeVolume(distance / 200);
                } else {
                    changeVolume(-distance / 250);
                }
            }
        }
    }

    /**
     * Run one second after each finger lift via the posted callback; an overlay that is already
     * hidden is left alone.
     */
    private void hideIndicators() {
        if (swipeIndicator.isVisible()) {
            swipeIndicator.hide();
        }
        if (seekIndicator.isVisible()) {
            seekIndicator.hide();
        }
    }

    /**
     * i is added to the window's own brightness override (0–1), which is re-read from the window
     * attributes on each call. The change is applied only when the result stays in range. For
     * example, 0.5 plus 0.1 shows progress 60, "60%", and sets 0.6.
     */
    private void changeBrightness(float i) {
        WindowManager.LayoutParams layoutpars = ((Activity) context).getWindow().getAttributes();
        if ((((Activity) context).getWindow().getAttributes().screenBrightness + i) <= 1.0f && (((Activity) context).getWindow().getAttributes().screenBrightness + i) >= 0f) {
            swipeIndicator.show();
            if (
                    (int) ((((Activity) context).getWindow().getAttributes().screenBrightness + i) * 100) > 100) {
                swipeIndicator.setProgress(100);
                swipeIndicator.setValueText("100");
            } else if ((int) ((((Activity) context).getWindow().getAttributes().screenBrightness + i) * 100) < 0) {
                swipeIndicator.setProgress(0);
                swipeIndicator.setValueText("0");
            } else {
                swipeIndicator.setProgress((int) ((((Activity) context).getWindow().getAttributes().screenBrightness + i) * 100));
                swipeIndicator.setValueText((int) ((((Activity) context).getWindow().getAttributes().screenBrightness + i) * 100) + "%");
            }
            layoutpars.screenBrightness = ((Activity) context).getWindow().getAttributes().screenBrightness + i;
            ((Activity) context).getWindow().setAttributes(layoutpars);

        }
    }

    /**
     * Same exact-axis rule as the volume handler, but both directions use the same rate:
     * distance/270 vertically and distance/160 horizontally. For example, a 27-pixel upward drag
     * adds 0.1.
     */
    private void handleBrightnessSwipe(float x, float y, float newX, float newY, float distance, String axis) {
        swipeIndicator.setMode("Brightness");
        seekIndicator.hide();
        if (axis.equals("Y")) {
            if (newX == x) {
                if (newY < y) {
                    changeBrightness(+distance / 270);
                } else {
                    changeBrightness(-distance / 270);
                }
            }
        } else if (axis.equals("X")) {
            if (newY == y) {
                if (newX > x) {
                    changeBrightness(+distance / 160);
                } else {
                    changeBrightness(-distance / 160);
                }
            }
        }
    }

    /**
     * Writes "Brightness" into the action field for the given axis; the axis value only chooses
     * which field is written.
     */
    void setAxisBrightness(SwipeAxis axis) {
        if (axis.equals(SwipeAxis.VERTICAL)) {
            verticalAction = "Brightness";
        } else if (axis.equals(SwipeAxis.HORIZONTAL)) {
            horizontalAction = "Brightness";
        } else if (axis.equals(SwipeAxis.CIRCULAR)) {
            circularAction = "Brightness";
        }
    }

    /**
     * true routes vertical drags to volume and false routes them to brightness.
     */
    void resetVerticalMode(boolean mode) {
        if (mode) {
            setAxisVolume(SwipeAxis.VERTICAL);
        } else {
            setAxisBrightness(SwipeAxis.VERTICAL);
        }
    }

    /**
     * Writes "Volume" into the action field for the given axis, mirroring setAxisBrightness.
     */
    void setAxisVolume(SwipeAxis axis) {
        if (axis.equals(SwipeAxis.VERTICAL)) {
            verticalAction = "Volume";
        } else if (axis.equals(SwipeAxis.HORIZONTAL)) {
            horizontalAction = "Volume";
        } else if (axis.equals(SwipeAxis.CIRCULAR)) {
            circularAction = "Volume";
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Masking removes the pointer-index bits, so secondary pointer events arrive as
        // ACTION_POINTER_UP.
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                gestureDistance = 0;
                // The press start time lets ACTION_UP tell a tap from a longer press or drag.
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:// a pointer was moved
                final float x = event.getX();
                final float y = event.getY();
                try {
                    // The path runs from the first historical point to the current one.
                    float distance = totalDistance(event.getHistoricalX(0, 0), event.getHistoricalY(0, 0), event);
                    // The vertical and horizontal checks are independent, so one move can run both
                    // handlers. Each handler acts only if its other coordinate is exactly
                    // unchanged. Distance covers only this event's batch, so every move applies a
                    // small change on its own. Any exception is swallowed, and the event is still
                    // consumed.
                    if (verticalAction.equals("Brightness") && brightnessEnabled) {
                        handleBrightnessSwipe(event.getHistoricalX(0, 0), event.getHistoricalY(0, 0), x, y, distance, "Y");
                    } else if (verticalAction.equals("Volume") && volumeEnabled) {
                        handleVolumeSwipe(event.getHistoricalX(0, 0), event.getHistoricalY(0, 0), x, y, distance, "Y");
                    }
                    if (horizontalAction.equals("Brightness") && brightnessEnabled) {
                        handleBrightnessSwipe(event.getHistoricalX(0, 0), event.getHistoricalY(0, 0), x, y, distance, "X");
                    } else if (horizontalAction.equals("Volume") && volumeEnabled) {
                        handleVolumeSwipe(event.getHistoricalX(0, 0), event.getHistoricalY(0, 0), x, y, distance, "X");
                    }
                }catch (Exception x1){}
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The active pointer moves to another pointer only when the one lifting was the
                // tracked one.
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                if (pointerId == activePointerId) {
                    // new active pointer after current active pointer goes up
                    activePointerId = MotionEventCompat.getPointerId(event, pointerIndex == 0 ? 1 : 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The Handler binds to the calling thread's looper. Each lift posts its own hide
                // one second later.
                Handler handler = new Handler();
                handler.postDelayed(this::hideIndicators, 1000);
                // A press longer than the tap timeout restarts counting, so that lift still counts
                // as a single tap and toggles the bars.
                if (System.currentTimeMillis() - downTime >
                        ViewConfiguration.getTapTimeout()) {
                    tapCount = 0;
                    lastTapTime = 0;
                }
                // For a double tap, the first lift makes the count 1 and toggles the bars. A
                // second lift within the double-tap timeout makes it 2 and toggles play/pause. A
                // third quick lift makes it 3, which matches no case.
                if (tapCount > 0 &&
                        System.currentTimeMillis() - lastTapTime <=
                                ViewConfiguration.getDoubleTapTimeout()) {
                    tapCount++;
                } else tapCount = 1;
                Log.e("ASDASAERT","taps="+tapCount);
                lastTapTime = System.currentTimeMillis();
                switch (tapCount) {
                    case 1:
                            // The bottom bar's visibility decides the state, and both bars are set
                            // together to match.
                            if (PlayerController.bottomBar.getVisibility() == View.VISIBLE) {
                                PlayerController.topBar.setVisibility(View.GONE);
                                PlayerController.bottomBar.setVisibility(View.GONE);
                            } else {
                                PlayerController.topBar.setVisibility(View.VISIBLE);
                                PlayerController.bottomBar.setVisibility(View.VISIBLE);
                            }
                        break;
                    case 2:
                        MainActivity.player.togglePlayPause();
                        break;
                }
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }

        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this listener.
        return true;
    }

    /**
     * The setters store an action for any of the three values, but onTouch reads only the vertical
     * and horizontal actions.
     */
    public enum SwipeAxis {
        HORIZONTAL, VERTICAL, CIRCULAR
    }
}
