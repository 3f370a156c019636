/*
 * Static lookups that turn a string key into a fixed value: a mobile browser user-agent string, a
 * profile address for a social-network key, or a help text read from the app's string resources.
 * Keys are matched exactly and are case-sensitive. An unknown key gives an empty string from the
 * address lookup but null from the help-text lookup.
 */
package body.application.tvonline;

import android.content.Context;

import body.application.tv.R;

class AppInfo {
    /**
     * Returns the same constant every call, so every request made with it identifies as the same
     * mobile browser.
     */
    static String getUserAgent() {
        return "Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/72.0.3626.121 Mobile Safari/537.36";
    }

    /**
     * A String switch compares with equals, so "vk" or a padded key matches nothing and the method
     * returns the initial empty string. A null key throws NullPointerException before any case is
     * tested.
     */
    static String getSocialUrl(String type){
        String result="";
        switch (type){
            case "VK":result="https://vk.com/example_user";break;
            case "FACEBOOK":result="https://www.facebook.com/";break;
            case "INSTAGRAM":result="https://www.instagram.com/example_user/";break;
            case "YOUTUBE":result="https://www.youtube.com/channel/example_channel";break;
        }
        return result;
    }
    /**
     * Each recognised key maps to one string resource. The text is resolved through the given
     * context's resources, so it follows that context's current locale. A null key throws
     * NullPointerException at the switch.
     */
    static String getInfoText(String type, Context context){
        String result="";
        switch (type){
            case "FIRSTSTART":result = context.getResources().getString(R.string.info_first);break;
            case "OPENINAPP":result = context.getResources().getString(R.string.info_open_in_app);break;
            case "VK":result = context.getResources().getString(R.string.info_vk);break;
            case "INSTAGRAM":result = context.getResources().getString(R.string.info_instagram);break;
            case "FACEBOOK":result = context.getResources().getString(R.string.info_facebook);break;
            case "YOUTUBE":result = context.getResources().getString(R.string.info_youtube);break;
            case "SEARCH":result = context.getResources().getString(R.string.info_search);break;
            case "CHANNELS":result = context.getResources().getString(R.string.info_channels);break;
            case "FAVORITE":result = context.getResources().getString(R.string.info_favorite);break;
            case "FILTER":result = context.getResources().getString(R.string.info_filter);break;
            case "SETTINGS":result = context.getResources().getString(R.string.info_settings);break;
            case "FULLSCREEN":result = context.getResources().getString(R.string.info_fullscreen);break;
            case "RESIZE":result = context.getResources().getString(R.string.info_resize);break;
            case "RECORD":result = context.getResources().getString(R.string.info_record);break;
            case "RECORDHEIGH":result = context.getResources().getString(R.string.info_record_heigh);break;
            case "RECORDWHITH":result = context.getResources().getString(R.string.info_record_with);break;
            case "RECORDFRAME":result = context.getResources().getString(R.string.info_record_frame);break;
            case "RECORDAUDIOSOURCE":result = context.getResources().getString(R.string.info_record_adudio);break;
            case "RECORDFORMAT":result = context.getResources().getString(R.string.info_record_format);break;
            case "BABYMODE":result = context.getResources().getString(R.string.info_baby);break;
            case "MONEYMODE":result = context.getResources().getString(R.string.info_mony);break;
            case "UPDATE":result = context.getResources().getString(R.string.info_update);break;
            case "PROGRAMM":result = context.getResources().getString(R.string.info_prog);break;
            case "AUTOROTATE":result = context.getResources().getString(R.string.info_autorotate);break;
            case "HIDESTATUSBAR":result = context.getResources().getString(R.string.info_statusbar);break;
            case "SCREENTIMEOUT":result = context.getResources().getString(R.string.info_screen_timeout);break;
            case "CONTROLVOLUME":result = context.getResources().getString(R.string.info_control_volume);break;
            case "CONTROLLIGHT":result = context.getResources().getString(R.string.info_control_light);break;
        }
        // Unmatched keys leave result empty and come back as null. A matched resource whose text
        // is empty also comes back as null, so a caller cannot tell the two cases apart.
        if(result.equals(""))
            return null;
        else
        return result;
    }

}
